/*
 * Manages user accounts and the list of users currently logged in. list pages users from the
 * database, by rulename when one is given. add and editdo reject a username or email already used
 * by another user, and hash the password with RivuTools.md5 before saving. viewLoginUser and
 * viewLoginUserProperty read RivuDataContext.loginUserList, not the database.
 */
package org.zalmenex.web.handler;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.handler.DCriteriaPageSupport;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.User;

public class UserHandler extends Handler{
	
	private List<User> dataList;
	
	private User data = new User();
	
	public String list(){
		if(data!=null) {
			if(data.getRulename()!=null){
				// super.getP() is the page number; Integer.parseInt throws NumberFormatException
				// if it is not numeric.
				dataList = service.findPageByCriteria(DetachedCriteria.forClass(User.class).add(Restrictions.eq("rulename",data.getRulename())),PAGE_SIZE_TE,Integer.parseInt(super.getP()));
			}else{
				dataList = service.findByIObjectCType(User.class,Integer.parseInt(super.getP()),PAGE_SIZE_TE);
			}
		}
		return "success";
	}
	
	public String add() throws Exception{
		if(data!=null&&data.getUsername()!=null){
			// Any existing user matching either the username or the email blocks the add.
			if(service.findAllByCriteria(DetachedCriteria.forClass(User.class).add(Restrictions.or(Restrictions.eq("username", data.getUsername()),Restrictions.eq("email", data.getEmail())))).size()>0)
				return super.sendError("User Name Or Email duplication");
			data.setPassword(RivuTools.md5(data.getPassword()));
			service.saveIObject(data);
		}


		return "rv1";
	}
	
	public String edit(){
		if(data!=null&&data.getId()!=null){
			data = (User)service.getIObjectByPK(User.class,data.getId());
		}
		return "rv4";
	}
	
	public String editdo() throws Exception{
		if(data!=null&&data.getId()!=null&&data.getUsername()!=null){
			// Excludes the edited user's own id, so keeping its current name or email passes.
			if(service.findAllByCriteria(DetachedCriteria.forClass(User.class).add(Restrictions.or(Restrictions.eq("username", data.getUsername()),Restrictions.eq("email", data.getEmail()))).add(Restrictions.not(Restrictions.eq("id", data.getId())))).size()>0)
				return super.sendError("User Name Or Email duplication");
			// A blank password field keeps the value from the request's password parameter instead
			// of hashing a new one.
			if(data.getPassword()==null||data.getPassword().trim().length()==0){
				data.setPassword(request.getParameter("password"));
			}else
				data.setPassword(RivuTools.md5(data.getPassword()));
			service.updateIObject(data);
		}
		return "rv1";
	}

	//get LoginUser
	public String viewLoginUser(){
		if(request.getParameter("loginType")!=null){
			List<User> pageUsers = new ArrayList<User>();
			// Pages of ten users: for p=2, matches at positions 10 to 19 are kept, while total
			// counts every match of the login type.
			int index = Integer.parseInt(p);
			int i=0,total=0;
			for(User loginUser:RivuDataContext.loginUserList){
				if(loginUser.getLoginType()!=null&&loginUser.getLoginType().equals(request.getParameter("loginType"))){
					total++;
					if(i<(10*index)&&i>=((index-1)*10)){
						pageUsers.add(loginUser);
					}
					i++;
				}
			}
			dataList = new DCriteriaPageSupport<User>(pageUsers, total, 10, index*10);
			return "success";
		}
		// Without a loginType, every logged-in user is returned unpaged.
		dataList = RivuDataContext.loginUserList;
		return "success";
	}
	
	public String viewLoginUserProperty(){
		if(data!=null&&data.getUsername()!=null){
			for(User loginUser:RivuDataContext.loginUserList){
				if(data.getUsername().equals(loginUser.getUsername())){
					// Swaps in the logged-in instance, so the view shows its session fields; an
					// unknown name leaves data as submitted.
					data = loginUser;
					break;
				}
			}
		}
		return "rv4";
	}

	public String rmAll() throws Exception {
		return super.rmAll(data);
	}
	
	public String rm(){
		if(data!=null&&data.getId()!=null){
			service.deleteIObject(data);
		}
		return "rv1";
	}
	
	
	
	// Get,Set------------------------------
	public List<User> getDataList() {
		return dataList;
	}

	public void setDataList(List<User> dataList) {
		this.dataList = dataList;
	}

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
