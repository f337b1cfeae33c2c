package com.ibm.storage.ess.ni.agent.cspid;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the software PID on class and reports software PID information.
 */
public class NISoftwarePIDAgent {

    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static NISoftwarePIDAgent agent = null;

    private static final String cspidVersion = "1.00.00.0001";

    // Software PID On Class Name
    private static final String ON_CLASS_NAME = "com.ibm.storage.ess.ni.agent.cspid.NISoftwarePIDCSON";

    //  Software PID On Class Instance
    private Set<Class> pidSet = new HashSet<Class>();

    // TCP/IP port to which software PID information is sent.
    public static final int PORT_NUMBER = 3902;

    // Log file
    private static final String logFile = "/var/essni/logs/agentState.log";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NISoftwarePIDAgent getInstance() {
        if (agent == null) {
            agent = new NISoftwarePIDAgent();
        }

        return agent;
    }

    private NISoftwarePIDAgent() {
        // The load is tried once here. If the class is absent, the PID stays not installed until a
        // later call to loadSoftwarePIDOnClass succeeds.
        loadSoftwarePIDOnClass();
    }
    
    //  Release the software PID on class
    public void unloadSoftwarePIDOnClass() {
        pidSet.clear();
    }

    //  Try to load on class
    public void loadSoftwarePIDOnClass() {
        try {
            // Uses this class's own loader. When the class is not found, the exception is
            // swallowed and the set is left unchanged.
            Class clazz = this.getClass().getClassLoader().loadClass(ON_CLASS_NAME);

            // A set of Class objects, so repeated successful loads add no duplicate.
            pidSet.add(clazz);
        } catch (ClassNotFoundException e) {
            // Catch the exception and suppress it.
        }
    }

    //  Check whether the software PID on class has been loaded
    public boolean isSoftwarePIDInstalled() {
        // True after any successful load, until unloadSoftwarePIDOnClass clears the set.
        return !pidSet.isEmpty();
    }

    // Get the software PID version of the Software PID Agent.
    public String getCSPIDVersion() {
        return cspidVersion;
    }

    // Append a time-stamped message to the log file for trouble shooting
    public static void logToFile(String errorMessage) {
        BufferedWriter bWriter = null;
        try {
            StringBuffer sb = new StringBuffer();
            // A new formatter on every call, so none is shared between threads. "S" prints
            // milliseconds unpadded, so 5 ms appears as ":5".
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S"); //$NON-NLS-1$

            // Time stamp
            sb.append("\r\n[ ").append(df.format(new Date())).append(" ]"); //$NON-NLS-1$ //$NON-NLS-2$

            // Error message
            sb.append("    ").append(errorMessage);

            // Print to file
            bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            bWriter.write(sb.toString());
            bWriter.flush();
        } catch (Exception e) {
            //  Don't block other notifications because of this.
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (Exception e) {
                    // Don't throw out the exception here.
                }
            }
        }
    }

    public static String getCurrentPIDInformation() {
        Process process = null;
        StringBuffer sb = new StringBuffer();

        try {
            // The output is read to the end before waitFor. Standard error is never read.
            process = Runtime.getRuntime().exec("java -jar /essni/lib/ESSNICSPID.jar");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = null;
            // readLine drops line endings, so output lines "A" and "B" become "AB".
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }

            // Wait for the process to finish its execution and terminate.
            process.waitFor();
        } catch (Exception e) {
            logToFile("Getting the version of PID hits exception");
            // On failure, whatever output was read so far is still returned, which may be empty.
            logToFile(e.getMessage());
        } finally {
            if (null != process) {
                // Dispose the process.
                process.destroy();
            }
        }

        return sb.toString();
    }

    /**
     * Get the current software PID information and send it to the software PID socket listener.
     */
    public static void main(String args[]) {
        Socket clientSocket = null;
        String currentPID = getCurrentPIDInformation();
        logToFile("Software PID new version: " + currentPID);

        try {
            // Get local host.
            clientSocket = new Socket(InetAddress.getByName(null), PORT_NUMBER);

            // Send software PID change message to listener.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
            // No terminator is written. The message ends only when the stream is closed.
            writer.write(currentPID);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            logToFile("Failed to write CS PID change message to listener");
        } finally {
            try {
                // Runs even when the write failed. Closing a socket that is already closed has no
                // effect.
                if (clientSocket != null) {
                    // Socket has to be closed, no matter whether there are something exceptions.
                    clientSocket.close();
                }
            } catch (IOException e) {
                logToFile("Close client socket hit error.");
            }
        }
    }
}
