package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher the request and reply streams use, made from a key string folded to 16 bytes.
 * Each 8-byte block is transformed by the JDK's Blowfish (ECB, no padding); the streams add CBC.
 */
public class CipherKey extends KeyedBlockCipher
{
	private Cipher encrypter;
	private Cipher decrypter;

	public CipherKey(String keyStr)
	{
		// A 16-byte key and an 8-byte block, as Blowfish uses here.
		super(16, 8);
		setKey(keyStr);
	}

	/**
	 * Any failure from the JDK, such as a rejected key, is rethrown unchecked as
	 * IllegalStateException.
	 */
	public final void setKeyBytes(byte[] key)
	{
		try
		{
			SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
			encrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
			encrypter.init(Cipher.ENCRYPT_MODE, spec);
			decrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
			decrypter.init(Cipher.DECRYPT_MODE, spec);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public final void encryptBlock(byte[] inbuf, int inOffset, byte[] outbuf, int outOffset)
	{
		try
		{
			// Each call processes exactly getBlockSize() bytes (8). With NoPadding the input range
			// must be that long, and outbuf needs 8 bytes free at outOffset. doFinal leaves the
			// cipher ready for the next independent block.
			encrypter.doFinal(inbuf, inOffset, getBlockSize(), outbuf, outOffset);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public final void decryptBlock(byte[] inbuf, int inOffset, byte[] outbuf, int outOffset)
	{
		try
		{
			decrypter.doFinal(inbuf, inOffset, getBlockSize(), outbuf, outOffset);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
