/*
 * Drives the running game in a windowless emulator by pressing keys on M.T and polling M's static
 * fields and the offscreen image M.I. Each test begins where the previous one left the hero, so t4
 * starts and ends on block 2_2 for t5. The waiting helpers yield or sleep while the game thread
 * changes M, and each fails after 20 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started once as the host starts it; the tests run in name order on its shared state. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * t2Walk pairs these keys with the facings 1, 3, 0 and 2 that it expects in M.ph.
	 */
	static final int UP = M.KEY_NUM2, LEFT = M.KEY_NUM4, FIVE = M.KEY_NUM5, RIGHT = M.KEY_NUM6, DOWN = M.KEY_NUM8;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Uses the system class loader, so the fields the tests read are the same M fields the
		// game writes; records are kept in memory.
		Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
				"--appclassloader", "system", "FW"});
		// The start is taken as done once hiro has loaded at width 576 and x holds its start value
		// 6.
		until("the game loop starts", () -> M.hiro != null && M.hiro.getWidth() == 576 && M.x == 6);
	}

	/**
	 * The condition is read again on each pass because the game thread changes it.
	 */
	static void until(String what, BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/**
	 * At the start this gives "2_2 x=6 y=5 x1=0 y1=0".
	 */
	static String where() {
		return M.nomlok[0] + "_" + M.nomlok[1] + " x=" + M.x + " y=" + M.y + " x1=" + M.x1 + " y1=" + M.y1;
	}

	/**
	 * Counts 60 timi per teme; walk uses it only to see that frames still advance.
	 */
	static int frame() {
		return M.teme * 60 + M.timi;
	}

	/** Holds the key until the hero stands still while frames go on, then releases it. */
	static void walk(int key) throws InterruptedException {
		M.T.keyPressed(key);
		long end = System.currentTimeMillis() + 20000;
		for (String was = ""; ; ) {
			String now = where();
			int f = frame();
			Thread.sleep(300);
			// The hero counts as blocked only when the position matches over two 300 ms samples
			// while frames move on, so a stalled game is not mistaken for a wall.
			if (now.equals(was) && now.equals(where()) && f != frame()) break;
			assertTrue("the game stopped at " + now, System.currentTimeMillis() < end);
			was = now;
		}
		M.T.keyReleased(key);
	}

	/** Holds the key until the hero has entered a row of the other parity. */
	static void toOtherRowParity(int key) throws InterruptedException {
		// The parity is taken before the key goes down, so the first change of parity ends the
		// wait.
		int p = M.y % 2;
		M.T.keyPressed(key);
		until("a row of the other parity", () -> M.y % 2 != p);
		M.T.keyReleased(key);
	}

	static int pixel(int x, int y) {
		int[] p = new int[1];
		M.I.getRGB(p, 0, 1, x, y, 1, 1);
		// Drops alpha, leaving 0xRRGGBB.
		return p[0] & 0xffffff;
	}

	/** Each slot holds the file for its position around nomlok: a wall file, or the inner file's own id. */
	static void slotsMatchFiles() throws InterruptedException {
		// The loads count as done once pod[1] is 0.
		until("the pending files load", () -> M.pod[1] == 0);
		for (int p = 0; p < 9; p++) {
			// Digit p%3 picks the column and p/3 the row around nomlok; with nomlok 2_2, p=5 gives
			// c=3, r=2.
			int c = M.nomlok[0] + p % 3 - 1, r = M.nomlok[1] + p / 3 - 1;
			// mapmap is 1-based; in the first cell, element 1 equal to 1 marks a wall and element
			// 3 holds the id.
			int[] cell = M.map[M.mapmap[p] - 1][0][0];
			// Ids are (r-1)*3+c inside columns and rows 1..3, so block 3_2 expects id 6.
			boolean wall = c == 0 || c == 4 || r == 0 || r == 4;
			assertEquals("file in position " + (p + 1), wall ? "wall" : "id " + ((r - 1) * 3 + c),
					cell[1] == 1 ? "wall" : "id " + cell[3]);
		}
	}

	@Test
	public void t1Start() throws Exception {
		assertEquals("2_2 x=6 y=5 x1=0 y1=0", where());
		for (int p = 0; p < 9; p++) assertEquals(p + 1, M.mapmap[p]);
		// Polled, because the game thread draws these pixels.
		until("the hero frame at (75,85)", () -> pixel(120, 130) == 0xd02020);
		until("floor tile 1", () -> pixel(230, 310) == 0x40a040);
		until("tile 2 under 3_2's object", () -> pixel(200, 70) == 0xc0a060);
		until("object 6 at its anchor", () -> pixel(160, 50) == 0x007887 && pixel(160, 49) == 0x40a040);
		M.loadobj(10);
		// loadobj(10) fills obj[9], one index lower.
		assertEquals("a three-digit anchor", 123, M.obj[9].x);
	}

	@Test
	public void t2Walk() throws Exception {
		int[][] keyFace = {{UP, 1}, {LEFT, 3}, {RIGHT, 0}, {DOWN, 2}};
		for (int[] kf : keyFace) {
			// Position on a 60-by-20 scale, less the x1 and y1 offsets.
			int key = kf[0], face = kf[1], x = M.x * 60 - M.x1, y = M.y * 20 - M.y1;
			M.T.keyPressed(key);
			until("walking frames 0..3", () -> M.ph == face && M.mpah == 4 && M.mah[0] == 0 && M.mah[3] == 3);
			until("a step towards " + key, () -> key == UP ? M.y * 20 - M.y1 < y : key == DOWN ? M.y * 20 - M.y1 > y
					: key == LEFT ? M.x * 60 - M.x1 < x : M.x * 60 - M.x1 > x);
			M.T.keyReleased(key);
			// Releasing the key drops back to the single standing frame 3.
			until("the standing frame 3", () -> M.mpah == 1 && M.mah[0] == 3 && M.pah == 1);
		}
	}

	@Test
	public void t3Key5() throws Exception {
		M.T.keyPressed(FIVE);
		until("frames 3..5", () -> M.mpah == 3 && M.mah[0] == 3 && M.mah[1] == 4 && M.mah[2] == 5);
		until("the last of them", () -> M.pah == 3);
		M.T.keyReleased(FIVE);
		until("the standing frame 3", () -> M.mpah == 1 && M.pah == 1);
	}

	@Test
	public void t4NextScreen() throws Exception {
		int[][] keyDelta = {{RIGHT, 1, 0}, {LEFT, -1, 0}, {UP, 0, -1}, {DOWN, 0, 1}};
		for (int[] kd : keyDelta) {
			int c = M.nomlok[0] + kd[1], r = M.nomlok[1] + kd[2];
			M.T.keyPressed(kd[0]);
			until("the block recentres on " + c + "_" + r, () -> M.nomlok[0] == c && M.nomlok[1] == r);
			// Speed is 3 while the new files load and returns to 2 once they have loaded.
			until("speed 3 while the new files load", () -> M.v == 3);
			M.T.keyReleased(kd[0]);
			slotsMatchFiles();
			until("speed 2 once loaded", () -> M.v == 2);
		}
	}

	@Test
	public void t5Walls() throws Exception {
		// Starting from 2_2, each walk stops at the outer blocks 1 or 3 with x at 1 or 6 and y at
		// 1 or 20.
		walk(LEFT);
		assertTrue(where(), M.nomlok[0] == 1 && M.x == 1);
		walk(UP);
		assertTrue(where(), M.nomlok[1] == 1 && M.y == 1);
		walk(RIGHT);
		assertTrue(where(), M.nomlok[0] == 3 && M.x == 6);
		walk(DOWN);
		assertTrue(where(), M.nomlok[1] == 3 && M.y == 20);
		slotsMatchFiles();
	}

	@Test
	public void t6WallsOnEvenAndOddRows() throws Exception {
		// Repeats the side walls once from a row of each parity.
		for (int n = 0; n < 2; n++) {
			toOtherRowParity(UP);
			walk(LEFT);
			assertTrue(where(), M.nomlok[0] == 1 && M.x == 1);
			walk(RIGHT);
			assertTrue(where(), M.nomlok[0] == 3 && M.x == 6);
		}
	}

	@Test
	public void t7Leave() throws Exception {
		// destroyApp calls notifyDestroyed, after which the bridge holds no context for the
		// MIDlet.
		FW.fw.destroyApp(true);
		assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(FW.fw));
	}
}
