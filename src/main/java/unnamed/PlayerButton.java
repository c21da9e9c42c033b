/*
 * Shows a player card on the camera: a frame, the player's picture, a name label, a selection
 * indicator and four stat bars, all child drops of one root drop that moves with this button.
 * onAttach builds the drops through createCard, and onDetach or onDestroy frees them through
 * releaseDrops. onInit should run before attach, because it sets restY, the position createCard
 * places the card at. hideAfterDelay and showAfterDelay set up a small state machine that onUpdate
 * advances each frame, moving the root drop and the button together.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTDrop;

public class PlayerButton extends Button
{
    /**
     * States for animState, stepped by onUpdate; ANIM_NONE, like any value the switch does not
     * list, leaves the card where it is.
     */
    private static final int ANIM_NONE = 0;
    private static final int ANIM_DELAY = 1; // delay, then transition to nextState
    private static final int ANIM_SLIDE_DOWN = 2; // uses slideY
    private static final int ANIM_SLIDE_UP = 3; // uses slideY

    /**
     * Texture rects as u0, v0, u1, v1 for the indicator drop: the selected look uses the top half
     * of indicator.wjp and the normal look the bottom half.
     */
    private float[] selectedUv = new float[]{0f,0f,1f,0.5f};
    private float[] normalUv = new float[]{0f,0.5f,1f,1f};

    private WTDrop indicator;
    private WTDrop nameLabel;
    private WTDrop cardRoot;
    private WTDrop cardImage;
    private WTDrop[] bars;

    private int cardIndex;
    private boolean selected;

    /**
     * Bar layout relative to the card root: four bars 65 by 8 at x 86, spaced 15 apart (height 8
     * plus spacing 7), so their tops sit at y 239, 254, 269 and 284.
     */
    private int barX = 86, barY = 239;
    private int barWidth = 65, barHeight = 8;
    private int barSpacing = 7;
    /**
     * Value per bar from top to bottom; 10 fills half the inner width in black, and anything above
     * 10 adds red after it (see drawBar).
     */
    private int[] barValues = new int[]{10, 10, 10, 10};

    private int indicatorX = 152, indicatorY = 72;

    /**
     * Set by onInit; isLoaded reports false until then.
     */
    private boolean initialized;

    // animation
    private int animState;
    private int nextState;
    private float slideSpeed = 320f; // used for sliding in and out
    private float slideY; // current y position for animation
    private float delayRemaining;

    /**
     * Replaced in onInit by the button's y at that moment; hiding slides the card back to this
     * value, and createCard places both card and button here.
     */
    private int restY = -128;      // y position inside the parent frame
    private int shownY = -20; // y position when shown
    /**
     * Gap between the button's y and the card root's y, read in onInit; onUpdate puts the button
     * at slideY + buttonOffset and the card at slideY.
     */
    private int buttonOffset;

    /**
     * cardIndex should be at least 1 before attach, because createCard looks up the name at
     * cardIndex - 1.
     */
    public final void onAttach()
    {
        createCard();
    }

    /**
     * Shares releaseDrops with onDetach; the null check on cardRoot turns a second call into a
     * no-op.
     */
    public final void onDestroy()
    {
        releaseDrops();
    }

    /**
     * cardRoot must be non-null here, i.e. the card has been created and not yet released.
     */
    public final void onBringToFront()
    {
        cardRoot.bringToFront();
    }

    public final void onDetach()        
    {
        releaseDrops();
    }

    public final void onActivate()
    {
    }

    public final void onDeactivate()
    {
    }

    public final void onVisibilityChange()
    {
    }

    public final void onResize()
    {

    }

    public final void onMove()
    {

    }

    public final void onMouseOver()
    {
    }

    public final void onMouseOut()
    {
    }

    public final void onClick()
    {
    }

    public final void onKeyEvent(int keyCode, boolean pressed)
    {
    }

    /**
     * Ready only once onInit has run and the small font used for the name label reports loaded.
     */
    public final boolean isLoaded()
    {
        if (initialized && GameController.instance.smallFont.ensureLoaded())
        {
            return true;
        }
        return false;
    }

    /**
     * Steps the current animation by dt seconds. Each call handles one state and returns, so when
     * a delay ends the state switches on that call, but movement starts on the next.
     */
    public final void onUpdate(float dt)
    {
        switch (animState)
        {
            case ANIM_DELAY:
                delayRemaining -= dt;
                if (delayRemaining <= 0f)
                {
                    delayRemaining = 0f;
                    animState = nextState;
                }
                return;
            // Hiding lowers slideY toward restY at slideSpeed units per second and stops there.
            // With speed 320 and dt 0.05 it moves 16 per call: from -116 it would reach -132,
            // which is clamped to -128 (the default restY) and ends the animation. If slideY
            // already starts at or below restY, the state stays ANIM_SLIDE_DOWN and nothing moves.
            case ANIM_SLIDE_DOWN:
                if (slideY > restY)
                {
                    slideY -= slideSpeed * dt;
                    if (slideY < restY)
                    {
                        slideY = restY;
                        animState = ANIM_NONE;
                    }
                    // Button and card move together, with the button keeping its buttonOffset; the
                    // int cast truncates fractional positions toward zero.
                    setPosition(getX(), (int)slideY + buttonOffset);
                    cardRoot.setPosition(getX(), (int)slideY);
                }
                return;
            case ANIM_SLIDE_UP:
                // Sliding up raises slideY toward shownY and clamps to it. If slideY already
                // starts at or past shownY, the state stays ANIM_SLIDE_UP with no movement.
                if (slideY < shownY)
                {
                    slideY += slideSpeed * dt;
                    if (slideY > shownY)
                    {
                        slideY = shownY;
                        animState = ANIM_NONE;
                    }
                    setPosition(getX(), (int)slideY + buttonOffset);
                    cardRoot.setPosition(getX(), (int)slideY);
                }
                return;
        }

    }

    /**
     * The button's y at init becomes restY; selected and buttonOffset come from the data entry.
     */
    public final void onInit(Button _parent, InterfaceMgr im, DataStorage ds)
    {
        restY = getY();

        selected = ds.getValueAsBoolean("selected");
        buttonOffset = ds.getValueAsInt("buttonOffset");

        initialized = true;
    }

    /**
     * Updates the indicator at once if it exists; before attach only the flag is stored, and
     * createCard applies it.
     */
    public final void select()
    {
        selected = true;
        refreshIndicator();
    }

    public final void deselect()
    {
        selected = false;
        refreshIndicator();
    }

    /**
     * Stores the values reordered: v1 goes to the top bar, v2 to the second, v0 to the third and
     * v3 to the bottom. Any bars that already exist are then redrawn.
     */
    public final void setBarValues(int v0, int v1, int v2, int v3)
    {
        barValues[0] = v1;
        barValues[1] = v2;
        barValues[2] = v0;
        barValues[3] = v3;
        refreshBars();
    }

    /**
     * cardIndex counts from 1 into GameConfig.playerNames; the picture is only swapped if the card
     * has already been created.
     */
    public final void setCardIndex(int ci)
    {
        cardIndex = ci;
        drawCardLabel();
    }

    private final void refreshIndicator()
    {
        if (indicator == null)
        {
            return;
        }
        if (selected)
        {
            indicator.setTextureRect(selectedUv[0],selectedUv[1],selectedUv[2],selectedUv[3]);
        }
        else
        {
            indicator.setTextureRect(normalUv[0],normalUv[1],normalUv[2],normalUv[3]);
        }
    }

    /**
     * A positive delay waits first; otherwise the slide starts on the next onUpdate. slideY is
     * taken as the button's y minus buttonOffset, undoing the offset that onUpdate adds when it
     * places the button.
     */
    public final void hideAfterDelay(float _delay)
    {
        if (_delay > 0f)
        {
            animState = ANIM_DELAY;
            nextState = ANIM_SLIDE_DOWN;
            delayRemaining = _delay;
        } else
        {
            animState = ANIM_SLIDE_DOWN;
        }
        slideY = getY() - buttonOffset;
    }

    /**
     * Mirror of hideAfterDelay, ending at shownY instead of restY.
     */
    public final void showAfterDelay(float _delay)
    {
        if (_delay > 0f)
        {
            animState = ANIM_DELAY;
            nextState = ANIM_SLIDE_UP;
            delayRemaining = _delay;
        } else
        {
            animState = ANIM_SLIDE_UP;
        }
        slideY = getY() - buttonOffset;
    }

    /**
     * Units per second for both slide directions; onUpdate multiplies it by dt.
     */
    public final void setSlideSpeed(float _speed)
    {
        slideSpeed = _speed;
    }

    private final void createCard()
    {
        WTCamera cam = getManager().getCamera();
        WT wt = getManager().getWT();

        // The language setting picks one of seven frame bitmaps, pc1 to pc7; any value outside 1
        // to 7 falls back to pc3.
        int cardColors = GameConfig.getLanguage();
        if (cardColors > 7 || cardColors < 1)
        {
            cardColors = 3;
        }

        WTBitmap b = getManager().getBitmap("images/playercards/pc" + cardColors + ".wpg");
        b.setColorKey(255, 0, 255);
        cardRoot = cam.addDrop(b, true);

        b = getManager().getBitmap("images/playercards/" + cardIndex + ".wjp");
        cardImage = cardRoot.addDrop(b);
        cardImage.setPosition(7, 72);

        // create the name
        b = wt.createBlankBitmap(122, 25);
        // The 122 by 25 bitmap is filled with magenta and keyed on it, so only the drawn glyphs
        // show.
        b.setColor(255, 0, 255);
        b.setColorKey(255, 0, 255);
        // Card 1 uses the first name.
        String playerName = GameConfig.playerNames[cardIndex - 1];

        GameController.instance.smallFont.drawText(playerName, 1, 0, 122, 0, 25, b, null, null);

        nameLabel = cardRoot.addDrop(b);
        nameLabel.setPosition(32, 213); // relative to the root

        // create the selection indicator
        b  = getManager().getBitmap("images/playercards/indicator.wjp");
        indicator = cardRoot.addDrop(b);
        indicator.setPosition(indicatorX, indicatorY);
        indicator.setSize(32, 32);
        // Applies the indicator state, because select or deselect may have run before this drop
        // existed.
        refreshIndicator();

        // create the bars
        bars = new WTDrop[4];

        // Each bar gets its own blank bitmap, which drawBar repaints in place and releaseDrops
        // destroys.
        for (int i = 0; i < 4; i++)
        {
            b = wt.createBlankBitmap(barWidth, barHeight);
            bars[i] = cardRoot.addDrop(b);
            bars[i].setPosition(barX, barY + i * (barHeight + barSpacing));
        }

        // Card and button both start at restY, the same place a hide ends; the bars are then drawn
        // from the stored values.
        cardRoot.setPosition(getX(), restY);
        setPosition(getX(), restY);
        refreshBars();
    }

    /**
     * Removes the root from the camera, then each child from the root. Bitmaps made with
     * createBlankBitmap (the name label and bars) are destroyed, while the frame, picture and
     * indicator bitmaps came from the manager and are only detached. Returns at once if nothing
     * was created or everything was already released.
     */
    private final void releaseDrops()
    {
        if (cardRoot == null)
        {
            return;
        }
        WTCamera cam = getManager().getCamera();

        cam.removeDrop(cardRoot);
        cardRoot.removeDrop(cardImage);
        cardImage.detach();

        cardImage = null;

        cardRoot.removeDrop(nameLabel);
        nameLabel.getBitmap().destroy();
        nameLabel.detach();
        nameLabel = null;

        cardRoot.removeDrop(indicator);
        indicator.detach();
        indicator = null;

        for (int i = 0, isize = bars.length; i < isize; i++)
        {
            cardRoot.removeDrop(bars[i]);
            bars[i].getBitmap().destroy();
            bars[i].detach();
            bars[i] = null;
        }
        bars = null;

        cardRoot.detach();
        cardRoot = null;
    }

    /**
     * Repaints each existing bar from barValues; does nothing before createCard or after release.
     */
    private final void refreshBars()
    {
        if (bars == null)
        {
            return;
        }
        for (int i = 0, isize = bars.length; i < isize; i++)
        {
            if (bars[i] != null)
            {
                drawBar(bars[i].getBitmap(), barValues[i]);
            }
        }
    }

    /**
     * The inner area, one pixel in from each edge, is cleared to magenta. A black part then grows
     * with min(v, 10) and a red part with v - 10 follows it, both scaled so that 20 would span the
     * inner width. For a 65-wide bar (inner width 63), v = 14 gives black 63 * 10/20 = 31 pixels
     * and red 63 * 4/20 = 12 (12.6 truncated), starting at x 32.
     */
    private final void drawBar(WTBitmap b, int v)
    {
        int n = v;
        int b2 = 0;
        if (n >= 10)
        {
            n = 10;
            b2 = v - 10;
        }

        if (b == null)
        {
            return;
        }
        int sizex = b.getWidth();
        int sizey = b.getHeight();

        b.setColorKey(255, 0, 255);
        b.setColor(0, 0, 0);
        b.setDrawColor(255, 0, 255);
        b.drawFillRect(1, 1, sizex - 2, sizey - 2);

        b.setDrawColor(0, 0, 0);
        int zx = (int) ((sizex - 2) * (n / 20f));
        b.drawFillRect(1, 1, zx, sizey - 2);

        // the extra part above 10 is drawn in red right after the black part
        b.setDrawColor(255, 0, 0);
        int extraWidth = (int) ((sizex - 2) * (b2 / 20f));
        b.drawFillRect(1 + zx, 1, extraWidth, sizey - 2);
    }

    /**
     * Swaps the picture drop to the bitmap for the current cardIndex and writes the player's name
     * onto that bitmap with its own text drawing: black on white at height 7, at (0, 10).
     */
    private final void drawCardLabel()
    {
        if (cardImage == null)
        {
            return;
        }
        WTBitmap b = cardImage.getBitmap();
        b = getManager().getBitmap("images/playercards/" + cardIndex + ".wjp");
        cardImage.detach();
        cardImage.attach(b);
        b.setTextBkColor(255, 255, 255);
        b.setTextColor(0, 0, 0);
        b.setTextHeight(7);
        b.drawText(0, 10, GameConfig.playerNames[cardIndex - 1]);
    }

}
