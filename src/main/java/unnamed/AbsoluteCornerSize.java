/*
 * Supplies a corner size that is a fixed radius, whatever bounds are passed, with equality and
 * hashing based on that radius alone.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
    public final float radius;

    public AbsoluteCornerSize(float radius) {
        this.radius = radius;
    }

    @Override // unnamed.CornerSize
    public float getCornerSize(RectF bounds) {
        // The bounds are never read, so the same value comes back for any rectangle, null
        // included.
        return this.radius;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof AbsoluteCornerSize) && this.radius == ((AbsoluteCornerSize) o).radius;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.radius)});
    }
}
