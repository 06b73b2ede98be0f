/*
 * Shares the game's state in static fields and advances it one frame at a time. A thread repaints
 * every 70 ms, so each frame is one paint, and the screen methods here each draw one frame of
 * their screen and move state on. Key events set pressedKey for a single press and a bit in
 * keysDown for each held key; screens read them through isKeyPressed and isKeyDown and leave
 * through changeState. In play, crafts live in fixed pools, checkCollisions pairs them each frame,
 * and hitCraft applies damage, score and item drops. The five best scores are kept in a record
 * store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen extends Canvas implements Runnable {
   // the state that each menu entry leads to
   private static final byte[] menuStates = new byte[]{2, 5, 13, 14, 9, 11, 8};
   static Font font;
   /**
    * The screen in force. The menu sends entry i to menuStates[i], e.g. entry 2 to 13, the
    * options.
    */
   static byte state;
   // the id of the key pressed since the last frame, 0 for none
   static byte pressedKey;
   // a bit for each key id held down now
   static int keysDown;
   static boolean loadingDone;
   static byte loadStep;
   /**
    * Frames left on the logo: 40 frames of 70 ms is about 2.8 s. It is set back to 40 when the
    * countdown ends.
    */
   static int frameTimer = 40;
   /**
    * Whole 400 ms periods since the epoch, as set by tick.
    */
   static int tickCount;
   /**
    * 1 while a game can be resumed; only then does the menu show and allow entry 1.
    */
   static byte continueFlag;
   static byte menuIndex;
   static int score;
   // the five best, best first
   static int[] highScores = new int[]{1000, 800, 600, 400, 200};
   static String[] highNames = new String[]{"---", "---", "---", "---", "---"};
   /**
    * The letters of the name being entered, kept from the last entry as the starting letters.
    */
   static char[] name = new char[]{'A', 'A', 'A'};
   static byte nameCursor;
   /**
    * 1-based stage, used to index the background and wave tables.
    */
   static byte stage;
   static int[][] trail = new int[6][2];
   static boolean gameStarted;
   static boolean stageClear;
   static Craft player;
   static int lives;
   static int bombs;
   static byte fireLevel;
   static boolean autoFire;
   static int fireCooldown;
   static int fireInterval = 3;
   static int deathTimer;
   static int bombTimer;
   static boolean scrolling;
   static boolean collisionsOn = true;
   /**
    * Fixed-size pools in which a null slot is free. addCraft fills the first free slot and drops
    * the craft when none is left; the counts beside them are kept by the callers.
    */
   static Craft[] enemies = new Craft[20];
   static Craft[] enemyBullets = new Craft[40];
   static Craft[] playerBullets = new Craft[20];
   static Craft[] items = new Craft[10];
   static int enemyCount;
   static int enemyBulletCount;
   static int playerBulletCount;
   static int itemCount;
   /**
    * The current stage's waves, in the layout of GameData's wave table.
    */
   static byte[][][] waves;
   static Image[] backgroundImages = new Image[3];
   /**
    * Index 1's frameCount sets how long a hit enemy flashes (hitCraft).
    */
   static Sprite[] hurtSprites = new Sprite[2];
   static ImageHolder imageHolder;
   static Random random = new Random();
   GameMIDlet midlet;
   // the frame thread; null stops it
   Thread thread;

   public BaseScreen(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   // Reads the ranking, shows the logo and starts the frame thread that repaints every 70 ms.
   // All game logic runs inside paint.
   final void initialize() {
      this.setFullScreenMode(true);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      // The ranking is read before the thread starts, so the first painted frame already sees the
      // saved scores.
      loadRanking();
      // 3 is the logo state; paintLogo moves on to 4.
      state = 3;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void run() {
      // thread is checked only between frames, so after it is cleared at most one more frame and
      // sleep run.
      while(this.thread != null) {
         this.repaint();
         // serviceRepaints waits for paint to finish, so frames never pile up; each takes the
         // paint time plus 70 ms.
         this.serviceRepaints();

         try {
            Thread.sleep(70);
         } catch (InterruptedException e) {
         }
      }

   }

   static byte getState() {
      return state;
   }

   static void setState(byte newState) {
      state = newState;
   }

   // For a move made by a key: held keys are forgotten, so the key that made the move does not
   // act again in the new state.
   static void changeState(byte newState) {
      state = newState;
      keysDown = 0;
   }

   protected void keyPressed(int keyCode) {
      // Unknown keys (id 0) are ignored. Ids go up to 18, so each has its own bit of the int.
      byte id = keyId(keyCode);
      if (id != 0) {
         // Only the last press is kept: two keys pressed within one frame leave just the second in
         // pressedKey, though both bits are set.
         pressedKey = id;
         keysDown |= 1 << id;
      }

   }

   protected void keyReleased(int keyCode) {
      // An unknown key gives id 0 and clears bit 0, which keyPressed never sets.
      keysDown &= ~(1 << keyId(keyCode));
   }

   // 1-9 the digit keys, 10 left, 11 up, 12 right, 13 down, 14 select, 17 and 18 the soft keys
   private static byte keyId(int keyCode) {
      if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
         // The digit codes run in order, so KEY_NUM5 (53) minus KEY_NUM0 (48) gives id 5. KEY_NUM0
         // itself is outside the range and gives 0.
         return (byte)(keyCode - KEY_NUM0);
      } else {
         switch(keyCode) {
         case -7:
            return 18;
         case -6:
            return 17;
         case -5:
            return 14;
         case -4:
            return 12;
         case -3:
            return 10;
         case -2:
            return 13;
         case -1:
            return 11;
         default:
            return 0;
         }
      }
   }

   static boolean isKeyPressed(byte id) {
      // True for the frame in which the press is seen, not while the key is held; isKeyDown covers
      // holding.
      return pressedKey == id;
   }

   static boolean isKeyDown(byte id) {
      return (keysDown & 1 << id) != 0;
   }

   // A tick is 400 ms, whatever the frame rate.
   static void tick() {
      // Calls within the same 400 ms window store the same value, so tickCount changes at most
      // every 400 ms.
      tickCount = (int)(System.currentTimeMillis() / 400L);
   }

   static Image loadImage(String path) {
      try {
         // Any failure, such as a missing resource, yields null instead of an exception.
         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   static int randomBetween(int low, int high) {
      // Both ends are included: randomBetween(20, 60) can give any of 41 values. high below low
      // makes nextInt throw.
      return low + random.nextInt(high - low + 1);
   }

   final void exitGame() {
      // Clearing thread ends run's loop; the MIDlet is then told it is destroyed.
      this.thread = null;
      this.midlet.exitGame();
   }

   final void paintLogo(Graphics g) {
      g.setColor(0);
      // The play area is 176 by 204 px; anchor 3 (HCENTER|VCENTER) centres the logo at (88, 102).
      g.fillRect(0, 0, 176, 204);
      g.drawImage(imageHolder.image, 88, 102, 3);
      // Counts down one a frame; after 40 frames or on any key the menu follows, and the counter
      // is reset so a later countdown starts full.
      --frameTimer;
      if (frameTimer == 0 || pressedKey != 0) {
         frameTimer = 40;
         changeState((byte)4);
      }

   }

   final void paintMenu(Graphics g) {
      // 继续游戏 is shown, and can be chosen, only while continueFlag is 1.
      if (menuIndex == 1 && continueFlag != 1) {
         menuIndex = 0;
      }

      if (isKeyPressed((byte)11)) {
         do {
            // Adding 6 modulo 7 steps back one with wraparound: from 0 it goes to 6. The loop
            // passes over entry 1 when there is nothing to continue.
            menuIndex = (byte)((menuIndex + 6) % 7);
         } while(menuIndex == 1 && continueFlag != 1);
      } else if (isKeyPressed((byte)13)) {
         do {
            menuIndex = (byte)((menuIndex + 1) % 7);
         } while(menuIndex == 1 && continueFlag != 1);
      } else if (isKeyPressed((byte)14) || isKeyPressed((byte)17)) {
         // The chosen entry picks its state from menuStates: entry 0 leads to 2 and entry 1 to 5.
         changeState(menuStates[menuIndex]);
         return;
      }

      g.setColor(0);
      g.fillRect(0, 0, 176, 204);
      int y = 30;

      // Entries are drawn 22 px apart from y 30, centred by anchor 17 (HCENTER|TOP), the chosen
      // one in yellow; a hidden entry 1 leaves no gap.
      for(int i = 0; i < menuStates.length; ++i) {
         if (i != 1 || continueFlag == 1) {
            g.setColor(i == menuIndex ? 16776960 : 16777215);
            g.drawString(GameData.getText(i), 88, y, 17);
            y += 22;
         }
      }

   }

   final void paintHelp(Graphics g) {
      paintTexts(g, 4, 7, 10);
   }

   final void paintAbout(Graphics g) {
      paintTexts(g, 5, 12, 13);
   }

   // A title and the texts first to last; a key goes back to the menu.
   private static void paintTexts(Graphics g, int title, int first, int last) {
      // Any key on the frame it is seen leaves before anything is drawn.
      if (pressedKey != 0) {
         changeState((byte)4);
         return;
      }

      paintTitle(g, title);

      for(int i = first; i <= last; ++i) {
         // Line i sits 22 px below the one before, from y 60: help texts 7 to 10 land at 60, 82,
         // 104 and 126, with text 11 at the foot.
         g.drawString(GameData.getText(i), 88, 60 + (i - first) * 22, 17);
      }

      g.drawString(GameData.getText(11), 88, 190, 17);
   }

   // Clears the play area and draws the title text; what follows is drawn in white.
   private static void paintTitle(Graphics g, int title) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 204);
      g.setColor(16776960);
      g.drawString(GameData.getText(title), 88, 20, 17);
      g.setColor(16777215);
   }

   // Left and right choose the stage a new game starts at; select or the left soft key goes back.
   final void paintOptions(Graphics g) {
      // startStage stays within 1 to stageCount: left at 1 and right at 3 do nothing.
      if (isKeyPressed((byte)10) && GameData.startStage > 1) {
         --GameData.startStage;
      } else if (isKeyPressed((byte)12) && GameData.startStage < GameData.stageCount) {
         ++GameData.startStage;
      } else if (isKeyPressed((byte)14) || isKeyPressed((byte)17)) {
         changeState((byte)4);
         return;
      }

      paintTitle(g, 2);
      g.drawString(GameData.getText(14), 88, 70, 17);
      g.drawString("< " + GameData.startStage + " >", 88, 100, 17);
   }

   final void paintRanking(Graphics g) {
      if (pressedKey != 0) {
         changeState((byte)4);
         return;
      }

      paintTitle(g, 3);

      for(int i = 0; i < 5; ++i) {
         // Anchor 20 (LEFT|TOP) sets names from x 30; anchor 24 (RIGHT|TOP) lines the scores up on
         // their right edge at x 146.
         g.drawString(i + 1 + ". " + highNames[i], 30, 60 + i * 22, 20);
         g.drawString(highScores[i] + "", 146, 60 + i * 22, 24);
      }

   }

   // Up and down change the letter at the cursor, left and right move it; select or the left soft
   // key puts the name and score in their place in the five best, and the ranking follows.
   final void paintNameEntry(Graphics g) {
      if (isKeyPressed((byte)11)) {
         // Letters wrap: up from Z gives A and down from A gives Z.
         name[nameCursor] = (char)(name[nameCursor] == 'Z' ? 'A' : name[nameCursor] + 1);
      } else if (isKeyPressed((byte)13)) {
         name[nameCursor] = (char)(name[nameCursor] == 'A' ? 'Z' : name[nameCursor] - 1);
      } else if (isKeyPressed((byte)10) && nameCursor > 0) {
         --nameCursor;
      } else if (isKeyPressed((byte)12) && nameCursor < name.length - 1) {
         ++nameCursor;
      } else if (isKeyPressed((byte)14) || isKeyPressed((byte)17)) {
         int i;
         // Each lower score from the last place up moves down one slot. With 1000, 800, 600, 400,
         // 200 and score 700, 400 and 600 shift and the loop stops at i 2, as 700 is not above
         // 800; 200 drops out. A tie stays below the older entry.
         for(i = 4; i > 0 && score > highScores[i - 1]; --i) {
            highScores[i] = highScores[i - 1];
            highNames[i] = highNames[i - 1];
         }

         // When nothing shifts, the fifth place is replaced.
         highScores[i] = score;
         highNames[i] = new String(name);
         // Saved at once so the entry survives a restart; 14 is the ranking screen.
         saveRanking();
         changeState((byte)14);
         return;
      }

      paintTitle(g, 15);
      g.drawString(score + "", 88, 50, 17);

      for(int i = 0; i < name.length; ++i) {
         g.setColor(i == nameCursor ? 16776960 : 16777215);
         g.drawChar(name[i], 68 + i * 20, 100, 17);
      }

   }

   private static void loadRanking() {
      try {
         // true creates the store when absent; an empty store leaves the built-in defaults.
         RecordStore store = RecordStore.openRecordStore("ranking", true);
         if (store.getNumRecords() > 0) {
            // Record 1 holds five pairs of UTF name and int score in rank order, as saveRanking
            // writes them. Any exception is ignored: entries read before it keep their new values
            // and the rest keep their old ones.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

            for(int i = 0; i < 5; ++i) {
               highNames[i] = in.readUTF();
               highScores[i] = in.readInt();
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   private static void saveRanking() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < 5; ++i) {
            out.writeUTF(highNames[i]);
            out.writeInt(highScores[i]);
         }

         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("ranking", true);
         // In a new store the first record added gets id 1, the one loadRanking reads.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   static void paintLoadingBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 204);
      g.setColor(16777215);
      g.drawString(GameData.getText(16), 88, 70, 17);
      // The outline of a 101 by 6 px progress bar under the loading text, text 16.
      g.drawRect(9, 99, 101, 6);
   }

   // Frees the last stage's background before the next is loaded, and lets the new stage scroll.
   static void prepareStageIntro() {
      backgroundImages = new Image[3];
      scrolling = true;
      System.gc();
   }

   // the current stage's three layer images, stage being 1-based
   static void loadBackgrounds() {
      for(int i = 0; i < 3; ++i) {
         // Column 0 of the stage's row picks the image set: stage 2 uses set 1 and loads
         // /bg1_0.png, /bg1_1.png and /bg1_2.png. A file that fails to load leaves null in its
         // slot.
         backgroundImages[i] = loadImage("/bg" + GameData.backgroundTable[stage - 1][0] + "_" + i + ".png");
      }

   }

   static byte getSpawnInterval(int type) {
      // Column 3 of the type's row: type 6 gives 8.
      return (byte)GameData.enemyTable[type][3];
   }

   // A new enemy of the type enters from the right, param px below the top of the player's band.
   final void spawnEnemy(int type, int param) {
      // x 19000 is 190 px, past the 176 px right edge. With param 22, y is 5800 + 2200 = 8000, 80
      // px.
      Craft enemy = new Craft(19000, 5800 + param * 100, type, 1);
      enemy.hp = GameData.enemyTable[type][0];
      enemy.speed = GameData.enemyTable[type][2];
      // Moves left by its speed each frame: type 0 at 200, 2 px a frame.
      enemy.dx = -enemy.speed;
      // Types 1, 4, 7 and 10 weave up and down.
      enemy.dy = type % 3 == 1 ? enemy.speed / 2 : 0;
      // The first shot comes 20 to 60 frames after entering; a positive fireTimer is also what
      // makes update steer the craft.
      enemy.fireTimer = randomBetween(20, 60);
      // With all 20 slots taken, the enemy is dropped and not counted.
      if (addCraft(enemies, enemy)) {
         ++enemyCount;
      }

   }

   // Puts the craft in the first free slot of the list; false when the list is full.
   static boolean addCraft(Craft[] list, Craft craft) {
      for(int i = 0; i < list.length; ++i) {
         if (list[i] == null) {
            list[i] = craft;
            return true;
         }
      }

      return false;
   }

   // whether a, not yet spent, overlaps b, which reaches halfHeight px above and below its centre
   private static boolean touches(Craft a, Craft b, int halfHeight) {
      // The centres must be under 1400 (14 px) apart across and under halfHeight + 3 px apart
      // vertically: for halfHeight 8, under 1100. Only a's state is checked.
      return a.state != 0 && Math.abs(a.x - b.x) < 1400 && Math.abs(a.y - b.y) < halfHeight * 100 + 300;
   }

   // The player can be hit only while in control and not blinking.
   private static boolean playerHittable() {
      return player.state == 2 && player.flashTimer == 0;
   }

   static void checkCollisions() {
      int i;
      int j;
      for(i = 0; i < playerBullets.length; ++i) {
         // A bullet that hits is set to state 0, so touches fails against later enemies and one
         // bullet damages one enemy.
         for(j = 0; j < enemies.length && playerBullets[i] != null; ++j) {
            // Only live enemies (state 1) are hit, so a dying one takes no bullets; the bullet's
            // hp is its damage.
            if (enemies[j] != null && enemies[j].state == 1 && touches(playerBullets[i], enemies[j], GameData.enemyTable[enemies[j].type][4])) {
               playerBullets[i].state = 0;
               hitCraft(enemies[j], playerBullets[i].hp);
            }
         }
      }

      for(i = 0; i < enemyBullets.length; ++i) {
         // playerHittable is read again for each bullet, so once one hit starts the blink, the
         // other bullets of the frame pass through.
         if (enemyBullets[i] != null && playerHittable() && touches(enemyBullets[i], player, 8)) {
            enemyBullets[i].state = 0;
            hitCraft(player, enemyBullets[i].hp);
         }
      }

      for(i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null && enemies[i].state == 1 && playerHittable() && touches(player, enemies[i], GameData.enemyTable[enemies[i].type][4])) {
            // Touching a live enemy costs the player 5 hp and leaves the enemy unharmed.
            hitCraft(player, 5);
         }
      }

      for(i = 0; i < items.length; ++i) {
         // Items are taken in control even while blinking, as only state 2 is checked.
         if (items[i] != null && player.state == 2 && touches(items[i], player, 8)) {
            items[i].state = 0;
            switch(items[i].type) {
            case 0:
               // hp is capped at 30, the player's starting hp: 5 becomes 15, 25 becomes 30.
               player.hp = Math.min(player.hp + 10, 30);
               break;
            case 1:
               ++bombs;
               break;
            case 2:
               // Fire level stops at 2, so shots deal at most 3 (Craft.fire).
               fireLevel = (byte)Math.min(fireLevel + 1, 2);
               break;
            case 3:
               score += 500;
               break;
            default:
               score += 100;
            }
         }
      }

   }

   // Takes hp. A hit enemy shows the hurt frames and the hit player blinks. At hp 0 the craft
   // dies: an enemy scores and may drop an item, the player's life goes after deathTimer.
   static void hitCraft(Craft craft, int damage) {
      craft.hp -= damage;
      if (craft.hp > 0) {
         // The player blinks for 20 frames; an enemy flashes for one pass of the hurt sprite's
         // frames.
         craft.flashTimer = craft == player ? 20 : hurtSprites[1].frameCount;
      } else {
         // State 4 is dying; frame restarts for the death animation and flashTimer is cleared so
         // no flash runs over it.
         craft.state = 4;
         craft.frame = 0;
         craft.flashTimer = 0;
         if (craft == player) {
            deathTimer = 10;
         } else {
            score += GameData.enemyTable[craft.type][1];
            // A 1-in-4 chance, as randomBetween(0, 3) has four outcomes. The item is one of types
            // 0 to 4 and drifts left 1 px a frame from where the enemy died.
            if (randomBetween(0, 3) == 0) {
               Craft item = new Craft(craft.x, craft.y, randomBetween(0, 4), 1);
               item.dx = -100;
               if (addCraft(items, item)) {
                  ++itemCount;
               }
            }
         }

      }
   }
}
