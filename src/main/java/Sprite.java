import javax.microedition.lcdui.Image;

/**
 * One vehicle of the game: its centre, size, direction, lane and speed, its images and the flags
 * and times of its stop, launch and crash, read and written directly by GameCanvas.
 */
public final class Sprite {
	int x;

	int y;

	int width;

	int height;

	/**
	 * Kind 0 moves east, 1 west, 2 south, 3 north. Kinds 0 and 1 keep y on their lane, and kinds 2
	 * and 3 keep x.
	 */
	int kind;

	int dx;

	int dy;

	/**
	 * The lane is 0 or 1.
	 */
	int lane;

	int imageIndex;

	int speedIndex;

	Image image;

	Image altImage;

	Image crashImage;

	Image crashAltImage;

	boolean hitting = false;

	boolean rotated = false;

	int hitCounter = 0;

	long spawnTime;

	boolean waiting = false;

	int animCounter = 0;

	boolean moving = false;

	int effectFrame = 0;

	boolean launched = false;

	boolean touched = false;

	int waitSeconds = 0;

	long waitStart = 0;

	boolean moved = false;

	boolean highlighted = false;

	boolean tooFast = false;
}
