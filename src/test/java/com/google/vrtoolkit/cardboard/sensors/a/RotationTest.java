package com.google.vrtoolkit.cardboard.sensors.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks e_2 and f_2 against matrices built here from an axis and an angle by Rodrigues' formula.
 */
public class RotationTest {
  private static final double EPS = 1e-9;

  private static g v(double x, double y, double z) {
    g r = new g();
    r.a(x, y, z);
    return r;
  }

  /** R = cos I + sin [u]x + (1 - cos) u u^T for the unit axis u = axis / |axis|. */
  private static double[][] rodrigues(double[] axis, double angle) {
    double n = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
    double[] u = {axis[0] / n, axis[1] / n, axis[2] / n};
    double t = 2 * Math.sin(angle / 2) * Math.sin(angle / 2);  // 1 - cos, without cancellation
    double s = Math.sin(angle);
    double[][] k = {{0, -u[2], u[1]}, {u[2], 0, -u[0]}, {-u[1], u[0], 0}};
    double[][] r = new double[3][3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        r[i][j] = (i == j ? 1 - t : 0) + s * k[i][j] + t * u[i] * u[j];
      }
    }
    return r;
  }

  private static c_2 matrix(double[][] r) {
    c_2 m = new c_2();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        m.a(i, j, r[i][j]);
      }
    }
    return m;
  }

  private static void assertMatrix(double[][] expected, c_2 actual, double eps) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        assertEquals("(" + i + "," + j + ")", expected[i][j], actual.d(i, j), eps);
      }
    }
  }

  private static double[] apply(c_2 m, g x) {
    double[] r = new double[3];
    for (int i = 0; i < 3; i++) {
      r[i] = m.d(i, 0) * x.a + m.d(i, 1) * x.b + m.d(i, 2) * x.c;
    }
    return r;
  }

  @Test
  public void rotationBetweenVectors() {
    e_2 e = new e_2();
    c_2 rot = new c_2();

    // start x, end y (scaled): a 90 degree turn about z.
    e.a(v(2, 0, 0), v(0, 5, 0), rot);
    assertMatrix(rodrigues(new double[] {0, 0, 1}, Math.PI / 2), rot, EPS);

    // General vectors: the turn about start x end by the angle between them.
    double[] s = {1, 2, 3};
    double[] t = {-2, 0.5, 1};
    e.a(v(s[0], s[1], s[2]), v(t[0], t[1], t[2]), rot);
    double[] axis = {s[1] * t[2] - s[2] * t[1], s[2] * t[0] - s[0] * t[2], s[0] * t[1] - s[1] * t[0]};
    double angle = Math.acos((s[0] * t[0] + s[1] * t[1] + s[2] * t[2])
        / Math.sqrt((1 + 4 + 9) * (4 + 0.25 + 1)));
    assertMatrix(rodrigues(axis, angle), rot, EPS);

    // Parallel: identity.
    e.a(v(1, 2, 3), v(2, 4, 6), rot);
    assertMatrix(rodrigues(new double[] {1, 0, 0}, 0), rot, 0);

    // Opposite: a 180 degree turn about some axis perpendicular to start, so start goes to -start
    // and the matrix is orthogonal and symmetric.
    for (g start : new g[] {v(1, 2, 3), v(0, 0, 4), v(5, -1, 0.5)}) {
      g end = v(-start.a, -start.b, -start.c);
      e.a(start, end, rot);
      double[] out = apply(rot, start);
      assertEquals(end.a, out[0], EPS);
      assertEquals(end.b, out[1], EPS);
      assertEquals(end.c, out[2], EPS);
      double trace = rot.d(0, 0) + rot.d(1, 1) + rot.d(2, 2);
      assertEquals(-1.0, trace, EPS);  // 1 + 2 cos(pi)
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          assertEquals(rot.d(j, i), rot.d(i, j), EPS);
          double dot = 0;
          for (int k = 0; k < 3; k++) {
            dot += rot.d(k, i) * rot.d(k, j);
          }
          assertEquals(i == j ? 1.0 : 0.0, dot, EPS);
        }
      }
    }
  }

  @Test
  public void axisAngleOfMatrix() {
    e_2 e = new e_2();
    // Length 7; near 180 degrees its largest, negative component picks the row, whose sign must
    // then be turned.
    double[] axis = {2, 3, -6};
    // Small (asin branch), middle (acos branch) and near-180-degree (symmetric part) angles.
    for (double angle : new double[] {0.01, 1.2, Math.PI - 1e-4}) {
      g out = new g();
      e.a(matrix(rodrigues(axis, angle)), out);
      assertEquals(2 * angle / 7, out.a, 1e-9);
      assertEquals(3 * angle / 7, out.b, 1e-9);
      assertEquals(-6 * angle / 7, out.c, 1e-9);
    }
    // Identity gives the zero vector.
    g out = v(9, 9, 9);
    e.a(matrix(rodrigues(axis, 0)), out);
    assertEquals(0.0, out.c(), 0);
  }

  @Test
  public void matrixOfRotationVector() {
    double[] axis = {2, 3, -6};  // length 7
    // Tiny (first series term), small (two series terms) and ordinary angles; the tolerance is
    // tight enough that a dropped series term shows.
    for (double angle : new double[] {9e-5, 9e-4, 0.7, 3.0}) {
      c_2 rot = new c_2();
      f_2.a(v(axis[0] * angle / 7, axis[1] * angle / 7, axis[2] * angle / 7), rot);
      assertMatrix(rodrigues(axis, angle), rot, 2e-15);
    }
  }
}
