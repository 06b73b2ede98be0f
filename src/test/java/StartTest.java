/*
 * Steps the game from launch to exit: start it, check the logo state, run frames until the menu
 * state, move the menu cursor with key presses, select the entry at index 6, then check that the
 * game MIDlet is no longer current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
   @Test
   public void logoThenMenuWhereExitEndsTheGame() throws Exception {
      GameRun.start();
      // The frame thread has been painting the logo.
      assertEquals(3, BaseScreen.getState());
      assertTrue(BaseScreen.frameTimer < 40);
      GameRun.framesUntil(4, 40);
      assertEquals(4, BaseScreen.getState());
      // 继续游戏 is hidden before a game, so down goes from 开始游戏 to 游戏设置.
      GameRun.press(-2);
      assertEquals(2, BaseScreen.menuIndex);
      GameRun.press(-1);
      GameRun.press(-1);
      assertEquals(6, BaseScreen.menuIndex);
      GameRun.press(-5);
      assertEquals(8, BaseScreen.getState());
      GameRun.frames(1);
      // The pause gives the exit time to complete before the current MIDlet is checked.
      Thread.sleep(500);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
   }
}
