/*
 * Reads the format that EncryptingOutputStream writes: a raw IV, then records of one ciphertext
 * block followed by one byte that says how many of the decrypted block's bytes are data. read
 * serves bytes from the current decrypted block until its count runs out, then reads and decrypts
 * the next record. When disabled, reads pass straight to the underlying stream.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream
{
	private KeyedBlockCipher cipher = null;
	private CbcCipher cbc = null;
	private int blockSize;
	private int limit;
	private byte[] cipherBlock;
	private byte[] plainBlock;
	private int available;
	private int pos;
	private boolean initialized = false;
	private boolean enabled = true;
	
	private final void readIv() throws IOException 
	{
		// The IV is read once, on the first read call, whether decryption is enabled or not.
		if (!initialized)
		{
			initialized = true;

			if (cipher != null)
			{
				byte[] iv = new byte[blockSize];
				int got = ByteUtils.readBytes(in, iv, 0, blockSize);

				if (got == -1 || got != blockSize)
					throw new IOException("truncated initialization vector");

				cbc.setIv(iv);
			}
		}
	}
	
	public final void setEnabled(boolean enabled)
	{
		if (this.enabled && !enabled)
		{
			
		}
		
		this.enabled = enabled;
	}
	
	private final int fillBlock() throws IOException
	{
		int got = ByteUtils.readBytes(in, cipherBlock, 0, blockSize);
		// End of stream exactly at a record boundary is a normal end. A partial block is treated
		// as corruption.
		if (got == -1)
			return -1;

		if (got != blockSize)
			throw new IOException("truncated ciphertext block");

		cbc.decryptBlock(cipherBlock, 0, plainBlock, 0);

		available = in.read();

		if (available == -1)
			throw new IOException("missing ciphertext bytecount");

		// A valid count is 1 to blockSize, and bytes past it are padding. For example, with
		// 16-byte blocks a count of 5 exposes only plainBlock[0..4].
		if (available == 0 || available > limit)
			throw new IOException("invalid ciphertext bytecount");

		pos = 0;
		return available;
	}
	
	public final int read() throws IOException 
	{
		this.readIv();

		if (enabled)
		{
			// pos and available both start at 0, so the first read always triggers a fill.
			if (pos >= available)
			{
				if (fillBlock() == -1)
					return -1;
			}
			
			return plainBlock[pos++] & 0xff;
		}
		
		return in.read();
	}
	
	public final int read(byte[] b, int off, int len) throws IOException 
	{
		this.readIv();

		if (enabled)
			return ByteUtils.readBytes(this, b, off, len);
		
		return ByteUtils.readBytes(in, b, off, len);
	}
	
	public DecryptingInputStream(KeyedBlockCipher cipher, InputStream in) 
	{
		super(in);

		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.cbc = new CbcCipher(cipher);
		this.limit = this.blockSize;
		this.cipherBlock = new byte[this.blockSize];
		this.plainBlock = new byte[this.blockSize];
		this.available = 0;
		this.pos = 0;
	}
}
