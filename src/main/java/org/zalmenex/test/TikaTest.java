/*
 * In main, an empty timestamp string is first normalized to "0". Then Tika detects the MIME type
 * of a Word file, picks a parser for it, and parses it into a body text handler, printing the
 * parser class, metadata and text. The private test method starts an embedded Solr server and
 * queries it with facet, highlight and spellcheck parameters wrapped in RivuParams, prints the
 * spellcheck response and exits the JVM.
 */
package org.zalmenex.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.core.CoreContainer;
import org.apache.tika.Tika;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.utils.ParseUtils;
import org.zalmenex.solr.RivuParams;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class TikaTest {

	public static void main(String[] args) throws FileNotFoundException, IOException, TikaException, SAXException, SolrServerException, ParserConfigurationException {
		String timeFieldValue="";
		// The value must be one or more digits as a whole, so null, "" and "12a" all become "0".
		// Here "" gives 0.
		if (timeFieldValue == null || !timeFieldValue.matches("[\\d]{1,}")) {
			timeFieldValue = "0";
		}
		System.out.println(timeFieldValue);
		Tika tika = new Tika();
		File file = new File("软件设计Ver0.2.doc");
		ContentHandler h = new BodyContentHandler();
		Metadata metadata = new Metadata();
		try {
			// The type comes from Tika's default MIME repository, looked up with the File.
			String mimeType = TikaConfig.getDefaultConfig().getMimeRepository().getMimeType(file).getName();
			System.out.println(mimeType);
			Parser parser = ParseUtils.getParser(file, TikaConfig.getDefaultConfig());
			System.out.println(parser.getClass());
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			FileInputStream is = new FileInputStream(file);
			// parse fills h with the body text and metadata with the document's properties.
			parser.parse(is, h, metadata);
			is.close();
			System.out.println(metadata);
			System.out.println(h.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void test () throws SolrServerException, ParserConfigurationException, IOException, SAXException {
    // The initializer loads Solr from the Solr home configured for the JVM.
    CoreContainer.Initializer initializer = new CoreContainer.Initializer();
    CoreContainer coreContainer = initializer.initialize();
    // The empty core name selects the container's default core.
    EmbeddedSolrServer server = new EmbeddedSolrServer(coreContainer, "");
    SolrQuery query = new SolrQuery();
    // Values are String except facet.field, which carries two fields as a String[].
    Map paramMap = new HashMap();
    paramMap.put("indent", "on");
    paramMap.put("start", "0");
    paramMap.put("q", "title:大唐");
    paramMap.put("version", "2.2");
    paramMap.put("facet","true");
    paramMap.put("facet.field", new String[]{"title","subject"});
    paramMap.put("start", "0");
    
    paramMap.put("hl", "true");
    paramMap.put("hl.fl", "title,text");
    paramMap.put("hl.snippets", "2");
    // Highlighted terms in the returned snippets are wrapped in these red font tags.
    paramMap.put("hl.simple.pre", "<font color='red'>");
    paramMap.put("hl.simple.post", "</font>");
    paramMap.put("hl.usePhraseHighlighter", "true");
    paramMap.put("hl.mergeContiguous", "true");
    
    // This put replaces title:大唐, so the query sent is 黑.
    paramMap.put("q", "黑");
    paramMap.put("spellcheck", "true");
    // spellcheck.build rebuilds the spellcheck dictionary before the suggestions for 黑 are
    // produced.
    paramMap.put("spellcheck.build", "true");
    paramMap.put("spellcheck.q", "黑");
    
    RivuParams params = new RivuParams(paramMap);
    query.add(params);
    QueryResponse rsp = server.query(query);
    SpellCheckResponse spellChecker = rsp.getSpellCheckResponse();
    System.out.println(spellChecker);
    // Ends the JVM right after the response is printed.
    System.exit(0);
  }
}
