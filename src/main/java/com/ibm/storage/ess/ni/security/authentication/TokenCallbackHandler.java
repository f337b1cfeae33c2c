/*
 * Supplies a login module with a security token: the caller sets the token and the HMC's security
 * descriptor before the login, the module reads the descriptor through its getter, and handle
 * answers the module's callbacks with the token text. No constructor sets either field, so both
 * stay null until their setters run.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.SecurityDescriptor;
import com.ibm.security.authn.TokenDescriptor;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gives a JAAS login module the token of a login with a security token (as the text of a
 * TextInputCallback), and the HMC's own identity at the remote authentication service.
 */
public class TokenCallbackHandler implements CallbackHandler
{
    /**
     * Null until setTokenDescriptor runs; while it is null, handle rejects every callback.
     */
    private TokenDescriptor tokenDescriptor;
    private SecurityDescriptor securityDescriptor;

    public void setTokenDescriptor(TokenDescriptor tokenDescriptor)
    {
        this.tokenDescriptor = tokenDescriptor;
    }

    public void setSecurityDescriptor(SecurityDescriptor securityDescriptor)
    {
        this.securityDescriptor = securityDescriptor;
    }

    /**
     * The token to log in with, for the login module.
     */
    public TokenDescriptor getTokenDescriptor()
    {
        return tokenDescriptor;
    }

    /**
     * The HMC's identity at the remote authentication service, for the login module.
     */
    public SecurityDescriptor getSecurityDescriptor()
    {
        return securityDescriptor;
    }

    /**
     * Fills each TextInputCallback with the token in array order. The first callback of another
     * type, or any callback while no token is set, ends the loop with an
     * UnsupportedCallbackException, and callbacks earlier in the array stay filled.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        for (int i = 0; i < callbacks.length; i++)
        {
            if (callbacks[i] instanceof TextInputCallback && tokenDescriptor != null)
            {
                ((TextInputCallback) callbacks[i]).setText(tokenDescriptor.getToken());
            } else
            {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
