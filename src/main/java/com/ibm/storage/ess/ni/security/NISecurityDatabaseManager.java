/*
 * Opens the embedded Derby user store as one shared instance and, when its tables are first
 * created, fills them with defaults. getDatabaseManager opens the store, and setup creates the
 * four tables and sets created. getDatabaseManager then reads created to decide whether populate
 * runs. All reads and writes go through the single NISecurityDatabaseHelper bound to this manager,
 * which can reach the raw connection through getConnection. The group and default-account routines
 * are public, so they can also be run against a store that already exists.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.util.NIDerbyDatabase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

/**
 * The HMC's user store: an embedded Derby database (SECURITY_DB in the directory of the system
 * property db2j.system.home) of the user accounts, user groups, authentication policies and
 * security settings; NISecurityDatabaseHelper reads and writes it.
 * A new store holds the built-in user groups, the active local policy "Local", the default
 * security settings and the two default accounts: admin (Administrator) and secadmin
 * (SecurityAdministrator), both over all resources, each with its name as password. Like every
 * new account their password has expired, so it must be changed at the first login.
 */
public class NISecurityDatabaseManager extends NIDerbyDatabase
{
    private static final Logger logger = NILoggerFactory.getLogger(NISecurityDatabaseManager.class);

    private static final String DB_NAME = "SECURITY_DB";

    /** The user groups of the HMC. */
    private static final String[] USER_GROUPS = { "Administrator", "SecurityAdministrator", "Auditor",
            "OperatorPhysicalConf", "OperatorLogicalConf", "OperatorServiceFunctions", "Monitor", "Default" };

    /**
     * Each statement creates one table. Accounts, groups and policies are keyed by name and stored
     * as BLOB objects, with an account's password-change time and failed-login count kept in their
     * own columns. T_SECURITY_ENTRY holds the settings row under an integer ID.
     */
    private static final String[] TABLES = {
        "CREATE TABLE T_USER_ACCOUNT (NAME VARCHAR(128) NOT NULL PRIMARY KEY, ACCOUNT BLOB NOT NULL, "
                + "PASSWORD_CHANGED BIGINT NOT NULL, FAILED_LOGINS INT NOT NULL)",
        "CREATE TABLE T_USER_GROUP (NAME VARCHAR(128) NOT NULL PRIMARY KEY, USER_GROUP BLOB NOT NULL)",
        "CREATE TABLE T_POLICY (NAME VARCHAR(128) NOT NULL PRIMARY KEY, ACTIVE SMALLINT NOT NULL, "
                + "POLICY BLOB NOT NULL)",
        "CREATE TABLE T_SECURITY_ENTRY (ID INT NOT NULL PRIMARY KEY, MAX_FAILED_LOGINS INT NOT NULL, "
                + "DAYS_TO_EXPIRE INT NOT NULL, PASSWORD_MIN_AGE INT NOT NULL, PASSWORD_MIN_LENGTH INT NOT NULL, "
                + "PASSWORD_HISTORY INT NOT NULL, OUT_OF_SYNC_HMCS SMALLINT NOT NULL, "
                + "SINGLE_LOCAL_RESET SMALLINT NOT NULL, PASSWORDS_HASHED SMALLINT NOT NULL)"
    };

    /**
     * The single instance, created lazily under the class lock in getDatabaseManager.
     */
    private static NISecurityDatabaseManager manager = null;

    /**
     * The one helper handed out by getDatabaseHelper; it is given this manager, whose connection
     * getConnection exposes to the package.
     */
    private final NISecurityDatabaseHelper helper = new NISecurityDatabaseHelper(this);
    /**
     * Set only by setup, after every table was created and committed; it tells getDatabaseManager
     * that the store is new and must be populated.
     */
    private boolean created = false;

    private NISecurityDatabaseManager()
    {
    }

    /**
     * The user store, opened (and filled when new) on the first call.
     */
    public static synchronized NISecurityDatabaseManager getDatabaseManager()
    {
        // The class lock makes the check and the creation one step, so concurrent first callers
        // cannot open the database twice.
        if (manager == null)
        {
            manager = new NISecurityDatabaseManager();
            // populate runs only when open succeeds and created is true, so a store whose tables
            // were not created in this open keeps its contents untouched.
            if (manager.open() && manager.created)
            {
                manager.populate();
            }
        }
        return manager;
    }

    public static NISecurityDatabaseHelper getDatabaseHelper()
    {
        return getDatabaseManager().helper;
    }

    protected String getDBFullName()
    {
        String dir = System.getProperty("db2j.system.home");
        // The property value is joined to the name with no separator, so it must end in one:
        // /var/db/ gives /var/db/SECURITY_DB. Without the property the name is relative.
        return (dir == null) ? DB_NAME : dir + DB_NAME;
    }

    protected void setup() throws SQLException
    {
        Statement st = connection.createStatement();
        try
        {
            for (int i = 0; i < TABLES.length; i++)
            {
                // Tables are created in array order. If one statement throws, the rest are
                // skipped, nothing is committed here and created stays false, so populate will not
                // run.
                st.executeUpdate(TABLES[i]);
            }
            connection.commit();
        } finally
        {
            // The statement is closed on both the normal and the exception path.
            st.close();
        }
        created = true;
    }

    Connection getConnection()
    {
        return connection;
    }

    private void populate()
    {
        logger.debug_general("Filling the new user store with the default groups, policy, settings and accounts");
        // Groups go in first, so the default accounts added below name groups that are already in
        // the store.
        updateUserGroupMethodsAllowed(helper);
        // The settings row is stored before the policy, and the Local policy's limits are read
        // back from this same entry, so the policy and the settings agree.
        NISecurityTableEntry entry = new NISecurityTableEntry(5, 90, false, false, true);
        helper.insertSecurityEntry(entry);
        helper.createPolicy(new NILocalAuthenticationPolicyImpl(new NIAuthenticationPolicyID("Local"), true,
                entry.getDaysToExpire(), entry.getMaxFailedLogins(), entry.getPasswordMinAge(),
                entry.getPasswordMinLength(), entry.getPasswordHistory()));
        populateDefaultUserAccountForGroup(helper, "Administrator");
        populateDefaultUserAccountForGroup(helper, "SecurityAdministrator");
    }

    /**
     * Makes sure an account of the group exists: when none does, the group's default account
     * (admin for Administrator, secadmin for SecurityAdministrator, over all resources) is created
     * with its name as password, or given the group when an account of that name exists.
     */
    public void populateDefaultUserAccountForGroup(NISecurityDatabaseHelper helper, String userGroup)
    {
        String name;
        if ("Administrator".equals(userGroup))
        {
            name = "admin";
        } else if ("SecurityAdministrator".equals(userGroup))
        {
            name = "secadmin";
        } else
        {
            return;
        }
        // Any account holding the group, whatever its name, is enough; the default account is made
        // or changed only when the group has no member at all.
        Vector accounts = helper.getAllUserAccounts();
        for (int i = 0; i < accounts.size(); i++)
        {
            if (Arrays.asList(((NIUserAccount) accounts.get(i)).getUserGroups()).contains(userGroup))
            {
                return;
            }
        }
        // An account that already has the default name but lacks the group is given the group
        // rather than replaced, so its password and other data stay.
        NIUserAccountImpl account = (NIUserAccountImpl) helper.getUserAccount(name);
        int rc;
        if (account == null)
        {
            rc = helper.insertUserAccount(new NIUserAccountImpl(name, name, new String[] { userGroup }, "*"));
        } else
        {
            account.addUserGroup(userGroup);
            rc = helper.updateUserAccount(name, account);
        }
        // A nonzero result code is only logged, in hexadecimal; nothing is retried or rolled back
        // here.
        if (rc != 0)
        {
            logger.error("Failed to create the default account " + name + ", rc = 0x" + Integer.toHexString(rc));
        }
    }

    /**
     * What the members of a user group may do is given by the group's name in this code level, so
     * this makes sure that the store holds every user group of this level (a repository copied
     * from a peer HMC of another level may lack some).
     */
    public void updateUserGroupMethodsAllowed(NISecurityDatabaseHelper helper)
    {
        // Only missing groups are inserted and a group already present is left as it is, so
        // running this again on a filled store changes nothing.
        for (int i = 0; i < USER_GROUPS.length; i++)
        {
            if (helper.getUserGroup(USER_GROUPS[i]) == null)
            {
                helper.insertUserGroup(new NIUserGroupImpl(USER_GROUPS[i]));
            }
        }
    }
}
