/*
 * Collects local files for a file crawl job and parses each one into an OutputTextFormat with
 * Apache Tika. The constructor either queues a single source file directly or starts a background
 * thread that walks the source directory with an extension filter. That thread appends new entries
 * to a synchronized list while scanning is true. next() takes entries from the head of the list
 * and waits while the list is empty and the scan is still running. getText then fills title,
 * parent, text and content type and passes the record through convert.
 */
package org.zalmenex.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.mime.MimeType;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.utils.ParseUtils;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.LocalFileTask;
import org.xml.sax.ContentHandler;

/**
 * <p>Description:本地文件资源，扫描文件或目录获取待抓取的文件</p>
 */
public class FileResource extends Resource {
    private LocalFileTask localFile = null;
    private JobDetail job = null;
    private List<OutputTextFormat> dataList = null;
    private Thread fileListThread;
    /**
     * Stays true while the scan thread runs; next() returns null only once it is false and the
     * list is empty.
     */
    private boolean scanning =true;
	public FileResource(JobDetail job) throws Exception{
		this.job = job;
		final File sourceFile = new File(job.getSource());
        localFile = (LocalFileTask)job.getCrawltask();
		// 目录总是接受；文件需要配置了文件类型且扩展名匹配或配置为all
		final FilenameFilter filter = new FilenameFilter() {
            // Directories always pass. A file passes when the doctype text contains its extension
            // (the part after the last dot) or contains all. The test is a substring search, so
            // doc is accepted by docx,pdf, and a missing task or doctype rejects every file.
            public boolean accept(File dir, String name) {
            	return (new File(dir,name)).isDirectory()||!(name==null||localFile==null||localFile.getDoctype()==null||
            			(localFile.getDoctype().indexOf((name.substring(name.lastIndexOf(".")+1)))<0&&localFile.getDoctype().indexOf("all")<0));
            }
        };
        if(sourceFile!=null&&sourceFile.exists()){
            String id = null;
        	dataList = Collections.synchronizedList(new ArrayList<OutputTextFormat>());
     		// Files are keyed by genId over the absolute path and last-modified time, and are
     		// queued only when repetitiveCheck accepts that id.
     		if(sourceFile.isFile()&&repetitiveCheck(id = genId(sourceFile.getAbsolutePath()
            		.toString(), String.valueOf(sourceFile.lastModified())))){
     		  // A single file is taken when val accepts its type; otherwise the rule text is
     		  // stored in the report and the constructor throws.
     		  if(val(job.getSource().toString(),((LocalFileTask)job.getCrawltask()).getDoctype())){
     			 dataList.add(new OutputTextFormat(id,sourceFile));
     			 // No scan thread runs for a single file, so next() must not wait for one.
     			 scanning = false;
     		  }else{
     			  job.getReport().setErrormsg(""
							+ new StringBuilder(
									"Files are filtered out,filter rules are ").append(
									((LocalFileTask) job.getCrawltask())
											.getDoctype()));
     			  throw new ResourceException(job.getReport().getErrormsg());
     		  }
    		}else{
    			// The top level is walked here; its subdirectories are walked, and getFile
    			// recurses further, only when subdir is "1".
    			fileListThread = new Thread(new Runnable(){
    				public void run(){
    		                    String id = null;
    		                    scanning =true;
    		        		try{
    		        			for (File file : sourceFile.listFiles(filter)) {
    		        				// The walk stops as soon as the job is no longer fetching.
    		        				if(!job.isFetcher())
    	            					return;
    		        				if(file.isFile()&&repetitiveCheck(id = genId(file.getAbsolutePath()
    			                            .toString(), String.valueOf(file.lastModified())))){
    		        				  dataList.add(new OutputTextFormat(id,file));
    		        				}
    		        				if("1".equals(localFile.getSubdir())&&file.isDirectory()){
    		        				  getFile(dataList,file,filter);
    		        				}
    		        			}
    		        		}catch(Exception ex){
    		        			ex.printStackTrace();
    		        		}finally{
    		        			// Cleared in finally so that next() stops waiting even when the
    		        			// walk throws.
    		        			scanning = false;
    		        		}
    				}
    			});
    			fileListThread.start();
		}
     		}else{
     			job.getReport().setErrormsg(""+new StringBuilder("File Not Fount, ").append(((LocalFileTask)job.getCrawltask()).getFilepath()));
     			throw new ResourceException(job.getReport().getErrormsg());
     		}
       }
    
    /**
     * Recurses into subdirectories when subdir is 1, and otherwise queues accepted files that
     * repetitiveCheck does not reject; a null listing is skipped.
     */
    private void getFile(List<OutputTextFormat> dataList,File dir,FilenameFilter filter){
		          File[] listFile = dir.listFiles(filter);
		          String id = null;
		          if(listFile!=null)
		          for (File file : listFile) {
		        	  if(!job.isFetcher())
          					return;
		        	   if("1".equals(((LocalFileTask)job.getCrawltask()).getSubdir())&&file.isDirectory()){
                           getFile(dataList,file,filter);
		        	   }else if(file.isFile()&&repetitiveCheck(id = genId(file.getAbsolutePath()
                               .toString(), String.valueOf(file.lastModified())))){
                    	   dataList.add(new OutputTextFormat(id,file));
		        	   }
              }
	}
    
     
	/**
	 * Nothing is held open between calls, because getText closes its own input stream.
	 */
	@Override
	public void close() {
		
	}

	@Override
	public String getId(OutputTextFormat file) {
		return file.getId();
	}

	@Override
	public JobDetail getJob() {
		return job;
	}
	public List<OutputTextFormat> getData(){
		return dataList;
	}
	@Override
	public OutputTextFormat next() {
		// Returns null only when the list is empty and scanning has ended; while waiting it polls
		// once a second, then calls itself again to take the head.
		if(dataList.size()==0&&!scanning){
			return null;
		}
		if(dataList.size()>0){
			return dataList.remove(0);
		}else{
			while(dataList.size()==0&&scanning){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return next();
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public OutputTextFormat getText(OutputTextFormat object) throws Exception {
        object.setJob(this.job);
        object.setTitle(((File)object.getData()).getName());
        object.setParent(((File)object.getData()).getAbsolutePath());
        object.setSplit(true);	
		FileInputStream fileInput = null;
		ParseContext context = null;
		// Parse failures are only logged, and the record still goes through convert with whatever
		// text and metadata it had.
		try{
	        context = new ParseContext();
	    	File dataFile = (File)object.getData();
	    	
	        Parser parser = ParseUtils.getParser(dataFile, tikaConfig);
	        // When no parser matches the file, text and content type are left unset.
	        if(parser!=null){
	        fileInput = new FileInputStream((File)object.getData());
	        ContentHandler handler = new BodyContentHandler();
			parser.parse(fileInput, handler, object.getMetadata(), context);
			object.setText(handler.toString());
			// When the parser reported no Content-Type, the default mime repository detects one
			// from the file.
			if(object.getMetadata().get("Content-Type")==null){
				MimeType mimetype = (TikaConfig.getDefaultConfig().getMimeRepository()
						.getMimeType((File)object.getData()));
			object.getMetadata().add("Content-Type", (mimetype!=null?mimetype.getName():null));}
	        }
		}catch(Exception ex){
			log.info(object.toString()+"/"+ex.getMessage()); 
		}finally{
				if (fileInput != null)
				fileInput.close();
		}
        object = convert(object);
        // Marks the record as a file and replaces any url value, so the field holds one path built
        // from the record id.
        object.getMetadata().add("files", "1");
        if(object.getMetadata().get("url")!=null)
		  object.getMetadata().remove("url");
        object.getMetadata().add("url", "/rivu/lf.rv?id="+object.getId());
		return object;
	}
	
	@Override
	public long getBytes(OutputTextFormat object) throws Exception {
		// The size comes from the file on disk, or is 0 for a null record.
		return object!=null?((File)object.getData()).length():0;
	}

	/**
	 * Builds a sample job, reads every queued file through next() and getText, and prints each
	 * title with the Last-Save-Date metadata.
	 */
	public static void main(String[] args) {
		JobDetail job = new JobDetail();
        try {
        	job.setClazz(LocalFileTask.class.toString());
			job.setName("Test");
			job.setSource("D:\\工作");
			job.setTasktype("localfile");
			job.setTaskid("402893812732b7b10127330791be0001");
			job.setCrawltask(new LocalFileTask());
			job.getCrawltask().setTaskstatus("1");
		} catch (Exception e) {
			e.printStackTrace();
		}			
		FileResource fileR;
		try {
			fileR = new FileResource(job);
			OutputTextFormat obje = null;
			while ((obje = fileR.next())!=null) {
                  try {
      				OutputTextFormat out = fileR.getText(obje);
      				for(String title:out.getMetadata().getValues("title")){
      					System.out.println(obje+":"+new Date(12176157010000L).toGMTString()+title+" / "+out.getMetadata().get("Last-Save-Date"));
      				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void updateTask() {
		
	}

}
