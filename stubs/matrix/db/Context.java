// Stand-in for the ENOVIA kernel's matrix.db.Context: an in-memory database of the records loaded from a data file.
package matrix.db;

import com.dassault_systemes.i3dx.lwc.LWCServices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Context {

	public static class TransactionParams {
		private final Map<String, Object> data = new HashMap<>();

		public Map<String, Object> getData() {
			return data;
		}
	}

	private static final Pattern RELATION = Pattern.compile("(to|from)\\[(.+)\\]\\.physicalid");
	private static final Pattern KIND_OF = Pattern.compile("type\\.kindof\\[(.+)\\]");
	private static final Pattern END = Pattern.compile("(to|from)(?:\\.(.+))?");

	private final List<Map<String, String>> records = new ArrayList<>();
	private final TransactionParams transactionParams = new TransactionParams();
	public final Map<String, Object> cache = new HashMap<>();
	public final Map<String, String> rpe = new HashMap<>();
	public LWCServices.AuthoringMode authoringMode = LWCServices.AuthoringMode.AUTHORING;
	public int pushed;

	public Context(String data) {
		for (String line : data.split("\n")) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].isEmpty() || fields[0].startsWith("#")) continue;
			Map<String, String> record = new LinkedHashMap<>();
			record.put("kind", fields[0]);
			for (int i = 1; i < fields.length; i++) {
				String[] pair = fields[i].split("=", 2);
				record.put(pair[0], pair[1]);
			}
			records.add(record);
		}
	}

	public String getTenant() {
		return null;
	}

	public TransactionParams getTransactionParams() {
		return transactionParams;
	}

	/**
	 * In this stub, start opens no transaction and abort rolls nothing back, unlike the kernel
	 * Context, where start begins a transaction and abort undoes its changes.
	 */
	public void start(boolean update) {
	}

	public boolean commitWithCheck() {
		return true;
	}

	public void abort() {
	}

	private Map<String, String> lookup(String kind, String id) {
		String key = "bus".equals(kind) || "connection".equals(kind) ? "physicalid" : "name";
		for (Map<String, String> record : records) {
			if (kind.equals(record.get("kind")) && id.equals(record.get(key))) return record;
		}
		return null;
	}

	Map<String, String> find(String kind, String id) throws MatrixException {
		Map<String, String> record = lookup(kind, id);
		if (null == record) throw new MatrixException("Error: no " + kind + " " + id);
		return record;
	}

	StringList select(String kind, String id, String select) throws MatrixException {
		Map<String, String> record = find(kind, id);
		StringList values = new StringList();
		Matcher relation = RELATION.matcher(select);
		Matcher kindOf = KIND_OF.matcher(select);
		Matcher end = END.matcher(select);
		if ("bus".equals(kind) && kindOf.matches()) {
			String type = record.get("type");
			while (null != type && !type.equals(kindOf.group(1))) {
				Map<String, String> definition = lookup("type", type);
				type = null == definition ? null : definition.get("derived");
			}
			values.add(null != type ? "TRUE" : "FALSE");
		} else if ("bus".equals(kind) && relation.matches()) {
			for (Map<String, String> connection : records) {
				if ("connection".equals(connection.get("kind")) && relation.group(2).equals(connection.get("type"))
						&& id.equals(connection.get(relation.group(1)))) values.add(connection.get("physicalid"));
			}
		} else if ("connection".equals(kind) && end.matches()) {
			// a bare end gives the object's type, name and revision
			Map<String, String> bus = find("bus", record.get(end.group(1)));
			values.add(null == end.group(2) ? bus.get("type") + " " + bus.get("name") + " " + bus.get("revision") : bus.get(end.group(2)));
		} else if ("bus".equals(kind) && "revisions".equals(select)) {
			records.stream()
					.filter(bus -> "bus".equals(bus.get("kind")) && record.get("type").equals(bus.get("type")) && record.get("name").equals(bus.get("name")))
					.sorted(Comparator.comparing((Map<String, String> bus) -> Integer.valueOf(bus.get("majororder")))
							.thenComparing(bus -> Integer.valueOf(bus.get("minororder"))))
					.forEach(bus -> values.add(bus.get("physicalid")));
		} else if (record.containsKey(select)) {
			values.add(record.get(select));
		}
		return values;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Map<String, String> record : records) {
			record.forEach((key, value) -> text.append("kind".equals(key) ? value : " " + key + "=" + value));
			text.append('\n');
		}
		return text.toString();
	}
}
