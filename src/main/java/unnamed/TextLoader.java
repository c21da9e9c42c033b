/*
 * Reads a text file asynchronously: load registers this object as the callback, and onLoadComplete
 * stores up to MAX_LINES lines and sets loaded.
 */
package unnamed;

import oblario.webdriver.WT;
import oblario.webdriver.WTFile;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

public final class TextLoader implements WTOnLoadEvent
{
    public final static int MAX_LINES = 80;
    private String[] lines = new String[MAX_LINES];
    private boolean loaded = false;
    
    public final void onLoadComplete(WTObject object) {
        WTFile fh = (WTFile) object;
        // Lines beyond MAX_LINES are not read.
        for (int i = 0; i < MAX_LINES && !fh.eof(); i++)
            lines[i] = fh.readLine();
        loaded = true;
    }

    /**
     * An out-of-range index is caught and returns an empty string, while an unread slot returns
     * null.
     */
    public final String getLine(int lineNumber) {
        String line = "";
        try {
            line = lines[lineNumber];
        } catch (Exception e) {
        }
        return line;
    }
    
    public final boolean isLoaded() {
        return loaded;
    }

    public final void load(WT wt, String filename) {
        loaded = false;
        wt.readFile(filename, 2).setOnLoad(this);
    }
}
