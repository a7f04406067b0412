/*
 * Mutable cell column and row, filled in place by Player.toTile and read right after.
 */
package hello;

public class TilePoint
{

    public TilePoint()
    {
        tileX = 0;
        tileY = 0;
    }

    public int tileX;
    public int tileY;
}
