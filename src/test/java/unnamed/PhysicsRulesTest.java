/*
 * Drives the live page and game server through PageRun and checks the geometry and physics rules
 * directly on the objects the page builds. Most tests start with server team 1, wait so the page
 * can load, then read or change private state through PageRun.field. One test reaches the ball
 * through SkillRulesTest.startSkill instead.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class PhysicsRulesTest
{
    /** Signed distances of a point from the six frustum planes; inside is not negative on any. */
    static void assertInFrustum(boolean inside, ViewCamera camera, Vector3 p)
    {
        // Accumulating with &= means a single negative plane distance makes the point outside.
        boolean in = true;
        for (Plane plane : (Plane[]) PageRun.field(camera, "frustumPlanes"))
            in &= plane.normal.dot(p) + plane.distance >= 0;
        // The failure message carries the point's coordinates, so the point that broke the rule
        // can be read from the report.
        assertEquals(inside, in, p.x + " " + p.y + " " + p.z);
    }

    /** A world point on the ray through a screen pixel, at distance 100 from the camera. */
    static Vector3 at(ViewCamera camera, float x, float y)
    {
        Vector3 p = new Vector3();
        p.copy(camera.projectRay(new Vector3(x, y, 100)));
        return p;
    }

    @Test
    void theCameraFrustumHoldsWhatItsViewportShows() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 2");
            // As built: a 640x480 viewport from the origin, clip distances 25 and 10000.
            ViewCamera camera = GameObject.assets.scene;
            // Pixel (320, 240) is the centre of the 640x480 viewport, and (2, 478) lies two pixels
            // in from its bottom-left corner. x = -40 is left of the screen.
            assertInFrustum(true, camera, at(camera, 320, 240));
            assertInFrustum(true, camera, at(camera, 2, 478));
            assertInFrustum(false, camera, at(camera, -40, 240));
            Vector3 behind = new Vector3();
            // scaleAdd with factor -100 steps back from the camera position against its forward
            // direction, to a point behind the camera.
            Vector3.scaleAdd(camera.position, camera.forward, -100, behind);
            assertInFrustum(false, camera, behind);
            // The new viewport covers x 100..420 and y 50..290. (102, 52) and (418, 288) are two
            // pixels inside opposite corners, and x = 60 is left of it.
            camera.setViewport(100, 50, 320, 240);
            assertInFrustum(true, camera, at(camera, 102, 52));
            assertInFrustum(true, camera, at(camera, 418, 288));
            assertInFrustum(false, camera, at(camera, 60, 170));
        }
    }

    @Test
    void aKickedBallRisesToTheHeightItIsKickedFor() throws Exception
    {
        try (PageRun run = SkillRulesTest.startSkill(386, 370))
        {
            AccuracyChallenge view = (AccuracyChallenge) run.game().currentView;
            BallActor ball = (BallActor) PageRun.field(view, "ball");
            ((ActorGroup[]) PageRun.field(view, "players"))[1].getAt(0).setPosition(-500, 0, 1000);
            AccuracyChallengeTest.untilAiming(run, view);
            view.handleEvent((AccuracyMeter) PageRun.field(view, "accuracyMeter"));
            float start = 0;
            // start keeps the ball height of the last frame before state 9, which is the height
            // the kick starts from.
            while ((Integer) PageRun.field(view, "state") != 9)
            {
                start = ball.getPhysicsVector().y;
                run.run("wait 0.0167");
            }
            float top = start;
            // The climb lasts while vertical velocity is positive; top tracks the highest y seen.
            while (ball.getVelocity().y > 0)
            {
                top = Math.max(top, ball.getPhysicsVector().y);
                run.run("wait 0.0167");
            }
            // The peak must equal the start height plus kickTarget.y, within 0.5.
            assertEquals(start + ((Vector3) PageRun.field(view, "kickTarget")).y, Math.max(top, ball.getPhysicsVector().y), 0.5f);
        }
    }

    @Test
    void aPropPushesAPlayerOutOfItsRadiusOnTheGround() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 2");
            CollidableActor prop = new CollidableActor();
            prop.typeId = 1;
            prop.radius = 20;
            prop.position.set(0, 50, 0);
            Vector3 feet = new Vector3(10, 0, 0);
            // The feet are 10 from the prop centre in XZ. With prop radius 20 and a hit radius of
            // 10 they must end 30 away, and y stays 0.
            assertTrue(prop.checkHit(1, feet, 10));
            assertEquals(30, feet.distanceXZ(prop.position), 0.01f);
            assertEquals(0, feet.y);
        }
    }

    @Test
    void theRangeCheckIsFalseWithoutABall() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 2");
            assertNull(BallActor.getInstance());
            // No BallActor exists at this point, and the range check must answer false.
            assertFalse(new ActorGroup().checkWithinRange());
        }
    }

    @Test
    void theAppletEndsWithAnObjectRegisteredTwice() throws Exception
    {
        // No try-with-resources here, because close is the call being timed.
        PageRun run = new PageRun(1);
        run.run("wait 2");
        ActorGroup group = new ActorGroup();
        GameObject.register(group);
        group.delete();
        // assertTimeoutPreemptively makes a hanging close fail the test instead of blocking the
        // run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), run::close);
    }
}
