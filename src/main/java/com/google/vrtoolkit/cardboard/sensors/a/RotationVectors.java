package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * Builds a rotation matrix from a rotation vector whose direction is the axis of rotation and
 * whose length is the angle of rotation.
 */
public final class RotationVectors {
  /**
   * Every entry of outRot is written, so it need not be cleared; rotVec is only read.
   */
  public static void toMatrix(Vector3d rotVec, Matrix3x3d outRot) {
    // Obtain the squared rotation angle.
    double magnitude2 = Vector3d.dot(rotVec, rotVec);
    // For very small angles the matrix is close to identity.
    double c1, c2;
    // Below 1e-8, sin(angle) / angle uses only the first series term and (1 - cos) / angle^2 is
    // taken as 0.5.
    if (magnitude2 < 1e-8d) {
      // 0.1666666716337204 is about 1/6: sin(x) / x is about 1 - x^2 / 6.
      c1 = 1.0d - magnitude2 * 0.1666666716337204d;
      c2 = 0.5d;
    } else  {
      double magnitude = Math.sqrt(magnitude2);
      // Below 1e-6, the next series term is kept, since 1 - cos would lose most of its digits in
      // direct evaluation.
      if (magnitude2 < 1e-6d) {
        // Series approximations of sin(angle) / angle and (1 - cos(angle)) / angle^2.
        double sixth = magnitude2 * 0.1666666716337204d;
        c1 = 1.0d - sixth * (1.0d - sixth);
        // 0.0416666679084301 is about 1/24: (1 - cos(x)) / x^2 is about 1/2 - x^2 / 24.
        c2 = 0.5d - 0.0416666679084301d * magnitude2;
      } else  {
        double invMagnitude = 1.0d / magnitude;
        c1 = Math.sin(magnitude) * invMagnitude;
        // For angle pi this gives sin(pi) / pi = 0 and 2 / pi^2, the 180 degree rotation.
        c2 = invMagnitude * invMagnitude * (1.0d - Math.cos(magnitude));
      }
    }
    // rotVec is used unnormalized, which is why c1 and c2 are divided by the angle and its square.
    rodrigues(rotVec, c1, c2, outRot);
  }


  /**
   * Fills outMat with I + sin * [vec]x + t * [vec]x^2, where [vec]x is the cross product
   * matrix of vec.
   */
  static void rodrigues(Vector3d vec, double sin, double t, Matrix3x3d outMat) {
    // For a unit axis scaled by the angle this is the Rodrigues formula, with sin and t already
    // divided by the angle and its square.
    final double xx = vec.x * vec.x;
    final double yy = vec.y * vec.y;
    final double zz = vec.z * vec.z;
    outMat.set(0, 0, 1.0d - t * (yy + zz));
    outMat.set(1, 1, 1.0d - t * (zz + xx));
    outMat.set(2, 2, 1.0d - t * (xx + yy));

    // Example: vec (0, 0, pi/2) gives sin = 2/pi and t = 4/pi^2, so s = 1, (0,1) = -1, (1,0) = 1
    // and (0,0) = (1,1) = 0: a quarter turn about z.
    double s = sin * vec.z;
    double i = vec.x * vec.y * t;
    outMat.set(0, 1, i - s);
    outMat.set(1, 0, i + s);

    s = sin * vec.y;
    i = vec.x * vec.z * t;
    outMat.set(0, 2, i + s);
    outMat.set(2, 0, i - s);

    s = sin * vec.x;
    i = vec.y * vec.z * t;
    outMat.set(1, 2, i - s);
    outMat.set(2, 1, i + s);
  }
}
