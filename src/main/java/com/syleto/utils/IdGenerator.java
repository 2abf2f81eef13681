package com.syleto.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 
 * Abstract utility class used to generate unique ids. Also provide the possibility of creating user-friendly ids. <br>
 */
public abstract class IdGenerator {
    /** 36-character unique id. Example: bf2288be-400b-470e-b694-bddf9620240a */
    public static final int UUID        = 0;

    /** Number of 4-characters group. Example: xxxx-xxxx */
    public static final int GROUPS_4    = 4;

    /** Number of 3-characters group. Example: xxx-xxx-xxx */
    public static final int GROUPS_3    = 2;
    
    /** Size of each 4-characters group. Example: xxxx-xxxx-xxxx */
    public static final int GROUP_SIZE_4 = 8;

    /** For use with utility method. Will create an ID with no '-' or any other delimiters that ensues beauty of any form. */
    public static final int STYLE_NO_DELIMITER    = 0x10;

    /** For use with utility method. Will create an ID with in the presence of lower case letters. */
    public static final int STYLE_ADD_LOWER_CASE  = 0x20;

    /** For use with utility method. Will create an ID with in the presence of special symbols. */
    public static final int STYLE_ADD_SYMBOLS     = 0x40;

    /** For use with utility method. Will create an ID for use as a password. */
    public static final int STYLE_PASSWORD        = 0x80;
    
    /**
     * One shared SecureRandom serves every generated id.
     */
    private static Random RND = new SecureRandom();

    /** disable constructor for factory class */
    private IdGenerator() {
    }

    /**
     * Generate next universal unique ID.
     * 
     * @return String with a random UUID. Example value: 00000110-57e8-421b-91ec-d105c2c561c2.
     */
    public static String getNextValue() {
        return java.util.UUID.randomUUID().toString();
    }
    
    /**
     * Generates user-defined friendly password.<br> 
     * 
     * @param style <br>
     * <li>style = STYLE_NO_DELIMITER - delimiters are deleted 
     * <li>style = STYLE_ADD_LOWER_CASE - lower case letters are applied
     * <li>style = STYLE_ADD_SYMBOLS - special symbols are applied
     * <li>style = STYLE_PASSWORD - delimiting '-', is deleted, small letters are applied, and special symbols are applied.
     * @return generated password<p>
     * Usage: value = IdGenerator.getNextValue(IdGenerator.GROUP_SIZE_4 | IdGenerator.GROUPS_3 | IdGenerator.STYLE_PASSWORD);
     */
    public static String getNextValue(int style) {
    	// Bit 1 is not a defined flag. Any odd value, or 0 (UUID), falls back to a plain UUID.
    	if (style == UUID || style % 2 != 0) {
    		return getNextValue();
    	}
    	// check group number: G4 (has 4 groups), G3 (has 3 groups) and if not provided 2 groups will be created
		int gNum = 2;
    	// GROUPS_4 is checked first, so when both group flags are set, four groups win. With no
    	// group flag, two groups are built.
    	if ((style & GROUPS_4) == GROUPS_4) {
    		gNum = 4;
    	} else if ((style & GROUPS_3) == GROUPS_3) {
    		gNum = 3;
    	}
    	// check group size: GS4 (is 4 symbols) and if not provided 3 symbols will be created
		int gSize = 3;
		if ((style & GROUP_SIZE_4) == GROUP_SIZE_4) {
			gSize = 4;
		} 
		
		// STYLE_PASSWORD implies the other three style flags.
		boolean noDelim = (style & STYLE_NO_DELIMITER)  ==  STYLE_NO_DELIMITER || (style & STYLE_PASSWORD)  ==  STYLE_PASSWORD;
		boolean addSymbols = (style & STYLE_ADD_SYMBOLS)  ==  STYLE_ADD_SYMBOLS || (style & STYLE_PASSWORD)  ==  STYLE_PASSWORD;
		boolean addLowerCase = (style & STYLE_ADD_LOWER_CASE)  ==  STYLE_ADD_LOWER_CASE || (style & STYLE_PASSWORD)  ==  STYLE_PASSWORD;
		
    	// The alphabet has 36 characters: 62 with lower case, 48 with symbols only, 74 with both.
    	String validCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		if (addLowerCase) {
			validCharacters += "abcdefghijklmnopqrstuvwxyz";
		}
		if (addSymbols) {
			validCharacters += "@#$&*_+=?!^%";
		}
		char[] validCharactersArray = validCharacters.toCharArray();
		StringBuilder rndStr = new StringBuilder(); 
		
		// construct the string which will determine the number of groups and size
		while ((rndStr.length()) < gNum * gSize) {
			// choose valid character
			rndStr.append(validCharactersArray[RND.nextInt(validCharactersArray.length)]); 
		}
		
		// insert delimiters (dash) until number of groups leave 1 character
		if (!noDelim) {
			// Each dash shifts later positions by one. Example: gSize 4, gNum 3 inserts at 4, then
			// 9, giving XXXX-XXXX-XXXX, 14 characters.
			for (int i = 0; i != gNum - 1; i++) {
				rndStr.insert(i==0 ? gSize : (i+1)*gSize + i, "-");
			}
		}
		
        return rndStr.toString();
    }
    
    /**
     * Generates an alphanumeric value (upper and lower case) with certain length.<br> 
     * 
     * @param length length of generated value, the finished string will be cropped to this max length.
     * @return generated specified length value<p>
     * Usage: value = IdGenerator.getNextValue((byte) 64);
     */
    public static String getNextValue(byte length) {
    	StringBuilder ret = new StringBuilder();
    	// Each chunk is 16 characters drawn from 62 (four groups of four, no dashes). A length of
    	// 64 needs 4 chunks; 127 needs 8, cropped to 127. Zero returns an empty string; a negative
    	// length makes substring throw.
    	while (ret.length() < length) {
    		ret.append( getNextValue( STYLE_ADD_LOWER_CASE | STYLE_NO_DELIMITER | GROUP_SIZE_4 | GROUPS_4 ) );
    	}

    	return ret.substring(0, length);
	}

}
