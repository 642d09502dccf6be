/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters. It returns an empty string if
 * no MD5 implementation is available. A null input throws at toCharArray.
 */
package com.velvenia.storage;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5
{
	public static String md5(String str)
	{
		byte[] digest = null;
		
		MessageDigest md5;
		try 
		{
			md5 = MessageDigest.getInstance("MD5");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		}   
		
		char[] charArray = str.toCharArray();  
		byte[] byteArray = new byte[charArray.length];  
		// Text with chars above 0xFF, whose high bits one byte per char would drop, is hashed as UTF-8.
		boolean wide = false;

		for (int i = 0; i < charArray.length; i++)
		{  
			// For text up to 0xFF, the cast keeps each char's full value as one byte.
			byteArray[i] = (byte) charArray[i];  
			wide |= charArray[i] > 0xff;
		}
		
		digest = md5.digest(wide ? str.getBytes(Charset.forName("UTF-8")) : byteArray);
		
		StringBuffer hexValue = new StringBuffer(); 
		for (int i = 0; i < digest.length; i++)
		{  
			// Masking undoes sign extension, so byte -1 becomes 255 rather than -1.
			int val = ((int) digest[i]) & 0xff;  
			// Pads single hex digits: 10 becomes "0a", keeping two characters per byte.
			if (val < 16)
			{  
				hexValue.append("0");
			}
			
			hexValue.append(Integer.toHexString(val));
		}
             
		str = hexValue.toString();
		
		return str;
	}
}
