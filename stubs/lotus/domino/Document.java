// Stand-in for lotus.domino.Document of the groupware server's client API, which cannot be had.
// A document is a UTF-8 text file NAME.txt in a database folder, one item value a line:
//   Subject=Quarterly report        a text item; more lines of the same name add values
//   Amount:number=1250.5            a number item
//   Created:date=2024-03-01 09:30   a date item (yyyy-MM-dd, optionally HH:mm or HH:mm:ss)
//   Body:richtext=Some text         a rich text item; more lines of the same name add lines
// Lines starting with # are comments. Each file in the folder NAME/ beside the document is an
// attachment, listed as a $FILE item whose value is the file name, after the other items.
package lotus.domino;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A document read from its file each time its items are asked for.
 */
public class Document {
	private File file;

	Document(File file) {
		this.file = file;
	}

	/**
	 * 32 hex digits computed from the document's path under the data folder, so it stays the same
	 * from one session to the next.
	 */
	public String getUniversalID() throws NotesException {
		String path = file.getAbsolutePath();
		String root = Session.dataFolder().getAbsolutePath();
		path = path.startsWith(root) ? path.substring(root.length()) : path;
		try {
			StringBuilder id = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(path.replace('\\', '/').getBytes("UTF-8"))) {
				id.append(String.format("%02X", b));
			}
			return id.toString();
		} catch (Exception e) {
			throw new NotesException(e.toString());
		}
	}

	/**
	 * The items of the file in their order, then one $FILE item an attachment.
	 */
	public Vector getItems() throws NotesException {
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		int lineNo = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					lineNo++;
					int eq = line.indexOf('=');
					if (line.trim().length() == 0 || line.trim().startsWith("#") || eq < 0) {
						continue;
					}
					String[] key = line.substring(0, eq).trim().split(":", 2);
					String type = key.length > 1 ? key[1].trim().toLowerCase() : "text";
					Item item = items.get(key[0].toLowerCase());
					if (item == null) {
						item = new Item(key[0], typeOf(type));
						items.put(key[0].toLowerCase(), item);
					}
					item.add(value(item.getType(), line.substring(eq + 1).trim()));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new NotesException("Document " + file + " cannot be read: " + e);
		} catch (ParseException e) {
			throw new NotesException("Document " + file + " line " + lineNo + ": " + e.getMessage());
		}
		Vector result = new Vector(items.values());
		File[] files = attachmentFolder().listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File attached : files) {
				if (attached.isFile()) {
					Item item = new Item("$FILE", Item.ATTACHMENT);
					item.add(attached.getName());
					result.add(item);
				}
			}
		}
		return result;
	}

	private static int typeOf(String type) throws ParseException {
		if (type.equals("text")) {
			return Item.TEXT;
		} else if (type.equals("number")) {
			return Item.NUMBERS;
		} else if (type.equals("date")) {
			return Item.DATETIMES;
		} else if (type.equals("richtext")) {
			return Item.RICHTEXT;
		}
		throw new ParseException("unknown item type " + type, 0);
	}

	private static Object value(int type, String text) throws ParseException {
		if (type == Item.NUMBERS) {
			try {
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				throw new ParseException("not a number: " + text, 0);
			}
		} else if (type == Item.DATETIMES) {
			for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				try {
					Date date = format.parse(text);
					if (format.format(date).length() == text.length()) {
						return new DateTime(date, pattern.length() == 10);
					}
				} catch (ParseException e) {
				}
			}
			throw new ParseException("not a date: " + text, 0);
		}
		return text;
	}

	private File attachmentFolder() {
		return new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - 4));
	}

	/**
	 * The attachment of that file name, or null when the document has none of that name.
	 */
	public EmbeddedObject getAttachment(String name) throws NotesException {
		File attached = new File(attachmentFolder(), name);
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && attached.isFile() ? new EmbeddedObject(attached) : null;
	}

	/**
	 * True when an item of that name (case ignored) has a value whose text is the value.
	 */
	boolean hasValue(String name, String value, boolean ignoreCase) throws NotesException {
		for (Object o : getItems()) {
			Item item = (Item) o;
			if (item.getName().equalsIgnoreCase(name)) {
				for (Object v : item.getValues()) {
					String text = v instanceof Double ? Item.format((Double) v) : String.valueOf(v);
					if (ignoreCase ? text.equalsIgnoreCase(value) : text.equals(value)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
