/*
 * Encrypts written bytes in CBC mode as self-delimiting records. The constructor writes a fresh
 * random IV. Each full or flushed plaintext block is then emitted as its ciphertext followed by
 * one byte counting the real data bytes in it. When disabled, writes go straight through, and any
 * pending partial block is flushed first.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends FilterOutputStream 
{
	private KeyedBlockCipher cipher = null;
	private CbcCipher cbc = null;
	private int blockSize;
	private int limit;
	private byte[] plainBlock;
	private byte[] cipherBlock;
	private int fill;
	private boolean enabled = true;
	
	private final void flushBlock() throws IOException
	{
		// Pads from fill to the block end with random bytes. For example, 3 data bytes in an
		// 8-byte block get 5 random bytes, and the count byte still says 3.
		for (int i = fill; i < limit; i++)
			plainBlock[i] = (byte)((int)(Math.random() * 256.0));
		
		cbc.encryptBlock(plainBlock, 0, cipherBlock, 0);

		out.write(cipherBlock, 0, blockSize);
		out.write((byte)fill);

		fill = 0;
	}
	
	public final void setEnabled(boolean enabled) throws IOException
	{
		if (this.enabled && !enabled)
			flush();
		
		this.enabled = enabled;
	}
	
	public final void flush() throws IOException 
	{
		// Nothing is written when the block is empty, so flushing twice never emits an empty
		// record.
		if (enabled && cipher != null && fill != 0)
			flushBlock();
		
		out.flush();
	}
	
	public final void write(int b) throws IOException 
	{
		if (enabled)
		{
			plainBlock[fill++] = (byte)b;
			if (fill < limit)
				return;
			
			flushBlock();
		}
		else
			out.write(b);
	}
	
	public final void write(byte[] b, int off, int len) throws IOException 
	{
		if (enabled)
		{
			int boff = off;
			int lim = off + len;
			
			while (boff < lim)
			{
				this.plainBlock[this.fill++] = b[boff++];
				
				if (this.fill >= this.limit)
					flushBlock();
			}
		}
		else
			out.write(b, off, len);
	}
	
	public EncryptingOutputStream(KeyedBlockCipher cipher, OutputStream out) throws IOException
	{
		super(out);

		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.cbc = new CbcCipher(cipher);
		this.limit = this.blockSize;
		this.plainBlock = new byte[this.blockSize];
		this.cipherBlock = new byte[this.blockSize];
		this.fill = 0;

		out.write(cbc.newIv(), 0, blockSize);
	}
}
