/*
 * Scans the shared job list on each execute call, hands crawl jobs that are due to the injected
 * TaskExecutor, and schedules each one again when it finishes. execute holds the lock on
 * RivuDataContext.jobDetailList while it loads each job's Task, works out fire times from the
 * plan's cron string, and flags jobs whose fire time passed no more than 10 seconds ago. Each
 * worker builds the configure, secure and plan settings, runs Fetcher, optimizes the server, saves
 * a HistoryJobDetail and sets the next fire time. setTaskExecutor must be called before execute
 * hands out any work.
 */
package org.zalmenex.task;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.quartz.CronExpression;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.ConfigureParam;
import org.zalmenex.web.model.HistoryJobDetail;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.SecureConfigure;
import org.zalmenex.web.model.TableTask;
import org.zalmenex.web.model.Task;
import org.zalmenex.web.model.TaskPlanConfigure;
import org.springframework.core.task.TaskExecutor;

public class CrawlTaskJob {

	/**
	 * Runs one Runnable per dispatched job; it stays null until setTaskExecutor is called.
	 */
	private TaskExecutor taskExecutor;

	public void execute() throws ClassNotFoundException {
		// Returns when fewer than 20 milliseconds have passed since RivuDataContext.start, because
		// getTime counts milliseconds.
		if(new Date().getTime()-RivuDataContext.start.getTime()<20){
			return ;
		}
		// Only the cluster node with ClusterContext.isServer set does any scheduling.
		if(!ClusterContext.isServer){
			return;
		}
		synchronized (RivuDataContext.jobDetailList) {
			Date now = new Date();
			for (int i = 0; i < RivuDataContext.jobDetailList.size(); i++) {
				
			
				final JobDetail job = RivuDataContext.jobDetailList.get(i);
				// The Task is loaded on first use by the class named in getClazz and the primary
				// key in getCrawltaskid. The worker sets status "2" while fetching, so a "2" found
				// at load time is set back to "0" and saved, which marks the task idle again.
				if(job.getCrawltask()==null){
					try{
						job.setCrawltask(	(Task) RivuContext.getDao()
						.getIObjectByPK(Class.forName(job.getClazz()) , job.getCrawltaskid()));
						if("2".equals(job.getCrawltask().getTaskstatus())){
							job.getCrawltask().setTaskstatus("0");
							RivuContext.getDao().updateIObject(job.getCrawltask());
						}
					}catch(Exception ex){
						// Any failure while loading, such as an unknown class or a missing row,
						// deletes the job from the store and from the shared list.
						RivuContext.getDao().deleteIObject(job);
						RivuDataContext.jobDetailList.remove(job);
						continue;
					}
					
				}
				if (job.isPlantask()
						&& !job.getCrawltask().isRun()
						&& job.getCrawltask().getTaskplan() != null) {
					TaskPlanConfigure plan = RivuDataContext
							.getTaskPlan(job.getCrawltask().getTaskplan());
					if (plan != null) {

						// Example: with a fire time of 12:00:00 and now 12:00:07 the gap is 7000
						// ms, which is within 10000, so the job is flagged ready. At 12:00:15 the
						// gap is too large, and the else branch stores and saves the next cron
						// time after now.
						if (job.getTaskfiretime() != null
								&& now.after(job.getTaskfiretime())
								&& now.getTime()
										- job.getTaskfiretime().getTime() <= 10 * 1000) {
							job.setPlantaskreadtorun(true);
						} else if(job.getTaskfiretime()==null ||( job.getTaskfiretime()!=null&&job.getTaskfiretime().before(now))) {
							CronExpression cronExpression = RivuTools
									.getFireTime(plan.getCrondstr());
							job
									.setTaskfiretime(cronExpression
											.getNextValidTimeAfter(now));
							RivuContext.getDao().updateIObject(job);
							
							if(now.after(job.getTaskfiretime())&& now.getTime()
									- job.getTaskfiretime().getTime() <= 10 * 1000)
							job.setPlantaskreadtorun(true);
						}
					}

				}
				// A task with status "1" whose fire time is still in the future is put back to "0"
				// and saved.
				if(job.getCrawltask()!=null && "1"
						.equals(job.getCrawltask()
								.getTaskstatus())&&job.getTaskfiretime().after(now)){
					job.getCrawltask().setTaskstatus("0");
					RivuContext.getDao().updateIObject(job.getCrawltask());

				}
				// A job is handed out when a core container exists, its task has status "1" and
				// its fire time has passed, or when the ready flag is set.
				if (((RivuContext.getCoreContainer() != null && (job
						.getCrawltask() != null && "1".equals( job.getCrawltask().getTaskstatus()
								) )&& job.getTaskfiretime()
						.before(now))) || job.isPlantaskreadtorun()) {
					// The ready flag is spent on this hand-out; left set, every pass during the
					// run would hand the same job out again.
					job.setPlantaskreadtorun(false);
					taskExecutor.execute(new Runnable() {
						// Set when the job has no id after fetching; it stops the rescheduling
						// step.
						boolean jobDel = false;

						public void run() {
							if (RivuDataContext.needreloadschema) {
								RivuContext.reLoadSchema();
							}
							HistoryJobDetail historyJob = new HistoryJobDetail();
							try {
								
								// A fresh Reporter collects pages, bytes, errors and status for
								// this run, and the finally block reads it.
								job.setReport(new Reporter());

								// A null or empty configure name gives a default ConfigureParam.
								// The secure and plan blocks below follow the same rule.
								if (job.getCrawltask() != null
										&& job.getCrawltask().getConfigure() != null
										&& job.getCrawltask().getConfigure()
												.length() > 0) {
									job
											.setConfigure(RivuDataContext
													.getConfigureParam(job
															.getCrawltask()
															.getConfigure()));

								} else {
									job.setConfigure(new ConfigureParam());
								}

								if (job.getCrawltask() != null
										&& job.getCrawltask().getSecureconf() != null
										&& job.getCrawltask().getSecureconf()
												.length() > 0) {
									job
											.setSecure(RivuDataContext
													.getSecureConfigure(job
															.getCrawltask()
															.getSecureconf()));
								} else {
									job.setSecure(new SecureConfigure());
								}

								if (job.getCrawltask() != null
										&& job.getCrawltask().getTaskplan() != null
										&& job.getCrawltask().getTaskplan()
												.length() > 0) {
									job
											.setTaksplan(RivuDataContext
													.getTaskPlanConfigure(job
															.getCrawltask()
															.getTaskplan()));
								} else {
									job.setTaksplan(new TaskPlanConfigure());
								}
								historyJob.setStarttime(new Date());
								job.setFetcher(true);
								job.setPause(false);
								job.getCrawltask().setTaskstatus("2");
								// A TableTask is fetched in numbered rounds until a round reports
								// zero pages. For example, page counts of 50, 50 and 0 mean three
								// Fetcher runs with fetchNum 1, 2 and 3.
								if(job.getCrawltask() instanceof TableTask){
									int fetchNum = 1;
									do{
										job.setFetchNum(fetchNum++);
										
										new Fetcher(job).run();
									}while(job.getReport()==null||job.getReport().getPages()!=0);
								}else{
									new Fetcher(job).run();
								}
								
								if(job.getId()==null){
									 jobDel = true;
						        	}
							} catch (Exception e) {
								
								e.printStackTrace();
								// The message is kept on the report, and later it replaces the
								// history status.
								job.getReport().setErrormsg(e.getMessage());
							} finally {
								
								// Reporter cleanup runs even if the fetch threw. The cluster
								// optimize and commit flags are always reset, even when optimize
								// fails. The saved status is restored after a good optimize; a
								// failed one becomes the error, and the task is still set back.
								try {
									if(job.getReport()!=null){
			    						String status = job.getReport().getStatus();
			    						try{
			    							ClusterContext.optimize = true;
				    						ClusterContext.commit = true;
				    						job.getReport().setStatus("Start:"+ new Date().toLocaleString()+",Watting For Optimize......");
				    						RivuContext.getServer().optimize();
				    						job.getReport().setStatus(status);
			    						}catch(Exception ex){
			    							ex.printStackTrace();
			    							job.getReport().setErrormsg(ex.getMessage());
			    						}finally{
			    							ClusterContext.optimize = false;
				    						ClusterContext.commit = false;
			    						}
			    						
			    					}
									job.setFetcher(false);
									job.getCrawltask().setTaskstatus("0");
									job.getCrawltask().setLastupdate(new Date());
									job.setPlantaskreadtorun(false);
									RivuContext.getDao().updateIObject(
											job.getCrawltask());

									// Copies the job's matching bean properties into the history
									// record, and then the end time and report id are added.
									BeanUtils.copyProperties(historyJob, job);
									historyJob.setEndtime(new Date());
									historyJob.setReportid(job.getReport()
											.getId());
									if (job.getReport() != null) {
										if (job.getReport().getStatus() != null) {
											// An error count of 1 keeps the report status
											// unchanged. Zero bytes gives the fixed message plus
											// the filter. Otherwise the thread count comes first
											// and the status follows without its first two
											// characters. For example, 4 threads, status "ABdone"
											// and filter 3 give "4 done", the label, "3 ; ".
											if (job.getReport().getErrors() == 1) {
												historyJob.setStatus(job
														.getReport().getStatus());
											} else if(job.getReport().getBytes()==0){
												historyJob
												.setStatus(("&#26410;&#37319;&#38598;&#21040;&#25968;&#25454;&#32;&#65292;&#35831;&#30830;&#35748;&#37319;&#38598;&#20449;&#24687;&#26159;&#21542;&#27491;&#30830;&#12290;过滤：")
														+ job
																.getReport().getFilter()+" ; ");
												
											}else{
												historyJob
												.setStatus( new StringBuffer()
								            	.append(job.getReport().getThreads())
								            	.append(" ")
								            	.append(job.getReport().getStatus().substring(2))
								            	.append(" 过滤:")
								            	.append(job.getReport().getFilter())
								            	.append(" ; ").toString());
											}
											
										} else {

											historyJob
													.setStatus( "&#26410;&#37319;&#38598;&#21040;&#25968;&#25454;&#32;&#65292;&#35831;&#30830;&#35748;&#37319;&#38598;&#20449;&#24687;&#26159;&#21542;&#27491;&#30830;&#12290;");
										}
										// Any error message overrides whichever status was chosen
										// above.
										if(job.getReport().getErrormsg()!=null){
											historyJob
											.setStatus(job.getReport().getErrormsg());
										}
									}
								} catch (Exception ex) {

									ex.printStackTrace();
								}

								// The history is saved after the inner try, so it is written even
								// when the cleanup threw.
								RivuContext.getDao().saveIObject(historyJob);

							}
							if (job.isPlantask() && !jobDel
									&& job.getCrawltask().getTaskplan() != null) {
								TaskPlanConfigure plan = RivuDataContext
										.getTaskPlan(job.getCrawltask()
												.getTaskplan());
								// A repeat applies only when rpt is "1" and the interval is a
								// positive decimal number of minutes.
								if (plan != null
										&& plan.getRepeatterval() != null
										&& "1".equals(plan.getRpt())
										&& plan.getRepeatterval().matches(
												"[\\d]+")
										&& Integer
												.parseInt(plan
														.getRepeatterval()) > 0) {
									// date is today at rhours:rmin, and next is the last fire time
									// plus the interval. mins is the minutes from date to next.
									Date date = new Date();
									date.setHours(Integer.parseInt(plan.getRhours()));
									date.setMinutes(Integer.parseInt(plan.getRmin()));
									Date next = new Date(job.getTaskfiretime()
											.getTime()
											+ (Integer
													.parseInt(plan
															.getRepeatterval()) * 60 * 1000));
									long mins = ((next.getTime() - date.getTime())/1000)/60;
									
									// Example: fire time 09:00, interval 30, rhours 8, rmin 0 and
									// crt 120 give next 09:30 and mins 90. Since 90 < 120 and both
									// times fall on the same weekday, the job repeats at 09:30.
									// getDay compares weekdays, not dates.
									if (next.getDay() == job.getTaskfiretime()
											.getDay()
											&& mins < Integer.parseInt(plan
													.getCrt())) {
										// When the next repeat is already past, it advances one
										// interval at a time until it is in the future. Each
										// skipped step is saved, and then the first future value.
										if (!next.after(new Date())) {
											// Example: with next at 09:30 and now 10:10, 10:00 is
											// stored and saved, then the loop stops at 10:30,
											// which is stored and saved again.
											while (new Date()
													.after((next = new Date(
															next.getTime()
																	+ (Integer
																			.parseInt(plan
																					.getRepeatterval()) * 60 * 1000))))) {
												job
														.setTaskfiretime(next);
												RivuContext.getDao().updateIObject(
														job);
											}
											job.setTaskfiretime(next);
											RivuContext.getDao().updateIObject(job);
										} else {
											job.setTaskfiretime(next);
											RivuContext.getDao().updateIObject(
													job);
										}
										// Returning skips the cron fallback, so the repeat time
										// stands.
										return;
									}

								}
								// Without a repeat, the next cron time after now is used. The job
								// is saved even when the plan is missing.
								if (plan != null && plan.getCrondstr() != null) {
									CronExpression cronExpression = RivuTools
											.getFireTime(plan.getCrondstr());
									job
											.setTaskfiretime(cronExpression
													.getNextValidTimeAfter(new Date()));
								}
								RivuContext.getDao().updateIObject(job);
							}

						}
					});
				}
			}
		}
	}

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	/**
	 * Prints each character of the text as "&#", its numeric code and ";". For example, 'A' prints
	 * "&#65;". No newline follows.
	 */
	public static void main(String[] args) {
		try {
			// Prints the message as HTML numeric character references
			String text = "未采集到数据 ，请确认采集信息是否正确。";
			for(int i=0;i<text.length();i++){
				System.out.print("&#"+((int)text.charAt(i))+";");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	
	}
}
