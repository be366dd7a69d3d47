package org.zalmenex.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, for matching search history by pinyin. Lowercase syllables without
 * tones, the first reading of a character with several, and other characters unchanged.
 */
public class PinYinTools {

	/**
	 * Set up once in the static block below and shared by every call, so a change to it affects
	 * all conversions.
	 */
	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The syllable of a Chinese character, or null for any other character.
	 */
	private static String toPinyin(char c) {
		try {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// The library returns null for characters without a reading; an empty array is treated
			// the same.
			return pinyin != null && pinyin.length > 0 ? pinyin[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Thrown only for incompatible format settings; the character is then kept as it is.
			return null;
		}
	}

	/**
	 * Full pinyin: "中国ab" gives "zhongguoab" when joined, else "zhong guo ab" (each syllable and
	 * each run of other characters separated by a space).
	 */
	public static String converterToSpell(String text, boolean joined) {
		StringBuilder strb = new StringBuilder();
		boolean lastPinyin = false;
		// text must not be null.
		for (char c : text.toCharArray()) {
			String pinyin = toPinyin(c);
			// A space goes before each syllable, and after a syllable that other text follows, but
			// never next to an existing space. "ab中" gives "ab zhong", and "ab" stays one run.
			if (!joined && strb.length() > 0 && (pinyin != null || lastPinyin)
					&& strb.charAt(strb.length() - 1) != ' ' && c != ' ') {
				strb.append(' ');
			}
			strb.append(pinyin != null ? pinyin : String.valueOf(c));
			lastPinyin = pinyin != null;
		}
		return strb.toString();
	}

	/**
	 * The first letters of the syllables: "中国ab" gives "zgab".
	 */
	public static String converterToFirstSpell(String text) {
		StringBuilder strb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String pinyin = toPinyin(c);
			strb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return strb.toString();
	}
}
