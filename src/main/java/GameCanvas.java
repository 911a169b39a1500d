import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable,
		PlayerListener {

	/**
	 * Seven shared images from /img/common, loaded once in the constructor and never freed by
	 * releaseResources. 0 and 1 are the top and bottom backdrop of the menu-style screens, 2 the
	 * soft-key hint drawn by drawHint, 3 an eleven-glyph digit strip (0..9 plus the glyph drawn
	 * between minutes and seconds), 4 and 5 ten-glyph strips for the best score and the score in
	 * the play header, and 6 a divider on the options screen.
	 */
	private Image[] backImages = null;
	/**
	 * Supplies the road coordinates read while spawning (each lane centre is the midpoint of two
	 * board values) and the four side limits, right, left, bottom and top, that the key handlers
	 * pass to nearestMoving and nearestLaunchable.
	 */
	private Board board;

	/**
	 * Two intro images from /img/logo; paint draws each centred on the screen centre plus its
	 * tween offset in animStates.
	 */
	private Image[] cardImages = null;
	/**
	 * One row per intro tween: [0] and [1] are the x and y offsets from the screen centre, [2] and
	 * [3] the velocities, [4] and [5] the accelerations. updateTweens adds velocity to offset and
	 * acceleration to velocity once the tween's delay has passed.
	 */
	private int[][] animStates;
	/**
	 * One row per intro tween: [0] and [1] are the bounce magnitudes applied when an offset
	 * crosses zero, [2] the number of crossings wanted, [3] the crossings counted so far, [4] and
	 * [5] the end offset, and [6] becomes 1 when the tween has finished.
	 */
	private int[][] animParams;
	/**
	 * One row per tween: [0] is the delay in ms and [1] the clock reading when startTween ran;
	 * motion begins once the clock is [0] ms past [1].
	 */
	private long[][] animStartTimes;

	/**
	 * Twelve menu images: 0 the header drawn at y 33, 1..3 the three slot frames picked by
	 * slotFrames, 4..9 the six item labels, and 10 and 11 the left and right arrows.
	 */
	private Image[] menuImages = null;

	/**
	 * Play images, loaded on entering screen 2: 0 the board drawn behind everything, 1..24 the
	 * normal and alternate images of the twelve vehicle groups, 25..36 and 37..48 the crash images
	 * used by separateSprites, 49 the direction arrow, 50 the two-state pause button, 51 the
	 * blinking crash prompt and 53 the header.
	 */
	private Image[] playImages = null;
	/**
	 * Starts at -1 and is set only by loadStateImages; afterwards 0..8 selects the branch of
	 * paint, run, keyPressed and pointerPressed that acts, and which image arrays releaseResources
	 * frees.
	 */
	private int screenState = -1;
	/**
	 * The layout is fixed at 176 by 220: the constructor sets these rather than asking the canvas,
	 * and every drawing position, both offscreen buffers and the posterize pixel array are sized
	 * from them.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Page shown on screen 4; it is reset to 0 whenever help is opened from the menu.
	 */
	private int helpPage = 0;

	/**
	 * Owning MIDlet; keyPressed calls destroyApp on it for the last menu item, and vibrateFor only
	 * vibrates when it is set.
	 */
	private TrafficJam midlet = null;

	/**
	 * Shared generator behind randomInRange, through which every spawn choice, wait time and
	 * random sound goes.
	 */
	private Random random = new Random();

	private Image[] helpImages = null;

	private Image[] optionImages = null;

	private Image[] aboutImages = null;

	private Image[] headerImages = null;
	/**
	 * First item visible through the three round touch buttons, kept within 0..3 so the buttons
	 * map to items menuCursor, menuCursor + 1 and menuCursor + 2, at most 5.
	 */
	private int menuCursor = 0;
	/**
	 * Five saved values in store order. [1] is the best score, [2] and [3] the fastExits and
	 * elapsed seconds of that same run, and [4] the number of games played; [0] is saved and
	 * loaded with the rest.
	 */
	private int[] records = { 0, 0, 0, 0, 0 };
	/**
	 * [0] 1 turns sound on, [1] 1 turns vibration on, [2] 1 swaps the direction keys, and [3]
	 * selects the key scheme (1: an armed key launches after inputDelay in run, 0: the second
	 * press launches). Defaults are 1, 1, 0, 1, and saveRecords stores them ahead of records.
	 */
	private int[] optionFlags = { 1, 1, 0, 1 };

	/**
	 * Single backdrop for the summary screen, from /img/summary.
	 */
	private Image[] summaryImages = null;
	/**
	 * Index in vehicles of the last vehicle started by a launch, a swipe or a wait release, or -1;
	 * the followPending block uses it as the leader when no vehicle has moving set, then resets it
	 * to -1.
	 */
	private int selectedIndex = -1;
	/**
	 * The lit circle after a crash starts at radius 88 and shrinks 8 pixels a frame until it rests
	 * at 44.
	 */
	private int[] litRadiusBounds = { 88, 44 };

	/**
	 * Pause menu images: 0 the three rows, 1 the same rows highlighted, 2 the cursor marker.
	 */
	private Image[] gameMenuImages = null;

	/**
	 * Confirm screen images: 0 the prompt, 1 the two buttons stacked as halves, 2 the highlighted
	 * buttons, 3 the cursor.
	 */
	private Image[] confirmImages = null;

	/**
	 * Sprite objects for every vehicle on the board, created fresh on entering play and emptied
	 * and dropped by releaseResources. Vehicles are named by their position, so removing one
	 * shifts every later index.
	 */
	private Vector vehicles;

	/**
	 * The direction arrow turned four ways, indexed by vehicle kind.
	 */
	private Image[] arrowImages = null;
	/**
	 * Effect frames: 0..3 are the trail behind launched vehicles and 4..12 the crash explosion.
	 */
	private Image[] effectImages = null;

	/**
	 * Screen-sized offscreen image. posterizeBackground draws the scene into it and then
	 * overwrites it with the darkened copy; paint shows it as the crash backdrop and, clipped to a
	 * band, behind the pause menu and the confirm prompt.
	 */
	private Image background = null;

	/**
	 * Holds the undarkened copy of the scene from the latest posterizeBackground call; the pause
	 * overlay draws it full-screen under the darkened band.
	 */
	private Image altOffscreenImage = null;

	/**
	 * Graphics for background and altOffscreenImage, created once in the constructor and drawn
	 * into only by posterizeBackground.
	 */
	private Graphics offscreenGraphics = null;
	private Graphics altOffscreenGraphics = null;

	/**
	 * Games ended by a crash. It starts from records[4], grows by one per crash and is copied back
	 * into records[4] by updateRecords.
	 */
	private int gamesPlayed = 0;
	/**
	 * Vehicles that left the screen this game with a step above 3 pixels per frame; reset when a
	 * game starts and saved alongside a new best score.
	 */
	private int fastExits = 0;

	/**
	 * Vehicles that crossed the screen this game. It shortens spawnInterval, serves as the divisor
	 * of the running mean in averageSpeed and is reset when a game starts.
	 */
	private int score = 0;

	/**
	 * Highlighted button on screen 8: 0 goes back to the menu, 1 back to the screen in
	 * pendingState.
	 */
	private int confirmChoice = 0;
	/**
	 * Clock reading in ms when the game started; elapsedSeconds is measured from it at the crash.
	 */
	private long startTime;
	private int elapsedSeconds;
	/**
	 * Running mean of the speed figure computed for each vehicle that leaves the screen; shown on
	 * the summary screen.
	 */
	private int averageSpeed;

	/**
	 * Loop condition of run(); it is static, so it is shared by every instance. releaseResources
	 * also frees the sound buffers once it is false.
	 */
	public static boolean running = false;
	/**
	 * The one Player in use; playSound replaces it when a different sound is asked for, and
	 * hideNotify stops it.
	 */
	private Player player = null;
	/**
	 * The nine WAV files read fully into memory by the constructor; playSound builds players from
	 * these buffers by index.
	 */
	private byte soundData[][];
	/**
	 * Index of the sound the current player was built from, -1 before any sound; playSound
	 * compares against it to decide whether the player can be reused.
	 */
	private int currentSoundIndex = -1;

	/**
	 * Set by a tap on one of the round menu buttons; while it is set pointerPressed ignores
	 * further taps on screen 1. Only intro step 3 clears it.
	 */
	private boolean menuTouched = false;
	/**
	 * Point and time where a vehicle was touched; pointerReleased turns the drag distance over the
	 * elapsed time into that vehicle's speed.
	 */
	private int dragStartX = 0;
	private int dragStartY = 0;
	private long dragStartTime = 0;
	/**
	 * Set when a back or select key is pressed on screens 3 to 7; drawHint then draws the pressed
	 * soft key for a few paints before it changes screen.
	 */
	public boolean exitRequested = false;
	/**
	 * True once a direction press has armed that key. In scheme 1 run() launches when inputDelay
	 * passes with it still set; in scheme 0 a second press of the same key launches. Either way it
	 * is then cleared.
	 */
	private boolean keyArmed = false;
	private boolean isTouched = false;
	/**
	 * Code of the last key pressed during play. Starting at -100, which no key sends, makes the
	 * first press never count as a repeat.
	 */
	private int lastKey = -100;
	private boolean dragged = false;
	private boolean fastAnim = false;
	/**
	 * Set when a vehicle starts moving; run() then counts followDelay down and restarts the
	 * stopped queue behind the leader.
	 */
	private boolean followPending = false;
	/**
	 * Set when a key stops a vehicle; run() then plays a random sound from 6 upward on the fourth
	 * frame unless a later key press clears it first.
	 */
	private boolean vehicleStopped = false;

	/** Frames the soft-key press flash has been shown. */
	private int flashTicks = 0;

	/** Swipe speed above which a vehicle is marked as too fast. */
	private int tooFastSpeed = 8;

	/**
	 * True while the pause menu is shown; run() stops stepping vehicles while it is set.
	 */
	private boolean pauseMenuOpen = false;
	private int alpha = 0;
	/**
	 * Step in pixels per frame given to vehicles launched by a key; nearestLaunchable skips
	 * vehicles already moving this fast.
	 */
	private int launchSpeed = 20;
	/**
	 * Milliseconds without a further key press after which an armed key acts in run().
	 */
	private long inputDelay = 200l;
	private long lastInputTime = 0;
	private boolean paused = false;
	private int blinkTick = 0;
	/**
	 * Set while the screen is hidden. run() spins on it without sleeping, so it is volatile: the
	 * loop must see showNotify clear it.
	 */
	public volatile boolean hidden = false;
	/**
	 * Sleep after each frame of run(): 50 ms in play, 100 during the intro, 150 in the menus and
	 * while the crash light shrinks, shortened by the time spent posterizing.
	 */
	private long frameDelay = 50L;
	/**
	 * Frames left in the pause band's opening animation; paint counts it down.
	 */
	private int messageTimer = 0;
	private boolean gameOver = false;
	/**
	 * Frames since a key stopped a vehicle, counted 0..3 for the delayed stop sound.
	 */
	private int idleTicks = 0;
	/**
	 * Frame count that wraps after 10000; drawScene draws the trail on even values and advances
	 * trail frames on multiples of 4.
	 */
	private int frameCounter = 0;
	/**
	 * Centre of the explosion and of the lit circle after a crash: the midpoint of the two crashed
	 * vehicles' centres.
	 */
	private int crashX = 0;

	/**
	 * Frames since the last spawn batch.
	 */
	private int spawnTimer = 0;
	/**
	 * Selected menu item 0..5 (0 play, 1 options, 2 help, 3 records, 4 the info screen, 5 exit).
	 */
	private int currentIndex = 0;
	/**
	 * Which of the three visible slots holds the selected item, 0..2; currentIndex - baseIndex is
	 * the first item visible on screen.
	 */
	private int baseIndex = 0;
	/**
	 * Frame choice 0..2 for each of the three slots, selecting menuImages[1..3]; every menu move
	 * resets all three to 0.
	 */
	private int[] slotFrames = { 0, 0, 0 };
	/**
	 * Position in reelSequence, advanced once per resting menu paint.
	 */
	private int reelIndex = 0;
	/**
	 * True while a game runs; the crash sets it to false, which freezes the scene and opens the
	 * summary path.
	 */
	private boolean active = false;
	/**
	 * Highlighted pause menu row: 0 resume, 1 options, 2 the confirm screen.
	 */
	private int pauseMenuRow = 0;
	/**
	 * Asks for a posterizeBackground pass on the next use. After a crash it also keeps the
	 * shrinking light running in run(), and until it clears the crash prompt stays hidden and keys
	 * do not leave the screen.
	 */
	private boolean finishing = false;
	/**
	 * Explosion frame 0..8, advanced once per paint of the crash view.
	 */
	private int explosionFrame = 0;
	/**
	 * Indices in vehicles of the two crashed vehicles, set by the crash check and drawn by paint's
	 * crash branch.
	 */
	private int collidedA = -1;
	private int collidedB = -1;
	/**
	 * Recomputed from score each play frame; a batch spawns once spawnTimer exceeds it.
	 */
	private int spawnInterval = 40;
	/**
	 * Flips on every spawn attempt, so attempts alternate between the horizontal kinds 0 and 1 and
	 * the vertical kinds 2 and 3.
	 */
	private boolean spawnHorizontal = false;
	/**
	 * Progress of the intro in run(): 0 to 3 are working steps, 4 means the intro is done.
	 */
	private int introStep = 0;

	private int energyCursor = 0;

	/**
	 * Pixels kept between a vehicle and the one ahead in its lane, by the gap pass in run(), by
	 * resolveCollision and by parkBehindStopped.
	 */
	private int gap = 5;
	/**
	 * Radius in pixels of the circle around the crash that posterizeBackground leaves undarkened.
	 */
	private int litRadius;
	/**
	 * Frames until the followPending block restarts the queue behind a newly moving vehicle; every
	 * start sets it to 2.
	 */
	private int followDelay = 0;
	/**
	 * Screen to return to from options or the confirm screen. 2 marks a visit from the pause menu,
	 * which makes loadStateImages skip releasing and reloading the play images; -1 means no return
	 * target.
	 */
	private int pendingState = -1;

	/**
	 * Step in pixels per frame for each speedIndex: 2, 1 and 3.
	 */
	private int[] speeds = { 2, 1, 3 };
	/**
	 * Frame pattern the slot at baseIndex cycles through on resting menu paints: 0, 1, 0, 2.
	 */
	private int[] reelSequence = { 0, 1, 0, 2, 0, 1, 0, 2, 0, 0, 0, 0, 0 };

	/**
	 * Open only inside the constructor and saveRecords; each closes it again and sets it back to
	 * null.
	 */
	private RecordStore recordStore;
	/**
	 * Highlighted options row 0..4: row 0 shows optionFlags[2], rows 1 and 2 optionFlags[3], rows
	 * 3 and 4 optionFlags[0] and optionFlags[1].
	 */
	private int cursorRow = 0;
	private int crashY = 0;
	/**
	 * Frames left in the menu scroll animation: each scroll sets it to 3 and paint counts it down.
	 */
	private int animPhase = 0;
	/**
	 * Direction of the menu scroll: 1 when the strip moves to later items, -1 for earlier ones.
	 */
	private int animDelta = 8;

	public GameCanvas(TrafficJam midlet) {
		// The canvas takes the whole display, matching the fixed 176 by 220 layout set just below.
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = 176;
		screenHeight = 220;
		// Load saved options and records; if the store cannot be closed
		// (e.g. it does not exist yet), write it anew
		try {
			// With createIfNecessary false a missing store throws here and recordStore stays null;
			// that null is what makes the close in the finally block fail and write the defaults.
			recordStore = RecordStore.openRecordStore("Traffic", false);
			ByteArrayInputStream bi = new ByteArrayInputStream(recordStore
					.getRecord(1));
			DataInputStream di = new DataInputStream(bi);
			// A fresh zeroed array replaces the defaults before reading, so a record that ends
			// early leaves the unread flags at 0 rather than at 1, 1, 0, 1.
			optionFlags = new int[4];
			optionFlags[0] = di.readInt();
			optionFlags[1] = di.readInt();
			optionFlags[2] = di.readInt();
			optionFlags[3] = di.readInt();
			// The read order must match saveRecords: four option flags, then records[0] to
			// records[4], each a four-byte big-endian int.
			records[0] = di.readInt();
			records[1] = di.readInt();
			records[2] = di.readInt();
			records[3] = di.readInt();
			records[4] = di.readInt();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
				recordStore = null;
				System.gc();
			} catch (Exception ignored) {
				ignored.printStackTrace();
				saveRecords();
			}
		}
		// records[4] carries the games-played count between runs, so it is restored here and written
		// back in updateRecords.
		gamesPlayed = records[4];
		// This must stay before loadStateImages(0). With running false, releaseResources would
		// index soundData, which is still null at this point, and throw.
		running = true;
		isTouched = false;
		board = new Board();
		// Intro frames run every 100 ms; intro step 3 sets 150 for the menu.
		frameDelay = 100;
		introStep = 0;
		// pendingState is -1, so releaseResources runs first, but with screenState still -1 it
		// frees no images; then the intro images load and screenState becomes 0.
		loadStateImages(0);
		int i = 0;
		backImages = new Image[7];
		try {
			for (i = 0; i < 7; i++) {
				// All shared images and both offscreen buffers sit in one try, so a missing image
				// leaves the later entries null and the buffers uncreated.
				backImages[i] = Image.createImage("/img/common/" + i + ".png");
			}
			// Offscreen buffers the same size as the layout, used only by posterizeBackground and
			// the overlays that paint draws from them.
			background = Image.createImage(screenWidth, screenHeight);
			offscreenGraphics = background.getGraphics();
			altOffscreenImage = Image.createImage(screenWidth, screenHeight);
			altOffscreenGraphics = altOffscreenImage.getGraphics();
		} catch (Exception e) {
			e.printStackTrace();
		}
		InputStream[] is = new InputStream[9];
		try {
			// All nine streams are opened first. Each is then read to its end; a stream may
			// report less than its length in available() or fill less than asked in one read,
			// so available() only sizes the first buffer. Every opened stream is closed at the end,
			// also when a later one is missing or fails.
			int[] length = new int[9];
			soundData = new byte[9][];
			for (int j = 0; j < 9; j++) {
				is[j] = this.getClass().getResourceAsStream(
						"/sound/" + j + ".wav");
				length[j] = is[j].available();
			}
			for (int j = 0; j < 9; j++) {
				// available() only sets the starting capacity; the output stream grows as the loop
				// writes more.
				ByteArrayOutputStream out = new ByteArrayOutputStream(length[j]);
				byte[] buffer = new byte[1024];
				// Reads up to 1024 bytes at a time until read returns -1 at the end of the stream.
				for (int n; (n = is[j].read(buffer)) != -1;)
					out.write(buffer, 0, n);
				soundData[j] = out.toByteArray();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			for (int j = 0; j < 9; j++) {
				try {
					if (is[j] != null)
						is[j].close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * fastExits and the time are replaced only when score beats the stored best, so the three
	 * values always come from the same run. Coins are saved every time.
	 */
	private void updateRecords() {
		if (records[1] < score) {
			records[1] = score;
			records[2] = fastExits;
			records[3] = elapsedSeconds;

		}
		records[4] = gamesPlayed;
		saveRecords();
	}

	/**
	 * Plays soundData[soundIndex] as WAV through the single shared player when optionFlags[0] is
	 * 1. A different index takes the old player down and builds a new one from the byte buffer;
	 * the same index, once it has stopped, restarts the existing player. IO and media errors are
	 * dropped, so a failed sound never reaches the caller.
	 */
	private void playSound(int soundIndex) {
		if (optionFlags[0] == 1)
			try {
				if (player != null) {
					// The sound already playing is left alone rather than started again.
					if (soundIndex == currentSoundIndex
							&& player.getState() == Player.STARTED)
						return;
					// sounds 5, 6 and 7 never interrupt a playing sound
					if ((soundIndex == 5 || soundIndex == 6 || soundIndex == 7)
							&& player.getState() == Player.STARTED)
						return;
					// Switching sounds: the old player is taken down from whatever state it is in,
					// stopped if started, then deallocated if prefetched, then closed.
					if (currentSoundIndex != soundIndex) {
						if (player != null) {
							if (player.getState() == Player.STARTED)
								player.stop();
							if (player.getState() == Player.PREFETCHED)
								player.deallocate();
							if (player.getState() == Player.REALIZED
									|| player.getState() == Player.UNREALIZED)
								player.close();
						}
						// Closed once more in its own try; any exception from this close is
						// dropped.
						try {
							player.close();
						} catch (Exception e) {
						}
					}
				}
				// A new player is built only for a different index; the same index reuses the
				// player it already has.
				if (soundIndex != currentSoundIndex) {
					player = null;
					ByteArrayInputStream input = new ByteArrayInputStream(
							soundData[soundIndex]);
					try {
						// Tries the MIME type audio/x-wav first and, if that is refused with a
						// MediaException, audio/wav.
						player = Manager.createPlayer(input, "audio/x-wav");
					} catch (MediaException me) {
						player = Manager.createPlayer(input, "audio/wav");
					}
				}
				if (player == null)
					return;

				// realize and prefetch come before start; for a reused player they are called
				// again on every play.
				player.realize();
				player.prefetch();

				player.start();

				// Recorded only after start returns, so a failed start leaves the old index and
				// the next call builds a fresh player.
				currentSoundIndex = soundIndex;
			} catch (IOException e) {
			} catch (MediaException me) {
			}
	}

	/**
	 * Switches screens. Unless pendingState is 2, releaseResources first frees the images of the
	 * screen being left; then the image set of targetState is loaded from its folder under /img,
	 * and finally screenState is set.
	 */
	private void loadStateImages(int targetState) {
		if (pendingState != 2)
			releaseResources();
		try {
			switch (targetState) {
			case 0:
				cardImages = new Image[2];
				for (int i = 0; i < 2; i++)
					cardImages[i] = Image.createImage("/img/logo/" + i
							+ ".png");
				break;
			case 1:
				menuImages = new Image[12];
				for (int i = 0; i < 12; i++)
					menuImages[i] = Image.createImage("/img/menu/" + i
							+ ".png");
				break;
			case 2:
				// Coming back to a paused game from options or the confirm screen: the play images
				// and vehicles were never released, so nothing is reloaded and the game resumes as
				// it stood.
				if (pendingState == 2) {
					pendingState = -1;
					break;
				}
				playImages = new Image[54];
				for (int i = 0; i < 54; i++)
					playImages[i] = Image.createImage("/img/play/"
							+ i + ".png");
				// A new empty vehicle list each game; the previous one was emptied and dropped by
				// releaseResources.
				vehicles = new Vector();
				arrowImages = new Image[4];
				// Arrow turned per kind: 0 with TRANS_ROT270, 1 with TRANS_ROT90, 2 unturned, 3
				// with TRANS_ROT180, all cut from playImages[49].
				arrowImages[0] = Image.createImage(
						playImages[49], 0, 0, playImages[49]
								.getWidth(), playImages[49]
								.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
				arrowImages[1] = Image.createImage(
						playImages[49], 0, 0, playImages[49]
								.getWidth(), playImages[49]
								.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
				arrowImages[2] = Image.createImage(
						playImages[49], 0, 0, playImages[49]
								.getWidth(), playImages[49]
								.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
				arrowImages[3] = Image.createImage(
						playImages[49], 0, 0, playImages[49]
								.getWidth(), playImages[49]
								.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
				effectImages = new Image[13];
				for (int i = 0; i < 13; i++)
					effectImages[i] = Image.createImage("/img/effect/" + i
							+ ".png");
				gameMenuImages = new Image[3];
				for (int i = 0; i < 3; i++)
					gameMenuImages[i] = Image.createImage("/img/gamemenu/"
							+ i + ".png");
				break;
			case 3:
				optionImages = new Image[8];
				for (int i = 0; i < 8; i++)
					optionImages[i] = Image.createImage("/img/option/" + i
							+ ".png");
				break;
			case 4:
				helpImages = new Image[11];
				for (int i = 0; i < 11; i++)
					helpImages[i] = Image.createImage("/img/help/" + i
							+ ".png");
				break;
			case 5:
				aboutImages = new Image[2];
				for (int i = 0; i < 2; i++)
					aboutImages[i] = Image.createImage("/img/about/" + i
							+ ".png");
				break;
			case 6:
				headerImages = new Image[1];
				headerImages[0] = Image.createImage("/img/score/0.png");
				break;
			case 7:
				summaryImages = new Image[1];
				for (int i = 0; i < 1; i++)
					summaryImages[0] = Image.createImage("/img/summary/" + 0
							+ ".png");
				break;
			case 8:
				confirmImages = new Image[4];
				for (int i = 0; i < 4; i++)
					confirmImages[i] = Image.createImage("/img/confirm/" + i
							+ ".png");

				break;
			}
		} catch (Exception e) {
			// A failed load only prints the target state and the message; the images loaded before
			// the failure stay in place.
			System.out.println("gamestate: " + targetState);
			System.out.println(e.getMessage());
		}
		// Set even when loading threw, so screenState always names the requested screen
		// afterwards.
		screenState = targetState;
	}

	/**
	 * Releases the images of the current screen (and the sounds once running
	 * is false).
	 */
	public final void releaseResources() {
		// Vehicles are emptied and dropped on every call, whatever the screen.
		if (vehicles != null) {
			if (!vehicles.isEmpty())
				vehicles.removeAllElements();
			vehicles = null;
		}
		// Once running is false the sound buffers are dropped as well, and soundData becomes null.
		if (!running) {
			for (int i = 0; i < 9; i++)
				soundData[i] = null;
			soundData = null;
		}
		// Only the arrays of the screen being left are cleared, element by element and then the
		// reference; backImages, gameMenuImages and the offscreen buffers are never freed here.
		if (screenState == 2) {
			for (int i = 0; i < playImages.length; i++)
				playImages[i] = null;
			for (int i = 0; i < arrowImages.length; i++)
				arrowImages[i] = null;
			for (int i = 0; i < effectImages.length; i++)
				effectImages[i] = null;
			playImages = null;
			arrowImages = null;
			effectImages = null;
		}
		if (screenState == 1) {
			for (int i = 0; i < menuImages.length; i++)
				menuImages[i] = null;
			menuImages = null;
		}
		if (screenState == 0) {
			for (int i = 0; i < cardImages.length; i++)
				cardImages[i] = null;
			cardImages = null;
		}
		if (screenState == 4) {
			for (int i = 0; i < helpImages.length; i++)
				helpImages[i] = null;
			helpImages = null;
		} else if (screenState == 3) {
			for (int i = 0; i < optionImages.length; i++)
				optionImages[i] = null;
			optionImages = null;
		} else if (screenState == 5) {
			for (int i = 0; i < aboutImages.length; i++)
				aboutImages[i] = null;
			aboutImages = null;
		} else if (screenState == 6) {
			for (int i = 0; i < headerImages.length; i++)
				headerImages[i] = null;
			headerImages = null;
		} else if (screenState == 7) {
			for (int i = 0; i < summaryImages.length; i++)
				summaryImages[i] = null;
			summaryImages = null;
		} else if (screenState == 8) {
			for (int i = 0; i < confirmImages.length; i++)
				confirmImages[i] = null;
			confirmImages = null;
		}
		// The play image references are dropped whatever the screen, so every call leaves
		// playImages, arrowImages and effectImages null; a paused game keeps them only because
		// loadStateImages skips this call when pendingState is 2.
		playImages = null;
		arrowImages = null;
		effectImages = null;

		System.gc();
	}

	// Draws a number from a strip of digit glyphs, right-aligned so it ends at x.
	private static void drawDigits(Graphics graphics, Image image, int value, int x, int y, int digitWidth,
			int digitHeight) {
		int remaining = value;
		// Room for 100 digits, far more than the at most ten digits of an int.
		int[] digits = new int[100];
		int digitCount = 0;
		int spare = 0;
		// Splits value into decimal digits, least significant first. 305 gives digits 5, 0, 3, and
		// digitCount ends at 2, the index of the leading digit.
		while (remaining / 10 != 0) {
			digits[digitCount] = remaining % 10;
			remaining /= 10;
			digitCount++;
		}

		digits[digitCount] = remaining;
		// Digit pos is drawn at startX + (digitCount - pos - 1) * digitWidth, so the last digit
		// spans x - digitWidth to x. For 305 with glyph width w the glyphs land at x - 3w, x - 2w
		// and x - w; a zero value draws one 0 glyph at x - w.
		int startX = x - digitCount * digitWidth;
		for (int pos = digitCount; pos >= 0; pos--) {
			// Each glyph is cut from the strip at digit * digitWidth, so value must be zero or
			// positive.
			graphics.drawRegion(image, digits[pos] * digitWidth, 0, digitWidth, digitHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
					startX + (digitCount - pos - 1) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Renders the screen chosen by screenState. Several branches also advance animation state
	 * (animPhase, reelIndex, slotFrames, explosionFrame, blinkTick, messageTimer, drawHint's
	 * flash) or call posterizeBackground, so those animations move once per paint rather than per
	 * run() frame.
	 */
	protected final void paint(Graphics g) {
		switch (screenState) {
		case 0:
			// animStates is created by intro step 0 in run(); until then screen 0 draws nothing.
			if (animStates == null) {
				break;
			}
			// Opaque white (0xFFFFFF) clears the screen before the two intro images.
			g.setColor(16777215);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Both images use frame 3 and are centred on the screen centre plus their current
			// tween offsets.
			this.draw(g, 0, (this.screenWidth >> 1) + this.animStates[0][0],
					(this.screenHeight >> 1) + this.animStates[0][1], 3, false);
			this.draw(g, 1, (this.screenWidth >> 1) + this.animStates[1][0],
					(this.screenHeight >> 1) + this.animStates[1][1], 3, false);
			break;
		case 1:
			// Menu layout: top and bottom backdrops, the header centred at y 33, and a row of
			// three slots whose bottoms sit at y 180.
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.menuImages[0], (this.screenWidth - this.menuImages[0].getWidth()) / 2, 33, Graphics.TOP | Graphics.LEFT);
			int rowY = 180 - this.menuImages[1 + this.slotFrames[0]].getHeight();
			// While animPhase counts down, all six items (menuImages[4..9]) are drawn as one strip on
			// plain frames, offset by the remaining steps. For animDelta > 0, phase 0 gives
			// exactly the resting position.
			if (this.animPhase > 0) {
				this.animPhase--;
				// With screenWidth 176 the slots are 49 px apart (88 - 39) and a scroll step is a
				// third of that, 16 px. Example: animDelta 1 with first visible item 1 puts the
				// strip 32 px right of rest on the first frame (animPhase already 2), then 16,
				// then 0, where item 1 sits in the left slot.
				int slotWidth = this.screenWidth / 2 - 39;
				int slotStep = slotWidth / 3;
				int startX = 0;
				if (this.animDelta > 0) {
					startX = 39 - (this.currentIndex - this.baseIndex) * slotWidth
							- this.menuImages[1].getWidth() / 2 + slotStep * this.animPhase * this.animDelta;
				} else if (this.animDelta < 0) {
					startX = 39 - (this.currentIndex - this.baseIndex + 1) * slotWidth
							- this.menuImages[1].getWidth() / 2 - slotStep * (3 - this.animPhase) * this.animDelta;
				}
				// The clip keeps the six-label strip inside the row between the outer slots, two
				// pixels of margin on each side.
				g.setClip(39 - this.menuImages[1].getWidth() / 2 - 2, rowY, this.screenWidth + 4 - 78
						+ this.menuImages[1].getWidth(), this.menuImages[1].getHeight());
				int copyI = 0;
				while (true) {
					if (copyI >= 6) {
						break;
					}
					g.drawImage(this.menuImages[1], startX + slotWidth * copyI, rowY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.menuImages[copyI + 4],
							startX + slotWidth * copyI
									+ (this.menuImages[1].getWidth() - this.menuImages[copyI + 4].getWidth()) / 2,
							rowY
									+ (this.menuImages[1].getHeight() - this.menuImages[copyI + 4]
											.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					copyI++;
				}
				// The full-screen clip is restored so the arrows and later drawing are not cut.
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			} else {
				// At rest each slot draws its frame from slotFrames and the label 4 + first
				// visible item + slot, centred in it; slots are centred at x 39, screenWidth / 2
				// and screenWidth - 39.
				int leftX = 39 - this.menuImages[1 + this.slotFrames[0]].getWidth() / 2;
				int leftY = 180 - this.menuImages[1 + this.slotFrames[0]].getHeight();
				g.drawImage(this.menuImages[1 + this.slotFrames[0]], leftX, leftY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.menuImages[4 + this.currentIndex - this.baseIndex],
						leftX
								+ (this.menuImages[1 + this.slotFrames[0]].getWidth()
										- this.menuImages[4 + this.currentIndex - this.baseIndex]
												.getWidth()) / 2,
						leftY
								+ (this.menuImages[1 + this.slotFrames[0]].getHeight()
										- this.menuImages[4 + this.currentIndex - this.baseIndex]
												.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				int midX = this.screenWidth / 2 - this.menuImages[1 + this.slotFrames[1]].getWidth() / 2;
				int midY = 180 - this.menuImages[1 + this.slotFrames[1]].getHeight();
				g.drawImage(this.menuImages[1 + this.slotFrames[1]], midX, midY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.menuImages[4 + this.currentIndex - this.baseIndex + 1],
						midX
								+ (this.menuImages[1 + this.slotFrames[1]].getWidth()
										- this.menuImages[4 + this.currentIndex - this.baseIndex + 1]
												.getWidth()) / 2,
						midY
								+ (this.menuImages[1 + this.slotFrames[1]].getHeight()
										- this.menuImages[4 + this.currentIndex - this.baseIndex + 1]
												.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				int rightX = this.screenWidth - 39
						- this.menuImages[1 + this.slotFrames[2]].getWidth() / 2;
				int rightY = 180 - this.menuImages[1 + this.slotFrames[2]].getHeight();
				g.drawImage(this.menuImages[1 + this.slotFrames[2]], rightX, rightY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.menuImages[4 + this.currentIndex - this.baseIndex + 2],
						rightX
								+ (this.menuImages[1 + this.slotFrames[2]].getWidth()
										- this.menuImages[4 + this.currentIndex - this.baseIndex + 2]
												.getWidth()) / 2,
						rightY
								+ (this.menuImages[1 + this.slotFrames[2]].getHeight()
										- this.menuImages[4 + this.currentIndex - this.baseIndex + 2]
												.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				if (this.reelIndex > 3) {
					this.reelIndex = 0;
				}
				// Each resting frame writes the next of reelSequence[0..3] into slot baseIndex's
				// frame index. reelIndex wraps after 3, so later entries are never read. Values must
				// stay 0..2 because they select menuImages[1..3]. The change shows on the next paint.
				this.slotFrames[this.baseIndex] = this.reelSequence[this.reelIndex];
				this.reelIndex++;
			}
			// The left arrow shows unless item 0 is visible in the left slot; the right arrow
			// unless item 5 is visible in the right slot.
			if (this.currentIndex - this.baseIndex != 0) {
				g.drawImage(this.menuImages[10], 4,
						180 - this.menuImages[1].getHeight() / 2 - this.menuImages[10].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}
			if (this.currentIndex + 2 - this.baseIndex != 5) {
				g.drawImage(this.menuImages[11], this.screenWidth - 4 - this.menuImages[11].getWidth(),
						180 - this.menuImages[1].getHeight() / 2 - this.menuImages[11].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}
			break;
		// Play screen: while a game runs, either the pause overlay or the live scene; after a
		// crash, the frozen darkened scene with the two crashed vehicles and the explosion drawn
		// over it.
		case 2:
			if (active) {
				if (pauseMenuOpen) {
					if (this.finishing) {
						// finishing is set when the menu opens, so the darkened copy is built on
						// the first overlay paint and reused on the following ones.
						this.posterizeBackground();
						this.finishing = false;
					}
					// The undarkened scene fills the screen, then only the band below is replaced
					// by the darkened copy.
					g.drawImage(this.altOffscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					int barHeight = 30;
					if (this.messageTimer > 0) {
						this.messageTimer--;
						if (this.fastAnim) {
							barHeight = 6 * (5 - this.messageTimer);
						}
					}
					// The band is centred vertically; with barHeight 30 it covers y 80 to 139 on
					// the 220 px screen and is framed by two lines in 0xA8A8FF.
					g.setClip(0, this.screenHeight / 2 - barHeight, this.screenWidth, barHeight << 1);
					g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.setColor(11053311);
					g.drawLine(0, this.screenHeight / 2 - barHeight, this.screenWidth,
							this.screenHeight / 2 - barHeight);
					g.drawLine(0, this.screenHeight / 2 + barHeight - 1, this.screenWidth,
							this.screenHeight / 2 + barHeight - 1);
					// Menu text starts 9 px below the band's top line.
					int textY = this.screenHeight / 2 - barHeight + 9;
					// Both menu strips hold three equal rows and are cut using gameMenuImages[1]'s
					// height, so the two images must be the same height. pauseMenuRow (0..2) picks the
					// highlighted row.
					int rowHeight = this.gameMenuImages[1].getHeight() / 3;
					for (int row = 0; row < 3; row++) {
						g.drawRegion(this.gameMenuImages[0], 0, rowHeight * row,
								this.gameMenuImages[0].getWidth(), rowHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, 62, textY + rowHeight * row, Graphics.TOP | Graphics.LEFT);
					}
					g.drawRegion(this.gameMenuImages[1], 0, rowHeight * this.pauseMenuRow,
							this.gameMenuImages[1].getWidth(), rowHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, 62, textY + rowHeight * this.pauseMenuRow,
							Graphics.TOP | Graphics.LEFT);
					// The cursor marker sits 6 px left of the menu text, one pixel below the top
					// of the highlighted row.
					g.drawImage(this.gameMenuImages[2],
							62 - this.gameMenuImages[2].getWidth() - 6, textY + rowHeight * this.pauseMenuRow + 1, Graphics.TOP | Graphics.LEFT);
					break;
				} else {
					this.drawScene(g);
				}
			} else {
				// The crash backdrop is the darkened scene with its lit circle; the crashed pair
				// is drawn again on top so drawActor can flash them.
				g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				this.drawActor(this.collidedA, g);
				this.drawActor(this.collidedB, g);
				// Effect frame 4+explosionFrame is centred on (crashX, crashY). explosionFrame
				// advances once per paint and stops at 8, so frames 4..12 play once.
				g.drawImage(this.effectImages[4 + this.explosionFrame],
						this.crashX - this.effectImages[4 + this.explosionFrame].getWidth() / 2,
						this.crashY - this.effectImages[4 + this.explosionFrame].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				if (this.explosionFrame < 8) {
					this.explosionFrame++;
				}
				// After the explosion, the prompt shows on paints where blinkTick % 8 is 5, 6 or
				// 7, but only once the light animation has ended and finishing is false; blinkTick
				// wraps after 1000.
				if (this.explosionFrame == 8) {
					if (!this.finishing) {
						if (this.blinkTick % 8 > 4) {
							g.drawImage(this.playImages[51],
									(this.screenWidth - this.playImages[51].getWidth()) / 2,
									this.screenHeight - this.playImages[51].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
						}
					}
					this.blinkTick++;
					if (this.blinkTick > 1000) {
						this.blinkTick = 0;
					}
				}
			}
			break;
		case 3:
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.optionImages[0], this.screenWidth / 2, 14, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(this.backImages[6], 0, 130, Graphics.TOP | Graphics.LEFT);
			// Labels are 9-pixel strips of optionImages[5]. Rows 0..2 start at y 52 and rows 3..4
			// at y 142, both 28 apart. cursorRow 0..4 picks the highlighted frame, and HCENTER
			// centres each value over its frame.
			for (int row = 0; row < 3; row++) {
				g.drawRegion(this.optionImages[5], 0, row * 9, this.optionImages[5].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE, 10,
						52 + row * 28, Graphics.TOP | Graphics.LEFT);
				if (this.cursorRow == row) {
					g.drawImage(this.optionImages[4],
							this.screenWidth - 10 - this.optionImages[4].getWidth(), 47 + row * 28, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(this.optionImages[3],
							this.screenWidth - 10 - this.optionImages[3].getWidth(), 47 + row * 28, Graphics.TOP | Graphics.LEFT);
				}
				switch (row) {
				case 0:
					// Row 0 shows strip row optionFlags[2] of optionImages[6]. Row 1 shows row
					// optionFlags[3] + 2 and row 2 shows row 3 - optionFlags[3], so rows 1 and 2
					// always show the opposite strips 2 and 3.
					g.drawRegion(this.optionImages[6], 0, 9 * this.optionFlags[2],
							this.optionImages[6].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
							this.screenWidth - 10 - this.optionImages[4].getWidth() / 2, 52 + row * 28, Graphics.HCENTER | Graphics.TOP);
					break;
				case 1:
					g.drawRegion(this.optionImages[6], 0, 9 * (this.optionFlags[3] + 2),
							this.optionImages[6].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
							this.screenWidth - 10 - this.optionImages[4].getWidth() / 2, 52 + row * 28, Graphics.HCENTER | Graphics.TOP);
					break;
				case 2:
					g.drawRegion(this.optionImages[6], 0, 9 * (3 - this.optionFlags[3]),
							this.optionImages[6].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
							this.screenWidth - 10 - this.optionImages[4].getWidth() / 2, 52 + row * 28, Graphics.HCENTER | Graphics.TOP);
					break;
				}
			}
			// Rows 3 and 4 show optionFlags[0] and optionFlags[1] through optionImages[7]: a flag
			// of 1 picks strip row 0 and a flag of 0 picks row 1.
			for (int row = 0; row < 2; row++) {
				g.drawRegion(this.optionImages[5], 0, 9 * (row + 3), this.optionImages[5].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE, 10,
						142 + row * 28, Graphics.TOP | Graphics.LEFT);
				if (this.cursorRow == row + 3) {
					g.drawImage(this.optionImages[2],
							this.screenWidth - 10 - this.optionImages[2].getWidth(), 137 + row * 28, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(this.optionImages[1],
							this.screenWidth - 10 - this.optionImages[1].getWidth(), 137 + row * 28, Graphics.TOP | Graphics.LEFT);
				}
				g.drawRegion(this.optionImages[7], 0, 9 * (1 - this.optionFlags[row]),
						this.optionImages[7].getWidth(), 9, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						this.screenWidth - 10 - this.optionImages[1].getWidth() / 2 - 1, 142 + row * 28, Graphics.HCENTER | Graphics.TOP);
			}
			// drawHint draws the soft key and, once exitRequested is set, leaves the screen after
			// its flash.
			this.drawHint(g);
			break;
		case 4:
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.helpImages[0], (this.screenWidth - this.helpImages[0].getWidth()) / 2, 12,
					Graphics.TOP | Graphics.LEFT);
			// helpPage 0..3 picks the page. The side arrows hide on the first and last pages.
			g.drawImage(this.helpImages[5 + this.helpPage],
					(this.screenWidth - this.helpImages[5 + this.helpPage].getWidth()) / 2,
					76 - this.helpImages[5 + this.helpPage].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.helpImages[1 + this.helpPage],
					(this.screenWidth - this.helpImages[1 + this.helpPage].getWidth()) / 2,
					157 - this.helpImages[1 + this.helpPage].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			if (this.helpPage != 0) {
				g.drawImage(this.helpImages[9], 15, 157 - this.helpImages[9].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}
			if (this.helpPage != 3) {
				g.drawImage(this.helpImages[10], this.screenWidth - 15 - this.helpImages[10].getWidth(),
						157 - this.helpImages[10].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}
			this.drawHint(g);
			break;
		// Two fixed images centred horizontally at y 23 and y 57.
		case 5:
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.aboutImages[1], this.screenWidth / 2, 23, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(this.aboutImages[0], this.screenWidth / 2, 57, Graphics.HCENTER | Graphics.TOP);
			this.drawHint(g);
			break;
		// Records screen: best score, its fastExits and the games played end at x 161 on rows 54,
		// 84 and 114, and the time of the best run follows at y 144.
		case 6:
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.headerImages[0], (this.screenWidth - this.headerImages[0].getWidth()) / 2, 24, Graphics.TOP | Graphics.LEFT);
			int textX = 0;
			drawDigits(g, this.backImages[3], this.records[1], 161, 54, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			drawDigits(g, this.backImages[3], this.records[2], 161, 84, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			drawDigits(g, this.backImages[3], this.records[4], 161, 114, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			// Time as mm:ss with glyph width w: seconds end at 161, a leading 0 fills 161 - 2w
			// when below 10, the separator glyph spans 161 - 3w to 161 - 2w, and minutes end at
			// 161 - 3w with their own leading 0. 125 seconds reads 02 then 05.
			int minutes = this.records[3] / 60;
			int seconds = this.records[3] % 60;
			drawDigits(g, this.backImages[3], seconds, 161, 144, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			if (seconds < 10) {
				g.drawRegion(this.backImages[3], 0, 0, this.backImages[3].getWidth() / 11,
						this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						161 - (this.backImages[3].getWidth() << 1) / 11, 144, Graphics.TOP | Graphics.LEFT);
			}
			textX = 161 - (this.backImages[3].getWidth() << 1) / 11;
			g.drawRegion(this.backImages[3], this.backImages[3].getWidth() * 10 / 11, 0,
					this.backImages[3].getWidth() / 11, this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
					textX - this.backImages[3].getWidth() / 11, 144, Graphics.TOP | Graphics.LEFT);
			textX -= this.backImages[3].getWidth() / 11;
			drawDigits(g, this.backImages[3], minutes, textX, 144, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			if (minutes < 10) {
				g.drawRegion(this.backImages[3], 0, 0, this.backImages[3].getWidth() / 11,
						this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						textX - (this.backImages[3].getWidth() << 1) / 11, 144, Graphics.TOP | Graphics.LEFT);
			}
			this.drawHint(g);
			break;
		// Summary of the game just ended: score ending at x 157 on y 70, average speed ending at
		// 135 on y 99, and the elapsed time as mm:ss on y 128, laid out as on the records screen
		// but ending at 157.
		case 7:
			g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.backImages[1], 0, this.screenHeight - this.backImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.summaryImages[0], (this.screenWidth - this.summaryImages[0].getWidth()) / 2, 40, Graphics.TOP | Graphics.LEFT);
			textX = 0;
			drawDigits(g, this.backImages[3], this.score, 157, 70, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			minutes = this.elapsedSeconds / 60;
			seconds = this.elapsedSeconds % 60;
			drawDigits(g, this.backImages[3], seconds, 157, 128, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			if (seconds < 10) {
				g.drawRegion(this.backImages[3], 0, 0, this.backImages[3].getWidth() / 11,
						this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						157 - (this.backImages[3].getWidth() << 1) / 11, 128, Graphics.TOP | Graphics.LEFT);
			}
			textX = 157 - (this.backImages[3].getWidth() << 1) / 11;
			g.drawRegion(this.backImages[3], this.backImages[3].getWidth() * 10 / 11, 0,
					this.backImages[3].getWidth() / 11, this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
					textX - this.backImages[3].getWidth() / 11, 128, Graphics.TOP | Graphics.LEFT);
			textX -= this.backImages[3].getWidth() / 11;
			drawDigits(g, this.backImages[3], minutes, textX, 128, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			if (minutes < 10) {
				g.drawRegion(this.backImages[3], 0, 0, this.backImages[3].getWidth() / 11,
						this.backImages[3].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						textX - (this.backImages[3].getWidth() << 1) / 11, 128, Graphics.TOP | Graphics.LEFT);
			}
			drawDigits(g, this.backImages[3], this.averageSpeed, 128 + 7, 99, this.backImages[3].getWidth() / 11,
					this.backImages[3].getHeight());
			this.drawHint(g);
			break;
		case 8:
			// Over a paused game the prompt sits in a 60 px band of the darkened scene like the
			// pause menu, rebuilt when finishing is set; otherwise it sits on the plain menu
			// backdrop.
			if (this.pendingState == 2) {
				if (this.finishing) {
					this.posterizeBackground();
					this.finishing = false;
				}
				g.setClip(0, this.screenHeight / 2 - 30, this.screenWidth, 60);
				g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setColor(11053311);
				g.drawLine(0, this.screenHeight / 2 - 30, this.screenWidth, this.screenHeight / 2 - 30);
				g.drawLine(0, this.screenHeight / 2 + 30 - 1, this.screenWidth,
						this.screenHeight / 2 + 30 - 1);
			} else {
				g.drawImage(this.backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(this.confirmImages[0], (this.screenWidth - this.confirmImages[0].getWidth()) / 2,
					this.screenHeight / 2 - 30 + 9, Graphics.TOP | Graphics.LEFT);
			// The two buttons are the halves of confirmImages[1], placed symmetrically: the left
			// one ends 15 px left of the centre and the right one starts 15 px right of it, both
			// at y 122.
			int halfHeight = this.confirmImages[1].getHeight() / 2;
			int width = this.confirmImages[1].getWidth();
			int startX = this.screenWidth / 2 - 15 - width;
			for (int index = 0; index < 2; index++) {
				g.drawRegion(this.confirmImages[1], 0, halfHeight * index,
						this.confirmImages[1].getWidth(), halfHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, startX + index * (width + 30), 122, Graphics.TOP | Graphics.LEFT);
				// confirmImages[2] is cut using confirmImages[1]'s size, so both must match.
				// confirmChoice must be 0 or 1 here.
				if (this.confirmChoice == index) {
					g
							.drawRegion(this.confirmImages[2], 0, halfHeight * this.confirmChoice,
									this.confirmImages[1].getWidth(), halfHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
									startX + index * (width + 30), 122, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The cursor sits 5 px left of the chosen button and one pixel lower.
			g.drawImage(this.confirmImages[3], startX - this.confirmImages[3].getWidth() - 5
					+ this.confirmChoice * (width + 30), 123, Graphics.TOP | Graphics.LEFT);
			break;
		}
		return;
	}

    
    /**
	 * Disegna
	 * @param g un oggetto Graphics inizializzato
	 */
    private void drawScene(Graphics g)
    {
		try
		{
	    	// Board first, then the header: the best score ends at x 65 and the current score at
	    	// screenWidth - 6, both at y 7.
	    	g.drawImage(playImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
	   		g.drawImage(playImages[53], 4, 7, Graphics.TOP | Graphics.LEFT);
			drawDigits(g, backImages[4], records[1], 65, 7, 
					backImages[4].getWidth() / 10, backImages[4].getHeight());
			drawDigits(g, backImages[5], score, screenWidth - 6, 7, 
					backImages[5].getWidth() / 10, backImages[5].getHeight());
		    
			int vehiclesSize = vehicles.size();
			// Every vehicle is drawn centred on (x, y). hitting selects the alternate image and
			// rotated selects the crash images set by separateSprites.
			for (int i = 0; i < vehiclesSize; i++)
			{
				Sprite vehicle = (Sprite) vehicles.elementAt(i);
				if (!vehicle.hitting)
				{
					if (vehicle.rotated == false)
					{
						g.drawImage(vehicle.image, 
							vehicle.x - vehicle.width / 2, 
							vehicle.y - vehicle.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(vehicle.crashImage, 
							vehicle.x - vehicle.width / 2,
							vehicle.y - vehicle.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					if (vehicle.rotated == false)
					{
						g.drawImage(vehicle.altImage, 
							vehicle.x - vehicle.width / 2, 
							vehicle.y - vehicle.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(vehicle.crashAltImage, 
							vehicle.x - vehicle.width / 2,
							vehicle.y - vehicle.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					
					// This branch only clears hitting again after three paints; drawActor is the
					// one that sets it, so in live play a vehicle keeps its normal image.
					if (vehicle.hitCounter > 1)
					{
						vehicle.hitCounter = 0;
						vehicle.hitting = false;
					}
					else
					{
						vehicle.hitCounter++;
					}
				}
				
				// A waiting front vehicle plays sound 5 on counter values 1, 21, 41 and so on, and
				// shows its arrow on one counter value in six (5, 11, 17). The counter only moves
				// in the last stretch of the wait, so both cues appear shortly before release.
				if (vehicle.waiting && active)
				{
					if (vehicle.animCounter % 20 == 1)
					{
						playSound(5);
					}
					
					if (vehicle.animCounter % 6 == 5)
					{
						int arrowX = 0;
					    int arrowY = 0;
					    
						// The arrow centre lies one pixel beyond the vehicle edge: kind 0 to the
						// right, 1 to the left, 2 below and 3 above.
						switch(vehicle.kind)
						{
							case 0:
								arrowX = vehicle.x + vehicle.width / 2 + 1 + arrowImages[vehicle.kind].getWidth() / 2; 
								arrowY = vehicle.y;
								break;
								
							case 1:
								arrowX = vehicle.x - vehicle.width / 2 - 1 - arrowImages[vehicle.kind].getWidth() / 2; 
								arrowY = vehicle.y;
								break;
								
							case 2:
								arrowX = vehicle.x; 
								arrowY = vehicle.y + vehicle.height / 2 + 1 + arrowImages[vehicle.kind].getHeight() / 2;
								break;
								
							case 3:
								arrowX = vehicle.x; 
								arrowY = vehicle.y - vehicle.height / 2 - 1 - arrowImages[vehicle.kind].getHeight() / 2;
								break;
						}
						g.drawImage(arrowImages[vehicle.kind], 
								arrowX - arrowImages[vehicle.kind].getWidth() / 2, 
								arrowY - arrowImages[vehicle.kind].getHeight() / 2,
								Graphics.TOP | Graphics.LEFT);
						
						// Keeps the counter small; wrapping only after 1000 leaves the 20 and 6
						// step cues undisturbed.
						if (vehicle.animCounter > 1000)
						{
							vehicle.animCounter = 0;
						}
					}
					
					long actualTime = System.currentTimeMillis();
					int timeToCompare = vehicle.waitSeconds - 2 ;
					// Whole seconds since waitStart are compared with waitSeconds - 2. With waitSeconds 5, the
					// counter advances only once at least 4000 ms have passed.
					if ((actualTime - vehicle.waitStart) / 1000 > timeToCompare) 
					{
						vehicle.animCounter++;
					}
				}
				
				// Launched vehicles show a trail on even frames only, so the trail flickers at
				// half the frame rate.
				if (vehicle.launched && frameCounter % 2 == 0)
				{
					Image effectImage = null;
					int effectX = 0;
					int effectY = 0;
					
					// l'effetto viene ruotato e posto sul lato dell'oggetto indicato dal tipo
					switch(vehicle.kind)
					{
						// The effect goes on the side opposite the arrow, turned to match. A new
						// image is created on every drawn frame.
						case 0:
							effectImage = Image.createImage(effectImages[vehicle.effectFrame], 0, 0, 
																  effectImages[vehicle.effectFrame].getWidth(), 
																  effectImages[vehicle.effectFrame].getHeight(), 
																  javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
							effectX = vehicle.x - vehicle.width / 2 - 1 - effectImage.getWidth();
							effectY = vehicle.y - effectImage.getHeight() / 2;
							break;
						
						case 1:
							effectImage = Image.createImage(effectImages[vehicle.effectFrame], 0, 0, 
																  effectImages[vehicle.effectFrame].getWidth(), 
																  effectImages[vehicle.effectFrame].getHeight(), 
																  javax.microedition.lcdui.game.Sprite.TRANS_NONE);
							effectX = vehicle.x + vehicle.width / 2 + 1;
							effectY = vehicle.y - effectImage.getHeight() / 2;
							break;
						
						case 2:
							effectImage = Image.createImage(effectImages[vehicle.effectFrame], 0, 0, 
																  effectImages[vehicle.effectFrame].getWidth(), 
																  effectImages[vehicle.effectFrame].getHeight(), 
																  javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
							effectX = vehicle.x - effectImage.getWidth() / 2;
							effectY = vehicle.y - vehicle.height / 2 - 1 - effectImage.getHeight();
							break;
						
						case 3:
							effectImage = Image.createImage(effectImages[vehicle.effectFrame], 0, 0, 
																  effectImages[vehicle.effectFrame].getWidth(), 
																  effectImages[vehicle.effectFrame].getHeight(), 
																  javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
							effectX = vehicle.x - effectImage.getWidth() / 2;
							effectY = vehicle.y + vehicle.height / 2 + 1;
							break;
					}
					
					if (effectImage != null)
					{
						g.drawImage(effectImage, effectX, effectY, Graphics.TOP | Graphics.LEFT);
					}
					
					// The trail cycles through effect frames 0..3, one step every four frames.
					if (frameCounter % 4 == 0)
					{
						vehicle.effectFrame++;
					}
					if (vehicle.effectFrame > 3)
					{
						vehicle.effectFrame = 0;
					}
					
					// Once the game has stopped, the trail flag is cleared after this last draw.
					if (!active)
					{
						vehicle.launched = false;
					}
				}
			}
			
			// The pause button shows its lower half while the menu is open and its upper half
			// otherwise.
			if (active)
			{
				if (screenState == 2)
				{
					if (pauseMenuOpen)
					{
						// The image holds two stacked halves. While the pause menu is open, the lower
						// half is drawn, otherwise the upper one, 5 px from the right edge with its
						// bottom 3 px above the screen bottom.
						g.drawRegion(playImages[50], 0, playImages[50].getHeight() / 2,
								playImages[50].getWidth(), playImages[50].getHeight() / 2,
								 javax.microedition.lcdui.game.Sprite.TRANS_NONE, screenWidth - playImages[50].getWidth() - 5, 
								 screenHeight -  playImages[50].getHeight() / 2 - 3,
								 Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawRegion(playImages[50], 0, 0,
									playImages[50].getWidth(), playImages[50].getHeight() / 2,
									 javax.microedition.lcdui.game.Sprite.TRANS_NONE, screenWidth - playImages[50].getWidth() - 5, 
									 screenHeight -  playImages[50].getHeight() / 2 - 3,
									 Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		catch (Exception e) {}
    }
    
    /**
     * Disegna un oggetto
     * @param i indice dell'oggetto
     * @param g oggetto di grafica
     */
    private void drawActor(int i, Graphics g)
    {
        // Crash-view draw of vehicle i that also runs its flash: 5 paints with the normal image
        // (counter 0 to 3, then the switch on the fifth), then 3 with the alternate (counter 0 to
        // 1, then back), repeating. rotated swaps in the crash images.
        Sprite vehicle = (Sprite) vehicles.elementAt(i);
        if (!vehicle.hitting)
        {
	        if (vehicle.rotated == false)
	        {
		        g.drawImage(vehicle.image, 
		        		vehicle.x - vehicle.width / 2, 
		        		vehicle.y - vehicle.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        else
	        {
		        g.drawImage(vehicle.crashImage, 
		        		vehicle.x - vehicle.width / 2,
		        		vehicle.y - vehicle.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        
	        if (vehicle.hitCounter > 3)
	        {
	        	vehicle.hitCounter = 0;
	        	vehicle.hitting = true;
	        }
	        else
	        {
	        	vehicle.hitCounter++;
	        }
        }
        else
        {
        	if (vehicle.rotated == false)
	        {
		        g.drawImage(vehicle.altImage, 
		        		vehicle.x - vehicle.width / 2, 
		        		vehicle.y - vehicle.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        else
	        {
		        g.drawImage(vehicle.crashAltImage, 
		        		vehicle.x - vehicle.width / 2,
		        		vehicle.y - vehicle.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        
	        if (vehicle.hitCounter > 1)
	        {
	        	vehicle.hitCounter = 0;
	        	vehicle.hitting = false;
	        }
	        else
	        {
	        	vehicle.hitCounter++;
	        }
        }
    }


    /**
     * Call Back dei player
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // do nothing
    }

	/**
	 * Body of the game thread. Each pass does one frame of logic for screen 0 or 2, asks for a
	 * repaint and sleeps frameDelay ms; other screens only repaint here, and their changes come
	 * from the key and pointer handlers.
	 */
	public final void run() {
		// The thread lives as long as the static running is true. While hidden is true, none of
		// the frame's work runs.
		while (running) {
			if (!hidden) {
				// frameCounter paces the trail effect in drawScene; it only advances while the
				// canvas is shown.
				frameCounter++;
				if (frameCounter > 10000) {
					frameCounter = 0;
				}
				switch (screenState) {
					case 0:
						// This intro runs steps 0 to 3. It sets up two tweens, waits for
						// updateTweens to report 1, starts a second pair, waits again, then loads
						// state 1 images and resets the cursor fields. introStep then rests at
						// 4, which no case handles.
						switch (this.introStep) {
							case 0:
								// Tween arrays are created on the first intro frame; paint skips
								// screen 0 until animStates exists.
								this.animStates = new int[2][6];
								// Tween 0 starts 210 px above the centre with downward
								// acceleration 2 and tween 1 210 px below with -2. Each overshoots
								// the centre, is pushed back by bounce 5, crosses again and
								// settles 30 px above or below the centre after its two crossings.
								this.setTweenState(0, 0, -(this.screenHeight >> 1) - 100, 0, 0, 0, 2);
								this.setTweenState(1, 0, (this.screenHeight >> 1) + 100, 0, 0, 0, -2);
								this.animParams = new int[2][7];
								this.animStartTimes = new long[2][2];
								this.startTween(0, 0, 5, 2, 0, -30, 0);
								this.startTween(1, 0, 5, 2, 0, 30, 0);
								this.introStep++;
								break;

							case 1:
								if (this.updateTweens() == 1) {
									this.introStep++;
								}
								break;
							case 2:
								// Both tweens then get x velocity -8 and x acceleration 5 with no
								// vertical motion; the second tween pair waits 1000 ms before
								// moving.
								this.setAnimStart(0, -8, 0, 5, 0);
								this.setAnimStart(1, -8, 0, 5, 0);
								// Each image first dips left, crosses back through zero (its one
								// counted bounce) and accelerates right until it reaches 288 px
								// right of the centre, past the edge of the 176 px screen.
								this.startTween(0, -5, 0, 1, (this.screenWidth >> 1) + 200, -30, 1000);
								this.startTween(1, -5, 0, 1, (this.screenWidth >> 1) + 200, 30, 1000);
								this.introStep++;
								break;
							case 3:
								if (this.updateTweens() == 1) {
									// The menu starts on item 0 in the left slot with a fresh reel
									// and cleared touch state.
									this.loadStateImages(1);
									this.currentIndex = 0;
									this.baseIndex = 0;
									this.reelIndex = 0;
									this.menuCursor = 0;
									this.menuTouched = false;
									this.frameDelay = 150L;
									try {
										System.gc();
									} catch (Exception ex) {
									}
									this.introStep++;
								}
								break;
						}

						break;

					// A play frame: nothing moves while the pause menu is open.
					case 2:
						if (this.active) {
							if (!this.pauseMenuOpen) {
								try {

									// Spawn batches come closer together as score grows. Score 0
									// gives 39, score 50 gives 29, and from 190 on the value
									// stays at the floor of 1.
									this.spawnInterval = 39 - this.score / 5;
									if (this.spawnInterval < 1) {
										this.spawnInterval = 1;
									}
									// spawnTimer is reset to 0 and then incremented in the same
									// frame, so batches arrive every spawnInterval + 1 frames, for
									// example every 40 frames at 39.
									if (this.spawnTimer > this.spawnInterval) {
										// A batch makes 5 - spawnInterval/10 attempts: 2 at spawnInterval
										// 39, 3 at 29, and 5 once spawnInterval is below 10. An attempt
										// dropped by the occupancy check is not retried.
										int spawnReduction = this.spawnInterval / 10;

										for (int spawn = 0; spawn < 5 - spawnReduction; spawn++) {
											Sprite sprite = new Sprite();
											// direction is 0 or 1, choosing between the two kinds
											// of the road this attempt uses.
											int direction = this.randomInRange(0, 2);
											// spawn directions alternate between horizontal and vertical roads
											if (this.spawnHorizontal) {
												switch (direction) {
													case 0:
														sprite.kind = 0;
														break;
													case 1:
														sprite.kind = 1;
														break;

												}

												this.spawnHorizontal = false;
											} else {
												switch (direction) {
													case 0:
														sprite.kind = 2;
														break;
													case 1:
														sprite.kind = 3;
														break;

												}

												this.spawnHorizontal = true;
											}

											// lane is 0 or 1.
											sprite.lane = this.randomInRange(0, 2);
											// Group g uses playImages entries 2g+1 (image)
											// and 2g+2 (altImage), so group 5 uses 11 and 12. The
											// array must reach past the largest group drawn.
											sprite.imageIndex = this.randomInRange(0, 12);
											int existingCount = this.vehicles.size();

											// the new vehicle is dropped while its entry point is still occupied
											placeVehicle: {
												// A same-kind, same-lane vehicle still within half
												// the new vehicle's length plus 5 px of the entry
												// edge blocks the spawn. Example for kind 0: a
												// source image 30 px tall gives a margin of 20, so a
												// vehicle whose left edge is at x 18 blocks it.
												for (int j = 0; j < existingCount; j++) {
													if (((Sprite) this.vehicles.elementAt(j)).kind == sprite.kind
															&& ((Sprite) this.vehicles.elementAt(j)).lane == sprite.lane) {
														switch (sprite.kind) {
															case 0:
																if (((Sprite) this.vehicles.elementAt(j)).x
																		- ((Sprite) this.vehicles.elementAt(j)).width / 2 < this.playImages[(sprite.imageIndex << 1) + 1]
																				.getHeight() / 2 + 5) {
																	// Leaving the labelled block skips placement, so
																	// this attempt's sprite is discarded.
																	break placeVehicle;
																}
																break;

															case 1:
																if (((Sprite) this.vehicles.elementAt(j)).x
																		+ ((Sprite) this.vehicles.elementAt(j)).width / 2 >= this.screenWidth
																				- (this.playImages[(sprite.imageIndex << 1) + 1].getHeight() / 2 + 5)) {
																	break placeVehicle;
																}
																break;

															case 2:
																if (((Sprite) this.vehicles.elementAt(j)).y
																		- ((Sprite) this.vehicles.elementAt(j)).height / 2 < this.playImages[(sprite.imageIndex << 1) + 1]
																				.getHeight() / 2 + 5) {
																	break placeVehicle;
																}
																break;

															case 3:
																if (((Sprite) this.vehicles.elementAt(j)).y
																		+ ((Sprite) this.vehicles.elementAt(j)).height / 2 >= this.screenHeight
																				- (this.playImages[(sprite.imageIndex << 1) + 1].getHeight() / 2 + 5)) {
																	break placeVehicle;
																}
																break;
														}
													}
												}

												// speedIndex picks the per-frame step from speeds
												// {2, 1, 3}. Groups below 7 move 2 pixels per frame,
												// groups 7 and 8 move 1 and groups 9 and up move 3.
												if (sprite.imageIndex < 7) {
													sprite.speedIndex = 0;
												}

												if (sprite.imageIndex >= 7 && sprite.imageIndex < 9) {
													sprite.speedIndex = 1;
												}

												if (sprite.imageIndex >= 9) {
													sprite.speedIndex = 2;
												}

												// Each vehicle starts centred on the entry edge,
												// half off screen, with its lane coordinate the
												// midpoint of the two board values for that lane.
												switch (sprite.kind) {
													case 0:
														sprite.x = 0;
														switch (sprite.lane) {
															case 0:
																sprite.y = (this.board.leftTop0 + this.board.leftBottom) / 2;
																break;
															case 1:
																sprite.y = (this.board.leftTop1 + this.board.leftBottom) / 2;
																break;
														}

														sprite.dx = this.speeds[sprite.speedIndex];
														sprite.dy = 0;
														// TRANS_MIRROR_ROT270 is a
														// quarter turn, so width and height come swapped
														// from the source image.
														sprite.width = this.playImages[(sprite.imageIndex << 1) + 1].getHeight();
														sprite.height = this.playImages[(sprite.imageIndex << 1) + 1].getWidth();
														sprite.image = Image.createImage(
																this.playImages[(sprite.imageIndex << 1) + 1], 0, 0,
																this.playImages[(sprite.imageIndex << 1) + 1].getWidth(),
																this.playImages[(sprite.imageIndex << 1) + 1].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
														sprite.altImage = Image
																.createImage(this.playImages[(sprite.imageIndex << 1) + 2], 0, 0,
																		this.playImages[(sprite.imageIndex << 1) + 2].getWidth(),
																		this.playImages[(sprite.imageIndex << 1) + 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
														break;
													case 1:
														sprite.x = this.screenWidth;
														switch (sprite.lane) {
															case 0:
																sprite.y = (this.board.rightTop0 + this.board.rightBottom) / 2;
																break;
															case 1:
																sprite.y = (this.board.rightTop1 + this.board.rightBottom) / 2;
																break;
														}

														sprite.dx = -this.speeds[sprite.speedIndex];
														sprite.dy = 0;
														sprite.width = this.playImages[(sprite.imageIndex << 1) + 1].getHeight();
														sprite.height = this.playImages[(sprite.imageIndex << 1) + 1].getWidth();
														// TRANS_MIRROR_ROT90 is the quarter
														// turn used for vehicles moving left.
														sprite.image = Image.createImage(
																this.playImages[(sprite.imageIndex << 1) + 1], 0, 0,
																this.playImages[(sprite.imageIndex << 1) + 1].getWidth(),
																this.playImages[(sprite.imageIndex << 1) + 1].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
														sprite.altImage = Image
																.createImage(this.playImages[(sprite.imageIndex << 1) + 2], 0, 0,
																		this.playImages[(sprite.imageIndex << 1) + 2].getWidth(),
																		this.playImages[(sprite.imageIndex << 1) + 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
														break;
													case 2:
														sprite.y = 0;
														switch (sprite.lane) {
															case 0:
																sprite.x = (this.board.topLeft0 + this.board.topRight) / 2;
																break;
															case 1:
																sprite.x = (this.board.topLeft1 + this.board.topRight) / 2;
																break;
														}

														sprite.dx = 0;
														sprite.dy = this.speeds[sprite.speedIndex];
														sprite.width = this.playImages[(sprite.imageIndex << 1) + 1].getWidth();
														sprite.height = this.playImages[(sprite.imageIndex << 1) + 1].getHeight();
														// Downward vehicles keep the source orientation
														// (TRANS_NONE), so the sizes are not swapped.
														sprite.image = Image.createImage(
																this.playImages[(sprite.imageIndex << 1) + 1], 0, 0,
																this.playImages[(sprite.imageIndex << 1) + 1].getWidth(),
																this.playImages[(sprite.imageIndex << 1) + 1].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
														sprite.altImage = Image
																.createImage(this.playImages[(sprite.imageIndex << 1) + 2], 0, 0,
																		this.playImages[(sprite.imageIndex << 1) + 2].getWidth(),
																		this.playImages[(sprite.imageIndex << 1) + 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
														break;

													case 3:
														sprite.y = this.screenHeight;
														switch (sprite.lane) {
															case 0:
																sprite.x = (this.board.bottomLeft0 + this.board.bottomRight) / 2;
																break;
															case 1:
																sprite.x = (this.board.bottomLeft1 + this.board.bottomRight) / 2;
																break;
														}

														sprite.dx = 0;
														sprite.dy = -this.speeds[sprite.speedIndex];
														sprite.width = this.playImages[(sprite.imageIndex << 1) + 1].getWidth();
														sprite.height = this.playImages[(sprite.imageIndex << 1) + 1].getHeight();
														// TRANS_MIRROR_ROT180 flips
														// the image for vehicles moving up.
														sprite.image = Image.createImage(
																this.playImages[(sprite.imageIndex << 1) + 1], 0, 0,
																this.playImages[(sprite.imageIndex << 1) + 1].getWidth(),
																this.playImages[(sprite.imageIndex << 1) + 1].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
														sprite.altImage = Image
																.createImage(this.playImages[(sprite.imageIndex << 1) + 2], 0, 0,
																		this.playImages[(sprite.imageIndex << 1) + 2].getWidth(),
																		this.playImages[(sprite.imageIndex << 1) + 2].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
														break;
												}
												// spawnTime feeds the speed figure computed when the
												// vehicle leaves.
												sprite.spawnTime = System.currentTimeMillis();

												this.vehicles.addElement(sprite);
											}
										}

										this.spawnTimer = 0;
									}

									this.spawnTimer++;
									boolean leftScreen = false;
									if (this.vehicleStopped) {
										try {
											if (this.idleTicks < 3) {
												this.idleTicks++;
											} else if (this.idleTicks == 3) {
												// A random sound from 6 upward starts only when the
												// player is not already playing. The flag clears on
												// the fourth frame, and any exception from the player
												// is swallowed so the frame goes on.
												if (this.player.getState() != Player.STARTED) {
													this.playSound(this.randomInRange(0, 2) + 6);
												}

												this.vehicleStopped = false;
												this.idleTicks = 0;
											}
										} catch (Exception ex) {
										}
									}

									// move every vehicle and retire those that have left the screen
									int vehicleCount = this.vehicles.size();

									for (int index = 0; index < vehicleCount; index++) {
										((Sprite) this.vehicles.elementAt(index)).x += ((Sprite) this.vehicles.elementAt(index)).dx;
										((Sprite) this.vehicles.elementAt(index)).y += ((Sprite) this.vehicles.elementAt(index)).dy;
										switch (((Sprite) this.vehicles.elementAt(index)).kind) {
											case 0:
												// A vehicle leaves once its trailing edge is past
												// the far screen edge, for kind 0 its left edge
												// beyond screenWidth.
												if (((Sprite) this.vehicles.elementAt(index)).x
														- ((Sprite) this.vehicles.elementAt(index)).width / 2 > this.screenWidth) {
													leftScreen = true;
												}
												break;
											case 1:
												if (((Sprite) this.vehicles.elementAt(index)).x
														+ ((Sprite) this.vehicles.elementAt(index)).width / 2 < 0) {
													leftScreen = true;
												}
												break;
											case 2:
												if (((Sprite) this.vehicles.elementAt(index)).y
														- ((Sprite) this.vehicles.elementAt(index)).height / 2 > this.screenHeight) {
													leftScreen = true;
												}
												break;
											case 3:
												if (((Sprite) this.vehicles.elementAt(index)).y
														+ ((Sprite) this.vehicles.elementAt(index)).height / 2 < 0) {
													leftScreen = true;
												}
												break;

											default:
												break;
										}

										if (leftScreen) {
											// score counts vehicles that made it across. fastExits
											// counts only those whose step exceeded 3 pixels per
											// frame at exit.
											this.score++;
											// Spawned vehicles move at most 3 pixels per frame, so
											// only launched or swiped vehicles can count here.
											if (Math.abs(((Sprite) this.vehicles.elementAt(index)).dx) > 3
													|| Math.abs(((Sprite) this.vehicles.elementAt(index)).dy) > 3) {
												this.fastExits++;
											}

											int travelTime = (int) (System.currentTimeMillis()
													- ((Sprite) this.vehicles.elementAt(index)).spawnTime);
											int speed = 0;
											switch (((Sprite) this.vehicles.elementAt(index)).kind) {
												case 0:
												case 1:
													// Crossing length over travel time, in pixels per 5
													// seconds: screenWidth 176 crossed in 4400 ms gives
													// 176000 / 22000 = 8.
													speed = this.screenWidth * 1000 / (travelTime * 5);
													break;
												case 2:
												case 3:
													speed = this.screenHeight * 1000 / (travelTime * 5);
													break;
											}

											// This is a running mean over all exits. An average of
											// 20 over 3 exits plus a new speed of 28, with score
											// now 4, gives (60 + 28) / 4 = 22.
											this.averageSpeed = (this.averageSpeed * (this.score - 1) + speed) / this.score;
											// Removal shifts later vehicles down one index;
											// index-- makes the loop handle the vehicle now in
											// this slot, and vehicleCount is refreshed. Stored
											// indices such as selectedIndex are positions, so they
											// shift too.
											this.vehicles.removeElementAt(index--);
											vehicleCount = this.vehicles.size();
											leftScreen = false;
											System.gc();
										}
									}

									// a released vehicle sets the queue waiting behind it moving again
									try {
										// followDelay only counts down while followPending is set;
										// launches, swipes and wait releases all set it to 2.
										if (this.followPending) {
											this.followDelay--;
											if (this.followDelay == 0) {
												int leader = this.selectedIndex;
												int pendingCount = this.vehicles.size();
												byte found = 0;

												// The leader is the last vehicle with moving set.
												// Each flag is cleared as it is read, so a leader
												// whose queue has started is not taken again. If
												// none is flagged, nothing restarts and the pending
												// state is cleared anyway.
												for (int k = 0; k < pendingCount; k++) {
													if (((Sprite) this.vehicles.elementAt(k)).moving) {
														leader = k;
														found = 1;
														((Sprite) this.vehicles.elementAt(k)).moving = false;
													}
												}

												if (found != 0) {
													int leaderKind = ((Sprite) this.vehicles.elementAt(leader)).kind;
													int leaderLane = ((Sprite) this.vehicles.elementAt(leader)).lane;
													int leaderDx = ((Sprite) this.vehicles.elementAt(leader)).dx;
													int leaderDy = ((Sprite) this.vehicles.elementAt(leader)).dy;
													int leaderX = ((Sprite) this.vehicles.elementAt(leader)).x;
													int leaderY = ((Sprite) this.vehicles.elementAt(leader)).y;

													// Every stopped vehicle of the leader's kind and
													// lane that is behind it (lower x for kind 0, higher
													// x for 1, lower y for 2, higher y for 3) takes the
													// leader's current step, so the queue sets off at
													// the leader's speed.
													for (int k = 0; k < pendingCount; k++) {
														int kind = ((Sprite) this.vehicles.elementAt(k)).kind;
														int lane = ((Sprite) this.vehicles.elementAt(k)).lane;
														int dx = ((Sprite) this.vehicles.elementAt(k)).dx;
														int dy = ((Sprite) this.vehicles.elementAt(k)).dy;
														if (dx == 0 && dy == 0 && kind == leaderKind && leaderLane == lane) {
															int posX = ((Sprite) this.vehicles.elementAt(k)).x;
															int posY = ((Sprite) this.vehicles.elementAt(k)).y;
															switch (leaderKind) {
																case 0:
																	if (posX <= leaderX) {
																		((Sprite) this.vehicles.elementAt(k)).dx = leaderDx;
																	}
																	break;
																case 1:
																	if (posX >= leaderX) {
																		((Sprite) this.vehicles.elementAt(k)).dx = leaderDx;
																	}
																	break;
																case 2:
																	if (posY <= leaderY) {
																		((Sprite) this.vehicles.elementAt(k)).dy = leaderDy;
																	}
																	break;
																case 3:
																	if (posY >= leaderY) {
																		((Sprite) this.vehicles.elementAt(k)).dy = leaderDy;
																	}
																	break;

															}
														}
													}
												}

												this.selectedIndex = -1;
												this.followPending = false;
											}
										}
									} catch (Exception ex) {
										System.out.println();
									}

									// keep a gap between vehicles following each other in the same lane
									int gapCount = this.vehicles.size();

									// Every ordered pair of same-kind, same-lane vehicles is
									// checked with back as the follower. Pairs already touching or
									// overlapping (front edge not ahead of back edge) are not
									// changed here.
									for (int back = gapCount - 1; back >= 0; back--) {
										for (int front = gapCount - 1; front >= 0; front--) {
											if (back != front
													&& ((Sprite) this.vehicles.elementAt(back)).kind == ((Sprite) this.vehicles
															.elementAt(front)).kind
													&& ((Sprite) this.vehicles.elementAt(back)).lane == ((Sprite) this.vehicles
															.elementAt(front)).lane) {
												int backEdge;
												int frontEdge;
												switch (((Sprite) this.vehicles.elementAt(back)).kind) {
													case 0:
														backEdge = ((Sprite) this.vehicles.elementAt(back)).x
																+ ((Sprite) this.vehicles.elementAt(back)).width / 2;
														frontEdge = ((Sprite) this.vehicles.elementAt(front)).x
																- ((Sprite) this.vehicles.elementAt(front)).width / 2;
														// A gap below gap pixels snaps the follower back.
														// Example kind 0 with gap 5: back front edge 100 and
														// front rear edge 102 give a gap of 2, so back is
														// moved until its front edge is at 97 and takes the
														// front's step.
														if (frontEdge - backEdge < this.gap && frontEdge > backEdge) {
															((Sprite) this.vehicles.elementAt(back)).x = frontEdge - this.gap
																	- ((Sprite) this.vehicles.elementAt(back)).width / 2;
															((Sprite) this.vehicles.elementAt(back)).dx = ((Sprite) this.vehicles
																	.elementAt(front)).dx;
														} else if (frontEdge > backEdge) {
															int nextBack = backEdge + ((Sprite) this.vehicles.elementAt(back)).dx;
															int nextFront = frontEdge + ((Sprite) this.vehicles.elementAt(front)).dx;
															if (nextBack > nextFront) {
																((Sprite) this.vehicles.elementAt(back)).dx -= nextBack
																		- nextFront + this.gap;
															}
														}
														break;

													case 1:
														backEdge = ((Sprite) this.vehicles.elementAt(back)).x
																- ((Sprite) this.vehicles.elementAt(back)).width / 2;
														frontEdge = ((Sprite) this.vehicles.elementAt(front)).x
																+ ((Sprite) this.vehicles.elementAt(front)).width / 2;
														if (backEdge - frontEdge < this.gap && backEdge > frontEdge) {
															((Sprite) this.vehicles.elementAt(back)).x = frontEdge + this.gap
																	+ ((Sprite) this.vehicles.elementAt(back)).width / 2;
															((Sprite) this.vehicles.elementAt(back)).dx = ((Sprite) this.vehicles
																	.elementAt(front)).dx;
														} else if (backEdge > frontEdge) {
															int nextBack = backEdge + ((Sprite) this.vehicles.elementAt(back)).dx;
															int nextFront = frontEdge + ((Sprite) this.vehicles.elementAt(front)).dx;
															if (nextFront > nextBack) {
																((Sprite) this.vehicles.elementAt(back)).dx += nextFront
																		- nextBack + this.gap;
															}
														}
														break;

													case 2:
														backEdge = ((Sprite) this.vehicles.elementAt(back)).y
																+ ((Sprite) this.vehicles.elementAt(back)).height / 2;
														frontEdge = ((Sprite) this.vehicles.elementAt(front)).y
																- ((Sprite) this.vehicles.elementAt(front)).height / 2;
														if (frontEdge - backEdge < this.gap && frontEdge > backEdge) {
															((Sprite) this.vehicles.elementAt(back)).y = frontEdge - this.gap
																	- ((Sprite) this.vehicles.elementAt(back)).height / 2;
															((Sprite) this.vehicles.elementAt(back)).dy = ((Sprite) this.vehicles
																	.elementAt(front)).dy;
														} else if (frontEdge > backEdge) {
															int nextBack = backEdge + ((Sprite) this.vehicles.elementAt(back)).dy;
															int nextFront = frontEdge + ((Sprite) this.vehicles.elementAt(front)).dy;
															if (nextBack > nextFront) {
																((Sprite) this.vehicles.elementAt(back)).dy -= nextBack
																		- nextFront + this.gap;
															}
														}
														break;

													case 3:
														backEdge = ((Sprite) this.vehicles.elementAt(back)).y
																- ((Sprite) this.vehicles.elementAt(back)).height / 2;
														frontEdge = ((Sprite) this.vehicles.elementAt(front)).y
																+ ((Sprite) this.vehicles.elementAt(front)).height / 2;
														if (backEdge - frontEdge < this.gap && backEdge > frontEdge) {
															((Sprite) this.vehicles.elementAt(back)).y = frontEdge + this.gap
																	+ ((Sprite) this.vehicles.elementAt(back)).height / 2;
															((Sprite) this.vehicles.elementAt(back)).dy = ((Sprite) this.vehicles
																	.elementAt(front)).dy;
														} else if (backEdge > frontEdge) {
															int nextBack = backEdge + ((Sprite) this.vehicles.elementAt(back)).dy;
															int nextFront = frontEdge + ((Sprite) this.vehicles.elementAt(front)).dy;
															if (nextFront > nextBack) {
																((Sprite) this.vehicles.elementAt(back)).dy += nextFront
																		- nextBack + this.gap;
															}
														}
														break;
												}

											}
										}
									}

									// stopped vehicles wait a random time before moving on; queues of stopped vehicles pick a new leader
									int waitCount = this.vehicles.size();
									int[] marks = new int[waitCount];
									// One clock reading serves every release test this frame.
									long now = System.currentTimeMillis();

									for (int first = 0; first < waitCount; first++) {
										// A moving vehicle is never waiting.
										if (((Sprite) this.vehicles.elementAt(first)).dx != 0
												|| ((Sprite) this.vehicles.elementAt(first)).dy != 0) {
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
										}

										// A leader whose wait has run out is released. With
										// waitSeconds 6 that happens once more than 6000 ms have
										// passed since waitStart. It resumes at its spawn speed
										// from speeds.
										if (((Sprite) this.vehicles.elementAt(first)).waiting && now
												- ((Sprite) this.vehicles.elementAt(first)).waitStart > 1000L
														* ((Sprite) this.vehicles.elementAt(first)).waitSeconds) {
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
											switch (((Sprite) this.vehicles.elementAt(first)).kind) {
												case 0:
													((Sprite) this.vehicles.elementAt(first)).dx = this.speeds[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 1:
													((Sprite) this.vehicles.elementAt(first)).dx = -this.speeds[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 2:
													((Sprite) this.vehicles.elementAt(first)).dy = this.speeds[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 3:
													((Sprite) this.vehicles.elementAt(first)).dy = -this.speeds[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
											}

											((Sprite) this.vehicles.elementAt(first)).moving = true;
											this.selectedIndex = first;
											// The queue behind it starts two frames later rather
											// than now. This frame sets followDelay to 2, the next
											// frame drops it to 1, and the one after reaches 0 and
											// runs the followPending block. The leader has moved
											// twice by then.
											this.followDelay = 2;
											this.followPending = true;
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
										}

										// second may equal first, and a vehicle is always within
										// range of itself, so a lone stopped vehicle also finds
										// itself as leader and starts its own wait.
										for (int second = waitCount - 1; second >= 0; second--) {
											if (((Sprite) this.vehicles.elementAt(first)).kind == ((Sprite) this.vehicles.elementAt(second)).kind
													&& ((Sprite) this.vehicles.elementAt(first)).lane == ((Sprite) this.vehicles
															.elementAt(second)).lane
													&& ((Sprite) this.vehicles.elementAt(first)).dx == 0
													&& ((Sprite) this.vehicles.elementAt(first)).dy == 0
													&& ((Sprite) this.vehicles.elementAt(second)).dx == 0
													&& ((Sprite) this.vehicles.elementAt(second)).dy == 0) {
												switch (((Sprite) this.vehicles.elementAt(first)).kind) {
													case 0: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).x;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).x;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).width / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).width / 2;
														// Two stopped vehicles count as one queue when their
														// centres are closer than both half-lengths plus 7.
														// Example kind 0: x 50 and 75, width 20 each: 25 <
														// 27, so 75, the one further right, is the first
														// leader; a third at 100 is also within 27 of it and
														// takes over.
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																leader = first;
															} else {
																leader = second;
															}

															for (int k = 0; k < waitCount; k++) {
																marks[k] = -1;
															}

															marks[first] = 0;
															marks[second] = 0;

															for (int k = 0; k < waitCount; k++) {
																if (((Sprite) this.vehicles.elementAt(k)).dx == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).dy == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).kind == ((Sprite) this.vehicles
																				.elementAt(first)).kind
																		&& ((Sprite) this.vehicles.elementAt(k)).lane == ((Sprite) this.vehicles
																				.elementAt(second)).lane) {
																	int leaderPos = ((Sprite) this.vehicles
																			.elementAt(leader)).x;
																	int otherPos = ((Sprite) this.vehicles.elementAt(k)).x;
																	int leaderHalf = ((Sprite) this.vehicles
																			.elementAt(leader)).width / 2;
																	int otherHalf = ((Sprite) this.vehicles.elementAt(k)).width / 2;
																	// A closer vehicle further ahead becomes the new
																	// leader, and k = -1 restarts the scan from it, so
																	// the walk ends at the front of the whole chain.
																	if (Math.abs(leaderPos - otherPos) < leaderHalf + 7 + otherHalf && leaderPos < otherPos) {
																		leader = k;
																		marks[k] = 0;
																		k = -1;
																	}
																}
															}

															// Only the front vehicle of a queue gets a timer,
															// and a running timer is never restarted, so passing
															// here every frame does not push the release back.
															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitSeconds = this.randomInRange(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													// Kind 1 moves left, so the front of a queue is the
													// lower x and the leader walk heads toward smaller
													// x.
													case 1: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).x;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).x;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).width / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).width / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																leader = second;
															} else {
																leader = first;
															}

															for (int k = 0; k < waitCount; k++) {
																marks[k] = -1;
															}

															marks[first] = 0;
															marks[second] = 0;

															for (int k = 0; k < waitCount; k++) {
																if (((Sprite) this.vehicles.elementAt(k)).dx == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).dy == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).kind == ((Sprite) this.vehicles
																				.elementAt(first)).kind
																		&& ((Sprite) this.vehicles.elementAt(k)).lane == ((Sprite) this.vehicles
																				.elementAt(second)).lane) {
																	int leaderPos = ((Sprite) this.vehicles
																			.elementAt(leader)).x;
																	int otherPos = ((Sprite) this.vehicles.elementAt(k)).x;
																	int leaderHalf = ((Sprite) this.vehicles
																			.elementAt(leader)).width / 2;
																	int otherHalf = ((Sprite) this.vehicles.elementAt(k)).width / 2;
																	if (Math.abs(leaderPos - otherPos) < leaderHalf + 7 + otherHalf && leaderPos > otherPos) {
																		leader = k;
																		marks[k] = 0;
																		k = -1;
																	}
																}
															}

															// Wait times come from randomInRange(4, 12), so 4 to
															// 11 seconds.
															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitSeconds = this.randomInRange(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													// Kind 2 moves down, so the front of a queue is the
													// larger y.
													case 2: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).y;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).y;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).height / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).height / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																leader = first;
															} else {
																leader = second;
															}

															for (int k = 0; k < waitCount; k++) {
																marks[k] = -1;
															}

															marks[first] = 0;
															marks[second] = 0;

															for (int k = 0; k < waitCount; k++) {
																if (((Sprite) this.vehicles.elementAt(k)).dx == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).dy == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).kind == ((Sprite) this.vehicles
																				.elementAt(first)).kind
																		&& ((Sprite) this.vehicles.elementAt(k)).lane == ((Sprite) this.vehicles
																				.elementAt(second)).lane) {
																	int leaderPos = ((Sprite) this.vehicles
																			.elementAt(leader)).y;
																	int otherPos = ((Sprite) this.vehicles.elementAt(k)).y;
																	int leaderHalf = ((Sprite) this.vehicles
																			.elementAt(leader)).height / 2;
																	int otherHalf = ((Sprite) this.vehicles.elementAt(k)).height / 2;
																	if (Math.abs(leaderPos - otherPos) < leaderHalf + 7 + otherHalf && leaderPos < otherPos) {
																		leader = k;
																		marks[k] = 0;
																		k = -1;
																	}
																}
															}

															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitSeconds = this.randomInRange(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													// Kind 3 moves up, so the front of a queue is the
													// smaller y.
													case 3: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).y;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).y;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).height / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).height / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																leader = second;
															} else {
																leader = first;
															}

															for (int k = 0; k < waitCount; k++) {
																marks[k] = -1;
															}

															marks[first] = 0;
															marks[second] = 0;

															for (int k = 0; k < waitCount; k++) {
																if (((Sprite) this.vehicles.elementAt(k)).dx == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).dy == 0
																		&& ((Sprite) this.vehicles.elementAt(k)).kind == ((Sprite) this.vehicles
																				.elementAt(first)).kind
																		&& ((Sprite) this.vehicles.elementAt(k)).lane == ((Sprite) this.vehicles
																				.elementAt(second)).lane) {
																	int leaderPos = ((Sprite) this.vehicles
																			.elementAt(leader)).y;
																	int otherPos = ((Sprite) this.vehicles.elementAt(k)).y;
																	int leaderHalf = ((Sprite) this.vehicles
																			.elementAt(leader)).height / 2;
																	int otherHalf = ((Sprite) this.vehicles.elementAt(k)).height / 2;
																	if (Math.abs(leaderPos - otherPos) < leaderHalf + 7 + otherHalf && leaderPos > otherPos) {
																		leader = k;
																		marks[k] = 0;
																		k = -1;
																	}
																}
															}

															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitSeconds = this.randomInRange(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}
												}

											}
										}
									}

									// look for two vehicles from different lanes overlapping each other
									int total = this.vehicles.size();
									boolean crashed = false;

									// Each unordered pair is visited once. Same-kind, same-lane
									// pairs are only spaced out; any other pair whose width-height
									// boxes overlap is a crash, and the first one found stops the
									// search.
									crashCheck: for (int first = 0; first < total; first++) {
										if (total > 0) {
											for (int second = first + 1; second < total; second++) {
												if (((Sprite) this.vehicles.elementAt(first)).kind == ((Sprite) this.vehicles.elementAt(second)).kind
														&& ((Sprite) this.vehicles.elementAt(first)).lane == ((Sprite) this.vehicles
																.elementAt(second)).lane) {
													this.resolveCollision(first, second);
												} else if (Math.abs(
														((Sprite) this.vehicles.elementAt(first)).x - ((Sprite) this.vehicles.elementAt(second)).x) < ((Sprite) this.vehicles
																.elementAt(first)).width / 2
																+ ((Sprite) this.vehicles.elementAt(second)).width / 2
																&& Math.abs(
																		((Sprite) this.vehicles.elementAt(first)).y - ((Sprite) this.vehicles
																				.elementAt(second)).y) < ((Sprite) this.vehicles.elementAt(first)).height / 2
																						+ ((Sprite) this.vehicles.elementAt(second)).height / 2) {
													// crashX and crashY receive the midpoint of the
													// two centres.
													this.crashX = (((Sprite) this.vehicles.elementAt(first)).x
															+ ((Sprite) this.vehicles.elementAt(second)).x) / 2;
													this.crashY = (((Sprite) this.vehicles.elementAt(first)).y
															+ ((Sprite) this.vehicles.elementAt(second)).y) / 2;
													this.collidedA = first;
													this.collidedB = second;
													// separateSprites pushes the pair apart and may turn
													// their images before the crash view draws them.
													this.separateSprites(first, second);
													crashed = true;
													break crashCheck;
												}
											}
										}
									}

									if (crashed) {
										// The crash ends the game: the light animation starts at
										// radius 88, both vehicles' flash counters restart, and
										// the block below runs in this same frame.
										this.active = false;
										// Elapsed time is taken at the crash, in whole seconds.
										this.elapsedSeconds = (int) (System.currentTimeMillis() - this.startTime) / 1000;
										this.finishing = true;
										this.litRadius = this.litRadiusBounds[0];
										((Sprite) this.vehicles.elementAt(this.collidedA)).hitCounter = 0;
										((Sprite) this.vehicles.elementAt(this.collidedB)).hitCounter = 0;
										((Sprite) this.vehicles.elementAt(this.collidedA)).hitting = false;
										((Sprite) this.vehicles.elementAt(this.collidedB)).hitting = false;
										this.explosionFrame = 0;
										this.frameDelay = 100L;
										// Crash sound 2 or 3; then gamesPlayed is counted and
										// saved with the records, and the device vibrates for 500.
										this.playSound(this.randomInRange(2, 4));
										this.gamesPlayed++;
										this.updateRecords();
										this.vibrateFor(500);
									}
									// An armed key runs out once inputDelay (200 ms) has passed since
									// lastInputTime. launchVehicle(lastKey) runs only when
									// optionFlags[3] is 1, which is the default, and keyArmed is
									// cleared either way.
									if (this.keyArmed && System.currentTimeMillis() - this.lastInputTime > this.inputDelay) {
										if (this.optionFlags[3] == 1) {
											this.launchVehicle(this.lastKey);
										}

										this.keyArmed = false;
									}
								} catch (Exception e) {
								}
							} else if (this.fastAnim && this.messageTimer == 0) {
								this.fastAnim = false;
							}
						}

						if (!this.active && this.finishing) {
							long frameStart = System.currentTimeMillis();
							this.posterizeBackground();
							// litRadius starts at litRadiusBounds[0] (88) and falls 8 per frame:
							// 88, 80, ... 48, then it is clamped to litRadiusBounds[1] (44). The
							// frame that finds it equal to 44 ends finishing, so
							// posterizeBackground runs seven times.
							if (this.litRadius == this.litRadiusBounds[1]) {
								this.finishing = false;
								this.frameDelay = 150L;
							} else {
								// The time spent posterizing is taken off the 150 ms sleep so each
								// light step lasts about 150 ms: 40 ms spent gives a sleep of 110,
								// and a step slower than 150 ms sleeps 1 ms.
								this.frameDelay = 150L;
								long spent;
								if ((spent = System.currentTimeMillis() - frameStart) < this.frameDelay) {
									this.frameDelay -= spent;
								} else {
									this.frameDelay = 1L;
								}
							}

							this.litRadius -= 8;
							if (this.litRadius < this.litRadiusBounds[1]) {
								this.litRadius = this.litRadiusBounds[1];
							}
						}
						break;

					default:
						break;
				}

				// repaint only requests a paint; paint then runs separately and reads the state
				// this frame left.
				this.repaint();

				try {
					Thread.sleep(this.frameDelay);
				} catch (Exception ex) {
					System.out.println(ex.getMessage());

				}
			}
		}

	}

    /** Sees if 2 vehicles of the same group and direction have collided and pixi-fixes 'em */
    private void resolveCollision(int a, int b)
    {
	// Only pairs with b after a are handled, so each pair is resolved once. b is always the
	// vehicle repositioned, and a only ever has its waitSeconds shortened.
	if (b <= a)
	    return;	// no collision
	// Only vehicles of the same imageIndex are adjusted here; same-lane pairs of different groups
	// are left as they are.
	if (((Sprite) vehicles.elementAt(b)).imageIndex != ((Sprite) vehicles.elementAt(a)).imageIndex)	// different group?
	    return;	// no collision
	if (((Sprite) vehicles.elementAt(b)).kind != ((Sprite) vehicles.elementAt(a)).kind) // diff. direction?
	    return;	// no collision

	int leftB, rightB, topB, bottomB;	// edges of the vehicle at index b
	int leftA, rightA, topA, bottomA;	// edges of the vehicle at index a
	int widthB = 0, heightB = 0;		// dimensions of the vehicle at index b

	// Positions are taken from before this frame's step (x minus dx, y minus dy), so the tests
	// look at where the pair stood before moving.
	leftB = ((Sprite) vehicles.elementAt(b)).x - ((Sprite) vehicles.elementAt(b)).dx;
	topB = ((Sprite) vehicles.elementAt(b)).y - ((Sprite) vehicles.elementAt(b)).dy;
	leftA = ((Sprite) vehicles.elementAt(a)).x - ((Sprite) vehicles.elementAt(a)).dx;
	topA = ((Sprite) vehicles.elementAt(a)).y - ((Sprite) vehicles.elementAt(a)).dy;
    widthB = ((Sprite) vehicles.elementAt(b)).width;
    heightB = ((Sprite) vehicles.elementAt(b)).height;

	// Find the closest side of the intruding vehicle to the vehicle
	switch (((Sprite) vehicles.elementAt(b)).kind)
	{
	    case 0:	// east
		rightB = leftB + widthB / 2;
		leftA = leftA - ((Sprite) vehicles.elementAt(a)).width / 2;
		// Kind 0: b's previous front edge against a's previous rear edge. Example with gap 5:
		// front 100 and rear 104 are within gap, so b is placed with its front edge at 99 and
		// takes a's step.
		if ((leftA - rightB) <= gap && leftA > rightB)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).x =
			(leftA - gap - ((Sprite) vehicles.elementAt(b)).width / 2);
		    ((Sprite) vehicles.elementAt(b)).dx =
			((Sprite) vehicles.elementAt(a)).dx;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).dx == 0
			&& ((Sprite) vehicles.elementAt(a)).waiting)
		    {
			int waitedSeconds = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			// This only shortens, never lengthens. With 5 seconds elapsed and waitSeconds 10,
			// waitSeconds becomes 7.
			if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
			    ((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			return;
		    }
		}
		else if (leftA < rightB)	// vehicles have merged?
		{
		    // Already overlapping: both edges are projected one step ahead, and if b would still
		    // be past a, subtracting a's dx undoes a's projection, so b lands gap behind a's
		    // previous rear edge.
		    rightB += ((Sprite) vehicles.elementAt(b)).dx;
		    leftA += ((Sprite) vehicles.elementAt(a)).dx;
		    if (rightB > leftA)	// moving east so adjust b to left of a
		    {
			((Sprite) vehicles.elementAt(b)).x =
			    (leftA - ((Sprite) vehicles.elementAt(a)).dx - gap
			     - ((Sprite) vehicles.elementAt(b)).width / 2);
			((Sprite) vehicles.elementAt(b)).dx =
			    ((Sprite) vehicles.elementAt(a)).dx;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).dx == 0
			    && ((Sprite) vehicles.elementAt(a)).waiting)
			{
			    int waitedSeconds = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
				((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			    return;
			}
		    }
		}
		break;
	    case 1:	// west
		// Kind 1 mirrors kind 0: b's previous rear-facing left edge against a's previous right
		// edge, with b placed to the right of a.
		leftB = (leftB - ((Sprite) vehicles.elementAt(b)).width / 2);
		rightA = (leftA + ((Sprite) vehicles.elementAt(a)).width / 2);
		if ((leftB - rightA) <= gap && leftB > rightA)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).x =
			(rightA + gap + ((Sprite) vehicles.elementAt(b)).width / 2);
		    ((Sprite) vehicles.elementAt(b)).dx =
			((Sprite) vehicles.elementAt(a)).dx;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).dx == 0
			&& ((Sprite) vehicles.elementAt(a)).waiting)
		    {
			int waitedSeconds = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
			    ((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			return;
		    }
		}
		else if (leftB < rightA)	// vehicles have merged?
		{
		    leftB += ((Sprite) vehicles.elementAt(b)).dx;
		    rightA += ((Sprite) vehicles.elementAt(a)).dx;
		    if (rightA > leftB)	// moving west so adjust b to right of a
		    {
			((Sprite) vehicles.elementAt(b)).x =
			    (rightA - ((Sprite) vehicles.elementAt(a)).dx + gap
			     + ((Sprite) vehicles.elementAt(b)).width / 2);
			((Sprite) vehicles.elementAt(b)).dx =
			    ((Sprite) vehicles.elementAt(a)).dx;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).dx == 0
			    && ((Sprite) vehicles.elementAt(a)).waiting)
			{
			    int waitedSeconds = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
				((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			    return;
			}
		    }
		}
		break;
	    case 2:	// south
		// Kind 2 uses the vertical edges, b's bottom against a's top, with b placed above a.
		bottomB = topB + ((Sprite) vehicles.elementAt(b)).height / 2;
		topA = (topA - ((Sprite) vehicles.elementAt(a)).height / 2);
		if ((topA - bottomB) <= gap && topA > bottomB)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).y =
			(topA - gap - ((Sprite) vehicles.elementAt(b)).height / 2);
		    ((Sprite) vehicles.elementAt(b)).dy =
			((Sprite) vehicles.elementAt(a)).dy;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).dy == 0
			&& ((Sprite) vehicles.elementAt(a)).waiting)
		    {
			int waitedSeconds = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
			    ((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			return;
		    }
		}
		else if (topA < bottomB)	// vehicles have merged?
		{
		    bottomB += ((Sprite) vehicles.elementAt(b)).dy;
		    topA += ((Sprite) vehicles.elementAt(a)).dy;
		    if (bottomB > topA)	// moving south so adjust b to top of a
		    {
			((Sprite) vehicles.elementAt(b)).y =
			    (topA - ((Sprite) vehicles.elementAt(a)).dy - gap
			     - ((Sprite) vehicles.elementAt(b)).height / 2);
			((Sprite) vehicles.elementAt(b)).dy =
			    ((Sprite) vehicles.elementAt(a)).dy;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).dy == 0
			    && ((Sprite) vehicles.elementAt(a)).waiting)
			{
			    int waitedSeconds = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
				((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			    return;
			}
		    }
		}
		break;
	    case 3:	// north
		// Kind 3 mirrors kind 2, with b placed below a.
		topB = (topB - ((Sprite) vehicles.elementAt(b)).height / 2);
		bottomA = (topA + ((Sprite) vehicles.elementAt(a)).height / 2);
		if ((topB - bottomA) <= gap && topB > bottomA)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).y =
			(bottomA + gap + ((Sprite) vehicles.elementAt(b)).height / 2);
		    ((Sprite) vehicles.elementAt(b)).dy =
			((Sprite) vehicles.elementAt(a)).dy;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).dy == 0
			&& ((Sprite) vehicles.elementAt(a)).waiting)
		    {
			int waitedSeconds = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
			    ((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			return;
		    }
		}
		else if (topB < bottomA)	// vehicles have merged?
		{
		    topB += ((Sprite) vehicles.elementAt(b)).dy;
		    bottomA += ((Sprite) vehicles.elementAt(a)).dy;
		    if (bottomA > topB)	// moving north so adjust b to bottom of a
		    {
			((Sprite) vehicles.elementAt(b)).y =
			    (bottomA - ((Sprite) vehicles.elementAt(a)).dy + gap
			     + ((Sprite) vehicles.elementAt(b)).height / 2);
			((Sprite) vehicles.elementAt(b)).dy =
			    ((Sprite) vehicles.elementAt(a)).dy;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).dy == 0
			    && ((Sprite) vehicles.elementAt(a)).waiting)
			{
			    int waitedSeconds = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).waitStart) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).waitSeconds - waitedSeconds > 2)
				((Sprite) vehicles.elementAt(a)).waitSeconds = waitedSeconds + 2;
			}
		    }
		}
		break;
	    default:
		break;
	}
    }

    // Pushes two overlapping vehicles of the vehicle list apart, depending on their kinds,
    // and turns the vehicle images (indices +25 and +37) where they meet at a corner.
    private void separateSprites(int i, int j) {
        // Each branch tests its conditions before its first move, so the tests always see the
        // positions from before this call. Both indices must lie in 0..size()-1, or elementAt
        // throws ArrayIndexOutOfBoundsException.
        Sprite spriteI = (Sprite) vehicles.elementAt(i);
        Sprite spriteJ = (Sprite) vehicles.elementAt(j);

        // Centre distances on each axis; separateSprites measures overlap against the width and
        // height fields, not the drawn image size.
        int distX = Math.abs(spriteI.x - spriteJ.x);
        int distY = Math.abs(spriteI.y - spriteJ.y);

        int cornerX = 0;
        int cornerY = 0;

        int reachX = 0; // for horizontal correction when vehicles overlap
        int reachY = 0; // for vertical correction when vehicles overlap

        // Overlap depth on each axis: the sum of the half sizes minus the centre distance. Widths
        // 20 and 30 with centres 18 apart give 25 - 18 = 7; split in halves, each moves 3 and 1 px
        // of overlap remains.
        int correctionX = (spriteI.width + spriteJ.width) / 2 - distX;
        int correctionY = (spriteI.height + spriteJ.height) / 2 - distY;

        // Pairs of opposite kinds (0 with 1, 2 with 3) match no inner case and leave both vehicles
        // unchanged.
        switch (spriteI.kind) {
            case 0:
                switch (spriteJ.kind) {
                    case 0:
                        // Same-direction pairs are split along x, the one whose right edge lies
                        // further right moving further right.
                        if (spriteI.x + spriteI.width / 2 > spriteJ.x + spriteJ.width / 2) {
                            spriteI.x += correctionX / 2;
                            spriteJ.x -= correctionX / 2;
                        } else {
                            spriteI.x -= correctionX / 2;
                            spriteJ.x += correctionX / 2;
                        }
                        break;
                    case 2:
                        // For kind 0 against kind 2, the corner is j's left edge and i's top edge.
                        // reachX is how far i's right edge reaches past j's left edge, and
                        // reachY is how far j's bottom reaches below i's top. Example: i at
                        // x 50 with width 20 has its right edge at 60; a j left edge of 55 gives
                        // 5. A j bottom of 80 with an i top of 70 gives 10.
                        cornerX = spriteJ.x - spriteJ.width / 2;
                        cornerY = spriteI.y - spriteI.height / 2;
                        reachX = spriteI.x + spriteI.width / 2 - cornerX;
                        reachY = spriteJ.y + spriteJ.height / 2 - cornerY;
                        // The smaller reach picks the axis of the split: a shallower x reach moves
                        // the pair along x, a shallower y reach along y.
                        if (reachX < reachY) {
                            // The quarter turns (TRANS_ROT90, TRANS_ROT270, TRANS_MIRROR_ROT90 and
                            // TRANS_MIRROR_ROT270) give an image with width and height swapped, but the width and height fields used for the overlap
                            // sums are not changed here. Every new image is cut from the unturned
                            // playImages entry, never from the current crashImage. Repeated
                            // calls therefore replace the turn instead of stacking it, and each
                            // call allocates new Image objects. When y is equal, only the
                            // positions move and j keeps its image.
                            if (spriteI.y > spriteJ.y) {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteJ.rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);

                                spriteJ.rotated = true;
                            } else {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteI.y += correctionY;
                            spriteJ.x += correctionX;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                            spriteI.rotated = true;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                            spriteJ.rotated = true;

                        } else {
                            // y split: i moves down by half and j up by half. i turns with
                            // TRANS_ROT270 when it is left of j and with TRANS_MIRROR_ROT270 when
                            // it is right of j.
                            // Equal x only moves the pair.
                            if (spriteI.x < spriteJ.x) {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteI.rotated = true;

                            } else if (spriteI.x > spriteJ.x) {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteI.rotated = true;
                            } else {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                            }
                        }
                        break;
                    case 3:
                        // Kind 0 against kind 3 uses the same x reach, but the corner takes i's
                        // bottom edge. reachY is how far i's bottom reaches below j's top,
                        // so every y move runs opposite to the kind 2 case.
                        cornerX = spriteJ.x - spriteJ.width / 2;
                        cornerY = spriteI.y + spriteI.height / 2;
                        reachX = spriteI.x + spriteI.width / 2 - cornerX;
                        reachY = cornerY - (spriteJ.y - spriteJ.height / 2);
                        if (reachX < reachY) {
                            // x split: j (kind 3) turns with TRANS_MIRROR_ROT180 when i is below it
                            // and with TRANS_ROT180 when i is above. On a tie, i moves up by the
                            // full correctionY and j right by the full correctionX; i gets
                            // TRANS_MIRROR_ROT270 and j gets TRANS_ROT180.
                            if (spriteI.y > spriteJ.y) {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteJ.rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteJ.rotated = true;

                            } else {
                                spriteI.x -= correctionX / 2;
                                spriteJ.x += correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteI.y -= correctionY;
                            spriteJ.x += correctionX;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                            spriteI.rotated = true;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                            spriteJ.rotated = true;
                        } else {
                            // y split: i moves up by half and j down by half. i turns with
                            // TRANS_MIRROR_ROT270 when it is left of j and with TRANS_ROT270 when it
                            // is right of j.
                            if (spriteI.x < spriteJ.x) {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteI.rotated = true;
                            } else if (spriteI.x > spriteJ.x) {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteI.rotated = true;

                            } else {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                            }
                        }
                        break;
                }
                break;


            case 1:
                switch (spriteJ.kind) {
                    // Kind 1 pairs are split the same way, comparing left edges.
                    case 1:
                        if (spriteI.x - spriteI.width / 2 > spriteJ.x - spriteJ.width / 2) {
                            spriteI.x += correctionX / 2;
                            spriteJ.x -= correctionX / 2;
                        } else {
                            spriteI.x -= correctionX / 2;
                            spriteJ.x += correctionX / 2;
                        }
                        break;
                    case 2:
                        // For kind 1 against kind 2, the corner is j's right edge. reachX is
                        // how far j's right edge reaches past i's left edge, so on an x split i
                        // moves right and j moves left, the reverse of kind 0.
                        cornerX = spriteJ.x + spriteJ.width / 2;
                        cornerY = spriteI.y - spriteI.height / 2;
                        reachX = cornerX - (spriteI.x - spriteI.width / 2);
                        reachY = spriteJ.y + spriteJ.height / 2 - cornerY;
                        if (reachX < reachY) {
                            // j turns with TRANS_NONE when i is below it and with TRANS_MIRROR when i
                            // is above. On a tie, i moves down by the full correctionY and j left by
                            // the full correctionX; i gets TRANS_MIRROR_ROT90 and j gets TRANS_NONE.
                            if (spriteI.y > spriteJ.y) {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteJ.rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteJ.rotated = true;
                            } else {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteI.y += correctionY;
                            spriteJ.x -= correctionX;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                            spriteI.rotated = true;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                            spriteJ.rotated = true;

                        } else {
                            // i moves down and j up. i turns with TRANS_ROT90 when it is left of j
                            // and with TRANS_MIRROR_ROT90 when it is right of j.
                            if (spriteI.x < spriteJ.x) {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteI.rotated = true;

                            } else if (spriteI.x > spriteJ.x) {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteI.rotated = true;
                            } else {
                                spriteI.y += correctionY / 2;
                                spriteJ.y -= correctionY / 2;
                            }
                        }
                        break;
                    case 3:
                        // Kind 1 against kind 3 takes the corner from j's right edge and i's
                        // bottom edge, so x splits move i right and y splits move i up.
                        cornerX = spriteJ.x + spriteJ.width / 2;
                        cornerY = spriteI.y + spriteI.height / 2;
                        reachX = cornerX - (spriteI.x - spriteI.width / 2);
                        reachY = cornerY - (spriteJ.y - spriteJ.height / 2);
                        if (reachX < reachY) {
                            // j turns with TRANS_ROT180 when i is below it and with
                            // TRANS_MIRROR_ROT180 when i is above. On a tie, i moves up by the full
                            // correctionY and j left by the full correctionX; i gets TRANS_ROT90 and
                            // j gets TRANS_MIRROR_ROT180.
                            if (spriteI.y > spriteJ.y) {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteJ.rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteJ.rotated = true;

                            } else {
                                spriteI.x += correctionX / 2;
                                spriteJ.x -= correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteI.y -= correctionY;
                            spriteJ.x -= correctionX;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                            spriteI.rotated = true;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                            spriteJ.rotated = true;
                        } else {
                            // i moves up and j down. i turns with TRANS_MIRROR_ROT90 when it is left
                            // of j and with TRANS_ROT90 when it is right of j.
                            if (spriteI.x < spriteJ.x) {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteI.rotated = true;
                            } else if (spriteI.x > spriteJ.x) {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteI.rotated = true;

                            } else {
                                spriteI.y -= correctionY / 2;
                                spriteJ.y += correctionY / 2;
                            }
                        }
                        break;
                }
                break;

            case 2:
                switch (spriteJ.kind) {
                    // The kind 2 cases mirror the kind 0 and kind 1 ones with i and j swapped: the
                    // corner comes from i's side edge and j's top, and the same-kind vehicle gets
                    // the same turned image as in the mirrored case.
                    case 0:
                        cornerX = spriteI.x - spriteI.width / 2;
                        cornerY = spriteJ.y - spriteJ.height / 2;
                        reachX = spriteJ.x + spriteJ.width / 2 - cornerX;
                        reachY = spriteI.y + spriteI.height / 2 - cornerY;
                        if (reachX < reachY) {
                            if (spriteJ.y > spriteI.y) {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteI.rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteI.rotated = true;
                            } else {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                            }

                        } else if (reachX == reachY) {
                            spriteJ.y += correctionY;
                            spriteI.x += correctionX;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                            spriteJ.rotated = true;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                            spriteI.rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteJ.rotated = true;

                            } else if (spriteJ.x > spriteI.x) {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteJ.rotated = true;
                            } else {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                            }
                        }
                        break;

                    case 1:
                        // Kind 2 against kind 1 takes the corner from i's right edge and j's top
                        // edge, the swapped form of kind 1 against kind 2.
                        cornerX = spriteI.x + spriteI.width / 2;
                        cornerY = spriteJ.y - spriteJ.height / 2;
                        reachX = cornerX - (spriteJ.x - spriteJ.width / 2);
                        reachY = spriteI.y + spriteI.height / 2 - cornerY;
                        if (reachX < reachY) {
                            if (spriteJ.y > spriteI.y) {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                spriteI.rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                                spriteI.rotated = true;
                            } else {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteJ.y += correctionY;
                            spriteI.x -= correctionX;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                            spriteJ.rotated = true;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                            spriteI.rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteJ.rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteJ.rotated = true;
                            } else {
                                spriteJ.y += correctionY / 2;
                                spriteI.y -= correctionY / 2;
                            }
                        }
                        break;
                    // Kind 2 pairs are split along y, comparing bottom edges.
                    case 2:
                        if (spriteI.y + spriteI.height / 2 > spriteJ.y + spriteJ.height / 2) {
                            spriteI.y += correctionY / 2;
                            spriteJ.y -= correctionY / 2;
                        } else {
                            spriteI.y -= correctionY / 2;
                            spriteJ.y += correctionY / 2;
                        }
                        break;
                }
                break;
            case 3:
                switch (spriteJ.kind) {
                    case 0:
                        // The kind 3 cases mirror kind 0 and kind 1 against kind 3 with i and j
                        // swapped, the corner using j's bottom edge.
                        cornerX = spriteI.x - spriteI.width / 2;
                        cornerY = spriteJ.y + spriteJ.height / 2;
                        reachX = spriteJ.x + spriteJ.width / 2 - cornerX;
                        reachY = cornerY - (spriteI.y - spriteI.height / 2);
                        if (reachX < reachY) {
                            if (spriteJ.y > spriteI.y) {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteI.rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteI.rotated = true;
                            } else {
                                spriteJ.x -= correctionX / 2;
                                spriteI.x += correctionX / 2;
                            }
                        } else if (reachX == reachY) {
                            spriteJ.y -= correctionY;
                            spriteI.x += correctionX;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                            spriteJ.rotated = true;
                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                            spriteI.rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                                spriteJ.rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
                                spriteJ.rotated = true;
                            } else {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                            }
                        }
                        break;

                    case 1:
                        // Kind 3 against kind 1 takes the corner from i's right edge and j's
                        // bottom edge.
                        cornerX = spriteI.x + spriteI.width / 2;
                        cornerY = spriteJ.y + spriteJ.height / 2;
                        reachX = cornerX - (spriteJ.x - spriteJ.width / 2);
                        reachY = cornerY - (spriteI.y - spriteI.height / 2);
                        if (reachX < reachY) {
                            if (spriteJ.y > spriteI.y) {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                                spriteI.rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                                spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                                spriteI.rotated = true;
                            } else {
                                spriteJ.x += correctionX / 2;
                                spriteI.x -= correctionX / 2;
                            }

                        } else if (reachX == reachY) {
                            spriteJ.y -= correctionY;
                            spriteI.x -= correctionX;
                            spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                            spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                            spriteJ.rotated = true;

                            spriteI.crashImage = Image.createImage(playImages[spriteI.imageIndex + 25], 0, 0, playImages[spriteI.imageIndex + 25].getWidth(), playImages[spriteI.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                            spriteI.crashAltImage = Image.createImage(playImages[spriteI.imageIndex + 37], 0, 0, playImages[spriteI.imageIndex + 37].getWidth(), playImages[spriteI.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                            spriteI.rotated = true;

                        } else {
                            if (spriteJ.x < spriteI.x) {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                                spriteJ.rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                                spriteJ.crashImage = Image.createImage(playImages[spriteJ.imageIndex + 25], 0, 0, playImages[spriteJ.imageIndex + 25].getWidth(), playImages[spriteJ.imageIndex + 25].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteJ.crashAltImage = Image.createImage(playImages[spriteJ.imageIndex + 37], 0, 0, playImages[spriteJ.imageIndex + 37].getWidth(), playImages[spriteJ.imageIndex + 37].getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
                                spriteJ.rotated = true;
                            } else {
                                spriteJ.y -= correctionY / 2;
                                spriteI.y += correctionY / 2;
                            }

                        }
                        break;
                    case 3:
                        // Kind 3 pairs are split along y, comparing top edges.
                        if (spriteI.y - spriteI.height / 2 > spriteJ.y - spriteJ.height / 2) {
                            spriteI.y += correctionY / 2;
                            spriteJ.y -= correctionY / 2;
                        } else {
                            spriteI.y -= correctionY / 2;
                            spriteJ.y += correctionY / 2;
                        }
                        break;
                }
                break;

        }
    }

    /**
     * Returns an int from min up to max - 1; the unsigned shift clears the sign so the remainder
     * is never negative. randomInRange(0, 2) gives 0 or 1, and max must be greater than min.
     */
    private int randomInRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    private int draw(Graphics g, int index, int x, int y, int frame, boolean flag) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // (x, y) is the image centre. The clip is reset first so a clip left by earlier drawing
        // cannot cut the image.
        g.drawImage(this.cardImages[index], x, y, Graphics.HCENTER | Graphics.VCENTER);
        return 0;
    }


    // Darkens the scene, leaving a circle of radius litRadius around (crashX, crashY) lit while a game is not running
    private void posterizeBackground() {
        // A fresh array of 176 * 220 = 38720 pixels on every call.
        int[] pixels = new int[screenWidth * screenHeight];
        offscreenGraphics.setClip(0, 0, screenWidth, screenHeight);

        // The current scene is drawn into background first, so the darkening always starts from
        // live positions.
        drawScene(offscreenGraphics);
        background.getRGB(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);

        // altOffscreenGraphics gets the undarkened scene before the loop changes pixels.
        altOffscreenGraphics.drawImage(Image.createRGBImage(pixels, screenWidth, screenHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);

        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        for (int index = 0; index < pixels.length; index++) {
            int x = index % screenWidth;
            int y = index / screenWidth;
            int dx = crashX - x;
            int dy = crashY - y;
            int dist = dx * dx + dy * dy;

            // The lit circle only applies after a crash; while paused or on the confirm screen the
            // whole frame is darkened.
            if (screenState == 2 && !active) {
                // Distance is truncated before the test: with litRadius 10, a pixel 9.9 away
                // stays lit and one 10 away is darkened.
                if (litRadius > (int) Math.sqrt(dist)) {
                    continue;
                }
            }

            red = pixels[index] >>> 16 & 0xff;
            green = pixels[index] >>> 8 & 0xff;
            blue = pixels[index] & 0xff;
            alpha = (pixels[index] & 0xff000000) >>> 24;
            // Each colour channel is divided by 15 and alpha is halved. Example: a pixel with
            // alpha 0xFF and colour 0xFF8040 becomes red 17, green 8, blue 4, alpha 127.
            red = red / 15 << 16;
            green = green / 15 << 8;
            blue = blue / 15;
            alpha = alpha / 2 << 24;
            // The fields no longer overlap after shifting, so adding them equals combining the
            // bits.
            pixels[index] = alpha + green + red + blue;
        }

        // The darkened pixels replace the scene in background, which paint then draws.
        offscreenGraphics.drawImage(Image.createRGBImage(pixels, screenWidth, screenHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Gives tween index a horizontal velocity of -8 and horizontal acceleration of 5 with no
     * vertical motion, keeping its current offset, so the next tween starts where the last one
     * stopped. A missing array or an index out of range is ignored.
     */
    private void setAnimStart(int index, int x, int y, int dx, int dy) {
        if (animStates == null)
            return;
        if ((animStates.length > index) && (index >= 0)) {
            animStates[index][2] = -8;
            animStates[index][3] = 0;
            animStates[index][4] = 5;
            animStates[index][5] = 0;
            return;
        } else {
            return;
        }
    }

    /**
     * Stores the bounce magnitudes, the number of zero crossings wanted and the end offset for
     * tween anim, clears its crossing count and done flag, and stamps the start time; motion
     * begins delay ms later. A missing array or an index out of range is ignored.
     */
    private void startTween(int anim, int bounceX, int bounceY, int bounces, int endX, int endY,
            int delay) {
        if (animParams == null || animStartTimes == null)
            return;
        if ((animParams.length > anim) && (animStartTimes.length > anim) && anim >= 0) {
            animParams[anim][0] = bounceX;
            animParams[anim][1] = bounceY;
            animParams[anim][2] = bounces;
            animParams[anim][3] = 0;
            animParams[anim][4] = endX;
            animParams[anim][5] = endY;
            animParams[anim][6] = 0;
            animStartTimes[anim][0] = delay;
            animStartTimes[anim][1] = System.currentTimeMillis();
            return;
        } else {
            return;
        }
    }

    /**
     * Resets tween anim: x offset 0, y offset y, no velocity and vertical acceleration accelY.
     */
    private void setTweenState(int anim, int x, int y, int speedX, int speedY, int accelX, int accelY) {
        if (animStates == null)
            return;
        if ((animStates.length > anim) && (anim >= 0)) {
            animStates[anim][0] = 0;
            animStates[anim][1] = y;
            animStates[anim][2] = 0;
            animStates[anim][3] = 0;
            animStates[anim][4] = 0;
            animStates[anim][5] = accelY;
            return;
        } else {
            return;
        }
    }

    // Returns 1 when every tween has reached its end, 0 while any is running, 2 if the tween data is missing or inconsistent
    private int updateTweens() {
        int[][] params = this.animParams;
        int[][] states = this.animStates;
        long[][] times = this.animStartTimes;
        if (states == null || params == null || times == null)
            return 2;
        if (states.length != params.length || states.length != times.length)
            return 2;
        int[][] previous = new int[states.length][2];
        for (int i = 0; i < previous.length; i++) {
            previous[i][0] = states[i][0];
            previous[i][1] = states[i][1];
            // The step (offset plus velocity, velocity plus acceleration) runs only once the delay
            // has passed, so a delayed tween holds its place.
            if (System.currentTimeMillis() - times[i][1] >= times[i][0]) {
                states[i][0] += states[i][2];
                states[i][2] += states[i][4];
                states[i][1] += states[i][3];
                states[i][3] += states[i][5];
            }
            // Crossing zero on an axis counts one bounce and sets that axis's acceleration to
            // minus the stored magnitude when crossing upward and plus it when crossing downward,
            // applied to the velocity at once.
            if ((previous[i][0] < 0) && (states[i][0] >= 0)) {
                params[i][3]++;
                states[i][4] = -params[i][0];
                states[i][2] += states[i][4];
            }
            if ((previous[i][0] > 0) && (states[i][0] <= 0)) {
                params[i][3]++;
                states[i][4] = params[i][0];
                states[i][2] += states[i][4];
            }
            if ((previous[i][1] < 0) && (states[i][1] >= 0)) {
                params[i][3]++;
                states[i][5] = -params[i][1];
                states[i][3] += states[i][5];
            }
            if ((previous[i][1] > 0) && (states[i][1] <= 0)) {
                params[i][3]++;
                states[i][5] = params[i][1];
                states[i][3] += states[i][5];
            }
            // Finishes when the crossing count equals the number wanted and the end offset lies on
            // this frame's step: the cross products match, so the end is in line with the step,
            // and it is no farther from the previous position than the new one on either axis. The
            // tween then snaps to the end, stops and marks itself done.
            if (params[i][3] == params[i][2] && (params[i][5] - previous[i][1]) * (states[i][0] - previous[i][0]) == (params[i][4] - previous[i][0])
                    * (states[i][1] - previous[i][1]) && Math.abs(params[i][4] - previous[i][0]) <= Math.abs(states[i][0] - previous[i][0])
                    && Math.abs(params[i][5] - previous[i][1]) <= Math.abs(states[i][1] - previous[i][1])) {
                states[i][0] = params[i][4];
                states[i][1] = params[i][5];
                states[i][2] = 0;
                states[i][3] = 0;
                states[i][4] = 0;
                states[i][5] = 0;
                params[i][6] = 1;
            }
        }
        // A single unfinished tween keeps the result at 0.
        boolean completed = true;
        for (int i = 0; i < previous.length; i++) {
            if (params[i][6] == 0)
                completed = false;
        }
        if (completed)
            return 1;
        else
            return 0;
    }

    /**
     * Releases are not used; every key acts on press.
     */
    protected final void keyReleased(int i) {
    }


    /**
     * Directions use the raw codes -1 up, -2 down, -3 left and -4 right, as the unswapped defaults
     * below show; -5 selects, and -7 opens or closes the pause menu and leaves the options screen.
     */
    protected final void keyPressed(int key) {
        int leftKey = 0;
        int rightKey = 0;
        int downKey = 0;
        int upKey = 0;
        // optionFlags[2] 1 swaps left with right and up with down; any other value leaves all four at
        // 0.
        if (optionFlags[2] == 0) {
            leftKey = -3;
            rightKey = -4;
            downKey = -2;
            upKey = -1;
        } else if (optionFlags[2] == 1) {
            leftKey = -4;
            rightKey = -3;
            downKey = -1;
            upKey = -2;
        }
        switch (screenState) {
            case 1:
                switch (key) {
                    case -5:
                        playSound(4);
                        // Select opens the highlighted item: play, options, help, records, the
                        // info screen, or ends the application.
                        if (currentIndex == 0) {
                            loadStateImages(2);
                            // Starting a game resets score, fastExits and the pause menu, and stamps
                            // startTime.
                            frameDelay = 50L;
                            score = 0;
                            fastExits = 0;
                            active = true;
                            pauseMenuOpen = false;
                            startTime = System.currentTimeMillis();
                        } else if (currentIndex == 1) {
                            // Options and help record the menu as the screen to return to.
                            pendingState = 1;
                            loadStateImages(3);
                            cursorRow = 0;
                        } else if (currentIndex == 2) {
                            pendingState = 1;
                            loadStateImages(4);
                            helpPage = 0;
                        } else if (currentIndex == 3) {
                            loadStateImages(6);
                        } else if (currentIndex == 4) {
                            loadStateImages(5);
                        } else if (currentIndex == 5) {
                            this.midlet.destroyApp(false);
                        }
                        break;
                    case -3:
                        playSound(8);
                        // currentIndex stays within 0 to 5 and baseIndex within 0 to 2. When baseIndex is
                        // already at 0, the move scrolls instead: animPhase 3 with animDelta -1 is
                        // set before baseIndex would change.
                        if (currentIndex != 0) {
                            currentIndex--;

                            for (int i2 = 0; i2 < slotFrames.length; i2++) {
                                slotFrames[i2] = 0;
                            }
                            reelIndex = 0;
                            if (baseIndex == 0) {
                                animDelta = -1;
                                animPhase = 3;
                            }
                        }
                        if (baseIndex != 0) {
                            baseIndex--;
                        }
                        break;
                    // Mirror of the left key: currentIndex stops at 5 and baseIndex at 2, and the
                    // strip scrolls when the cursor is already in the right slot.
                    case -4:
                        playSound(8);
                        if (currentIndex != 5) {
                            currentIndex++;
                            for (int i2 = 0; i2 < slotFrames.length; i2++) {
                                slotFrames[i2] = 0;
                            }
                            reelIndex = 0;
                            if (baseIndex == 2) {
                                animPhase = 3;
                                animDelta = 1;
                            }
                        }
                        if (baseIndex != 2) {
                            baseIndex++;
                        }
                        break;
                }

                break;

            case 2:
                if (active) {
                    if (!pauseMenuOpen) {
                        // Any play key clears a pending stop sound, though a key that then stops a
                        // vehicle sets it again.
                        vehicleStopped = false;
                        idleTicks = 0;
                        // -7 opens the pause menu with its cursor, pauseMenuRow, on the first of rows 0
                        // to 2.
                        if (key == -7) {
                            pauseMenuOpen = true;
                            finishing = true;
                            pauseMenuRow = 0;
                            playSound(4);
                            break;
                        }
                        if (key == rightKey) {

                            // With optionFlags[3] 1, the first press of a direction only arms it, and
                            // a second press of the same key disarms it and calls stopVehicle. With
                            // 0, the first press arms it and calls stopVehicle, and the second
                            // press launches a vehicle.
                            if (optionFlags[3] == 1) {
                                if (lastKey == key) {
                                    if (keyArmed) {
                                        keyArmed = false;
                                        stopVehicle(key);
                                    } else {
                                        keyArmed = true;
                                    }
                                } else {
                                    keyArmed = true;
                                }
                            } else {
                                if ((lastKey == key) && keyArmed) {
                                    int[] coords;
                                    int total = vehicles.size();
                                    coords = new int[total];
                                    for (int i2 = 0; i2 < coords.length; i2++) {

                                        if (((Sprite) vehicles.elementAt(i2)).kind == 0) {
                                            coords[i2] = ((Sprite) vehicles.elementAt(i2)).x;
                                        }
                                    }
                                    // coords holds x for kind 0 vehicles and 0 for every other
                                    // one, so only kind 0 vehicles left of board.right count, and
                                    // the one with the largest x wins.
                                    int j = nearestLaunchable(coords, board.right, true);

                                    // parkBehindStopped returning true cancels the launch. Otherwise the
                                    // vehicle gets speed launchSpeed along its direction and
                                    // becomes selectedIndex. The armed state is cleared whether or
                                    // not anything launched.
                                    if (j != -1 && !parkBehindStopped(j)) {
                                        ((Sprite) vehicles.elementAt(j)).dx = launchSpeed;
                                        ((Sprite) vehicles.elementAt(j)).moving = true;
                                        ((Sprite) vehicles.elementAt(j)).launched = true;
                                        ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                        selectedIndex = j;
                                        followDelay = 2;
                                        followPending = true;
                                        vehicleStopped = false;
                                        idleTicks = 0;
                                        playSound(randomInRange(0, 2));
                                    }
                                    keyArmed = false;
                                } else {
                                    keyArmed = true;
                                    stopVehicle(key);
                                }
                            }
                        }
                        if (key == leftKey) {

                            // Same two-press scheme as the right key, with the optionFlags[3] test
                            // written the other way round.
                            if (optionFlags[3] == 0) {
                                if (lastKey != key) {
                                    keyArmed = true;
                                    stopVehicle(key);
                                } else {
                                    if (keyArmed) {
                                        int[] coords;
                                        int total = vehicles.size();
                                        coords = new int[total];
                                        for (int i2 = 0; i2 < coords.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).kind == 1) {
                                                coords[i2] = ((Sprite) vehicles.elementAt(i2)).x;
                                            }
                                        }
                                        // The left key takes direction 1 vehicles from
                                        // board.left and gives them negative x speed.
                                        int j = nearestLaunchable(coords, board.left, false);
                                        if (j != -1 && !parkBehindStopped(j)) {
                                            ((Sprite) vehicles.elementAt(j)).dx = -launchSpeed;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            followDelay = 2;
                                            followPending = true;
                                            vehicleStopped = false;
                                            idleTicks = 0;
                                            playSound(randomInRange(0, 2));
                                        }
                                        keyArmed = false;
                                    } else {
                                        keyArmed = true;
                                        stopVehicle(key);
                                    }
                                }
                            } else {
                                if (lastKey == key) {
                                    if (keyArmed) {
                                        keyArmed = false;
                                        stopVehicle(key);
                                    } else {
                                        keyArmed = true;
                                    }
                                } else {
                                    keyArmed = true;
                                }
                            }
                        }
                        if (key == downKey) {
                            if (optionFlags[3] == 0) {
                                if (lastKey != key) {
                                    stopVehicle(key);
                                    keyArmed = true;
                                } else {
                                    if (keyArmed) {
                                        int[] coords;
                                        int total = vehicles.size();
                                        coords = new int[total];
                                        for (int i2 = 0; i2 < coords.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).kind == 2) {
                                                coords[i2] = ((Sprite) vehicles.elementAt(i2)).y;
                                            }
                                        }
                                        // The down key takes direction 2 vehicles by y from
                                        // board.bottom and gives them positive y speed.
                                        int j = nearestLaunchable(coords, board.bottom, true);
                                        if (j != -1 && !parkBehindStopped(j)) {
                                            ((Sprite) vehicles.elementAt(j)).dy = launchSpeed;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            followDelay = 2;
                                            followPending = true;
                                            playSound(randomInRange(0, 2));
                                            vehicleStopped = false;
                                            idleTicks = 0;
                                        }
                                        keyArmed = false;
                                    } else {
                                        stopVehicle(key);
                                        keyArmed = true;
                                    }
                                }
                            } else {
                                if (lastKey == key) {
                                    if (keyArmed) {
                                        stopVehicle(key);
                                        keyArmed = false;
                                    } else {
                                        keyArmed = true;
                                    }
                                } else {
                                    keyArmed = true;
                                }
                            }
                        }
                        if (key == upKey) {
                            if (optionFlags[3] == 0) {
                                if (lastKey != key) {
                                    stopVehicle(key);
                                    keyArmed = true;
                                } else {
                                    if (keyArmed) {
                                        int[] coords;
                                        int total = vehicles.size();
                                        coords = new int[total];
                                        for (int i2 = 0; i2 < coords.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).kind == 3) {
                                                coords[i2] = ((Sprite) vehicles.elementAt(i2)).y;
                                            }
                                        }
                                        // The up key takes direction 3 vehicles by y from
                                        // board.top and gives them negative y speed.
                                        int j = nearestLaunchable(coords, board.top, false);
                                        if (j != -1 && !parkBehindStopped(j)) {
                                            ((Sprite) vehicles.elementAt(j)).dy = -launchSpeed;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            followDelay = 2;
                                            followPending = true;
                                            playSound(randomInRange(0, 2));
                                            vehicleStopped = false;
                                            idleTicks = 0;
                                        }
                                        keyArmed = false;
                                    } else {
                                        stopVehicle(key);
                                        keyArmed = true;
                                    }
                                }
                            } else {
                                if (lastKey == key) {
                                    if (keyArmed) {
                                        stopVehicle(key);
                                        keyArmed = false;
                                    } else {
                                        keyArmed = true;
                                    }
                                } else {
                                    keyArmed = true;
                                }
                            }
                        }
                        // Every key press stamps the time and code, so the run loop's timeout only
                        // fires after 200 ms with no further key.
                        lastInputTime = System.currentTimeMillis();
                        lastKey = key;
                        break;
                    }
                    // Pause menu keys: -7 closes it, -5 acts on the highlighted row, and -1 and -2
                    // move the cursor.
                    switch (key) {
                        case -7:
                            playSound(8);
                            pauseMenuOpen = false;
                            break;
                        case -5:
                            switch (pauseMenuRow) {
                                case 0:
                                    playSound(8);
                                    pauseMenuOpen = false;
                                    // Resume: the menu closes and pendingState is cleared, so the
                                    // next screen switch frees the play images again.
                                    pendingState = -1;
                                    break;
                                case 1:
                                    playSound(8);
                                    pendingState = 2;
                                    cursorRow = 0;
                                    // Options from the pause menu: pendingState 2 keeps the game
                                    // alive and makes the back key return to it.
                                    loadStateImages(3);
                                    break;
                                case 2:
                                    playSound(8);
                                    pendingState = 2;
                                    confirmChoice = 0;
                                    finishing = true;
                                    // The confirm screen is entered with finishing set, so its
                                    // band is drawn from a fresh darkened copy of the scene.
                                    loadStateImages(8);
                                    break;
                            }
                            break;
                        // The pause menu cursor uses raw key codes, unaffected by optionFlags[2], and
                        // stops at rows 0 and 2.
                        case -2:
                            if (pauseMenuRow != 2) {
                                playSound(8);
                                pauseMenuRow++;
                            }

                            break;
                        case -1:
                            if (pauseMenuRow != 0) {
                                playSound(8);
                                pauseMenuRow--;
                            }

                            break;
                    }
                } else {
                    // After a crash any key opens the summary, but only once the light animation
                    // has ended.
                    if (!finishing) {
                        loadStateImages(7);
                    }
                }
                break;
            case 3:
                switch (key) {
                    case -1:
                        // Adding 5 before the remainder keeps it positive: row 0 up wraps to row
                        // 4.
                        cursorRow = (cursorRow - 1 + 5) % 5;
                        playSound(8);
                        break;
                    case -2:
                        cursorRow = (cursorRow + 1 + 5) % 5;
                        playSound(8);
                        break;
                    case -5:
                    case -4:
                    case -3:
                        switch (cursorRow) {
                            // Rows 1 and 2 both toggle optionFlags[3]; row 4 toggles optionFlags[1] and
                            // vibrates for 50.
                            case 0:
                                optionFlags[2] = optionFlags[2] == 0 ? 1 : 0;
                                break;
                            case 1:
                                optionFlags[3] = optionFlags[3] == 0 ? 1 : 0;
                                break;
                            case 2:
                                optionFlags[3] = optionFlags[3] == 0 ? 1 : 0;
                                break;
                            case 3:
                                optionFlags[0] = optionFlags[0] == 0 ? 1 : 0;
                                break;
                            case 4:
                                // vibrateFor only vibrates when the new value is 1.
                                optionFlags[1] = optionFlags[1] == 0 ? 1 : 0;
                                vibrateFor(50);
                                break;
                        }
                        // Played after the toggle, so turning sound on at row 3 is heard and
                        // turning it off is silent.
                        playSound(8);
                        break;
                    // Back leaves through drawHint's press flash, which returns to the paused game
                    // when pendingState is 2 and to the menu otherwise.
                    case -7:
                        exitRequested = true;
                        playSound(4);
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case -3:
                        playSound(8);
                        // helpPage stays within 0 to 3.
                        if (helpPage != 0) {
                            helpPage--;
                        }

                        break;
                    case -4:
                        playSound(8);

                        if (helpPage != 3) {
                            helpPage++;
                        }

                        break;
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 5:
                switch (key) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 6:
                switch (key) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 7:
                switch (key) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 8:
                switch (key) {
                    // The left button goes back to the menu and saves the records; the return
                    // skips the outer break.
                    case -5:
                        switch (confirmChoice) {
                            case 0:
                                pendingState = -1;
                                loadStateImages(1);
                                frameDelay = 150L;
                                updateRecords();
                                playSound(4);
                                return;
                            case 1:
                                // The right button goes back to pendingState; for a paused game,
                                // finishing makes the overlay rebuild its darkened copy.
                                if (pendingState == 2) {
                                    finishing = true;
                                }
                                playSound(4);
                                loadStateImages(pendingState);
                                break;
                        }
                        break;
                    case -4:
                    case -3:
                        // Flips between the two buttons, 0 and 1.
                        confirmChoice = 1 - confirmChoice;
                        playSound(8);
                        updateRecords();
                        break;
                }

                break;
        }

    }

  // Stops the nearest moving piece in the direction of the key; optionFlags[2] swaps the key pairs
  private void stopVehicle(int i) {
    int v = vehicles.size();
    // Entries for vehicles of other kinds stay 0, and 0 is skipped by the search. A piece whose
    // coordinate is exactly 0 is therefore never picked either.
    int[] incCoords = new int[v];
    int leftKey = 0;
    int rightKey = 0;
    int downKey = 0;
    int upKey = 0;
    // With optionFlags[2] set to 1, the key that acts on kind 0 acts on kind 1 instead, and the keys
    // for kinds 2 and 3 swap the same way.
    if (optionFlags[2] == 0) {
      leftKey = -3;
      rightKey = -4;
      downKey = -2;
      upKey = -1;
    } else if (optionFlags[2] == 1) {
      leftKey = -4;
      rightKey = -3;
      downKey = -1;
      upKey = -2;
    }
    if (i == rightKey) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 0) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).x;
        }
      }
      int l;
      // The nearest moving kind 0 vehicle left of board.right stops dead, and vehicleStopped
      // starts the delayed stop sound in run().
      if ((l = nearestMoving(incCoords, board.right, true)) != -1) {
        ((Sprite) vehicles.elementAt(l)).dx = 0;
        ((Sprite) vehicles.elementAt(l)).moved = true;
        vehicleStopped = true;
      }
    }

    if (i == leftKey) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 1) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestMoving(incCoords, board.left, false)) != -1) {
        ((Sprite) vehicles.elementAt(l)).dx = 0;
        ((Sprite) vehicles.elementAt(l)).moved = true;
        vehicleStopped = true;
      }
    }
    if (i == downKey) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 2) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestMoving(incCoords, board.bottom, true)) != -1) {
        ((Sprite) vehicles.elementAt(l)).dy = 0;
        ((Sprite) vehicles.elementAt(l)).moved = true;
        vehicleStopped = true;
      }
    }
    if (i == upKey) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 3) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestMoving(incCoords, board.top, false)) != -1) {
        ((Sprite) vehicles.elementAt(l)).dy = 0;
        ((Sprite) vehicles.elementAt(l)).moved = true;
        vehicleStopped = true;
      }
    }
  }

  // Launches the nearest resting piece in the direction of the key
  private void launchVehicle(int i) {
    int leftKey = 0;
    int rightKey = 0;
    int downKey = 0;
    int upKey = 0;
    if (optionFlags[2] == 0) {
      leftKey = -3;
      rightKey = -4;
      downKey = -2;
      upKey = -1;
    } else if (optionFlags[2] == 1) {
      leftKey = -4;
      rightKey = -3;
      downKey = -1;
      upKey = -2;
    }
    if (i == rightKey) {
      int v = vehicles.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 0) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).x;
        }
      }
      int l;
      // parkBehindStopped runs first; a chosen vehicle already within gap of a stopped one ahead
      // is snapped behind it instead of launched.
      if ((l = nearestLaunchable(incCoords, board.right, true)) != -1) {

        if (!parkBehindStopped(l)) {
          ((Sprite) vehicles.elementAt(l)).dx = launchSpeed;

          ((Sprite) vehicles.elementAt(l)).moved = true;
          ((Sprite) vehicles.elementAt(l)).moving = true;
          ((Sprite) vehicles.elementAt(l)).launched = true;

          // Set only on a real launch, so a snapped piece leaves selectedIndex, followDelay
          // and idleTicks as they were.
          selectedIndex = l;
          followDelay = 2;
          followPending = true;
          vehicleStopped = false;

          idleTicks = 0;
          playSound(randomInRange(0, 2));
        }
      }
    }

    if (i == leftKey) {
      int v = vehicles.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 1) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestLaunchable(incCoords, board.left, false)) != -1) {
        if (!parkBehindStopped(l)) {
          ((Sprite) vehicles.elementAt(l)).dx = -launchSpeed;

          ((Sprite) vehicles.elementAt(l)).moved = true;
          ((Sprite) vehicles.elementAt(l)).moving = true;
          ((Sprite) vehicles.elementAt(l)).launched = true;

          selectedIndex = l;

          followDelay = 2;
          followPending = true;
          vehicleStopped = false;

          idleTicks = 0;
          playSound(randomInRange(0, 2));
        }
      }
    }

    if (i == downKey) {
      int v = vehicles.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 2) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestLaunchable(incCoords, board.bottom, true)) != -1) {
        if (!parkBehindStopped(l)) {
          ((Sprite) vehicles.elementAt(l)).dy = launchSpeed;
          ((Sprite) vehicles.elementAt(l)).moved = true;
          ((Sprite) vehicles.elementAt(l)).moving = true;
          ((Sprite) vehicles.elementAt(l)).launched = true;

          selectedIndex = l;
          followDelay = 2;
          followPending = true;

          playSound(randomInRange(0, 2));

          vehicleStopped = false;

          idleTicks = 0;
        }
      }
    }

    if (i == upKey) {
      int v = vehicles.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) vehicles.elementAt(a)).kind == 3) {
          incCoords[a] = ((Sprite) vehicles.elementAt(a)).y;

        }
      }
      int l;
      if ((l = nearestLaunchable(incCoords, board.top, false)) != -1) {
        if (!parkBehindStopped(l)) {
          ((Sprite) vehicles.elementAt(l)).dy = -launchSpeed;
          ((Sprite) vehicles.elementAt(l)).moved = true;
          ((Sprite) vehicles.elementAt(l)).moving = true;
          ((Sprite) vehicles.elementAt(l)).launched = true;

          selectedIndex = l;

          followDelay = 2;
          followPending = true;

          playSound(randomInRange(0, 2));

          vehicleStopped = false;


          idleTicks = 0;
        }
      }
    }
  }

  // Index of the moving piece closest to side (below it if gr, above it otherwise), or -1
  private int nearestMoving(int[] coords, int side, boolean fromBelow) {
    int nearest = -1;
    // With fromBelow, the best coordinate starts at 0 and only larger ones below side win.
    // Otherwise it starts at 800, so a coordinate of 800 or more is never chosen. For example, with
    // fromBelow, side 200 and coordinates 50, 180 and 210, index of 180 wins because 210 is not
    // below side.
    int nearestCoord = 0;
    if (!fromBelow) {
      nearestCoord = 800;
    }

    for (int i = 0; i < coords.length; i++) {
      if (coords[i] != 0) {
        if (fromBelow) {
          if (coords[i] < side) {
            if (coords[i] > nearestCoord) {
              // Stationary vehicles are skipped, so only a piece still moving can be stopped.
              if (((Sprite) vehicles.elementAt(i)).dx == 0 &&
                  ((Sprite) vehicles.elementAt(i)).dy == 0) {
                continue;
              }
              nearestCoord = coords[i];
              nearest = i;

            }
          }
        } else {
          if (coords[i] > side) {
            if (coords[i] < nearestCoord) {
              if (((Sprite) vehicles.elementAt(i)).dx == 0 &&
                  ((Sprite) vehicles.elementAt(i)).dy == 0) {
                continue;
              }

              nearestCoord = coords[i];
              nearest = i;
            }
          }
        }
      }
    }
    return nearest;
  }

  // Index of the slower-than-launch piece closest to side, or -1
  private int nearestLaunchable(int[] coords, int side, boolean fromBelow) {
    int nearest = -1;
    // Same search as nearestMoving, starting from 0 when searching below side and from 800
    // otherwise.
    int nearestCoord = 0;
    if (!fromBelow) {
      nearestCoord = 800;
    }

    for (int i = 0; i < coords.length; i++) {
      if (coords[i] != 0) {
        if (fromBelow) {
          if (coords[i] < side) {
            if (coords[i] > nearestCoord) {
              // Unlike nearestMoving, resting vehicles qualify here. Only vehicles already at launch
              // speed on either axis are excluded.
              if (Math.abs(((Sprite) vehicles.elementAt(i)).dx) < launchSpeed &&
                  Math.abs(((Sprite) vehicles.elementAt(i)).dy) < launchSpeed) {
                nearestCoord = coords[i];
                nearest = i;
              }
            }
          }
        } else {
          if (coords[i] > side) {
            if (coords[i] < nearestCoord) {
              if (Math.abs(((Sprite) vehicles.elementAt(i)).dx) < launchSpeed &&
                  Math.abs(((Sprite) vehicles.elementAt(i)).dy) < launchSpeed) {
                nearestCoord = coords[i];
                nearest = i;
              }

            }
          }
        }
      }
    }
    return nearest;
  }

  // Parks piece i right behind a resting piece in its lane if it is already that close
  private boolean parkBehindStopped(int i) {
    // Compares vehicle i with every other vehicle of its kind and lane; the first stopped one that
    // i sits 1 to gap pixels behind decides. Moving vehicles ahead are ignored.
    int v = vehicles.size();
    for (int a = 0; a < v; a++) {
      if (a == i) {
        continue;
      }
      if (((Sprite) vehicles.elementAt(i)).kind == ( (Sprite) vehicles.elementAt(a)).kind) {
        if (((Sprite) vehicles.elementAt(i)).lane == ( (Sprite) vehicles.elementAt(a)).lane) {

          int ownEdge = 0;
          int blockerEdge = 0;
          switch ( ( (Sprite) vehicles.elementAt(a)).kind) {
            case 0:
              if ( ( (Sprite) vehicles.elementAt(a)).dx != 0) {
                break;
              }
              // For kind 0, ownEdge is the front edge of i and blockerEdge is the rear edge of a. If a
              // is ahead with a gap of 1 to gap pixels, i is pulled back so the gap is exactly gap.
              // With gap 5, i at x 100 width 20 has front 110, and a at x 123 width 20 has rear 113.
              // The gap is 3, so i moves to x 98. Integer width/2 truncates on odd widths.
              ownEdge = ( (Sprite) vehicles.elementAt(i)).x + ( (Sprite) vehicles.elementAt(i)).width / 2;
              blockerEdge = ( (Sprite) vehicles.elementAt(a)).x - ( (Sprite) vehicles.elementAt(a)).width / 2;
              // A zero gap or an overlap (blockerEdge <= ownEdge) does not snap.
              if ( (blockerEdge - ownEdge <= gap) && (blockerEdge > ownEdge)) {
                ( (Sprite) vehicles.elementAt(i)).x = blockerEdge - gap -
                    ( (Sprite) vehicles.elementAt(i)).width / 2;
                ( (Sprite) vehicles.elementAt(i)).dx = 0;

                return true;
              }
              break;
            case 1:
              if ( ( (Sprite) vehicles.elementAt(a)).dx != 0) {
                break;
              }
              ownEdge = ( (Sprite) vehicles.elementAt(i)).x - ( (Sprite) vehicles.elementAt(i)).width / 2;
              blockerEdge = ( (Sprite) vehicles.elementAt(a)).x + ( (Sprite) vehicles.elementAt(a)).width / 2;

              if ( (ownEdge - blockerEdge <= gap) && (ownEdge > blockerEdge)) {
                ( (Sprite) vehicles.elementAt(i)).x = blockerEdge + gap +
                    ( (Sprite) vehicles.elementAt(i)).width / 2;
                ( (Sprite) vehicles.elementAt(i)).dx = 0;

                return true;
              }

              break;

            case 2:

              if ( ( (Sprite) vehicles.elementAt(a)).dy != 0) {
                break;
              }
              ownEdge = ( (Sprite) vehicles.elementAt(i)).y + ( (Sprite) vehicles.elementAt(i)).height / 2;
              blockerEdge = ( (Sprite) vehicles.elementAt(a)).y - ( (Sprite) vehicles.elementAt(a)).height / 2;
              if ( (blockerEdge - ownEdge <= gap) && (blockerEdge > ownEdge)) {
                ( (Sprite) vehicles.elementAt(i)).y = blockerEdge - gap -
                    ( (Sprite) vehicles.elementAt(i)).height / 2;
                ( (Sprite) vehicles.elementAt(i)).dy = 0;

                return true;
              }

              break;
            case 3:

              if ( ( (Sprite) vehicles.elementAt(a)).dy != 0) {
                break;
              }
              ownEdge = ( (Sprite) vehicles.elementAt(i)).y - ( (Sprite) vehicles.elementAt(i)).height / 2;
              blockerEdge = ( (Sprite) vehicles.elementAt(a)).y + ( (Sprite) vehicles.elementAt(a)).height / 2;

              if ( (ownEdge - blockerEdge <= gap) && (ownEdge > blockerEdge)) {
                ( (Sprite) vehicles.elementAt(i)).y = blockerEdge + gap +
                    ( (Sprite) vehicles.elementAt(i)).height / 2;
                ( (Sprite) vehicles.elementAt(i)).dy = 0;

                return true;
              }

              break;
            default:
              break;
          }
        }
      }
    }
    return false;
  }

  /**
   * Touch handling per screen, using fixed rectangles and circles in pointer coordinates.
   */
  protected final void pointerPressed(int x, int y) {
    switch (screenState) {

      case 1:
        if (!menuTouched) {
          playSound(4);

          // Three round buttons of radius 30 share y 217. currentIndex is the scroll offset
          // plus the button slot, so with menuCursor 3 the right button gives item 5.
          if (Math.sqrt( (x - 53) * (x - 53) + (y - 217) * (y - 217)) < 30.0) {
            currentIndex = menuCursor;
            baseIndex = 0;
            menuTouched = true;
            break;
          }
          if (Math.sqrt( (x - 119) * (x - 119) + (y - 217) * (y - 217)) < 30.0) {
            currentIndex = menuCursor + 1;
            baseIndex = 1;
            menuTouched = true;
            break;
          }
          if (Math.sqrt( (x - 185) * (x - 185) + (y - 217) * (y - 217)) < 30.0) {
            currentIndex = menuCursor + 2;
            baseIndex = 2;
            menuTouched = true;
            break;
          }
          // The arrows keep menuCursor within 0..3, and a press at either end changes nothing.
          if (x >= 8 && x <= 19 && y >= 208 && y <= 230) {
            if (menuCursor != 0) {
              animDelta = -1;
              animPhase = 3;
              menuCursor--;
            }
          } else if (x >= 220 && x <= 231 && y >= 208 && y <= 230 && menuCursor != 3) {
            animDelta = 1;
            animPhase = 3;
            menuCursor++;
          }
        }
        return;

      case 2:
        if (active) {
          if (!pauseMenuOpen) {
            try {
              // The pause button rectangle opens the pause menu with its cursor on the first row.
              if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
                playSound(4);
                pauseMenuOpen = true;
                finishing = true;
                pauseMenuRow = 0;
                break;
              }

              int v = vehicles.size();
              for (int a = 0; a < v; a++) {
                int vehicleX = ( (Sprite) vehicles.elementAt(a)).x;
                int vehicleY = ( (Sprite) vehicles.elementAt(a)).y;
                int touchWidth = ( (Sprite) vehicles.elementAt(a)).width;
                int touchHeight = ( (Sprite) vehicles.elementAt(a)).height;

                // small vehicles get a larger touch area
                if (touchWidth < 17) {
                  touchWidth = 17;
                }
                if (touchHeight < 17) {
                  touchHeight = 17;
                }

                // The first piece in list order that contains the point is taken. Overlapping
                // vehicles later in the list are not reached.
                if (x > vehicleX - touchWidth / 2 && x < vehicleX + touchWidth / 2 && y > vehicleY - touchHeight / 2 && y < vehicleY + touchHeight / 2) {
                  ( (Sprite) vehicles.elementAt(a)).touched = true;
                  ( (Sprite) vehicles.elementAt(a)).dx = 0;
                  ( (Sprite) vehicles.elementAt(a)).dy = 0;
                  ( (Sprite) vehicles.elementAt(a)).moved = true;

                  // The touched vehicle has already stopped; the start point and time are kept for
                  // pointerReleased to turn the drag into a speed.
                  dragStartX = x;
                  dragStartY = y;
                  dragStartTime = System.currentTimeMillis();

                  // Vibrates for 50 when vibration is on, then returns so no pause-menu rectangle
                  // is tested for this tap.
                  vibrateFor(50);
                  return;
                }
              }
              break;
            } catch (Exception e) {
              break;
            }
          }

          // pause menu
          if (x >= 80 && x <= screenWidth - 80 && y >= 125 && y <= 140) {
            // The three stacked rectangles pick rows 0, 1 and 2: resume, options, and the confirm
            // screen.
            pauseMenuRow = 0;
            pauseMenuOpen = false;
            playSound(4);
          }
          if (x >= 87 && x <= screenWidth - 87 && y >= 151 && y <= 166) {
            pauseMenuRow = 1;
            // pendingState 2 makes the optionFlags back button return to the game instead of the menu.
            pendingState = 2;
            cursorRow = 0;
            loadStateImages(3);
            playSound(4);
          }
          if (x >= 100 && x <= screenWidth - 100 && y >= 177 && y <= 192) {
            pauseMenuRow = 2;
            pendingState = 2;
            confirmChoice = 0;
            finishing = true;
            // Screen 8 is entered with pendingState 2, so its right button leads back to the game.
            loadStateImages(8);
            playSound(4);
          }
          if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
            playSound(4);
            pauseMenuOpen = false;
          }
          break;
        }
        // Reached only while active is false.
        if (x >= 70 && x <= 170 && y >= 295 && y < 320) {
          playSound(4);
          loadStateImages(7);
        }
        return;

      case 3:

        // A first tap on a row only moves cursorRow to it. A second tap on the same row toggles
        // that value.
        if (x >= 156 && x <= 194 && y >= 102 && y <= 130) {
          // This toggle plays sound 8 before changing optionFlags[0], so switching sound off still
          // plays it and switching it on is silent.
          if (cursorRow == 0) {
            playSound(8);

            if (optionFlags[0] == 0) {
              optionFlags[0] = 1;
            } else {
              optionFlags[0] = 0;
            }
          } else {
            cursorRow = 0;
          }
          break;
        }

        // The second rectangle toggles optionFlags[1] and then vibrates for 50, which vibrateFor
        // only does when the new value is 1.
        if (x >= 156 && x <= 194 && y >= 152 && y <= 180) {
          if (cursorRow == 1) {
            if (optionFlags[1] == 0) {
              optionFlags[1] = 1;
            } else {
              optionFlags[1] = 0;
            }
            vibrateFor(50);
            break;
          } else {
            cursorRow = 1;
            break;
          }
        }

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          // Coming from the pause menu, back returns to play. Otherwise it returns to the menu
          // with the longer frameDelay.
          if (pendingState == 2) {
            loadStateImages(pendingState);
          } else {
            loadStateImages(1);
            frameDelay = 150L;
          }
          playSound(4);
        }
        return;

      case 4:

        if (x >= 14 && x <= 44 && y >= 180 && y <= 234) {
          // helpPage stays within 0..2.
          if (helpPage != 0) {
            playSound(4);
            helpPage--;
          }
        } else if (x >= 190 && x <= 220 && y >= 180 && y <= 234) {
          if (helpPage != 2) {
            playSound(4);
            helpPage++;
          }
        } else

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          // The back button returns to the menu with the menu frame delay.
          loadStateImages(1);
          frameDelay = 150L;
          playSound(4);
        }
        return;

      case 5:

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          loadStateImages(1);
          frameDelay = 150L;
          playSound(4);
        }
        return;

      case 6:
        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          loadStateImages(1);
          frameDelay = 150L;
          playSound(4);
        }
        return;

      case 8:
        // The left button returns to the menu. The right one goes to the screen in pendingState and
        // sets finishing when that screen is the game.
        if (x >= 86 && x <= 100 && y >= 164 && y <= 181) {
          // The left button goes straight to the menu without saving the records.
          playSound(4);
          loadStateImages(1);
          frameDelay = 150L;
        }
        if (x >= 143 && x <= 170 && y >= 164 && y <= 181) {
          if (pendingState == 2) {
            finishing = true;
          }
          playSound(4);
          loadStateImages(pendingState);
        }
        // This rectangle overlaps the back button checked after the fall-through (x 185 to 227, y
        // 300 to 313). A press there both clears pauseMenuOpen and goes to screen 1.
        if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
          playSound(4);
          pauseMenuOpen = false;
        }
        // falls through to the back button check below

      case 7:
        // The back button of the summary screen returns to the menu.
        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          loadStateImages(1);
          frameDelay = 150L;
          playSound(4);
        }
        break;

      default:
        break;
    }
  }


    /**
     * Ends a swipe in the game state (2): the touched vehicle gets a speed
     * from the swipe's length and duration along its own direction
     * (0 right, 1 left, 2 down, 3 up).
     */
    protected final void pointerReleased(int x, int y) {
        switch (screenState) {
        case 2:
            if (active) {
                try {
                    // The touched vehicle is found by its flag, first in list order, and the flag
                    // is cleared so the next release does not find it again.
                    int index = -1;
                    int size = vehicles.size();
                    for (int idx = 0; idx < size; idx++) {
                        if (((Sprite) vehicles.elementAt(idx)).touched) {
                            ((Sprite) vehicles.elementAt(idx)).touched = false;
                            index = idx;
                            break;
                        }
                    }
                    if (index != -1) {
                        /** Swipe duration in seconds; pixels per second divided by 10 give the speed. */
                        float seconds = (float) ((double) System.currentTimeMillis() - dragStartTime) / 1000.0F;

                        switch (((Sprite) vehicles.elementAt(index)).kind) {
                        case 0:
                            // Only a drag in the vehicle's own direction moves it; a drag the
                            // other way leaves it stopped and plays sound 6 or 7.
                            if (x > dragStartX) {
                                int speed = (int) ((x - dragStartX) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).dx = speed;
                                if (speed > tooFastSpeed) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(randomInRange(0, 2));
                                    selectedIndex = index;
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    followDelay = 2;
                                    followPending = true;
                                    break;
                                }
                                /** No movement: play the other sound. */
                                playSound(randomInRange(0, 2) + 6);
                                break;
                            }
                            playSound(randomInRange(0, 2) + 6);
                            break;

                        case 1:
                            if (x < dragStartX) {
                                int speed = (int) ((dragStartX - x) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).dx = -speed;
                                if (speed > tooFastSpeed) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(randomInRange(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    followDelay = 2;
                                    followPending = true;
                                    break;
                                }
                                playSound(randomInRange(0, 2) + 6);
                                break;
                            }
                            playSound(randomInRange(0, 2) + 6);
                            break;

                        case 2:
                            if (y > dragStartY) {
                                int speed = (int) ((y - dragStartY) / seconds) / 10;
                                /** vertical axis uses dy, horizontal uses dx */
                                ((Sprite) vehicles.elementAt(index)).dy = speed;
                                if (speed > tooFastSpeed) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(randomInRange(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    followDelay = 2;
                                    followPending = true;
                                    break;
                                }
                                playSound(randomInRange(0, 2) + 6);
                                break;
                            }
                            playSound(randomInRange(0, 2) + 6);
                            break;

                        case 3:
                            if (y < dragStartY) {
                                int speed = (int) ((dragStartY - y) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).dy = -speed;
                                if (speed > tooFastSpeed) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(randomInRange(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    followDelay = 2;
                                    followPending = true;
                                    break;
                                }
                                playSound(randomInRange(0, 2) + 6);
                                break;
                            }
                            playSound(randomInRange(0, 2) + 6);
                            break;

                        default:
                            break;
                        }

                        // The drag start is cleared once the release has been handled.
                        dragStartX = 0;
                        dragStartY = 0;
                    }
                    return;
                } catch (Exception e) {
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Draws the soft-key image at the bottom-right corner. While the press
     * flash runs it is drawn one pixel lower and further right; after six
     * frames the flash ends and the screen changes.
     */
    private void drawHint(Graphics g) {
        // While exitRequested is set the soft key is drawn one pixel right and one lower, to show
        // it pressed.
        if (exitRequested) {
            g.drawImage(backImages[2],
                    screenWidth - backImages[2].getWidth() - 7 + 1,
                    screenHeight - backImages[2].getHeight() - 1 + 1,
                    Graphics.TOP | Graphics.LEFT);
            if (flashTicks > 6) {
                flashTicks = 0;
                exitRequested = false;
                // Options return to the paused game when pendingState is 2 and otherwise to the
                // menu; help, the info screen, records and the summary always return to the menu.
                switch (screenState) {
                case 3:
                    if (pendingState == 2) {
                        loadStateImages(pendingState);
                        break;
                    }
                    loadStateImages(1);
                    frameDelay = 3 * 50;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    loadStateImages(1);
                    frameDelay = 3 * 50;
                    break;
                default:
                    break;
                }
            }
            flashTicks++;
        } else {
            g.drawImage(backImages[2],
                    screenWidth - backImages[2].getWidth() - 7,
                    screenHeight - backImages[2].getHeight() - 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Persist the option flags and the saved values as a single byte payload
     * in the {@code "Traffic"} record store; record 1 holds the data.
     */
    final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("Traffic", true);
            // 200 bytes are reserved but only offset bytes are stored: nine ints of four bytes
            // each, 36 in all.
            byte[] data = new byte[200];

            /** Four option flags, then five saved values. */
            int offset = 0;
            offset = writeInt(optionFlags[0], data, offset);
            offset = writeInt(optionFlags[1], data, offset);
            offset = writeInt(optionFlags[2], data, offset);
            offset = writeInt(optionFlags[3], data, offset);
            offset = writeInt(records[0], data, offset);
            offset = writeInt(records[1], data, offset);
            offset = writeInt(records[2], data, offset);
            offset = writeInt(records[3], data, offset);
            offset = writeInt(records[4], data, offset);

            // The first save adds the record, which becomes record 1 of the new store; later saves
            // overwrite record 1, the one the constructor reads.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, offset);
            } else {
                recordStore.setRecord(1, data, 0, offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs even when opening failed; closing the null reference then throws and is
                // only printed.
                recordStore.closeRecordStore();
                recordStore = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serialize a single int as 4 big-endian bytes at the given offset and
     * return the next free offset.
     */
    private static int writeInt(int i, byte[] data, int offset) {
        // Most significant byte first, the order DataInputStream.readInt expects in the
        // constructor. 300 is written as 00 00 01 2C.
        data[offset++] = (byte) ((i >> 24) & 0xFF);
        data[offset++] = (byte) ((i >> 16) & 0xFF);
        data[offset++] = (byte) ((i >> 8) & 0xFF);
        data[offset++] = (byte) (i & 0xFF);
        return offset;
    }

    /**
     * Trigger a vibration if the Vibrate option (option index 1) is enabled.
     */
    private void vibrateFor(int delay) {
        if (optionFlags[1] == 1 && midlet != null) {
            // delay is passed as the vibration length: 50 for taps and option toggles, 500 for a
            // crash.
            TrafficJam.display.vibrate(delay);
            System.out.println("vib success");
        }
    }

    protected final void showNotify() {
        // hidden is cleared on show, so the next hide stops the player again.
        if (hidden) {
            // Clearing hidden lets run() resume frame work on its next pass.
            hidden = false;
        }
    }

    /** Stops the player if it is playing when the screen is hidden. */
    protected final void hideNotify() {
        // The player is stopped only once per hide. A failed stop is ignored, so the flag is still
        // set. With no sound played yet (or sound off) there is no player to stop.
        if (!hidden){
            // There is no player before the first sound, and none while sound is off.
            if (player != null && player.getState() == Player.STARTED)
                try {
                    player.stop();
                } catch (Exception e){}
            hidden = true;
        }
    }
}
