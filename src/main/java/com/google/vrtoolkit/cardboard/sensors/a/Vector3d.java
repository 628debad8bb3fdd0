package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * A 3-vector of doubles.
 */
public final class Vector3d {
  public double x;
  public double y;
  public double z;

  public Vector3d() {}

  /**
   * Sets the components.
   */
  public final void set(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Copies the components of other.
   */
  public final void set(Vector3d other) {
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
  }

  /**
   * Multiplies every component by s.
   */
  public final void scale(double s) {
    this.x *= s;
    this.y *= s;
    this.z *= s;
  }

  /**
   * Scales the vector to unit length.
   */
  public final void normalize() {
    // A zero vector gives a scale of 1/0, infinity, and NaN components, so the vector must be
    // nonzero.
    scale(1.0d / length());
  }

  /**
   * Returns the length.
   */
  public final double length() {
    return Math.sqrt(dot(this, this));
  }

  /**
   * Returns the dot product of v and w.
   */
  public static double dot(Vector3d v, Vector3d w) {
    return v.x * w.x + v.y * w.y + v.z * w.z;
  }

  /**
   * Sets out to the cross product v x w.
   */
  public static void cross(Vector3d v, Vector3d w, Vector3d out) {
    // All three components are computed before set writes them, so out may be v or w.
    out.set(v.y * w.z - v.z * w.y, v.z * w.x - v.x * w.z, v.x * w.y - v.y * w.x);
  }

  /**
   * Sets out to a vector perpendicular to v: the cross product of v with the unit axis along which
   * v has its smallest component, so the result is zero only when v is.
   */
  public static void perpendicular(Vector3d v, Vector3d out) {
    double x = Math.abs(v.x);
    double y = Math.abs(v.y);
    double z = Math.abs(v.z);
    // On equal sizes, x wins over y and y over z.
    if (x <= y && x <= z) {
      // Example: v (1, 0, 0) takes the y branch and gives (0, 0, 1), whose dot product with v is
      // 0.
      out.set(0.0d, v.z, -v.y);  // v x (1, 0, 0)
    } else if (y <= z) {
      out.set(-v.z, 0.0d, v.x);  // v x (0, 1, 0)
    } else {
      out.set(v.y, -v.x, 0.0d);  // v x (0, 0, 1)
    }
  }
}
