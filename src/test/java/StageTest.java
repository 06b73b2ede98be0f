/*
 * Checks the course of a stage through the running game: a wave spawns its listed enemies and the
 * next waits until the field is clear, clearing stages leads on to the win, and the background
 * layers scroll. Enemies are killed straight through hitCraft, not by shooting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
   @BeforeClass
   public static void start() throws Exception {
      GameRun.start();
   }

   // kills every live enemy but the one given
   private static void killAllBut(Craft spared) {
      for(int i = 0; i < BaseScreen.enemies.length; ++i) {
         if (BaseScreen.enemies[i] != null && BaseScreen.enemies[i] != spared && BaseScreen.enemies[i].state == 1) {
            // 1000 damage exceeds every type's hp, the largest being 100.
            BaseScreen.hitCraft(BaseScreen.enemies[i], 1000);
         }
      }

   }

   @Test
   public void killingEveryEnemyLeadsStageToStageToTheWin() {
      GameRun.newGame();
      for(int stage = 1; stage <= GameData.stageCount; ++stage) {
         assertEquals(stage, BaseScreen.stage);
         // Kills everything every frame until play ends, at most 2000 frames.
         for(int i = 0; i < 2000 && BaseScreen.getState() == 5; ++i) {
            killAllBut(null);
            GameRun.frames(1);
         }

         // State 7 comes between stages and 12 after the last one.
         assertEquals(stage < GameData.stageCount ? 7 : 12, BaseScreen.getState());
         GameRun.framesUntil(5, 50);
      }

   }

   @Test
   public void allThreeBackgroundLayersScrollInPlay() {
      GameRun.newGame();
      // Column 0 of each layer's entry must change after one frame.
      int[][] layers = GameRun.screen.backgroundLayers;
      int[] before = new int[3];
      for(int layer = 0; layer < 3; ++layer) {
         before[layer] = layers[layer][0];
      }

      GameRun.frames(1);
      for(int layer = 0; layer < 3; ++layer) {
         assertTrue(layers[layer][0] != before[layer]);
      }

   }

   @Test
   public void aWaveSpawnsItsRowsAndTheNextWaitsUntilItIsCleared() {
      GameRun.newGame();
      byte[][] wave = BaseScreen.waves[0];
      // spawning turns false once every row of the wave is out.
      while(GameRun.screen.spawning) {
         GameRun.frames(1);
      }

      // One counter for each of the 15 enemy types in enemyTable.
      int[] spawned = new int[15];
      Craft last = null;
      for(int i = 0; i < BaseScreen.enemies.length; ++i) {
         if (BaseScreen.enemies[i] != null) {
            ++spawned[BaseScreen.enemies[i].type];
            last = BaseScreen.enemies[i];
         }
      }

      for(int row = 1; row < wave.length; ++row) {
         // Column 1 of each row is how many of the type in column 0 were spawned.
         assertEquals(wave[row][1], spawned[wave[row][0]]);
      }

      killAllBut(last);
      // With one enemy spared, the wave stays at 0.
      GameRun.frames(10);
      assertEquals(0, GameRun.screen.waveIndex);
      assertEquals(1, BaseScreen.enemyCount);
      killAllBut(null);
      GameRun.frames(10);
      assertEquals(1, GameRun.screen.waveIndex);
      assertTrue(GameRun.screen.spawning);
      assertEquals(0, BaseScreen.enemyCount);
      // Row 0 of the new wave holds its delay; one frame past it, its first enemies are in.
      GameRun.frames(BaseScreen.waves[1][0][0] + 1);
      assertTrue(BaseScreen.enemyCount > 0);
   }
}
