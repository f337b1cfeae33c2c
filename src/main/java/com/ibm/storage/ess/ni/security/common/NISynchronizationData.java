/*
 * Carries one message of the security synchronizer: its type and transaction ID, plus the fields
 * that type uses. Each public constructor fills the fields for one kind of message and chains down
 * to the two-argument constructor, the only place the final fields are set. Requests that open a
 * transaction draw a fresh ID from a shared, synchronized counter. Responses and follow-up
 * requests take the ID of the transaction they belong to, so the two sides can match them. Fields
 * a constructor does not set keep Java defaults (0, null or false).
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.io.Serializable;
import java.util.Vector;

/**
 * A request or response of the security synchronizer, handed to it locally or sent between the
 * two HMCs. Its transaction type says what it is:
 * 1 single update of both repositories (from a service agent), 2 single update of the receiver's
 * repository (from the peer), 4 resynchronize or overwrite the receiver's repository with the
 * objects carried, 5 single update response, 6 resynchronize response, 7 resynchronize request,
 * 8 overwrite request, 9 alive message, 10 clear the local accounts and settings, 11 hash the
 * passwords of both repositories, 12 hash the passwords of the receiver's repository, 13 hash
 * response, 14 the peer overwrote its repository with the receiver's.
 * A single update names an action (0 reset, 1 insert, 2 modify, 3 delete, 4 activate, 5 test,
 * 6 query, 7 disconnect), the type of object it changes (1 user account, 2 user group, 3 security
 * settings, 4 authentication policy, 5 key server certificate, 6 login message, 7 KMIP
 * certificate, 8 syslog server, 9 syslog TLS), the object, and the account name or policy ID it
 * concerns. A response carries the transaction ID of its request.
 */
public class NISynchronizationData implements Serializable
{
	/**
	 * Fixed at 1, so an instance serialized by one side reads back on the other as long as both
	 * have the same fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Seeded from the low 24 bits of the clock, shifted left by 6, so the first IDs differ from
	 * one start to the next; for example, a masked value of 1000 gives 64000. The largest seed is
	 * 0xFFFFFF << 6 = 0x3FFFFFC0, which still fits in a positive int.
	 */
	private static int lastTransactionID = (int) (System.currentTimeMillis() & 0xFFFFFF) << 6;

	/**
	 * Set once by the two-argument constructor, which every other constructor reaches.
	 */
	private final int typeOfTransaction;
	private final int transactionID;
	/**
	 * Only the single-update constructors set this and the next four fields; other messages leave
	 * them 0 or null.
	 */
	private int singleUpdateAction;
	private int objectTypeToUpdate;
	private Object singleUpdateObject;
	private String accountName;
	private NIAuthenticationPolicyID policyID;
	private NISecurityResult result;
	/**
	 * Holds the list the caller passed in; the getter returns that same list.
	 */
	private Vector objects;
	/**
	 * False unless the resynchronize constructor sets it, which also covers every other type.
	 */
	private boolean resyncOperation;

	/**
	 * Synchronized, so callers on different threads never get the same ID; the counter is
	 * incremented before it is returned, so the first ID is the seed plus one.
	 */
	private static synchronized int nextTransactionID()
	{
		return ++lastTransactionID;
	}

	/**
	 * A request without data (such as 8 overwrite, or 14), with a new transaction ID.
	 */
	public NISynchronizationData(int typeOfTransaction)
	{
		this(typeOfTransaction, nextTransactionID());
	}

	/**
	 * A request without data that belongs to the given transaction (such as 12 hash passwords).
	 */
	public NISynchronizationData(int typeOfTransaction, int transactionID)
	{
		this.typeOfTransaction = typeOfTransaction;
		this.transactionID = transactionID;
	}

	/**
	 * A message carrying objects (such as 9 alive, with the sender's security settings).
	 */
	public NISynchronizationData(int typeOfTransaction, Vector objects)
	{
		this(typeOfTransaction);
		this.objects = objects;
	}

	/**
	 * A request (4) to resynchronize (merge) or overwrite the receiver's repository with the
	 * sender's objects.
	 */
	public NISynchronizationData(Vector objects, boolean resyncOperation)
	{
		// Type 4 with a new ID; resyncOperation true asks for a merge, false for an overwrite.
		this(4, objects);
		this.resyncOperation = resyncOperation;
	}

	/**
	 * A single update of both repositories (1) that concerns a user account.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectTypeToUpdate, Object singleUpdateObject,
			String accountName)
	{
		// policyID stays null, so the receiver has only the account name to go on.
		this(singleUpdateAction, objectTypeToUpdate, singleUpdateObject, accountName, null);
	}

	/**
	 * A single update of both repositories (1).
	 */
	public NISynchronizationData(int singleUpdateAction, int objectTypeToUpdate, Object singleUpdateObject,
			String accountName, NIAuthenticationPolicyID policyID)
	{
		// Opens a new transaction; the peer update that follows reuses this ID through the
		// six-argument constructor.
		this(1, nextTransactionID(), singleUpdateAction, objectTypeToUpdate, singleUpdateObject, accountName, policyID);
	}

	/**
	 * A single update of the peer's repository (2) within the given transaction.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectTypeToUpdate, Object singleUpdateObject,
			String accountName, NIAuthenticationPolicyID policyID, int transactionID)
	{
		// Reuses the caller's ID, so the peer's answer matches the original type 1 request.
		this(2, transactionID, singleUpdateAction, objectTypeToUpdate, singleUpdateObject, accountName, policyID);
	}

	/**
	 * Private funnel for both single-update kinds; only the type and the ID source differ between
	 * them.
	 */
	private NISynchronizationData(int typeOfTransaction, int transactionID, int singleUpdateAction,
			int objectTypeToUpdate, Object singleUpdateObject, String accountName, NIAuthenticationPolicyID policyID)
	{
		this(typeOfTransaction, transactionID);
		this.singleUpdateAction = singleUpdateAction;
		this.objectTypeToUpdate = objectTypeToUpdate;
		this.singleUpdateObject = singleUpdateObject;
		this.accountName = accountName;
		this.policyID = policyID;
	}

	/**
	 * A response (such as 5 single update, 13 hash) to the given transaction.
	 */
	public NISynchronizationData(int typeOfTransaction, NISecurityResult result, int transactionID)
	{
		// Keeps the request's ID, so the sender can match the answer to what it asked.
		this(typeOfTransaction, transactionID);
		this.result = result;
	}

	/**
	 * A resynchronize response (6) to the given transaction: its result and the accounts that the
	 * requester lacks.
	 */
	public NISynchronizationData(NISecurityResult result, Vector objects, int transactionID)
	{
		// Type 6 is fixed here; objects is set after chaining because the response constructor
		// does not take it.
		this(6, result, transactionID);
		this.objects = objects;
	}

	public int getTypeOfTransaction()
	{
		return typeOfTransaction;
	}

	public int getTransactionID()
	{
		return transactionID;
	}

	public int getSingleUpdateAction()
	{
		return singleUpdateAction;
	}

	public int getObjectTypeToUpdate()
	{
		return objectTypeToUpdate;
	}

	public Object getSingleUpdateObject()
	{
		return singleUpdateObject;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public NIAuthenticationPolicyID getPolicyID()
	{
		return policyID;
	}

	public NISecurityResult getResult()
	{
		return result;
	}

	public Vector getObjects()
	{
		return objects;
	}

	public boolean isResyncOperation()
	{
		return resyncOperation;
	}
}
