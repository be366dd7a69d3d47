/*
 * Lists an SMB share directory and handles each entry in turn. It picks a Tika parser from the
 * entry's name, passes the entry's stream through TestCompressFile.zip, parses the stream that the
 * returned ZipData supplies, and prints the parser class, metadata and extracted body text.
 */
package org.zalmenex.test;

import java.io.File;

import jcifs.smb.SmbFile;

import org.apache.tika.Tika;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.utils.ParseUtils;
import org.zalmenex.tools.TestCompressFile;
import org.zalmenex.tools.ZipData;
import org.xml.sax.ContentHandler;

public class NetFileTest {

  public static void main(String[] args) throws Exception {
    SmbFile smbFile = new SmbFile("smb://sampledomain.example;sampleuser:<password>@192.168.6.5/全文检索/");
    Tika tika = new Tika();
    for (String name : smbFile.list()) {
      // A handler for each file, so each print holds that file's text alone.
      ContentHandler contentHandler = new BodyContentHandler();
      // Resolves the entry name against the share directory, so the child is read from the share.
      SmbFile entry = new SmbFile(smbFile, name);
      System.out.println(entry.getPath());
      Metadata metadata = new Metadata();
      // The File is built from the bare name, so the parser is chosen from the name alone and not
      // from the share.
      Parser parser = ParseUtils.getParser(new File(name), TikaConfig.getDefaultConfig());
      new TestCompressFile("c:\\index\\test");
      System.out.println(parser.getClass());
      ZipData data = TestCompressFile.zip(entry.getInputStream(), String.valueOf(System.currentTimeMillis()), entry.getName(), true);
      // A BodyContentHandler built with no arguments has Tika's default write limit, so long
      // documents can make parse throw.
      parser.parse(data.getInput(), contentHandler, metadata);
      // The stream is closed only after a parse that succeeds.
      data.getInput().close();
      System.out.println(metadata);
      System.out.println(contentHandler.toString());
    }
  }
}
