/*
 * Runs one step of a transaction. When function is set, it looks up that function in the running
 * application through the engine in Context and runs it. Otherwise it finds a public static method
 * of class atc whose Named value, or method name if unnamed, equals name. It then builds the
 * arguments from the paras and from Context, invokes the method, and logs the result. Anything the
 * atom throws is unwrapped and rethrown as it is.
 */
package mirevel.engine.tags.action;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import mirevel.annotations.Init;
import mirevel.annotations.Optional;
import mirevel.context.Context;
import mirevel.engine.AppEngine;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.tpel.Step;

/** Calls an atom (a static method of atc named name) with its paras, or a function of the application. */
public class Action implements Step {
	private String atc;
	private String name;
	private String function;
	private final List<Para> paras = new ArrayList<Para>();

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void addPara(Para para) {
		paras.add(para);
	}

	public void run() throws Exception {
		if (function != null) {
			// The application is found by the name stored in the current Msg, so functions come
			// from the same application as the running transaction.
			Context.getInstance(AppEngine.class).getApp(Msg.getAppName()).getFunction(function).run();
			return;
		}
		Method atom = atom();
		Object[] args = new Object[atom.getParameterTypes().length];
		for (int i = 0; i < args.length; i++) {
			// Example: for f(@Named("acct") String a, DBUtil db, Para[] all), a gets the value of
			// the para named acct, db gets the DBUtil from Context, and all gets every para in
			// order.
			args[i] = arg(atom.getParameterTypes()[i], atom.getParameterAnnotations()[i]);
		}
		try {
			Object ret = atom.invoke(null, args);
			Log.info("原子[%s.%s]返回[%s]", atc, name, ret);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			// Errors are rethrown as well, so the caller sees the atom's own throwable rather than
			// InvocationTargetException.
			throw (Error) e.getCause();
		}
	}

	private Method atom() throws ClassNotFoundException, NoSuchMethodException {
		for (Method m : Class.forName(atc).getMethods()) {
			Named named = m.getAnnotation(Named.class);
			// getMethods yields only public methods; if several match, the first in reflection
			// order is used.
			if (Modifier.isStatic(m.getModifiers()) && name.equals(named != null ? named.value() : m.getName())) {
				return m;
			}
		}
		throw new NoSuchMethodException(atc + "." + name);
	}

	private Object arg(Class type, Annotation[] annotations) throws Exception {
		Named named = find(annotations, Named.class);
		if (named == null) {
			// A parameter without Named gets all paras when its type is Para[], and otherwise the
			// instance for its type.
			return type == Para[].class ? paras.toArray(new Para[0]) : instance(type);
		}
		for (Para para : paras) {
			// The first para with a matching name wins.
			if (named.value().equals(para.getName())) {
				return para.getValue();
			}
		}
		// A missing para is an error unless the parameter also carries Optional, in which case it
		// gets null; for a primitive parameter that null then fails at invoke.
		if (find(annotations, Optional.class) == null) {
			throw new IllegalArgumentException(String.format("原子[%s]缺少参数[%s]", name, named.value()));
		}
		return null;
	}

	private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
		for (Annotation a : annotations) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
		}
		return null;
	}

	/** The Context's instance of type, else one made once: @Inject filled from Context, @Init run, kept in the prototype. */
	private static synchronized Object instance(Class type) throws Exception {
		Object o = Context.getInstance(type);
		if (o != null) {
			return o;
		}
		// The public no-argument constructor is used, and synchronized keeps two threads from each
		// creating an instance of the same type.
		o = type.newInstance();
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(Inject.class)) {
				f.setAccessible(true);
				// Only fields declared on the type itself are injected, and when Context has no
				// instance for a field's type, that field is set to null.
				f.set(o, Context.getInstance(f.getType()));
			}
		}
		for (Method m : type.getMethods()) {
			if (m.isAnnotationPresent(Inject.class)) {
				Object[] args = new Object[m.getParameterTypes().length];
				for (int i = 0; i < args.length; i++) {
					args[i] = Context.getInstance(m.getParameterTypes()[i]);
				}
				m.invoke(o, args);
			}
		}
		// Init methods run after all field and method injection.
		for (Method m : type.getMethods()) {
			if (m.isAnnotationPresent(Init.class)) {
				m.invoke(o);
			}
		}
		// Kept in the shared prototype, so every later lookup on any thread reuses this instance.
		Context.getPrototype().setInstance(type, o);
		return o;
	}
}
