/*
 * Tracks a grid-cell cursor that wraps around inside a copied bounds rectangle and paints it as
 * one of two stacked image frames. reset copies the bounds and places the cursor, and the move
 * methods shift position by step without any checks. paint wraps the position back into range
 * before converting cells to pixels. loadImage must run before paint, which reads the image size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Cursor {
    public Bounds bounds;
    public Point position;
    public Point movement;
    public int step;
    public int mode;
    public int frame;
    public ImageAsset cursorImage;
    public boolean pressed;
    public int offsetY;
    public int offsetX;
    public int cellSize;
    public GameScreen2 canvas;

    public Cursor(GameScreen2 canvas) {
        this.pressed = false;
        this.offsetY = 7;
        this.offsetX = 5;
        this.cellSize = 21;
        // These are the cursor's own Bounds and Point objects; reset and setPosition copy
        // coordinates into them rather than keeping the caller's objects.
        this.bounds = new Bounds(0, 0, 0, 0);
        this.position = new Point(0, 0);
        this.movement = new Point(0, 0);
        this.canvas = canvas;
    }

    public void loadImage() {
        cursorImage = new ImageAsset("/res/Cursor.png");
    }

    /**
     * The start position is on the far edge of each axis, one span from the near edge. paint wraps
     * it back by one span per call.
     */
    public void reset(Bounds bounds, int mode) {
        step = 1;
        this.mode = mode;
        this.frame = 0;
        this.movement.set(0, 0);
        this.bounds.copyFrom(bounds);
        position.x = this.bounds.topLeft.x + this.bounds.getWidth();
        position.y = this.bounds.topLeft.y + this.bounds.getHeight();
        this.pressed = false;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position.x = position.x;
        this.position.y = position.y;
    }

    public void moveUp() {
        position.y -= step;
    }

    public void moveDown() {
        position.y += step;
    }

    public void moveLeft() {
        position.x -= step;
    }

    public void moveRight() {
        position.x += step;
    }

    public void stopMovingDown() {
        movement.y = 0;
    }

    public void stopMovingUp() {
        movement.y = 0;
    }

    public void stopMovingRight() {
        movement.x = 0;
    }

    public void stopMovingLeft() {
        movement.x = 0;
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public void paint(Graphics g) {
        // Each axis wraps by at most one span per call. Example with bounds x 0 and width 8:
        // position 8 becomes 0 and -1 becomes 7, while 17 becomes 9 on this call and 1 on the
        // next.
        if (position.x < bounds.topLeft.x)
            position.x += bounds.getWidth();
        if (position.x >= bounds.bottomRight.x)
            position.x -= bounds.getWidth();
        if (position.y < bounds.topLeft.y)
            position.y += bounds.getHeight();
        if (position.y >= bounds.bottomRight.y)
            position.y -= bounds.getHeight();

        // Cell to pixel: with cellSize 21 and offsetX 5, column 2 starts at 5 + 42 = 47, plus a
        // quarter of the image width.
        int x = offsetX + position.x * cellSize + cursorImage.getWidth() / 4;
        int y = offsetY + position.y * cellSize + cursorImage.getHeight() / 5;

        // The image stacks two frames. The lower half is drawn when pressed.
        if (pressed)
            canvas.drawSprite(x, y, cursorImage.getWidth(), cursorImage.getHeight() / 2, 0, cursorImage.getHeight() / 2, cursorImage, g);
        else
            canvas.drawSprite(x, y, cursorImage.getWidth(), cursorImage.getHeight() / 2, 0, 0, cursorImage, g);
    }
}
