/*
 * Feeds a wave of up to 15 enemies through the enemy manager, one per 64 ticks while enemyCount[0]
 * is under 6; update reports true on calls after the last spawn, once the count reaches zero.
 */
package hello;

public class Spawner {
  private static final byte S_NONE = 0;
  private static final byte S_HEART = 1;
  private static final byte S_COINS = 2;
  private static final int SPAWN_KIND = 11;
  EnemyManager enemyManager = null;
  int enemies[][];
  int enemyCount[];
  int tick = 0;
  byte spawnsLeft = 15;
  boolean finished = false;

  public boolean update() {
    if(finished) {
      return true;
    }
    tick++;
    if((tick & 0x3f) == 0 && enemyCount[0] < 6) {
      if(spawnsLeft > 0) {
        enemyManager.spawn(2 * EnemyManager.randomInt(6) + 2, 2 * EnemyManager.randomInt(5) + 2, EnemyManager.randomInt(3), SPAWN_KIND, 1);
        spawnsLeft--;
      }
    }
    if(enemyCount[0] == 0 && spawnsLeft <= 0) {
      finished = true;
    }
    return false;
  }
}
