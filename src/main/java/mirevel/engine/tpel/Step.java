package mirevel.engine.tpel;

/** One step of a transaction. */
public interface Step {
	void run() throws Exception;
}
