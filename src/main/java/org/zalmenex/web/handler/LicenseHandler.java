/*
 * Shows the server code from SecJni and stores a submitted license key once LicenseFactory accepts
 * it. The key's text is written to a file named license under ClusterContext.LICENSE_FILE.
 */
package org.zalmenex.web.handler;

import java.io.File;
import java.io.FileOutputStream;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.tools.SecJni;
import org.zalmenex.tools.license.License;
import org.zalmenex.tools.license.LicenseFactory;

/**
 * 系统授权
 */
public class LicenseHandler extends Handler {

	/**
	 * 服务器代码
	 */
	private String servercode;

	private String license;

	private static final long serialVersionUID = 4974074414208305371L;
 
	public String list() {
		servercode = SecJni.loadHashCode();
		return "success";
	}

	public String add() throws Exception {
		// CR LF pairs are stripped only for the validity check; the file gets the license text
		// exactly as submitted.
		License productlicense = LicenseFactory.genLicense(license
				.replaceAll("\\r\\n", ""));
		if (productlicense != null) {
			FileOutputStream out;
			try {
				File licenseFile = new File(ClusterContext.LICENSE_FILE,
						"license");
				// The parent directory is created on the first save so the output stream can open.
				if (!licenseFile.getParentFile().exists()) {
					licenseFile.getParentFile().mkdirs();
				}
				out = new FileOutputStream(licenseFile);
				out.write(license.getBytes());
				out.close();
			} catch (Exception ex) {

			}
			// Reloads servercode through list before the page is shown again.
			return this.list();
		} else {
			return super.sendError("授权信息无效.");
		}
	}

	public String getServercode() {
		return servercode;
	}

	public void setServercode(String servercode) {
		this.servercode = servercode;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

}
