// Stand-in for FudanNLP's edu.fudan.nlp.chinese.ner.TimeUnit: that library's POM cannot be resolved
// (its parent is not served), so this is a small class with only the member the project reads.
package edu.fudan.nlp.chinese.ner;

/**
 * One date/time expression found by TimeNormalizer.
 */
public class TimeUnit {

	/**
	 * The normalized time: "2012年3月5日", with "15时", "15时30分" or "15时30分20秒" appended when the
	 * expression gives a time of day.
	 */
	public String Time_Norm;

	public TimeUnit(String timeNorm) {
		this.Time_Norm = timeNorm;
	}
}
