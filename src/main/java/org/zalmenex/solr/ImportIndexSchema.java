/*
 * Reads a Solr schema XML stream and records what it declares as application objects, saved
 * through the GeneraDAO service and cached in the RivuDataContext lists. The constructor runs
 * readSchema at once, which handles field types first: each one becomes a DataType plus
 * ExtensionPoints for its class, analyzer, tokenizer and filters. Fields come next. The default
 * search field, the default operator and copyField rules are then applied to fields found in
 * RivuDataContext.indexFieldList. Entries that are already cached under the same name are reused
 * instead of being created again, so importing the same schema twice adds no duplicates.
 */
package org.zalmenex.solr;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.solr.analysis.TokenFilterFactory;
import org.apache.solr.analysis.TokenizerFactory;
import org.apache.solr.common.util.DOMUtil;
import org.apache.solr.core.Config;
import org.apache.solr.core.SolrConfig;
import org.apache.solr.core.SolrResourceLoader;
import org.apache.solr.schema.FieldType;
import org.apache.solr.util.plugin.AbstractPluginLoader;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.handler.GeneraDAO;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.DataType;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.FieldQueryFilter;
import org.zalmenex.web.model.FieldTypeFilter;
import org.zalmenex.web.model.IndexField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 从schema转化为索引字段
 * @ClassName: ImportIndexSchema
 * 
 */
public final class ImportIndexSchema {
    public final static String DEFAULT_SCHEMA_FILE = "schema.xml";
    final static Logger log = LoggerFactory.getLogger(ImportIndexSchema.class);

    private final SolrConfig solrConfig;
    private String name;
    /**
     * Taken from the version attribute of the root element, or 1.0 when that attribute is absent.
     */
    private float version;
    private final SolrResourceLoader loader;
    /**
     * Used for every save and update during the import.
     */
    private GeneraDAO service;

    private final HashMap<String, FieldType> fieldTypes = new HashMap<String, FieldType>();

    public static void main(String[] args)
		throws ParserConfigurationException, IOException, SAXException {
	
	}

    /**
     * The whole schema is imported inside the constructor, so any parse or lookup failure
     * propagates and no instance results. The service must be set, because readSchema calls it
     * directly.
     */
    public ImportIndexSchema(SolrConfig solrConfig, InputStream input,GeneraDAO service) throws Exception {
    	this.service=service;
		this.solrConfig = solrConfig;
		loader = solrConfig.getResourceLoader();
		readSchema(input);
      
    }

    public SolrResourceLoader getResourceLoader() {
        return loader;
    }
    private void readSchema(InputStream is) throws Exception {
		try {
	
		    Config schemaConf = new Config(loader, "schema", new InputSource(is), "/schema/");
		    Document document = schemaConf.getDocument();
		    final XPath xpath = schemaConf.getXPath();
	
		    Node nd = (Node) xpath.evaluate("/schema/@name", document, XPathConstants.NODE);
		    if (nd != null) {
		    	name = nd.getNodeValue();
		    }
		    version = schemaConf.getFloat("/schema/@version", 1.0f);
	
		    
		
		    String expression = "/schema/types/fieldtype | /schema/types/fieldType";
		    NodeList nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
	    
		    // Each field type is saved by createDataType if new, then updated at the end of the
		    // loop once readAnalyzer has attached analyzer names and filters.
		    for (int i = 0; i < nodes.getLength(); i++) {
			
			Node node = nodes.item(i);
			NamedNodeMap attrs = node.getAttributes();
	
			// This local name shadows the schema name field for the rest of the loop.
			String name = DOMUtil.getAttr(attrs, "name", "field definition");
			// RivuSchema writes the rv_ types itself, so an exported schema imported again adds no copies.
			if (name.startsWith("rv_")) continue;
			String clazz = DOMUtil.getAttr(attrs, "class", "field");
			// The remaining attributes, such as indexed or positionIncrementGap, become
			// createDataType's params.
			Map<String,String> args = DOMUtil.toMapExcept(attrs, "name", "type", "class");
	
			Class clz=loader.findClass(clazz);
			// The field type's own class is recorded as a fieldtype plugin, keyed by the class
			// attribute exactly as written.
			this.createPlugin(clazz, clz, null,"fieldtype");
			DataType fieldtype =this.createDataType(args,clazz,name);
			// <analyzer> <tokenizer class="..."/> <filter class="..."/> </analyzer>
	
			Node anode = (Node) xpath.evaluate("./analyzer[not(@type)] | ./analyzer[@type='query']",node, XPathConstants.NODE);
			// An XPath NODE result is the first match in document order, so an untyped analyzer
			// serves both the query side and the index side.
			readAnalyzer(fieldtype, anode,"query");			
			anode = (Node) xpath.evaluate("./analyzer[not(@type)] | ./analyzer[@type='index']",node, XPathConstants.NODE);
			readAnalyzer(fieldtype, anode,"index");
			service.updateIObject(fieldtype);
		    }
	
		    // /////////////// parse fields ///////////////
	
		    Map<String, Boolean> explicitRequiredProp = new HashMap<String, Boolean>();
		    expression = "/schema/fields/field | /schema/fields/dynamicField";
		    nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
		    for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NamedNodeMap attrs = node.getAttributes();
	
			String name = DOMUtil.getAttr(attrs, "name", "field definition");
			// These six names are never imported. createIndexField also drops any name that
			// RivuTools.isSystemField reports.
			if(name!=null&&(name.equals("id")||name.equals("size")||name.equals("createtime")
					||name.equals("parent")||name.equals("title")||name.equals("datatype"))) continue;
			String type = DOMUtil.getAttr(attrs, "type", "field " + name);
			Map<String,String> args = DOMUtil.toMapExcept(attrs, "name", "type");
			if(args.get("required")!=null)
			explicitRequiredProp.put(name, Boolean.valueOf(args.get("required")));
			// Both plain and dynamic fields go through createIndexField, and a wildcard name is
			// stored as written.
			if (node.getNodeName().equals("field")) {			  
			    createIndexField(name, type, args);
			} else if (node.getNodeName().equals("dynamicField")) {
			    createIndexField(name, type, args);
			}
		    }
			   // The match against the cached fields is exact and case-sensitive, and only the
			   // first field that matches is flagged and updated.
			   Node node = (Node) xpath.evaluate("/schema/defaultSearchField/text()",document, XPathConstants.NODE);
			    if (node != null) {
				String defaultSearchField = node.getNodeValue().trim();
				for(IndexField field:RivuDataContext.indexFieldList){
					if(field.getName().equals(defaultSearchField)){
						field.setDefaultsearch(true);
						this.service.updateIObject(field);
						break;
					}
				}
			    }
	
			    node = (Node) xpath.evaluate("/schema/solrQueryParser/@defaultOperator",document, XPathConstants.NODE);
			    if (node != null) {
				String defaultOperator = node.getNodeValue().trim();
				// The operator string is stored as written on the shared search settings.
				RivuDataContext.getSearch().setDefaultoperator(defaultOperator);
			    }
	
			    expression = "//copyField";
			    nodes = (NodeList) xpath.evaluate(expression, document,XPathConstants.NODESET);
			    // Sources already copied by this schema: a later rule of the same source adds its
			    // destination to the comma-separated copyto instead of replacing it.
			    HashSet<String> copied = new HashSet<String>();
			    for (int i = 0; i < nodes.getLength(); i++) {
				node = nodes.item(i);
				NamedNodeMap attrs = node.getAttributes();
	
				String source = DOMUtil.getAttr(attrs, "source","copyField definition");
				String dest = DOMUtil.getAttr(attrs, "dest", "copyField definition");
	
				String maxChars = DOMUtil.getAttr(attrs, "maxChars");
				int maxCharsInt = 0;
				if (maxChars != null) {
				    try {
				    	maxCharsInt = Integer.parseInt(maxChars);
				    } catch (NumberFormatException e) {
				    }
				}
				for(IndexField field:RivuDataContext.indexFieldList){
					if(field.getName().equals(source)){
							// Example: copyField text→a followed by text→b gives copyto "a" and
							// then "a,b". The first rule for a source replaces whatever copyto the
							// field already had.
							field.setCopyto(copied.add(source)?dest:field.getCopyto()+","+dest);
							if(maxChars!=null)
							field.setMoreparam((field.getMoreparam()!=null?field.getMoreparam()+"\r\n":"")+"maxChars="+maxChars);
							this.service.updateIObject(field);
							break;
					}
				}

			    }		
		} catch (Exception e) {
		    // Rethrown unchanged, so the caller sees the original exception.
		    throw e;
		} 
		}
   
    /**
     * Looks up the cache by type name, ignoring case, and returns a match untouched. Only a new
     * type reads params. Each known key is removed as it is read, so creatParam stores only the
     * leftovers. Example: {indexed=TRUE, precisionStep=8} gives indexed true, every other flag
     * false, gap 0, and moreparam "precisionStep=8\r\n".
     */
    private DataType createDataType(Map<String, String> params,String className,String typeName){
    	DataType dataType=null;
    	for(DataType cacheDataType:RivuDataContext.dataTypeList){
    		if(cacheDataType.getName().equalsIgnoreCase(typeName)){
    			dataType = cacheDataType;
    			break;
    		}
    	}
		if(dataType==null){
			dataType=new DataType();
			dataType.setClazz(className);
			dataType.setName(typeName);
			if(params!=null){
				// A flag is true only when its value equals "true" ignoring case. A missing flag
				// or any other text gives false.
				dataType.setCompress(params.get("compress")!=null?(params.remove("compress").toLowerCase().equals("true")?true:false):false);
				dataType.setTokenized(params.get("tokenized")!=null?(params.remove("tokenized").toLowerCase().equals("true")?true:false):false);
				dataType.setStored(params.get("stored")!=null?(params.remove("stored").toLowerCase().equals("true")?true:false):false);
				
				dataType.setIndexed(params.get("indexed")!=null?(params.remove("indexed").toLowerCase().equals("true")?true:false):false);
	    		dataType.setSortmissinglast(params.get("sortMissingLast")!=null?(params.remove("sortMissingLast").toLowerCase().equals("true")?true:false):false);
	    		dataType.setMultvalue(params.get("multiValued")!=null?(params.remove("multiValued").toLowerCase().equals("true")?true:false):false);
	    		dataType.setOmitnorms(params.get("omitNorms")!=null?(params.remove("omitNorms").toLowerCase().equals("true")?true:false):false);
	    		// A non-numeric gap throws NumberFormatException, which aborts the whole import.
	    		dataType.setPositionincrementgap((Integer.parseInt(params.get("positionIncrementGap")!=null?params.remove("positionIncrementGap"):"0")));
	    		dataType.setMoreparam(this.creatParam(params));
	    		this.service.saveIObject(dataType);
	    		RivuDataContext.dataTypeList.add(dataType);	
			}
    	}
    	return dataType;
    }
    /**
     * Turns each entry into a "key=value" line ending in CRLF, in the map's iteration order. An
     * empty map gives an empty string.
     */
    private String creatParam(Map<String, String> params){
		StringBuffer strb=new StringBuffer();
		for(String param:params.keySet()){
			strb.append(param).append("=").append(params.get(param)).append("\r\n");
		}
		return strb.toString();
    }
    /**
     * Skips system fields and returns early when a field of that name already exists, ignoring
     * case. An existing field keeps its settings. A new field stores the type name as a string,
     * and sets stored, indexed and multiValued only when the attribute is present, otherwise
     * leaving IndexField's defaults.
     */
    private void createIndexField(String name,final String typeName, Map<String,String> param){
		  if(name!=null&&RivuTools.isSystemField(name)) return;
		   IndexField field=null;
			for(IndexField indexField:RivuDataContext.indexFieldList){
				if(indexField.getName().equalsIgnoreCase(name)){
					field = indexField; break;
				}
			}
			if(field==null){
				field=new IndexField();
				field.setName(name);
				field.setDatatype(typeName);
				if(param.get("stored")!=null){
					field.setStored((param.remove("stored").toLowerCase().equals("true")));
				}
				if(param.get("indexed")!=null){
					field.setIndexed((param.remove("indexed").toLowerCase().equals("true")));
				}
				if(param.get("multiValued")!=null){
					field.setMultivalued((param.remove("multiValued").toLowerCase().equals("true")));
				}

				if(param.get("multiValued")!=null){
					field.setMultivalued((param.remove("multiValued").toLowerCase().equals("true")));
				}
				this.service.saveIObject(field);
				RivuDataContext.indexFieldList.add(field);
			}
   }
    /**
     * Returns the cached extension registered under className if there is one. Otherwise it builds
     * a new one named className, with the resolved class's full name and this type. Parameters are
     * stored only when non-empty. It is saved, cached and regrouped only when a service is set.
     */
    private ExtensionPoints createPlugin(String className ,Class clazz,Map<String, String> params,String pluginType){
    	ExtensionPoints point=null;
		if(RivuDataContext.getExtension(className)!=null){
			point =RivuDataContext.getExtension(className);
		}else{
			point=new ExtensionPoints();
			point.setName(className);
			point.setClazz(clazz.getName());
			point.setExtensiontype(pluginType);
			if(params!=null&&params.size()>0){
				point.setParameters(this.creatParam(params));
			}
			if(this.service!=null){
				this.service.saveIObject(point);
				RivuDataContext.extensionPointsList.add(point);
				// Regrouped by type, so that a type not in the map yet gets its list too.
				RivuDataContext.processExtensionPointMap();//插件按类型保存
			}
		}
		return point;
    }
    /**
     * Fills in one side of a field type: antype "query" sets the query analyzer and query filters,
     * and anything else sets the index analyzer. A null node means the schema defines no analyzer
     * for that side.
     */
    private void readAnalyzer(DataType dataType,Node node,final String antype) throws XPathExpressionException {
		if(node==null) return;
		NamedNodeMap attrs = node.getAttributes();
		Map<String,String> params = DOMUtil.toMapExcept(attrs, "name", "class");
		String analyzerName = DOMUtil.getAttr(attrs, "class");				
		if(analyzerName!=null){
			Class clazz = loader.findClass(analyzerName);
		    ExtensionPoints plugin=this.createPlugin(analyzerName, clazz, params,"analyzer");
			// A class attribute on the analyzer is recorded as an analyzer plugin. A tokenizer
			// found afterwards overwrites the same analyzer name.
			if (plugin.getName()!=null) {			   
				   if(antype.equals("query"))
				   dataType.setQueryanalyzer(plugin.getName());		
				   else  dataType.setIndexanalyzer(plugin.getName());						
			}		    
		}
	
	    XPath xpath = XPathFactory.newInstance().newXPath();
	    // Both anonymous loaders exist only for the callback in init. register returns null, so
	    // the factories themselves are not kept.
	    AbstractPluginLoader<TokenizerFactory> tokenizerLoader = new AbstractPluginLoader<TokenizerFactory>("[schema.xml] analyzer/tokenizer",false, false) {
	
		@Override
		protected void init(TokenizerFactory plugin, Node node) throws Exception {
		    Map<String,String> params = DOMUtil.toMapExcept(node.getAttributes());
		    		// params.get runs before params.remove because arguments are evaluated left to
		    		// right. The plugin is therefore named by its class attribute, and the stored
		    		// parameters leave out class.
		    		ExtensionPoints point=createPlugin(params.get("class"),loader.findClass(params.remove("class")),params,"tokenizer");
			if(antype.equals("query"))
			dataType.setQueryanalyzer(point.getName());
			else
				dataType.setIndexanalyzer(point.getName());

		}
	
		@Override
		protected TokenizerFactory register(String name,
			TokenizerFactory plugin) throws Exception {
		    return null;
		}
	    };
	    // The tokenizer and filter paths are relative to the analyzer node.
	    tokenizerLoader.load(loader, (NodeList) xpath.evaluate("./tokenizer",node, XPathConstants.NODESET));
	    AbstractPluginLoader<TokenFilterFactory> filterLoader = new AbstractPluginLoader<TokenFilterFactory>("[schema.xml] analyzer/filter",false, false) {
	
		@Override
		protected void init(TokenFilterFactory plugin, Node node) throws Exception {
		    if (plugin != null) {
			Map<String,String> params = DOMUtil.toMapExcept(node.getAttributes());
					ExtensionPoints point=createPlugin(params.get("class"),loader.findClass(params.remove("class")),params,"filter");
					// Query filters go to anyfilter and index filters to idxfilter, as RivuSchema writes them.
					if(antype.equals("query")){
						if(dataType.getAnyfilter()==null) dataType.setAnyfilter(new HashSet<FieldQueryFilter>());
					 	// Each filter's sequence is the set's size before adding, plus one. For
					 	// example, the third filter gets "3". The ID of the saved or cached
					 	// DataType links the filter to its type.
					 	dataType.getAnyfilter().add(new FieldQueryFilter(dataType.getId(), String.valueOf(dataType.getAnyfilter().size()+1), point.getId()));}
					else if(antype.equals("index")){
						if(dataType.getIdxfilter()==null) dataType.setIdxfilter(new HashSet<FieldTypeFilter>());
				 	dataType.getIdxfilter().add( new FieldTypeFilter(dataType.getId(), String.valueOf(dataType.getIdxfilter().size()+1), point.getId()));
					}	
		    }
		}
	
		@Override
		protected TokenFilterFactory register(String name,
			TokenFilterFactory plugin) throws Exception {
		    return null;
		}
	    };
	    filterLoader.load(loader, (NodeList) xpath.evaluate("./filter",node, XPathConstants.NODESET));
		}
  
  /**
   * Reports whether a field name begins or ends with '*'. For example, "*_s" and "attr_*" give
   * true, while "a*b" gives false.
   */
  private static boolean isWildCard(String name) {
	if (name.startsWith("*") || name.endsWith("*")) {
	    return true;
	}
	return false;
    }	
}
