/*
 * Holds one application's transactions keyed by code and its functions keyed by name. It also
 * registers a TdChannelContainer as a DynObject instance at construction, and addChannel reaches
 * that instance through getInstance. Both lookups go through one helper that throws instead of
 * returning null.
 */
package mirevel.engine.tpel;

import java.util.HashMap;
import java.util.Map;

import mirevel.app.HttpChannel;
import mirevel.core.DynObject;

/** An application: its channels, its transactions by code and its functions by name. */
public class TdApplication extends DynObject {
	private String name;
	private final Map<String, TdTransaction> transactions = new HashMap<String, TdTransaction>();
	private final Map<String, TdTransaction> functions = new HashMap<String, TdTransaction>();

	/**
	 * addChannel fetches this container by its class, so it relies on the instance being set here.
	 */
	public TdApplication() {
		setInstance(TdChannelContainer.class, new TdChannelContainer());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A transaction with a code already present replaces the earlier one, and addFunction does the
	 * same by name, because both use HashMap.put.
	 */
	public void addTransaction(TdTransaction t) {
		transactions.put(t.getCode(), t);
	}

	public void addFunction(TdTransaction f) {
		functions.put(f.getName(), f);
	}

	public void addChannel(HttpChannel channel) {
		getInstance(TdChannelContainer.class).addChannel(channel.getName(), channel);
	}

	public TdTransaction getTransaction(String code) {
		return get(transactions, code, "交易");
	}

	public TdTransaction getFunction(String name) {
		return get(functions, name, "函数");
	}

	/**
	 * A missing key raises IllegalArgumentException naming the application, the kind looked up and
	 * the key.
	 */
	private TdTransaction get(Map<String, TdTransaction> map, String key, String what) {
		TdTransaction t = map.get(key);
		if (t == null) {
			throw new IllegalArgumentException(String.format("应用[%s]未定义%s[%s]", name, what, key));
		}
		return t;
	}
}
