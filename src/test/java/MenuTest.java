/*
 * Drives the intro and the main menu by passing key codes straight to the canvas's keyPressed and
 * reading its private fields through Phone. Each screen is checked by its screenState number. Each
 * test starts on an emptied record store, and the options test restarts on the same store to see
 * its saved flags read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/** The intro, the main menu and the screens it opens, driven by the phone's keys. */
public class MenuTest {
	private Phone phone;

	/**
	 * Runs even after a failed assertion; Phone.stop waits 300 ms after destroyApp so the old loop
	 * has run out before the next test starts another MIDlet.
	 */
	@After
	public void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void introLeadsToTheMenu() throws Exception {
		phone = new Phone(true);
		assertEquals(0, phone.getInt("screenState"));
		assertEquals(new Integer(1), phone.await("screenState", new Integer(1)));
		// the intro's last step goes on after the screen changes
		phone.freeze();
		assertEquals(4, phone.getInt("introStep"));
	}

	@Test
	public void menuMovesAndOpensEachItemAndExitSaves() throws Exception {
		phone = new Phone(true);
		// Keys sent before introStep reaches 4 could be undone, since that last intro step resets
		// the menu's fields.
		phone.awaitMenu();
		// With the cursor on item 0, a -3 press leaves it there, so the menu does not wrap
		// backwards.
		phone.key(-3);
		assertEquals(0, phone.getInt("currentIndex"));
		phone.key(-5);
		assertEquals(2, phone.getInt("screenState"));
		// back through the pause menu's quit dialog
		phone.key(-7);
		phone.key(-2);
		phone.key(-2);
		phone.key(-5);
		phone.key(-5);
		assertEquals(1, phone.getInt("screenState"));
		// The screenState opened by items 1 to 4 in turn; each is left with -7, and the menu
		// returns on the loop's time, hence the await.
		int[] screens = { 3, 4, 6, 5 };
		for (int item = 1; item <= 4; item++) {
			phone.key(-4);
			assertEquals(item, phone.getInt("currentIndex"));
			phone.key(-5);
			assertEquals(screens[item - 1], phone.getInt("screenState"));
			phone.key(-7);
			assertEquals(new Integer(1), phone.await("screenState", new Integer(1)));
		}
		assertEquals(2, phone.getInt("baseIndex"));
		phone.key(-4);
		phone.key(-4);
		assertEquals(5, phone.getInt("currentIndex"));
		phone.key(-5);
		// Exit drops the MIDlet's canvas, clears the static running flag and saves nine ints: the
		// four option flags, then the five values.
		assertNull(phone.midlet.canvas);
		assertFalse(GameCanvas.running);
		assertEquals(9, phone.record().length);
	}

	@Test
	public void optionRowsChangeAndAreReadByTheNextStart() throws Exception {
		phone = new Phone(true);
		phone.awaitMenu();
		phone.key(-4);
		phone.key(-5);
		assertEquals(3, phone.getInt("screenState"));
		phone.key(-1);
		assertEquals(4, phone.getInt("cursorRow"));
		phone.key(-5);
		phone.key(-1);
		phone.key(-3);
		phone.key(-1);
		phone.key(-4);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, (int[]) phone.get("optionFlags"));
		phone.key(-1);
		phone.key(-5);
		phone.key(-1);
		phone.key(-5);
		// The two -5 presses after -1 moves set flags 2 and 3, which item 5's exit then writes to
		// the store.
		assertArrayEquals(new int[] { 0, 0, 1, 1 }, (int[]) phone.get("optionFlags"));
		phone.key(-7);
		assertEquals(new Integer(1), phone.await("screenState", new Integer(1)));
		for (int i = 0; i < 4; i++)
			phone.key(-4);
		phone.key(-5);
		phone.stop();
		// Phone(false) keeps target/home, so the new canvas starts from the flags that exit saved.
		phone = new Phone(false);
		assertArrayEquals(new int[] { 0, 0, 1, 1 }, (int[]) phone.get("optionFlags"));
	}

	@Test
	public void helpPagesTurnAndStopAtTheEnds() throws Exception {
		phone = new Phone(true);
		phone.awaitMenu();
		phone.key(-4);
		phone.key(-4);
		phone.key(-5);
		assertEquals(4, phone.getInt("screenState"));
		phone.key(-3);
		assertEquals(0, phone.getInt("helpPage"));
		for (int i = 0; i < 4; i++)
			phone.key(-4);
		// Neither -3 on page 0 nor -4 on page 3 moves the page, so help runs from 0 to 3 without
		// wrapping; -5 leaves it.
		assertEquals(3, phone.getInt("helpPage"));
		phone.key(-3);
		assertEquals(2, phone.getInt("helpPage"));
		phone.key(-5);
		assertEquals(new Integer(1), phone.await("screenState", new Integer(1)));
	}
}
