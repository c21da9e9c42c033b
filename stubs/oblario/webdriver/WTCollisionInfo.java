// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** Never created: checkCollision reports no hit. */
public class WTCollisionInfo
{
    private WTObject hitObject;
    private WTVector3D newPosition, impactNormal;

    WTCollisionInfo() {}

    public WTObject getHitObject() { return hitObject; }

    public WTVector3D getNewPosition() { return newPosition; }

    public WTVector3D getImpactNormal() { return impactNormal; }
}
