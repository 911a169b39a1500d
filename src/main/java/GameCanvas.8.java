import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Screens are chosen by screenState: 1 has three round menu buttons with arrows, 2 is the play
 * field, 3 is options, 4 pages through 0..2, and 8 has two buttons. Screens 5, 6 and 7 only offer
 * the back button.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

  private Image[] menuImages = null;
  private Image[] buttonImages = null;
  private Image[] arrowImages = null;
  private Image[] backgroundImages = null;
  private Image[] carImages = null;
  private Image[] truckImages = null;
  private Image[] iconImages = null;
  private Image[] digitImages = null;
  private Image[] textImages = null;
  private Image offscreenImage = null;
  private Graphics offscreen = null;

  public static boolean debugOn = false;

  private int screenWidth = 0;
  private int screenState = -1;
  private Board board;
  private int frameCounter = 0;
  private Vector pieces;
  private boolean gameLoaded = false;
  /**
   * options[0] and options[1] are toggled on screen 3 and hold 0 or 1. options[2] picks which key
   * code maps to which direction. Any value other than 0 or 1 leaves every direction code at 0.
   */
  private int[] options = {1, 1, 0, 1};
  private int nextState = -1;
  private int loadingImage = 0;
  private int optionCol = 0;
  private int animationFrame = 0;
  private int prefsPage = 0;
  private int selectedMenuItem = 0;
  private int selectedSlot = 0;

  //animation
  private int animationState = 0;
  private int animationDirection = 0;
  private int pauseMenuItem = 0;
  private boolean isShowingMessage = false;

  //timing
  private long timeout = 50L;

  private boolean paused = false;
  private int idleTimer = 0;
  /**
   * Gap in pixels that adjustObstacle leaves between a piece and a resting piece ahead of it in
   * the same lane.
   */
  private int obsbuff = 5;
  private boolean pieceSelected = false;
  /**
   * Launch speed that setMoving gives a piece. nearestFreeObstacle also treats a piece at or above
   * this speed on either axis as already launched.
   */
  private int highlight = 20;
  private int activeMenuItem = 0;
  private boolean menuSelected = false;
  private long dragTimeStart = 0L;
  private int dragStartX = 0;
  private int dragStartY = 0;
  /**
   * -1 until a piece has been launched.
   */
  private int selectedPieceIndex = -1;
  private int launchState = 0;
  private boolean pieceMoving = false;

  // Stops the nearest moving piece in the direction of the key; options[2] swaps the key pairs
  private void setToWall(int i) {
    int v = pieces.size();
    // Entries for pieces of other kinds stay 0, and 0 is skipped by the search. A piece whose
    // coordinate is exactly 0 is therefore never picked either.
    int[] incCoords = new int[v];
    int HORZF = 0;
    int HORZO = 0;
    int VERTO = 0;
    int VERTF = 0;
    // With options[2] set to 1, the key that acts on kind 0 acts on kind 1 instead, and the keys
    // for kinds 2 and 3 swap the same way.
    if (options[2] == 0) {
      HORZF = -3;
      HORZO = -4;
      VERTO = -2;
      VERTF = -1;
    } else if (options[2] == 1) {
      HORZF = -4;
      HORZO = -3;
      VERTO = -1;
      VERTF = -2;
    }
    if (i == HORZO) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 0) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestObstacle(incCoords, board.right, true)) != -1) {
        ((Sprite) pieces.elementAt(l)).vx = 0;
        ((Sprite) pieces.elementAt(l)).moved = true;
        pieceSelected = true;
      }
    }

    if (i == HORZF) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 1) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestObstacle(incCoords, board.left, false)) != -1) {
        ((Sprite) pieces.elementAt(l)).vx = 0;
        ((Sprite) pieces.elementAt(l)).moved = true;
        pieceSelected = true;
      }
    }
    if (i == VERTO) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 2) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestObstacle(incCoords, board.bottom, true)) != -1) {
        ((Sprite) pieces.elementAt(l)).vy = 0;
        ((Sprite) pieces.elementAt(l)).moved = true;
        pieceSelected = true;
      }
    }
    if (i == VERTF) {
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 3) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestObstacle(incCoords, board.top, false)) != -1) {
        ((Sprite) pieces.elementAt(l)).vy = 0;
        ((Sprite) pieces.elementAt(l)).moved = true;
        pieceSelected = true;
      }
    }
  }

  // Launches the nearest resting piece in the direction of the key
  private void setMoving(int i) {
    int HORZF = 0;
    int HORZO = 0;
    int VERTO = 0;
    int VERTF = 0;
    if (options[2] == 0) {
      HORZF = -3;
      HORZO = -4;
      VERTO = -2;
      VERTF = -1;
    } else if (options[2] == 1) {
      HORZF = -4;
      HORZO = -3;
      VERTO = -1;
      VERTF = -2;
    }
    if (i == HORZO) {
      int v = pieces.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 0) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestFreeObstacle(incCoords, board.right, true)) != -1) {

        // A true result means the piece was snapped behind a resting piece with its speed zeroed.
        // No launch, sound or state change follows.
        if (!adjustObstacle(l)) {
          ((Sprite) pieces.elementAt(l)).vx = highlight;

          ((Sprite) pieces.elementAt(l)).moved = true;
          ((Sprite) pieces.elementAt(l)).animating = true;
          ((Sprite) pieces.elementAt(l)).launched = true;

          // Set only on a real launch, so a snapped piece leaves selectedPieceIndex, launchState
          // and idleTimer as they were.
          selectedPieceIndex = l;
          launchState = 2;
          pieceMoving = true;
          pieceSelected = false;

          idleTimer = 0;
          playSound(randomBetween(0, 2));
        }
      }
    }

    if (i == HORZF) {
      int v = pieces.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 1) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).x;
        }
      }
      int l;
      if ((l = nearestFreeObstacle(incCoords, board.left, false)) != -1) {
        if (!adjustObstacle(l)) {
          ((Sprite) pieces.elementAt(l)).vx = -highlight;

          ((Sprite) pieces.elementAt(l)).moved = true;
          ((Sprite) pieces.elementAt(l)).animating = true;
          ((Sprite) pieces.elementAt(l)).launched = true;

          selectedPieceIndex = l;

          launchState = 2;
          pieceMoving = true;
          pieceSelected = false;

          idleTimer = 0;
          playSound(randomBetween(0, 2));
        }
      }
    }

    if (i == VERTO) {
      int v = pieces.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 2) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).y;
        }
      }
      int l;
      if ((l = nearestFreeObstacle(incCoords, board.bottom, true)) != -1) {
        if (!adjustObstacle(l)) {
          ((Sprite) pieces.elementAt(l)).vy = highlight;
          ((Sprite) pieces.elementAt(l)).moved = true;
          ((Sprite) pieces.elementAt(l)).animating = true;
          ((Sprite) pieces.elementAt(l)).launched = true;

          selectedPieceIndex = l;
          launchState = 2;
          pieceMoving = true;

          playSound(randomBetween(0, 2));

          pieceSelected = false;

          idleTimer = 0;
        }
      }
    }

    if (i == VERTF) {
      int v = pieces.size();
      int[] incCoords = new int[v];
      for (int a = 0; a < v; a++) {
        if (((Sprite) pieces.elementAt(a)).kind == 3) {
          incCoords[a] = ((Sprite) pieces.elementAt(a)).y;

        }
      }
      int l;
      if ((l = nearestFreeObstacle(incCoords, board.top, false)) != -1) {
        if (!adjustObstacle(l)) {
          ((Sprite) pieces.elementAt(l)).vy = -highlight;
          ((Sprite) pieces.elementAt(l)).moved = true;
          ((Sprite) pieces.elementAt(l)).animating = true;
          ((Sprite) pieces.elementAt(l)).launched = true;

          selectedPieceIndex = l;

          launchState = 2;
          pieceMoving = true;

          playSound(randomBetween(0, 2));

          pieceSelected = false;


          idleTimer = 0;
        }
      }
    }
  }

  // Index of the moving piece closest to side (below it if gr, above it otherwise), or -1
  private int nearestObstacle(int[] L, int side, boolean gr) {
    int leftNearest = -1;
    // With gr, the best coordinate starts at 0 and only larger ones below side win. Otherwise it
    // starts at 800, so a coordinate of 800 or more is never chosen. For example, with gr, side
    // 200 and coordinates 50, 180 and 210, index of 180 wins because 210 is not below side.
    int rightNearest = 0;
    if (!gr) {
      rightNearest = 800;
    }

    for (int i = 0; i < L.length; i++) {
      if (L[i] != 0) {
        if (gr) {
          if (L[i] < side) {
            // The comparison is strict, so on a tie the lower index is kept.
            if (L[i] > rightNearest) {
              // Stationary pieces are skipped, so only a piece still moving can be stopped.
              if (((Sprite) pieces.elementAt(i)).vx == 0 &&
                  ((Sprite) pieces.elementAt(i)).vy == 0) {
                continue;
              }
              rightNearest = L[i];
              leftNearest = i;

            }
          }
        } else {
          if (L[i] > side) {
            if (L[i] < rightNearest) {
              if (((Sprite) pieces.elementAt(i)).vx == 0 &&
                  ((Sprite) pieces.elementAt(i)).vy == 0) {
                continue;
              }

              rightNearest = L[i];
              leftNearest = i;
            }
          }
        }
      }
    }
    return leftNearest;
  }

  // Index of the slower-than-launch piece closest to side, or -1
  private int nearestFreeObstacle(int[] L, int side, boolean gr) {
    int leftNearest = -1;
    int rightNearest = 0;
    if (!gr) {
      rightNearest = 800;
    }

    for (int i = 0; i < L.length; i++) {
      if (L[i] != 0) {
        if (gr) {
          if (L[i] < side) {
            if (L[i] > rightNearest) {
              // Unlike nearestObstacle, resting pieces qualify here. Only pieces already at launch
              // speed on either axis are excluded.
              if (Math.abs(((Sprite) pieces.elementAt(i)).vx) < highlight &&
                  Math.abs(((Sprite) pieces.elementAt(i)).vy) < highlight) {
                rightNearest = L[i];
                leftNearest = i;
              }
            }
          }
        } else {
          if (L[i] > side) {
            if (L[i] < rightNearest) {
              if (Math.abs(((Sprite) pieces.elementAt(i)).vx) < highlight &&
                  Math.abs(((Sprite) pieces.elementAt(i)).vy) < highlight) {
                rightNearest = L[i];
                leftNearest = i;
              }

            }
          }
        }
      }
    }
    return leftNearest;
  }

  // Parks piece i right behind a resting piece in its lane if it is already that close
  private boolean adjustObstacle(int i) {
    int v = pieces.size();
    int wing = obsbuff;
    for (int a = 0; a < v; a++) {
      if (a == i) {
        continue;
      }
      // Only a piece of the same kind in the same lane can block, and only while its own speed on
      // that kind's axis is 0.
      if (((Sprite) pieces.elementAt(i)).kind == ( (Sprite) pieces.elementAt(a)).kind) {
        if (((Sprite) pieces.elementAt(i)).lane == ( (Sprite) pieces.elementAt(a)).lane) {

          int dr = 0;
          int dl = 0;
          switch ( ( (Sprite) pieces.elementAt(a)).kind) {
            case 0:
              if ( ( (Sprite) pieces.elementAt(a)).vx != 0) {
                break;
              }
              // For kind 0, dr is the front edge of i and dl is the rear edge of a. If a is ahead
              // with a gap of 1 to wing pixels, i is pulled back so the gap is exactly wing. With
              // wing 5, i at x 100 width 20 has front 110, and a at x 123 width 20 has rear 113.
              // The gap is 3, so i moves to x 98. Integer width/2 truncates on odd widths.
              dr = ( (Sprite) pieces.elementAt(i)).x + ( (Sprite) pieces.elementAt(i)).width / 2;
              dl = ( (Sprite) pieces.elementAt(a)).x - ( (Sprite) pieces.elementAt(a)).width / 2;
              // A zero gap or an overlap (dl <= dr) does not snap.
              if ( (dl - dr <= wing) && (dl > dr)) {
                ( (Sprite) pieces.elementAt(i)).x = dl - wing -
                    ( (Sprite) pieces.elementAt(i)).width / 2;
                ( (Sprite) pieces.elementAt(i)).vx = 0;

                // The first qualifying piece in list order decides, and the rest are not checked.
                return true;
              }
              break;
            case 1:
              if ( ( (Sprite) pieces.elementAt(a)).vx != 0) {
                break;
              }
              // Kind 1 mirrors kind 0 with the blocker at lower x. Kinds 2 and 3 repeat the rule
              // on y using height.
              dr = ( (Sprite) pieces.elementAt(i)).x - ( (Sprite) pieces.elementAt(i)).width / 2;
              dl = ( (Sprite) pieces.elementAt(a)).x + ( (Sprite) pieces.elementAt(a)).width / 2;

              if ( (dr - dl <= wing) && (dr > dl)) {
                ( (Sprite) pieces.elementAt(i)).x = dl + wing +
                    ( (Sprite) pieces.elementAt(i)).width / 2;
                ( (Sprite) pieces.elementAt(i)).vx = 0;

                return true;
              }

              break;

            case 2:

              if ( ( (Sprite) pieces.elementAt(a)).vy != 0) {
                break;
              }
              dr = ( (Sprite) pieces.elementAt(i)).y + ( (Sprite) pieces.elementAt(i)).height / 2;
              dl = ( (Sprite) pieces.elementAt(a)).y - ( (Sprite) pieces.elementAt(a)).height / 2;
              if ( (dl - dr <= wing) && (dl > dr)) {
                ( (Sprite) pieces.elementAt(i)).y = dl - wing -
                    ( (Sprite) pieces.elementAt(i)).height / 2;
                ( (Sprite) pieces.elementAt(i)).vy = 0;

                return true;
              }

              break;
            case 3:

              if ( ( (Sprite) pieces.elementAt(a)).vy != 0) {
                break;
              }
              dr = ( (Sprite) pieces.elementAt(i)).y - ( (Sprite) pieces.elementAt(i)).height / 2;
              dl = ( (Sprite) pieces.elementAt(a)).y + ( (Sprite) pieces.elementAt(a)).height / 2;

              if ( (dr - dl <= wing) && (dr > dl)) {
                ( (Sprite) pieces.elementAt(i)).y = dl + wing +
                    ( (Sprite) pieces.elementAt(i)).height / 2;
                ( (Sprite) pieces.elementAt(i)).vy = 0;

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

  protected final void pointerPressed(int x, int y) {
    switch (screenState) {

      case 1:
        if (!menuSelected) {
          // The sound plays on every press here, including presses that hit nothing.
          playSound(4);

          // Three round buttons of radius 30 share y 217. selectedMenuItem is the scroll offset
          // plus the button slot, so with activeMenuItem 3 the right button gives item 5.
          if (Math.sqrt( (x - 53) * (x - 53) + (y - 217) * (y - 217)) < 30.0) {
            selectedMenuItem = activeMenuItem;
            selectedSlot = 0;
            menuSelected = true;
            break;
          }
          if (Math.sqrt( (x - 119) * (x - 119) + (y - 217) * (y - 217)) < 30.0) {
            selectedMenuItem = activeMenuItem + 1;
            selectedSlot = 1;
            menuSelected = true;
            break;
          }
          if (Math.sqrt( (x - 185) * (x - 185) + (y - 217) * (y - 217)) < 30.0) {
            selectedMenuItem = activeMenuItem + 2;
            selectedSlot = 2;
            menuSelected = true;
            break;
          }
          // The arrows keep activeMenuItem within 0..3, and a press at either end changes nothing.
          if (x >= 8 && x <= 19 && y >= 208 && y <= 230) {
            if (activeMenuItem != 0) {
              animationDirection = -1;
              animationState = 3;
              activeMenuItem--;
            }
          } else if (x >= 220 && x <= 231 && y >= 208 && y <= 230 && activeMenuItem != 3) {
            animationDirection = 1;
            animationState = 3;
            activeMenuItem++;
          }
        }
        return;

      case 2:
        if (gameLoaded) {
          if (!paused) {
            try {
              // This is the same rectangle as the resume button in the pause menu below.
              if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
                playSound(4);
                paused = true;
                isShowingMessage = true;
                pauseMenuItem = 0;
                break;
              }

              int v = pieces.size();
              for (int a = 0; a < v; a++) {
                int p = ( (Sprite) pieces.elementAt(a)).x;
                int p2 = ( (Sprite) pieces.elementAt(a)).y;
                int w = ( (Sprite) pieces.elementAt(a)).width;
                int w2 = ( (Sprite) pieces.elementAt(a)).height;

                // small pieces get a larger touch area
                if (w < 17) {
                  w = 17;
                }
                if (w2 < 17) {
                  w2 = 17;
                }

                // The first piece in list order that contains the point is taken. Overlapping
                // pieces later in the list are not reached.
                if (x > p - w / 2 && x < p + w / 2 && y > p2 - w2 / 2 && y < p2 + w2 / 2) {
                  ( (Sprite) pieces.elementAt(a)).dragged = true;
                  ( (Sprite) pieces.elementAt(a)).vx = 0;
                  ( (Sprite) pieces.elementAt(a)).vy = 0;
                  ( (Sprite) pieces.elementAt(a)).moved = true;

                  dragStartX = x;
                  dragStartY = y;
                  dragTimeStart = System.currentTimeMillis();

                  vibrateFor(50);
                  return;
                }
              }
              break;
            } catch (Exception vn) {
              new StringBuffer().append(vn.getMessage()).append(": pressed").toString();
              break;
            }
          }

          // pause menu
          if (x >= 80 && x <= screenWidth - 80 && y >= 125 && y <= 140) {
            pauseMenuItem = 0;
            paused = false;
            playSound(4);
          }
          if (x >= 87 && x <= screenWidth - 87 && y >= 151 && y <= 166) {
            pauseMenuItem = 1;
            // nextState 2 makes the options back button return to the game instead of the menu.
            nextState = 2;
            optionCol = 0;
            setScreen(3);
            playSound(4);
          }
          if (x >= 100 && x <= screenWidth - 100 && y >= 177 && y <= 192) {
            pauseMenuItem = 2;
            nextState = 2;
            loadingImage = 0;
            isShowingMessage = true;
            // Screen 8 is entered with nextState 2, so its right button leads back to the game.
            setScreen(8);
            playSound(4);
          }
          if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
            playSound(4);
            paused = false;
          }
          break;
        }
        // Reached only while gameLoaded is false.
        if (x >= 70 && x <= 170 && y >= 295 && y < 320) {
          playSound(4);
          setScreen(7);
        }
        return;

      case 3:

        // A first tap on a row only moves optionCol to it. A second tap on the same row toggles
        // that value.
        if (x >= 156 && x <= 194 && y >= 102 && y <= 130) {
          if (optionCol == 0) {
            playSound(8);

            if (options[0] == 0) {
              options[0] = 1;
            } else {
              options[0] = 0;
            }
          } else {
            optionCol = 0;
          }
          break;
        }

        if (x >= 156 && x <= 194 && y >= 152 && y <= 180) {
          if (optionCol == 1) {
            if (options[1] == 0) {
              options[1] = 1;
            } else {
              options[1] = 0;
            }
            vibrateFor(50);
            break;
          } else {
            optionCol = 1;
            break;
          }
        }

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          // Coming from the pause menu, back returns to play. Otherwise it returns to the menu
          // with the longer timeout.
          if (nextState == 2) {
            setScreen(nextState);
          } else {
            setScreen(1);
            timeout = 150L;
          }
          playSound(4);
        }
        return;

      case 4:

        if (x >= 14 && x <= 44 && y >= 180 && y <= 234) {
          // prefsPage stays within 0..2.
          if (prefsPage != 0) {
            playSound(4);
            prefsPage--;
          }
        } else if (x >= 190 && x <= 220 && y >= 180 && y <= 234) {
          if (prefsPage != 2) {
            playSound(4);
            prefsPage++;
          }
        } else

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          setScreen(1);
          timeout = 150L;
          playSound(4);
        }
        return;

      case 5:

        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          setScreen(1);
          timeout = 150L;
          playSound(4);
        }
        return;

      case 6:
        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          setScreen(1);
          timeout = 150L;
          playSound(4);
        }
        return;

      case 8:
        // The left button returns to the menu. The right one goes to the screen in nextState and
        // sets isShowingMessage when that screen is the game.
        if (x >= 86 && x <= 100 && y >= 164 && y <= 181) {
          playSound(4);
          setScreen(1);
          timeout = 150L;
        }
        if (x >= 143 && x <= 170 && y >= 164 && y <= 181) {
          if (nextState == 2) {
            isShowingMessage = true;
          }
          playSound(4);
          setScreen(nextState);
        }
        // This rectangle overlaps the back button checked after the fall-through (x 185 to 227, y
        // 300 to 313). A press there both clears paused and goes to screen 1.
        if (x >= 185 && x <= 232 && y >= 300 && y <= 313) {
          playSound(4);
          paused = false;
        }
        // falls through to the back button check below

      case 7:
        if (x >= 148 && x <= 227 && y >= 296 && y <= 316) {
          setScreen(1);
          timeout = 150L;
          playSound(4);
        }
        break;

      default:
        break;
    }
  }

}
