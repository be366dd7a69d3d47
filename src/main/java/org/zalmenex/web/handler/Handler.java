/*
 * Serves as the base Struts action for the web handlers, and subclasses such as IndexFieldHandler
 * add their own actions on top. The ServletHandler setters store the request, response, DAO and
 * Spring context, and these must be set before any helper that uses them runs. Most getters hand
 * the views the shared static lists and maps held in RivuDataContext. rmJobDetail, saveJobDetail
 * and rmAll change both the DAO store and those shared lists, so they also change what every other
 * handler sees.
 */
package org.zalmenex.web.handler;

import com.opensymphony.xwork2.ActionSupport;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.handler.GeneraDAO;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.db.Favorites;
import org.zalmenex.tools.license.LicenseHelper;
import org.zalmenex.web.model.Category;
import org.zalmenex.web.model.ConfigureParam;
import org.zalmenex.web.model.DataType;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.LogicDatabase;
import org.zalmenex.web.model.Mimetype;
import org.zalmenex.web.model.Rule;
import org.zalmenex.web.model.RuntimeData;
import org.zalmenex.web.model.SearchProject;
import org.zalmenex.web.model.SearchResultTemplet;
import org.zalmenex.web.model.SearchSetting;
import org.zalmenex.web.model.SecureConfigure;
import org.zalmenex.web.model.Task;
import org.zalmenex.web.model.TaskPlanConfigure;
import org.zalmenex.web.model.User;
import org.springframework.web.context.WebApplicationContext;

/**
 * Holds per-request state (request, response, page, message, start, tid) next to references to
 * state shared by all instances through RivuDataContext.
 */
public class Handler extends ActionSupport implements ServletHandler {
	public static final String SESSION_LOGIN_ID = "user";
	protected WebApplicationContext wac;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected GeneraDAO service;
	
	/**
	 * Page sizes for subclasses; IndexFieldHandler.list pages index fields 10 at a time with
	 * PAGE_SIZE_TE.
	 */
	protected final int PAGE_SIZE_TE = 10;
	protected final int PAGE_SIZE_TT = 13;
	protected final int PAGE_SIZE_TW = 20;
	protected final int PAGE_SIZE_FI = 50;
	//系统用于分页的当前页参数变量名称
	protected String p = "1";
	
	//系统提示信息
	protected String msg = null;
	
	private String namespace ;
	private String actionName;
	private String tid ;
	private String start;
	/**
	 * Read once, when the handler is constructed, and replaced only through setSearch.
	 */
	private SearchSetting search = RivuDataContext.getSearch();
	public String execute(){
		return SUCCESS;
	}
	
	/**
	 * Stores msg under "cur_per" and start under "cur_id", which getSessionMSG and getSessionID
	 * later read back; a null msg or start is stored as null.
	 */
	public void saveSession(){
		 if (request.getSession().getAttribute("cur_per") != null) {
			 request.getSession().removeAttribute("cur_per");
		 }
		 request.getSession().setAttribute("cur_per", msg);
		 
		 if (request.getSession().getAttribute("cur_id") != null) {
			 request.getSession().removeAttribute("cur_id");
		 }
		 request.getSession().setAttribute("cur_id", start);
	}
	/**
	 * Only persists the job; saveJobDetail adds it to RivuDataContext.jobDetailList itself after
	 * this call.
	 */
	protected void start(JobDetail job){
		 service.saveIObject(job);
	}
	/**
	 * Never returns null: with no session user it returns a new empty User, and that User is not
	 * put into the session.
	 */
	public User getUser(){
		User user = (User) request.getSession().getAttribute(RivuContext.SESSION_USER);
		if(user == null){
			user = new User();
		}
		return user;
	}
	/**
	 * Sends a 400 with the message. The "emsg" header gets a copy in which each character from
	 * 0x4E00 to 0x9FFF becomes a decimal entity, e.g. U+4E2D becomes "&#20013;", so the header
	 * carries only the remaining characters unchanged. Always returns null, so callers can return
	 * its result as the action result.
	 */
	protected String sendError(String msg) throws IOException {
		StringBuffer strb = new StringBuffer();
		for(int i = 0 ;i<msg.length();i++){
			if(msg.charAt(i)>=0x4e00 && msg.charAt(i)<=0x9FFF){
				strb.append("&#").append((int)msg.charAt(i)).append(";");
			}else{
				strb.append(msg.charAt(i));
			}
		}
		response.addHeader("emsg", strb.toString());
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html,charset=UTF-8");
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		return null;
	}

	/**
	 * Deletes every job whose crawl task id equals taskid from the store and from the shared list;
	 * taskid must not be null, because equals is called on it.
	 */
	protected void rmJobDetail(String taskid){
		// The index steps back after a removal, so the element that shifts into slot i is checked too.
		for(int i = 0;i<RivuDataContext.jobDetailList.size();i++){
			JobDetail job = RivuDataContext.jobDetailList.get(i);
			if(taskid.equals(job.getCrawltaskid())){
				service.deleteIObject(job);
				RivuDataContext.jobDetailList.remove(job);
				i--;
			}
		}
	}
	public WebApplicationContext getWac() {
		return wac;
	}
	public void setWac(WebApplicationContext wac) {
		this.wac = wac;
	}
	public HttpServletRequest getRequest() {
		return request;
	}
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	public HttpServletResponse getResponse() {
		return response;
	}
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	public GeneraDAO getService() {
		return service;
	}
	public void setService(GeneraDAO service) {
		this.service = service;
	}
	
	public static String getSESSION_LOGIN_ID() {
		return SESSION_LOGIN_ID;
	}
	@Override
	public void setGeneraDAO(GeneraDAO dao) throws Exception {
		service = dao;
	}
	@Override
	public void setServletRequest(HttpServletRequest request) throws Exception {
		this.request = request;
	}
	@Override
	public void setServletResponse(HttpServletResponse response)
			throws Exception {
		this.response = response;		
	}

	@Override
	public void setWebApplicationContext(WebApplicationContext wac)
			throws Exception {
		this.wac = wac;
	}
	public String getP() {
		// Any value that is not all digits, including null and "", reads as "1"; for example "3a"
		// gives "1" and "12" stays "12".
		return p != null && p.matches("[\\d]+")? p:"1";
	}
	public void setP(String p) {
		// Normalises on the way in too, so the p field only holds digits once set through here.
		this.p = p != null && p.matches("[\\d]+")? p:"1";
	}
	@Override
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public List<SecureConfigure> getSecureConfigure(){
		// This and the getters below return the shared RivuDataContext objects themselves, so a
		// caller that changes a returned list changes the cache for all handlers.
		return RivuDataContext.secureList;
	}
	public List<TaskPlanConfigure> getTaskPlanList(){
		return RivuDataContext.taskPlanList;
	}
	public List<ConfigureParam> getParamList(){
		return RivuDataContext.paramList;
	}
	public List<SearchProject> getThemes(){
		return RivuDataContext.themesList;
	}
	public List<ExtensionPoints> getExtensionPoints(){
		return RivuDataContext.extensionPointsList;
	}
	public Map<String,List<ExtensionPoints>> getPluginMap(){
		return RivuDataContext.extensionPointMap;
	}
	
	public List<IndexField> getIndexFieldList(){
		return RivuDataContext.indexFieldList;
	}
	public List<DataType> getDataTypeList(){
		return RivuDataContext.dataTypeList;
	}
	public List<Mimetype> getMimeList(){
		return RivuDataContext.mimeList;
	}
	/**
	 * Same list as getIndexFieldList.
	 */
	public List<IndexField> getIndexField(){
		return RivuDataContext.indexFieldList;
	}
	public List<SearchResultTemplet> getTempletList(){
		return RivuDataContext.templetList;
	}

	/**
	 * 爬虫类型去重
	 * @return
	 */
	public List<ExtensionPoints> getCrawlTaskList(){
		// Parses each task extension point's parameters and keeps only the first point for each
		// "type"; points with no type are dropped, so types a, b, a and none leave the first a and
		// b. The list returned by getExtensionPointListByType is changed in place.
		List<ExtensionPoints> dataList = RivuDataContext.getExtensionPointListByType(RivuDataContext.PLUGIN_TYPE_TASK);
		
		Map<String,String> tempMap = new HashMap<String , String>();
		int i = 0;
		while(i<dataList.size()){
			ExtensionPoints points = dataList.get(i);
			Properties properties =  ParamTools.parseParam(points.getParameters());
			if(properties.get("type") == null || tempMap.get(properties.get("type")) != null){
				// i is not advanced after a removal, because the next element shifts into slot i.
				dataList.remove(i);
			}else{
				tempMap.put((String)properties.get("type"), "");
				++i;
			}
		}
		tempMap.clear();
		return dataList;
	}
	/**
	 * 任务状态为 1 或 2 的任务
	 * @return
	 */
	public List<JobDetail> getJobDetail(){
		// Builds a new list; jobs without a crawl task are skipped.
		List<JobDetail> jobDetailList = new ArrayList<JobDetail>();
		for(JobDetail job:RivuDataContext.jobDetailList){
			if(job.getCrawltask() != null && ("1".equals(job.getCrawltask().getTaskstatus()) || "2".equals(job.getCrawltask().getTaskstatus()))){
				jobDetailList.add(job);
			}
		}
		return jobDetailList;
	}
	/**
	 * Reads comma-separated ids from the "data.id" parameter; data only supplies the class, and
	 * each id gets a new no-arg instance with setId(id) that is deleted and removed from the
	 * cache, so "a,b" gives two deletes. Returns "rv1" even when the parameter or data is null.
	 */
	public String rmAll(Object data) throws Exception{
		String idallstring = request.getParameter("data.id");
		if(idallstring != null){
			String[] idall = idallstring.split(",");
			if(data != null){
				for(String id:idall){
					data = setValue(data.getClass().newInstance(),id);
					if(data != null){
						service.deleteIObject(data);
						RivuDataContext.rmCache(data, id);
					}
				}
			}
		}
		return "rv1";
	}
	/**
	 * Updates the first job whose crawltaskid equals the task id; otherwise, only when resource is
	 * not null, builds, persists and caches a new job. In both cases the fire time is now if
	 * startnow, else the plan's next cron time; with neither, a new job gets no fire time and
	 * plantask stays unset.
	 */
	public void saveJobDetail(Task task,boolean startnow,String resource){
		JobDetail job = null;
		List<JobDetail> jobList = RivuDataContext.jobDetailList;
		for(JobDetail jobDetail:jobList){
			if(task.getId().equals(jobDetail.getCrawltaskid())){
				if(startnow){
					jobDetail.setTaskfiretime(new Date());
				}else if(task.getTaskplan() != null){
					TaskPlanConfigure plan = RivuDataContext.getTaskPlan(task.getTaskplan());
					if(plan != null){
						jobDetail.setTaskfiretime(RivuTools.getFinalFireTime(plan.getCrondstr(), new Date()));
					}
				}
				jobDetail.setCrawltask(task);
				jobDetail.setFetcher(true);
				service.updateIObject(jobDetail);
				job = jobDetail;
				// Only the first matching job is updated.
				break;
			}
		}
		if(job == null){
			if(resource != null){
				job = new JobDetail();
				job.setClazz(task.getClass().getName());
				job.setName(task.getTaskname());
				job.setSource(resource);
				job.setTasktype(task.getType());
				job.setTaskid(task.getId());
				job.setCrawltask(task);
				job.setCrawltaskid(task.getId());
				job.setFetcher(true);
				if(startnow){
					job.setPlantask(true);
					job.setTaskfiretime(new Date());
				}else if(task.getTaskplan() != null){
					job.setPlantask(true);
					TaskPlanConfigure plan = RivuDataContext.getTaskPlan(task.getTaskplan());
					if(plan != null){
						job.setTaskfiretime(RivuTools.getFinalFireTime(plan.getCrondstr(), new Date()));
					}
				}
				start(job);
				RivuDataContext.jobDetailList.add(job);
			}
		}
	}
	private Object setValue(Object data,String id)throws Exception{
		if(data != null){
			// getMethod throws NoSuchMethodException when there is no public setId(String), and
			// that exception propagates out of rmAll.
			Method idmethod = data.getClass().getMethod("setId", new Class[] { String.class });
			if (idmethod == null)
				return null;
			idmethod.invoke(data, id);
			return data;
		}else{
			return null;
		}
	}
	
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	@Override
	public void setAction(String namespace, String action) {
		// Strips one leading slash, so "/admin" becomes "admin"; namespace must not be null.
		this.namespace = namespace.startsWith("/") ? namespace.substring(1) : namespace;
		this.actionName = action;
	}
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public RuntimeData getRuntime(){
		// A new RuntimeData on each call.
		return new RuntimeData();
	}
	public SearchSetting getSearch() {
		return search;
	}
	public void setSearch(SearchSetting search) {
		this.search = search;
	}
	
	public RivuDataContext getContext(){
		return RivuDataContext.context;
	}
	public List<Rule> getRulesList(){
		return RivuDataContext.rulesList;
	}
	public List<LogicDatabase> getLogic(){
		return RivuDataContext.logicDatabaseList;
	}
	
	public Map<String,String> getPerNumMap(){
		return RivuDataContext.perNumMap;
	}
	
	public List<Favorites> getPermisionList(){
		return RivuDataContext.permissionList;
	}
	
	/**
	 * Takes space-separated "permissions:N" tokens. For each token it finds the first path in
	 * perNumMap whose number is N and lists that path's immediate children with their numbers,
	 * keyed by the token. With perNumMap {"/a":"1","/a/b":"2","/a/b/c":"3"}, "permissions:1" maps
	 * to [("/a/b",2)]. Null input or input without "permissions:" gives an empty map.
	 */
	public Map<String,List<Favorites>> getLogicTree(String permissions){
		Map<String,List<Favorites>> dataMap = new HashMap<String, List<Favorites>>();
		//permissions:1 permissions:2
		if(permissions != null && permissions.indexOf("permissions:")>=0){
			try{
				String[] permissionArr = permissions.split(" ");
				for(String permssion:permissionArr){
					String num,path;
					if(permssion.matches("permissions:[\\d]*")){
						String[] param = permssion.split(":");
						// "permissions:" with no digits passes the regex, but split drops the
						// trailing empty part, so the token is skipped.
						if (param.length == 2) {
							num = param[1];
							for(String key:RivuDataContext.perNumMap.keySet()){
								if(num.equals(RivuDataContext.perNumMap.get(key))){
									path = key;
									List<Favorites> favList = new ArrayList<Favorites>();
									Iterator<String> tempiterator = RivuDataContext.perNumMap.keySet().iterator();
									while(tempiterator.hasNext()){
										String temppath = tempiterator.next();
										// 0 when temppath starts with path and a separator, else -1.
										int indexOf = temppath.startsWith(path) && temppath.length()>path.length() && "/\\".indexOf(temppath.charAt(path.length()))>=0 ? 0 : -1;
										// One trailing separator is trimmed next, so "/a/b/" still
										// counts as a child of "/a".
										String subStr = temppath.length()>path.length()?temppath.substring(path.length()+indexOf+1):"";
										if(subStr.length()>0 && (subStr.endsWith("/")||subStr.endsWith("\\"))){
											subStr = subStr.substring(0,subStr.length()-1);
										}
										// A child must start with path and a separator and have no
										// further "/" or "\\" in the rest, so only immediate
										// children qualify.
										if(indexOf>=0 && !path.equals(temppath) && subStr.replaceAll("[/\\\\]", "").length() == subStr.length()){
											// num is reused here; the break below ends the key
											// search, so the outer comparison never sees the
											// overwritten value.
											num = RivuDataContext.perNumMap.get(temppath);
											if(num != null && num.matches("[\\d]*")){
												// An empty number string matches the regex but makes
												// parseInt throw; the catch then leaves the tokens
												// processed so far in the returned map.
												favList.add(new Favorites(temppath, Integer.parseInt(num)));
											}
										}
									}
									dataMap.put(permssion, favList);
									break;
								}
							}
						}
					}
				}
				return dataMap;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return dataMap;
	}
	
	public List<ExtensionPoints> getClusterList(){
		return RivuDataContext.getExtensionPointListByType("cluster");
	}
	
	public List<LogicDatabase> getLogicDatabaseList(){
		return RivuDataContext.logicDatabaseList;
	}
	public List<Category> getCategoryList(){
		return RivuDataContext.categoryList;
	}
	
	public boolean isServer(){
		return ClusterContext.isServer;
	}
	public LicenseHelper getLicenseHelper(){
		return LicenseHelper.getLicenseHelper();
	}
	
	public String getSessionMSG(){
		return (String) request.getSession().getAttribute("cur_per");
	}
	public String getSessionID(){
		return (String) request.getSession().getAttribute("cur_id");
	}
	/**
	 * 下拉的多选框中，是否被选中
	 * @param tid 被选中的ID
	 * @param id 需要了解是否被选中的ID
	 * @return
	 */
	public boolean sel(String tid , String id){
		// Whole ids only: with tid "12,3" the id "2" is not selected.
		if(tid != null && (","+tid+",").indexOf(","+id+",")>=0){
			return true;
		}
		return false;
	}
}
