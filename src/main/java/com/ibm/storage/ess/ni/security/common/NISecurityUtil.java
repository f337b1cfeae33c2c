/*
 * Gathers static helpers that the HMC server and its clients call without an instance. Most read
 * or write marker and data files under /opt/essni/etc, so their answers depend on which files
 * exist at call time. The cipher suite lists are built once when the class loads and handed out as
 * copies. Session disconnection goes through one registered NIUserDisconnector held in a static
 * field. Key server certificates and the login message are stored as files, and failures come back
 * as the two failure codes rather than as exceptions.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Security helpers of the HMC and its clients: the state of the HMC pair and of its security
 * mode, the cipher suites of the SSL connections, the format of account names, the password age
 * rule, the key server certificates and the login message the HMC keeps, and the disconnection
 * of a user's sessions.
 */
public class NISecurityUtil
{
	private static final Logger logger = NILoggerFactory.getLogger(NISecurityUtil.class);

	/** Present when the HMC has a peer HMC (written by the message router's discovery). */
	private static final String DUAL_HMCS_FILE = "/opt/essni/etc/dualHMCsConfigured";

	/** Present when the HMC runs in the strict (NIST SP 800-131A compliant) security mode. */
	private static final String STRICT_SECURITY_MODE_FILE = "/opt/essni/etc/strictSecurityMode";

	/** The login message, a serialized NILoginPreference. */
	private static final String LOGIN_MESSAGE_FILE = "/opt/essni/etc/loginMessage";

	/** Key server certificates, one directory per key server number under these. */
	private static final String EKM_CERTIFICATE_DIR = "/opt/essni/etc/ekm/";
	private static final String KMIP_CERTIFICATE_DIR = "/opt/essni/etc/kmip/";

	/** The failure code of a request with invalid arguments. */
	private static final int INVALID_REQUEST = -1099689591;

	/** The failure code of a request that could not be completed. */
	private static final int REQUEST_NOT_COMPLETED = -1099689594;

	/**
	 * Milliseconds in a day, 86400000; it is a long, so a day count multiplied by it cannot
	 * overflow int.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * Cipher suites of the strict security mode: TLS 1.3, and TLS 1.2 with AES and SHA-2.
	 */
	private static final String[] COMPLIANT_CIPHER_SUITES = {
		"TLS_AES_256_GCM_SHA384",
		"TLS_AES_128_GCM_SHA256",
		"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
		"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
		"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
		"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
		"TLS_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_RSA_WITH_AES_256_CBC_SHA256",
		"TLS_RSA_WITH_AES_128_CBC_SHA256",
		"TLS_EMPTY_RENEGOTIATION_INFO_SCSV"
	};

	/**
	 * Cipher suites of the legacy security mode: the compliant ones, and the AES suites with SHA-1
	 * that older clients use.
	 */
	private static final String[] LEGACY_CIPHER_SUITES = concat(COMPLIANT_CIPHER_SUITES, new String[] {
		"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
		"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
		"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
		"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
		"TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
		"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
		"TLS_RSA_WITH_AES_256_CBC_SHA",
		"TLS_RSA_WITH_AES_128_CBC_SHA"
	});

	/**
	 * Ends the sessions of a user. The HMC's communication server, which holds the sessions,
	 * registers one with setUserDisconnector.
	 */
	public interface NIUserDisconnector
	{
		/**
		 * @return 0 on success, else a failure code
		 */
		int disconnect(String userName, String requester, String reason);
	}

	/**
	 * Static and shared by the whole process; it is null until setUserDisconnector runs, and the
	 * last call to that method wins.
	 */
	private static NIUserDisconnector userDisconnector = null;

	private NISecurityUtil()
	{
	}

	/**
	 * Runs from the LEGACY_CIPHER_SUITES initializer while the class loads. Static fields
	 * initialize in text order, so COMPLIANT_CIPHER_SUITES must stay declared before that
	 * initializer, or it would still be null here. The result holds a's elements followed by b's.
	 */
	private static String[] concat(String[] a, String[] b)
	{
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	public static String[] getCompliantCipherSuits()
	{
		// Returns a copy, so a caller that edits the array cannot change the list for later
		// callers.
		return COMPLIANT_CIPHER_SUITES.clone();
	}

	public static String[] getLegacyCipherSuits()
	{
		return LEGACY_CIPHER_SUITES.clone();
	}

	/**
	 * The elements of wanted that available holds, in the order of wanted.
	 */
	public static String[] intersect(String[] wanted, String[] available)
	{
		// Membership is a linear search, so each wanted name costs one pass over available, and
		// names repeated in wanted appear repeated in the result. Example: wanted {A, B, C} and
		// available {C, A} give {A, C}.
		List<String> in = Arrays.asList(available);
		List<String> out = new ArrayList<String>();
		for (String s : wanted)
		{
			if (in.contains(s))
			{
				out.add(s);
			}
		}
		return out.toArray(new String[out.size()]);
	}

	/**
	 * Whether this HMC runs in the strict security mode, which allows only the compliant
	 * connections.
	 */
	public static boolean isStrictSecurityMode()
	{
		// Only the file's existence counts; its content is never read.
		return new File(STRICT_SECURITY_MODE_FILE).exists();
	}

	/**
	 * Turns the strict security mode of this HMC on or off (taken by the HMC server at its next
	 * start).
	 * @return false when the mode could not be changed
	 */
	public static boolean setStrictSecurityMode(boolean strict)
	{
		File file = new File(STRICT_SECURITY_MODE_FILE);
		if (!strict)
		{
			// Turning the mode off succeeds when the file is already absent or is deleted.
			return !file.exists() || file.delete();
		}
		// Creates the parent directory first, since createNewFile fails when it is missing; a file
		// that already exists counts as success.
		file.getParentFile().mkdirs();
		try
		{
			return file.exists() || file.createNewFile();
		}
		catch (IOException e)
		{
			logger.throwable(e);
			return false;
		}
	}

	/**
	 * Whether this HMC has a peer HMC.
	 */
	public static boolean dualHMCsConfigured()
	{
		return new File(DUAL_HMCS_FILE).exists();
	}

	/**
	 * The number of this HMC: 1 for HMC1, 2 otherwise.
	 */
	public static int getHMC()
	{
		// Any other server name, including a null one, gives 2.
		return "HMC1".equals(NIMessageRouterMetaData.getEssServerName()) ? 1 : 2;
	}

	public static boolean isAdminAccount(NIUserGroup[] userGroups)
	{
		return containsGroup(userGroups, "Administrator");
	}

	public static boolean isSecurityAdminAccount(NIUserGroup[] userGroups)
	{
		return containsGroup(userGroups, "SecurityAdministrator");
	}

	private static boolean containsGroup(NIUserGroup[] userGroups, String name)
	{
		// A null array, or null entries in it, count as not containing the group.
		for (int i = 0; userGroups != null && i < userGroups.length; i++)
		{
			if (userGroups[i] != null && name.equals(userGroups[i].getName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the Auditor user group exists in the local repository.
	 */
	public static boolean isAuditorSupported()
	{
		return NISecurityDatabaseManager.getDatabaseHelper().getUserGroup("Auditor") != null;
	}

	/**
	 * 1 to 16 letters, digits, '.', '_', '-' or '@'.
	 */
	public static boolean isUserAccountNameFormatValid(String name)
	{
		// matches needs the whole name to fit the pattern, so an empty name, a name of 17
		// characters or a name with a blank fails.
		return name != null && name.matches("[A-Za-z0-9._@\\-]{1,16}");
	}

	/**
	 * Whether the user may set a new password on the account now. Users changing their own
	 * password must wait the minimum password age since it was last set, unless it has expired;
	 * others (administrators) need not.
	 */
	public static boolean meetPasswordMinAgePolicy(NIAuthorizationInfo authInfo, NIUserAccountImpl account)
	{
		// Work with no authorization (null) also skips the rule.
		if (authInfo == null || !account.getName().equals(authInfo.getUserName()))
		{
			return true;
		}
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		NISecurityTableEntry entry = helper.getSecurityEntry();
		// Without a stored policy entry there is no minimum age to keep.
		if (entry == null || helper.isPasswordExpired(account))
		{
			return true;
		}
		// Milliseconds since the password was last set. Example: a minimum age of 1 and a change
		// 23 hours ago give 82800000 < 86400000, so the result is false; a minimum age of 0 lets
		// any change through.
		long age = System.currentTimeMillis() - helper.getPasswordChangedTime(account.getName());
		return age >= entry.getPasswordMinAge() * ONE_DAY;
	}

	public static void setUserDisconnector(NIUserDisconnector disconnector)
	{
		userDisconnector = disconnector;
	}

	/**
	 * Ends every session of the user on this HMC.
	 * @param requester the user who asked for it (SYSTEM for the HMC itself)
	 * @return 0 on success (also when no session is open), else a failure code
	 */
	public static int disconnectUserAccount(String userName, String requester, String reason)
	{
		logger.debug_general("Disconnecting user " + userName + " at the request of " + requester + ": " + reason);
		// Reads the field once into a local, so the null check and the call use the same handler
		// even if setUserDisconnector runs meanwhile.
		NIUserDisconnector disconnector = userDisconnector;
		if (disconnector == null)
		{
			// no communication server runs in this process, so no session is open here
			return 0;
		}
		return disconnector.disconnect(userName, requester, reason);
	}

	public static void CopyFile(File from, File to) throws IOException
	{
		// Overwrites an existing target; a missing source throws.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes the bytes to the file, replacing it.
	 * @return false when the arguments are null or the file cannot be written
	 */
	public static boolean writeCrtToFile(String toFile, byte[] value)
	{
		if (toFile == null || value == null)
		{
			return false;
		}
		// FileOutputStream truncates an existing file. The stream closes before the return takes
		// effect, so a failure while closing also yields false.
		try (FileOutputStream out = new FileOutputStream(toFile))
		{
			out.write(value);
			return true;
		} catch (IOException e)
		{
			logger.error("Failed to write the certificate to " + toFile);
			logger.throwable(e);
			return false;
		}
	}

	public static int setEKMCertificate(byte[] certificate, String certificateName, int ekmNum, int action)
	{
		return setEKMCertificate(certificate, certificateName, ekmNum, action, NIKeyServerProtocol.IPP);
	}

	/**
	 * Stores (action 1 insert, 2 modify) or deletes (action 3) the certificate of a key server on
	 * this HMC.
	 * @return 0 on success, else a failure code
	 */
	public static int setEKMCertificate(byte[] certificate, String certificateName, int ekmNum, int action,
			NIKeyServerProtocol protocol)
	{
		// Rejects names with a path separator or a leading dot, which keeps the file directly
		// inside the key server's directory; the leading-dot test also rules out . and .. as
		// names.
		if (certificateName == null || certificateName.length() == 0 || certificateName.contains("/")
				|| certificateName.contains("\\") || certificateName.startsWith("."))
		{
			logger.error("Invalid key server certificate name: " + certificateName);
			return INVALID_REQUEST;
		}
		// Only KMIP uses the kmip directory; every other protocol, including the IPP of the
		// four-argument overload, uses the ekm one. Example: KMIP with ekmNum 2 and the name a.pem
		// gives /opt/essni/etc/kmip/2/a.pem.
		File dir = new File((protocol == NIKeyServerProtocol.KMIP ? KMIP_CERTIFICATE_DIR : EKM_CERTIFICATE_DIR) + ekmNum);
		File file = new File(dir, certificateName);
		switch (action)
		{
			case 1:
			case 2:
				// Insert and modify both overwrite the file. The directory is created on first
				// use, and a null certificate fails before anything touches the disk.
				if (certificate == null || (!dir.isDirectory() && !dir.mkdirs())
						|| !writeCrtToFile(file.getPath(), certificate))
				{
					return REQUEST_NOT_COMPLETED;
				}
				return 0;
			case 3:
				// Deleting a certificate that is not there counts as success.
				return (!file.exists() || file.delete()) ? 0 : REQUEST_NOT_COMPLETED;
			default:
				logger.error("Invalid key server certificate action: " + action);
				return INVALID_REQUEST;
		}
	}

	/**
	 * @return the login message (a list of one NILoginPreference, or an empty list when none is set)
	 */
	public static NIConfigQueryResult readLoginMessageConfig()
	{
		List list = new ArrayList();
		File file = new File(LOGIN_MESSAGE_FILE);
		// A missing file is not an error: the empty list comes back marked as success.
		if (file.exists())
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
			{
				// If the file's first object is not a NILoginPreference, the cast fails, and the
				// result then carries false, REQUEST_NOT_COMPLETED and an empty list.
				list.add((NILoginPreference) in.readObject());
			} catch (IOException | ClassNotFoundException | ClassCastException e)
			{
				logger.error("Failed to read the login message from " + LOGIN_MESSAGE_FILE);
				logger.throwable(e);
				return new NIConfigQueryResultImpl(list, false, REQUEST_NOT_COMPLETED);
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * Stores the login message.
	 * @return 0 on success, else a failure code
	 */
	public static int setLoginMessageConfig(NILoginPreference preference)
	{
		if (preference == null)
		{
			return INVALID_REQUEST;
		}
		File file = new File(LOGIN_MESSAGE_FILE);
		file.getParentFile().mkdirs();
		// Replaces the whole file with the one serialized object, which readLoginMessageConfig
		// reads back.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(preference);
			return 0;
		} catch (IOException e)
		{
			logger.error("Failed to write the login message to " + LOGIN_MESSAGE_FILE);
			logger.throwable(e);
			return REQUEST_NOT_COMPLETED;
		}
	}
}
