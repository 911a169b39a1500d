import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas whose paint draws one screen per screenState. Several branches also step animation
 * counters, so each repaint moves them one frame.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private Image[] backImages = null;

	private Image[] cardImages = null;

	private Image[] arrows = null;

	private Image[] backgroundImages = null;

	private Image[] effectImages = null;

	private Image[] helpImages = null;

	private Image[] optionImages = null;

	private Image[] aboutImages = null;

	private Image[] headerImages = null;

	private Image[] iconImages = null;

	private Image[] gameMenuImages = null;

	private Image[] confirmImages = null;

	private Image background = null;

	private Image altOffscreenImage = null;

	private int screenWidth = 0;

	private int screenHeight = 0;

	/**
	 * paint draws nothing for -1 or any value outside 0..8.
	 */
	private int screenState = -1;

	private int energy = 0;

	private boolean active = false;

	private int elapsedSeconds;

	private int averageSpeed;

	/**
	 * Indices 0 and 1 drive option rows 3 and 4, index 2 drives row 0, and index 3 drives rows 1
	 * and 2.
	 */
	private int[] optionFlags = { 1, 1, 0, 1 };

	/**
	 * Screen 6 shows indices 1, 2 and 4 as numbers, and index 3 as seconds shown in minutes and
	 * seconds.
	 */
	private int[] barValues = { 0, 0, 0, 0, 0 };

	private boolean fastAnim = false;

	private int pendingState = -1;

	private int difficulty = 0;

	private int cursorRow = 0;

	private int optionIndex = 0;

	private int currentIndex = 0;

	private int baseIndex = 0;

	private int[] laneOffsets = { 0, 0, 0 };

	private int[] reelSequence = { 0, 1, 0, 2, 0, 1, 0, 2, 0, 0, 0, 0, 0 };

	private int carX = 0;

	private int animPhase = 0;

	private int animDelta = 0;

	private int carLane = 0;

	private boolean finishing = false;

	private int boostTimer = 0;

	private int blinkTick = 0;

	private boolean confirming = false;

	private int messageTimer = 0;

	private int collisions = 0;

	private int cursorY = 0;

	private int collidedA = -1;

	private int collidedB = -1;

	private int[][] animStates;

	// Draws a number from a strip of digit glyphs, right-aligned so it ends at x.
	private static void drawDigits(Graphics graphics, Image image, int value, int x, int y, int digitWidth,
			int digitHeight) {
		// value must not be negative, because a negative remainder would give drawRegion a
		// negative source x. Glyph d sits at d*digitWidth in the strip.
		int remaining = value;
		// An int has at most ten digits, so 100 slots never overflow.
		int[] digits = new int[100];
		int digitCount = 0;
		int spare = 0;
		while (remaining / 10 != 0) {
			digits[digitCount] = remaining % 10;
			remaining /= 10;
			digitCount++;
		}

		digits[digitCount] = remaining;
		// Right-aligns the number so the last glyph ends at x. For 345 with glyph width w,
		// digitCount is 2 and startX is x-2w, so 3, 4 and 5 land at x-3w, x-2w and x-w. Zero draws
		// a single 0 glyph.
		int startX = x - digitCount * digitWidth;
		for (int pos = digitCount; pos >= 0; pos--) {
			graphics.drawRegion(image, digits[pos] * digitWidth, 0, digitWidth, digitHeight, 0,
					startX + (digitCount - pos - 1) * digitWidth, y, 20);
		}
	}

	protected final void paint(Graphics graphics) {
		Graphics g = graphics;
		GameCanvas canvas = this;
		Graphics localGraphics;
		switch (screenState) {
		case 0:
			// Nothing is drawn until animStates exists.
			if (animStates == null) {
				break;
			}
			g.setColor(16777215);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			canvas.drawTile(g, 0, (canvas.screenWidth >> 1) + canvas.animStates[0][0],
					(canvas.screenHeight >> 1) + canvas.animStates[0][1], 3, false);
			canvas.drawTile(g, 1, (canvas.screenWidth >> 1) + canvas.animStates[1][0],
					(canvas.screenHeight >> 1) + canvas.animStates[1][1], 3, false);
			break;
		case 1:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			localGraphics = g;
			localGraphics.drawImage(canvas.arrows[0], (canvas.screenWidth - canvas.arrows[0].getWidth()) / 2, 33, 20);
			// Row bottoms sit at y 180.
			int rowY = 180 - canvas.arrows[1 + canvas.laneOffsets[0]].getHeight();
			// While animPhase counts down, all six items (arrows[4..9]) are drawn as one strip on
			// plain frames, offset by the remaining steps. For animDelta > 0, phase 0 gives
			// exactly the resting position.
			if (canvas.animPhase > 0) {
				canvas.animPhase--;
				// Slots are centred at 39, screenWidth/2 and screenWidth-39, so their spacing is
				// screenWidth/2-39. Each animation step moves a third of that; at 176 pixels wide
				// these are 49 and 16.
				int slotWidth = canvas.screenWidth / 2 - 39;
				int slotStep = slotWidth / 3;
				int startX = 0;
				if (canvas.animDelta > 0) {
					startX = 39 - (canvas.currentIndex - canvas.baseIndex) * slotWidth
							- canvas.arrows[1].getWidth() / 2 + slotStep * canvas.animPhase * canvas.animDelta;
				} else if (canvas.animDelta < 0) {
					startX = 39 - (canvas.currentIndex - canvas.baseIndex + 1) * slotWidth
							- canvas.arrows[1].getWidth() / 2 - slotStep * (3 - canvas.animPhase) * canvas.animDelta;
				}
				Graphics g2 = localGraphics;
				// Clipping to the row hides items sliding past the edge slots. The clip is reset
				// below, or the side markers drawn next would be cut off.
				g2.setClip(39 - canvas.arrows[1].getWidth() / 2 - 2, rowY, canvas.screenWidth + 4 - 78
						+ canvas.arrows[1].getWidth(), canvas.arrows[1].getHeight());
				int copyI = 0;
				while (true) {
					if (copyI >= 6) {
						break;
					}
					g2.drawImage(canvas.arrows[1], startX + slotWidth * copyI, rowY, 20);
					g2.drawImage(canvas.arrows[copyI + 4],
							startX + slotWidth * copyI
									+ (canvas.arrows[1].getWidth() - canvas.arrows[copyI + 4].getWidth()) / 2,
							rowY
									+ (canvas.arrows[1].getHeight() - canvas.arrows[copyI + 4]
											.getHeight()) / 2, 20);
					copyI++;
				}
				g2.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
			} else {
				int leftX = 39 - canvas.arrows[1 + canvas.laneOffsets[0]].getWidth() / 2;
				int leftY = 180 - canvas.arrows[1 + canvas.laneOffsets[0]].getHeight();
				localGraphics.drawImage(canvas.arrows[1 + canvas.laneOffsets[0]], leftX, leftY, 20);
				localGraphics.drawImage(canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex],
						leftX
								+ (canvas.arrows[1 + canvas.laneOffsets[0]].getWidth()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex]
												.getWidth()) / 2,
						leftY
								+ (canvas.arrows[1 + canvas.laneOffsets[0]].getHeight()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex]
												.getHeight()) / 2, 20);
				int midX = canvas.screenWidth / 2 - canvas.arrows[1 + canvas.laneOffsets[1]].getWidth() / 2;
				int midY = 180 - canvas.arrows[1 + canvas.laneOffsets[1]].getHeight();
				localGraphics.drawImage(canvas.arrows[1 + canvas.laneOffsets[1]], midX, midY, 20);
				localGraphics.drawImage(canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 1],
						midX
								+ (canvas.arrows[1 + canvas.laneOffsets[1]].getWidth()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 1]
												.getWidth()) / 2,
						midY
								+ (canvas.arrows[1 + canvas.laneOffsets[1]].getHeight()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 1]
												.getHeight()) / 2, 20);
				int rightX = canvas.screenWidth - 39
						- canvas.arrows[1 + canvas.laneOffsets[2]].getWidth() / 2;
				int rightY = 180 - canvas.arrows[1 + canvas.laneOffsets[2]].getHeight();
				localGraphics.drawImage(canvas.arrows[1 + canvas.laneOffsets[2]], rightX, rightY, 20);
				localGraphics.drawImage(canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 2],
						rightX
								+ (canvas.arrows[1 + canvas.laneOffsets[2]].getWidth()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 2]
												.getWidth()) / 2,
						rightY
								+ (canvas.arrows[1 + canvas.laneOffsets[2]].getHeight()
										- canvas.arrows[4 + canvas.currentIndex - canvas.baseIndex + 2]
												.getHeight()) / 2, 20);
				if (canvas.carX > 3) {
					canvas.carX = 0;
				}
				// Each resting frame writes the next of reelSequence[0..3] into slot baseIndex's
				// frame index. carX wraps after 3, so later entries are never read. Values must
				// stay 0..2 because they select arrows[1..3]. The change shows on the next paint.
				canvas.laneOffsets[canvas.baseIndex] = canvas.reelSequence[canvas.carX];
				canvas.carX++;
			}
			// currentIndex-baseIndex is the first visible item of 0..5. The left marker shows
			// unless it is 0, and the right one unless the last visible item is 5.
			if (canvas.currentIndex - canvas.baseIndex != 0) {
				localGraphics.drawImage(canvas.arrows[10], 4,
						180 - canvas.arrows[1].getHeight() / 2 - canvas.arrows[10].getHeight() / 2, 20);
			}
			if (canvas.currentIndex + 2 - canvas.baseIndex != 5) {
				localGraphics.drawImage(canvas.arrows[11], canvas.screenWidth - 4 - canvas.arrows[11].getWidth(),
						180 - canvas.arrows[1].getHeight() / 2 - canvas.arrows[11].getHeight() / 2, 20);
			}
			break;
		case 2:
			if (active) {
				if (confirming) {
					if (canvas.finishing) {
						// posterizeBackground runs once, on the first frame after finishing is
						// set, and then the flag is cleared.
						canvas.posterizeBackground();
						canvas.finishing = false;
					}
					g.drawImage(canvas.altOffscreenImage, 0, 0, 20);
					int barHeight = 30;
					if (canvas.messageTimer > 0) {
						canvas.messageTimer--;
						if (canvas.fastAnim) {
							// With fastAnim the band opens over several frames: messageTimer 4
							// down to 0 gives half-heights 6 up to 30. Without it the band is 30
							// at once.
							barHeight = 6 * (5 - canvas.messageTimer);
						}
					}
					// The clip is left set, since this branch ends the paint right after.
					g.setClip(0, canvas.screenHeight / 2 - barHeight, canvas.screenWidth, barHeight << 1);
					g.drawImage(canvas.background, 0, 0, 20);
					// 0xA8A8FF, used for the band's edge lines.
					g.setColor(11053311);
					g.drawLine(0, canvas.screenHeight / 2 - barHeight, canvas.screenWidth,
							canvas.screenHeight / 2 - barHeight);
					g.drawLine(0, canvas.screenHeight / 2 + barHeight - 1, canvas.screenWidth,
							canvas.screenHeight / 2 + barHeight - 1);
					int textY = canvas.screenHeight / 2 - barHeight + 9;
					// Both menu strips hold three equal rows and are cut using gameMenuImages[1]'s
					// height, so the two images must be the same height. carLane (0..2) picks the
					// highlighted row.
					int rowHeight = canvas.gameMenuImages[1].getHeight() / 3;
					for (int row = 0; row < 3; row++) {
						g.drawRegion(canvas.gameMenuImages[0], 0, rowHeight * row,
								canvas.gameMenuImages[0].getWidth(), rowHeight, 0, 62, textY + rowHeight * row, 20);
					}
					g.drawRegion(canvas.gameMenuImages[1], 0, rowHeight * canvas.carLane,
							canvas.gameMenuImages[1].getWidth(), rowHeight, 0, 62, textY + rowHeight * canvas.carLane,
							20);
					g.drawImage(canvas.gameMenuImages[2],
							62 - canvas.gameMenuImages[2].getWidth() - 6, textY + rowHeight * canvas.carLane + 1, 20);
					break;
				} else {
					canvas.drawScene(g);
				}
			} else {
				g.drawImage(canvas.background, 0, 0, 20);
				canvas.drawActor(canvas.collidedA, g);
				canvas.drawActor(canvas.collidedB, g);
				localGraphics = g;
				// Effect frame 4+boostTimer is centred on (collisions, cursorY). boostTimer
				// advances once per paint and stops at 8, so frames 4..12 play once.
				localGraphics.drawImage(canvas.effectImages[4 + canvas.boostTimer],
						canvas.collisions - canvas.effectImages[4 + canvas.boostTimer].getWidth() / 2,
						canvas.cursorY - canvas.effectImages[4 + canvas.boostTimer].getHeight() / 2, 20);
				if (canvas.boostTimer < 8) {
					canvas.boostTimer++;
				}
				if (canvas.boostTimer == 8) {
					if (!canvas.finishing) {
						// After the effect ends, image 51 blinks in 3 of every 8 frames
						// (blinkTick%8 of 5..7). It stays hidden while finishing is set.
						if (canvas.blinkTick % 8 > 4) {
							localGraphics.drawImage(canvas.backgroundImages[51],
									(canvas.screenWidth - canvas.backgroundImages[51].getWidth()) / 2,
									canvas.screenHeight - canvas.backgroundImages[51].getHeight() - 5, 20);
						}
					}
					canvas.blinkTick++;
					// Wrapping keeps the counter small.
					if (canvas.blinkTick > 1000) {
						canvas.blinkTick = 0;
					}
				}
			}
			break;
		case 3:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			g.drawImage(canvas.optionImages[0], canvas.screenWidth / 2, 14, 17);
			g.drawImage(canvas.backImages[6], 0, 130, 20);
			// Labels are 9-pixel strips of optionImages[5]. Rows 0..2 start at y 52 and rows 3..4
			// at y 142, both 28 apart. cursorRow 0..4 picks the highlighted frame, and anchor 17
			// centres each value over its frame.
			for (int row = 0; row < 3; row++) {
				g.drawRegion(canvas.optionImages[5], 0, row * 9, canvas.optionImages[5].getWidth(), 9, 0, 10,
						52 + row * 28, 20);
				if (canvas.cursorRow == row) {
					localGraphics = g;
					localGraphics.drawImage(canvas.optionImages[4],
							canvas.screenWidth - 10 - canvas.optionImages[4].getWidth(), 47 + row * 28, 20);
				} else {
					localGraphics = g;
					localGraphics.drawImage(canvas.optionImages[3],
							canvas.screenWidth - 10 - canvas.optionImages[3].getWidth(), 47 + row * 28, 20);
				}
				switch (row) {
				case 0:
					// Row 0 shows glyph optionFlags[2]. Rows 1 and 2 both read optionFlags[3] and
					// always show opposite glyphs, 2 and 3.
					g.drawRegion(canvas.optionImages[6], 0, 9 * canvas.optionFlags[2],
							canvas.optionImages[6].getWidth(), 9, 0,
							canvas.screenWidth - 10 - canvas.optionImages[4].getWidth() / 2, 52 + row * 28, 17);
					break;
				case 1:
					g.drawRegion(canvas.optionImages[6], 0, 9 * (canvas.optionFlags[3] + 2),
							canvas.optionImages[6].getWidth(), 9, 0,
							canvas.screenWidth - 10 - canvas.optionImages[4].getWidth() / 2, 52 + row * 28, 17);
					break;
				case 2:
					g.drawRegion(canvas.optionImages[6], 0, 9 * (3 - canvas.optionFlags[3]),
							canvas.optionImages[6].getWidth(), 9, 0,
							canvas.screenWidth - 10 - canvas.optionImages[4].getWidth() / 2, 52 + row * 28, 17);
					break;
				}
			}
			for (int row = 0; row < 2; row++) {
				g.drawRegion(canvas.optionImages[5], 0, 9 * (row + 3), canvas.optionImages[5].getWidth(), 9, 0, 10,
						142 + row * 28, 20);
				if (canvas.cursorRow == row + 3) {
					localGraphics = g;
					localGraphics.drawImage(canvas.optionImages[2],
							canvas.screenWidth - 10 - canvas.optionImages[2].getWidth(), 137 + row * 28, 20);
				} else {
					localGraphics = g;
					localGraphics.drawImage(canvas.optionImages[1],
							canvas.screenWidth - 10 - canvas.optionImages[1].getWidth(), 137 + row * 28, 20);
				}
				// Rows 3 and 4 map to optionFlags[0] and [1], and a flag of 1 selects glyph 0.
				g.drawRegion(canvas.optionImages[7], 0, 9 * (1 - canvas.optionFlags[row]),
						canvas.optionImages[7].getWidth(), 9, 0,
						canvas.screenWidth - 10 - canvas.optionImages[1].getWidth() / 2 - 1, 142 + row * 28, 17);
			}
			canvas.drawHint(g);
			break;
		case 4:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			localGraphics = g;
			localGraphics.drawImage(canvas.helpImages[0], (canvas.screenWidth - canvas.helpImages[0].getWidth()) / 2, 12,
					20);
			localGraphics = g;
			// optionIndex 0..3 picks the page. The side arrows hide on the first and last pages.
			localGraphics.drawImage(canvas.helpImages[5 + canvas.optionIndex],
					(canvas.screenWidth - canvas.helpImages[5 + canvas.optionIndex].getWidth()) / 2,
					76 - canvas.helpImages[5 + canvas.optionIndex].getHeight() / 2, 20);
			localGraphics = g;
			localGraphics.drawImage(canvas.helpImages[1 + canvas.optionIndex],
					(canvas.screenWidth - canvas.helpImages[1 + canvas.optionIndex].getWidth()) / 2,
					157 - canvas.helpImages[1 + canvas.optionIndex].getHeight() / 2, 20);
			if (canvas.optionIndex != 0) {
				g.drawImage(canvas.helpImages[9], 15, 157 - canvas.helpImages[9].getHeight() / 2, 20);
			}
			if (canvas.optionIndex != 3) {
				g.drawImage(canvas.helpImages[10], canvas.screenWidth - 15 - canvas.helpImages[10].getWidth(),
						157 - canvas.helpImages[10].getHeight() / 2, 20);
			}
			canvas.drawHint(g);
			break;
		case 5:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			g.drawImage(canvas.aboutImages[1], canvas.screenWidth / 2, 23, 17);
			g.drawImage(canvas.aboutImages[0], canvas.screenWidth / 2, 57, 17);
			canvas.drawHint(g);
			break;
		case 6:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			g.drawImage(canvas.headerImages[0], (canvas.screenWidth - canvas.headerImages[0].getWidth()) / 2, 24, 20);
			int textX = 0;
			drawDigits(g, canvas.backImages[3], canvas.barValues[1], 161, 54, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			drawDigits(g, canvas.backImages[3], canvas.barValues[2], 161, 84, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			drawDigits(g, canvas.backImages[3], canvas.barValues[4], 161, 114, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			int minutes = canvas.barValues[3] / 60;
			int seconds = canvas.barValues[3] % 60;
			drawDigits(g, canvas.backImages[3], seconds, 161, 144, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			if (seconds < 10) {
				g.drawRegion(canvas.backImages[3], 0, 0, canvas.backImages[3].getWidth() / 11,
						canvas.backImages[3].getHeight(), 0,
						161 - (canvas.backImages[3].getWidth() << 1) / 11, 144, 20);
			}
			// Time is laid out right to left from 161 with glyph width w. Seconds end at 161, a 0
			// pad sits at 161-2w when seconds < 10, glyph 10 of the strip sits at 161-3w, and
			// minutes end at 161-3w. For 65 seconds the row reads 0, 1, glyph 10, 0, 5. The strip
			// width should be a multiple of 11, or (W<<1)/11 and 2*(W/11) can differ by a pixel.
			textX = 161 - (canvas.backImages[3].getWidth() << 1) / 11;
			g.drawRegion(canvas.backImages[3], canvas.backImages[3].getWidth() * 10 / 11, 0,
					canvas.backImages[3].getWidth() / 11, canvas.backImages[3].getHeight(), 0,
					textX - canvas.backImages[3].getWidth() / 11, 144, 20);
			textX -= canvas.backImages[3].getWidth() / 11;
			drawDigits(g, canvas.backImages[3], minutes, textX, 144, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			if (minutes < 10) {
				g.drawRegion(canvas.backImages[3], 0, 0, canvas.backImages[3].getWidth() / 11,
						canvas.backImages[3].getHeight(), 0,
						textX - (canvas.backImages[3].getWidth() << 1) / 11, 144, 20);
			}
			canvas.drawHint(g);
			break;
		case 7:
			g.drawImage(canvas.backImages[0], 0, 0, 20);
			g.drawImage(canvas.backImages[1], 0, canvas.screenHeight - canvas.backImages[1].getHeight(), 20);
			g.drawImage(canvas.iconImages[0], (canvas.screenWidth - canvas.iconImages[0].getWidth()) / 2, 40, 20);
			textX = 0;
			drawDigits(g, canvas.backImages[3], canvas.energy, 157, 70, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			minutes = canvas.elapsedSeconds / 60;
			seconds = canvas.elapsedSeconds % 60;
			drawDigits(g, canvas.backImages[3], seconds, 157, 128, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			if (seconds < 10) {
				g.drawRegion(canvas.backImages[3], 0, 0, canvas.backImages[3].getWidth() / 11,
						canvas.backImages[3].getHeight(), 0,
						157 - (canvas.backImages[3].getWidth() << 1) / 11, 128, 20);
			}
			// Same layout as the stats screen, anchored at 157.
			textX = 157 - (canvas.backImages[3].getWidth() << 1) / 11;
			g.drawRegion(canvas.backImages[3], canvas.backImages[3].getWidth() * 10 / 11, 0,
					canvas.backImages[3].getWidth() / 11, canvas.backImages[3].getHeight(), 0,
					textX - canvas.backImages[3].getWidth() / 11, 128, 20);
			textX -= canvas.backImages[3].getWidth() / 11;
			drawDigits(g, canvas.backImages[3], minutes, textX, 128, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			if (minutes < 10) {
				g.drawRegion(canvas.backImages[3], 0, 0, canvas.backImages[3].getWidth() / 11,
						canvas.backImages[3].getHeight(), 0,
						textX - (canvas.backImages[3].getWidth() << 1) / 11, 128, 20);
			}
			drawDigits(g, canvas.backImages[3], canvas.averageSpeed, 128 + 7, 99, canvas.backImages[3].getWidth() / 11,
					canvas.backImages[3].getHeight());
			canvas.drawHint(g);
			break;
		case 8:
			// When pendingState is 2, the dialog draws over the posterized band like the pause
			// menu; otherwise it draws over the plain backdrop.
			if (canvas.pendingState == 2) {
				if (canvas.finishing) {
					canvas.posterizeBackground();
					canvas.finishing = false;
				}
				g.setClip(0, canvas.screenHeight / 2 - 30, canvas.screenWidth, 60);
				g.drawImage(canvas.background, 0, 0, 20);
				g.setColor(11053311);
				g.drawLine(0, canvas.screenHeight / 2 - 30, canvas.screenWidth, canvas.screenHeight / 2 - 30);
				g.drawLine(0, canvas.screenHeight / 2 + 30 - 1, canvas.screenWidth,
						canvas.screenHeight / 2 + 30 - 1);
			} else {
				g.drawImage(canvas.backImages[0], 0, 0, 20);
			}
			g.drawImage(canvas.confirmImages[0], (canvas.screenWidth - canvas.confirmImages[0].getWidth()) / 2,
					canvas.screenHeight / 2 - 30 + 9, 20);
			int halfHeight = canvas.confirmImages[1].getHeight() / 2;
			int width = canvas.confirmImages[1].getWidth();
			// Two buttons of width w with 30 pixels between them, centred on screen: the first
			// starts at screenWidth/2-15-w and the second at screenWidth/2+15.
			int startX = canvas.screenWidth / 2 - 15 - width;
			for (int index = 0; index < 2; index++) {
				localGraphics = g;
				localGraphics.drawRegion(canvas.confirmImages[1], 0, halfHeight * index,
						canvas.confirmImages[1].getWidth(), halfHeight, 0, startX + index * (width + 30), 122, 20);
				// confirmImages[2] is cut using confirmImages[1]'s size, so both must match.
				// difficulty must be 0 or 1 here.
				if (canvas.difficulty == index) {
					localGraphics
							.drawRegion(canvas.confirmImages[2], 0, halfHeight * canvas.difficulty,
									canvas.confirmImages[1].getWidth(), halfHeight, 0,
									startX + index * (width + 30), 122, 20);
				}
			}
			g.drawImage(canvas.confirmImages[3], startX - canvas.confirmImages[3].getWidth() - 5
					+ canvas.difficulty * (width + 30), 123, 20);
			break;
		}
		return;
	}

}
