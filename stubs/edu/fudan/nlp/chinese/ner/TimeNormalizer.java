// Stand-in for FudanNLP's edu.fudan.nlp.chinese.ner.TimeNormalizer: that library's POM cannot be
// resolved (its parent is not served), so this is a small rule-based normaliser of Chinese date and
// time expressions with only the members the project calls. It needs no model file.
package edu.fudan.nlp.chinese.ner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds absolute date expressions in a text and normalizes each one into a TimeUnit. Understood
 * forms: "2012年3月5日" (also 号 for 日, a two-digit year, or no year, which means this year),
 * "2012年3月", "2012年", "2012-3-5" (also with / or .), each optionally followed by a time of
 * day such as "下午3点", "15时30分", "3点20分10秒" or "15:30:00". A missing month or day counts
 * as the first; 下午, 晚上 and the like move hours before 12 into the afternoon.
 */
public class TimeNormalizer {

	private static final Pattern PATTERN = Pattern.compile("(?:(\\d{4})\\s*[-/.]\\s*(\\d{1,2})\\s*[-/.]\\s*(\\d{1,2})"
			+ "|(?:(\\d{4}|\\d{2})\\s*年\\s*)?(\\d{1,2})\\s*月\\s*(?:(\\d{1,2})\\s*[日号])?"
			+ "|(\\d{4})\\s*年)"
			+ "(?:\\s*(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|晚间|夜里|夜间)?\\s*(\\d{1,2})\\s*"
			+ "(?:[点时]\\s*(?:(\\d{1,2})\\s*分\\s*(?:(\\d{1,2})\\s*秒)?)?|[:：]\\s*(\\d{1,2})(?:\\s*[:：]\\s*(\\d{1,2}))?))?");

	private TimeUnit[] timeUnit = new TimeUnit[0];

	/**
	 * The path of the original's model file; it is not needed here.
	 */
	public TimeNormalizer(String path) {
	}

	/**
	 * Finds the expressions in the text, in the order they appear, and keeps them for getTimeUnit.
	 * Expressions naming an impossible month, day or time are left out.
	 */
	public TimeUnit[] parse(String target) {
		List<TimeUnit> units = new ArrayList<TimeUnit>();
		if (target != null) {
			Matcher m = PATTERN.matcher(target);
			while (m.find()) {
				int year;
				int month;
				int day;
				if (m.group(1) != null) {
					year = Integer.parseInt(m.group(1));
					month = Integer.parseInt(m.group(2));
					day = Integer.parseInt(m.group(3));
				} else if (m.group(5) != null) {
					year = m.group(4) != null ? Integer.parseInt(m.group(4)) : Calendar.getInstance().get(Calendar.YEAR);
					month = Integer.parseInt(m.group(5));
					day = m.group(6) != null ? Integer.parseInt(m.group(6)) : 1;
				} else {
					year = Integer.parseInt(m.group(7));
					month = 1;
					day = 1;
				}
				if (year < 100) {
					year += year <= 50 ? 2000 : 1900;
				}
				if (month < 1 || month > 12 || day < 1 || day > 31) {
					continue;
				}
				StringBuilder norm = new StringBuilder().append(year).append("年").append(month).append("月").append(day).append("日");
				if (m.group(9) != null) {
					int hour = Integer.parseInt(m.group(9));
					String period = m.group(8);
					if (period != null && hour < 12 && (period.equals("下午") || period.equals("傍晚") || period.startsWith("晚") || period.startsWith("夜") || (period.equals("中午") && hour < 11))) {
						hour += 12;
					}
					String minute = m.group(10) != null ? m.group(10) : m.group(12);
					String second = m.group(11) != null ? m.group(11) : m.group(13);
					if (hour > 24 || (minute != null && Integer.parseInt(minute) > 59) || (second != null && Integer.parseInt(second) > 59)) {
						continue;
					}
					norm.append(hour).append("时");
					if (minute != null) {
						norm.append(Integer.parseInt(minute)).append("分");
						if (second != null) {
							norm.append(Integer.parseInt(second)).append("秒");
						}
					}
				}
				units.add(new TimeUnit(norm.toString()));
			}
		}
		timeUnit = units.toArray(new TimeUnit[units.size()]);
		return timeUnit;
	}

	/**
	 * The expressions found by the last parse; empty before the first.
	 */
	public TimeUnit[] getTimeUnit() {
		return timeUnit;
	}
}
