/*
 * Builds a Solr schema XML document in memory from the data types and index fields held in
 * RivuDataContext and returns it as a UTF-8 byte stream. getSchema writes the sections in a fixed
 * order: four built-in field types, one fieldType per configured DataType, fields and dynamic
 * fields, a fixed id field, uniqueKey, query parser operator, default search field and copyField
 * entries, then fragments from schema plugins. The private helpers resolve analyzer and tokenizer
 * names through RivuDataContext extensions and parse attribute strings through ParamTools.
 */
package org.zalmenex.solr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.DataType;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.FieldQueryFilter;
import org.zalmenex.web.model.FieldTypeFilter;
import org.zalmenex.web.model.IndexField;

public class RivuSchema {

	private static final String XML_INFO = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	private static final String SCHEMA_START = "<schema name=\"search\" version=\"1.5\">";
	private static final String SCHEMA_END = "</schema>";
	private static final String SCHEMA_TYPE = "<types>";
	private static final String SCHEMA_TYPE_END = "</types>";
	private static final String SCHEMA_FIELD = "<fields>";
	private static final String SCHEMA_FIELD_END = "</fields>";

	/**
	 * The stream is UTF-8, as the header declares.
	 */
	public static InputStream getSchema() {

		// 配置schema文档
		StringBuffer strb = new StringBuffer();
		// The schema name "search" and version 1.5 are fixed, and the header must precede the root
		// element.
		strb.append(XML_INFO).append(SCHEMA_START);

		strb.append(SCHEMA_TYPE);
		// Built-in types come before the configured ones; the fixed id field written later depends
		// on rv_string.
		strb.append("<fieldType name=\"rv_string\" class=\"solr.StrField\" sortMissingLast=\"true\" omitNorms=\"true\"/>")
				.append("\r\n");
		strb.append("<fieldType name=\"rv_whitespace_text\" class=\"solr.TextField\" omitNorms=\"true\">")
				.append("\r\n");
		strb.append("<analyzer type=\"index\">\r\n");
		strb.append("<tokenizer class=\"solr.WhitespaceTokenizerFactory\"/>\r\n");
		strb.append("</analyzer>\r\n");
		strb.append("<analyzer type=\"query\">\r\n");
		strb.append("<tokenizer class=\"solr.WhitespaceTokenizerFactory\"/>\r\n");
		strb.append("</analyzer>\r\n");
		strb.append("</fieldType>\r\n");

		strb.append("<fieldType name=\"rv_int\" class=\"solr.SortableIntField\" sortMissingLast=\"true\" omitNorms=\"true\"/>")
				.append("\r\n");
		strb.append("<fieldType name=\"rv_date\" class=\"solr.DateField\" sortMissingLast=\"true\" omitNorms=\"true\"/>")
				.append("\r\n");

		// Types are emitted in the order of RivuDataContext.dataTypeList, one fieldType element
		// each.
		for (DataType dataType : RivuDataContext.dataTypeList) {
			strb.append("<fieldType name=\"").append(dataType.getName()).append("\" class=\"").append(dataType.getClazz())
					.append("\" ");
			// Each flag is tested separately, so every true flag adds its own attribute.
			if (dataType.isSortmissinglast())
				strb.append("  sortMissingLast=\"true\" ");
			if (dataType.isSortmissingfast())
				strb.append(" sortMissingFirst=\"true\" ");
			if (dataType.isOmitnorms())
				strb.append(" omitNorms=\"true\" ");
			// multiValued is always written, with the value "false" when the flag is off.
			if (dataType.isMultvalue())
				strb.append(" multiValued=\"true\" ");
			else 
				strb.append(" multiValued=\"false\" ");
			// -1 means "no gap"; any other value such as 100 becomes positionIncrementGap="100".
			if (dataType.getPositionincrementgap() != -1)
				strb.append(" positionIncrementGap=\"").append(dataType.getPositionincrementgap()).append("\" ");
			
			Properties moreparam = null;
			// Extra attributes are copied verbatim from the parsed moreparam, in the Properties
			// iteration order.
			if ((moreparam = parseParam(dataType.getMoreparam())).size() > 0) {
				Iterator iterator = moreparam.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					strb.append(" ").append(key).append("=\"").append(moreparam.get(key)).append("\" ");
				}
			}

			// The element self-closes, with no analyzer child, unless both analyzer names are
			// non-null and non-empty; a type with only one analyzer set gets neither.
			if (!(dataType.getQueryanalyzer() != null && dataType.getQueryanalyzer().length() > 0 && dataType
					.getIndexanalyzer() != null && dataType.getIndexanalyzer().length() > 0)) {
				strb.append("/>").append("\r\n");
			} else {
				strb.append(">").append("\r\n");

				if (!"".equals(dataType.getQueryanalyzer()) && !"".equals(dataType.getIndexanalyzer())) {
					// 这里如果分析器为空，则不需要进行下面的配置了
					ExtensionPoints plugin = getPlugin(dataType.getIndexanalyzer());
					try {
						// If the index analyzer name resolves to an extension whose class loads
						// and extends Lucene's Analyzer, a single analyzer element with that class
						// is written. Otherwise a tokenizer plus filters is built. If
						// Class.forName fails, the exception is raised before anything is
						// appended, so the fieldType gets no index analyzer at all.
						if ((plugin != null) && Analyzer.class.isAssignableFrom(Class.forName(plugin.getClazz()))) {
							strb.append("<analyzer type=\"index\" class=\"").append(plugin.getClazz()).append("\"/>")
									.append("\r\n");
						} else {
							strb.append("<analyzer type=\"index\">").append("\r\n");
							// getToken picks the tokenizer class, either the name itself or the
							// extension's class.
							strb.append("<tokenizer class=\"").append(getToken(dataType.getIndexanalyzer())).append(
									"\"/>").append("\r\n");
							// The index analyzer takes its filters from getIdxfilter, the query
							// analyzer from getAnyfilter.
							if (dataType.getIdxfilter() != null && dataType.getIdxfilter().size() > 0) {
								for (FieldTypeFilter filter : dataType.getIdxfilter()) {
									strb.append("<filter class=\"").append(filter.getFilterid().getClazz()).append(
											"\" ");
									// Each parsed filter parameter becomes an attribute, for
									// example ignoreCase=true gives ignoreCase="true".
									Properties properties = parseParam(filter.getFilterid().getParameters());
									Iterator iterator = properties.keySet().iterator();
									while (iterator.hasNext()) {
										Object obj = iterator.next();
										strb.append(" ").append(obj).append("=\"").append(properties.get(obj))
												.append("\" ");
									}
									strb.append("/>").append("\r\n");
								}
							}
							strb.append("</analyzer>").append("\r\n");
						}
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					// The query analyzer is resolved the same way, independently of the index
					// result, so one side may be an Analyzer class and the other a tokenizer
					// chain.
					plugin = getPlugin(dataType.getQueryanalyzer());
					try {
						if ((plugin != null) && Analyzer.class.isAssignableFrom(Class.forName(plugin.getClazz()))) {
							strb.append("<analyzer type=\"query\" class=\"").append(plugin.getClazz()).append("\"/>")
									.append("\r\n");
						} else {
							strb.append("<analyzer type=\"query\">").append("\r\n");
							strb.append("<tokenizer class=\"").append(getToken(dataType.getQueryanalyzer())).append(
									"\"/>").append("\r\n");
							if (dataType.getAnyfilter() != null && dataType.getAnyfilter().size() > 0) {
								for (FieldQueryFilter filter : dataType.getAnyfilter()) {
									strb.append("<filter class=\"").append(filter.getFilterid().getClazz()).append(
											"\" ");
									Properties properties = parseParam(filter.getFilterid().getParameters());
									Iterator iterator = properties.keySet().iterator();
									while (iterator.hasNext()) {
										Object obj = iterator.next();
										strb.append(" ").append(obj).append("=\"").append(properties.get(obj))
												.append("\" ");
									}
									strb.append("/>").append("\r\n");
								}
							}
							strb.append("</analyzer>").append("\r\n");
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// This branch writes one shared analyzer. A non-null query name wins: its name
					// becomes the tokenizer class and the query filters are used. The index name
					// and its filters are used only when the query name is null. The names are
					// written verbatim, without getToken.
					if ((dataType.getQueryanalyzer() != null && dataType.getQueryanalyzer().length() > 0) || // 判断长度是为了程序的健壮性
							(dataType.getIndexanalyzer() != null && dataType.getIndexanalyzer().length() > 0)) {
						strb.append("<analyzer>").append("\r\n");
						Set<FieldQueryFilter> filterQuery = null;
						Set<FieldTypeFilter> filterIndex = null;
						if (dataType.getQueryanalyzer() != null) {
							strb.append("<tokenizer class=\"").append(dataType.getQueryanalyzer()).append("\"/>")
									.append("\r\n");
							filterQuery = dataType.getAnyfilter();
						} else if (dataType.getIndexanalyzer() != null) {
							strb.append("<tokenizer class=\"").append(dataType.getIndexanalyzer()).append("\"/>")
									.append("\r\n");
							filterIndex = dataType.getIdxfilter();
						}
						if (filterIndex != null && filterIndex.size() > 0) {
							for (FieldTypeFilter filter : filterIndex) {
								strb.append("<filter class=\"").append(filter.getFilterid().getClazz()).append("\" ");
								Properties properties = parseParam(filter.getFilterid().getParameters());
								Iterator iterator = properties.keySet().iterator();
								while (iterator.hasNext()) {
									Object obj = iterator.next();
									strb.append(" ").append(obj).append("=\"").append(properties.get(obj)).append(
											"\" ");
								}
								strb.append("/>").append("\r\n");
							}
						} else if (filterQuery != null && filterQuery.size() > 0) {
							for (FieldQueryFilter filter : filterQuery) {
								strb.append("<filter class=\"").append(filter.getFilterid().getClazz()).append("\" ");
								Properties properties = parseParam(filter.getFilterid().getParameters());
								Iterator iterator = properties.keySet().iterator();
								while (iterator.hasNext()) {
									Object obj = iterator.next();
									strb.append(" ").append(obj).append("=\"").append(properties.get(obj)).append(
											"\" ");
								}
								strb.append("/>").append("\r\n");
							}
						}
						strb.append("</analyzer>").append("\r\n");
					}
				}

				// Closes only the non-self-closing form opened above.
				strb.append("</fieldType>").append("\r\n");
			}
		}

		strb.append(SCHEMA_TYPE_END);

		strb.append(SCHEMA_FIELD);
		// Fields are written in the order of RivuDataContext.indexFieldList.
		for (IndexField index : RivuDataContext.indexFieldList) {
			// A name containing "*", leading or later, becomes a dynamicField.
			if (index.getName().indexOf("*") >= 0) {
				// Dynamic fields carry only name, type, indexed and stored; the multivalued flag
				// and moreparam are not written.
				strb.append("<dynamicField name=\"").append(index.getName()).append("\"  type=\"")
						.append(index.getDatatype()).append("\"    indexed=\"").append(index.isIndexed()).append(
								"\"  stored=\"").append(index.isStored()).append("\"/>").append("\r\n");
			} else {
				strb.append("<field name=\"").append(index.getName()).append("\" type=\"").append(index.getDatatype())
						.append("\" indexed=\"").append(index.isIndexed()).append("\" stored=\"").append(
								index.isStored()).append("\"");
				if (index.isMultivalued()) {
					strb.append(" multiValued=\"true\" ");
				}

				Properties properties = parseParam(index.getMoreparam());
				Iterator iterator = properties.keySet().iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					// maxChars is held back here because it belongs on the copyField entries
					// written below.
					if (!obj.equals("maxChars")) {
						strb.append(" ").append(obj).append("=\"").append(properties.get(obj)).append("\" ");
					}
				}

				strb.append("/>").append("\r\n");
			}
		}
		// The id field is appended after all configured fields, and it is the field that uniqueKey
		// names.
		strb.append(
				"<field name=\"id\" type=\"rv_string\" indexed=\"true\" stored=\"true\" required=\"true\" /> ").append(
				"\r\n");
		strb.append(SCHEMA_FIELD_END).append("\r\n");

		strb.append("<uniqueKey>").append("id").append("</uniqueKey>").append("\r\n");
		// The operator comes from the search settings, so getSearch() must return non-null here or
		// a NullPointerException ends schema building.
		strb.append("<solrQueryParser defaultOperator=\"").append(RivuDataContext.getSearch().getDefaultoperator()).append(
				"\"/>").append("\r\n");

		for (IndexField index : RivuDataContext.indexFieldList) {

			// Every field flagged defaultsearch emits an element, so several can be written if
			// several are flagged.
			if (index.isDefaultsearch())
				strb.append("<defaultSearchField>").append(index.getName()).append("</defaultSearchField>").append(
						"\r\n");

			// Each field named in the comma-separated copyto receives the copy, and the source's
			// maxChars (where ImportIndexSchema puts it) limits the copied text.
			if (index.getCopyto() != null && !"".equals(index.getCopyto())) {
				for (IndexField dest : RivuDataContext.indexFieldList) {
					Properties properties = parseParam(index.getMoreparam());
					// Wrapping both sides in commas matches whole names only. With copyto
					// "title,body", the string ",title,body," contains ",body," but not ",bod,".
					if (("," + index.getCopyto() + ",").indexOf("," + dest.getName() + ",") >= 0) {
						strb.append("<copyField source=\"").append(index.getName()).append("\" dest=\"").append(
								dest.getName()).append("\" ").append(
								(properties.get("maxChars") != null ? ("maxChars=\"" + properties.get("maxChars") + "\"")
										: "")).append(
								" />").append("\r\n");
					}
				}
			}
		}

		try {
			// Each schema plugin is created with its no-arg constructor, and only Schema
			// implementations contribute. The try wraps the whole loop, so one failing plugin
			// skips the remaining ones while keeping fragments already appended.
			for (ExtensionPoints plugin : RivuDataContext.getExtensionPointListByType(RivuDataContext.PLUGIN_TYPE_SCHEMA)) {
				if (plugin.getClazz() != null && !plugin.getClazz().equals("")) {
					Class schemaClass = Class.forName(plugin.getClazz());
					Object obj = schemaClass.newInstance();
					if (obj instanceof Schema) {
						// The plugin receives a new empty buffer, and only its returned string is
						// added to the document.
						strb.append(((Schema) obj).getSchemaNode(new StringBuffer())).append("\r\n");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		strb.append(SCHEMA_END);
		return new ByteArrayInputStream(strb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Returns the extension registered under the name, or null when none matches; callers check
	 * for null.
	 */
	private static ExtensionPoints getPlugin(String clazz) {
		return RivuDataContext.getExtension(clazz);
	}

	/**
	 * clazz must be non-null because of startsWith; both callers reach this only after the
	 * non-empty checks in getSchema.
	 */
	private static String getToken(String clazz) {
		ExtensionPoints plugin = RivuDataContext.getExtension(clazz);

		// Names starting with "solr", and names that resolve to no extension (a full class name),
		// are used as tokenizer classes directly.
		return (clazz.startsWith("solr") || plugin == null ? clazz : plugin.getClazz());
	}

	/**
	 * Every caller iterates the result directly, so it is relied on to be non-null even for an
	 * empty parameter string.
	 */
	private static Properties parseParam(String moreparam) {

		return ParamTools.parseParam(moreparam);

	}
}
