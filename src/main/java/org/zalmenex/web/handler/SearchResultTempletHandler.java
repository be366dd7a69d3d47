/*
 * Manages search result templates. Each action persists its change through the inherited service
 * and mirrors it into the shared RivuDataContext.templetList cache. Request values reach the
 * actions through the data and codedata setters; edit and code load the stored row into data.
 * Every action that changes or deletes a stored template also drops that id's Freemarker entry, so
 * a compiled copy of the old text is not kept. Each action returns an outcome name such as
 * "success", "rv1" or "rv4".
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.SearchResultTemplet;

public class SearchResultTempletHandler extends Handler {

	private static final long serialVersionUID = 1L;

	private List<SearchResultTemplet> dataList;

	/**
	 * Starts as an empty instance, so the null checks in the actions pass even when nothing is
	 * bound; setData replaces it.
	 */
	private SearchResultTemplet data = new SearchResultTemplet();
	
	/**
	 * Holds only the submitted code for saveCode, which reloads data from the store and would
	 * otherwise lose the value the form sent.
	 */
	private SearchResultTemplet codedata = new SearchResultTemplet();

	

	public String list() {

		if (this.data != null) {
			// The page number comes from getP and is parsed as an int, so a non-numeric value
			// throws NumberFormatException; each page holds PAGE_SIZE_TE rows.
			this.dataList = service.findByIObjectCType(SearchResultTemplet.class,
					Integer.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "success";
	}

	public String add() throws Exception {
		if (this.data != null) {
			service.saveIObject(this.data);
			// The saved object is appended to the shared cache, so id lookups in the other actions
			// find it without a reload.
			RivuDataContext.templetList.add(data);
		}
		return "rv1";
	}

	public String edit() {
		if (this.data != null && this.data.getId() != null) {
			// Replaces the bound object with the stored row, so the edit view shows every saved
			// field and not just the id.
			this.data = (SearchResultTemplet)service.getIObjectByPK(SearchResultTemplet.class, this.data
					.getId());
		}
		return "rv4";
	}

	public String editdo() throws Exception {

		if (this.data != null && this.data.getId() != null) {
			// The edit form does not carry the template text or creation time. Both are copied
			// from the cached entry with the same id before the update, so the update does not
			// replace them with whatever the form bound.
			for (SearchResultTemplet templet : RivuDataContext.templetList) {
				if (templet.getId().equals(data.getId())) {
					data.setTemplettext(templet.getTemplettext());
					data.setCreatetime(templet.getCreatetime());
					break;
				}
			}
			service.updateIObject(this.data);
			// The cached entry is replaced by removing it and appending data, so it moves to the
			// end of the list. The break stops iteration right after the list changes.
			for (SearchResultTemplet templet : RivuDataContext.templetList) {
				if (templet.getId().equals(data.getId())) {
					RivuDataContext.templetList.remove(templet);
					RivuDataContext.templetList.add(data);
					break;
				}
			}
			if (RivuDataContext.getFreemarker(this.data.getId()) != null) {
				RivuDataContext.rmFreemarker(this.data.getId());
			}
			return "rv1";
		}
		return "rv1";
	}

	public String savetext() throws Exception {
		if (this.data != null && this.data.getId() != null) {
			SearchResultTemplet stored =(SearchResultTemplet) service.getIObjectByPK(SearchResultTemplet.class,
					this.data.getId());
			// The text is read straight from the request parameter rather than through binding;
			// only this column changes on the loaded row.
			stored.setTemplettext(request.getParameter("templettext"));
			// data now points at the loaded row, so the update below writes the stored values plus
			// the new text.
			data = stored;
			service.updateIObject(this.data);
			for(SearchResultTemplet templet:RivuDataContext.templetList){
				if(templet.getId().equals(data.getId())){
					RivuDataContext.templetList.remove(templet);
					RivuDataContext.templetList.add(stored);
					break;
				}
			}
			if (RivuDataContext.getFreemarker(this.data.getId()) != null) {
				RivuDataContext.rmFreemarker(this.data.getId());
			}
			msg = "Save Templet Success";
			return "success";
		}
		return "success";
	}
	public String rmAll() throws Exception{
		return super.rmAll(data);
	}
	public String code(){
		if (this.data != null && this.data.getId() != null) {
			// The entity class is taken from data's runtime class, not named explicitly.
			this.data =(SearchResultTemplet)service.getIObjectByPK(data.getClass(),
					this.data.getId());
		}
		return "success";
	}
	public String saveCode(){
		// Nothing changes unless both the template id and the submitted code are present; the
		// outcome is "success" either way.
		if (this.data != null&&this.data.getId()!=null&&codedata!=null&&codedata.getCode()!=null) {
			this.data =(SearchResultTemplet)service.getIObjectByPK(data.getClass(),
					this.data.getId());
			this.data.setCode(codedata.getCode());
			service.updateIObject(data);
		}
		return "success";
	}

	public String rm() {
		if (this.data != null && this.data.getId() != null) {
			// The row is deleted first, then its cache entry and Freemarker entry are removed, so
			// no later lookup finds the deleted id.
			service.deleteIObject(this.data);
			for(SearchResultTemplet templet:RivuDataContext.templetList){
				if(templet.getId().equals(data.getId())){
					RivuDataContext.templetList.remove(templet);
					break;
				}
			}
			if (RivuDataContext.getFreemarker(this.data.getId()) != null) {
				RivuDataContext.rmFreemarker(this.data.getId());
			}
			return "rv1";
		}
		return "rv1";
	}

	public List<SearchResultTemplet> getDataList() {
		return dataList;
	}

	public void setDataList(List<SearchResultTemplet> dataList) {
		this.dataList = dataList;
	}

	public SearchResultTemplet getData() {
		return data;
	}

	public void setData(SearchResultTemplet data) {
		this.data = data;
	}

	public SearchResultTemplet getCodedata() {
		return codedata;
	}

	public void setCodedata(SearchResultTemplet codedata) {
		this.codedata = codedata;
	}
	
}
