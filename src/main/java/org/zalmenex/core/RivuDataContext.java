/*
 * Holds the process-wide search configuration as static state. When the class loads, a static
 * block reads the configuration entities through RivuContext's DAO into static lists and takes the
 * first SearchSetting as the active one. It then groups extension points by type and derives the
 * facet, sort and search-in field lists from the index fields, data types and that setting.
 * Callers then read this state through linear lookups by id, name or code. They keep it current
 * with rmCache and resetMime, and by calling processExtensionPointMap and initData again after a
 * change. Freemarker configurations and the query analyzer are also cached here for reuse.
 */
package org.zalmenex.core;

import freemarker.template.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.lucene.analysis.Analyzer;
import org.zalmenex.plugin.ClusterNodePlugin;
import org.zalmenex.plugin.ClusterPlugin;
import org.zalmenex.plugin.ClusterServerPlugin;
import org.zalmenex.resource.Resource;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.RivuClassLoader;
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
import org.zalmenex.web.model.TaskPlanConfigure;
import org.zalmenex.web.model.TempletMapping;
import org.zalmenex.web.model.User;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * 系统使用的静态变量, 静态变量在这里定义
 */
public class RivuDataContext{

    public static final String PLUGIN_TYPE_SCHEMA = "schema";

	public static final String THEME_DIR = "/pages/themes";

	public static String REAL_PATH = "";

	public static String SAVE_FILE_DIR = "/upload/data";

	public static final String THEME_REQUEST_PATH = "app";

	public static final String THEME_PREVIEW_IMAGE = "preview.png";

	public static final String THEME_SETUP_XML = "setup.xml";

	// 任务类型, 采集任务类型......
	public static final String PLUGIN_TYPE_TASK = "task";

	// jdbc类型
	public static final String PLUGIN_TYPE_JDBC = "jdbc";

	public static final String DEFAULT_CLASS_NAME = "default";

	public static final String DEFAULT_CLASS = "org.zalmenex.web.handler.SearchHandler";

	public static final String PER_NUM_KEY = "RIVU-KEY-PER-NUM";

	public static final String PER_KEY = "RIVU-KEY-PER";

	// 权限key
	public static final String PER_KEY_PERMISSIONS = "RIVU-KEY-PERMISSIONS";

	// 文件splite标记
	public static final String FILE_SPLIT_LINE = " BEGIN----------------------FILE_SPLIT_LINE----------------------------END ";

	/** 是否需要重启 */
	public static boolean needrestart = false;

	// 记录数上限
	public static int REC_LIMIT = 50000;

	// 是否需要重新加载schema
	public static boolean needreloadschema = false;
	
	// 当前集群节点的角色
	public static ClusterPlugin clusterPlugin = new ClusterNodePlugin();
	
	/**
	 * Set to true by initData once any index field is not stored; initData never sets it back to
	 * false.
	 */
	public static boolean storge = false;

	// 开始时间
	public static final Date start = new Date();

	// 定时任务配置
	public static List<TaskPlanConfigure> taskPlanList = new ArrayList<TaskPlanConfigure>();

	// 认证管理配置
	public static List<SecureConfigure> secureList = new ArrayList<SecureConfigure>();

	// 参数配置
	public static List<ConfigureParam> paramList = new ArrayList<ConfigureParam>();

	// 扩展配置
	public static List<ExtensionPoints> extensionPointsList = new ArrayList<ExtensionPoints>();

	/**
	 * Extension points grouped by extension type. processExtensionPointMap rebuilds it from
	 * extensionPointsList, and rmCache keeps the two in step.
	 */
	public static Map<String, List<ExtensionPoints>> extensionPointMap = new HashMap<String, List<ExtensionPoints>>();

	// 数据类型
	public static List<DataType> dataTypeList = new ArrayList<DataType>();

	// 索引字段
	public static List<IndexField> indexFieldList = new ArrayList<IndexField>();

	// mime类型
	public static List<Mimetype> mimeList = new ArrayList<Mimetype>();

	// 任务队列
	public static List<JobDetail> jobDetailList = new ArrayList<JobDetail>();

	// 结果模板
	public static List<SearchResultTemplet> templetList = new ArrayList<SearchResultTemplet>();

	// 分类树
	public static List<Category> categoryList = new ArrayList<Category>();

	// 逻辑数据源
	public static List<LogicDatabase> logicDatabaseList = new ArrayList<LogicDatabase>();

	// 任务和模板映射
	public static List<TempletMapping> templetMappingList = new ArrayList<TempletMapping>();

	// searchSetting
	private static SearchSetting search = new SearchSetting();

	// 查询事实表字段
	public static List<String> factList = new ArrayList<String>();

	// 定制查询 
	public static List<String> factQueryList = new ArrayList<String>();
	
	// 日期字段
	public static List<String> factDateList = new ArrayList<String>();

	// 排序字段
	public static List<String> sortFieldList = new ArrayList<String>();

	/**
	 * Shared instance through which the instance getters below (getSearchIn, getSortList,
	 * getCategoryList and others) expose the static lists.
	 */
	public static RivuDataContext context = new RivuDataContext();

	public static List<String> searchInBoxList = new ArrayList<String>();

	// 打分规则
	public static List<Rule> rulesList = new ArrayList<Rule>();
	// 模板集合
	public static List<SearchProject> themesList = new ArrayList<SearchProject>();
	// 登录用户
	public static List<User> loginUserList = new ArrayList<User>();
	// 各类资源
	public static Map<String, Resource> resourceMap = new HashMap<String, Resource>();

	public static int per_num = 0;

	public static Map<String, String> perNumMap = new HashMap<String, String>();

	public static List<Favorites> permissionList = new ArrayList<Favorites>();
	
	// runtime
	private static RuntimeData runtime  = new RuntimeData();

	public static RivuClassLoader classLoader = null;

	/**
	 * 从数据库加载各类配置
	 */
	static {

		// 定时任务
		taskPlanList = RivuContext.getDao().findAllByIObjectCType(TaskPlanConfigure.class);

		// 认证管理
		secureList = RivuContext.getDao().findAllByIObjectCType(SecureConfigure.class);

		// 扩展点参数参数
		paramList = RivuContext.getDao().findAllByIObjectCType(ConfigureParam.class);

		// 扩展点信息
		extensionPointsList = RivuContext.getDao().findAllByIObjectCType(ExtensionPoints.class);

		// 数据类型
		dataTypeList = RivuContext.getDao().findAllByIObjectCType(DataType.class);

		// 索引字段
		indexFieldList = RivuContext.getDao().findAllByIObjectCType(IndexField.class);

		// mime类型
		mimeList = RivuContext.getDao().findAllByIObjectCType(Mimetype.class);

		// 任务列表
		jobDetailList = RivuContext.getDao().findAllByIObjectCType(JobDetail.class);

		// 结果模板集合
		templetList = RivuContext.getDao().findAllByIObjectCType(SearchResultTemplet.class);

		// 任务和模板映射
		templetMappingList = RivuContext.getDao().findAllByIObjectCType(TempletMapping.class);

		// 分类信息
		categoryList = RivuContext.getDao().findAllByIObjectCType(Category.class);

		// 逻辑数据源
		logicDatabaseList = RivuContext.getDao().findAllByIObjectCType(LogicDatabase.class);

		// searchSetting
		List<SearchSetting> searchList = RivuContext.getDao().findAllByIObjectCType(SearchSetting.class);

		// rules
		rulesList = RivuContext.getDao().findAllByIObjectCType(Rule.class);
		
		// themesList
		themesList = RivuContext.getDao().findAllByIObjectCType(SearchProject.class);
		// Only the first stored SearchSetting is used. With none stored, the default-constructed
		// setting from the field initializer stays in place.
		if (searchList.size() > 0) {
			search = searchList.remove(0);
		}
		
		// Built before initData, so that initSearchInList, which initData calls, finds the task
		// plugin types through getExtensionPointListByType.
		processExtensionPointMap();
		initData();
	}

	/**
	 * Rebuilds the search-in choices. It first adds each comma-separated piece of the setting's
	 * search type, empty pieces included, then the type parameter of each task extension point
	 * that declares one. For example, search type "web,file" and one task plugin with type=db
	 * gives [web, file, db]. The search type must not be null, as it is split directly.
	 */
	public static void initSearchInList() {
		searchInBoxList.clear();
		String[] seachInTypes = getSearch().getSearchtype().split(",");
		for (String searchIn : seachInTypes) {
			searchInBoxList.add(searchIn);
		}
		// Depends on extensionPointMap being built already. An unknown type gives an empty list,
		// so no plugin types are added.
		List<ExtensionPoints> typeList = getExtensionPointListByType(PLUGIN_TYPE_TASK);
		for (ExtensionPoints plugin : typeList) {
			Properties properties = ParamTools.parseParam(plugin.getParameters());
			if (properties.getProperty("type") != null) {
				searchInBoxList.add(properties.getProperty("type"));
			}
		}
	}

	public List<String> getSearchIn() {
		return searchInBoxList;
	}

	/**
	 * Freemarker configurations cached per templet id. addFreemarker fills it; rmFreemarker and
	 * rmCache remove entries when a templet goes.
	 */
	private static Map<String, Configuration> freemarkerMap = new HashMap<String, Configuration>();

	public static Configuration getFreemarker(String templetid) {
		return freemarkerMap.get(templetid);
	}

	/**
	 * Reloads only the MIME types from the database, replacing the list object rather than
	 * clearing it.
	 */
	public static void resetMime() {
		mimeList = RivuContext.getDao().findAllByIObjectCType(Mimetype.class);
	}

	/**
	 * Recomputes the derived field lists from indexFieldList, dataTypeList and the active
	 * SearchSetting, then the search-in list; call it after any of these change. The four lists
	 * are cleared first so that repeated calls don't pile up duplicates.
	 */
	public static void initData() {
		factList.clear();
		sortFieldList.clear();
		factQueryList.clear();
		factDateList.clear();
		for (IndexField index : indexFieldList) {
			DataType dataType = getIndexDataType(index.getDatatype());
			if (index.isFacet()) {
				// A faceted field whose data type class is a Solr date type becomes a date facet.
				// A field whose data type name is not found is treated as an ordinary facet.
				if (dataType != null && (dataType.getClazz().equals("solr.DateField") || dataType.getClazz().equals("solr.TrieDateField"))) {
					factDateList.add(index.getName());
				} else {
					factList.add(index.getName());
				}
			}
			if (index.isSortable()) {
				sortFieldList.add(index.getName());
			}
			if(!index.isStored()) {				
				storge = true;
			}
		}
		// System fields from the setting are appended after the index fields as comma-separated
		// lists with empty pieces skipped, so "id,,title" adds id and title.
		if (RivuDataContext.getSearch().getFactsystemfield() != null) {
			String[] factField = RivuDataContext.getSearch().getFactsystemfield().split(",");
			for (String fact : factField) {
				if (!"".equals(fact)) {
					factList.add(fact);
				}
			}
		}

		if (RivuDataContext.getSearch().getSortsystemfield() != null) {
			String[] sortField = RivuDataContext.getSearch().getSortsystemfield().split(",");
			for (String sort : sortField) {
				if (!"".equals(sort)) {
					sortFieldList.add(sort);
				}
			}
		}

		if (RivuDataContext.getSearch().getFactsearchquery() != null) {
			// 增加定制查询字段
			String[] queryStr = RivuDataContext.getSearch().getFactsearchquery().split(",");
			for (String query : queryStr) {
				if (!"".equals(query)) {
					factQueryList.add(query);
				}
			}
		}

		if (RivuDataContext.getSearch().getFactdate() != null) {
			String[] facetDateStr = RivuDataContext.getSearch().getFactdate().split(",");
			for (String facetDate : facetDateStr) {
				if (!"".equals(facetDate)) {
					factDateList.add(facetDate);
				}
			}
		}
		initSearchInList();
	}

	public static void addFreemarker(String templetid, Configuration cfg) {
		freemarkerMap.put(templetid, cfg);
	}

	public static Configuration rmFreemarker(String templetid) {
		return freemarkerMap.remove(templetid);
	}

	/**
	 * Returns the first mapping whose task id equals taskid, or null when none does.
	 */
	public static TempletMapping getTempletMapping(String taskid) {
		TempletMapping mapping = null;
		for (TempletMapping templetMapping : templetMappingList) {
			if (templetMapping.getTaskid().equals(taskid)) {
				mapping = templetMapping;
				break;
			}
		}
		return mapping;
	}

	public static SearchSetting getSearch() {
		return search;
	}

	/**
	 * Linear scan by code; null when no category matches.
	 */
	public static Category getCategory(String code) {
		for (Category cate : categoryList) {
			if (cate.getCode().equals(code)) {
				return cate;
			}
		}
		return null;
	}

	/**
	 * Returns the site-wide cache record count from RivuContext, the same for any configureid.
	 */
	public static int getDefaultCacheRec(String configureid) {
		return RivuContext.getRivuSite().getCacherec();
	}

	/**
	 * Rebuilds the grouping from scratch, keeping each type's points in list order. It must run
	 * again after extensionPointsList is reloaded.
	 */
	public static void processExtensionPointMap() {
		extensionPointMap.clear();
		for (ExtensionPoints point : extensionPointsList) {
			if (extensionPointMap.get(point.getExtensiontype()) == null) {
				extensionPointMap.put(point.getExtensiontype(), new ArrayList<ExtensionPoints>());
			}
			extensionPointMap.get(point.getExtensiontype()).add(point);
		}
	}

	public static List<ExtensionPoints> getExtensionPointListByType(String type) {
		// Never returns null. An unknown type yields a new empty list that is not stored in the
		// map, so adding to it changes nothing.
		return extensionPointMap.get(type) != null ? extensionPointMap.get(type) : new ArrayList<ExtensionPoints>();
	}

	public static ExtensionPoints getExtension(String name) {
		ExtensionPoints extension = null;
		for (ExtensionPoints point : extensionPointsList) {
			// Matches either the name or the id, ignoring case. Since && binds tighter than ||,
			// each null check guards only its own comparison.
			if (point.getName() != null && point.getName().equalsIgnoreCase(name) || point.getId() != null && point.getId().equalsIgnoreCase(name)) {
				extension = point;
				break;
			}
		}
		return extension;
	}

	public static ConfigureParam getConfigureParam(String id) {
		ConfigureParam conf = null;
		for (ConfigureParam configure : paramList) {
			if (configure.getId().equals(id)) {
				conf = configure;
				break;
			}
		}
		return conf;
	}

	public static TaskPlanConfigure getTaskPlan(String id) {
		TaskPlanConfigure plan = null;
		for (TaskPlanConfigure taskPlan : taskPlanList) {
			if (taskPlan.getId().equals(id)) {
				plan = taskPlan;
				break;
			}
		}
		return plan;
	}

	public static TaskPlanConfigure getTaskPlanConfigure(String id) {
		TaskPlanConfigure plan = null;
		for (TaskPlanConfigure taskplan : taskPlanList) {
			if (taskplan.getId().equals(id)) {
				plan = taskplan;
				break;
			}
		}
		return plan;
	}

	/**
	 * Drops a cached entity by id after it is removed elsewhere. The runtime type of data only
	 * selects which cache to use, and other types are ignored. When the id is not in the chosen
	 * list, the method returns without changing that list.
	 */
	public static void rmCache(Object data, String id) {
		if (data instanceof ExtensionPoints) {
			ExtensionPoints plugin = null;
			for (ExtensionPoints point : extensionPointsList) {
				if (point.getId().equals(id)) {
					plugin = point;
					break;
				}
			}
			if (plugin == null) {
				return;
			}
			extensionPointsList.remove(plugin);
			// An extension point is held both in the flat list and in its type's group, so it is
			// removed from both to keep lookups by name and by type consistent.
			List<ExtensionPoints> points = extensionPointMap.get(plugin.getExtensiontype());
			ExtensionPoints point = null;
			for (ExtensionPoints pin : points) {
				if (pin.getId().equals(id)) {
					point = pin;
					break;
				}
			}
			if (point == null) {
				return;
			}
			points.remove(point);
		} else if (data instanceof DataType) {
			DataType dt = null;
			for (DataType type : dataTypeList) {
				if (type.getId().equals(id)) {
					dt = type;
					break;
				}
			}
			if (dt == null) {
				return;
			}
			dataTypeList.remove(dt);
		} else if (data instanceof IndexField) {
			IndexField index = null;
			for (IndexField field : indexFieldList) {
				if (field.getId().equals(id)) {
					index = field;
					break;
				}
			}
			if (index == null) {
				return;
			}
			indexFieldList.remove(index);
		} else if (data instanceof Mimetype) {
			Mimetype mime = null;
			for (Mimetype m : mimeList) {
				if (m.getId().equals(id)) {
					mime = m;
					break;
				}
			}
			if (mime == null) {
				return;
			}
			mimeList.remove(mime);
		} else if (data instanceof SearchResultTemplet) {
			// The templet's cached freemarker configuration goes as well.
			if (getFreemarker(((SearchResultTemplet) data).getId()) != null) {
				rmFreemarker(((SearchResultTemplet) data).getId());
			}
			SearchResultTemplet templet = null;
			for (SearchResultTemplet sdt : templetList) {
				if (sdt.getId().equals(id)) {
					templet = sdt;
					break;
				}
			}
			if (templet == null) {
				return;
			}
			templetList.remove(templet);
		}
	}

	public static SecureConfigure getSecureConfigure(String id) {
		SecureConfigure secure = null;
		for (SecureConfigure secureConfigure : secureList) {
			if (secureConfigure.getId().equals(id)) {
				secure = secureConfigure;
				break;
			}
		}
		return secure;
	}

	public List<String> getSortList() {
		return sortFieldList;
	}

	/**
	 * Copies the keys of RivuContext.resourceMap, not the resourceMap field of this class, into a
	 * new list, so callers can change the result without touching the map.
	 */
	public List<String> getResourceList() {
		List<String> resourceList = new ArrayList<String>();
		Iterator<String> iterator = RivuContext.resourceMap.keySet().iterator();
		while (iterator.hasNext()) {
			resourceList.add(iterator.next());
		}
		return resourceList;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	/**
	 * Looks up a data type by exact name; null when none matches.
	 */
	public static DataType getIndexDataType(String name) {
		DataType reDataType = null;
		for (DataType dataType : dataTypeList) {
			if (dataType.getName().equals(name)) {
				reDataType = dataType;
				break;
			}
		}
		return reDataType;
	}

	public static List<Rule> getRulesList() {
		return rulesList;
	}

	/**
	 * Both limit getters return the negation of LicenseHelper.vertifyNum().
	 */
	public boolean getLimit() {
		return !LicenseHelper.vertifyNum();
	}

	public static boolean getRecLimit() {
		return !LicenseHelper.vertifyNum();
	}

	/**
	 * True only when the cluster role is a ClusterServerPlugin, so it is false with the default
	 * ClusterNodePlugin.
	 */
	public static boolean isNode() {
		return clusterPlugin instanceof ClusterServerPlugin;
	}
	
	public static RuntimeData getRuntime() {
		return runtime;
	}

	/**
	 * Maps a MIME name to the content name of the first matching entry; null for a null name, an
	 * empty list or no match.
	 */
	public static String getMime(String mimeName) {
		String retMime = null;
		if (mimeList.size() > 0) {
			for (Mimetype mime : mimeList) {
				if (mimeName != null && mimeName.equals(mime.getName())) {
					retMime = mime.getContentname();
					break;
				}
			}
		}
		return retMime;
	}

	private static Analyzer analyzer = null;

	/**
	 * Builds the analyzer once and reuses it. The class named by the setting's searchboxtemplet is
	 * instantiated by reflection; when that name is empty or loading fails, an IK analyzer is used
	 * instead. Later changes to the setting don't affect the cached analyzer.
	 */
	public static Analyzer getR3SearchAnalyzer() {
		if (analyzer == null) {
			try {
				if (getSearch().getSearchboxtemplet() != null && getSearch().getSearchboxtemplet().length() > 0) {
					analyzer = (Analyzer) Class.forName(getSearch().getSearchboxtemplet()).newInstance();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(analyzer == null) {
				analyzer = new IKAnalyzer(true);
			}
		}
		return analyzer;
	}
}
