// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (McRegistry) and answers actions from them
// (McActions).
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests to the resource manager over an open session: query, define (create), undefine
 * (delete), set attributes, and resource or class actions. A request that fails as a whole
 * throws CuException; a request that matches no resource gives one response carrying the error.
 */
public final class McApi {

	private static final Set<Long> sessions = new HashSet<>();
	private static long nextHandle = 1;

	private McApi() {
	}

	/**
	 * Opens a session for McSession.
	 *
	 * @param scope 1 for the local node, 2 for the node's peer domain
	 */
	public static synchronized long openSession(int scope) throws CuException {
		if (scope != 1 && scope != 2) {
			throw new CuException(CuException.BAD_INPUT, "Unknown session scope " + scope);
		}
		long handle = (nextHandle++ << 2) | scope;
		sessions.add(handle);
		return handle;
	}

	private static void check(long session) throws CuException {
		if (!sessions.contains(session)) {
			throw new CuException(CuException.NO_SESSION, "No session with handle " + session);
		}
	}

	/**
	 * One response per resource of the class that the select string matches (all with a null or
	 * empty select), holding the named attributes (all with null names). An unknown class gives one
	 * response with the error.
	 */
	public static McQueryRsp[] queryPSelect_BP(long session, String className, String select, String[] attrNames) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			if (!McRegistry.rows.containsKey(className)) {
				return new McQueryRsp[] { new McQueryRsp(null, new CuException(CuException.NO_CLASS, "Resource class " + className + " is not available")) };
			}
			List<McQueryRsp> rsp = new ArrayList<>();
			for (Map<String, CtDataType> row : McRegistry.select(className, select)) {
				McActions.derive(className, row);
				rsp.add(new McQueryRsp(McRegistry.attributes(row, attrNames), null));
			}
			return rsp.toArray(new McQueryRsp[0]);
		}
	}

	/**
	 * Creates a resource; the response holds all attributes of the new resource.
	 */
	public static McQueryRsp defineResource(long session, String className, McAttribute[] attrs) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			return new McQueryRsp(McRegistry.attributes(McRegistry.define(className, attrs), null), null);
		}
	}

	/**
	 * Deletes the resources the select string matches; responses as of change. The input, when
	 * given, is first passed to the class's "undefine" check for each resource (e.g. a volume delete
	 * that must not remove a volume in use unless forced).
	 */
	public static McQueryRsp[] undefineResource(long session, String className, String select, CtStructuredData input) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			return change(className, select, new RowChange() {
				public void apply(Map<String, CtDataType> row) throws CuException {
					McActions.undefine(className, row, input);
					McRegistry.table(className).remove(row);
				}
			});
		}
	}

	/**
	 * Sets attributes of the resources the select string matches; responses as of change.
	 */
	public static McQueryRsp[] setAttributes(long session, String className, String select, McAttribute[] attrs) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			return change(className, select, new RowChange() {
				public void apply(Map<String, CtDataType> row) throws CuException {
					McActions.set(className, row, attrs);
				}
			});
		}
	}

	/** A change of one resource row that may fail. */
	private interface RowChange {
		void apply(Map<String, CtDataType> row) throws CuException;
	}

	/**
	 * Applies the change to each resource the select string matches; one response per resource with
	 * its attributes after the change (and its error), or one error response when none matched.
	 */
	private static McQueryRsp[] change(String className, String select, RowChange change) throws CuException {
		List<Map<String, CtDataType>> found = McRegistry.select(className, select);
		if (found.isEmpty()) {
			return new McQueryRsp[] { new McQueryRsp(null, noResource(className, select)) };
		}
		List<McQueryRsp> rsp = new ArrayList<>();
		for (Map<String, CtDataType> row : found) {
			try {
				change.apply(row);
				rsp.add(new McQueryRsp(McRegistry.attributes(row, null), null));
			} catch (CuException e) {
				rsp.add(new McQueryRsp(McRegistry.attributes(row, null), e));
			}
		}
		return rsp.toArray(new McQueryRsp[0]);
	}

	/**
	 * Runs a resource action on each resource the select string matches; one response per
	 * resource, or one error response when none matched.
	 */
	public static McActionRsp[] invokeAction(long session, String className, String select, String action, CtStructuredData input) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			List<Map<String, CtDataType>> found = McRegistry.select(className, select);
			if (found.isEmpty()) {
				return new McActionRsp[] { new McActionRsp(null, noResource(className, select)) };
			}
			List<McActionRsp> rsp = new ArrayList<>();
			for (Map<String, CtDataType> row : found) {
				rsp.add(run(className, action, row, input));
			}
			return rsp.toArray(new McActionRsp[0]);
		}
	}

	/**
	 * Runs a class action; one response.
	 */
	public static McActionRsp[] invokeClassAction(long session, String className, String action, CtStructuredData input) throws CuException {
		synchronized (McRegistry.class) {
			check(session);
			McRegistry.table(className);
			return new McActionRsp[] { run(className, action, null, input) };
		}
	}

	private static McActionRsp run(String className, String action, Map<String, CtDataType> row, CtStructuredData input) {
		try {
			return new McActionRsp(McActions.run(className, action, row, (input == null) ? new CtStructuredData(null) : input), null);
		} catch (CuException e) {
			return new McActionRsp(null, e);
		} catch (RuntimeException e) {
			return new McActionRsp(null, new CuException(CuException.BAD_INPUT, action + " on " + className + " failed: " + e));
		}
	}

	private static CuException noResource(String className, String select) {
		return new CuException(CuException.NO_RESOURCE, "No " + className + " resource matches " + select);
	}
}
