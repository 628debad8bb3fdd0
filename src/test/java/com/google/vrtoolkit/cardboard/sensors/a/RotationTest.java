package com.google.vrtoolkit.cardboard.sensors.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks VectorRotations and RotationVectors against matrices built here from an axis and an angle
 * by Rodrigues' formula.
 */
public class RotationTest {
  /**
   * An absolute tolerance for each matrix or vector entry.
   */
  private static final double EPS = 1e-9;

  private static Vector3d v(double x, double y, double z) {
    Vector3d r = new Vector3d();
    r.set(x, y, z);
    return r;
  }

  /** R = cos I + sin [u]x + (1 - cos) u u^T for the unit axis u = axis / |axis|. */
  private static double[][] rodrigues(double[] axis, double angle) {
    // The axis need not be a unit vector, but it must not be zero: n = 0 would fill u, and so the
    // matrix, with NaN.
    double n = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
    double[] u = {axis[0] / n, axis[1] / n, axis[2] / n};
    double t = 2 * Math.sin(angle / 2) * Math.sin(angle / 2);  // 1 - cos, without cancellation
    double s = Math.sin(angle);
    double[][] k = {{0, -u[2], u[1]}, {u[2], 0, -u[0]}, {-u[1], u[0], 0}};
    double[][] r = new double[3][3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // On the diagonal 1 - t is cos(angle), so at angle 0 (t = 0, s = 0) this builds the
        // identity exactly.
        r[i][j] = (i == j ? 1 - t : 0) + s * k[i][j] + t * u[i] * u[j];
      }
    }
    return r;
  }

  private static Matrix3x3d matrix(double[][] r) {
    Matrix3x3d m = new Matrix3x3d();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        m.set(i, j, r[i][j]);
      }
    }
    return m;
  }

  private static void assertMatrix(double[][] expected, Matrix3x3d actual, double eps) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        assertEquals("(" + i + "," + j + ")", expected[i][j], actual.get(i, j), eps);
      }
    }
  }

  private static double[] apply(Matrix3x3d m, Vector3d x) {
    double[] r = new double[3];
    for (int i = 0; i < 3; i++) {
      // Treats x as a column vector, so the result is m * x.
      r[i] = m.get(i, 0) * x.x + m.get(i, 1) * x.y + m.get(i, 2) * x.z;
    }
    return r;
  }

  @Test
  public void rotationBetweenVectors() {
    VectorRotations e = new VectorRotations();
    Matrix3x3d rot = new Matrix3x3d();

    // start x, end y (scaled): a 90 degree turn about z.
    e.rotationBetween(v(2, 0, 0), v(0, 5, 0), rot);
    assertMatrix(rodrigues(new double[] {0, 0, 1}, Math.PI / 2), rot, EPS);

    // General vectors: the turn about start x end by the angle between them.
    double[] s = {1, 2, 3};
    double[] t = {-2, 0.5, 1};
    e.rotationBetween(v(s[0], s[1], s[2]), v(t[0], t[1], t[2]), rot);
    // This is s x t; with s = (1, 2, 3) and t = (-2, 0.5, 1) it is (0.5, -7, 4.5).
    double[] axis = {s[1] * t[2] - s[2] * t[1], s[2] * t[0] - s[0] * t[2], s[0] * t[1] - s[1] * t[0]};
    // s . t = 2, |s|^2 = 14 and |t|^2 = 5.25, so the angle is acos(2 / sqrt(73.5)).
    double angle = Math.acos((s[0] * t[0] + s[1] * t[1] + s[2] * t[2])
        / Math.sqrt((1 + 4 + 9) * (4 + 0.25 + 1)));
    assertMatrix(rodrigues(axis, angle), rot, EPS);

    // Parallel: identity.
    e.rotationBetween(v(1, 2, 3), v(2, 4, 6), rot);
    // Tolerance 0, because parallel vectors, even when scaled, must give the exact identity.
    assertMatrix(rodrigues(new double[] {1, 0, 0}, 0), rot, 0);

    // Opposite: a 180 degree turn about some axis perpendicular to start, so start goes to -start
    // and the matrix is orthogonal and symmetric.
    for (Vector3d start : new Vector3d[] {v(1, 2, 3), v(0, 0, 4), v(5, -1, 0.5)}) {
      Vector3d end = v(-start.x, -start.y, -start.z);
      e.rotationBetween(start, end, rot);
      double[] out = apply(rot, start);
      assertEquals(end.x, out[0], EPS);
      assertEquals(end.y, out[1], EPS);
      assertEquals(end.z, out[2], EPS);
      double trace = rot.get(0, 0) + rot.get(1, 1) + rot.get(2, 2);
      assertEquals(-1.0, trace, EPS);  // 1 + 2 cos(pi)
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          assertEquals(rot.get(j, i), rot.get(i, j), EPS);
          double dot = 0;
          for (int k = 0; k < 3; k++) {
            // This sums column i times column j, which is entry (i, j) of R^T R; it must be the
            // identity for R to be orthogonal.
            dot += rot.get(k, i) * rot.get(k, j);
          }
          assertEquals(i == j ? 1.0 : 0.0, dot, EPS);
        }
      }
    }
  }

  @Test
  public void axisAngleOfMatrix() {
    VectorRotations e = new VectorRotations();
    // Length 7; near 180 degrees its largest, negative component picks the row, whose sign must
    // then be turned.
    double[] axis = {2, 3, -6};
    // Small (asin branch), middle (acos branch) and near-180-degree (symmetric part) angles.
    for (double angle : new double[] {0.01, 1.2, Math.PI - 1e-4}) {
      Vector3d out = new Vector3d();
      e.toRotationVector(matrix(rodrigues(axis, angle)), out);
      // The expected rotation vector is the unit axis (2, 3, -6) / 7 times the angle; at 1.2 it is
      // about (0.342857, 0.514286, -1.028571).
      assertEquals(2 * angle / 7, out.x, 1e-9);
      assertEquals(3 * angle / 7, out.y, 1e-9);
      assertEquals(-6 * angle / 7, out.z, 1e-9);
    }
    // Identity gives the zero vector.
    Vector3d out = v(9, 9, 9);
    e.toRotationVector(matrix(rodrigues(axis, 0)), out);
    assertEquals(0.0, out.length(), 0);
  }

  @Test
  public void matrixOfRotationVector() {
    double[] axis = {2, 3, -6};  // length 7
    // Tiny (first series term), small (two series terms) and ordinary angles; the tolerance is
    // tight enough that a dropped series term shows.
    for (double angle : new double[] {9e-5, 9e-4, 0.7, 3.0}) {
      Matrix3x3d rot = new Matrix3x3d();
      // The vector is the unit axis times the angle, so its length is the angle itself.
      RotationVectors.toMatrix(v(axis[0] * angle / 7, axis[1] * angle / 7, axis[2] * angle / 7), rot);
      assertMatrix(rodrigues(axis, angle), rot, 2e-15);
    }
  }
}
