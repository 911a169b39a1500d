import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Screens by screenState: 1 is a main menu with six options, 2 is the game, 3 is an options list
 * with five rows, 4 has four pages, 5, 6 and 7 are left with -5 or -7, and 8 is a two-way choice.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    private Image[] menuImages = null;
    private Image[] cardImages = null;
    private Image[] carImages = null;
    private Image[] iconImages = null;
    private Image[] digitImages = null;
    private Image[] buttonImages = null;
    private Image[] backgroundImages = null;
    private Image[] frameImages = null;
    private Image background = null;
    private Graphics offScreenG2 = null;
    private Graphics bg3 = null;
    public static boolean musicOn = false;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private TrafficJam midlet = null;
    private int screenState = -1;
    private Board board;
    private int energy = 0;
    private int distance = 0;
    private Vector vehicles;
    private boolean active = false;
    private long startTime;
    /**
     * [0] and [1] are toggled on option rows 3 and 4, [2] swaps the direction keys, and [3] picks
     * the two-press scheme.
     */
    private int[] settings = { 1, 1, 0, 1 };
    private int gaugeValue;
    private boolean fastAnim = false;
    private int pendingState = -1;
    private int difficulty = 0;
    private int optionIndex = 0;
    private int pageIndex = 0;
    private int layout = 0;

    private int cursorRow = 0;
    private boolean exitRequested = false;
    private int flashTicks = 0;

    private boolean confirming = false;
    private int idleTicks = 0;
    private int targetX = 0;
    private int targetY = 0;

    private int randomInRange(int min, int max) {
        // >>> 1 clears the sign bit so the remainder is never negative. max is exclusive, so
        // randomInRange(0, 2) gives 0 or 1; max equal to min throws ArithmeticException.
        return (rnd.nextInt() >>> 1) % (max - min) + min;
    }

    private int draw(Graphics g, int index, int x, int y, int frame, boolean flag) {
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        // Anchor 3 is HCENTER | VCENTER, so (x, y) is the image centre. The clip is reset first so
        // a clip left by earlier drawing cannot cut the image.
        g.drawImage(this.cardImages[index], x, y, 3);
        return 0;
    }

    private int[] laneOffsets = { 0, 0, 0 };
    private int carX = 0;
    private int animPhase = 0;
    private int animDelta = 0;
    private int carLane = 0;
    private boolean finishing = false;
    private long frameDelay = 50L;

    // Darkens the scene, leaving a circle of radius gaugeValue around (targetX, targetY) lit while a game is not running
    private void posterizeBackground() {
        // A full-screen int buffer is allocated on every call.
        int[] pixels = new int[canvasWidth * canvasHeight];
        offScreenG2.setClip(0, 0, canvasWidth, canvasHeight);

        drawScene(offScreenG2);
        background.getRGB(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

        // bg3 gets the undarkened scene before the loop changes pixels.
        bg3.drawImage(Image.createRGBImage(pixels, canvasWidth, canvasHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);

        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        for (int index = 0; index < pixels.length; index++) {
            int x = index % canvasWidth;
            int y = index / canvasWidth;
            int dx = targetX - x;
            int dy = targetY - y;
            int dist = dx * dx + dy * dy;

            // The lit circle exists only on screen 2 while no game is running; everywhere else
            // every pixel is darkened.
            if (screenState == 2 && !active) {
                // Distance is truncated before the test: with gaugeValue 10, a pixel 9.9 away
                // stays lit and one 10 away is darkened.
                if (gaugeValue > (int) Math.sqrt(dist)) {
                    continue;
                }
            }

            red = pixels[index] >>> 16 & 0xff;
            green = pixels[index] >>> 8 & 0xff;
            blue = pixels[index] & 0xff;
            alpha = (pixels[index] & 0xff000000) >>> 24;
            // Each channel is divided by 15 (255 becomes 17) and alpha is halved (255 becomes
            // 127). The shifted parts never overlap, so adding them equals OR-ing them.
            red = red / 15 << 16;
            green = green / 15 << 8;
            blue = blue / 15;
            alpha = alpha / 2 << 24;
            pixels[index] = alpha + green + red + blue;
        }

        offScreenG2.drawImage(Image.createRGBImage(pixels, canvasWidth, canvasHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void setAnimStart(int index, int x, int y, int dx, int dy) {
        if (animStates == null)
            return;
        if ((animStates.length > index) && (index >= 0)) {
            // Only index is used. The x speed is -8 with x acceleration +5, so the speed runs -8,
            // -3, 2, and y does not move.
            animStates[index][2] = -8;
            animStates[index][3] = 0;
            animStates[index][4] = 5;
            animStates[index][5] = 0;
            return;
        } else {
            return;
        }
    }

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
            // The bounce count and finished flag are cleared so the tween can run again; motion
            // starts delay ms after this call.
            animStartTimes[anim][0] = delay;
            animStartTimes[anim][1] = System.currentTimeMillis();
            return;
        } else {
            return;
        }
    }

    private void setTweenState(int anim, int x, int y, int speedX, int speedY, int accelX, int accelY) {
        if (animStates == null)
            return;
        if ((animStates.length > anim) && (anim >= 0)) {
            // Puts the tween at x 0 and height y, at rest, with only the vertical acceleration
            // set.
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
        // All three tables are indexed by the same row, so differing lengths are refused with 2.
        if (states.length != params.length || states.length != times.length)
            return 2;
        // previous holds the position from before this tick; the crossing and end checks compare
        // against it, so it must be copied before the update.
        int[][] previous = new int[states.length][2];
        for (int i = 0; i < previous.length; i++) {
            previous[i][0] = states[i][0];
            previous[i][1] = states[i][1];
            // Nothing moves until times[i][0] ms have passed since startTween. Position advances
            // with the old speed before the speed takes the acceleration.
            if (System.currentTimeMillis() - times[i][1] >= times[i][0]) {
                states[i][0] += states[i][2];
                states[i][2] += states[i][4];
                states[i][1] += states[i][3];
                states[i][3] += states[i][5];
            }
            // Crossing zero on x counts a bounce and turns the acceleration back toward zero with
            // size params[0], so the tween swings around 0. The new acceleration is added to the
            // speed in this same tick.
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
            // Finishes only after the required number of bounces, and only if the end point lies
            // on this tick's straight step and is no farther from the previous position on either
            // axis than the step. For example, previous (0,0), now (4,8) and end (2,4) give 4*4 ==
            // 2*8 with 2 <= 4 and 4 <= 8, so the tween snaps to (2,4).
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
        // A tween stays done once its flag is set. With no tweens the loop is empty and 1 is
        // returned.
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

    protected final void keyReleased(int i) {
    }

    private Random rnd = new Random();
    /**
     * Each row holds one tween: [0] x, [1] y, [2] x speed, [3] y speed, [4] x acceleration, [5] y
     * acceleration.
     */
    private int[][] animStates;
    /**
     * Each row holds one tween: [0] and [1] bounce acceleration on x and y, [2] bounces required,
     * [3] bounces so far, [4] and [5] end point, [6] 1 once finished.
     */
    private int[][] animParams;
    /**
     * Each row holds one tween: [0] delay in ms, [1] start time from System.currentTimeMillis.
     */
    private long[][] animStartTimes;
    private boolean isInvincible = false;
    /**
     * Starts at -100, a code none of the handled keys use, so the first press never counts as a
     * repeat.
     */
    private int lastKey = -100;
    private long lastInputTime = 0;
    private boolean isDragging = false;
    /**
     * Used as a vehicle's launch speed; its sign is set by the direction.
     */
    private int highlightTicks = 20;
    private int selectedIndex = -1;
    private int nextState = 0;
    private boolean hasPending = false;

    protected final void keyPressed(int key) {
        int k = key;
        int leftKey = 0;
        int rightKey = 0;
        int upKey = 0;
        int downKey = 0;
        // settings[2] 1 swaps left with right and up with down; any other value leaves all four at
        // 0.
        if (settings[2] == 0) {
            leftKey = -3;
            rightKey = -4;
            upKey = -2;
            downKey = -1;
        } else if (settings[2] == 1) {
            leftKey = -4;
            rightKey = -3;
            upKey = -1;
            downKey = -2;
        }
        switch (screenState) {
            case 1:
                switch (k) {
                    case -5:
                        playSound(4);
                        if (optionIndex == 0) {
                            loadStateImages(2);
                            // Starting a game resets energy, distance and the dialog, and stamps
                            // startTime.
                            frameDelay = 50L;
                            energy = 0;
                            distance = 0;
                            active = true;
                            confirming = false;
                            startTime = System.currentTimeMillis();
                        } else if (optionIndex == 1) {
                            // pendingState 1 marks the menu as the screen that opened this one.
                            pendingState = 1;
                            loadStateImages(3);
                            cursorRow = 0;
                        } else if (optionIndex == 2) {
                            pendingState = 1;
                            loadStateImages(4);
                            pageIndex = 0;
                        } else if (optionIndex == 3) {
                            loadStateImages(6);
                        } else if (optionIndex == 4) {
                            loadStateImages(5);
                        } else if (optionIndex == 5) {
                            this.midlet.destroyApp(false);
                        }
                        break;
                    case -3:
                        playSound(8);
                        // optionIndex stays within 0 to 5 and layout within 0 to 2. When layout is
                        // already at 0, the move scrolls instead: animPhase 3 with animDelta -1 is
                        // set before layout would change.
                        if (optionIndex != 0) {
                            optionIndex--;

                            for (int i2 = 0; i2 < laneOffsets.length; i2++) {
                                laneOffsets[i2] = 0;
                            }
                            carX = 0;
                            if (layout == 0) {
                                animDelta = -1;
                                animPhase = 3;
                            }
                        }
                        if (layout != 0) {
                            layout--;
                        }
                        break;
                    case -4:
                        playSound(8);
                        if (optionIndex != 5) {
                            optionIndex++;
                            for (int i2 = 0; i2 < laneOffsets.length; i2++) {
                                laneOffsets[i2] = 0;
                            }
                            carX = 0;
                            if (layout == 2) {
                                animPhase = 3;
                                animDelta = 1;
                            }
                        }
                        if (layout != 2) {
                            layout++;
                        }
                        break;
                }

                break;

            case 2:
                if (active) {
                    if (!confirming) {
                        isInvincible = false;
                        idleTicks = 0;
                        // -7 opens the in-game dialog; carLane is reused as its cursor over rows 0
                        // to 2.
                        if (k == -7) {
                            confirming = true;
                            finishing = true;
                            carLane = 0;
                            playSound(4);
                            break;
                        }
                        if (k == rightKey) {

                            // With settings[3] 1, the first press of a direction only arms it, and
                            // a second press of the same key disarms it and calls previousW2. With
                            // 0, the first press arms it and calls previousW2, and the second
                            // press launches a vehicle.
                            if (settings[3] == 1) {
                                if (lastKey == k) {
                                    if (isDragging) {
                                        isDragging = false;
                                        previousW2(k);
                                    } else {
                                        isDragging = true;
                                    }
                                } else {
                                    isDragging = true;
                                }
                            } else {
                                if ((lastKey == k) && isDragging) {
                                    int[] candidateA;
                                    // Only vehicles heading this way get their x copied; entries
                                    // for the others stay 0.
                                    int total = vehicles.size();
                                    candidateA = new int[total];
                                    for (int i2 = 0; i2 < candidateA.length; i2++) {

                                        if (((Sprite) vehicles.elementAt(i2)).direction == 0) {
                                            candidateA[i2] = ((Sprite) vehicles.elementAt(i2)).x;
                                        }
                                    }
                                    int j = findNearestFreeSlot(candidateA, board.rightStart, true);

                                    // pushApart returning true cancels the launch. Otherwise the
                                    // vehicle gets speed highlightTicks along its direction and
                                    // becomes selectedIndex. The armed state is cleared whether or
                                    // not anything launched.
                                    if (j != -1 && !pushApart(j)) {
                                        ((Sprite) vehicles.elementAt(j)).speedX = highlightTicks;
                                        ((Sprite) vehicles.elementAt(j)).moving = true;
                                        ((Sprite) vehicles.elementAt(j)).launched = true;
                                        ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                        selectedIndex = j;
                                        nextState = 2;
                                        hasPending = true;
                                        isInvincible = false;
                                        idleTicks = 0;
                                        playSound(randomInRange(0, 2));
                                    }
                                    isDragging = false;
                                } else {
                                    isDragging = true;
                                    previousW2(k);
                                }
                            }
                        }
                        if (k == leftKey) {

                            // Same two-press scheme as the right key, with the settings[3] test
                            // written the other way round.
                            if (settings[3] == 0) {
                                if (lastKey != k) {
                                    isDragging = true;
                                    previousW2(k);
                                } else {
                                    if (isDragging) {
                                        int[] candidateA;
                                        int total = vehicles.size();
                                        candidateA = new int[total];
                                        for (int i2 = 0; i2 < candidateA.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).direction == 1) {
                                                candidateA[i2] = ((Sprite) vehicles.elementAt(i2)).x;
                                            }
                                        }
                                        // The left key takes direction 1 vehicles from
                                        // board.leftStart and gives them negative x speed.
                                        int j = findNearestFreeSlot(candidateA, board.leftStart, false);
                                        if (j != -1 && !pushApart(j)) {
                                            ((Sprite) vehicles.elementAt(j)).speedX = -highlightTicks;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            nextState = 2;
                                            hasPending = true;
                                            isInvincible = false;
                                            idleTicks = 0;
                                            playSound(randomInRange(0, 2));
                                        }
                                        isDragging = false;
                                    } else {
                                        isDragging = true;
                                        previousW2(k);
                                    }
                                }
                            } else {
                                if (lastKey == k) {
                                    if (isDragging) {
                                        isDragging = false;
                                        previousW2(k);
                                    } else {
                                        isDragging = true;
                                    }
                                } else {
                                    isDragging = true;
                                }
                            }
                        }
                        if (k == upKey) {
                            if (settings[3] == 0) {
                                if (lastKey != k) {
                                    previousW2(k);
                                    isDragging = true;
                                } else {
                                    if (isDragging) {
                                        int[] candidateA;
                                        int total = vehicles.size();
                                        candidateA = new int[total];
                                        for (int i2 = 0; i2 < candidateA.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).direction == 2) {
                                                candidateA[i2] = ((Sprite) vehicles.elementAt(i2)).y;
                                            }
                                        }
                                        // The up key takes direction 2 vehicles by y from
                                        // board.downStart and gives them positive y speed.
                                        int j = findNearestFreeSlot(candidateA, board.downStart, true);
                                        if (j != -1 && !pushApart(j)) {
                                            ((Sprite) vehicles.elementAt(j)).speedY = highlightTicks;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            nextState = 2;
                                            hasPending = true;
                                            playSound(randomInRange(0, 2));
                                            isInvincible = false;
                                            idleTicks = 0;
                                        }
                                        isDragging = false;
                                    } else {
                                        previousW2(k);
                                        isDragging = true;
                                    }
                                }
                            } else {
                                if (lastKey == k) {
                                    if (isDragging) {
                                        previousW2(k);
                                        isDragging = false;
                                    } else {
                                        isDragging = true;
                                    }
                                } else {
                                    isDragging = true;
                                }
                            }
                        }
                        if (k == downKey) {
                            if (settings[3] == 0) {
                                if (lastKey != k) {
                                    previousW2(k);
                                    isDragging = true;
                                } else {
                                    if (isDragging) {
                                        int[] candidateA;
                                        int total = vehicles.size();
                                        candidateA = new int[total];
                                        for (int i2 = 0; i2 < candidateA.length; i2++) {
                                            if (((Sprite) vehicles.elementAt(i2)).direction == 3) {
                                                candidateA[i2] = ((Sprite) vehicles.elementAt(i2)).y;
                                            }
                                        }
                                        // The down key takes direction 3 vehicles by y from
                                        // board.upStart and gives them negative y speed.
                                        int j = findNearestFreeSlot(candidateA, board.upStart, false);
                                        if (j != -1 && !pushApart(j)) {
                                            ((Sprite) vehicles.elementAt(j)).speedY = -highlightTicks;
                                            ((Sprite) vehicles.elementAt(j)).moving = true;
                                            ((Sprite) vehicles.elementAt(j)).launched = true;
                                            ((Sprite) vehicles.elementAt(j)).highlighted = true;
                                            selectedIndex = j;
                                            nextState = 2;
                                            hasPending = true;
                                            playSound(randomInRange(0, 2));
                                            isInvincible = false;
                                            idleTicks = 0;
                                        }
                                        isDragging = false;
                                    } else {
                                        previousW2(k);
                                        isDragging = true;
                                    }
                                }
                            } else {
                                if (lastKey == k) {
                                    if (isDragging) {
                                        previousW2(k);
                                        isDragging = false;
                                    } else {
                                        isDragging = true;
                                    }
                                } else {
                                    isDragging = true;
                                }
                            }
                        }
                        // Every key reaching here becomes lastKey, even one matching no direction,
                        // so any other key in between breaks a double press. -7 leaves earlier
                        // without updating it.
                        lastInputTime = System.currentTimeMillis();
                        lastKey = k;
                        break;
                    }
                    switch (k) {
                        case -7:
                            playSound(8);
                            confirming = false;
                            break;
                        case -5:
                            // Row 0 resumes. Row 1 opens options with pendingState 2. Row 2 opens
                            // screen 8 with its choice reset to 0.
                            switch (carLane) {
                                case 0:
                                    playSound(8);
                                    confirming = false;
                                    pendingState = -1;
                                    break;
                                case 1:
                                    playSound(8);
                                    pendingState = 2;
                                    cursorRow = 0;
                                    loadStateImages(3);
                                    break;
                                case 2:
                                    playSound(8);
                                    pendingState = 2;
                                    difficulty = 0;
                                    finishing = true;
                                    loadStateImages(8);
                                    break;
                            }
                            break;
                        // The dialog cursor uses raw key codes, unaffected by settings[2], and
                        // stops at rows 0 and 2.
                        case -2:
                            if (carLane != 2) {
                                playSound(8);
                                carLane++;
                            }

                            break;
                        case -1:
                            if (carLane != 0) {
                                playSound(8);
                                carLane--;
                            }

                            break;
                    }
                } else {
                    // After a game ends, any key goes to screen 7 unless a finish is already under
                    // way.
                    if (!finishing) {
                        loadStateImages(7);
                    }
                }
                break;
            case 3:
                switch (k) {
                    case -1:
                        // Wraps between 0 and 4: from 0 the cursor goes to 4, and from 4 back to
                        // 0.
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
                            // Rows 1 and 2 both toggle settings[3]; row 4 toggles settings[1] and
                            // vibrates for 50.
                            case 0:
                                settings[2] = settings[2] == 0 ? 1 : 0;
                                break;
                            case 1:
                                settings[3] = settings[3] == 0 ? 1 : 0;
                                break;
                            case 2:
                                settings[3] = settings[3] == 0 ? 1 : 0;
                                break;
                            case 3:
                                settings[0] = settings[0] == 0 ? 1 : 0;
                                break;
                            case 4:
                                settings[1] = settings[1] == 0 ? 1 : 0;
                                vibrateFor(50);
                                break;
                        }
                        playSound(8);
                        break;
                    case -7:
                        exitRequested = true;
                        playSound(4);
                        break;
                }
                break;
            case 4:
                switch (k) {
                    case -3:
                        playSound(8);
                        // pageIndex stays within 0 to 3.
                        if (pageIndex != 0) {
                            pageIndex--;
                        }

                        break;
                    case -4:
                        playSound(8);

                        if (pageIndex != 3) {
                            pageIndex++;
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
                switch (k) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 6:
                switch (k) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 7:
                switch (k) {
                    case -7:
                    case -5:
                        exitRequested = true;
                        playSound(4);
                        break;
                }

                break;
            case 8:
                switch (k) {
                    case -5:
                        // Choice 0 saves and returns to the menu with frameDelay 150 instead of
                        // 50. Choice 1 returns to pendingState and, if that is the game, marks
                        // finishing.
                        switch (difficulty) {
                            case 0:
                                pendingState = -1;
                                loadStateImages(1);
                                frameDelay = 150L;
                                saveRecords2();
                                playSound(4);
                                return;
                            case 1:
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
                        // Flips between 0 and 1 and saves on every flip.
                        difficulty = 1 - difficulty;
                        playSound(8);
                        saveRecords2();
                        break;
                }

                break;
        }

    }
}
