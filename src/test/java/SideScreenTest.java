/*
 * Checks the screens around play: the options stage choice, pausing, and quitting to the menu and
 * continuing. Keys go in by code: -1 up, -2 down, -4 right, -5 select, -6 and -7 the left and
 * right soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class SideScreenTest {
   @BeforeClass
   public static void start() throws Exception {
      GameRun.start();
   }

   @Test
   public void optionsChooseTheStageANewGameStartsAt() {
      // no game to continue, so 游戏设置 is the second entry
      BaseScreen.continueFlag = 0;
      BaseScreen.changeState((byte)4);
      BaseScreen.menuIndex = 0;
      // Down from entry 0 passes over the hidden entry 1 and lands on 2, whose state is 13.
      GameRun.press(-2);
      GameRun.press(-5);
      assertEquals(13, BaseScreen.getState());
      // Three rights from 1 stop at stageCount, 3.
      GameRun.press(-4);
      GameRun.press(-4);
      GameRun.press(-4);
      assertEquals(3, GameData.startStage);
      GameRun.press(-5);
      assertEquals(4, BaseScreen.getState());
      // Up from 2 passes over entry 1 to 0, and select starts a game at stage 3.
      GameRun.press(-1);
      GameRun.press(-5);
      GameRun.framesUntil(7, 50);
      // the intro of 第三关, then stage 3
      assertEquals(2, BaseScreen.stage);
      GameRun.framesUntil(5, 50);
      assertEquals(3, BaseScreen.stage);
      // startStage is static and shared, so it is set back for the other tests.
      GameData.startStage = 1;
   }

   @Test
   public void pauseHoldsTheGameUntilResumed() {
      GameRun.newGame();
      Craft player = BaseScreen.player;
      int x = player.x;
      // Held for five frames: the pause comes with the press, not the hold, and the player does
      // not move.
      GameRun.screen.keyPressed(-7);
      GameRun.frames(5);
      GameRun.screen.keyReleased(-7);
      assertEquals(17, BaseScreen.getState());
      assertEquals(x, player.x);
      // A second press of the right soft key resumes the same game.
      GameRun.press(-7);
      assertEquals(5, BaseScreen.getState());
      assertSame(player, BaseScreen.player);
   }

   @Test
   public void quitToTheMenuAndContinueTheSameGame() {
      GameRun.newGame();
      BaseScreen.score = 1234;
      byte stage = BaseScreen.stage;
      Craft player = BaseScreen.player;
      GameRun.press(-7);
      // In pause the left soft key goes to the menu and leaves a game to continue.
      GameRun.press(-6);
      assertEquals(4, BaseScreen.getState());
      assertEquals(1, BaseScreen.continueFlag);
      // With continueFlag at 1 entry 1 is shown, so one down lands on it.
      GameRun.press(-2);
      assertEquals(1, BaseScreen.menuIndex);
      GameRun.press(-5);
      assertEquals(5, BaseScreen.getState());
      assertSame(player, BaseScreen.player);
      assertEquals(1234, BaseScreen.score);
      assertEquals(stage, BaseScreen.stage);
   }
}
