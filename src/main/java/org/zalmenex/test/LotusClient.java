/*
 * Fetches the Domino server's IOR text over HTTP, turns it into a CORBA reference through an
 * OpenORB ORB, opens a session and a database, and searches it. It then walks the results from the
 * last document backwards. For each document it prints every item's value, name and type, and
 * writes the attachments of rich text items to files. Finally it prints the search query and
 * remote IDs and recycles the session.
 */
package org.zalmenex.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import lotus.domino.corba.DCData;
import lotus.domino.corba.DbCache;
import lotus.domino.corba.EmbeddedData;
import lotus.domino.corba.IDatabase;
import lotus.domino.corba.IDatabaseHolder;
import lotus.domino.corba.IDocument;
import lotus.domino.corba.IObjectServer;
import lotus.domino.corba.IObjectServerHelper;
import lotus.domino.corba.IRichTextItem;
import lotus.domino.corba.ISession;
import lotus.domino.corba.ItemData;
import lotus.domino.corba.ItemValue;
import lotus.domino.corba.NameAndObject;
import lotus.domino.corba.ProtocolVersion;
import lotus.domino.corba.SessionData;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;

public class LotusClient {
  public static void main(String[] args) {
    try {
      String dominoHost = "127.0.0.1";
      String strIOR = null;
      URL u = new URL("http://" + dominoHost + "/diiop_ior.txt");
      InputStream is = u.openStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      boolean bExit = false;
      // If the first line read starts with IOR:, the loop stops after that line. Otherwise later
      // lines are appended to it, the prefix can no longer appear, and the whole stream is joined.
      while (bExit == false) {
        line = br.readLine();

        if (line == null) {
          bExit = true;
          continue;
        }
        if (strIOR == null) {
          strIOR = line;
        } else {
          strIOR = strIOR + line;
        }
        if (strIOR.startsWith("IOR:")) {
          bExit = true;
        }
      }
      br.close();

      Properties props = new Properties();
      // Chooses OpenORB's ORB class instead of the JDK's default ORB.
      props.put("org.omg.CORBA.ORBClass", "org.openorb.orb.core.ORB");
      ORB orb = ORB.init(args, props);
      org.omg.CORBA.Object obj = orb.string_to_object(strIOR);

      // narrow casts the generic CORBA reference to the Domino object server interface.
      IObjectServer objectServer = IObjectServerHelper.narrow(obj);

      ProtocolVersion psMax = new ProtocolVersion(1, 0);
      ProtocolVersion psMin = new ProtocolVersion(1, 15);

      SessionData sd = objectServer.createSession(psMax, psMin, "sampleuser SYSTEM/sampleuser", "<password>");
      ISession session = sd.sesObject;

      DbCache dbcache = session.getDatabase(sd.serverName, "domino/test.nsf", false);
      IDatabase db = dbcache.db;
      // The formula 1=1 is true for every document, and 10 is passed as the third argument.
      DCData dcdata = db.search("1=1", null, 10);

      IDatabaseHolder idbh = new IDatabaseHolder();
      IntHolder ih = new IntHolder();
      // The holders are filled by this call and passed back to each getPrevDocMDB call.
      IDocument doc = dcdata.dcObject.getLastDocMDB(idbh, ih);
      while (doc != null) {
        System.out.println(doc.getClass());
        ItemData[] id = doc.getData().items;
        for (int i = 0; i < id.length; i++) {
          ItemValue iv = id[i].values;
          System.out.print("\t" + iv.StringValue());
          System.out.print("[名称:" + id[i].name + "][ 类型：" + id[i].type + "]");
          // type 1: rich text item, save its attachments
          if (id[i] != null && id[i].type == 1) {
            IRichTextItem rtf = id[i].RTObject;
            NameAndObject[] ed = rtf.getEmbeddedObjects();
            for (NameAndObject nameObject : ed) {
              EmbeddedData eo = doc.getAttachment(nameObject.name);

              BooleanHolder ebh = new BooleanHolder(false);
              IntHolder in = new IntHolder();
              // Each attachment is written to c:\test under its embedded name, and an existing
              // file of that name is overwritten.
              FileOutputStream fos = new FileOutputStream(new File("c:\\test\\" + nameObject.name));
              byte[] data = null;

              // Chunks are fetched through the same holders until a call returns an empty array.
              while ((data = eo.embedObject.getFile(in, ebh)).length > 0) {
                fos.write(data);
              }
              fos.close();
            }
          }
        }
        // Returns null after the first document, which ends the walk.
        doc = dcdata.dcObject.getPrevDocMDB(doc, idbh, ih);
      }
      System.out.println("query:" + dcdata.query);
      for (int i = 0; i < dcdata.remoteID.length; i++) {
        System.out.println("remoteID:" + dcdata.remoteID[i]);
      }
      while(doc!=null){
        ItemData[] id = doc.getData().items;
        for (int i = 1; i < id.length; i++) {
          ItemValue iv = id[i].values;
          System.out.print("\t" + iv.StringValue());
          System.out.print("[名称:" + id[i].name + "][ 类型：" + id[i].type + "]");
        }
        System.out.println();
      }
      // recycle releases the session's objects on the server.
      session.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
