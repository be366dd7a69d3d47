/*
 * Crawls the documents of a Domino database one at a time. Each document becomes an
 * OutputTextFormat whose metadata holds its item values plus text extracted from its attachments.
 * The constructor opens a session from the crawl task's settings and calls reOpen, which builds
 * the document collection and places the cursor at the position saved in the task's nativexml.
 * next() reads from that cursor, skips documents that check rejects, and advances docindex, which
 * updateTask writes back so that a later run can resume. getMetadata samples item names and types
 * by walking the same collection cursor. The constructor's sinitThread is matched by close, while
 * next and getMetadata each open and end their own Notes thread.
 */
package org.zalmenex.resource;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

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

public class DominoNotesResource extends Resource {

    /**
     * Supplies the crawl task settings and the report whose filter counter next() increments.
     */
    private JobDetail job;
    private Session session = null;
    private Database db = null;
    /**
     * The document the next call to next() starts from. reOpen sets it, and next() clears it once
     * taken.
     */
    private Document startDoc = null;
    /**
     * Its internal cursor is the read position shared by next() and getMetadata.
     */
    private lotus.domino.DocumentCollection documentList = null;
    /**
     * Fixed when reOpen runs; it is the upper bound docindex counts toward in next().
     */
    private int docNum = 0;
    /**
     * The number of documents already consumed. updateTask saves it into the task, and reOpen
     * reads it back.
     */
    private int docindex = 0;
    /**
     * Parsed from the task's extra parameters. The keys read here are database, local, search,
     * debug, rtf and rtftext.
     */
    private Properties properties;

    /**
     * A missing "database" parameter fails before any session is opened. Without "local", the
     * session connects to the task's resource URI using its account and password.
     */
    public DominoNotesResource(JobDetail job) throws Exception {
        this.job = job;
        NotesThread.sinitThread();
        try {
            properties = ParamTools.parseParamWidthOutWhiteSpace(((CrawlTask) job.getCrawltask()).getMoreparames());
            if (properties.getProperty("database") == null) {
                throw new Exception("database 参数不能为空");
            }
            if (properties.getProperty("local") == null) {
                session = NotesFactory.createSession(((CrawlTask) job.getCrawltask()).getResourceuri(), ((CrawlTask) job.getCrawltask()).getAccount(), ((CrawlTask) job.getCrawltask()).getPassword());
            } else {
                session = NotesFactory.createSession();
            }
            reOpen();

        } catch (NotesException e) {
            throw e;
        }
    }

    /**
     * Recycles any previous database before reopening, so it can rebuild the collection on a
     * session that is already open. The "search" value is passed verbatim as a Notes formula.
     */
    private void reOpen() throws NotesException {
        if (this.db != null) {
            this.db.recycle();
        }
        this.db = session.getDatabase(session.getServerName(), properties.getProperty("database"));
        if (properties.getProperty("search") != null) {
            this.documentList = db.search(properties.getProperty("search"));
        } else {
            this.documentList = db.getAllDocuments();
        }
        docNum = this.documentList.getCount();
        String index = ((CrawlTask) job.getCrawltask()).getNativexml();
        if (index != null) {
            // A nativexml value that is not numeric makes parseInt throw, which aborts the open.
            docindex = Integer.parseInt(index);
        } else {
            docindex = 0;
        }
        // Index 0 means start from the first document; any other value is the count of documents
        // already read, so the run resumes with the next one (getNthDocument counts from 1).
        if (docindex == 0) {
            this.startDoc = this.documentList.getFirstDocument();
        } else {
            // For example, a saved index of 5 reads getNthDocument(6), the sixth document.
            this.startDoc = this.documentList.getNthDocument(docindex + 1);
        }
        if (this.properties.getProperty("debug") != null) {
            log.info("数据量提示：" + docNum + " 当前位置：" + docindex);
        }
    }

    /**
     * Produces one MetaType per item, holding the item name and its numeric type code as a string.
     * It walks backwards with getPrevDocument until check accepts the output or the start of the
     * collection is reached. MetaTypes from every document visited build up in the result, so a
     * name can appear more than once.
     */
    @Override
    public List<MetaType> getMetadata() throws Exception {
        List<MetaType> dataList = new ArrayList<MetaType>();
        lotus.domino.Document fieldDoc = null;
        NotesThread.sinitThread();
        try {
            if (this.startDoc != null) {
                fieldDoc = this.startDoc;
            }
            // After the crawl has taken the current document, startDoc is null, so sampling starts
            // from the last document instead.
            if (fieldDoc == null) {
                if (documentList != null) {
                    fieldDoc = documentList.getLastDocument();
                }
            }
            if (fieldDoc != null) {
                OutputTextFormat outputText = null;
                boolean check = false;
                do {
                    outputText = new OutputTextFormat(job);
                    outputText.setTitle(((CrawlTask) job.getCrawltask()).getResourceuri());
                    outputText.setMetadata(new org.apache.tika.metadata.Metadata());
                    outputText.setType("domino");
                    Vector items = fieldDoc.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        MetaType metaType = null;
                        try {
                            lotus.domino.Item item = (lotus.domino.Item) items.get(i);
                            // The MetaType exists before any value is converted. If a conversion
                            // below throws, it is still added, just without a value.
                            metaType = new MetaType(item.getName(), String.valueOf(item.getType()));
                            if (item != null && item.getType() == lotus.domino.Item.TEXT) {
                                java.util.Vector values = item.getValues();
                                if (values != null && values.size() > 0) {
                                    StringBuffer strb = new StringBuffer();
                                    // Values are joined with single spaces, and the separator is
                                    // added even before a null value. So [a, null, b] gives "a  b"
                                    // with two spaces.
                                    for (Object value : values) {
                                        if (strb.length() > 0) {
                                            strb.append(" ");
                                        }
                                        if (value != null) {
                                            strb.append(value.toString());
                                        }
                                    }
                                    metaType.setValue(strb.toString());
                                    outputText.getMetadata().add(item.getName(), metaType.getValue());
                                } else {
                                    metaType.setValue(item.getValueString());
                                    outputText.getMetadata().add(item.getName(), metaType.getValue());
                                }
                            } else if (item != null && item.getType() == lotus.domino.Item.DATETIMES) {
                                lotus.domino.DateTime dateTime = item.getDateTimeValue();
                                if (dateTime != null) {
                                    metaType.setValue(item.getDateTimeValue() + "");
                                    outputText.getMetadata().add(item.getName(), metaType.getValue());
                                }
                            } else if (item != null && item.getType() == lotus.domino.Item.NUMBERS) {
                                // BigDecimal drops trailing zeros and avoids exponent notation:
                                // 12.0 gives "12" and 1.5E7 gives "15000000".
                                metaType.setValue(BigDecimal.valueOf(item.getValueDouble()).stripTrailingZeros().toPlainString());
                                outputText.getMetadata().add(item.getName(), metaType.getValue());
                            } else if (item != null && item.getType() == lotus.domino.Item.RICHTEXT) {
                                metaType.setValue(item.getValueString());
                                outputText.getMetadata().add(item.getName(), metaType.getValue());
                            } else {
                                java.util.Vector values = item.getValues();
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
                                    outputText.getMetadata().add(item.getName(), metaType.getValue());
                                } else {
                                    metaType.setValue(item.getValueString());
                                    outputText.getMetadata().add(item.getName(), metaType.getValue());
                                }
                            }
                        } catch (Exception ex) {
                        }
                        if (metaType != null) {
                            dataList.add(metaType);
                        }
                    }
                    // The loop stops at the first document that the inherited check accepts.
                    check = check(outputText);
                } while (!check && (fieldDoc = documentList.getPrevDocument()) != null);
                // The walk moved the shared cursor; it goes back to the document next() reads next.
                documentList.getNthDocument(docindex + 1);
            }
        } catch (Exception ex) {
            // Errors are printed, and the MetaTypes gathered so far are still returned.
            ex.printStackTrace();
        } finally {
            NotesThread.stermThread();
        }

        return dataList;
    }

    @Override
    public void close() throws Exception {
        // Releases the session opened in the constructor, then ends the thread that the
        // constructor initialised.
        if (this.session != null) {
            this.session.recycle();
        }
        NotesThread.stermThread();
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
        // Conversion is done by the inherited convert.
        return convert(object);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Returns the next document that check accepts, or null when the collection is used up or a
     * read fails. Each loop pass converts the current document. It then advances docindex and the
     * cursor together under a lock on documentList. Every rejected or failing document adds one to
     * the report's filter count.
     */
    @Override
    public OutputTextFormat next() throws Exception {
        OutputTextFormat outputText = null;
        lotus.domino.Document document = null;
        ZipData zipData = new ZipData();
        try {
            NotesThread.sinitThread();
            // On later calls, document starts as null, so the first pass only counts the document
            // returned last time and moves the cursor past it.
            if (this.startDoc != null) {
                document = startDoc;
                startDoc = null;
            }

            while (docindex < docNum) {
                if (properties.getProperty("debug") != null && document != null) {
                    System.out.println("文档位置：" + docindex + " document:" + document);
                }
                try {
                    if (document != null) {
                        outputText = new OutputTextFormat(job);
                        outputText.setTitle(((CrawlTask) job.getCrawltask()).getResourceuri());
                        outputText.setMetadata(new org.apache.tika.metadata.Metadata());
                        outputText.setType("domino");
                        // The id is derived from the document's UniversalID through the inherited
                        // genId, and the attachments zip is named after it.
                        outputText.setId(super.genId(document.getUniversalID(), ""));
                        outputText.getMetadata().add("UniversalID", document.getUniversalID());
                        Vector<lotus.domino.Item> items = document.getItems();
                        for (int j = 0; j < items.size(); j++) {
                            lotus.domino.Item item = items.elementAt(j);
                            if (item != null && item.getType() == lotus.domino.Item.TEXT) {
                                java.util.Vector values = item.getValues();
                                if (values != null && values.size() > 0) {
                                    StringBuffer strb = new StringBuffer();
                                    for (Object value : values) {
                                        // Here null values are skipped along with their separator,
                                        // so [a, null, b] gives "a b", unlike in getMetadata.
                                        if ((value != null)) {
                                            if (strb.length() > 0) {
                                                strb.append(" ");
                                            }
                                            strb.append(value.toString());
                                        }
                                    }
                                    outputText.getMetadata().add(item.getName(), strb.toString());
                                } else {
                                    outputText.getMetadata().add(item.getName(), item.getValueString());
                                }
                            } else if (item != null && item.getType() == lotus.domino.Item.DATETIMES) {
                                lotus.domino.DateTime dateTime = item.getDateTimeValue();
                                if (dateTime != null) {
                                    outputText.getMetadata().add(item.getName(), item.getDateTimeValue() + "");
                                    dateTime.recycle();
                                }
                            } else if (item != null && item.getType() == lotus.domino.Item.NUMBERS) {
                                outputText.getMetadata().add(item.getName(), BigDecimal.valueOf(item.getValueDouble()).stripTrailingZeros().toPlainString());
                            } else if (item != null && item.getType() == lotus.domino.Item.RICHTEXT) {
                                if (properties != null) {
                                    // Only the exact value "false" for rtftext leaves out the
                                    // plain text of rich-text items.
                                    if (!"false".equals(properties.getProperty("rtftext"))) {
                                        outputText.getMetadata().add(item.getName(), item.getValueString());
                                    }
                                } else {
                                    outputText.getMetadata().add(item.getName(), item.getValueString());
                                }
                                // When rtf is absent or "true", every rich-text item triggers a
                                // rescan of all items for $FILE entries. Because fileMap is keyed
                                // by attachment name, each attachment is zipped only once per
                                // document. The value stored is the name of the rich-text item
                                // that will receive the attachment's text.
                                if (properties.getProperty("rtf") == null || properties.getProperty("rtf").equals("true")) {
                                    Item fileItem;
                                    Vector vector = document.getItems();
                                    for (int i = 0; i < vector.size(); i++) {
                                        fileItem = (Item) vector.get(i);
                                        if (fileItem != null && fileItem.getName().equals("$FILE")) {
                                            if (zipData.getFileMap().get(fileItem.getValueString()) == null) {
                                                lotus.domino.EmbeddedObject eo = document.getAttachment(fileItem.getValueString());
                                                InputStream input = eo.getInputStream();
                                                CompressFile.zip(zipData, input, outputText.getId(), fileItem.getValueString(), "append");
                                                zipData.setFiles(zipData.getFiles() + 1);
                                                zipData.getFileMap().put(fileItem.getValueString(), item.getName());
                                                input.close();
                                            }
                                        }
                                        fileItem.recycle();
                                    }
                                }
                            } else if (item != null) {
                                try {
                                    java.util.Vector values = item.getValues();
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
                                        if (strb.length() > 0) {
                                            outputText.getMetadata().add(item.getName(), strb.toString());
                                        }
                                    } else {
                                        // With no value list, the string is kept only if something
                                        // other than brackets and spaces remains. So "[ ]" is
                                        // dropped while "[x]" is kept.
                                        if (item.getValueString().replaceAll("[\\[ \\]]*", "").length() > 0) {
                                            outputText.getMetadata().add(item.getName(), item.getValueString());
                                        }
                                    }
                                } catch (Exception ex) {
                                    item.recycle();
                                }
                            }
                            item.recycle();
                        }
                        boolean check = check(outputText);
                        if (check) {
                            // On acceptance, docindex still points at this document; it is counted
                            // at the start of the next call.
                            break;
                        } else {

                            outputText = null;
                            job.getReport().setFilter(job.getReport().getFilter() + 1);
                            // Its attachments are closed off, so the next document starts its own zip.
                            if (zipData.getZipOut() != null) {
                                zipData.getZipOut().close();
                            }
                            zipData = new ZipData();
                        }

                    }
                } catch (Exception ex) {
                    // The failing document is counted as filtered, and this call returns null.
                    ex.printStackTrace();
                    docindex++;
                    job.getReport().setFilter(job.getReport().getFilter() + 1);
                    outputText = null;
                    break;
                }
                synchronized (this.documentList) {
                    docindex++;
                    try {
                        // The cursor's next document becomes the subject of the following pass;
                        // when it is null, that pass only advances docindex.
                        document = this.documentList.getNextDocument();
                    } catch (Exception ex) {
                        docindex++;
                        document = null;
                        outputText = null;
                        ex.printStackTrace();
                        break;
                    }
                }


            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The Notes thread is ended before the attachments are parsed, and that parsing reads
            // only from zipData.
            NotesThread.stermThread();
            //附件处理开始
            //zip 不为空，files>0,text不为空
            if (zipData != null && zipData.getZipOut() != null) {
                // Attachments are parsed only when the returned document collected at least one.
                // The zip is closed and "files" records their count. The loop then reads the
                // entries back through CompressFile.unzip, which is called again after each entry
                // until no entry or stream remains.
                if (zipData.getFileMap().size() > 0 && outputText != null) {
                    zipData.getZipOut().close();
                    outputText.getMetadata().add("files", String.valueOf(zipData.getFileMap().size()));
                    CompressFile.unzip(zipData, outputText.getId());
                    while (zipData.getEn() != null && zipData.getInput() != null) {
                        String field = zipData.getFileMap().get(zipData.getName());
                        // A Tika parser is chosen from the entry's file name. Entries with no
                        // parser are skipped, but their stream is still closed.
                        Parser parser = ParseUtils.getParser(new File(zipData.getName()), tikaConfig);
                        if (parser != null) {
                            try {
                                BodyContentHandler handler = new BodyContentHandler();
                                parser.parse(zipData.getInput(), handler, outputText.getMetadata(), new ParseContext());
                                outputText = merge(outputText);
                                // Parsed text is stored under the rich-text item name taken from
                                // fileMap. If that field already has text, the new text is
                                // appended after FILE_SPLIT_LINE, so one field can hold several
                                // attachments.
                                if (outputText.getMetadata().get(field) == null) {
                                    outputText.getMetadata().add(field, handler.toString());
                                } else {
                                    StringBuffer text = new StringBuffer(outputText.getMetadata().get(field));
                                    outputText.getMetadata().remove(field);
                                    outputText.getMetadata().add(field, text.append(RivuDataContext.FILE_SPLIT_LINE).append(handler.toString()).toString());
                                    text = null;
                                }

                            } catch (Exception ex) {
                                // A failed parse is only logged, and that attachment's text is
                                // left out.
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
                    if (zipData.getZipFile() != null) {
                        zipData.getZipFile().close();
                    }
                }
            }
        }
        if (outputText != null && outputText.getMetadata() != null) {
            // This keeps "files" a digit string on every returned document: "0" is added when the
            // key is missing or not numeric, as for documents with no attachments.
            if (outputText.getMetadata().get("files") == null || !outputText.getMetadata().get("files").matches("[\\d]{1,}")) {
                outputText.getMetadata().add("files", "0");
            }
        }

        return outputText;
    }

    @Override
    public void updateTask() {
        ((CrawlTask) job.getCrawltask()).setNativexml(String.valueOf(docindex));
    }
}
