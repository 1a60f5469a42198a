/*
 * Stores an axis-aligned rectangle as four corner points derived from an origin, a width and a
 * height. copyFrom overwrites the coordinates of the existing points, so references to the corner
 * points stay valid, and width and height are read back as corner differences.
 */
package unnamed;

public class Bounds {
    public Point bottomRight = new Point(0, 0);
    public Point topLeft = new Point(0, 0);
    public Point topRight = new Point(0, 0);
    public Point bottomLeft = new Point(0, 0);

    public Bounds(int x, int y, int width, int height) {
        topLeft.x = x;
        topLeft.y = y;
        // Example: Bounds(2, 3, 4, 5) gives topLeft (2, 3) and bottomRight (6, 8), and getWidth
        // then returns 6 - 2 = 4.
        bottomRight.x = x + width;
        bottomRight.y = y + height;
        topRight.x = x + width;
        topRight.y = y;
        bottomLeft.x = x;
        bottomLeft.y = y + height;
    }

    public void copyFrom(Bounds p) {
        this.bottomRight.x = p.bottomRight.x;
        this.bottomRight.y = p.bottomRight.y;
        this.topLeft.x = p.topLeft.x;
        this.topLeft.y = p.topLeft.y;
        this.topRight.x = p.topRight.x;
        this.topRight.y = p.topRight.y;
        this.bottomLeft.x = p.bottomLeft.x;
        this.bottomLeft.y = p.bottomLeft.y;
    }

    public int getWidth() {
        return this.topRight.x - this.topLeft.x;
    }

    public int getHeight() {
        return this.bottomLeft.y - this.topLeft.y;
    }
}
