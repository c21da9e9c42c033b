// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A text file read whole, at once, from an http: or file: URL. */
public class WTFile extends WTObject
{
    private List<String> lines = new ArrayList<String>();
    private int line, column;
    private int status;

    WTFile(String url)
    {
        super(131074);
        try (InputStream in = new URL(url).openStream())
        {
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
        }
        catch (Exception e)
        {
            System.err.println("WTFile: cannot read " + url + ": " + e);
            status = -6;
        }
    }

    public boolean eof() { return line >= lines.size(); }

    /** The rest of the current line; null at the end. */
    public String readLine()
    {
        if (eof())
            return null;
        String s = lines.get(line++).substring(column);
        column = 0;
        return s;
    }

    /** The next integer token of the text, across lines; 0 when none is left. */
    public int readInt()
    {
        while (!eof())
        {
            String s = lines.get(line);
            int i = column;
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
            int j = i;
            while (j < s.length() && !Character.isWhitespace(s.charAt(j)))
                j++;
            if (i == j)
            {
                line++;
                column = 0;
                continue;
            }
            column = j;
            try
            {
                return Integer.parseInt(s.substring(i, j));
            }
            catch (NumberFormatException e) {}
        }
        return 0;
    }

    /** 0 when read, -6 when the read failed. */
    public int status() { return status; }

    public void close()
    {
        lines = new ArrayList<String>();
        line = column = 0;
    }
}
