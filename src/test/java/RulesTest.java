/*
 * Tests the rules beneath play by planting exact cases and checking their numbers: entries that
 * block spawning, the 5 px gap in a lane, how a crashed pair is pushed apart, how a tween ends,
 * and the layout of the record. Private methods run through Phone.call, which invokes the first
 * declared method of that name, so their int arguments are boxed by ints.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that traffic, crashes, the intro and the records rest on. */
public class RulesTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone(true);
		phone.awaitMenu();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/**
	 * Method.invoke unboxes each Integer into the matching int parameter.
	 */
	private static Integer[] ints(int[] values) {
		Integer[] boxed = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
			boxed[i] = new Integer(values[i]);
		return boxed;
	}

	@Test
	public void spawningWaitsWhileAnEntryIsTaken() throws Exception {
		phone.key(-5);
		phone.emptyRoads();
		for (int lane = 0; lane < 2; lane++) {
			// One stopped vehicle sits on each of the eight entries on its lane centre: x 5 or 171
			// for kinds 0 and 1, and y 5 or 215 for kinds 2 and 3.
			phone.plant(0, lane, 5, PlayTest.LANES[0][lane], 0, 0);
			phone.plant(1, lane, 171, PlayTest.LANES[1][lane], 0, 0);
			phone.plant(2, lane, PlayTest.LANES[2][lane], 5, 0, 0);
			phone.plant(3, lane, PlayTest.LANES[3][lane], 215, 0, 0);
		}
		// A timer of 0 leaves a batch 40 frames away, so 100 makes one due on the next frame, yet
		// none enters while every entry is taken.
		phone.set("spawnTimer", new Integer(100));
		phone.frames(1);
		assertEquals(8, phone.vehicles().size());

		// with the entries free each batch enters, and over a few batches every lane has had one
		Set lanes = new HashSet();
		// Each batch of two is tallied by kind * 2 + lane, from 0 to 7, until all eight lanes have
		// had a vehicle or 50 batches have passed.
		for (int batch = 0; batch < 50 && lanes.size() < 8; batch++) {
			phone.vehicles().removeAllElements();
			phone.set("spawnTimer", new Integer(100));
			phone.frames(1);
			assertEquals(2, phone.vehicles().size());
			for (int i = 0; i < 2; i++) {
				Sprite s = (Sprite) phone.vehicles().elementAt(i);
				assertEquals(PlayTest.LANES[s.kind][s.lane], s.kind < 2 ? s.y : s.x);
				lanes.add(new Integer(s.kind * 2 + s.lane));
			}
		}
		assertEquals(8, lanes.size());
	}

	@Test
	public void aVehicleKeepsTheGapBehindAStoppedOneInItsLane() throws Exception {
		phone.key(-5);
		phone.emptyRoads();
		// closing in on the stopped one: the move is cut short
		Sprite front = phone.plant(0, 0, 100, 130, 0, 0);
		Sprite back = phone.plant(0, 0, 78, 130, 3, 0);
		back.imageIndex = 1;
		// the same model, already overlapping it: pushed back
		Sprite sameFront = phone.plant(0, 1, 100, 116, 0, 0);
		Sprite sameBack = phone.plant(0, 1, 85, 116, 2, 0);
		phone.frames(1);
		// Both moving vehicles end with 5 px between their front edge and the stopped one's rear
		// edge, and with dx 0. back, at 78 with dx 3, is held short, and sameBack, already
		// overlapping at 85, is moved back.
		assertEquals(5, (front.x - front.width / 2) - (back.x + back.width / 2));
		assertEquals(0, back.dx);
		assertEquals(5, (sameFront.x - sameFront.width / 2) - (sameBack.x + sameBack.width / 2));
		assertEquals(0, sameBack.dx);
	}

	@Test
	public void cornerCrashPushesThePairApartAndTurnsOneVehicle() throws Exception {
		phone.key(-5);
		phone.emptyRoads();
		// the vertical reach is smaller: the pair splits along y and the eastbound one turns
		Sprite east = phone.plant(0, 0, 60, 130, 2, 0);
		Sprite south = phone.plant(2, 0, 67, 120, 0, 2);
		// separateSprites takes the two vehicles' indices in the Vector and acts at once, without
		// a frame.
		phone.call("separateSprites", ints(new int[] { 0, 1 }));
		// Each vehicle moves 2 px away from the other along y: east from 130 to 132 and south from
		// 120 to 118.
		assertEquals(132, east.y);
		assertEquals(118, south.y);
		assertTrue(east.rotated);
		assertNotNull(east.crashImage);
		assertFalse(south.rotated);

		// the horizontal reach is smaller: the pair splits along x and the southbound one turns
		phone.vehicles().removeAllElements();
		east = phone.plant(0, 0, 58, 130, 2, 0);
		south = phone.plant(2, 0, 67, 126, 0, 2);
		phone.call("separateSprites", ints(new int[] { 0, 1 }));
		// Here the split is 2 px along x: east goes from 58 to 56 and south from 67 to 69.
		assertEquals(56, east.x);
		assertEquals(69, south.x);
		assertTrue(south.rotated);
		assertFalse(east.rotated);
	}

	@Test
	public void tweenEndsOnItsEndPointAfterItsBounces() throws Exception {
		// One-row arrays leave tween 0 as the only one.
		phone.set("animStates", new int[1][6]);
		phone.set("animParams", new int[1][7]);
		phone.set("animStartTimes", new long[1][2]);
		// falls from y -10 with acceleration 2, to end at (0, 0) after one bounce
		phone.call("setTweenState", ints(new int[] { 0, 0, -10, 0, 0, 0, 2 }));
		phone.call("startTween", ints(new int[] { 0, 0, 5, 1, 0, 0, 0 }));
		int[] results = new int[4];
		for (int tick = 0; tick < 4; tick++)
			results[tick] = ((Integer) phone.call("updateTweens", new Object[0])).intValue();
		// updateTweens returns 0 for three ticks and 1 on the fourth, when tween 0 has ended with
		// its whole state row at zero.
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, results);
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0 }, ((int[][]) phone.get("animStates"))[0]);

		phone.set("animParams", new int[2][7]);
		// Swapping in two zeroed rows of animParams makes the same call return 2.
		assertEquals(new Integer(2), phone.call("updateTweens", new Object[0]));
	}

	@Test
	public void recordHoldsTheFlagsThenTheValuesAndTheBestOnlyWhenBeaten() throws Exception {
		phone.set("optionFlags", new int[] { 0, 1, 1, 0 });
		phone.set("records", new int[] { 7, 300, 2, 65, 9 });
		phone.canvas.saveRecords();
		// Each value is stored as a 4-byte int: the flags first, then the five records in order.
		assertArrayEquals(new int[] { 0, 1, 1, 0, 7, 300, 2, 65, 9 }, phone.record());

		phone.set("score", new Integer(299));
		phone.set("fastExits", new Integer(5));
		phone.set("elapsedSeconds", new Integer(10));
		phone.set("gamesPlayed", new Integer(12));
		// Score 299 is below the stored best of 300, so only the last value takes gamesPlayed, and
		// the three values after the first 7 stay as they were.
		phone.call("updateRecords", new Object[0]);
		assertArrayEquals(new int[] { 0, 1, 1, 0, 7, 300, 2, 65, 12 }, phone.record());
		phone.set("score", new Integer(301));
		// Score 301 beats it, so the best becomes 301, with fastExits 5 and elapsedSeconds 10
		// stored beside it, while the first value stays 7.
		phone.call("updateRecords", new Object[0]);
		assertArrayEquals(new int[] { 0, 1, 1, 0, 7, 301, 5, 10, 12 }, phone.record());
	}
}
