/*
 * Checks three things on one PageWindow: bytes written through a cookie output stream come back
 * unchanged from a cookie input stream, two cookie names stay separate, and an unknown name reads
 * as empty.
 */
package com.oblario.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import host.PageWindow;
import org.junit.jupiter.api.Test;

class CookieStreamsTest
{
    private static byte[] readAll(InputStream in) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
            bytes.write(b);
        return bytes.toByteArray();
    }

    @Test
    void bytesWrittenToACookieReadBackAndCookiesKeepApart() throws Exception
    {
        // The window's output goes into a buffer that is never read.
        PageWindow window = new PageWindow(new PrintStream(new ByteArrayOutputStream()));
        // Zero, space, '%', ';' and high byte values; (byte) 255 and -1 are the same byte, so that
        // value appears twice.
        byte[] settings = {0, 1, 'a', ' ', '%', ';', (byte) 200, (byte) 255, -1};
        CookieOutputStream out = new CookieOutputStream(window, "settings");
        out.write(settings);
        out.flush();
        CookieOutputStream other = new CookieOutputStream(window, "scores", "/game");
        other.write(new byte[] {7, 8});
        other.flush();

        assertArrayEquals(settings, readAll(new CookieInputStream(window, "settings")));
        assertArrayEquals(new byte[] {7, 8}, readAll(new CookieInputStream(window, "scores")));
        // A name that was never written returns -1 on the first read.
        assertEquals(-1, new CookieInputStream(window, "missing").read());
    }
}
