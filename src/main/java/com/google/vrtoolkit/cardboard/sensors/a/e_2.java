package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * Rotations between two vectors, operating on doubles.
 */
public final class e_2 {
  /**
   * These scratch vectors and matrices are reused on every call, so one instance must not be used
   * from two threads at once.
   */
  private g cJ = new g();
  private g cK = new g();
  private g bF = new g();
  private g bB = new g();
  private g bC = new g();
  private c_2 bM = new c_2();
  private c_2 bN = new c_2();
  private g cL = new g();
  private g cM = new g();

  public e_2() {}

  /**
   * Computes the rotation matrix that rotates start onto end.
   */
  public final void a(g start, g end, c_2 rot) {
    // Calculate the axis of rotation, which is the cross product of start and end vectors. As a
    // side effect, we also get the sine of the angle as the length of the resulting vector.
    g.c(start, end, this.cK);
    // A zero cross product means start and end are parallel or opposite; the frame construction
    // below would divide by a zero length.
    if (this.cK.c() == 0.0d) {
      if (g.a(start, end) >= 0.0d) {
        // The vectors are parallel. Set rotation to identity.
        rot.b();
      } else {
        // The vectors are parallel but opposite. Rotate 180 around some perpendicular
        // vector.
        g.b(start, this.bC);
        // The 180 degree case needs any axis perpendicular to start, because every such axis maps
        // start onto its negation.
        a(this.bC, rot);
      }
    } else {
      this.bF.a(start);
      this.bB.a(end);

      // Axis and both vectors must be unit length so that each frame is orthonormal and its
      // transpose is its inverse.
      this.cK.b();
      this.bF.b();
      this.bB.b();

      // Construct the orthonormal frame [start, axis, axis x start].
      c_2 startMat = this.bM;
      startMat.a(0, this.bF);
      startMat.a(1, this.cK);
      g.c(this.cK, this.bF, this.cJ);
      startMat.a(2, this.cJ);

      // Construct the orthonormal frame [end, axis, axis x end].
      c_2 endMat = this.bN;
      endMat.a(0, this.bB);
      endMat.a(1, this.cK);
      g.c(this.cK, this.bB, this.cJ);
      endMat.a(2, this.cJ);

      // The rotation maps the start frame onto the end frame: end * start^T.
      startMat.c();
      c_2.b(endMat, startMat, rot);
    }
  }

  /**
   * Computes the rotation matrix that rotates around a given vector by 180 degrees. The given
   * vector must be perpendicular to the initial and final vectors of the rotation.
   */
  private void a(g perpVector, c_2 outPerpRotation) {
    this.cM.a(perpVector);

    // Scale the axis to length pi to get a 180 degree rotation.
    this.cM.a(Math.PI / this.cM.c());

    double a = 0.0d;  // sin(pi)
    // With angle pi, (1 - cos(pi)) / pi^2 = 2 / pi^2, about 0.2026.
    double ia = 0.20264236728467558d;  // (1 - cos(pi)) / pi^2
    a(this.cM, a, ia, outPerpRotation);
  }

  /**
   * Estimate the axis of rotation and angle of rotation from a given rotation matrix.
   *
   * @param rotation the given rotation matrix.
   * @param outAxisAngle the rotation-vector where direction represents the axis of rotation and
   *        length represents the angle of rotation in radians.
   */
  public final void a(c_2 rotation, g outAxisAngle) {
    // The trace is the sum of the diagonal elements.
    double trace = rotation.d(0, 0) + rotation.d(1, 1) + rotation.d(2, 2);

    // Cos(angle) = (trace - 1) / 2
    final double angle = 0.5d * (trace - 1.0d);

    // These half differences are the antisymmetric part of the matrix, which equals sin(angle)
    // times the unit axis.
    outAxisAngle.a((rotation.d(2, 1) - rotation.d(1, 2)) / 2.0d,
        (rotation.d(0, 2) - rotation.d(2, 0)) / 2.0d,
        (rotation.d(1, 0) - rotation.d(0, 1)) / 2.0d);

    // Length of the antisymmetric part, which is sin(angle).
    final double x = outAxisAngle.c();

    // Above cos = 0.7071 (angle under 45 degrees), asin of the sine is better conditioned than
    // acos of the cosine.
    if (angle > 0.7071067811865476d) {
      if (x > 0.0d) {
        // Scaling by asin(x) / x keeps the direction and sets the length to the angle; with x == 0
        // the vector stays zero.
        outAxisAngle.a(Math.asin(x) / x);
      }
      // else: the rotation is identity.
    } else if (angle > -0.7071067811865476d) {
      // Between 45 and 135 degrees, acos is well conditioned and x is far enough from zero to
      // divide by.
      final double a = Math.acos(angle);
      outAxisAngle.a(a / x);
    } else  {
      // When angle is close to pi, sin(angle) is very close to 0.
      final double a = Math.PI - Math.asin(x);

      // Find the biggest diagonal value of rotation.
      final double dXX = rotation.d(0, 0) - angle;
      // Near pi the antisymmetric part vanishes, so the axis is read from the symmetric part;
      // subtracting cos leaves (1 - cos) times the squared axis components.
      final double dYY = rotation.d(1, 1) - angle;
      final double dZZ = rotation.d(2, 2) - angle;

      final g axis = this.cL;
      // Using the row with the largest diagonal term keeps the axis estimate away from a near-zero
      // vector.
      if (dXX * dXX > dYY * dYY && dXX * dXX > dZZ * dZZ) {  // dXX is biggest.
        axis.a(dXX, (rotation.d(1, 0) + rotation.d(0, 1)) / 2.0d,
            (rotation.d(0, 2) + rotation.d(2, 0)) / 2.0d);
      } else if (dYY * dYY > dZZ * dZZ) {  // dYY is biggest.
        axis.a((rotation.d(1, 0) + rotation.d(0, 1)) / 2.0d, dYY,
            (rotation.d(2, 1) + rotation.d(1, 2)) / 2.0d);
      } else  { // dZZ is biggest.
        axis.a((rotation.d(0, 2) + rotation.d(2, 0)) / 2.0d,
            (rotation.d(2, 1) + rotation.d(1, 2)) / 2.0d, dZZ);
      }

      // Due to ambiguity, axis and outAxisAngle could point to different directions. Adjust
      // if needed.
      if (g.a(axis, outAxisAngle) < 0.0d) {
        // The symmetric part fixes the axis only up to sign; the antisymmetric part, though small,
        // picks the sign.
        axis.a(-1.0d);
      }
      axis.b();
      axis.a(a);
      outAxisAngle.a(axis);
    }
  }

  /**
   * Fills outMat with I + sin * [vec]x + t * [vec]x^2, where [vec]x is the cross product
   * matrix of vec.
   */
  private static void a(g vec, double sin, double t, c_2 outMat) {
    // For a unit axis scaled by the angle this is the Rodrigues formula, with sin and t already
    // divided by the angle and its square.
    final double xx = vec.a * vec.a;
    final double yy = vec.b * vec.b;
    final double zz = vec.c * vec.c;
    outMat.a(0, 0, 1.0d - t * (yy + zz));
    outMat.a(1, 1, 1.0d - t * (zz + xx));
    outMat.a(2, 2, 1.0d - t * (xx + yy));

    double s = sin * vec.c;
    double i = vec.a * vec.b * t;
    outMat.a(0, 1, i - s);
    outMat.a(1, 0, i + s);

    s = sin * vec.b;
    i = vec.a * vec.c * t;
    outMat.a(0, 2, i + s);
    outMat.a(2, 0, i - s);

    s = sin * vec.a;
    i = vec.b * vec.c * t;
    outMat.a(1, 2, i - s);
    outMat.a(2, 1, i + s);
  }
}
