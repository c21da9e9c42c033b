/*
 * A mutable three-component float vector that implements the driver's WTVector3D. Most operations
 * change this vector in place, while the static difference, scaleAdd and differenceNormalized
 * write their result into a target vector.
 */
package unnamed;

import java.io.Serializable;

import oblario.webdriver.WTVector3D;

public final class Vector3 implements Serializable, WTVector3D
{
  public float x, y, z;

  public final float getY()
  {
    return y;
  }

  public final void subtract(Vector3 a)
  {
    x -= a.x;
    y -= a.y;
    z -= a.z; 
  }

  public final void scale(float scale) 
  {
    x *= scale;
    y *= scale;
    z *= scale;
  }

  public final void setY(float y)
  {
    this.y = y;
  }

  public final float getX()
  {
    return x;
  }

  public final void setX(float x)
  {
    this.x = x;
  }

  /**
   * Each component reads only the same components of a and b, so t may be the same object as a or
   * b.
   */
  public static final void difference(Vector3 a, Vector3 b, Vector3 t)
  {
    t.x = a.x - b.x;
    t.y = a.y - b.y;
    t.z = a.z - b.z;
  }

  public final void set(float nx, float ny, float nz)
  {
    x = nx;
    y = ny;
    z = nz;
  }

  public Vector3()
  {
    x = y = z = 0;
  }

  public final float getZ()
  {
    return z;
  }

  public final void setZ(float z)
  {
    this.z = z;
  }

  public final void add(Vector3 a)
  {
    x += a.x;
    y += a.y;
    z += a.z;
  }

  public final void divide(float scalar)
  {
    // Dividing by zero leaves the vector unchanged, so normalize or setLength on a zero vector
    // keeps it at zero.
    if(scalar == 0) return;
    x /= scalar;
    y /= scalar;
    z /= scalar;
  
  }

  public final void addScaled(Vector3 a, float s)
  {
    x += a.x * s;
    y += a.y * s;
    z += a.z * s;
  }

  public final float distanceXZ(Vector3 v)
  {
    // Ignores y. For example, (0,5,0) to (3,-2,4) gives 5.
    return (float) Math.sqrt((v.x - x) * (v.x - x) + (v.z - z) * (v.z - z));  
  }

  public final void setZero()
  {
    x = y = z = 0;
  }

  public final void copy(Vector3 a)
  {
    x = a.x;
    y = a.y;
    z = a.z;
  }

  public final float dot(Vector3 a)
  {
    return (x * a.x + y * a.y + z * a.z);  
  }

  public final void copyFrom(WTVector3D v)
  {
    x = v.getX();
    y = v.getY();
    z = v.getZ();
  }
  
  public static final void scaleAdd(Vector3 a, Vector3 b, float scalar, Vector3 t)
  {
    t.x = a.x + (b.x * scalar);
    t.y = a.y + (b.y * scalar);
    t.z = a.z + (b.z * scalar);
  }

  public final float distance(Vector3 v)
  {
    return (float) Math.sqrt((v.x - x) * (v.x - x) + (v.y - y) * (v.y - y) + (v.z - z) * (v.z - z));  
  }

  public final void setCross(Vector3 a, Vector3 b)
  {
      // This vector must not be a or b, because x and y are overwritten before the z line reads
      // them. For example, (1,0,0) × (0,1,0) gives (0,0,1).
      x = (a.y * b.z) - (a.z * b.y);
      y = (a.z * b.x) - (a.x * b.z);
      z = (a.x * b.y) - (a.y * b.x);
  }

  public final void normalize()
  {
    divide(length());
  }

  public final float angleTo(Vector3 v)
  {
   // The result is in radians from 0 to π; a zero-length vector on either side gives 0/0 and so
   // NaN.
   return (float) Math.acos(dot(v) / (length() * v.length()));
  }

  public final void rotateY(float degrees)
  {
    // Degrees are converted to radians and y is left alone. For example, 90 degrees turns (1,0,0)
    // into (0,0,-1).
    degrees *= ((float) Math.PI / 180.0f);

    float tX = x, tZ = z;
    float st = (float) Math.sin(degrees);
	  float ct = (float) Math.cos(degrees);

	  x = (tX * ct) + (tZ * st);
    z = (tZ * ct) - (tX * st);
  }

  public final float length()
  {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  public final String toString()
  {
    StringBuffer buf = new StringBuffer(32);
    buf.append("( ");
    buf.append(x);
    buf.append(", ");
    buf.append(y);
    buf.append(", ");
    buf.append(z);
    buf.append(" )");
    return buf.toString();
  }

  public final void setLength(float length)
  {
    normalize();
    scale(length);
  }

  /**
   * Alias-safe like difference, so c may be a or b; equal a and b give a zero vector, which
   * normalize leaves at zero.
   */
  public final static void differenceNormalized(Vector3 a, Vector3 b, Vector3 c)
  {
    c.x = a.x - b.x;
    c.y = a.y - b.y;
    c.z = a.z - b.z;
    c.normalize();
  }

  public Vector3(float x, float y, float z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
