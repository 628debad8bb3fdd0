package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * A 3x3 matrix of doubles.
 */
public final class Matrix3x3d {
  /**
   * The entries, row after row: entry (row, col) is at 3 * row + col.
   */
  private final double[] m = new double[9];

  public Matrix3x3d() {}

  /**
   * Sets the matrix to identity.
   */
  public final void setIdentity() {
    for (int i = 0; i < 9; i++) {
      // Indices 0, 4 and 8 are the diagonal, the only ones with i % 4 == 0.
      this.m[i] = i % 4 == 0 ? 1.0d : 0.0d;
    }
  }

  /**
   * Sets column col to the vector v.
   */
  public final void setColumn(int col, Vector3d v) {
    this.m[col] = v.x;
    this.m[3 + col] = v.y;
    this.m[6 + col] = v.z;
  }

  /**
   * Transposes the matrix in place.
   */
  public final void transpose() {
    // Swaps the pairs (0,1)/(1,0), (0,2)/(2,0) and (1,2)/(2,1); the diagonal stays where it is.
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
  public final double get(int row, int col) {
    return this.m[3 * row + col];
  }

  /**
   * Sets the entry at (row, col) to v.
   */
  public final void set(int row, int col, double v) {
    this.m[3 * row + col] = v;
  }

  /**
   * Sets out to the product a * b; out must be neither a nor b.
   */
  public static void mult(Matrix3x3d a, Matrix3x3d b, Matrix3x3d out) {
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        // Entries of out are written while a and b are still read, so out shared with a or b
        // corrupts the product.
        out.m[3 * row + col] = a.get(row, 0) * b.get(0, col) + a.get(row, 1) * b.get(1, col)
            + a.get(row, 2) * b.get(2, col);
      }
    }
  }
}
