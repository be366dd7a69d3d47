// Stand-in for lotus.domino.Item of the groupware server's client API, which cannot be had. The type
// numbers are those of the real API. Items are read from a document's file (see Document).
package lotus.domino;

import java.util.Vector;

/**
 * A named item of a document: text values, numbers, dates, one rich text, or an attachment's name.
 */
public class Item {
	public static final int RICHTEXT = 1;
	public static final int NUMBERS = 768;
	public static final int DATETIMES = 1024;
	public static final int ATTACHMENT = 1084;
	public static final int TEXT = 1280;

	private String name;
	private int type;
	private Vector values = new Vector();

	Item(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Adds a value; the lines of a rich text item make one text.
	 */
	void add(Object value) {
		if (type == RICHTEXT && values.size() > 0) {
			values.set(0, values.get(0) + "\n" + value);
		} else {
			values.add(value);
		}
	}

	static String format(Double number) {
		return number == Math.rint(number) && !Double.isInfinite(number) ? String.valueOf(number.longValue()) : number.toString();
	}

	public String getName() throws NotesException {
		return name;
	}

	public int getType() throws NotesException {
		return type;
	}

	/**
	 * The values: String for text, rich text and attachments, Double for numbers, DateTime for dates.
	 */
	public Vector getValues() throws NotesException {
		return new Vector(values);
	}

	/**
	 * The first value as text (a rich text's whole text, an attachment's file name).
	 */
	public String getValueString() throws NotesException {
		Object first = values.isEmpty() ? "" : values.get(0);
		return first instanceof Double ? format((Double) first) : first.toString();
	}

	/**
	 * The first number, rounded; 0 when the item holds no number.
	 */
	public int getValueInteger() throws NotesException {
		return type == NUMBERS && !values.isEmpty() ? (int) Math.round((Double) values.get(0)) : 0;
	}

	/**
	 * The first number; 0 when the item holds no number.
	 */
	public double getValueDouble() throws NotesException {
		return type == NUMBERS && !values.isEmpty() ? (Double) values.get(0) : 0;
	}

	/**
	 * The first date, or null when the item holds no date.
	 */
	public DateTime getDateTimeValue() throws NotesException {
		return type == DATETIMES && !values.isEmpty() ? (DateTime) values.get(0) : null;
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
