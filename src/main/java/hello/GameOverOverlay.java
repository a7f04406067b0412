/*
 * A boss moves inside a pixel box and drops timed bombs on a cell taken from the player's
 * position, with a warning marker before each drop. tick moves it and runs the drop timer, update
 * takes energy for fire under its body and hurts the player on contact, and render draws the
 * marker, then the boss and player in depth order, then the death bursts. Once energy is below
 * zero all three switch to the death sequence counted by timer, and tick returns true when that
 * ends. player, board, bombCells, fireCells and both other images must be set before the first
 * call.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The final boss of stage 25. It wanders the open floor and drops bombs on the player's cell
// through the Board; only fire on the 2x2 cells under it hurts it. Beaten, it dies in a burst.
public class GameOverOverlay {
  private static final int MIN_X = 48;
  private static final int MAX_X = 160;
  private static final int MIN_Y = 64;
  private static final int MAX_Y = 160;
  private static final int DROP_PERIOD = 90;
  private static final int DROP_WARNING = 20;
  private static final int DROP_POWER = 2;
  private static final int BURST_TICKS = 120;

  Image bossImage = null;
  Image effectImage = null;
  Image bombImage = null;
  Player player = null;
  Board board = null;
  byte bombCells[][];
  byte fireCells[][];
  short posX = 104;
  short posY = 80;
  /**
   * 320 draws a 40-pixel bar (energy >> 3); energy must fall below 0, after 321 burning
   * cell-ticks, to beat it.
   */
  short energy = 320;
  short timer = 0;
  private int moveX = 0;
  private int moveY = 0;
  private int moveTimer = 0;
  private int dropTimer = DROP_PERIOD;
  private int dropX = 0;
  private int dropY = 0;
  private byte blinkTimer = 0;
  /**
   * Eight death bursts, each pixel x, pixel y and age in ticks.
   */
  private short bursts[][] = new short[8][3];

  public GameOverOverlay() {
    try {
      bossImage = ImageLoader.loadImage("boss3.png");
      System.gc();
    } catch(Exception exception) {
      System.out.println(exception.toString());
    }
  }

  // Moves and attacks; true once the boss is beaten and its burst is over.
  public boolean tick(int scrollX) {
    if(energy < 0) {
      timer++;
      if((timer & 7) == 1) {
        // A burst is placed every 8 ticks, at timer 1, 9, 17 and so on; (timer >> 3) & 7 cycles
        // the eight slots, so slot 0 is reused at timer 65.
        short burst[] = bursts[(timer >> 3) & 7];
        burst[0] = (short)(posX - 24 + EnemyManager.randomInt(32));
        burst[1] = (short)(posY - 36 + EnemyManager.randomInt(32));
        burst[2] = 0;
      }
      // Every slot ages, even one not yet placed; render hides those by checking timer.
      for(int j = 0; j < 8; j++) {
        bursts[j][2]++;
      }
      return timer >= BURST_TICKS;
    }
    if(blinkTimer > 0) {
      blinkTimer--;
    }
    if(moveTimer > 0) {
      moveTimer--;
      posX += moveX;
      posY += moveY;
    } else {
      // Each axis gets a step of -1, 0 or +1 for 30 to 49 ticks; the boss stands still on the tick
      // it chooses.
      moveX = EnemyManager.randomInt(3) - 1;
      moveY = EnemyManager.randomInt(3) - 1;
      moveTimer = EnemyManager.randomInt(20) + 30;
    }
    // Past a bound the heading reverses and one step back is taken, so the boss stays near the
    // box.
    if(posX < MIN_X || posX > MAX_X) {
      moveX = -moveX;
      posX += moveX;
    }
    if(posY < MIN_Y || posY > MAX_Y) {
      moveY = -moveY;
      posY += moveY;
    }
    dropTimer--;
    // At 20 ticks left the target cell is fixed from the player's pixel position (>> 4). The
    // player then has 20 ticks to leave it: 90 counts down to 20 after 70 ticks, and the bomb
    // comes at 0.
    if(dropTimer == DROP_WARNING) {
      dropX = player.playerX >> 4;
      dropY = player.playerY >> 4;
    }
    if(dropTimer <= 0) {
      dropTimer = DROP_PERIOD;
      // The bomb is laid only where bombCells is not 0, and layBomb also refuses a taken cell or a
      // full list. It is a type-1 bomb with a 90-tick fuse and power 2.
      if(bombCells[dropX][dropY] != 0) {
        board.layBomb(dropX, dropY, 1, 90, DROP_POWER, true, false);
      }
    }
    return false;
  }

  // Fire on its cells wears it down; touching it hurts and pushes the player.
  public void update(int scrollX) {
    if(energy < 0) {
      return;
    }
    // The 2x2 block begins at the cell of (posX - 16, posY - 16); bit 0 of j picks the column and
    // bit 1 the row. Each burning cell costs 1 energy, so up to 4 a tick.
    int cellX = (posX - 16) >> 4;
    int cellY = (posY - 16) >> 4;
    for(int j = 0; j < 4; j++) {
      if(fireCells[cellX + (j & 1)][cellY + (j >> 1)] > -1) {
        energy--;
        // Keeps blinkTimer's parity, so a new hit does not flip the side of the shake drawn this
        // frame.
        if((blinkTimer & 1) == 0) {
          blinkTimer = 10;
        } else {
          blinkTimer = 11;
        }
      }
    }
    // Contact means within 16 px above or below and 20 px left or right of (posX, posY), bounds
    // excluded.
    if(player.playerY < posY + 16 && player.playerY > posY - 16) {
      if(player.playerX < posX + 20 && player.playerX > posX - 20) {
        player.takeDamage(10, player.getOppositeDir());
      }
    }
  }

  public void render(Graphics g, int scrollX) {
    // (dropTimer & 2) == 0 shows the marker for two ticks, then hides it for two.
    if(dropTimer <= DROP_WARNING && energy >= 0 && (dropTimer & 2) == 0) {
      SpriteRenderer.drawFrame(g, bombImage, (dropX << 4) - scrollX, (dropY << 4) - 12, 16, 16, 4);
    }
    // A player standing above the boss is drawn first, so the boss covers him.
    if(player.playerY < posY) {
      player.drawSprite(g, scrollX);
      renderBody(g, scrollX);
    } else {
      renderBody(g, scrollX);
      player.drawSprite(g, scrollX);
    }
    if(energy < 0) {
      for(int j = 0; j < 8; j++) {
        // timer > j << 3 hides a slot until it is first placed at timer 8j + 1; age >> 1 shows
        // frames 0 to 7, two ticks each.
        if(bursts[j][2] < 16 && timer > j << 3) {
          SpriteRenderer.drawFrame(g, effectImage, bursts[j][0] - scrollX, bursts[j][1], 16, 20, bursts[j][2] >> 1);
        }
      }
    }
  }

  private void renderBody(Graphics g, int scrollX) {
    // In the last 40 ticks of the sequence the body is drawn only on even ticks, so it blinks out.
    if(timer >= BURST_TICKS - 40 && (timer & 1) == 1) {
      return;
    }
    int shake = 0;
    if(blinkTimer > 0) {
      shake = (blinkTimer & 1) == 0 ? -2 : 2;
    }
    SpriteRenderer.drawClipped(g, bossImage, posX - 32 + shake - scrollX, posY - 48, 0, 0, 64, 64);
    // The bar shows only during the fight, because timer stays 0 until energy falls below 0.
    if(timer > 0) {
      return;
    }
    g.setColor(0, 0, 0);
    g.drawRect((posX - 21) - scrollX, posY - 54, 41, 3);
    g.setColor(255, 59, 0);
    g.fillRect((posX - 20) - scrollX, posY - 53, energy >> 3, 2);
  }
}
