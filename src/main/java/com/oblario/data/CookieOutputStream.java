package com.oblario.data;

import java.io.IOException;
import java.io.OutputStream;

import netscape.javascript.JSObject;

/**
* This class implements an output stream which 
* puts data to a Javascript cookie (HTTP Cookie)
*
* @see		CookieInputStream
*/
public class CookieOutputStream extends OutputStream {
    private char[] 	m_rgcBuf;		// output buffer
    private int 	m_iPos;			// buffer position pointer
    private JSObject	m_pHost;		// Javascript Host Object
    private String 	m_strCookieName;	// output cookie name
    private String 	m_strPath;		// dir path to store cookie

    /**
    * Close this stream
    *
    * @see CookieOutputStream#CookieOutputStream(JSObject, String)
    */
    public void close() {
	// Clearing these fields makes ensureOpen throw on any later write or flush; close does not
	// flush, so unflushed data is dropped.
	m_rgcBuf = null;
  	m_pHost = null;
  	m_strCookieName = null;
  	m_strPath = null;
  	m_iPos = 0;
    }

    /**
    * Throws if the stream has been closed
    */
    private final void ensureOpen() throws IOException {
	if (m_rgcBuf == null || m_pHost == null || m_strCookieName == null || m_strPath == null) {
	    throw new IOException("CookieOutputStream not open");
	}
    }

    /**
    * Create stream with the root path "/" to a Javascript cookie
    *
    * @param pHost
    *		Javascript host object
    * @param strCookieName
    *		Javascript cookie name
    */
    public CookieOutputStream(JSObject pHost, String strCookieName) {
	m_strCookieName = strCookieName;
	// save Java applet host
	m_pHost = pHost;

	// instantiate output stream buffer
	m_rgcBuf = new char[32];
	m_iPos = 0;

	// store cookie on host dir path
	m_strPath = "/";
    }

    /**
    * Create stream with HTTP path info to a Javascript cookie
    *
    * @param pHost
    *		Javascript host object
    * @param strCookieName
    *		Javascript cookie name
    * @param strPath
    * 		Javascript HTTP dir path
    */
    public CookieOutputStream(JSObject pHost, String strCookieName, String strPath) {
	m_strCookieName = strCookieName;
	// save Java applet host
	m_pHost = pHost;

	// instantiate character buffer
	m_rgcBuf = new char[32];
	m_iPos = 0;

	m_strPath = strPath;
    }


    /**
    * Writes one character to output stream.
    *
    * @param iByte
    *		character or integer to write
    */
    public void write(int iByte) throws IOException {
	ensureOpen();
	int iNewPos = m_iPos + 1;

	// is buffer room enough?
	if (iNewPos > m_rgcBuf.length) {
	    // Capacity at least doubles on growth, so a long run of single-byte writes stays amortized
	    // constant time.
	    char[] rgcBig = new char[Math.max(m_rgcBuf.length << 1, iNewPos)];
	    System.arraycopy(m_rgcBuf, 0, rgcBig, 0, m_iPos);
	    m_rgcBuf = rgcBig;
	}
	// Maps a negative byte to 0..255 so each char holds one byte value, for example -1 becomes
	// 255; escape then encodes those chars for the cookie.
	m_rgcBuf[m_iPos++] = (iByte < 0) ? (char) (iByte + 256) : (char) iByte; 
    }
	
    /**
    * Flush stream
    *
    * @see #close()
    */
    public void flush() throws IOException {
	ensureOpen();
	// string already saved?
	if (m_iPos == 0) {
	    return;
	}

	char[] rgcBuf;
	String strData = null;
	try {
	    rgcBuf = new char[m_iPos];
	    // save string buffer in string format
	    System.arraycopy(m_rgcBuf, 0, rgcBuf, 0, m_iPos);
	    strData = String.valueOf(rgcBuf);

	    // encode data
	    Object oArgs[] = {strData};
	    // The raw data is escaped first so that the setCookie call receives cookie-safe text;
	    // CookieInputStream unescapes it on read.
	    strData = (String) m_pHost.call("escape", oArgs);
	    Object[] oArgs0 = {m_strCookieName, strData, m_strPath};
	    // Each flush passes only the bytes buffered since the last successful flush to setCookie,
	    // not the data of earlier flushes.
	    m_pHost.call("setCookie", oArgs0);

	    // reset character buffer pointer
	    m_iPos = 0;
	} catch (Exception e) {
	    throw new IOException("Error flushing CookieOutputStream data.");
	}
    }
}
