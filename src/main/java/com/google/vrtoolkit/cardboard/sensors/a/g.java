package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * A 3-vector of doubles.
 */
public final class g {
  public double a;
  public double b;
  public double c;

  public g() {}

  /**
   * Sets the components.
   */
  public final void a(double x, double y, double z) {
    this.a = x;
    this.b = y;
    this.c = z;
  }

  /**
   * Copies the components of other.
   */
  public final void a(g other) {
    this.a = other.a;
    this.b = other.b;
    this.c = other.c;
  }

  /**
   * Multiplies every component by s.
   */
  public final void a(double s) {
    this.a *= s;
    this.b *= s;
    this.c *= s;
  }

  /**
   * Scales the vector to unit length.
   */
  public final void b() {
    a(1.0d / c());
  }

  /**
   * Returns the length.
   */
  public final double c() {
    return Math.sqrt(a(this, this));
  }

  /**
   * Returns the dot product of v and w.
   */
  public static double a(g v, g w) {
    return v.a * w.a + v.b * w.b + v.c * w.c;
  }

  /**
   * Sets out to the cross product v x w.
   */
  public static void c(g v, g w, g out) {
    out.a(v.b * w.c - v.c * w.b, v.c * w.a - v.a * w.c, v.a * w.b - v.b * w.a);
  }

  /**
   * Sets out to a vector perpendicular to v: the cross product of v with the unit axis along which
   * v has its smallest component, so the result is zero only when v is.
   */
  public static void b(g v, g out) {
    double x = Math.abs(v.a);
    double y = Math.abs(v.b);
    double z = Math.abs(v.c);
    if (x <= y && x <= z) {
      out.a(0.0d, v.c, -v.b);  // v x (1, 0, 0)
    } else if (y <= z) {
      out.a(-v.c, 0.0d, v.a);  // v x (0, 1, 0)
    } else {
      out.a(v.b, -v.a, 0.0d);  // v x (0, 0, 1)
    }
  }
}
