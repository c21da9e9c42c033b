package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AffineMatrixTest {
    /**
     * Leaves room for float rounding in sin, cos and square roots.
     */
    private static final float EPS = 1e-5f;

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, EPS, "x");
        assertEquals(y, v.y, EPS, "y");
        assertEquals(z, v.z, EPS, "z");
    }

    @Test
    void rotationAboutYTurnsTheForwardAxisAndKeepsTheBasisOrthonormal() {
        AffineMatrix m = AffineMatrix.identity();
        // rotate() puts sin and cos of the whole angle into the quaternion, so 45 degrees is a
        // quarter turn; this is the rate SoccerPlayer turns at through Actor.rotate.
        m.rotate(0f, 1f, 0f, 45f);
        Vector3 forward = new Vector3(), up = new Vector3(), right = new Vector3();
        m.getZAxis(forward);
        m.getYAxis(up);
        m.getXAxis(right);
        // A quarter turn about +Y moves the Z axis onto +X and the X axis onto -Z, and leaves Y as
        // it was.
        assertVector(1f, 0f, 0f, forward);
        assertVector(0f, 1f, 0f, up);
        assertVector(0f, 0f, -1f, right);

        Vector3 v = new Vector3(0f, 0f, 1f);
        m.transformInPlace(v);
        assertVector(1f, 0f, 0f, v);
    }

    @Test
    void orthonormalizeRescalesTheAxesToUnitLength() {
        // The basis CameraRig builds: right = up x heading and up = heading x right are
        // perpendicular but not unit length until Actor.updateTransform orthonormalizes them.
        Vector3 heading = new Vector3(3f, 0f, 4f);
        Vector3 up = new Vector3(0f, 1f, 0f);
        Vector3 right = new Vector3();
        // right = (0,1,0) x (3,0,4) = (4,0,-3), length 5.
        right.setCross(up, heading);
        // up = (3,0,4) x (4,0,-3) = (0,25,0), length 25. After dividing by 5, 25 and 5 the axes
        // are (0.6,0,0.8), (0,1,0) and (0.8,0,-0.6).
        up.setCross(heading, right);
        Actor actor = new Actor();
        actor.forward.copy(heading);
        actor.up.copy(up);
        actor.right.copy(right);
        actor.updateTransform();

        Vector3 x = new Vector3(), y = new Vector3(), z = new Vector3();
        actor.transform.getXAxis(x);
        actor.transform.getYAxis(y);
        actor.transform.getZAxis(z);
        assertVector(0.6f, 0f, 0.8f, z);
        assertVector(0f, 1f, 0f, y);
        assertVector(0.8f, 0f, -0.6f, x);
        assertEquals(0f, x.dot(y), EPS);
        assertEquals(0f, y.dot(z), EPS);
        assertEquals(0f, z.dot(x), EPS);

        // A skewed basis: each axis comes out unit length (the axes are not made perpendicular).
        AffineMatrix m = AffineMatrix.identity();
        m.setXAxis(new Vector3(2f, 0f, 0f));
        // After normalizing, this axis is (0.707,0.707,0), still 45 degrees from X.
        m.setYAxis(new Vector3(1f, 1f, 0f));
        m.setZAxis(new Vector3(0f, 3f, 4f));
        m.orthonormalize();
        m.getXAxis(x);
        m.getYAxis(y);
        m.getZAxis(z);
        assertEquals(1f, x.length(), EPS);
        assertEquals(1f, y.length(), EPS);
        assertEquals(1f, z.length(), EPS);
        // (0,3,4) has length 5, so it becomes (0,0.6,0.8).
        assertVector(0f, 0.6f, 0.8f, z);
    }
}
