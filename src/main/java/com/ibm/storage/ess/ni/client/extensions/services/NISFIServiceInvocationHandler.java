/*
 * Merges the responses of a batch of commands, sent to more than one server, into one result for
 * the caller. processResults asks each command for its exception and its response data. It
 * tolerates one unavailable-server failure and then folds the non-null responses together, either
 * by concatenating arrays in combineArrays or through NICombinable.combine on the last non-null
 * response. The merged result gets extra handling for two method names: createCloudServiceProvider
 * may be handed to a rollback on the subclass, and exportCertificate writes the returned
 * certificate to a local file. When no usable data came back, the exception thrown depends on what
 * went wrong.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIDeviceCertificateResultImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public abstract class NISFIServiceInvocationHandler extends NIInvocationHandler {

    private static final Logger logger = NILoggerFactory.getLogger(NISFIServiceInvocationHandler.class);
    /**
     * Method name that sends the merged result through processExportCertificate before it is
     * returned.
     */
    private static final String EXPORT_CERTIFICATE = "exportCertificate";

    public NISFIServiceInvocationHandler(final NIReliableCommunicationsClient comm) {
        super(comm);
    }

    @Override
    protected Object processResults(final NICommand[] cmds) throws Exception {
        try {
            final Object[] results = new Object[cmds.length];
            boolean unavailableException = false;
            boolean nullResponse = false;
            // Index of the last command whose response data was non-null; that response's runtime
            // class picks the combine path, and -1 means no data arrived at all.
            int lastGoodResult = -1;
            NIUnavailableServerException exception = null;
            for (int i = 0; i < cmds.length; i++) {
                if (cmds[i] != null) {
                    try {
                        cmds[i].checkException();
                    } catch (NIUnavailableServerException n) {
                        // One unavailable server is tolerated, and the loop still reads this
                        // command's response data below. A second one means neither server took
                        // the command, so that exception is rethrown at once.
                        logger.warning("could not send command, server unavailable: " + cmds[i]);
                        exception = n;
                        if (unavailableException) {
                            logger.error("could not send to either server");
                            logger.throwable(n);
                            throw n;
                        }
                        unavailableException = true;
                    }

                    results[i] = cmds[i].retrieveResponseData();
                    if (results[i] != null) {
                        lastGoodResult = i;
                    }
                }
                else {
                    // Set only when the command slot itself is null, not when a command returned
                    // null data; it makes the no-data case end in a timeout rather than a server
                    // exception.
                    nullResponse = true;
                }
            }
            if (lastGoodResult >= 0) {
                Object finalResult = null;
                final Class<?> finalResultClass = results[lastGoodResult].getClass();
                // Example: responses [null, X[]] give lastGoodResult 1, so the array branch
                // concatenates; a non-array last response must be combinable instead.
                if (finalResultClass.isArray()) {
                    finalResult = combineArrays(results);
                }
                else {
                    // combine receives the full results array with its null entries, so it must
                    // skip them itself.
                    final NICombinable finalCombinableResult = (NICombinable) results[lastGoodResult];
                    finalResult = finalCombinableResult.combine(results);
                }
                // Only the first command's name is checked, so it stands for the whole batch; a
                // null first slot skips both special cases.
                if (cmds[0] != null && cmds[0].getMethodName().equals("createCloudServiceProvider")) {
                    final Set<NICloudServiceProviderID> failedIDs = new HashSet<>();
                    if (finalResult != null) {
                        // Both combine paths must yield an NICSPConfigResult array for this
                        // method, or this cast fails.
                        final NICSPConfigResult[] realResults = (NICSPConfigResult[])finalResult;
                        // an ID failing on exactly one server needs a rollback on the other
                        for (int i = 0; i < realResults.length; i++) {
                            // Membership toggles for each failed result, so an ID failing in two
                            // results drops out again. Example: failures for A, A and B leave only
                            // B.
                            if (realResults[i] != null && !realResults[i].isSuccessful()) {
                                if (failedIDs.contains(realResults[i].getResourceID())) {
                                    failedIDs.remove(realResults[i].getResourceID());
                                }
                                else {
                                    failedIDs.add(realResults[i].getResourceID());
                                }
                            }
                        }

                        for (int i = 0; i < realResults.length; i++) {
                            // A failed result carrying this particular code removes its ID from
                            // the rollback set even when it failed on one side only.
                            if (realResults[i] != null && !realResults[i].isSuccessful() && realResults[i].getCode() == 0xbe741811) {
                                failedIDs.remove(realResults[i].getResourceID());
                            }
                        }
                        if (!failedIDs.isEmpty()) {
                            // Needs the concrete handler to be an
                            // NICloudProviderServiceInvocationHandler; whatever rollback returns
                            // replaces the merged result.
                            finalResult = ((NICloudProviderServiceInvocationHandler) this).
                                    rollback(failedIDs.toArray(new NICloudServiceProviderID[] {}), realResults);
                        }
                    }
                }

                if (cmds[0] != null && cmds[0].getMethodName().equals(EXPORT_CERTIFICATE)) {
                    return processExportCertificate(finalResult);
                }
                return finalResult;
            }
            else if (nullResponse) {
                logger.error("Some responses not received, the rest are null... throwing timeout exception");
                throw new NITimeoutServerException(0);
            }
            else if (unavailableException) {
                logger.error("1 NIUnavailableServerException, 1 null result, throw exception");
                throw exception;
            }
            else {
                logger.error("All responses were null, throwing server exception");
                throw new NIServerException(0, "Invalid response received");
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes the certificate of a successful export result to its target path on this machine. An
     * existing file is kept unless the result allows overwrite. In that case, or when the write
     * fails, the method returns a new unsuccessful result with the same resource ID, path and
     * overwrite flag and a separate failure code for each case. Every other case, including an
     * unsuccessful input, returns the input object unchanged.
     */
    private Object processExportCertificate(final Object result) {
        final NIDeviceCertificateResultImpl fResult = (NIDeviceCertificateResultImpl) result;
        if (fResult.isSuccessful()) {
            final String filePath = fResult.getTargetFilePath();
            final boolean overWrite = fResult.isForceOverwrite();
            final File file = new File(filePath);
            if (file.exists() && overWrite == false) {
                return new NIDeviceCertificateResultImpl(fResult.getResourceID(),
                        false, 0xbe74f026, null, fResult.getTargetFilePath(),
                        fResult.isForceOverwrite());
            }
            else {
             // write file
                boolean isWritten = NISecurityUtil.writeCrtToFile(filePath, fResult.getCertificate());
                if (isWritten == false) {
                    return new NIDeviceCertificateResultImpl(
                            fResult.getResourceID(), false, 0xbe74f025, null,
                            fResult.getTargetFilePath(),
                            fResult.isForceOverwrite());
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the non-null arrays in index order, taking the runtime type from the last
     * non-null one. Example: [a, b], null, [c] gives [a, b, c] typed like [c]. Vector.toArray
     * fills the template in place only when it is large enough, which here happens only when every
     * other array is empty. At least one element must be non-null, or the template is a null
     * objects[0].
     */
    protected Object combineArrays(final Object[] objects) {

        final Vector combined = new Vector();
        Object result = null;
        int classIndex = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                classIndex = i;
                final Object[] res = (Object[]) objects[i];
                for (int j = 0; j < res.length; j++) {
                    combined.add(res[j]);
                }
            }
        }
        result = combined.toArray((Object[])objects[classIndex]);
        return result;
    }

}
