/*
 * Stand-in for the browser page's window (the JSObject the applet reached the page through, which
 * is missing): it answers the page functions the code calls, with an in-memory cookie store.
 */
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import netscape.javascript.JSObject;

public class PageWindow extends JSObject
{
    private final PrintStream out;
    private final List<String> calls = new ArrayList<>();
    private final Map<String, String> cookies = new HashMap<>();

    public PageWindow(PrintStream out)
    {
        this.out = out;
    }

    public List<String> getCalls() { return calls; }

    public Map<String, String> getCookies() { return cookies; }

    @Override
    public Object call(String name, Object[] args)
    {
        calls.add(name);
        out.println("page " + name);
        switch (name)
        {
        case "getCookie":
            return cookies.getOrDefault((String) args[0], "undefined");
        case "setCookie":
            cookies.put((String) args[0], (String) args[1]);
            return null;
        case "escape":
            return escape((String) args[0]);
        case "unescape":
            return unescape((String) args[0]);
        default: // onAssetLoadComplete, openHelp
            return null;
        }
    }

    /** As the browser's escape(): letters, digits and @*_+-./ stay, others become %XX or %uXXXX. */
    static String escape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0)
                b.append(c);
            else if (c < 256)
                b.append(String.format("%%%02X", (int) c));
            else
                b.append(String.format("%%u%04X", (int) c));
        }
        return b.toString();
    }

    /** As the browser's unescape(): %XX and %uXXXX are decoded, anything else is kept. */
    static String unescape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s.substring(i + 2, i + 6)))
            {
                b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            }
            else if (c == '%' && i + 3 <= s.length() && isHex(s.substring(i + 1, i + 3)))
            {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
                b.append(c);
        }
        return b.toString();
    }

    private static boolean isHex(String s)
    {
        return s.matches("[0-9A-Fa-f]+");
    }
}
