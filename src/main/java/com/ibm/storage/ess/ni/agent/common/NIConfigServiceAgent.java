/*
 * Every operation builds an McRequest and runs it through request, which takes the session of a
 * scope and may resend once on a fresh session. Changing operations go through change, which
 * serializes them on NIResourceEvents.CHANGE_LOCK and raises resource events afterwards. Responses
 * are scanned row by row: the first error decides the result, and its error id, returned by
 * failed, becomes the code. Query actions hand successful output to a converter, and failure
 * builds an unsuccessful result of any result class by reflection.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Base of the storage node's configuration agents. It queries, creates, deletes and modifies
 * resources of the node's resource manager and runs their actions, through a session of
 * NIMcSessionManager (the peer domain unless a caller names another), and turns rows and action
 * output into NI resources and results with the converters. A request the resource manager
 * refuses gives an unsuccessful result that carries the manager's error id as its code; a session
 * that cannot be opened throws NIUnavailableServerException.
 */
public class NIConfigServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIConfigServiceAgent.class);

	/** Code of a result the converter could not build from an action's output. */
	private static final long NO_RESULT = 2L;

	/** A request against the resource manager over a session handle. */
	private interface McRequest<T> {
		T run(long session) throws CuException;
	}

	/**
	 * Runs the request on the session of the scope. With retry, a request refused for its session
	 * is sent once more on a newly opened session.
	 */
	private <T> T request(int scope, boolean retry, McRequest<T> request) throws CuException, NIServerException {
		long session;
		try {
			// A session that cannot be opened is not retried. It becomes
			// NIUnavailableServerException carrying the manager's error id.
			session = NIMcSessionManager.getSession(scope);
		} catch (CuException e) {
			logger.throwable(e);
			throw new NIUnavailableServerException(e.getErrorId(), "No resource manager session: " + e.getErrorMessage());
		}
		try {
			return request.run(session);
		} catch (CuException e) {
			// Only a NO_SESSION refusal is retried, and the nested call passes false, so a request
			// is sent at most twice.
			if (!retry || e.getErrorId() != CuException.NO_SESSION) {
				throw e;
			}
			logger.warning("Resource manager request failed (" + e.getErrorMessage() + "), retrying on a new session");
			// Resetting the scope first is what makes the nested call get a new session rather
			// than the refused one.
			NIMcSessionManager.reset(scope);
			return request(scope, false, request);
		}
	}

	/**
	 * Makes a change on the peer domain's session, and raises the events of the resources it
	 * changed (NIResourceEvents).
	 */
	private <T> T change(String className, NIResourceConverter converter, McRequest<T> request) throws CuException, NIServerException {
		// The lock spans the snapshot, the request and raise, so changes made through this method
		// never overlap. raise runs in finally, so events are raised even when the request throws.
		synchronized (NIResourceEvents.CHANGE_LOCK) {
			Map before = NIResourceEvents.before(className, converter);
			try {
				// Changes always use the peer domain's session and are never retried, so each is
				// sent at most once.
				return request(NIMcSessionManager.domainSession, false, request);
			} finally {
				NIResourceEvents.raise(before);
			}
		}
	}

	protected NIConfigQueryResult executeQuery(String className, String select, NIResourceConverter converter) throws NIServerException {
		// Defaults: all attributes, no ID filter, no order, the peer domain session, retry on, and
		// bad rows fail the query.
		return executeQuery(className, select, null, null, null, converter, NIMcSessionManager.domainSession, true, false);
	}

	protected NIConfigQueryResult executeQuery(String className, String select, NIResourceConverter converter, int session)
			throws NIServerException {
		return executeQuery(className, select, null, null, null, converter, session, true, false);
	}

	protected NIConfigQueryResult executeQuery(String className, String select, NIResourceConverter converter, int session, boolean retry,
			boolean skipBadRows) throws NIServerException {
		return executeQuery(className, select, null, null, null, converter, session, retry, skipBadRows);
	}

	/**
	 * Queries the rows the select string matches (all with null) and converts each; rows the
	 * converter gives no resource for are left out.
	 *
	 * @param attrNames   the attributes to read, null for all
	 * @param ids         when not null, only the rows of these IDs (added to the select string)
	 * @param order       when not null, the order of the resources returned
	 * @param session     the session scope (NIMcSessionManager)
	 * @param retry       send a query refused for its session once more on a new session
	 * @param skipBadRows leave out rows the converter fails on, instead of failing the query
	 */
	protected NIConfigQueryResult executeQuery(final String className, String select, final String[] attrNames, NIResourceID[] ids,
			Comparator order, NIResourceConverter converter, int session, boolean retry, boolean skipBadRows) throws NIServerException {
		if (ids != null) {
			String idSelect = createIdQueryString(ids, converter);
			// Example: select "A>1" with two IDs gives "(A>1) AND ((id1) OR (id2))". A null or
			// blank select is replaced by the ID part alone.
			select = (select == null || select.trim().length() == 0) ? idSelect : "(" + select + ") AND (" + idSelect + ")";
		}
		final String query = select;
		logger.debug_general("Query " + className + " where " + query);
		McQueryRsp[] rsp;
		try {
			rsp = request(session, retry, new McRequest<McQueryRsp[]>() {
				public McQueryRsp[] run(long s) throws CuException {
					return McApi.queryPSelect_BP(s, className, query, attrNames);
				}
			});
		} catch (CuException e) {
			// A refusal, even after the retry, gives an unsuccessful result with an empty list and
			// the manager's error id.
			return new NIConfigQueryResultImpl(new ArrayList(), false, failed(className, e));
		}
		List resources = new ArrayList();
		for (int i = 0; i < rsp.length; i++) {
			// One row in error fails the whole query and discards the rows converted so far.
			if (rsp[i].hasError()) {
				return new NIConfigQueryResultImpl(new ArrayList(), false, failed(className, rsp[i].getError()));
			}
			try {
				NIResource resource = converter.toResource(rsp[i].getAttributes());
				if (resource != null) {
					resources.add(resource);
				}
			} catch (NIServerException | RuntimeException e) {
				if (!skipBadRows) {
					// Without skipBadRows, the converter's exception leaves the method as it is,
					// so the caller gets no partial result.
					throw e;
				}
				logger.error("Row " + i + " of " + className + " left out: " + e);
			}
		}
		if (order != null) {
			// Sorted after conversion, so the comparator sees NI resources, not rows.
			Collections.sort(resources, order);
		}
		return new NIConfigQueryResultImpl(resources, true, 0L);
	}

	protected NIConfigCreatedResult executeCreate(final String className, NIResource resource, NIResourceCreationConverter converter)
			throws NIServerException {
		// Attributes are built before any session is used, so a converter failure throws without
		// touching the resource manager or raising events.
		final McAttribute[] attrs = converter.toMcAttributes_forCreate(resource);
		try {
			McQueryRsp rsp = change(className, converter, new McRequest<McQueryRsp>() {
				public McQueryRsp run(long s) throws CuException {
					return McApi.defineResource(s, className, attrs);
				}
			});
			if (rsp.hasError()) {
				// A refused create reports the requested resource's ID. A successful one reports
				// the ID the manager returns, as read by the converter.
				return new NIConfigCreatedResultImpl(resource.getID(), false, failed(className, rsp.getError()));
			}
			return new NIConfigCreatedResultImpl(converter.toResourceID(rsp.getAttributes()), true, 0L);
		} catch (CuException e) {
			return new NIConfigCreatedResultImpl(resource.getID(), false, failed(className, e));
		}
	}

	protected NIConfigResult executeDelete(String className, NIResourceID id, NIResourceConverter converter) throws NIServerException {
		return executeDelete(className, id, null, converter);
	}

	/**
	 * @param input checks the resource manager makes before deleting (e.g. a volume delete option),
	 *              or null
	 */
	protected NIConfigResult executeDelete(final String className, NIResourceID id, final CtStructuredData input, NIResourceConverter converter)
			throws NIServerException {
		final String select = converter.toSelectString(id);
		try {
			// undefineResource may answer with several rows, and fromRows fails the result on the
			// first row in error.
			return fromRows(id, change(className, converter, new McRequest<McQueryRsp[]>() {
				public McQueryRsp[] run(long s) throws CuException {
					return McApi.undefineResource(s, className, select, input);
				}
			}));
		} catch (CuException e) {
			return new NIConfigResultImpl(id, false, failed(className, e));
		}
	}

	protected NIConfigResult executeModify(final String className, NIResource resource, NIResourceModificationConverter converter)
			throws NIServerException {
		final String select = converter.toSelectString(resource.getID());
		final McAttribute[] attrs = converter.toMcAttributes_forModify(resource);
		try {
			return fromRows(resource.getID(), change(className, converter, new McRequest<McQueryRsp[]>() {
				public McQueryRsp[] run(long s) throws CuException {
					return McApi.setAttributes(s, className, select, attrs);
				}
			}));
		} catch (CuException e) {
			return new NIConfigResultImpl(resource.getID(), false, failed(className, e));
		}
	}

	private NIConfigResult fromRows(NIResourceID id, McQueryRsp[] rsp) {
		for (int i = 0; i < rsp.length; i++) {
			if (rsp[i].hasError()) {
				// The failure code comes from the row's error, and the result also carries the
				// row's message. The log line names the ID.
				return new NIConfigResultImpl(id, false, failed(id.toString(), rsp[i].getError()), new String[] { rsp[i].getErrorMessage() });
			}
		}
		return new NIConfigResultImpl(id, true, 0L);
	}

	/**
	 * Runs the action on the resource of the ID.
	 */
	protected NIConfigResult executeAction(final String className, NIResourceID id, NIResourceConverter converter, final String action,
			final CtStructuredData input) throws NIServerException {
		final String select = converter.toSelectString(id);
		try {
			return fromActions(id, change(className, converter, new McRequest<McActionRsp[]>() {
				public McActionRsp[] run(long s) throws CuException {
					// Unlike executeClassAction, this targets only the resources the ID's select
					// string matches.
					return McApi.invokeAction(s, className, select, action, input);
				}
			}));
		} catch (CuException e) {
			return new NIConfigResultImpl(id, false, failed(className + " " + action, e));
		}
	}

	/**
	 * Runs a class action; the result is reported for the ID.
	 */
	protected NIConfigResult executeClassAction(final String className, NIResourceID id, NIResourceConverter converter, final String action,
			final CtStructuredData input) throws NIServerException {
		// A class action has no select string; the ID only labels the result.
		try {
			return fromActions(id, change(className, converter, new McRequest<McActionRsp[]>() {
				public McActionRsp[] run(long s) throws CuException {
					return McApi.invokeClassAction(s, className, action, input);
				}
			}));
		} catch (CuException e) {
			return new NIConfigResultImpl(id, false, failed(className + " " + action, e));
		}
	}

	private NIConfigResult fromActions(NIResourceID id, McActionRsp[] rsp) {
		for (int i = 0; i < rsp.length; i++) {
			if (rsp[i].hasError()) {
				return new NIConfigResultImpl(id, false, failed(id.toString(), rsp[i].getError()),
						new String[] { rsp[i].getError().getErrorMessage() });
			}
		}
		return new NIConfigResultImpl(id, true, 0L);
	}

	/**
	 * Runs a class action on many resources at once (e.g. createVolumes). Each data element of the
	 * output is one resource: its code, then its attributes as name and value pairs, from which the
	 * converter (a creation converter) builds its ID. A batch the resource manager cannot run as a
	 * whole gives one result, for the ID, that asks to send the resources one by one.
	 *
	 * @return NIConfigBatchResultImpl elements
	 */
	protected NIConfigResult[] executeBatchClassAction(final String className, NIResourceID id, NIResourceConverter converter,
			final String action, final CtStructuredData input) throws NIServerException {
		McActionRsp[] rsp;
		try {
			rsp = change(className, converter, new McRequest<McActionRsp[]>() {
				public McActionRsp[] run(long s) throws CuException {
					return McApi.invokeClassAction(s, className, action, input);
				}
			});
		} catch (CuException e) {
			return new NIConfigBatchResultImpl[] { new NIConfigBatchResultImpl(id, false, failed(className + " " + action, e), true) };
		}
		// Only the first response is read. A failed batch, with no response or with an error,
		// gives a single result whose last flag is true, telling the caller to resend the
		// resources one at a time.
		if (rsp.length == 0 || rsp[0].hasError()) {
			long code = (rsp.length == 0) ? NO_RESULT : failed(className + " " + action, rsp[0].getError());
			return new NIConfigBatchResultImpl[] { new NIConfigBatchResultImpl(id, false, code, true) };
		}
		CtStructuredData[] data = rsp[0].getData();
		NIConfigBatchResultImpl[] results = new NIConfigBatchResultImpl[data.length];
		for (int i = 0; i < data.length; i++) {
			CtDataType[] fields = data[i].getData();
			// Example: fields [0, "name", "v1", "id", "7"] give code 0, a successful result, and
			// an ID built from the four attribute fields. A non-zero code makes that element
			// unsuccessful with that code.
			int code = NIfromMcConverter.toInteger(fields.length > 0 ? fields[0] : null);
			NIResourceID rid = id;
			// Without a creation converter, or with only a code field, the element is reported for
			// the caller's ID.
			if (converter instanceof NIResourceCreationConverter && fields.length > 1) {
				rid = ((NIResourceCreationConverter) converter).toResourceID(
						NIfromMcConverter.toAttributes(new CtStructuredData(Arrays.copyOfRange(fields, 1, fields.length))));
			}
			results[i] = new NIConfigBatchResultImpl(rid, code == 0, code, false);
		}
		return results;
	}

	protected NIResult executeQueryAction(String className, NIResourceID id, NIResourceQueryActionConverter converter, String action,
			CtStructuredData input, Class resultClass) throws NIServerException {
		return executeQueryAction(className, id, converter, action, input, resultClass, null, NIMcSessionManager.domainSession);
	}

	/**
	 * Runs an action on the resource of the ID (or on those the select string matches, when it is
	 * given) and has the converter read its output.
	 *
	 * @param resultClass the class of the result, of which an unsuccessful one is built when the
	 *                    action fails
	 */
	protected NIResult executeQueryAction(final String className, NIResourceID id, NIResourceQueryActionConverter converter,
			final String action, final CtStructuredData input, Class resultClass, String select, int session) throws NIServerException {
		// A given select string replaces the ID's. The ID is still passed to the converter and
		// used for any failure result.
		final String query = (select != null) ? select : converter.toSelectString(id);
		try {
			// Query actions go through request, not change: they take no lock, raise no events and
			// are not retried.
			return fromQueryAction(id, converter, action, resultClass,
					request(session, false, new McRequest<McActionRsp[]>() {
						public McActionRsp[] run(long s) throws CuException {
							return McApi.invokeAction(s, className, query, action, input);
						}
					}));
		} catch (CuException e) {
			return failure(resultClass, id, failed(className + " " + action, e));
		}
	}

	/**
	 * Runs a class action and has the converter read its output.
	 */
	protected NIResult executeQueryClassAction(final String className, NIESSID ess, NIResourceQueryActionConverter converter,
			final String action, final CtStructuredData input, Class resultClass) throws NIServerException {
		try {
			return fromQueryAction(ess, converter, action, resultClass,
					request(NIMcSessionManager.domainSession, false, new McRequest<McActionRsp[]>() {
						public McActionRsp[] run(long s) throws CuException {
							return McApi.invokeClassAction(s, className, action, input);
						}
					}));
		} catch (CuException e) {
			return failure(resultClass, ess, failed(className + " " + action, e));
		}
	}

	private NIResult fromQueryAction(NIResourceID id, NIResourceQueryActionConverter converter, String action, Class resultClass,
			McActionRsp[] rsp) throws NIServerException {
		for (int i = 0; i < rsp.length; i++) {
			if (rsp[i].hasError()) {
				return failure(resultClass, id, failed(action, rsp[i].getError()));
			}
		}
		// Only the output of a fully successful action reaches the converter, which also gets the
		// image of the ID.
		NIResult result = converter.convertQueryAction(action, rsp, id.getESS());
		if (result == null) {
			logger.error("No result read from the output of " + action);
			return failure(resultClass, id, NO_RESULT);
		}
		return result;
	}

	/**
	 * Builds an unsuccessful result of the class with one of its public constructors that take a
	 * success flag: the flag is false, the first number after it is the code, a parameter that
	 * takes the ID gets it, and the others are 0 or null.
	 */
	protected static NIResult failure(Class resultClass, NIResourceID id, long code) throws NIServerException {
		Constructor[] constructors = resultClass.getConstructors();
		// Sorted by parameter count, so the fitting constructor with the fewest parameters is
		// tried first.
		Arrays.sort(constructors, new Comparator<Constructor>() {
			public int compare(Constructor a, Constructor b) {
				return Integer.compare(a.getParameterCount(), b.getParameterCount());
			}
		});
		for (Constructor c : constructors) {
			Class[] types = c.getParameterTypes();
			Object[] args = new Object[types.length];
			boolean flag = false;
			boolean codeSet = false;
			for (int i = 0; i < types.length; i++) {
				// The first boolean is the success flag and is set false. A later boolean falls to
				// the primitive case and also gets false.
				if (types[i] == boolean.class && !flag) {
					args[i] = Boolean.FALSE;
					flag = true;
				} else if ((types[i] == long.class || types[i] == int.class) && flag && !codeSet) {
					args[i] = (types[i] == long.class) ? (Object) Long.valueOf(code) : (Object) Integer.valueOf((int) code);
					codeSet = true;
				} else if (types[i].isPrimitive()) {
					// A one-element array of the primitive type yields that type's default value,
					// such as 0 or false, boxed.
					args[i] = Array.get(Array.newInstance(types[i], 1), 0);
				} else if (types[i].isInstance(id)) {
					// A reference parameter the ID does not fit stays null. Example:
					// (NIResourceID, boolean, long) gets [id, false, code], and (int, boolean,
					// String, int) gets [0, false, null, code].
					args[i] = id;
				}
			}
			if (flag && codeSet) {
				try {
					return (NIResult) c.newInstance(args);
				} catch (ReflectiveOperationException | RuntimeException e) {
					// A constructor that throws is logged, and the next one is tried.
					logger.throwable(e);
				}
			}
		}
		// Reached when no constructor has both a flag and a code after it, or when every one that
		// did threw.
		throw new NIServerException((int) code, "Cannot build a failed " + resultClass.getName());
	}

	private static long failed(String what, CuException e) {
		logger.error("Resource manager refused " + what + ": " + e.getErrorId() + " " + e.getErrorMessage());
		// Logs the refusal and returns the manager's error id as the result code, so callers can
		// pass it straight into a result.
		return e.getErrorId();
	}

	/**
	 * The select string of any of the IDs: the converter's select strings joined by OR. No IDs give
	 * a select string that matches nothing.
	 */
	protected String createIdQueryString(NIResourceID[] ids, NIResourceConverter converter) throws NIServerException {
		StringBuffer select = new StringBuffer();
		for (int i = 0; (ids != null) && (i < ids.length); i++) {
			// Null IDs, and IDs the converter gives no select string for, are skipped. Example:
			// select strings "a" and "b" give "(a) OR (b)".
			String one = (ids[i] == null) ? null : converter.toSelectString(ids[i]);
			if (one != null) {
				select.append((select.length() == 0) ? "(" : " OR (").append(one).append(")");
			}
		}
		// An empty string here would otherwise make executeQuery build "(A) AND ()".
		return (select.length() == 0) ? "0==1" : select.toString();
	}
}
