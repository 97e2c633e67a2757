package android.support.v4.media;

/**
 * Range test for angles in degrees.
 */
public final class b_2 {

    /** True when from <= value < to. */
    public static boolean a(double value, float from, float to) {
        return value >= from && value < to;
    }
}
