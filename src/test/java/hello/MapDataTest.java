package hello;

import static org.junit.Assert.*;

import org.junit.Test;

// The level data, read through MapData as SpriteRenderer.loadLevel reads it.
public class MapDataTest {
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
					if (x == 0 || y == 0 || x == cols - 1 || y == 12) {
						assertEquals("a wall around stage " + stage, 0, type[x][y]);
						assertTrue(data.getSecondLayer()[x][y] >= 0);
					}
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
				assertEquals("an enemy on free floor", 1, type[spawns[i]][spawns[i + 1]]);
				assertEquals(-1, object[spawns[i]][spawns[i + 1]]);
				assertTrue(spawns[i + 2] >= 0 && spawns[i + 2] <= 2);
			}
			assertEquals("enemies on stage " + stage, stage == 9 || stage == 17 || stage == 25, data.getDataLength() == 0);
		}
		assertEquals(PLAYED.length, played);
	}
}
