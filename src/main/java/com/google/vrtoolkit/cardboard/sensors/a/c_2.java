package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * A 3x3 matrix of doubles.
 */
public final class c_2 {
  /**
   * The entries, row after row: entry (row, col) is at 3 * row + col.
   */
  private final double[] m = new double[9];

  public c_2() {}

  /**
   * Sets the matrix to identity.
   */
  public final void b() {
    for (int i = 0; i < 9; i++) {
      this.m[i] = i % 4 == 0 ? 1.0d : 0.0d;
    }
  }

  /**
   * Sets column col to the vector v.
   */
  public final void a(int col, g v) {
    this.m[col] = v.a;
    this.m[3 + col] = v.b;
    this.m[6 + col] = v.c;
  }

  /**
   * Transposes the matrix in place.
   */
  public final void c() {
    double t = this.m[1];
    this.m[1] = this.m[3];
    this.m[3] = t;
    t = this.m[2];
    this.m[2] = this.m[6];
    this.m[6] = t;
    t = this.m[5];
    this.m[5] = this.m[7];
    this.m[7] = t;
  }

  /**
   * Returns the entry at (row, col).
   */
  public final double d(int row, int col) {
    return this.m[3 * row + col];
  }

  /**
   * Sets the entry at (row, col) to v.
   */
  public final void a(int row, int col, double v) {
    this.m[3 * row + col] = v;
  }

  /**
   * Sets out to the product a * b; out must be neither a nor b.
   */
  public static void b(c_2 a, c_2 b, c_2 out) {
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        out.m[3 * row + col] = a.d(row, 0) * b.d(0, col) + a.d(row, 1) * b.d(1, col)
            + a.d(row, 2) * b.d(2, col);
      }
    }
  }
}
