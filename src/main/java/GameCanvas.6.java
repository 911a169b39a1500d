import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * A Canvas that also serves as a Runnable and as a listener for media Player events.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    
    private Image[] screenImages = null;
    private Image[] tileImages = null;
    private Image[] effectImages = null;
    /**
     * Entries imageIndex + 25 become a vehicle's frameImage and imageIndex + 37 its shadowImage.
     * Both must be in range and non-null for any vehicle that can reach a turn branch, or the
     * lookup or createImage throws.
     */
    private Image[] backgroundImages = null;
    /**
     * Every element is cast to Sprite when read, so any other element type throws
     * ClassCastException.
     */
    private Vector vehicles;

    // Pushes two overlapping vehicles of the vehicle list apart, depending on their kinds,
    // and turns the vehicle images (indices +25 and +37) where they meet at a corner.
    private void separateSprites(int i, int j) {
        // spriteI and spriteJ are the same objects that vehicles.elementAt(i) and elementAt(j)
        // return below, so every += or -= there also changes spriteI and spriteJ. Each branch
        // tests its conditions before its first move, so the tests always see the positions from
        // before this call. Both indices must lie in 0..size()-1, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        Sprite spriteI = (Sprite) vehicles.elementAt(i);
        Sprite spriteJ = (Sprite) vehicles.elementAt(j);

        int distX = Math.abs(spriteI.x - spriteJ.x);
        int distY = Math.abs(spriteI.y - spriteJ.y);

        // Corner point for a mixed pair. x comes from an edge of the kind 2 or 3 sprite, and y
        // from an edge of the kind 0 or 1 sprite. Which edge is used depends on the partner's
        // kind.
        int rl1r2X = 0;
        int rl1r2Y = 0;

        int stx_l1r1r2l2 = 0; // for horizontal correction when vehicles overlap
        int sty_l1b1b2l2 = 0; // for vertical correction when vehicles overlap
        int stx_l1l2 = 0;
        int sty_b1b2 = 0;

        // Overlap along x, treating x as the centre and width / 2 as the half-extent, the same
        // edges the branches below use. Example: widths 20 and 16 with centres 15 apart give (20 +
        // 16) / 2 - 15 = 3. An odd sum is floored, so widths 21 and 20 count as 20. A value of
        // zero or less means the boxes do not overlap on this axis; this method expects a pair
        // that overlaps on both axes.
        int correctionX = (spriteI.width + spriteJ.width) / 2 - distX;
        // Same overlap on y. Heights 10 and 30 with centres 18 apart give 20 - 18 = 2.
        int correctionY = (spriteI.height + spriteJ.height) / 2 - distY;

        // Pairs 0-0 and 1-1 move apart along x, and 2-2 and 3-3 along y. Kind 0 or 1 against kind
        // 2 or 3 goes through the corner test. Pairs 0-1 and 2-3 in either order, and any kind
        // outside 0..3, match no case and leave both sprites and their images unchanged. With i
        // equal to j, the same-kind branch subtracts and adds the same half to one object, so
        // nothing moves.
        switch (spriteI.kind) {
            case 0:
                switch (spriteJ.kind) {
                    case 0:
                        // The sprite whose x + width / 2 lies farther right is pushed right by
                        // half the overlap, and the other is pushed left. On a tie the else branch
                        // pushes i left and j right. Halves are floored: an overlap of 5 moves
                        // each sprite by 2 and leaves 1, and an overlap of 1 moves neither.
                        if (spriteI.x + spriteI.width / 2 > spriteJ.x + spriteJ.width / 2) {
                            ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                            ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                        } else {
                            ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                            ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                        }
                        break;
                    case 2:
                        // For kind 0 against kind 2, the corner is j's left edge and i's top edge.
                        // stx_l1r1r2l2 is how far i's right edge reaches past j's left edge, and
                        // sty_l1b1b2l2 is how far j's bottom reaches below i's top. Example: i at
                        // x 50 with width 20 has its right edge at 60; a j left edge of 55 gives
                        // 5. A j bottom of 80 with an i top of 70 gives 10.
                        rl1r2X = spriteJ.x - spriteJ.width / 2;
                        rl1r2Y = spriteI.y - spriteI.height / 2;
                        stx_l1r1r2l2 = spriteI.x + spriteI.width / 2 - rl1r2X;
                        sty_l1b1b2l2 = spriteJ.y + spriteJ.height / 2 - rl1r2Y;
                        // The pair is split along the axis with the smaller reach: x in the
                        // example above, since 5 < 10. On an x split the kind 2 sprite (j) gets a
                        // new image; on a y split the kind 0 sprite (i) does. On an exact tie both
                        // move by the full correction, not half: i along y and j along x, and both
                        // images are replaced. rotated is only ever set to true in this method.
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            // The last createImage argument is a
                            // javax.microedition.lcdui.game.Sprite transform: 0 none, 1
                            // mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6
                            // rot270, 7 mirror+rot90. Values 4 to 7 give an image with width and
                            // height swapped, but the width and height fields used for the overlap
                            // sums are not changed here. Every new image is cut from the unturned
                            // backgroundImages entry, never from the current frameImage. Repeated
                            // calls therefore replace the turn instead of stacking it, and each
                            // call allocates new Image objects. When y is equal, only the
                            // positions move and j keeps its image.
                            if (spriteI.y > spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 0);

                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(i)).y += correctionY;
                            ((Sprite) vehicles.elementAt(j)).x += correctionX;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 6);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 6);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 2);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 2);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;

                        } else {
                            // y split: i moves down by half and j up by half. i turns with
                            // transform 6 when it is left of j and with 4 when it is right of j.
                            // Equal x only moves the pair.
                            if (spriteI.x < spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;

                            } else if (spriteI.x > spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                            }
                        }
                        break;
                    case 3:
                        // Kind 0 against kind 3 uses the same x reach, but the corner takes i's
                        // bottom edge. sty_l1b1b2l2 is how far i's bottom reaches below j's top,
                        // so every y move runs opposite to the kind 2 case.
                        rl1r2X = spriteJ.x - spriteJ.width / 2;
                        rl1r2Y = spriteI.y + spriteI.height / 2;
                        stx_l1r1r2l2 = spriteI.x + spriteI.width / 2 - rl1r2X;
                        sty_l1b1b2l2 = rl1r2Y - (spriteJ.y - spriteJ.height / 2);
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            // x split: j (kind 3) turns with transform 1 when i is below it and
                            // with 3 when i is above. On a tie, i moves up by the full correctionY
                            // and j right by the full correctionX; i gets 4 and j gets 3.
                            if (spriteI.y > spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;

                            } else {
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(i)).y -= correctionY;
                            ((Sprite) vehicles.elementAt(j)).x += correctionX;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 4);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 4);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 3);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 3);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;
                        } else {
                            // y split: i moves up by half and j down by half. i turns with 4 when
                            // it is left of j and with 6 when it is right of j.
                            if (spriteI.x < spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteI.x > spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;

                            } else {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                            }
                        }
                        break;
                }
                // Kind 0 against kind 1, or against an unknown kind, ends here with nothing
                // changed.
                break;


            case 1:
                switch (spriteJ.kind) {
                    case 1:
                        // Kind 1 pairs compare left edges, x - width / 2, where kind 0 pairs
                        // compare right edges. A tie pushes i left.
                        if (spriteI.x - spriteI.width / 2 > spriteJ.x - spriteJ.width / 2) {
                            ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                            ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                        } else {
                            ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                            ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                        }
                        break;
                    case 2:
                        // For kind 1 against kind 2, the corner is j's right edge. stx_l1r1r2l2 is
                        // how far j's right edge reaches past i's left edge, so on an x split i
                        // moves right and j moves left, the reverse of kind 0.
                        rl1r2X = spriteJ.x + spriteJ.width / 2;
                        rl1r2Y = spriteI.y - spriteI.height / 2;
                        stx_l1r1r2l2 = rl1r2X - (spriteI.x - spriteI.width / 2);
                        sty_l1b1b2l2 = spriteJ.y + spriteJ.height / 2 - rl1r2Y;
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            // j turns with 0 when i is below it and with 2 when i is above. On a
                            // tie, i moves down by the full correctionY and j left by the full
                            // correctionX; i gets 7 and j gets 0.
                            if (spriteI.y > spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(i)).y += correctionY;
                            ((Sprite) vehicles.elementAt(j)).x -= correctionX;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 7);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 7);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 0);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 0);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;

                        } else {
                            // i moves down and j up. i turns with 5 when it is left of j and with
                            // 7 when it is right of j.
                            if (spriteI.x < spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;

                            } else if (spriteI.x > spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                            }
                        }
                        break;
                    case 3:
                        // For kind 1 against kind 3, the corner is j's right edge and i's bottom
                        // edge.
                        rl1r2X = spriteJ.x + spriteJ.width / 2;
                        rl1r2Y = spriteI.y + spriteI.height / 2;
                        stx_l1r1r2l2 = rl1r2X - (spriteI.x - spriteI.width / 2);
                        sty_l1b1b2l2 = rl1r2Y - (spriteJ.y - spriteJ.height / 2);
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            // j turns with 3 when i is below it and with 1 when i is above. On a
                            // tie, i moves up by the full correctionY and j left by the full
                            // correctionX; i gets 5 and j gets 1.
                            if (spriteI.y > spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteI.y < spriteJ.y) {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;

                            } else {
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(i)).y -= correctionY;
                            ((Sprite) vehicles.elementAt(j)).x -= correctionX;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 5);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 5);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 1);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 1);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;
                        } else {
                            // i moves up and j down. i turns with 7 when it is left of j and with
                            // 5 when it is right of j.
                            if (spriteI.x < spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteI.x > spriteJ.x) {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;

                            } else {
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                            }
                        }
                        break;
                }
                // Kind 1 against kind 0, or against an unknown kind, ends here with nothing
                // changed.
                break;

            // Kinds 2 and 3 against kinds 0 and 1 repeat the branches above with i and j swapped.
            // The corner, the reaches, the moves and the transforms all land on the same sprite
            // whichever index it arrives as, so a mixed pair gives the same result in either
            // order. A change to one side of a mixed pair needs the matching change in its mirror
            // case.
            case 2:
                switch (spriteJ.kind) {
                    case 0:
                        rl1r2X = spriteI.x - spriteI.width / 2;
                        rl1r2Y = spriteJ.y - spriteJ.height / 2;
                        stx_l1r1r2l2 = spriteJ.x + spriteJ.width / 2 - rl1r2X;
                        sty_l1b1b2l2 = spriteI.y + spriteI.height / 2 - rl1r2Y;
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            if (spriteJ.y > spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                            }

                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(j)).y += correctionY;
                            ((Sprite) vehicles.elementAt(i)).x += correctionX;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 6);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 6);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 2);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 2);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;

                            } else if (spriteJ.x > spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                            }
                        }
                        break;

                    // Mirror of kind 1 against kind 2, with i as the kind 2 sprite.
                    case 1:
                        rl1r2X = spriteI.x + spriteI.width / 2;
                        rl1r2Y = spriteJ.y - spriteJ.height / 2;
                        stx_l1r1r2l2 = rl1r2X - (spriteJ.x - spriteJ.width / 2);
                        sty_l1b1b2l2 = spriteI.y + spriteI.height / 2 - rl1r2Y;
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            if (spriteJ.y > spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 0);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 2);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(j)).y += correctionY;
                            ((Sprite) vehicles.elementAt(i)).x -= correctionX;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 7);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 7);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 0);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 0);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                            }
                        }
                        break;
                    case 2:
                        // Kind 2 pairs split along y. The one with the larger y + height / 2 is
                        // pushed down by half the overlap and the other up. A tie pushes i up.
                        if (spriteI.y + spriteI.height / 2 > spriteJ.y + spriteJ.height / 2) {
                            ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                            ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                        } else {
                            ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                            ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                        }
                        break;
                }
                // Kind 2 against kind 3 matches no case and leaves both sprites as they were.
                break;
            case 3:
                switch (spriteJ.kind) {
                    // Mirror of kind 0 against kind 3, with i as the kind 3 sprite.
                    case 0:
                        rl1r2X = spriteI.x - spriteI.width / 2;
                        rl1r2Y = spriteJ.y + spriteJ.height / 2;
                        stx_l1r1r2l2 = spriteJ.x + spriteJ.width / 2 - rl1r2X;
                        sty_l1b1b2l2 = rl1r2Y - (spriteI.y - spriteI.height / 2);
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            if (spriteJ.y > spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x += correctionX / 2;
                            }
                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(j)).y -= correctionY;
                            ((Sprite) vehicles.elementAt(i)).x += correctionX;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 4);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 4);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;
                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 3);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 3);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;
                        } else {
                            if (spriteJ.x < spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 4);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 6);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                            }
                        }
                        break;

                    // Mirror of kind 1 against kind 3, with i as the kind 3 sprite.
                    case 1:
                        rl1r2X = spriteI.x + spriteI.width / 2;
                        rl1r2Y = spriteJ.y + spriteJ.height / 2;
                        stx_l1r1r2l2 = rl1r2X - (spriteJ.x - spriteJ.width / 2);
                        sty_l1b1b2l2 = rl1r2Y - (spriteI.y - spriteI.height / 2);
                        if (stx_l1r1r2l2 < sty_l1b1b2l2) {
                            if (spriteJ.y > spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 3);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else if (spriteJ.y < spriteI.y) {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 1);
                                ((Sprite) vehicles.elementAt(i)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).x += correctionX / 2;
                                ((Sprite) vehicles.elementAt(i)).x -= correctionX / 2;
                            }

                        } else if (stx_l1r1r2l2 == sty_l1b1b2l2) {
                            ((Sprite) vehicles.elementAt(j)).y -= correctionY;
                            ((Sprite) vehicles.elementAt(i)).x -= correctionX;
                            ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 5);
                            ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 5);
                            ((Sprite) vehicles.elementAt(j)).rotated = true;

                            ((Sprite) vehicles.elementAt(i)).frameImage = Image.createImage(backgroundImages[spriteI.imageIndex + 25], 0, 0, backgroundImages[spriteI.imageIndex + 25].getWidth(), backgroundImages[spriteI.imageIndex + 25].getHeight(), 1);
                            ((Sprite) vehicles.elementAt(i)).shadowImage = Image.createImage(backgroundImages[spriteI.imageIndex + 37], 0, 0, backgroundImages[spriteI.imageIndex + 37].getWidth(), backgroundImages[spriteI.imageIndex + 37].getHeight(), 1);
                            ((Sprite) vehicles.elementAt(i)).rotated = true;

                        } else {
                            if (spriteJ.x < spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 7);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else if (spriteJ.x > spriteI.x) {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                                ((Sprite) vehicles.elementAt(j)).frameImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 25], 0, 0, backgroundImages[spriteJ.imageIndex + 25].getWidth(), backgroundImages[spriteJ.imageIndex + 25].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(j)).shadowImage = Image.createImage(backgroundImages[spriteJ.imageIndex + 37], 0, 0, backgroundImages[spriteJ.imageIndex + 37].getWidth(), backgroundImages[spriteJ.imageIndex + 37].getHeight(), 5);
                                ((Sprite) vehicles.elementAt(j)).rotated = true;
                            } else {
                                ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                                ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                            }

                        }
                        break;
                    case 3:
                        // Kind 3 pairs compare top edges, y - height / 2. A tie pushes i up and j
                        // down.
                        if (spriteI.y - spriteI.height / 2 > spriteJ.y - spriteJ.height / 2) {
                            ((Sprite) vehicles.elementAt(i)).y += correctionY / 2;
                            ((Sprite) vehicles.elementAt(j)).y -= correctionY / 2;
                        } else {
                            ((Sprite) vehicles.elementAt(i)).y -= correctionY / 2;
                            ((Sprite) vehicles.elementAt(j)).y += correctionY / 2;
                        }
                        break;
                }
                // Kind 3 against kind 2 matches no case and leaves both sprites as they were.
                break;

        }
    }

}
