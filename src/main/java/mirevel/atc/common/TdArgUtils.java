package mirevel.atc.common;

import org.apache.commons.lang.StringUtils;

import mirevel.engine.context.Etf;

public class TdArgUtils {
	public static String getStringNotNull(String s) {
		if (StringUtils.isEmpty(s)) {
			throw new IllegalArgumentException("参数为空");
		}
		return s;
	}

	/** The ETF value of name, null when it is missing or empty. */
	public static String getStringNull(String name) {
		String v = Etf.getChildValue(name);
		return StringUtils.isEmpty(v) ? null : v;
	}
}
