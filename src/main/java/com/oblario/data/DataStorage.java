package com.oblario.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oblario.webdriver.WT;
import oblario.webdriver.WTFile;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

/**
 * One node of a braced text tree read from a .wdat file. Child blocks are in m_hKeys, values are
 * kept as text and converted when read. File format, one statement a line:
 * <pre>
 * name {          opens child block "name" of the current block
 * key = value     value on the current block; split at the first '=', trimmed, one pair of
 *                 surrounding double quotes stripped
 * }               closes the current block
 * # or //         comment; blank lines are ignored
 * </pre>
 * A stray '}' or a line that is none of these is skipped with a log line; blocks still open at the
 * end of the file are closed. A duplicate name replaces the earlier sibling.
 */
public class DataStorage implements WTOnLoadEvent {
    /** Child DataStorage nodes by name; elements() follows file order. */
    public Hashtable m_hKeys;
    /**
     * Values of this block by key, as trimmed text. A repeated key keeps only the last value, and
     * unlike a duplicate block it is not logged.
     */
    private Hashtable m_hValues;
    /**
     * Means the read has finished, not that it worked: onLoadComplete also sets it after a failed
     * read.
     */
    private boolean m_fLoaded;
    private String m_strUrl;
    private DataStorageLoadListener m_pListener;

    /**
     * A Hashtable whose elements() follows insertion order. Entries are only ever added (put), so
     * only put keeps the order list.
     */
    private static class OrderedHashtable extends Hashtable {
        private Vector m_vOrder = new Vector();

        public synchronized Object put(Object key, Object value) {
            Object old = super.put(key, value);
            // A replaced block leaves the order list and the new one is appended at the end.
            // DataStorage keeps Object equality, so removeElement drops only that node.
            if (old != null)
                m_vOrder.removeElement(old);
            m_vOrder.addElement(value);
            return old;
        }

        public synchronized Enumeration elements() {
            return m_vOrder.elements();
        }
    }

    public DataStorage() {
        // Children use the ordered table so callers see blocks in file order; values are only
        // looked up by key.
        m_hKeys = new OrderedHashtable();
        m_hValues = new Hashtable();
        m_fLoaded = false;
    }

    /**
     * Starts reading the file at strUrl (the full path; nothing is prepended) and returns at once.
     * The file is parsed in onLoadComplete, when the engine reports it, and the listener is told
     * there.
     */
    public void WTReadFromFile(WT oWT, String strUrl) {
        m_fLoaded = false;
        // Stored before the read starts because the callback uses it in every log line.
        m_strUrl = strUrl;
        oWT.readFile(strUrl, 2).setOnLoad(this);
    }

    public void setOnLoad(DataStorageLoadListener listener) {
        m_pListener = listener;
    }

    public boolean isLoaded() {
        return m_fLoaded;
    }

    /**
     * Engine callback once the file has arrived. A failed read leaves this node empty; the listener
     * is told either way.
     */
    public void onLoadComplete(WTObject obj) {
        WTFile oFile = (WTFile)obj;
        int iStatus = oFile.status();
        // Only these two statuses count as a failed read; any other status is parsed.
        if (iStatus == -6 || iStatus == -10)
            System.out.println("DataStorage: cannot read " + m_strUrl + " (status " + iStatus + ")");
        else
            parse(oFile);
        // Set only after parse has returned, so isLoaded and the listener never see a half-built
        // tree.
        m_fLoaded = true;
        if (m_pListener != null)
            m_pListener.onDataStorageLoad(this);
    }

    private void parse(WTFile oFile) {
        // Holds the parent of every open block, innermost last; its size is the nesting depth.
        Vector vStack = new Vector();
        DataStorage current = this;
        int iLine = 0;
        while (!oFile.eof()) {
            String strLine = oFile.readLine();
            // Counted before any line is skipped, so logged line numbers match the file.
            iLine++;
            if (strLine == null)
                continue;
            strLine = strLine.trim();
            if (strLine.length() == 0 || strLine.startsWith("#") || strLine.startsWith("//"))
                continue;
            // Only a line that is exactly "}" after trimming closes a block; "} }" falls through
            // and is logged as a bad line.
            if (strLine.equals("}")) {
                if (vStack.size() == 0) {
                    System.out.println("DataStorage: " + m_strUrl + ":" + iLine + ": stray '}' ignored");
                } else {
                    current = (DataStorage)vStack.lastElement();
                    vStack.removeElementAt(vStack.size() - 1);
                }
                continue;
            }
            if (strLine.endsWith("{")) {
                String strName = strLine.substring(0, strLine.length() - 1).trim();
                // A name holding '=' or whitespace is not a block name: "a = {" becomes key "a"
                // with value "{", and "a b {" is logged as bad.
                if (strName.length() > 0 && strName.indexOf('=') < 0 && strName.indexOf(' ') < 0 && strName.indexOf('\t') < 0) {
                    DataStorage child = new DataStorage();
                    child.m_strUrl = m_strUrl;
                    // The replaced sibling is dropped together with everything under it.
                    if (current.m_hKeys.put(strName, child) != null)
                        System.out.println("DataStorage: " + m_strUrl + ":" + iLine + ": duplicate block '" + strName + "' replaces the earlier one");
                    vStack.addElement(current);
                    current = child;
                    continue;
                }
            }
            int iEq = strLine.indexOf('=');
            // With no '=', or nothing before it, the key is empty and the line is logged.
            String strKey = iEq < 0 ? "" : strLine.substring(0, iEq).trim();
            if (strKey.length() == 0) {
                System.out.println("DataStorage: " + m_strUrl + ":" + iLine + ": bad line ignored: " + strLine);
                continue;
            }
            // Split at the first '=' only, so "a = b = c" gives the value "b = c".
            String strValue = strLine.substring(iEq + 1).trim();
            if (strValue.length() >= 2 && strValue.startsWith("\"") && strValue.endsWith("\""))
                strValue = strValue.substring(1, strValue.length() - 1);
            current.m_hValues.put(strKey, strValue);
        }
        if (vStack.size() > 0)
            System.out.println("DataStorage: " + m_strUrl + ": " + vStack.size() + " block(s) still open at end of file closed");
    }

    /**
     * @return the direct child block called strName, or null
     */
    public DataStorage getKey(String strName) {
        return (DataStorage)m_hKeys.get(strName);
    }

    /**
     * @return the value as written, or null if missing
     */
    public String getValueAsString(String strKey) {
        return (String)m_hValues.get(strKey);
    }

    /**
     * Accepts "12" and "12.0" (the fraction is dropped); 0 if missing or unparsable.
     */
    public int getValueAsInt(String strKey) {
        String strValue = getValueAsString(strKey);
        if (strValue == null)
            return 0;
        try {
            // Tried first so whole numbers keep full int precision, which a float loses above
            // 2^24. "12.7" truncates to 12, "-1.5" to -1, and "3e9" clamps to Integer.MAX_VALUE.
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
        }
        try {
            return (int)Float.parseFloat(strValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return 0f if missing or unparsable
     */
    public float getValueAsFloat(String strKey) {
        String strValue = getValueAsString(strKey);
        if (strValue == null)
            return 0f;
        try {
            return Float.parseFloat(strValue);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * True for true, 1, yes and on (any case); false if missing or anything else.
     */
    public boolean getValueAsBoolean(String strKey) {
        String strValue = getValueAsString(strKey);
        if (strValue == null)
            return false;
        // "1" is matched exactly, so "01" or "1.0" read as false.
        return strValue.equalsIgnoreCase("true") || strValue.equals("1")
            || strValue.equalsIgnoreCase("yes") || strValue.equalsIgnoreCase("on");
    }
}
