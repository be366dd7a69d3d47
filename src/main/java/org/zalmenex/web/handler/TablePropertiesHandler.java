/*
 * Lets a page edit the column properties of one table task: list loads the task, and the update
 * methods each reload a TableProperties row by the id in tp, change one field, and save it. rm and
 * rmAll delete columns or tasks, and rm first refuses when the task's scheduled job is running.
 * updatePlugin clears the saved plugin parameters, and updatePluginParam rebuilds them from the
 * plugin's parameter list and the request.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.PluginParam;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;

public class TablePropertiesHandler extends Handler {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds only the task loaded by list, so the view shows a single table.
	 */
	private List<TableTask> dataList;

	private TableTask data;
	
	/**
	 * Carries only the id and the changed value; each update reloads the stored row, so fields
	 * that were not sent keep their saved values.
	 */
	private TableProperties tp;

	public String list() {
		// Without a task id, dataList stays unset.
		if(data!=null&&data.getId()!=null){
			data =(TableTask) service.getIObjectByPK(TableTask.class,data.getId());
			dataList = new ArrayList<TableTask>();
			dataList.add(data);
		}
		return "success";
	}

	//修改tableprperty索引字段,update索引字段
	public void updateIndexField() {
		if(tp!=null&&tp.getId()!=null&&tp.getIndexfield()!=null){
			TableProperties tableProperty = (TableProperties) service.getIObjectByPK(TableProperties.class, tp.getId());
			// An empty indexfield id unlinks the index field rather than pointing at a row with an
			// empty key.
			if("".equals(tp.getIndexfield().getId())){
				tableProperty.setIndexfield(null);
			}else{
				tableProperty.setIndexfield(tp.getIndexfield());
			}
			service.updateIObject(tableProperty);
		}
	}

	//修改tableprperty主键字段,update主键字段
	public void updatePK() {
		if(tp!=null&&tp.getId()!=null){
			TableProperties tableProperty = (TableProperties) service.getIObjectByPK(TableProperties.class, tp.getId());
			// The stored flag is set from the submitted one, so an unchecked box clears it.
			if(tp.getPk()){
				tableProperty.setPk(true);
			}else{
				tableProperty.setPk(false);
			}
			service.updateIObject(tableProperty);
		}
	}
	//修改tableprperty,标示字段,update
	public void updateModits() {
		if(tp!=null&&tp.getId()!=null){
			TableProperties tableProperty = (TableProperties) service.getIObjectByPK(TableProperties.class, tp.getId());
			if(tp.getModits()){
				tableProperty.setModits(true);
			}else{
				tableProperty.setModits(false);
			}
			service.updateIObject(tableProperty);
		}
	}
	
	//修改tableprperty插件,update
	public void updatePlugin() {
		if(tp!=null&&tp.getId()!=null&&tp.getPlugin()!=null){
			TableProperties tableProperty = (TableProperties) service.getIObjectByPK(TableProperties.class, tp.getId());
			// As in updateIndexField, an empty plugin id removes the plugin.
			if("".equals(tp.getPlugin().getId())){
				tableProperty.setPlugin(null);
			}else{
				tableProperty.setPlugin(tp.getPlugin());
			}
			// The old parameters belonged to the previous plugin, so they are dropped whatever the
			// new choice is.
			tableProperty.setPluginparam(null);
			service.updateIObject(tableProperty);
		}
	}

	// 删除表字段
	public String rm() throws IOException {
		if (request.getParameter("id") != null && !"".equals(request.getParameter("id"))) {
			// id holds comma-separated column ids, for example "3,7" deletes two columns.
			String[] ids = request.getParameter("id").split(",");
			data = (TableTask) service.getIObjectByPK(TableTask.class, data.getId());
			JobDetail jobDetail = null;
			// Finds the job whose crawltaskid matches this task; editing is refused only while
			// that job runs.
			for (JobDetail job : super.getJobDetail()) {
				if (data.getId().equals(job.getCrawltaskid())) {
					jobDetail = job;
					break;
				}
			}
			if (jobDetail != null) {
				if (jobDetail.getCrawltask().isRun()) {
					return super.sendError("This table is running,can't be edit .");
				}
			}
			for (String id : ids) {
				for (TableProperties tableProperty : data.getTableproperty()) {
					if (id.equals(tableProperty.getId())) {
						// Removing from the collection being iterated is allowed only because
						// break leaves the inner loop right after.
						data.getTableproperty().remove(tableProperty);
						service.deleteIObject(tableProperty);
						break;
					}
				}
			}
			return "rv1";
		} else
			return "rv1";
	}

	public String rmAll() throws Exception {
		return super.rmAll(data);
	}
	
	public void updatePluginParam(){
		if(tp!=null&&tp.getId()!=null){
			// Reloads the full row, since the submitted tp lacks the plugin and its current
			// parameters.
			tp = (TableProperties) service.getIObjectByPK(tp.getClass(),tp.getId());
			// new values replace the ones kept before
			for(PluginParam old:tp.getPluginparam()){
				service.deleteIObject(old);
			}
			tp.getPluginparam().clear();
			// The plugin's parameters string is split on ASCII comma, full-width comma, CR or LF,
			// and each "name=default" entry with exactly one '=' becomes a PluginParam whose value
			// is the request parameter of that name; for "host=a,port=1" the values come from
			// request parameters host and port, while "flag" or "a=b=c" are skipped.
			for(String param:tp.getPlugin().getParameters().split("[,，\r\n]")){
				String[] parse = param.split("=");
				if(parse.length==2){
					PluginParam pluginParam= new PluginParam();
					pluginParam.setName(parse[0]);
					pluginParam.setValue(request.getParameter(parse[0]));
					pluginParam.setTpid(tp.getId());
					pluginParam.setPluginid(tp.getPlugin().getId());
					tp.getPluginparam().add(pluginParam);
				}
			}
			service.updateIObject(tp);
		}
	}

	public List<TableTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<TableTask> dataList) {
		this.dataList = dataList;
	}

	public TableTask getData() {
		return data;
	}

	public void setData(TableTask data) {
		this.data = data;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public TableProperties getTp() {
		return tp;
	}

	public void setTp(TableProperties tp) {
		this.tp = tp;
	}

}
