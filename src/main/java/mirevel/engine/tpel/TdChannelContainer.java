/*
 * Maps channel names to IChannel objects, and getChannel throws IllegalArgumentException for an
 * unknown name instead of returning null.
 */
package mirevel.engine.tpel;

import java.util.HashMap;
import java.util.Map;

import mirevel.app.IChannel;

/** The channels of an application by name. */
public class TdChannelContainer {
	private final Map<String, IChannel> channels = new HashMap<String, IChannel>();

	public void addChannel(String name, IChannel channel) {
		// A channel added under a name already present replaces the old one.
		channels.put(name, channel);
	}

	public IChannel getChannel(String name) {
		IChannel channel = channels.get(name);
		if (channel == null) {
			throw new IllegalArgumentException("渠道未定义: " + name);
		}
		return channel;
	}
}
