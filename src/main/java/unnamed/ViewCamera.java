package unnamed;

import oblario.webdriver.WTCamera;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;

/**
 * A perspective camera with a viewport and a view frustum.
 */
public final class ViewCamera extends Actor implements Updatable, InputListener
{
    /**
     * Incremented in the constructor so each camera gets a distinct engine object name; never
     * decremented.
     */
    private static int instanceCount = 0;

    // for retained calculations
    private Vector3 nearCornerA, nearCornerB, nearCornerC, nearCornerD, dummy;
    private Vector3 tmpA, tmpB, tmpC, tmpD, tmpE, tmpF, tmpG, tmpH, tmpI, tmpJ, tmpK, tmpL, tmpM, scratch3;
    private String name;

    public WTCamera camera = null;                  // the WT camera object
    public WTGroup cameraGroup;                     // the WT group it resides in
    public boolean clipEnabled;
    public ObjectList viewportListeners = null;
    public float fieldOfView;                       // camera field of view in degrees
    public float farClip, nearClip;                 // frustum far and near clipping plane distances
    public Rect viewRect;

    private AffineMatrix stateA, stateB;            // saved view state
    private ObjectList drawables;
    private Plane[] frustumPlanes;
    private Vector3 rayResult, rayOrigin;
    private boolean visibleFlag;

    private float
        zoom = 0f,
        fovRadians,
        focalWidth, focalHeight,
        pixelScale, centerX, centerY;
    private int frameCount;

    /**
     * Set the viewport size of the view camera.
     * @param x the x pixel of the viewport
     * @param y the y pixel of the viewport
     * @param width the width of the viewport in pixels
     * @param height the height of the viewport in pixels
     */
    public final void setViewport(int x, int y, int width, int height)
    {
        // Configure the size of the viewport
        viewRect.x = Math.max(0, x);
        // Negative origins are clamped to zero and sizes to at least one pixel, so the projection
        // math never divides by or halves a zero or negative size.
        viewRect.y = Math.max(0, y);
        viewRect.width = Math.max(1, width);
        viewRect.height = Math.max(1, height);

        // The engine camera receives the clamped values, so it and viewRect always agree.
        camera.setViewRect(viewRect.x, viewRect.y, viewRect.width, viewRect.height);

        // Broadcast viewport changes
        this.notifyViewportListeners();

        // Reset the projection variables
        this.updateProjection();
    }

    /**
     * Syncs the group with the camera properties.
     */
    public final void syncCamera()
    {
        // Sync rendering placement
        ((WTContainer) cameraGroup).setPosition(
            position.x,
            position.y,
            position.z);
        ((WTContainer) cameraGroup).setOrientationVector(
            forward.x,
            forward.y,
            forward.z,
            up.x,
            up.y,
            up.z);

        // Calculate the frustum
        updateFrustum();
    }

    /**
     * Sets the clip range on the camera.
     */
    public final void setClipRange(float far, float near)
    {
        farClip = far;
        nearClip = near;
        // The values are passed to the engine unchanged, in the order given; no check that near is
        // smaller than far.
        camera.setClipping(farClip, nearClip);
        this.updateFrustum();
    }

    public ViewCamera()
    {
        // WT object and group
        name = "cCamera" + (++instanceCount); // need something unique to assign to the WT name
        viewRect = new Rect(this);
        // Width and height start at -1 so nothing reads as a valid viewport until setViewport runs
        // later in the constructor.
        viewRect.height = viewRect.width = -1;
        viewportListeners = new ObjectList(10, 2);
        drawables = new ObjectList(5, 5);

        // Planes and points for the frustum
        frustumPlanes = new Plane[6];
        frustumPlanes[0] = new Plane();
        frustumPlanes[1] = new Plane();
        frustumPlanes[2] = new Plane();
        frustumPlanes[3] = new Plane();
        frustumPlanes[4] = new Plane();
        frustumPlanes[5] = new Plane();
        nearCornerA = new Vector3();
        nearCornerB = new Vector3();
        nearCornerC = new Vector3();
        nearCornerD = new Vector3();
        tmpC = new Vector3();
        tmpD = new Vector3();
        tmpE = new Vector3();
        tmpF = new Vector3();
        dummy = new Vector3();
        scratch3 = new Vector3();

        // Scratchpad
        tmpA = new Vector3();
        tmpB = new Vector3();
        tmpG = new Vector3();
        tmpH = new Vector3();
        tmpI = new Vector3();
        tmpJ = new Vector3();
        tmpK = new Vector3();
        tmpL = new Vector3();
        tmpM = new Vector3();

        rayOrigin = new Vector3();
        rayResult = new Vector3();

        frameCount = 0;
        this.clipEnabled = false;

        // Saved view state
        stateA = new AffineMatrix();
        stateB = new AffineMatrix();
        // Runs before the engine camera exists and captures the inverse of whatever transform the
        // actor holds at construction.
        this.resetState();

        // The WT camera object
        camera = SceneManager.stage.createCamera();
        ((WTObject) camera).setName(name);
        // Overwrites the unique name with "camera"; the engine object has already received the
        // unique one.
        setName("camera");

        // The WT container holding the camera object
        cameraGroup = GameObject.webDriver.createGroup();
        ((WTObject) cameraGroup).setName("camera group");
        cameraGroup.addObject(camera);
        ((WTContainer) cameraGroup).setCollisionMask(0);

        // add the camera group to the scene
        GameObject.assets.addToLayer(cameraGroup, 0);
        // Must follow camera creation, because setFieldOfView calls into the engine camera and
        // updateProjection.
        setFieldOfView(30f);

        // assign a default viewport of the size of the screen
        setViewport(0, 0, GameObject.webDriver.getWidth(), GameObject.webDriver.getHeight());

        // clip ranges
        this.setClipRange(10000, 25);

        // set the active camera that drives the scene
        if (GameObject.assets.scene == null)
            GameObject.assets.scene = this;

        // register as active
        GameObject.register(this);
    }

    /**
     * Sets the field of view in degrees and updates the projection.
     * @param newFOVdegrees
     */
    public final void setFieldOfView(float newFOVdegrees)
    {
        fieldOfView = newFOVdegrees;
        camera.setFieldOfView(fieldOfView);
        // The angle in radians is pi times degrees over 180; that value is then passed through
        // atan and doubled rather than used directly, so fovRadians is not the plain converted
        // angle.
        fovRadians = (float)(2.0 * Math.atan(Math.PI * newFOVdegrees / 180.0));
        this.updateProjection();
    }

    /**
     * Project a raster coordinate on the image plane to the world.
     * World is screen coordinate times Z times forward plus screen coordinate X times focal length times right plus screen coordinate Y times focal length times up plus origin
     */
    public final Vector3 projectRay(Vector3 screenXYZ)
    {
        // Compute the homogenized coordinates on the z=1 plane
        float X = centerX-screenXYZ.x, Y = centerY-screenXYZ.y;

        // The forward component is scaled by pixelScale, the focal length in pixels, so X and Y
        // below can stay in raw pixel offsets from the viewport center.
        tmpL.x = forward.x * pixelScale;
        tmpL.y = forward.y * pixelScale;
        tmpL.z = forward.z * pixelScale;
        // X is centerX minus the screen x, so pixels right of center give a negative X and the
        // negation turns that into a positive step along right.
        tmpK.x = -right.x * X;
        tmpK.y = -right.y * X;
        tmpK.z = -right.z * X;
        tmpM.x = up.x * Y;
        tmpM.y = up.y * Y;
        tmpM.z = up.z * Y;
        tmpL.x += tmpK.x + tmpM.x;
        tmpL.y += tmpK.y + tmpM.y;
        tmpL.z += tmpK.z + tmpM.z;
        // After normalizing, screenXYZ.z is the distance along the ray from the camera, not a
        // depth along forward.
        tmpL.normalize();

        // Origin is camera position
        rayResult.x = position.x + tmpL.x * screenXYZ.z;
        rayResult.y = position.y + tmpL.y * screenXYZ.z;
        rayResult.z = position.z + tmpL.z * screenXYZ.z;

        return rayResult;
    }

    /**
     * Updates the projection values. Call when the viewport or field of view changes.
     */
    public final void updateProjection()
    {
        // Compute the focal lengths in pixels
        float f = 1f / (float)Math.tan(fovRadians*0.5f);
        // For a 640-pixel width at f = 1, focalWidth is 320.
        focalWidth = viewRect.width * 0.5f * f;
        focalHeight = viewRect.height * 0.5f * f;
        // The larger of the two is used, so the field of view covers the wider viewport axis.
        pixelScale = Math.max(focalWidth, focalHeight);

        // Position the center on the image plane
        centerX = viewRect.x + 0.5f * (viewRect.width - 1) + 0.5f;
        centerY = viewRect.y + 0.5f * (viewRect.height - 1) + 0.5f;

        // Compute the frustum from the FOV angle and viewport
        this.updateFrustum();
    }

    /**
     * The camera does no work per update.
     */
    public final int update(float deltaTime) {
    	// Zero is always returned because the camera has no per-frame work.
    	return 0;
    }

    /**
     * Stores the inverted, orthonormalized transform.
     */
    public final void resetState()
    {
        // freeze the current state in view matrix
        stateA.copyFrom(transform);
        // The copy is inverted and then orthonormalized to remove scale and drift, giving a
        // world-to-view matrix.
        stateA.invertSelf();
        stateA.orthonormalize();
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    private final void notifyViewportListeners()
    {
        for (int i = 0; i < viewportListeners.size(); i++)
        {
            // Reads the list's backing array directly; every entry must be a RegionListener or the
            // cast fails.
            RegionListener rl = (RegionListener)viewportListeners.m_rgoArr[i];
            rl.onRegion(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
        }
    }

    public final void delete()
    {
        GameObject.assets.removeFromLayer(cameraGroup, 0);
        cameraGroup.removeObject(camera);
        ((WTContainer) cameraGroup).detach();
        cameraGroup = null;

        // The engine group is detached before the camera is suspended, and both references are
        // nulled; any later call that touches camera throws.
        camera.suspend();
        camera = null;

        GameObject.unregister(this);
        viewRect = null;
        viewportListeners.clear();
        viewportListeners = null;
        frustumPlanes[0] = null;
        frustumPlanes[1] = null;
        frustumPlanes[2] = null;
        frustumPlanes[3] = null;
        frustumPlanes[4] = null;
        frustumPlanes[5] = null;
        nearCornerA = null;
        nearCornerB = null;
        nearCornerC = null;
        nearCornerD = null;
        dummy = null;
        tmpA = null;
        tmpB = null;
        tmpC = null;
        tmpD = null;
        tmpE = null;
        tmpF = null;
        tmpG = null;
        tmpH = null;
        tmpI = null;
        tmpJ = null;
        tmpK = null;
        tmpL = null;
        tmpM = null;
        scratch3 = null;
        clipEnabled = false;
        stateB = null;
    }



    public final void addDrawable(Activatable drawable)
    {
        // Removing first keeps a drawable from being listed twice when it is added again.
        drawables.remove(drawable);
        drawables.add(drawable);
        // New drawables take the camera's current visibility at once.
        drawable.setActive(visibleFlag);
    }



    /**
     * Calculates the six planes that describe the frustum.
     */
    public final void updateFrustum()
    {
        // Compute the homogenized corner coordinates
        scratch3.set(viewRect.x, viewRect.y, 1f);
        // The four corners of the viewport are cast at unit distance, then rescaled onto the clip
        // planes below.
        nearCornerA.copy(projectRay(scratch3));
        scratch3.set(viewRect.x + viewRect.width, viewRect.y, 1f);
        nearCornerB.copy(projectRay(scratch3));
        scratch3.set(viewRect.x, viewRect.y + viewRect.height, 1f);
        nearCornerC.copy(projectRay(scratch3));
        scratch3.set(viewRect.x + viewRect.width, viewRect.y + viewRect.height, 1f);
        nearCornerD.copy(projectRay(scratch3));

        // Project the corner points onto the two clip planes
        dummy.copy(forward);
        tmpB.copy(forward);
        tmpB.scale(nearClip);
        // Both plane distances are derived from one scale factor computed for corner A and reused
        // for B, C and D; the near corners overwrite nearCornerA..D and the far ones go to
        // tmpC..tmpF.
        float farOverNear = (farClip) / (nearClip);
        float dotABreal = dummy.dot(tmpB);
        Vector3.difference(nearCornerA, position, tmpA);
        // Scales the corner ray so its projection on forward reaches nearClip; zero if a ray is
        // perpendicular to forward.
        float scale = dotABreal / dummy.dot(tmpA);
        Vector3.scaleAdd(position, tmpA, scale, nearCornerA);
        Vector3.scaleAdd(position, tmpA, scale * farOverNear, tmpC);
        Vector3.difference(nearCornerB, position, tmpA);
        Vector3.scaleAdd(position, tmpA, scale, nearCornerB);
        Vector3.scaleAdd(position, tmpA, scale * farOverNear, tmpD);
        Vector3.difference(nearCornerC, position, tmpA);
        Vector3.scaleAdd(position, tmpA, scale, nearCornerC);
        Vector3.scaleAdd(position, tmpA, scale * farOverNear, tmpE);
        Vector3.difference(nearCornerD, position, tmpA);
        Vector3.scaleAdd(position, tmpA, scale, nearCornerD);
        Vector3.scaleAdd(position, tmpA, scale * farOverNear, tmpF);

        // Compute the six frustum planes
        // left
        Vector3.difference(tmpC, nearCornerA, tmpA);
        Vector3.difference(nearCornerC, nearCornerA, tmpB);
        // The cross product order sets each normal's direction; swapping operands flips the side
        // that counts as inside.
        tmpG.setCross(tmpA, tmpB);
        tmpG.normalize();
        // top
        Vector3.difference(nearCornerB, nearCornerA, tmpB);
        tmpH.setCross(tmpB, tmpA);
        tmpH.normalize();
        // right
        Vector3.difference(tmpF, nearCornerD, tmpA);
        Vector3.difference(nearCornerB, nearCornerD, tmpB);
        tmpI.setCross(tmpA, tmpB);
        tmpI.normalize();
        // bottom
        Vector3.difference(nearCornerC, nearCornerD, tmpB);
        tmpJ.setCross(tmpB, tmpA);
        tmpJ.normalize();
        // front
        frustumPlanes[0].setPlane(forward, nearCornerA);
        // back
        tmpB.copy(forward);
        // The back plane faces the opposite way to forward.
        tmpB.scale(-1f);
        frustumPlanes[1].setPlane(tmpB, tmpC);
        // left
        frustumPlanes[2].setPlane(tmpG, tmpC);
        // top
        frustumPlanes[3].setPlane(tmpH, tmpC);
        // right
        frustumPlanes[4].setPlane(tmpI, tmpF);
        // bottom
        frustumPlanes[5].setPlane(tmpJ, tmpF);
    }

}
