/*
 * Checks play rules through the running game: shooting and scoring, damage, lives and game over,
 * and item pickups. Each test starts with newGame and puts crafts straight into BaseScreen's
 * pools, keeping the pool counts in step by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
   @BeforeClass
   public static void start() throws Exception {
      GameRun.start();
   }

   // puts a craft of the list's kind right on the player
   private static void onPlayer(Craft[] list, int type, int hp) {
      // The same position as the player, so touches holds in the next collision check.
      Craft craft = new Craft(BaseScreen.player.x, BaseScreen.player.y, type, 1);
      craft.hp = hp;
      BaseScreen.addCraft(list, craft);
   }

   @Test
   public void autofireKillsAnEnemyAndScores() {
      GameRun.newGame();
      assertEquals(2, BaseScreen.player.state);
      // an enemy of type 0 at the player's height, 80 px down
      GameRun.screen.spawnEnemy(0, 22);
      Craft enemy = null;
      for(int i = 0; enemy == null; ++i) {
         if (BaseScreen.enemies[i] != null) {
            enemy = BaseScreen.enemies[i];
         }
      }

      // 53 is KEY_NUM5, id 5, which the help text gives as auto fire.
      GameRun.press(53);
      int before = 0;
      for(int i = 0; i < 100 && enemy.state == 1; ++i) {
         // Taken at the start of each frame, so after the loop it holds the score from before the
         // killing frame.
         before = BaseScreen.score;
         GameRun.frames(1);
      }

      assertEquals(4, enemy.state);
      // The kill added exactly type 0's score, 10.
      assertEquals(GameData.enemyTable[0][1], BaseScreen.score - before);
      GameRun.frames(6);
      assertEquals(0, enemy.state);
   }

   @Test
   public void hitsCostHpThenALifeThenTheGame() {
      GameRun.newGame();
      onPlayer(BaseScreen.enemyBullets, 3, 3);
      ++BaseScreen.enemyBulletCount;
      GameRun.frames(1);
      // A 3-damage bullet: 30 - 3 = 27.
      assertEquals(27, BaseScreen.player.hp);
      assertTrue(BaseScreen.player.flashTimer > 0);
      // While it blinks, the player cannot be hit.
      onPlayer(BaseScreen.enemyBullets, 3, 3);
      ++BaseScreen.enemyBulletCount;
      GameRun.frames(1);
      assertEquals(27, BaseScreen.player.hp);

      Craft first = BaseScreen.player;
      first.flashTimer = 0;
      first.hp = 1;
      onPlayer(BaseScreen.enemyBullets, 3, 3);
      ++BaseScreen.enemyBulletCount;
      GameRun.frames(1);
      // hp 1 minus 3 is below 1, so the player is dying.
      assertEquals(4, first.state);
      GameRun.frames(20);
      // After deathTimer a new Craft replaces the player, a life is spent and the new player flies
      // in (state 3).
      assertNotSame(first, BaseScreen.player);
      assertEquals(4, BaseScreen.lives);
      assertEquals(3, BaseScreen.player.state);

      BaseScreen.lives = 1;
      for(int i = 0; i < 50 && BaseScreen.player.state != 2; ++i) {
         GameRun.frames(1);
      }
      BaseScreen.player.flashTimer = 0;
      BaseScreen.player.hp = 1;
      onPlayer(BaseScreen.enemyBullets, 3, 3);
      ++BaseScreen.enemyBulletCount;
      // Losing the last life leads to state 16, the game over screen.
      GameRun.framesUntil(16, 30);
      assertEquals(16, BaseScreen.getState());
   }

   @Test
   public void itemsDoWhatTheirNamesSay() {
      GameRun.newGame();
      BaseScreen.player.hp = 5;
      int bombs = BaseScreen.bombs;
      int score = BaseScreen.score;
      for(int type = 0; type < 5; ++type) {
         onPlayer(BaseScreen.items, type, 0);
         ++BaseScreen.itemCount;
      }

      GameRun.frames(1);
      // Item 0 heals 10, from 5 to 15; item 2 raises the fire level from 0 to 1; items 3 and 4
      // give 500 + 100.
      assertEquals(15, BaseScreen.player.hp);
      assertEquals(bombs + 1, BaseScreen.bombs);
      assertEquals(1, BaseScreen.fireLevel);
      assertEquals(score + 600, BaseScreen.score);
      assertEquals(0, BaseScreen.itemCount);
   }
}
