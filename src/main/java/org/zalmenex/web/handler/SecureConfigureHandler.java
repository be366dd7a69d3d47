/*
 * Manages security configuration records. add, editdo and rm persist through the service and keep
 * the inherited getSecureConfigure() list in step. edit and permissions also fill permssionsList
 * from the extension point named by the record's group id. That list is taken from the extension's
 * own cached list when it is non-empty. Otherwise the extension's class is instantiated as
 * BasePermissions, given the extension's parameters, and asked for its permissions; the result is
 * stored back on the extension so later calls reuse it.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.BasePermissions;
import org.zalmenex.plugin.Extension;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.SecureConfigure;

public class SecureConfigureHandler extends Handler {

	private List<SecureConfigure> dataList;

	private SecureConfigure data = new SecureConfigure();

	private List<Extension> permssionsList;

	private BasePermissions permissions;

	public String list() {
		return "success";
	}

	public String add() {
		if (this.data != null) {
			service.saveIObject(this.data);
			// Appending keeps the in-memory list in step with the new row, without reloading it
			// from the store.
			super.getSecureConfigure().add(data);
		}
		return "rv5";
	}

	public String edit() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// edit reloads first, so the group id used below comes from the stored row rather than the
		// form.
		if (this.data != null && this.data.getId() != null) {
			this.data = (SecureConfigure) service.getIObjectByPK(SecureConfigure.class, this.data
					.getId());
		}
		if (this.data != null && this.data.getGroupid() != null) {
			ExtensionPoints plugin = RivuDataContext.getExtension(this.data.getGroupid());
			if (plugin.getExtensionList() != null && plugin.getExtensionList().size() != 0) {
				permssionsList = plugin.getExtensionList();
			} else {
				// Class.forName(...).newInstance() needs an accessible no-argument constructor.
				// Its checked exceptions pass straight up through this method's throws clause.
				permissions = (BasePermissions) Class.forName(plugin.getClazz()).newInstance();
				permissions.setParams(plugin.getParameters());
				permssionsList = permissions.getPermissions();
				// Caching the list on the extension point means the reflective load runs only
				// while that list is null or empty.
				plugin.setExtensionList(permssionsList);
			}
		}
		return "rv4";
	}

	public String editdo() {

		if (this.data != null && this.data.getId() != null) {
			service.updateIObject(this.data);
			// Swaps the stored list entry for the updated object; the break ends iteration
			// immediately after the list is modified.
			for (SecureConfigure secure : super.getSecureConfigure()) {
				if (data.getId().equals(secure.getId())) {
					super.getSecureConfigure().remove(secure);
					super.getSecureConfigure().add(data);
					break;
				}
			}
		}
		return "rv5";
	}

	public String rm() {
		if (this.data != null && this.data.getId() != null) {
			service.deleteIObject(this.data);
			for (SecureConfigure secure : super.getSecureConfigure()) {
				if (data.getId().equals(secure.getId())) {
					super.getSecureConfigure().remove(secure);
					break;
				}
			}
		}
		return "rv5";
	}

	public String permissions() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Unlike edit, this loads permissions using the group id bound from the request, and only
		// reloads the record afterwards.
		if (this.data != null && this.data.getGroupid() != null) {
			ExtensionPoints plugin = RivuDataContext.getExtension(this.data.getGroupid());
			if (plugin.getExtensionList() != null && plugin.getExtensionList().size() != 0) {
				permssionsList = plugin.getExtensionList();
			} else {
				permissions = (BasePermissions) Class.forName(plugin.getClazz()).newInstance();
				permissions.setParams(plugin.getParameters());
				permssionsList = permissions.getPermissions();
				plugin.setExtensionList(permssionsList);
			}
		}
		if (this.data != null && this.data.getId() != null) {
			this.data = (SecureConfigure) service.getIObjectByPK(SecureConfigure.class, this.data
					.getId());
		}
		return "success";
	}
	public List<SecureConfigure> getDataList() {
		return dataList;
	}

	public void setDataList(List<SecureConfigure> dataList) {
		this.dataList = dataList;
	}

	public SecureConfigure getData() {
		return data;
	}

	public void setData(SecureConfigure data) {
		this.data = data;
	}

	public List<Extension> getPermssionsList() {
		return permssionsList;
	}

	public void setPermssionsList(List<Extension> permssionsList) {
		this.permssionsList = permssionsList;
	}

	public BasePermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(BasePermissions permissions) {
		this.permissions = permissions;
	}

}
