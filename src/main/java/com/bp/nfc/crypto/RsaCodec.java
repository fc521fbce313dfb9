/*
 * Encrypts and decrypts text with raw RSA (no padding) on hex strings, building keys from decimal
 * modulus and exponent strings. rsaEncrypt cuts the input into character chunks, encrypts each
 * with a public key and joins the hex of each result. rsaDecrypt reverses this: it packs the hex
 * text into bytes, cuts them into modulus-sized blocks, decrypts each with a private key and joins
 * the decoded text. The static helpers are stateless and handle chunking and hex conversion.
 */
package com.bp.nfc.crypto;

import com.bp.nfc.card.BytesUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * RSA key helpers and raw RSA encryption/decryption of hex strings.
 */
public class RsaCodec {    
	public static final String RSA_ALGORITHM = "RSA";    
    public static final String DSA_ALGORITHM = "DSA";    
   
    /**
     * Makes a fresh 1024-bit RSA key pair and returns it in an untyped map, with the public key
     * under "public" and the private key under "private".
     */
    public static HashMap generateRsaKeyPair() throws NoSuchAlgorithmException {  
        HashMap map = new HashMap();  
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");  
        kpg.initialize(1024);  
        KeyPair kp = kpg.generateKeyPair();  
        RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();  
        RSAPrivateKey privateKey = (RSAPrivateKey) kp.getPrivate();  
         
        map.put("public", publicKey);  
        map.put("private", privateKey);   
        return map;  
    }  
    
    /**
     * Works for either letter case because the character is upper-cased first; a non-hex character
     * throws IllegalArgumentException.
     */
    private static int hexDigitValue(final char ch) {
	final char digit = Character.toUpperCase(ch);
	if (digit >= '0' && digit <= '9') {
            return digit - '0';
        }
        if (digit >= 'A' && digit <= 'F') {
            return (digit - 'A') + 10;
        }
	throw new IllegalArgumentException("parameter \"" + ch + "\"is not hex number!"); 
    }
	
    /**
     * Cuts s into pieces of num characters, and the last piece holds any remainder. For example,
     * "abcdefg" with num 3 gives size 2 and yu 1, so count is 3: "abc", "def", "g". An empty s
     * gives an empty array.
     */
    public static String[] splitString(String s,int num){
        String[] ss;
        int size = s.length()/num;
        int yu = s.length()%num;
        int count;
        if(yu==0)
                count = size;
        else
                count = size+1;
        ss = new String[count];
        for(int i=0;i<count;i++){
            if(i==(count-1)&&yu!=0){
                ss[i] = s.substring(i*num, i*num+yu);
        }
        else{
        ss[i] = s.substring(i*num, i*num+num);
        }
        }
    return ss;
    }
    
  /**
   * Maps an ASCII hex digit of either case to its value 0 to 15. Any other byte falls to the last
   * branch and yields c minus '0'.
   */
  public static byte hexCharToNibble(byte c) 
  { 
	  byte result = 0; 
	  if (c >= 0x30 && c <= 0x39) 
		  result = (byte) (c - 0x30); 
	  else if (c >= 0x41 && c <= 0x46) 
		  result = (byte) (c - 0x41 + 10); 
	  else if (c >= 0x61 && c <= 0x66) 
		  result = (byte) (c - 0x61 + 10); 
	  else 
		  result = (byte) (c - 0x30); 
	  return result; 
  } 
  
  /**
   * Packs hex text into bytes, two digits per byte, with the high nibble first. An odd length pads
   * the last low nibble with zero, so "1A3" gives 0x1A, 0x30.
   */
  public static byte[] packHex(byte[] buffer, int length) {
      byte[] bytes = new byte[(length + 1) / 2];
	  for (int i = 0, j = 0; i < (length + 1) / 2; i++) {
		  bytes[i] = hexCharToNibble(buffer[j++]); 
		  // The second digit is read only while j is below length, so an odd input never reads
		  // past it.
		  bytes[i] = (byte) ((j < length ? hexCharToNibble(buffer[j++]) : 0) + (bytes[i] << 4));
	  }
	  return bytes;
  }

    /**
     * Unlike splitString, every block is num bytes long, so a short last block is filled with
     * trailing zeros. For example, 5 bytes with num 2 gives three blocks, and the third holds one
     * byte and a zero.
     */
    public static byte[][] splitBytes(byte[] bs,int num){
        byte[][] ss;
         
        int size = bs.length/num;
        int yu = bs.length%num;
        int count;
        if(yu==0)
                count = size;
        else
                count = size+1;
        ss = new byte[count][];
      	for(int i=0;i<count;i++){
      		byte[] st = new byte[num];
            if(i==(count-1)&&yu!=0){
            	System.arraycopy(bs, i*num, st, 0, yu);
            }else{
        		System.arraycopy(bs, i*num, st, 0, num);
            }
	        ss[i] = st;

        }
    return ss;
    }
    
	public static String bytesToHex(byte[] data) {
		char[] digits = new char[data.length * 2];
		int d;

		for (int i = 0; i < data.length; i++) {
			d = (char) ((data[i] & 0xF0) >> 4) & 0x0F;
			// Adding 0x37 turns 10 to 15 into 'A' to 'F', so 0xAB gives "AB".
			digits[i * 2] = (char) (d > 9 ? d + 0x37 : d + 0x30);

			d = (char) (data[i] & 0x0F);
			digits[i * 2 + 1] = (char) (d > 9 ? d + 0x37 : d + 0x30);
		}
		return new String(digits);
	}
	

    /**
     * Both strings are parsed as decimal. Any failure is printed and null is returned, so callers
     * must check for null.
     */
    public static RSAPublicKey buildPublicKey(String modulusStr,String publivExpStr) {
        RSAPublicKey key = null;
        try {
            BigInteger modulus = new BigInteger(modulusStr);
            BigInteger exp = new BigInteger(publivExpStr);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
            key = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(modulus,exp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public static RSAPrivateKey buildPrivateKey(String modulusStr,String privateExpStr) {
        RSAPrivateKey key = null;
        try {
        	
            BigInteger modulus = new BigInteger(modulusStr);
            BigInteger exp = new BigInteger(privateExpStr);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
            key = (RSAPrivateKey) kf.generatePrivate(new RSAPrivateKeySpec(modulus,exp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
    
    /**
     * Uses the fixed public exponent 65537 and returns upper-case hex.
     */
    public static String rsaEncrypt(String modulusStr,String input) throws Exception{
    
      	RSAPublicKey key = buildPublicKey(modulusStr,"65537");
		if(key ==null)
			throw new Exception("没有定义工钥:");
		
      	try{
          	Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
          		cipher.init(Cipher.ENCRYPT_MODE, key);  
				// A 1024-bit modulus gives 128 here, so input chunks are 117 characters long.
				int key_len = key.getModulus().bitLength() / 8;
				BytesUtil.log("key_len:" + key_len);
				String[] datas = splitString(input,key_len-11);
				String mi = "";
				for(String s : datas){
					// Each chunk's bytes use the platform default charset. Each cipher output is
					// modulus-sized and is hex-encoded onto mi in order.
					mi += bytesToHex(cipher.doFinal(s.getBytes()));
					BytesUtil.log("mi:"+mi);
				}
				
				return mi;
      		}catch(NoSuchAlgorithmException e){
    	      		throw  new Exception(e);
      		} 
    }
    
	/**
	 * Reads two hex digits per byte, high first; the loop body advances j once more, so each pass
	 * consumes a pair.
	 */
	private static byte[] toBytes(final String digits) {
		if (digits == null) {
			throw new IllegalArgumentException("binary string is null");
		}

		final char[] data = digits.toCharArray();

		final byte[] result = new byte[data.length / 2];

		for (int i = 0, j = 0; j < data.length; j++) {
			int ch = (hexDigitValue(data[j++]) << 4);
			ch |= hexDigitValue(data[j]);
			result[i++] = (byte) ch;
		}
		return result;
	}
    
	public static String rsaDecrypt(String modulusStr,String input) throws Exception{
      		BytesUtil.log("decryptByPrivateKey:"+modulusStr);
      		// The private exponent is fixed at 11 and only the modulus comes from the caller.
      		RSAPrivateKey  key = buildPrivateKey(modulusStr,"11");
      			if(key ==null)
      				throw new Exception("没有定义工钥:"+modulusStr);
      			try{
          			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
          				cipher.init(Cipher.DECRYPT_MODE, key);  
          				int key_len = key.getModulus().bitLength() / 8;
          				
          				byte[] datas = input.getBytes();
          				// The input is read as hex text, so its length in bytes is half the length
          				// of the string.
          				datas = packHex(datas, datas.length);
          				System.err.println(datas.length);
          				// The last block is zero-filled up to key_len bytes if the hex does not
          				// divide evenly.
          				byte[][] ss = splitBytes(datas,key_len);
          				String mi = "";
          				for(byte[] s : ss){
          					// The plaintext of each block is decoded with the default charset and
          					// appended in order.
          					mi += new String(cipher.doFinal(s));
          				}
          				return mi;
          			}catch(NoSuchAlgorithmException e){
          				throw  new Exception(e);
          			} 	
      			}
}
