package unnamed;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTSurfaceShader;

/**
 * Provides functionality to create sprites
 */
public class SpriteGroup extends GameObject implements WTConstants
{

	public WTGroup group; //Group represented
	private boolean attached = false;
	
	/**
	 * Registers with GameObject on construction; delete unregisters.
	 */
	public SpriteGroup()
	{
		super();
		register( this );
	}

	/**
	 * Sets the absolute position of the group sprite
	 * @param x
	 * @param y
	 * @param z
	 */
	public final void setPosition(float x, float y, float z)
	{ if( group != null ) ((WTContainer)group).setAbsolutePosition(x, y, z); }

	/**
	 * Creates a group shader sprite from shared resources
	 * @param sName
	 */
	public final void createSprite( String sName )
	{

		// Bitmap and shader come from shared assets under the same name, so the shader settings
		// here apply to every user of that shared shader.
		WTBitmap bitmap = assets.getSharedBitmap(sName);
		WTSurfaceShader shader = assets.getShader(sName);
		shader.setNumLayers(1);
		shader.setFrameBufferOperation(4);
		shader.setTexture(0, bitmap);
		shader.setLayerSource(0, 2);
		shader.setDepthOption(0, 0.0f);

		group = GameObject.webDriver.createGroup();
		((WTContainer)group).attachSurfaceShader(shader, 200f, 200f, 32, 32);
		
		((WTObject) group ).setName( sName );
		((WTObject) group ).setUserData( this );

	}
	
	/**
	 * Removes the sprite from memory
	 */
	public final void delete()
	{ 
		// A second call skips the group cleanup but still unregisters.
		if ( group != null ) 
		{ 
			assets.remove( group );
			((WTContainer)group).detach();
			((WTObject) group ).setUserData( null );
			((WTObject) group ).setName( null ); 
		}
		
		group = null;

		unregister(this);
	}

}
