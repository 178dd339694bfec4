package mirevel.app;

public interface IChannel {
	/** Sends the ETF over the channel and takes the answer into it. */
	void run() throws Exception;
}
