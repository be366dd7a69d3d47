/*
 * Checks a regular expression against a sample string, then opens a Lucene index directory and
 * prints the Title field of document 12.
 */
package org.zalmenex.test;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;

public class LawTest {
  public static void main(String[] args) {
    try {
      // matches needs the whole string to match, and its leading quote is outside every part of
      // the pattern, so this prints false.
      System.out.println("\"中243234".matches("[^\"]*?[\u4E00-\u9FA5]+[^\"]*?"));
      IndexSearcher search = new IndexSearcher(FSDirectory.open(new File("E:\\Program Files (x86)\\fkflfg\\index\\flfg_index\\Detail")));
      Document document = search.doc(12);
      System.out.println(document.getField("Title").stringValue());
    } catch (CorruptIndexException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
