/*
 * Holds the code, name and ordered steps of a transaction or function. It is itself a Step, so it
 * can be run wherever a step is.
 */
package mirevel.engine.tpel;

import java.util.ArrayList;
import java.util.List;

import mirevel.core.DynObject;

/** A transaction, or a function, of an application: its steps. */
public class TdTransaction extends DynObject implements Step {
	private String code;
	private String name;
	private final List<Step> steps = new ArrayList<Step>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addStep(Step step) {
		steps.add(step);
	}

	/**
	 * Steps run in the order they were added, and the first exception stops the rest and
	 * propagates to the caller.
	 */
	public void run() throws Exception {
		for (Step step : steps) {
			step.run();
		}
	}
}
