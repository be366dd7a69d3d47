/*
 * Manages network-file crawl tasks through the shared TaskHandler operations, with the file path
 * as the task's key string. add and editdo first make the path end in a separator. start loads the
 * task, records a job detail and marks its status "1"; stop clears the fetcher flag on the running
 * job of that task.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.List;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.NetFileTask;

public class NetFileHandler extends TaskHandler {
	
	private List<NetFileTask> dataList;
	
	private NetFileTask data;

	public String list(){
		// Only an all-digit page value is parsed; anything else shows page 1.
		dataList = service.findByIObjectCType(NetFileTask.class, p.matches("[\\d]+") ? Integer.parseInt(p) : 1, PAGE_SIZE_TE);
		return "success";
	}
	
	public String add(){
		// The separator style follows the path: "C:\in" becomes "C:\in\", while "/data/in" becomes
		// "/data/in/"; a path already ending in either separator is kept.
		if(!data.getFilepath().endsWith("/") && !data.getFilepath().endsWith("\\")){
			if(data.getFilepath().indexOf("\\") >= 0){
				data.setFilepath(data.getFilepath()+"\\");
			}else{
				data.setFilepath(data.getFilepath()+"/");
			}
		}
		return super.add(data, data != null ? data.getFilepath() : null);
	}
	
	public String edit(){
		if(data != null && data.getId() != null) data = (NetFileTask) service.getIObjectByPK(NetFileTask.class, data.getId());
		return "rv4";
	}
	
	public String editdo() throws IOException{
		if(!data.getFilepath().endsWith("/") && !data.getFilepath().endsWith("\\")){
			if(data.getFilepath().indexOf("\\") >= 0){
				data.setFilepath(data.getFilepath()+"\\");
			}else{
				data.setFilepath(data.getFilepath()+"/");
			}
		}
		return super.editdo(data, data != null ? data.getFilepath() : null);
	}

	public String rm() throws IOException{
		return super.rm(data, data != null ? data.getFilepath() : null);
	}
	
	public String rmAll() throws Exception{
		return super.rmAll(data);
	}
	
	@Override
	public String start(){
		if(data != null && data.getId() != null ){
			data = (NetFileTask) service.getIObjectByPK(NetFileTask.class, data.getId());
			// The job detail is saved from the reloaded task before its status is set and stored.
			super.saveJobDetail(data, true, data.getFilepath());
			data.setTaskstatus("1");
			service.updateIObject(data);
		}
		return "rv1";
	}
	
	public String stop(){
		if(data != null && data.getId() != null ){
			// Only the first job whose crawl task has this id is flagged; the stored task status
			// is left as it is.
			for(JobDetail job : super.getJobDetail()){
				if(job.getCrawltask().getId().equals(data.getId())){
					job.setFetcher(false);
					break;
				}
			}
		}
		return "rv1";
	}
	
	public List<NetFileTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<NetFileTask> dataList) {
		this.dataList = dataList;
	}

	public NetFileTask getData() {
		return data;
	}

	public void setData(NetFileTask data) {
		this.data = data;
	}

}
