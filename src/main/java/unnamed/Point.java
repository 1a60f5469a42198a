/*
 * Holds a mutable coordinate pair, and set lets one object be reused instead of making a new
 * Point.
 */
package unnamed;

/**
 * A pair of int coordinates, in cells or pixels as the caller uses it.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
