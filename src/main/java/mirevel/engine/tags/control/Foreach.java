package mirevel.engine.tags.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.common.base.Supplier;

import mirevel.engine.context.Etf;
import mirevel.engine.tpel.Step;

/** Runs its steps once for each row its supplier answers, with the row put into the ETF. */
public class Foreach implements Step {
	private Supplier supplier;
	private final List<Step> steps = new ArrayList<Step>();

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void addStep(Step step) {
		steps.add(step);
	}

	public void run() throws Exception {
		Iterator rows = (Iterator) supplier.get();
		if (rows == null) {
			throw new IllegalStateException("foreach 取数失败: " + supplier);
		}
		while (rows.hasNext()) {
			Etf.insert2Etf((Map) rows.next());
			for (Step step : steps) {
				step.run();
			}
		}
	}
}
