/*
 * Checks site-wide settings through the admin server: moving the index folder, a mail setup that
 * has to pass a test mail, refusing node cluster mode, icon listing and upload, and the licence
 * page. Settings are checked both on the in-memory site from RivuContext and on the first RivuSite
 * the DAO has stored. Tests that change shared values put them back before logging out so later
 * tests start from the same site.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.SecJni;
import org.zalmenex.web.model.RivuSite;

/** Site settings (index folder, mail, cluster mode, icons) and the licence page. */
public class SiteAdminTest {

	@Test
	public void siteSettingsAreSavedAndTheIndexMovesOnlyToAnEmptyFolder() throws Exception {
		Admin.signIn();
		RivuSite site = RivuContext.getRivuSite();
		// The current index folder is kept so the last step can point the site back at it.
		String index = site.getSearchindex();
		String fresh = new File(ClusterContext.DATA_FILE, "moved-index").getAbsolutePath();
		TestServer.post("/admin/rivusite/setting.rv", "rivu.searchindex", fresh, "data.uniquekey", "id", "data.cacherec", "150");
		assertTrue(TestServer.get("/admin/rivusite/list.rv").contains("value=\"" + fresh + "\""));
		RivuSite stored = (RivuSite) RivuContext.getDao().findAllByIObjectCType(RivuSite.class).get(0);
		assertEquals(fresh, stored.getSearchindex());
		assertEquals(150, stored.getCacherec());
		// Saving creates the new folder and raises the restart flag, since the index can only move
		// on restart.
		assertTrue(new File(fresh).isDirectory() && RivuDataContext.needrestart);
		// The old folder still holds the index, so moving back to it must be refused with a 400.
		String refused = TestServer.post("/admin/rivusite/setting.rv", "rivu.searchindex", index, "data.cacherec", "100");
		assertTrue(refused, refused.startsWith("400") && refused.contains("not an empty dir"));
		// Once the in-memory site already points at the old folder, saving that same folder goes
		// through. That puts the stored setting back, and the restart flag is cleared as well.
		site.setSearchindex(index);
		RivuDataContext.needrestart = false;
		TestServer.post("/admin/rivusite/setting.rv", "rivu.searchindex", index, "data.uniquekey", "id", "data.cacherec", "100");
		assertEquals(index, ((RivuSite) RivuContext.getDao().findAllByIObjectCType(RivuSite.class).get(0)).getSearchindex());
		TestServer.get("/logout.rv");
	}

	@Test
	public void mailSettingsAreKeptOnlyAfterATestMailGoesOut() throws Exception {
		Admin.signIn();
		// "smtp.invalid" uses a reserved top-level domain, so the test mail can't be delivered and
		// the settings must be refused.
		String refused = TestServer.post("/admin/rivusite/setmail.rv", "data.smtpserver", "smtp.invalid", "data.smtpuser", "u",
				"data.smtppassword", "p", "data.mailfrom", "admin@example.com");
		assertTrue(refused, refused.startsWith("400") && refused.contains("Mail Error"));
		RivuSite stored = (RivuSite) RivuContext.getDao().findAllByIObjectCType(RivuSite.class).get(0);
		// The stored site still has no SMTP server, which shows the settings were not saved.
		assertEquals(null, stored.getSmtpserver());
		// The in-memory site's mail fields are cleared so the refused values can't carry into
		// other tests.
		RivuContext.getRivuSite().setSmtpserver(null);
		RivuContext.getRivuSite().setSmtpuser(null);
		RivuContext.getRivuSite().setSmtppassword(null);
		RivuContext.getRivuSite().setMailfrom(null);
		TestServer.get("/logout.rv");
	}

	@Test
	public void aServerRefusesTheNodeClusterMode() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/extension/add.rv", "data.name", "node mode", "data.clazz", "org.zalmenex.plugin.ClusterNodePlugin",
				"data.extensiontype", "cluster", "data.parameters", "type=node");
		String plugin = RivuDataContext.getExtension("node mode").getId();
		String refused = TestServer.post("/admin/rivusite/cluster.rv", "rivu.groupid", plugin);
		// The request must be refused with a 400, and only while this process runs as a cluster
		// server.
		assertTrue(refused, ClusterContext.isServer && refused.startsWith("400") && refused.contains("当前服务不能以集群节点模式运行"));
		// The refusal must leave the site's groupid untouched.
		assertFalse(plugin.equals(RivuContext.getRivuSite().getGroupid()));
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}

	@Test
	public void iconsAreListedBySizeAndOnlyImagesAreTaken() throws Exception {
		Admin.signIn();
		// The icon is written straight into the upload folder so the listing can find it without
		// going through an upload.
		File icon = new File("src/main/webapp/upload/images/test-icon-16.png");
		icon.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", icon);
		assertTrue(TestServer.get("/admin/rivusite/geticon.rv?width=16&range=4").contains("/upload/images/test-icon-16.png"));
		// A 16-pixel icon is listed for width 16 but not for width 32, with range 4 in both
		// requests.
		assertFalse(TestServer.get("/admin/rivusite/geticon.rv?width=32&range=4").contains("test-icon-16.png"));
		String notImage = TestServer.upload("/admin/rivusite/uploadicon.rv", "iconfile", "notes.txt", "text".getBytes(), "width", "16", "range", "4");
		assertTrue(notImage, notImage.contains("Not Image File"));
		// A ".png" name with text content still gets a 200 with "Not Image File", so the upload is
		// judged by its content and not by its file name.
		String broken = TestServer.upload("/admin/rivusite/uploadicon.rv", "iconfile", "broken.png", "text".getBytes(), "width", "16", "range", "4");
		assertTrue(broken, broken.startsWith("200") && broken.contains("Not Image File"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		// A real 16×16 PNG is uploaded. delete() returning true shows the file was saved under the
		// given name in the same folder.
		TestServer.upload("/admin/rivusite/uploadicon.rv", "iconfile", "test-icon-up.png", png.toByteArray(), "width", "16", "range", "4");
		assertTrue(new File(icon.getParentFile(), "test-icon-up.png").delete());
		icon.delete();
		assertTrue(TestServer.get("/admin/rivusite/facetIcon.rv").contains("Facet icons"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void licencePageShowsTheServerCodeAndRefusesAPastedLicence() throws Exception {
		Admin.signIn();
		String page = TestServer.get("/admin/license/list.rv");
		// The page must show the server code from SecJni.loadHashCode() exactly as that call
		// returns it.
		assertTrue(page, page.contains("<b id=\"servercode\">" + SecJni.loadHashCode() + "</b>") && page.contains("Enterprise Search"));
		String refused = TestServer.post("/admin/license/add.rv", "license", "AAAA-BBBB-CCCC\r\nDDDD");
		assertTrue(refused, refused.startsWith("400") && refused.contains("授权信息无效"));
		// A refused licence must not leave a licence file behind.
		assertFalse(new File(ClusterContext.LICENSE_FILE, "license").exists());
		TestServer.get("/logout.rv");
	}
}
