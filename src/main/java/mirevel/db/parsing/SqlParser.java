/*
 * Replaces each #{...} token in a string with what the handler returns for the text between the
 * braces.
 */
package mirevel.db.parsing;

import org.apache.ibatis.parsing.GenericTokenParser;
import org.apache.ibatis.parsing.TokenHandler;

public class SqlParser {
	private final GenericTokenParser parser;

	public SqlParser(TokenHandler handler) {
		this.parser = new GenericTokenParser("#{", "}", handler);
	}

	public String parse(String s) {
		return parser.parse(s);
	}
}
