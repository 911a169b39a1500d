/*
 * Runs the game as a MIDlet: the first start builds the canvas, runs it on its own thread and
 * shows it, and destroy stops the canvas and saves records before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TrafficJam extends MIDlet {
	private boolean started = false;
	public GameCanvas canvas = null;
	public static Display display = null;

	public TrafficJam() {
		started = false;
	}

	public void startApp() {
		try {
			// Because pauseApp leaves started true, a resume after pause does not build a second
			// canvas or thread.
			if (!started) {
				display = Display.getDisplay(this);
				canvas = new GameCanvas(this);
				new Thread(canvas).start();
				display.setCurrent(canvas);
				started = true;
				canvas.hidden = false;
			}
		} catch (Exception e) {
			System.out.println(e.toString() + "startApp");
		}
	}

	public void pauseApp() {
		started = true;
	}

	public void destroyApp(boolean unconditional) {
		// Clearing running comes first so the canvas thread stops before its resources are
		// released.
		canvas.running = false;
		canvas.releaseResources();
		canvas.saveRecords();
		canvas = null;
		try {
			System.gc();
		} catch (Exception e) {
			System.out.println(e.toString() + "destroy");
		}
		notifyDestroyed();
	}
}
