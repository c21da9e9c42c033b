/*
 * Abstract base for block ciphers that stores a key length and block size, with subclasses
 * supplying block encryption, decryption and key installation; setKey folds a string into key
 * bytes and passes them to setKeyBytes.
 */
package unnamed;

public abstract class KeyedBlockCipher extends ByteUtils
{ 
  private int keyLength, blockSize;
	
  protected final int getKeyLength()
  {
    return keyLength;
  }
	
	public KeyedBlockCipher(int keyLength, int blockSize)
	{
		this.keyLength = keyLength;	
		this.blockSize = blockSize;
	}

	public abstract void encryptBlock(byte[] inbuf, int inOffset, byte[] outbuf, int outOffset);
  
  protected final int getBlockSize()
  {
    return blockSize;
  }

  public abstract void setKeyBytes(byte[] b);
	
	public final void setKey(String keyStr)
	{
		setKeyBytes(foldKey(keyStr));
	}
	
	// XORs the key string's characters cyclically into a buffer of the key length
	public final byte[] foldKey(String keyStr)	
	{
		// A zero keyLength sizes the buffer to the string, so each character gets its own byte.
		// Otherwise characters wrap around: with key length 4, "abcdef" XORs 'e' into byte 0 and
		// 'f' into byte 1. The (byte) cast keeps only each char's low 8 bits.
		byte[] foldedKey = new byte[(keyLength == 0)? keyStr.length() : keyLength];
		
		int i, keyIndex;
		for (i = 0; i < foldedKey.length; i++) foldedKey[i] = 0;
		for (i = 0, keyIndex = 0; i < keyStr.length(); keyIndex = (keyIndex + 1) % foldedKey.length, i++)
		   	foldedKey[keyIndex] ^= (byte) keyStr.charAt(i);			
			    		 
    return foldedKey;
	}
	
	public abstract void decryptBlock(byte[] inbuf, int inOffset, byte[] outbuf, int outOffset);
}
