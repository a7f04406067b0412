/*
 * Moves, draws and resolves shots on a grid of 16-pixel tiles, keeping each shot as a row of a
 * shared int table whose live count sits in bulletCounter[0]. addBullet queues plain shots, and
 * fire queues explosive ones or explodes at once when the first step is already blocked. update
 * advances every row by 4 pixels per call and removes rows that leave the field or hit a wall, or,
 * for explosive rows, reach a blocked edge or an enemy tile. An explosion sets fire on the hit
 * tile through board and then spreads along four axes through grid. The four canMove checks decide
 * passability from tile type codes in the current and neighbouring cell, overwriting tileType and
 * tileFlag as scratch state.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BulletManager {
   // Direction constants
   private static final byte DIR_LEFT = 1;
   private static final byte DIR_RIGHT = 2;
   private static final byte DIR_UP = 3;
   private static final byte DIR_DOWN = 4;
   
   // Bullet state constants
   private static final int STATE_NONE = 0;
   private static final int STATE_FLYING = 1;
   private static final int STATE_HIT = 2;
   private static final int STATE_DONE = 3;
   private static final int STATE_EXPIRED = 4;
   
   // Bullet movement mode constants
   private static final int MODE_IDLE = 0;
   private static final int MODE_MOVING = 1;
   private static final int MODE_STOPPED = 2;
   
   // Constants
   private static final int MAX_BULLETS = 20;
   private static final byte KIND_PLAYER = 1;
   private static final int ENEMY_DYING = 8;   // Enemy state ignored by the hit check
   private static final int FLAG_OFF = 0;
   private static final int FLAG_ON = 1;
   private static final int ENEMY_STATE_INDEX = 22;  // Index of the enemy state field
   
   // Instance data
   public byte tileType;
   public byte tileFlag;
   /**
    * tileX, tileY and hitFlag are also working state, shared by fire and update and set fresh
    * before each explosive hit check.
    */
   public int tileX;
   public int tileY;
   public int hitFlag;
   /**
    * Counts explosive shots in flight: fire raises it only when it queues a row, and update lowers
    * it only when an explosive row detonates.
    */
   public byte bulletCount;
   
   // References
   Board board;
   GridLogic grid;
   byte[][] tileTypes;
   byte[][] tileFlags;
   int[][] enemies;
   /**
    * The enemy and bullet counts live in element 0 of one-element arrays, so every holder of the
    * same array sees the same count; rows past that count are ignored.
    */
   int[] enemyCounter;
   
   // Bullet data; each row holds x, y, direction and type (0 plain, 1 or 2 explosive)
   int[][] bullets;
   int[] bulletCounter;
   
   // Images
   public Image bulletImage = null;
   public Image explosionImage = null;

   /**
    * Loads only the plain bullet image; any exception is printed and construction carries on.
    */
   public BulletManager() {
      try {
         this.bulletCount = 0;
         this.bulletImage = ImageLoader.loadImage("bullet.png");
         System.gc();
      } catch (Exception e) {
         System.out.println(e.toString());
      }

   }

   /**
    * Clears only the explosive-shot counter; queued rows and bulletCounter[0] stay as they are.
    */
   public void reset() {
      this.bulletCount = 0;
   }

   /**
    * Positions are world pixels, and subtracting scrollX converts x to screen space. Plain shots
    * anchor their image 3 pixels left and 14 up, while explosive shots draw a 16x16 frame centred
    * on the point: frame 1 for type 1 and frame 3 for any other type.
    */
   public void draw(Graphics g, int scrollX) {
      for (int i = 0; i < this.bulletCounter[0]; i++) {
         if (this.bullets[i][3] == 0) {  // plain bullet
            g.drawImage(this.bulletImage, this.bullets[i][0] - 3 - scrollX, this.bullets[i][1] - 14, 0);
         } else if (this.bullets[i][3] == 1) {
            SpriteRenderer.drawFrame(g, this.explosionImage, this.bullets[i][0] - 8 - scrollX, 
               this.bullets[i][1] - 8, 16, 16, 1);
         } else {
            SpriteRenderer.drawFrame(g, this.explosionImage, this.bullets[i][0] - 8 - scrollX, 
               this.bullets[i][1] - 8, 16, 16, 3);
         }
      }

   }

   /**
    * Advances every live row by 4 pixels along its direction, then decides whether to remove it.
    * range and sourceFlag for any explosion come from the arguments, not from the type stored in
    * the row, so one call applies the same values to all explosive shots.
    */
   public void update(int range, int source) {
      for (int i = 0; i < this.bulletCounter[0]; i++) {
         boolean isExpired = false;
         // Tile coordinates are the pixel position divided by 16, taken before the move.
         int tx = this.bullets[i][0] >> 4;
         int ty = this.bullets[i][1] >> 4;
         switch (this.bullets[i][2]) {
            case DIR_LEFT:
               // Non-strict check: the shot expires when the way left is closed and it sits within
               // 6 pixels of its tile's left edge. For example, x=38 gives tile 2 and offset 6, so
               // it expires. The move still happens, and only plain shots act on isExpired.
               if (!canMoveLeft(tx, ty, false) && this.bullets[i][0] - (tx << 4) <= 6) {
                  isExpired = true;
               }

               this.bullets[i][0] -= 4;
               break;
            case DIR_RIGHT:
               // Mirrors the left case: an offset of 10 or more from the tile's left edge means
               // the shot is near the right edge.
               if (!canMoveRight(tx, ty, false) && this.bullets[i][0] - (tx << 4) >= 10) {
                  isExpired = true;
               }

               this.bullets[i][0] += 4;
               break;
            case DIR_UP:
               if (!canMoveUp(tx, ty, false) && this.bullets[i][1] - (ty << 4) <= 6) {
                  isExpired = true;
               }

               this.bullets[i][1] -= 4;
               break;
            case DIR_DOWN:
               if (!canMoveDown(tx, ty, false) && this.bullets[i][1] - (ty << 4) >= 10) {
                  isExpired = true;
               }

               this.bullets[i][1] += 4;
         }

         if (this.bullets[i][3] == 0) {
            // The bounds tests come before the tileTypes lookup, so short-circuiting keeps the
            // index inside the array; 304 and 208 map to tiles 19 and 13. A tile type of 0 under
            // the shot also removes it.
            if (isExpired || this.bullets[i][0] < 0 || this.bullets[i][0] > 304 || this.bullets[i][1] < 0 || this.bullets[i][1] > 208 || this.tileTypes[this.bullets[i][0] >> 4][this.bullets[i][1] >> 4] == 0) {
               removeBullet(i);
               // removeBullet shifts the next row into slot i, so i steps back to process that row
               // in this same pass.
               --i;
            }
         } else {
            this.hitFlag = 0;
            this.tileX = this.bullets[i][0] >> 4;
            this.tileY = this.bullets[i][1] >> 4;
            switch (this.bullets[i][2]) {
               case DIR_LEFT:
                  // Explosive shots are tested only when their in-tile offset is 7 to 10. With a
                  // 4-pixel step, each tile yields exactly one offset in that window, so a shot
                  // gets one hit test per tile it crosses. The strict check treats an enemy in the
                  // next tile as blocking, and an enemy in the current tile also counts as a hit.
                  if ((this.bullets[i][0] & 15) > 6 && (this.bullets[i][0] & 15) <= 10 && (!canMoveLeft(this.tileX, this.tileY, true) || hasEnemyAt(this.tileX, this.tileY))) {
                     this.hitFlag = 1;
                  }
                  break;
               case DIR_RIGHT:
                  if ((this.bullets[i][0] & 15) > 6 && (this.bullets[i][0] & 15) <= 10 && (!canMoveRight(this.tileX, this.tileY, true) || hasEnemyAt(this.tileX, this.tileY))) {
                     this.hitFlag = 1;
                  }
                  break;
               case DIR_UP:
                  if ((this.bullets[i][1] & 15) > 6 && (this.bullets[i][1] & 15) <= 10 && (!canMoveUp(this.tileX, this.tileY, true) || hasEnemyAt(this.tileX, this.tileY))) {
                     this.hitFlag = 1;
                  }
                  break;
               case DIR_DOWN:
                  if ((this.bullets[i][1] & 15) > 6 && (this.bullets[i][1] & 15) <= 10 && (!canMoveDown(this.tileX, this.tileY, true) || hasEnemyAt(this.tileX, this.tileY))) {
                     this.hitFlag = 1;
                  }
            }

            if (this.hitFlag == 1) {
               Settings.playSound(1);
               // Sets fire at the hit tile, then spreads four times, once per direction (left,
               // right, up, down), each limited by range; sourceFlag is 1 for any source of 0 or
               // more.
               this.board.setFire(this.tileX, this.tileY, (byte)1, (byte)0, (byte)1);
               int sourceFlag = 0;
               if (source >= 0) {
                  sourceFlag = 1;
               }

               this.grid.spread(this.tileX, this.tileY, -1, 0, range, sourceFlag);
               this.grid.spread(this.tileX, this.tileY, 1, 0, range, sourceFlag);
               this.grid.spread(this.tileX, this.tileY, 0, -1, range, sourceFlag);
               this.grid.spread(this.tileX, this.tileY, 0, 1, range, sourceFlag);
               // Only explosive shots are counted in bulletCount, so only this branch decrements
               // it.
               --this.bulletCount;
               removeBullet(i);
               --i;
            }
         }
      }

   }

   /**
    * Removes a row by copying each later row one slot down, which keeps firing order, then shrinks
    * the count; removing the last row only shrinks the count.
    */
   public void removeBullet(int index) {
      if (index != this.bulletCounter[0] - 1) {
         for (int i = index; i < this.bulletCounter[0] - 1; ++i) {
            for (int j = 0; j < 4; ++j) {
               this.bullets[i][j] = this.bullets[i + 1][j];
            }
         }
      }

      --this.bulletCounter[0];
   }

   /**
    * Queues a plain shot 14 pixels ahead of (x, y) in its direction; firing right from x=100
    * starts it at x=114. When 20 rows are live the shot is dropped without notice.
    */
   public void addBullet(int x, int y, int direction) {
      if (this.bulletCounter[0] < MAX_BULLETS) {
         this.bullets[this.bulletCounter[0]][0] = x;
         this.bullets[this.bulletCounter[0]][1] = y;
         switch (direction) {
            case DIR_LEFT:
               this.bullets[this.bulletCounter[0]][0] -= 14;
               break;
            case DIR_RIGHT:
               this.bullets[this.bulletCounter[0]][0] += 14;
               break;
            case DIR_UP:
               this.bullets[this.bulletCounter[0]][1] -= 14;
               break;
            case DIR_DOWN:
               this.bullets[this.bulletCounter[0]][1] += 14;
         }

         this.bullets[this.bulletCounter[0]][2] = direction;
         this.bullets[this.bulletCounter[0]][3] = 0;
         ++this.bulletCounter[0];
      }
   }

   /**
    * Starts an explosive shot from (x, y), running the strict check at the starting tile first. If
    * the way is already closed, the explosion happens at once and no row is queued, so bulletCount
    * is unchanged and no sound plays here. Otherwise the row is stored with type 2 when source is
    * 0 or more, else type 1. Nothing happens when 20 rows are live.
    */
   public void fire(int x, int y, int direction, int range, int source) {
      if (this.bulletCounter[0] < MAX_BULLETS) {
         this.hitFlag = 0;
         this.tileX = x >> 4;
         this.tileY = y >> 4;
         switch (direction) {
            case DIR_LEFT:
               if (!canMoveLeft(this.tileX, this.tileY, true)) {
                  this.hitFlag = 1;
               }
               break;
            case DIR_RIGHT:
               if (!canMoveRight(this.tileX, this.tileY, true)) {
                  this.hitFlag = 1;
               }
               break;
            case DIR_UP:
               if (!canMoveUp(this.tileX, this.tileY, true)) {
                  this.hitFlag = 1;
               }
               break;
            case DIR_DOWN:
               if (!canMoveDown(this.tileX, this.tileY, true)) {
                  this.hitFlag = 1;
               }
         }

         if (this.hitFlag == 1) {
            // Immediate detonation uses the same fire-then-spread sequence as update.
            this.board.setFire(this.tileX, this.tileY, (byte)1, (byte)0, (byte)1);
            int sourceFlag = 0;
            if (source >= 0) {
               sourceFlag = 1;
            }

            this.grid.spread(this.tileX, this.tileY, -1, 0, range, sourceFlag);
            this.grid.spread(this.tileX, this.tileY, 1, 0, range, sourceFlag);
            this.grid.spread(this.tileX, this.tileY, 0, -1, range, sourceFlag);
            this.grid.spread(this.tileX, this.tileY, 0, 1, range, sourceFlag);
         } else {
            this.bullets[this.bulletCounter[0]][0] = x;
            this.bullets[this.bulletCounter[0]][1] = y;
            this.bullets[this.bulletCounter[0]][2] = direction;
            if (source >= 0) {
               this.bullets[this.bulletCounter[0]][3] = 2;
            } else {
               this.bullets[this.bulletCounter[0]][3] = 1;
            }

            ++this.bulletCount;
            ++this.bulletCounter[0];
         }
      }
   }

   /**
    * Matches enemies by tile, dividing their pixel position at indices 0 and 1 by 16; an enemy
    * whose state field equals ENEMY_DYING is not counted.
    */
   private boolean hasEnemyAt(int x, int y) {
      for (int i = 0; i < this.enemyCounter[0]; i++) {
         if (x == this.enemies[i][0] >> 4 && y == this.enemies[i][1] >> 4 && this.enemies[i][ENEMY_STATE_INDEX] != ENEMY_DYING) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns whether a shot may pass left out of tile (x, y). Codes in the first current-tile list
    * close the left side, and codes outside the second list also give false. Otherwise, in strict
    * mode an enemy in the tile to the left blocks. The neighbour then passes if its flag is
    * non-zero and its code is in the first neighbour list, or if its code is in the second
    * neighbour list.
    */
   private final boolean canMoveLeft(int x, int y, boolean strict) {
      this.tileType = this.tileTypes[x][y];
      if (this.tileType == 16 || this.tileType == 17 || this.tileType == 18 || this.tileType == 19 || this.tileType == 21 || this.tileType == 24 || this.tileType == 27) {
         return false;
      } else if (this.tileType != 36 && this.tileType != 37 && this.tileType != 38 && this.tileType != 39 && this.tileType != 41 && this.tileType != 44 && this.tileType != 47) {
         if (hasEnemyAt(x - 1, y) && strict) {
            return false;
         } else {
            this.tileType = this.tileTypes[x - 1][y];
            this.tileFlag = this.tileFlags[x - 1][y];
            // Non-strict mode forces the flag to -1, so the flag condition always holds and only
            // the neighbour's type decides.
            if (!strict) {
               this.tileFlag = -1;
            }

            if (this.tileFlag != 0 && (this.tileType == 1 || this.tileType == 13 || this.tileType == 14 || this.tileType == 16 || this.tileType == 20 || this.tileType == 21 || this.tileType == 24 || this.tileType == 26 || this.tileType == 27 || this.tileType == 28)) {
               return true;
            } else if (this.tileType != 34 && this.tileType != 36 && this.tileType != 40 && this.tileType != 41 && this.tileType != 44 && this.tileType != 46 && this.tileType != 47 && this.tileType != 48) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Same layout as canMoveLeft, with the right-hand code lists and the tile at x+1.
    */
   private final boolean canMoveRight(int x, int y, boolean strict) {
      this.tileType = this.tileTypes[x][y];
      if (this.tileType == 15 || this.tileType == 17 || this.tileType == 18 || this.tileType == 19 || this.tileType == 22 || this.tileType == 23 || this.tileType == 25) {
         return false;
      } else if (this.tileType != 35 && this.tileType != 37 && this.tileType != 38 && this.tileType != 39 && this.tileType != 42 && this.tileType != 43 && this.tileType != 45) {
         if (hasEnemyAt(x + 1, y) && strict) {
            return false;
         } else {
            this.tileType = this.tileTypes[x + 1][y];
            this.tileFlag = this.tileFlags[x + 1][y];
            if (!strict) {
               this.tileFlag = -1;
            }

            if (this.tileFlag != 0 && (this.tileType == 1 || this.tileType == 13 || this.tileType == 14 || this.tileType == 15 || this.tileType == 20 || this.tileType == 22 || this.tileType == 23 || this.tileType == 25 || this.tileType == 26 || this.tileType == 28)) {
               return true;
            } else if (this.tileType != 34 && this.tileType != 35 && this.tileType != 40 && this.tileType != 42 && this.tileType != 43 && this.tileType != 45 && this.tileType != 46 && this.tileType != 48) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Same layout for upward travel, with its own code lists and the tile at y-1.
    */
   private final boolean canMoveUp(int x, int y, boolean strict) {
      this.tileType = this.tileTypes[x][y];
      if (this.tileType == 14 || this.tileType == 15 || this.tileType == 16 || this.tileType == 19 || this.tileType == 21 || this.tileType == 22 || this.tileType == 28) {
         return false;
      } else if (this.tileType != 34 && this.tileType != 35 && this.tileType != 36 && this.tileType != 39 && this.tileType != 41 && this.tileType != 42 && this.tileType != 48) {
         if (hasEnemyAt(x, y - 1) && strict) {
            return false;
         } else {
            this.tileType = this.tileTypes[x][y - 1];
            this.tileFlag = this.tileFlags[x][y - 1];
            if (!strict) {
               this.tileFlag = -1;
            }

            if (this.tileFlag != 0 && (this.tileType == 1 || this.tileType == 13 || this.tileType == 17 || this.tileType == 19 || this.tileType == 20 || this.tileType == 21 || this.tileType == 22 || this.tileType == 25 || this.tileType == 27 || this.tileType == 28)) {
               return true;
            } else if (this.tileType != 37 && this.tileType != 39 && this.tileType != 40 && this.tileType != 41 && this.tileType != 42 && this.tileType != 45 && this.tileType != 47 && this.tileType != 48) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Same layout for downward travel, with its own code lists and the tile at y+1.
    */
   private final boolean canMoveDown(int x, int y, boolean strict) {
      this.tileType = this.tileTypes[x][y];
      if (this.tileType == 14 || this.tileType == 15 || this.tileType == 16 || this.tileType == 18 || this.tileType == 23 || this.tileType == 24 || this.tileType == 26) {
         return false;
      } else if (this.tileType != 34 && this.tileType != 35 && this.tileType != 36 && this.tileType != 38 && this.tileType != 43 && this.tileType != 44 && this.tileType != 46) {
         if (hasEnemyAt(x, y + 1) && strict) {
            return false;
         } else {
            this.tileType = this.tileTypes[x][y + 1];
            this.tileFlag = this.tileFlags[x][y + 1];
            if (!strict) {
               this.tileFlag = -1;
            }

            if (this.tileFlag != 0 && (this.tileType == 1 || this.tileType == 13 || this.tileType == 17 || this.tileType == 18 || this.tileType == 20 || this.tileType == 23 || this.tileType == 24 || this.tileType == 25 || this.tileType == 26 || this.tileType == 27)) {
               return true;
            } else if (this.tileType != 37 && this.tileType != 38 && this.tileType != 40 && this.tileType != 43 && this.tileType != 44 && this.tileType != 45 && this.tileType != 46 && this.tileType != 47) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }
}
