/*
 * Runs the game as a MIDlet: the first start builds the one PlayScreen and every start shows it
 * again; exitGame ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
   PlayScreen screen;

   protected void startApp() {
      // The one play screen is made on the first start and shown again after a pause.
      if (this.screen == null) {
         this.screen = new PlayScreen(this);
      }

      Display.getDisplay(this).setCurrent(this.screen);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public final void exitGame() {
      // destroyApp is called first because the platform does not call it when a MIDlet ends itself
      // through notifyDestroyed.
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
