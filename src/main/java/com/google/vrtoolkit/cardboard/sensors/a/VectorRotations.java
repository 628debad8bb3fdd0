package com.google.vrtoolkit.cardboard.sensors.a;

/**
 * Rotations between two vectors, operating on doubles.
 */
public final class VectorRotations {
  /**
   * These scratch vectors and matrices are reused on every call, so one instance must not be used
   * from two threads at once.
   */
  private Vector3d frameColumn = new Vector3d();
  private Vector3d axis = new Vector3d();
  private Vector3d startUnit = new Vector3d();
  private Vector3d endUnit = new Vector3d();
  private Vector3d perpendicular = new Vector3d();
  private Matrix3x3d startFrame = new Matrix3x3d();
  private Matrix3x3d endFrame = new Matrix3x3d();
  private Vector3d nearPiAxis = new Vector3d();
  private Vector3d halfTurn = new Vector3d();

  public VectorRotations() {}

  /**
   * Computes the rotation matrix that rotates start onto end.
   */
  public final void rotationBetween(Vector3d start, Vector3d end, Matrix3x3d rot) {
    // Calculate the axis of rotation, which is the cross product of start and end vectors. As a
    // side effect, we also get the sine of the angle as the length of the resulting vector.
    Vector3d.cross(start, end, this.axis);
    // A zero cross product means start and end are parallel or opposite; the frame construction
    // below would divide by a zero length.
    if (this.axis.length() == 0.0d) {
      // A zero start or end also ends up here, with dot 0, and gets the identity.
      if (Vector3d.dot(start, end) >= 0.0d) {
        // The vectors are parallel. Set rotation to identity.
        rot.setIdentity();
      } else {
        // The vectors are parallel but opposite. Rotate 180 around some perpendicular
        // vector.
        Vector3d.perpendicular(start, this.perpendicular);
        // The 180 degree case needs any axis perpendicular to start, because every such axis maps
        // start onto its negation.
        halfTurnAbout(this.perpendicular, rot);
      }
    } else {
      // The copies keep the normalizing below from changing the caller's start and end.
      this.startUnit.set(start);
      this.endUnit.set(end);

      // Axis and both vectors must be unit length so that each frame is orthonormal and its
      // transpose is its inverse.
      this.axis.normalize();
      // start and end are nonzero here because their cross product is, so none of these divides by
      // zero.
      this.startUnit.normalize();
      this.endUnit.normalize();

      // Construct the orthonormal frame [start, axis, axis x start].
      this.startFrame.setColumn(0, this.startUnit);
      this.startFrame.setColumn(1, this.axis);
      // axis is a unit vector perpendicular to startUnit, so their cross product is also a unit
      // vector and the three columns are orthonormal.
      Vector3d.cross(this.axis, this.startUnit, this.frameColumn);
      this.startFrame.setColumn(2, this.frameColumn);

      // Construct the orthonormal frame [end, axis, axis x end].
      this.endFrame.setColumn(0, this.endUnit);
      this.endFrame.setColumn(1, this.axis);
      Vector3d.cross(this.axis, this.endUnit, this.frameColumn);
      this.endFrame.setColumn(2, this.frameColumn);

      // The rotation maps the start frame onto the end frame: end * start^T.
      this.startFrame.transpose();
      Matrix3x3d.mult(this.endFrame, this.startFrame, rot);
    }
  }

  /**
   * Computes the rotation matrix that rotates around a given vector by 180 degrees. The given
   * vector must be perpendicular to the initial and final vectors of the rotation.
   */
  private void halfTurnAbout(Vector3d perpVector, Matrix3x3d outPerpRotation) {
    // perpVector is never zero here: perpendicular returns zero only for a zero start, and a zero
    // start takes the identity branch.
    this.halfTurn.set(perpVector);

    // Scale the axis to length pi to get a 180 degree rotation.
    this.halfTurn.scale(Math.PI / this.halfTurn.length());

    double sin = 0.0d;  // sin(pi)
    // With angle pi, (1 - cos(pi)) / pi^2 = 2 / pi^2, about 0.2026.
    double ia = 0.20264236728467558d;  // (1 - cos(pi)) / pi^2
    // With sin 0 this is I + (2/pi^2) [v]x^2; for the axis (0, 0, pi) that gives diag(-1, -1, 1).
    RotationVectors.rodrigues(this.halfTurn, sin, ia, outPerpRotation);
  }

  /**
   * Estimate the axis of rotation and angle of rotation from a given rotation matrix.
   *
   * @param rotation the given rotation matrix.
   * @param outAxisAngle the rotation-vector where direction represents the axis of rotation and
   *        length represents the angle of rotation in radians.
   */
  public final void toRotationVector(Matrix3x3d rotation, Vector3d outAxisAngle) {
    // The trace is the sum of the diagonal elements.
    double trace = rotation.get(0, 0) + rotation.get(1, 1) + rotation.get(2, 2);

    // Cos(angle) = (trace - 1) / 2
    final double cos = 0.5d * (trace - 1.0d);

    // These half differences are the antisymmetric part of the matrix, which equals sin(angle)
    // times the unit axis.
    outAxisAngle.set((rotation.get(2, 1) - rotation.get(1, 2)) / 2.0d,
        (rotation.get(0, 2) - rotation.get(2, 0)) / 2.0d,
        (rotation.get(1, 0) - rotation.get(0, 1)) / 2.0d);

    // Length of the antisymmetric part, which is sin(angle).
    final double sin = outAxisAngle.length();

    // Above cos = 0.7071 (angle under 45 degrees), asin of the sine is better conditioned than
    // acos of the cosine.
    if (cos > 0.7071067811865476d) {
      if (sin > 0.0d) {
        // Scaling by asin(sin) / sin keeps the direction and sets the length to the angle; with
        // sin == 0 the vector stays zero.
        outAxisAngle.scale(Math.asin(sin) / sin);
      }
      // else: the rotation is identity.
    } else if (cos > -0.7071067811865476d) {
      // Between 45 and 135 degrees, acos is well conditioned and sin is far enough from zero to
      // divide by.
      final double angle = Math.acos(cos);
      // Example: a quarter turn about z has trace 1, cos 0 and sin 1, so (0, 0, 1) is scaled by
      // pi/2 to (0, 0, pi/2).
      outAxisAngle.scale(angle / sin);
    } else  {
      // When angle is close to pi, sin(angle) is very close to 0.
      final double angle = Math.PI - Math.asin(sin);

      // Find the biggest diagonal value of rotation.
      final double dXX = rotation.get(0, 0) - cos;
      // Near pi the antisymmetric part vanishes, so the axis is read from the symmetric part;
      // subtracting cos leaves (1 - cos) times the squared axis components.
      final double dYY = rotation.get(1, 1) - cos;
      final double dZZ = rotation.get(2, 2) - cos;

      // Using the row with the largest diagonal term keeps the axis estimate away from a near-zero
      // vector.
      if (dXX * dXX > dYY * dYY && dXX * dXX > dZZ * dZZ) {  // dXX is biggest.
        // Example: a half turn about x has diagonal (1, -1, -1) and cos -1, so dXX = 2 and dYY =
        // dZZ = 0; the axis (2, 0, 0) becomes (pi, 0, 0) below.
        this.nearPiAxis.set(dXX, (rotation.get(1, 0) + rotation.get(0, 1)) / 2.0d,
            (rotation.get(0, 2) + rotation.get(2, 0)) / 2.0d);
      } else if (dYY * dYY > dZZ * dZZ) {  // dYY is biggest.
        this.nearPiAxis.set((rotation.get(1, 0) + rotation.get(0, 1)) / 2.0d, dYY,
            (rotation.get(2, 1) + rotation.get(1, 2)) / 2.0d);
      } else  { // dZZ is biggest.
        this.nearPiAxis.set((rotation.get(0, 2) + rotation.get(2, 0)) / 2.0d,
            (rotation.get(2, 1) + rotation.get(1, 2)) / 2.0d, dZZ);
      }

      // Due to ambiguity, axis and outAxisAngle could point to different directions. Adjust
      // if needed.
      if (Vector3d.dot(this.nearPiAxis, outAxisAngle) < 0.0d) {
        // The symmetric part fixes the axis only up to sign; the antisymmetric part, though small,
        // picks the sign.
        this.nearPiAxis.scale(-1.0d);
      }
      // For a rotation matrix the three differences add up to 1 - cos, at least 1.7 in this
      // branch, so the largest is at least 0.57 and the length is never zero.
      this.nearPiAxis.normalize();
      this.nearPiAxis.scale(angle);
      // outAxisAngle is overwritten only now, because its antisymmetric part was still needed to
      // pick the sign.
      outAxisAngle.set(this.nearPiAxis);
    }
  }
}
