package mirevel.parser;

import java.io.File;
import java.io.IOException;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.xml.sax.SAXException;

/** Builds the rules of a commons-digester parser, pattern by pattern. */
public class DigestParserBuilder {
	private final Digester digester = new Digester();

	public PatternBuilder pattern(String pattern) {
		return new PatternBuilder(pattern);
	}

	public DigestParserBuilder config(ParserConfig config) {
		config.config(this);
		return this;
	}

	public Object parse(File file) throws IOException, SAXException {
		return digester.parse(file);
	}

	public class PatternBuilder {
		private final String pattern;
		private boolean textParam;

		PatternBuilder(String pattern) {
			this.pattern = pattern;
		}

		public PatternBuilder addRule(Rule rule) {
			digester.addRule(pattern, rule);
			return this;
		}

		public PatternBuilder objectCreate(Class c) {
			digester.addObjectCreate(pattern, c);
			return this;
		}

		public PatternBuilder setProperties() {
			digester.addSetProperties(pattern);
			return this;
		}

		/** The next callMethod takes the element's text as its one argument. */
		public PatternBuilder withTextParam() {
			textParam = true;
			return this;
		}

		public PatternBuilder callMethod(String name) {
			if (textParam) {
				digester.addCallMethod(pattern, name, 0);
			} else {
				digester.addCallMethod(pattern, name, 0, new Class[0]);
			}
			return this;
		}

		public PatternBuilder setNext(String method) {
			digester.addSetNext(pattern, method);
			return this;
		}

		/** At the end of the element, calls method(top) on the top of the named stack c.getName(). */
		public PatternBuilder contextSetNext(final Class c, final String method) {
			return addRule(new Rule() {
				public void end(String namespace, String name) throws Exception {
					MethodUtils.invokeMethod(digester.peek(c.getName()), method, digester.peek());
				}
			});
		}
	}
}
