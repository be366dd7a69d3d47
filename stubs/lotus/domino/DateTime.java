// Stand-in for lotus.domino.DateTime of the groupware server's client API, which cannot be had.
package lotus.domino;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date value of an item, with or without a time of day.
 */
public class DateTime {
	private Date date;
	private boolean dateOnly;

	DateTime(Date date, boolean dateOnly) {
		this.date = date;
		this.dateOnly = dateOnly;
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}

	/**
	 * yyyy-MM-dd, with HH:mm:ss when the value has a time of day.
	 */
	@Override
	public String toString() {
		return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
	}
}
