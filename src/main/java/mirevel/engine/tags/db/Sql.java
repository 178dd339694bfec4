/*
 * Holds a named SQL template and renders it into executable text on demand. get makes two passes.
 * The first replaces each ${key} with the raw Msg value. The second hands the text to SqlParser,
 * whose tokens name a Msg node with an optional JDBC type, e.g. "amt:INTEGER", and render a SQL
 * literal. A missing value throws RuntimeException, so no partial SQL is returned. The handlers
 * are static and shared by every instance.
 */
package mirevel.engine.tags.db;

import com.google.common.base.Supplier;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.ibatis.parsing.GenericTokenParser;
import org.apache.ibatis.parsing.TokenHandler;
import org.apache.ibatis.type.JdbcType;

import mirevel.db.parsing.SqlParser;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;

public class Sql implements Supplier<String> {
	private String sql;
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	@Override
	public String get() {
		// ${} values go in verbatim, without quoting, before the second pass parses the text.
		final String sql = new GenericTokenParser("${", "}", simpleHandler).parse(this.sql);
		final String retsql = new SqlParser(tokenHandler).parse(sql);
		Log.info("sql name : %s", name);
		return retsql;
	}

	/**
	 * Parses a yyyyMMdd value and renders it as a quoted java.sql.Date literal in yyyy-mm-dd form.
	 * A parse failure is logged and then rethrown as RuntimeException.
	 */
	private static final JdbcTypeConvertor dateConvertor = new JdbcTypeConvertor() {
		@Override
		public String convert(String v) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			try {
				return "'" + new Date(df.parse(v).getTime()) + "'";
			} catch (ParseException e) {
				Log.error(e, "日期格式不合法!%s", v);
			}
			throw new RuntimeException("日期格式不合法:" + v);
		}
	};
	/**
	 * 通过Msg取值
	 */
	private static TokenHandler simpleHandler = new TokenHandler() {
		public String handleToken(String content) {
			final String v = Msg.get(content);
			if (v == null) {
				Log.error("取ETF树中:[%s]  节点失败", content);
				throw new RuntimeException("取ETF节点失败:" + content);
			}
			return v;
		}

	};

	private static TokenHandler tokenHandler = new TokenHandler() {

		public String handleToken(String content) {
			// "amt:INTEGER" yields node amt and type INTEGER. Without a colon the whole content is
			// the node and the type is null, which means VARCHAR.
			final String node = extractPropertyName(content);
			final String jdbcType = extractJdbcType(content);
			final String v = Msg.get(node);
			if (v == null) {
				Log.error("取ETF树中:[%s]  节点失败", node);
				throw new RuntimeException("取ETF节点失败:" + content);
			}
			return convertType(v, resolveJdbcType(jdbcType));
		}

		private String convertType(String v, JdbcType type) {
			switch (type) {
			case INTEGER:
				// The value is normalized through BigDecimal and left unquoted, e.g. " 12.50 "
				// becomes 12.50. Non-numeric text throws NumberFormatException.
				return new BigDecimal(v.trim()).toPlainString();
			case VARCHAR:
				// quotes inside the value are doubled so it stays one SQL literal
				return "'" + StringEscapeUtils.escapeSql(v) + "'";
			case DATE:
				return dateConvertor.convert(v);
			// Any other JDBC type is quoted as VARCHAR.
			default:
				return convertType(v, JdbcType.VARCHAR);
			}
		}

		// The alias must match an enum constant exactly, so "integer" fails while "INTEGER" works.
		protected JdbcType resolveJdbcType(String alias) {
			if (alias == null) {
				return JdbcType.VARCHAR;
			} else {
				try {
					return JdbcType.valueOf(alias);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException("Error resolving JdbcType. Cause: " + e, e);
				}
			}
		}

		private String extractPropertyName(String property) {
			if (property.contains(":")) {
				// Colon and space are both delimiters, so "amt : DATE" still gives two tokens. Any
				// other count, e.g. "a:b:c", keeps the whole string as the name.
				StringTokenizer simpleJdbcTypeParser = new StringTokenizer(property, ": ");
				if (simpleJdbcTypeParser.countTokens() == 2) {

					return simpleJdbcTypeParser.nextToken();
				}

			}

			return property;
		}

		// Returns null in the same cases where extractPropertyName keeps the whole string.
		private String extractJdbcType(String property) {
			if (property.contains(":")) {
				StringTokenizer simpleJdbcTypeParser = new StringTokenizer(property, ": ");
				if (simpleJdbcTypeParser.countTokens() == 2) {
					simpleJdbcTypeParser.nextToken();
					return simpleJdbcTypeParser.nextToken();
				}
			}
			return null;
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Sql [name=");
		builder.append(name);
		builder.append(", sql=");
		builder.append(sql);
		builder.append("]");
		return builder.toString();
	}

	private interface JdbcTypeConvertor {
		String convert(String v);
	}
}
