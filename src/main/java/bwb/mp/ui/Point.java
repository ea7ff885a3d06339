package bwb.mp.ui;

/**
 * A position on the screen.
 */
public class Point {

	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// moves this point by the given offset
	public void add(Point offset) {
		x += offset.x;
		y += offset.y;
	}
}
