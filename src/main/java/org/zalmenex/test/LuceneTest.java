/*
 * Opens a read-only searcher on a filesystem index and parses queries against the text field with
 * StandardAnalyzer. It times three searches: a match-all query, a short Chinese sentence and a
 * long Chinese passage. It then treats each line of standard input as a query, printing the parsed
 * query, the hit count, the start time and the elapsed milliseconds.
 */
package org.zalmenex.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneTest {
  public static void main(String[] args) throws Exception {
    Directory directory = FSDirectory.open(new File("D:\\server\\tomcat\\bin\\index\\index"));
    // The true argument opens the index read-only.
    IndexSearcher searcher = new IndexSearcher(directory, true);
    // Under 3.6 rules StandardAnalyzer makes each Han character its own token, so a Chinese string
    // becomes a query over single-character terms.
    Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
    QueryParser parser = new org.apache.lucene.queryParser.QueryParser(Version.LUCENE_36, "text", analyzer);
    String query = "生活中早就有女人三十如狼";
    long start = System.currentTimeMillis();
    // *:* matches every document, and only the time of this search is printed.
    TopDocs topDocs = searcher.search(parser.parse("*:*"), 20);
    System.out.println("时间：" + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    topDocs = searcher.search(parser.parse(query), 20);
    System.out.println(topDocs.totalHits + "  times:" + (System.currentTimeMillis() - start));

    query = "来源工人日报本报讯中国中铁一局新运工程有限公司始终以构建和谐企业为目标坚持以人为本努力实现维护员工合法权益和推进企业健康发展双赢”近日获得陕西省劳动关系和谐企业荣誉称号据介绍新运公司特别注意把劳动关系和谐贯穿于企业的各项工作之中以发展促进和谐以创新推动和谐以公正求得和谐以稳定保证和谐以文化孕育和谐着力打造和谐企业这些从生产实践中摸索出的宝贵经验受到有关部门和专家";
    start = System.currentTimeMillis();
    topDocs = searcher.search(parser.parse(query), 20);
    System.out.println(topDocs.totalHits + "  times 2:" + (System.currentTimeMillis() - start));

    // Standard input is decoded as UTF-8 whatever the platform default is, and that default is
    // printed next for comparison.
    InputStreamReader reader = new InputStreamReader(System.in, "UTF-8");
    BufferedReader br = new BufferedReader(reader);
    String queryWord = null;
    System.out.println(System.getProperty("file.encoding"));
    // The loop runs until end of input, and a line the parser rejects throws out of main.
    while ((queryWord = br.readLine()) != null) {
      start = System.currentTimeMillis();
      Query lquery = parser.parse(queryWord);
      topDocs = searcher.search(lquery, 20);
      System.out.println(lquery);
      // The start time is printed as raw epoch milliseconds.
      System.out.println("命中结果：" + topDocs.totalHits + " 开始时间：" + start + "  times 2:" + (System.currentTimeMillis() - start));
    }
  }
}
