/*
 * Draws a button whose fore drop shows one region of a bitmap, chosen by state, with separate UV
 * rectangles for the normal, hover and inactive looks. onInit reads the image, alpha and color key
 * paths and the three UV sets from the data store. onAttach fetches the bitmap, binds it to the
 * fore drop and applies the UV set for the last recorded state. The mouse and activation callbacks
 * record the state in m_iState and, when the button is visible, swap the fore drop's texture
 * rectangle at once.
 */
package com.oblario.ui;

import com.oblario.data.DataStorage;

import java.awt.Color;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

/**
 * A button type with uv mapped surfaces.
 */
public class UVButton extends DropButton
{
	/**
	 * State codes kept in m_iState; NULL means no state event has arrived yet, and onAttach treats
	 * it like DEFAULT.
	 */
	private static final int NULL = 0;
	private static final int DEFAULT = 1;
	private static final int HOVER = 2;
	private static final int INACTIVE = 3;
	
	/**
	 * Every state callback sets this even when it does not update the drop, so a later onAttach
	 * can still show the matching UV set.
	 */
	private int m_iState = NULL;
	
	private String m_strImagePath;
	private String m_strAlphaPath;
	private String m_strColorKey;
	
	private boolean m_fBlank;
	private boolean m_fHasAlpha;
	
	/**
	 * Each flag is true when at least one of its four UV values read in onInit is nonzero; an
	 * all-zero set counts as not configured, and the standard set stands in for it.
	 */
	private boolean m_fHasFore;
	private boolean m_fHasForeAlt;
	private boolean m_fHasForeInactive;
	/**
	 * Each UV array holds u0, v0, u1, v1 in that order, which is the argument order setDropUvs
	 * passes to setTextureRect.
	 */
	private float[] m_rgsForeStdUvs = new float[4];
	private float[] m_rgsForeAltUvs = new float[4];
	private float[] m_rgsForeInactiveUvs = new float[4];
	private boolean m_fInitialized = false;

	protected final void onMouseOver()
	{
		// Set before the clickable and visible checks, so onAttach restores the hover look even
		// when it could not be applied now.
		m_iState = HOVER;
        
		if (!isClickable())
		{
			return;
		}

		if (!this.isVisible())
		{
			return;
		}

		// Without an alternate set the drop keeps whatever rectangle it already had.
		if (m_fHasForeAlt)
		{
			this.setDropUvs(this.getForeDrop(), m_rgsForeAltUvs);
		}
	}
	        
	protected final void onKeyEvent(int iKeyCode, boolean fKeyPressed)
	{
	}
	
	protected final void onUpdate(float timePassed)
	{
	}
	
	/**
	 * Leaves the current UVs in place when no inactive set is configured or the button is hidden.
	 */
	protected final void onDeactivate()
	{
		m_iState = INACTIVE;
		
		if (!m_fHasForeInactive) return;
		if (!this.isVisible()) return;
		this.setDropUvs(this.getForeDrop(), m_rgsForeInactiveUvs);			
	}
	
	protected final void onDestroy()
	{
		super.onDestroy();
	}
	
	protected final void onAttach()
	{
		super.onAttach();
		WTBitmap bmp = null;
		
		// With an alpha path the bitmap is the image combined with its alpha map, otherwise the
		// plain image; with no image path bmp stays null and the fore drop is left untouched.
		if (m_strImagePath != null)
		{
			if (m_strAlphaPath != null)
			{
				bmp = getManager().getAlpha(m_strImagePath, m_strAlphaPath, false);
			}
			else
			{
				bmp = getManager().getBitmap(m_strImagePath);
			}

			// Check to see if thre is any colorkey information, and then
			// set appropriate attributes...            
			if (m_strColorKey != null)
			{
				// Color.decode reads a hex or octal integer string, so "#FF00FF" gives red 255,
				// green 0, blue 255, which becomes the transparent color.
				Color colorKeyColor = Color.decode(m_strColorKey.trim());
				bmp.setColorKey(colorKeyColor.getRed(), colorKeyColor.getGreen(), colorKeyColor.getBlue());
			}
		}
				
		if ((!m_fBlank) && (bmp != null))
		{
			WTDrop foreDrop = this.getForeDrop();
			
			// Assign fore drop and uvs...
			if (m_fHasFore)
			{
				// Detaching first lets a repeated attach replace the bitmap rather than stack a
				// second one.
				foreDrop.detach();
				foreDrop.attach(bmp);
				
				// Picks the UV set for the recorded state and falls back to the standard set when
				// the hover or inactive set is not configured.
				switch (m_iState)
				{
					case NULL:
					case DEFAULT:
						this.setDropUvs(foreDrop, m_rgsForeStdUvs);
						break;
					case HOVER:
						if (m_fHasForeAlt) {
							this.setDropUvs(foreDrop, m_rgsForeAltUvs);
						}
						else {
							this.setDropUvs(foreDrop, m_rgsForeStdUvs);
						}
						break;

					case INACTIVE:
						if (m_fHasForeInactive) {
							this.setDropUvs(foreDrop, m_rgsForeInactiveUvs);
						}						
						else {
							this.setDropUvs(foreDrop, m_rgsForeStdUvs);
						}
						break;
					default:
						break;
				}

				// m_fHasAlpha comes from onInit and is true only when an alpha path was given.
				if (m_fHasAlpha)
				{
					foreDrop.make3d(true);
					foreDrop.setFiltering(false);
				}
			}
		}
	}	//--	onAttach()


	/**
	 * Always records DEFAULT, but changes the drop only when standard UVs exist and the button is
	 * visible.
	 */
	protected final void onActivate()
	{
		m_iState = DEFAULT;

		if (!m_fHasFore) return;

		if (!this.isVisible()) return;
        
		this.setDropUvs(this.getForeDrop(), m_rgsForeStdUvs);
	}
	
	/**
	 * True once onInit has read every setting.
	 */
	public final boolean isLoaded()
	{
		return m_fInitialized;
	}
	
	private final void setDropUvs(WTDrop drop, float[] uvs)
	{
		drop.setTextureRect(uvs[0], uvs[1], uvs[2], uvs[3]);
	}
	
	protected final void onClick()
	{
	}
	
	protected final void onInit(Button button, InterfaceMgr mgr, DataStorage ds)
	{
		super.onInit(button, mgr, ds);
		
		//Get the Image Base Name
		m_strImagePath = ds.getValueAsString("image");
		m_strAlphaPath = ds.getValueAsString("alpha");
		m_strColorKey = ds.getValueAsString("colorKey");

		if (m_strImagePath != null)
		{
			if (m_strAlphaPath != null)
			{
				getManager().getAlpha(m_strImagePath, m_strAlphaPath, false);
				m_fHasAlpha = true;
			}
			else
			{
				getManager().getBitmap(m_strImagePath);
				m_fHasAlpha = false;
			}
		}
		
		// Find out if the button is blank or not.
		m_fBlank = (m_strImagePath == null) || (m_strImagePath.equalsIgnoreCase(""));

		// Read in fore uv's...
		m_rgsForeStdUvs[0] = ds.getValueAsFloat("fore_u0");
		m_rgsForeStdUvs[1] = ds.getValueAsFloat("fore_v0");
		m_rgsForeStdUvs[2] = ds.getValueAsFloat("fore_u1");
		m_rgsForeStdUvs[3] = ds.getValueAsFloat("fore_v1");
		// Example: UVs 0, 0, 0.5, 0.25 give true; four zeros give false.
		m_fHasFore = ((m_rgsForeStdUvs[0] != 0) || (m_rgsForeStdUvs[1] != 0) || 
		              (m_rgsForeStdUvs[2] != 0) || (m_rgsForeStdUvs[3] != 0));

		m_rgsForeAltUvs[0] = ds.getValueAsFloat("foreAlt_u0");
		m_rgsForeAltUvs[1] = ds.getValueAsFloat("foreAlt_v0");
		m_rgsForeAltUvs[2] = ds.getValueAsFloat("foreAlt_u1");
		m_rgsForeAltUvs[3] = ds.getValueAsFloat("foreAlt_v1");
		m_fHasForeAlt = ((m_rgsForeAltUvs[0] != 0) || (m_rgsForeAltUvs[1] != 0)  || 
					   (m_rgsForeAltUvs[2] != 0) || (m_rgsForeAltUvs[3] != 0));

	    m_rgsForeInactiveUvs[0] = ds.getValueAsFloat("foreInactive_u0");
		m_rgsForeInactiveUvs[1] = ds.getValueAsFloat("foreInactive_v0");
		m_rgsForeInactiveUvs[2] = ds.getValueAsFloat("foreInactive_u1");
		m_rgsForeInactiveUvs[3] = ds.getValueAsFloat("foreInactive_v1");
		m_fHasForeInactive = ((m_rgsForeInactiveUvs[0] != 0) || (m_rgsForeInactiveUvs[1] != 0)  || 
					   (m_rgsForeInactiveUvs[2] != 0) || (m_rgsForeInactiveUvs[3] != 0));

		// Marks this object as loaded, reported by isLoaded()...
		
		m_fInitialized = true;
		
	}

	/**
	 * Restores the standard UVs only when an alternate set exists, because without one onMouseOver
	 * never changed the drop; DEFAULT is recorded even when the button is hidden or not clickable.
	 */
	protected final void onMouseOut()
	{
		m_iState = DEFAULT;

		if (!isClickable())
		{
			return;
		}

		if (!this.isVisible())
		{
			return;
		}

		if (m_fHasForeAlt)
		{
			this.setDropUvs(this.getForeDrop(), m_rgsForeStdUvs);
		}
	}
}
