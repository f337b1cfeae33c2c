/*
 * Implements the security service for user accounts, password and login settings, audit logging
 * and authentication policies, running on a command processor thread that carries the caller's
 * authorization. Most account and setting operations work only while the active policy is the
 * local one. They check dual control and the caller's resource scope, apply the change to an
 * object read from the database helper, and send it as NISynchronizationData through the shared
 * synchronizer. Events go out through processEvent only after the synchronizer reports success.
 * When a global administrator is renamed, removed or demoted, updateLocalAdminForRemotePolicy
 * rewrites each remote policy that names that account as its local administrator, through
 * modifyPolicy.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandler;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandlerFactory;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;
import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinLengthQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogCommandInfo;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryFormatter;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTableEntry;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogUtil;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuthenticationPolicyActivatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuthenticationPolicyRenamedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuthenticationPolicyStateChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuthenticationPolicyTestedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILocalAuthenticationPolicyPasswdSettingModifiedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicyCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicyDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicyLocalAdminChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicyMappingAddedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicyMappingRemovedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRemoteAuthenticationPolicySettingsModifiedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserAccountCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserAccountDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserAccountModifiedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserLockedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserUnlockedEventImpl;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIDaysToExpireQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIEssPolicyTestResultImpl;
import com.ibm.storage.ess.ni.results.NIGroupsInUserAccountQueryResultImpl;
import com.ibm.storage.ess.ni.results.NILocalPolicyTestResultImpl;
import com.ibm.storage.ess.ni.results.NIMaxFailedLoginsQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPasswordHistoryQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPasswordMinAgeQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPasswordMinLengthQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPolicyQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPolicyResultImpl;
import com.ibm.storage.ess.ni.results.NISecurityResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountsInGroupQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserAccountsQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserGroupQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIUserGroupsQueryResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.authentication.NIEssClientAuthenticator;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.security.common.NIUserScopeAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIUserScopeRules;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventMonitor;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This class implements NISecurityService.
 */

public class NISecurityServiceAgent implements NISecurityService {

  /**
   * One logger serves every instance; it carries debug traces for repository mode and policy
   * updates, warnings for recoverable failures, and the IOExceptions caught while updating live
   * sessions.
   */
  private static final Logger logger = NILoggerFactory
      .getLogger(NISecurityServiceAgent.class);
  /**
   * Every stored change goes through performRequest on this synchronizer. In this class the second
   * number of the request pair is always 1 for account changes, 3 for the security entry and 4 for
   * policies; the first number is 1 in creates, 2 in modifications, 3 in deletes, 4 in activation,
   * 5 in the peer policy test and 7 in disconnection.
   */
  private NISecuritySynchronizer syncObject;
  /**
   * Source of accounts, groups, the security settings entry and policies. isLocalRepositoryUsed
   * also reads the active policy from it on every call, so the mode is never cached.
   */
  private NISecurityDatabaseHelper databaseHelper = null;
  /**
   * Checks the calling user's scope against a target account or scope string. It is built once per
   * agent, so the instance kept by getInstance uses a single authorizer for every call.
   */
  private NIUserScopeAuthorizer userScopeAuthorizer = new NIUserScopeAuthorizer();
  /**
   * Local system event monitor; processEvent hands it each event after the forwarder has seen it.
   */
  private NISystemEventMonitor eventMonitor = null;
  /**
   * Singleton instance. getInstance fills it lazily under the class lock; it stays null until the
   * first call.
   */
  public static NISecurityServiceAgent agent = null;
  /**
   * One static SecureRandom supplies the random part of every audit-log export key, shared across
   * all calls and instances.
   */
  private static final SecureRandom keyRandom = new SecureRandom();


  /**
   * The private constructor pulls all collaborators from their factories. The repository mode is
   * logged only here; every method re-evaluates it, so switching the active policy later changes
   * behaviour without a new instance.
   */
  private NISecurityServiceAgent() {
    syncObject = NISecuritySynchronizer.getSecuritySynchronizer();
    databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
    eventMonitor = NISystemEventAgent.getSystemEventAgent().getEventMonitor();
    if (isLocalRepositoryUsed()) {
      logger.debug_general("running under local repository");
    } else {
      logger.debug_general("running under remote repository");
    }
  }

  /**
   * Get the singleton object
   *
   * @return NISecurityServiceAgent
   */
  public static NISecurityServiceAgent getInstance() {
    // The check and the assignment sit under the class lock, so two threads making the first call
    // cannot each build an agent and keep different collaborators.
    synchronized (NISecurityServiceAgent.class) {
      if (agent == null) {
        agent = new NISecurityServiceAgent();
      }
    }
    return agent;
  }

  /**
   * Every event goes first to the event forwarder and then to the local system event monitor.
   * This agent raises events only after the synchronizer reported success; the authenticator
   * raises the lock of an account after failed logins.
   */
  public void processEvent(NIEventImpl event) {
    // Forwarding comes first; if forwardEvent throws, the local monitor never receives the event
    // and the exception reaches the caller of the operation that raised it.
    NIEventServerImpl.getForwarder().forwardEvent(event);
    eventMonitor.processEvent(event);
  }

  /**
   * @param userAccount
   * @return Result of the user account add operation
   */
  public NISecurityResult addUserAccount(NIUserAccount userAccount)
      throws NIUnsupportedException, NIUnauthorizedServerException {
    // Checks run in this order: local repository, dual control, null account or name, name format,
    // password format against the current minimum length, scope format and scope authorization.
    // Only then are groups filtered and the account stored. Each rejection becomes a failed result
    // with its own code, and nothing is stored before all of them pass.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      // The caller's authorization comes from the current thread, so this must run on an
      // NICommandProcessor thread; any other thread type fails the cast with a ClassCastException.
      NIAuthorizationInfo authInfo = ((NICommandProcessor)
          Thread.currentThread()).getAuthorizationInfo();
      // Dual control is checked before the null tests below, so the supervisor receives the
      // account exactly as the client sent it, possibly null.
      NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);

      String userAcctName = null;
      // The assignment inside the condition reads the name once and keeps it for later use. A null
      // account and an account with a null name both give -1099689716.
      if ((userAccount == null)
          || ((userAcctName = userAccount.getName()) == null)) {
        result = new NISecurityResultImpl(false, -1099689716);
      } else {
        // Reading the password needs the implementation class, so a caller must pass an
        // NIUserAccountImpl or the cast fails.
        String password = ((NIUserAccountImpl) userAccount).getPassword();
        if (!NISecurityUtil.isUserAccountNameFormatValid(userAcctName)) {
          // The name format is checked before the password, so a request with both a bad name and
          // a bad password reports only the name code.
          result = new NISecurityResultImpl(false, -1099689680);
        } else if (!NIPasswordRules.isPasswordFormatValid(password,
            userAcctName, databaseHelper.getSecurityEntry()
                .getPasswordMinLength())) {
          result = new NISecurityResultImpl(false, -1099689725);
        } else {
          // The default scope is applied before the format check, so validation and authorization
          // see the scope the account will actually be stored with, not an empty one.
          NIUserScopeRules.applyDefaultUserScope(userAccount);
          int userScopeCheckResult = NIUserScopeRules
              .validateUserScopeFormat(userAccount.getResourceScope());
          // Authorization is asked only when the format check returned 0; a malformed scope keeps
          // its format code and never reaches the authorizer.
          if ((userScopeCheckResult == 0)
              && !userScopeAuthorizer.isAuthorized(userAccount)) {
            userScopeCheckResult = -1099688428;
          }
          if (userScopeCheckResult == 0) {
            String[] userGroups = userAccount.getUserGroups();
            // verify that the user groups exist
            userGroups = verifyUserGroups(userGroups);
            // The stored account is built fresh from the filtered group list, so group names that
            // do not exist are dropped without an error. If none exist, verifyUserGroups returns
            // null and that null is what goes into the new account.
            NIUserAccountImpl newAccount = new NIUserAccountImpl(userAcctName, password,
                userGroups, userAccount.getResourceScope());

            // The request pair (1, 1) is used only here among account requests; there is no key
            // argument because the account is new.
            NISynchronizationData data = new NISynchronizationData(
                1, 1, newAccount, null);
            result = syncObject.performRequest(data);
            if (result.isSuccessful()) {
              // Groups are joined for the event, for example {"Admin", "Monitor"} becomes "Admin,
              // Monitor"; a null list gives "".
              String userGroupsString = connectStringArray(userGroups);
              NIUserAccountCreatedEventImpl accountCreatedEvent =
                  new NIUserAccountCreatedEventImpl(userAcctName,
                      userGroupsString,
                      userAccount.getResourceScope());
              processEvent(accountCreatedEvent);
            }
          } else {
            result = new NISecurityResultImpl(false, userScopeCheckResult);
          }
        }
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }

    return result;
  }

  /**
   * Verify the supplied user groups actually exist
   *
   * @param in - user groups to verify
   * @return all the valid user groups
   */
  private String[] verifyUserGroups(String[] in) {
    // Keeps only names the database helper knows, in input order, with duplicates kept. For input
    // {"A", "X", "B"} with X unknown, idx ends at 2 and the result is {"A", "B"}. The input must
    // not be null, since its length is read first.
    String[] valid = new String[in.length];
    String[] out = null;
    int idx = 0;
    boolean anyValid = false;
    NIUserGroup group;
    for (int i = 0; i < in.length; i++) {
      group = databaseHelper.getUserGroup(in[i]);
      if (group != null) {
        valid[idx++] = in[i];
        anyValid = true;
      }
    }
    // When nothing matches, the method returns null instead of an empty array. Callers such as
    // assignUserAccount therefore test for null as well as length.
    if (anyValid) {
      out = new String[idx];
      for (int i = 0; i < idx; i++) {
        out[i] = valid[i];
      }
    }
    return out;
  }

  /**
   * @param userName
   * @return Result of the user account delete operation
   */
  public NISecurityResult deleteUserAccount(String userName)
      throws NIUnsupportedException, NIUnauthorizedServerException {
    // Deleting a name that does not exist reports success with code 0 at once, with no
    // authorization check, no synchronizer call and no event.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccount userAccount = databaseHelper
          .getUserAccount(userName);
      if (userAccount == null) {
        return new NISecurityResultImpl(true, 0);
      }

      NIAuthorizationInfo authInfo = ((NICommandProcessor)
          Thread.currentThread()).getAuthorizationInfo();
      // Dual control is checked by name here, unlike the add path, which passes the whole account.
      NIDualControlSupervisor.authorizeUserAccount(authInfo, userName);
      // Callers may not delete their own account; the check compares the exact, case-sensitive
      // names.
      if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
        result = new NISecurityResultImpl(false, -1099688424);
      } else {
        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          // The request carries only the user name; the synchronizer is expected to remove the
          // account identified by it.
          NISynchronizationData data = new NISynchronizationData(
              3, 1, userName, null);
          result = syncObject.performRequest(data);
          if (result.isSuccessful()) {
            // Any remote policy that names this user as local administrator is cleared and
            // disabled. If one or more policies changed, the successful result's code is replaced
            // with -1099688400.
            if (updateLocalAdminForRemotePolicy(userName, "")) {
              ((NISecurityResultImpl) result).setCode(-1099688400L);
            }
            NIUserAccountDeletedEventImpl deleteEvent =
                new NIUserAccountDeletedEventImpl(userName);
            processEvent(deleteEvent);
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * Removes the account, then ends its sessions only if the removal succeeded. Because a missing
   * account counts as a successful removal, the disconnect still runs for a name that does not
   * exist. The result returned is the disconnect result.
   */
  public NISecurityResult deleteUserAccount(String userName, String reason)
      throws NIUnavailableServerException, NIUnsupportedException,
      NIUnauthorizedServerException, NIServerException {
    NISecurityResult result = deleteUserAccount(userName);

    if (result.isSuccessful()) {
      result = disconnectUserAccount(userName, reason, false);
    }
    return result;
  }

  /**
   * Change the user name of an existing user account
   *
   * @param oldName
   * @param newName
   * @return Result of the user account name modify operation
   */
  public NISecurityResult modifyUserAccountName(String oldName,
      String newName)
      throws NIUnsupportedException, NIUnauthorizedServerException {
    // The account read from the database is renamed in place, and the old name goes with it as the
    // key so the synchronizer can find the stored record.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
          .getUserAccount(oldName);
      if (userAccount != null) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);

        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          if (newName != null) {
            // A null new name and a bad name format fail separately with different codes; neither
            // reaches the synchronizer.
            if (NISecurityUtil.isUserAccountNameFormatValid(newName)) {
              userAccount.setName(newName);
              NISynchronizationData data = new NISynchronizationData(
                  2, 1, userAccount, oldName);
              result = syncObject.performRequest(data);
            } else {
              result = new NISecurityResultImpl(false, -1099689680);
            }
          } else {
            result = new NISecurityResultImpl(false, -1099689716);
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }

    // This cascade runs after all branches but acts only on success. It passes the new name, so
    // remote policies that used the old account as local administrator point at the renamed one
    // and stay enabled.
    if (result.isSuccessful()) {
      if (updateLocalAdminForRemotePolicy(oldName, newName)) {
        ((NISecurityResultImpl) result).setCode(-1099688400L);
      }
    }
    return result;
  }

  /**
   * Disconnect the supplied user account
   *
   * @param userName
   * @param reason
   * @param needToAdjustScope not used
   * @return Result of the disconnect operation
   */
  public NISecurityResult disconnectUserAccount(String userName,
      String reason,
      boolean needToAdjustScope)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Unlike most methods, a null name throws a parameter exception here instead of returning a
    // failed result.
    if (userName == null) {
      throw new NIParameterInvalidServerException(
          2,
          null,
          "the userName cannot be null");
    }

    // In local mode dual control applies only to command processor threads, so an internal thread
    // such as the authenticator can disconnect a user without a caller identity.
    if (isLocalRepositoryUsed()) {
      if (Thread.currentThread() instanceof NICommandProcessor) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userName);
      }
    } else {
      try {
        // In remote mode the caller's groups are looked up through the communication server's
        // authenticator, and dual control is checked against those groups. This happens only when
        // that authenticator is an NIEssClientAuthenticator and the thread is a command processor.
        NIClientAuthenticator ca = NICommunicationServer.getInstanceOf()
            .getClientAuthenticator();
        if (ca instanceof NIEssClientAuthenticator
            && Thread.currentThread() instanceof NICommandProcessor) {
          String[] userGroups = null;
          NIAuthorizationInfo authInfo = ((NICommandProcessor)
              Thread.currentThread()).getAuthorizationInfo();
          userGroups = ((NIEssClientAuthenticator) ca).
              getUserGroups(authInfo.getUserName());
          if (userGroups != null) {
            NIDualControlSupervisor.authorizeUserGroups(authInfo, userGroups);
          }
        }
      } catch (IOException xe) {
        // If the communication server cannot be obtained, the group check is skipped with a
        // warning and the disconnect still goes ahead.
        logger.warning("Failed to get NICommunicationServer instance.");
      }
    }
    String authName = null;
    if (Thread.currentThread() instanceof NICommandProcessor) {
      // The requester's name is taken from the command processor; every other thread is recorded
      // as "SYSTEM".
      authName = ((NICommandProcessor) Thread.currentThread()).
          getAuthorizationInfo().getUserName();
    } else {
      authName = "SYSTEM";
    }
    // The payload order is fixed: target user, requesting user, reason. The synchronizer receives
    // it as an untyped array, so this order must not change.
    Object[] obj = new Object[3];
    obj[0] = userName;
    obj[1] = authName;
    obj[2] = reason;
    // Disconnection goes through the synchronizer with no key argument, in both local and remote
    // modes.
    NISynchronizationData data = new NISynchronizationData(
        7, 1, obj, null);
    return syncObject.performRequest(data);
  }

  /**
   * @param userName
   * @param newPwd
   * @return Result of the new password validation
   */
  public NISecurityResult validateNewPassword(String userName,
      String newPwd)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Validates only and changes nothing. Checks run in this order: the account exists, dual
    // control, scope authorization, minimum age, format, then history. Passing all of them gives
    // (true, 0).
    if (userName == null) {
      throw new NIParameterInvalidServerException(
          2,
          null,
          "the userName cannot be null");
    }

    NISecurityResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl)
          databaseHelper.getUserAccount(userName);
      if (userAccount != null) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);

        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          // The minimum-age rule gets both the caller's authorization and the account, so whether
          // the age limit applies can depend on who is asking.
          if (NISecurityUtil.meetPasswordMinAgePolicy(authInfo,
              userAccount)) {
            if (NIPasswordRules.isPasswordFormatValid(newPwd, userName,
                databaseHelper.getSecurityEntry().getPasswordMinLength())) {
              // The history check rejects a password the account has used before, giving
              // -1099689724; how many past passwords count is held with the account and the
              // security entry.
              if (userAccount.isPasswordNew(newPwd)) {
                result = new NISecurityResultImpl(true, 0);
              } else {
                result = new NISecurityResultImpl(false, -1099689724);
              }
            } else {
              result = new NISecurityResultImpl(false, -1099689725);
            }
          } else {
            result = new NISecurityResultImpl(false, -1099688406);
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return (NISecurityResult) result;
  }

  /**
   * @param userName
   * @param newPwd
   * @return Result of the user password modify operation
   */
  public NISecurityResult modifyUserAccountPassword(String userName,
      String newPwd)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {

    // All validation is reused. The account is then read again because validateNewPassword keeps
    // its copy private, so the null check here covers an account removed between the two reads.
    NISecurityResult result = validateNewPassword(userName, newPwd);
    if (result.isSuccessful()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl)
          databaseHelper.getUserAccount(userName);
      if (userAccount != null) {

        boolean needToUnlock = false;
        // The new password is set on the object before synchronization; if the synchronizer fails,
        // nothing else in this method undoes that change.
        userAccount.setPassword(newPwd);
        // unlock the user account if its locked
        // unless self

        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        // A locked account is unlocked and its failed-login count reset only when someone else
        // sets the password. Changing your own password leaves the lock as it is, and a null
        // caller skips the unlock as well.
        if ((authInfo != null) && !authInfo.getUserName().equals(userName)) {

          if (userAccount.isAccountLocked()) {
            userAccount.setAccountLocked(false);
            userAccount.setNumFailedLogins(0);
            needToUnlock = true;
          }
        }

        // All account modifications use the pair (2, 1) with the current name as the key.
        NISynchronizationData data = new NISynchronizationData(
            2, 1, userAccount, userName);
        result = syncObject.performRequest(data);
        if (result.isSuccessful()) {
          // The password event comes first and the unlock event second, both only after a
          // successful store.
          processEvent(NIUserAccountModifiedEventImpl
              .getNIUserPasswordModifiedEvent(userName));
          if (needToUnlock) {
            processEvent(new NIUserUnlockedEventImpl(userName));
          }
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    }
    return result;
  }

  /**
   * @param userName
   * @param userPwd
   * @return Result of the password check
   */
  public NISecurityResult verifyUserPassword(String userName,
      String userPwd) throws NIUnsupportedException,
      NIUnauthorizedServerException {
    // Checks a password without changing state. A locked account gives -1099689713 before the
    // password is compared, so even the right password fails while locked. A wrong password gives
    // -1099689712 and does not change the failed-login count here.
    NISecurityResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      if (userName != null) {
        NIUserAccountImpl userAccount = (NIUserAccountImpl)
            databaseHelper.getUserAccount(userName);
        if (userAccount != null) {
          NIAuthorizationInfo authInfo = ((NICommandProcessor)
              Thread.currentThread()).getAuthorizationInfo();
          NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);

          if (!userAccount.isAccountLocked()) {
            if (userAccount.checkPassword(userPwd)) {
              result = new NISecurityResultImpl(true, 0);
            } else {
              result = new NISecurityResultImpl(false, -1099689712);
            }
          } else {
            result = new NISecurityResultImpl(false, -1099689713);
          }
        } else {
          result = new NISecurityResultImpl(false, -1099689600);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689716);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return (NISecurityResult) result;
  }

  /**
   * @param userName
   * @return Result of the user account lock operation
   */
  public NISecurityResult lockUserAccount(String userName)
      throws NIUnsupportedException {
    // The last-administrator check runs before the account lookup, so it guards against locking
    // out the only administrator whatever else the request contains.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      // Cannot lock out the last admin account either
      if (databaseHelper.isUserTheLastAdminAccount(userName)) {
        result = new NISecurityResultImpl(false, -1099689581);
      } else {
        NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
            .getUserAccount(userName);
        if (userAccount != null) {
          NIAuthorizationInfo authInfo = ((NICommandProcessor)
              Thread.currentThread()).getAuthorizationInfo();
          // Self-lock is refused with -1099688415 before the scope check.
          if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
            result = new NISecurityResultImpl(false, -1099688415);
          } else {
            if (userScopeAuthorizer.isAuthorized(userAccount)) {
              // The flag is set on the stored object first and then synchronized; the lock event
              // goes out only after success.
              userAccount.setAccountLocked(true);
              // modify this user account
              NISynchronizationData data = new NISynchronizationData(
                  2, 1, userAccount, userName);
              result = syncObject.performRequest(data);
              if (result.isSuccessful()) {
                processEvent(new NIUserLockedEventImpl(userName));
              }
            } else {
              result = new NISecurityResultImpl(false, -1099688423);
            }
          }
        } else {
          result = new NISecurityResultImpl(false, -1099689600);
        }
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * Lock the supplied user account and disconnect it
   *
   * @param userName
   * @param reason
   * @return Result of the lock operation
   */
  public NISecurityResult lockUserAccount(String userName, String reason)
      throws NIUnavailableServerException,
      NIUnauthorizedServerException, NIServerException {
    // Locks the account, then ends its sessions only if the lock succeeded; the disconnect result
    // replaces the lock result.
    NISecurityResult result = lockUserAccount(userName);

    if (result.isSuccessful()) {
      result = disconnectUserAccount(userName, reason, false);
    }
    return result;
  }

  /**
   * @param userName
   * @return Result of the user account unlock operation
   */
  public NISecurityResult unlockUserAccount(String userName)
      throws NIUnsupportedException {
    // Unlike lockUserAccount, there is no self or last-administrator check here. Unlocking also
    // resets the failed-login count to 0, so the next failed attempt counts from 1.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
          .getUserAccount(userName);
      if (userAccount != null) {
        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          userAccount.setAccountLocked(false);
          userAccount.setNumFailedLogins(0);
          // modify this user account
          NISynchronizationData data = new NISynchronizationData(
              2, 1, userAccount, userName);
          result = syncObject.performRequest(data);
          if (result.isSuccessful()) {
            processEvent(new NIUserUnlockedEventImpl(userName));
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * @param userName
   * @param userGroupName
   * @return Result of the user account assign operation
   */
  public NISecurityResult assignUserAccount(String userName,
      String userGroupName)
      throws NIUnsupportedException, NIUnauthorizedServerException {
    // Self-assignment is refused before dual control, so a user can never change their own groups
    // through this path.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
          .getUserAccount(userName);
      if (userAccount != null) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
          return new NISecurityResultImpl(false, -1099688412);
        }
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);
        // Dual control is checked on both the target account and the group name being granted.
        NIDualControlSupervisor.authorizeUserGroup(authInfo, userGroupName);
        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          String[] userGroupNames = {userGroupName};
          // The group is wrapped in a one-element array so verifyUserGroups can be reused. An
          // unknown group gives null, which the next check catches as -1099689599.
          userGroupNames = verifyUserGroups(userGroupNames);
          if ((userGroupNames == null) || (userGroupNames.length <= 0)) {
            result = new NISecurityResultImpl(false, -1099689599);
          } else {
            // The old groups are read before the add so the role event can show the membership
            // before and after.
            String[] oldGroups = userAccount.getUserGroups();
            boolean changed = userAccount.addUserGroup(userGroupName);
            // addUserGroup returns false when the user is already a member. That case counts as
            // success with code 0, with no store and no event.
            if (changed) {
              NISynchronizationData data = new NISynchronizationData(
                  2, 1, userAccount, userName);
              result = syncObject.performRequest(data);
              if (result.isSuccessful()) {
                try {
                  // After the store succeeds, every live session of this user is updated in
                  // memory. User names are compared ignoring case here, unlike the exact
                  // comparisons used in the self checks.
                  NICommunicationServer server = NICommunicationServer
                      .getInstanceOf();
                  NIClientDescriptor[] connectedClients = server
                      .getConnectedClients();
                  for (int i = 0; i < connectedClients.length; i++) {
                    if (connectedClients[i].getUserName().equalsIgnoreCase(userName)) {
                      NIUserGroup[] userGroups = connectedClients[i].getUserGroups();
                      // The connection token is parsed as hexadecimal and narrowed to int, so "1f"
                      // becomes 31. A value above Integer.MAX_VALUE wraps when cast.
                      int token = (int) Long.parseLong(connectedClients[i].getClientConnectionToken(), 16);
                      // A session that already has groups is left alone when the new group is
                      // "Default"; in every other case the group is added to the session's live
                      // authorization.
                      if (!(databaseHelper.getUserGroup(userGroupName).getName().equals("Default")
                          && (userGroups.length > 0))) {
                        NIClientConnectionToken tkn = new NIClientConnectionToken(token);
                        NIAuthorizationInfo clientAuthInfo = server.getClient(tkn).getAuthorizationInfo();
                        clientAuthInfo.addUserGroup(userGroupName);

                        // remove DEFAULT group
                        if (clientAuthInfo.getUserGroups().length > 1 && clientAuthInfo.isDEFAULTgroupContained()) {
                          clientAuthInfo.removeUserGroup("Default");
                        }

                        // The descriptor is rebuilt with the session's updated groups and every
                        // other field copied, and it replaces this entry of the array returned by
                        // getConnectedClients.
                        userGroups = clientAuthInfo.getUserGroups();

                        // Update the connected client descriptor to reflect the changes
                        connectedClients[i] = new NIClientDescriptor(connectedClients[i].getAddress(),
                            connectedClients[i].getUserName(),
                            userGroups,
                            connectedClients[i].getPolicyAuthenticatedThrough(),
                            connectedClients[i].getToken(),
                            connectedClients[i].getUserScope(),
                            connectedClients[i].getClientType(),
                            connectedClients[i].getClientVersion(),
                            connectedClients[i].getConnectionProtocolInfo(),
                            connectedClients[i].getUserAddress());
                      }
                    }
                  }
                } catch (IOException e) {
                  logger.throwable(e);
                  // A failure to reach the communication server turns the result into failure code
                  // 2. The stored change stands, and the role event below is still raised.
                  result = new NISecurityResultImpl(false, 2);
                }

                String oldGroupNames = connectStringArray(oldGroups);
                String groupNames = connectStringArray(
                    userAccount.getUserGroups());
                processEvent(NIUserAccountModifiedEventImpl
                    .getNIUserRoleModifiedEvent(
                        userAccount.getName(),
                        oldGroupNames,
                        groupNames));
              }
            } else {
              result = new NISecurityResultImpl(true, 0);
            }
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * Joins with ", " and no trailing separator, because the loop stops one short and adds the last
   * element alone: {"a", "b", "c"} becomes "a, b, c". Null or empty input gives "", and a null
   * element is written as "null".
   */
  private String connectStringArray(String[] strarray) {
    if (strarray == null || strarray.length == 0) {
      return "";
    }
    String result = new String("");
    int i = 0;
    for (; i < strarray.length - 1; i++) {
      result = result + strarray[i] + ", ";
    }
    result = result + strarray[i];
    return result;
  }

  /**
   * @param userName
   * @param userGroupName
   * @return Result of the user account unassign operation
   */
  public NISecurityResult unassignUserAccount(String userName,
      String userGroupName)
      throws NIUnsupportedException, NIUnauthorizedServerException {
    // Same opening as assignUserAccount, but only the account goes through dual control; the group
    // being removed is not checked.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
          .getUserAccount(userName);
      if (userAccount != null) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
          return new NISecurityResultImpl(false, -1099688412);
        }
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);
        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          String[] userGroupNames = {userGroupName};
          userGroupNames = verifyUserGroups(userGroupNames);
          if ((userGroupNames == null) || (userGroupNames.length <= 0)) {
            result = new NISecurityResultImpl(false, -1099689599);
          } else {
            // Whether the user was a global administrator is recorded before the removal, so
            // losing that status can be detected afterwards.
            boolean wasAdmin = userAccount.isAdministratorWithGlobalScope();
            String[] oldGroups = userAccount.getUserGroups();
            boolean changed = userAccount.removeUserGroup(userGroupName);
            if (changed) {
              NISynchronizationData data = new NISynchronizationData(
                  2, 1, userAccount, userName);
              result = syncObject.performRequest(data);
              if (result.isSuccessful()) {
                boolean isAdmin = userAccount.isAdministratorWithGlobalScope();
                // The remote-policy cascade runs only when the change takes away global
                // administrator status, not on every removal.
                if (wasAdmin && !isAdmin) {
                  if (updateLocalAdminForRemotePolicy(userName, "")) {
                    ((NISecurityResultImpl) result).setCode(-1099688400L);
                  }
                }
                String oldGroupNames = connectStringArray(oldGroups);
                String groupNames = connectStringArray(
                    userAccount.getUserGroups());
                processEvent(NIUserAccountModifiedEventImpl
                    .getNIUserRoleModifiedEvent(
                        userAccount.getName(),
                        oldGroupNames,
                        groupNames));
              }
            } else {
              // Removing a group the user does not hold counts as success, with no store and no
              // event.
              result = new NISecurityResultImpl(true, 0);
            }
            // Sessions are updated when the operation succeeded, and also for "Default" even after
            // a failure, so "Default" is removed from the live sessions either way.
            if (result.isSuccessful() || userGroupName.equals("Default")) {
              try {
                NICommunicationServer server = NICommunicationServer
                    .getInstanceOf();
                NIClientDescriptor[] connectedClients = server
                    .getConnectedClients();


                for (int i = 0; i < connectedClients.length; i++) {
                  if (connectedClients[i].getUserName().equalsIgnoreCase(userName)) {
                    // The token is parsed the same way as in assignUserAccount: hexadecimal text
                    // narrowed to int.
                    int token = (int) Long.parseLong(connectedClients[i].getClientConnectionToken(), 16);
                    NIClientConnectionToken tkn = new NIClientConnectionToken(token);
                    NIAuthorizationInfo clientAuthInfo = server.getClient(tkn).getAuthorizationInfo();
                    clientAuthInfo.removeUserGroup(userGroupName);

                    // check to see if we need to add User group(s) list DEFAULT
                    if (clientAuthInfo.getUserGroups().length == 0) {
                      // A session left with no groups gets "Default" back, so its live
                      // authorization never has an empty group list.
                      clientAuthInfo.addUserGroup("Default");
                    }

                    NIUserGroup[] userGroups = clientAuthInfo.getUserGroups();

                    //Update the connected client descriptor to reflect the changes
                    connectedClients[i] =
                        new NIClientDescriptor(connectedClients[i].getAddress(),
                            connectedClients[i].getUserName(),
                            userGroups,
                            connectedClients[i].getPolicyAuthenticatedThrough(),
                            connectedClients[i].getToken(),
                            connectedClients[i].getUserScope(),
                            connectedClients[i].getClientType(),
                            connectedClients[i].getClientVersion(),
                            connectedClients[i].getConnectionProtocolInfo(),
                            connectedClients[i].getUserAddress());
                  }
                }
              } catch (IOException e) {
                logger.throwable(e);
                // A failure to reach the server replaces the result with code 2; the stored change
                // and the event already raised stay as they are.
                result = new NISecurityResultImpl(false, 2);
              }
            }

          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * @param userName
   * @param userGroupNames
   * @return Result of the user account group modify operation
   */
  public NISecurityResult modifyUserAccountAssignment(String userName,
      String[] userGroupNames)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Replaces the whole membership list. Unknown names are filtered out, and at least one listed
    // group must exist.
    NISecurityResult result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccountImpl userAccount = (NIUserAccountImpl) databaseHelper
          .getUserAccount(userName);
      if (userAccount != null) {
        NIAuthorizationInfo authInfo = ((NICommandProcessor)
            Thread.currentThread())
            .getAuthorizationInfo();
        if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
          // Self-modification is refused before dual control, the same rule as in assign and
          // unassign.
          return new NISecurityResultImpl(false, -1099688412);
        }
        NIDualControlSupervisor.authorizeUserAccount(authInfo, userAccount);
        if (userScopeAuthorizer.isAuthorized(userAccount)) {
          // validGroupNames holds only the groups that exist, and at least one must. The groups
          // added below are taken from it.
          String[] validGroupNames = verifyUserGroups(userGroupNames);
          // When no listed group exists, the account is never touched, so the old membership stays
          // in place.
          if ((validGroupNames == null) || (validGroupNames.length <= 0)) {
            result = new NISecurityResultImpl(false, -1099689599);
          } else {
            // Global administrator status is captured before the removal loop so a demotion can be
            // detected after the store.
            boolean wasAdmin = userAccount.isAdministratorWithGlobalScope();
            boolean changed = false;

            // All current groups are removed first and then every requested group that exists is
            // added, so the membership is replaced as a whole.
            String[] oldGroups = userAccount.getUserGroups();
            for (int i = 0; i < oldGroups.length; i++) {
              userAccount.removeUserGroup(oldGroups[i]);
            }
            // changed is true when any addUserGroup call added a group. That value decides
            // whether the change is stored and an event raised.
            for (int i = 0; i < validGroupNames.length; i++) {
              changed |= userAccount.addUserGroup(validGroupNames[i]);
            }
            if (changed) {
              NISynchronizationData data = new NISynchronizationData(
                  2, 1, userAccount, userName);
              result = syncObject.performRequest(data);
              if (result.isSuccessful()) {
                boolean isAdmin = userAccount.isAdministratorWithGlobalScope();
                // As in unassignUserAccount, remote local-admin settings are cleared only when
                // global administrator status is lost.
                if (wasAdmin && !isAdmin) {
                  if (updateLocalAdminForRemotePolicy(userName, "")) {
                    ((NISecurityResultImpl) result)
                        .setCode(-1099688400L);
                  }
                }
                String oldGroupNames = connectStringArray(oldGroups);
                String groupNames = connectStringArray(
                    userAccount.getUserGroups());
                // The event shows the full membership before and after, for example "Admin"
                // becoming "Monitor, Operator".
                processEvent(NIUserAccountModifiedEventImpl
                    .getNIUserRoleModifiedEvent(
                        userAccount.getName(),
                        oldGroupNames,
                        groupNames));
              }
            } else {
              result = new NISecurityResultImpl(true, 0);
            }
          }
        } else {
          result = new NISecurityResultImpl(false, -1099688423);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    return result;
  }

  /**
   * @param attempts Number of failed attempts allowed
   * @return Result of the max-failed-attempts modify operation
   */
  public NISecurityResult setMaxFailedLogins(int attempts)
      throws NIUnsupportedException, NIServerException {
    // The security entry is read before the mode check. Every branch sets result, so the success
    // test after the if-else always has a value.
    NISecurityResult result = null;
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        // The entry itself decides which values are allowed; a rejected value leaves the entry
        // unchanged and returns -1099688411.
        if (secEntry.isValidMaxFailedLogins(attempts)) {
          secEntry.setMaxFailedLogins(attempts);
          // modify security entry
          NISynchronizationData data = new NISynchronizationData(
              2, 3, secEntry, null);
          result = syncObject.performRequest(data);
        } else {
          result = new NISecurityResultImpl(false, -1099688411);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689592);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    if (result.isSuccessful()) {
      // The event is built by reading the entry back, so it reports all five password settings and
      // not only the one changed.
      generateEventFromSecurityEntry();
    }
    return result;
  }

  /**
   * @param validDays Number of days
   * @return Result of the days-to-expire modify operation
   */
  public NISecurityResult setDaysToExpire(int validDays)
      throws NIUnsupportedException, NIServerException {
    // Same flow as setMaxFailedLogins: validate against the entry, store the whole entry, then
    // raise one event with all settings.
    NISecurityResult result = null;
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        // An out-of-range day count returns -1099688410 without changing the entry or calling the
        // synchronizer.
        if (secEntry.isValidDaysToExpire(validDays)) {
          secEntry.setDaysToExpire(validDays);
          // modify security entry
          NISynchronizationData data = new NISynchronizationData(
              2, 3, secEntry, null);
          result = syncObject.performRequest(data);
        } else {
          result = new NISecurityResultImpl(false, -1099688410);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689592);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }

    if (result.isSuccessful()) {
      // On success the settings event is raised from the stored entry.
      generateEventFromSecurityEntry();
    }
    return result;
  }

  /**
   * @param items Number of items
   * @return Result of the password-history modify operation
   */
  public NISecurityResult setPasswordHistory(int items)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Same pattern for password history; the entry decides the allowed range, and a failure
    // returns -1099688407.
    NISecurityResult result = null;
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        if (secEntry.isValidPasswordHistory(items)) {
          // The entry object from the helper is changed before synchronization, the same as in the
          // other setters.
          secEntry.setPasswordHistory(items);
          // modify security entry
          NISynchronizationData data = new NISynchronizationData(
              2, 3, secEntry, null);
          result = syncObject.performRequest(data);
        } else {
          result = new NISecurityResultImpl(false, -1099688407);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689592);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }

    if (result.isSuccessful()) {
      generateEventFromSecurityEntry();
    }
    return result;
  }

  /**
   * @param minAge
   * @return Result of the minimum-password-age modify operation
   */
  public NISecurityResult setPasswordMinAge(int minAge)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Same pattern for the minimum password age; a rejected value returns -1099688409.
    NISecurityResult result = null;
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        if (secEntry.isValidPasswordMinAge(minAge)) {
          secEntry.setPasswordMinAge(minAge);
          // modify security entry
          NISynchronizationData data = new NISynchronizationData(
              2, 3, secEntry, null);
          result = syncObject.performRequest(data);
        } else {
          result = new NISecurityResultImpl(false, -1099688409);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689592);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    if (result.isSuccessful()) {
      generateEventFromSecurityEntry();
    }
    return result;
  }

  /**
   * @param minLength
   * @return Result of the minimum-password-length modify operation
   */
  public NISecurityResult setPasswordMinLength(int minLength)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Same pattern for the minimum password length. The new value applies to later format checks
    // in addUserAccount and validateNewPassword, since those read the entry on each call.
    NISecurityResult result = null;
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        if (secEntry.isValidPasswordMinLength(minLength)) {
          // Accounts that already exist keep their current passwords; the new length is checked
          // only when a password is next set.
          secEntry.setPasswordMinLength(minLength);
          // modify security entry
          NISynchronizationData data = new NISynchronizationData(
              2, 3, secEntry, null);
          result = syncObject.performRequest(data);
        } else {
          result = new NISecurityResultImpl(false, -1099688408);
        }
      } else {
        result = new NISecurityResultImpl(false, -1099689592);
      }
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }
    if (result.isSuccessful()) {
      generateEventFromSecurityEntry();
    }
    return result;
  }

  /**
   * Reset the password settings to the default values
   *
   * @return Result of the operation
   */
  public NISecurityResult resetPasswordSettings()
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Resets the settings and writes an audit entry, but raises no settings event, unlike the
    // individual setters. The entry is used without a null check, so this needs a security entry
    // to exist.
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NISecurityResult result = null;
    NIAuditLogEntryImpl log = null;

    if (isLocalRepositoryUsed()) {
      secEntry.resetPasswordSettings();
      // modify security entry
      NISynchronizationData data = new NISynchronizationData(
          2, 3, secEntry, null);
      // The audit entry is written whatever the synchronizer returned. Its exit code is always
      // Integer.toHexString(0), which is "0".
      result = syncObject.performRequest(data);
      // submit command log
      log = new NIAuditLogEntryImpl();
      log.setLogLocation(NIAuditLogUtil.getLogLocation());
      // Fixed audit fields come from table entry "1127"; the user name and client type come from
      // the calling command processor.
      log.setStaticFields(NIAuditLogTable.getInstance().getEntry("1127"));
      NIAuthorizationInfo authInfo = ((NICommandProcessor)
          Thread.currentThread()).getAuthorizationInfo();
      log.setClientType(getClientType((NICommandProcessor)
          Thread.currentThread()));
      log.setUserName(authInfo.getUserName());
      log.setExitCode(Integer.toHexString(0));
      NIAuditLogFileHandler.getInstance().output(log);
    } else {
      result = new NISecurityResultImpl(false, -1100931028);
    }

    return result;
  }

  /**
   * Follows command, then ID, then client ID, and returns "" as soon as any link is null, so a
   * thread without a full command still gets an audit entry.
   */
  private String getClientType(NICommandProcessor currentThread) {
    if (currentThread != null) {
      if ((currentThread.getCommand() != null)
          && (currentThread.getCommand().getID() != null)
          && (currentThread.getCommand().getID().getClientID() != null)) {
        return currentThread.getCommand().getID().getClientID().getClientType();
      }
    }
    return "";
  }

  /**
   * @return The list of user account names in the Resource Manager.
   */
  public NIUserAccountsQueryResult queryUserAccounts()
      throws NIUnsupportedException {
    // Returns the account names from the helper as they are; in remote mode the result fails with
    // -1100931028 and a null list.
    NIUserAccountsQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      Vector userAccounts = databaseHelper.getAllUserAccountNames();
      result = new NIUserAccountsQueryResultImpl(true, 0, userAccounts);
    } else {
      result = new NIUserAccountsQueryResultImpl(false, -1100931028, null);
    }
    return (NIUserAccountsQueryResult) result;
  }

  /**
   * @param userName
   * @return User account with the given name
   */
  public NIUserAccountQueryResult queryUserAccount(String userName)
      throws NIUnsupportedException {
    // The lookup happens before the mode check, but its value is returned only in local mode.
    NIUserAccountQueryResultImpl result = null;
    NIUserAccount data = databaseHelper.getUserAccount(userName);
    if (isLocalRepositoryUsed()) {
      if (data != null) {
        result = new NIUserAccountQueryResultImpl(true, 0, data);
      } else {
        result = new NIUserAccountQueryResultImpl(false, -1099689600, null);
      }
    } else {
      result = new NIUserAccountQueryResultImpl(false, -1100931028, null);
    }
    return (NIUserAccountQueryResult) result;
  }

  /**
   * Reads an account with no repository check, so checkLocalAdmin can check a local account while
   * a remote policy is active.
   */
  private NIUserAccount queryLocalUserAccount(String userName) {
    return databaseHelper.getUserAccount(userName);
  }

  /**
   * @return The list of user group names in the Resource Manager.
   */
  public NIUserGroupsQueryResult queryUserGroups() {
    // Group queries have no repository check and always succeed, because the groups exist
    // whichever policy is active.
    Vector userGroups = databaseHelper.getAllUserGroupNames();
    return new NIUserGroupsQueryResultImpl(true, 0, userGroups);
  }

  /**
   * @param userGroupName
   * @return User group with the given name
   */
  public NIUserGroupQueryResult queryUserGroup(String userGroupName) {
    // An unknown group gives -1099689599 and a null group.
    NIUserGroup data = null;
    NIUserGroupQueryResultImpl result = null;
    data = databaseHelper.getUserGroup(userGroupName);
    if (data != null) {
      result = new NIUserGroupQueryResultImpl(true, 0, data);
    } else {
      result = new NIUserGroupQueryResultImpl(false, -1099689599, null);
    }
    return (NIUserGroupQueryResult) result;
  }

  /**
   * @param userName
   * @return List of user groups in which the given user account is a member
   */
  public NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(
      String userName) throws NIUnsupportedException {
    // Copies the account's group array into a Vector in the same order.
    NIGroupsInUserAccountQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      NIUserAccount userAccount = null;
      userAccount = databaseHelper.getUserAccount(userName);
      if (userAccount != null) {
        String[] groupsInAccount = userAccount.getUserGroups();
        Vector groups = new Vector(groupsInAccount.length);
        for (int i = 0; i < groupsInAccount.length; i++) {
          groups.add(groupsInAccount[i]);
        }
        result = new NIGroupsInUserAccountQueryResultImpl(true, 0, groups);
      } else {
        result = new NIGroupsInUserAccountQueryResultImpl(false, -1099689600, null);
      }
    } else {
      result = new NIGroupsInUserAccountQueryResultImpl(false, -1100931028, null);
    }
    return (NIGroupsInUserAccountQueryResult) result;
  }

  /**
   * @param userGroupName
   * @return List of user accounts that assigned to the given user group
   */
  public NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(
      String userGroupName) throws NIUnsupportedException {
    // Walks the accounts from last to first, so names come out in reverse of getAllUserAccounts
    // order: accounts [a, b, c] all in the group give [c, b, a]. The inner loop stops at the first
    // match, so an account that lists the group twice still appears once.
    NIUserAccountsInGroupQueryResultImpl result = null;
    NIUserGroup userGroup = databaseHelper.getUserGroup(userGroupName);
    if (isLocalRepositoryUsed()) {
      if (userGroup != null) {
        Vector accounts = databaseHelper.getAllUserAccounts();

        Vector objects = new Vector(accounts.size());
        String[] userGroups;
        for (int i = accounts.size() - 1; i >= 0; i--) {
          boolean contained = false;
          userGroups = ((NIUserAccount) accounts.elementAt(i)).getUserGroups();
          for (int j = 0; !contained && (j < userGroups.length); j++) {
            contained = userGroups[j].equals(userGroupName);
            if (contained) {
              objects.add((((NIUserAccount) accounts.elementAt(i)).getName()));
            }
          }
        }
        result = new NIUserAccountsInGroupQueryResultImpl(true, 0, objects);
      } else {
        result = new NIUserAccountsInGroupQueryResultImpl(false, -1099689599, null);
      }
    } else {
      result = new NIUserAccountsInGroupQueryResultImpl(false, -1100931028, null);
    }
    return (NIUserAccountsInGroupQueryResult) result;
  }

  /**
   * @return Current maximum number of allowed log-in attempts
   */
  public NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
      throws NIUnsupportedException {
    // The settings queries all follow this pattern: the value from the entry on success, or 0 with
    // -1099689592 when there is no entry, or -1100931028 in remote mode.
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NIMaxFailedLoginsQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        result = new NIMaxFailedLoginsQueryResultImpl(true, 0,
            secEntry.getMaxFailedLogins());
      } else {
        result = new NIMaxFailedLoginsQueryResultImpl(false, -1099689592, 0);
      }
    } else {
      result = new NIMaxFailedLoginsQueryResultImpl(false, -1100931028, 0);
    }
    return (NIMaxFailedLoginsQueryResult) result;
  }

  /**
   * @return Valid time for passwords
   */
  public NIDaysToExpireQueryResult queryDaysToExpire()
      throws NIUnsupportedException {
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NIDaysToExpireQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        result = new NIDaysToExpireQueryResultImpl(true, 0,
            secEntry.getDaysToExpire());
      } else {
        result = new NIDaysToExpireQueryResultImpl(false, -1099689592, 0);
      }
    } else {
      result = new NIDaysToExpireQueryResultImpl(false, -1100931028, 0);
    }
    return (NIDaysToExpireQueryResult) result;
  }

  /**
   * @return Number of items -- old passwords -- to remember
   */
  public NIPasswordHistoryQueryResult queryPasswordHistory()
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // Password history is reported the same way; 0 on failure does not mean the setting is 0.
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NIPasswordHistoryQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        result = new NIPasswordHistoryQueryResultImpl(true, 0,
            secEntry.getPasswordHistory());
      } else {
        result = new NIPasswordHistoryQueryResultImpl(false, -1099689592, 0);
      }
    } else {
      result = new NIPasswordHistoryQueryResultImpl(false, -1100931028, 0);
    }
    return (NIPasswordHistoryQueryResult) result;
  }

  /**
   * @return Minimum number of days that a password must be valid before it can
   * be changed.
   */
  public NIPasswordMinAgeQueryResult queryPasswordMinAge()
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    // This is the only settings query whose local is named results; the flow is the same as the
    // others.
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NIPasswordMinAgeQueryResultImpl results = null;
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        results = new NIPasswordMinAgeQueryResultImpl(true, 0,
            secEntry.getPasswordMinAge());
      } else {
        results = new NIPasswordMinAgeQueryResultImpl(false, -1099689592, 0);
      }
    } else {
      results = new NIPasswordMinAgeQueryResultImpl(false, -1100931028, 0);
    }
    return (NIPasswordMinAgeQueryResult) results;
  }

  /**
   * @return Minimum length of password
   */
  public NIPasswordMinLengthQueryResult queryPasswordMinLength()
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException,
      NIUnauthorizedServerException {
    NISecurityTableEntry secEntry = databaseHelper.getSecurityEntry();
    NIPasswordMinLengthQueryResultImpl result = null;
    if (isLocalRepositoryUsed()) {
      if (secEntry != null) {
        result = new NIPasswordMinLengthQueryResultImpl(true, 0,
            secEntry.getPasswordMinLength());
      } else {
        result = new NIPasswordMinLengthQueryResultImpl(false, -1099689592, 0);
      }
    } else {
      result = new NIPasswordMinLengthQueryResultImpl(false, -1100931028, 0);
    }
    return (NIPasswordMinLengthQueryResult) result;
  }

  /**
   * Registers a download key with the audit log export server and returns
   * it together with the server's port.
   *
   * @param label not used
   * @param fileBlob not used
   * @return Instance of the log request result.
   */
  public NIAuditLogResult exportAuditLogFile(String label, File fileBlob)
      throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {

    // The caller's roles are checked only when the auditor group is not supported. The request is
    // then refused unless the caller is Administrator or SecurityAdministrator; when auditors are
    // supported, anyone who reaches this method may export.
    NIAuthorizationInfo authInfo = ((NICommandProcessor)
        Thread.currentThread()).getAuthorizationInfo();

    if (!NISecurityUtil.isAuditorSupported() &&
        !authInfo.authorizedAs("Administrator") &&
        !authInfo.authorizedAs("SecurityAdministrator")) {
      throw new NIUnauthorizedServerException(
          2,
          "Auditor group is not supported, " +
              "and client is not authorized as admin/secadmin");
    }

    NIAuditLogExportServer server = NIAuditLogExportServer.getInstance();
    // The port is read before the key is made; the key and port are returned together in the
    // result.
    int serverPort = server.getPort();
    Calendar calendar = Calendar.getInstance();
    String time = new Long(calendar.getTimeInMillis()).toString();
    // The key joins the current time in milliseconds, a fixed marker and a 160-bit random number
    // written in base 36. That number is uniform in [0, 2^160) and takes at most 31 base-36
    // digits.
    String key = time + "@_wow_thisisauditlogfilekey!_@"
        + new BigInteger(160, keyRandom).toString(36);
    // The key is registered with the export server, mapped to Boolean.TRUE, before the result is
    // returned, so it is already known to the server when the client receives it.
    server.addKey(key, Boolean.TRUE);
    return new NIAuditLogResultImpl(true, 0L, key, serverPort);
  }

  /**
   * @param messageID The identifying message ID code to be logged.
   * @param userName The name of the user issuing the event.
   * @param essID The storage facility in which the resource is defined.
   * @param logicalSubSystemID The resource identifier.
   * @param description Description of the event, truncated to 160 characters.
   * @param cliLine The command line of the event.
   */
  public void logToAuditLogFile(String messageID,
      String userName,
      NIESSID essID,
      NIResourceID logicalSubSystemID,
      String description,
      String cliLine)
      throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {

    // Both handlers are called at the end on every path; for message "1204" the syslog handler
    // receives an empty string.
    String log = "";
    String syslog = "";
    NIAuditLogFileHandler tmpHandler = null;
    // send log to audit trail file.
    tmpHandler = NIAuditLogFileHandler.getInstance();
    // Syslog handler index 0 is used for every message written here.
    NISyslogFileHandler tmpSyslogHandler =
        NISyslogFileHandlerFactory.
            getInstance().getNISyslogFileHandler(0);

    // The description must not be null. A 200-character description keeps its first 160
    // characters.
    if (description.length() > 160) {
      description = description.substring(0, 160);
    }

    if (messageID.equals("1204")) {
      // Create an entry to the log
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S z");
      // Message "1204" is written as one comma-separated line: "U", a timestamp in the pattern
      // above, the user, the message ID and the quoted description. No table lookup is done.
      Calendar cal = Calendar.getInstance();
      String date = df.format(cal.getTime());
      StringBuilder sb = new StringBuilder();
      sb.append("U,").append(date).append(",")
          .append(userName).append(",")
          .append(messageID).append(",").append("\"")
          .append(description).append("\"");
      log = sb.toString();
    } else {
      NIAuditLogEntryImpl entry = new NIAuditLogEntryImpl();
      NIAuditLogTableEntry staticfields =
          NIAuditLogTable.getInstance().getEntry(messageID);
      String logLocation = NIAuditLogUtil.getLogLocation();
      // For other messages the storage facility ID must not be null, since toString is called on
      // it.
      String ess = essID.toString();
      String ss = "";
      // Only LSS and volume IDs add subsystem text, the part after the first '/'; "ABC/12" gives
      // "12". With no slash, indexOf returns -1 and the whole string is kept. Any other resource
      // type gives "".
      if (logicalSubSystemID instanceof NILSSID ||
          logicalSubSystemID instanceof NIVolumeID) {
        String tail = logicalSubSystemID.toString();
        int slash = tail.indexOf('/');
        ss = tail.substring(slash + 1);
      }

      NIAuditLogCommandInfo comm =
          new NIAuditLogCommandInfo(ess, ss,
              description,
              "", cliLine);
      entry.setUserName(userName);
      entry.setStaticFields(staticfields);
      entry.setLogLocation(logLocation);
      entry.setTime();
      entry.setCommandInfo(comm);
      log = entry.toString();
      // The same entry is formatted twice: toString for the audit file and formatEntry, with
      // false, for syslog.
      syslog = NIAuditLogEntryFormatter.formatEntry(entry, false);
    }
    tmpHandler.output(log);
    tmpSyslogHandler.output(syslog);
  }

  /**
   * @param polID An NIResourceID of type NIAuthenticationPolicyID which represents the existing
   * authenticated policy for which the test will be performed against.
   * @param authInfo An NIAuthenticationInfo which represents user credentials with which the test
   * operation will use for its basis.
   * @return An NIPolicyTestResult[] which represents the completion status for each constituent of
   * the test operation.
   */
  public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID polID,
      NIAuthenticationInfo authInfo)
      throws NIServerException {
    // Runs the test with no role or scope requirements.
    return testPolicy(polID, authInfo, null, null);
  }

  /**
   * @param polID An NIResourceID of type NIAuthenticationPolicyID which represents the existing
   * authenticated policy for which the test will be performed against.
   * @param authInfo An NIAuthenticationInfo which represents user credentials with which the test
   * operation will use for its basis.
   * @param minRequiredRoles A String[] that contains the required user groups.
   * @param minRequiredScope A String representing the required user scope. Will be used in
   * conjunction with the minRequiredRoles parameter.
   * @return An NIPolicyTestResult[] which represents the completion status for each constituent of
   * the test operation.
   */
  public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID polID,
      NIAuthenticationInfo authInfo, String[] minRequiredRoles,
      String minRequiredScope)
      throws NIServerException {
    // The local server number is 1 when the router's server name equals "HMC1" and 2 otherwise;
    // the peer's number is always the other value.
    NIAuthenticationPolicyImpl pol = (NIAuthenticationPolicyImpl)
        databaseHelper.getPolicy(polID);
    NIClientAuthenticator au;
    NIPolicyTestResult[] results;
    boolean success;
    long failCode;
    int authRes;
    int serverNum = NIMessageRouterMetaData.getEssServerName().
        equals("HMC1") ? 1 : 2;

    // An unknown policy or one without a name gives a single failed result and returns before any
    // event is raised.
    if (!isPolicyIDValid(pol)) {
      return new NIPolicyTestResult[]{
          new NILocalPolicyTestResultImpl(false,
              -1099689577L,
              null,
              null,
              null,
              2,
              polID,
              serverNum,
              false)
      };
    }

    au = pol.getAuthenticator();
    // The policy's own authenticator runs the test and may return several results, one for each
    // source it checked.
    results = au.test(pol, authInfo);

    // With a local policy and two management consoles configured, the synchronizer repeats the
    // test on the peer using the pair (5, 4). A reply that is not a test result is wrapped with
    // its success flag and code and tagged with the peer's server number.
    if ((pol instanceof NILocalAuthenticationPolicy) && NIManagementCommandAgent.dualHMCsConfigured()) {
      // we are using the local policy and dual hmc
      NISecurityResult res;
      NISynchronizationData data = new NISynchronizationData(
          5, 4, authInfo, null, polID);
      res = syncObject.performRequest(data);
      if (!(res instanceof NIPolicyTestResult)) {
        res = new NILocalPolicyTestResultImpl(
            res.isSuccessful(),
            res.getCode(),
            authInfo.getUsername(),
            null,
            null,
            0,
            (NIAuthenticationPolicyID) pol.getID(),
            (serverNum == 1 ? 2 : 1),
            false);
      }


      // The peer's result is added after all local results, so the array grows by one.
      Vector resultPlusRemote = new Vector();
      for (int i=0; i<results.length; i++) {
      	resultPlusRemote.add(results[i]);
      }
      resultPlusRemote.add(res);

      results  = (NIPolicyTestResult[])(resultPlusRemote.toArray(
          new NIPolicyTestResult[resultPlusRemote.size()]));
    }


    // test scope/role if needed
    NIAuthorizationInfo ai = au.getAuthorizationInfo(authInfo);
    // If the authenticator gives no authorization info, the role and scope checks are skipped and
    // the results stand.
    if (ai != null) {
      boolean isAuthorized;
      isAuthorized = true;

      // Every required role must be held; the first missing one stops the loop. A required scope
      // must equal the user's scope exactly, so "*" and "PUBLIC" do not match.
      for (int j = 0; (minRequiredRoles != null) &&
          (j < minRequiredRoles.length); j++) {
        if (!(ai.authorizedAs(minRequiredRoles[j]))) {
          isAuthorized = false;
          break;
        }
      }
      if (isAuthorized && minRequiredScope != null) {
        isAuthorized = (minRequiredScope.equals(ai.getUserScope()));
      }

      // An authorization failure replaces all results, local and peer, with one result carrying
      // code -1099688413 and authentication result 7.
      if (!isAuthorized) {
        if (pol instanceof NILocalAuthenticationPolicy) {
          results = new NIPolicyTestResult[1];
          results[0] = new NILocalPolicyTestResultImpl(
              false,
              -1099688413L,
              authInfo.getUsername(),
              null,
              null,
              7,
              (NIAuthenticationPolicyID) pol.getID(),
              (serverNum == 1 ? 2 : 1),
              false);
        } else {
          results = new NIPolicyTestResult[1];
          results[0] = new NIEssPolicyTestResultImpl(
              false,
              -1099688413L,
              authInfo.getUsername(),
              null,
              null,
              7,
              (NIAuthenticationPolicyID) pol.getID(),
              null, null, null, null);
        }
      }
    }
    // end of test scope/role.

    /* NIPolicyTestResult[] results may contains
     * authentication results from many sources */
    success = true;
    // The results are folded together: success is false if any result failed, failCode is the last
    // failing code, and authRes is the last value other than 7. For authentication results [7, 4,
    // 7], authRes becomes 4.
    failCode = 0;
    authRes = 7;
    for (int i = 0; i < results.length; i++) {
      if (!results[i].isSuccessful()) {
        success = false;
        failCode = results[i].getCode();
      }

      if (results[i].getAuthenticationResult() != 7) {
        authRes = results[i].getAuthenticationResult();
      }
    }

    // The tested event is always raised; the state change is checked only for remote policies.
    generatePolicyTestedEvent(polID, authInfo, failCode);

    if (pol instanceof NIEssAuthenticationPolicy) {
      generatePolicyStateChangedEvent(polID, success, authRes);
    }

    return results;
  }


  private void generatePolicyTestedEvent(NIAuthenticationPolicyID polID,
      NIAuthenticationInfo authInfo, long failCode) {

    NIAuthenticationPolicyTestedEventImpl event;
    String result;

    // A zero code becomes "success"; any other code is written in decimal, so -1099688413 becomes
    // "-1099688413".
    if (failCode == 0L) {
      result = "success";
    } else {
      result = String.valueOf(failCode);
    }
    event = new NIAuthenticationPolicyTestedEventImpl(
        polID.getPolicyName(),
        authInfo.getUsername(),
        result);
    processEvent(event);
  }



  /**
   * Works out the policy's next stored state from the test outcome. A failed test keeps the state.
   * Authentication result 7 gives 0, the listed results give 1, 0 gives -1, and any other value
   * keeps the state.
   */
  private void generatePolicyStateChangedEvent(NIAuthenticationPolicyID polID,
      boolean success, int authResArg) {
    NIAuthenticationPolicyStateChangedEventImpl event;
    NIEssAuthenticationPolicyImpl pol;
    int s;
    int newS;
    int authRes;

    authRes = authResArg;
    pol = (NIEssAuthenticationPolicyImpl) databaseHelper.getPolicy(polID);
    s = pol.getState();

    newS = s;
    if (!success) {
      newS = s;
    } else if (authRes == 7) {
      newS = 0;
    } else if ((authRes == 4) ||
        (authRes == 10) ||
        (authRes == 15) ||
        (authRes == 16) ||
        (authRes == 17) ||
        (authRes == 18) ||
        (authRes == 19) ||
        (authRes == 13)) {
      newS = 1;
    } else if (authRes == 0) {
      newS = -1;
    }

    // Nothing is stored and no event goes out unless the state actually changes.
    if (s != newS) {
      pol.setState(newS);
      // The state is written straight through the database helper, not the synchronizer. A
      // non-zero return is only logged, and then no event is raised.
      if (databaseHelper.modifyPolicy(polID, pol) != 0) {
        logger.debug_general("Error modifying policy " + polID);
      } else {
        int reason = 1;
        // The event reason is 2 when the new state is 1, and 1 otherwise.
        if (newS == 1) {
          reason = 2;
        }

        event = new NIAuthenticationPolicyStateChangedEventImpl(
            polID.getPolicyName(),
            s,
            newS,
            reason);
        processEvent(event);
      }
    }
  }

  /**
   * @return The list of authentication policies in the Resource Manager.
   */
  public NIPolicyQueryResult getPolicys()
      throws NIServerException {
    NIPolicyQueryResult res;
    List list;
    NIAuthorizationInfo authInfo = ((NICommandProcessor)
        Thread.currentThread()).getAuthorizationInfo();

    // Callers who are neither Administrator nor SecurityAdministrator see only the active policy.
    // A null authorization goes down the full-list branch.
    if ((authInfo != null) &&
        !(authInfo.authorizedAs("Administrator")) &&
        !(authInfo.authorizedAs("SecurityAdministrator"))) {
      res = getActivePolicy();
      if (!res.isSuccessful()) {
        return res;
      }
      // The active policy is fetched a second time here instead of reusing res.
      list = getActivePolicy().getPolicys();
    } else {
      list = databaseHelper.getPolicys();
    }
    setAuthInfo(list, authInfo);
    res = new NIPolicyQueryResultImpl(true, 0L, list);
    return res;
  }

  /**
   * Tells each local policy object whether the querying user is an administrator or security
   * administrator; other policy types are left unchanged.
   */
  private void setAuthInfo(List list, NIAuthorizationInfo authInfo) {

    NIAuthenticationPolicy p;

    Iterator it = list.iterator();
    while (it.hasNext()) {
      p = (NIAuthenticationPolicy) it.next();
      if (p instanceof NILocalAuthenticationPolicyImpl) {
        ((NILocalAuthenticationPolicyImpl) p).setQueryingAuthInfo(
            (authInfo.authorizedAs("Administrator")) ||
                (authInfo.authorizedAs("SecurityAdministrator")));
      }
    }
  }

  /**
   * @param policyIDs A list of NIAuthenticationPolicyID.
   * @return A list of authentication policies with the given policy IDs in the Resource Manager.
   */
  public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs)
      throws NIServerException {
    // Delegates with forCopy false, the ordinary query.
    return getPolicys(policyIDs, false);
  }

  /**
   * @param policyIDs A list of NIAuthenticationPolicyID.
   * @param forCopy
   * @return A list of authentication policies with the given policy IDs in the Resource
   * Manager.
   */
  public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean forCopy)
      throws NIServerException {
    List list;
    NIPolicyQueryResult res;
    NIAuthorizationInfo authInfo = ((NICommandProcessor)
        Thread.currentThread()).getAuthorizationInfo();


    // A SecurityAdministrator with forCopy set falls into the restricted branch and is refused, so
    // only an Administrator may query for a copy.
    if ((authInfo != null) &&
        !(authInfo.authorizedAs("Administrator")) &&
            (!(authInfo.authorizedAs("SecurityAdministrator")) ||
                (forCopy))) {
      if (forCopy) {
        throw new NIUnauthorizedServerException(
            2,
            "Non-admin / expired user query with forCopy true.");
      }
      res = getActivePolicy();
      if (!res.isSuccessful()) {
        return res;
      }
      Object obj = res.getPolicys().get(0);
      NIResourceID polID = ((NIAuthenticationPolicy) obj).getID();
      // Every requested ID must equal the active policy's ID; an empty array passes the loop and
      // the helper is asked for nothing.
      for (int i = 0; i < policyIDs.length; i++) {
        if (!policyIDs[i].equals(polID)) {
          throw new NIUnauthorizedServerException(
              2,
              "Non-admin / expired user tried to query the " +
                  "non-active policy.");
        }
      }

      list = databaseHelper.getPolicys(policyIDs, false);
    } else {
      list = databaseHelper.getPolicys(policyIDs, forCopy);
      // For privileged callers, any ID the helper cannot resolve comes back as a null entry, and
      // the whole query then fails with -1099689577.
      for (Iterator it = list.iterator(); it.hasNext(); ) {
        Object obj = it.next();
        if (obj == null) {
          return new NIPolicyQueryResultImpl(false, -1099689577L, null);
        }
      }
    }

    setAuthInfo(list, authInfo);
    res = new NIPolicyQueryResultImpl(true, 0L, list);
    return res;
  }


  /**
   * @return The active authentication policy in the Resource Manager.
   */
  public NIPolicyQueryResult getActivePolicy()
      throws NIServerException {
    // Always reports success; the active policy is wrapped in a one-element list even when the
    // helper returns null.
    NIAuthenticationPolicy pol;
    NIPolicyQueryResult res;
    List list;
    NIAuthorizationInfo authInfo = ((NICommandProcessor)
        Thread.currentThread()).getAuthorizationInfo();

    pol = databaseHelper.getActivePolicy();

    list = Collections.singletonList(pol);
    setAuthInfo(list, authInfo);
    res = new NIPolicyQueryResultImpl(true, 0L, list);
    return res;
  }

  /**
   * The local repository is in use exactly when the active policy is a local authentication
   * policy. A null active policy counts as remote.
   */
  private boolean isLocalRepositoryUsed() {
    return databaseHelper.getActivePolicy() instanceof NILocalAuthenticationPolicy;
  }

  /**
   * A policy is valid when it, its ID and the ID's policy name are all non-null.
   */
  private boolean isPolicyIDValid(NIAuthenticationPolicy pol) {

    return ((pol != null) && (pol.getID() != null) &&
        (((NIAuthenticationPolicyID) pol.getID()).getPolicyName() != null));
  }


  /**
   * Create a new policy and add it to the policy list
   *
   * @param pol
   * @return NIPolicyResult
   * @throws NIServerException thrown if pol == null || pol.getID() == null || pol.getID().
   * getPolicyName() == null
   */
  public NIPolicyResult createPolicy(NIAuthenticationPolicy pol)
      throws NIServerException {
    NIAuthenticationPolicyAgent agent;
    NIAuthenticationPolicyImpl tmpPol;
    int applyResult;
    NISecurityResult res;
    NISynchronizationData data;


    // Checks run in this order: a valid ID (throws), name length, policy type, caller authority,
    // then the policy agent's security actions.
    if (!isPolicyIDValid(pol)) {
      throw new NIParameterInvalidServerException(
          2,
          pol,
          "the policy/policyID/policyName cannot be null");
    }

    // Names of up to 50 characters are accepted; 51 or more return -1099689699.
    if (((NIAuthenticationPolicyID) pol.getID()).
        getPolicyName().length() > 50) {
      return new NIPolicyResultImpl(false,
          -1099689699,
          (NIAuthenticationPolicyID) pol.getID());
    }

    // Local policies cannot be created through this method and return -1099689702.
    if (pol instanceof NILocalAuthenticationPolicy) {
      return new NIPolicyResultImpl(false,
          -1099689702,
          (NIAuthenticationPolicyID) pol.getID());
    }

    // An Administrator or SecurityAdministrator with global scope "*" may create policies; anyone
    // else gets -1099688425.
    if (!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")) &&
        !(userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))
        ) {
      return new NIPolicyResultImpl(false,
          -1099688425,
          (NIAuthenticationPolicyID) pol.getID());
    }

    agent = ((NIAuthenticationPolicyImpl) pol).getPolicyAgent();
    try {
      // The agent applies the queued security actions to the policy; any non-zero result is
      // returned as the failure code.
      applyResult = agent.applySecurityActions(pol);

      if (applyResult != 0) {
        return new NIPolicyResultImpl(false, applyResult,
            (NIAuthenticationPolicyID) pol.getID());
      }

      tmpPol = (NIAuthenticationPolicyImpl) agent.getUpdatedPolicy();
    } catch(NIServerException sxe){
      // A server exception from the agent is logged and thrown again unchanged.
      logger.error("Hit NIServerException when applying user security actions.");
      throw sxe;
    }

    // New policies are always stored inactive; only activatePolicy makes a policy active.
    tmpPol.setActive(false);
    data = new NISynchronizationData(1, 4, tmpPol, null,
        (NIAuthenticationPolicyID) tmpPol.getID());
    res = syncObject.performRequest(data);

    if (res.isSuccessful()) {
      NIRemoteAuthenticationPolicyCreatedEventImpl policyCreateEvent =
          new NIRemoteAuthenticationPolicyCreatedEventImpl(pol);
      processEvent(policyCreateEvent);
    }

    // The created event is built from the policy as passed in, while the returned ID comes from
    // the updated policy the agent produced.
    return new NIPolicyResultImpl(res.isSuccessful(), res.getCode(),
        (NIAuthenticationPolicyID) tmpPol.getID());
  }

  /**
   * Delete the specified policy
   *
   * @param polID
   * @return NIPolicyResult
   * @throws NIServerException thrown if polID == null || polID.getPolicyName() == null
   */
  public NIPolicyResult deletePolicy(NIAuthenticationPolicyID polID)
      throws NIServerException {

    NIAuthenticationPolicy pol;
    NIPolicyResultImpl result;
    NISecurityResult res;
    NISynchronizationData data;

    // A null ID or a null name throws instead of returning a failed result.
    if ((polID == null) || (polID.getPolicyName() == null)) {
      throw new NIParameterInvalidServerException(
          2,
          polID,
          "the policy ID given cannot be null");
    }

    pol = databaseHelper.getPolicy(polID);

    // Checks run in this order: local policy, missing policy, active policy, then caller
    // authority. An active policy must be replaced through activatePolicy before it can be
    // deleted.
    if (pol instanceof NILocalAuthenticationPolicy) {
      result = new NIPolicyResultImpl(false,
          -1099689702,
          polID);
    } else if (pol == null) {
      result = new NIPolicyResultImpl(false,
          -1099689577,
          polID);
    } else if (pol.isActive()) {
      result = new NIPolicyResultImpl(false,
          -1099689701,
          polID);

    } else if (!(userScopeAuthorizer.
        isAuthorizedAs("Administrator", "*"))) {
      // Deletion requires Administrator with scope "*"; SecurityAdministrator, which is enough to
      // create or rename, is not enough here.
      result = new NIPolicyResultImpl(false,
          -1099688425,
          polID);
    } else {
      // The delete request carries only the policy ID.
      data = new NISynchronizationData(3, 4,
          null, null, polID);

      res = syncObject.performRequest(data);
      result = new NIPolicyResultImpl(res.isSuccessful(), res.getCode(), polID);

      if (res.isSuccessful()) {
        NIRemoteAuthenticationPolicyDeletedEventImpl policyDeleteEvent =
            new NIRemoteAuthenticationPolicyDeletedEventImpl(polID.getPolicyName());
        processEvent(policyDeleteEvent);
      }
    }

    return result;

  }

  /**
   * Change the policy name
   *
   * @param polID
   * @param newName
   * @return NIPolicyResult
   * @throws NIServerException thrown if newName == null
   */
  public NIPolicyResult changePolicyName(NIAuthenticationPolicyID polID,
      String newName)
      throws NIServerException {

    NISecurityResult res;
    NISynchronizationData data;
    NIAuthenticationPolicy pol;
    NIPolicyResultImpl result;
    // The old name is read before any check, so polID must not be null.
    String oldPolicyName = polID.getPolicyName();

    pol = databaseHelper.getPolicy(polID);
    // A missing policy fails with a null ID in the result. A null new name throws only once the
    // policy has been found.
    if (!isPolicyIDValid(pol)) {
      result = new NIPolicyResultImpl(false, -1099689577,
          null);
    } else if (newName == null) {
      throw new NIParameterInvalidServerException(
          2,
          newName,
          "the new policy name cannot be null");
    } else {
      if (newName.length() > 50) {
        result = new NIPolicyResultImpl(
            false,
            -1099689699,
            (NIAuthenticationPolicyID) pol.getID());
      } else {
        if (!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")) &&
            !(userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))) {
          result = new NIPolicyResultImpl(
              false,
              -1099688425,
              polID);
        } else {
          // The ID is replaced on the fetched object, and the old ID goes as the key so the
          // synchronizer can find the stored policy.
          pol.setID(new NIAuthenticationPolicyID(newName));
          data = new NISynchronizationData(2, 4,
              pol, null, polID);

          res = syncObject.performRequest(data);
          result = new NIPolicyResultImpl(res.isSuccessful(), res.getCode(),
              (NIAuthenticationPolicyID) pol.getID());

          if (res.isSuccessful()) {
            NIAuthenticationPolicyRenamedEventImpl policyRenameEvent =
                new NIAuthenticationPolicyRenamedEventImpl(oldPolicyName, newName);
            processEvent(policyRenameEvent);
          }
        }
      }
    }

    return result;
  }

  /**
   * Replace the old policy with the new one
   *
   * @param pol
   * @return NIPolicyResult
   * @throws NIServerException thrown if pol == null || pol.getID() == null || pol.getID().
   * getPolicyName() == null
   */
  public NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol)
      throws NIServerException {
    // Modifies without checking administrator credentials; updateLocalAdminForRemotePolicy makes
    // the same choice when calling the private overload.
    return modifyPolicy(pol, null, false);
  }

  public NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol,
      NIAuthenticationInfo authInfo)
      throws NIServerException {

    // The caller must be Administrator or SecurityAdministrator; the supplied credentials are then
    // authenticated by the policy agent before the change is stored.
    NIAuthorizationInfo curAuthInfo = ((NICommandProcessor)
        Thread.currentThread()).getAuthorizationInfo();

    if ((curAuthInfo != null) &&
        !(curAuthInfo.authorizedAs("Administrator")) &&
        !(curAuthInfo.authorizedAs("SecurityAdministrator"))) {
      throw new NIUnauthorizedServerException(
          2,
          "Non-admin / expired user attempted to modify with " +
              "admin acount.");
    }

    return modifyPolicy(pol, authInfo, true);
  }

  /**
   * A local administrator is usable only if the name is not blank, the account exists locally and
   * it holds global administrator rights. A name of "   " trims to "" and returns -1099688401.
   */
  private int checkLocalAdmin(NIEssAuthenticationPolicy pol)
      throws NIUnavailableServerException, NIServerException {

    String useName = pol.getLocalAdminUseName();

    if ((useName == null) || (useName.trim().equals(""))) {
      return -1099688401;
    }

    NIUserAccount ua = queryLocalUserAccount(useName);
    if (ua == null) {
      return -1099689600;
    }

    if (!(((NIUserAccountImpl) ua).isAdministratorWithGlobalScope())) {
      return -1099688402;
    }

    return 0;
  }

  private NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol,
      NIAuthenticationInfo authInfo,
      boolean checkAdmin)
      throws NIServerException {

    NIAuthenticationPolicyAgent agent;
    int applyResult;
    NISecurityResult res;
    NISynchronizationData data;
    NIPolicyResultImpl result;

    if (!isPolicyIDValid(pol)) {
      throw new NIParameterInvalidServerException(
          2,
          pol,
          "the policy/policyID/policyName cannot be null");
    }

    // The same 50-character limit as createPolicy applies.
    if (((NIAuthenticationPolicyID) pol.getID()).
        getPolicyName().length() > 50) {
      return new NIPolicyResultImpl(false,
          -1099689699,
          (NIAuthenticationPolicyID) pol.getID());
    }

    NIAuthenticationPolicyImpl polImpl = (NIAuthenticationPolicyImpl) pol;
    agent = polImpl.getPolicyAgent();
    // Changing the active remote policy needs Administrator with scope "*"; a
    // SecurityAdministrator gets -1099688414.
    if (pol instanceof NIEssAuthenticationPolicy &&
        polImpl.isActive() &&
        !(userScopeAuthorizer.isAuthorizedAs("Administrator", "*"))) {
      return new NIPolicyResultImpl(false,
          -1099688414,
          (NIAuthenticationPolicyID) polImpl.getID());
    }

    // When local administrator is enabled on a remote policy, the named account must pass
    // checkLocalAdmin, or its failure code is returned before any security action runs.
    if (pol instanceof NIEssAuthenticationPolicy &&
        ((NIEssAuthenticationPolicy)polImpl).isLocalAdminEnabled()) {
      int r = checkLocalAdmin((NIEssAuthenticationPolicy)polImpl);
      if (r != 0) {
        result = new NIPolicyResultImpl(false, r,
            (NIAuthenticationPolicyID) pol.getID());
        return result;
      }
    }


    applyResult = agent.applySecurityActions(pol);
    // An apply result of -1099688403 returns success without storing anything or raising events.
    if (applyResult == -1099688403) {
      result = new NIPolicyResultImpl(true, 0,
          (NIAuthenticationPolicyID) pol.getID());
      return result;
    } else {
      if (applyResult == 0) {
        if (checkAdmin) {
          try {
            // Credentials are checked only after the security actions applied cleanly. A rejection
            // returns the exception's code instead of throwing.
            agent.authenticateAdminAccount(authInfo);
          } catch (NIUnauthorizedServerException e) {
            result = new NIPolicyResultImpl(false, e.getCode(),
                (NIAuthenticationPolicyID) pol.getID());
            return result;
          }
        }
        // The agent's updated policy is stored under the original ID with the pair (2, 4).
        data = new NISynchronizationData(2, 4,
            agent.getUpdatedPolicy(), null,
            (NIAuthenticationPolicyID) pol.getID());
        res = syncObject.performRequest(data);
        result = new NIPolicyResultImpl(
            res.isSuccessful(),
            res.getCode(),
            (NIAuthenticationPolicyID) pol.getID());
        // The applied actions are attached to the result whether or not the store succeeded.
        result.setUserSecurityActions(agent.getUserSecurityActions
            (pol));

        if (res.isSuccessful()) {
          if (polImpl instanceof NILocalAuthenticationPolicy) { // local
            NILocalAuthenticationPolicyAgent localAgent =
                (NILocalAuthenticationPolicyAgent) agent;
            // For a local policy, the agent reports users whose new role needs a matching update
            // in remote local-admin settings. Each one runs the cascade, which calls modifyPolicy
            // only on remote policies, so the calls never come back to this branch.
            Map userNameRoleMap =
                localAgent.getLocalUserNameNeedToBeUpdated();
            if (userNameRoleMap != null && userNameRoleMap.size() > 0) {
              String newRole = null;
              for (Iterator i = userNameRoleMap.keySet().iterator();
                   i.hasNext(); ) {
                String userName = (String) i.next();
                newRole = (String) userNameRoleMap.get(userName);
                // If any cascade changed a policy, the code becomes -1099688400 while the result
                // stays successful.
                if (updateLocalAdminForRemotePolicy(userName, newRole)) {
                  result.setCode(-1099688400L);
                }
              }
            }
          }

          // Events are raised only after a successful store, one path for remote policies and one
          // for local ones.
          generateModifyPolicyEvents(pol);
        }
        return result;
      } else {
        result = new NIPolicyResultImpl(false, applyResult,
            (NIAuthenticationPolicyID) pol.getID());
        return result;
      }
    }
  }

  private void generateModifyPolicyEvents(NIAuthenticationPolicy pol)
      throws NIServerException {

    // Any policy that is not a remote policy is cast to a local policy.
    if (pol instanceof NIEssAuthenticationPolicy) {
      generateModifyRemotePolicyEvents((NIEssAuthenticationPolicy) pol);
    } else {
      generateModifyLocalPolicyEvents((NILocalAuthenticationPolicy) pol);
    }
  }

  private void generateRemoveUserNameScopeMappingsEvents(
      NIEssAuthenticationPolicy pol, Map oldUserNameScopeMap) {

    // Takes each scope in pol's user-name scope map that is missing from the second map under the
    // same name and raises a removed event for it. With pol holding "u1" -> {"A", "B"} and the
    // second map holding "u1" -> {"A"}, only B is reported. A missing key reports every scope.
    String polName = ((NIAuthenticationPolicyID) pol.getID()).getPolicyName();
    Map map = pol.getUserNameScopeMappings();
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        Object oldValues = (oldUserNameScopeMap == null)? null :
            oldUserNameScopeMap.get(name);
        if (values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String scope = sArray[j];
            if (oldValues != null && oldValues instanceof String[]) {
              String[] oldScopeArray = (String[]) oldValues;
              int k = 0;
              for (; k<oldScopeArray.length; k++) {
                if (oldScopeArray[k] != null &&
                    oldScopeArray[k].equals(scope)) break;
              }
              if (k == oldScopeArray.length) {
                NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                    new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                    polName,
                    "",
                    name,
                    "",
                    scope);
                processEvent(event);
              }
            } else {
              NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                  new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                  polName,
                  "",
                  name,
                  "",
                  scope);
              processEvent(event);
            }
          }
        }
      }
    }
  }

  private void generateRemoveGroupScopeMappingsEvents(
      NIEssAuthenticationPolicy pol, Map oldGroupScopeMap) {

    // The same comparison as the user-name version, run over group scope maps; the scope goes into
    // the fourth event field.
    String polName = ((NIAuthenticationPolicyID) pol.getID()).getPolicyName();
    Map map = pol.getUserGroupScopeMappings();
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        Object oldValues = (oldGroupScopeMap == null)? null :
            oldGroupScopeMap.get(name);
        if (values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String scope = sArray[j];
            if (oldValues != null && oldValues instanceof String[]) {
              String[] oldGroupArray = (String[]) oldValues;
              int k = 0;
              for (; k<oldGroupArray.length; k++) {
                if (oldGroupArray[k] != null &&
                    oldGroupArray[k].equals(scope)) break;
              }
              if (k == oldGroupArray.length) {
                NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                    new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                    polName,
                    "",
                    name,
                    scope,
                    "");
                processEvent(event);
              }
            } else {
              NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                  new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                  polName,
                  "",
                  name,
                  scope,
                  "");
              processEvent(event);
            }
          }
        }
      }
    }
  }

  private void generateSetGroupMappingsEvents(
      NIEssAuthenticationPolicy pol, Map oldGroupMap) {

    // The first pass reports roles in pol's group map that are missing from the second map as
    // removed. The second pass reports roles in the second map that are missing from pol's map as
    // added.
    String polName = ((NIAuthenticationPolicyID) pol.getID()).getPolicyName();

    Map map = pol.getUserGroupMappings();
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        Object oldValues = (oldGroupMap == null)? null : oldGroupMap.get(name);
        if (values != null && values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String role = sArray[j];
            if (oldValues != null && oldValues instanceof String[]) {
              String[] oldRoleArray = (String[]) oldValues;
              int k = 0;
              for (; k<oldRoleArray.length; k++) {
                if (oldRoleArray[k] != null &&
                    oldRoleArray[k].equals(role)) break;
              }
              if (k == oldRoleArray.length) {
                NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                    new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                    polName,
                    name,
                    "",
                    role,
                    "");
                processEvent(event);
              }
            } else {
              NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                  new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                  polName,
                  name,
                  "",
                  role,
                  "");
              processEvent(event);
            }
          }
        }
      }
    }

    map = oldGroupMap;
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        if (values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String role = sArray[j];
            // isAddedRoleMapping returns true only when pol's map has no matching role for this
            // name.
            if (isAddedRoleMapping(pol, name, role, "setUserGroupMappings")){
              NIRemoteAuthenticationPolicyMappingAddedEventImpl addEvent =
                  new NIRemoteAuthenticationPolicyMappingAddedEventImpl(
                  polName,
                  name,
                  "",
                  role,
                  "");
              processEvent(addEvent);
            }
          }
        }
      }
    }
  }

  private void generateSetUsernameMappingsEvents(
      NIEssAuthenticationPolicy pol, Map oldUserMap) {

    // Same two passes as the group version, but the value goes into the fifth event field and the
    // name into the second.
    String polName = ((NIAuthenticationPolicyID) pol.getID()).getPolicyName();
    Map map = pol.getUserNameMappings();
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        Object oldValues = (oldUserMap == null)? null : oldUserMap.get(name);
        if (values != null && values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String checkValue = sArray[j];
            if (oldValues != null && oldValues instanceof String[]) {
              // check if this item is in oldValues
              String[] oldRoleArray = (String[]) oldValues;
              int k = 0;
              for (; k<oldRoleArray.length; k++) {
                if (oldRoleArray[k] != null &&
                    oldRoleArray[k].equals(checkValue)) break;
              }
              if (k == oldRoleArray.length) {
                NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                    new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                    polName,
                    name,
                    "",
                    "",
                    checkValue);
                processEvent(event);
              }
            } else {
              NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
                  new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
                  polName,
                  name,
                  "",
                  "",
                  checkValue);
              processEvent(event);
            }
          }
        }
      }
    }

    map = oldUserMap;
    if (map != null && map.keySet() != null) {
      Iterator it = map.keySet().iterator();
      while (it.hasNext()) {
        String name = (String) it.next();
        Object values = map.get(name);
        if (values instanceof String[]) {
          String[] sArray = (String[]) values;
          for (int j = 0; j < sArray.length; j++) {
            String checkValue = sArray[j];
            if (isAddedRoleMapping(pol, name, checkValue, "setUserNameMappings")) {
              NIRemoteAuthenticationPolicyMappingAddedEventImpl addEvent =
                  new NIRemoteAuthenticationPolicyMappingAddedEventImpl(
                  polName,
                  name,
                  "",
                  "",
                  checkValue);
              processEvent(addEvent);
            }
          }
        }
      }
    }
  }

  private void generateModifyRemotePolicyEvents(NIEssAuthenticationPolicy pol) {

    // The policy agent is initiated with the policy, and the security actions it recorded are
    // turned into events, one action at a time and in recorded order.
    NIEssAuthenticationPolicyImpl polImpl = (NIEssAuthenticationPolicyImpl) pol;
    NIEssAuthenticationPolicyAgent oldAgent =
        (NIEssAuthenticationPolicyAgent) polImpl.getPolicyAgent();
    oldAgent.initiate(polImpl);
    Vector userSecurityActions = oldAgent.getUserSecurityActions(pol);
    String mappingName = "";
    String resource = "";
    String newResource = "";
    String oldResource = "";
    String action;
    String polName;
    polName = ((NIAuthenticationPolicyID) pol.getID()).getPolicyName();
    Iterator it = userSecurityActions.iterator();
    while (it.hasNext()) {
      // All fields are cleared for each action so values from one action never carry over into the
      // next event.
      mappingName = "";
      resource = "";
      newResource = "";
      oldResource = "";
      NIUserSecurityAction usa = (NIUserSecurityAction) it.next();
      action = usa.getMethodNameCalled();
      if (action.equals("addUserNameMapping") ||
          action.equals("removeUserNameMapping")) {
        // For user-name and group mappings, parameter 0 is the mapping name. Parameter 1 goes to
        // oldResource for user names and to newResource for groups.
        mappingName = (String) usa.getParameters()[0];
        oldResource = (String) usa.getParameters()[1];
      } else if (action.equals("addUserGroupMapping") ||
          action.equals("removeUserGroupMapping")) {
        mappingName = (String) usa.getParameters()[0];
        newResource = (String) usa.getParameters()[1];
      } else if (action.equals("removeUserNameScopeMapping")) {
        resource = (String) usa.getParameters()[0];
        oldResource = (String) usa.getParameters()[1];
      } else if (action.equals("setUserNameScopeMappings")) {
        // added event and deleted event
        if (usa.getParameters()[0] != null) {
          // A replaced scope map is compared in both directions: removed events come from the
          // helper, added events from the loop below.
          Map newUserScopeMap = (Map) usa.getParameters()[0];
          generateRemoveUserNameScopeMappingsEvents(pol, newUserScopeMap);
          // check to see which one have new added, add add events
          Map map = newUserScopeMap;
          if (map != null && map.keySet() != null) {
            Iterator it1 = map.keySet().iterator();
            while (it1.hasNext()) {
              String name = (String) it1.next();
              Object values = map.get(name);
              if (values instanceof String[]) {
                String[] sArray = (String[]) values;
                for (int j = 0; j < sArray.length; j++) {
                  resource = sArray[j];
                  // check if the item exists in old set
                  if (isAddedMapping(pol, name, resource, action)) {
                    NIRemoteAuthenticationPolicyMappingAddedEventImpl addEvent =
                        new NIRemoteAuthenticationPolicyMappingAddedEventImpl(
                        polName,
                        mappingName,
                        name,
                        newResource,
                        resource);
                    processEvent(addEvent);
                  }
                }
              }
            }
          }
        }
        // Set-style actions have already raised their events, so they skip the single-event code
        // at the end of the loop.
        continue; // skip over the normal event generation
      } else if (action.equals("removeUserGroupScopeMapping")) {
        resource = (String) usa.getParameters()[0];
        newResource = (String) usa.getParameters()[1];
      } else if (action.equals("setUserGroupScopeMappings")) {
        // added event and deleted event
        if (usa.getParameters()[0] != null) {
          Map newGroupScopeMap = (Map) usa.getParameters()[0];
          generateRemoveGroupScopeMappingsEvents(pol, newGroupScopeMap);
          // check to see which one have new added, add add events
          Map map = newGroupScopeMap;
          if (map != null && map.keySet() != null) {
            Iterator it1 = map.keySet().iterator();
            while (it1.hasNext()) {
              String name = (String) it1.next();
              Object values = map.get(name);
              if (values instanceof String[]) {
                String[] sArray = (String[]) values;
                for (int j = 0; j < sArray.length; j++) {
                  resource = sArray[j];
                  // check if the item exists in old set
                  if (isAddedMapping(pol, name, resource, action)) {
                    NIRemoteAuthenticationPolicyMappingAddedEventImpl addEvent =
                        new NIRemoteAuthenticationPolicyMappingAddedEventImpl(
                        polName,
                        mappingName,
                        name,
                        resource,
                        oldResource);
                    processEvent(addEvent);
                  }
                }
              }
            }
          }
        }
        continue; // skip over the normal event generation
      } else if (action.equals("setLocalAdminEnable") ||
          action.equals("setLocalAdminUseName")) {
        // Either local-admin setting raises one event that shows the policy's current enable flag
        // and name, not the value the action set.
        NIRemoteAuthenticationPolicyLocalAdminChangedEventImpl luserChangedEvent =
            new NIRemoteAuthenticationPolicyLocalAdminChangedEventImpl(
            polName,
            polImpl.isLocalAdminEnabled(),
            polImpl.getLocalAdminUseName());
        processEvent(luserChangedEvent);
        continue;
      } else if (action.equals("setUserNameMappings")) {
        if (usa.getParameters()[0] != null) {
          Map newUserMap = (Map) usa.getParameters()[0];
          generateSetUsernameMappingsEvents(pol, newUserMap);
        }
        continue; // skip over the normal event generation
      } else if (action.equals("setUserGroupMappings")) {
        // added event and deleted event
        if (usa.getParameters()[0] != null) {
          Map newGroupMap = (Map) usa.getParameters()[0];
          generateSetGroupMappingsEvents(pol, newGroupMap);
        }
        continue; // skip over the normal event generation
      } else {
        // Any other recorded action raises one generic settings-modified event naming the policy.
        NIRemoteAuthenticationPolicySettingsModifiedEventImpl modEvent =
            new NIRemoteAuthenticationPolicySettingsModifiedEventImpl(polName);
        processEvent(modEvent);
        continue;
      }

      // Only the simple add and remove mapping actions reach this point, each raising exactly one
      // event from the fields filled above.
      if (action.equals("addUserNameMapping") ||
          action.equals("addUserGroupMapping")) {
        NIRemoteAuthenticationPolicyMappingAddedEventImpl event =
            new NIRemoteAuthenticationPolicyMappingAddedEventImpl(
            polName,
            mappingName,
            resource,
            newResource,
            oldResource);
        processEvent(event);
      } else if (action.equals("removeUserNameMapping") ||
          action.equals("removeUserGroupMapping") ||
          action.equals("removeUserNameScopeMapping") ||
          action.equals("removeUserGroupScopeMapping")) {
        NIRemoteAuthenticationPolicyMappingRemovedEventImpl event =
            new NIRemoteAuthenticationPolicyMappingRemovedEventImpl(
            polName,
            mappingName,
            resource,
            newResource,
            oldResource);
        processEvent(event);
      }
    }
  }

  /**
   * Returns false only when pol's map for the given action holds the name with a non-null entry
   * equal to the scope. Any other action always returns true. With "u1" -> {"A"}, scope "A" gives
   * false and "B" gives true.
   */
  private boolean isAddedMapping(NIEssAuthenticationPolicy oldPol,
      String name,
      String scope,
      String action) {

    if (action.equals("setUserNameScopeMappings")) {
      if (oldPol.getUserNameScopeMappings() != null) {
        if (oldPol.getUserNameScopeMappings() == null ||
            oldPol.getUserNameScopeMappings().containsKey(name)) {
          String[] values;
          values = (String[]) oldPol.getUserNameScopeMappings().get(name);
          for (int i = 0; i < values.length; i++) {
            String oldScope = values[i];
            if (oldScope != null && oldScope.equals(scope)) {
              return false;
            }
          }
        }
      }
    } else if (action.equals("setUserGroupScopeMappings")) {
      if (oldPol.getUserGroupScopeMappings() != null) {
        if (oldPol.getUserGroupScopeMappings() == null ||
            oldPol.getUserGroupScopeMappings().containsKey(name)) {
          String[] values;
          values = (String[]) oldPol.getUserGroupScopeMappings().get(name);
          for (int i = 0; i < values.length; i++) {
            String oldScope = values[i];
            if (oldScope != null && oldScope.equals(scope)) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * The same test for role mappings: false only when pol already maps the name to this role.
   */
  private boolean isAddedRoleMapping(NIEssAuthenticationPolicy oldPol,
      String name,
      String role,
      String action) {

    if (action.equals("setUserNameMappings")) {
      if (oldPol.getUserNameMappings() != null) {
        if (oldPol.getUserNameMappings() == null ||
            oldPol.getUserNameMappings().containsKey(name)) {
          String[] roles;
          roles = (String[]) oldPol.getUserNameMappings().get(name);
          for (int i = 0; i < roles.length; i++) {
            String oldRole = roles[i];
            if (oldRole != null && oldRole.equals(role)) {
              return false;
            }
          }
        }
      }
    } else if (action.equals("setUserGroupMappings")) {
      if (oldPol.getUserGroupMappings() != null) {
        if (oldPol.getUserGroupMappings() == null ||
            oldPol.getUserGroupMappings().containsKey(name)) {
          String[] roles;
          roles = (String[]) oldPol.getUserGroupMappings().get(name);
          for (int i = 0; i < roles.length; i++) {
            String oldRole = roles[i];
            if (oldRole != null && oldRole.equals(role)) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Adds the connector after every element and then drops the last character: {"a", "b"} with ','
   * gives "a,b". Null or empty input gives "".
   */
  private String joinStringArray(String[] arr, char connector) {
    String result = "";

    if (arr == null || arr.length == 0) {
      return result;
    }

    for (int i = 0; i < arr.length; i++) {
      result = result + arr[i] + connector;
    }

    return result.substring(0, result.length() - 1);
  }

  private void generateModifyLocalPolicyEvents(NILocalAuthenticationPolicy pol)
      throws NIServerException {

    // One event is raised if the policy recorded any of the six password setters. Its values come
    // from the policy, not from the security entry.
    List methods = ((NILocalAuthenticationPolicyImpl) pol).getSetMethods();

    if (methods.contains("setSecuritySettings") ||
        methods.contains("setDaysToExpire") ||
        methods.contains("setMaxFailedLogins") ||
        methods.contains("setPasswordMinAge") ||
        methods.contains("setPasswordMinLength") ||
        methods.contains("setPasswordHistory")) {
      generateLocalPolicyPasswdSettingModifiedEvent(
          ((NIAuthenticationPolicyID) pol.getID()).getPolicyName(),
          pol.getDaysToExpire(),
          pol.getMaxFailedLogins(),
          pol.getPasswordMinAge(),
          pol.getPasswordMinLength(),
          pol.getPasswordHistory());
    }
  }

  private void generateLocalPolicyPasswdSettingModifiedEvent(String polName,
      int days,
      int attempts,
      int minAge,
      int minLength,
      int pastMax) {

    // All five password settings are carried together in one event, in the order days, attempts,
    // minimum age, minimum length and history.
    NILocalAuthenticationPolicyPasswdSettingModifiedEventImpl event =
        new NILocalAuthenticationPolicyPasswdSettingModifiedEventImpl(
        polName,
        days,
        attempts,
        minAge,
        minLength,
        pastMax);
    processEvent(event);
  }

  private void generateEventFromSecurityEntry()
      throws NIUnauthorizedServerException {

    // The event names the local policy when one exists, and "" otherwise; the values come from the
    // stored security entry.
    NISecurityTableEntry entry = databaseHelper.getSecurityEntry();
    String policyName = "";
    NILocalAuthenticationPolicy localPolicy =
        databaseHelper.getLocalPolicy();
    if (localPolicy != null) {
      policyName = ((NIAuthenticationPolicyID) localPolicy.getID())
          .getPolicyName();
    }
    generateLocalPolicyPasswdSettingModifiedEvent(
        policyName,
        entry.getDaysToExpire(),
        entry.getMaxFailedLogins(),
        entry.getPasswordMinAge(),
        entry.getPasswordMinLength(),
        entry.getPasswordHistory());
  }

  /**
   * Set the active policy
   *
   * @param polID
   * @param authInfo credentials used to test the policy before activating it
   * @return Result of the activation
   * @throws NIServerException thrown if the policy test reports an authentication failure
   */
  public NIPolicyResult activatePolicy(NIAuthenticationPolicyID polID,
      NIAuthenticationInfo authInfo)
      throws NIServerException {

    NISecurityResult res;
    NIAuthenticationPolicy newPol;
    NIAuthenticationPolicy oldPol;
    NIAuthenticationFailureException aXe = null;
    NIPolicyResultImpl result;
    NIClientAuthenticator au;
    NIPolicyTestResult[] authRes;
    NISynchronizationData data;

    // The current active policy is read first so the activation event can name both policies.
    oldPol = databaseHelper.getActivePolicy();
    NIAuthenticationPolicyID oldPolID = (NIAuthenticationPolicyID) oldPol.getID();
    newPol = databaseHelper.getPolicy(polID);
    // An invalid target returns -1099689577 with a null ID, before any authority check.
    if (!isPolicyIDValid(newPol)) {
      result = new NIPolicyResultImpl(false,
          -1099689577,
          null);
    } else {
      // Only an Administrator with scope "*" may activate a policy.
      if (!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*"))) {
        return new NIPolicyResultImpl(false,
            -1099688425,
            (NIAuthenticationPolicyID) newPol.getID());
      }
      au = ((NIAuthenticationPolicyImpl) newPol).getAuthenticator();

      // The target policy's own authenticator tests the given credentials before the switch.
      authRes = au.test(newPol, authInfo);
      // A result without an exception clears aXe and stops the loop, so one clean result is enough
      // to go on. With [failure1, ok] activation continues; with [failure1, failure2] failure2 is
      // thrown; an empty array also continues.
      for (int i = 0; i < authRes.length; i++) {
        if (authRes[i] != null) {
          if (authRes[i].getAuthenticationException() != null) {
            aXe = authRes[i].getAuthenticationException();
          } else {
            aXe = null;
            break;
          }
        }
      }
      if (aXe != null) {
        throw aXe;
      }

      // The tested credentials must also map to Administrator with scope "*" under the new policy;
      // otherwise -1099688426.
      if (!(userScopeAuthorizer.
          isAuthorizedAs(au.getAuthorizationInfo(authInfo), "Administrator", "*"))) {
        return new NIPolicyResultImpl(false,
            -1099688426,
            (NIAuthenticationPolicyID) newPol.getID());
      }

      // Activation sends only the ID, with the pair (4, 4).
      data = new NISynchronizationData(4, 4,
          null, null, polID);

      res = syncObject.performRequest(data);
      result = new NIPolicyResultImpl(res.isSuccessful(), res.getCode(), polID);

      if (res.isSuccessful()) {
        NIAuthenticationPolicyActivatedEventImpl activatedEvent =
            new NIAuthenticationPolicyActivatedEventImpl(newPol, oldPol);
        processEvent(activatedEvent);
      }

    }
    return result;
  }


  /**
   * Change the resource scope of a user account
   *
   * @param userName
   * @param newRscScope
   * @return Result of the resource scope modify operation
   */
  public NISecurityResult modifyUserResourceScope(String userName,
      String newRscScope)
      throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {

    NIUserAccountImpl user;
    String oldRscScope;
    NISecurityResult res = null;
    boolean isAdministratorWithGlobalScope = false;
    NIAuthorizationInfo authInfo;

    // A null scope is converted first. Format and caller authorization are then checked before the
    // repository mode, so in remote mode a bad scope reports its own code and not -1100931028.
    newRscScope = NIUserScopeRules.convertNullUserScope(newRscScope);

    int userScopeCheckResult =
        NIUserScopeRules.validateUserScopeFormat(newRscScope);
    if ((userScopeCheckResult == 0) &&
        !userScopeAuthorizer.isAuthorized(newRscScope)) {
      userScopeCheckResult = -1099688423;
    }

    if (userScopeCheckResult != 0) {
      return new NISecurityResultImpl(false, userScopeCheckResult);
    }

    if (isLocalRepositoryUsed()) {
      user = (NIUserAccountImpl) databaseHelper.getUserAccount(userName);
      if (user != null) {
        // Global administrator status and the old scope are captured before the change, for the
        // cascade and the event.
        isAdministratorWithGlobalScope =
            user.isAdministratorWithGlobalScope();
        oldRscScope = user.getResourceScope();
        authInfo = ((NICommandProcessor)
            Thread.currentThread()).getAuthorizationInfo();
        // Callers may not change their own scope.
        if ((authInfo != null) && authInfo.getUserName().equals(userName)) {
          return new NISecurityResultImpl(false, -1099688415);
        } else {
          NIDualControlSupervisor.authorizeUserAccount(authInfo, user);
          if (userScopeAuthorizer.isAuthorized(user)) {
            user.setResourceScope(newRscScope);
            NISynchronizationData data = new NISynchronizationData(
                2, 1, user, userName);
            res = syncObject.performRequest(data);
            if (res.isSuccessful()) {
              boolean newIsAdministratorWithGlobalScope =
                  user.isAdministratorWithGlobalScope();
              // Narrowing the scope of a global administrator clears that user from remote
              // local-admin settings.
              if (isAdministratorWithGlobalScope &&
                  !newIsAdministratorWithGlobalScope) {
                if (updateLocalAdminForRemotePolicy(userName, "")) {
                  ((NISecurityResultImpl) res).setCode(-1099688400L);
                }
              }

              try {
                NICommunicationServer xServer =
                    NICommunicationServer.getInstanceOf();
                NIClientDescriptor[] connectedClients =
                    xServer.getConnectedClients();
                NIAuthorizationInfo clientAuthInfo;
                int token;

                // Every live session of the user, matched ignoring case, gets the new scope in its
                // descriptor and in its authorization info; the token is parsed as hexadecimal
                // text narrowed to int.
                for (int i = 0; i < connectedClients.length; i++) {
                  if (connectedClients[i].getUserName().equalsIgnoreCase(userName)) {
                    token = (int) Long.parseLong(connectedClients[i].getClientConnectionToken(), 16);
                    connectedClients[i] =
                        new NIClientDescriptor(connectedClients[i].getAddress(),
                            connectedClients[i].getUserName(),
                            connectedClients[i].getUserGroups(),
                            connectedClients[i].getPolicyAuthenticatedThrough(),
                            connectedClients[i].getToken(),
                            newRscScope,
                            connectedClients[i].getClientType(),
                            connectedClients[i].getClientVersion(),
                            connectedClients[i].getConnectionProtocolInfo(),
                            connectedClients[i].getUserAddress());

                    clientAuthInfo = xServer.getClient(
                        new NIClientConnectionToken(token)).getAuthorizationInfo();
                    clientAuthInfo.setUserResourceScope(newRscScope);
                  }
                }
                if (res.isSuccessful()) {

                  // The scope event goes out only after the sessions are updated. An IOException
                  // skips it and returns code 2, even though the change was stored.
                  processEvent(NIUserAccountModifiedEventImpl
                      .getNIUserScopeModifiedEvent(userName, oldRscScope, newRscScope));

                }
              } catch (IOException e) {
                logger.throwable(e);
                res = new NISecurityResultImpl(false, 2);
              }
            }
          } else {
            res = new NISecurityResultImpl(false, -1099688423);
          }
        }
      } else {
        res = new NISecurityResultImpl(false, -1099689600);
      }
    } else {
      res = new NISecurityResultImpl(false, -1100931028);
    }

    return res;
  }

  /**
   * Perform necessary updating if the local admin of a remote policy has been
   * renamed or deleted. If the local admin user is renamed, the local admin
   * field of each policy using it is set to the new name. If the new name is
   * empty, the local admin field is cleared and local admin disabled.
   *
   * @param oldUserName - original user name. (Not be null)
   * @param newUserName - "" means clear the local admin and disable it
   * @return true - if modified some policies. Otherwise, no policy has been modified
   */
  private boolean updateLocalAdminForRemotePolicy(String oldUserName,
      String newUserName) {

    List policyList;
    Object obj;
    NIEssAuthenticationPolicy eachPolicy;
    String policyName;
    boolean result;

    // Walks every policy; null entries and local policies are skipped.
    result = false;
    policyList = databaseHelper.getPolicys();
    if (policyList != null && policyList.size() > 0) {
      for (int i = 0; i < policyList.size(); i++) {
        obj = policyList.get(i);
        if (obj == null) {
          continue;
        }
        if (obj instanceof NIEssAuthenticationPolicy) {
          eachPolicy = (NIEssAuthenticationPolicy) obj;
          if (eachPolicy.getLocalAdminUseName() == null ||
              !eachPolicy.getLocalAdminUseName().
              equals(oldUserName)) {
            continue;
          }
          policyName = ((NIAuthenticationPolicyID) eachPolicy.getID()).
              getPolicyName();
          logger.debug_general("Policy " + policyName +
              " is using " + oldUserName +
              " as local administrator. ");
          // The name is set before the enable flag is cleared. A disabled policy then skips
          // checkLocalAdmin in modifyPolicy, while a renamed, still-enabled one is checked against
          // the new name.
          eachPolicy.setLocalAdminUseName(newUserName);
          if ((newUserName == null) || (newUserName.trim().equals(""))) {
            eachPolicy.setLocalAdminEnable(false);
          }
          try {
            // modifyPolicy is called without credential checks. result becomes true whenever it
            // returns without throwing, whatever its result says.
            modifyPolicy(eachPolicy, null, false);
            result = true;
          } catch (NIServerException e) {
            logger.warning("Tried to modify local administrator " +
                oldUserName +
                " for Policy " + policyName + ". But failed.");
          }
          logger.debug_general("Modified local administrator " +
              oldUserName +
              " for Policy " + policyName);
        }
      }
    }

    return result;
  }

  public NIPolicyTestResult[] testRemoteUser(NIAuthenticationPolicyID polID,
      NIAuthenticationInfo authInfo)
      throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {

    Object obj = null;
    NIPolicyTestResult[] result = null;

    // A null ID or null credentials give one result that has a success flag of true but carries an
    // NIAuthenticationFailureException(5) and authentication result 5.
    if (polID == null || authInfo == null) {
      result = new NIPolicyTestResult[1];
      result[0] = new NIEssPolicyTestResultImpl(
          true,
          0L,
          null,
          new NIUserGroup[0],
          new NIAuthenticationFailureException(5),
          5,
          polID,
          (URL) null,
          new String[0],
          null,
          null);
    } else {
      obj = databaseHelper.getPolicy(polID);
      // Only remote policies are actually tested; a local or unknown policy gets the same single
      // result as null input, with the supplied user name filled in.
      if (obj instanceof NIEssAuthenticationPolicy) {
        result = ((NIEssAuthenticationPolicyImpl) obj).getAuthenticator().
            test((NIAuthenticationPolicy) obj, authInfo);
      } else {
        result = new NIPolicyTestResult[1];
        result[0] = new NIEssPolicyTestResultImpl(
            true,
            0L,
            authInfo.getUsername(),
            new NIUserGroup[0],
            new NIAuthenticationFailureException(5),
            5,
            polID,
            (URL) null,
            new String[0],
            null,
            null);
      }
    }
    return result;
  }

}
