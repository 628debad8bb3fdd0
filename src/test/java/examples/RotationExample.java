package examples;

import com.google.vrtoolkit.cardboard.sensors.a.c_2;
import com.google.vrtoolkit.cardboard.sensors.a.e_2;
import com.google.vrtoolkit.cardboard.sensors.a.f_2;
import com.google.vrtoolkit.cardboard.sensors.a.g;
import org.junit.Test;

/**
 * The rotation math: the rotation taking one vector onto another, and a rotation vector turned into
 * a matrix and back. Plain JUnit, as nothing here touches Android.
 */
public class RotationExample {
  private static g vec(double x, double y, double z) {
    g v = new g();
    v.a(x, y, z);
    return v;
  }

  private static String str(g v) {
    return String.format("(%.6f, %.6f, %.6f)", v.a, v.b, v.c);
  }

  private static void print(String title, c_2 m) {
    System.out.println(title);
    for (int i = 0; i < 3; i++) {
      System.out.println(String.format("  [%10.6f %10.6f %10.6f]", m.d(i, 0), m.d(i, 1), m.d(i, 2)));
    }
  }

  @Test
  public void run() {
    e_2 e = new e_2();
    c_2 rot = new c_2();

    g start = vec(1, 2, 3);
    g end = vec(-2, 0.5, 1);
    e.a(start, end, rot);
    System.out.println("start " + str(start) + ", end " + str(end));
    print("rotation taking start onto end:", rot);
    g applied = vec(
        rot.d(0, 0) * start.a + rot.d(0, 1) * start.b + rot.d(0, 2) * start.c,
        rot.d(1, 0) * start.a + rot.d(1, 1) * start.b + rot.d(1, 2) * start.c,
        rot.d(2, 0) * start.a + rot.d(2, 1) * start.b + rot.d(2, 2) * start.c);
    // A rotation keeps the length, so compare with end scaled to the length of start.
    g expected = vec(end.a, end.b, end.c);
    expected.a(start.c() / end.c());
    System.out.println("rotation * start  = " + str(applied));
    System.out.println("end at |start|    = " + str(expected));

    g rotVec = vec(0.3, -0.4, 1.2);  // axis (3, -4, 12) / 13, angle 1.3 rad
    f_2.a(rotVec, rot);
    System.out.println("rotation vector " + str(rotVec) + ", angle " + rotVec.c() + " rad");
    print("its matrix:", rot);
    g back = new g();
    e.a(rot, back);
    System.out.println("back to a rotation vector: " + str(back) + ", angle " + back.c() + " rad");
  }
}
