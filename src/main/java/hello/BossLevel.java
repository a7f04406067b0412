/*
 * Runs a boss encounter as a tick-driven state machine that moves the boss, fires projectiles,
 * draws it with its shadow, chain and health bar, and tests hits against the player and the board.
 * update advances one tick, returning 1 while the chain strike is fully extended and 99 once the
 * death sequence ends. render, renderShadow and checkCollisions read the position, state and
 * projectile table that update leaves behind. The boss cycles through states 0, 1, 3 and 2, then
 * back to 0; state 4 is entered from 3 when the player is below it, and it leads to 2. Projectiles
 * live in a fixed 50-slot table shared by update, render and checkCollisions.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BossLevel {
  private static final byte BL_ACTIVE = 1;
  private static final byte BL_DEAD = 2;
  private static final byte BL_FLY1 = 3;
  private static final byte BL_FLY2 = 4;
  private static final int BL_BASEWIDTH = 19;
  private static final int BL_BASEHEIGHT = 13;
  private static final byte BLS_READY = 0;
  private static final byte BLS_EMERGE = 1;
  private static final byte BLS_ATTACK = 2;
  private static final byte BLS_DESCEND = 3;
  private static final byte BLS_PAUSE = 4;
  private static final byte BLS_FLEE = 5;
  private static final byte BLS_STUNNED = 6;
  private static final byte BLS_CLEANUP = 7;
  private static final byte BLM_IDLE = 0;
  private static final byte BLM_STRAFE = 1;
  private static final byte REMOVED = 99;

  private static final byte PHASE_LIMIT = 50;
  Image bossImage = null;
  private boolean active = false;
  /**
   * Current behaviour: 0 lowered and hurt by blocked cells, 1 lifting, 3 wandering, 4 chain
   * strike, 2 lowering, 99 dying; setState resets stateTick on every change.
   */
  private byte state = 0;
  private short stateTick = 0;
  /**
   * Per-tick velocity in state 3; in state 4 moveX instead counts extended chain links and moveY
   * holds the target link count.
   */
  private int moveX = 0;
  private int moveY = 0;
  private int moveTimer = 0;
  /**
   * Counts down hit-shake frames; its parity picks the shake side on each frame.
   */
  private byte blinkTimer = 0;
  private byte shakeOffset = 0;
  private byte hitboxWidth = 74;
  private byte hitboxHeight = 66;
  /**
   * Screen-space top-left of the body sprite, refreshed by updateTargetPosition.
   */
  private int bodyX = 0;
  private int bodyY = 0;
  /**
   * Offsets from the boss's reference point posX/posY to the body sprite's top-left corner.
   */
  private byte anchorX = 41;
  private byte anchorY = 66;
  /**
   * Extra height in pixels, raised to 16 in state 1 and lowered to 0 in state 2.
   */
  private byte lift = 0;
  /**
   * Board cells (x,y) under the lowered boss, a block 3 cells wide by 2 tall, recomputed each tick
   * in state 0.
   */
  private byte segmentCells[][] = new byte[6][2];
  /**
   * One full bob cycle of vertical pixel offsets, 48 entries indexed by bobIndex.
   */
  private static final byte bobHeights[] = {
    0, -1, -1, -2, -2, -2, -3, -3, -3, -3, 
    -4, -4, -4, -4, -4, -3, -3, -3, -3, -2, 
    -2, -2, -1, -1, 0, 1, 1, 2, 2, 2, 
    3, 3, 3, 3, 4, 4, 4, 4, 4, 3, 
    3, 3, 3, 2, 2, 2, 1, 1
  };
  private byte bobIndex = 0;
  /**
   * Projectile table: [0] x and [1] y in world pixels, [2] kind (0 flies until off screen, 1
   * bursts on the board, 99 marked for removal), [3] dx, [4] dy, [5] animation counter 0..11, [6]
   * fuse ticks used by kind 1.
   */
  private short sprites[][] = new short[50][7];
  private short spriteCount = 0;
  /**
   * Idle ticks before update does anything.
   */
  private short delay = 180;
  /**
   * World-pixel reference point; scrollX is subtracted only when drawing.
   */
  short posX = 118;
  short posY = 102;
  /**
   * Hit points; the health bar fills energy>>3 pixels, so 320 fills 40 pixels of the 41-pixel
   * frame. A value below zero starts the death sequence.
   */
  short energy = 320;
  /**
   * Death-sequence tick counter, zero while alive; it drives flashes, flicker and the final result
   * of 99.
   */
  short timer = 0;
  Player player = null;
  EnemyManager enemyManager = null;
  GridLogic grid = null;
  Board board = null;
  EffectPool effectPool = null;
  /**
   * Board cells indexed [x][y]; in state 0 each entry above -1 under the boss costs it one energy
   * per check.
   */
  byte blockedCells[][] = new byte[19][13];

  /**
   * Loads the shared sprite sheet; a load failure is printed and leaves bossImage null.
   */
  public BossLevel() {
    try {
      bossImage = ImageLoader.loadImage("boss2.png");
      System.gc();
    } catch(Exception exception) {
      System.out.println(exception.toString());
    }
  }

  /**
   * A bomb moving vertically (dirX 0) spreads left and right, and any other bomb spreads up and
   * down, 10 cells each way through grid.spread; the impact cell is then set on the board.
   */
  private void spawnBurst(int cellX, int cellY, int dirX, int dirY) {
    if(dirX == 0) {
      grid.spread(cellX, cellY, -1, 0, 10, 0);
      grid.spread(cellX, cellY, 1, 0, 10, 0);
    } else {
      grid.spread(cellX, cellY, 0, -1, 10, 0);
      grid.spread(cellX, cellY, 0, 1, 10, 0);
    }
    board.setFire(cellX, cellY, (byte)1, (byte)0, (byte)1);
  }

  /**
   * Appends a projectile at world pixel (x,y) and drops it silently once all 50 slots are in use;
   * only kind 1 gets a fuse, a random value plus 15 ticks.
   */
  private void addSprite(int x, int y, int dx, int dy, int kind) {
    if(spriteCount >= 50) {
      return;
    }
    sprites[spriteCount][0] = (short)x;
    sprites[spriteCount][1] = (short)y;
    sprites[spriteCount][2] = (short)kind;
    sprites[spriteCount][3] = (short)dx;
    sprites[spriteCount][4] = (short)dy;
    sprites[spriteCount][5] = 0;
    if(kind == 1) {
      sprites[spriteCount][6] = (short)(EnemyManager.randomInt(0x28) + 15);
    }
    spriteCount++;
  }

  /**
   * Shifts every later entry down one place to keep order; a caller looping forward must decrement
   * its index to revisit the entry shifted into that slot.
   */
  public void removeSprite(int index) {
    if(index != spriteCount - 1) {
      for(int j = index; j < spriteCount - 1; j++) {
        for(int k = 0; k < 7; k++) {
          sprites[j][k] = sprites[j + 1][k];
        }

      }

    }
    spriteCount--;
  }

  /**
   * Keeps blinkTimer's parity (10 stays even, 11 stays odd), so the -2/+2 shake alternation in
   * update goes on without repeating a side.
   */
  private void damage(int amount) {
    energy -= amount;
    if((blinkTimer & 1) == 0) {
      blinkTimer = 10;
    } else {
      blinkTimer = 11;
    }
  }

  /**
   * States 1, 2 and 4 stop bobbing and 3 picks a random velocity and duration. State 4 resets the
   * chain and counts the 16-pixel links needed to reach y 208, e.g. posY 102 gives (208-102+16)>>4
   * = 7.
   */
  private void setState(byte newState) {
    state = newState;
    stateTick = 0;
    switch(state) {
      case 1:
      case 2:
        active = false;
        break;

      case 3:
        moveX = EnemyManager.randomInt(5) - 2;
        moveY = EnemyManager.randomInt(5) - 2;
        moveTimer = EnemyManager.randomInt(20) + 30;
        break;

      case 4:
        active = false;
        moveX = 0;
        moveY = (208 - posY + 16) >> 4;
        break;
    }
  }

  /**
   * Advances one tick and returns 0 normally, 1 on state-4 ticks with the chain fully out, and 99
   * once the death sequence has run 300 ticks.
   */
  public byte update(int scrollX) {
    // The opening delay holds everything, projectiles included.
    if(delay > 0) {
      delay--;
      return 0;
    }
    // State 99 matches no case below, so the boss stops acting while projectiles keep moving; a
    // flash spawns every 8 ticks until tick 230.
    if(energy < 0) {
      state = 99;
      timer++;
      if((timer & 7) == 6 && timer < 230) {
        effectPool.spawnFlash(((bodyX + scrollX) + EnemyManager.randomInt(48) + 16) >> 4, (bodyY + EnemyManager.randomInt(48) + 32) >> 4, 0, false);
      }
      if(timer >= 300) {
        return 99;
      }
    }
    byte result = 0;
    if(blinkTimer > 0) {
      if((blinkTimer & 1) == 0) {
        shakeOffset = -2;
      } else {
        shakeOffset = 2;
      }
      blinkTimer--;
    } else {
      shakeOffset = 0;
    }
    // The bob index advances only while active and wraps at 48 to match bobHeights.
    if(active) {
      bobIndex++;
      if(bobIndex >= 0x30) {
        bobIndex = 0;
      }
    }
    stateTick++;
    switch(state) {
      case 0:
        // Adding 16 leaves the low four bits unchanged, so this tests where posX lies within its
        // cell: posX 118 has low bits 6, under 8, so the left column is (118>>4)-1 = 6, giving
        // columns 6..8. The same rule picks the top row.
        if(((posX + 16) & 0xf) >= 8) {
          segmentCells[0][0] = (byte)(posX >> 4);
        } else {
          segmentCells[0][0] = (byte)((posX >> 4) - 1);
        }
        if(((posY + 16) & 0xf) >= 8) {
          segmentCells[0][1] = (byte)(posY >> 4);
        } else {
          segmentCells[0][1] = (byte)((posY >> 4) - 1);
        }
        segmentCells[1][0] = (byte)(segmentCells[0][0] + 1);
        segmentCells[1][1] = segmentCells[0][1];
        segmentCells[2][0] = (byte)(segmentCells[0][0] + 2);
        segmentCells[2][1] = segmentCells[0][1];
        segmentCells[3][0] = segmentCells[0][0];
        segmentCells[3][1] = (byte)(segmentCells[0][1] + 1);
        segmentCells[4][0] = (byte)(segmentCells[0][0] + 1);
        segmentCells[4][1] = (byte)(segmentCells[0][1] + 1);
        segmentCells[5][0] = (byte)(segmentCells[0][0] + 2);
        segmentCells[5][1] = (byte)(segmentCells[0][1] + 1);
        // Every 16 ticks a kind-1 projectile leaves the body centre in a random one of four
        // directions at 3 px per tick; bodyX is refreshed first and is screen-space, so scrollX is
        // added back to get world coordinates.
        if((stateTick & 0xf) == 5) {
          updateTargetPosition(scrollX);
          switch(EnemyManager.randomInt(4)) {
            case 0:
              addSprite(bodyX + 40 + scrollX, bodyY + 32, 0, 3, 1);
              break;

            case 1:
              addSprite(bodyX + 40 + scrollX, bodyY + 32, 0, -3, 1);
              break;

            case 2:
              addSprite(bodyX + 40 + scrollX, bodyY + 32, 3, 0, 1);
              break;

            case 3:
              addSprite(bodyX + 40 + scrollX, bodyY + 32, -3, 0, 1);
              break;
          }
        }
        // After 150 lowered ticks the boss starts lifting.
        if(stateTick > 150) {
          setState((byte)1);
        }
        break;

      case 1:
        // Lift climbs 2 per tick to 16, which takes 8 ticks.
        if(lift < 0x10) {
          lift += 2;
        }
        if(stateTick == 9) {
          active = true;
        }
        if(stateTick > 30) {
          // Waiting for bobIndex 0 starts roaming at the neutral bob offset, so the body does not
          // jump.
          if(bobIndex == 0) {
            setState((byte)3);
          }
        }
        break;

      case 2:
        // Lowering starts after 15 ticks, and lift falls from 16 to 0 by tick 23, before the
        // return to state 0 at tick 31.
        if(stateTick > 15) {
          if(lift > 0) {
            lift -= 2;
          }
        }
        if(stateTick > 30) {
          setState((byte)0);
        }
        break;

      case 3:
        // In each 64-tick cycle, a diagonal ring of four kind-0 projectiles fires at tick 2 and an
        // orthogonal ring fires at tick 32.
        if((stateTick & 0x3f) == 2) {
          updateTargetPosition(scrollX);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, -2, -2, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, 2, -2, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, -2, 2, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, 2, 2, 0);
        }
        if((stateTick & 0x3f) == 32) {
          updateTargetPosition(scrollX);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, -3, 0, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, 3, 0, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, 0, 3, 0);
          addSprite(bodyX + 40 + scrollX, bodyY + 32, 0, -3, 0);
        }
        // Random walk: the velocity is kept for moveTimer ticks, then a new one is picked.
        if(moveTimer > 0) {
          moveTimer--;
          posX += moveX;
          posY += moveY;
        } else {
          moveX = EnemyManager.randomInt(5) - 2;
          moveY = EnemyManager.randomInt(5) - 2;
          moveTimer = EnemyManager.randomInt(20) + 30;
        }
        // Leaving the range reverses that axis and steps back once, which keeps the boss near x
        // 46..184 and y 60..160.
        if(posX < 46 || posX > 184) {
          moveX = -moveX;
          posX += moveX;
        }
        if(posY < 60 || posY > 160) {
          moveY = -moveY;
          posY += moveY;
        }
        // The chain strike starts when the player is 11 to 29 pixels right of posX and has a
        // larger y.
        if(posX + 10 < player.playerX && posX + 30 > player.playerX && posY < player.playerY) {
          setState((byte)4);
        }
        // After 250 ticks the boss lands at the start of a bob cycle.
        if(stateTick > 250) {
          if(bobIndex == 0) {
            setState((byte)2);
          }
        }
        break;

      case 4:
        // Ticks 16..49 extend the chain one link per tick until it reaches moveY, and each tick it
        // is fully out reports 1; from tick 51 it retracts one link per tick.
        if(stateTick > 15 && stateTick < 50) {
          if(moveX < moveY) {
            moveX++;
          } else {
            result = 1;
          }
        }
        if(stateTick > 50 && moveX > 0) {
          moveX--;
        }
        // Bobbing resumes at tick 70, and the strike ends at the next start of a bob cycle.
        if(stateTick == 70) {
          active = true;
        }
        if(stateTick >= 70 && bobIndex == 0) {
          setState((byte)2);
        }
        break;
    }
    // Kind 0 is marked 99 once outside x 0..240 or y 0..208. Kind 1 bursts when its fuse runs out
    // or it leaves x 24..216 or y 24..184. Marked entries are deleted on a later pass of this loop
    // or of checkCollisions.
    for(int j = 0; j < spriteCount; j++) {
      switch(sprites[j][2]) {
        case 0:
          sprites[j][0] += sprites[j][3];
          sprites[j][1] += sprites[j][4];
          sprites[j][5]++;
          // The animation counter wraps at 12, so render's counter>>2 selects frames 0..2.
          if(sprites[j][5] >= 12) {
            sprites[j][5] = 0;
          }
          if(sprites[j][0] < 0 || sprites[j][0] > 240) {
            sprites[j][2] = 99;
          }
          if(sprites[j][1] < 0 || sprites[j][1] > 208) {
            sprites[j][2] = 99;
          }
          break;

        case 1:
          sprites[j][0] += sprites[j][3];
          sprites[j][1] += sprites[j][4];
          sprites[j][5]++;
          if(sprites[j][5] >= 12) {
            sprites[j][5] = 0;
          }
          sprites[j][6]--;
          if(sprites[j][6] <= 0) {
            spawnBurst(sprites[j][0] >> 4, sprites[j][1] >> 4, sprites[j][3], sprites[j][4]);
            sprites[j][2] = 99;
          }
          if(sprites[j][0] < 24 || sprites[j][0] > 216) {
            spawnBurst(sprites[j][0] >> 4, sprites[j][1] >> 4, sprites[j][3], sprites[j][4]);
            sprites[j][2] = 99;
          }
          if(sprites[j][1] < 24 || sprites[j][1] > 184) {
            spawnBurst(sprites[j][0] >> 4, sprites[j][1] >> 4, sprites[j][3], sprites[j][4]);
            sprites[j][2] = 99;
          }
          break;

        // Deletion shifts the next entry into slot j, so j is revisited.
        case 99:
          removeSprite(j);
          j--;
          break;
      }
    }

    return result;
  }

  /**
   * Draws player and body in depth order, the one with the larger y last, then the chain and
   * projectiles; renderChain relies on the bodyX/bodyY just refreshed by renderBody.
   */
  public void render(Graphics g, int scrollX) {
    if(player.playerY < posY) {
      player.drawSprite(g, scrollX);
      renderBody(g, scrollX);
    } else {
      renderBody(g, scrollX);
      player.drawSprite(g, scrollX);
    }
    renderChain(g, scrollX);
    for(int j = 0; j < spriteCount; j++) {
      switch(sprites[j][2]) {
        case 0:
          // The frame row is (counter>>2)*7 for kind 0 and (counter>>2)*16 for kind 1, drawn
          // offset by half the sprite size to centre it on x,y.
          SpriteRenderer.drawClipped(g, bossImage, sprites[j][0] - scrollX - 3, sprites[j][1] - 3, 118, 0 + (sprites[j][5] >> 2) * 7, 125, 7 + (sprites[j][5] >> 2) * 7);
          break;

        case 1:
          SpriteRenderer.drawClipped(g, bossImage, sprites[j][0] - scrollX - 8, sprites[j][1] - 8, 102, 0 + (sprites[j][5] >> 2) * 16, 118, 16 + (sprites[j][5] >> 2) * 16);
          break;
      }
    }

  }

  /**
   * bodyX is world posX minus the anchor and scroll, plus the shake; bodyY subtracts the lift and
   * adds the current bob offset.
   */
  private void updateTargetPosition(int scrollX) {
    bodyX = (posX - anchorX + shakeOffset) - scrollX;
    bodyY = posY - anchorY - lift + bobHeights[bobIndex];
  }

  /**
   * During the death sequence the shadow flickers faster over time: it is hidden one tick in four
   * from 100, two in four from 150, every other tick from 200, and on every tick from 248.
   */
  public void renderShadow(Graphics g, int scrollX) {
    if(timer >= 100 && timer < 150 && (timer & 3) == 3) {
      return;
    }
    if(timer >= 150 && timer < 200 && (timer & 2) == 2) {
      return;
    }
    if(timer >= 200 && timer < 248 && (timer & 1) == 1) {
      return;
    }
    if(timer >= 248) {
      return;
    } else {
      SpriteRenderer.drawClipped(g, bossImage, (posX - 26) - scrollX, posY - 9, 79, 48, 132, 0x42);
      return;
    }
  }

  /**
   * Uses the same flicker as renderShadow. The head is drawn here in every state but 4, where
   * renderChain draws it at the end of the chain.
   */
  private void renderBody(Graphics g, int scrollX) {
    if(timer >= 100 && timer < 150 && (timer & 3) == 3) {
      return;
    }
    if(timer >= 150 && timer < 200 && (timer & 2) == 2) {
      return;
    }
    if(timer >= 200 && timer < 248 && (timer & 1) == 1) {
      return;
    }
    if(timer >= 248) {
      return;
    }
    updateTargetPosition(scrollX);
    SpriteRenderer.drawClipped(g, bossImage, bodyX, bodyY, 0, 0, 74, 66);
    switch(state) {
      case 4:
        break;

      default:
        SpriteRenderer.drawClipped(g, bossImage, bodyX + 50, bodyY + 25, 74, 0, 102, 32);
        break;
    }
    // The health bar is drawn only while alive (timer 0), just above the body's top edge.
    if(timer > 0) {
      return;
    }
    g.setColor(0, 0, 0);
    g.drawRect((posX - 21) - scrollX, (posY - anchorY - lift + bobHeights[bobIndex]) - 4, 41, 3);
    g.setColor(255, 59, 0);
    g.fillRect((posX - 20) - scrollX, (posY - anchorY - lift + bobHeights[bobIndex]) - 3, energy >> 3, 2);
  }

  /**
   * In state 4 this draws moveX chain links 16 px apart, starting 39 px below the body top, then
   * draws the head at 25 + moveX*16 px below the body top.
   */
  private void renderChain(Graphics g, int scrollX) {
    switch(state) {
      case 4:
        for(int j = 0; j < moveX; j++) {
          SpriteRenderer.drawClipped(g, bossImage, bodyX + 59, (bodyY + 39) + (j << 4), 74, 32, 83, 48);

        }

        SpriteRenderer.drawClipped(g, bossImage, bodyX + 50, (bodyY + 25) + (moveX << 4), 74, 0, 102, 32);
        break;
    }
  }

  /**
   * Applies one frame of contact damage; boxes here are in world pixels, without scrollX.
   */
  public void checkCollisions(int scrollX) {
    if(energy < 0) {
      return;
    }
    // Body contact is tested within 24 px horizontally and 16 px vertically of posX/posY.
    if(player.playerY < posY + 16 && player.playerY > posY - 16) {
      if(player.playerX < posX + 24 && player.playerX > posX - 24) {
        player.takeDamage(10, player.getOppositeDir());
      }
    }
    switch(state) {
      case 0:
        // Each blocked cell under the boss costs one energy, up to 6 per call; segmentCells must
        // index inside the 19x13 table.
        for(int j = 0; j < 6; j++) {
          if(blockedCells[segmentCells[j][0]][segmentCells[j][1]] > -1) {
            damage(1);
          }
        }

        break;

      case 4:
        // The head box is 28x32 and the player box 22x33, ending 4 px below playerY. The boxes
        // overlap when the span from the leftmost left edge to the other box's right edge is under
        // the summed widths (50), and likewise for heights (65); e.g. head left 100 and player
        // left 120 give a span of 142-100 = 42 < 50.
        int headLeft = (posX - anchorX + shakeOffset) + 50;
        int headTop = (posY - anchorY - lift + bobHeights[bobIndex]) + 25 + (moveX << 4);
        int headRight = headLeft + 28;
        int headBottom = headTop + 32;
        int playerLeft = player.playerX - 11;
        int playerTop = (player.playerY + 4) - 33;
        int playerRight = playerLeft + 22;
        int playerBottom = playerTop + 33;
        int spanX;
        if(headLeft < playerLeft) {
          spanX = playerRight - headLeft;
        } else {
          spanX = headRight - playerLeft;
        }
        int spanY;
        if(headTop < playerTop) {
          spanY = playerBottom - headTop;
        } else {
          spanY = headBottom - playerTop;
        }
        if(spanX < 50 && spanY < 65) {
          // A hit while the chain is still extending pushes with direction 4 and calls startShake;
          // otherwise the direction comes from getOppositeDir.
          if(moveX < moveY) {
            player.takeDamage(10, 4);
            player.startShake();
          } else {
            player.takeDamage(10, player.getOppositeDir());
          }
        }
        // The chain box is 9 px wide and covers every link but the last.
        int chainLeft = (posX - anchorX + shakeOffset) + 59;
        int chainRight = chainLeft + 9;
        int chainTop = (posY - anchorY - lift + bobHeights[bobIndex]) + 0x27;
        int chainBottom = chainTop + (moveX << 4) - 16;
        if(playerLeft < chainRight && playerRight > chainLeft && playerTop < chainBottom && playerBottom > chainTop) {
          player.takeDamage(10, player.getOppositeDir());
        }
        break;
    }
    // Only kind-0 projectiles are tested against the player here: within 6 px of playerX and
    // between 29 and 13 px above playerY. dx<0 gives direction 1 and dx>0 gives 2; otherwise dy<0
    // gives 3 and else 4, so diagonal shots push sideways.
    for(int j = 0; j < spriteCount; j++) {
      switch(sprites[j][2]) {
        case 0:
          if(sprites[j][0] > player.playerX - 6 && sprites[j][0] < player.playerX + 6 && sprites[j][1] > (player.playerY + 4) - 33 && sprites[j][1] < (player.playerY + 4) - 17) {
            if(sprites[j][3] != 0) {
              if(sprites[j][3] < 0) {
                player.takeDamage(10, 1);
              } else {
                player.takeDamage(10, 2);
              }
            } else if(sprites[j][4] < 0) {
              player.takeDamage(10, 3);
            } else {
              player.takeDamage(10, 4);
            }
          }
          break;

        case 99:
          removeSprite(j);
          j--;
          break;
      }
    }

  }
}
