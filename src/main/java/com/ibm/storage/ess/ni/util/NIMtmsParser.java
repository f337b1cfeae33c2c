/*
 * Splits a machine identifier string into type, model, manufacture plant, sequence and image
 * number, and rebuilds it in three formats. The constructor picks one of four parsers from whether
 * the string contains the vendor abbreviation or the three-letter literal and from the string's
 * length. Each parser fills the fields by fixed positions or by tokens and, when the string is too
 * short or lacks tokens, sets the text fields to UNKNOWN and the image number to 0. Two static
 * helpers replace the last character of a sequence.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class NIMtmsParser
{
    private static final Logger logger = NILoggerFactory.getLogger( NIMtmsParser.class );

    /**
     * Vendor abbreviation, read once at class load and used by the constructor to recognise and
     * strip a vendor prefix.
     */
    private static String COMPANY = NIVendorManager.getVendorMgr().getVendorAbbr();
    
    public static final String UNKNOWN = "Unknown";
    
    private String type; // machine type
    private String model; // machine model
    private String sequence; // machine sequence number
    private String manufactureplant; // manufacture plant
    private int imageNumber; // image number

    public NIMtmsParser( String mtms,
                         String modelId )
    {
        this( mtms );
        // The explicit model overrides whatever the chosen parser set, including UNKNOWN.
        this.model = modelId;
    }

    public NIMtmsParser( String mtms )
    {
        int k = -1;
        int l = -1;
        
        try 
        {
            k = mtms.indexOf( COMPANY );
            l = mtms.indexOf( "IBM" );
        } 
        catch ( NullPointerException a ) 
        {
        	if (mtms == null)
        		logger.warning("WARNING - mtms is NULL!!");
        	
        	logger.warning("WARNING - NIMtmsParser constructor encountered NullPointerException");
        	logger.throwable(a);
        }          

        if (k==-1 && l==-1)
        {
            if ((mtms.length() == 16))
            {
                parseRasMtms( mtms );
            }
            else
            {
            	//no manufacture 
                parseNoManuEssniMts( mtms );
            }
        }
        else 
        {
            // A vendor-prefixed string must be exactly 14 characters longer than the prefix; the
            // first COMPANY.length() characters are dropped, leaving the 14 that parseSmMtms
            // expects.
            if ((k != -1) &&
                (mtms.length() == 14 + COMPANY.length()))
            {
                parseSmMtms( mtms.substring( COMPANY.length() ) );
            }
            else if ((l != -1) &&
                     (mtms.length() == 17))
            {
                parseSmMtms( mtms.substring( 3 ) );
            }
            else
            {
                parseEssniMts( mtms );
            }
        }
    }

    /**
     * Reads 14 characters with no separators: "AAAAMMMPPSSSSS" gives type "AAAA", model "MMM",
     * plant "PP" and sequence "SSSSS"; a string under 9 characters gives UNKNOWN.
     */
    private void parseSmMtms( String mtms )
    {
        try
        {
            this.type = mtms.substring( 0, 4 );
            this.model = mtms.substring( 4, 7 );
            this.manufactureplant = mtms.substring( 7, 9 );
            this.sequence = mtms.substring( 9 );
        }
        catch ( IndexOutOfBoundsException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
    }

    /**
     * Reads the 16-character layout that getRASString produces, skipping the separators at
     * positions 4 and 8: "AAAA-MMM*PPSSSSS" gives type "AAAA", model "MMM", plant "PP" and
     * sequence "SSSSS".
     */
    private void parseRasMtms( String mtms )
    {
        try
        {
            this.type = mtms.substring( 0, 4 );
            this.model = mtms.substring( 5, 8 );
            this.manufactureplant = mtms.substring( 9, 11 );
            this.sequence = mtms.substring( 11 );
        }
        catch ( IndexOutOfBoundsException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
    }

    /**
     * For "AAAA-PP1234F" type is "AAAA", plant "PP", sequence "1234F" and image number 15, read in
     * hex from position 6 of the second token. A second token of exactly 6 characters yields image
     * 0, while a shorter one makes substring throw and sets every field to UNKNOWN.
     */
    private void parseNoManuEssniMts( String mtms )
    {
        // tokens separated by '.' or '-': type, then plant + sequence
        StringTokenizer tokenizer = new StringTokenizer( mtms, ".-" );
        String tk; 
        
        try
        {
            this.type = tokenizer.nextToken();
            tk = tokenizer.nextToken();
            this.manufactureplant = tk.substring( 0, 2 );
            this.sequence = tk.substring( 2 );
            try{
            	// image number follows the sequence, in hex
            	this.imageNumber = Integer.parseInt(tk.substring( 6 ), 16);
            }catch(NumberFormatException nfe){
            	this.imageNumber = 0;
            }
        }
        catch ( NoSuchElementException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
        catch ( IndexOutOfBoundsException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
    }
    
    /**
     * Same as parseNoManuEssniMts after discarding a leading token, so "X.AAAA-PP1234F" gives type
     * "AAAA", plant "PP", sequence "1234F" and image 15; model is left unset.
     */
    private void parseEssniMts( String mtms )
    {
        // tokens separated by '.' or '-': prefix, type, then plant + sequence
        StringTokenizer tokenizer = new StringTokenizer( mtms, ".-" );
        String tk; 
        
        try
        {
            tokenizer.nextToken();
            this.type = tokenizer.nextToken();
            tk = tokenizer.nextToken();
            this.manufactureplant = tk.substring( 0, 2 );
            this.sequence = tk.substring( 2 );
            try{
            	// image number follows the sequence, in hex
            	this.imageNumber = Integer.parseInt(tk.substring( 6 ), 16);
            }catch(NumberFormatException nfe){
            	this.imageNumber = 0;
            }
        }
        catch ( NoSuchElementException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
        catch ( IndexOutOfBoundsException e )
        {
            this.type = UNKNOWN;
            this.model = UNKNOWN;
            this.manufactureplant = UNKNOWN;
            this.sequence = UNKNOWN;
            this.imageNumber = 0;
        }
    }

    public String getType()
    {
        return this.type;
    }

    public String getModel()
    {
        return this.model;
    }

    public String getManufacturePlant()
    {
    	return this.manufactureplant;
    }
    
    public String getSequence()
    {
        return this.sequence;
    }
    
    public int getImageNumber()
    {
        return this.imageNumber;
    }
    
     /**
      * Model falls back to "%%%" when it was never set, as after the tokenised parsers with the
      * one-argument constructor.
      */
     public String getSmString()
    {
        return "IBM" +
               this.type +
               (this.model != null ? this.model : "%%%") +
               this.manufactureplant + 
               this.sequence;
    }

    public String getRASString()
    {
        return this.type +
               "-" +
               (this.model != null ? this.model : "%%%") +
               "*" +
               this.manufactureplant + 
               this.sequence;
    }

    public String getESSNIString()
    {
        return NIVendorManager.getVendorMgr().getVendorAbbrPrefix() +
               this.type +
               "-" +
               this.manufactureplant +
               this.sequence;
    }

    @Override
    public String toString()
    {
        return getESSNIString();
    }
    
    /**
     * Converts an ESSNI sequence number to an SF sequence number by replacing the last digit with "0".
     */
    public static String convertEssSequenceToSFSequence(String essSequence){
    	String sfSequence = "";
    	
    	// Keeps all but the last character: "1234F" becomes "12340"; an empty or null argument
    	// makes this throw.
    	sfSequence = essSequence.substring(0, essSequence.length()-1) + "0";
    	
    	return sfSequence;
    }
    
    /**
     * Converts an SF sequence number to an ESSNI sequence number by replacing the last digit with the
     * image number in upper-case hex. Returns null for a null sequence.
     */
    public static String convertSFSequenceToEssSequence(String sfSequence, int imageNumber){
        String essSequence = "";
        
        if (sfSequence == null)
        	return null;
        
        // The image number in hex replaces the last character: "12340" with 15 gives "1234F", but
        // 16 gives "123410", one character longer.
        essSequence = sfSequence.substring(0, sfSequence.length()-1) + (Integer.toHexString(imageNumber)).toUpperCase();
        
        return essSequence;
    }
}
