// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see McApi).
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CuException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory resources of the stand-in: rows of attributes per resource class, the select
 * string evaluator, and the loader of the initial rows.
 * <p>
 * The data file named by the system property {@value #DATA_PROPERTY} holds lines of
 * {@code name = value} ({@code #} starts a comment):
 * <ul>
 * <li>{@code <class>.<row>.<attribute> = value}, or {@code <class>.<row> = attribute = value;
 * attribute = value ...}: an initial row; rows keep the order of their numbers.</li>
 * <li>{@code <class>.each.<attribute> = value}: a value every initial row of the class gets
 * unless it sets it.</li>
 * <li>{@code <class>.key = <attribute>}: the integer attribute that names a resource; a create
 * that leaves it out or gives -1 gets the lowest free number.</li>
 * <li>{@code <class>.keyParity = <attribute>}: a number given that way has the parity of this
 * attribute of the new row (e.g. the rank group).</li>
 * <li>{@code <class>.default.<attribute> = value}: a value every created row gets unless the
 * create sets it.</li>
 * </ul>
 * A value is {@code "text"}, an integer (decimal or 0x hex; outside 32 bits it is kept as text) or
 * {@code [v1, v2, ...]}. A class name is the part up to the second dot, e.g. IBM.EssRank.
 */
final class McRegistry {

	static final String DATA_PROPERTY = "com.ibm.rsct.rmc.data";

	static final Map<String, List<Map<String, CtDataType>>> rows = new LinkedHashMap<>();
	private static final Map<String, String> keys = new HashMap<>();
	private static final Map<String, String> parities = new HashMap<>();
	private static final Map<String, Map<String, CtDataType>> defaults = new HashMap<>();

	static {
		String file = System.getProperty(DATA_PROPERTY);
		if (file != null) {
			try {
				load(file);
				// the node's microcode keeps its heat data from these rows
				com.ibm.storage.microcode.SublunHeatData.start();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read resource data " + file, e);
			}
		}
	}

	private McRegistry() {
	}

	private static void load(String file) throws IOException {
		Map<String, TreeMap<Integer, Map<String, CtDataType>>> initial = new LinkedHashMap<>();
		Map<String, Map<String, CtDataType>> each = new HashMap<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.isEmpty() || line.startsWith("#") || eq < 0) {
					continue;
				}
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				int dot = name.indexOf('.', name.indexOf('.') + 1);
				if (dot < 0) {
					continue;
				}
				String cls = name.substring(0, dot);
				String rest = name.substring(dot + 1);
				if (!rows.containsKey(cls)) {
					rows.put(cls, new ArrayList<>());
					initial.put(cls, new TreeMap<>());
				}
				if (rest.equals("key")) {
					keys.put(cls, value);
				} else if (rest.equals("keyParity")) {
					parities.put(cls, value);
				} else if (rest.startsWith("default.")) {
					attributesOf(defaults, cls).put(rest.substring(8), parseValue(value));
				} else if (rest.startsWith("each.")) {
					attributesOf(each, cls).put(rest.substring(5), parseValue(value));
				} else if (rest.matches("\\d+")) {
					for (String pair : value.split(";")) {
						int at = pair.indexOf('=');
						attributesOf(initial.get(cls), Integer.parseInt(rest)).put(pair.substring(0, at).trim(), parseValue(pair.substring(at + 1)));
					}
				} else if (rest.indexOf('.') > 0) {
					int row = Integer.parseInt(rest.substring(0, rest.indexOf('.')));
					attributesOf(initial.get(cls), row).put(rest.substring(rest.indexOf('.') + 1), parseValue(value));
				}
			}
		}
		for (String cls : initial.keySet()) {
			for (Map<String, CtDataType> row : initial.get(cls).values()) {
				for (Map.Entry<String, CtDataType> e : each.getOrDefault(cls, new HashMap<>()).entrySet()) {
					row.putIfAbsent(e.getKey(), e.getValue());
				}
				rows.get(cls).add(row);
			}
		}
	}

	/** The attributes of the key in the maps; empty ones are added for a key they lack. */
	private static <K> Map<String, CtDataType> attributesOf(Map<K, Map<String, CtDataType>> maps, K key) {
		Map<String, CtDataType> attributes = maps.get(key);
		if (attributes == null) {
			attributes = new LinkedHashMap<>();
			maps.put(key, attributes);
		}
		return attributes;
	}

	static CtDataType parseValue(String s) {
		s = s.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			List<CtDataType> elements = new ArrayList<>();
			Matcher m = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,]+)\\s*(,|$)").matcher(s.substring(1, s.length() - 1));
			while (m.find() && m.group(1) != null && !m.group(1).isEmpty()) {
				elements.add(parseValue(m.group(1)));
			}
			return new CtArray(elements.toArray(new CtDataType[0]));
		}
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return new CtString(s.substring(1, s.length() - 1).replaceAll("\\\\(.)", "$1"));
		}
		Long n = number(s);
		return (n != null && n == n.intValue()) ? new CtInt32(n.intValue()) : new CtString(s);
	}

	private static Long number(String s) {
		try {
			return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static List<Map<String, CtDataType>> table(String cls) throws CuException {
		List<Map<String, CtDataType>> table = rows.get(cls);
		if (table == null) {
			throw new CuException(CuException.NO_CLASS, "Resource class " + cls + " is not available");
		}
		return table;
	}

	static List<Map<String, CtDataType>> select(String cls, String select) throws CuException {
		Predicate<Map<String, CtDataType>> p = parse(select);
		List<Map<String, CtDataType>> found = new ArrayList<>();
		for (Map<String, CtDataType> row : table(cls)) {
			if (p.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * Adds a row: the defaults of the class, then the given attributes; the key is numbered when
	 * the attributes leave it out (or give -1), and must be free otherwise. McActions checks the
	 * row and updates the rows it relates to.
	 */
	static Map<String, CtDataType> define(String cls, McAttribute[] attrs) throws CuException {
		List<Map<String, CtDataType>> table = table(cls);
		Map<String, CtDataType> row = new LinkedHashMap<>(defaults.getOrDefault(cls, new HashMap<>()));
		for (McAttribute a : attrs) {
			row.put(a.getName(), a.getValue());
		}
		String key = keys.get(cls);
		if (key != null) {
			int n = intOf(row.get(key), -1);
			if (n == -1) {
				int step = parities.containsKey(cls) ? 2 : 1;
				n = parities.containsKey(cls) ? (intOf(row.get(parities.get(cls)), 0) & 1) : 0;
				while (!select(cls, key + "==" + n).isEmpty()) {
					n += step;
				}
				row.put(key, new CtInt32(n));
			} else if (!select(cls, key + "==" + n).isEmpty()) {
				throw new CuException(CuException.EXISTS, cls + " " + key + " " + n + " exists already");
			}
		}
		McActions.define(cls, row);
		table.add(row);
		McActions.defined(cls, row);
		return row;
	}

	static int intOf(CtDataType v, int missing) {
		if (v instanceof CtInt32) {
			return ((CtInt32) v).getData();
		}
		Long n = (v instanceof CtString) ? number(((CtString) v).getData().trim()) : null;
		return (n == null) ? missing : n.intValue();
	}

	static McAttribute[] attributes(Map<String, CtDataType> row, String[] names) {
		List<McAttribute> list = new ArrayList<>();
		if (names == null) {
			for (Map.Entry<String, CtDataType> e : row.entrySet()) {
				list.add(new McAttribute(e.getKey(), 0, e.getValue()));
			}
		} else {
			for (String n : names) {
				if (row.containsKey(n)) {
					list.add(new McAttribute(n, 0, row.get(n)));
				}
			}
		}
		return list.toArray(new McAttribute[0]);
	}

	// ---- select strings: attr op value, AND, OR, NOT, parentheses; op is ==, !=, =? (like, %
	// matches any text), <, <=, >, >=; an array attribute matches when one element does ----

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|==|!=|=\\?|<=|>=|<|>|\\(|\\)|&&|\\|\\||-?0[xX][0-9A-Fa-f]+|-?\\d+|[A-Za-z_][A-Za-z0-9_.]*)");

	static Predicate<Map<String, CtDataType>> parse(String select) throws CuException {
		if (select == null || select.trim().isEmpty()) {
			return new Predicate<Map<String, CtDataType>>() {
				public boolean test(Map<String, CtDataType> row) {
					return true;
				}
			};
		}
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(select);
		int at = 0;
		while (at < select.length() && !select.substring(at).trim().isEmpty()) {
			if (!m.find(at) || m.start() != at) {
				throw bad(select);
			}
			tokens.add(m.group(1));
			at = m.end();
		}
		int[] pos = { 0 };
		Predicate<Map<String, CtDataType>> p = or(tokens, pos, select);
		if (pos[0] != tokens.size()) {
			throw bad(select);
		}
		return p;
	}

	private static CuException bad(String select) {
		return new CuException(CuException.BAD_SELECT, "Select string cannot be parsed: " + select);
	}

	private static Predicate<Map<String, CtDataType>> or(List<String> t, int[] pos, String s) throws CuException {
		Predicate<Map<String, CtDataType>> p = and(t, pos, s);
		while (pos[0] < t.size() && (t.get(pos[0]).equalsIgnoreCase("OR") || t.get(pos[0]).equals("||"))) {
			pos[0]++;
			p = p.or(and(t, pos, s));
		}
		return p;
	}

	private static Predicate<Map<String, CtDataType>> and(List<String> t, int[] pos, String s) throws CuException {
		Predicate<Map<String, CtDataType>> p = factor(t, pos, s);
		while (pos[0] < t.size() && (t.get(pos[0]).equalsIgnoreCase("AND") || t.get(pos[0]).equals("&&"))) {
			pos[0]++;
			p = p.and(factor(t, pos, s));
		}
		return p;
	}

	private static Predicate<Map<String, CtDataType>> factor(List<String> t, int[] pos, String s) throws CuException {
		if (pos[0] >= t.size()) {
			throw bad(s);
		}
		String tok = t.get(pos[0]++);
		if (tok.equalsIgnoreCase("NOT")) {
			return factor(t, pos, s).negate();
		}
		if (tok.equals("(")) {
			Predicate<Map<String, CtDataType>> p = or(t, pos, s);
			if (pos[0] >= t.size() || !t.get(pos[0]++).equals(")")) {
				throw bad(s);
			}
			return p;
		}
		if (pos[0] + 2 > t.size()) {
			throw bad(s);
		}
		String op = t.get(pos[0]++);
		String lit = t.get(pos[0]++);
		if (!op.matches("==|!=|=\\?|<=|>=|<|>") || tok.equals(")") || tok.equals("(")) {
			throw bad(s);
		}
		boolean quoted = lit.startsWith("\"");
		String value = quoted ? lit.substring(1, lit.length() - 1).replaceAll("\\\\(.)", "$1") : lit;
		return new Predicate<Map<String, CtDataType>>() {
			public boolean test(Map<String, CtDataType> row) {
				CtDataType v = tok.matches("[A-Za-z_].*") ? row.get(tok) : parseValue(tok);
				if (v instanceof CtArray) {
					for (CtDataType e : ((CtArray) v).getData()) {
						if (matches(e, op.equals("!=") ? "==" : op, value, quoted)) {
							return !op.equals("!=");
						}
					}
					return op.equals("!=");
				}
				return (v == null) ? op.equals("!=") : matches(v, op, value, quoted);
			}
		};
	}

	private static boolean matches(CtDataType v, String op, String value, boolean quoted) {
		String text = (v instanceof CtString) ? ((CtString) v).getData() : (v instanceof CtInt32) ? Integer.toString(((CtInt32) v).getData()) : null;
		if (text == null) {
			return op.equals("!=");
		}
		if (op.equals("=?")) {
			return text.matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"));
		}
		Long a = quoted ? null : number(text.trim());
		Long b = quoted ? null : number(value);
		int c = (a != null && b != null) ? Long.compare(a, b) : text.compareTo(value);
		switch (op) {
		case "==": return c == 0;
		case "!=": return c != 0;
		case "<": return c < 0;
		case "<=": return c <= 0;
		case ">": return c > 0;
		default: return c >= 0;
		}
	}
}
