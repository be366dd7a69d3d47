/*
 * Times a Lucene query against the "search" Solr core and returns only the elapsed milliseconds as
 * the response body. GET is forwarded to POST. The text in parameter "q" is parsed against the
 * "text" field with a StandardAnalyzer, the stored documents of up to 20 hits are loaded, and the
 * searcher reference and the core are released in finally.
 */
package org.zalmenex.web.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.util.Version;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocList;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.zalmenex.core.RivuContext;

public class R3SearhServlet extends HttpServlet {

	@Override
	public void destroy() {
		super.destroy(); 
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Timing starts before the analyzer, parser and core lookup, so the number written
		// includes that setup as well as the search.
		long start = System.currentTimeMillis();
		Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
		QueryParser parser = new QueryParser(Version.LUCENE_36, "text", analyzer) ;
		SolrCore core = RivuContext.getCoreContainer().getCore("search");
		// Both the core from getCore and this searcher are reference-counted. decref and close in
		// finally release them even when parsing fails.
		RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
		try {
			SolrIndexSearcher search = searcher.get();
			SolrIndexSearcher.QueryCommand qc = new SolrIndexSearcher.QueryCommand();
			// setLen(20) limits the DocList to the first 20 matches.
			qc.setQuery(parser.parse(request.getParameter("q"))).setLen(20);
			SolrIndexSearcher.QueryResult qr = new SolrIndexSearcher.QueryResult();
			qr = search.search(qr, qc);
			DocList docList = qr.getDocList();
			DocIterator iterator = docList.iterator();
			while (iterator.hasNext()) {
			    // Each stored document is fetched and thrown away, so loading it becomes part of
			    // the measured time.
			    search.doc(iterator.nextDoc());
			}
		} catch (ParseException e) {
			// A parse error is printed and the elapsed time is still written.
			e.printStackTrace();
		}finally{
			searcher.decref();
			core.close();
		}
		response.getOutputStream().write(
				String.valueOf(System.currentTimeMillis() - start).getBytes());
	}

	public void init() throws ServletException {
		 
	}

}
