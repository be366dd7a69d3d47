/*
 * Manages POP3 crawl tasks through the shared TaskHandler operations, with the POP server as the
 * task's key string. list, edit and the add, edit and remove calls follow the same pattern as the
 * other task handlers. start reloads the task, saves a job detail for it and marks its status "1".
 * stop clears the fetcher flag on the first job whose crawl task has this id.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.List;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Pop3Task;

public class Pop3Handler extends TaskHandler {
	
	private List<Pop3Task> dataList;
	
	private Pop3Task data;

	public String list(){
		// Only an all-digit page value is parsed; anything else shows page 1.
		dataList = service.findByIObjectCType(Pop3Task.class, p.matches("[\\d]+") ? Integer.parseInt(p) : 1, PAGE_SIZE_TE);
		return "success";
	}
	
	public String add(){
		return super.add(data, data != null ? data.getPopserver() : null);
	}
	
	public String edit(){
		if(data != null && data.getId() != null) data = (Pop3Task) service.getIObjectByPK(Pop3Task.class, data.getId());
		return "rv4";
	}
	
	public String editdo() throws IOException{
		return super.editdo(data, data != null ? data.getPopserver() : null);
	}
	
	public String rmAll() throws Exception{
		return super.rmAll(data);
	}

	public String rm() throws IOException{
		return super.rm(data, data != null ? data.getPopserver() : null);
	}
	
	@Override
	public String start(){
		if(data != null && data.getId() != null){
			data = (Pop3Task) service.getIObjectByPK(Pop3Task.class, data.getId());
			// The job detail is recorded before the status is set to "1" and stored.
			super.saveJobDetail(data, true, data.getPopserver());
			data.setTaskstatus("1");
			service.updateIObject(data);
		}
		return "rv1";
	}
	
	public String stop(){
		if(data != null && data.getId() != null){
			for(JobDetail job : super.getJobDetail()){
				// The stored task status is not changed here; only the job's fetcher flag is.
				if(job.getCrawltask().getId().equals(data.getId())){
					job.setFetcher(false);
					break;
				}
			}
		}
		return "rv1";
	}
	
	public List<Pop3Task> getDataList() {
		return dataList;
	}

	public void setDataList(List<Pop3Task> dataList) {
		this.dataList = dataList;
	}

	public Pop3Task getData() {
		return data;
	}

	public void setData(Pop3Task data) {
		this.data = data;
	}

}
