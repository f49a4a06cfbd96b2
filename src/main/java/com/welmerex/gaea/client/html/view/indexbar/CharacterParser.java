/*
 * One shared instance holds one output format, which the private constructor sets once. getSelling
 * walks the text char by char and asks pinyin4j for each char's readings. It appends the first
 * reading, or the char itself when there is none.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Text to pinyin (pinyin4j): each Chinese character becomes its first reading in lower case
 * without tone; other characters stay.
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final CharacterParser instance_ = new CharacterParser();
	private final HanyuPinyinOutputFormat format_ = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format_.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format_.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance_;
	}

	/**
	 * @return the text's pinyin, such as "zhangsan" for 张三
	 */
	public String getSelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				// Latin letters or digits give no readings. A thrown format exception is treated
				// the same as no readings.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format_);
			} catch (Exception e) {
				// not a character with a reading
			}
			if (readings != null && readings.length > 0) {
				// A character with several readings always uses the first one listed.
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
