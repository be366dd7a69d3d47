/*
 * Holds process-wide static state: the site record, the Solr CoreContainer and the Solr servers on
 * its cores, the map from resource type names to classes, and the Spring context and DAO. init
 * must run after setWac or setDao, since it reads the site through getDao. It loads the first
 * stored RivuSite, saving a default one when none exists, then starts the cores, fills resourceMap
 * and builds the search and searchhis servers. The server getters build a server lazily on first
 * call, and reLoadSchema rewrites the search core's schema only when RivuDataContext flags it.
 */
package org.zalmenex.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.servlet.SolrRequestParsers;
import org.zalmenex.handler.GeneraDAO;
import org.zalmenex.resource.DatabaseResource;
import org.zalmenex.resource.FileResource;
import org.zalmenex.resource.FtpResource;
import org.zalmenex.resource.NetFileResource;
import org.zalmenex.resource.Pop3Resource;
import org.zalmenex.solr.RivuSchema;
import org.zalmenex.solr.RivuSolrServer;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.RivuSite;
import org.springframework.web.context.WebApplicationContext;
import org.xml.sax.SAXException;

public class RivuContext{
	/**
	 * Replaced by init; until then getRivuSite returns this empty, unsaved site.
	 */
	private static RivuSite rivusite = new RivuSite();
	private static CoreContainer coreContainer = null;
	/**
	 * Keyed by the resource type name, e.g. "ftp" maps to FtpResource; getResource looks types up
	 * here and returns null for an unknown type.
	 */
	public static Map<String, Class> resourceMap = new HashMap<String, Class>();
	private static RivuSolrServer server;
	private static RivuSolrServer searchHisServer;
	private static RivuSolrServer recomServer;
    public static void init() throws ParserConfigurationException, IOException, SAXException, ClassNotFoundException {
    	// With both wac and dao unset, getDao returns null and this call throws a
    	// NullPointerException.
    	List<RivuSite> rivusiteList = getDao().findAllByIObjectCType(RivuSite.class);
    	rivusite = rivusiteList.size() > 0? rivusiteList.get(0) : new RivuSite();
    	// A default is saved only when the store holds no site at all; with several stored sites,
    	// the first in the returned list wins.
    	if(rivusiteList.size()==0) getDao().saveIObject(rivusite);
      try {
        // The search core's data go to the site's index folder (solr.xml reads this property).
        System.setProperty("rivu.searchindex", rivusite.getSearchindex());
        CoreContainer.Initializer initializer = new CoreContainer.Initializer();
        // The system property above must already be set at this point, since initialising reads
        // solr.xml.
        coreContainer = initializer.initialize();
        
        // Built-in types go in first, so a plugin declaring one of these types replaces
        // them.
        resourceMap.put("localfile", FileResource.class);
        resourceMap.put("table", DatabaseResource.class);
        resourceMap.put("ftp", FtpResource.class);
        resourceMap.put("pop3", Pop3Resource.class);
        resourceMap.put("netfile", NetFileResource.class);
        List<ExtensionPoints> typeList = RivuDataContext.getExtensionPointListByType(RivuDataContext.PLUGIN_TYPE_TASK);
        for (ExtensionPoints plugin:typeList) {
        	Properties properties = ParamTools.parseParam(plugin.getParameters());
        	if (properties.getProperty("type") != null) {
        		// The plugin class is resolved with Class.forName; if it is missing,
        		// ClassNotFoundException leaves init with resourceMap only partly filled and no
        		// servers built.
        		resourceMap.put(properties.getProperty("type"), Class.forName(plugin.getClazz()));
        	}
        }
        
        server = new RivuSolrServer(getCoreContainer(), "search");
        searchHisServer = new RivuSolrServer(getCoreContainer(), "searchhis");
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      }
    }
    private static SolrCore solrCore = null;
    
    public static void setCore(SolrCore core) {
        solrCore = core;
    }
    public static CoreContainer getCoreContainer(){
    	return coreContainer;
    }
    public static RivuSolrServer getServer(){
    	// Built on the first call from whatever container getCoreContainer holds at that moment,
    	// then kept for later calls.
    	return server != null ? server: (server = new RivuSolrServer(getCoreContainer(), "search"));
    }
    public static RivuSolrServer getSearchHisServer(){
    	return searchHisServer != null ? searchHisServer: (searchHisServer = new RivuSolrServer(getCoreContainer(), "searchhis"));
    }
    public static RivuSolrServer getRecomServer(){
    	// init never creates the recom server, so this getter is where it is first built.
    	return recomServer != null ? recomServer: (recomServer = new RivuSolrServer(getCoreContainer(), "recom"));
    }
    /**
     * Writes the schema that RivuSchema builds from the data types and index fields, as UTF-8, into
     * the search core's conf/schema.xml and reloads the core; then clears the flag.
     */
    public synchronized static void reLoadSchema() {
   	 // synchronized keeps two callers from rewriting schema.xml and reloading the core at the same
   	 // time.
   	 if (!RivuDataContext.needreloadschema) {
   		 return;
   	 }
   	 try {
   		 // getCore takes a reference on the core, so the finally block releases it once the config
   		 // dir is known; the core itself stays loaded.
   		 SolrCore core = coreContainer.getCore("search");
   		 File schema = null;
   		 try {
   			 schema = new File(core.getResourceLoader().getConfigDir(), "schema.xml");
   		 } finally {
   			 core.close();
   		 }
   		 // getSchema() is UTF-8 already, so its bytes are written as they are.
   		 InputStream input = RivuSchema.getSchema();
   		 // The whole schema is read into memory before the file is opened, so schema.xml is
   		 // truncated only once the new content is complete.
   		 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   		 byte[] buffer = new byte[8192];
   		 // read returns -1 at the end of the stream, which ends the loop.
   		 for (int len; (len = input.read(buffer)) > 0;) {
   			 bytes.write(buffer, 0, len);
   		 }
   		 OutputStream out = new FileOutputStream(schema);
   		 try {
   			 out.write(bytes.toByteArray());
   		 } finally {
   			 out.close();
   		 }
   		 coreContainer.reload("search");
   		 // Cleared only after a successful reload; after any exception the flag stays set, so the
   		 // next call tries again.
   		 RivuDataContext.needreloadschema = false;
   	 } catch (Exception e) {
   		 e.printStackTrace();
   	 }
    }
   
    public static RivuSite getRivuSite() {
   	 return rivusite;
    }
    public static Class getResource(String resource) {
   	 return resourceMap.get(resource);
    }
    
    public static String getContextPath() {
   	return contextPath;
    }
    public static void setContextPath(String cpath) {
   	contextPath = cpath;
    }
    public static final String DAO_NAME = "dao";
    /**
     * session中登录用户存放名称
     */
    public static final String SESSION_USER = "LOGIN_USER";
	public static String getDAO_NAME() {
    	return DAO_NAME;
    }
	private static WebApplicationContext wac;
	public static void setWac(WebApplicationContext wac) {
		RivuContext.wac = wac;
	}
	public static WebApplicationContext getWac() {
		return wac;
	}
	private static GeneraDAO dao;
	
	/**
	 * A DAO set here takes precedence, so getDao no longer looks one up in wac.
	 */
	public static void setDao(GeneraDAO dao) {
                RivuContext.dao = dao;
        }
	
	public static GeneraDAO getDao() {
    	// Caches the "dao" bean from the Spring context on first use; while wac is unset it
    	// returns null and caches nothing, so a call made after setWac still finds the bean.
    	return dao == null ? dao = wac == null ? null: (GeneraDAO)wac.getBean(DAO_NAME) : dao;
    }
	private static String contextPath;
	public static SolrRequestParsers solrParser = null;
	
	public static Logger getLogger(Class clazz) {
		// The logger name is the class's toString, e.g. "class org.zalmenex.core.RivuContext", not the
		// bare class name.
		return Logger.getLogger(clazz.toString());
	} 
}
