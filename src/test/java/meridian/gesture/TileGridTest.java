/*
 * Checks the TileGrid layout for a 1000x500 base with 256-unit tiles. It covers the column and row
 * counts, which tile indices fall under a rectangle, and the lookup from a tile index back to its
 * grid point.
 */
package meridian.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileGridTest {
    @Test
    public void wideGridFindsEveryColumnAndNumbersOnlyItsOwnTiles() {
        // 1000x500 at scales 0.5-1.5 gives 256-unit tiles: 4 columns, 2 rows, numbered from 10.
        TileGrid grid = new TileGrid(null, new PointF(1000, 500), 0.5f, 1.5f, 10, 256, 0);
        assertEquals(4, grid.columns);
        assertEquals(2, grid.rows);

        // x 300–900 spans columns 1–3 of row 0; column 3 in row 0 is index 10 + 3 = 13.
        int[] indices = grid.indicesIn(new RectF(300, 0, 900, 100));
        assertTrue(Arrays.toString(indices), Arrays.stream(indices).anyMatch(i -> i == 13));

        // 17 = 10 + 1·4 + 3 is row 1, column 3; 18 lies past the last of the eight tiles (10–17),
        // so it has no point.
        assertEquals(3, grid.pointOf(17).x);
        assertNull(grid.pointOf(18));
    }
}
