package unnamed;

import com.oblario.data.DataStorage;

import java.util.StringTokenizer;

import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTFile;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTLight;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;
import oblario.webdriver.WTVector3D;

public class Arena extends GameObject implements WTOnLoadEvent, WTConstants
{
	/**
	 * This is the singleton instance
	 */
	private static Arena instance;
	/**
	 * Props loaded from the scene file
	 */
	ObjectList props;
	private ObjectList lights;
	private ObjectList coronas;
	public SoundAnimation[] m_indexedProps;
	public WTGroup group;
	private Vector3 sceneBounds = new Vector3();
	private WTLight ambientLight;
	/** flag to track the world's visibility. */
	private boolean visible;
	/**
	 * Is the scene loaded?
	 */
	private boolean m_loaded;
	/**
	 * this is the prefix used to build the asset paths.
	 */
	private String arenaPath;
	private int m_fileCount;
	private int m_loadedCount;
	private Handler loadListener;
	private boolean deleted;
	/**
	 * this serves as a world update number.
	 */
	private int version;
	private int m_numTargets;

	/**
	 * This function will parse the tags of a scene file.
	 *
	 * @param file the <code>WTFile</code> object to parse.
	 */
	private final void parseSceneFile(final WTFile file)
	{
		String line;
		String token;
		StringTokenizer lineET = null;
		WTLight light = null;

		// loop controls
		String key;
		String value;

		// The file is read one line per tag; every attribute must sit on the same line as its tag
		// name, since nothing carries over between lines.
		while (file.eof() == false)
		{
			line = file.readLine();
			// Splitting on angle brackets and spaces makes the first token the tag name; the later
			// calls to nextToken with '=' and '"' as delimiters then switch the same tokenizer to
			// key/value parsing.
			lineET = new StringTokenizer(line, "<> ", false);
			if (lineET.hasMoreTokens())
			{
				token = lineET.nextToken();

				// is this a light tag?
				if (token.equalsIgnoreCase("light"))
				{
					String lightTypeText = extractValue(findAttribute(line, "type"));
					if (null != lightTypeText)
					{
						// A non-numeric type throws NumberFormatException, which ends the whole
						// parse and is caught in onLoadComplete, leaving the scene marked as not
						// loaded.
						int lightType = Integer.parseInt(lightTypeText);

						// instantiate the light
						light = webDriver.createLight(lightType);
						// Type 0 is kept as the ambient light, so a second type-0 tag replaces the
						// earlier one in ambientLight.
						if (lightType != 0)
						{
							lights.add(light);
						}
						else
						{
							ambientLight = light;
						}

						// process the rest of the line as key/value pairs
						while (lineET.hasMoreTokens())
						{
							//get key
							key = lineET.nextToken("=\"").trim();

							// get key value
							if (lineET.hasMoreTokens())
							{
								value = lineET.nextToken("=\"");

								if ((null != key) && (null != value))
								{
									if (key.equalsIgnoreCase("name"))
									{
										((WTObject) light).setName(value);
									}
									else if (key.equalsIgnoreCase("color"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										// Fewer than three components leaves the color unset; each
										// component is truncated to an int, so 127.9 becomes 127.
										if (vv.countTokens() > 2)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											light.setColor((int) x, (int) y, (int) z);
										}
									}
									else if (key.equalsIgnoreCase("position"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										if (vv.countTokens() > 2)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											((WTContainer) light).setPosition(x, y, z);
										}
									}
									else if (key.equalsIgnoreCase("rotation"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										float w = 0;
										if (vv.countTokens() > 3)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											w = Float.valueOf(vv.nextToken()).floatValue();
											// snap near-zero components to zero
											float qx = snap(x, 0.0f, 0.001f);
											float qy = snap(y, 0.0f, 0.001f);
											float qz = snap(z, 0.0f, 0.001f);
											float qw = snap(w, 0.0f, 0.001f);

											((WTContainer) light).setOrientationVector(0f, -1.0f, 0.0f, 0.0f, 0.0f, -1.0f);
											((WTContainer) light).setRotation(qy, qx, qz, qw);
										}
									}
									else if (key.equalsIgnoreCase("range"))
									{
										// The file's range and umbra values are read but not used;
										// these fixed numbers always apply.
										light.setRange(500.0f);
									}
									else if (key.equalsIgnoreCase("umbra"))
									{
										light.setUmbra(90.0f);
										light.setPenumbra(110.0f);
									}
								}
							}
						}
						// the ambient light is not kept in the light list;
						// it is added to the group together with the other
						// lights only when the extra-detail bit is set.
						if (lightType == 0 || GameConfig.isExtraDetail())
						{
							this.group.addObject(light);
						}
					}
				}

				// is this a prop?
				else if (token.equalsIgnoreCase("prop") || token.equalsIgnoreCase("cprop"))
				{
					boolean isColliable = false;
					if (token.equalsIgnoreCase("cprop"))
					{
						isColliable = true;
					}
					String actorName = findAttribute(line, "name");
					actorName = extractValue(actorName);
					if (null != actorName)
					{
						actorName = actorName.trim();
						StringBuffer sb = new StringBuffer();
						CollidableActor myMesh;
						// in the reduced scene, decorative non-collidable props are skipped
						if (GameConfig.isLowDetail() && !isColliable)
						{
							// Matching is by substring, so any name containing one of these words
							// is dropped, e.g. "crate_02".
							if (
									(actorName.indexOf("barrel") != -1) || 
									(actorName.indexOf("crate") != -1)	|| 
									(actorName.indexOf("hanglight") != -1) || 
									(actorName.indexOf("catwalk") != -1) || 
									(actorName.indexOf("scorebrd_teams") != -1) || 
									(actorName.indexOf("scorebrd_bkg") != -1) || 
									(actorName.indexOf("cage_ceiling") != -1) || 
									(actorName.indexOf("ball_start_box") != -1) || 
									(actorName.indexOf("suport") != -1) || 
									(actorName.indexOf("audience") != -1) || 
									(actorName.indexOf("ropebail") != -1) || 
									// walls are skipped, but not the ship walls
									((actorName.indexOf("wall") != -1) && (actorName.indexOf("ship") == -1)) ||  
									(actorName.indexOf("ship_strut") != -1) 
								)
							{
								// This continues the outer while loop and moves on to the next
								// line of the file.
								continue; 
							}
						}
						myMesh = new CollidableActor();

						sb.append(this.arenaPath).append(actorName).append(".wsad");
						myMesh.createActor(sb.toString(), isColliable ? 1 : 0);
						// Every created mesh adds one expected load completion; onLoadComplete
						// compares m_loadedCount against this total.
						m_fileCount++;
						this.props.add(myMesh);
						this.group.addObject(myMesh.actor);
						// process the rest of the line as key/value pairs
						while (lineET.hasMoreTokens())
						{
							//get key
							key = lineET.nextToken("=\"").trim();
							// get key value
							if (lineET.hasMoreTokens())
							{
								value = lineET.nextToken("=\"");
								if ((null != key) && (null != value))
								{
									if (key.equalsIgnoreCase("position"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										if (vv.countTokens() > 2)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											myMesh.setPosition(x, y, z);
											myMesh.applyPosition();
										}
									}
									else if (key.equalsIgnoreCase("rotation"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										float w = 0;
										if (vv.countTokens() > 3)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											w = Float.valueOf(vv.nextToken()).floatValue();
											((WTContainer) myMesh.actor).setRotation(x, y, z, w);

											WTVector3D vec = ((WTContainer) myMesh.actor).getAbsoluteOrientationVector();
											myMesh.setForward(vec.getX(), vec.getY(), vec.getZ());

											vec = ((WTContainer) myMesh.actor).getAbsoluteOrientationUp();
											myMesh.setUp(vec.getX(), vec.getY(), vec.getZ());
										}
									}
									else if (key.equalsIgnoreCase("scale"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 1;
										float y = 1;
										float z = 1;
										// Scale needs exactly three components; anything else
										// leaves 1,1,1 and no scale is applied.
										if (vv.countTokens() == 3)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
										}
										if (x != 1 || y != 1 || z != 1)
										{
											((WTContainer) myMesh.actor).setScale(x, y, z);
										}
									}
								}
							}
						}
					}
				} // prop

				else if (token.equalsIgnoreCase("target"))
				{
					final boolean isColliable = true;
					String targetName = findAttribute(line, "name");
					targetName = extractValue(targetName);

					if (null != targetName)
					{
						targetName = targetName.trim();
						targetName = targetName + ".wsad";
						// instantiate a target
						final PulseSoundAnimation target = new PulseSoundAnimation();
						target.createActor(this.arenaPath + targetName, isColliable ? 1 : 0);
						// Targets are counted only when a valid index places them in m_indexedProps
						// and the group.

						// process the rest of the line as key/value pairs
						while (lineET.hasMoreTokens())
						{
							//get key
							key = lineET.nextToken("=\"").trim();
							// get key value
							if (lineET.hasMoreTokens())
							{
								value = lineET.nextToken("=\"");
								if ((null != key) && (null != value))
								{
									if (key.equalsIgnoreCase("position"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										if (vv.countTokens() > 2)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											target.setPosition(x, y, z);
											target.applyPosition();
										}
									}
									else if (key.equalsIgnoreCase("index"))
									{
										try
										{
											// A file index of 1 maps to slot 0; an index of 0 or
											// less gives a negative slot, and the resulting
											// exception is caught below.
											int targetIndex = Integer.parseInt(value) - 1; // this is 1-based in file
											/*
											 * there may be holes in the array.
											 */
											target.startIndex = targetIndex;
											target.fileIndex = targetIndex;
											if (null == this.m_indexedProps)
											{
												this.m_indexedProps = new SoundAnimation[ targetIndex + 1 ];
											}
											else
											{
												// The array only grows, to exactly targetIndex + 1;
												// for example, indices 3 then 1 give a length of 3
												// with slot 1 filled later. A duplicate index
												// replaces the earlier target, which leaves the group.
												if (targetIndex >= this.m_indexedProps.length)
												{
													SoundAnimation[] temp = new SoundAnimation[ targetIndex + 1 ];
													System.arraycopy(this.m_indexedProps, 0, temp, 0, this.m_indexedProps.length);
													this.m_indexedProps = temp;
												}
											}
											if (null == this.m_indexedProps[targetIndex])
											{
												m_fileCount++;
												m_numTargets++;
											}
											else
											{
												this.group.removeObject(((CollidableActor) this.m_indexedProps[targetIndex]).actor);
											}
											this.m_indexedProps[targetIndex] = target;
											this.group.addObject(target.actor);
										}
										catch (Exception e)
										{
											// malformed index: ignore the entry
										}
									}
									else if (key.equalsIgnoreCase("rotation"))
									{
										StringTokenizer vv = new StringTokenizer(value, " ", false);
										float x = 0;
										float y = 0;
										float z = 0;
										float w = 0;
										if (vv.countTokens() > 3)
										{
											x = Float.valueOf(vv.nextToken()).floatValue();
											y = Float.valueOf(vv.nextToken()).floatValue();
											z = Float.valueOf(vv.nextToken()).floatValue();
											w = Float.valueOf(vv.nextToken()).floatValue();
											((WTContainer) target.actor).setRotation(x, y, z, w);

											WTVector3D vec = ((WTContainer) target.actor).getAbsoluteOrientationVector();
											target.setForward(vec.getX(), vec.getY(), vec.getZ());

											vec = ((WTContainer) target.actor).getAbsoluteOrientationUp();
											target.setUp(vec.getX(), vec.getY(), vec.getZ());
										}
									}										
								}
							}
						}						
					}				
				}
			}
			lineET = null;
			token = null;
		} // end while
	}


	/** assess target collisions
	 * and affect the sprite indexed to "propIndex".
	 */
	public final boolean checkHits(final int propIndex, final Vector3 fromPoint, final float tolerance)
	{
		// Repeats the full pass over all props three times, OR-ing every result, so the method
		// returns true if any checkHit call reported a hit.
		int j;
		boolean hit = false;
		int pass = 0;
		do
		{
			// check every prop
			for (j = 0; j < props.size(); j++)
			{
				// evaluate each prop for any collision.
				hit |= ((CollidableActor) props.m_rgoArr[j]).checkHit(propIndex, fromPoint, tolerance);
			}
			pass++;
		}
		while (pass < 3);
		return hit;
	}

	/**
	 * implementation of WTOnLoadEvent interface
	 */
	public final void onLoadComplete(WTObject obj)
	{
		switch (obj.getObjectType())
		{
			// Scene file finished loading: this branch parses the file and then counts meshes that
			// are already complete.
			case 131074 :
				try
				{
					// cast to a file object
					WTFile file = (WTFile) obj;
					// reset the load counter;
					this.m_loadedCount = 0;
					// The counters are reset before parsing because parseSceneFile increments
					// m_fileCount for each mesh it creates.
					this.m_fileCount = 0;
					// process the scene file
					this.parseSceneFile(file);

					for (int i = 0, sz = props.size(); i < sz; i++)
					{
						CollidableActor mesh = (CollidableActor) props.m_rgoArr[i];
						String actorName = ((WTObject) mesh.actor).getName();
						// Only the mesh whose name equals this exact path gets a corona sprite,
						// and only when the extra-detail bit is set.
						if (GameConfig.isExtraDetail() && actorName.equalsIgnoreCase("actors/arena/hanglight.wsad"))
						{
							SpriteGroup tGroup = new SpriteGroup();
							tGroup.createSprite("images/corona/corona.wpg");
							this.coronas.add(tGroup);
							WTVector3D vec = ((WTContainer) mesh.actor).getAbsolutePosition();
							tGroup.setPosition(vec.getX(), vec.getY(), vec.getZ());
							this.group.addObject(tGroup.group);
						}
						if (((WTObject) mesh.actor).isLoadedWithChildren())
						{
							((CollidableActor) mesh).computeBounds();
							// check for files completely loaded
							if (++this.m_loadedCount >= this.m_fileCount)
							{
								// notify listener if it is configured.
								if (null != this.loadListener)
								{
									this.loadListener.handle(this);
								}
							}
						}
						else
						{
							((WTObject) mesh.actor).setOnLoadedWithChildren(this);
						}
					}
					if (this.m_indexedProps != null)
					{

						CollidableActor mesh = null;
						
						for ( int i1 = 0, i2 = m_indexedProps.length; i1 < i2; i1++ )
						{
							// skip holes in the array
							if ( m_indexedProps[i1] != null )
							{	
								mesh =(CollidableActor)( m_indexedProps[i1] );
								
								if ( ((WTObject)mesh.actor).isLoadedWithChildren() )
								{
									mesh.computeBounds();

									// check for files completely loaded
									if (++this.m_loadedCount >= this.m_fileCount)
									{
										// notify listener if it is configured.
										if (null != this.loadListener)
										{
											this.loadListener.handle(this);
										}
									}
								}
								else
								{
									((WTObject) mesh.actor).setOnLoadedWithChildren(this);
								}							
							}

						}
					}
					this.m_loaded = true;
				}
				catch (Exception ex)
				{
					this.m_loaded = false;
				}
			break;

			// One mesh and its children finished loading; the user data must be the
			// CollidableActor that owns it.
			case 262198:
				((CollidableActor) obj.getUserData()).computeBounds();
				// check for files completely loaded
				if (++this.m_loadedCount >= this.m_fileCount)
				{
					// notify listener if it is configured.
					if (null != this.loadListener)
					{
						this.loadListener.handle(this); 
					}
				}			
				break;

		}
	}

	private final String findAttribute(final String line, final String groupName)
	{
		String token = null;

		StringTokenizer strET = new StringTokenizer(line, "<> ", false);
		while (strET.hasMoreTokens())
		{
			token = strET.nextToken();
			// The attribute name is compared as a case-insensitive prefix.
			if (token.regionMatches(true, 0, groupName, 0, groupName.length()))
			{
				break;
			}
			token = null;
		}
		return token;
	}

	public Arena()
	{
		this.props = new ObjectList(50, 50);
		this.lights = new ObjectList(15, 15);
		this.coronas = new ObjectList(15, 15);
		this.m_indexedProps = null;
		this.version = 0;
		this.m_numTargets = 0;
		/* 
		 * Register the new scene instance with the engine
		 */
		GameObject.register(this);
		// Each new Arena replaces the static instance, and delete clears it.
		instance = this;
		this.group = webDriver.createGroup();
	}

	public final void setLoadListener(final Handler listener)
	{
		this.loadListener = listener;
		/*
		 * if the scene is loaded, the listener must be invoked immediately to
		 * prevent the application from stalling.
		 */
		if (m_loaded && m_loadedCount >= m_fileCount)
		{
			listener.handle(this);
		}
	}

	public final void removeProp(final SoundAnimation prop)
	{
		// startIndex must equal the prop's slot in m_indexedProps; the shift below keeps that true
		// for the remaining props.
		final int propIndex = prop.startIndex;

		this.group.removeObject(((CollidableActor) prop).actor);
		this.m_indexedProps[propIndex] = null;

		int lim = this.m_indexedProps.length - 1;
		int i1;
		// shift the props to the right of the deleted entry.
		for (i1 = propIndex; i1 < lim; i1++)
		{
			this.m_indexedProps[i1] = this.m_indexedProps[i1 + 1];
			// correct this array offset; holes stay empty
			if (this.m_indexedProps[i1] != null)
				this.m_indexedProps[i1].startIndex = i1;
		}
		// remove the last element from the array.
		SoundAnimation[] temp = new SoundAnimation[ lim ];
		System.arraycopy(this.m_indexedProps, 0, temp, 0, lim);
		m_indexedProps = temp;
		
		System.gc();
	}

	public final void setVisible(final boolean flag)
	{
		if(flag)
		{
			GameObject.assets.add(this.group);
		}
		else
		{
			GameObject.assets.remove(this.group);
		}
		this.visible = flag;		
	}

	public static final Arena getInstance()
	{
		return Arena.instance;
	}

	private final String extractValue(String line)
	{
		if (line == null)
			return null;
		String rval = null;
		StringTokenizer strET = new StringTokenizer(line, "=", false);
		if (strET.hasMoreTokens())
		{
			// key
			strET.nextToken();
			if (strET.hasMoreTokens())
			{
				// value
				rval = strET.nextToken();
				// strip quotes
				rval = rval.substring(1, rval.length() - 1);
			}
		}
		return rval;
	}

	public final void bumpVersion()
	{
		this.version++;
	}

	/**
	 * Is the scene and all of its files loaded?
	 */
	public final synchronized boolean isLoaded()
	{
		if (!this.m_loaded)
		{
			return false;
		}
		// True only when the scene file was parsed and every counted mesh has reported completion.
		if (this.m_loadedCount == this.m_fileCount)
		{
		}
		if (this.m_loadedCount < this.m_fileCount)
		{
			return false;
		}
		return true;
	}

	/**
	 * Updates every prop and every indexed target.
	 */
	public final int advanceProps(final float time)
	{
		int sz = this.props.size();
		Object[] items = this.props.m_rgoArr;
		for (int i = 0; i < sz; i++)
		{
			((CollidableActor) items[i]).update(time);
		}
		if (this.m_indexedProps != null)
		{
			for (int i = 0; i < this.m_indexedProps.length; i++)
			{
				if (this.m_indexedProps[i] != null)
				{
					((CollidableActor) this.m_indexedProps[i]).update(time);
				}
			}
			return 0;
		}
		return 0;
	}

	public final int getNumTargets()
	{
		return this.m_numTargets;
	}

	/**
	 * Removes the lights, props, sprites and targets of the current scene.
	 */
	public final void clearScene()
	{
		if (this.ambientLight != null)
		{
			this.group.removeObject(this.ambientLight);
			this.ambientLight = null;
		}
		while (this.lights.size() > 0)
		{
			WTLight light = (WTLight) this.lights.remove(0);
			this.group.removeObject(light);
		}
		while (this.props.size() > 0)
		{
			CollidableActor obj = (CollidableActor) this.props.remove(0);
			if (obj.actor != null)
			{
				this.group.removeObject(obj.actor);
			}
			obj.delete();
		}
		while (this.coronas.size() > 0)
		{
			SpriteGroup mesh = (SpriteGroup) this.coronas.remove(0);
			if (mesh.group != null)
			{
				this.group.removeObject(mesh.group);
			}
			mesh.delete();
		}
		if (this.m_indexedProps != null)
		{
			for (int i = 0; i < this.m_indexedProps.length; i++)
			{
				if (this.m_indexedProps[i] != null)
				{
					CollidableActor obj = this.m_indexedProps[i];
					if (obj.actor != null)
					{
						this.group.removeObject(obj.actor);
					}
					obj.delete();
					this.m_indexedProps[i] = null;
				}
			}
			this.m_indexedProps = null;
		}
		this.m_numTargets = 0;
	}

	/**
	 * Loads the scene file named by the given properties, clearing
	 * any previously loaded scene first.
	 *
	 * @param propSet
	 */
	public final synchronized void loadConfig(DataStorage propSet)
	{
		// A previous scene is cleared, also what a load that failed partway left behind.
		this.clearScene();
		this.m_loaded = false;
		// retrieve the path for the arenas
		this.arenaPath = propSet.getValueAsString("arenaPath");
		if (null == this.arenaPath)
			this.arenaPath = "";
		this.m_loadedCount = 0;
		this.m_fileCount = 0;
		// get scene file
		String assetName = propSet.getValueAsString("sceneFile");
		if (null != assetName)
		{
			WTObject wtf = (WTObject) webDriver.readFile(GameObject.basePath + assetName);
			// Parsing happens later, when onLoadComplete receives the file; this call only starts
			// the read.
			wtf.setOnLoad(this);
		}
	}

	public final int getVersion()
	{
		return this.version;
	}

	public final void delete()
	{
		// A second call does nothing, since the lists are set to null below.
		if ( this.deleted )
			return;
		GameObject.unregister( this );
		
		WTLight light = null;
		this.m_loaded = false;
		
		// remove the lights
		while (this.lights.size() > 0)
		{
			light = (WTLight) this.lights.remove(0);
			this.group.removeObject(light);
		}
		this.lights.clear();
		this.lights = null;
		if ( ambientLight != null )
			GameObject.assets.remove( ambientLight );
		ambientLight = null;

		// remove the actors
		CollidableActor obj = null;
		while (this.props.size() > 0)
		{
			obj = (CollidableActor) this.props.remove(0);
			this.group.removeObject(obj.actor);
			obj.delete();
		}
		this.props.clear();
		this.props = null;

		if (this.m_indexedProps != null)
		{
			for (int i = 0; i < this.m_indexedProps.length; i++)
			{
				if (this.m_indexedProps[i] != null)
				{
					obj = this.m_indexedProps[i];
					this.group.removeObject(obj.actor);
					obj.delete();
					this.m_indexedProps[i] = null;
				}
			}
		}
		
		this.m_indexedProps = null;

		SpriteGroup mesh = null;
		while (this.coronas.size() > 0)
		{
			mesh = (SpriteGroup) this.coronas.remove(0);
			this.group.removeObject(mesh.group);
			mesh.delete();
		}
		this.coronas.clear();
		this.coronas = null;

		this.sceneBounds = null;

		// self-removal
		Arena.instance = null;
		this.loadListener = null;
		this.deleted = true;

		GameObject.assets.remove(this.group);
		this.group = null;
		visible = false;
		
		this.arenaPath = null;
	}
	
	/**
	 * Adds the lights and sprites to the group when the extra-detail bit is set,
	 * otherwise removes them.
	 */
	public final void refreshVisibility()
	{
		if(m_loaded == false)
		{
			return;
		}
		if (!GameConfig.isExtraDetail())
		{
			// Runs only after a successful load; the ambient light is not in lights and is never
			// touched here.
			for (int i = 0, sz = this.lights.size(); i < sz; i++)
			{
				final WTLight light = (WTLight) this.lights.m_rgoArr[i];
				group.removeObject(light);					
			}
			for (int i = 0, sz = this.coronas.size(); i < sz; i++)
			{
				final SpriteGroup mesh = (SpriteGroup) this.coronas.m_rgoArr[i];
				group.removeObject(mesh.group);			
			}
		}
		else
		{		
			for (int i = 0, sz = this.lights.size(); i < sz; i++)
			{
				final WTLight light = (WTLight) this.lights.m_rgoArr[i];
				group.addObject(light);	
			}
			for (int i = 0, sz = this.coronas.size(); i < sz; i++)
			{
				final SpriteGroup mesh = (SpriteGroup) this.coronas.m_rgoArr[i];
				group.addObject(mesh.group);		
			}
		}
	}

	/**
	 * usage: value = snap( value, snapValue, tolerance );
	 */
	private final float snap(final float currentValue, final float snapValue, final float tol)
	{
		float x = currentValue;
		if (Math.abs(snapValue - x) < tol)
		{
			x = snapValue;
		}
		return x;
	}
}
