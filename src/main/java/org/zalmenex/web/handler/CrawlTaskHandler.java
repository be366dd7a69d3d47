/*
 * Web actions for CrawlTask records of one plugin type. It builds on TaskHandler's add, editdo and
 * rm and passes each of them the task's resource URI. list reads a type from the plugin's
 * parameters and pages the tasks of that type. start registers a job through saveJobDetail and
 * marks the task running, and stop clears the fetcher flag on the matching scheduled job. metadata
 * loads a task, finds its Mimetype by the task's userid, and reads the field metadata of its type
 * through a Resource. The result is cached per type in RivuDataContext.resourceMap, so later calls
 * for that type skip the resource.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.resource.MetaType;
import org.zalmenex.resource.Resource;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.CrawlTask;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Mimetype;

public class CrawlTaskHandler extends TaskHandler
{

	private List<CrawlTask> dataList;

	private ExtensionPoints plugin;
	
	private List<MetaType> metadataList;
	
	private Mimetype mime;
	
	private boolean evl = false;
	

	public String list()
	{
		if (plugin != null && plugin.getId() != null)
		{
			plugin = (ExtensionPoints) service.getIObjectByPK(ExtensionPoints.class, plugin.getId());
			// parseParam turns the plugin's parameter string into Properties. Without a type
			// entry, dataList stays null and data is left as it was.
			Properties cp = ParamTools.parseParam(plugin.getParameters());
			if(cp.get("type") != null){
				dataList = service.findPageByCriteria(DetachedCriteria
						.forClass(CrawlTask.class)
						.add(Restrictions.eq("type", cp.get("type"))), PAGE_SIZE_TE, p
						.matches("[\\d]+") ? Integer.parseInt(p) : 1);
				
				// A fresh CrawlTask is preset with the type, so a task created from this page
				// carries it.
				data = new CrawlTask();
				data.setType((String)cp.get("type"));
			}
		}


		return "success";
	}

	public String add()
	{
		return super.add(data, data != null ? data.getResourceuri() : null);
	}

	public String edit()
	{
		if (data != null && data.getId() != null)
		{
			// edit also reloads plugin by its id, so the request must supply plugin.id along with
			// data.id.
			plugin = (ExtensionPoints) service.getIObjectByPK(ExtensionPoints.class, plugin.getId());
			data = (CrawlTask) service.getIObjectByPK(CrawlTask.class, data
					.getId());
		}
		return "rv4";
	}

	public String editdo() throws IOException
	{
		return super.editdo(data, data != null ? data.getResourceuri() : null);
	}
	
	public String rm() throws IOException
	{
		return super.rm(data, data != null ? data.getResourceuri() : null);
	}

	@Override
	public String start()
	{
		if (data != null && data.getId() != null)
		{
				data = (CrawlTask) service.getIObjectByPK(CrawlTask.class,
						data.getId());
				// The job is saved from the freshly loaded task before the status is set to 1 and
				// persisted.
				saveJobDetail(data, true, data.getResourceuri());
				data.setTaskstatus("1");
				service.updateIObject(data);
		}
		return "rv1";
	}

	public String stop()
	{
			if (data != null && data.getId() != null)
			{
				for (JobDetail job : super.getJobDetail())
				{
					// Jobs are matched by their crawltask id, and only the first match is stopped.
					if (job.getCrawltask().getId().equals(data.getId()))
					{
						job.setFetcher(false);
						break;
					}
				}
			}
			return "rv1";
	}
	
	public String metadata() throws IOException{
		if (data != null && data.getId() != null)
		{
			plugin = (ExtensionPoints) service.getIObjectByPK(ExtensionPoints.class, plugin.getId());
			data = (CrawlTask) service.getIObjectByPK(CrawlTask.class,
					data.getId());
			
			// userid is compared with Mimetype ids to pick the task's mime type, and mime stays
			// null when nothing matches.
			if(data.getUserid() != null){
				for (Mimetype mimeType : RivuDataContext.mimeList)
				{
					if(data.getUserid().equals(mimeType.getId())){
						mime = mimeType;
						break;
					}
				}
			}
			
			if(RivuDataContext.resourceMap.get(data.getType()) == null){
					// On the first use of a type, a temporary JobDetail is built from the task so
					// that Resource.getResource can open the source. This job is neither saved nor
					// added to the job list here.
					JobDetail job = new JobDetail();
					job.setClazz(data.getClass().getName());
					job.setName(data.getTaskname());
					job.setSource(data.getResourceuri());
					job.setTasktype(data.getType());
					job.setTaskid(data.getId());
					job.setCrawltask(data);
					job.setCrawltaskid(data.getId());
					job.setFetcher(true);
					
					Resource resource = null;
					try
					{
						resource = Resource.getResource(job);
						if (resource != null)
						{
							// The metadata is stored on the resource itself, and the resource is
							// cached under the task type, which is what the else branch reads
							// back.
							metadataList = resource.getMetadata();
							resource.setDataList(metadataList);
							RivuDataContext.resourceMap.put(job.getTasktype(), resource);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// The failure message is kept for the page while the result is still rv3;
						// a constructor's failure comes wrapped by the reflective call.
						msg = (e instanceof InvocationTargetException ? e.getCause() : e).getMessage();
					}
					finally{
						try
						{
							resource.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
			}
			else{
				// metadata of this type was already read once, reuse it
				Resource resource = RivuDataContext.resourceMap.get(data.getType());
				// metadataList then refers to the cached list object itself, shared by every
				// request for this type.
				metadataList = resource.getDataList();
			}
		}
		return "rv3";
	}


	

	/**
	 * @return the dataList
	 */
	public List<CrawlTask> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<CrawlTask> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public CrawlTask getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(CrawlTask data)
	{
		this.data = data;
	}

	/**
	 * @return the plugin
	 */
	public ExtensionPoints getPlugin()
	{
		return plugin;
	}

	/**
	 * @param plugin the plugin to set
	 */
	public void setPlugin(ExtensionPoints plugin)
	{
		this.plugin = plugin;
	}

	/**
	 * @return the metadataList
	 */
	public List<MetaType> getMetadataList()
	{
		return metadataList;
	}

	/**
	 * @param metadataList the metadataList to set
	 */
	public void setMetadataList(List<MetaType> metadataList)
	{
		this.metadataList = metadataList;
	}

	/**
	 * @return the mime
	 */
	public Mimetype getMime()
	{
		return mime;
	}

	/**
	 * @param mime the mime to set
	 */
	public void setMime(Mimetype mime)
	{
		this.mime = mime;
	}

	/**
	 * @return the evl
	 */
	public boolean isEvl()
	{
		return evl;
	}

	/**
	 * @param evl the evl to set
	 */
	public void setEvl(boolean evl)
	{
		this.evl = evl;
	}

}
