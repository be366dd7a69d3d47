/*
 * Manages mimetype records, keeping the store and the mimetype list cached by the base class
 * consistent. add and editdo refuse a mime string or name already used by another record, ignore
 * an empty mime string, and on success update the cached list: add appends, editdo replaces in
 * place. rm deletes one record and drops it from the cache; rmAll repeats rm for each
 * comma-separated id, reusing the single data object.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.web.model.Mimetype;

public class MimetypeHandler extends Handler {

	private static final long serialVersionUID = 1L;

	private List<Mimetype> dataList;
	
	private Mimetype data;

	public MimetypeHandler(){
		// Starts with an empty Mimetype so list and rmAll find data non-null even when no request
		// values bind.
		data = new Mimetype();
	}
	
	public String list(){
		if(data != null){
			// The page number comes from getP without a digit check, so a non-numeric value makes
			// parseInt throw.
			dataList = service.findByIObjectCType(Mimetype.class, Integer.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "success";
	}
	
	public String add() throws Exception{
		if(data != null){
			// Either match refuses: an equal mime string or an equal name.
			List<Mimetype> list = service.findAllByCriteria(DetachedCriteria.forClass(Mimetype.class).add(Restrictions.or(Restrictions.eq("mime", data.getMime()), Restrictions.eq("name", data.getName()))));
			if(list.size() > 0) return super.sendError("Mime Or Name duplication");
			try{
				// An empty mime string saves nothing but still returns "rv1".
				if(!data.getMime().equals("")){
					service.saveIObject(data);
					// The cast applies before the modulo, so the index lies between -9999 and
					// 9999.
					data.setIndex((int)System.currentTimeMillis() % 10000);
					super.getMimeList().add(data);
				}
			}catch(Exception ex){
				return super.sendError("Mime Error:"+ex.getMessage());
			}
		}
		return "rv1";
	}
	
	public String edit(){
		if(data != null && data.getId() != null) data = (Mimetype) service.getIObjectByPK(Mimetype.class, data.getId());
		return "rv4";
	}
	
	public String editdo() throws Exception{
		if(data != null && data.getId() != null){
			// As in add, another record with the same mime string or the same name refuses the edit.
			List<Mimetype> list = service.findAllByCriteria(DetachedCriteria.forClass(Mimetype.class).add(Restrictions.and(Restrictions.not(Restrictions.eq("id", data.getId())), Restrictions.or(Restrictions.eq("mime", data.getMime()), Restrictions.eq("name", data.getName())))));
			if(list.size() > 0) return super.sendError("Mime Or Name duplication");
			try{
				if(!data.getMime().equals("")){
					for(Mimetype mime : super.getMimeList()){
						if(mime.getId().equals(data.getId())){
							// The bound object takes the cached mappings before the update, and
							// the cached index after it, so the replacement entry keeps both.
							data.setMetadata(mime.getMetadata());
							service.updateIObject(data);
							data.setIndex(mime.getIndex());
							// The replacement goes to the same position the old entry held.
							super.getMimeList().set(super.getMimeList().indexOf(mime), data);
							break;
						}
					}
				}
			}catch(Exception ex){
				return super.sendError("Mime Error:"+ex.getMessage());
			}
		}
		return "rv1";
	}
	
	public String rm(){
		if(data != null && data.getId() != null){
			// The record is reloaded before deletion; afterwards data is swapped for the cached
			// instance, which is then removed from the list.
			data = (Mimetype) service.getIObjectByPK(data.getClass(), data.getId());
			service.deleteIObject(data);
			for(Mimetype mime : super.getMimeList()){
				if(mime.getId().equals(data.getId())){
					data = mime;
					super.getMimeList().remove(mime);
					break;
				}
			}
		}
		return "rv1";
	}
	
	public String rmAll() throws Exception{
		// The ids arrive as one comma-separated "data.id" value; each is set on the same data
		// object, which rm then reloads.
		String idallstring = request.getParameter("data.id");
		if(idallstring != null){
			String[] idall = idallstring.split(",");
			if(data != null){
				for(String id : idall){
					data.setId(id);
					if(data != null){
						this.rm();
					}
				}
				return "rv1";
			}
		}
		return "rv1";
	}
	
	public List<Mimetype> getDataList() {
		return dataList;
	}

	public void setDataList(List<Mimetype> dataList) {
		this.dataList = dataList;
	}

	public Mimetype getData() {
		return data;
	}

	public void setData(Mimetype data) {
		this.data = data;
	}
}
