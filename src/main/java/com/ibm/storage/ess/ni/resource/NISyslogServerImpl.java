/*
 * Holds one syslog server entry: its identifier, address, port, state, type, HMC number, access
 * state and protocol. Most setters also append a name to an actions vector, recording which
 * attributes changed; setHMC and setProtocol do not. The actions can be read, replaced, cleared,
 * or appended from another instance, and they are rendered as text in toString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;

import java.util.Vector;

public class NISyslogServerImpl
  implements NISyslogServer
{
  private static final long serialVersionUID = 1L;
  private NISyslogServerID syslogServerID;
  private String ip;
  private int port;
  private int state;
  private int type;
  private int hmcId;
  private int accessState;
  private int protocol;
  private Vector<String> actions = new Vector<>();
  
  /**
   * Defaults to port 514, access state 2 and protocol 0. Type is set through setType, so the
   * actions vector starts with "setType" here, unlike the other constructors, which assign type
   * directly and start with no actions.
   */
  public NISyslogServerImpl(NISyslogServerID id)
  {
    this.syslogServerID = id;
    this.port = 514;
    setType(0);
    this.accessState = 2;
    this.protocol = 0;
  }
  
  public NISyslogServerImpl(NISyslogServerID id, String address, int portNumber, int state, int hmcId, int type)
  {
    this.syslogServerID = id;
    this.ip = address;
    this.port = portNumber;
    this.state = state;
    this.hmcId = hmcId;
    this.type = type;
    this.accessState = 2;
    this.protocol = 0;
  }
  
  public NISyslogServerImpl(String serverName, String address, int portNumber, int state, int hmcId, int type)
  {
    this(new NISyslogServerID(serverName), address, portNumber, state, hmcId, type);
  }
  
  public NISyslogServerImpl(NISyslogServerID id, String address, int portNumber, int state, int hmcId, int type, int protocol)
  {
    this.syslogServerID = id;
    this.ip = address;
    this.port = portNumber;
    this.state = state;
    this.hmcId = hmcId;
    this.type = type;
    this.accessState = 2;
    this.protocol = protocol;
  }
  
  public NISyslogServerImpl(String serverName, String address, int portNumber, int state, int hmcId, int type, int protocol)
  {
    this(new NISyslogServerID(serverName), address, portNumber, state, hmcId, type, protocol);
  }
  
  public String getIP()
  {
    return this.ip;
  }
  
  /**
   * Records "setIP" with an upper-case P, so the action name differs from this method's name.
   */
  public void setIp(String ip)
  {
    this.ip = ip;
    this.actions.add("setIP");
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public void setPort(int port)
  {
    this.port = port;
    this.actions.add("setPort");
  }
  
  public int getState()
  {
    return this.state;
  }
  
  public void setState(int state)
  {
    this.state = state;
    this.actions.add("setState");
  }
  
  public int getAccessState()
  {
    return this.accessState;
  }
  
  public void setAccessState(int accessState)
  {
    this.accessState = accessState;
    this.actions.add("setAccessState");
  }
  
  public int getHMC()
  {
    return this.hmcId;
  }
  
  public void setHMC(int hmcId)
  {
    this.hmcId = hmcId;
  }
  
  public NIResourceID getID()
  {
    return this.syslogServerID;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setType(int type)
  {
    this.type = type;
    this.actions.add("setType");
  }
  
  public void setProtocol(int protocol)
  {
    this.protocol = protocol;
  }
  
  public int getProtocol()
  {
    return this.protocol;
  }
  
  /**
   * Returns the live vector, not a copy, so callers adding or removing entries change this
   * object's recorded actions.
   */
  public Vector<String> getActions()
  {
    return this.actions;
  }
  
  /**
   * Replaces the vector by reference, so this object and the caller share it afterwards.
   */
  public void setActions(Vector<String> vect)
  {
    this.actions = vect;
  }
  
  public void clearActions()
  {
    this.actions.clear();
  }
  
  /**
   * Appends all of the source's actions after the existing ones; entries present in both lists
   * appear twice.
   */
  public void copyActions(NISyslogServerImpl fromImpl)
  {
    this.actions.addAll(fromImpl.getActions());
  }
  
  /**
   * Throws a NullPointerException if the identifier is null. Access state and protocol are not
   * included in the output.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("NISyslogServerImpl[");
    
    buffer.append("name = " + this.syslogServerID.getServerName() + ", ");
    buffer.append("address = " + this.ip + ", ");
    buffer.append("port = " + this.port + ", ");
    buffer.append("state = " + this.state + ", ");
    buffer.append("type = " + this.type + ", ");
    buffer.append("hmcId = " + this.hmcId + ", ");
    buffer.append("actions = " + getActionsInString() + "] ");
    
    return buffer.toString();
  }
  
  /**
   * Each action is followed by a comma, so ["setIP", "setPort"] renders as "[setIP,setPort,]". A
   * null vector, which setActions can set, renders as "[]".
   */
  public String getActionsInString()
  {
    if (this.actions != null)
    {
      StringBuffer buffer = new StringBuffer("[");
      for (String action : this.actions)
      {
        buffer.append(action);
        buffer.append(",");
      }
      buffer.append("]");
      return buffer.toString();
    }
    return "[]";
  }
}
