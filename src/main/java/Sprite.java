/*
 * Draws animation frames cut from one image laid out as a horizontal strip of equal frames.
 * drawFrame clips to one frame and shifts the image so that frame falls under the clip; draw plays
 * the frames in a loop on the sprite's own counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   Image image;
   int frameCount;
   int frameWidth;
   int frameHeight;
   // the frame that draw shows next
   int frame;

   public Sprite(String path, int frameCount, int frameWidth, int frameHeight) {
      this.image = BaseScreen.loadImage(path);
      this.frameCount = frameCount;
      // A frame size of 0 stands for the whole image.
      this.frameWidth = frameWidth == 0 ? this.image.getWidth() : frameWidth;
      this.frameHeight = frameHeight == 0 ? this.image.getHeight() : frameHeight;
   }

   // Draws one frame of the strip centred on (x, y). The clip shows only that frame, and the
   // caller resets it.
   public final void drawFrame(int frame, Graphics g, int x, int y) {
      int left = x - this.frameWidth / 2;
      int top = y - this.frameHeight / 2;
      g.setClip(left, top, this.frameWidth, this.frameHeight);
      // E.g. frame 2 of 16 px frames is shown by drawing the strip 32 px left of the clip; anchor
      // 20 is TOP|LEFT.
      g.drawImage(this.image, left - frame * this.frameWidth, top, 20);
   }

   // Draws the current frame of the animation and moves on to the next.
   public final void draw(Graphics g, int x, int y) {
      this.drawFrame(this.frame, g, x, y);
      // Wraps to 0 after frameCount - 1; frameCount must be above 0.
      this.frame = (this.frame + 1) % this.frameCount;
   }
}
