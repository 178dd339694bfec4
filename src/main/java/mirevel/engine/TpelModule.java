/*
 * Registers the parser rules that turn an application XML into objects: the root application, its
 * channels and transactions, and function, action, para and foreach elements at any depth.
 */
package mirevel.engine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mirevel.app.HttpChannel;
import mirevel.engine.tags.action.Action;
import mirevel.engine.tags.action.Para;
import mirevel.engine.tags.control.Foreach;
import mirevel.engine.tpel.TdApplication;
import mirevel.engine.tpel.TdTransaction;
import mirevel.parser.DigestParserBuilder;

/** The core tags of an application XML. */
public class TpelModule {
	/** Marks a module's method that configures the application parser. */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ConfigCTLParser {
	}

	@ConfigCTLParser
	public void tpel(DigestParserBuilder b) {
		b.pattern("application").objectCreate(TdApplication.class).setProperties();
		// setNext names the parent's method that receives the new object, so a channel is passed
		// to the application's addChannel.
		b.pattern("application/channel").objectCreate(HttpChannel.class).setProperties().setNext("addChannel");
		b.pattern("application/transaction").objectCreate(TdTransaction.class).setProperties().setNext("addTransaction");
		// A function is built as a TdTransaction as well, and Action later finds it through
		// getFunction.
		b.pattern("*/function").objectCreate(TdTransaction.class).setProperties().setNext("addFunction");
		b.pattern("*/action").objectCreate(Action.class).setProperties().setNext("addStep");
		b.pattern("*/para").objectCreate(Para.class).setProperties().setNext("addPara");
		// foreach has no setProperties, so its attributes are not copied onto the Foreach object.
		b.pattern("*/foreach").objectCreate(Foreach.class).setNext("addStep");
	}
}
