import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Game screen: draws the game, turns touch swipes into vehicle speeds and
 * stores the options in the {@code "Traffic"} record store.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private Image[] backImages;
    private Image[] cardImages;
    private Image[] arrows;
    private Image[] effectImages;
    private Image[] arrowImages;
    private Image background;

    private int screenWidth;
    private int screenHeight;

    /** The owning MIDlet. */
    private TrafficJam midlet;

    private int screenState = -1;

    private int energy;

    private int distance;

    private Vector vehicles;

    private boolean active;

    /** Option flags; index 1 turns vibration on. */
    private int[] optionFlags = {1, 1, 0, 1};

    /** Values saved after the option flags. */
    private int[] barValues = {0, 0, 0, 0, 0};

    private Player player;

    private boolean fastAnim;

    private int pendingState = -1;

    /** True while the soft-key press flash is shown. */
    private boolean exitRequested;

    /** Frames the soft-key press flash has been shown. */
    private int flashTicks;

    /** Delay in milliseconds. */
    private long frameDelay = 50L;

    /** Time in milliseconds when the current swipe began. */
    private long dragStartTime;

    /** Horizontal pixel position where a swipe began. */
    private int dragStartX;

    /** Vertical pixel position where a swipe began. */
    private int dragStartY;

    /** Index of the vehicle set moving by the last swipe, or -1. */
    private int selectedIndex = -1;

    private int nextState;

    private boolean hasPending;

    /** Swipe speed above which a vehicle is marked as too fast. */
    private int laneCount = 8;

    private RecordStore recordStore;

    /** Set while the screen is hidden. */
    public boolean isRunning;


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
                    int index = -1;
                    int size = vehicles.size();
                    for (int idx = 0; idx < size; idx++) {
                        if (((Sprite) vehicles.elementAt(idx)).touched) {
                            ((Sprite) vehicles.elementAt(idx)).touched = false;
                            index = idx;
                            break;
                        }
                    }
                    // With no touched vehicle, no sound plays and the drag start is left as it
                    // was.
                    if (index != -1) {
                        /** Swipe duration in seconds; pixels per second divided by 10 give the speed. */
                        float seconds = (float) ((double) System.currentTimeMillis() - dragStartTime) / 1000.0F;

                        // The swipe counts only along the vehicle's own direction. For example,
                        // 120 pixels in 0.3 seconds is 400 pixels per second, giving speed 40,
                        // which is above 8 and marks the vehicle too fast.
                        switch (((Sprite) vehicles.elementAt(index)).direction) {
                        case 0:
                            if (x > dragStartX) {
                                // The cast to int truncates before the division by 10, so a 9
                                // pixel swipe over one second gives 0 and plays the no-movement
                                // sound. A release in the same millisecond makes seconds 0, the
                                // quotient Infinity and the cast Integer.MAX_VALUE, so the speed
                                // is 214748364.
                                int speed = (int) ((x - dragStartX) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).speedX = speed;
                                if (speed > laneCount) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                // A positive speed starts the vehicle, remembers its index and
                                // flags a pending change to state 2.
                                if (speed > 0) {
                                    playSound(sldisplayfrombyte(0, 2));
                                    selectedIndex = index;
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    nextState = 2;
                                    hasPending = true;
                                    break;
                                }
                                /** No movement: play the other sound. */
                                playSound(sldisplayfrombyte(0, 2) + 6);
                                break;
                            }
                            // A swipe against the vehicle's direction leaves its speed unchanged
                            // and plays the other sound.
                            playSound(sldisplayfrombyte(0, 2) + 6);
                            break;

                        case 1:
                            if (x < dragStartX) {
                                int speed = (int) ((dragStartX - x) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).speedX = -speed;
                                if (speed > laneCount) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(sldisplayfrombyte(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    nextState = 2;
                                    hasPending = true;
                                    break;
                                }
                                playSound(sldisplayfrombyte(0, 2) + 6);
                                break;
                            }
                            playSound(sldisplayfrombyte(0, 2) + 6);
                            break;

                        case 2:
                            if (y > dragStartY) {
                                int speed = (int) ((y - dragStartY) / seconds) / 10;
                                /** vertical axis uses speedY, horizontal uses speedX */
                                ((Sprite) vehicles.elementAt(index)).speedY = speed;
                                if (speed > laneCount) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(sldisplayfrombyte(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    nextState = 2;
                                    hasPending = true;
                                    break;
                                }
                                playSound(sldisplayfrombyte(0, 2) + 6);
                                break;
                            }
                            playSound(sldisplayfrombyte(0, 2) + 6);
                            break;

                        case 3:
                            if (y < dragStartY) {
                                int speed = (int) ((dragStartY - y) / seconds) / 10;
                                ((Sprite) vehicles.elementAt(index)).speedY = -speed;
                                if (speed > laneCount) {
                                    ((Sprite) vehicles.elementAt(index)).tooFast = true;
                                }
                                if (speed > 0) {
                                    playSound(sldisplayfrombyte(0, 2));
                                    ((Sprite) vehicles.elementAt(index)).moving = true;
                                    selectedIndex = index;
                                    nextState = 2;
                                    hasPending = true;
                                    break;
                                }
                                playSound(sldisplayfrombyte(0, 2) + 6);
                                break;
                            }
                            playSound(sldisplayfrombyte(0, 2) + 6);
                            break;

                        default:
                            break;
                        }

                        // The swipe origin is cleared only after a touched vehicle was handled.
                        dragStartX = 0;
                        dragStartY = 0;
                    }
                    // This return skips the outer break. An exception lands in the catch with the
                    // vehicle left as it was at that point.
                    return;
                } catch (Exception e) {
                    new StringBuffer().append(e.getMessage()).append(" : release").toString();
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
        if (exitRequested) {
            // The one-pixel shift toward the lower right makes the key look pressed.
            g.drawImage(backImages[2],
                    screenWidth - backImages[2].getWidth() - 7 + 1,
                    screenHeight - backImages[2].getHeight() - 1 + 1,
                    Graphics.TOP | Graphics.LEFT);
            // The count is tested before it is raised, so the flash ends on the eighth pressed
            // frame, when the count has reached 7.
            if (flashTicks > 6) {
                flashTicks = 0;
                exitRequested = false;
                switch (screenState) {
                case 3:
                    // From state 3, a pending state 2 is restored. Every other exit goes to state
                    // 1 with a 150 ms delay, three times the 50 ms default.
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
            // Nine ints of 4 bytes each use 36 of the 200 bytes, and only those 36 are stored.
            byte[] msgc = new byte[200];

            /** Four option flags, then five saved values. */
            int offset = 0;
            offset = writeInt(optionFlags[0], msgc, offset);
            offset = writeInt(optionFlags[1], msgc, offset);
            offset = writeInt(optionFlags[2], msgc, offset);
            offset = writeInt(optionFlags[3], msgc, offset);
            offset = writeInt(barValues[0], msgc, offset);
            offset = writeInt(barValues[1], msgc, offset);
            offset = writeInt(barValues[2], msgc, offset);
            offset = writeInt(barValues[3], msgc, offset);
            offset = writeInt(barValues[4], msgc, offset);

            // In an empty store addRecord creates record ID 1, the first ID RMS gives out, so
            // later saves overwrite that same record.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(msgc, 0, offset);
            } else {
                recordStore.setRecord(1, msgc, 0, offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This inner catch also takes the failure of closing when opening the store threw and
            // recordStore is still null.
            try {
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
    private static int writeInt(int i, byte[] msgc, int offset) {
        // Most significant byte first, for example 300 becomes 00 00 01 2C.
        msgc[offset++] = (byte) ((i >> 24) & 0xFF);
        msgc[offset++] = (byte) ((i >> 16) & 0xFF);
        msgc[offset++] = (byte) ((i >> 8) & 0xFF);
        msgc[offset++] = (byte) (i & 0xFF);
        return offset;
    }

    /**
     * Trigger a vibration if the Vibrate option (option index 1) is enabled.
     */
    private void vibrateFor(int delay) {
        // The vibration is skipped when the option is off or no MIDlet is set.
        if (optionFlags[1] == 1 && midlet != null) {
            TrafficJam.display.vibrate(delay);
            System.out.println("vib success");
        }
    }

    protected final void showNotify() {
        // isRunning is cleared on show, so the next hide stops the player again.
        if (isRunning) {
            isRunning = false;
        }
    }

    /** Stops the player if it is playing when the screen is hidden. */
    protected final void hideNotify() {
        // The player is stopped only once per hide. A failed stop is ignored, so the flag is still
        // set.
        if (!isRunning){
            if (player.getState() == Player.STARTED)
                try {
                    player.stop();
                } catch (Exception e){}
            isRunning = true;
        }
    }
}
