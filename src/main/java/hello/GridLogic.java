/*
 * Runs two kinds of records on a tile grid: moving actors that step across cells, damaging and
 * clearing blocks, and timed spawners that call EnemyManager.spawn. Every record lives in the
 * shared actors table, whose count is kept in actorCount[0]. spread and addEffect append records,
 * and stepActor and tickSpawner advance one record per call. Damage flows from stepActor through
 * the direction checks on tiles, into releaseCell, which lowers occupancy, and then into
 * restoreCell, which copies baseTiles back, redraws through effectPool and logs the cells in
 * dirtyCells. The direction checks share the scratch fields cellCode and cellFlag.
 */
package hello;

public class GridLogic {
    private static final int screenWidth = 176;
    private static final int screenHeight = 208;
    /**
     * kindPlain to kindQuad are the last argument of setFire, one per direction (left, right, up,
     * down). kindPlain also marks moving actors in slot 2, and kindTriple is the mode passed to
     * every redrawTile call.
     */
    private static final byte kindPlain = 1;
    private static final byte kindDouble = 2;
    private static final byte kindTriple = 3;
    private static final byte kindQuad = 4;
    private static final int stateNone = 0;
    private static final int stateMoving = 1;
    private static final int stateWaiting = 2;
    private static final int stateTurning = 3;
    private static final int stateSwap = 4;
    private static final int stateCharge = 5;
    private static final int stateFlash = 6;
    private static final int stateBlink = 7;
    private static final int stateFade = 8;
    private static final int stateDone = 9;
    private static final byte dirLeft = 1;
    private static final byte tileWall = 5;
    private static final byte tileDoor = 6;
    private static final byte tileCrate = 7;
    private static final byte tileSpike = 8;
    private static final byte tileExit = 9;
    private static final byte tilePlayer = 10;
    /**
     * Written into slot 2 of a record to mark it finished. The record stays in the table and
     * actorCount is not lowered.
     */
    private static final byte limitSlots = 99;
    /**
     * Capacity checked by both spread and addEffect before they write the record at index
     * actorCount[0].
     */
    private static final int maxActors = 100;
    private static final byte flagLocked = 1;
    private static final byte flagSolid = 1;
    private static final byte flagNone = 0;
    private static final byte flagVisible = 1;
    /**
     * Passed to board.showImpact for every impact a moving actor makes.
     */
    private static final byte flagOpen = 2;
    /**
     * Capacity of dirtyCells. One stepActor call can restore at most two blocks of four cells (one
     * horizontal and one vertical), so it marks at most 8 cells.
     */
    private static final int maxDirty = 10;

    /** Cells restored during the current step. */
    byte[][] dirtyCells = new byte[maxDirty][2];
    /** Number of entries in dirtyCells. */
    byte dirtyCount = 0;
    /**
     * Used only through redrawTile, called with kindTriple and true for every cell restoreCell
     * puts back.
     */
    EffectPool effectPool;
    Board board;
    /**
     * enemyCount[0] is read as the number of active enemies, which caps spawning at 5.
     */
    EnemyManager enemyManager;
    Player player;
    /**
     * Scratch value written by every direction check. After a call it holds whichever tile code
     * (current cell or neighbour) was read last.
     */
    byte cellCode;
    /**
     * Scratch copy of the neighbour's cellBomb entry, written only by the four enter checks.
     */
    byte cellFlag;
    int counter;
    /**
     * Per-cell block kind: 13 to 16 mark a cell of a 2x2 block and fix where its partners lie.
     * restoreCell sets it to -1.
     */
    byte[][] tileKind;
    /**
     * Source tile codes that restoreCell copies back into tiles.
     */
    byte[][] baseTiles;
    /**
     * Object code per cell, read by isCellEmpty. restoreCell sets it to -1, so a restored cell no
     * longer counts as damageable.
     */
    byte[][] cellObject;
    /**
     * Current tile codes, read by the enter and leave checks to decide whether a move between two
     * cells is allowed.
     */
    byte[][] tiles;
    /**
     * Read only by the enter checks: the lower group of neighbour codes counts only when this
     * entry is -1.
     */
    byte[][] cellBomb;
    /**
     * Remaining hits per cell. releaseCell lowers it, and stepActor restores the cell once it is
     * zero or below.
     */
    byte[][] occupancy;
    byte[][] lockedCells;
    /** Actor records, one per slot. */
    byte[][] actors;
    /** Number of used actor slots, kept in element 0. */
    int[] actorCount;

    /**
     * Advances a moving actor by one cell every second call, damaging
     * destructible cells it runs into and ending it when its range is used up.
     */
        public void stepActor(int riderId) {



            // Starts a fresh dirty list on each call, so dirtyCells only describes cells restored
            // during this step.
            dirtyCount = 0;
            // Slot 6 is a move delay. spread sets it to 1, so the first call moves at once, and
            // after each move it is reset to 2. With power 3, moves happen on calls 1, 3 and 5,
            // and range runs 3, 2, 1, 0, so call 5 ends the record.
            actors[riderId][6]--;



            if (actors[riderId][6] <= 0) {
                actors[riderId][6] = 2;
                // Slot 0 is used as the first grid index and slot 1 as the second. A negative slot
                // 3 steps toward a lower first index.
                if (actors[riderId][3] < 0) {
                    byte curCol = actors[riderId][0];
                    byte curRow = actors[riderId][1];
                    // When this check passes, the neighbour gets fire with direction kindPlain and
                    // the range is not cut, so the actor keeps going.
                    if (isCellEmptyLeftBlocked(curCol, curRow)) {
                        board.setFire(curCol - 1, curRow, kindPlain, kindPlain, kindPlain);
                    } else {
                        // Otherwise the neighbour is hit only if it holds a damageable object and
                        // the current tile allows an exit this way. Every other outcome cuts the
                        // range.
                        if (isCellEmpty(curCol - 1, curRow)) {
                            if (canLeaveLeft(curCol, curRow)) {
                                // Mode 0 in slot 8 takes one hit off the neighbour and then stops
                                // the actor. Any other mode zeroes the neighbour's count and lets
                                // the actor continue.
                                if (actors[riderId][8] == 0) {
                                    releaseCell(curCol - 1, curRow, false);
                                } else {
                                    releaseCell(curCol - 1, curRow, true);
                                }
                                if (actors[riderId][8] == 0) {
                                    actors[riderId][5] = -1;
                                }
                                // The block is put back only once its hits are used up. With
                                // occupancy 2 and mode 0, the count drops to 1, the cell stays,
                                // and the actor stops.
                                if (occupancy[curCol - 1][curRow] <= 0) {
                                    restoreCell(curCol - 1, curRow);
                                }
                            } else {
                                // Range -1 becomes -2 at the decrement below, so the record ends
                                // during this same call.
                                actors[riderId][5] = -1;
                            }
                        } else {
                            actors[riderId][5] = -1;
                        }
                        // The impact is shown at the neighbour in every non-fire outcome,
                        // including when nothing was damaged.
                        board.showImpact(curCol - 1, curRow, flagOpen);
                    }
                    // The position advances in every outcome, including when the range was just
                    // cut.
                    actors[riderId][0] += actors[riderId][3];
                }
                // Slot 3 is unchanged since the branch above, so only one horizontal branch runs
                // per call. This mirrors the left case with direction kindDouble.
                if (actors[riderId][3] > 0) {
                    byte curCol = actors[riderId][0];
                    byte curRow = actors[riderId][1];
                    if (canEnterRight(curCol, curRow)) {
                        board.setFire(curCol + 1, curRow, kindPlain, kindPlain, kindDouble);
                    } else {
                        if (isCellEmpty(curCol + 1, curRow)) {
                            if (canLeaveRight(curCol, curRow)) {
                                if (actors[riderId][8] == 0) {
                                    releaseCell(curCol + 1, curRow, false);
                                } else {
                                    releaseCell(curCol + 1, curRow, true);
                                }
                                if (actors[riderId][8] == 0) {
                                    actors[riderId][5] = -1;
                                }
                                if (occupancy[curCol + 1][curRow] <= 0) {
                                    restoreCell(curCol + 1, curRow);
                                }
                            } else {
                                actors[riderId][5] = -1;
                            }
                        } else {
                            actors[riderId][5] = -1;
                        }
                        board.showImpact(curCol + 1, curRow, flagOpen);
                    }
                    actors[riderId][0] += actors[riderId][3];
                }
                // Vertical movement uses slot 4 and the second index. If slots 3 and 4 are both
                // nonzero, both axes move in one call, giving a diagonal step.
                if (actors[riderId][4] < 0) {
                    byte curCol = actors[riderId][0];
                    byte curRow = actors[riderId][1];
                    if (canEnterUp(curCol, curRow)) {
                        board.setFire(curCol, curRow - 1, kindPlain, kindPlain, kindTriple);
                    } else {
                        if (isCellEmpty(curCol, curRow - 1)) {
                            if (canLeaveUp(curCol, curRow)) {
                                if (actors[riderId][8] == 0) {
                                    releaseCell(curCol, curRow - 1, false);
                                } else {
                                    releaseCell(curCol, curRow - 1, true);
                                }
                                if (actors[riderId][8] == 0) {
                                    actors[riderId][5] = -1;
                                }
                                if (occupancy[curCol][curRow - 1] <= 0) {
                                    restoreCell(curCol, curRow - 1);
                                }
                            } else {
                                actors[riderId][5] = -1;
                            }
                        } else {
                            actors[riderId][5] = -1;
                        }
                        board.showImpact(curCol, curRow - 1, flagOpen);
                    }
                    actors[riderId][1] += actors[riderId][4];
                }
                if (actors[riderId][4] > 0) {
                    byte curCol = actors[riderId][0];
                    byte curRow = actors[riderId][1];
                    // Mirrors the up case toward a higher second index, with fire direction
                    // kindQuad.
                    if (canEnterDown(curCol, curRow)) {
                        board.setFire(curCol, curRow + 1, kindPlain, kindPlain, kindQuad);
                    } else {
                        if (isCellEmpty(curCol, curRow + 1)) {
                            if (canLeaveDown(curCol, curRow)) {
                                if (actors[riderId][8] == 0) {
                                    releaseCell(curCol, curRow + 1, false);
                                } else {
                                    releaseCell(curCol, curRow + 1, true);
                                }
                                if (actors[riderId][8] == 0) {
                                    actors[riderId][5] = -1;
                                }
                                if (occupancy[curCol][curRow + 1] <= 0) {
                                    restoreCell(curCol, curRow + 1);
                                }
                            } else {
                                actors[riderId][5] = -1;
                            }
                        } else {
                            actors[riderId][5] = -1;
                        }
                        board.showImpact(curCol, curRow + 1, flagOpen);
                    }
                    actors[riderId][1] += actors[riderId][4];
                }
                // Range drops once per move, not once per call, because this sits inside the delay
                // check.
                actors[riderId][5]--;



                // Zero or below ends the record by setting kind 99 in slot 2. Nothing else in the
                // record is cleared.
                if (actors[riderId][5] <= 0) {
                    actors[riderId][2] = limitSlots;




                }
            }
        }

    /**
     * Adds a moving actor at (row, col) with step (stepX, stepY),
     * range power and mode state. Does nothing when all slots are used.
     */
    public void spread(int row, int col, int stepX, int stepY, int power, int state) {
        // At 100 records the request is dropped without any signal to the caller.
        if (actorCount[0] >= maxActors) {
            return;
        }



        // The argument named row goes into slot 0, which stepActor uses as the first grid index
        // and moves by stepX. The byte casts wrap values outside -128 to 127; for example, 200
        // becomes -56.
        actors[actorCount[0]][0] = (byte) row;
        actors[actorCount[0]][1] = (byte) col;
        actors[actorCount[0]][3] = (byte) stepX;
        actors[actorCount[0]][4] = (byte) stepY;
        actors[actorCount[0]][5] = (byte) power;
        // A delay of 1 makes the first stepActor call move immediately.
        actors[actorCount[0]][6] = 1;
        // Slot 8 picks the hit mode: 0 means one hit and stop, and any other value clears the cell
        // and continues.
        actors[actorCount[0]][8] = (byte) state;


        // Kind kindPlain marks a moving actor, which restoreCell's search deliberately passes
        // over.
        actors[actorCount[0]][2] = 1;





        // The record was written at the old count, so incrementing afterwards makes it visible to
        // loops bounded by actorCount[0].
        actorCount[0]++;
    }




            /**
             * Adds a spawning effect of the given kind. slot[2] holds the kind,
             * slot[4] the 120-tick spawn interval.
             */
            public void addEffect(int row, int col, int kind) {





                // The same 100-record cap as spread.
                if (actorCount[0] >= maxActors) {
                    return;
                }

                // Cases 5 to 10 write identical layouts and differ only in the kind stored in slot
                // 2.
                switch (kind) {
                    case 5:









                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;


                        // Slot 3 is the live countdown, starting at the full interval. tickSpawner
                        // decrements it for 120 calls and spawns on call 121, then again every 121
                        // calls.
                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;



                        actors[actorCount[0]][2] = 5;
                        break;
                    case 6:




                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;

                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;


                        actors[actorCount[0]][2] = 6;
                        break;
                    case 7:



                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;


                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;


                        actors[actorCount[0]][2] = 7;
                        break;
                    case 8:

                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;



                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;


                        actors[actorCount[0]][2] = 8;


                        break;
                    case 9:


                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;

                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;



                        actors[actorCount[0]][2] = 9;
                        break;
                    case 10:


                        actors[actorCount[0]][0] = (byte) row;
                        actors[actorCount[0]][1] = (byte) col;

                        actors[actorCount[0]][3] = 120;

                        actors[actorCount[0]][4] = 120;




                        actors[actorCount[0]][2] = 10;
                        break;
                }

                // Incremented after the switch, so the new record sits at the old count.
                actorCount[0]++;
            }

        /**
         * Counts down an effect's timer; when it runs out an enemy is spawned
         * (unless five are already active) and the timer is reloaded from slot[4].
         */
        public void tickSpawner(int riderId) {
            // While the countdown is positive, a call only decrements it. At zero or below, the
            // spawn branch runs instead.
            if (actors[riderId][3] > 0) {



                actors[riderId][3]--;
            } else {

                // Kinds differ only in the spawn arguments: 5 and 6 pass 0 as the third argument,
                // 7 and 8 pass 2, and 9 and 10 pass 1. Odd kinds pass 1 last and even kinds pass
                // 2. Any other kind in slot 2 does nothing here.
                switch (actors[riderId][2]) {



                    case 5:

                        // Skips the spawn when 5 or more enemies are active, judged by
                        // enemyCount[0].
                        if (enemyManager.enemyCount[0] < 5) {



                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        0, 10, 1);
                        }
                        // The timer reloads even when the cap blocked the spawn, so a blocked
                        // spawner waits a full interval before trying again.
                        actors[riderId][3] = actors[riderId][4];

                        break;



                    case 6:

                        if (enemyManager.enemyCount[0] < 5) {





                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        0, 10, 2);
                        }

                        actors[riderId][3] = actors[riderId][4];



                        break;
                    case 7:

                        if (enemyManager.enemyCount[0] < 5) {





                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        2, 10, 1);
                        }

                        actors[riderId][3] = actors[riderId][4];

                        break;
                    case 8:

                        if (enemyManager.enemyCount[0] < 5) {

                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        2, 10, 2);
                        }

                        actors[riderId][3] = actors[riderId][4];



                        break;
                    case 9:

                        if (enemyManager.enemyCount[0] < 5) {




                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        1, 10, 1);
                        }

                        actors[riderId][3] = actors[riderId][4];

                        break;
                    case 10:

                        if (enemyManager.enemyCount[0] < 5) {

                            enemyManager.spawn(actors[riderId][0], actors[riderId][1],
                                        1, 10, 2);
                        }

                        actors[riderId][3] = actors[riderId][4];

                        break;
                }
            }
        }


            /**
             * Lowers the hit count of a cell, or clears it when idle is set;
             * the other cells of a 2x2 block (kinds 13 to 16) are lowered too.
             */
            public void releaseCell(int row, int col, boolean idle) {
                // idle zeroes only the cell that was hit. The three partners below are always
                // lowered by just one. With all four cells at 3 and idle set, the hit cell drops
                // to 0 and each partner to 2.
                if (idle) {
                    occupancy[row][col] = 0;
                } else {
                    occupancy[row][col]--;
                }

                // Partner cells are addressed by fixed offsets with no bounds check, so a block
                // cell's partners must lie inside the arrays.
                if (tileKind[row][col] >= 13 &&
                            tileKind[row][col] <= 16) {
                        switch (tileKind[row][col]) {
                            // Kind 13: partners lie at +1 on the first index, +1 on the second,
                            // and both.
                            case 13:




                                occupancy[row + 1][col]--;

                                occupancy[row][col + 1]--;

                                occupancy[row + 1][col + 1]--;
                                break;


                            // Kind 14: partners lie at -1 on the first index, +1 on the second,
                            // and both.
                            case 14:



                                occupancy[row - 1][col]--;

                                occupancy[row][col + 1]--;
                                occupancy[row - 1][col + 1]--;
                                break;


                            // Kind 15: partners lie at +1 on the first index, -1 on the second,
                            // and both.
                            case 15:




                                occupancy[row + 1][col]--;
                                occupancy[row][col - 1]--;
                                occupancy[row + 1][col - 1]--;



                                break;
                            // Kind 16: partners lie at -1 on both indices, or on either alone.
                            case 16:

                                occupancy[row - 1][col]--;

                                occupancy[row][col - 1]--;
                                occupancy[row - 1][col - 1]--;

                                break;
                        }
                    }

            }

    /** Adds a cell to the dirty list unless the list is full. */
    private void markDirty(byte row, byte col) {
        // Once 10 cells are logged, further cells are dropped without notice.
        if (dirtyCount >= maxDirty) {
            return;
        }

        // Element 0 holds the first grid index and element 1 the second, matching the argument
        // order.
        dirtyCells[dirtyCount][0] = row;
        dirtyCells[dirtyCount][1] = col;


        dirtyCount++;
    }

    /**
             * Puts the base tile back on a destroyed cell (and the rest of its
             * 2x2 block) and ends the effect anchored there.
             */
            public void restoreCell(int row, int col) {

                        // rowB and colB end up at the block cell with the smallest first index and
                        // largest second index. For a single cell they stay at the hit cell. The
                        // effect record is matched against this cell.
                        int rowB = row;
                        int colB = col;



                // This switch reads the hit cell's kind, so it must run before that cell's
                // tileKind is cleared further down, or the partners would be left in place.
                if (tileKind[row][col] >= 13 &&
                            tileKind[row][col] <= 16) {
                        switch (tileKind[row][col]) {


                            case 13:
                                // Each partner gets its base tile back, and its object and kind
                                // are set to -1, so neither isCellEmpty nor this switch matches it
                                // again. It is then redrawn and logged.
                                tiles[row + 1][col] =
                                    baseTiles[row + 1][col];
                                cellObject[row + 1][col] = -1;

                                tileKind[row + 1][col] = -1;

                                effectPool.redrawTile(row + 1, col, kindTriple, true);
                                markDirty((byte) (row + 1), (byte) col);



                                tiles[row][col + 1] =
                                    baseTiles[row][col + 1];
                                cellObject[row][col + 1] = -1;


                                tileKind[row][col + 1] = -1;



                                effectPool.redrawTile(row, col + 1, kindTriple, true);

                                markDirty((byte) row, (byte) (col + 1));




                                tiles[row + 1][col + 1] =
                                    baseTiles[row + 1][col + 1];
                                cellObject[row + 1][col + 1] = -1;

                                tileKind[row + 1][col + 1] = -1;

                                effectPool.redrawTile(row + 1, col + 1, kindTriple,
                                    true);
                                markDirty((byte) (row + 1), (byte) (col + 1));



                                // For kind 13, the matched corner is the same first index, one
                                // higher on the second.
                                colB = col + 1;


                                break;

                            case 14:

                                tiles[row - 1][col] =
                                    baseTiles[row - 1][col];
                                cellObject[row - 1][col] = -1;




                                tileKind[row - 1][col] = -1;

                                effectPool.redrawTile(row - 1, col, kindTriple, true);

                                markDirty((byte) (row - 1), (byte) col);


                                tiles[row][col + 1] =
                                    baseTiles[row][col + 1];

                                cellObject[row][col + 1] = -1;



                                tileKind[row][col + 1] = -1;

                                effectPool.redrawTile(row, col + 1, kindTriple, true);

                                markDirty((byte) row, (byte) (col + 1));



                                tiles[row - 1][col + 1] =
                                    baseTiles[row - 1][col + 1];



                                cellObject[row - 1][col + 1] = -1;


                                tileKind[row - 1][col + 1] = -1;

                                effectPool.redrawTile(row - 1, col + 1, kindTriple,
                                    true);


                                markDirty((byte) (row - 1), (byte) (col + 1));


                                // For kind 14, the matched corner is one lower on the first index
                                // and one higher on the second.
                                rowB = row - 1;
                                colB = col + 1;

                                break;
                            // For kind 15, the hit cell itself is the matched corner, so rowB and
                            // colB keep their starting values.
                            case 15:

                                tiles[row + 1][col] =
                                    baseTiles[row + 1][col];

                                cellObject[row + 1][col] = -1;

                                tileKind[row + 1][col] = -1;
                                effectPool.redrawTile(row + 1, col, kindTriple, true);

                                markDirty((byte) (row + 1), (byte) col);



                                tiles[row][col - 1] =
                                    baseTiles[row][col - 1];

                                cellObject[row][col - 1] = -1;


                                tileKind[row][col - 1] = -1;
                                effectPool.redrawTile(row, col - 1, kindTriple, true);

                                markDirty((byte) row, (byte) (col - 1));

                                tiles[row + 1][col - 1] =
                                    baseTiles[row + 1][col - 1];


                                cellObject[row + 1][col - 1] = -1;




                                tileKind[row + 1][col - 1] = -1;
                                effectPool.redrawTile(row + 1, col - 1, kindTriple,
                                    true);


                                markDirty((byte) (row + 1), (byte) (col - 1));




                                break;
                            case 16:

                                tiles[row - 1][col] =
                                    baseTiles[row - 1][col];


                                cellObject[row - 1][col] = -1;

                                tileKind[row - 1][col] = -1;

                                effectPool.redrawTile(row - 1, col, kindTriple, true);


                                markDirty((byte) (row - 1), (byte) col);



                                tiles[row][col - 1] =
                                    baseTiles[row][col - 1];

                                cellObject[row][col - 1] = -1;






                                tileKind[row][col - 1] = -1;
                                effectPool.redrawTile(row, col - 1, kindTriple, true);


                                markDirty((byte) row, (byte) (col - 1));

                                tiles[row - 1][col - 1] =
                                    baseTiles[row - 1][col - 1];










                                cellObject[row - 1][col - 1] = -1;
                                tileKind[row - 1][col - 1] = -1;



                                effectPool.redrawTile(row - 1, col - 1, kindTriple,
                                    true);


                                markDirty((byte) (row - 1), (byte) (col - 1));
                                // For kind 16, the matched corner is one lower on the first index,
                                // with the same second index.
                                rowB = row - 1;


                                break;
                        }
                    }





                // The hit cell is restored last, after its kind has served the partner switch
                // above.
                tiles[row][col] = baseTiles[row][col];

                cellObject[row][col] = -1;

                tileKind[row][col] = -1;
                effectPool.redrawTile(row, col, kindTriple, true);

                    markDirty((byte) row, (byte) col);



                // Ends only the first matching record whose slot 2 is not kindPlain. Moving actors
                // passing over the cell are left running, and the break means at most one record
                // is ended.
                for (int riderId = 0; riderId < actorCount[0]; riderId++) {
                    if (actors[riderId][0] == rowB &&
                                actors[riderId][1] == colB &&
                                actors[riderId][2] != kindPlain) {
                            actors[riderId][2] = limitSlots;
                            break;
                        }
                }
            }



    /** True if the cell holds something an actor can damage (states 3 to 10). */
    private final boolean isCellEmpty(int row, int col) {
        // Codes 3, 4 and 5 to 10 qualify. The -1 written by restoreCell and any other code return
        // false.
        if (cellObject[row][col] == kindTriple ||
                    cellObject[row][col] == kindQuad ||
                    (cellObject[row][col] >= 5 &&
                     cellObject[row][col] <= 10)) {
                return true;
            }
        return false;
    }

    /** True if a wall of the left neighbour blocks a move out of this cell. */
    private final boolean isCellEmptyLeftBlocked(int row, int col) {
        // Refuses at once when the current tile is one of the codes canLeaveLeft rejects.
        // Otherwise it looks at the neighbour one lower on the first index.
        cellCode = tiles[row][col];
            if (cellCode == 16 || cellCode == 17 || cellCode == 18 ||



                    cellCode == 19 || cellCode == 21 || cellCode == 24 ||
                    cellCode == 27) {
                return false;
            }
            if (cellCode == 36 || cellCode == 37 || cellCode == 38 ||
                        cellCode == 39 || cellCode == 41 || cellCode == 44 ||
                        cellCode == 47) {
                    return false;
                }
        // Lower-group neighbour codes qualify only when the neighbour's cellBomb entry is -1.
        // Codes from the 34 to 48 group qualify regardless.
        cellCode = tiles[row - 1][col];
        cellFlag = cellBomb[row - 1][col];

                    if (cellFlag == -1 &&
                                    (cellCode == 1 || cellCode == 14 ||
                                     cellCode == 16 || cellCode == 20 ||
                                     cellCode == 21 || cellCode == 24 ||
                                     cellCode == 26 || cellCode == 27 ||
                                     cellCode == 28)) {
                            return true;
                        }
                if (cellCode == 34 || cellCode == 36 || cellCode == 40 ||
                        cellCode == 41 || cellCode == 44 || cellCode == 46 ||
                        cellCode == 47 || cellCode == 48) {
                        return true;
                    }
        return false;
    }

    /**
     * True when the current tile allows an exit toward a higher first index and the neighbour
     * there has a listed code. The exit list matches canLeaveRight.
     */
    private final boolean canEnterRight(int row, int col) {
        cellCode = tiles[row][col];
            if (cellCode == 15 || cellCode == 17 || cellCode == 18 ||
                    cellCode == 19 || cellCode == 22 || cellCode == 23 ||
                    cellCode == 25) {
                return false;
            }

            if (cellCode == 35 || cellCode == 37 || cellCode == 38 ||
                        cellCode == 39 || cellCode == 42 || cellCode == 43 ||
                        cellCode == 45) {
                    return false;
                }



        cellCode = tiles[row + 1][col];





        // Lower-group codes need a cellBomb entry of -1, while the upper group does not.
        cellFlag = cellBomb[row + 1][col];
                    if (cellFlag == -1 &&
                                    (cellCode == 1 || cellCode == 14 ||
                                     cellCode == 15 || cellCode == 20 ||
                                     cellCode == 22 || cellCode == 23 ||



                                     cellCode == 25 || cellCode == 26 ||
                                     cellCode == 28)) {
                            return true;
                        }


                if (cellCode == 34 || cellCode == 35 || cellCode == 40 ||




                        cellCode == 42 || cellCode == 43 || cellCode == 45 ||




                        cellCode == 46 || cellCode == 48) {
                        return true;
                    }
        return false;
    }

    /**
     * The same pattern toward a lower second index. The exit list matches canLeaveUp, and the
     * neighbour is read without a bounds check.
     */
    private final boolean canEnterUp(int row, int col) {
        cellCode = tiles[row][col];


            if (cellCode == 14 || cellCode == 15 || cellCode == 16 ||

                    cellCode == 19 || cellCode == 21 || cellCode == 22 ||




                    cellCode == 28) {
                return false;
            }
            if (cellCode == 34 || cellCode == 35 || cellCode == 36 ||

                        cellCode == 39 || cellCode == 41 || cellCode == 42 ||
                        cellCode == 48) {
                    return false;
                }


        cellCode = tiles[row][col - 1];
        cellFlag = cellBomb[row][col - 1];


                        if (cellFlag == -1 &&
                                    (cellCode == 1 || cellCode == 17 ||
                                     cellCode == 19 || cellCode == 20 ||
                                     cellCode == 21 || cellCode == 22 ||
                                     cellCode == 25 || cellCode == 27 ||
                                     cellCode == 28)) {
                            return true;
                        }



                if (cellCode == 37 || cellCode == 39 || cellCode == 40 ||
                        cellCode == 41 || cellCode == 42 || cellCode == 45 ||
                        cellCode == 47 || cellCode == 48) {
                        return true;
                    }
        return false;
    }



    /**
     * The same pattern toward a higher second index. The exit list matches canLeaveDown.
     */
    private final boolean canEnterDown(int row, int col) {
        cellCode = tiles[row][col];
            if (cellCode == 14 || cellCode == 15 || cellCode == 16 ||


                    cellCode == 18 || cellCode == 23 || cellCode == 24 ||
                    cellCode == 26) {
                return false;
            }

            if (cellCode == 34 || cellCode == 35 || cellCode == 36 ||
                        cellCode == 38 || cellCode == 43 ||
                        cellCode == 44 || cellCode == 46) {
                    return false;
                }



        cellCode = tiles[row][col + 1];
        cellFlag = cellBomb[row][col + 1];


                    if (cellFlag == -1 &&
                                    (cellCode == 1 || cellCode == 17 ||
                                     cellCode == 18 || cellCode == 20 ||
                                     cellCode == 23 || cellCode == 24 ||
                                     cellCode == 25 || cellCode == 26 ||
                                     cellCode == 27)) {
                            return true;
                        }


                if (cellCode == 37 || cellCode == 38 || cellCode == 40 ||
                        cellCode == 43 || cellCode == 44 || cellCode == 45 ||
                        cellCode == 46 || cellCode == 47) {
                        return true;
                    }
        return false;
    }

    /**
     * Returns false only for the listed tile codes; any other code, including unlisted ones,
     * allows leaving. Each upper code is the matching lower code plus 20.
     */
    private final boolean canLeaveLeft(int row, int col) {
        cellCode = tiles[row][col];
            if (cellCode == 16 || cellCode == 17 || cellCode == 18 ||
                    cellCode == 19 || cellCode == 21 || cellCode == 24 ||
                    cellCode == 27) {
                return false;
            }
            if (cellCode == 36 || cellCode == 37 || cellCode == 38 ||
                        cellCode == 39 || cellCode == 41 || cellCode == 44 ||
                        cellCode == 47) {
                                                        return false;
                                                    }
        return true;
    }

    /**
     * The same rule for moves toward a higher first index, using the list shared with
     * canEnterRight.
     */
    private final boolean canLeaveRight(int row, int col) {
        cellCode = tiles[row][col];



            if (cellCode == 15 || cellCode == 17 || cellCode == 18 ||

                    cellCode == 19 || cellCode == 22 || cellCode == 23 ||

                    cellCode == 25) {
                return false;
            }
            if (cellCode == 35 || cellCode == 37 || cellCode == 38 ||
                        cellCode == 39 || cellCode == 42 || cellCode == 43 ||
                        cellCode == 45) {
                    return false;
                }
        return true;
    }

    /**
     * The same rule for moves toward a lower second index, using the list shared with canEnterUp.
     */
    private final boolean canLeaveUp(int row, int col) {
        cellCode = tiles[row][col];
            if (cellCode == 14 || cellCode == 15 || cellCode == 16 ||
                    cellCode == 19 || cellCode == 21 || cellCode == 22 ||

                    cellCode == 28) {
                return false;
            }
            if (cellCode == 34 || cellCode == 35 || cellCode == 36 ||






                        cellCode == 39 || cellCode == 41 || cellCode == 42 ||
                        cellCode == 48) {
                    return false;
                }
        return true;
    }

    /**
     * The same rule for moves toward a higher second index, using the list shared with
     * canEnterDown. Like the others, it overwrites cellCode.
     */
    private final boolean canLeaveDown(int row, int col) {
        cellCode = tiles[row][col];
            if (cellCode == 14 || cellCode == 15 || cellCode == 16 ||

                    cellCode == 18 || cellCode == 23 || cellCode == 24 ||

                    cellCode == 26) {
                return false;
            }
            if (cellCode == 34 || cellCode == 35 || cellCode == 36 ||

                        cellCode == 38 || cellCode == 43 || cellCode == 44 ||






                        cellCode == 46) {
                                                        return false;
                                                    }
        return true;


    }

}
