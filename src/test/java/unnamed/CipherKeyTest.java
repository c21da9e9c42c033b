/*
 * Round-trips a match-end request body through the encrypting and decrypting streams keyed by
 * CipherKey, checking the sent size and that the plain text does not show. It then checks that CBC
 * decryption still works when the input and output are the same buffer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

class CipherKeyTest {
    private static final String KEY = "test key string for the cipher streams";

    @Test
    void streamsRoundTripARequestBody() throws Exception {
        String body = new MatchFactory(null).buildMatchEndQuery(3, 7, 2, 185, 5);

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        EncryptingOutputStream eos = new EncryptingOutputStream(new CipherKey(KEY), wire);
        // The streams are enabled explicitly here and on the reading side.
        eos.setEnabled(true);
        eos.write(body.getBytes());
        eos.flush();
        eos.close();
        // Example: a 20-byte body takes three blocks, so 8 + 3 * 9 = 35 bytes are sent.
        byte[] sent = wire.toByteArray();
        // IV, then per 8-byte block the ciphertext and a fill count.
        assertEquals(8 + (body.length() + 7) / 8 * 9, sent.length);
        assertFalse(new String(sent, "ISO-8859-1").contains("winner_id"));

        DecryptingInputStream dis = new DecryptingInputStream(new CipherKey(KEY), new ByteArrayInputStream(sent));
        dis.setEnabled(true);
        BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
        StringBuilder received = new StringBuilder();
        for (int c; (c = reader.read()) != -1;)
            received.append((char) c);
        assertEquals(body, received.toString());
    }

    @Test
    void cbcDecryptsTwoBlocksInPlace() {
        // Each direction gets its own CbcCipher object, both keyed from the same string.
        CbcCipher encrypt = new CbcCipher(new CipherKey(KEY));
        CbcCipher decrypt = new CbcCipher(new CipherKey(KEY));
        byte[] plain = "player_id=106&sk".getBytes();
        byte[] buffer = new byte[16];
        for (int b = 0; b < 16; b += 8)
            encrypt.encryptBlock(plain, b, buffer, b);
        // Each block decrypts into the same buffer it is read from, in two 8-byte blocks for the
        // 16 bytes.
        for (int b = 0; b < 16; b += 8)
            decrypt.decryptBlock(buffer, b, buffer, b);
        assertArrayEquals(plain, buffer);
    }
}
