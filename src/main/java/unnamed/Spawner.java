package unnamed;

/**
 * origin starts at (0,0) and interval at 0.
 */
public class Spawner {
    public Point origin;
    public int interval;

    public Spawner() {
        this.origin = new Point(0, 0);
    }
}
