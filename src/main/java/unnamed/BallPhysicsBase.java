/*
 * Motion state tied to one Ball, keeping that ball and a radius starting at zero.
 */
package unnamed;

public class BallPhysicsBase extends MotionState {
    public float radius;
    final Ball ball;

    public BallPhysicsBase(Ball ball) {
        super(ball);
        this.ball = ball;
        ball.getClass();
        radius = 0.0F;
    }

    public final void clear() {
        super.clear();
    }
}
