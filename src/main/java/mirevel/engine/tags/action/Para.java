package mirevel.engine.tags.action;

import com.google.common.base.Supplier;

/** A parameter of an action: its value, or what its supplier answers. */
public class Para {
	private String name;
	private String value;
	private Supplier supplier;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getValue() {
		return supplier != null ? (String) supplier.get() : value;
	}
}
