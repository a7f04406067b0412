/*
 * Reads every stage record of the level data and checks its shape: the record count, the layer
 * frame heights, enemy records in threes, and for each stage in PLAYED a walled grid of 13 rows
 * and 11 to 19 columns with one start on floor and enemies on free floor. A second test loads a
 * separate copy of MapData whose resource streams give at most 64 bytes a read. That copy must
 * produce the same header and layers for all 25 stages.
 */
package hello;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

// The level data, read through MapData as SpriteRenderer.loadLevel reads it.
public class MapDataTest {
	/**
	 * Must be ascending and within 1 to 25: the loop walks it with one index that moves only on a
	 * match, and the last assert fails if any entry was skipped.
	 */
	private static final int[] PLAYED = { 1, 2, 3, 5, 6, 9, 10, 11, 12, 14, 17, 18, 19, 20, 22, 25 };

	@Test
	public void everyRecordLoadsAndEachPlayedStageHasItsWallsStartAndEnemies() {
		final MapData data = new MapData();
		assertEquals(25, data.count);
		for (int i = 0; i < 23; ++i) {
			assertTrue("lay2.png frame height " + i, data.getLayerSizes()[i] > 0);
		}
		int played = 0;
		for (int stage = 1; stage <= 25; ++stage) {
			data.setCurrent(stage);
			data.loadData();
			// The header holds (column, row, type) records, so its length is a multiple of 3.
			assertEquals(0, data.getDataLength() % 3);
			if (played == PLAYED.length || PLAYED[played] != stage) {
				continue;
			}
			++played;
			final int cols = data.columns;
			assertTrue("stage " + stage, cols >= 11 && cols <= 19 && data.rows == 13);
			final byte[][] type = data.getThirdLayer();
			final byte[][] object = data.getFourthLayer();
			int starts = 0;
			for (int x = 0; x < cols; ++x) {
				for (int y = 0; y < 13; ++y) {
					// Border cells must be type 0 and must not be negative in the second layer.
					if (x == 0 || y == 0 || x == cols - 1 || y == 12) {
						assertEquals("a wall around stage " + stage, 0, type[x][y]);
						assertTrue(data.getSecondLayer()[x][y] >= 0);
					}
					// Object 29 marks the start, which must stand on type-1 floor.
					if (object[x][y] == 29) {
						++starts;
						assertEquals(1, type[x][y]);
					}
				}
			}
			// loadLevel sets the start of stages 9, 17 and 18 itself
			assertEquals("the start of stage " + stage, stage == 9 || stage == 17 || stage == 18 ? 0 : 1, starts);
			final byte[] spawns = data.getHeaderBytes();
			for (int i = 0; i < data.getDataLength(); i += 3) {
				// A record's first two bytes index the third and fourth layers and must hit type 1
				// with no object (-1); its third byte is 0, 1 or 2.
				assertEquals("an enemy on free floor", 1, type[spawns[i]][spawns[i + 1]]);
				assertEquals(-1, object[spawns[i]][spawns[i + 1]]);
				assertTrue(spawns[i + 2] >= 0 && spawns[i + 2] <= 2);
			}
			// Only stages 9, 17 and 25 have no enemy records.
			assertEquals("enemies on stage " + stage, stage == 9 || stage == 17 || stage == 25, data.getDataLength() == 0);
		}
		assertEquals(PLAYED.length, played);
	}

	// Loads MapData anew and hands it its files in pieces of at most 64 bytes a read, as a packed file may.
	private static class PieceLoader extends ClassLoader {
		PieceLoader() {
			super(MapDataTest.class.getClassLoader());
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only hello.MapData is defined here from its class bytes; other names go to the
			// parent, so the copy still links to the shared hello classes.
			if (!name.equals("hello.MapData")) {
				return super.loadClass(name, resolve);
			}
			try {
				final InputStream in = getParent().getResourceAsStream("hello/MapData.class");
				final byte[] code = new byte[in.available()];
				new java.io.DataInputStream(in).readFully(code);
				return defineClass(name, code, 0, code.length);
			}
			catch (IOException ex) {
				throw new ClassNotFoundException(name, ex);
			}
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(getParent().getResourceAsStream(name)) {
				// Caps each bulk read at 64 bytes, and FilterInputStream.read(byte[]) goes through
				// here too. Code that expects one read to fill its buffer would then read
				// different data, and the second test would see it.
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 64));
				}
			};
		}
	}

	@Test
	public void aStreamThatReadsInPiecesLoadsTheSameStages() throws Exception {
		// The copy is a different class from MapData, so casting it would throw
		// ClassCastException; its methods are called by reflection instead.
		final Class<?> type = new PieceLoader().loadClass("hello.MapData");
		final Object pieces = type.newInstance();
		final MapData data = new MapData();
		for (int stage = 1; stage <= 25; ++stage) {
			data.setCurrent(stage);
			data.loadData();
			type.getMethod("setCurrent", int.class).invoke(pieces, stage);
			type.getMethod("loadData").invoke(pieces);
			// For every stage the header and then the four layers must match between the normal
			// read and the piecewise one.
			assertArrayEquals(data.getHeaderBytes(), (byte[]) type.getMethod("getHeaderBytes").invoke(pieces));
			for (String layer : new String[] { "getFirstLayer", "getSecondLayer", "getThirdLayer", "getFourthLayer" }) {
				final byte[][] read = (byte[][]) type.getMethod(layer).invoke(pieces);
				assertArrayEquals("stage " + stage + " " + layer, (byte[][]) MapData.class.getMethod(layer).invoke(data), read);
			}
		}
	}
}
