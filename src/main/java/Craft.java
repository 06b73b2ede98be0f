/*
 * Holds position, motion and state for every moving object in play (the player, enemies, bullets
 * and items), kept in BaseScreen's pools. Each frame update moves a live enemy, bullet or item,
 * steers enemies and counts down to fire, which adds a bullet to the matching pool; render turns
 * hundredths into pixels and draws through a Sprite. Making a player also resets BaseScreen's
 * bombs and fireLevel, so each new player starts with fresh weapons.
 */
import javax.microedition.lcdui.Graphics;

public final class Craft {
   // Positions and speeds are in hundredths of a pixel.
   int x;
   int y;
   // 0 gone, 1 live enemy, bullet or item, 2 player in control, 3 player flying in or out,
   // 4 dying, 5 bombing
   byte state;
   /**
    * Enemy type indexing enemyTable, 100 for the player, or the kind of bullet or item.
    */
   byte type;
   int frame;
   int flashTimer;
   // bullets keep their damage here
   int hp;
   int speed;
   int dx;
   int dy;
   // Frames until an enemy's next shot. Bullets and items have 0 and never fire.
   int fireTimer;

   // The player, at screen pixels, flying in with full hp, three bombs and the first fire level.
   public Craft(int x, int y) {
      // Type 100 marks the player, which fire tells apart; state 3 is flying in. E.g. (20, 100) px
      // gives x 2000 and y 10000.
      this(x * 100, y * 100, 100, 3);
      this.hp = 30;
      this.speed = 300;
      BaseScreen.bombs = 3;
      BaseScreen.fireLevel = 0;
   }

   Craft(int x, int y, int type, int state) {
      this.x = x;
      this.y = y;
      this.type = (byte)type;
      this.state = (byte)state;
   }

   public final void update() {
      // The player is moved by updatePlayer, and a dying craft stands still while paintDeath plays.
      if (this.state != 1) {
         return;
      }

      // Only enemies hold a positive fireTimer, since fire reloads it on reaching 0; bullets and
      // items skip steering and just drift by dx and dy.
      if (this.fireTimer > 0) {
         if (this.type >= 12) {
            // A boss stops at 140 px and sways up and down until it is killed.
            if (this.x <= 14000 && this.dx != 0) {
               this.dx = 0;
               this.dy = this.speed;
            }
         } else if (this.type % 3 == 2) {
            // These enemies steer toward the player's height.
            this.dy = BaseScreen.player.y > this.y ? this.speed / 3 : -this.speed / 3;
         }

         // Enemies that move up and down turn at the edges of the player's band.
         if (this.y < 5800) {
            // Below y 5800 (58 px) dy is made positive and above 17400 negative. This runs after
            // steering, so the edges win.
            this.dy = Math.abs(this.dy);
         } else if (this.y > 17400) {
            this.dy = -Math.abs(this.dy);
         }

         // Decrement first: a fireTimer of 1 fires on this frame.
         if (--this.fireTimer == 0) {
            this.fire();
         }
      }

      // The move comes after steering, so a new dy applies this same frame.
      this.x += this.dx;
      this.y += this.dy;
      // Past -30 to 200 px across or -20 to 220 px down, the craft is marked gone.
      if (this.x < -3000 || this.x > 20000 || this.y < -2000 || this.y > 22000) {
         this.state = 0;
      }
   }

   // The player's shot flies right with the current fire level. An enemy's shot is aimed at the
   // player's height, and the enemy reloads.
   public final void fire() {
      Craft shot;
      if (this.type == 100) {
         // The shot starts 15 px ahead of the player at 8 px a frame; its type is the fire level,
         // 0 to 2, and it deals that level plus 1.
         shot = new Craft(this.x + 1500, this.y, BaseScreen.fireLevel, 1);
         shot.dx = 800;
         shot.hp = BaseScreen.fireLevel + 1;
         if (BaseScreen.addCraft(BaseScreen.playerBullets, shot)) {
            ++BaseScreen.playerBulletCount;
         }
      } else {
         this.fireTimer = BaseScreen.randomBetween(30, 60);
         // Enemies fire bullets 3 to 5; each boss fires two of the boss bullets 10 to 13.
         shot = new Craft(this.x - 1000, this.y, this.type >= 12 ? 10 + BaseScreen.randomBetween(this.type - 12, this.type - 11) : 3 + this.type % 3, 1);
         shot.dx = -300;
         // dy closes the height gap in 40 frames: with the player 60 px lower, 6000 / 40 = 150,
         // 1.5 px a frame, while the bullet covers 120 px leftward.
         shot.dy = (BaseScreen.player.y - this.y) / 40;
         shot.hp = this.type >= 12 ? 5 : 3;
         if (BaseScreen.addCraft(BaseScreen.enemyBullets, shot)) {
            ++BaseScreen.enemyBulletCount;
         }
      }
   }

   public final void render(Graphics g, Sprite sprite) {
      // Integer division gives pixels, truncated toward zero. Crafts drawn with the same Sprite
      // all advance its one frame counter.
      sprite.draw(g, this.x / 100, this.y / 100);
   }
}
