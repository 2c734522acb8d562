/*
 * Integer tile arithmetic: how many tiles cover a length, the pixel bounds of one tile, and the
 * range of tile indices around a visible area.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class TileUtils
{

    static final boolean VALIDATE_INPUTS = false;

    public static int getTileCount(int total, int tileSize)
    {
        // Ceiling division: 1000 with 256 gives 3 plus 1 = 4, while 1024 gives exactly 4.
        return total / tileSize + (total % tileSize == 0 ? 0 : 1);
    }

    public static void getTileBounds(@NonNull Rect result,
                                     int tileSize, int x, int y,
                                     int pixelTotalWidth, int pixelTotalHeight)
    {
        // The last tile is clamped to the final pixel index: x = 3, tile size 256 and width 1000
        // give 768 to 999.
        result.set(x * tileSize, y * tileSize,
                Math.min(pixelTotalWidth - 1, (x + 1) * tileSize),
                Math.min(pixelTotalHeight - 1, (y + 1) * tileSize));
    }

    public static void getTileBounds(@NonNull RectF result,
                                     int tileSize, int x, int y,
                                     int pixelTotalWidth, int pixelTotalHeight)
    {
        result.set(x * tileSize, y * tileSize,
                Math.min(pixelTotalWidth - 1, (x + 1) * tileSize),
                Math.min(pixelTotalHeight - 1, (y + 1) * tileSize));
    }

    /**
     * The maxima clamp at totalWidth - 1 and totalHeight - 1, so those two values are tile counts.
     * A visible left of 600 with tile size 256 gives round(2.34) - 1 = 1.
     */
    public static void getTileRect(@NonNull Rect result, @NonNull final RectF visibleBounds, final int tileSize, final int totalWidth, final int totalHeight)
    {
        // Visible tile range, widened by one tile on each side and clamped to the grid.
        result.set(Math.max(0, Math.round(visibleBounds.left / tileSize) - 1),
                Math.max(0, Math.round(visibleBounds.top / tileSize) - 1),
                Math.min(totalWidth - 1, Math.round(visibleBounds.right / tileSize) + 1),
                Math.min(totalHeight - 1, Math.round(visibleBounds.bottom / tileSize) + 1));
    }
}
