/*
 * Converts Chinese characters in a string to pinyin with pinyin4j and joins the results, keeping
 * other text in place.
 */
package mirevel.atc.util;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Joiner;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HZ2PYUtil {
	/** Each Chinese character to its toneless lower-case pinyin, runs of other characters kept, joined by deli. */
	public static String HZ2PYByPinyin4j(String src, String deli) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes nv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> parts = new ArrayList<String>();
		StringBuilder other = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = pinyin(c, format);
			// pinyin4j gives no reading for non-Chinese characters, so those characters are
			// collected into one part until a Chinese character or the end of the string flushes
			// them.
			if (py == null || py.length == 0) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				parts.add(other.toString());
				other.setLength(0);
			}
			// Only the first reading of a character with several readings is used. Example with
			// deli "-": "ab中c" gives the parts "ab", "zhong" and "c", which join to "ab-zhong-c".
			parts.add(py[0]);
		}
		if (other.length() > 0) {
			parts.add(other.toString());
		}
		return Joiner.on(deli).join(parts);
	}

	private static String[] pinyin(char c, HanyuPinyinOutputFormat format) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalArgumentException(e);
		}
	}
}
