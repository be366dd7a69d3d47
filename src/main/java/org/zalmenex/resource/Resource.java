/*
 * Abstract base for data sources that a job reads item by item through next(), plus shared static
 * helpers. getResource picks the concrete subclass registered for the job's task type and builds
 * it reflectively from the JobDetail. Fetched OutputTextFormat items pass through convert, which
 * first runs merge to collapse multi-valued metadata and then maps source fields to index fields
 * using the mime rules in RivuDataContext.mimeList. check validates required fields against the
 * same rules. Raw content is zipped to disk through CompressFile, either inline or on background
 * threads counted by a shared static counter.
 */
package org.zalmenex.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MimeType;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.TextProcess;
import org.zalmenex.tools.CompressFile;
import org.zalmenex.tools.RivuData;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.ZipData;
import org.zalmenex.tools.license.LicenseHelper;
import org.zalmenex.web.model.ConfigureParam;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Mimetype;

public abstract class Resource {

	public static Logger log = Logger.getLogger(Resource.class.getName());
	/**
	 * Shared Tika configuration whose mime repository getMime uses to detect file types.
	 */
	public static TikaConfig tikaConfig = TikaConfig.getDefaultConfig();

	
	/**
	 * get the JobDetail
	 * 
	 */
	public abstract JobDetail getJob();
	
	/**
	 * get the next OutputTextFormat data
	 * 
	 * @return the OutputTextFormat data
	 */
	public abstract OutputTextFormat next() throws  Exception;
	
	/**
	 * check the resource task is available
	 * 
	 * @return true exists
	 */
	public abstract boolean isAvailable();
	
	/**
	 * Untyped list set through setDataList; nothing here constrains its element type.
	 */
	public List dataList;
	
	/**
	 * get the OutputTextFormat data
	 * 
	 * @param outpuText
	 */
	public abstract OutputTextFormat getText( OutputTextFormat outpuText) throws Exception;
	/**
	 * get the byte count of the data
	 * @param outpuText
	 * @return
	 */
	public abstract long getBytes(OutputTextFormat outpuText)throws  Exception;

	/**
	 * get MetaType list data
	 * 
	 * @return MetaType List
	 * @throws Exception
	 */
	public List<MetaType> getMetadata() throws Exception {
		// The base returns null, so callers must handle null unless a subclass supplies metadata
		// types.
		return null;
	}

	/**
	 * close the resource
	 */
	public abstract void close() throws Exception;
	
	public abstract String  getId(OutputTextFormat outpuText);
	
	public abstract void   updateTask();
	
	
	/**
	 * Number of background save threads currently running, shared by every caller of saveResource;
	 * each thread increments it in run and decrements it in finally, so a failing zip still frees
	 * its slot.
	 */
	private static AtomicInteger activeThreads = new AtomicInteger(0);
	/**
	 * Cap on concurrent save threads, checked before a new thread is started.
	 */
	private static int maxThreads = 50;
	/**
	 * save resource file to local disk in a background thread,
	 * waiting while too many save threads are running
	 * 
	 * @param input
	 * @param file
	 * @param fileName
	 * @param id
	 */
	public static void saveResource(final InputStream input,final File file,final String fileName,final String id) {
		// Polls once per second until the running count drops below the cap; an interrupt is only
		// printed and the wait resumes, so the caller blocks here instead of failing.
		while (activeThreads.get() >= maxThreads) {
			try {

				Thread.sleep(1000);
				RivuContext.getLogger(Resource.class).info(
						"Wating From Native Thread:" + activeThreads.get()
								+ " ......");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (activeThreads.get() < maxThreads) {
			    Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							activeThreads.incrementAndGet();
							// If zip throws, the file is neither deleted nor is the stream closed;
							// the exception is only printed.
							CompressFile.zip(input, id, fileName);
							
							if(file!=null){
								file.delete();
							}
							input.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							activeThreads.decrementAndGet();
						}
					}
				};
				thread.start();
			}
		
	}
	/**
	 * save Resource byte 
	 * @param input
	 * @param fileName
	 * @param id
	 * @param ret
	 * @throws IOException
	 */
	public static ZipData saveResource(InputStream input,String fileName,String id, boolean ret)throws IOException{
		// Synchronous variant that returns the ZipData; ret is passed straight through to
		// CompressFile.zip.
		return  CompressFile.zip(input, id, fileName, ret);
	}

	/**
	 * save resource file to local disk
	 * 
	 * @param data
	 * @param fileName
	 * @param id
	 */
	public static void saveResource(InputStream data, String fileName,
			String id) {
		// Passing a null file means no local file is deleted after zipping.
		Resource.saveResource(data, null, fileName, id);
	}

	/**
	 * get Resource with design JobBean,auto find resource plug inn
	 * 
	 * @param job
	 * @return
	 */
	public static Resource getResource(JobDetail job) throws Exception {

		// When the license check fails, the job is marked as not fetching and no resource is
		// built, so callers must handle a null result.
		if (!LicenseHelper.vertifyNum()) {
			LicenseHelper.traceMessage();
			if (job != null) {
				job.setFetcher(false);
			}
			return null;
		}

		// The class registered for the task type needs a public constructor taking a JobDetail; a
		// null job or an unregistered type yields null.
		return ((job != null) && RivuContext.getResource(job.getTasktype()) != null ? (Resource) RivuContext
				.getResource(job.getTasktype()).getConstructor(JobDetail.class)
				.newInstance(job)
				: null);
	}

	/**
	 * detect the mime type of a local file
	 * 
	 * @param documentFile
	 * @return
	 */
	public static String getMime(File documentFile) {
		MimeType documentType = Resource.tikaConfig
				.getMimeRepository().getMimeType(documentFile);
		// Returns an empty string when Tika finds no type.
		return documentType != null ? documentType.getName() : "";
	}

	/**
	 * check whether the file extension is in the accepted document types
	 * 
	 * @param inputFile
	 * @param acceptDocType
	 * @return
	 */
	public boolean val(String inputFile, String acceptDocType) {
		String file = null;

		// Only the name is lowercased, so acceptDocType must list extensions in lowercase. The
		// extension is the text after the last dot, or the whole name when there is no dot,
		// because lastIndexOf gives -1 and +1 makes 0. It is looked up as a substring of
		// acceptDocType: "Report.PDF" against "doc,pdf" finds "pdf" and returns true. Any
		// acceptDocType containing "all" accepts every non-null name.
		file = inputFile != null ? inputFile.toLowerCase() : null;
		if ((file != null)
				&& (acceptDocType != null)
				&& ((acceptDocType.indexOf(file.substring(file
						.lastIndexOf(".") + 1)) >= 0) || (acceptDocType
						.indexOf("all") >= 0))) {
			return true;
		}
		return false;

	}

	/**
	 * Id generation
	 * 
	 * @param uri
	 * @param time
	 * @return
	 */
	public String genId(String uri, String time) {
		// The id depends on uri concatenated with time, so the same uri fetched at a different
		// time gets a different id.
		return RivuTools.getId(new StringBuffer().append(uri)
				.append(time).toString());// uri+time
	}

	/**
	 * Check for a repetitive id
	 * 
	 * @param id
	 * @return
	 */
	public boolean repetitiveCheck(String id) {
		// Delegates entirely to RivuData.isAva.
		return RivuData.isAva(id);
	}

	/**
	 * Collapses each multi-valued metadata key into a single value. Null entries and values equal
	 * to the one just before them are dropped, and the rest are joined with single spaces, so
	 * ["a","a","b","a"] becomes "a b a". A key whose first value is null is removed.
	 */
	public OutputTextFormat merge(OutputTextFormat outpuText) {
	
		   for(String name : outpuText.getMetadata().names()){
			 	  if(outpuText.getMetadata().get(name)==null){
			 		 outpuText.getMetadata().remove(name);
			 	  }else if(outpuText.getMetadata().getValues(name).length>1){
			 			  String[] params=outpuText.getMetadata().getValues(name);
			 		      StringBuffer strb=new StringBuffer();
			 		      
			 			  for(int j=0;j<params.length;j++){
			 				  if(params[j]!=null&&(((j-1)<0)||(!params[j].equals(params[j-1])))){
			 				
			 				  if(strb.length()>0){ strb.append(" "); }
			 				    strb.append(params[j]);
			 				 
			 				  }
			 			   }
			 			  
			 			 // The key is removed and then added once, so it ends up with exactly one
			 			 // value.
			 			 for(String tempName:outpuText.getMetadata().names()){
			        		                if(tempName.equals(name)){
			        		                	outpuText.getMetadata().remove(tempName);
			        		                }
			        		        }
			        		outpuText.getMetadata().add(name, strb.toString());
			 			  
			 			  }
			 	  
			 			  
			   }
		   
			return outpuText;
	}
	
	/**
	 * Map metadata to index fields
	 * 
	 * @param outpuText
	 * @return
	 */
	public OutputTextFormat convert(OutputTextFormat outpuText) {
		{
			// Collects only mapped index fields and replaces the item's metadata at the end, so
			// any source key that no matching rule maps is dropped, including when no rules are
			// configured.
			Metadata metadata = new Metadata();
			outpuText=merge(outpuText);//fix same key multiple Problem
			
			
			// With no mime rules, only the Content-Type value is carried into the content type.
			if (!(RivuDataContext.mimeList.size() > 0)) {
				if (outpuText.get("Content-Type") != null) {
					outpuText.setContentType(outpuText.get("Content-Type"));
				}
			} else {
				// Every rule whose mime regex fully matches the lowercased title, the Content-Type
				// or the type applies. Several matching rules can each add fields, and the last
				// match sets the content type.
				for (Mimetype mime : RivuDataContext.mimeList) {
					if (!(mime.getMime() != null)) {
						continue;
					} else if (!(((outpuText
									 .getTitle() != null && outpuText
									 .getTitle().toLowerCase().matches(mime.getMime())) 
									|| ((outpuText.get("Content-Type") != null) && (outpuText.get("Content-Type")
											.matches(mime.getMime())))) || ((outpuText.getType() != null) && (outpuText.getType()
											.matches(mime.getMime()))))) {
						continue;
					} else {
						if ((mime != null)
								&& (!("".equals(mime.getName())))
								&& (mime.getMetadata() != null)) {

							for (org.zalmenex.web.model.Metadata meta : mime
									.getMetadata()) {
								if (!(meta.getIndexfield() != null)) {
									continue;
								} else if (!(meta.getPlugin() != null)
										|| !(meta.getPlugin().getClazz() != null)) {
									// A field already filled by an earlier rule gets the new value,
									// when there is one, appended after three spaces.
									if (metadata.get(meta
											.getIndexfield().getName()) != null && outpuText.get(meta.getName()) != null) {
										StringBuffer strb = new StringBuffer(
												metadata.get(meta
														.getIndexfield().getName()));
										strb.append("   ").append(
												outpuText.get(meta
														.getName()));
										metadata.remove(meta
												.getIndexfield().getName());
										metadata.add(meta
												.getIndexfield().getName(),
												strb.toString());
									} else if (!(outpuText.get(meta.getName()) != null)
											|| !(outpuText.get(meta.getName()).length() > 0)) {
										// An absent or empty source value adds nothing to its
										// index field.
										continue;

									}else if(outpuText.getMetadata().getValues(meta.getName())
												.length >1){
										
										// Values are joined with spaces, skipping any value equal
										// to the whole text built so far: ["x","x"] gives "x", and
										// ["x","y","x"] gives "x y x".
										String[] params=outpuText.getMetadata().getValues(meta.getName());
										StringBuffer strb=new StringBuffer();
										
										for(String param: params){
										if(param==null||(!param.equals(strb.toString()))){
											 if(strb.length()>0){ strb.append(" ");}
											   strb.append(param);
										}
										}
										metadata.add(meta.getIndexfield().getName(), strb.toString());
									} else {
										metadata.add(meta.getIndexfield().getName(),
												outpuText.get(meta.getName()));
									}

								} else {
									try {
										// The plugin class is loaded and instantiated per field by
										// name; it must implement TextProcess and have a public
										// no-arg constructor. Its getData text is stored. Here an
										// existing field is joined with two spaces rather than
										// three. Any failure to load or run the plugin is printed
										// and that field is skipped.
										TextProcess textProcess = (TextProcess) Class
												.forName(meta.getPlugin().getClazz())
												.newInstance();
										{
											OutputTextFormat processed = textProcess.getData(
													outpuText.get(meta.getName()),
													meta.getPlugin());

											if (metadata.get(meta.getIndexfield()
													.getName()) != null && outpuText.get(meta.getName()) != null) {
												StringBuffer strb = new StringBuffer(
														metadata.get(meta
																.getIndexfield()
																.getName()));
												strb.append("  ").append(
														processed.getText());
												metadata.remove(meta
														.getIndexfield().getName());
												metadata.add(meta.getIndexfield()
														.getName(), strb.toString());
											} else if (outpuText.get(meta
													.getName()) != null
													&& outpuText.get(meta.getName()).length() > 0) {
												metadata.add(meta.getIndexfield()
														.getName(),
														processed.getText());
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The content type becomes the rule's name for each matching rule, even
						// when the rule mapped no fields.
						outpuText.setContentType(mime.getName());
					}
				}
			}

			outpuText.setMetadata(metadata);
			
			// A mapped field named "title" fills the title only when the item has none, and is
			// then removed so it is not also indexed as metadata; "text" below is handled the same
			// way.
			if (!(outpuText.getTitle() != null)
					|| !(outpuText.getTitle().length() > 0)) {
				if ((outpuText.getMetadata().get("title") != null)) {
					outpuText.setTitle(outpuText.getMetadata().get("title"));
					outpuText.getMetadata().remove("title");
				}
			}

			if (!(outpuText.getText() != null)
					|| !(outpuText.getText().length() > 0)) {
				if ((outpuText.getMetadata().get("text") != null)) {
					outpuText.setText(outpuText.getMetadata().get("text"));
					outpuText.getMetadata().remove("text");
				}
			}

		}
		return outpuText;
	}

	/**
	 *提交条件检查
	 * 
	 * @param outpuText
	 * @return
	 */
	public boolean check(OutputTextFormat outpuText) {
		// Starts true and becomes false at the first failed field, which stops both loops; with no
		// rules configured every item passes.
		boolean check = true;
		if (RivuDataContext.mimeList.size() > 0) {
			main_while: for (Mimetype mime : RivuDataContext.mimeList) {
				if (!(mime.getMime() != null)) {
					continue;
				} else if (!(((outpuText.getTitle() != null && outpuText
						.getTitle().toLowerCase()
						.matches(mime.getMime()))
						|| ((outpuText.get("Content-Type") != null) && (outpuText
								.get("Content-Type").matches(mime
								.getMime()))) || ((outpuText.getType() != null) && (outpuText
						.getType().matches(mime.getMime()))))
						|| ((outpuText.getContentType() != null) && (outpuText
								.getContentType().matches(mime.getMime()))))) {
					continue;
				} else {
					if ((mime.getMetadata() != null)) {
						String data = null;
						for (org.zalmenex.web.model.Metadata meta : mime
								.getMetadata()) {

							// Fields named "text" and "title" are read from the item's own text
							// and title; every other name is read from metadata.
							if ((meta.getName() != null)
									&& (meta.getName().equals("text"))) {
								data = outpuText.getText();
							} else if ((meta.getName() != null)
									&& (meta.getName().equals("title"))) {
								data = outpuText.getTitle();
							} else {
								data = outpuText.getMetadata().get(meta.getName());
							}

							// Group "1" requires non-blank data, "2" digits only and "3" word
							// characters only. "2" and "3" accept an empty string because * allows
							// zero characters, so "12a" fails "2" but "" passes it. Any other
							// group imposes no constraint.
							if ("1".equals(meta.getGroupid())) {
								check = (data != null)
										&& (data.trim().length() > 0);
							} else if ("2".equals(meta.getGroupid())) {
								check = (data != null)
										&& (data.matches("[\\d]*"));
							} else if ("3".equals(meta.getGroupid())) {
								check = (data != null)
										&& (data.matches("[\\w]*"));
							}

							if (!check) {
								break;
							}

						}
					}
					if (!check) {
						break main_while;
					}
				}
			}
		}
		return check;
	}

	/**
	 * get ConfigureParam
	 * 
	 * @param id
	 * @return
	 */
	public ConfigureParam getConfigureParam(String id) {
		// A null id returns null without any lookup.
		return id != null ? RivuDataContext.getConfigureParam(id) : null;
	}

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}
	

	
}
