/*
 * Stores a plane as a normal, a point on it, and a distance chosen so that normal·x + distance = 0
 * for points x on the plane.
 */
package unnamed;

public final class Plane 
{
    public Vector3 normal = null;
    public Vector3 point = null;
    public float distance = 0;

    public Plane() {
        this.normal = new Vector3();
        this.point = new Vector3();
        distance = 0;
    }

    final public void setPlane(Vector3 v1, Vector3 v2) {
        normal.copy(v1);
        point.copy(v2);
        // For example, normal (0,1,0) through (0,5,0) gives -5.
        distance = (-normal.x * point.x + -normal.y * point.y + -normal.z * point.z);
    }

 
}
