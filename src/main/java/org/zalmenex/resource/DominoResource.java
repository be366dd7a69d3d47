/*
 * Crawls a Lotus Domino database for an indexing job and turns each document into an
 * OutputTextFormat whose metadata holds the document's item values. next() hands out documents
 * from an in-memory buffer. When the buffer runs dry, getData opens a Notes session and reads
 * forward from the saved position docindex until the buffer reaches the cache size or the
 * collection ends, then recycles the Notes objects. Rich text attachments can be written into a
 * per-document archive by getMetaType and then parsed with Tika in zipProcess. updateTask writes
 * docindex back to the crawl task, and the constructor restores it from there on the next run.
 */
package org.zalmenex.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.utils.ParseUtils;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.CompressFile;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.ZipData;
import org.zalmenex.web.model.CrawlTask;
import org.zalmenex.web.model.JobDetail;
import org.xml.sax.ContentHandler;

public class DominoResource extends Resource {

    private JobDetail job;
    private Properties properties;
    /**
     * Count of documents already read from the collection; it is restored from and saved to the
     * crawl task's nativexml, and getData advances it after each document.
     */
    private int docindex = 0;
    /**
     * Buffer of ready documents; getData fills it and next drains it from the head.
     */
    private List<OutputTextFormat> dataList = new ArrayList<>();
    /**
     * Number of getData calls holding an open Notes session; while it exceeds one, getData only
     * waits on the buffer instead of opening another session.
     */
    private AtomicInteger sessions = new AtomicInteger(0);
    /**
     * Buffer size at which getData stops reading; a digits-only cache parameter overrides it, so
     * 50 applies but -5 or 1e3 keeps 1000.
     */
    private int cache = 1000;
    /**
     * Set when getData passes the last document of the collection; later calls with an empty
     * buffer then wait or return null instead of reopening a session.
     */
    private boolean end = false;

    /**
     * Parses the task's extra parameters without whitespace and requires a database parameter. It
     * restores docindex from nativexml, where null or empty means start from the first document
     * and a non-numeric value throws NumberFormatException.
     */
    public DominoResource(JobDetail job) throws Exception {
        this.job = job;
        try {
            properties = ParamTools.parseParamWidthOutWhiteSpace(((CrawlTask) job.getCrawltask()).getMoreparames());
            if (properties.get("cache") != null && properties.get("cache").toString().matches("[\\d]+")) {
                cache = Integer.parseInt(properties.get("cache").toString());
            }
            if (properties.getProperty("database") == null) {
                throw new Exception("database 参数不能为空");
            }
            String index = ((CrawlTask) job.getCrawltask()).getNativexml();
            docindex = (index != null && !index.equals("")) ? Integer.parseInt(index) : 0;

        } catch (NotesException e) {
            throw e;
        }
    }

    /**
     * Samples one document to report its item names, type codes and values. It walks the
     * collection backwards from the document at docindex, or from the last document when docindex
     * is 0 or at least the document count, and returns the items of the first document that passes
     * check. If none passes, it returns the items of the last document read without error; with no
     * documents, it returns an empty list.
     */
    @Override
    public List<MetaType> getMetadata() throws Exception {
        List<MetaType> dataList = new ArrayList<>();
        Session session = null;
        Database db = null;
        DocumentCollection documentList = null;
        Document document = null;
        try {
            NotesThread.sinitThread();
            // A local parameter with any value uses the local Notes client session; otherwise the
            // task's resource URI, account and password open a remote session.
            if (properties.getProperty("local") == null) {
                session = NotesFactory.createSession(((CrawlTask) job.getCrawltask()).getResourceuri(), ((CrawlTask) job.getCrawltask()).getAccount(), ((CrawlTask) job.getCrawltask()).getPassword());
            } else {
                session = NotesFactory.createSession();
            }
            db = session.getDatabase(session.getServerName(), properties.getProperty("database"));
            if (properties.getProperty("search") != null) {
                documentList = db.search(properties.getProperty("search"));
            } else {
                documentList = db.getAllDocuments();
            }
            int docNum = documentList.getCount();
            if (docindex == 0 || docindex >= docNum) {
                document = documentList.getLastDocument();
            } else {
                document = documentList.getNthDocument(docindex);
            }
            if (document != null) {
                OutputTextFormat outputText = null;
                do {
                    outputText = new OutputTextFormat(job);
                    outputText.setTitle(((CrawlTask) job.getCrawltask()).getResourceuri());
                    outputText.setMetadata(new Metadata());
                    outputText.setType("domino");
                    outputText.setId(super.genId(document.getUniversalID(), ""));
                    outputText.getMetadata().add("UniversalID", document.getUniversalID());
                    try {
                        DominoData dominoData = getMetaType(document, false, null, outputText);
                        for (MetaType meta : dominoData.getMetaTypeList()) {
                            outputText.getMetadata().add(meta.getName(), meta.getValue());
                        }
                        // Assigns to the local list that shadows the field, so sampling leaves the
                        // next() buffer untouched.
                        dataList = dominoData.getMetaTypeList();
                        if (!check(outputText)) {
                            // In a do-while, continue jumps to the loop condition, so a filtered
                            // document moves the walk on to the previous document.
                            continue;
                        }
                        outputText = null;
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The document is recycled whether it passed, was filtered or threw, which
                        // releases its native handle before the walk moves on.
                        document.recycle();
                    }
                } while ((document = documentList.getPrevDocument()) != null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (documentList != null) {
                    documentList.recycle();
                }
                if (db != null) {
                    db.recycle();
                }
                if (session != null) {
                    session.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Paired with sinitThread and placed in finally, so the thread leaves Notes even when
            // reading fails.
            NotesThread.stermThread();
        }
        return dataList;
    }

    /**
     * Converts each item of a document into a MetaType named after the item, with the numeric item
     * type as its second argument and a string value chosen by type. An item that throws while
     * being read is left out of the result. When rtf is true, zipData is non-null and the rtf
     * parameter is true, the document's attachments are also zipped under the output id.
     */
    private DominoData getMetaType(Document document, boolean rtf, ZipData zipData, OutputTextFormat outputText) throws NotesException {
        DominoData dominoData = new DominoData(zipData, outputText);
        Vector items = document.getItems();

        for (int i = 0; i < items.size(); i++) {
            MetaType metaType = null;
            Item item = (Item) items.get(i);
            try {
                metaType = new MetaType(item.getName(), String.valueOf(item.getType()));
                if (item != null && item.getType() == item.TEXT) {
                    Vector values = item.getValues();
                    if (values != null && values.size() > 0) {
                        StringBuffer strb = new StringBuffer();
                        for (Object value : values) {
                            // A separator is added only once text exists, so a leading null adds
                            // nothing: the values null, a, b give "a b".
                            if (strb.length() > 0) {
                                strb.append(" ");
                            }
                            if (value != null) {
                                strb.append(value.toString());
                            }
                        }
                        metaType.setValue(strb.toString());
                    } else {
                        // An item with no values falls back to its single string form.
                        metaType.setValue(item.getValueString());
                    }
                } else if (item != null && item.getType() == item.DATETIMES) {
                    DateTime dateTime = item.getDateTimeValue();
                    if (dateTime != null) {
                        metaType.setValue(String.valueOf(item.getDateTimeValue()));
                        dateTime.recycle();
                    }
                } else if (item != null && item.getType() == item.NUMBERS) {
                    // Numbers are stored without trailing zeros or an exponent: 12.50 gives "12.5"
                    // and 100.0 gives "100".
                    metaType.setValue(BigDecimal.valueOf(item.getValueDouble()).stripTrailingZeros().toPlainString());
                } else if (item != null && item.getType() == item.RICHTEXT) {
                    // Rich text is indexed as its plain string unless rtftext is exactly "false".
                    if (properties == null || !"false".equals(properties.getProperty("rtftext"))) {
                        metaType.setValue(item.getValueString());
                    }
                    // Attachment export scans every item of the document for $FILE entries, not
                    // just this rich text field, so each attachment is recorded under the first
                    // rich text item that reaches it.
                    if (zipData != null && rtf && properties.getProperty("rtf") != null && properties.getProperty("rtf").equals("true")) {
                        Vector<Item> vector = document.getItems();
                        for (int j = 0; j < vector.size(); j++) {
                            Item fileItem = vector.get(j);
                            if (fileItem != null && fileItem.getName().equals("$FILE")) {
                                // fileMap maps attachment names to the rich text item name, so
                                // each attachment is zipped once per document even when several
                                // rich text items trigger the scan; zipProcess later uses this
                                // mapping to choose the metadata field for the attachment's text.
                                if (zipData.getFileMap().get(fileItem.getValueString()) == null) {
                                    // 得到附件对象中文件数据
                                    EmbeddedObject eo = document.getAttachment(fileItem.getValueString());
                                    // 返回一个输入流; 附件的字节内容
                                    InputStream input = eo.getInputStream();
                                    //输出补充文件
                                    CompressFile.zip(zipData, input, outputText.getId(), fileItem.getValueString(), "append");
                                    // files counts the zipped attachments, and getData checks it
                                    // before starting zipProcess.
                                    zipData.setFiles(zipData.getFiles() + 1);
                                    zipData.getFileMap().put(fileItem.getValueString(), item.getName());
                                    input.close();
                                    eo.recycle();
                                }
                            }
                            fileItem.recycle();
                        }
                    }
                } else {
                    Vector values = item.getValues();
                    if (values != null && values.size() > 0) {
                        StringBuffer strb = new StringBuffer();
                        for (Object value : values) {
                            if (strb.length() > 0) {
                                strb.append(" ");
                            }
                            if (value != null) {
                                strb.append(value.toString());
                            }
                        }
                        metaType.setValue(strb.toString());
                    } else {
                        metaType.setValue(item.getValueString());
                    }
                }
                // A MetaType is added only when no exception occurred above; the empty catch drops
                // a failing item silently.
                dominoData.getMetaTypeList().add(metaType);
            } catch (Exception e) {
            } finally {
                if (item != null) {
                    item.recycle();
                }
                // Runs after each item: once any attachment is recorded in fileMap, the archive
                // output is closed before zipProcess reads the archive back.
                if (zipData != null && zipData.getZipOut() != null && zipData.getFileMap().size() > 0) {
                    try {
                        zipData.getZipOut().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dominoData;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public long getBytes(OutputTextFormat object) throws Exception {
        return object.getBytes();
    }

    @Override
    public String getId(OutputTextFormat object) {
        return object.getId();
    }

    @Override
    public JobDetail getJob() {
        return job;
    }

    @Override
    public OutputTextFormat getText(OutputTextFormat object) throws Exception {
        return convert(object);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Synchronized so that only one caller drains or refills the buffer at a time; it returns null
     * when getData leaves the buffer empty.
     */
    @Override
    public synchronized OutputTextFormat next() throws Exception {
        return dataList.size() > 0 ? dataList.remove(0) : getData();
    }

    /**
     * Refills the buffer and returns its head, or returns null if the buffer stays empty.
     */
    private OutputTextFormat getData() {
        Session session = null;
        Database db = null;
        DocumentCollection documentList = null;
        Document document = null;
        int docNum = 0;
        // When another session is active or the collection is finished, no new session is opened;
        // the call polls once a second until a document is buffered or no session remains.
        if (sessions.get() > 1 || end) {
            while (dataList.size() == 0 && sessions.get() > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                NotesThread.sinitThread();
                if (properties.getProperty("local") == null) {
                    session = NotesFactory.createSession(((CrawlTask) job.getCrawltask()).getResourceuri(), ((CrawlTask) job.getCrawltask()).getAccount(), ((CrawlTask) job.getCrawltask()).getPassword());
                } else {
                    session = NotesFactory.createSession();
                }
                // Incremented only after the session opens; the finally block decrements it.
                sessions.incrementAndGet();

                db = session.getDatabase(session.getServerName(), properties.getProperty("database"));
                // A database that did not open is requested once more before searching.
                if (!db.isOpen()) {
                    db = session.getDatabase(session.getServerName(), properties.getProperty("database"));
                }
                if (properties.getProperty("search") != null) {
                    documentList = db.search(properties.getProperty("search"));
                } else {
                    documentList = db.getAllDocuments();
                }
                docNum = documentList.getCount();
                // docindex counts the documents already read; the next one is at docindex + 1, as
                // getNthDocument counts from 1.
                if (docindex == 0) {
                    document = documentList.getFirstDocument();
                } else {
                    document = documentList.getNthDocument(docindex + 1);
                }
                OutputTextFormat outputText = null;
                do {
                    if (document != null) {
                        ZipData zipData = new ZipData();
                        outputText = new OutputTextFormat(job);
                        outputText.setTitle(((CrawlTask) job.getCrawltask()).getResourceuri());
                        outputText.setMetadata(new Metadata());
                        outputText.setType("domino");
                        outputText.setId(super.genId(document.getUniversalID(), ""));
                        outputText.getMetadata().add("UniversalID", document.getUniversalID());
                        DominoData dominoData = getMetaType(document, true, zipData, outputText);
                        try {
                            for (MetaType meta : dominoData.getMetaTypeList()) {
                                outputText.getMetadata().add(meta.getName(), meta.getValue());
                            }
                            outputText.getMetadata().add("files", String.valueOf(zipData.getFileMap().size()));
                            // Documents rejected by check add to the report's filter total and are
                            // not buffered.
                            if (!check(outputText)) {
                                job.getReport().setFilter(job.getReport().getFilter() + 1);
                            } else {
                                dataList.add(outputText);
                                // Attachments are parsed only for buffered documents that zipped
                                // at least one file while rtf is true.
                                if (zipData.getFiles() > 0 && properties.getProperty("rtf") != null && properties.getProperty("rtf").equals("true")) {
                                    zipProcess(zipData, outputText);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            document.recycle();
                        }
                    }
                    // Advances docindex past the document just handled and stops at the end. With
                    // 3 documents and docindex 0, documents 1, 2 and 3 are read and docindex ends
                    // at 3, so a rerun that starts from the saved 3 reads nothing. The first
                    // clause keeps an empty collection or an out-of-range saved index from being
                    // incremented.
                    if (docindex >= docNum || ++docindex >= docNum) {
                        end = true;
                        break;
                    }
                    document = documentList.getNthDocument(docindex + 1);
                } while (dataList.size() < cache);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Read failures, including those thrown by getMetaType, end this batch and leave
                // their message in the job report; documents buffered before the failure are still
                // returned.
                job.getReport().setErrormsg(ex.getMessage());
            } finally {
                try {
                    if (documentList != null) {
                        documentList.recycle();
                    }
                    if (db != null) {
                        db.recycle();
                    }
                    if (session != null) {
                        session.recycle();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sessions.decrementAndGet();
                NotesThread.stermThread();
            }
        }
        // The head is returned even when this call only waited, so a document buffered by another
        // session is picked up here.
        return dataList.size() > 0 ? dataList.remove(0) : null;
    }

    /**
     * Unpacks the document's archive entry by entry and appends each entry's Tika-extracted text
     * to the metadata field named in fileMap, which is the rich text item the attachment was
     * recorded under. Each CompressFile.unzip call moves zipData to the next entry, and the loop
     * ends when no entry or stream remains.
     */
    private void zipProcess(ZipData zipData, OutputTextFormat outputText) throws Exception {
        outputText.getMetadata().add("files", String.valueOf(zipData.getFileMap().size()));
        // 开始解析输入流
        CompressFile.unzip(zipData, outputText.getId());
        while (zipData.getEn() != null && zipData.getInput() != null) {
            String field = zipData.getFileMap().get(zipData.getName());
            // The parser is chosen from the entry's file name; an entry with no matching parser is
            // skipped but still closed.
            Parser parser = ParseUtils.getParser(new File(zipData.getName()), tikaConfig);
            if (parser != null) {
                try {
                    ContentHandler handler = new BodyContentHandler();
                    parser.parse(zipData.getInput(), handler, outputText.getMetadata(), new ParseContext());
                    outputText = merge(outputText);
                    // Texts build up in one value: if Body already holds the rich text, a parsed
                    // a.pdf turns it into that text, then FILE_SPLIT_LINE, then the PDF text.
                    if (outputText.getMetadata().get(field) == null) {
                        outputText.getMetadata().add(field, handler.toString());
                    } else {
                        StringBuffer text = new StringBuffer(outputText.getMetadata().get(field));
                        outputText.getMetadata().remove(field);
                        outputText.getMetadata().add(field, text.append(RivuDataContext.FILE_SPLIT_LINE).append(handler.toString()).toString());
                        text = null;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(this.getClass().toString()).info(ex.getMessage());
                }
            }
            if (zipData.getInput() != null) {
                zipData.getInput().close();
            }
            try {
                CompressFile.unzip(zipData, outputText.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Closes the archive once no entries remain.
        if (zipData.getZipFile() != null) {
            zipData.getZipFile().close();
        }
    }

    /**
     * Saves docindex to nativexml, which the constructor parses on the next run so reading resumes
     * after the documents already handled.
     */
    @Override
    public void updateTask() {
        ((CrawlTask) job.getCrawltask()).setNativexml(String.valueOf(docindex));
    }

    /**
     * Holds the MetaTypes built for one document together with the archive and the output it was
     * converted with.
     */
    private class DominoData {

        private List<MetaType> metaTypeList = new ArrayList<>();
        private ZipData zipData;
        private OutputTextFormat outputText;

        DominoData(ZipData zipData, OutputTextFormat outputText) {
            this.zipData = zipData;
            this.outputText = outputText;
        }

        public List<MetaType> getMetaTypeList() {
            return metaTypeList;
        }

        public void setMetaTypeList(List<MetaType> metaTypeList) {
            this.metaTypeList = metaTypeList;
        }

        public ZipData getZipData() {
            return zipData;
        }

        public void setZipData(ZipData zipData) {
            this.zipData = zipData;
        }

        public OutputTextFormat getOutputText() {
            return outputText;
        }

        public void setOutputText(OutputTextFormat outputText) {
            this.outputText = outputText;
        }
    }
}
