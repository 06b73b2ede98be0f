/*
 * Test harness shared by the JUnit classes. It boots the game under MicroEmulator with an
 * in-memory record store, takes the PlayScreen from the running MIDlet and then drives it by
 * calling paint and the key handlers directly. frames, press and framesUntil all act on the shared
 * static game state, so tests see each other's leftovers and most start from newGame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMIDlet in MicroEmulator's headless runner, once a JVM, as the game is started. Once
// the frame thread is seen painting, it is stopped, and a test steps the frames itself.
final class GameRun {
   static PlayScreen screen;
   static Graphics g;

   static void start() throws Exception {
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      // frameTimer leaves 40 once the logo has painted; this waits at most 200 × 20 ms, 4 s.
      for(int i = 0; i < 200 && BaseScreen.frameTimer == 40; ++i) {
         Thread.sleep(20);
      }

      screen = ((GameMIDlet)MIDletBridge.getCurrentMIDlet()).screen;
      // Clearing thread stops run's loop; 300 ms, more than one 70 ms sleep, lets its last frame
      // finish before a test paints.
      screen.thread = null;
      Thread.sleep(300);
      // An off-screen 176 by 220 image supplies the Graphics to paint into.
      g = Image.createImage(176, 220).getGraphics();
   }

   static void frames(int count) {
      for(int i = 0; i < count; ++i) {
         screen.paint(g);
      }
   }

   static void press(int keyCode) {
      screen.keyPressed(keyCode);
      // The key is seen as pressed and held for exactly one frame.
      frames(1);
      screen.keyReleased(keyCode);
   }

   // steps frames until the state is reached, at most limit of them
   static void framesUntil(int state, int limit) {
      // Returns at once if already in the state, and gives up silently after limit frames.
      for(int i = 0; i < limit && BaseScreen.getState() != state; ++i) {
         frames(1);
      }
   }

   // From the menu, 开始游戏 and on to play, with the player in control and done blinking.
   static void newGame() {
      // Menu with entry 0 chosen, then select (code -5, id 14) leads to state 2, and frames run
      // until play, state 5.
      BaseScreen.changeState((byte)4);
      BaseScreen.menuIndex = 0;
      press(-5);
      framesUntil(5, 200);
      for(int i = 0; i < 50 && (BaseScreen.player.state != 2 || BaseScreen.player.flashTimer > 0); ++i) {
         frames(1);
      }
   }
}
