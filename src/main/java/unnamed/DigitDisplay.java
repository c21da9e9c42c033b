package unnamed;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

/**
 * Displays a number with one drop per digit on the active camera.
 */
public class DigitDisplay extends GameObject implements Activatable
{
    /**
     * Asset keys read by load and used when the drops are created in setActive.
     */
    private String  imageKey,
                    numbersKey,
                    alphaNumbersKey;
    private int     imageWidth,
                    imageHeight,
                    rowCount,
                    colCount,
                    cellHeight,
                    cellWidth;
    private float   uvWidth,
                    uvHeight;
    private WTDrop  digitGroup;
    private WTDrop[] digitDrops;

    private Vector3 position;

    private int digitCount;
    private int[] digits;
    private int[] shownDigits;
    /**
     * Fixed offsets for two digits; more than two drops would index past these arrays.
     */
    private int[] digitOffsetX = { 9, 30 },
                  digitOffsetY = { 15, 15 };

    private boolean loaded = false;


    public DigitDisplay()
    {
        position = new Vector3();
        GameObject.register(this);
    }


    /**
     * Shows or hides the digit drops on the active camera.
     * Before loading, only the requested state is stored.
     */
    public final void setActive(boolean active)
    {
        // Before load the sizes and arrays are unset, so nothing is built.
        if (!loaded)
        {
            return;
        }
        
        // create the drop to attach the others to; a state stored before load built nothing
        if (active && digitGroup == null)
        {
            WTBitmap groupImage = GameObject.assets.getSharedBitmap(imageKey);
            groupImage.setColorKey(255, 0, 255);
            digitGroup = GameObject.assets.scene.camera.addDrop(groupImage, true);

            digitGroup.setPosition((int)position.x, (int)position.y);
            digitGroup.setFiltering(false);
            digitGroup.make3d(true);

            WTBitmap digitImage = GameObject.assets.getMaskedBitmap(numbersKey, alphaNumbersKey);
            
            for (int i = 0; i < digitCount; i++)
            {
                // add the drops and set them up
                digitDrops[i] = digitGroup.addDrop(digitImage);
                digitDrops[i].setSize(cellWidth, cellHeight);
                digitDrops[i].setPosition(digitOffsetX[i], digitOffsetY[i]);
                digitDrops[i].setFiltering(false);
                digitDrops[i].make3d(true);
                shownDigits[i] = -1;
            }

            // Newly created drops have no frame yet, so each shown digit is cleared and
            // refreshDigits sets every frame.
            this.refreshDigits();
        }

        else if (!active && digitGroup != null)
        {
            // detach this from the camera
            GameObject.assets.scene.camera.removeDrop(digitGroup);
            
            // remove the drops
            for (int i = 0; i < digitCount; i++)
            {
                digitGroup.removeDrop(digitDrops[i]);
                digitDrops[i].detach();
                digitDrops[i] = null;
            }
            
            // delete the parent
            digitGroup.detach();
            digitGroup = null;
        }
    }


    /**
     * Updates possible changes in digits values.
     */
    public final void setValue(int value)
    {
        // remember the previous digits
        System.arraycopy(digits, 0, shownDigits, 0, digitCount);

        for (int i = 0; i < digitCount; i++)
        {
            // Place value for digit i counted from the left: with 3 digits, i = 0 uses 100. Value
            // 47 shows as 0, 4, 7; higher digits are dropped.
            int digit = (int)Math.pow(10, (digitCount - 1) - i);
            digits[i] = (value / digit % 10);
        }

        this.refreshDigits();
    }


    /**
     * Sets the layout frame for the specified drop.
     */
    private final void setDigitFrame(WTDrop drop, int index)
    {
        // The index selects a cell row-major in the sheet: with 5 columns digit 7 is row 1, column
        // 2.
        int y = index / colCount;
        int x = index % colCount;

        float u1 = x * uvWidth;
        float v1 = y * uvHeight;
        float u2 = u1 + uvWidth;
        float v2 = v1 + uvHeight;

        // make sure that the drop was created first
        if (drop != null)
            drop.setTextureRect(u1, v1, u2, v2);
    }


    /**
     * Moves the group to a new position.
     */
    public final void setPosition(int x, int y)
    {
        position.set(x, y, 0);

        if (digitGroup != null)
            digitGroup.setPosition((int)position.x, (int)position.y);
    }


    /**
     * Sets the frame of each changed drop based on its digit.
     */
    private final void refreshDigits()
    {
        for (int i = 0; i < digitCount; i++)
        {
            // Only changed digits get a new frame, saving engine calls.
            if (digits[i] != shownDigits[i])
            {
                this.setDigitFrame(digitDrops[i], digits[i]);
                shownDigits[i] = digits[i];
            }
        }
    }


    public final void load(DataStorage data)
    {
        // read the settings for the digit display
        digitCount = data.getValueAsInt("numDigits");
        imageKey = data.getValueAsString("image");
        numbersKey = data.getValueAsString("numbers");
        alphaNumbersKey = data.getValueAsString("numbersAlpha");
        imageWidth = data.getValueAsInt("imageWidth");
        imageHeight = data.getValueAsInt("imageHeight");
        rowCount = data.getValueAsInt("rows");
        colCount = data.getValueAsInt("cols");
        // Integer division; leftover pixels of a sheet that does not divide evenly are ignored.
        cellWidth = imageWidth / colCount;
        cellHeight = imageHeight / rowCount;
        uvWidth = 1f / colCount;
        uvHeight = 1f / rowCount;

        // create the digit groups
        digits = new int[digitCount];
        shownDigits = new int[digitCount];
        digitDrops = new WTDrop[digitCount];

        for (int i = 0; i < digitCount; i++)
        {
            digits[i] = 0;
            // -1 never equals a digit, so the first refresh sets every frame.
            shownDigits[i] = -1;
        }

        loaded = true;
    }


    public final void delete()
    {
        GameObject.unregister(this);
        // Must run before the arrays are nulled, since hiding walks digitDrops.
        this.setActive(false);
        digits = null;
        shownDigits = null;
        digitDrops = null;
        imageKey = null;
        position = null;
        loaded = false;
    }
}
