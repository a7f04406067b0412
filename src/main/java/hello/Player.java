/*
 * Tracks the player on a grid of 16-pixel cells: pixel position, facing, walk animation, health,
 * hit protection, shake and a small inventory. Each updateMovement call advances one tick; it
 * turns the held directions into one step through the canMove checks, which read tileMap,
 * solidMap, bombCells and the enemy table, and drawSprite renders from the same state. The map,
 * enemy, item and effect fields have no initializer, so they must be assigned before movement,
 * drawing or inventory calls. tilePos and tileValue are scratch state overwritten by nearly every
 * check. The object starts paused, so updateMovement does nothing beyond death handling until
 * resume is called.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player
{
    private final static int SCREEN_WIDTH = 176;
    private final static int SCREEN_HEIGHT = 208;
    private final static int TILE_PORTAL = 19;
    private final static int TILE_STAIRS = 13;
    private final static byte DIR_LEFT = 1;
    private final static byte DIR_RIGHT = 2;
    private final static byte DIR_UP = 3;
    private final static byte DIR_DOWN = 4;
    private final static int FRAME_IDLE = 0;
    private final static int FRAME_WALK_1 = 1;
    private final static int FRAME_WALK_2 = 2;
    private final static int FRAME_WALK_3 = 3;
    private final static int FRAME_WALK_4 = 4;
    private final static int FRAME_HURT = 5;
    private final static int FRAME_CLIMB = 6;
    private final static int TILE_CENTER = 8;
    private final static int TILE_HALF = 8;
    private final static int MODE_NORMAL = 0;
    private final static int MODE_ALT = 1;
    /**
     * Frames are 22 pixels wide; drawSprite subtracts half of this, 11, from playerX so the frame
     * is centred on the player.
     */
    private final static int FRAME_WIDTH = 22;

    /**
     * Scratch field: isPlainTile and each canMove check leave the last tile value they read here,
     * so its content depends on which check ran last and where it returned.
     */
    public byte tileValue;
    /**
     * Scratch copy of the target cell's bombCells entry, written only once a canMove check gets
     * past its early returns.
     */
    public byte bombValue;
    /**
     * Shared output of toTile; callers read tileX and tileY right after calling it, and the next
     * toTile call overwrites them.
     */
    public TilePoint tilePos = new TilePoint();
    public Image playerImage = null;
    /**
     * Pixel position; a column centre is tileX * 16 + 8, and playerX >> 4 maps back to the column.
     */
    public int playerX = 24;
    /**
     * placeAt puts this 6 pixels into the row, while the movement code aligns it to tileY * 16 +
     * xOffset.
     */
    public int playerY = 30;
    /**
     * Only ever added to y values: rows are aligned to tileY * 16 + xOffset, which is the row
     * centre at its value of 8.
     */
    public int xOffset = 8;
    /**
     * Pixels moved per tick; it also sets the walk animation pace through the step counter.
     */
    public byte moveSpeed = 2;

    /**
     * Sets stateCode to 2 and loads the sprite sheet; loadImage already catches its own errors and
     * returns null, so a missing file leaves playerImage null rather than reaching this catch.
     */
    public Player()
    {
        stateCode = 2;
        try
        {
            playerImage = ImageLoader.loadImage("player.png");
            System.gc();
        }
        catch (Exception exception)
        {
            System.out.println(exception.toString());
        }
    }

    /**
     * Puts the player on cell (tileX, tileY) at pixel (tileX * 16 + 8, tileY * 16 + 6), e.g. cell
     * (3, 5) gives (56, 86), and clears death, walk and shake state. A full reset also empties the
     * inventory and restores speed 2, mode 1, power 1 and health 80 with 60 ticks of hit
     * protection; otherwise protection drops to 0.
     */
    public void placeAt(int tileX, int tileY, boolean fullReset)
    {
        playerX = tileX * 16 + 8;
        playerY = tileY * 16 + 6;
        xOffset = 8;
        deathTimer = 0;
        walkFrame = 0;
        stepCounter = 0;
        spriteRow = 0;
        if (fullReset)
        {
            itemCount[0] = 0;
            moveSpeed = 2;
            mode = 1;
            powerLevel = 1;
            health = 80;
            hitCooldown = 60;
        } else
        {
            hitCooldown = 0;
        }
        shakeTimer = 0;
    }

    /**
     * Draws with the frame's horizontal centre at playerX - cameraX and its bottom 4 pixels below
     * playerY. The frame index walkFrame + spriteRow uses 0–3, 4–7, 8–11 and 12–15 while stepping
     * down, up, left and right, and 16–19 while standing.
     */
    public final void drawSprite(Graphics g, int cameraX)
    {
        // deathTimer starts at 1 and counts up each tick, so the first death stage shows for 59
        // ticks, the second for 15, and the third is then held.
        if (deathTimer > 0)
        {
            // death animation frames
            if (deathTimer < 60)
            {
                SpriteRenderer.drawClipped(g, playerImage, (playerX - (FRAME_WIDTH/2)) + shakeOffset - cameraX, (playerY + 4) - 33, 439, 0, 463, 33);
                return;
            }
            if (deathTimer < 75)
            {
                SpriteRenderer.drawClipped(g, playerImage, (playerX - (FRAME_WIDTH/2)) + shakeOffset - cameraX, (playerY + 4) - 33, 463, 0, 485, 33);
                return;
            }
            SpriteRenderer.drawClipped(g, playerImage, (playerX - (FRAME_WIDTH/2)) + shakeOffset - cameraX, (playerY + 4) - 33, 485, 0, 515, 33);
            return;
        }
        if (shakeTimer > 0)
        {
            // Amplitude fades with the timer: 90 >> 4 gives 5, 40 >> 4 gives 2, and anything below
            // 16 gives 0; the cap of 5 only matters for timers of 96 or more.
            shakeAmplitude = (byte)(shakeTimer >> 4);
            if (shakeAmplitude > 5)
                shakeAmplitude = 5;
            // The sign follows the timer's parity, so the sprite jumps between -amplitude and
            // +amplitude on alternate ticks.
            if ((shakeTimer & 1) == 0)
                shakeOffset = (byte)-shakeAmplitude;
            else
                shakeOffset = shakeAmplitude;
        } else
        {
            // blink while invulnerable
            if (hitCooldown > 0 && (hitCooldown & 1) == 1)
                return;
            // Cleared here so an offset left from an earlier shake does not shift the sprite; a
            // blinked-out tick returns before this line and keeps the old value.
            shakeOffset = 0;
        }
        // The sprite is not drawn at all while the player stands on a cell whose solidMap value is
        // 4.
        if (onTriggerTile())
            return;
        // On a tile of value 13 the same frame index selects the source column, but only its top
        // 17 rows are drawn, ending at playerY, so the lower part of the frame is hidden.
        if (tileMap[playerX >> 4][playerY >> 4] == 13)
        {
            SpriteRenderer.drawClipped(g, playerImage, (playerX - (FRAME_WIDTH/2)) + shakeOffset - cameraX, playerY - 17, (walkFrame + spriteRow) * FRAME_WIDTH, 0, (walkFrame + spriteRow + 1) * FRAME_WIDTH, 17);
            return;
        }
        SpriteRenderer.drawFrame(g, playerImage, (playerX - (FRAME_WIDTH/2)) + shakeOffset - cameraX, (playerY + 4) - 33, 22, 33, walkFrame + spriteRow);
    }

    /**
     * Converts pixel coordinates to cell indices in tilePos, shifting by 4 for 16-pixel cells and
     * dividing otherwise; e.g. (56, 86) with 16 by 16 gives (3, 5).
     */
    public void toTile(int x, int y, int tileWidth, int tileHeight)
    {
        if (tileWidth == 16)
            tilePos.tileX = x >> 4;
        else
            tilePos.tileX = x / tileWidth;
        if (tileHeight == 16)
            tilePos.tileY = y >> 4;
        else
            tilePos.tileY = y / tileHeight;
    }

    /**
     * True when the cell under the player's pixel position has solidMap value 4; such cells are
     * always enterable in the canMove checks, hide the sprite, and fire the effect pool in
     * updateMovement.
     */
    public boolean onTriggerTile()
    {
        if (solidMap[playerX >> 4][playerY >> 4] == 4)
            return true;
        return false;
    }

    /**
     * Appends id i to the next free slot and returns true, or returns false with no change when i
     * is outside 1–8, all 10 slots are used, or the id is already held. Only id 4 also gets a
     * second value, 3; other ids write just the first byte.
     */
    public boolean addItem(int i)
    {
        if (i <= 0 || i > 8)
            return false;
        if (itemCount[0] >= 10)
            return false;
        if (findItem(i) > -1)
            return false;
        
        switch (i)
        {
		case 4:
			itemSlots[itemCount[0]][0] = (byte)i;
			itemSlots[itemCount[0]][1] = 3;
			break;

		default:
			itemSlots[itemCount[0]][0] = (byte)i;
			break;
        }
        itemCount[0]++;
        return true;
    }

    /**
     * Removes by slot index, not item id, shifting both bytes of every later slot down one so
     * order is kept; e.g. ids [2, 5, 7] with i = 0 become [5, 7] and the count drops to 2. Indexes
     * at or past the count are ignored.
     */
    public void removeItem(int i)
    {
        if (i >= itemCount[0])
            return;
        if (i != itemCount[0] - 1)
        {
            for (int j = i; j < itemCount[0] - 1; j++)
            {
                for (int k = 0; k < 2; k++)
                    itemSlots[j][k] = itemSlots[j + 1][k];
            }
        }
        itemCount[0]--;
    }

    /**
     * Linear scan of the used slots comparing the first byte with i cast to byte; returns the slot
     * index or -1 when absent, which addItem uses to reject duplicates.
     */
    public int findItem(int i)
    {
        for (int j = 0; j < itemCount[0]; j++)
            if (itemSlots[j][0] == (byte)i)
                return j;

        int k = -1;
        return k;
    }

    /**
     * False for tile values 13 through 28, true otherwise; the corner-sliding code uses a false
     * result to go straight to the perpendicular direction without checking the neighbour.
     */
    private boolean isPlainTile(int i, int j)
    {
        tileValue = tileMap[i][j];
        if (tileValue >= 13 && tileValue <= 28)
            return false;
        return true;
    }

    /**
     * True when any of the first enemyCount[0] rows has its pixel position (elements 0 and 1,
     * shifted by 4) in cell (i, j), skipping rows whose element 22 is 8.
     */
    private boolean isEntityAt(int i, int j)
    {
        for (int k = 0; k < enemyCount[0]; k++)
        {
            if (i == enemies[k][0] >> 4 && j == enemies[k][1] >> 4 && enemies[k][22] != 8)
                return true;
        }

        return false;
    }

    /**
     * Decides whether the player may step from cell (i, j) into (i - 1, j). The order matters: an
     * enemy in the target blocks only outside hit protection, then a solidMap value of 4 in the
     * target allows the move whatever the tiles, then the current tile may forbid leaving through
     * its left edge, and last the target needs a nonzero bombCells entry and a tile value from the
     * accepted lists.
     */
    private final boolean canMoveLeft(int i, int j)
    {
        // Protection is set before takeDamage calls moveOneTile, so the knockback is not stopped
        // by enemies.
        if (hitCooldown == 0)
        {
            if (isEntityAt(i - 1, j))
                return false;
            if (solidMap[i - 1][j] == 4 && isEntityAt(i - 1, j))
                return false;
        }
        if (solidMap[i - 1][j] == 4)
            return true;
        tileValue = tileMap[i][j];
        // Values that forbid leaving leftward; the list on the next line is the same set with 20
        // added.
        if (tileValue == 16 || tileValue == 17 || tileValue == 18 || tileValue == 19 || tileValue == 21 || tileValue == 24 || tileValue == 27)
            return false;
        if (tileValue == 36 || tileValue == 37 || tileValue == 38 || tileValue == 39 || tileValue == 41 || tileValue == 44 || tileValue == 47)
            return false;
        tileValue = tileMap[i - 1][j];
        bombValue = bombCells[i - 1][j];
        // The second list repeats these with 20 added, except 1 and 13. Within 13–28 these are
        // exactly the values canMoveRight does not block when leaving, so a shared edge reads open
        // or closed from both sides alike. Any value outside the lists, such as 0, refuses the
        // move.
        if (bombValue != 0 && (tileValue == 1 || tileValue == 13 || tileValue == 14 || tileValue == 16 || tileValue == 20 || tileValue == 21 || tileValue == 24 || tileValue == 26 || tileValue == 27 || tileValue == 28))
            return true;
        if (bombValue != 0 && (tileValue == 34 || tileValue == 36 || tileValue == 40 || tileValue == 41 || tileValue == 44 || tileValue == 46 || tileValue == 47 || tileValue == 48))
            return true;
        else
            return false;
    }

    /**
     * Same order of checks as canMoveLeft, for cell (i + 1, j), with the lists taken from the
     * other side of each tile.
     */
    private final boolean canMoveRight(int i, int j)
    {
        if (hitCooldown == 0)
        {
            if (isEntityAt(i + 1, j))
                return false;
            if (solidMap[i + 1][j] == 4 && isEntityAt(i + 1, j))
                return false;
        }
        if (solidMap[i + 1][j] == 4)
            return true;
        tileValue = tileMap[i][j];
        if (tileValue == 15 || tileValue == 17 || tileValue == 18 || tileValue == 19 || tileValue == 22 || tileValue == 23 || tileValue == 25)
            return false;
        if (tileValue == 35 || tileValue == 37 || tileValue == 38 || tileValue == 39 || tileValue == 42 || tileValue == 43 || tileValue == 45)
            return false;
        tileValue = tileMap[i + 1][j];
        bombValue = bombCells[i + 1][j];
        // Within 13–28 these are exactly the values canMoveLeft does not block when leaving,
        // matching the edge as seen from the other side.
        if (bombValue != 0 && (tileValue == 1 || tileValue == 13 || tileValue == 14 || tileValue == 15 || tileValue == 20 || tileValue == 22 || tileValue == 23 || tileValue == 25 || tileValue == 26 || tileValue == 28))
            return true;
        if (bombValue != 0 && (tileValue == 34 || tileValue == 35 || tileValue == 40 || tileValue == 42 || tileValue == 43 || tileValue == 45 || tileValue == 46 || tileValue == 48))
            return true;
        else
            return false;
    }

    /**
     * Same order of checks as canMoveLeft, for cell (i, j - 1).
     */
    private final boolean canMoveUp(int i, int j)
    {
        if (hitCooldown == 0)
        {
            if (isEntityAt(i, j - 1))
                return false;
            if (solidMap[i][j - 1] == 4 && isEntityAt(i, j - 1))
                return false;
        }
        if (solidMap[i][j - 1] == 4)
            return true;
        tileValue = tileMap[i][j];
        if (tileValue == 14 || tileValue == 15 || tileValue == 16 || tileValue == 19 || tileValue == 21 || tileValue == 22 || tileValue == 28)
            return false;
        if (tileValue == 34 || tileValue == 35 || tileValue == 36 || tileValue == 39 || tileValue == 41 || tileValue == 42 || tileValue == 48)
            return false;
        tileValue = tileMap[i][j - 1];
        bombValue = bombCells[i][j - 1];
        // Within 13–28 these complement canMoveDown's blocking list (14, 15, 16, 18, 23, 24, 26).
        if (bombValue != 0 && (tileValue == 1 || tileValue == 13 || tileValue == 17 || tileValue == 19 || tileValue == 20 || tileValue == 21 || tileValue == 22 || tileValue == 25 || tileValue == 27 || tileValue == 28))
            return true;
        if (bombValue != 0 && (tileValue == 37 || tileValue == 39 || tileValue == 40 || tileValue == 41 || tileValue == 42 || tileValue == 45 || tileValue == 47 || tileValue == 48))
            return true;
        else
            return false;
    }

    /**
     * Same order of checks as canMoveLeft, for cell (i, j + 1).
     */
    private final boolean canMoveDown(int i, int j)
    {
        if (hitCooldown == 0)
        {
            if (isEntityAt(i, j + 1))
                return false;
            if (solidMap[i][j + 1] == 4 && isEntityAt(i, j + 1))
                return false;
        }
        if (solidMap[i][j + 1] == 4)
            return true;
        tileValue = tileMap[i][j];
        if (tileValue == 14 || tileValue == 15 || tileValue == 16 || tileValue == 18 || tileValue == 23 || tileValue == 24 || tileValue == 26)
            return false;
        if (tileValue == 34 || tileValue == 35 || tileValue == 36 || tileValue == 38 || tileValue == 43 || tileValue == 44 || tileValue == 46)
            return false;
        tileValue = tileMap[i][j + 1];
        bombValue = bombCells[i][j + 1];
        // Within 13–28 these complement canMoveUp's blocking list (14, 15, 16, 19, 21, 22, 28).
        if (bombValue != 0 && (tileValue == 1 || tileValue == 13 || tileValue == 17 || tileValue == 18 || tileValue == 20 || tileValue == 23 || tileValue == 24 || tileValue == 25 || tileValue == 26 || tileValue == 27))
            return true;
        if (bombValue != 0 && (tileValue == 37 || tileValue == 38 || tileValue == 40 || tileValue == 43 || tileValue == 44 || tileValue == 45 || tileValue == 46 || tileValue == 47))
            return true;
        else
            return false;
    }

    /**
     * Reverses lastMoveDir by swapping 1 with 2 and 3 with 4; before any step lastMoveDir is 0 and
     * the result is 4.
     */
    public byte getOppositeDir()
    {
        if (lastMoveDir == 1)
            return 2;
        if (lastMoveDir == 2)
            return 1;
        if (lastMoveDir == 3)
            return 4;
        if (lastMoveDir == 4)
            return 3;
        return 4;
    }

    /**
     * Makes updateMovement return before touching timers or position; the death block above that
     * check still runs.
     */
    public void pause()
    {
        paused = true;
    }

    /**
     * Needed once after construction, since paused starts out true.
     */
    public void resume()
    {
        paused = false;
    }

    /**
     * Restarts the shake at 90 or 91, keeping the timer's current parity. While it is above 0,
     * updateMovement only counts it down and returns, so the player cannot move for about 90
     * ticks.
     */
    public void startShake()
    {
        if ((shakeTimer & 1) == 0)
            shakeTimer = 90;
        else
            shakeTimer = 91;
    }

    /**
     * Knocks the player toward direction i (1 left, 2 right, 3 up, 4 down). If the next cell and
     * the one beyond it are both open it moves a full 16 pixels and snaps the other axis to its
     * line; if only the next cell is open it lands on that cell's centre; if the next cell is
     * closed nothing moves. E.g. going up from (40, 75) in cell (2, 4): both open gives (40, 59),
     * only the first gives y = 3 * 16 + 8 = 56.
     */
    public void moveOneTile(int i)
    {
        toTile(playerX, playerY, 16, 16);
        // The else below pairs with the inner if, so it runs when the adjacent cell is open but
        // the one past it is not; the same holds for the other three directions.
        if (i == 3 && canMoveUp(tilePos.tileX, tilePos.tileY))
            if (canMoveUp(tilePos.tileX, tilePos.tileY - 1))
            {
                playerY -= 16;
                playerX = (tilePos.tileX << 4) + 8;
            } else
            {
                playerY = (tilePos.tileY - 1 << 4) + 8;
            }
        if (i == 4 && canMoveDown(tilePos.tileX, tilePos.tileY))
            if (canMoveDown(tilePos.tileX, tilePos.tileY + 1))
            {
                playerY += 16;
                playerX = (tilePos.tileX << 4) + 8;
            } else
            {
                playerY = (tilePos.tileY + 1 << 4) + 8;
            }
        if (i == 2 && canMoveRight(tilePos.tileX, tilePos.tileY))
            if (canMoveRight(tilePos.tileX + 1, tilePos.tileY))
            {
                playerX += 16;
                // Horizontal knockback aligns the row to xOffset, while vertical knockback uses a
                // fixed 8 for the column.
                playerY = (tilePos.tileY << 4) + xOffset;
            } else
            {
                playerX = (tilePos.tileX + 1 << 4) + 8;
            }
        if (i == 1 && canMoveLeft(tilePos.tileX, tilePos.tileY))
            if (canMoveLeft(tilePos.tileX - 1, tilePos.tileY))
            {
                playerX -= 16;
                playerY = (tilePos.tileY << 4) + xOffset;
            } else
            {
                playerX = (tilePos.tileX - 1 << 4) + 8;
            }
    }

    /**
     * Ignored during hit protection; otherwise subtracts i from health, starts 60 ticks of
     * protection and knocks the player one cell toward direction j. Death itself is detected by
     * updateMovement once health is 0 or less.
     */
    public void takeDamage(int i, int j)
    {
        if (hitCooldown > 0)
            return;
        health -= i;
        hitCooldown = 60;
        moveOneTile(j);
	}
        
    /**
     * Advances the player one tick from the four held directions. Only one input is honoured per
     * tick, in the order left, right, up, down; it becomes one step direction that may be
     * perpendicular, sliding the player toward a row or column line until the turn is possible,
     * and that step is then applied by moveSpeed with clamping.
     */
    public void updateMovement(boolean moveLeft, boolean moveUp, boolean moveRight, boolean moveDown)
    {
        if (health <= 0)
        {
            // The sound plays once, on the first tick health is found at or below 0; later ticks
            // only count deathTimer up for drawSprite's death stages.
            if (deathTimer == 0)
            {
                deathTimer = 1;
                Settings.playSound(2);
            } else
            {
                deathTimer++;
            }
        }
        if (deathTimer > 0)
            return;
        // Checked after the death block, so deathTimer still advances while paused.
        if (paused)
            return;
        // Counted down before the shake and stun returns, so protection runs out on time even
        // while the player is frozen.
        if (hitCooldown > 0)
            hitCooldown--;
        if (shakeTimer > 0)
        {
            shakeTimer--;
            return;
        }
        // After takeDamage sets 60, values 59 down to 46 return here, 14 ticks without control;
        // from 45 on the player moves while the sprite keeps blinking.
        if (hitCooldown > 45)
            return;
        // tilePos now holds the player's cell; it is only recomputed inside the blocked-step
        // branches below.
        toTile(playerX, playerY, 16, 16);
        if (moveLeft)
        {
            // Tile 13 uses jumps instead of gradual steps. Leaving it leftward once the step would
            // pass the column centre puts the player moveSpeed pixels into the left neighbour:
            // tileX 5, playerX 89, speed 2 gives 87 < 88, so playerX becomes 80 - 2 = 78.
            if (tileMap[tilePos.tileX][tilePos.tileY] == 13)
            {
                if (canMoveLeft(tilePos.tileX, tilePos.tileY) && tileMap[tilePos.tileX - 1][tilePos.tileY] != 13 && playerX - moveSpeed < (tilePos.tileX << 4) + 8)
                {
                    spriteRow = 8;
                    playerX = (tilePos.tileX << 4) - moveSpeed;
                    return;
                }
            } else
            if (tileMap[tilePos.tileX - 1][tilePos.tileY] == 13 && playerX - moveSpeed < tilePos.tileX << 4)
            {
                // Entering a 13 tile from the right once the step crosses the cell's left edge
                // snaps straight to its centre: tileX 5, playerX 81 gives 79 < 80, so playerX
                // becomes 72.
                spriteRow = 8;
                playerX = (tilePos.tileX << 4) - 8;
                return;
            }
        }
        if (moveRight)
        {
            // Mirror for rightward moves: leaving lands moveSpeed pixels past the right edge, and
            // entering snaps to the next cell's centre, (tileX + 1) * 16 + 8.
            if (tileMap[tilePos.tileX][tilePos.tileY] == 13)
            {
                if (canMoveRight(tilePos.tileX, tilePos.tileY) && tileMap[tilePos.tileX + 1][tilePos.tileY] != 13 && playerX + moveSpeed > (tilePos.tileX << 4) + 8)
                {
                    spriteRow = 12;
                    playerX = (tilePos.tileX + 1 << 4) + moveSpeed;
                    return;
                }
            } else
            if (tileMap[tilePos.tileX + 1][tilePos.tileY] == 13 && playerX + moveSpeed >= tilePos.tileX + 1 << 4)
            {
                spriteRow = 12;
                playerX = (tilePos.tileX + 1 << 4) + 8;
                return;
            }
        }
        // The apply step below acts on the first true flag in the order left, right, up, down.
        boolean goLeft = false;
        boolean goRight = false;
        boolean goUp = false;
        boolean goDown = false;
        // decide the step direction, sliding around corners
        checkInput:
        {
            if (moveLeft)
            {
                // Still right of the column centre, so the step stays inside the current cell and
                // needs no further checks.
                if (playerX > tilePos.tileX * 16 + 8)
                {
                    goLeft = true;
                } else
                if (canMoveLeft(tilePos.tileX, tilePos.tileY))
                {
                    // Left is open but the player is above the row line: on a 13–28 tile it first
                    // slides down to the line; elsewhere it cuts the corner only when the left
                    // neighbour is also open upward, otherwise it slides down.
                    if (playerY < tilePos.tileY * 16 + xOffset)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goDown = true;
                            break checkInput;
                        }
                        if (!canMoveUp(tilePos.tileX - 1, tilePos.tileY))
                            goDown = true;
                        else
                            goLeft = true;
                    }
                    // Below the line the same choice is made with up and down swapped.
                    if (playerY > tilePos.tileY * 16 + xOffset)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goUp = true;
                            break checkInput;
                        }
                        if (!canMoveDown(tilePos.tileX - 1, tilePos.tileY))
                            goUp = true;
                        else
                            goLeft = true;
                    }
                    if (playerY == tilePos.tileY * 16 + xOffset)
                        goLeft = true;
                } else
                {
                    // Left is blocked: if the player is above the row centre and both the cell
                    // above and that cell's left side are open, it slides up round the corner;
                    // otherwise it only turns to face left. These tests use the fixed centre 8
                    // rather than xOffset.
                    if (playerY < tilePos.tileY * 16 + 8)
                    {
                        if (canMoveUp(tilePos.tileX, tilePos.tileY) && canMoveLeft(tilePos.tileX, tilePos.tileY - 1))
                            goUp = true;
                        else
                        {
                            goLeft = true;
                            // The nudge is undone by the blocked-step branch below and keeps
                            // playerX in this column before clamping: playerX 80 with speed 2 goes
                            // to 82, then 80, and is clamped to 88; without it the step would
                            // reach 78, toTile would report column 4, and the clamp would centre
                            // the player on the blocked cell at 72.
                            if (playerX <= tilePos.tileX * 16 + 8)
                                playerX += moveSpeed;
                        }
                    }
                    if (playerY > tilePos.tileY * 16 + 8)
                    {
                        if (canMoveDown(tilePos.tileX, tilePos.tileY) && canMoveLeft(tilePos.tileX, tilePos.tileY + 1))
                            goDown = true;
                        else
                        {
                            goLeft = true;
                            if (playerX <= tilePos.tileX * 16 + 8)
                                playerX += moveSpeed;
                        }
                    }
                    if (playerY == tilePos.tileY * 16 + 8)
                    {
                        goLeft = true;
                        if (playerX <= tilePos.tileX * 16 + 8)
                            playerX += moveSpeed;
                    }
                }
            } else
            if (moveRight)
            {
                // Mirror of the left branch, with the column centre approached from the left.
                if (playerX < tilePos.tileX * 16 + 8)
                {
                    goRight = true;
                } else
                if (canMoveRight(tilePos.tileX, tilePos.tileY))
                {
                    if (playerY < tilePos.tileY * 16 + xOffset)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goDown = true;
                            break checkInput;
                        }
                        if (!canMoveUp(tilePos.tileX + 1, tilePos.tileY))
                            goDown = true;
                        else
                            goRight = true;
                    }
                    if (playerY > tilePos.tileY * 16 + xOffset)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goUp = true;
                            break checkInput;
                        }
                        if (!canMoveDown(tilePos.tileX + 1, tilePos.tileY))
                            goUp = true;
                        else
                            goRight = true;
                    }
                    if (playerY == tilePos.tileY * 16 + xOffset)
                        goRight = true;
                } else
                {
                    if (playerY < tilePos.tileY * 16 + 8)
                    {
                        if (canMoveUp(tilePos.tileX, tilePos.tileY) && canMoveRight(tilePos.tileX, tilePos.tileY - 1))
                            goUp = true;
                        else
                        {
                            goRight = true;
                            // The nudge back by moveSpeed keeps the blocked step from crossing
                            // into the next column, as in the left branch.
                            if (playerX >= tilePos.tileX * 16 + 8)
                                playerX -= moveSpeed;
                        }
                    }
                    if (playerY > tilePos.tileY * 16 + 8)
                    {
                        if (canMoveDown(tilePos.tileX, tilePos.tileY) && canMoveRight(tilePos.tileX, tilePos.tileY + 1))
                            goDown = true;
                        else
                        {
                            goRight = true;
                            if (playerX >= tilePos.tileX * 16 + 8)
                                playerX -= moveSpeed;
                        }
                    }
                    if (playerY == tilePos.tileY * 16 + 8)
                    {
                        goRight = true;
                        if (playerX >= tilePos.tileX * 16 + 8)
                            playerX -= moveSpeed;
                    }
                }
            } else
            if (moveUp)
            {
                // Standing on tile 1 below a tile of value 17, the player is first walked
                // horizontally to the column centre and only goes up once exactly on it.
                if (tileMap[tilePos.tileX][tilePos.tileY] == 1 && tileMap[tilePos.tileX][tilePos.tileY - 1] == 17)
                {
                    if (playerX < tilePos.tileX * 16 + 8)
                        goRight = true;
                    if (playerX > tilePos.tileX * 16 + 8)
                        goLeft = true;
                    if (playerX == tilePos.tileX * 16 + 8)
                        goUp = true;
                } else
                if (playerY > tilePos.tileY * 16 + xOffset)
                    goUp = true;
                else
                if (canMoveUp(tilePos.tileX, tilePos.tileY))
                {
                    // Up is open but the player is left of the column centre: a 13–28 tile forces
                    // a slide right to the centre; elsewhere it cuts the corner only when the cell
                    // above is open toward its left neighbour, otherwise it slides right.
                    if (playerX < tilePos.tileX * 16 + 8)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goRight = true;
                            break checkInput;
                        }
                        if (!canMoveLeft(tilePos.tileX, tilePos.tileY - 1))
                            goRight = true;
                        else
                            goUp = true;
                    }
                    if (playerX > tilePos.tileX * 16 + 8)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goLeft = true;
                            break checkInput;
                        }
                        if (!canMoveRight(tilePos.tileX, tilePos.tileY - 1))
                            goLeft = true;
                        else
                            goUp = true;
                    }
                    if (playerX == tilePos.tileX * 16 + 8)
                        goUp = true;
                } else
                {
                    // Up is blocked: the player slides sideways toward a neighbour that is open
                    // and itself open upward, or else only turns to face up, with playerY nudged
                    // down so the blocked step cannot leave the row.
                    if (playerX < tilePos.tileX * 16 + 8)
                    {
                        if (canMoveLeft(tilePos.tileX, tilePos.tileY) && canMoveUp(tilePos.tileX - 1, tilePos.tileY))
                            goLeft = true;
                        else
                        {
                            goUp = true;
                            if (playerY <= tilePos.tileY * 16 + xOffset)
                                playerY += moveSpeed;
                        }
                    }
                    if (playerX > tilePos.tileX * 16 + 8)
                    {
                        if (canMoveRight(tilePos.tileX, tilePos.tileY) && canMoveUp(tilePos.tileX + 1, tilePos.tileY))
                            goRight = true;
                        else
                        {
                            goUp = true;
                            if (playerY <= tilePos.tileY * 16 + xOffset)
                                playerY += moveSpeed;
                        }
                    }
                    if (playerX == tilePos.tileX * 16 + 8)
                    {
                        goUp = true;
                        if (playerY <= tilePos.tileY * 16 + xOffset)
                            playerY += moveSpeed;
                    }
                }
            } else
            if (moveDown)
            {
                // Mirror of the up branch, without the tile 1 and 17 special case.
                if (playerY < tilePos.tileY * 16 + xOffset)
                    goDown = true;
                else
                if (canMoveDown(tilePos.tileX, tilePos.tileY))
                {
                    if (playerX < tilePos.tileX * 16 + 8)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goRight = true;
                            break checkInput;
                        }
                        if (!canMoveLeft(tilePos.tileX, tilePos.tileY + 1))
                            goRight = true;
                        else
                            goDown = true;
                    }
                    if (playerX > tilePos.tileX * 16 + 8)
                    {
                        if (!isPlainTile(tilePos.tileX, tilePos.tileY))
                        {
                            goLeft = true;
                            break checkInput;
                        }
                        if (!canMoveRight(tilePos.tileX, tilePos.tileY + 1))
                            goLeft = true;
                        else
                            goDown = true;
                    }
                    if (playerX == tilePos.tileX * 16 + 8)
                        goDown = true;
                } else
                {
                    if (playerX < tilePos.tileX * 16 + 8)
                    {
                        if (canMoveLeft(tilePos.tileX, tilePos.tileY) && canMoveDown(tilePos.tileX - 1, tilePos.tileY))
                            goLeft = true;
                        else
                        {
                            goDown = true;
                            if (playerY >= tilePos.tileY * 16 + xOffset)
                                playerY -= moveSpeed;
                        }
                    }
                    if (playerX > tilePos.tileX * 16 + 8)
                    {
                        if (canMoveRight(tilePos.tileX, tilePos.tileY) && canMoveDown(tilePos.tileX + 1, tilePos.tileY))
                            goRight = true;
                        else
                        {
                            goDown = true;
                            if (playerY >= tilePos.tileY * 16 + xOffset)
                                playerY -= moveSpeed;
                        }
                    }
                    if (playerX == tilePos.tileX * 16 + 8)
                    {
                        goDown = true;
                        if (playerY >= tilePos.tileY * 16 + xOffset)
                            playerY -= moveSpeed;
                    }
                }
            }
        }
        if (goLeft)
        {
            spriteRow = 8;
            lastMoveDir = 1;
            if (canMoveLeft(tilePos.tileX, tilePos.tileY))
            {
                playerX -= moveSpeed;
                // When the held vertical direction is open from this cell, the step stops at the
                // column centre instead of passing it, so the player halts exactly where the turn
                // can be taken.
                if (moveDown && canMoveDown(tilePos.tileX, tilePos.tileY))
                {
                    if (playerX < tilePos.tileX * 16 + 8)
                        playerX = tilePos.tileX * 16 + 8;
                } else
                if (moveUp && canMoveUp(tilePos.tileX, tilePos.tileY) && playerX < tilePos.tileX * 16 + 8)
                    playerX = tilePos.tileX * 16 + 8;
            } else
            {
                // Blocked step: the move is taken, tilePos recomputed from the new position, and
                // the player clamped back to that cell's centre, so the player ends up re-centred
                // and facing the wall.
                playerX -= moveSpeed;
                toTile(playerX, playerY, 16, 16);
                if (playerX < tilePos.tileX * 16 + 8)
                    playerX = tilePos.tileX * 16 + 8;
            }
        } else
        if (goRight)
        {
            spriteRow = 12;
            lastMoveDir = 2;
            if (canMoveRight(tilePos.tileX, tilePos.tileY))
            {
                playerX += moveSpeed;
                if (moveDown && canMoveDown(tilePos.tileX, tilePos.tileY))
                {
                    if (playerX > tilePos.tileX * 16 + 8)
                        playerX = tilePos.tileX * 16 + 8;
                } else
                if (moveUp && canMoveUp(tilePos.tileX, tilePos.tileY) && playerX > tilePos.tileX * 16 + 8)
                    playerX = tilePos.tileX * 16 + 8;
            } else
            {
                playerX += moveSpeed;
                toTile(playerX, playerY, 16, 16);
                if (playerX > tilePos.tileX * 16 + 8)
                    playerX = tilePos.tileX * 16 + 8;
            }
        } else
        if (goUp)
        {
            // Vertical steps clamp to the row line tileY * 16 + xOffset the same way horizontal
            // steps clamp to the column centre.
            spriteRow = 4;
            lastMoveDir = 3;
            if (canMoveUp(tilePos.tileX, tilePos.tileY))
            {
                playerY -= moveSpeed;
                if (moveLeft && canMoveLeft(tilePos.tileX, tilePos.tileY))
                {
                    if (playerY < tilePos.tileY * 16 + xOffset)
                        playerY = tilePos.tileY * 16 + xOffset;
                } else
                if (moveRight && canMoveRight(tilePos.tileX, tilePos.tileY) && playerY < tilePos.tileY * 16 + xOffset)
                    playerY = tilePos.tileY * 16 + xOffset;
            } else
            {
                playerY -= moveSpeed;
                toTile(playerX, playerY, 16, 16);
                if (playerY < tilePos.tileY * 16 + xOffset)
                    playerY = tilePos.tileY * 16 + xOffset;
            }
        } else
        if (goDown)
        {
            spriteRow = 0;
            lastMoveDir = 4;
            if (canMoveDown(tilePos.tileX, tilePos.tileY))
            {
                playerY += moveSpeed;
                if (moveLeft && canMoveLeft(tilePos.tileX, tilePos.tileY))
                {
                    if (playerY > tilePos.tileY * 16 + xOffset)
                        playerY = tilePos.tileY * 16 + xOffset;
                } else
                if (moveRight && canMoveRight(tilePos.tileX, tilePos.tileY) && playerY > tilePos.tileY * 16 + xOffset)
                    playerY = tilePos.tileY * 16 + xOffset;
            } else
            {
                playerY += moveSpeed;
                toTile(playerX, playerY, 16, 16);
                if (playerY > tilePos.tileY * 16 + xOffset)
                    playerY = tilePos.tileY * 16 + xOffset;
            }
        }
        if (!goLeft && !goRight && !goUp && !goDown)
        {
            // switch to the standing frame for the current facing
            if (walkFrame + spriteRow < 16)
            {
                // Walking indexes 0–3, 4–7, 8–11 and 12–15 map to standing frames 16 to 19; e.g.
                // facing left mid-step, 8 + 2 = 10, becomes 18. Indexes of 16 or more skip this,
                // so a standing frame stays put.
                if (walkFrame + spriteRow < 4)
                {
                    spriteRow = 16;
                    walkFrame = 0;
                } else
                if (walkFrame + spriteRow < 8)
                {
                    spriteRow = 17;
                    walkFrame = 0;
                } else
                if (walkFrame + spriteRow < 12)
                {
                    spriteRow = 18;
                    walkFrame = 0;
                } else
                {
                    spriteRow = 19;
                    walkFrame = 0;
                }
            }
        } else
        {
            // Each moving tick counts a step; the frame advances once the count exceeds 5 -
            // moveSpeed and wraps from 3 to 0, so every 4 ticks at speed 2 or every 2 at speed 4.
            stepCounter++;
            if (stepCounter > 5 - moveSpeed)
            {
                stepCounter = 0;
                walkFrame++;
                if (walkFrame > 3)
                    walkFrame = 0;
            }
        }
        // Fires on every tick an input is held on a solidMap 4 cell, not only on entering it,
        // passing the cell under playerX and playerY.
        if ((moveLeft || moveUp || moveRight || moveDown) && onTriggerTile())
            effectPool.activate(playerX >> 4, playerY >> 4);
    }

    /**
     * Last step direction: 1 left, 2 right, 3 up, 4 down, or 0 before any step.
     */
    public byte lastMoveDir;
    /**
     * Walk cycle position 0–3, added to spriteRow to form the frame index.
     */
    private int walkFrame;
    private int stepCounter;
    /**
     * Base frame index: 0, 4, 8 or 12 while stepping down, up, left or right, and 16 to 19 for
     * standing frames, with walkFrame then 0.
     */
    private int spriteRow;
    private boolean paused = true;
    byte stateCode;
    public int health = 80;
    public byte powerLevel = 1;
    public byte mode = 1;
    /**
     * 0 while alive; set to 1 on death and incremented each tick after that.
     */
    public short deathTimer = 0;
    /**
     * While above 0, enemies stop blocking moves, damage is ignored and odd values hide the
     * sprite.
     */
    public int hitCooldown = 0;
    public byte shakeTimer = 0;
    public byte shakeOffset = 0;
    public byte shakeAmplitude = 0;
    EffectPool effectPool;
    /**
     * All grids are indexed [tileX][tileY] with 16-pixel cells.
     */
    byte[][] solidMap;
    byte[][] tileMap;
    byte[][] bombCells;
    /**
     * One row per enemy: pixel x at element 0, pixel y at element 1, and element 22 read by
     * isEntityAt.
     */
    int[][] enemies;
    /**
     * One-element array whose first entry is the number of used rows in enemies.
     */
    int[] enemyCount;
    /**
     * Matches the literal limit of 10 that addItem checks.
     */
    private static final byte MAX_ITEMS = 10;
    /**
     * Slot rows with the item id at 0 and a second value at 1; the first itemCount[0] rows are in
     * use.
     */
    byte[][] itemSlots;
    byte[] itemCount;
}
