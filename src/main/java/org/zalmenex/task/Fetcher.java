/*
 * Indexes the items of one crawl job into a search server. The constructor resolves the job's
 * resource and any score plugins. run() starts one or more FetcherThread workers that pull items
 * from the shared resource until it runs dry, the job stops fetching or the license check fails.
 * Each item is turned into a Solr document with metadata, permission keys, plugin-computed fields
 * and a boost. The workers share atomic counters that feed the job report, and run() waits for
 * them all to finish before committing, updating the task and closing the resource.
 */
package org.zalmenex.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.SolrCore;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.RivuAnalyzer;
import org.zalmenex.plugin.ScorePlugin;
import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.resource.Resource;
import org.zalmenex.tools.RivuData;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.db.DataAccessor;
import org.zalmenex.tools.db.Favorites;
import org.zalmenex.tools.license.LicenseHelper;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.JobDetail;

public class Fetcher implements Runnable {
	
    private static SolrCore core = null;

    public static SolrCore getCore() {
        return core;
    }

    public static void setCore(SolrCore core) {
        Fetcher.core = core;
    }

    static {
        // If the "search" core cannot be obtained, the error is printed and core stays null until
        // setCore is called.
        try {
            core = RivuContext.getCoreContainer().getCore("search");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
	
	private JobDetail job = null;
	
	private Resource resource = null;
	
	/**
	 * Filled once by the constructor; output applies these plugins to every document that carries
	 * no numeric score of its own.
	 */
	List<ScorePlugin> scorePlugins = new ArrayList<ScorePlugin>(); 
	
	private long start = System.currentTimeMillis();
	
	/**
	 * These counters are shared by every worker of the job, so they are atomic; reportStatus reads
	 * them all to build the report.
	 */
	private AtomicInteger activeThreads = new AtomicInteger(0);

	private AtomicLong bytes = new AtomicLong(0L);

	private AtomicInteger pages = new AtomicInteger(0);

	private AtomicInteger errors = new AtomicInteger(0);
	
	private AtomicInteger duppage = new AtomicInteger(0); 
	
	private static final String THREAD_GROUP_NAME = "crawl"; 
	
	private class FetcherThread extends Thread {

		public FetcherThread(ThreadGroup group, String name) {
			super(group, name);
		}
	
		/**
		 * Each worker loops until resource.next() returns null. A failure on one item is recorded
		 * in the report and does not end the loop.
		 */
		public void run() {
			activeThreads.incrementAndGet();
			try {
				reportStatus();
				OutputTextFormat item = null;
				while (job.isFetcher() && resource != null){
					item = resource.next();
					if(item!=null){
					
						// The limit is checked against the documents already indexed plus the
						// pages this job has counted, so the job can stop partway through its
						// resource.
						if(!LicenseHelper.vertifyNum(RivuDataContext.getRuntime().getIndexDocuments() + pages.intValue())){
							LicenseHelper.traceMessage();
							job.setFetcher(false);
							return;
						}
						
						try {
							
							// While the job is paused the worker holds its current item and checks
							// again every second.
							while(job.isPause()==true){
								Thread.sleep(1000);
							}
							// Items that lack an id or data are skipped without being counted.
							if(item.getId()!=null && item.getData()!=null)
								output(item);
						} catch (Throwable t) {  // unexpected exception
							job.getReport().addError(new StringBuilder("0:").append(t.getMessage()).toString());
							t.printStackTrace();
							logError(t.toString());
						}
					}
					else
						break;
				}
			}catch(Throwable e){
				e.printStackTrace();
			} finally {
				activeThreads.decrementAndGet();
			}
		}
		private void logError(String message) {
			errors.incrementAndGet();
			job.getReport().setErrors(errors.intValue());
		}
		
		private void output(OutputTextFormat object) {
			// The same license check is repeated here, because other workers may have raised the
			// page count since the item was taken.
			if(!LicenseHelper.vertifyNum(RivuDataContext.getRuntime().getIndexDocuments()+ pages.intValue())){
				LicenseHelper.traceMessage();
				job.setFetcher(false);
				return;
			}
			pages.incrementAndGet();
			// RivuData.add decides per job whether this id is new. An id it rejects is counted as
			// a duplicate and is not indexed.
			if (RivuData.add(object.getId(),job.getId())) {
				try {
					bytes.addAndGet(resource.getBytes(object));
					
					OutputTextFormat outputTextFormat = resource.getText(object);
					SolrInputDocument solrDoc = new SolrInputDocument();
					
					// Backslashes become forward slashes and one trailing slash is removed, so
					// "C:\data\" becomes "C:/data".
					String sourcePath = job.getSource().replaceAll("\\\\", "/");
					if(sourcePath.endsWith("/") || sourcePath.endsWith("\\"))
						sourcePath = sourcePath.substring(0,sourcePath.length()-1);
					String id = resource.getId(object);
					// An item whose resource id is null or empty builds no document and is not
					// sent to the server.
					if(id!=null && !"".equals(id)){
						solrDoc.addField("id", id);
						boolean findTitle = false;
						boolean findText = false;
						setMetadata(outputTextFormat,"parent",outputTextFormat.getParent());
						setMetadata(outputTextFormat,"datatype",outputTextFormat.getJob().getCrawltask().getType());
						setMetadata(outputTextFormat,"size",String.valueOf(outputTextFormat.getBytes()));
						setMetadata(outputTextFormat,"contentType", outputTextFormat.getContentType()!=null ? outputTextFormat.getContentType() : "other");
						setMetadata(outputTextFormat,"taskid",job.getCrawltaskid()); 
						setMetadata(outputTextFormat,"seclevel", job.getCrawltask().getSecure()!=null ? job.getCrawltask().getSecure() : "5");
						
						// The permission list always starts with the key of the job's source path;
						// split items may add more keys below.
						StringBuffer permissions = new StringBuffer(getPathEncoding(sourcePath,job.getTaskid(),job.getSource(),job.getCrawltask().getTaskname()));
						
						// For a split item, each directory above its parent is walked up until one
						// is found inside the source path, and each directory passed gets its own
						// key. With source "/data" and parent "/data/a/b.zip", "/data/a" is
						// appended and the walk stops at "/data".
						if(outputTextFormat.isSplit()){
							File file = new File(outputTextFormat.getParent());
							String filePath = file.getPath().replaceAll("\\\\", "/"); 
							
							if(filePath.endsWith("/") || filePath.endsWith("\\"))
								filePath = filePath.substring(0,filePath.length()-1);
							
							if(sourcePath.indexOf(filePath)<0){
								while((file=file.getParentFile())!=null){
									filePath = file.getPath().replaceAll("\\\\", "/"); 
									if(filePath.endsWith("/") || filePath.endsWith("\\"))
										filePath = filePath.substring(0,filePath.length()-1);
									
									if(sourcePath.indexOf(filePath)>=0)
										break;
									if(permissions.length()>0)
										permissions.append(" ");
									permissions.append(getPathEncoding(filePath,job.getTaskid(),job.getSource(),job.getCrawltask().getTaskname()));
								}
							}
							setMetadata(outputTextFormat,"permissions",permissions.toString());
						}
						
						// Fields with a user id are computed by an analyzer plugin created anew
						// for each document. Other fields are copied from the item's metadata only
						// when a value is present.
						for(IndexField field:RivuDataContext.indexFieldList){
							if(field.getUserid()!=null && field.getUserid().length()>0){
								if(field.getName().equalsIgnoreCase("title")){
									findTitle = true;
								}
								if(field.getName().equalsIgnoreCase("text")){
									findText = true;
								}
								
								ExtensionPoints extensionPoint = RivuDataContext.getExtension(field.getUserid());
								if(extensionPoint!=null){
									RivuAnalyzer plugin = (RivuAnalyzer)Class.forName(extensionPoint.getClazz()).newInstance();
									if(plugin!=null){
										plugin.setParam(extensionPoint.getParameters());
										plugin.setOutputTextFormat(field,outputTextFormat);
										solrDoc.addField(field.getName(), plugin.getText());
										outputTextFormat.getMetadata().add(field.getName(),plugin.getText());
									}
								}
							}else{
								if(outputTextFormat.getMetadata().get(field.getName())!=null){
									if(field.getName().equalsIgnoreCase("title")){
										findTitle = true;
									}
									if(field.getName().equalsIgnoreCase("text")){
										findText = true;
									}
									solrDoc.addField(field.getName(),  outputTextFormat.get(field.getName()));
								}
							}
						}
						// fall back to the document's own title and text
						if(!findTitle)
							solrDoc.addField("title", outputTextFormat.getTitle());
						if(!findText)
							solrDoc.addField("text",  outputTextFormat.getText());
						
						// A metadata score made only of digits and dots is used directly as the
						// document boost. Otherwise each score plugin sets the boost in turn, so
						// the last plugin's value is the one that stays.
						if(outputTextFormat.getMetadata().get("score")!=null && outputTextFormat.getMetadata().get("score").matches("[\\d.]{1,}")){
							solrDoc.setDocumentBoost(Float.parseFloat(outputTextFormat.getMetadata().get("score")));
						}else if(scorePlugins.size()>0){
							for(ScorePlugin score:scorePlugins){
								solrDoc.setDocumentBoost(score.getScore(solrDoc));
							}
						}
						
						RivuContext.getServer().add(solrDoc,id);
						solrDoc = null;
						// The text is cleared and finalize is called once the document has been
						// sent, so the item's content is not held any longer.
						outputTextFormat.setText(null);
						outputTextFormat.finalize();
						outputTextFormat = null;
					
						reportStatus();
					}
					
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				duppage.incrementAndGet();
			}
			// This line is reached only for duplicate ids or after an exception, because a
			// successful index returns earlier. It commits when the page count is a multiple of
			// cacherec.
			if(pages.intValue()%job.getConfigure().getCacherec()==0)
				 commit();
		}
		
		/**
		 * The existing value is removed first, so the key holds only the new value.
		 */
		private void setMetadata(OutputTextFormat output, String key, String value){
			if(output.getMetadata().get(key)!=null)
				output.getMetadata().remove(key);
			output.getMetadata().add(key, value);
		}
		private boolean isAvaMemory() {
			Runtime runtime = Runtime.getRuntime();
			long totalMemory = runtime.totalMemory();
			long usedMemory = totalMemory - runtime.freeMemory();
			if ((float) usedMemory / totalMemory > 0.60) {
				return true;
			} else {
				return false;
			}
		}
		
		private void reportStatus() throws IOException {
			// Rates are per whole elapsed second. With 25 pages in 10 seconds the text shows
			// round(250/10)/10.0 = 2.5 pages/s; with 20480 bytes it shows 20480*8/1024/10 = 16
			// kb/s.
			long elapsed = (System.currentTimeMillis() - start) / 1000;
			StringBuffer s = new StringBuffer();
			s.append(activeThreads).append(" threads, ").
					append(pages).append(" pages, ").append(job.getFetchNum()>0 ? "fetchNum:" : "").append(job.getFetchNum()>0 ? job.getFetchNum() : "").append(job.getFetchNum()>0 ? ", " : "").
					append(duppage).append(" duplicate, ").
					append(errors).append(" errors, ").append(job.getDocNum()).append(" documents, ").
					append(Math.round((pages.get() * 10.0F) / elapsed) / 10.0).
					append(" pages/s, ").
					append(Math.round(bytes.get() * 8.0F / 1024.0F / elapsed)).
					append(" kb/s, ").toString();
			

			job.getReport().setStatus(s.toString());
			job.getReport().setPages(pages.intValue());
			job.getReport().setType(job.getTasktype());
			if(elapsed!=0)
				job.getReport().setSpeed((float)(pages.get()*10 / elapsed) / 10.0);
			
			job.getReport().setBytes(bytes.longValue());
			if(elapsed!=0)
				job.getReport().setBytespeed( (bytes.get()*8) / 1024 /elapsed);
			job.getReport().setEndtime(new Date());
		}
	}
	
	public Fetcher(JobDetail job) {
		this.job = job;
		try {
			// A ClassNotFoundException or NoSuchMethodException here deletes the job record,
			// removes the job from the job list and clears its id. The resource is left null, so
			// run() does nothing.
			resource = Resource.getResource(job);
			List<ExtensionPoints> scorePlugin = RivuDataContext.getExtensionPointListByType("score");
			if(scorePlugin!=null && scorePlugin.size()>0){
				for(ExtensionPoints score:scorePlugin){
					try{
						// A score plugin whose class cannot be instantiated for other reasons
						// falls to the outer Exception handler, which also ends the loading of any
						// remaining plugins.
						ScorePlugin scorePlug = (ScorePlugin)Class.forName(score.getClazz()).newInstance();
						scorePlug. setParam(score.getParameters());
						scorePlugins.add(scorePlug);
					}catch(ClassNotFoundException ex){
						// A score plugin whose class is gone is skipped; the job keeps running.
						ex.printStackTrace();
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			job.getReport().setErrors(1);
			job.getReport().setStatus(new StringBuilder("Class ").append(RivuContext.getResource(job.getTasktype())).append(" Not Found.").toString());
			RivuContext.getDao().deleteIObject(job);
			RivuDataContext.jobDetailList.remove(job);
			job.setId(null);
			resource = null;
		} catch (NoSuchMethodException ex) {
			job.getReport().setErrors(1);
			job.getReport().setStatus(new StringBuilder("Class ").append(RivuContext.getResource(job.getTasktype())).append(" No Such Method : Init. ").toString());
			RivuContext.getDao().deleteIObject(job);
			RivuDataContext.jobDetailList.remove(job);
			job.setId(null);
			resource = null;
		} catch (Exception e1) {
			e1.printStackTrace();
			// The message is recorded only if the report has no earlier error message, so the
			// first one is kept.
			if(e1.getMessage()!=null && job.getReport().getErrormsg()==null){
				job.getReport().setStatus(e1.getMessage());
				job.getReport().setErrormsg(e1.getMessage());
			}
		}
	}
	
	public void run() {
		if(!LicenseHelper.vertifyNum()){
			LicenseHelper.traceMessage();
			job.setFetcher(false);
			return;
		}
		if (resource != null && resource.isAvailable()) {
			// Start the fetcher threads
			ThreadGroup group = new ThreadGroup(job.getName() + "_" + THREAD_GROUP_NAME);
			job.getReport().setThreads(job.getConfigure().getDefaultthreads());
			job.getReport().setStarttime(new Date());
			// Operation mode 2 starts defaultthreads workers, numbered by suffix; any other mode
			// starts a single worker.
			if(job.getConfigure().getOperationmode()==2){
				for (int i = 0; i < job.getConfigure().getDefaultthreads(); i++) { 
					new FetcherThread(group, job.getName() + "_" + THREAD_GROUP_NAME + i).start();
				}
			}else{
				new FetcherThread(group, job.getName() + "_" + THREAD_GROUP_NAME).start();
			}	
			
		    // wait for threads to exit
		    while (true) {
				try {
				    boolean isNull = true;
				    final int count = group.activeCount();
			    	Thread[] threadList = new Thread[count];
			    	group.enumerate(threadList);
			    	for(int x=0;x<count;x++) { 
				    	if(threadList[x]==null)
				    		continue;
				    	String name = threadList[x].getName();
				    	if(name.startsWith(job.getName() + "_" + THREAD_GROUP_NAME)){
				    		isNull = false;
				    		break;
				    	}
						
					}
		    		if (isNull) {
						break;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
		    }

			// The final commit runs only after all workers have exited, so every document they
			// sent is included.
			commit();
			try {
				resource.updateTask();
				// Closing the resource is done on its own thread, so run() goes on to clear the
				// job's id set and add this run's pages to the job's document count without
				// waiting for it.
				new Thread(){
					public void run(){
						try {
							resource.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				RivuData.clear(job.getId());
				job.setDocNum(job.getDocNum()+pages.get());
				job.setPause(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
	}
	/**
	 * Sets the shared cluster flag and blocks, checking once per second, until the flag reads
	 * false again. Nothing in this class clears it.
	 */
	private void commit(){
		ClusterContext.commit = true;
		while(ClusterContext.commit){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
    private static String getPathEncoding(final String param,String id,String source,String task){
    	String path = param;
    	// A leading "//" or "\\" is stripped, so "//srv/docs" and "srv/docs" map to the same key.
    	if(path.startsWith("//") || path.startsWith("\\\\"))
    		path = path.substring(2);
    	return getKey(path,id,source,task);
    }
    
    /**
     * Synchronized so that workers can never hand out the same number twice. For example, with
     * per_num at 7, a new path gets key "7" and per_num becomes 8. Both the counter record and a
     * record for the path are saved. A path already in perNumMap returns its stored key and saves
     * nothing.
     */
    private static synchronized String getKey(final String path,String id,String source,String task){
    	String key = RivuDataContext.perNumMap.get(path);
    	if(key==null){
    		int perNum = RivuDataContext.per_num ++;
    		Favorites fav = DataAccessor.getFavoritesByID(RivuDataContext.PER_NUM_KEY);
    		if(fav!=null)
    			fav.setNum(perNum);
    		else{
    			fav = new Favorites();
    			fav.setId(RivuDataContext.PER_NUM_KEY);
    			fav.setUser(RivuDataContext.PER_NUM_KEY);
    			fav.setNum(perNum);
    		}
    		key = String.valueOf(perNum);
    		RivuDataContext.perNumMap.put(path,key);
    		DataAccessor.saveFavoritesWrite(fav);
    		
    		fav = new Favorites(path,RivuDataContext.PER_KEY, id, source, RivuTools.formatDate(new Date()));
    		fav.setNum(perNum);
    		fav.setName(task);
    		DataAccessor.saveFavorites(fav);
    	}
    	return key;
    }
}
