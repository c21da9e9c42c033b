/*
 * Draws upper-cased text from a shared glyph bitmap into a target bitmap, using a glyph table read
 * from a binary file whose path is basePath followed directly by fileName. The constructor
 * requests the bitmap and opens the file. ensureLoaded parses the table once both are available
 * and caches success or failure. drawText calls it, then breaks the text into lines that fit
 * between x1 and x2, aligns each line and copies each glyph's rectangle. It can also record where
 * every character landed, and it centres the finished block vertically.
 */
package unnamed;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTFile;

public class BitmapFont extends GameObject
{
    /**
     * Glyph source; ensureLoaded does not parse the table until this bitmap reports loaded.
     */
    public WTBitmap bitmap;
    private String bitmapName;
    private String fileName;
    private int firstChar;
    private int lastChar;
    /**
     * Equals lastChar - firstChar + 1; the glyph arrays are indexed by character code minus
     * firstChar.
     */
    private int glyphCount;
    /**
     * Used only as the upper bound for glyphExtraWidth during validation.
     */
    private int glyphHeight;
    /**
     * Height of each copied glyph rectangle and the vertical step between lines.
     */
    private int rowHeight;
    private int[] glyphX;
    private int[] glyphY;
    private int[] glyphWidth;
    /**
     * Added to glyphWidth both for the copied rectangle and for the advance.
     */
    private int[] glyphExtraWidth;
    /**
     * Added to the advance only, so it leaves a gap that is not copied.
     */
    private int[] glyphSpacing;
    /**
     * tableLoaded and loadFailed only ever go from false to true; once either is set, ensureLoaded
     * answers without touching the file.
     */
    private boolean tableLoaded;
    private boolean loadFailed;
    private WTFile dataFile;
    private char fallbackChar = '`';

    public BitmapFont(String bitmapName, String fileName)
    {
        tableLoaded = false;
        loadFailed = false;
        glyphX = null;
        glyphY = null;
        glyphWidth = null;
        glyphExtraWidth = null;
        glyphSpacing = null;
        firstChar = 0;
        lastChar = 0;
        glyphCount = 0;
        glyphHeight = 0;
        rowHeight = 0;
        this.bitmapName = bitmapName;
        this.fileName = fileName;
        bitmap = this.assets.getSharedBitmap(this.bitmapName);
        dataFile = this.webDriver.readFile((new StringBuffer()).append(this.basePath).append(this.fileName).toString(), 2);
    }

    public final boolean drawText(String text, int align, int x1, int x2, int y1, int y2, WTBitmap targetBitmap, 
            int charX[], int charY[])
    {
        try
        {
            // Upper-casing happens before any lookup, so lower-case letters use the upper-case
            // glyph entries.
            text = text.toUpperCase();
            // Waits until the font data has loaded or failed to load
            do
            {
                if (ensureLoaded())
                {
                    if (!targetBitmap.isLoaded())
                    {
                        return false;
                    }
                    // Clamps the box to the target: x1 and y1 to 0, x2 to the width and y2 to the
                    // height, with -1 for y2 meaning the full height. An empty box returns false
                    // before anything is drawn.
                    if (x1 < 0)
                    {
                        x1 = 0;
                    }
                    if (y1 < 0)
                    {
                        y1 = 0;
                    }
                    if (x2 > targetBitmap.getWidth())
                    {
                        x2 = targetBitmap.getWidth();
                    }
                    if (y2 == -1)
                    {
                        y2 = targetBitmap.getHeight();
                    } else
                    if (y2 > targetBitmap.getHeight())
                    {
                        y2 = targetBitmap.getHeight();
                    }
                    if (x1 >= x2)
                    {
                        return false;
                    }
                    if (y1 >= y2)
                    {
                        return false;
                    }
                    int textLength = text.length();
                    int cursorY = y1;
                    for (int charIndex = 0; charIndex < textLength; charIndex++)
                    {
                        // y2 is never -1 at this point. A row that would end below y2 stops
                        // drawing and returns true: with y1 0, rowHeight 12 and y2 30, rows start
                        // at 0 and 12, and a third at 24 would reach 36.
                        if (y2 != -1 && cursorY + rowHeight > y2)
                        {
                            return true;
                        }
                        int lineStart = charIndex;
                        int lineEnd = charIndex;
                        int cursorX = x1;
                        int wrapping = 1;
                        // Extends the line while the next glyph still fits before x2
                        do
                        {
                            if (wrapping == 0)
                            {
                                break;
                            }
                            int charOffset = text.charAt(lineEnd);
                            int glyphIndex = charOffset - firstChar;
                            // A '~' is treated as a forced line end: the line closes before this
                            // character.
                            if (charOffset == '~')
                            {
                                wrapping = 0;
                            } else
                            if (cursorX + glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex] + glyphSpacing[glyphIndex] >= x2)
                            {
                                wrapping = 0;
                            } else
                            {
                                cursorX += glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex] + glyphSpacing[glyphIndex];
                                if (lineEnd + 1 < textLength)
                                {
                                    lineEnd++;
                                } else
                                {
                                    wrapping = 0;
                                }
                            }
                        } while (true);
                        // The scan leaves lineEnd on the character that stopped it: a '~', or the
                        // first glyph whose advance would reach x2, unless the text ran out first.
                        // When more text follows, this walks back to the nearest space or '~'
                        // after lineStart and ends the line just before it. If there is no such
                        // break, lineEnd stays where the scan stopped.
                        if (lineEnd + 1 < textLength)
                        {
                            int backtrackPos = lineEnd;
                            do
                            {
                                if (backtrackPos <= lineStart)
                                {
                                    break;
                                }
                                char backtrackChar = text.charAt(backtrackPos);
                                if (backtrackChar == ' ' || backtrackChar == '~')
                                {
                                    // For "AB~CD", the scan stops on '~' at index 2, lineEnd
                                    // becomes 1 and AB is drawn; the '~' is consumed below and CD
                                    // starts the next row. A break right after lineStart leaves
                                    // lineEnd unchanged.
                                    if (backtrackPos - 1 > lineStart)
                                    {
                                        lineEnd = backtrackPos - 1;
                                    }
                                    break;
                                }
                                backtrackPos--;
                            } while (true);
                        }
                        int startX;
                        if (align == 1)
                        {
                            int totalWidth = 0;
                            for (int i = lineStart; i <= lineEnd; i++)
                            {
                                int glyphIndex = text.charAt(i) - firstChar;
                                totalWidth += glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex] + glyphSpacing[glyphIndex];
                            }

                            // Centred: with x1 0, x2 99 and a 60-pixel line, startX is 0 + (100 -
                            // 60) / 2 = 20.
                            startX = x1 + (((x2 - x1) + 1) - totalWidth) / 2;
                        } else
                        if (align == 2)
                        {
                            int totalWidth = 0;
                            for (int i = lineStart; i <= lineEnd; i++)
                            {
                                int glyphIndex = text.charAt(i) - firstChar;
                                totalWidth += glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex] + glyphSpacing[glyphIndex];
                            }

                            // Right-aligned: the same line starts at 99 - 60 = 39.
                            startX = x2 - totalWidth;
                        } else
                        {
                            // Any other align value draws from column 0 of the target.
                            startX = 0;
                        }
                        for (int i = lineStart; i <= lineEnd; i++)
                        {
                            int glyphIndex = text.charAt(i) - firstChar;
                            // Characters outside the table are skipped here and leave their charX
                            // and charY entries untouched.
                            if (glyphIndex >= 0 && glyphIndex < glyphCount)
                            {
                                int glyphW = glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex];
                                // Copies glyphWidth + glyphExtraWidth by rowHeight pixels from
                                // glyphX, glyphY in the font bitmap to startX, cursorY.
                                targetBitmap.copyRect(bitmap, 0, glyphX[glyphIndex], glyphY[glyphIndex], glyphW, rowHeight, startX, cursorY, glyphW, rowHeight);
                                if (charX != null)
                                {
                                    charX[i] = startX;
                                }
                                if (charY != null)
                                {
                                    charY[i] = cursorY;
                                }
                                startX += glyphWidth[glyphIndex] + glyphExtraWidth[glyphIndex] + glyphSpacing[glyphIndex];
                            }
                        }

                        // Resumes after the drawn line, and the for loop's increment moves to the
                        // next character. One space or '~' right after the line is consumed here
                        // and its position is marked -1, so it never starts the next row.
                        charIndex = lineEnd;
                        int afterEnd = charIndex + 1;
                        if (afterEnd < textLength && (text.charAt(afterEnd) == ' ' || text.charAt(afterEnd) == '~'))
                        {
                            charIndex++;
                            if (charX != null)
                            {
                                charX[afterEnd] = -1;
                            }
                            if (charY != null)
                            {
                                charY[afterEnd] = -1;
                            }
                        }
                        cursorY += rowHeight;
                    }
                    // textAreaH is the number of rows drawn times rowHeight. With y1 0, y2 100 and
                    // three rows of 12, it is 36, and verticalOffset is (100 - 36) / 2 = 32.
                    int textAreaW = (x2 - x1) + 1;
                    int textAreaH = cursorY - y1;
                    int verticalOffset = (y2 - y1 - textAreaH) / 2;
                    if (verticalOffset > 0)
                    {
                        if (charY != null)
                        {
                            // Recorded positions are moved down by the same offset.
                            for (int ci = 0; ci < textLength; ci++)
                            {
                                charY[ci] += verticalOffset;
                            }

                        }
                        // Shifts the block down by copying the target onto itself from its
                        // top-left corner, with the colour key unset during the copy. The
                        // uncovered top strip is then filled with 255, 0, 255, and the key is set
                        // back to that colour.
                        targetBitmap.unsetColorKey();
                        targetBitmap.copyRect(targetBitmap, 0, 0, 0, textAreaW, textAreaH, 0, verticalOffset, textAreaW, textAreaH);
                        targetBitmap.setDrawColor(255, 0, 255);
                        targetBitmap.drawFillRect(0, 0, textAreaW, verticalOffset);
                        targetBitmap.setColorKey(255, 0, 255);
                    }
                    return true;
                }
            } while (!loadFailed);
            // Reached only after loadFailed is set.
            return false;
        }
        catch (Exception e)
        {
            // Any exception returns false, including one thrown when line layout measures a
            // character outside the glyph table.
            return false;
        }
    }

    public final void delete()
    {
        if (dataFile != null)
        {
            // The file is only still open here if the table was never read, since ensureLoaded
            // closes it on both success and failure.
            dataFile.close();
            dataFile = null;
        }
        bitmap = null;
        bitmapName = null;
        fileName = null;
    }

    public final boolean ensureLoaded()
    {
        if (tableLoaded)
        {
            return true;
        }
        if (loadFailed)
        {
            return false;
        }
        // The table is not parsed until the bitmap has loaded, so the font never becomes ready
        // without its bitmap.
        if (!bitmap.isLoaded())
        {
            return false;
        }
        int fileStatus = dataFile.status();
        switch (fileStatus)
        {
        // Status -11 returns false without closing the file, so a later call tries again; -6 and
        // -10 close it and make the failure permanent.
        case -11: 
            return false;

        case -6: 
        case -10: 
            dataFile.close();
            dataFile = null;
            loadFailed = true;
            return false;

        default:
            // The header is four ints: firstChar, lastChar, glyphHeight and rowHeight. With
            // firstChar 32 and lastChar 90, 59 glyph records of five ints each follow.
            firstChar = dataFile.readInt();
            lastChar = dataFile.readInt();
            glyphHeight = dataFile.readInt();
            rowHeight = dataFile.readInt();
            glyphCount = (lastChar - firstChar) + 1;
            // Any invalid header or glyph record closes the file and sets loadFailed, after which
            // drawText and later calls return false.
            if (firstChar < 0 || lastChar <= 0 || glyphHeight <= 0 || rowHeight <= 0 || glyphCount <= 0)
            {
                dataFile.close();
                dataFile = null;
                loadFailed = true;
                return false;
            }
            glyphX = new int[glyphCount];
            glyphY = new int[glyphCount];
            glyphWidth = new int[glyphCount];
            glyphExtraWidth = new int[glyphCount];
            glyphSpacing = new int[glyphCount];
            for (int i = 0; i < glyphCount; i++)
            {
                glyphX[i] = dataFile.readInt();
                glyphY[i] = dataFile.readInt();
                glyphWidth[i] = dataFile.readInt();
                glyphExtraWidth[i] = dataFile.readInt();
                glyphSpacing[i] = dataFile.readInt();
                // Glyph coordinates must be non-negative and the extra width must lie in
                // 0..glyphHeight; width and spacing are not checked.
                if (glyphX[i] < 0 || glyphY[i] < 0 || glyphExtraWidth[i] < 0 || glyphExtraWidth[i] > glyphHeight)
                {
                    dataFile.close();
                    dataFile = null;
                    loadFailed = true;
                    return false;
                }
            }

            // The file is released as soon as the table is parsed.
            dataFile.close();
            dataFile = null;
            tableLoaded = true;
            return true;
        }
    }
}
