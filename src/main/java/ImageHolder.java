/*
 * Wraps one image loaded from a resource path, null when loading fails.
 */
import javax.microedition.lcdui.Image;

public final class ImageHolder {
   // the logo that paintLogo shows
   Image image;

   public ImageHolder(GameMIDlet midlet, String path) {
      this.image = BaseScreen.loadImage(path);
   }
}
