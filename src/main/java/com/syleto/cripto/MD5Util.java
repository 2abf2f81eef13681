package com.syleto.cripto;

import java.security.MessageDigest;

/**
 * MD5Util Class.
 * 
 * <p>
 * The class is used to generate MD5 hash string, and byte[].
 */
public abstract class MD5Util{
	
	private MD5Util() { /* dont allow instantiation */ }
		
	/**
	 * Creates a MD5 hash string.
	 *
	 * @return String String containing MD5 string
	 */
	static public String getMD5HashString(byte[] data) throws Exception 
	{		
		byte[] digest = getMD5HashRaw(data);
		return HEXUtil.encode(digest);
	}
	
	/**
	 * Creates a MD5 hash bytes.
	 *
	 * @param data Data to be hashed
	 *
	 */
	public static byte[] getMD5HashRaw(byte[] data) throws Exception {		
		MessageDigest md5 = MessageDigest.getInstance("MD5");		
		return md5.digest(data);
	}
   	
 }
