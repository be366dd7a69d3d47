/*
 * Manages permission entries stored as Favorites under the fixed user key PER_KEY_PERMISSIONS,
 * both in the DataAccessor store and in the shared RivuDataContext.permissionList. list pages
 * through a store cursor ten entries at a time. add and editdo derive an entry's title by finding
 * the perNumMap key whose value equals the entry's id, save it, append it to the list and sync the
 * store. editdo and rm first clear an entry by id from both the store and the list.
 */
package org.zalmenex.web.handler;

import com.sleepycat.persist.EntityCursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.handler.DCriteriaPageSupport;
import org.zalmenex.tools.db.DataAccessor;
import org.zalmenex.tools.db.Favorites;

public class PermissionHandler extends Handler {

	private static final long serialVersionUID = 1L;

	private List<Favorites> dataList = new ArrayList<Favorites>();
	
	private Favorites data;
	
	private boolean find = false;
	
	public String list(){
		EntityCursor<Favorites> ec = DataAccessor.getFavoritesByUser(RivuDataContext.PER_KEY_PERMISSIONS);
		int total = 0;
		// A digit-only p gives the page number; a null p or other text gives page 1.
		int index = p != null && p.matches("[\\d]*") ? Integer.parseInt(p) : 1;
		try{
			// Reads at most index*10 records and keeps the last ten: page 3 reads up to 30 and
			// keeps positions 20 to 29.
			for(int i=0;i<index * 10;i++){
				Favorites fv = ec.next();
				if(fv == null) break;
				// The count is taken once, after the first record. With 15 in total, page 3 stops
				// at once since 15 is below the offset 20, giving an empty page.
				if(total == 0) total = ec.count();
				if(total < (index - 1) * 10) break;
				if(i >= (index - 1) * 10) dataList.add(fv);
			}
		}finally{
			if(ec != null) ec.close();
		}
		// Wraps the page with the total, a page size of 10 and the start offset.
		dataList = new DCriteriaPageSupport<Favorites>(dataList, total, 10, (index - 1) * 10);
		return "success";
	}
	
	public String add(){
		if(data.getId() != null){
			data.setUser(RivuDataContext.PER_KEY_PERMISSIONS);
			// Reverse lookup in perNumMap; if no value equals the id, the title stays as bound.
			Iterator<String> iterator = RivuDataContext.perNumMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(data.getId().equals(RivuDataContext.perNumMap.get(key))){
					data.setTitle(key);
					break;
				}
			}
			DataAccessor.saveFavorites(data);
			RivuDataContext.permissionList.add(data);
			DataAccessor.sync();
		}
		return "rv1";
	}
	
	public String edit(){
		if(data != null && data.getId() != null) data = DataAccessor.getFavoritesByID(data.getId());
		return "rv4";
	}
	
	public String editdo() throws IOException{
		// The "id" parameter names the entry being replaced; it is cleared first so a changed id
		// does not leave the old entry behind.
		if(request.getParameter("id") != null){
			DataAccessor.clearByID(request.getParameter("id"));
			for(Favorites favoriter : RivuDataContext.permissionList){
				if(favoriter.getId().equals(request.getParameter("id"))){
					RivuDataContext.permissionList.remove(favoriter);
					break;
				}
			}
		}
		if(data.getId() != null){
			data.setUser(RivuDataContext.PER_KEY_PERMISSIONS);
			Iterator<String> iterator = RivuDataContext.perNumMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(data.getId().equals(RivuDataContext.perNumMap.get(key))){
					data.setTitle(key);
					break;
				}
			}
			DataAccessor.saveFavoritesWrite(data);
			RivuDataContext.permissionList.add(data);
			DataAccessor.sync();
		}
		return "rv1";
	}
	
	public String rm() throws IOException{
		if(data != null && data.getId() != null){
			DataAccessor.clearByID(data.getId());
			for(Favorites favoriter : RivuDataContext.permissionList){
				if(favoriter.getId().equals(data.getId())){
					RivuDataContext.permissionList.remove(favoriter);
					// The store is synced only when a matching cached entry was found.
					DataAccessor.sync();
					break;
				}
			}
		}
		return "rv1";
	}
	
	public List<Favorites> getDataList() {
		return dataList;
	}

	public void setDataList(List<Favorites> dataList) {
		this.dataList = dataList;
	}

	public Favorites getData() {
		return data;
	}

	public void setData(Favorites data) {
		this.data = data;
	}

	public boolean isFind() {
		return find;
	}

	public void setFind(boolean find) {
		this.find = find;
	}
}
