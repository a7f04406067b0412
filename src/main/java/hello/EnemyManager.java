/*
 * Runs up to twenty grid-walking enemies, each kept as one row of ints in the shared enemies
 * table, through a per-enemy state machine. spawn fills a row. planMove checks a target tile and
 * may switch an enemy into aiming or preparing. update advances one tick of movement and timers,
 * and render draws the row and also moves a dying enemy to the dead state. Positions are pixels on
 * 16-pixel tiles, so a tile index is a coordinate shifted right by 4 and a tile centre is
 * index*16+8. Passability comes from the tiles and tileFlags grids through the four canMove
 * methods.
 */
package hello;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All per-enemy data lives in the int rows of enemies, addressed by the INDEX_ constants below,
 * rather than in separate objects. The scratch fields further down are shared by every method and
 * every enemy, so their values only mean something inside the call that last wrote them.
 */
public class EnemyManager {

    // Movement directions stored at INDEX_DIR
    private static final int DIR_LEFT = 1;
    private static final int DIR_RIGHT = 2;
    private static final int DIR_UP = 3;
    /**
     * TRAPPED steps INDEX_DIR through 1 to 4 and wraps back to 1, and the LOOK state stores the
     * literal values 1 to 4 as directions, so these four constants must keep exactly these values.
     */
    private static final int DIR_DOWN = 4;

    // State machine states (INDEX_STATE)
    private static final int STATE_WALK = 0;
    private static final int STATE_LOOK = 1;
    private static final int STATE_REST = 2;
    private static final int STATE_AIM = 3;
    private static final int STATE_CHARGE = 4;
    private static final int STATE_ATTACK = 5;
    private static final int STATE_ADVANCE = 6;
    private static final int STATE_HURT = 7;
    private static final int STATE_DYING = 8;
    /**
     * Apart from an initialState passed to spawn, only render writes this state, once a DYING
     * enemy's timer reaches 60. The next update call sees it and removes the row, so an enemy
     * leaves the table only while both render and update keep being called for it.
     */
    private static final int STATE_DEAD = 9;
    private static final int STATE_ENTER = 10;
    /**
     * While rising, STATE_TIMER doubles as the visible height of the sprite that render clips.
     */
    private static final int STATE_RISE = 11;
    /**
     * Entered from WALK when a type 0 enemy steps into a mapCells cell holding 4. It is left when
     * that cell becomes -1, or through planMove, which also accepts this state for type 0.
     */
    private static final int STATE_TRAPPED = 12;
    /**
     * PREPARE, ADVANCE and PLACE form the type 1 sequence that planMove starts: wait, walk to the
     * tile next to INDEX_TARGET, wait again, then call board.placeAt on the target tile.
     */
    private static final int STATE_PREPARE = 13;
    private static final int STATE_PLACE = 14;

    // Enemy data array indices
    private static final int INDEX_X            = 0; // Enemy X
    private static final int INDEX_Y            = 1; // Enemy Y
    private static final int INDEX_TILE_X       = 2; // Current tile X
    private static final int INDEX_TILE_Y       = 3; // Current tile Y
    private static final int INDEX_TARGET_X     = 4; // Target/destination tile X
    private static final int INDEX_TARGET_Y     = 5; // Target/destination tile Y
    /**
     * Set at spawn from difficulty[0], plus 1 for types 0 and 1 and plus 3 for type 2. planMove
     * compares tile distances and scan lengths against it.
     */
    private static final int INDEX_SIGHT_RANGE  = 6; // Sight range (tiles)
    private static final int INDEX_OFFSET_X     = 7; // Draw offset X
    private static final int INDEX_OFFSET_Y     = 8; // Draw offset Y
    private static final int INDEX_HP           = 9; // HP
    private static final int INDEX_FRAME_W      = 10; // Frame width
    private static final int INDEX_FRAME_H      = 11; // Frame height
    private static final int INDEX_DIR          = 12; // Facing direction
    private static final int INDEX_SPEED        = 13; // Speed
    /**
     * render's default branch rewrites this from INDEX_DIR (0, 4, 8 or 12) on every frame, and
     * render's RISE branch reads whatever value was last written.
     */
    private static final int INDEX_FRAME_NO     = 14; // Frame base (cached by direction)
    private static final int INDEX_ANIM_COL     = 15; // Animation column (advanceAnim)
    private static final int INDEX_ANIM_TICK    = 16; // Animation tick counter
    private static final int INDEX_ANIM_PERIOD  = 17; // Animation period
    private static final int INDEX_TURN_TIMER   = 18; // Turn cooldown timer
    private static final int INDEX_TURN_MIN     = 19; // Turn min interval
    private static final int INDEX_TURN_RANGE   = 20; // Turn random range
    private static final int INDEX_TYPE         = 21; // Enemy type
    private static final int INDEX_STATE        = 22; // State machine
    /**
     * Counts down in LOOK, REST, AIM, PREPARE and PLACE, and up in HURT, DYING, ENTER and RISE.
     * For a type 2 enemy in ATTACK it holds the number of extra shots still to fire.
     */
    private static final int INDEX_STATE_TIMER  = 23; // State timer / counter
    /**
     * Counts ticks within ATTACK and selects the attack frame in render. spawn and the end of each
     * attack set it to 0.
     */
    private static final int INDEX_ANIM_STEP    = 24; // Attack animation step
    private static final int INDEX_COOLDOWN     = 25; // Interval between direction changes while looking around
    private static final int INDEX_LEVEL        = 26; // Game level
    // Unused slots
    private static final int INDEX_SPARE_27        = 27; // Spare
    private static final int INDEX_SPARE_28        = 28; // Spare
    private static final int INDEX_SPARE_29        = 29; // Spare
    private static final int INDEX_SPARE_30        = 30; // Spare
    private static final int INDEX_SPARE_31        = 31; // Spare
    private static final int INDEX_RUN_SPEED       = 32; // Speed while charging or advancing
    /**
     * removeEnemy copies a literal 33 fields per row, so every row of enemies must have at least
     * this many ints.
     */
    private static final int FIELD_COUNT           = 33; // Number of int fields per enemy

    // Facing constants
    private static final byte FACING_DOWN = 0;
    private static final byte FACING_UP = 1;
    private static final byte FACING_LEFT = 2;
    private static final byte FACING_RIGHT = 3;

    // Up to 20 enemies, 33 int fields each
    private static final int MAX_ENEMIES = 20;

    // Scratch: updated by canMoveLeft/Right/Up/Down as side effect
    public byte tileValue;
    /**
     * After a call that got past the current-tile checks, these hold the neighbour's tile value
     * and flag. After an early false, tileValue holds the current tile's value and tileFlag keeps
     * its older value.
     */
    public byte tileFlag;

    // Movement flags
    private boolean moving = false;
    /**
     * Set by the WALK movement code. moving allows the pixel step, and snapToTile clamps that step
     * so it cannot pass the centre of the tile it ends in.
     */
    private boolean snapToTile = false;

    // Pathfinding scratch
    private boolean turnHorizOk;  // first turn candidate possible
    private boolean turnVertOk;   // second turn candidate possible
    /**
     * Result flag shared by the WALK dead-end turn, where it means a reverse move is possible, and
     * by planMove, where it means a target was found. Each user clears it before use.
     */
    private boolean found;
    private int tmpCol;    // scratch tile X / frame index
    /**
     * tmpCol and tmpRow are shared scratch. update and planMove use them as a tile, and render
     * uses tmpCol as a frame number. After planMove's type 1 scan they hold the tile that becomes
     * INDEX_TARGET.
     */
    private int tmpRow;    // scratch tile Y
    // Direction candidates (reused across random dir-finding)
    private int candidateCount;
    /**
     * Holds up to four open directions collected by the LOOK state. Only the first candidateCount
     * entries are valid.
     */
    private byte[] dirs = new byte[4];

    /**
     * Walking sheets indexed by INDEX_TYPE. render cuts frames out of them using the frame number
     * times INDEX_FRAME_W.
     */
    public Image[] enemyImages = new Image[3];
    /**
     * The constructor fills indexes 0 and 2 only. render reads these images only for types 0 and
     * 2, and only in ATTACK.
     */
    public Image[] enemyAltImages = new Image[3];
    public Image dieImage;

    /**
     * One generator shared by the static helpers and so by every enemy.
     */
    private static Random random = new Random();

    // Game objects
    Player player;
    Board board;
    BulletManager bulletManager;
    EffectPool effectPool;

    // Player position cached each update()
    int playerCol;   // playerX >> 4
    /**
     * Refreshed at the start of each update call. The avoidPlayer test in the canMove methods and
     * planMove's type 1 check read these, so planMove sees the player tile from the most recent
     * update.
     */
    int playerRow;   // playerY >> 4

    /**
     * Only element 0 is read, when spawn sets the sight range.
     */
    byte[] difficulty;
    /**
     * tiles, tileFlags and mapCells are indexed [column][row] with no bounds checks. Probing
     * col-1, col+1, row-1 or row+1 therefore assumes the enemy is never on the outermost column or
     * row.
     */
    byte[][] tiles;
    byte[][] tileFlags;
    byte[][] mapCells;
    /**
     * One row per enemy, FIELD_COUNT ints each. Rows 0 to enemyCount[0]-1 are live, and later rows
     * are ignored.
     */
    int[][] enemies;
    /**
     * enemyCount and killCount are one-element arrays read and written through index 0, so any
     * other holder of the same array sees the changes made here.
     */
    int[] enemyCount;
    short[] killCount;

    /**
     * behaviorType: 0=charging melee, 1=melee that also walks to free tiles, 2=shooter
     */
    public void spawn(int tileX, int tileY, int behaviorType, int initialState, int level) {
        // Silently ignores the request when all MAX_ENEMIES rows are taken. The new enemy always
        // goes into row enemyCount[0], just past the live rows.
        if (enemyCount[0] >= MAX_ENEMIES) return;

        switch (behaviorType) {
            case 0:
                // tile<<4 | 8 puts the enemy on the tile centre: tile 3 gives 48|8 = 56. The OR
                // equals adding 8 because the low four bits of tile<<4 are zero.
                enemies[enemyCount[0]][INDEX_X] = tileX << 4 | 8;
                enemies[enemyCount[0]][INDEX_Y] = tileY << 4 | 8;
                // render adds these offsets to the position to get the frame's top-left corner, so
                // the centre point sits 10 px from the left and 28 px from the top of this type's
                // 21x32 frame.
                enemies[enemyCount[0]][INDEX_OFFSET_X] = -10;
                enemies[enemyCount[0]][INDEX_OFFSET_Y] = -28;
                // One hit point, so damage with any positive amount sends the enemy straight to
                // DYING.
                enemies[enemyCount[0]][INDEX_HP] = 1;
                enemies[enemyCount[0]][INDEX_TYPE] = behaviorType;
                enemies[enemyCount[0]][INDEX_STATE] = initialState;
                enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                enemies[enemyCount[0]][INDEX_FRAME_W] = 21;
                enemies[enemyCount[0]][INDEX_FRAME_H] = 32;
                enemies[enemyCount[0]][INDEX_DIR] = DIR_DOWN;
                // SPEED is a walking step of 1 pixel per tick, so crossing a tile takes 16 ticks.
                // RUN_SPEED 4 is used when charging or advancing and crosses a tile in 4 ticks.
                enemies[enemyCount[0]][INDEX_SPEED] = 1;
                enemies[enemyCount[0]][INDEX_RUN_SPEED] = 4;
                if (initialState == STATE_ENTER) {
                    enemies[enemyCount[0]][INDEX_STATE] = STATE_ENTER;
                    enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                }
                // With difficulty[0] = 2, this type sees 3 tiles along its row or column.
                enemies[enemyCount[0]][INDEX_SIGHT_RANGE] = difficulty[0] + 1;
                enemies[enemyCount[0]][INDEX_FRAME_NO] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_COL] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                // advanceAnim moves to the next of four frame columns once the tick counter
                // exceeds this period.
                enemies[enemyCount[0]][INDEX_ANIM_PERIOD] = 3;
                enemies[enemyCount[0]][INDEX_TURN_TIMER] = 0;
                // After a random side turn in WALK, the turn timer is set to TURN_MIN +
                // randomInt(TURN_RANGE), here 2 or 3 tile-centre arrivals.
                enemies[enemyCount[0]][INDEX_TURN_MIN] = 2;
                enemies[enemyCount[0]][INDEX_TURN_RANGE] = 2;
                enemies[enemyCount[0]][INDEX_ANIM_STEP] = 0;
                // In LOOK the enemy picks a new direction whenever its countdown timer is a
                // multiple of this value.
                enemies[enemyCount[0]][INDEX_COOLDOWN] = 15;
                enemies[enemyCount[0]][INDEX_LEVEL] = level;
                // Incremented last, after the row is fully written.
                enemyCount[0]++;
                break;

            case 1:
                enemies[enemyCount[0]][INDEX_X] = tileX << 4 | 8;
                enemies[enemyCount[0]][INDEX_Y] = tileY << 4 | 8;
                enemies[enemyCount[0]][INDEX_OFFSET_X] = -11;
                enemies[enemyCount[0]][INDEX_OFFSET_Y] = -28;
                enemies[enemyCount[0]][INDEX_HP] = 1;
                enemies[enemyCount[0]][INDEX_TYPE] = behaviorType;
                enemies[enemyCount[0]][INDEX_STATE] = initialState;
                enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                enemies[enemyCount[0]][INDEX_FRAME_W] = 22;
                enemies[enemyCount[0]][INDEX_FRAME_H] = 32;
                enemies[enemyCount[0]][INDEX_DIR] = DIR_DOWN;
                enemies[enemyCount[0]][INDEX_SPEED] = 1;
                enemies[enemyCount[0]][INDEX_RUN_SPEED] = 4;
                if (initialState == STATE_ENTER) {
                    enemies[enemyCount[0]][INDEX_STATE] = STATE_ENTER;
                    enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                }
                enemies[enemyCount[0]][INDEX_SIGHT_RANGE] = difficulty[0] + 1;
                enemies[enemyCount[0]][INDEX_FRAME_NO] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_COL] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_PERIOD] = 3;
                enemies[enemyCount[0]][INDEX_TURN_TIMER] = 0;
                enemies[enemyCount[0]][INDEX_TURN_MIN] = 2;
                enemies[enemyCount[0]][INDEX_TURN_RANGE] = 2;
                enemies[enemyCount[0]][INDEX_ANIM_STEP] = 0;
                enemies[enemyCount[0]][INDEX_COOLDOWN] = 15;
                enemies[enemyCount[0]][INDEX_LEVEL] = level;
                enemyCount[0]++;
                break;

            case 2:
                enemies[enemyCount[0]][INDEX_X] = tileX << 4 | 8;
                enemies[enemyCount[0]][INDEX_Y] = tileY << 4 | 8;
                enemies[enemyCount[0]][INDEX_OFFSET_X] = -12;
                enemies[enemyCount[0]][INDEX_OFFSET_Y] = -26;
                enemies[enemyCount[0]][INDEX_HP] = 1;
                enemies[enemyCount[0]][INDEX_TYPE] = behaviorType;
                enemies[enemyCount[0]][INDEX_STATE] = initialState;
                enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                enemies[enemyCount[0]][INDEX_FRAME_W] = 24;
                enemies[enemyCount[0]][INDEX_FRAME_H] = 30;
                enemies[enemyCount[0]][INDEX_DIR] = DIR_DOWN;
                enemies[enemyCount[0]][INDEX_SPEED] = 1;
                enemies[enemyCount[0]][INDEX_RUN_SPEED] = 4;
                if (initialState == STATE_ENTER) {
                    enemies[enemyCount[0]][INDEX_STATE] = STATE_ENTER;
                    enemies[enemyCount[0]][INDEX_STATE_TIMER] = 0;
                }
                // The shooter sees two tiles further than the melee types: difficulty[0] = 2 gives
                // a range of 5.
                enemies[enemyCount[0]][INDEX_SIGHT_RANGE] = difficulty[0] + 3;
                enemies[enemyCount[0]][INDEX_FRAME_NO] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_COL] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_TICK] = 0;
                enemies[enemyCount[0]][INDEX_ANIM_PERIOD] = 3;
                enemies[enemyCount[0]][INDEX_TURN_TIMER] = 0;
                enemies[enemyCount[0]][INDEX_TURN_MIN] = 2;
                enemies[enemyCount[0]][INDEX_TURN_RANGE] = 2;
                enemies[enemyCount[0]][INDEX_ANIM_STEP] = 0;
                enemies[enemyCount[0]][INDEX_COOLDOWN] = 15;
                enemies[enemyCount[0]][INDEX_LEVEL] = level;
                enemyCount[0]++;
                break;
            // Unknown types write nothing and leave the count unchanged.
            default:
                break;
        }
    }

    /**
     * Loads the sprite sheets once. If a load throws, the exception is printed and every image
     * after it in the order below stays null.
     */
    public EnemyManager() {
        try {
            enemyImages[0] = ImageLoader.loadImage("enemy1.png");
            enemyAltImages[0] = ImageLoader.loadImage("enemy1a.png");
            enemyImages[1] = ImageLoader.loadImage("enemy2.png");
            enemyImages[2] = ImageLoader.loadImage("enemy3.png");
            enemyAltImages[2] = ImageLoader.loadImage("enemy3a.png");
            dieImage = ImageLoader.loadImage("die1.png");
            // Only a hint to the runtime to collect garbage after the loads; it changes no state
            // here.
            System.gc();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Advances one enemy by one tick and is meant to run once per enemy per frame. The tick-based
     * timers rely on this rate, such as LOOK's 30 to 59 tick pause and DYING's 60-tick fade.
     */
    public void update(int enemyIdx) {
        // The cached player tile must be refreshed before any canMove call below, because the
        // avoidPlayer test compares against it.
        playerCol = player.playerX >> 4;
        playerRow = player.playerY >> 4;

        // After removal, row enemyIdx holds what was the next enemy. A caller that walks the rows
        // by increasing index has to revisit this index, or that enemy is skipped for the pass.
        if (enemies[enemyIdx][INDEX_STATE] == STATE_DEAD) {
            removeEnemy(enemyIdx);
            return;
        }

        // Tile indices are derived from the pixel position each tick, so every state below works
        // on the tile the enemy is currently inside.
        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
        enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;

        switch (enemies[enemyIdx][INDEX_STATE]) {
            case STATE_WALK:
                // Decisions are only taken at the centre of a tile
                if (enemies[enemyIdx][INDEX_X] == (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8 &&
                        enemies[enemyIdx][INDEX_Y] == (enemies[enemyIdx][INDEX_TILE_Y] << 4) + 8) {
                    // Each arrival at a tile centre has a 10% chance to stop and look around for
                    // 30 to 59 ticks. The return skips this tick's movement.
                    if (rollChance(10)) {
                        enemies[enemyIdx][INDEX_STATE] = STATE_LOOK;
                        enemies[enemyIdx][INDEX_STATE_TIMER] = randomInt(30) + 30;
                        return;
                    }

                    // Random turn logic
                    enemies[enemyIdx][INDEX_TURN_TIMER]--;
                    switch (enemies[enemyIdx][INDEX_DIR]) {
                        case DIR_LEFT:
                        case DIR_RIGHT:
                            tmpCol = enemies[enemyIdx][INDEX_TILE_X];
                            tmpRow = enemies[enemyIdx][INDEX_TILE_Y];
                            // Facing left or right
                            if ((!canMoveLeft(tmpCol, tmpRow, true, true) || enemies[enemyIdx][INDEX_DIR] != DIR_LEFT) &&
                                    (!canMoveRight(tmpCol, tmpRow, true, true) || enemies[enemyIdx][INDEX_DIR] != DIR_RIGHT)) {
                                break;
                            }
                            // Only half of the open-ahead arrivals consider a side turn at all.
                            if (randomBool()) {
                                turnHorizOk = false;
                                turnVertOk = false;
                                if (canMoveUp(tmpCol, tmpRow, true, true)) {
                                    // If both diagonal tiles on that side have value 1, the side
                                    // is accepted only when the turn timer has run out; otherwise
                                    // it is accepted at once. For example, with the timer at 1, up
                                    // open and both upper diagonals equal to 1, up is not taken
                                    // this time.
                                    if (isCornerClear(tmpCol, tmpRow, 3)) { // upper diagonals
                                        if (enemies[enemyIdx][INDEX_TURN_TIMER] <= 0) {
                                            turnHorizOk = true;
                                        }
                                    } else {
                                        turnHorizOk = true;
                                    }
                                }

                                if (canMoveDown(tmpCol, tmpRow, true, true)) {
                                    if (isCornerClear(tmpCol, tmpRow, 4)) { // lower diagonals
                                        if (enemies[enemyIdx][INDEX_TURN_TIMER] <= 0) {
                                            turnVertOk = true;
                                        }
                                    } else {
                                        turnVertOk = true;
                                    }
                                }

                                // Turn up or down
                                if (turnHorizOk && turnVertOk) {
                                    if (randomBool()) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    } else {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    }
                                } else {
                                    if (turnHorizOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    }

                                    if (turnVertOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    }
                                }

                                // Only an actual turn restarts the timer, to TURN_MIN +
                                // randomInt(TURN_RANGE).
                                if (turnHorizOk || turnVertOk) {
                                    enemies[enemyIdx][INDEX_TURN_TIMER] = enemies[enemyIdx][INDEX_TURN_MIN] + randomInt(enemies[enemyIdx][INDEX_TURN_RANGE]);
                                }
                            }
                            break;

                        case DIR_UP:
                        case DIR_DOWN:
                            tmpCol = enemies[enemyIdx][INDEX_TILE_X];
                            tmpRow = enemies[enemyIdx][INDEX_TILE_Y];
                            // Facing up or down
                            if ((!canMoveUp(tmpCol, tmpRow, true, true) || enemies[enemyIdx][INDEX_DIR] != DIR_UP) &&
                                    (!canMoveDown(tmpCol, tmpRow, true, true) || enemies[enemyIdx][INDEX_DIR] != DIR_DOWN)) {
                                break;
                            }
                            if (randomBool()) {
                                turnHorizOk = false;
                                turnVertOk = false;
                                if (canMoveLeft(tmpCol, tmpRow, true, true)) {
                                    if (isCornerClear(tmpCol, tmpRow, 1)) { // left diagonals
                                        if (enemies[enemyIdx][INDEX_TURN_TIMER] <= 0) {
                                            turnHorizOk = true;
                                        }
                                    } else {
                                        turnHorizOk = true;
                                    }
                                }

                                if (canMoveRight(tmpCol, tmpRow, true, true)) {
                                    if (isCornerClear(tmpCol, tmpRow, 2)) { // right diagonals
                                        if (enemies[enemyIdx][INDEX_TURN_TIMER] <= 0) {
                                            turnVertOk = true;
                                        }
                                    } else {
                                        turnVertOk = true;
                                    }
                                }

                                // Turn left or right
                                if (turnHorizOk && turnVertOk) {
                                    if (randomBool()) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                    } else {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    }
                                } else {
                                    if (turnHorizOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                    }

                                    if (turnVertOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    }
                                }

                                if (turnHorizOk || turnVertOk) {
                                    enemies[enemyIdx][INDEX_TURN_TIMER] = enemies[enemyIdx][INDEX_TURN_MIN] + randomInt(enemies[enemyIdx][INDEX_TURN_RANGE]);
                                }
                            }
                            break;
                    }
                }

                // Walking advances the animation by 1 per tick, so with period 3 the frame column
                // changes every 4 ticks.
                advanceAnim(enemyIdx,(byte)1);

                // All three types share the walking movement; only type 0 can step into a trap
                // cell below.
                switch (enemies[enemyIdx][INDEX_TYPE]) {
                    case 0:
                    case 1:
                    case 2:
                        switch (enemies[enemyIdx][INDEX_DIR]) {
                            case DIR_LEFT:
                                // Left is open from this tile, so the enemy keeps walking with no
                                // clamping.
                                if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                    moving = true;
                                    snapToTile = false;
                                } else if (enemies[enemyIdx][INDEX_X] > (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8) {
                                    // Left is blocked, but the enemy is still right of its tile
                                    // centre, so it keeps walking and snapToTile clamps it onto
                                    // the centre.
                                    moving = true;
                                    snapToTile = true;
                                } else if (mapCells[enemies[enemyIdx][INDEX_TILE_X] - 1]
                                        [enemies[enemyIdx][INDEX_TILE_Y]] == 4 &&
                                        enemies[enemyIdx][INDEX_TYPE] == 0 &&
                                        isTileFree((enemies[enemyIdx][INDEX_X] >> 4) - 1, enemies[enemyIdx][INDEX_Y] >> 4)) {
                                    // A type 0 enemy at the centre, facing a mapCells value of 4
                                    // on the left with no player or enemy on that tile, is moved a
                                    // whole tile into it and held in TRAPPED. isTileFree compares
                                    // stored tiles, and the enemy's own stored tile is its current
                                    // one, so it never blocks itself.
                                    enemies[enemyIdx][INDEX_X] -= 16;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_TRAPPED;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 0;
                                    // The effect pool is given the cell that now holds the trapped
                                    // enemy, using its new position.
                                    effectPool.markCell(enemies[enemyIdx][INDEX_X] >> 4,
                                            enemies[enemyIdx][INDEX_Y] >> 4);
                                    return;
                                } else {
                                    // Dead end facing left: snap onto the centre and choose a new
                                    // direction. Up or down is preferred, chosen at random when
                                    // both are open, and the enemy reverses to the right only when
                                    // neither is open.
                                    enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                    moving = true;
                                    snapToTile = false;
                                    turnHorizOk = false;
                                    turnVertOk = false;
                                    found = false;
                                    if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X],
                                            enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        turnHorizOk = true;
                                    }

                                    if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                            enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        turnVertOk = true;
                                    }

                                    if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X],
                                            enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        found = true;
                                    }

                                    if (turnHorizOk && turnVertOk) {
                                        if (randomBool()) {
                                            enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                        } else {
                                            enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                        }
                                    } else if (turnHorizOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    } else if (turnVertOk) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    } else if (found) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    }
                                }
                                break;

                            case DIR_RIGHT:
                                if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                    moving = true;
                                    snapToTile = false;
                                } else if (enemies[enemyIdx][INDEX_X] < (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8) {
                                    moving = true;
                                    snapToTile = true;
                                } else if (mapCells[enemies[enemyIdx][INDEX_TILE_X] + 1]
                                        [enemies[enemyIdx][INDEX_TILE_Y]] == 4 &&
                                        enemies[enemyIdx][INDEX_TYPE] == 0 &&
                                        isTileFree((enemies[enemyIdx][INDEX_X] >> 4) + 1, enemies[enemyIdx][INDEX_Y] >> 4)) {
                                    enemies[enemyIdx][INDEX_X] += 16;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_TRAPPED;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 0;
                                    effectPool.markCell((enemies[enemyIdx][INDEX_X] >> 4),
                                            enemies[enemyIdx][INDEX_Y] >> 4);
                                    return;
                                } else {
                                    // Dead end facing right: there is no random choice here. Up,
                                    // down and then left are tried in that fixed order.
                                    enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                    moving = true;
                                    snapToTile = false;
                                    if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    } else if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                    }
                                }
                                break;

                            case DIR_UP:
                                if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                    moving = true;
                                    snapToTile = false;
                                } else if (enemies[enemyIdx][INDEX_Y] > enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8) {
                                    moving = true;
                                    snapToTile = true;
                                } else if (mapCells[enemies[enemyIdx][INDEX_TILE_X]]
                                        [enemies[enemyIdx][INDEX_TILE_Y] - 1] == 4 &&
                                        enemies[enemyIdx][INDEX_TYPE] == 0 &&
                                        isTileFree(enemies[enemyIdx][INDEX_X] >> 4, (enemies[enemyIdx][INDEX_Y] >> 4) - 1)) {
                                    enemies[enemyIdx][INDEX_Y] -= 16;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_TRAPPED;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 0;
                                    effectPool.markCell((enemies[enemyIdx][INDEX_X] >> 4), (enemies[enemyIdx][INDEX_Y] >> 4));
                                    return;
                                } else {
                                    // Dead end facing up: snap to the centre and try left, right,
                                    // then down in fixed order.
                                    enemies[enemyIdx][INDEX_Y] = enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8;
                                    moving = true;
                                    snapToTile = false;
                                    if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                    } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    }
                                }
                                break;

                            case DIR_DOWN:
                                if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                    moving = true;
                                    snapToTile = false;
                                } else if (enemies[enemyIdx][INDEX_Y] < enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8) {
                                    moving = true;
                                    snapToTile = true;
                                } else if (mapCells[enemies[enemyIdx][INDEX_TILE_X]]
                                        [enemies[enemyIdx][INDEX_TILE_Y] + 1] == 4 &&
                                        enemies[enemyIdx][INDEX_TYPE] == 0 &&
                                        isTileFree(enemies[enemyIdx][INDEX_X] >> 4, (enemies[enemyIdx][INDEX_Y] >> 4) + 1)) {
                                    enemies[enemyIdx][INDEX_Y] += 16;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_TRAPPED;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 0;
                                    effectPool.markCell(enemies[enemyIdx][INDEX_X] >> 4,
                                            enemies[enemyIdx][INDEX_Y] >> 4);
                                    return;
                                } else {
                                    // Dead end facing down: snap to the centre and try left,
                                    // right, then up in fixed order.
                                    enemies[enemyIdx][INDEX_Y] = enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8;
                                    moving = true;
                                    snapToTile = false;
                                    if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                    } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    } else if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, true)) {
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    }
                                }
                                break;
                        }

                        // The step uses INDEX_DIR after the dead-end code may have changed it, so
                        // a freshly turned enemy already moves one speed step in its new direction
                        // this tick.
                        if (moving) {
                            switch (enemies[enemyIdx][INDEX_DIR]) {
                                case DIR_LEFT:
                                    enemies[enemyIdx][INDEX_X] -= enemies[enemyIdx][INDEX_SPEED];
                                    break;
                                case DIR_RIGHT:
                                    enemies[enemyIdx][INDEX_X] += enemies[enemyIdx][INDEX_SPEED];
                                    break;
                                case DIR_UP:
                                    enemies[enemyIdx][INDEX_Y] -= enemies[enemyIdx][INDEX_SPEED];
                                    break;
                                case DIR_DOWN:
                                    enemies[enemyIdx][INDEX_Y] += enemies[enemyIdx][INDEX_SPEED];
                                    break;
                            }

                            // Tile indices are updated after the step, so the snap below compares
                            // against the tile the enemy has moved into.
                            enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
                            enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;

                            // Clamping stops an enemy exactly on the centre of a blocked tile. For
                            // example, stepping left by 4 from x = 58 gives 54, still tile 3,
                            // whose centre is 56; since 54 < 56, x becomes 56. At speed 1 the step
                            // lands on the centre without clamping.
                            if (snapToTile) {
                                switch (enemies[enemyIdx][INDEX_DIR]) {
                                    case DIR_LEFT:
                                        if (enemies[enemyIdx][INDEX_X] < (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8) {
                                            enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                        }
                                        break;
                                    case DIR_RIGHT:
                                        if (enemies[enemyIdx][INDEX_X] > (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8) {
                                            enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                        }
                                        break;
                                    case DIR_UP:
                                        if (enemies[enemyIdx][INDEX_Y] < enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8) {
                                            enemies[enemyIdx][INDEX_Y] = enemies[enemyIdx][INDEX_TILE_Y] * 16 + 8;
                                        }
                                        break;
                                    case DIR_DOWN:
                                        if (enemies[enemyIdx][INDEX_Y] > (enemies[enemyIdx][INDEX_TILE_Y] << 4) + 8) {
                                            enemies[enemyIdx][INDEX_Y] = (enemies[enemyIdx][INDEX_TILE_Y] << 4) + 8;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                }
                break;

            case STATE_LOOK: // look around, changing direction now and then
                // Counts down from the 30 to 59 set on entry.
                enemies[enemyIdx][INDEX_STATE_TIMER]--;
                // With COOLDOWN 15, the facing changes when the timer reaches 45, 30, 15 and 0
                // (those below the starting value), each time to a random open direction. A
                // COOLDOWN of 0 would make the remainder throw ArithmeticException.
                if (enemies[enemyIdx][INDEX_STATE_TIMER] % enemies[enemyIdx][INDEX_COOLDOWN] == 0) {
                    tmpCol = enemies[enemyIdx][INDEX_TILE_X];
                    tmpRow = enemies[enemyIdx][INDEX_TILE_Y];
                    candidateCount = 0;
                    // Open directions are collected with flags checked but without excluding the
                    // player's tile. The literals 1 to 4 are the DIR_ values.
                    if (canMoveLeft(tmpCol, tmpRow, true, false)) {
                        dirs[candidateCount] = 1;
                        candidateCount++;
                    }
                    if (canMoveRight(tmpCol, tmpRow, true, false)) {
                        dirs[candidateCount] = 2;
                        candidateCount++;
                    }
                    if (canMoveUp(tmpCol, tmpRow, true, false)) {
                        dirs[candidateCount] = 3;
                        candidateCount++;
                    }
                    if (canMoveDown(tmpCol, tmpRow, true, false)) {
                        dirs[candidateCount] = 4;
                        candidateCount++;
                    }

                    // A boxed-in enemy keeps its facing.
                    if (candidateCount > 0) {
                        enemies[enemyIdx][INDEX_DIR] = dirs[randomInt(candidateCount)];
                    }
                }

                // WALK resumes on the tick the timer reaches 0, after that tick's possible turn.
                if (enemies[enemyIdx][INDEX_STATE_TIMER] <= 0) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                }
                break;

            case STATE_REST: // pause after an attack
                // With the 15 set after an attack, the timer is decremented on 15 ticks and the
                // 16th tick switches to WALK. Every path returns, so REST never reaches the end of
                // the method.
                if (enemies[enemyIdx][INDEX_STATE_TIMER] > 0) {
                    enemies[enemyIdx][INDEX_STATE_TIMER]--;
                } else {
                    enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                    return;
                }
                return;

            case STATE_AIM: { // windup before charging or shooting
                // Counts down the 10 ticks planMove set; then the melee types charge and the
                // shooter starts its attack.
                enemies[enemyIdx][INDEX_STATE_TIMER]--;
                if (enemies[enemyIdx][INDEX_STATE_TIMER] <= 0) {
                    switch (enemies[enemyIdx][INDEX_TYPE]) {
                        case 0:
                        case 1:
                            enemies[enemyIdx][INDEX_STATE] = STATE_CHARGE;
                            break;
                        case 2: // shooter
                            enemies[enemyIdx][INDEX_STATE] = STATE_ATTACK;
                            // For the shooter the timer becomes the number of rewinds in ATTACK: 2
                            // rewinds give three bullets in total.
                            enemies[enemyIdx][INDEX_STATE_TIMER] = 2;
                            Settings.playSound(0);
                            break;
                    }
                }
                return;
            }

            case STATE_CHARGE: { // run towards the player
                // The charge ends in an attack when the player is within 8 px along one axis and
                // 16 px along the other. For example, dx = 12 and dy = 5 passes the second test
                // below.
                if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 8 &&
                        abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 16) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_ATTACK;
                    return;
                }
                if (abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 8 &&
                        abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 16) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_ATTACK;
                    return;
                }
                // Step 2 makes the running animation twice as fast as walking: the frame changes
                // every 2 ticks.
                advanceAnim(enemyIdx,(byte)2);
                boolean keepMoving = true;
                switch (enemies[enemyIdx][INDEX_DIR]) {
                    case DIR_LEFT:
                        // Derived from X alone, since a charge facing left changes only X.
                        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
                        tmpCol = enemies[enemyIdx][INDEX_X] & 7;
                        tmpCol = -1;
                        if (tmpCol <= 0) {
                            // The charge along the row stops when the next tile left is closed or
                            // the player is no longer to the left. The enemy then snaps to its
                            // tile centre and turns vertically toward the player if that side is
                            // open; otherwise it falls back to LOOK for 30 to 59 ticks.
                            if (!canMoveLeft(enemies[enemyIdx][INDEX_TILE_X],
                                    enemies[enemyIdx][INDEX_TILE_Y], true, false) ||
                                    player.playerX >= enemies[enemyIdx][INDEX_X]) {
                                enemies[enemyIdx][INDEX_X] =
                                        (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                // A turn uses up this tick: keepMoving is cleared so the enemy
                                // does not also step.
                                if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerY < enemies[enemyIdx][INDEX_Y]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerY > enemies[enemyIdx][INDEX_Y]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                } else {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_LOOK;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] =
                                            randomInt(30) + 30;
                                }
                            }
                        }
                        // RUN_SPEED is 4 from spawn, so a clear run crosses a 16-pixel tile in 4
                        // ticks.
                        if (keepMoving) {
                            enemies[enemyIdx][INDEX_X] -= enemies[enemyIdx][INDEX_RUN_SPEED];
                        }
                        // Keeps the tile index in step with the new X for the next tick's
                        // passability checks.
                        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
                        return;

                    case DIR_RIGHT:
                        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
                        tmpCol = (enemies[enemyIdx][INDEX_X] & 15) - 8;
                        tmpCol = 1;
                        if (tmpCol >= 0) {
                            // Mirror of the left case: stops when right is closed or the player is
                            // not to the right.
                            if (!canMoveRight(enemies[enemyIdx][INDEX_TILE_X],
                                    enemies[enemyIdx][INDEX_TILE_Y], true, false) ||
                                    player.playerX <= enemies[enemyIdx][INDEX_X]) {
                                enemies[enemyIdx][INDEX_X] =
                                        (enemies[enemyIdx][INDEX_TILE_X] << 4) + 8;
                                if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerY < enemies[enemyIdx][INDEX_Y]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerY > enemies[enemyIdx][INDEX_Y]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                } else {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_LOOK;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] =
                                            randomInt(30) + 30;
                                }
                            }
                        }
                        if (keepMoving) {
                            enemies[enemyIdx][INDEX_X] += enemies[enemyIdx][INDEX_RUN_SPEED];
                        }
                        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
                        return;

                    case DIR_UP:
                        enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;
                        tmpCol = (enemies[enemyIdx][INDEX_Y] & 15) - 8;
                        tmpCol = -1;
                        if (tmpCol <= 0) {
                            // Vertical charge: stops when up is closed or the player is not above,
                            // then turns left or right toward the player.
                            if (!canMoveUp(enemies[enemyIdx][INDEX_TILE_X],
                                    enemies[enemyIdx][INDEX_TILE_Y], true, false) ||
                                    player.playerY >= enemies[enemyIdx][INDEX_Y]) {
                                enemies[enemyIdx][INDEX_Y] = (enemies[enemyIdx][INDEX_TILE_Y] << 4) + 8;
                                if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerX < enemies[enemyIdx][INDEX_X]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerX > enemies[enemyIdx][INDEX_X]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                } else {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_LOOK;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] =
                                            randomInt(30) + 30;
                                }
                            }
                        }
                        if (keepMoving) {
                            enemies[enemyIdx][INDEX_Y] -= enemies[enemyIdx][INDEX_RUN_SPEED];
                        }
                        enemies[enemyIdx][INDEX_TILE_Y] = (enemies[enemyIdx][INDEX_Y] >> 4);
                        return;

                    case DIR_DOWN:
                        enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;
                        tmpCol = (enemies[enemyIdx][INDEX_Y] & 15) - 8;
                        tmpCol = 1;
                        if (tmpCol >= 0) {
                            // Stops when down is closed or the player is not below.
                            if (!canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                    enemies[enemyIdx][INDEX_TILE_Y], true, false) ||
                                    player.playerY <= enemies[enemyIdx][INDEX_Y]) {
                                enemies[enemyIdx][INDEX_Y] = (enemies[enemyIdx][INDEX_TILE_Y] << 4) + 8;
                                if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerX < enemies[enemyIdx][INDEX_X]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false) &&
                                        player.playerX > enemies[enemyIdx][INDEX_X]) {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                } else {
                                    keepMoving = false;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_LOOK;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] =
                                            randomInt(30) + 30;
                                }
                            }
                        }
                        if (keepMoving) {
                            enemies[enemyIdx][INDEX_Y] += enemies[enemyIdx][INDEX_RUN_SPEED];
                        }
                        enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;
                        return;
                }
                return;
            }

            case STATE_ATTACK: // attack animation
                // ANIM_STEP counts attack ticks from 0; it drives the timing here and picks the
                // frame in render.
                enemies[enemyIdx][INDEX_ANIM_STEP]++;
                switch (enemies[enemyIdx][INDEX_TYPE]) {
                    case 0:
                        // In this method type 0's attack is only a timed animation: after 11 ticks
                        // the enemy rests for 15.
                        if (enemies[enemyIdx][INDEX_ANIM_STEP] == 11) {
                            enemies[enemyIdx][INDEX_ANIM_STEP] = 0;
                            enemies[enemyIdx][INDEX_STATE] = STATE_REST;
                            enemies[enemyIdx][INDEX_STATE_TIMER] = 15;
                        }
                        break;

                    case 1:
                        // Type 1 resolves its hit on the first attack tick and moves to REST on
                        // that same tick.
                        boolean hitPlayer = false;
                        // Collision check with player
                        if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 20 &&
                                abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 16 &&
                                ((enemies[enemyIdx][INDEX_DIR] == DIR_LEFT &&
                                        enemies[enemyIdx][INDEX_X] > player.playerX) ||
                                        (enemies[enemyIdx][INDEX_DIR] == DIR_RIGHT &&
                                                enemies[enemyIdx][INDEX_X] < player.playerX))) {
                            hitPlayer = true;
                        }

                        // A hit needs the player within 20 px ahead along the facing axis, within
                        // 16 px across it, and on the side the enemy faces. The first test covers
                        // left and right, this one up and down. For example, facing left with
                        // enemy x 100, player x 84 and dy 10 is a hit.
                        if (abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 20 &&
                                abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 16 &&
                                ((enemies[enemyIdx][INDEX_DIR] == DIR_UP &&
                                        enemies[enemyIdx][INDEX_Y] > player.playerY) ||
                                        (enemies[enemyIdx][INDEX_DIR] == DIR_DOWN &&
                                                enemies[enemyIdx][INDEX_Y] < player.playerY))) {
                            hitPlayer = true;
                        }

                        // takeDamage receives the fixed amount 6 and the enemy's direction.
                        if (hitPlayer) {
                            player.takeDamage(6, enemies[enemyIdx][INDEX_DIR]);
                            // If the player holds any item, the item in the first slot is passed
                            // to an effect spawned 8 px up and left of the player's position, and
                            // slot 0 is then removed.
                            if (player.itemCount[0] > 0) {
                                effectPool.spawnEffect(player.playerX - 8, player.playerY - 8,
                                        enemies[enemyIdx][INDEX_DIR], player.itemSlots[0][0]);
                                player.removeItem(0);
                            }
                        }

                        enemies[enemyIdx][INDEX_ANIM_STEP] = 0;
                        enemies[enemyIdx][INDEX_STATE] = STATE_REST;
                        enemies[enemyIdx][INDEX_STATE_TIMER] = 15;
                        break;

                    case 2:
                        // The bullet leaves at step 6, from the enemy's position, in its facing
                        // direction.
                        if (enemies[enemyIdx][INDEX_ANIM_STEP] == 6) {
                            bulletManager.addBullet(enemies[enemyIdx][INDEX_X],
                                    enemies[enemyIdx][INDEX_Y],
                                    enemies[enemyIdx][INDEX_DIR]);
                        }

                        // While shots remain, step 9 rewinds to step 4, so step 6 fires again.
                        // With timer 2: a bullet at 6, a rewind at 9 (timer 1), a bullet at 6, a
                        // rewind (timer 0), a bullet at 6, then at 11 the enemy rests for 15. That
                        // makes three bullets.
                        if (enemies[enemyIdx][INDEX_STATE_TIMER] > 0) {
                            if (enemies[enemyIdx][INDEX_ANIM_STEP] == 9) {
                                enemies[enemyIdx][INDEX_STATE_TIMER]--;
                                enemies[enemyIdx][INDEX_ANIM_STEP] = 4;
                            }
                        } else if (enemies[enemyIdx][INDEX_ANIM_STEP] == 11) {
                            enemies[enemyIdx][INDEX_ANIM_STEP] = 0;
                            enemies[enemyIdx][INDEX_STATE] = STATE_REST;
                            enemies[enemyIdx][INDEX_STATE_TIMER] = 15;
                        }
                        break;
                }
                break;

            case STATE_ADVANCE: // walk up to the tile next to the target
                // The walk to the target runs at RUN_SPEED and animates at double rate, like the
                // charge.
                advanceAnim(enemyIdx,(byte)2);
                switch (enemies[enemyIdx][INDEX_DIR]) {
                    case DIR_LEFT:
                        // avoidPlayer is on and flags are ignored here. The enemy waits in place
                        // while the player stands on the next tile or that tile is closed.
                        if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], false, true)) {
                            // + binds tighter than <<, so the stop point is the centre of the tile
                            // just right of the target: target 5 gives (6<<4)+8 = 104.
                            if (enemies[enemyIdx][INDEX_X] > (enemies[enemyIdx][INDEX_TARGET_X] + 1 << 4) + 8) {
                                enemies[enemyIdx][INDEX_X] -= enemies[enemyIdx][INDEX_RUN_SPEED];
                            } else {
                                // Arrival snaps to that centre, because steps of 4 can pass it.
                                enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TARGET_X] + 1 << 4) + 8;
                                enemies[enemyIdx][INDEX_STATE] = STATE_PLACE;
                                // - binds tighter than >>, so the wait starts at 45 >> (level-1):
                                // 45 at level 1, 22 at level 2, 11 at level 3. Java masks a
                                // negative shift count, so level 0 shifts by 31 and gives 0.
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 45 >> enemies[enemyIdx][INDEX_LEVEL] - 1;
                            }
                        }
                        break;

                    case DIR_RIGHT:
                        if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], false, true)) {
                            // The right case stops one tile left of the target: target 5 gives
                            // (4<<4)+8 = 72.
                            if (enemies[enemyIdx][INDEX_X] < (enemies[enemyIdx][INDEX_TARGET_X] - 1 << 4) + 8) {
                                enemies[enemyIdx][INDEX_X] += enemies[enemyIdx][INDEX_RUN_SPEED];
                            } else {
                                enemies[enemyIdx][INDEX_X] = (enemies[enemyIdx][INDEX_TARGET_X] - 1 << 4) + 8;
                                enemies[enemyIdx][INDEX_STATE] = STATE_PLACE;
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 45 >> enemies[enemyIdx][INDEX_LEVEL] - 1;
                            }
                        }
                        break;

                    case DIR_UP:
                        if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], false, true)) {
                            if (enemies[enemyIdx][INDEX_Y] > (enemies[enemyIdx][INDEX_TARGET_Y] + 1 << 4) + 8) {
                                enemies[enemyIdx][INDEX_Y] -= enemies[enemyIdx][INDEX_RUN_SPEED];
                            } else {
                                enemies[enemyIdx][INDEX_Y] = (enemies[enemyIdx][INDEX_TARGET_Y] + 1 << 4) + 8;
                                enemies[enemyIdx][INDEX_STATE] = STATE_PLACE;
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 45 >> enemies[enemyIdx][INDEX_LEVEL] - 1;
                            }
                        }
                        break;

                    case DIR_DOWN:
                        if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], false, true)) {
                            if (enemies[enemyIdx][INDEX_Y] < (enemies[enemyIdx][INDEX_TARGET_Y] - 1 << 4) + 8) {
                                enemies[enemyIdx][INDEX_Y] += enemies[enemyIdx][INDEX_RUN_SPEED];
                            } else {
                                enemies[enemyIdx][INDEX_Y] = (enemies[enemyIdx][INDEX_TARGET_Y] - 1 << 4) + 8;
                                enemies[enemyIdx][INDEX_STATE] = STATE_PLACE;
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 45 >> enemies[enemyIdx][INDEX_LEVEL] - 1;
                            }
                        }
                        break;
                }
                return;

            case STATE_HURT:
                // Counts up from the 0 set by damage and returns to WALK after 31 ticks. A new hit
                // resets the count.
                enemies[enemyIdx][INDEX_STATE_TIMER]++;
                if (enemies[enemyIdx][INDEX_STATE_TIMER] > 30) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                }
                break;

            case STATE_DYING:
                // Only counts here; render reads the count and switches to DEAD at 60.
                enemies[enemyIdx][INDEX_STATE_TIMER]++;
                break;

            case STATE_ENTER:
                // Animates in place for 31 ticks, then walks.
                advanceAnim(enemyIdx,(byte)1);
                enemies[enemyIdx][INDEX_STATE_TIMER]++;
                if (enemies[enemyIdx][INDEX_STATE_TIMER] > 30) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                }
                break;

            case STATE_RISE: // sprite grows out of the ground
                advanceAnim(enemyIdx,(byte)1);
                enemies[enemyIdx][INDEX_STATE_TIMER]++;
                switch (enemies[enemyIdx][INDEX_TYPE]) {
                    case 0:
                    case 1:
                        // Types 0 and 1 rise until the timer reaches 32, and type 2 until 30,
                        // matching their frame heights.
                        if (enemies[enemyIdx][INDEX_STATE_TIMER] >= 32) {
                            enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                        }
                        break;
                    case 2:
                        if (enemies[enemyIdx][INDEX_STATE_TIMER] >= 30) {
                            enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                        }
                        break;
                }
                break;

            case STATE_TRAPPED: // spins until the cell is cleared
                // Spins by cycling the facing 1, 2, 3, 4, 1 every tick. render draws nothing in
                // this state.
                enemies[enemyIdx][INDEX_DIR]++;
                if (enemies[enemyIdx][INDEX_DIR] > 4) {
                    enemies[enemyIdx][INDEX_DIR] = 1;
                }
                // Walking resumes once the mapCells cell under the enemy holds -1.
                if (mapCells[enemies[enemyIdx][INDEX_X] >> 4]
                        [enemies[enemyIdx][INDEX_Y] >> 4] == -1) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                }
                break;

            case STATE_PREPARE:
                // Waits the 10 ticks planMove set, then starts advancing toward INDEX_TARGET.
                enemies[enemyIdx][INDEX_STATE_TIMER]--;
                if (enemies[enemyIdx][INDEX_STATE_TIMER] <= 0) {
                    enemies[enemyIdx][INDEX_STATE] = STATE_ADVANCE;
                }
                break;

            case STATE_PLACE:
                // Waits out the level-based delay from ADVANCE, then calls board.placeAt on the
                // target tile and resumes walking.
                if (enemies[enemyIdx][INDEX_STATE_TIMER] > 0) {
                    enemies[enemyIdx][INDEX_STATE_TIMER]--;
                    break;
                }
                board.placeAt(enemies[enemyIdx][INDEX_TARGET_X], enemies[enemyIdx][INDEX_TARGET_Y]);
                enemies[enemyIdx][INDEX_STATE] = STATE_WALK;
                break;
        }

    }

    /**
     * Applies damageAmount to one enemy. A DYING enemy ignores further hits, so its fade and
     * removal are not restarted.
     */
    public void damage(int enemyIdx, int damageAmount) {
        if (enemies[enemyIdx][INDEX_STATE] == STATE_DYING) {
            return;
        }

        enemies[enemyIdx][INDEX_HP] -= damageAmount;
        // Any hit, even of 0, interrupts the current state, including a charge or an attack, and
        // restarts the 31-tick HURT count.
        enemies[enemyIdx][INDEX_STATE] = STATE_HURT;
        enemies[enemyIdx][INDEX_STATE_TIMER] = 0;

        // With the spawn value of 1 HP, a hit of 1 or more goes straight to DYING and plays sound
        // 2.
        if (enemies[enemyIdx][INDEX_HP] <= 0) {
            enemies[enemyIdx][INDEX_STATE] = STATE_DYING;
            enemies[enemyIdx][INDEX_STATE_TIMER] = 0;
            Settings.playSound(2);
        }
    }

    // isCornerClear: both diagonal tiles on the given side must be 1;
    // side=1 (left), 2 (right), 3 (above), 4 (below)
    public boolean isCornerClear(int tileCol, int tileRow, int corner) {
        // Returns false as soon as one of the two named tiles is not 1, and any corner value other
        // than 1 to 4 returns true. For example, corner 3 at (5,4) checks (4,3) and (6,3). Indices
        // are not bounds-checked, so the tile must not be on the outer edge.
        if (corner == 1) { // (col-1, row-1) and (col-1, row+1)
            if (tiles[tileCol - 1][tileRow - 1] != 1) return false;
            if (tiles[tileCol - 1][tileRow + 1] != 1) return false;
        }

        if (corner == 2) {
            if (tiles[tileCol + 1][tileRow - 1] != 1) return false;
            if (tiles[tileCol + 1][tileRow + 1] != 1) return false;
        }

        if (corner == 3) {
            if (tiles[tileCol - 1][tileRow - 1] != 1) return false;
            if (tiles[tileCol + 1][tileRow - 1] != 1) return false;
        }

        if (corner == 4) {
            if (tiles[tileCol - 1][tileRow + 1] != 1) return false;
            if (tiles[tileCol + 1][tileRow + 1] != 1) return false;
        }

        return true;
    }

    /**
     * Draws one enemy, subtracting cameraX from X only; Y is used as is. The DYING branch also
     * changes state, so render must run for dying enemies to be removed.
     */
    public void render(Graphics graphics, int enemyIdx, int cameraX) {
        // The idle states draw a fixed frame per direction: 16 down, 17 up, 18 left, 19 right.
        switch (enemies[enemyIdx][INDEX_STATE]) {
            case STATE_LOOK:
            case STATE_REST:
            case STATE_PLACE:

                // A direction outside 1 to 4 leaves tmpCol at whatever frame or tile value it last
                // held.
                switch (enemies[enemyIdx][INDEX_DIR]) {
                    case DIR_LEFT:
                        tmpCol = 18;
                        break;
                    case DIR_RIGHT:
                        tmpCol = 19;
                        break;
                    case DIR_UP:
                        tmpCol = 17;
                        break;
                    case DIR_DOWN:
                        tmpCol = 16;
                        break;
                }

                // The frame's top-left is the position plus the spawn offsets. For example, type 0
                // at x 56 with camera 0 is drawn from x 46.
                SpriteRenderer.drawFrame(graphics,
                        enemyImages[enemies[enemyIdx][INDEX_TYPE]],
                        enemies[enemyIdx][INDEX_X] + enemies[enemyIdx][INDEX_OFFSET_X] - cameraX,
                        enemies[enemyIdx][INDEX_Y] + enemies[enemyIdx][INDEX_OFFSET_Y],
                        enemies[enemyIdx][INDEX_FRAME_W], enemies[enemyIdx][INDEX_FRAME_H],
                        tmpCol);
                break;

            // There is no branch for type 1 here, so it draws nothing in ATTACK; its attack lasts
            // only one update tick.
            case STATE_ATTACK:
                switch (enemies[enemyIdx][INDEX_TYPE]) {
                    case 0:
                        switch (enemies[enemyIdx][INDEX_DIR]) {
                            case DIR_LEFT:
                                // Four ANIM_STEP ticks per frame over three frames: ANIM_STEP >> 2
                                // is 0, 1 or 2. For steps 4 to 7 facing left, the column offset is
                                // 33 + 156 = 189 and the next argument is 222.
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[0], enemies[enemyIdx][INDEX_X] - 25 - cameraX, enemies[enemyIdx][INDEX_Y] - 29,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 33 + 156, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 33 + 33 + 156,
                                            34);
                                }
                                break;
                            case DIR_RIGHT:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[0], enemies[enemyIdx][INDEX_X] - 8 - cameraX, enemies[enemyIdx][INDEX_Y] - 29,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 33 + 255, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 33 + 33 + 255,
                                            34);
                                }
                                break;
                            case DIR_UP:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[0], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 28,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 78, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 26 + 78,
                                            34);
                                }
                                break;
                            case DIR_DOWN:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[0], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 26,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 26,
                                            34);
                                }
                                break;
                        }
                        break;

                    case 2:
                        switch (enemies[enemyIdx][INDEX_DIR]) {
                            case DIR_LEFT:
                                // The shooter steps through two frames for steps below 7
                                // (ANIM_STEP >> 2 is 0 or 1). From step 7 to 11 it holds the first
                                // frame of the row. The rewind in update repeats steps 4 to 9
                                // while shots remain.
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 7) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 68, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 26 + 68,
                                            31);
                                } else if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            68, 0, 94,
                                            31);
                                }
                                break;
                            case DIR_RIGHT:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 7) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 120, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 26 + 26 + 120,
                                            31);
                                } else if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 13 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            120, 0, 146,
                                            31);
                                }
                                break;
                            case DIR_UP:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 7) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 8 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 17 + 34, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 17 + 17 + 34,
                                            31);
                                } else if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 8 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            34, 0, 51,
                                            31);
                                }
                                break;
                            case DIR_DOWN:
                                if (enemies[enemyIdx][INDEX_ANIM_STEP] < 7) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 8 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 17, 0, (enemies[enemyIdx][INDEX_ANIM_STEP] >> 2) * 17 + 17,
                                            31);
                                } else if (enemies[enemyIdx][INDEX_ANIM_STEP] < 12) {
                                    SpriteRenderer.drawClipped(graphics, enemyAltImages[2], enemies[enemyIdx][INDEX_X] - 8 - cameraX, enemies[enemyIdx][INDEX_Y] - 27,
                                            0, 0, 17,
                                            31);
                                }
                                break;
                        }
                        break;
                }
                break;

            case STATE_HURT:
                // Hurt uses frame 0 of dieImage, at a fixed 21x29 size and fixed offsets instead
                // of the type's own.
                SpriteRenderer.drawFrame(graphics, dieImage, enemies[enemyIdx][INDEX_X] - 10 - cameraX, enemies[enemyIdx][INDEX_Y] - 25, 21, 29, 0);
                break;

            case STATE_DYING:
                // Timer 0 to 4 shows frame 0. From 5 to 29 frame 1 shows steadily, from 30 to 44
                // on every fourth tick, and from 45 to 59 on every second tick, so the blink
                // speeds up before the enemy vanishes.
                if (enemies[enemyIdx][INDEX_STATE_TIMER] < 5) {
                    SpriteRenderer.drawFrame(graphics, dieImage, enemies[enemyIdx][INDEX_X] - 10 - cameraX, enemies[enemyIdx][INDEX_Y] - 25, 21, 29, 0);
                } else if (enemies[enemyIdx][INDEX_STATE_TIMER] < 60) {
                    if (enemies[enemyIdx][INDEX_STATE_TIMER] < 30) {
                        SpriteRenderer.drawFrame(graphics, dieImage, enemies[enemyIdx][INDEX_X] - 10 - cameraX, enemies[enemyIdx][INDEX_Y] - 25, 21, 29, 1);
                    } else if (enemies[enemyIdx][INDEX_STATE_TIMER] < 45) {
                        if ((enemies[enemyIdx][INDEX_STATE_TIMER] & 3) == 0) {
                            SpriteRenderer.drawFrame(graphics, dieImage, enemies[enemyIdx][INDEX_X] - 10 - cameraX, enemies[enemyIdx][INDEX_Y] - 25, 21, 29, 1);
                        }
                    } else if ((enemies[enemyIdx][INDEX_STATE_TIMER] & 1) == 0) {
                        SpriteRenderer.drawFrame(graphics, dieImage, enemies[enemyIdx][INDEX_X] - 10 - cameraX, enemies[enemyIdx][INDEX_Y] - 25, 21, 29, 1);
                    }
                } else {
                    // At 60 the state becomes DEAD and nothing is drawn this frame; the next
                    // update removes the row.
                    enemies[enemyIdx][INDEX_STATE] = STATE_DEAD;
                }
                break;

            case STATE_RISE:
                // The frame number is the cached FRAME_NO plus the animation column, as in
                // walking.
                tmpCol = enemies[enemyIdx][INDEX_FRAME_NO] + enemies[enemyIdx][INDEX_ANIM_COL];
                switch (enemies[enemyIdx][INDEX_TYPE]) {
                    case 0:
                    case 1:
                        // The last argument is the timer, and the draw Y is the normal top plus 32
                        // minus the timer. With timer 10 the drawing starts 22 px below the normal
                        // top and moves up as the timer grows.
                        SpriteRenderer.drawClipped(graphics, enemyImages[enemies[enemyIdx][INDEX_TYPE]], enemies[enemyIdx][INDEX_X] + enemies[enemyIdx][INDEX_OFFSET_X] - cameraX, enemies[enemyIdx][INDEX_Y] + enemies[enemyIdx][INDEX_OFFSET_Y] + 32 - enemies[enemyIdx][INDEX_STATE_TIMER],
                                enemies[enemyIdx][INDEX_FRAME_W] * tmpCol, 0, enemies[enemyIdx][INDEX_FRAME_W] * (tmpCol + 1), enemies[enemyIdx][INDEX_STATE_TIMER]);
                        break;
                    case 2:
                        SpriteRenderer.drawClipped(graphics, enemyImages[enemies[enemyIdx][INDEX_TYPE]], enemies[enemyIdx][INDEX_X] + enemies[enemyIdx][INDEX_OFFSET_X] - cameraX, enemies[enemyIdx][INDEX_Y] + enemies[enemyIdx][INDEX_OFFSET_Y] + 30 - enemies[enemyIdx][INDEX_STATE_TIMER],
                                enemies[enemyIdx][INDEX_FRAME_W] * tmpCol, 0, enemies[enemyIdx][INDEX_FRAME_W] * (tmpCol + 1), enemies[enemyIdx][INDEX_STATE_TIMER]);
                        break;
                }
                break;

            // A trapped enemy is not drawn by this method.
            case STATE_TRAPPED:
                break;

            default:
                // Walking, charging, advancing and the other states without their own branch draw
                // frame FRAME_NO + ANIM_COL, where FRAME_NO picks a four-frame row per direction.
                // For example, facing right with column 2 gives frame 14.
                switch (enemies[enemyIdx][INDEX_DIR]) {
                    case DIR_LEFT:
                        enemies[enemyIdx][INDEX_FRAME_NO] = 8;
                        break;
                    case DIR_RIGHT:
                        enemies[enemyIdx][INDEX_FRAME_NO] = 12;
                        break;
                    case DIR_UP:
                        enemies[enemyIdx][INDEX_FRAME_NO] = 4;
                        break;
                    case DIR_DOWN:
                        enemies[enemyIdx][INDEX_FRAME_NO] = 0;
                        break;
                }

                SpriteRenderer.drawFrame(graphics, enemyImages[enemies[enemyIdx][INDEX_TYPE]], enemies[enemyIdx][INDEX_X] + enemies[enemyIdx][INDEX_OFFSET_X] - cameraX, enemies[enemyIdx][INDEX_Y] + enemies[enemyIdx][INDEX_OFFSET_Y],
                        enemies[enemyIdx][INDEX_FRAME_W], enemies[enemyIdx][INDEX_FRAME_H], enemies[enemyIdx][INDEX_FRAME_NO] + enemies[enemyIdx][INDEX_ANIM_COL]);
                break;
        }

    }

    /**
     * Checks whether an enemy should react to the tile (targetCol, targetRow). It returns 1 after
     * switching the enemy to AIM or PREPARE, else 0. Before returning 1 it may also snap the enemy
     * onto the player's row or column and turn it. It overwrites the shared scratch fields.
     */
    public int planMove(int enemyIdx, int targetCol, int targetRow) {
        // Tile indices are rederived so the sight checks below use the current position even if
        // update has not run yet this frame.
        enemies[enemyIdx][INDEX_TILE_X] = enemies[enemyIdx][INDEX_X] >> 4;
        enemies[enemyIdx][INDEX_TILE_Y] = enemies[enemyIdx][INDEX_Y] >> 4;

        switch (enemies[enemyIdx][INDEX_TYPE]) {
            case 0:
                switch (enemies[enemyIdx][INDEX_STATE]) {
                    case STATE_WALK:
                    case STATE_LOOK:
                    case STATE_TRAPPED:
                        // No reaction while the player has a nonzero hitCooldown or deathTimer,
                        // stands on a tile of value 13, or onTriggerTile reports true.
                        if (player.hitCooldown != 0 || player.deathTimer != 0 ||
                                tiles[player.playerX >> 4][player.playerY >> 4] == 13)
                            break;
                        found = false;
                        if (player.onTriggerTile())
                            break;

                        // Straight-line sight requires the same row or column, a distance within
                        // INDEX_SIGHT_RANGE tiles, facing the target, and every tile step in
                        // between passable with flags checked.
                        if (enemies[enemyIdx][INDEX_TILE_Y] == targetRow) {
                            if (abs(enemies[enemyIdx][INDEX_TILE_X] - targetCol) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                                candidateCount = 0;
                                if (enemies[enemyIdx][INDEX_TILE_X] > targetCol &&
                                        enemies[enemyIdx][INDEX_DIR] == DIR_LEFT) {
                                    // Counts passable steps from the enemy's tile toward the
                                    // target and requires all of them. For example, with the enemy
                                    // at column 7 and the target at 4, it checks steps from 7, 6
                                    // and 5 and needs a count of 3. One closed step makes the
                                    // count fall short.
                                    for (int i = enemies[enemyIdx][INDEX_TILE_X];
                                         i > targetCol; i--) {
                                        if (canMoveLeft(i,
                                                enemies[enemyIdx][INDEX_TILE_Y],
                                                true, false)) {
                                            candidateCount++;
                                        }
                                    }
                                    if (candidateCount == (enemies[enemyIdx][INDEX_TILE_X] - targetCol)) {
                                        found = true;
                                    }
                                }
                                if (enemies[enemyIdx][INDEX_TILE_X] < targetCol &&
                                        enemies[enemyIdx][INDEX_DIR] == DIR_RIGHT) {
                                    for (int i = enemies[enemyIdx][INDEX_TILE_X]; i < targetCol; i++) {
                                        if (canMoveRight(i,
                                                enemies[enemyIdx][INDEX_TILE_Y],
                                                true, false)) {
                                            candidateCount++;
                                        }
                                    }
                                    if (candidateCount == (targetCol - enemies[enemyIdx][INDEX_TILE_X])) {
                                        found = true;
                                    }
                                }

                            }
                        } else if (enemies[enemyIdx][INDEX_TILE_X] == targetCol &&
                                abs(enemies[enemyIdx][INDEX_TILE_Y] - targetRow) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                            // Vertical counterpart, reached only when the rows differ and the
                            // columns match.
                            candidateCount = 0;
                            if (enemies[enemyIdx][INDEX_TILE_Y] > targetRow &&
                                    enemies[enemyIdx][INDEX_DIR] == DIR_UP) {
                                for (int i = enemies[enemyIdx][INDEX_TILE_Y];
                                     i > targetRow;
                                     i--) {
                                    if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X],
                                            i, true, false)) {
                                        candidateCount++;
                                    }
                                }
                                if (candidateCount == (enemies[enemyIdx][INDEX_TILE_Y] - targetRow)) {
                                    found = true;
                                }
                            }
                            if (enemies[enemyIdx][INDEX_TILE_Y] < targetRow &&
                                    enemies[enemyIdx][INDEX_DIR] == DIR_DOWN) {
                                for (int i = enemies[enemyIdx][INDEX_TILE_Y]; i < targetRow; i++) {
                                    if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                            i, true, false)) {
                                        candidateCount++;
                                    }
                                }
                                if (candidateCount == (targetRow - enemies[enemyIdx][INDEX_TILE_Y])) {
                                    found = true;
                                }
                            }
                        }

                        // Seen: store the target and aim for 10 ticks. For type 0 this also ends
                        // TRAPPED.
                        if (found) {
                            enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                            enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                            enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                            enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                            return 1;
                        } else {
                            found = false;
                            // Close-range fallback without sight: the player is less than 4 px
                            // away in Y and at most 20 px in X, or the reverse. The enemy turns
                            // toward the player if that way is open and is snapped onto the
                            // player's line.
                            if (abs(enemies[enemyIdx][INDEX_Y] - player.playerY) < 4) {
                                if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 20) {
                                    if (enemies[enemyIdx][INDEX_X] > player.playerX) {
                                        if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X],
                                                enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                            // Aligns the enemy's Y exactly with the player, so the
                                            // later charge and attack tests compare along one
                                            // axis.
                                            enemies[enemyIdx][INDEX_Y] = player.playerY;
                                            found = true;
                                            enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                        }
                                    } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X],
                                            enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                        enemies[enemyIdx][INDEX_Y] = player.playerY;
                                        found = true;
                                        enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                    }
                                }
                            } else if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) < 4 &&
                                    abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 20) {
                                // Vertical version: X is snapped to the player's X before facing
                                // up or down.
                                if (enemies[enemyIdx][INDEX_Y] > player.playerY) {
                                    if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X],
                                            enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                        enemies[enemyIdx][INDEX_X] = player.playerX;
                                        found = true;
                                        enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                    }
                                } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                        enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                    enemies[enemyIdx][INDEX_X] = player.playerX;
                                    found = true;
                                    enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                }
                            }
                            if (found) {
                                enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                                enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                                enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 10;

                                return 1;
                            }
                        }
                        break;
                }
                break;

            // Type 1 acts in WALK, LOOK and REST; the case labels are the literal state values 0,
            // 1 and 2.
            case 1:
                switch (enemies[enemyIdx][INDEX_STATE]) {
                    case 0:
                    case 1:
                    case 2:
                        // First it looks ahead for a cell with tileFlags 0 that it can reach in a
                        // straight line. Finding one starts the PREPARE, ADVANCE, PLACE sequence
                        // instead of an attack.
                        found = false;
                        // Look for a tile with a zero flag in the facing direction
                        switch (enemies[enemyIdx][INDEX_DIR]) {
                            case DIR_LEFT:
                                tmpRow = enemies[enemyIdx][INDEX_TILE_Y];
                                // Steps outward up to SIGHT_RANGE tiles while each step is
                                // passable with flags ignored. The first step that enters a flag-0
                                // cell wins, and a closed step ends the search. For example, at
                                // (6,3) facing left, i = 1 tests moving from 6 to 5, then
                                // tileFlags[5][3].
                                for (int i = 1; i <= enemies[enemyIdx][INDEX_SIGHT_RANGE]; i++) {
                                    tmpCol = enemies[enemyIdx][INDEX_TILE_X] - i;
                                    if (canMoveLeft(tmpCol + 1, tmpRow, false,
                                            false)) {
                                        if (tileFlags[tmpCol][tmpRow] == 0) {
                                            found = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                                // The cell is rejected when the player stands on the same row
                                // strictly between the enemy and that cell.
                                if (found) {
                                    if (playerRow == enemies[enemyIdx][INDEX_TILE_Y] && playerCol > tmpCol &&
                                            playerCol < enemies[enemyIdx][INDEX_TILE_X]) {
                                        found = false;
                                    }
                                }
                                break;
                            case DIR_RIGHT:
                                tmpRow = enemies[enemyIdx][INDEX_TILE_Y];
                                for (int i = 1; i <= enemies[enemyIdx][INDEX_SIGHT_RANGE]; i++) {
                                    tmpCol = enemies[enemyIdx][INDEX_TILE_X] + i;
                                    if (canMoveRight(tmpCol - 1, tmpRow, false,
                                            false)) {
                                        if (tileFlags[tmpCol][tmpRow] == 0) {
                                            found = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                                if (found) {
                                    if (playerRow == enemies[enemyIdx][INDEX_TILE_Y] && playerCol < tmpCol &&
                                            playerCol > enemies[enemyIdx][INDEX_TILE_X]) {
                                        found = false;
                                    }
                                }
                                break;
                            case DIR_UP:
                                tmpCol = enemies[enemyIdx][INDEX_TILE_X];
                                for (int i = 1; i <= enemies[enemyIdx][INDEX_SIGHT_RANGE]; i++) {
                                    tmpRow = enemies[enemyIdx][INDEX_TILE_Y] - i;
                                    if (canMoveUp(tmpCol, tmpRow + 1, false,
                                            false)) {
                                        if (tileFlags[tmpCol][tmpRow] == 0) {
                                            found = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                                if (found) {
                                    if (playerCol == enemies[enemyIdx][INDEX_TILE_X] && playerRow > tmpRow &&
                                            playerRow < enemies[enemyIdx][INDEX_TILE_Y]) {
                                        found = false;
                                    }
                                }
                                break;
                            case DIR_DOWN:
                                tmpCol = enemies[enemyIdx][INDEX_TILE_X];
                                for (int i = 1; i <= enemies[enemyIdx][INDEX_SIGHT_RANGE]; i++) {
                                    tmpRow = enemies[enemyIdx][INDEX_TILE_Y] + i;
                                    if (canMoveDown(tmpCol, tmpRow - 1, false,
                                            false)) {
                                        if (tileFlags[tmpCol][tmpRow] == 0) {
                                            found = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                                if (found) {
                                    if (playerCol == enemies[enemyIdx][INDEX_TILE_X] && playerRow < tmpRow &&
                                            playerRow > enemies[enemyIdx][INDEX_TILE_Y]) {
                                        found = false;
                                    }
                                }
                                break;
                        }

                        // tmpCol and tmpRow still hold the cell found by the scan.
                        if (found) {
                            enemies[enemyIdx][INDEX_TARGET_X] = tmpCol;
                            enemies[enemyIdx][INDEX_TARGET_Y] = tmpRow;
                            enemies[enemyIdx][INDEX_STATE] = STATE_PREPARE;
                            enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                            return 1;
                        } else if (enemies[enemyIdx][INDEX_STATE] != STATE_REST &&
                                player.hitCooldown == 0 && player.deathTimer == 0 &&
                                tiles[player.playerX >> 4][player.playerY >> 4] != 13) {

                            // Otherwise the same sight and close-range attack checks as type 0
                            // run, but not while resting.
                            found = false;
                            if (!player.onTriggerTile()) {
                                if (enemies[enemyIdx][INDEX_TILE_Y] == targetRow) {
                                    if (abs(enemies[enemyIdx][INDEX_TILE_X] - targetCol) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                                        candidateCount = 0;
                                        if (enemies[enemyIdx][INDEX_TILE_X] > targetCol &&
                                                enemies[enemyIdx][INDEX_DIR] == DIR_LEFT) {
                                            for (int i = enemies[enemyIdx][INDEX_TILE_X];
                                                 i > targetCol; i--) {
                                                if (canMoveLeft(i,
                                                        enemies[enemyIdx][INDEX_TILE_Y],
                                                        true, false)) {
                                                    candidateCount++;
                                                }
                                            }
                                            if (candidateCount == (enemies[enemyIdx][INDEX_TILE_X] - targetCol)) {
                                                found = true;
                                            }
                                        }
                                        if (enemies[enemyIdx][INDEX_TILE_X] < targetCol &&
                                                enemies[enemyIdx][INDEX_DIR] == DIR_RIGHT) {
                                            for (int i = enemies[enemyIdx][INDEX_TILE_X]; i < targetCol; i++) {
                                                if (canMoveRight(i, enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                                    candidateCount++;
                                                }
                                            }
                                            if (candidateCount == (targetCol - enemies[enemyIdx][INDEX_TILE_X])) {
                                                found = true;
                                            }
                                        }

                                    }
                                } else if (enemies[enemyIdx][INDEX_TILE_X] == targetCol &&
                                        abs(enemies[enemyIdx][INDEX_TILE_Y] - targetRow) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                                    candidateCount = 0;
                                    if (enemies[enemyIdx][INDEX_TILE_Y] > targetRow &&
                                            enemies[enemyIdx][INDEX_DIR] == DIR_UP) {
                                        for (int i = enemies[enemyIdx][INDEX_TILE_Y]; i > targetRow; i--) {
                                            if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], i, true, false)) {
                                                candidateCount++;
                                            }
                                        }
                                        if (candidateCount == (enemies[enemyIdx][INDEX_TILE_Y] - targetRow)) {
                                            found = true;
                                        }
                                    }
                                    if (enemies[enemyIdx][INDEX_TILE_Y] < targetRow &&
                                            enemies[enemyIdx][INDEX_DIR] == DIR_DOWN) {
                                        for (int i = enemies[enemyIdx][INDEX_TILE_Y]; i < targetRow; i++) {
                                            if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], i, true, false)) {
                                                candidateCount++;
                                            }
                                        }
                                        if (candidateCount == (targetRow - enemies[enemyIdx][INDEX_TILE_Y])) {
                                            found = true;
                                        }
                                    }
                                }
                                if (found) {
                                    enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                                    enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                                    return 1;
                                } else {
                                    found = false;
                                    if (abs(enemies[enemyIdx][INDEX_Y] - player.playerY) < 4) {
                                        if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 20) {
                                            if (enemies[enemyIdx][INDEX_X] > player.playerX) {
                                                if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X],
                                                        enemies[enemyIdx][INDEX_TILE_Y],
                                                        true, false)) {
                                                    enemies[enemyIdx][INDEX_Y] = player.playerY;
                                                    found = true;
                                                    enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                                }
                                            } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X],
                                                    enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                                enemies[enemyIdx][INDEX_Y] = player.playerY;
                                                found = true;
                                                enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                            }
                                        }
                                    } else if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) < 4 && abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 20) {
                                        if (enemies[enemyIdx][INDEX_Y] > player.playerY) {
                                            if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                                enemies[enemyIdx][INDEX_X] = player.playerX;
                                                found = true;
                                                enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                            }
                                        } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                                enemies[enemyIdx][INDEX_TILE_Y], true, false)) {
                                            enemies[enemyIdx][INDEX_X] = player.playerX;
                                            found = true;
                                            enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                        }
                                    }
                                    if (found) {
                                        enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                                        enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                                        enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                                        enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                                        return 1;
                                    }
                                }
                            }
                        }
                        break;
                }
                break;

            // Type 2 in WALK or LOOK uses the same checks, except its sight line ignores flags, so
            // flag-0 cells do not block its view. The close-range fallback still checks flags.
            case 2:
                switch (enemies[enemyIdx][INDEX_STATE]) {
                    case STATE_WALK:
                    case STATE_LOOK:
                        if (player.hitCooldown != 0 || player.deathTimer != 0 ||
                                tiles[player.playerX >> 4][player.playerY >> 4] == 13)
                            break;

                        found = false;
                        if (!player.onTriggerTile()) {
                            if (enemies[enemyIdx][INDEX_TILE_Y] == targetRow) {
                                if (abs(enemies[enemyIdx][INDEX_TILE_X] - targetCol) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                                    candidateCount = 0;
                                    if (enemies[enemyIdx][INDEX_TILE_X] > targetCol &&
                                            enemies[enemyIdx][INDEX_DIR] == DIR_LEFT) {
                                        for (int i = enemies[enemyIdx][INDEX_TILE_X];
                                             i > targetCol; i--) {
                                            if (canMoveLeft(i,
                                                    enemies[enemyIdx][INDEX_TILE_Y],
                                                    false, false)) {
                                                candidateCount++;
                                            }
                                        }
                                        if (candidateCount == (enemies[enemyIdx][INDEX_TILE_X] - targetCol)) {
                                            found = true;
                                        }
                                    }
                                    if (enemies[enemyIdx][INDEX_TILE_X] < targetCol &&
                                            enemies[enemyIdx][INDEX_DIR] == DIR_RIGHT) {
                                        for (int i = enemies[enemyIdx][INDEX_TILE_X]; i < targetCol; i++) {
                                            if (canMoveRight(i,
                                                    enemies[enemyIdx][INDEX_TILE_Y],
                                                    false, false)) {
                                                candidateCount++;
                                            }
                                        }
                                        if (candidateCount == (targetCol - enemies[enemyIdx][INDEX_TILE_X])) {
                                            found = true;
                                        }
                                    }
                                }
                            } else if (enemies[enemyIdx][INDEX_TILE_X] == targetCol &&
                                    abs(enemies[enemyIdx][INDEX_TILE_Y] - targetRow) <= enemies[enemyIdx][INDEX_SIGHT_RANGE]) {
                                candidateCount = 0;
                                if (enemies[enemyIdx][INDEX_TILE_Y] > targetRow &&
                                        enemies[enemyIdx][INDEX_DIR] == DIR_UP) {
                                    for (int i = enemies[enemyIdx][INDEX_TILE_Y];
                                         i > targetRow; i--) {
                                        if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X],
                                                i, false, false)) {
                                            candidateCount++;
                                        }
                                    }
                                    if (candidateCount == (enemies[enemyIdx][INDEX_TILE_Y] - targetRow)) {
                                        found = true;
                                    }
                                }
                                if (enemies[enemyIdx][INDEX_TILE_Y] < targetRow &&
                                        enemies[enemyIdx][INDEX_DIR] == DIR_DOWN) {
                                    for (int i = enemies[enemyIdx][INDEX_TILE_Y]; i < targetRow; i++) {
                                        if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X],
                                                i, false,
                                                false)) {
                                            candidateCount++;
                                        }
                                    }
                                    if (candidateCount == (targetRow - enemies[enemyIdx][INDEX_TILE_Y])) {
                                        found = true;
                                    }
                                }

                            }

                            if (found) {
                                enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                                enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                                enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                                enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                                return 1;
                            } else {
                                found = false;
                                if (abs(enemies[enemyIdx][INDEX_Y] - player.playerY) < 4) {
                                    if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) <= 20) {
                                        if (enemies[enemyIdx][INDEX_X] > player.playerX) {
                                            if (canMoveLeft(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y],
                                                    true, false)) {
                                                enemies[enemyIdx][INDEX_Y] = player.playerY;
                                                found = true;
                                                enemies[enemyIdx][INDEX_DIR] = DIR_LEFT;
                                            }
                                        } else if (canMoveRight(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y],
                                                true, false)) {
                                            enemies[enemyIdx][INDEX_Y] = player.playerY;
                                            found = true;
                                            enemies[enemyIdx][INDEX_DIR] = DIR_RIGHT;
                                        }
                                    }
                                } else if (abs(enemies[enemyIdx][INDEX_X] - player.playerX) < 4 && abs(enemies[enemyIdx][INDEX_Y] - player.playerY) <= 20) {
                                    if (enemies[enemyIdx][INDEX_Y] > player.playerY) {
                                        if (canMoveUp(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y],
                                                true, false)) {
                                            enemies[enemyIdx][INDEX_X] = player.playerX;
                                            found = true;
                                            enemies[enemyIdx][INDEX_DIR] = DIR_UP;
                                        }
                                    } else if (canMoveDown(enemies[enemyIdx][INDEX_TILE_X], enemies[enemyIdx][INDEX_TILE_Y],
                                            true, false)) {
                                        enemies[enemyIdx][INDEX_X] = player.playerX;
                                        found = true;
                                        enemies[enemyIdx][INDEX_DIR] = DIR_DOWN;
                                    }
                                }
                                if (found) {
                                    enemies[enemyIdx][INDEX_TARGET_X] = targetCol;
                                    enemies[enemyIdx][INDEX_TARGET_Y] = targetRow;
                                    enemies[enemyIdx][INDEX_STATE] = STATE_AIM;
                                    enemies[enemyIdx][INDEX_STATE_TIMER] = 10;
                                    return 1;
                                }
                            }
                        }
                        break;
                }
                break;
        }
        // Reached when nothing was seen. The enemy's row is unchanged apart from its tile indices.
        return 0;
    }

    /**
     * Returns a value from 0 to bound-1 for a positive bound; a bound of 0 throws
     * ArithmeticException.
     */
    static int randomInt(int bound) {
        // Shifting left and then unsigned right by 1 clears the sign bit, giving 0 to 2^31-1, so
        // the remainder is never negative.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * Tests the lowest bit, so it is true about half the time.
     */
    static boolean randomBool() {
        return (random.nextInt() & 1) == 0;
    }

    /**
     * True for remainders 0 to percent-1 out of 100, so rollChance(10) is true about one time in
     * ten.
     */
    static boolean rollChance(int percent) {
        return (random.nextInt() << 1 >>> 1) % 100 < percent;
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and is returned unchanged.
     */
    final int abs(int val) {
        return val < 0 ? -val : val;
    }

    /**
     * A tile is free when neither the player's current tile nor any live enemy's stored tile
     * matches it. Stored tiles are the ones last written by update or planMove.
     */
    private boolean isTileFree(int tileX, int tileY) {
        if (player.playerX >> 4 == tileX && player.playerY >> 4 == tileY) {
            return false;
        }

        for (int i = 0; i < enemyCount[0]; i++) {
            if (enemies[i][INDEX_TILE_X] == tileX && enemies[i][INDEX_TILE_Y] == tileY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds step to the tick counter. Once the counter passes INDEX_ANIM_PERIOD, it resets to 0 and
     * moves to the next of four columns, dropping any excess. With period 3, step 1 advances every
     * 4 calls and step 2 every 2 calls (2, then 4).
     */
    public final void advanceAnim(int enemyIdx, byte step) {
        enemies[enemyIdx][INDEX_ANIM_TICK] += step;
        if (enemies[enemyIdx][INDEX_ANIM_TICK] > enemies[enemyIdx][INDEX_ANIM_PERIOD]) {
            enemies[enemyIdx][INDEX_ANIM_TICK] = 0;
            enemies[enemyIdx][INDEX_ANIM_COL]++;
            if (enemies[enemyIdx][INDEX_ANIM_COL] > 3) {
                enemies[enemyIdx][INDEX_ANIM_COL] = 0;
            }
        }
    }

    /**
     * Keeps the live rows packed: each later row's values are copied one slot down. The old last
     * row stays behind as a copy beyond the count.
     */
    public void removeEnemy(int idx) {
        if (idx != enemyCount[0] - 1) {
            for (int i = idx; i < enemyCount[0] - 1; i++) {
                for (int j = 0; j < 33; j++) {
                    enemies[i][j] = enemies[i + 1][j];
                }
            }
        }
        // Every removal counts as a kill, whatever ended the enemy.
        killCount[0]++;
        enemyCount[0]--;
    }

    /**
     * Left is open when three tests pass. The current tile's value is not in the two
     * closed-to-the-left lists. When avoidPlayer is set, the player is not in the left neighbour.
     * The neighbour's value is in one of the two open lists with a nonzero flag, or with any flag
     * when checkFlags is false. col must be at least 1.
     */
    private final boolean canMoveLeft(int col, int row, boolean checkFlags, boolean avoidPlayer) {
        // In each pair of lists the second repeats the first with 20 added to every value; tile
        // value 1 appears only in the first open list.
        tileValue = tiles[col][row];
        if (tileValue == 16 || tileValue == 17 || tileValue == 18
                || tileValue == 19 || tileValue == 21 || tileValue == 24
                || tileValue == 27) {
            return false;
        }
        if (tileValue == 36 || tileValue == 37 || tileValue == 38
                || tileValue == 39 || tileValue == 41 || tileValue == 44
                || tileValue == 47) {
            return false;
        }
        if (avoidPlayer && col - 1 == playerCol && row == playerRow) {
            return false;
        }

        // From here on tileValue and tileFlag describe the neighbour, so a caller reading them
        // after a true result sees the tile being entered.
        tileValue = tiles[col - 1][row];
        tileFlag = tileFlags[col - 1][row];
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 1 || tileValue == 14 || tileValue == 16
                || tileValue == 20 || tileValue == 21 || tileValue == 24
                || tileValue == 26 || tileValue == 27
                || tileValue == 28)) {
            return true;
        }
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 34 || tileValue == 36 || tileValue == 40
                || tileValue == 41 || tileValue == 44 || tileValue == 46
                || tileValue == 47 || tileValue == 48)) {
            return true;
        }
        return false;
    }

    /**
     * Same three tests toward col+1, with their own lists; col must be below the last column.
     */
    private final boolean canMoveRight(int col, int row, boolean checkFlags, boolean avoidPlayer) {
        tileValue = tiles[col][row];
        if (tileValue == 15 || tileValue == 17 || tileValue == 18
                || tileValue == 19 || tileValue == 22 || tileValue == 23
                || tileValue == 25) {
            return false;
        }
        if (tileValue == 35 || tileValue == 37 || tileValue == 38
                || tileValue == 39 || tileValue == 42 || tileValue == 43
                || tileValue == 45) {
            return false;
        }
        if (avoidPlayer && col + 1 == playerCol && row == playerRow) {
            return false;
        }

        tileValue = tiles[col + 1][row];
        tileFlag = tileFlags[col + 1][row];
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 1 || tileValue == 14 || tileValue == 15
                || tileValue == 20 || tileValue == 22 || tileValue == 23
                || tileValue == 25 || tileValue == 26
                || tileValue == 28)) {
            return true;
        }
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 34 || tileValue == 35 || tileValue == 40
                || tileValue == 42 || tileValue == 43 || tileValue == 45
                || tileValue == 46 || tileValue == 48)) {
            return true;
        }
        return false;
    }

    /**
     * Same three tests toward row-1, with their own lists; row must be at least 1.
     */
    private final boolean canMoveUp(int col, int row, boolean checkFlags, boolean avoidPlayer) {
        tileValue = tiles[col][row];
        if (tileValue == 14 || tileValue == 15 || tileValue == 16
                || tileValue == 19 || tileValue == 21 || tileValue == 22
                || tileValue == 28) {
            return false;
        }
        if (tileValue == 34 || tileValue == 35 || tileValue == 36
                || tileValue == 39 || tileValue == 41 || tileValue == 42
                || tileValue == 48) {
            return false;
        }
        if (avoidPlayer && col == playerCol && row - 1 == playerRow) {
            return false;
        }

        tileValue = tiles[col][row - 1];
        tileFlag = tileFlags[col][row - 1];
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 1 || tileValue == 17 || tileValue == 19
                || tileValue == 20 || tileValue == 21 || tileValue == 22
                || tileValue == 25 || tileValue == 27
                || tileValue == 28)) {
            return true;
        }
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 37 || tileValue == 39 || tileValue == 40
                || tileValue == 41 || tileValue == 42 || tileValue == 45
                || tileValue == 47 || tileValue == 48)) {
            return true;
        }
        return false;
    }

    /**
     * Same three tests toward row+1, with their own lists; row must be below the last row.
     */
    private final boolean canMoveDown(int col, int row, boolean checkFlags, boolean avoidPlayer) {
        tileValue = tiles[col][row];
        if (tileValue == 14 || tileValue == 15 || tileValue == 16
                || tileValue == 18 || tileValue == 23
                || tileValue == 24 || tileValue == 26) {
            return false;
        }
        if (tileValue == 34 || tileValue == 35 || tileValue == 36
                || tileValue == 38 || tileValue == 43 || tileValue == 44
                || tileValue == 46) {
            return false;
        }
        if (avoidPlayer && col == playerCol && row + 1 == playerRow) {
            return false;
        }

        tileValue = tiles[col][row + 1];
        tileFlag = tileFlags[col][row + 1];
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 1 || tileValue == 17 || tileValue == 18
                || tileValue == 20 || tileValue == 23 || tileValue == 24
                || tileValue == 25 || tileValue == 26 || tileValue == 27)) {
            return true;
        }
        if ((tileFlag != 0 || !checkFlags)
                && (tileValue == 37 || tileValue == 38 || tileValue == 40
                || tileValue == 43 || tileValue == 44 || tileValue == 45
                || tileValue == 46
                || tileValue == 47)) {
            return true;
        }
        return false;
    }
}
