package app.player;

/**
 * Range test for angles in degrees.
 */
public final class AngleRange {

    /** True when from <= value < to. */
    public static boolean contains(double value, float from, float to) {
        return value >= from && value < to;
    }
}
