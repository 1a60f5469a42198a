package unnamed;

/**
 * origin starts at (0,0) and points at 0.
 */
public class Spawner {
    public Point origin;
    public int points;

    public Spawner() {
        this.origin = new Point(0, 0);
    }
}
