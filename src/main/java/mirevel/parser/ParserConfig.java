/*
 * Callback that adds its rules to a DigestParserBuilder, which DigestParserBuilder.config invokes.
 */
package mirevel.parser;

public interface ParserConfig {
	void config(DigestParserBuilder builder);
}
