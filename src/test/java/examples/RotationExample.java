package examples;

import com.google.vrtoolkit.cardboard.sensors.a.Matrix3x3d;
import com.google.vrtoolkit.cardboard.sensors.a.RotationVectors;
import com.google.vrtoolkit.cardboard.sensors.a.Vector3d;
import com.google.vrtoolkit.cardboard.sensors.a.VectorRotations;
import org.junit.Test;

/**
 * The rotation math: the rotation taking one vector onto another, and a rotation vector turned into
 * a matrix and back. Plain JUnit, as nothing here touches Android.
 */
public class RotationExample {
  private static Vector3d vec(double x, double y, double z) {
    Vector3d v = new Vector3d();
    v.set(x, y, z);
    return v;
  }

  private static String str(Vector3d v) {
    return String.format("(%.6f, %.6f, %.6f)", v.x, v.y, v.z);
  }

  private static void print(String title, Matrix3x3d m) {
    System.out.println(title);
    for (int i = 0; i < 3; i++) {
      System.out.println(String.format("  [%10.6f %10.6f %10.6f]", m.get(i, 0), m.get(i, 1), m.get(i, 2)));
    }
  }

  @Test
  public void run() {
    VectorRotations e = new VectorRotations();
    // Both calls overwrite the same matrix.
    Matrix3x3d rot = new Matrix3x3d();

    Vector3d start = vec(1, 2, 3);
    Vector3d end = vec(-2, 0.5, 1);
    e.rotationBetween(start, end, rot);
    System.out.println("start " + str(start) + ", end " + str(end));
    print("rotation taking start onto end:", rot);
    // Applies rot to start as a column vector.
    Vector3d applied = vec(
        rot.get(0, 0) * start.x + rot.get(0, 1) * start.y + rot.get(0, 2) * start.z,
        rot.get(1, 0) * start.x + rot.get(1, 1) * start.y + rot.get(1, 2) * start.z,
        rot.get(2, 0) * start.x + rot.get(2, 1) * start.y + rot.get(2, 2) * start.z);
    // A rotation keeps the length, so compare with end scaled to the length of start.
    Vector3d expected = vec(end.x, end.y, end.z);
    // |start| = sqrt(14) and |end| = sqrt(5.25), so the factor is about 1.632993 and the expected
    // vector is about (-3.265986, 0.816497, 1.632993).
    expected.scale(start.length() / end.length());
    System.out.println("rotation * start  = " + str(applied));
    System.out.println("end at |start|    = " + str(expected));

    Vector3d rotVec = vec(0.3, -0.4, 1.2);  // axis (3, -4, 12) / 13, angle 1.3 rad
    RotationVectors.toMatrix(rotVec, rot);
    System.out.println("rotation vector " + str(rotVec) + ", angle " + rotVec.length() + " rad");
    print("its matrix:", rot);
    Vector3d back = new Vector3d();
    // The angle of 1.3 rad is below pi, so the rotation vector printed back should match rotVec.
    e.toRotationVector(rot, back);
    System.out.println("back to a rotation vector: " + str(back) + ", angle " + back.length() + " rad");
  }
}
