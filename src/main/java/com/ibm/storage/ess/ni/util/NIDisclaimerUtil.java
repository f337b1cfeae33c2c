package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class NIDisclaimerUtil {
    private static final Logger logger = NILoggerFactory.getLogger(NIDisclaimerUtil.class);
    
    private static final String SAVE_DIRECTORY_LPAR = "/usr/lpp/searas/etc/acceptance/";
    
    /**
     * Writes the accepted disclaimer to a file in the acceptance directory.
     * 
     * @param disclaimerInfo is the disclaimer instance.
     * @return 0 for success, 2 if the file could not be written, or
     * 0xBE740003 if the disclaimer info is missing or incomplete.
     */
    public static int acceptDisclaimer(NIDisclaimerInfo disclaimerInfo)
        throws NIUnsupportedException {
        if(disclaimerInfo == null) {
            return 0xBE740003;
        }
        
        
        File directory = new File(SAVE_DIRECTORY_LPAR);
        if(!directory.exists()){
            // The mkdirs result is not checked. A directory that cannot be created shows up as an
            // IOException on write, which returns 2.
            directory.mkdirs();
        }
        // Null text covers an unset user, group list or disclaimer text.
        String text = disclaimerInfo.toText();
        String fileName = disclaimerInfo.toFileName();
        if(text == null || fileName == null){
            return 0xBE740003;
        } //end if the disclaimer info is invalid.
               
        // Write disclaimer to the file
        FileWriter fw=null;
        try{
            String fullName = SAVE_DIRECTORY_LPAR + fileName; 
            // FileWriter replaces an existing file of the same name, for example one saved in the
            // same second.
            fw = new FileWriter(fullName);
            fw.write(text);                
        } catch (IOException e) {
            logger.error("Failed to write disclaimer to " + 
                         SAVE_DIRECTORY_LPAR + fileName + ".");
            logger.throwable(e);                
            return 2;
        } finally{
            if(fw!=null){
                try {
                    fw.close();
                } catch (IOException e) {
                    logger.throwable(e) ;   
                }
            } //end if(close file)
        } //end try..catch..finally
        
        return 0;
    } //end acceptDisclaimer(..)
    
}
