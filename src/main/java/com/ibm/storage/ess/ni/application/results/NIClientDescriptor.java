/*
 * Carries ten values about one client: the constructor takes them all at once and the getters
 * return them unchanged, with no null checks or copies. getClientConnectionToken gives the token
 * as text and toString a short log line, and both cope with a null token. Default serialization
 * works only if the types of all the fields are serializable.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A client connected to the server: where it connects from, its user, groups and scope, the
 * policy it authenticated through, its connection token, and what the client is.
 */
public class NIClientDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;

  private InetAddress address;
  private String userName;
  /**
   * Stored and returned as the same array, so a caller that changes its elements changes this
   * descriptor too.
   */
  private NIUserGroup[] userGroups;
  private String policyAuthenticatedThrough;
  private NIClientConnectionToken token;
  private String userScope;
  private String clientType;
  private String clientVersion;
  private String connectionProtocolInfo;
  private String userAddress;

  /**
   * All values are stored as given, and null is accepted for any of them.
   */
  public NIClientDescriptor(InetAddress address,
      String userName,
      NIUserGroup[] userGroups,
      String policyAuthenticatedThrough,
      NIClientConnectionToken token,
      String userScope,
      String clientType,
      String clientVersion,
      String connectionProtocolInfo,
      String userAddress) {
    this.address = address;
    this.userName = userName;
    this.userGroups = userGroups;
    this.policyAuthenticatedThrough = policyAuthenticatedThrough;
    this.token = token;
    this.userScope = userScope;
    this.clientType = clientType;
    this.clientVersion = clientVersion;
    this.connectionProtocolInfo = connectionProtocolInfo;
    this.userAddress = userAddress;
  }

  public InetAddress getAddress() {
    return address;
  }

  public String getUserName() {
    return userName;
  }

  public NIUserGroup[] getUserGroups() {
    return userGroups;
  }

  public String getPolicyAuthenticatedThrough() {
    return policyAuthenticatedThrough;
  }

  public NIClientConnectionToken getToken() {
    return token;
  }

  public String getUserScope() {
    return userScope;
  }

  public String getClientType() {
    return clientType;
  }

  public String getClientVersion() {
    return clientVersion;
  }

  public String getConnectionProtocolInfo() {
    return connectionProtocolInfo;
  }

  public String getUserAddress() {
    return userAddress;
  }

  /**
   * @return the connection token as text (hexadecimal)
   */
  public String getClientConnectionToken() {
    // Checks for null first, so a descriptor without a token yields null rather than throwing; the
    // text is whatever the token's toString produces.
    return (token == null) ? null : token.toString();
  }

  public String toString() {
    // String concatenation prints "null" for missing parts, so the line is built even when
    // address, token or client fields are null; the groups, policy, scope, protocol info and user
    // address are left out.
    return "NIClientDescriptor: [" + userName + "@" + address + ", token " + token + ", "
        + clientType + " " + clientVersion + "]";
  }
}
