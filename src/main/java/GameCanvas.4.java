import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private Image[] backImages = null;
	private Image[] cardImages = null;
	private Image[] arrows = null;
	private Image[] backgroundImages = null;
	private Image[] effectImages = null;
	private Image[] arrowImages = null;
	private Image[] helpImages = null;
	private Image[] optionImages = null;
	private Image[] aboutImages = null;
	private Image[] headerImages = null;
	private Image[] iconImages = null;
	private Image[] gameMenuImages = null;
	private Image background = null;
	private Image altOffscreenImage = null;
	private Graphics offscreenGraphics = null;
	private Graphics altOffscreenGraphics = null;

	public static boolean  musicOn = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int screenState = -1;
	private int frameCounter = 0;
	private Board board;

	private int energy = 0;
	private int distance = 0;
	private int coins = 0;

	private Vector vehicles;

	private boolean active = false;

	private long startTime;
	private int elapsedSeconds;
	private int averageSpeed;

	/**
	 * Index 3 gates launchPieces at the end of a drag.
	 */
	private int[] optionFlags = { 1, 1, 0, 1 };
	private Player player = null;
	private boolean fastAnim = false;

	private int flashTicks = 0;

	private int currentIndex = 0;
	private int baseIndex = 0;
	private int carX = 0;
	private boolean finishing = false;
	private int boostTimer = 0;
	private long frameDelay = 50L;
	private boolean confirming = false;
	private int messageTimer = 0;
	private int idleTicks = 0;
	/**
	 * This is the minimum pixel spacing kept between vehicles following each other in a lane.
	 */
	private int gap = 5;
	private int collisions = 0;
	private int cursorY = 0;
	private int collidedA = -1;
	private int collidedB = -1;
	private int comboCount = 0;
	private int maxSpeed = 40;
	private int[] menuOrder = { 2, 1, 3 };
	private boolean alternateLane = false;
	private int spawnCounter = 0;
	private int[][] animStates;
	private int[][] animParams;
	private long[][] animStartTimes;
	/**
	 * These are the start and end values of gaugeValue during the finishing sequence.
	 */
	private int[] buttonPosition = { 88, 44 };
	private int gaugeValue;
	private boolean isInvincible = false;
	private int lastKey = -100;

	private long lastInputTime = 0L;
	private long inputDelay = 200L;

	private boolean isDragging = false;
	private int menuCursor = 0;
	private boolean dragging = false;
	private int selectedIndex = -1;
	/**
	 * This counts frames down until a released leader's queue is set moving.
	 */
	private int nextState = 0;
	private boolean hasPending = false;

	public boolean isRunning = false;

	public final void run() {
		long lastFrameTime = 0L;
		// The thread lives as long as the static musicOn is true. While isRunning is true, none of
		// the frame's work runs.
		while (musicOn) {
			if (!isRunning) {
				frameCounter++;
				// frameCounter wraps to 0 once it passes 10000.
				if (frameCounter > 10000) {
					frameCounter = 0;
				}
				switch (screenState) {
					case 0:
						// This intro runs steps 0 to 3. It sets up two tweens, waits for
						// updateTweens to report 1, starts a second pair, waits again, then loads
						// state 1 images and resets the cursor fields. spawnCounter then rests at
						// 4, which no case handles.
						switch (this.spawnCounter) {
							case 0:
								this.animStates = new int[2][6];
								// The two start offsets sit half the screen height plus 100 either
								// side. A height of 160 gives -180 and +180.
								this.setTweenState(0, 0, -(this.screenHeight >> 1) - 100, 0, 0, 0, 2);
								this.setTweenState(1, 0, (this.screenHeight >> 1) + 100, 0, 0, 0, -2);
								this.animParams = new int[2][7];
								this.animStartTimes = new long[2][2];
								this.startTween(0, 0, 5, 2, 0, -30, 0);
								this.startTween(1, 0, 5, 2, 0, 30, 0);
								this.spawnCounter++;
								break;

							case 1:
								if (this.updateTweens() == 1) {
									this.spawnCounter++;
								}
								break;
							case 2:
								this.setAnimStart(0, -8, 0, 5, 0);
								this.setAnimStart(1, -8, 0, 5, 0);
								this.startTween(0, -5, 0, 1, (this.screenWidth >> 1) + 200, -30, 1000);
								this.startTween(1, -5, 0, 1, (this.screenWidth >> 1) + 200, 30, 1000);
								this.spawnCounter++;
								break;
							case 3:
								if (this.updateTweens() == 1) {
									this.loadStateImages(1);
									this.currentIndex = 0;
									this.baseIndex = 0;
									this.carX = 0;
									this.menuCursor = 0;
									this.dragging = false;
									this.frameDelay = (long) (150);
									try {
										System.gc();
									} catch (Exception ex) {
									}
									this.spawnCounter++;
								}
								break;
						}

						break;

					case 2:
						if (this.active) {
							if (!this.confirming) {
								try {

									// Spawn batches come closer together as energy grows. Energy 0
									// gives 39, energy 50 gives 29, and from 190 on the value
									// stays at the floor of 1.
									this.maxSpeed = 39 - this.energy / 5;
									if (this.maxSpeed < 1) {
										this.maxSpeed = 1;
									}
									// comboCount is reset to 0 and then incremented in the same
									// frame, so batches arrive every maxSpeed + 1 frames, for
									// example every 40 frames at 39.
									if (this.comboCount > this.maxSpeed) {
										// A batch makes 5 - maxSpeed/10 attempts: 2 at maxSpeed
										// 39, 3 at 29, and 5 once maxSpeed is below 10. An attempt
										// dropped by the occupancy check is not retried.
										int spawnReduction = this.maxSpeed / 10;

										for (int spawn = 0; spawn < 5 - spawnReduction; spawn++) {
											Sprite sprite = new Sprite();
											int direction = this.randomInt(0, 2);
											// spawn directions alternate between horizontal and vertical roads
											if (this.alternateLane) {
												switch (direction) {
													case 0:
														sprite.kind = 0;
														break;
													case 1:
														sprite.kind = 1;
														break;

												}

												this.alternateLane = false;
											} else {
												switch (direction) {
													case 0:
														sprite.kind = 2;
														break;
													case 1:
														sprite.kind = 3;
														break;

												}

												this.alternateLane = true;
											}

											sprite.lane = this.randomInt(0, 2);
											// Group g uses backgroundImages entries 2g+1 (image)
											// and 2g+2 (altImage), so group 5 uses 11 and 12. The
											// array must reach past the largest group drawn.
											sprite.group = this.randomInt(0, 12);
											int existingCount = this.vehicles.size();

											// the new vehicle is dropped while its entry point is still occupied
											placeVehicle: {
												for (int j = 0; j < existingCount; j++) {
													if (((Sprite) this.vehicles.elementAt(j)).kind == sprite.kind
															&& ((Sprite) this.vehicles.elementAt(j)).lane == sprite.lane) {
														// Each kind enters at one edge: kind 0 at x = 0,
														// kind 1 at screenWidth, kind 2 at y = 0, kind 3 at
														// screenHeight. A same-lane vehicle whose tail is
														// still within half the new sprite's length plus 5
														// pixels of that edge blocks the spawn. The source
														// image's height serves as the length.
														switch (sprite.kind) {
															case 0:
																if (((Sprite) this.vehicles.elementAt(j)).x
																		- ((Sprite) this.vehicles.elementAt(j)).width / 2 < this.backgroundImages[(sprite.group << 1) + 1]
																				.getHeight() / 2 + 5) {
																	break placeVehicle;
																}
																break;

															case 1:
																if (((Sprite) this.vehicles.elementAt(j)).x
																		+ ((Sprite) this.vehicles.elementAt(j)).width / 2 >= this.screenWidth
																				- (this.backgroundImages[(sprite.group << 1) + 1].getHeight() / 2 + 5)) {
																	break placeVehicle;
																}
																break;

															case 2:
																if (((Sprite) this.vehicles.elementAt(j)).y
																		- ((Sprite) this.vehicles.elementAt(j)).height / 2 < this.backgroundImages[(sprite.group << 1) + 1]
																				.getHeight() / 2 + 5) {
																	break placeVehicle;
																}
																break;

															case 3:
																if (((Sprite) this.vehicles.elementAt(j)).y
																		+ ((Sprite) this.vehicles.elementAt(j)).height / 2 >= this.screenHeight
																				- (this.backgroundImages[(sprite.group << 1) + 1].getHeight() / 2 + 5)) {
																	break placeVehicle;
																}
																break;
														}
													}
												}

												// speedIndex picks the per-frame step from menuOrder
												// {2, 1, 3}. Groups below 7 move 2 pixels per frame
												// and groups 9 and up move 3.
												if (sprite.group < 7) {
													sprite.speedIndex = 0;
												}

												if (sprite.group >= 7 && sprite.group > 9) {
													sprite.speedIndex = 1;
												}

												if (sprite.group >= 9) {
													sprite.speedIndex = 2;
												}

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

														sprite.dx = this.menuOrder[sprite.speedIndex];
														sprite.dy = 0;
														// Transform 4 is Sprite.TRANS_MIRROR_ROT270, a
														// quarter turn, so width and height come swapped
														// from the source image.
														sprite.width = this.backgroundImages[(sprite.group << 1) + 1].getHeight();
														sprite.height = this.backgroundImages[(sprite.group << 1) + 1].getWidth();
														sprite.image = Image.createImage(
																this.backgroundImages[(sprite.group << 1) + 1], 0, 0,
																this.backgroundImages[(sprite.group << 1) + 1].getWidth(),
																this.backgroundImages[(sprite.group << 1) + 1].getHeight(), 4);
														sprite.altImage = Image
																.createImage(this.backgroundImages[(sprite.group << 1) + 2], 0, 0,
																		this.backgroundImages[(sprite.group << 1) + 2].getWidth(),
																		this.backgroundImages[(sprite.group << 1) + 2].getHeight(), 4);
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

														sprite.dx = -this.menuOrder[sprite.speedIndex];
														sprite.dy = 0;
														sprite.width = this.backgroundImages[(sprite.group << 1) + 1].getHeight();
														sprite.height = this.backgroundImages[(sprite.group << 1) + 1].getWidth();
														// Transform 7 is TRANS_MIRROR_ROT90, the quarter
														// turn used for vehicles moving left.
														sprite.image = Image.createImage(
																this.backgroundImages[(sprite.group << 1) + 1], 0, 0,
																this.backgroundImages[(sprite.group << 1) + 1].getWidth(),
																this.backgroundImages[(sprite.group << 1) + 1].getHeight(), 7);
														sprite.altImage = Image
																.createImage(this.backgroundImages[(sprite.group << 1) + 2], 0, 0,
																		this.backgroundImages[(sprite.group << 1) + 2].getWidth(),
																		this.backgroundImages[(sprite.group << 1) + 2].getHeight(), 7);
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
														sprite.dy = this.menuOrder[sprite.speedIndex];
														sprite.width = this.backgroundImages[(sprite.group << 1) + 1].getWidth();
														sprite.height = this.backgroundImages[(sprite.group << 1) + 1].getHeight();
														// Downward vehicles keep the source orientation
														// (transform 0), so the sizes are not swapped.
														sprite.image = Image.createImage(
																this.backgroundImages[(sprite.group << 1) + 1], 0, 0,
																this.backgroundImages[(sprite.group << 1) + 1].getWidth(),
																this.backgroundImages[(sprite.group << 1) + 1].getHeight(), 0);
														sprite.altImage = Image
																.createImage(this.backgroundImages[(sprite.group << 1) + 2], 0, 0,
																		this.backgroundImages[(sprite.group << 1) + 2].getWidth(),
																		this.backgroundImages[(sprite.group << 1) + 2].getHeight(), 0);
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
														sprite.dy = -this.menuOrder[sprite.speedIndex];
														sprite.width = this.backgroundImages[(sprite.group << 1) + 1].getWidth();
														sprite.height = this.backgroundImages[(sprite.group << 1) + 1].getHeight();
														// Transform 1 is TRANS_MIRROR_ROT180, which flips
														// the image for vehicles moving up.
														sprite.image = Image.createImage(
																this.backgroundImages[(sprite.group << 1) + 1], 0, 0,
																this.backgroundImages[(sprite.group << 1) + 1].getWidth(),
																this.backgroundImages[(sprite.group << 1) + 1].getHeight(), 1);
														sprite.altImage = Image
																.createImage(this.backgroundImages[(sprite.group << 1) + 2], 0, 0,
																		this.backgroundImages[(sprite.group << 1) + 2].getWidth(),
																		this.backgroundImages[(sprite.group << 1) + 2].getHeight(), 1);
														break;
												}
												// spawnTime feeds the speed calculated when the
												// vehicle leaves the screen.
												sprite.spawnTime = System.currentTimeMillis();

												this.vehicles.addElement(sprite);
											}
										}

										this.comboCount = 0;
									}

									this.comboCount++;
									boolean leftScreen = false;
									if (this.isInvincible) {
										try {
											if (this.idleTicks < 3) {
												this.idleTicks++;
											} else if (this.idleTicks == 3) {
												// 400 is Player.STARTED, so a random sound from 6
												// upward starts only when the player is not already
												// playing. The flag clears on the fourth frame, and
												// any exception from the player is swallowed so the
												// frame goes on.
												if (this.player.getState() != 400) {
													this.playSound(this.randomInt(0, 2) + 6);
												}

												this.isInvincible = false;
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
											// energy counts vehicles that made it across. distance
											// counts only those whose step exceeded 3 pixels per
											// frame at exit.
											this.energy++;
											if (Math.abs(((Sprite) this.vehicles.elementAt(index)).dx) > 3
													|| Math.abs(((Sprite) this.vehicles.elementAt(index)).dy) > 3) {
												this.distance++;
											}

											int travelTime = (int) (System.currentTimeMillis()
													- ((Sprite) this.vehicles.elementAt(index)).spawnTime);
											int speed = 0;
											switch (((Sprite) this.vehicles.elementAt(index)).kind) {
												case 0:
												case 1:
													// Example: a width of 240 crossed in 2400 ms gives
													// 240 * 1000 / (2400 * 5) = 20.
													speed = this.screenWidth * 1000 / (travelTime * 5);
													break;
												case 2:
												case 3:
													speed = this.screenHeight * 1000 / (travelTime * 5);
													break;
											}

											// This is a running mean over all exits. An average of
											// 20 over 3 exits plus a new speed of 28, with energy
											// now 4, gives (60 + 28) / 4 = 22.
											this.averageSpeed = (this.averageSpeed * (this.energy - 1) + speed) / this.energy;
											// The post-decrement and the refreshed count keep the
											// vehicle that shifts into this slot from being
											// skipped.
											this.vehicles.removeElementAt(index--);
											vehicleCount = this.vehicles.size();
											// leftScreen is declared outside the loop, so it must
											// be cleared here or every later vehicle this frame
											// would be retired too.
											leftScreen = false;
											System.gc();
										}
									}

									// a released vehicle sets the queue waiting behind it moving again
									try {
										if (this.hasPending) {
											this.nextState--;
											if (this.nextState == 0) {
												int leader = this.selectedIndex;
												int pendingCount = this.vehicles.size();
												byte found = 0;

												// The leader is the last vehicle with selected set.
												// If none is flagged, nothing restarts and the
												// pending state is cleared anyway.
												for (int k = 0; k < pendingCount; k++) {
													if (((Sprite) this.vehicles.elementAt(k)).selected) {
														leader = k;
														found = 1;
													}
												}

												if (found != 0) {
													int leaderKind = ((Sprite) this.vehicles.elementAt(leader)).kind;
													int leaderLane = ((Sprite) this.vehicles.elementAt(leader)).lane;
													int leaderDx = ((Sprite) this.vehicles.elementAt(leader)).dx;
													int leaderDy = ((Sprite) this.vehicles.elementAt(leader)).dy;
													int leaderX = ((Sprite) this.vehicles.elementAt(leader)).x;
													int leaderY = ((Sprite) this.vehicles.elementAt(leader)).y;

													for (int k = 0; k < pendingCount; k++) {
														int kind = ((Sprite) this.vehicles.elementAt(k)).kind;
														int lane = ((Sprite) this.vehicles.elementAt(k)).lane;
														int dx = ((Sprite) this.vehicles.elementAt(k)).dx;
														int dy = ((Sprite) this.vehicles.elementAt(k)).dy;
														// Only stopped vehicles of the leader's direction
														// and lane that are behind it take its velocity.
														// Behind means x <= leaderX for kind 0 and x >=
														// leaderX for kind 1, with the same rule on y for
														// kinds 2 and 3.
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
												this.hasPending = false;
											}
										}
									} catch (Exception ex) {
										System.out.println();
									}

									// keep a gap between vehicles following each other in the same lane
									int laneCount = this.vehicles.size();

									for (int back = laneCount - 1; back >= 0; back--) {
										for (int front = laneCount - 1; front >= 0; front--) {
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
														// When back's nose is closer than gap (5) pixels to
														// front's tail, back is pinned exactly gap pixels
														// behind and copies front's dx, so a stopped vehicle
														// stops the one behind it. Otherwise, if the next
														// step would cross, back's dx is cut by the
														// overshoot plus gap. Example: backEdge 100,
														// frontEdge 106, back dx 9, front dx 0 gives 109 >
														// 106, so dx becomes 9 - (3 + 5) = 1. Pairs already
														// touching or overlapping are not adjusted here.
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
														// This mirrors kind 0 for leftward travel. Back sits
														// to the right, the edges are compared the other way
														// round, and dx is made less negative.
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
														// This is the kind 0 rule applied on y for downward
														// travel.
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
														// This is the kind 1 rule applied on y for upward
														// travel.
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
									long now = System.currentTimeMillis();

									for (int first = 0; first < waitCount; first++) {
										if (((Sprite) this.vehicles.elementAt(first)).dx != 0
												|| ((Sprite) this.vehicles.elementAt(first)).dy != 0) {
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
										}

										// A leader whose wait has run out is released. With
										// waitDelay 6 that happens once more than 6000 ms have
										// passed since waitStart. It resumes at its spawn speed
										// from menuOrder.
										if (((Sprite) this.vehicles.elementAt(first)).waiting && now
												- ((Sprite) this.vehicles.elementAt(first)).waitStart > 1000L
														* (long) ((Sprite) this.vehicles.elementAt(first)).waitDelay) {
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
											switch (((Sprite) this.vehicles.elementAt(first)).kind) {
												case 0:
													((Sprite) this.vehicles.elementAt(first)).dx = this.menuOrder[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 1:
													((Sprite) this.vehicles.elementAt(first)).dx = -this.menuOrder[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 2:
													((Sprite) this.vehicles.elementAt(first)).dy = this.menuOrder[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
												case 3:
													((Sprite) this.vehicles.elementAt(first)).dy = -this.menuOrder[((Sprite) this.vehicles
															.elementAt(first)).speedIndex];
													break;
											}

											((Sprite) this.vehicles.elementAt(first)).selected = true;
											this.selectedIndex = first;
											// The queue behind it starts two frames later rather
											// than now. This frame sets nextState to 2, the next
											// frame drops it to 1, and the one after reaches 0 and
											// runs the hasPending block. The leader has moved
											// twice by then.
											this.nextState = 2;
											this.hasPending = true;
											((Sprite) this.vehicles.elementAt(first)).waiting = false;
										}

										// second also takes the value of first, so a single
										// stopped vehicle pairs with itself at distance 0 and
										// becomes the leader of a one-vehicle queue. This is how a
										// lone stopped vehicle gets its wait timer.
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
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															// Kind 0 moves right, so in a touching pair the
															// larger x is further along and leads.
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

															// This walks the leader forward. Each stopped
															// vehicle of the same queue that is ahead of the
															// current leader and within both half lengths plus 7
															// pixels of it becomes the new leader, and the scan
															// starts again, so a chain of touching vehicles is
															// followed to its front.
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
																	if (Math.abs(leaderPos - otherPos) < leaderHalf + 7 + otherHalf && leaderPos < otherPos) {
																		leader = k;
																		marks[k] = 0;
																		k = 0;
																	}
																}
															}

															// Only the front vehicle of a queue gets a timer,
															// and a running timer is never restarted, so passing
															// here every frame does not push the release back.
															// waitDelay is in seconds.
															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitDelay = this.randomInt(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													case 1: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).x;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).x;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).width / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).width / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															// Kind 1 moves left, so the smaller x leads.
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
																		k = 0;
																	}
																}
															}

															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitDelay = this.randomInt(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													case 2: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).y;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).y;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).height / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).height / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																// Kind 2 moves down, so the larger y leads.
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
																		k = 0;
																	}
																}
															}

															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitDelay = this.randomInt(4, 12);
																((Sprite) this.vehicles.elementAt(leader)).waitStart = System
																		.currentTimeMillis();
															}
														}
														break;
													}

													case 3: {
														int firstPos = ((Sprite) this.vehicles.elementAt(first)).y;
														int secondPos = ((Sprite) this.vehicles.elementAt(second)).y;
														int firstHalf = ((Sprite) this.vehicles.elementAt(first)).height / 2;
														int secondHalf = ((Sprite) this.vehicles.elementAt(second)).height / 2;
														if (Math.abs(firstPos - secondPos) < firstHalf + 7 + secondHalf) {
															int leader;
															if (firstPos > secondPos) {
																// Kind 3 moves up, so the smaller y leads.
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
																		k = 0;
																	}
																}
															}

															if (!((Sprite) this.vehicles.elementAt(leader)).waiting) {
																((Sprite) this.vehicles.elementAt(leader)).waiting = true;
																((Sprite) this.vehicles.elementAt(leader)).waitDelay = this.randomInt(4, 12);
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

									// Pairs with the same kind and lane go to resolveCollision.
									// Any other pair whose boxes overlap on both axes is a crash.
									// Centres 10 pixels apart in x with half widths 8 and 6
									// overlap because 10 < 14. Only the first crash found is
									// handled.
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
													// collisions and cursorY receive the midpoint of the
													// two centres.
													this.collisions = (((Sprite) this.vehicles.elementAt(first)).x
															+ ((Sprite) this.vehicles.elementAt(second)).x) / 2;
													this.cursorY = (((Sprite) this.vehicles.elementAt(first)).y
															+ ((Sprite) this.vehicles.elementAt(second)).y) / 2;
													this.collidedA = first;
													this.collidedB = second;
													this.separateSprites(first, second);
													crashed = true;
													break crashCheck;
												}
											}
										}
									}

									if (crashed) {
										// Clearing active stops the simulation. The finishing
										// block below already runs in this same frame.
										this.active = false;
										this.elapsedSeconds = (int) (System.currentTimeMillis() - this.startTime) / 1000;
										this.finishing = true;
										this.gaugeValue = this.buttonPosition[0];
										((Sprite) this.vehicles.elementAt(this.collidedA)).slot = 0;
										((Sprite) this.vehicles.elementAt(this.collidedB)).slot = 0;
										((Sprite) this.vehicles.elementAt(this.collidedA)).flagged = false;
										((Sprite) this.vehicles.elementAt(this.collidedB)).flagged = false;
										this.boostTimer = 0;
										this.frameDelay = 100L;
										this.playSound(this.randomInt(2, 4));
										this.coins++;
										this.saveRecords2();
										this.vibrateFor(500);
									}
									long sinceInput;
									// A drag ends once inputDelay (200 ms) has passed since
									// lastInputTime. launchPieces(lastKey) runs only when
									// optionFlags[3] is 1, which is the default, and isDragging is
									// cleared either way.
									if (this.isDragging && (sinceInput = System.currentTimeMillis() - this.lastInputTime) > this.inputDelay) {
										if (this.optionFlags[3] == 1) {
											this.launchPieces(this.lastKey);
										}

										this.isDragging = false;
									}
								} catch (Exception e) {
									String message = "" + e.getMessage() + " : control play";
								}
							} else if (this.fastAnim && this.messageTimer == 0) {
								this.fastAnim = false;
							}
						}

						if (!this.active && this.finishing) {
							long frameStart = System.currentTimeMillis();
							this.posterizeBackground();
							// gaugeValue starts at buttonPosition[0] (88) and falls 8 per frame:
							// 88, 80, ... 48, then it is clamped to buttonPosition[1] (44). The
							// frame that finds it equal to 44 ends finishing, so
							// posterizeBackground runs seven times.
							if (this.gaugeValue == this.buttonPosition[1]) {
								this.finishing = false;
								this.frameDelay = 150L;
							} else {
								this.frameDelay = 150L;
								long spent;
								// This keeps each frame near 150 ms by sleeping 150 minus the time
								// spent posterizing. 40 ms of work gives a 110 ms sleep, and 150
								// ms or more gives 1 ms.
								if ((spent = System.currentTimeMillis() - frameStart) < this.frameDelay) {
									this.frameDelay -= spent;
								} else {
									this.frameDelay = 1L;
								}
							}

							this.gaugeValue -= 8;
							if (this.gaugeValue < this.buttonPosition[1]) {
								this.gaugeValue = this.buttonPosition[1];
							}
						}
						break;

					default:
						break;
				}

				this.repaint();

				try {
					Thread.sleep(this.frameDelay);
				} catch (Exception ex) {
					System.out.println(ex.getMessage());

				}
			}
		}

	}

}
