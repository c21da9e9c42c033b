/*
 * Wraps another block cipher in cipher block chaining. Each plaintext block is XORed with the
 * previous ciphertext block before it is encrypted, and decryption undoes this in reverse. The
 * first block uses the IV instead. The chaining value lives in iv, so one instance must handle a
 * stream's blocks in order and in one direction.
 */
package unnamed;

public class CbcCipher extends KeyedBlockCipher
{
	private KeyedBlockCipher inner;
	private byte[] iv;
	private byte[] buffer;

	public final void setIv(byte[] iv)
	{
		ByteUtils.copyArray(iv, this.iv);
	}
	
	public final byte[] newIv()
	{
		byte[] iv = new byte[getBlockSize()];

		ByteUtils.randomizeArray(iv);
		setIv(iv);

		return iv;
	}
	
	public final void encryptBlock(byte[] inbuf, int inbufIndex, byte[] outbuf, int outbufIndex)
	{
		ByteUtils.xorBytes(inbuf, inbufIndex, iv, 0, buffer, 0, getBlockSize());
		inner.encryptBlock(buffer, 0, outbuf, outbufIndex);
		// The ciphertext just produced becomes the chaining value for the next block.
		ByteUtils.copyRange(outbuf, outbufIndex, iv, 0, getBlockSize());
	}
	
	public final void setKeyBytes(byte[] key)
	{
		inner.setKeyBytes(key);
	}
	
	public final void decryptBlock(byte[] inbuf, int inbufIndex, byte[] outbuf, int outbufIndex) 
	{
		inner.decryptBlock(inbuf, inbufIndex, buffer, 0);
		ByteUtils.xorBytes(buffer, 0, iv, 0, buffer, 0, getBlockSize());
		// The incoming ciphertext is saved as the next chaining value before the plaintext is
		// written out. Decrypting in place, with inbuf and outbuf the same array, therefore still
		// chains from the ciphertext.
		ByteUtils.copyRange(inbuf, inbufIndex, iv, 0, getBlockSize());
		ByteUtils.copyRange(buffer, 0, outbuf, outbufIndex, getBlockSize());
	}
	
	public CbcCipher(KeyedBlockCipher cipher)
	{
		super(cipher.getKeyLength(), cipher.getBlockSize());
	
		this.inner = cipher;
		this.iv = new byte[getBlockSize()];
		ByteUtils.zeroArray(iv);
		this.buffer = new byte[getBlockSize()];
	}
}
