package unnamed;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTModel;
import oblario.webdriver.WTObject;

/**
 * A textured plane under a source that can fade with the source's height.
 */
public class ShadowPlane extends Actor implements Updatable
{
    private WTModel shadowModel;
    private WTGroup shadowGroup;
    private float size, groundY, fadeHeight;
    private WTBitmap shadowBitmap;
    private boolean fadeWithHeight;
    private Actor caster; // source
    /**
     * Only read by updateOrientation; never set here, so it stays at its initial value.
     */
    private Vector3 casterOffset = new Vector3();
    private boolean orientToCamera = false;
    private boolean flat = true;

    /**
     * Creates the shadow plane and adds it to the scene.
     */
    public ShadowPlane(
        Actor in_caster,
        String in_silhouette,
        String in_texture,
        float in_size,
        float basePlaneY,
        float in_fadeHeight,
        boolean in_fade,
        boolean flat)
    {
        GameObject.register(this);

        // Ground height and shadow size
        groundY = basePlaneY;
        size = in_size;
        fadeHeight = in_fadeHeight;

        // Plane for texture overlay
        shadowModel = GameObject.webDriver.createPlane(size * 2f, size * 2f, true);
        ((WTObject) shadowModel).setName("shadow plane " + in_silhouette + " | " + in_texture);

        // Add the plane to its group
        shadowGroup = GameObject.webDriver.createGroup();
        ((WTObject) shadowGroup).setName("shadow group " + in_silhouette + " | " + in_texture);
        ((WTContainer) shadowGroup).attach(shadowModel);

        // Texture
        shadowBitmap = GameObject.assets.loadMaskedBitmap(in_silhouette, in_texture, false, false);
        shadowModel.setTexture(shadowBitmap);

        // Lay the plane flat if requested
        this.flat = flat;
        if (this.flat)
            ((WTContainer) shadowGroup).setRotation(1f, 0f, 0f, -90f);

        ((WTContainer) shadowGroup).setCollisionMask(0); // no collisions at all
        // The fourth argument is 0 while the colour values are 255.
        shadowModel.setMaterial(255, 255, 255, 0f, 255, 255, 255);

        GameObject.assets.add(shadowGroup);

        // Flag for fading with distance from the base plane
        fadeWithHeight = in_fade;

        // Source whose position the shadow follows
        caster = in_caster;
    }

    /**
     * Orients the plane along the horizontal direction from its position to casterOffset.
     * @param deltaTime
     */
    public final void updateOrientation(float deltaTime)
    {
        // Use only the x,z direction for the shadow forward
        forward.copy(casterOffset);
        forward.subtract(position);
        forward.y = 0f;
        forward.normalize();

        if (flat)
            ((WTContainer) shadowGroup).setOrientationVector(0f, 1f, 0f, forward.x, forward.y, forward.z);
        else
            ((WTContainer) shadowGroup).setOrientationVector(forward.x, forward.y, forward.z, 0f, 1f, 0f);
    }

    /**
     * Does not affect enabled states.
     */
    public final void setVisible(boolean visible)
    {
        ((WTContainer) shadowGroup).setVisible(visible);
    }

    /**
     * Updates the shadow plane.
     * Fades its shadow based on the y-offset from the ground.
     */
    public final int update(final float deltaTime)
    {
        // Place the plane at the caster x and z, but a predefined y coordinate
        if (caster != null)
            setPosition(caster.position);

        float height;
        if (fadeWithHeight)
        {
            // Fade with height of the caster
            height = 1.0f-((position.y - groundY)/fadeHeight);
            height = (height > 1f) ? 1f : height;
            height = (height < 0f) ? 0f : height;
            ((WTContainer) shadowGroup).setAbsoluteScale(height);
        }

        ((WTContainer) shadowGroup).setPosition(position.x, groundY, position.z);

        if (orientToCamera)
            updateOrientation(deltaTime);

        return 0;
    }

    /**
     * Un-register and delete.
     */
    public final void delete()
    {
        GameObject.unregister(this);
        // The null checks below allow delete to run more than once.
        super.delete();
        if (shadowGroup != null) GameObject.assets.remove(shadowGroup);
        if (shadowGroup != null) ((WTContainer) shadowGroup).detach();
        shadowGroup = null;
        shadowModel = null;
        shadowBitmap = null;
        caster = null;
        casterOffset = null;
    }
}
