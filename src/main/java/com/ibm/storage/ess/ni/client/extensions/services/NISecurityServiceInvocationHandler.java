/*
 * Lets the HMC handler run every call, then, for a successful exportAuditLogFile only, tries each
 * HMC address in order with the returned key and port, returning the original result at the first
 * successful transfer.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * Invocation handler of the security service, whose agent runs on the HMC (which keeps its peer in
 * step): calls go to the HMC. An audit log export answers with a key and a port only; the log is
 * then fetched from the HMC that gave the key into the file the caller named.
 */
public class NISecurityServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
	private static final String EXPORT_AUDIT_LOG_FILE = "exportAuditLogFile";

	public NISecurityServiceInvocationHandler(NIReliableCommunicationsClient rcc)
	{
		super(rcc);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object result = super.invoke(proxy, method, args);
		if (EXPORT_AUDIT_LOG_FILE.equals(method.getName()) && (result instanceof NIAuditLogResultImpl)
				&& ((NIAuditLogResultImpl) result).isSuccessful())
		{
			NIAuditLogResultImpl log = (NIAuditLogResultImpl) result;
			// The second argument must be the caller's File; making it absolute gives a non-null
			// parent directory even for a bare file name.
			File file = ((File) args[1]).getAbsoluteFile();
			// the key is good only on the HMC that made it; the other one refuses it at once
			InetAddress[] hmcs = ((NIInvocationHandler) this).rcc.getHMCsAddress();
			// A null address array or null entries are skipped; the index i goes into each export
			// request.
			for (int i = 0; (hmcs != null) && (i < hmcs.length); i++)
			{
				if ((hmcs[i] != null) && new NIAuditLogExportClient(hmcs[i], new NIExportFileResultImpl(true, 0, log.getKey(),
						file.getName(), i, log.getPort(), null, file.getParentFile())).exportFile(null, true).isSuccessful())
					return result;
			}
			// Reached when no HMC succeeds, including an empty or null address list; the export
			// result is then not returned.
			throw new NIIOException(0, "The audit log could not be fetched into " + file);
		}
		return result;
	}
}
