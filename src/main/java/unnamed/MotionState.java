/*
 * Holds one ball's position, velocity, acceleration, orientation, speed and active flag.
 */
package unnamed;

public class MotionState
{

		public Vector3 position, velocity, acceleration, orientation;
		public float speed;
		public boolean active;
		final Ball ball;

		public MotionState(Ball ball)
		{
			super();
			this.ball = ball;
			position = new Vector3();
			velocity = new Vector3();
			acceleration = new Vector3();
			orientation = new Vector3();
			speed = 0f;
			active = false;
		}

		/**
		 * Only the vectors are nulled; any later use of them throws.
		 */
		public void clear()
		{
			position = null;
			velocity = null;
			orientation = null;
			acceleration = null;
		}
}
