package com.syleto.cripto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PasswordHash Class
 *
 * <br/><br/>
 * <p>
 * The class is used to hash a password.
 */
public abstract class PasswordHash {
	private PasswordHash(){
		/* prevent instantiation */
	}
	
	/**
	 * Creates a hash of a password in PBKDF2WithHmacSHA1 algorithm.
	 * @param password
	 * @return iterations:salt:hash (Hex), or null on failure
	 */
	static public String createHash(String password) {
		
		String ret = null;
		try {
			ret = internalCreateHash(password.toCharArray());
		} catch (Exception ex) {
		}
		
		return ret;
	}
	
	static private String internalCreateHash(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
    
    	SecureRandom random = new SecureRandom(); // A cryptographically strong pseudo-random number.
			    	
    	//1. Create salt
    	// take random bytes to use a salt for the pbkdf2.
    	byte[] salt = new byte[SALT_BYTE_SIZE]; 
    	random.nextBytes(salt);
    	
    	//2. Hash the password
    	byte[] hash = pbkdf2(password, salt, PBKDF2_ITERATIONS, HASH_BYTE_SIZE);
    	
    	return PBKDF2_ITERATIONS + ":" + toHex(salt) + ":" +  toHex(hash);
    }
    
	/**
     * Validates a password using a hash.
     * @param password
     * @param correctHash iterations:salt:hash (Hex)
     * @return true if password matches with the correctHash
     */
    static public boolean validatePassword(String password, String correctHash)
    {
    	boolean valid = false;
    	
    	try {
    		valid = internalValidatePassword(password.toCharArray(), correctHash);
    	} catch (Exception ex) {
		}
    	return valid;
    }

    static private boolean internalValidatePassword(char[] password, String correctHash)
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // Decode the hash into its parameters
        String[] params = correctHash.split(":");
        int iterations = Integer.parseInt(params[0]);  
        byte[] salt = fromHex(params[1]);
        byte[] hash = fromHex(params[2]);
        // Compute the hash of the provided password, using the same salt, 
        // iteration count, and hash length
        byte[] testHash = pbkdf2(password, salt, iterations, hash.length);
        // The password is correct if both hashes match.
        return Arrays.equals(hash, testHash);
    }
    
    /**
     * Computes the PBKDF2 hash.
     * @param password
     * @param salt
     * @param iterations
     * @param bytes
     * @return hash of the password
     * @throws Exception
     */

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
        return skf.generateSecret(spec).getEncoded();
    }
    
    
    /**
     * Converts a string of hexadecimal characters into a byte array.
     * @param hex the hex string
     * @return the hex string decoded into a byte array
     */

    private static byte[] fromHex(String hex)
    {
    	return HEXUtil.decode(hex);
    }
    
    /**
     * Converts a byte array into a hexadecimal string.
     * @param array the byte array to convert
     * @return a length*2 character string encoding the byte array
     */

    private static String toHex(byte[] array)
    {
        return HEXUtil.encode(array);
    }
    
    
    /**
     * PBKDF Algorithm.
     * */
    
    public final static String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";

     
    /**
     * The following constants may be changed without breaking existing hashes.
     */
    
    private final static int SALT_BYTE_SIZE = 24;
    private final static int HASH_BYTE_SIZE = 24;
    private final static int PBKDF2_ITERATIONS = 100000;
}
