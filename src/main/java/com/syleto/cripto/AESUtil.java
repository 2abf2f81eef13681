package com.syleto.cripto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESUtil Class
 * 
 * <p>
 * The class is used to Encrypt  / Decrypt stream data  / file using a
 * symmetric key.
 * </ P>
 */

public abstract class AESUtil 
{
	/**
	 * Defines the size of chuncks to be read to avoid problems
	 * with encryption sizes in cyper lib
	 * */
	
	private static final int READ_CHUNK_SIZE = 1040;
	
	private static final int WRITE_CHUNK_SIZE = 1024;
	
		
	private AESUtil() { /* prevent instantation */ }
	
	
	/**
	 * Encrypts a string by password
	 * */
	
	static public byte[] encrypt(String password, byte[] data) throws Exception
	{	
		InputStream input = new ByteArrayInputStream(data);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
	    internalEncryptByChunks(password, data.length, input, output);
	    input.close();
	    output.close();
	    
	    return output.toByteArray();
	}
	
	/**
	 * Encrypts a string by password
	 * */
	
	static public String encrypt(String password, String data) throws Exception
	{
		byte[] dataByte = data.getBytes("UTF-8");		
		byte[] dataNewEnc = encrypt(password, dataByte);

		return HEXUtil.encode(dataNewEnc);
	}
	
	/**
	 * Decrypts data by password.
	 * @param password
	 * @param dataEnc
	 * @return Decrypted data
	 * @throws Exception
	 */
	
	static public byte[] decrypt(String password, byte[] dataEnc) throws Exception
	{
		InputStream input = new ByteArrayInputStream(dataEnc);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
	    internalDecryptByChunks(password, dataEnc.length, input, output);
	    input.close();
	    output.close();
	    
	    return output.toByteArray();
	}
	
	/**
	 * Decrypts a string by password.
	 * @param password
	 * @param messageDe 
	 * @return Decrypted String
	 * @throws Exception
	 */
	 
	static public String decrypt(String password, String messageDe) throws Exception
	{
		byte[] messageDeValue = HEXUtil.decode(messageDe);
		messageDeValue = decrypt(password, messageDeValue);
		
		return new String(messageDeValue, "UTF-8");
	}
	
	
	/**
	 * THe method will read & write data in chuncks to encrypt the data
	 * */
	
	static private void internalEncryptByChunks(String password, 
										        int dataLength,
										   	    InputStream input, 
											    OutputStream output) throws Exception {
		try
		{
		    Cipher cipher = internalGetCipher(password, Cipher.ENCRYPT_MODE);

		    byte[] buffer = new byte[WRITE_CHUNK_SIZE];
		    
		    int numberOfChunks = 0;
		    
		    if(dataLength % buffer.length == 0)
		    	numberOfChunks = (dataLength / buffer.length);
		    else
		    	numberOfChunks = 1 + (dataLength / buffer.length);
		    
		    for (int i = 0; i < numberOfChunks; i++) 
		    {
		    	// Reading ByteChunks to encrypt
		    	
		    	if(dataLength % buffer.length != 0 && i == (numberOfChunks -1) )
		    		buffer = new byte [dataLength % buffer.length];
		    	
		        int ch = input.read(buffer, 0, buffer.length);
	        
		    	if (ch == -1)
		    		break;
		    		
	    	    byte[] encryptedChunk = internalEncryptChunk(buffer, cipher);
	    	    
	    	    output.write(encryptedChunk, 0, encryptedChunk.length);
		    }
		} 
		catch (IOException e) 
		{			
			e.printStackTrace();		
		}  
	}
	
	static private void internalDecryptByChunks(String password, 
		    					   	            int dataLength,
		    					   	            InputStream input, 
		    					                OutputStream output) throws Exception 
	{
		try 
		{
		  Cipher cipher = internalGetCipher(password,	Cipher.DECRYPT_MODE);

		  // Each encrypted chunk holds 1024 bytes of data plus 16 bytes of padding
		  byte[] buffer = new byte[READ_CHUNK_SIZE];
		  
		  int numberOfChunks = 0;
		  
		  if(dataLength % buffer.length == 0)
		    	numberOfChunks = (dataLength / buffer.length);
		  else
		    	numberOfChunks = 1 + (dataLength / buffer.length);
		    
		  for (int i = 0; i < numberOfChunks; i++) 
		  {
			    // Reading ByteChunks to decrypt
		    	
		    	if(dataLength % buffer.length != 0 && i == (numberOfChunks -1) )
		    		buffer = new byte [dataLength % buffer.length];
			  
		    	int ch = input.read(buffer);
	        
		    	if (ch == -1)
		    		break;
	        
        		byte[] decryptedChunk  = internalDecryptChunk(buffer, cipher);
	            output.write(decryptedChunk, 0, decryptedChunk.length);		            
		    }
		} 

		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Encrypts a chunk with the given cipher.
	 * @param chunk
	 * @param cipher 
	 * @return Encrypted chunk
	 * @throws Exception
	 */
	
	static private byte[] internalEncryptChunk(byte[] chunk, Cipher cipher) throws Exception
	{		
		return cipher.doFinal(chunk);
	}
	
	static private byte[] internalDecryptChunk(byte[] buffer, Cipher cipher) throws Exception
	{				
		return cipher.doFinal(buffer);
	}
	
	/**
	 * Retrieves the MD5 hash for a password string
	 * @param password
	 * @return MD5 hash for a password string
	 * @throws Exception
	 */
	static private byte[] getRawKey(byte[] password) throws Exception 
	{
		return MD5Util.getMD5HashRaw(password);
	}
  
	/**
	 * Internal method to setup AES cypher with a key derived from the password.
	 * @param password
	 * @param cipherMode Can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
	 * @return
	 * @throws Exception
	 */
	
	static private Cipher internalGetCipher(String password, int cipherMode) throws Exception 
	{
		byte[] rawKey = getRawKey(password.getBytes("UTF-8"));	//get hashcode of password
		SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(cipherMode, keySpec);
		
		
		return cipher;
	}
}
