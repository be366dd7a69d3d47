/*
 * Controls the crawl jobs held in RivuDataContext.jobDetailList and lists finished runs from
 * HistoryJobDetail. startAll marks the task of each job as running and stamps the job's fire time;
 * when a job has no task, it loads one by class name and id, and it drops the job if that load
 * fails. pause, resume and stop change flags on the job in getJobDetail with the given id. rmAll
 * removes selected jobs through rmJobDetail. clearcrawlhistory deletes every history row with one
 * HQL statement.
 */
package org.zalmenex.web.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.HistoryJobDetail;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Task;

public class CrawlHandler extends Handler
{

	private static final long serialVersionUID = 1L;

	private List<HistoryJobDetail> dataList;
	
	private JobDetail data;

	public CrawlHandler()
	{
	}

	public String crawl()
	{
		// Always uses the fixed arguments PAGE_SIZE_TE and 0, ignores the page parameter, and
		// orders by endtime with the newest first.
		dataList = service.findPageByCriteria(DetachedCriteria
				.forClass(HistoryJobDetail.class).addOrder(Order.desc("endtime")), PAGE_SIZE_TE, 0);
		return "success";
	}

	@SuppressWarnings("unchecked")
	public String startAll() throws ClassNotFoundException
	{

		// An index loop is used rather than for-each, because jobs whose task cannot be loaded are
		// removed from this list during the loop.
		for(int i=0; i<RivuDataContext.jobDetailList.size(); i++)
		{
			JobDetail job = RivuDataContext.jobDetailList.get(i);
			if(job.getCrawltask() != null){
				job.getCrawltask().setTaskstatus("1");
			}
			else{
				try{
					Task task = (Task) service
					.getIObjectByPK(Class.forName(job
							.getClazz()), job.getTaskid());
					job.setCrawltask(task);
				}
				catch (Exception e) {
					// the job's task can no longer be loaded, drop the job
					service
							.deleteIObject(job);
					RivuDataContext.jobDetailList
							.remove(job);
					// Stepping i back makes the next pass read the job that slid into the removed
					// position; for example, removing index 3 of 5 moves the old index 4 to 3.
					i--;
					continue;
				}
				job.getCrawltask().setTaskstatus("1");
			}
			// Both the task, with its new status, and the job, with its fire time, are persisted.
			job.setTaskfiretime(new Date());
			service.updateIObject(job.getCrawltask());
			service.updateIObject(job);
		}
		return "success";
	}

	public String pause()
	{
		if(data != null && data.getId() != null){
			for (JobDetail job : super.getJobDetail())
			{
				if(job.getId().equals(data.getId())){
					job.setPause(true);
					break;
				}
			}
		}
		return "success";
	}
	
	public String clearcrawlhistory() throws Exception
	{
			service.execByHQL("delete from HistoryJobDetail");
		return "success";
	}
	
	public String resume()
	{
		if(data != null && data.getId() != null){
			for (JobDetail job : super.getJobDetail())
			{
				if(job.getId().equals(data.getId())){
					job.setPause(false);
					break;
				}
			}
		}
		return "success";
	}
	
	public String stop()
	{
		if(data != null && data.getId() != null){
			for (JobDetail job : super.getJobDetail())
			{
				if(job.getId().equals(data.getId())){
					// Clearing pause as well keeps a stopped job from being left in the paused
					// state.
					job.setFetcher(false);
					job.setPause(false);
					break;
				}
			}
		}
		return "success";
	}
	
	public String stopAll()
	{
		for (JobDetail job : super.getJobDetail())
		{
			// Jobs with no crawltask are skipped here, and unlike stop, their pause flag is left
			// as it is.
			if(job.getCrawltask() != null){
				job.setFetcher(false);
			}
		}
		return "success";
	}

	public String rmAll() throws Exception
	{
		// Each job leaves the database and the scheduler's list together, as a removed task's jobs do.
		String ids = request.getParameter("data.id");
		// Iterates over a copy because rmJobDetail changes the shared list. The data.id parameter
		// is split on commas and each job id is matched as a whole string, so "4,12" matches 12
		// but not 1, and "4, 12" does not match 12.
		for(JobDetail job : new ArrayList<JobDetail>(RivuDataContext.jobDetailList)){
			if(ids != null && Arrays.asList(ids.split(",")).contains(job.getId())){
				// Removal is done by the job's crawltaskid, not by the job id.
				rmJobDetail(job.getCrawltaskid());
			}
		}
		return "rv1";
	}

	/**
	 * @return the dataList
	 */
	public List<HistoryJobDetail> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList the dataList to set
	 */
	public void setDataList(List<HistoryJobDetail> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public JobDetail getData()
	{
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(JobDetail data)
	{
		this.data = data;
	}
}
