import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable,
		PlayerListener {

	private Image[] backImages = null;
	private Board board;

	private Image[] cardImages = null;
	private int[][] animStates;
	private int[][] animParams;
	private long[][] animStartTimes;

	private Image[] arrows = null;

	private Image[] backgroundImages = null;
	private int screenState = -1;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int optionIndex = 0;

	private TrafficJam midlet = null;

	private Random random = new Random();

	private Image[] helpImages = null;

	private Image[] optionImages = null;

	private Image[] aboutImages = null;

	private Image[] headerImages = null;
	private int menuCursor = 0;
	private int[] barValues = { 0, 0, 0, 0, 0 };
	private int[] optionFlags = { 1, 1, 0, 1 };

	private Image[] iconImages = null;
	private int selectedIndex = -1;
	private int[] buttonPosition = { 88, 44 };

	private Image[] gameMenuImages = null;

	private Image[] confirmImages = null;

	private Vector vehicles;

	private Image[] arrowImages = null;
	private Image[] effectImages = null;

	private Image background = null;

	private Image altOffscreenImage = null;

	private Graphics offscreenGraphics = null;
	private Graphics altOffscreenGraphics = null;

	private int coins = 0;
	private int distance = 0;

	private int energy = 0;

	private int difficulty = 0;
	private long startTime;
	private int elapsedSeconds;
	private int averageSpeed;

	public static boolean musicOn = false;
	private Player player = null;
	private byte soundData[][];
	private int currentSoundIndex = -1;

	private boolean dragging = false;
	private int dragStartX = 0;
	private int dragStartY = 0;
	private long dragStartTime = 0;
	public boolean exitRequested = false;
	private boolean isDragging = false;
	private boolean isTouched = false;
	private int lastKey = -100;
	private boolean dragged = false;
	private boolean fastAnim = false;
	private boolean hasPending = false;

	private boolean confirming = false;
	private int alpha = 0;
	private int highlightTicks = 20;
	private long inputDelay = 200l;
	private long lastInputTime = 0;
	private boolean paused = false;
	private int blinkTick = 0;
	private boolean isRunning = false;
	private long frameDelay = 50L;
	private int messageTimer = 0;
	private boolean gameOver = false;
	private int idleTicks = 0;
	private int frameCounter = 0;
	private int collisions = 0;

	private int comboCount = 0;
	private int currentIndex = 0;
	private int baseIndex = 0;
	private int[] laneOffsets = { 0, 0, 0 };
	private int carX = 0;
	private boolean active = false;
	private int carLane = 0;
	private boolean finishing = false;
	private int boostTimer = 0;
	private int collidedA = -1;
	private int collidedB = -1;
	private int maxSpeed = 40;
	private boolean alternateLane = false;
	private int spawnCounter = 0;

	private int energyCursor = 0;

	private int gap = 5;
	private int gaugeValue;
	private int nextState = 0;
	private int pendingState = -1;

	private int[] menuOrder = { 2, 1, 3 };
	private int[] reelSequence = { 0, 1, 0, 2, 0, 1, 0, 2, 0, 0, 0, 0, 0 };

	private RecordStore recordStore;
	private int cursorRow = 0;
	private int cursorY = 0;
	private int animPhase = 0;
	private int animDelta = 8;

	/**
	 * Builds the canvas for a fixed 176x220 screen, restores the saved options and records, then
	 * loads the logo screen, the shared images and all nine sounds into memory.
	 */
	public GameCanvas(TrafficJam midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = 176;
		screenHeight = 220;
		// Load saved options and records; if the store cannot be closed
		// (e.g. it does not exist yet), write it anew
		try {
			// Record 1 holds nine ints in this order: four option flags, then five bar values. Any
			// read failure keeps the field defaults.
			recordStore = RecordStore.openRecordStore("Traffic", false);
			ByteArrayInputStream bi = new ByteArrayInputStream(recordStore
					.getRecord(1));
			DataInputStream di = new DataInputStream(bi);
			optionFlags = new int[4];
			optionFlags[0] = di.readInt();
			optionFlags[1] = di.readInt();
			optionFlags[2] = di.readInt();
			optionFlags[3] = di.readInt();
			barValues[0] = di.readInt();
			barValues[1] = di.readInt();
			barValues[2] = di.readInt();
			barValues[3] = di.readInt();
			barValues[4] = di.readInt();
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
		// barValues[4] carries the coin count between runs, so it is restored here and written
		// back in updateRecords.
		coins = barValues[4];
		// This must stay before loadStateImages(0). With musicOn false, releaseResources would
		// index soundData, which is still null at this point, and throw.
		musicOn = true;
		isTouched = false;
		board = new Board();
		frameDelay = 100;
		spawnCounter = 0;
		// screenState is still -1 here, so the release step frees no screen images.
		loadStateImages(0);
		int i = 0;
		backImages = new Image[7];
		try {
			for (i = 0; i < 7; i++) {
				backImages[i] = Image.createImage("/img/common/" + i + ".png");
			}
			background = Image.createImage(screenWidth, screenHeight);
			offscreenGraphics = background.getGraphics();
			altOffscreenImage = Image.createImage(screenWidth, screenHeight);
			altOffscreenGraphics = altOffscreenImage.getGraphics();
		} catch (Exception e) {
		}
		try {
			// All nine streams are opened first. Each buffer is sized from available(), then
			// filled with a single read.
			int[] length = new int[9];
			soundData = new byte[9][];
			InputStream[] is = new InputStream[9];
			for (int j = 0; j < 9; j++) {
				is[j] = this.getClass().getResourceAsStream(
						"/sound/" + j + ".wav");
				length[j] = is[j].available();
			}
			for (int j = 0; j < 9; j++) {
				soundData[j] = new byte[length[j]];
				is[j].read(soundData[j]);
			}
		} catch (Exception e) {
			System.out.println("" + e.toString());
		}
	}

	/**
	 * The distance and time are replaced only when energy beats the stored best, so the three
	 * values always come from the same run. Coins are saved every time.
	 */
	private void updateRecords() {
		if (barValues[1] < energy) {
			barValues[1] = energy;
			barValues[2] = distance;
			barValues[3] = elapsedSeconds;

		}
		barValues[4] = coins;
		saveRecords();
	}

	/**
	 * Plays sound 0 to 8 only while optionFlags[0] is 1. An index outside that range is not caught
	 * here.
	 */
	private void playSound(int soundIndex) {
		if (optionFlags[0] == 1)
			try {
				if (player != null) {
					// A sound that is still playing is not restarted from the beginning.
					if (soundIndex == currentSoundIndex
							&& player.getState() == Player.STARTED)
						return;
					// sounds 5, 6 and 7 never interrupt a playing sound
					if ((soundIndex == 5 || soundIndex == 6 || soundIndex == 7)
							&& player.getState() == Player.STARTED)
						return;
					// Switching to a different sound releases the old player through each state it
					// may be in before it is replaced.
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
						try {
							player.close();
						} catch (Exception e) {
						}
					}
				}
				// Asking again for the sound that is already loaded reuses its player, so a
				// finished sound can replay without creating a new one.
				if (soundIndex != currentSoundIndex) {
					player = null;
					ByteArrayInputStream input = new ByteArrayInputStream(
							soundData[soundIndex]);
					try {
						// Some devices accept only one of the two WAV content types, so the second
						// one is tried when the first fails.
						player = Manager.createPlayer(input, "audio/x-wav");
					} catch (MediaException me) {
						player = Manager.createPlayer(input, "audio/wav");
					}
				}
				if (player == null)
					return;

				player.realize();
				player.prefetch();

				player.start();

				// The index is recorded only after start succeeds, so a failed attempt leaves the
				// previous index in place.
				currentSoundIndex = soundIndex;
			} catch (IOException e) {
			} catch (MediaException me) {
			}
	}

	/**
	 * Frees the current screen's images, loads the images for targetState and switches to it.
	 * screenState changes even if a load fails part way, which leaves the remaining images null.
	 */
	private void loadStateImages(int targetState) {
		// When pendingState is 2, the play-screen images are kept so the game can resume without
		// reloading them.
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
				arrows = new Image[12];
				for (int i = 0; i < 12; i++)
					arrows[i] = Image.createImage("/img/menu/" + i
							+ ".png");
				break;
			case 2:
				// On a resume, the loaded play images and vehicle list are reused and the pending
				// marker is cleared.
				if (pendingState == 2) {
					pendingState = -1;
					break;
				}
				backgroundImages = new Image[54];
				for (int i = 0; i < 54; i++)
					backgroundImages[i] = Image.createImage("/img/play/"
							+ i + ".png");
				vehicles = new Vector();
				// The four arrows are play image 49 in four rotations: index 0 is ROT270, 1 is
				// ROT90, 2 is NONE and 3 is ROT180.
				arrowImages = new Image[4];
				arrowImages[0] = Image.createImage(
						backgroundImages[49], 0, 0, backgroundImages[49]
								.getWidth(), backgroundImages[49]
								.getHeight(), Sprite.TRANS_ROT270);
				arrowImages[1] = Image.createImage(
						backgroundImages[49], 0, 0, backgroundImages[49]
								.getWidth(), backgroundImages[49]
								.getHeight(), Sprite.TRANS_ROT90);
				arrowImages[2] = Image.createImage(
						backgroundImages[49], 0, 0, backgroundImages[49]
								.getWidth(), backgroundImages[49]
								.getHeight(), Sprite.TRANS_NONE);
				arrowImages[3] = Image.createImage(
						backgroundImages[49], 0, 0, backgroundImages[49]
								.getWidth(), backgroundImages[49]
								.getHeight(), Sprite.TRANS_ROT180);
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
				iconImages = new Image[1];
				for (int i = 0; i < 1; i++)
					iconImages[0] = Image.createImage("/img/summary/" + 0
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
			System.out.println("gamestate: " + targetState);
			System.out.println(e.getMessage());
		}
		screenState = targetState;
	}

	/**
	 * Releases the images of the current screen (and the sounds when music
	 * is off).
	 */
	public final void releaseResources() {
		// The vehicle list is dropped on every screen change, and state 2 creates a new one.
		if (vehicles != null) {
			if (!vehicles.isEmpty())
				vehicles.removeAllElements();
			vehicles = null;
		}
		// With music off the sound buffers are dropped as well, and soundData becomes null.
		if (!musicOn) {
			for (int i = 0; i < 9; i++)
				soundData[i] = null;
			soundData = null;
		}
		if (screenState == 2) {
			for (int i = 0; i < backgroundImages.length; i++)
				backgroundImages[i] = null;
			for (int i = 0; i < arrowImages.length; i++)
				arrowImages[i] = null;
			for (int i = 0; i < effectImages.length; i++)
				effectImages[i] = null;
			backgroundImages = null;
			arrowImages = null;
			effectImages = null;
		}
		if (screenState == 1) {
			for (int i = 0; i < arrows.length; i++)
				arrows[i] = null;
			arrows = null;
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
			for (int i = 0; i < iconImages.length; i++)
				iconImages[i] = null;
			iconImages = null;
		} else if (screenState == 8) {
			for (int i = 0; i < confirmImages.length; i++)
				confirmImages[i] = null;
			confirmImages = null;
		}
		// The play-screen images are dropped whatever the current state is.
		backgroundImages = null;
		arrowImages = null;
		effectImages = null;

		System.gc();
	}

}
