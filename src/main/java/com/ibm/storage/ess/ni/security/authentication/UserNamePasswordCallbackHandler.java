/*
 * Answers a login module's name and password callbacks with credentials fixed at construction. It
 * also offers the HMC's security descriptor through a getter for the module to read; handle itself
 * never uses the descriptor.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.SecurityDescriptor;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gives a JAAS login module the user name and password of a remote login, and the HMC's own
 * identity at the remote authentication service.
 */
public class UserNamePasswordCallbackHandler implements CallbackHandler
{
    private final String userName;
    /**
     * Kept as the caller's array, not copied, and handed to every PasswordCallback as it is.
     */
    private final char[] password;
    private final SecurityDescriptor securityDescriptor;

    public UserNamePasswordCallbackHandler(String userName, char[] password, SecurityDescriptor securityDescriptor)
    {
        this.userName = userName;
        this.password = password;
        this.securityDescriptor = securityDescriptor;
    }

    /**
     * The HMC's identity at the remote authentication service, for the login module.
     */
    public SecurityDescriptor getSecurityDescriptor()
    {
        return securityDescriptor;
    }

    /**
     * Walks the callbacks in order and fills every NameCallback and PasswordCallback, so repeated
     * callbacks of one type get the same value. Any other type, such as a TextInputCallback, ends
     * the loop with an UnsupportedCallbackException after the earlier callbacks were filled.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        for (int i = 0; i < callbacks.length; i++)
        {
            if (callbacks[i] instanceof NameCallback)
            {
                ((NameCallback) callbacks[i]).setName(userName);
            } else if (callbacks[i] instanceof PasswordCallback)
            {
                ((PasswordCallback) callbacks[i]).setPassword(password);
            } else
            {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
