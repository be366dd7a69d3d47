/*
 * Struts actions to list, add, edit and remove index fields, using the inherited DAO and the
 * shared RivuDataContext.indexFieldList. Add and edit reject a system field name, a name already
 * stored, a name already cached with any letter case, and a second unique key. Removal is refused
 * while a mimetype metadata mapping or a table task property refers to the field. Every change
 * sets needreloadschema and usually calls initData. Refusals go through sendError, which returns
 * null; other outcomes return "rv1", and edit returns "rv4".
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.Metadata;
import org.zalmenex.web.model.Mimetype;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;

public class IndexFieldHandler extends Handler {

	private static final long serialVersionUID = 1L;
	private List<IndexField> dataList;
	private IndexField data;
	
	public String list(){
		data = new IndexField();
		// Non-digit p falls back to page 1.
		dataList  = service.findByIObjectCType(IndexField.class , (p.matches("[\\d]+")?Integer.parseInt(p):1) ,PAGE_SIZE_TE);
		return "success";
	}
	public String add() throws IOException{
		if(data != null){
			if(RivuTools.isSystemField(data.getName())){
				return super.sendError(data.getName()+" Is System Index Field .");
			}else if(service.findAllByCriteria(DetachedCriteria.forClass(IndexField.class)
					.add(Restrictions.eq("name", data.getName()))).size()>0){
				return super.sendError("Index Field Name duplication");
			}
			// The database check matches the exact name, so this loop also catches names that
			// differ only in case, such as "Title" against "title".
			for(IndexField indexField:RivuDataContext.indexFieldList){
				if(indexField.getName().equalsIgnoreCase(data.getName())){
					return super.sendError("Index Field Name duplication");
				}
			}
			boolean hasUniqueKey = false;
			// The cache is scanned only when the new field is a unique key, which keeps at most
			// one unique key.
			if(data.isUniquekey()){
				for(IndexField indexField:super.getIndexFieldList()){
					if(indexField.isUniquekey()){
						hasUniqueKey = true;
						break;
					}
				}
			}
			if(hasUniqueKey){
				return super.sendError("Already have a uniqueKey");
			}
			service.saveIObject(data);
			RivuDataContext.indexFieldList.add(data);
			// Only a facet field forces initData on add, while the schema reload flag is always
			// set.
			if(data.isFacet()){
				RivuDataContext.initData();
			}
			RivuDataContext.needreloadschema = true;
			return "rv1";
		}else{
			return "rv1";
		}
	}
	public String edit(){
		if(data != null && data.getId()!=null){
			// Replaces the bound object with the stored field for the edit form.
			data = (IndexField) service.getIObjectByPK(IndexField.class, data.getId());
		}
		return "rv4";
	}
	public String editdo() throws IOException{
		if(data != null && data.getId()!=null){
			if(RivuTools.isSystemField(data.getName())){
				return super.sendError(data.getName()+" Is System Index Field .");
			}else if(service.findAllByCriteria(DetachedCriteria.forClass(IndexField.class)
					.add(Restrictions.eq("name", data.getName()))
					.add(Restrictions.not(Restrictions.eq("id", data.getId())))).size()>0){
				return super.sendError("Index Field Name duplication");
			}
			for(IndexField indexField:RivuDataContext.indexFieldList){
				if(indexField.getName().equalsIgnoreCase(data.getName())
						&& !indexField.getId().equalsIgnoreCase(data.getId())){
					return super.sendError("Index Field Name duplication");
				}
			}
			boolean hasUniqueKey = false;
			if(data.isUniquekey()){
				for(IndexField indexField:super.getIndexFieldList()){
					// Excluding itself lets the current unique-key field be saved again.
					if(indexField.isUniquekey()
							&& !data.getId().equals(indexField.getId())){
						hasUniqueKey = true;
						break;
					}
				}
			}
			if(hasUniqueKey){
				return super.sendError("Already have a uniqueKey");
			}
			service.updateIObject(data);
			// Remove then add puts the updated object at the end of the cached list; the break is
			// needed because continuing a for-each after remove throws
			// ConcurrentModificationException.
			for(IndexField indexField:super.getIndexFieldList()){
				if(data.getId().equals(indexField.getId())){
					super.getIndexFieldList().remove(indexField);
					super.getIndexFieldList().add(data);
					break;
				}
			}
			RivuDataContext.initData();
			RivuDataContext.needreloadschema = true;
		}
		return "rv1";
	}
	public String rm() throws IOException{
		if(data != null && data.getId()!=null){
			String msg = check(data.getId());
			if(msg != null && msg.length()>0){
				return super.sendError(msg);
			}
			service.deleteIObject(data);
			for(IndexField indexField:super.getIndexFieldList()){
				if(data.getId().equals(indexField.getId())){
					super.getIndexFieldList().remove(indexField);
					break;
				}
			}
			RivuDataContext.initData();
			RivuDataContext.needreloadschema = true;
		}
		return "rv1";
	}
	/**
	 * Returns a message naming the first reference found, or null; mimetype metadata is searched
	 * first and table tasks are loaded only when none matched.
	 */
	private String check(String id){
		StringBuffer strb = new StringBuffer();
		boolean find = false;
		for(Mimetype mime : super.getMimeList()){
			for(Metadata meta:mime.getMetadata()){
				if(meta.getIndexfield() != null && meta.getIndexfield().getId() != null&& meta.getIndexfield().getId().equalsIgnoreCase(id)){
					find = true;
					strb.append("索引字段被文档类型  ").append(mime.getName()).append(" 的元数据映射 ").append(meta.getName()).append("引用");
					break;
				}
			}
			if(find){
				break;
			}
		}
		if(!find){
			List<TableTask> tableList = service.findAllByIObjectCType(TableTask.class);
			for(TableTask table:tableList){
				Iterator<TableProperties> dataIterator = table.getTableproperty().iterator();
				while(dataIterator.hasNext()){
					TableProperties tbProperty = dataIterator.next();
					if(tbProperty.getIndexfield()!=null && tbProperty.getIndexfield().getId().equals(id)){
						find = true;
						strb.append("索引字段被数据表采集任务  ").append(table.getName()).append(" 的字段 ").append(tbProperty.getName()).append("引用");
						break;
					}
				}
				if(find){
					break;
				}
			}
		}
		
		return strb.toString().length()>0?strb.toString():null;
	}
	
	public String rmAll()throws Exception{
		// Checks every id before deleting anything, so one referenced id aborts the whole batch.
		String idallstring = request.getParameter("data.id");
		if(idallstring != null){
			String[] idall = idallstring.split(",");
			String msg ;
			for(String id:idall){
				msg = check(id);
				if(msg != null && msg.length()>0){
					return super.sendError(msg);
				}
			}
		}
		
		// With data null nothing is deleted, yet initData still runs and the reload flag is still
		// set.
		String result = super.rmAll(data);
		RivuDataContext.initData();
		RivuDataContext.needreloadschema = true;
		return result;
	}
	public List<IndexField> getDataList() {
		return dataList;
	}
	public void setDataList(List<IndexField> dataList) {
		this.dataList = dataList;
	}
	public IndexField getData() {
		return data;
	}
	public void setData(IndexField data) {
		this.data = data;
	}
	
	
}
