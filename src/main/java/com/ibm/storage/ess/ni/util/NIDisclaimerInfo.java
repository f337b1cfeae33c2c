package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One disclaimer acceptance: timestamp, text, user and groups. toText and toFileName feed
 * NIDisclaimerUtil.
 */
public class NIDisclaimerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * This pattern shapes both the saved text and the file name derived from the timestamp.
     */
    private static String DATE_FORMAT_PATTERN = "yyyy/MM/dd HH:mm:ss z";
    private static final String DISCLAIMER = "DISCLAIMER";
    
    //Unique timestamp formatted with DATE_FORMAT_PATTERN
    private String timestamp = new SimpleDateFormat(DATE_FORMAT_PATTERN).format(Calendar.getInstance().getTime()); //Time stamp of disclaimer accepted
    private String text; //Disclaimer text
    private String userID; //who opt in the disclaimer
    private String[] userGroup; // The group of who opt in the disclaimer
    
    /**
     * Construct a NIDisclaimerInfo instance containing a piece of disclaimer.
     * @param disclaimerText is the disclaimer content.
     */
    public NIDisclaimerInfo(String disclaimerText){
        // The timestamp is fixed when the object is created, not when setAuthInfo or saving
        // happens.
        text = disclaimerText;
    } //end NIDisclaimerInfo(String)
    
    //-------------------------------------------------------------------------
    //                        Public Get Methods
    //-------------------------------------------------------------------------
    /**
     * @return Timestamp (When disclaimer accepted).
     */
    public String getTimestamp(){
        return timestamp;
    }
    

    /**
     * @return Disclaimer text.
     */
    public String getText(){
        return text;
    } //end getText()
    
    /**
     * @param text The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * @return Who accept disclaimer.
     */
    public String getUserID(){
        return userID;
    } //end getUserID()
    
    /**
     * @param userID the userID to set
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }
    
    /**
     * @return User Group.
     */
    public String[] getUserGroup(){
        return userGroup;
    } //end getUserGroup()
    
    /**
     * @param userGroup the userGroup to set
     */
    public void setUserGroup(String[] userGroup) {
        this.userGroup = userGroup;
    }
    
    //-------------------------------------------------------------------------
    //                        Public Transformation Methods
    //-------------------------------------------------------------------------
    /**
     * Convert into legal file name. 
     * @return file name of this object.
     */
    public String toFileName(){
        StringBuffer result = new StringBuffer();
        result.append(DISCLAIMER);
        result.append("_"); 
        result.append(timestamp);
        
        String fileName = result.toString();
        // Slashes, colons, *, ?, <, >, |, whitespace and two Latin-1 characters become
        // underscores. The timestamp has one-second resolution, so two objects created in the same
        // second get the same name.
        return fileName.replaceAll("[\\/:*?\u00a1\u00b1<>|\\s]", "_");
    } //end toFileName()
    
    /**
     * Display the disclaimer details as a piece of text.
     * @return disclaimer description text.
     */
    public String toText() {
        // Returns null unless all four fields are set. NIDisclaimerUtil treats null as invalid
        // input.
        if(timestamp == null || userID==null || userGroup==null || text==null){
            return null;
        } //end if the data is invalid
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("Date: ");
        buffer.append(timestamp);
             
        buffer.append("\nUser ID: ");
        buffer.append(userID);
      
        buffer.append("\nUser Group: ");
        String groupsStr = this.getGroupNames();
        if(groupsStr == null){
            return null;
        }
        buffer.append(groupsStr);
        
        buffer.append("\nAccepted:\n");
        buffer.append(text);
        
        buffer.append("\n");
        return buffer.toString();
    } //end toText()
    
    
    /**
     * @return A string of all group names, separated by a comma.
     */
    private String getGroupNames() {
        if(userGroup==null) return null;
        boolean first = true;
        StringBuffer buffer = new StringBuffer();
        for(String group : userGroup){
            // A null entry makes the whole result null, and so also toText. An empty array gives
            // an empty string.
            if(group == null) return null;
            if(!first){
                buffer.append(", ");
            } else {
                first=false;
            }
            buffer.append(group);
        } //end for(each group)
        return (buffer.toString());
    } //end getGroupNames()
    
    /**
     * Display the disclaimer details as a piece of text in single line.
     * @return disclaimer description text.
     */
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer("NIDisclaimerInfo [");
        buffer.append("time = "+ timestamp+",");
        buffer.append("userID = "+ userID+",");
        // getGroupNames may return null here, which prints as "null".
        buffer.append("userGroup = "+ getGroupNames()+",");
        buffer.append("disclaimerText = "+ text);
        buffer.append("] ");
        return buffer.toString();
    } //end toString()
    
    /**
     * Set userID and userGroup by translate from the user security info.
     * @param userInfo is the user security info containing user info and his
     *                 group info.
     */
    public void setAuthInfo(NIAuthorizationInfo userInfo){
        // userInfo and every group it returns must be non-null.
        userID = userInfo.getUserName();
        
        NIUserGroup[] groups = userInfo.getUserGroups();
        userGroup = new String[groups.length];
        for(int i=0; i< groups.length;i++){
            userGroup[i] = groups[i].getName();
        } //end for(each group)
    } //end setAuthInfo(..)
    
}
