/*
 * Integer range helpers built on IntProgression and IntRange, plus clamping functions for int,
 * long and float.
 */
package unnamed;

public abstract class RangesKt extends RangeChecks {

    public static IntProgression downTo(int i, int i2) {
        // Counts downward with step -1, so downTo(5, 2) gives 5, 4, 3, 2.
        return IntProgression.Companion.fromClosedRange(i, i2, -1);
    }

    public static IntRange until(int i, int i2) {
        // until excludes its upper bound by building IntRange(i, i2 - 1), so until(0, 3) covers 0
        // to 2. At Integer.MIN_VALUE the subtraction would wrap to the maximum int, so the empty
        // range is returned instead.
        if (i2 <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(i, i2 - 1);
    }

    public static IntProgression step(IntProgression progression, int i) {
        progression.getClass();
        // A step of zero or less is passed to checkStepIsPositive.
        RangeChecks.checkStepIsPositive(i > 0, i);
        // The new step keeps the old direction: a progression from 10 down to 1 with step 3 is
        // rebuilt with step -3.
        return IntProgression.Companion.fromClosedRange(progression.getFirst(), progression.getLast(), progression.getStep() <= 0 ? -i : i);
    }

    public static int coerceAtLeast(int receiver, int minimumValue) {
        // Returns the larger of the two values, so coerceAtLeast(3, 5) gives 5.
        return receiver >= minimumValue ? receiver : minimumValue;
    }

    public static long coerceAtLeast(long receiver, long minimumValue) {
        return receiver >= minimumValue ? receiver : minimumValue;
    }

    public static int coerceAtMost(int receiver, int maximumValue) {
        // Returns the smaller of the two values, so coerceAtMost(9, 5) gives 5.
        return receiver <= maximumValue ? receiver : maximumValue;
    }

    public static long coerceAtMost(long receiver, long maximumValue) {
        return receiver <= maximumValue ? receiver : maximumValue;
    }

    public static float coerceIn(float receiver, float minimumValue, float maximumValue) {
        // An inverted range throws before any comparison. A NaN receiver fails both comparisons
        // below and is returned unchanged.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (receiver < minimumValue) {
            return minimumValue;
        }
        if (receiver > maximumValue) {
            return maximumValue;
        }
        return receiver;
    }

    public static int coerceIn(int receiver, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            // Example: coerceIn(12, 0, 10) gives 10 and coerceIn(-3, 0, 10) gives 0. Equal bounds
            // are allowed and always return that bound.
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (receiver < minimumValue) {
            return minimumValue;
        }
        if (receiver > maximumValue) {
            return maximumValue;
        }
        return receiver;
    }

    public static long coerceIn(long receiver, long minimumValue, long maximumValue) {
        // Same checks as the int version, using long bounds.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (receiver < minimumValue) {
            return minimumValue;
        }
        if (receiver > maximumValue) {
            return maximumValue;
        }
        return receiver;
    }
}
