/*
 * Stores an immutable rectangle and an integer flags value. The rectangle is given as origin plus
 * size, and right and bottom become absolute edges, so left 10 with width 30 gives right 40.
 */
package app.ads.internal;

import javax.annotation.ParametersAreNonnullByDefault;

@InternalApi
@ParametersAreNonnullByDefault
public final class Bounds {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    public final int flags;

    public Bounds(float left, float top, float width, float height, int flags) {
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
        this.flags = flags;
    }
}
