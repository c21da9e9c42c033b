package com.oblario.data;

import java.io.InputStream;

import netscape.javascript.JSObject;

/**
* This class implements an input stream which 
* gets data from a Javascript cookie (HTTP Cookie)
*
* @see		CookieOutputStream
*/
public class CookieInputStream extends InputStream
{
    private byte[]	m_rgbBuf;	// input buffer
    private int		m_iPos;		// input buffer position
    private int		m_iSize;	// buffer size
    private JSObject	m_pHost;	// Javascript host object

    /**
    * Close this stream
    *
    * @see CookieInputStream#CookieInputStream(JSObject, String)
    */
    public void close() {
	// After close, m_iSize is 0, so read() keeps returning -1 and never touches the null buffer.
	m_iPos = 0;
	m_iSize = 0;
	m_rgbBuf = null;
	m_pHost = null;
    }

    /**
    * Create input stream for accessing Javascript cookie
    *
    * @param pHost
    *		Javascript host object
    * @param strCookieName
    *		String: Javascript cookie which to read data from
    */
    public CookieInputStream(JSObject pHost, String strCookieName)
    {
	// save Java applet host
	m_pHost = pHost;
	String strData = null;
	
	try {
	    // get cookie value from Javascript
	    Object[] oArgs = {strCookieName};
	    // The cookie value replaces the name in the same argument array, so the next call
	    // unescapes the value.
	    oArgs[0] = (String) m_pHost.call("getCookie", oArgs);
	    // decode data
	    strData = (String) m_pHost.call("unescape", oArgs);
	} catch (Exception e) {
	    // Any failure in the Javascript calls leaves an empty stream, so read() returns -1 at once
	    // instead of throwing.
	    m_rgbBuf = null;
	    m_iSize = 0;
	    m_iPos = 0;
	    return;
	}
	// data is valid?
	if (strData != null && ! strData.equalsIgnoreCase("undefined")) {
	    // decode character data to byte array
	    m_rgbBuf = charArrToByteArr(strData.toCharArray());
	    m_iSize = m_rgbBuf.length;
	    m_iPos = 0;
	} else {
	    // set m_rgbBuf to null and m_iSize to 0
	    m_rgbBuf = null;
	    m_iSize = 0;
	    m_iPos = 0;
	}
    } 



    /**
    * Reads the next byte of data from the input stream.
    *
    * @return	byte read from stream, or -1 at end of data
    */
    public int read() {
	if (m_iPos < m_iSize) {
	    // Masking with 0xff maps a negative byte back to 0..255, so a stored byte 0xFF returns 255
	    // rather than -1, which would read as end of data.
	    return m_rgbBuf[m_iPos++] & 0xff;
	} else {
	    return -1;
	}
    }
    
    /**
    * Method to convert character array to byte array.
    * Characters above 127 are converted to negative
    * bytes.
    *
    * @param rgcArray
    *		character array to convert
    */
    private static final byte[] charArrToByteArr (char[] rgcArray)
    {
	int nCount = rgcArray.length;
	byte[] rgbArray = new byte[nCount];
	int i;

	for (i = 0; i < nCount; i++){
	    // Inverse of CookieOutputStream.write: a char of 200 becomes byte -56, and read() masks it
	    // back to 200.
	    rgbArray[i] = rgcArray[i] > 127 ? (byte) (rgcArray[i] - 256) : (byte) rgcArray[i];
	}
	return rgbArray;
    }
}
