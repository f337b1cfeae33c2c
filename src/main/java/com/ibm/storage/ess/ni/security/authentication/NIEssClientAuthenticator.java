/*
 * Authenticates session clients against remote security servers through JAAS login contexts and
 * maps the groups they return onto local user groups, a resource scope and a reusable credential
 * token. isAuthenticated tries each configured login context in order, reuses a cached token when
 * one exists, and can fall back to local admin authentication. Each remote attempt runs
 * authenticationProcess on a separate worker thread while the caller waits up to 60 seconds. The
 * worker hands its outcome back through a shared result field. A static mutex lets only one remote
 * login run at a time across all instances, because setupProperties rewrites process-wide system
 * and security properties before every login.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.CredToken;
import com.ibm.security.authn.CredentialDestroyedException;
import com.ibm.security.authn.CredentialExpiredException;
import com.ibm.security.authn.Group;
import com.ibm.security.authn.Principal;
import com.ibm.security.authn.SecurityDescriptor;
import com.ibm.security.authn.TokenDescriptor;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMPort;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIEssPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.results.NIEssPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class NIEssClientAuthenticator extends NIClientAuthenticatorBase implements NIClientAuthenticator
{
    private final static Logger logger = NILoggerFactory.getLogger(NIEssClientAuthenticator.class);
    private final NIEssAuthenticationPolicyImpl policy;
    /**
     * Maps the username reported by the remote subject to the raw group list it returned;
     * getUserGroups reads it, and a null list is stored when the subject carried no Group
     * credential.
     */
    private Map remoteUserGroupMap;
    /**
     * Keyed by the credentials of a successful username/password login, with token-based
     * credentials as values, so a later isAuthenticated call with equal credentials logs in with
     * the token instead.
     */
    private Map /*NIAuthenticationInfo, NIAuthenticationInfo*/ cachedTokens;

	/**
	 * Static, so remote logins from every instance in the process run one at a time.
	 */
	private static Object essClientMutex = new Object();
	/**
	 * Per-instance monitor on which the calling thread waits and the worker thread notifies when
	 * its result is ready.
	 */
	private Object timeOutMutex = new Object();
	private final int timeout = 60000; // 60 seconds
	/**
	 * Static count of consecutive attempts that timed out and had their worker stopped; it is
	 * reset to zero only when an attempt produces a result.
	 */
	private static int stopTimes = 0;
	/**
	 * Hand-off slot written by the worker thread and read by the waiting caller; null means the
	 * worker has not finished.
	 */
	private NIEssPolicyTestResult currentAuthenticationResult;

    // Instantiates a new NIEssClientAuthenticator for the purpose of
    // authenticating and authorizing session clients.
    // @param policy an object describing the client authentication to be performed
    public NIEssClientAuthenticator(NIEssAuthenticationPolicy policy)
    {
        // A policy that is not an NIEssAuthenticationPolicyImpl makes this cast throw
        // ClassCastException.
        this.policy = (NIEssAuthenticationPolicyImpl)policy;
        remoteUserGroupMap = new HashMap();
        cachedTokens = new HashMap();
    } /*NIEssClientAuthenticator()*/

    // Returns the ID of the authentication policy currently being used for
    // this client.
    public NIAuthenticationPolicyID getPolicyID()
    {
        return (NIAuthenticationPolicyID)policy.getID();
    } /*getPolicyID()*/

    // Returns the authentication policy currently being used for
    // this client.
    public NIEssAuthenticationPolicy getPolicy()
    {
        return policy;
    }

    /**
     * Returns a result code, with 7 meaning success. A null authInfo gives 5; otherwise a cached
     * token is tried first, then each login context, then the local admin check.
     */
    public int isAuthenticated(NIAuthenticationInfo authInfo)
    {
        // Kept if the loop below never runs, for example when the policy lists no login contexts.
        int retCode = 14;
        //Check whether a token for this username has been stored.  If one has, attempt to login using
        // that.
        if (authInfo == null)
        {
            retCode = 5;
        } else if (!cachedTokens.containsKey(authInfo))
        {
            // The first context is the primary one and later ones are backups; the loop stops at
            // the first one that returns 7, so later contexts are not contacted.
            String[] loginContextNames = policy.getLoginContextNames();
            for (int counter = 0; counter < loginContextNames.length; counter++)
            {
                if (counter != 0)
                {
                    logger.warning("Using backup login contect: " + loginContextNames[counter]);
                }
                NIEssPolicyTestResult currentResult = authenticateUsingLoginContext(loginContextNames[counter], authInfo);
                retCode = currentResult.getAuthenticationResult();
                //If the authentication results in authentication success, break out of the loop,
                // and return the auth info from this login context.
                if (retCode == 7)
                {
                    break;
                } else
                {
                    logger.warning("Error result " + NIAuthenticationFailureException.getTextForFailure(retCode) +
                            ", was given when authenticating with ESS Server for login context: " + loginContextNames[counter]);
                }
            }
        } else
        {
            logger.debug_general("Cached token for username " + authInfo.getUsername() + " found.  Attempting authentication with that instead.");
            // Re-enters this method with the stored token as the credentials, so the token goes
            // through the same login-context and local-admin logic.
            retCode = isAuthenticated((NIAuthenticationInfo)cachedTokens.get(authInfo));
            if (retCode != 7)
            {
                logger.debug_general("Cached token for username " + authInfo.getUsername() + " failed with " +
                        NIAuthenticationFailureException.getTextForFailure(retCode) + ".  " +
                        "Removing cached token from map, and trying username/password auththentication instead.");
                // The stale entry is removed before retrying; otherwise the recursive call would
                // find it again and never reach username/password authentication.
                cachedTokens.remove(authInfo);
                return isAuthenticated(authInfo);
            } else
            {
                logger.debug_general("Cached token for username " + authInfo.getUsername() + " was valid.  Remote authetication avoided.");
            }
        }

        logger.debug_general("isAuthenticated is returning reason code " +
                NIAuthenticationFailureException.getTextForFailure(retCode) +
                ", for user: " + (authInfo == null ? "authInfo==null." : (authInfo.getUsername() == null ?
                "<TOKEN AUTHENTICATION>." : authInfo.getUsername())));

        // If the remote authentication did not succeed, perform local authentication if
        // it's enabled.
        if ((retCode != 7) &&
                (policy.isLocalAdminEnabled()))
        {
            String adminInternalUsername = policy.getLocalAdminUseName();
            if (adminInternalUsername != null)
            {
                if (authInfo == null)
                {
                    retCode = 5;
                    logger.debug_general("isAuthenticated is returning the " +
                            NIAuthenticationFailureException.getTextForFailure(retCode) + " code for user: " +
                            "authInfo==null");
                } else if (adminInternalUsername.equals(authInfo.getUsername()))
                {
                    retCode = isLocalAuthenticated(authInfo, true);
                }
            }
        }

        return retCode;
    } /*isAuthenticated()*/

    /**
     * Contexts and all other settings come from the policy argument. Unlike isAuthenticated, every
     * context is tried even after a success, giving one result per context. A successful run with
     * this instance's policy still fills this instance's caches.
     */
    public NIPolicyTestResult[] test(NIAuthenticationPolicy policy, NIAuthenticationInfo authInfo)
    {
        NIPolicyTestResult[] results;
        // A different policy gets a fresh authenticator, so its caches stay separate from this
        // instance's; that authenticator's policy is the argument itself, so the nested call goes
        // straight to the loop.
        if (policy != this.policy)
        {
            return new NIEssClientAuthenticator((NIEssAuthenticationPolicyImpl)policy).test(policy, authInfo);
        }
        String[] loginContextNames = ((NIEssAuthenticationPolicyImpl)policy).getLoginContextNames();
        if (loginContextNames.length > 0)
        {
            results = new NIPolicyTestResult[loginContextNames.length];
            for (int counter = 0; counter < loginContextNames.length; counter++)
            {
                results[counter] = authenticateUsingLoginContext(loginContextNames[counter], authInfo);
            }
        } else
        {
            // With no contexts, a single failed result carrying code 14 is returned, the same code
            // isAuthenticated reports when no context runs.
            results = new NIPolicyTestResult[]{new NIEssPolicyTestResultImpl(true,
                    0, authInfo.getUsername(), new NIUserGroup[0],
                    new NIAuthenticationFailureException(14),
                    14, (NIAuthenticationPolicyID)policy.getID(),
                    (URL)null, new String[0], null, null)};
        }

        return results;
    }

    /**
     * Runs on the worker thread and reports through currentAuthenticationResult instead of a
     * return value; every exit path sets it, and only a run that passes group mapping, the
     * admin/security-admin check and scope mapping records authorization info and reports code 7.
     */
    private void authenticationProcess(String loginContextName, NIAuthenticationInfo authInfo)
    {
        LoginContext loginContext = null;
        List loginGroupList = new ArrayList();
        NIUserGroup[] userGroups = new NIUserGroup[0];
        TokenDescriptor currentTokenDescriptor;
    
    	// Setup the system and websphere properties required to talk to
        // the ESS Security server.
        try
        {
            // Properties are rewritten before each login, so the trust store and JAAS file of this
            // instance's policy are the ones in effect.
            setupProperties(policy.getTrustStoreLocationOnHMC(), policy.getTrustStorePassword());
            loginContext = loginToEssServer(loginContextName, authInfo);
        } catch (NIAuthenticationFailureException e)
        {
            currentAuthenticationResult = new NIEssPolicyTestResultImpl(true,
                    0, authInfo.getUsername(), new NIUserGroup[0],
                    e, e.getCode(), (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName), 
                    new String[0], authInfo.getTokenData(), authInfo.getTokenType());
            return;
        }

        String username = getUserName(loginContext.getSubject());
        loginGroupList = getGroups(loginContext.getSubject());
        // This is stored before the null check below, so a user whose subject had no groups maps
        // to null here and getUserGroups returns null for them.
        remoteUserGroupMap.put(username, loginGroupList);
        if (loginGroupList == null)
        {
            loginGroupList = new ArrayList();
        }

        // The policy turns the remote username and groups into local group names, and each name is
        // resolved to a group object through the security database helper.
        String[] localUserGroupStrs = policy.mapUserGroups(username, loginGroupList);
        userGroups = new NIUserGroup[localUserGroupStrs.length];
        for (int counter = 0; counter < localUserGroupStrs.length; counter++)
        {
            userGroups[counter] = NISecurityDatabaseManager.getDatabaseHelper().getUserGroup(localUserGroupStrs[counter]);
        }

        // If the length here is zero, it means that none of the user's
        // groups got mapped to any ESS NI user groups.
        if (userGroups.length == 0)
        {
            logger.error("User's name/groups (" + loginGroupList +
                    ") did not map to any ESSNI user group for user: " + username);
            currentAuthenticationResult = new NIEssPolicyTestResultImpl(true,
                    0, username, userGroups,
                    new NIAuthenticationFailureException(11,
                            "User \"" + username + "\"'s name/groups (" + loginGroupList + ") did not map to any " +
                                    "ESSNI user group"),
                    11,
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName),
                    (String[])loginGroupList.toArray(new String[loginGroupList.size()]),
                    authInfo.getTokenData(), authInfo.getTokenType());
            return;
        }
        // if the user has been mapped to both admin and security admin, disallow that.
        if (NISecurityUtil.isAdminAccount(userGroups) && NISecurityUtil.isSecurityAdminAccount(userGroups))
        {
            logger.error("User \"" + username + "\" was trying to login as both Admin and SecurityAdmin. FORBIDDEN!!!");
            currentAuthenticationResult = new NIEssPolicyTestResultImpl(true,
                    0, username, userGroups,
                    new NIAuthenticationFailureException(20,
                            "User \"" + username + "\" was trying to login as both Admin and SecurityAdmin. " +
                                    "FORBIDDEN!!!"),
                    20,
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName),
                    (String[])loginGroupList.toArray(new String[loginGroupList.size()]),
                    authInfo.getTokenData(), authInfo.getTokenType());
            return;
        }

        // Determine the resource scope of the user
        String resourceScope = policy.mapUserResourceScope(username, loginGroupList, userGroups);
        // A null scope means no compatible resource scope exists, and the login fails with code
        // 21.
        if (resourceScope == null)
        {
            logger.error("User's scope/groups (" + loginGroupList +
                    ") did not map to any compatible resource scope for user :" + username);
            currentAuthenticationResult = new NIEssPolicyTestResultImpl(true,
                    0, username, userGroups,
                    new NIAuthenticationFailureException(21,
                            "User \"" + username + "\"'s name/groups (" + loginGroupList + ") did not map to any " +
                                    "compatible resource scope"),
                    21,
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName),
                    (String[])loginGroupList.toArray(new String[loginGroupList.size()]),
                    authInfo.getTokenData(), authInfo.getTokenType());
            return;
        }
        // If authentication has succeeded, put the name and group info into an
        // NIAuthorizationInfo object for future authorization.
        authorizationInfoMapping.put(authInfo,
                new NIAuthorizationInfo(username, localUserGroupStrs, resourceScope));

        // check if the CredToken is not null and if it is valid
        CredToken credToken = getCredToken(loginContext.getSubject());
        // A missing, expired or destroyed token is only logged; the login still succeeds, but no
        // token is cached or returned.
        currentTokenDescriptor = null;
        if(credToken != null)
        {
	        try
	        {
	            currentTokenDescriptor = credToken.getTokenDescriptor();
	        }
	        catch (CredentialExpiredException e)
	        {
	            logger.error("ERROR: CredToken is expired. " + e.getMessage());
	        } 
	        catch (CredentialDestroyedException e)
	        {
	           logger.error("ERROR: CredToken is destroyed. " + e.getMessage());
	        }
        }

        // If there was a valid CredToken returned from the server, and it was
        // an authentication to ESSNI using username/password, cache the CredToken,
        // so the user can later be authenticated using just this token.
        if ((currentTokenDescriptor != null) &&
           (authInfo.getUsername() != null))
        {
            NIAuthenticationInfo tokenInfo = new NIAuthenticationInfo(
                    currentTokenDescriptor.getRequestedTokenType(), currentTokenDescriptor.getToken().getBytes());
            cachedTokens.put(authInfo, tokenInfo);
        }

     	// set successful auth result
		currentAuthenticationResult = new NIEssPolicyTestResultImpl(true,
			0, username, userGroups, null, 7, 
			(NIAuthenticationPolicyID)policy.getID(),
			(URL)policy.getLoginContextNameToURLMapping().get(loginContextName),
			(String[])loginGroupList.toArray(new String[loginGroupList.size()]), 
			(currentTokenDescriptor != null) ? currentTokenDescriptor.getToken().getBytes() : null,
			(currentTokenDescriptor != null) ? currentTokenDescriptor.getRequestedTokenType() : null);
    }
    
    /**
     * Starts authenticationProcess on a new thread and waits up to the timeout. It returns the
     * worker's result, or the pre-built code 18 result when nothing arrives in time.
     */
    private NIEssPolicyTestResult authenticateUsingLoginContext(
		final String loginContextName, final NIAuthenticationInfo authInfo)
    {
    	NIPolicyTestResult result;
    	final String username = (authInfo == null ? "authInfo==null." : (authInfo.getUsername() == null ? "<TOKEN AUTHENTICATION>." : authInfo.getUsername()));
    	result = new NIEssPolicyTestResultImpl(true,
						0, authInfo.getUsername(), new NIUserGroup[0],
						new NIAuthenticationFailureException(18,
								"User \"" + username + "\" failed to authenticate due to no response was sent back from remote authenticaction server"),
						18, (NIAuthenticationPolicyID)policy.getID(),
						(URL)policy.getLoginContextNameToURLMapping().get(loginContextName),
						new String[0], authInfo.getTokenData(), authInfo.getTokenType());

    	// in case calling thread.stop() many times
		if (stopTimes == 5) {
			logger.warning("The time of calling authenticationThread.stop() reached 5, directly return reason code "
					+ NIAuthenticationFailureException.getTextForFailure(18)
					+ ", for user: " + username);
			return (NIEssPolicyTestResult) result;
		}
		
		// serialize the access
		synchronized(essClientMutex) {
			// Cleared before the worker starts, so a result left by an earlier call cannot be
			// mistaken for this call's.
			currentAuthenticationResult = null;
			// serialize the usage of time out so we don't step on each other
			synchronized (timeOutMutex) {

				final Thread thread = new Thread() {
					public void run() {
						long start_time = System.currentTimeMillis();
						authenticationProcess(loginContextName, authInfo);
						long diff = System.currentTimeMillis() - start_time;
						logger.debug_general("Authentication for user " + username + " cost " + diff + "ms.");
						synchronized (timeOutMutex) {
							timeOutMutex.notify();
						}
					}
				};
				// Set up thread to run method authenticationProcess()
				thread.start();

				try { 
					// authentication should be completed in timeout
					timeOutMutex.wait(timeout);
				} catch (InterruptedException e) {
					logger.throwable(e);
				}
				// The worker writes its result before notifying, so a non-null value means it
				// finished within the wait.
				if (currentAuthenticationResult != null) {
					result = currentAuthenticationResult;
					stopTimes = 0;
				} else {
					logger.error("No response was sent back from remote authenticaction server for user "
							+ username);
					// on timeout, stop the authentication thread
					thread.stop();
					stopTimes ++;
					logger.warning("The " + stopTimes + "th time to call the method stop() to close thread.");
				}
			}
		}
		
		return (NIEssPolicyTestResult) result;
	}

    /**
     * Sets JVM-wide properties that affect every thread, turning null settings into empty strings,
     * then enables the port of each authentication URL. For example, a URL written without a port
     * gives getPort() -1, and -1 is what gets enabled.
     */
    private void setupProperties(String trustStoreLocation, String trustStorePassword) throws NIAuthenticationFailureException
    {
        // Setup the jaas config location
        System.setProperty("java.security.auth.login.config", (policy.getJaasConfigFileLocation()== null ? "" : policy.getJaasConfigFileLocation()));
        // Add HTTPS protocol handler to enable security protocol
        System.setProperty("java.protocol.handler.pkgs", "com.ibm.net.ssl.www2.protocol");

        // Setup the truststore file to use for SSL communications.
        System.setProperty("javax.net.ssl.trustStore", trustStoreLocation == null ? "" : trustStoreLocation);
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword == null ? "" : trustStorePassword);
        
        // Setup the socket factory to the NISSLSocketFactory class.
        Security.setProperty("ssl.SocketFactory.provider", "com.ibm.storage.ess.ni.security.authentication.NISSLSocketFactory");
       
        // Refreshing makes the JAAS configuration re-read the file named in the property set
        // above.
        Configuration.getConfiguration().refresh();
        
        List authURLs = policy.getAuthenticationServiceURLs();
        for(int counter = 0; counter < authURLs.size(); counter++)
        {
        	int port = ((URL)authURLs.get(counter)).getPort();
        	logger.debug_general("Enabling port: " + port);
            NIEKMPort.enable(port);
        }
    }

    /**
     * Chooses username/password login when a username is present and token login otherwise. Both
     * use a security descriptor built from the policy's application credentials, with a null
     * password kept as null.
     */
    private LoginContext loginToEssServer(
            String loginContextName,
            NIAuthenticationInfo authInfo) throws NIAuthenticationFailureException
    {
        LoginContext loginContext = null;
        SecurityDescriptor securityDescriptor = null;

        // Setup a security descriptor.
        securityDescriptor = new SecurityDescriptor(
                policy.getWebsphereApplictionUsername(),
                (policy.getWebsphereApplicationPassword() == null ? null : policy.getWebsphereApplicationPassword().toCharArray()));

        // Attempt to login to the ESS server.
        if (authInfo.getUsername() != null)
        {
            loginContext = userNamePwdLogin(loginContextName, authInfo.getUsername(), authInfo.getPassword(), securityDescriptor);
        } else
        {
            // The token bytes are turned into a String with the platform default charset.
            loginContext = tokenDescriptorLogin(loginContextName, new TokenDescriptor(new String(authInfo.getTokenData()),
                    authInfo.getTokenType(), null, null, null), securityDescriptor);
        }

        return loginContext;
    }

    /**
     * Returns the name of the first Principal the set's iterator yields, or null when the subject
     * has none.
     */
    private String getUserName(Subject subject)
    {
        String userName = null;

        // Get the user name as a security principal
        Set principals = subject.getPrincipals(Principal.class);

        if (principals.isEmpty())
        {
            logger.error("ERROR: getUserName - getPrincipals returned NULL");
            return null;
        } else
        {
            Principal principal = (Principal)(principals.iterator().next());
            userName = principal.getName();
        }

        return userName;
    }

    /**
     * Returns the group IDs of the first Group public credential, or null when there is none; the
     * caller stores that null before replacing it with an empty list.
     */
    private List getGroups(Subject subject)
    {
        List groups = null;

        // Get the user's groups as a public credential;
        Set groupCreds = subject.getPublicCredentials(Group.class);

        if (groupCreds.isEmpty())
        {
            logger.error("ERROR: getGroups - getPublicCredentials(Group) returned NULL");
            return null;
        } else
        {
            groups = ((Group)(groupCreds.iterator().next())).getGroupIds();
        }

        return groups;
    }

    /**
     * Returns the first CredToken public credential, or null when the subject holds none, in which
     * case no token is cached.
     */
    private CredToken getCredToken(Subject subject)
    {
        CredToken credToken = null;

        // Get the CredToken that represents the user's security credentials
        Set credTokens = subject.getPublicCredentials(CredToken.class);

        if (credTokens.isEmpty())
        {
            logger.error("ERROR: getCredToken - getPublicCredentials(CredToken) returned NULL");
            return null;
        } else
        {
            credToken = (CredToken)(credTokens.iterator().next());
        }

        return credToken;
    }

    /**
     * Null username or password fails with code 5, a failure to create the context fails with code
     * 4, and a failed login throws with the code derived from the exception message.
     */
    private LoginContext userNamePwdLogin(String pLoginContextName,
                                          String pUserName,
                                          String pUserPwd,
                                          SecurityDescriptor pSecurityDescriptor) throws NIAuthenticationFailureException
    {
        if(pUserName == null)
            throw new NIAuthenticationFailureException(5, "Username given is null.");
        if(pUserPwd == null)
            throw new NIAuthenticationFailureException(5, "Password given is null.");
        
        LoginContext loginContext = null;

        try
        {
            // Create our own callback handler
            UserNamePasswordCallbackHandler handler = new UserNamePasswordCallbackHandler(pUserName,
                    pUserPwd.toCharArray(),
                    pSecurityDescriptor);

            // Create the LoginContext
            loginContext = new LoginContext(pLoginContextName, handler);

        } catch (LoginException e)
        {
            throw new NIAuthenticationFailureException(4, "ERROR(LoginException): Cannot create LoginContext. " + e.getMessage());
        } catch (SecurityException e)
        {
            throw new NIAuthenticationFailureException(4, "ERROR(SecurityException): Cannot create LoginContext. " + e.getMessage());
        }

        // Attempt to login to the ESS server
        try
        {
            loginContext.login();
        } catch (LoginException e)
        {
            int errorCode = convertToAuthenticationFailureResult(e);
            logger.debug_general("LoginException (ESSNI error: " + errorCode + ") received for user " + pUserName + 
                    ", in login context " + pLoginContextName + ": " + e.getMessage());
            throw new NIAuthenticationFailureException(errorCode, "ERROR: login failed:" + e.getMessage());
        }

        return loginContext;
    }

    /**
     * Same failure codes as userNamePwdLogin, but the callback handler supplies a token descriptor
     * instead of a username and password.
     */
    private LoginContext tokenDescriptorLogin(String pLoginContextName,
                                              TokenDescriptor pTokenDescriptor,
                                              SecurityDescriptor pSecurityDescriptor) throws NIAuthenticationFailureException
    {
        if(pTokenDescriptor == null)
            throw new NIAuthenticationFailureException(5, "token given is null.");
        
        LoginContext loginContext = null;

        try
        {
            TokenCallbackHandler handler = new TokenCallbackHandler();
            handler.setTokenDescriptor(pTokenDescriptor);
            handler.setSecurityDescriptor(pSecurityDescriptor);

            // Create the LoginContext
            loginContext = new LoginContext(pLoginContextName, handler);
        } catch (LoginException e)
        {
            throw new NIAuthenticationFailureException(4, "ERROR(LoginException): Cannot create LoginContext. " + e.getMessage());
        } catch (SecurityException e)
        {
            throw new NIAuthenticationFailureException(4, "ERROR(SecurityException): Cannot create LoginContext. " + e.getMessage());
        }

        // Attempt to login to the ESS server
        try
        {
            loginContext.login();
        } catch (LoginException e)
        {
            int errorCode = convertToAuthenticationFailureResult(e);
            logger.debug_general("LoginException  (ESSNI error: " + errorCode + ") received for token of type " + pTokenDescriptor.getInputTokenType() + ", in login context " + pLoginContextName + ": " + e.getMessage());
            throw new NIAuthenticationFailureException(errorCode, "ERROR: login failed:" + e.getMessage());
        }

        return loginContext;
    }

    /**
     * Tests the message for known substrings in a fixed order, and the first match wins. A message
     * containing both "Authentication failed" and "java.net.ConnectException" gives 10, not 17,
     * and a message matching none gives 4.
     */
    private int convertToAuthenticationFailureResult(LoginException e)
    {
        // Maps the text of the login failure message to an ESSNI failure code.
        int retCode;
        String exceptionMessage = e.getMessage();
        if (exceptionMessage.indexOf("Authentication failed") != -1)
        {
            retCode = 10;
        } else if (exceptionMessage.indexOf("java.net.UnknownHostException") != -1 ||
                exceptionMessage.indexOf("(404)Not Found") != -1 ||
                exceptionMessage.indexOf("The AXIS engine could not find a target service to invoke!") != -1)
        {
            retCode = 15;
        } else if (exceptionMessage.indexOf("javax.net.ssl.SSLHandshakeException") != -1 ||
                exceptionMessage.indexOf("javax.net.ssl.SSLException") != -1)
        {
            retCode = 16;
        } else if (exceptionMessage.indexOf("java.net.ConnectException") != -1 ||
                exceptionMessage.indexOf("(401)Unauthorized") != -1)
        {
            retCode = 17;
        } else if (exceptionMessage.indexOf("java.net.SocketException: Operation timed out") != -1)
        {
            retCode = 18;
        }
        else if (exceptionMessage.indexOf("The specified RequestSecurityToken is not understood") != -1)
        {
            retCode = 19;
        }
        else if (exceptionMessage.indexOf("The request data is out-of-date") != -1)
        {
            retCode = 13;
        } else
        {
            retCode = 4;
        }

        return retCode;
    }

    /**
     * Returns the entry recorded by a successful authenticationProcess for equal credentials, or
     * null if none succeeded.
     */
    public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo authInfo)
    {
        return (NIAuthorizationInfo)authorizationInfoMapping.get(authInfo);
    } /*getAuthorizationInfo()*/

    // Returns an array of user group names for a user.
    // @param username the user name of the user whose user groups are requested.
    // @return an array of user group names for a user.
    public String[] getUserGroups(String username)
    {
        // The stored remote groups are mapped through the current policy on each call, so a
        // changed mapping takes effect without a new login.
        List groupList = (List)remoteUserGroupMap.get(username);

        if (groupList != null)
        {
            return policy.mapUserGroups(username, groupList);
        }

        return null;
    }
}
