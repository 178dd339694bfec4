/*
 * Gives indexed access to query rows; an index outside 0 to size()-1 throws, and an unknown column
 * yields null.
 */
package mirevel.db;

import java.util.HashMap;
import java.util.List;

public class TdResultSet {
	private final List<HashMap<String, String>> records;

	public TdResultSet(List<HashMap<String, String>> records) {
		this.records = records;
	}

	public int size() {
		return records.size();
	}

	public HashMap<String, String> getRecord(int i) {
		return records.get(i);
	}

	public String getValue(int i, String column) {
		return records.get(i).get(column);
	}
}
