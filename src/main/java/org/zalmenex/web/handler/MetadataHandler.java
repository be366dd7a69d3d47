package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.web.model.Metadata;
import org.zalmenex.web.model.Mimetype;

/**
 * Handles metadata mappings that belong to a mimetype, keeping the database and the in-memory mime
 * list from getMimeList in step.
 */
public class MetadataHandler extends Handler {

	private Metadata data;
	
	private Mimetype mime;
	
	private List<Metadata> dataList;
	
	/**
	 * Succeeds only when data names a mimetype that loads from the service. Otherwise an error
	 * page is sent.
	 */
	public String list() throws IOException{
		if(data != null && data.getMimeid() != null) mime = (Mimetype) service.getIObjectByPK(Mimetype.class, data.getMimeid());
		if(mime != null && mime.getId() != null) return "success";
		return super.sendError("Invalid request, please re-login and try again");
	}
	
	public String add() throws Exception{
		if(data != null){
				// A mapping name must be unique within its mimetype. Names under other mimetypes
				// do not clash.
				List<Metadata> list = service.findAllByCriteria(DetachedCriteria.forClass(Metadata.class).add(Restrictions.and(Restrictions.eq("mimeid", data.getMimeid()), Restrictions.eq("name", data.getName()))));
				if(list.size() > 0) return super.sendError("Metadata Mapping Name duplication");
				// An empty plugin id becomes a null plugin, so the record is saved with no plugin
				// reference at all.
				if(data.getPlugin() != null && "".equals(data.getPlugin().getId())) data.setPlugin(null);
				service.saveIObject(data);
				// Adds the saved mapping, read back with its index field and plugin, to the cached
				// mimetype too. The metadata set is created on first use.
				data = (Metadata) service.getIObjectByPK(Metadata.class, data.getId());
				for(Mimetype mime : super.getMimeList()){
					if(mime.getId().equals(data.getMimeid())){
						if(mime.getMetadata()==null) mime.setMetadata(new HashSet<Metadata>());
						mime.getMetadata().add(data);
						break;
					}
				}
		}
		return "rv1";
	}
	
	public String editdo() throws Exception{
		if(data != null){
				// Checks for the same name under the same mimetype, leaving out this record's own
				// id so a save with no change is not a duplicate.
				List<Metadata> list = service.findAllByCriteria(DetachedCriteria.forClass(Metadata.class).add(Restrictions.and(Restrictions.not(Restrictions.eq("id", data.getId())) , Restrictions.and(Restrictions.eq("mimeid", data.getMimeid()), Restrictions.eq("name", data.getName())))));
				if(list.size() > 0) return super.sendError("Metadata Mapping Name duplication");
				if(data.getPlugin() != null && "".equals(data.getPlugin().getId())) data.setPlugin(null);
				service.updateIObject(data);
				for(Mimetype mime : super.getMimeList()){
					if(mime.getId().equals(data.getMimeid())){
						// Swaps the cached copy for the updated object. Breaking right after the
						// change keeps the set from being changed while it is iterated.
						for(Metadata meta : mime.getMetadata()){
							if(meta.getId().equals(data.getId())){
								mime.getMetadata().remove(meta);
								mime.getMetadata().add(data);
								break;
							}
						}
						break;
					}
				}
		}
		return "rv1";
	}
	
	/**
	 * Deletes each id in the comma-separated "id" parameter from the mimetype named by
	 * data.mimeid. The mimetype is then updated once. data.mimeid must match a cached mimetype, or
	 * this.mime is left unset.
	 */
	public String rm(){
		for(Mimetype mime : super.getMimeList()){
			if(mime.getId().equals(data.getMimeid())){
				this.mime = mime;
				break;
			}
		}
		if(request.getParameter("id") != null && !"".equals(request.getParameter("id"))){
			String ids = request.getParameter("id");
			for(String id : ids.split(",")){ 
				data = new Metadata();
				data.setId(id);
				// Breaks after the first match, because removing from the set while iterating
				// would throw on the next step.
				for(Metadata meta : this.mime.getMetadata()) {
					if(meta.getId().equals(id)){
						this.mime.getMetadata().remove(meta);
						service.deleteIObject(meta);
						break;
					}
				}
			}
			service.updateIObject(this.mime);
		}
		return "rv1";
	}
	
	private void rm(String metadataid){
		for(Mimetype mime : super.getMimeList()){
			if(mime.getId().equals(data.getMimeid())){
				this.mime = mime;
				break;
			}
		}
		data = new Metadata();
		data.setId(metadataid);
		for(Metadata meta : this.mime.getMetadata()) {
			if(meta.getId().equals(metadataid)){
				this.mime.getMetadata().remove(meta);
				service.deleteIObject(meta);
				break;
			}
		}
	}
	
	/**
	 * Ajax entry point. type=rm deletes, a non-blank id edits, and anything else adds. The id is
	 * written back as raw bytes.
	 */
	public void auto() throws Exception{
		if(data != null && data.getMimeid() != null && data.getIndexfield() != null && data.getIndexfield().getId() != null){
			if("rm".equals(request.getParameter("type"))){
				if(data.getId() != null && data.getId().trim().length() > 0){
					this.rm(data.getId());
				}
			}else{
				if(data.getId() != null && data.getId().trim().length() > 0){
					this.editdo();
				}
				else{
					// A blank id is cleared to null so the add creates a new record.
					data.setId(null);
					this.add();
				}
			}
		}
		if(data != null && data.getId() != null) response.getOutputStream().write(data.getId().getBytes());
	}
	
	public String rmAll() throws Exception{
		return this.rm();
	}
	
	public String metaMapping(){
		if(data != null && data.getId() != null) data = (Metadata) service.getIObjectByPK(data.getClass(), data.getId());
		return "success";
	}

	public Metadata getData() {
		return data;
	}

	public void setData(Metadata data) {
		this.data = data;
	}


	public Mimetype getMime() {
		return mime;
	}

	public void setMime(Mimetype mime) {
		this.mime = mime;
	}

	public List<Metadata> getDataList() {
		return dataList;
	}

	public void setDataList(List<Metadata> dataList) {
		this.dataList = dataList;
	}
}
