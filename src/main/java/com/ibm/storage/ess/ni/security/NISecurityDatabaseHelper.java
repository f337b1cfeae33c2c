/*
 * Every public method is synchronized on the helper and works on the manager's connection through
 * query() and update(), which bind parameters and copy rows out. Each method ends with a single
 * commit, and any SQLException goes to failed(), which rolls the work back and logs it, so a
 * method stores all its changes or none. Stored objects go through toBytes and fromBytes as Java
 * serialized bytes. Account methods also keep the PASSWORD_CHANGED and FAILED_LOGINS columns
 * beside each serialized account, which isPasswordExpired and recordLogin compare with the
 * settings row. Policies are read back through toPolicy, which replaces the serialized active flag
 * with the ACTIVE column.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.authentication.NIClientAuthenticatorBase;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes the HMC's user store (see NISecurityDatabaseManager). Accounts, groups and
 * policies are stored as serialized objects under their names; the security settings as one row.
 * With each account the store keeps when its password was last set (for the password expiry and
 * minimum age) and how many logins in a row failed (to lock the account at the limit of the
 * settings). Passwords are hashed before they are stored. The password rules of the local policy
 * are those of the security settings: the local policy is read with them, and modifying it
 * changes them.
 * The int methods return 0 on success, else a failure code; the boolean ones true on success.
 * Lists of accounts, groups and policies are sorted in their natural order (by name; the resync
 * searches them with Collections.binarySearch). The store orders names as if padded with blanks,
 * which differs for characters below the blank, so they are sorted again here.
 */
public class NISecurityDatabaseHelper
{
    private static final Logger logger = NILoggerFactory.getLogger(NISecurityDatabaseHelper.class);

    /**
     * Each failure has its own code, so callers can tell a missing name from an existing one or
     * from a store failure.
     */
    private static final int INVALID_REQUEST = -1099689591;
    private static final int REQUEST_NOT_COMPLETED = -1099689594;
    private static final int ACCOUNT_NOT_FOUND = -1099689600;
    private static final int ACCOUNT_EXISTS = -1099689598;
    private static final int GROUP_NOT_FOUND = -1099689599;
    private static final int GROUP_EXISTS = -1099689597;
    private static final int POLICY_NOT_FOUND = -1099689577;
    private static final int POLICY_EXISTS = -1099689578;
    private static final int NO_SECURITY_ENTRY = -1099689592;

    /**
     * A long, so that days to expire times ONE_DAY is computed in long arithmetic: 90 days give
     * 7,776,000,000 ms, more than an int holds.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * Asked for the connection on every call, so the helper always uses whatever connection the
     * manager holds at that moment.
     */
    private final NISecurityDatabaseManager manager;

    NISecurityDatabaseHelper(NISecurityDatabaseManager manager)
    {
        this.manager = manager;
    }

    private Connection connection() throws SQLException
    {
        Connection c = manager.getConnection();
        if (c == null)
        {
            // A closed store shows up as an SQLException like any other, so each caller's single
            // catch also covers it; failed() then cannot roll back either, and it logs that as
            // well.
            throw new SQLException("The user store is not open");
        }
        return c;
    }

    private static byte[] toBytes(Object o) throws SQLException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            // Closing flushes the stream's buffered data into the byte array; taking the bytes
            // before the close could miss the end of the object.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e)
        {
            throw new SQLException("Cannot serialize " + o.getClass().getName() + ": " + e);
        }
    }

    private static Object fromBytes(byte[] b) throws SQLException
    {
        // The value must be a byte[]; query() turns Blob columns into one, so callers can cast
        // whatever column they read.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)))
        {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e)
        {
            throw new SQLException("Cannot read a stored object: " + e);
        }
    }

    /**
     * Runs an update with the given parameters.
     * @return the number of rows changed
     */
    private int update(String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = connection().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                // Parameters are bound in order from index 1, and setObject lets the driver pick
                // the SQL type for a String, Long, Integer, Short or byte[].
                ps.setObject(i + 1, params[i]);
            }
            // No commit here: a caller's several updates stay one unit of work until its commit(),
            // and failed() can roll them all back. For Connection.commit and rollback to succeed,
            // auto-commit must be off.
            return ps.executeUpdate();
        }
    }

    /**
     * Runs a query with the given parameters and returns its rows, each as an array of its columns.
     */
    private List<Object[]> query(String sql, Object... params) throws SQLException
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = connection().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    // Rows are copied into plain arrays before the result set and statement close,
                    // so callers can use them after query() returns.
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++)
                    {
                        row[i] = rs.getObject(i + 1);
                        if (row[i] instanceof java.sql.Blob)
                        {
                            java.sql.Blob blob = (java.sql.Blob) row[i];
                            // A Blob is read whole into a byte[] (positions start at 1), so
                            // fromBytes gets the same type however the driver returns a binary
                            // column; the length is cast to int.
                            row[i] = blob.getBytes(1, (int) blob.length());
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private void commit() throws SQLException
    {
        connection().commit();
    }

    /**
     * Rolls back the failed work, logs the failure and returns the given code.
     */
    private int failed(String what, SQLException e, int code)
    {
        logger.error("User store: failed to " + what + ": " + e.getMessage());
        try
        {
            // The rollback also goes through connection(), so with the store closed it fails too;
            // that second failure is only logged, and the code is still returned.
            connection().rollback();
        } catch (SQLException e2)
        {
            logger.throwable(e2);
        }
        // Callers that report failure as null, false or an empty result pass 0 here and ignore the
        // value returned.
        return code;
    }

    /**
     * Runs one update and commits it.
     * @return 0, or notFound when no row changed
     */
    private int change(String what, int notFound, String sql, Object... params)
    {
        try
        {
            int n = update(sql, params);
            commit();
            // SQL does not treat a statement that matches no row as an error, so an unknown name
            // is detected here by the count. For example, deleting an unknown account changes 0
            // rows and returns ACCOUNT_NOT_FOUND.
            return (n == 0) ? notFound : 0;
        } catch (SQLException e)
        {
            return failed(what, e, REQUEST_NOT_COMPLETED);
        }
    }

    /**
     * The object stored in the column of the table's row with the name, null when there is none.
     */
    private Object stored(String column, String table, String name, String what)
    {
        try
        {
            // Column and table come only from literals in this class, while the name is a bound
            // parameter; only the first row is used.
            List<Object[]> rows = query("SELECT " + column + " FROM " + table + " WHERE NAME = ?", name);
            return rows.isEmpty() ? null : fromBytes((byte[]) rows.get(0)[0]);
        } catch (SQLException e)
        {
            // A read failure and a missing row both give null, so the caller cannot tell them
            // apart.
            failed("read " + what + " " + name, e, 0);
            return null;
        }
    }

    /**
     * The objects stored in the column of all the table's rows, sorted.
     */
    private Vector allStored(String column, String table, String what)
    {
        Vector objects = new Vector();
        try
        {
            for (Object[] row : query("SELECT " + column + " FROM " + table + " ORDER BY NAME"))
            {
                objects.add(fromBytes((byte[]) row[0]));
            }
        } catch (SQLException e)
        {
            failed("read the " + what, e, 0);
        }
        // Sorting needs every stored object to be Comparable. After a failure part-way, the
        // objects read so far are still returned, sorted.
        Collections.sort(objects);
        return objects;
    }

    /* ---------------------------------------------------------------- user accounts */

    private static void hash(NIUserAccount account)
    {
        // Only an NIUserAccountImpl without a hash is hashed. An account already hashed is stored
        // as it is, so storing it again does not hash the hash; other account types are stored
        // unchanged.
        if (account instanceof NIUserAccountImpl && ((NIUserAccountImpl) account).getHashedPassword() == null)
        {
            ((NIUserAccountImpl) account).hashPassword();
        }
    }

    private static String hashOf(Object account)
    {
        // Gives null for other account types. same() counts two nulls as equal, so such accounts
        // always keep their stored password time.
        return (account instanceof NIUserAccountImpl) ? ((NIUserAccountImpl) account).getHashedPassword() : null;
    }

    public synchronized NIUserAccount getUserAccount(String name)
    {
        return (NIUserAccount) stored("ACCOUNT", "T_USER_ACCOUNT", name, "account");
    }

    public synchronized Vector getAllUserAccounts()
    {
        return allStored("ACCOUNT", "T_USER_ACCOUNT", "accounts");
    }

    public synchronized Vector getAllUserAccountNames()
    {
        return names("T_USER_ACCOUNT");
    }

    private Vector names(String table)
    {
        // Names come in the store's ORDER BY NAME order and, unlike allStored, are not sorted
        // again here.
        Vector names = new Vector();
        try
        {
            for (Object[] row : query("SELECT NAME FROM " + table + " ORDER BY NAME"))
            {
                names.add(row[0]);
            }
        } catch (SQLException e)
        {
            failed("read the names of " + table, e, 0);
        }
        return names;
    }

    public synchronized int insertUserAccount(NIUserAccount account)
    {
        try
        {
            // The check and the insert both run under this helper's lock, so two inserts through
            // it cannot both pass the check.
            if (!query("SELECT NAME FROM T_USER_ACCOUNT WHERE NAME = ?", account.getName()).isEmpty())
            {
                return ACCOUNT_EXISTS;
            }
            // Hashing comes before serializing, so the stored bytes hold the hash.
            hash(account);
            // Values go by column position: the name, the serialized account, the password time
            // set to now, and 0 failed logins.
            update("INSERT INTO T_USER_ACCOUNT VALUES (?, ?, ?, 0)", account.getName(), toBytes(account),
                    Long.valueOf(System.currentTimeMillis()));
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("insert account " + account.getName(), e, REQUEST_NOT_COMPLETED);
        }
    }

    /**
     * Replaces the account stored under oldName (the account may have a new name). Unlocking an
     * account clears its count of failed logins.
     */
    public synchronized int updateUserAccount(String oldName, NIUserAccount account)
    {
        try
        {
            // The old row supplies the stored account and both extra columns, which the rewrite
            // below either keeps or resets.
            List<Object[]> rows = query("SELECT ACCOUNT, PASSWORD_CHANGED, FAILED_LOGINS FROM T_USER_ACCOUNT WHERE NAME = ?",
                    oldName);
            if (rows.isEmpty())
            {
                return ACCOUNT_NOT_FOUND;
            }
            // Renaming onto another existing name is refused; keeping the same name skips this
            // check.
            if (!oldName.equals(account.getName())
                    && !query("SELECT NAME FROM T_USER_ACCOUNT WHERE NAME = ?", account.getName()).isEmpty())
            {
                return ACCOUNT_EXISTS;
            }
            NIUserAccount old = (NIUserAccount) fromBytes((byte[]) rows.get(0)[0]);
            hash(account);
            // The password time is kept only when the hash did not change. A new password hashed
            // by hash() above differs from the stored hash, so its time becomes now and the expiry
            // count starts again.
            Object changed = same(hashOf(old), hashOf(account)) ? rows.get(0)[1] : Long.valueOf(System.currentTimeMillis());
            // Failed logins go to 0 only on the change from locked to unlocked; locking an
            // account, or leaving its lock as it was, keeps the count.
            Object failedLogins = (old.isAccountLocked() && !account.isAccountLocked()) ? Integer.valueOf(0) : rows.get(0)[2];
            // One UPDATE keyed by oldName both renames the row and replaces its contents.
            update("UPDATE T_USER_ACCOUNT SET NAME = ?, ACCOUNT = ?, PASSWORD_CHANGED = ?, FAILED_LOGINS = ? WHERE NAME = ?",
                    account.getName(), toBytes(account), changed, failedLogins, oldName);
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("update account " + oldName, e, REQUEST_NOT_COMPLETED);
        }
    }

    private static boolean same(Object a, Object b)
    {
        // Null-safe equality: two nulls are the same, while a null and a value are not.
        return (a == null) ? (b == null) : a.equals(b);
    }

    public synchronized int deleteUserAccount(String name)
    {
        return change("delete account " + name, ACCOUNT_NOT_FOUND, "DELETE FROM T_USER_ACCOUNT WHERE NAME = ?", name);
    }

    /**
     * Replaces all accounts with the given ones. An account whose password is the one stored keeps
     * the time the password was set.
     */
    public synchronized boolean storeAccounts(Vector accounts)
    {
        try
        {
            // The old rows are read before the DELETE, because afterwards their password times
            // would be gone. They are keyed by name, so an account renamed in the new list counts
            // as new.
            Map<String, Object[]> old = new HashMap<String, Object[]>();
            for (Object[] row : query("SELECT NAME, ACCOUNT, PASSWORD_CHANGED FROM T_USER_ACCOUNT"))
            {
                old.put((String) row[0], row);
            }
            // The delete and the inserts form one unit; on failure the rollback in failed() leaves
            // the old accounts in place.
            update("DELETE FROM T_USER_ACCOUNT");
            for (int i = 0; i < accounts.size(); i++)
            {
                NIUserAccount account = (NIUserAccount) accounts.get(i);
                hash(account);
                Object[] row = old.get(account.getName());
                // An account whose stored hash matches keeps its old time; a new account or a
                // changed password gets now.
                Object changed = (row != null && same(hashOf(fromBytes((byte[]) row[1])), hashOf(account))) ? row[2]
                        : Long.valueOf(System.currentTimeMillis());
                // Every account starts again with 0 failed logins.
                update("INSERT INTO T_USER_ACCOUNT VALUES (?, ?, ?, 0)", account.getName(), toBytes(account), changed);
            }
            commit();
            return true;
        } catch (SQLException e)
        {
            failed("store the accounts", e, 0);
            return false;
        }
    }

    /**
     * Whether the account is an Administrator and no other unlocked account is.
     */
    public synchronized boolean isUserTheLastAdminAccount(String name)
    {
        NIUserAccount account = getUserAccount(name);
        // Administrator is matched by exact group name, and an unknown account is never the last
        // administrator.
        if (account == null || !Arrays.asList(account.getUserGroups()).contains("Administrator"))
        {
            return false;
        }
        Vector accounts = getAllUserAccounts();
        for (int i = 0; i < accounts.size(); i++)
        {
            NIUserAccount other = (NIUserAccount) accounts.get(i);
            // The account asked about counts whether it is locked or not; only the other
            // administrators must be unlocked.
            if (!other.getName().equals(name) && !other.isAccountLocked()
                    && Arrays.asList(other.getUserGroups()).contains("Administrator"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * When the account's password was last set, in milliseconds since 1970 (0 for an unknown
     * account).
     */
    public synchronized long getPasswordChangedTime(String name)
    {
        try
        {
            List<Object[]> rows = query("SELECT PASSWORD_CHANGED FROM T_USER_ACCOUNT WHERE NAME = ?", name);
            // Number covers whatever numeric type the driver returns for the column; a read
            // failure also gives 0.
            return rows.isEmpty() ? 0 : ((Number) rows.get(0)[0]).longValue();
        } catch (SQLException e)
        {
            failed("read the password time of " + name, e, 0);
            return 0;
        }
    }

    /**
     * Whether the user must change the account's password: it was never changed by its user, or
     * it is older than the days to expire of the security settings.
     */
    public synchronized boolean isPasswordExpired(NIUserAccountImpl account)
    {
        if (account.isPasswordExpired())
        {
            return true;
        }
        NISecurityTableEntry entry = getSecurityEntry();
        // With 0 days to expire, or with no settings, only the account's own flag counts. At 90
        // days the limit is 7,776,000,000 ms. An account missing from the store has time 0, so its
        // age since 1970 is over any limit.
        return entry != null && entry.getDaysToExpire() > 0
                && System.currentTimeMillis() - getPasswordChangedTime(account.getName()) > entry.getDaysToExpire() * ONE_DAY;
    }

    /**
     * Counts a login of the account: a successful one clears the count of failed logins, a failed
     * one adds to it and locks the account when the count reaches the limit of the settings.
     * @return whether this login locked the account
     */
    public synchronized boolean recordLogin(String name, boolean succeeded)
    {
        boolean locked = false;
        try
        {
            if (succeeded)
            {
                // For an unknown name this changes no row, and the method still returns false.
                update("UPDATE T_USER_ACCOUNT SET FAILED_LOGINS = 0 WHERE NAME = ?", name);
            } else
            {
                List<Object[]> rows = query("SELECT ACCOUNT, FAILED_LOGINS FROM T_USER_ACCOUNT WHERE NAME = ?", name);
                if (rows.isEmpty())
                {
                    return false;
                }
                // The count is raised by one before it is compared with the limit.
                int count = ((Number) rows.get(0)[1]).intValue() + 1;
                NIUserAccountImpl account = (NIUserAccountImpl) fromBytes((byte[]) rows.get(0)[0]);
                NISecurityTableEntry entry = getSecurityEntry();
                // With a limit of 3 and 2 stored failures, this failure makes 3, locks the account
                // and returns true; a fourth failure finds it already locked and returns false. A
                // limit of 0 never locks.
                if (entry != null && entry.getMaxFailedLogins() > 0 && count >= entry.getMaxFailedLogins()
                        && !account.isAccountLocked())
                {
                    logger.warning("Locking account " + name + " after " + count + " failed logins");
                    account.setAccountLocked(true);
                    locked = true;
                }
                // The account is written back on every failed login, with or without the lock,
                // together with the new count.
                update("UPDATE T_USER_ACCOUNT SET ACCOUNT = ?, FAILED_LOGINS = ? WHERE NAME = ?", toBytes(account),
                        Integer.valueOf(count), name);
            }
            commit();
            return locked;
        } catch (SQLException e)
        {
            failed("count a login of " + name, e, 0);
            return false;
        }
    }

    /* ---------------------------------------------------------------- user groups */

    public synchronized NIUserGroup getUserGroup(String name)
    {
        return (NIUserGroup) stored("USER_GROUP", "T_USER_GROUP", name, "group");
    }

    public synchronized Vector getAllUserGroups()
    {
        return allStored("USER_GROUP", "T_USER_GROUP", "groups");
    }

    public synchronized Vector getAllUserGroupNames()
    {
        return names("T_USER_GROUP");
    }

    public synchronized int insertUserGroup(NIUserGroup group)
    {
        try
        {
            // The existence check runs under the same lock as the insert, as for accounts.
            if (!query("SELECT NAME FROM T_USER_GROUP WHERE NAME = ?", group.getName()).isEmpty())
            {
                return GROUP_EXISTS;
            }
            // Values go by position: the name, then the serialized group.
            update("INSERT INTO T_USER_GROUP VALUES (?, ?)", group.getName(), toBytes(group));
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("insert group " + group.getName(), e, REQUEST_NOT_COMPLETED);
        }
    }

    public synchronized int updateUserGroup(NIUserGroup group)
    {
        try
        {
            // The group's own name selects the row, so a group cannot be renamed here; an unknown
            // name gives GROUP_NOT_FOUND after an empty commit.
            int n = update("UPDATE T_USER_GROUP SET USER_GROUP = ? WHERE NAME = ?", toBytes(group), group.getName());
            commit();
            return (n == 0) ? GROUP_NOT_FOUND : 0;
        } catch (SQLException e)
        {
            return failed("update group " + group.getName(), e, REQUEST_NOT_COMPLETED);
        }
    }

    public synchronized int deleteUserGroup(String name)
    {
        return change("delete group " + name, GROUP_NOT_FOUND, "DELETE FROM T_USER_GROUP WHERE NAME = ?", name);
    }

    /**
     * Replaces all groups with the given ones.
     */
    public synchronized boolean storeGroups(Vector groups)
    {
        try
        {
            // The delete and the inserts commit together, so a failure rolls back to the old
            // groups.
            update("DELETE FROM T_USER_GROUP");
            for (int i = 0; i < groups.size(); i++)
            {
                NIUserGroup group = (NIUserGroup) groups.get(i);
                update("INSERT INTO T_USER_GROUP VALUES (?, ?)", group.getName(), toBytes(group));
            }
            commit();
            return true;
        } catch (SQLException e)
        {
            failed("store the groups", e, 0);
            return false;
        }
    }

    /* ---------------------------------------------------------------- security settings */

    /**
     * @return the security settings, null when there are none
     */
    public synchronized NISecurityTableEntry getSecurityEntry()
    {
        try
        {
            // Only the first row is used; insertSecurityEntry keeps at most one.
            List<Object[]> rows = query("SELECT MAX_FAILED_LOGINS, DAYS_TO_EXPIRE, PASSWORD_MIN_AGE, PASSWORD_MIN_LENGTH, "
                    + "PASSWORD_HISTORY, OUT_OF_SYNC_HMCS, SINGLE_LOCAL_RESET, PASSWORDS_HASHED FROM T_SECURITY_ENTRY");
            if (rows.isEmpty())
            {
                return null;
            }
            Object[] r = rows.get(0);
            // Columns map in the order selected. The three flags are stored as numbers, and any
            // non-zero value reads as true.
            return new NISecurityTableEntry(i(r[0]), i(r[1]), i(r[2]), i(r[3]), i(r[4]), i(r[5]) != 0, i(r[6]) != 0,
                    i(r[7]) != 0);
        } catch (SQLException e)
        {
            failed("read the security settings", e, 0);
            return null;
        }
    }

    private static int i(Object o)
    {
        // Casting to Number accepts whatever numeric type the driver returns.
        return ((Number) o).intValue();
    }

    private static Short flag(boolean b)
    {
        // Flags are stored as a Short 1 or 0, which getSecurityEntry reads back with i() != 0.
        return Short.valueOf((short) (b ? 1 : 0));
    }

    /**
     * Stores the security settings in place of those stored.
     */
    public synchronized int insertSecurityEntry(NISecurityTableEntry entry)
    {
        if (entry == null)
        {
            // A null entry is refused before the store is touched.
            return INVALID_REQUEST;
        }
        try
        {
            // Deleting first keeps the table at one row. Both steps commit together, so a failed
            // insert restores the old settings.
            update("DELETE FROM T_SECURITY_ENTRY");
            update("INSERT INTO T_SECURITY_ENTRY VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?)",
                    Integer.valueOf(entry.getMaxFailedLogins()), Integer.valueOf(entry.getDaysToExpire()),
                    Integer.valueOf(entry.getPasswordMinAge()), Integer.valueOf(entry.getPasswordMinLength()),
                    Integer.valueOf(entry.getPasswordHistory()), flag(entry.getOutOfSyncHMCs()),
                    flag(entry.getSingleLocalReset()), flag(entry.getPasswordsHashed()));
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("store the security settings", e, REQUEST_NOT_COMPLETED);
        }
    }

    public synchronized int updateSecurityEntry(NISecurityTableEntry entry)
    {
        // Identical to insertSecurityEntry, so an update also creates the row when none exists.
        return insertSecurityEntry(entry);
    }

    public synchronized int deleteSecurityEntry()
    {
        // Returns NO_SECURITY_ENTRY when there was no row to delete.
        return change("delete the security settings", NO_SECURITY_ENTRY, "DELETE FROM T_SECURITY_ENTRY");
    }

    private int updateField(String column, boolean value)
    {
        // Sets the column in every row, of which there is at most one. Without a settings row
        // nothing changes and NO_SECURITY_ENTRY is returned. Only the three literal column names
        // below are ever passed in.
        return change("set " + column, NO_SECURITY_ENTRY, "UPDATE T_SECURITY_ENTRY SET " + column + " = ?", flag(value));
    }

    /**
     * Records whether the peer HMC's repository is out of sync with this one.
     */
    public synchronized int updateOutOfSyncHMCsField(boolean outOfSync)
    {
        return updateField("OUT_OF_SYNC_HMCS", outOfSync);
    }

    /**
     * Records whether the default accounts were reset on this HMC alone.
     */
    public synchronized int updateSingleLocalResetField(boolean singleLocalReset)
    {
        return updateField("SINGLE_LOCAL_RESET", singleLocalReset);
    }

    /**
     * Records whether all stored passwords are hashed.
     */
    public synchronized int udpatePasswordsHashedField(boolean hashed)
    {
        return updateField("PASSWORDS_HASHED", hashed);
    }

    /* ---------------------------------------------------------------- authentication policies */

    private static String name(NIAuthenticationPolicyID id)
    {
        // A null ID gives a null name; in SQL, NAME = NULL matches no row, so lookups by it find
        // nothing.
        return (id == null) ? null : id.getPolicyName();
    }

    private static String name(NIAuthenticationPolicy policy)
    {
        return name((NIAuthenticationPolicyID) policy.getID());
    }

    /**
     * A policy as read: active by the store, a local one with the rules of the security settings
     * and an authenticator against this store, a remote one without its passwords unless forCopy.
     */
    private NIAuthenticationPolicy toPolicy(Object[] row, boolean forCopy) throws SQLException
    {
        // row[0] is ACTIVE and row[1] is POLICY, the order in which policies() selects them.
        NIAuthenticationPolicyImpl policy = (NIAuthenticationPolicyImpl) fromBytes((byte[]) row[1]);
        boolean active = i(row[0]) != 0;
        NIAuthenticationPolicyID id = (NIAuthenticationPolicyID) policy.getID();
        if (policy instanceof NILocalAuthenticationPolicy)
        {
            // The settings are read for every local policy row; without settings, the stored local
            // policy is kept as it is.
            NISecurityTableEntry e = getSecurityEntry();
            if (e != null)
            {
                policy = new NILocalAuthenticationPolicyImpl(id, active, e.getDaysToExpire(), e.getMaxFailedLogins(),
                        e.getPasswordMinAge(), e.getPasswordMinLength(), e.getPasswordHistory());
            }
            // A fresh authenticator is attached on every read, whether or not the policy was
            // rebuilt.
            policy.setAuthenticator(new NIClientAuthenticatorBase());
        } else if (policy instanceof NIEssAuthenticationPolicyImpl && !forCopy)
        {
            NIEssAuthenticationPolicyImpl p = (NIEssAuthenticationPolicyImpl) policy;
            // Rebuilt field by field from the stored policy, with null in two places; with forCopy
            // the stored object is returned whole.
            policy = new NIEssAuthenticationPolicyImpl(id, active, p.getAuthenticationServiceURLs(),
                    p.getWebsphereApplictionUsername(), null, p.getTrustStoreLocationOnHMC(), null,
                    p.getJaasConfigFileLocation(), p.getUserNameMappings(), p.getUserGroupMappings(),
                    p.getUserNameScopeMappings(), p.getUserGroupScopeMappings(), p.isLocalAdminEnabled(),
                    p.getLocalAdminUseName(), p.getState());
        }
        // The ACTIVE column overrides whatever active flag was serialized with the policy.
        policy.setActive(active);
        return policy;
    }

    private List<NIAuthenticationPolicy> policies(String where, boolean forCopy, Object... params) throws SQLException
    {
        List<NIAuthenticationPolicy> list = new ArrayList<NIAuthenticationPolicy>();
        // where is either empty or a clause whose ? placeholders are matched by params; rows come
        // in the store's name order.
        for (Object[] row : query("SELECT ACTIVE, POLICY FROM T_POLICY " + where + " ORDER BY NAME", params))
        {
            list.add(toPolicy(row, forCopy));
        }
        return list;
    }

    public synchronized NIAuthenticationPolicy getPolicy(NIAuthenticationPolicyID id)
    {
        try
        {
            // Reads the complete policy (forCopy is true).
            List<NIAuthenticationPolicy> list = policies("WHERE NAME = ?", true, name(id));
            return list.isEmpty() ? null : list.get(0);
        } catch (SQLException e)
        {
            failed("read policy " + name(id), e, 0);
            return null;
        }
    }

    /**
     * The active policy; the local policy when none is marked active.
     */
    public synchronized NIAuthenticationPolicy getActivePolicy()
    {
        try
        {
            // When several rows are marked active, the first by name is returned. The local policy
            // returned as fallback carries its inactive ACTIVE value, which storePolicys checks.
            List<NIAuthenticationPolicy> list = policies("WHERE ACTIVE = 1", true);
            return list.isEmpty() ? getLocalPolicy() : list.get(0);
        } catch (SQLException e)
        {
            failed("read the active policy", e, 0);
            // A failure gives null, not the local policy.
            return null;
        }
    }

    public synchronized NILocalAuthenticationPolicy getLocalPolicy()
    {
        // Reads every policy, complete, and returns the first local one in sorted order; gives
        // null when there is none or the read failed.
        Vector all = getPolicys();
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i) instanceof NILocalAuthenticationPolicy)
            {
                return (NILocalAuthenticationPolicy) all.get(i);
            }
        }
        return null;
    }

    /**
     * All policies, complete.
     */
    public synchronized Vector getPolicys()
    {
        return getPolicys(true);
    }

    /**
     * All policies.
     * @param forCopy true for complete policies, false for policies without the passwords of the
     * remote ones
     */
    public synchronized Vector getPolicys(boolean forCopy)
    {
        try
        {
            Vector all = new Vector(policies("", forCopy));
            // Sorting needs the policies to be Comparable; a read failure gives an empty vector.
            Collections.sort(all);
            return all;
        } catch (SQLException e)
        {
            failed("read the policies", e, 0);
            return new Vector();
        }
    }

    /**
     * The policies of the given IDs, in their order, with null for an unknown ID.
     * @param forCopy as for getPolicys(boolean)
     */
    public synchronized List getPolicys(NIAuthenticationPolicyID[] ids, boolean forCopy)
    {
        List list = new ArrayList();
        try
        {
            // One query runs per ID. A failure part-way stops the loop, so the list is then
            // shorter than ids; failing at the second of three IDs, for example, leaves one entry.
            for (int i = 0; i < ids.length; i++)
            {
                List<NIAuthenticationPolicy> found = policies("WHERE NAME = ?", forCopy, name(ids[i]));
                list.add(found.isEmpty() ? null : found.get(0));
            }
        } catch (SQLException e)
        {
            failed("read policies", e, 0);
        }
        return list;
    }

    public synchronized int createPolicy(NIAuthenticationPolicy policy)
    {
        try
        {
            if (!query("SELECT NAME FROM T_POLICY WHERE NAME = ?", name(policy)).isEmpty())
            {
                return POLICY_EXISTS;
            }
            // The ACTIVE column takes the policy's own flag, and other policies are not changed.
            update("INSERT INTO T_POLICY VALUES (?, ?, ?)", name(policy), flag(policy.isActive()), toBytes(policy));
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("create policy " + name(policy), e, REQUEST_NOT_COMPLETED);
        }
    }

    /**
     * Replaces the policy stored under the ID (the policy may have a new name); it stays active or
     * inactive. Modifying the local policy sets the password rules of the security settings.
     */
    public synchronized int modifyPolicy(NIAuthenticationPolicyID id, NIAuthenticationPolicy policy)
    {
        try
        {
            // Renaming onto an existing policy's name is refused.
            if (!name(id).equals(name(policy))
                    && !query("SELECT NAME FROM T_POLICY WHERE NAME = ?", name(policy)).isEmpty())
            {
                return POLICY_EXISTS;
            }
            // ACTIVE is not in the SET list, so the policy keeps its active state whatever its own
            // flag says.
            int n = update("UPDATE T_POLICY SET NAME = ?, POLICY = ? WHERE NAME = ?", name(policy), toBytes(policy),
                    name(id));
            // Committed before the local rules are copied, so the policy stays stored even when
            // the settings step below returns NO_SECURITY_ENTRY or fails.
            commit();
            if (n == 0)
            {
                return POLICY_NOT_FOUND;
            }
        } catch (SQLException e)
        {
            return failed("modify policy " + name(id), e, REQUEST_NOT_COMPLETED);
        }
        if (policy instanceof NILocalAuthenticationPolicy)
        {
            NILocalAuthenticationPolicy local = (NILocalAuthenticationPolicy) policy;
            NISecurityTableEntry e = getSecurityEntry();
            if (e == null)
            {
                return NO_SECURITY_ENTRY;
            }
            // The five password rules of the local policy overwrite those of the settings, while
            // the flags of the settings are kept.
            e.setDaysToExpire(local.getDaysToExpire());
            e.setMaxFailedLogins(local.getMaxFailedLogins());
            e.setPasswordMinAge(local.getPasswordMinAge());
            e.setPasswordMinLength(local.getPasswordMinLength());
            e.setPasswordHistory(local.getPasswordHistory());
            return updateSecurityEntry(e);
        }
        return 0;
    }

    public synchronized int deletePolicy(NIAuthenticationPolicyID id)
    {
        // Deleting the active policy leaves none marked, and getActivePolicy then falls back to
        // the local one.
        return change("delete policy " + name(id), POLICY_NOT_FOUND, "DELETE FROM T_POLICY WHERE NAME = ?", name(id));
    }

    /**
     * Makes the policy the only active one.
     */
    public synchronized int activatePolicy(NIAuthenticationPolicyID id)
    {
        try
        {
            // Checked first, so an unknown ID does not leave every policy inactive.
            if (query("SELECT NAME FROM T_POLICY WHERE NAME = ?", name(id)).isEmpty())
            {
                return POLICY_NOT_FOUND;
            }
            // Both updates commit together, so a failure between them is rolled back.
            update("UPDATE T_POLICY SET ACTIVE = 0");
            update("UPDATE T_POLICY SET ACTIVE = 1 WHERE NAME = ?", name(id));
            commit();
            return 0;
        } catch (SQLException e)
        {
            return failed("activate policy " + name(id), e, REQUEST_NOT_COMPLETED);
        }
    }

    /**
     * Stores the policies, each active as it says, but only the first active one. With replaceAll
     * the stored policies that are not among them are deleted. When no policy is active afterwards,
     * the local policy is.
     */
    public synchronized boolean storePolicys(Vector policies, boolean replaceAll)
    {
        try
        {
            if (replaceAll)
            {
                // With replaceAll, the delete joins the inserts in one commit.
                update("DELETE FROM T_POLICY");
            }
            boolean anyActive = false;
            for (int i = 0; i < policies.size(); i++)
            {
                NIAuthenticationPolicy policy = (NIAuthenticationPolicy) policies.get(i);
                // For A (active), B (active) and C, A is stored active and B and C inactive.
                boolean active = policy.isActive() && !anyActive;
                if (active)
                {
                    // Clears ACTIVE on every row, including policies stored earlier, so the new
                    // active one is the only one.
                    update("UPDATE T_POLICY SET ACTIVE = 0");
                }
                anyActive |= active;
                // Deleting and then inserting by name replaces a stored policy of that name
                // without a duplicate check.
                update("DELETE FROM T_POLICY WHERE NAME = ?", name(policy));
                update("INSERT INTO T_POLICY VALUES (?, ?, ?)", name(policy), flag(active), toBytes(policy));
            }
            commit();
        } catch (SQLException e)
        {
            failed("store the policies", e, 0);
            return false;
        }
        // Runs after the commit. When no row is active, getActivePolicy returns the local policy
        // marked inactive, and activating it decides the result; with no local policy it returns
        // null, and the store stays without an active policy.
        NIAuthenticationPolicy active = getActivePolicy();
        if (active != null && !active.isActive())
        {
            return activatePolicy((NIAuthenticationPolicyID) active.getID()) == 0;
        }
        return true;
    }
}
