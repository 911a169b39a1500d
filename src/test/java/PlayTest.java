/*
 * Plays real games through Phone after starting one from the menu with a seeded random. Most tests
 * freeze the loop with emptyRoads and plant vehicles of their own. They then either press keys,
 * which act on the frozen state at once, or let a counted number of frames run, so the positions
 * and speeds they assert are exact. The rest watch the live loop by polling with time limits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A game from the menu's first item: traffic, keys, queues, crash, pause menu, touch, hiding. */
public class PlayTest {
	/** Lane centres of each kind, lane 0 then lane 1: y for kinds 0 and 1, x for 2 and 3. */
	static final int[][] LANES = { { 130, 116 }, { 88, 102 }, { 67, 81 }, { 109, 95 } };

	private Phone phone;

	@Before
	public void play() throws Exception {
		phone = new Phone(true);
		phone.awaitMenu();
		// with this seed the first vehicle crosses before any crash
		phone.set("random", new Random(4));
		// -5 on the menu's first item starts the game, screen 2.
		phone.key(-5);
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void vehiclesEnterOnAllFourRoadsInTheirLanesAndCrossingScores() throws Exception {
		Set kinds = new HashSet();
		long end = System.currentTimeMillis() + 20000;
		while ((kinds.size() < 4 || phone.getInt("score") == 0) && System.currentTimeMillis() < end) {
			// The loop thread adds and removes vehicles meanwhile, so each pass walks a copy of
			// the Vector.
			Vector vehicles = (Vector) phone.vehicles().clone();
			for (int i = 0; i < vehicles.size(); i++) {
				Sprite s = (Sprite) vehicles.elementAt(i);
				// Each vehicle keeps its lane centre on the axis it does not travel along: a kind
				// 0 vehicle in lane 0 must hold y 130, and a kind 2 vehicle in lane 1 must hold x
				// 81.
				assertEquals(LANES[s.kind][s.lane], s.kind < 2 ? s.y : s.x);
				kinds.add(new Integer(s.kind));
			}
			Thread.sleep(20);
		}
		assertEquals(4, kinds.size());
		assertTrue(phone.getInt("score") > 0);
		// The game is still active, so with seed 4 nothing has crashed by the first score.
		assertTrue(((Boolean) phone.get("active")).booleanValue());
	}

	@Test
	public void directionKeysStopAndLaunchInBothSchemesAndSwapTurnsThem() throws Exception {
		// With the loop frozen, each key press acts only on the planted vehicles and is checked
		// straight after it.
		phone.emptyRoads();
		int[] flags = (int[]) phone.get("optionFlags");
		flags[3] = 0;
		Sprite past = phone.plant(0, 0, 80, 130, 2, 0);
		Sprite near = phone.plant(0, 1, 40, 116, 2, 0);
		Sprite far = phone.plant(0, 0, 10, 130, 2, 0);
		// Only near stops, though far shares its road at x 10 and past is ahead of it at x 80.
		phone.key(-4);
		assertEquals(0, near.dx);
		assertEquals(2, far.dx);
		assertEquals(2, past.dx);
		phone.key(-4);
		// A second press on the stopped vehicle launches it at dx 20 and sets launched.
		assertEquals(20, near.dx);
		assertTrue(near.launched);

		// With flags[3] set, the -3 presses leave west stopped, and its launch at -20 only shows
		// once frames have run.
		flags[3] = 1;
		Sprite west = phone.plant(1, 0, 140, 88, -2, 0);
		phone.key(-3);
		phone.key(-3);
		assertEquals(0, west.dx);
		phone.key(-3);
		assertEquals(0, west.dx);
		phone.frames(6);
		assertEquals(-20, west.dx);

		// flags[2] swaps the keys, so -3 now stops a kind 0 vehicle moving with dx 2.
		flags[2] = 1;
		flags[3] = 0;
		Sprite east = phone.plant(0, 1, 30, 116, 2, 0);
		phone.key(-3);
		assertEquals(0, east.dx);
	}

	@Test
	public void stoppedQueueHonksMovesOnAndTheVehicleBehindFollows() throws Exception {
		phone.emptyRoads();
		Sprite front = phone.plant(0, 0, 50, 130, 0, 0);
		// another model six pixels behind: in the queue, but not pinned to the front
		Sprite back = phone.plant(0, 0, 26, 130, 0, 0);
		back.imageIndex = 1;
		// One frame sets front waiting with a wait of 4 to 11 whole seconds, while back is left
		// unflagged.
		phone.frames(1);
		assertTrue(front.waiting);
		assertFalse(back.waiting);
		assertTrue(front.waitSeconds >= 4 && front.waitSeconds < 12);
		// the last second of the wait honks
		front.waitStart = System.currentTimeMillis() - (front.waitSeconds - 1) * 1000L - 200;
		phone.thaw();
		long end = System.currentTimeMillis() + 3000;
		// The loop is running again, so front's restart is polled for up to three seconds.
		while (front.dx == 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		phone.frames(3);
		assertTrue(front.animCounter > 0);
		assertEquals(2, front.dx);
		// its queue has been started, so it is no longer taken as the leader
		assertFalse(front.moving);
		// back now moves at the same dx 2 as the front it follows.
		assertEquals(2, back.dx);
	}

	@Test
	public void crashEndsTheGameSavesAndAKeyShowsTheSummary() throws Exception {
		phone.emptyRoads();
		int gamesPlayed = phone.getInt("gamesPlayed");
		phone.set("score", new Integer(3));
		// A kind 0 and a kind 2 vehicle overlap at the crossing after one frame. Score 3 is set
		// first so that the saved best shows it.
		phone.plant(0, 0, 70, 130, 2, 0);
		phone.plant(2, 0, 67, 120, 0, 2);
		phone.frames(1);
		assertFalse(((Boolean) phone.get("active")).booleanValue());
		assertEquals(69, phone.getInt("crashX"));
		assertEquals(126, phone.getInt("crashY"));
		assertEquals(gamesPlayed + 1, phone.getInt("gamesPlayed"));
		int[] record = phone.record();
		// After the four option flags, record[5] holds the best score and record[8] the games
		// played.
		assertEquals(3, record[5]);
		assertEquals(gamesPlayed + 1, record[8]);
		phone.thaw();
		phone.await("finishing", Boolean.FALSE);
		assertEquals(44, phone.getInt("litRadius"));
		assertEquals(new Integer(8), phone.await("explosionFrame", new Integer(8)));
		// Keys are pressed only once explosionFrame reaches 8. -5 then opens the summary, screen
		// 7, and another -5 returns to the menu.
		phone.key(-5);
		assertEquals(7, phone.getInt("screenState"));
		phone.key(-5);
		assertEquals(new Integer(1), phone.await("screenState", new Integer(1)));
	}

	@Test
	public void pauseMenuResumesOpensOptionsAndQuits() throws Exception {
		// -7 toggles the pause menu; with it open, -5 on its first item closes it and play goes
		// on.
		phone.key(-7);
		assertTrue(((Boolean) phone.get("pauseMenuOpen")).booleanValue());
		phone.key(-7);
		assertFalse(((Boolean) phone.get("pauseMenuOpen")).booleanValue());
		phone.key(-7);
		phone.key(-5);
		assertFalse(((Boolean) phone.get("pauseMenuOpen")).booleanValue());

		phone.key(-7);
		// -2 moves to the second item, which opens the options screen 3; leaving that screen with
		// -7 returns to screen 2 with the pause menu still open.
		phone.key(-2);
		phone.key(-5);
		assertEquals(3, phone.getInt("screenState"));
		phone.key(-7);
		assertEquals(new Integer(2), phone.await("screenState", new Integer(2)));
		assertTrue(((Boolean) phone.get("pauseMenuOpen")).booleanValue());

		// The third item opens the quit dialog, screen 8. -4 then -5 goes back to the game, still
		// active. -5 alone, with the cursor still on that item, quits to the menu and saves the
		// score as best.
		phone.key(-2);
		phone.key(-5);
		assertEquals(8, phone.getInt("screenState"));
		phone.key(-4);
		phone.key(-5);
		assertEquals(2, phone.getInt("screenState"));
		assertTrue(((Boolean) phone.get("active")).booleanValue());

		phone.key(-5);
		assertEquals(8, phone.getInt("screenState"));
		phone.set("score", new Integer(5));
		phone.key(-5);
		assertEquals(1, phone.getInt("screenState"));
		assertEquals(5, phone.record()[5]);
	}

	@Test
	public void touchStopsAVehicleAndASwipeAlongItsRoadLaunchesIt() throws Exception {
		phone.emptyRoads();
		Sprite south = phone.plant(2, 0, 67, 40, 0, 2);
		// A press on the vehicle's centre marks it touched and stops it. Releasing 60 px further
		// along y, the way it was going, launches it.
		phone.canvas.pointerPressed(67, 40);
		assertTrue(south.touched);
		assertEquals(0, south.dy);
		Thread.sleep(100);
		phone.canvas.pointerReleased(67, 100);
		assertFalse(south.touched);
		assertTrue(south.dy > 0);
		assertTrue(south.moving);

		// north moves with dy -2, so a 20 px drag toward larger y runs against it and leaves it
		// stopped.
		Sprite north = phone.plant(3, 0, 109, 180, 0, -2);
		phone.canvas.pointerPressed(109, 180);
		Thread.sleep(100);
		phone.canvas.pointerReleased(109, 200);
		assertEquals(0, north.dy);
	}

	@Test
	public void hiddenGameDoesNoWorkUntilShownEvenWithSoundOff() throws Exception {
		((int[]) phone.get("optionFlags"))[0] = 0;
		phone.set("player", null);
		// Showing a Form hides the canvas. After 300 ms to settle, the counter must not move for
		// 500 ms, and it must move again once the canvas is current.
		TrafficJam.display.setCurrent(new Form("call"));
		Thread.sleep(300);
		int frame = phone.getInt("frameCounter");
		Thread.sleep(500);
		assertEquals(frame, phone.getInt("frameCounter"));
		TrafficJam.display.setCurrent(phone.canvas);
		Thread.sleep(500);
		assertTrue(phone.getInt("frameCounter") > frame);
	}
}
