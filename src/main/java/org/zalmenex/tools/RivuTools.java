package org.zalmenex.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.utils.ParseUtils;
import org.quartz.CronExpression;
import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.resource.Resource;
import org.zalmenex.web.model.TaskPlanConfigure;

/**
 * Static helpers: digests and ids, cron times of task plans, parameter placeholders, date text,
 * document parsing and Java serialization.
 */
public class RivuTools {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Placeholders such as {username}, the same form the search handler and logic databases use.
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile("\\{([\\w\\.\\_\\-]*?)\\}");

	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lowercase hex digits. Stored password hashes use
	 * this form.
	 */
	public static String md5(String text) {
		try {
			// Fixing UTF-8 gives the same digest whatever the platform charset; text must not be
			// null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// A byte is signed and >> keeps the sign, so the mask is needed. For 0xA5 (-91),
				// -91 >> 4 is -6 and -6 & 0x0f is 10, giving "a"; the low half gives "5".
				hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so neither exception is expected.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The document id of a source text (path and modification time): its MD5, so the same text
	 * always gives the same id.
	 */
	public static String getId(String text) {
		return md5(text);
	}

	/**
	 * A dotted IPv4 address as a number, e.g. 192.168.0.1 gives 3232235521.
	 */
	public static long ipToLong(String ip) {
		// split takes a regex, so the dot is escaped; a bare "." would match every character.
		String[] parts = ip.trim().split("\\.");
		long value = 0;
		for (String part : parts) {
			// Each part takes the next 8 bits: ((192*256+168)*256+0)*256+1 = 3232235521. Only a
			// part's low 8 bits count, so 257 counts as 1.
			value = (value << 8) | (Long.parseLong(part.trim()) & 0xff);
		}
		return value;
	}

	/**
	 * The first time after from that the cron string fires, or null when the string is not a
	 * valid cron expression.
	 */
	public static Date getFinalFireTime(String cron, Date from) {
		try {
			return new CronExpression(cron).getNextValidTimeAfter(from);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cron expression of a task plan. An invalid string gives an IllegalArgumentException.
	 */
	public static CronExpression getFireTime(String cron) {
		try {
			return new CronExpression(cron);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The cron string of a task plan: every day at rhours:rmin, e.g. 8 and 30 give
	 * "0 30 8 * * ?". The repeat within the day is handled by the crawl job. An empty hour or
	 * minute counts as 0.
	 */
	public static String convertCrond(TaskPlanConfigure plan) {
		// Quartz fields run seconds, minutes, hours, day of month, month, day of week. One of the
		// two day fields must be "?".
		return new StringBuilder("0 ").append(cronValue(plan.getRmin())).append(" ")
				.append(cronValue(plan.getRhours())).append(" * * ?").toString();
	}

	private static String cronValue(String value) {
		// parseInt turns "08" into "8" and throws NumberFormatException on other text. An hour
		// such as 25 fails only when the cron string is parsed.
		return value != null && value.trim().length() > 0 ? String.valueOf(Integer
				.parseInt(value.trim())) : "0";
	}

	/**
	 * Replaces each {name} in the text with the value of name in the map. Names not in the map are
	 * left as they are.
	 */
	public static String findParam(String text, Map<String, String> params) {
		if (text == null || params == null) {
			return text;
		}
		Matcher matcher = PARAM_PATTERN.matcher(text);
		StringBuffer strb = new StringBuffer();
		while (matcher.find()) {
			String value = params.get(matcher.group(1));
			// quoteReplacement keeps '$' and '\' in values literal. An unknown name is put back as
			// its whole {name}.
			matcher.appendReplacement(strb, Matcher.quoteReplacement(value != null ? value
					: matcher.group()));
		}
		matcher.appendTail(strb);
		return strb.toString();
	}

	/**
	 * The date as yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatDate(Date date) {
		// A new format each call, since SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * True for the field that the generated schema always declares itself (id, the unique key),
	 * ignoring case.
	 */
	public static boolean isSystemField(String name) {
		return name != null && "id".equalsIgnoreCase(name.trim());
	}

	/**
	 * Parses the stream with the parser chosen for the file name, putting the metadata into out and
	 * the body text into out's text.
	 */
	public static void parse(String fileName, InputStream input, OutputTextFormat out)
			throws Exception {
		Parser parser = ParseUtils.getParser(new File(fileName), Resource.tikaConfig);
		// With no parser for the name, out is left unchanged.
		if (parser != null) {
			// -1 lifts the handler's default write limit, so long documents are not cut off with
			// an error.
			BodyContentHandler handler = new BodyContentHandler(-1);
			// input is left open; the caller closes it.
			parser.parse(input, handler, out.getMetadata(), new ParseContext());
			out.setText(handler.toString());
		}
	}

	/**
	 * Java serialization of the object.
	 */
	public static byte[] toBytes(Object data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try {
			out.writeObject(data);
		} finally {
			// Closing flushes the stream's buffer, so it must come before toByteArray.
			out.close();
		}
		return bytes.toByteArray();
	}

	/**
	 * The object serialized in the bytes.
	 */
	public static Object toObject(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
