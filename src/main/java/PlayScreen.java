/*
 * Runs the game's screens on a 176×204 play area, choosing what to draw each frame from the
 * current state. Loading is spread across frames, then a stage intro leads into play. During play
 * each frame reads input, updates collisions, enemies, bullets, the player and items, then draws
 * the background, items, sprites, bullets and HUD. Enemies come in waves read from GameData: a
 * wave starts once the previous wave's enemies are gone and spawning has finished. When the last
 * wave ends, a countdown sends the player flying off screen, which leads to the next stage intro
 * or the win screen. Positions are kept in hundredths of a pixel and divided by 100 when drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen extends BaseScreen {
   Sprite playerSprite;
   Sprite superPlayerSprite;
   Sprite playerShadow;
   Sprite bombSprite;
   /**
    * Slots 0–11 are filled during loading; slots 12–14 hold the current stage's boss and are reset
    * by loadBossSprite.
    */
   Sprite[] enemySprites;
   /**
    * Only slots 0–5 and 10–13 are filled; the slot used is picked by a bullet's type.
    */
   Sprite[] bulletSprites;
   Sprite[] itemSprites;
   Sprite[] deathSprites;
   Sprite[] bombEffectSprites;
   Image hpFrameImage;
   Image hpBarImage;
   /**
    * One row per bomb particle: {x, y, effect sprite index, per-frame speed}. It is refilled by
    * scatterBombParticles.
    */
   int[][] particles;
   /**
    * One row per background layer: {x scroll offset, y, scroll speed}. A speed of 0 means the
    * layer stays still.
    */
   int[][] backgroundLayers;
   /**
    * Frames to wait before a wave starts spawning, taken from row 0 of the wave.
    */
   short spawnDelay;
   byte waveIndex;
   boolean spawning;
   /**
    * Row i belongs to entry i of the current wave: {countdown to next spawn, spawn interval,
    * enemies spawned so far}. Row 0 is unused because entry 0 of a wave holds its start delay.
    */
   byte[][] waveState;
   byte spawnedCount;
   /**
    * Sum of the enemy counts over all entries of the current wave. Spawning stops once
    * spawnedCount reaches it.
    */
   byte waveTotal;
   byte waveSize;
   /**
    * Frames left after the last wave before the player flies off. A non-zero value also tells
    * updatePlayer's fly-in case to hand control back rather than leave the stage.
    */
   byte stageTimer;

   public PlayScreen(GameMIDlet midlet) {
      super(midlet);
      this.enemySprites = new Sprite[15];
      this.bulletSprites = new Sprite[15];
      this.itemSprites = new Sprite[5];
      this.deathSprites = new Sprite[3];
      this.bombEffectSprites = new Sprite[2];
      this.particles = new int[15][4];
      this.backgroundLayers = new int[3][3];
      this.spawnDelay = 0;
      this.waveIndex = 0;
      this.spawning = true;
      this.waveState = null;
      this.spawnedCount = 0;
      this.waveTotal = 0;
      this.waveSize = 0;
      this.stageTimer = 30;
      // The image list is handed over before initialize() runs, because initialize may depend on
      // it.
      this.imageHolder = new ImageHolder(midlet, "/yj.png");
      this.initialize();
   }

   public final void paint(Graphics g) {
      try {
         // All state painting is clipped to the 176×204 play area. Whatever the device screen has
         // beyond that is filled gray after the switch.
         g.setClip(0, 0, 176, 204);
         g.setFont(font);
         // Each state value maps to one paint method. State 8 leaves the game instead of drawing.
         switch(getState()) {
         case 2:
            this.paintLoading(g);
            break;
         case 3:
            this.paintLogo(g);
            break;
         case 4:
            this.paintMenu(g);
            break;
         case 5:
            this.paintPlaying(g);
            break;
         case 6:
            this.paintIdle(g);
            break;
         case 7:
            this.paintStageIntro(g);
            break;
         case 8:
            this.exitGame();
            break;
         case 9:
            this.paintHelp(g);
            break;
         case 11:
            this.paintAbout(g);
            break;
         case 12:
            this.paintWin(g);
            break;
         case 13:
            this.paintOptions(g);
            break;
         case 14:
            this.paintRanking(g);
            break;
         case 15:
            this.paintNameEntry(g);
            break;
         case 16:
            this.paintGameOver(g);
            break;
         case 17:
            this.paintPause(g);
         }
      } catch (Exception e) {
      } finally {
         // Clearing the key in finally means each key press is seen by exactly one frame, even if
         // painting threw.
         pressedKey = 0;
      }

      // Exceptions from state painting are dropped, and this border fill still runs.
      g.setColor(8947848);
      g.setClip(0, 0, this.getWidth(), this.getHeight());
      g.fillRect(176, 0, this.getWidth() - 176, this.getHeight());
      g.fillRect(0, 204, 176, this.getHeight() - 204);
   }

   private void paintLoading(Graphics g) {
      // Each frame performs one loading step. Steps 0–11 load resources, and step 12 sets
      // loadingDone, so the else branch runs on the frame after that.
      if (!loadingDone) {
         this.loadResources(loadStep++);
         paintLoadingBackground(g);
         g.setColor(16777215);
         // The bar grows 10 px per step and stops at 100 px. For example, loadStep 4 draws 40 px.
         g.fillRect(10, 100, (loadStep > 10 ? 10 : loadStep) * 10, 5);
      } else {
         loadStep = 0;
         this.startGame();
         // A 40-frame timer starts the stage intro. paintStageIntro draws its text only when the
         // timer equals 40.
         frameTimer = 40;
         this.setState((byte)7);
      }
   }

   private void paintIdle(Graphics g) {
      this.paintBackground(g);
   }

   private void paintPause(Graphics g) {
      // The pause screen handles its own two keys: one returns to the menu with continueFlag set,
      // the other resumes play.
      if (this.isKeyDown((byte)17)) {
         changeState((byte)4);
         continueFlag = 1;
      } else if (this.isKeyDown((byte)18)) {
         changeState((byte)5);
      }

      tick();
      g.setColor(16777215);
      g.fillRect(58, 65, 60, 20);
      g.fillRect(0, 185, 176, 1);
      g.setColor(12303291);
      g.fillRect(0, 186, 176, 18);
      g.setColor(0);
      // The paused label is drawn only on even ticks, so it blinks. Anchor 17 centers text
      // horizontally at its top, and anchors 36 and 40 pin the soft-key labels to the bottom-left
      // and bottom-right corners.
      if (tickCount % 2 == 0) {
         g.drawString("暂停中", 88, 66, 17);
      }

      g.drawString("退出", 0, 202, 36);
      g.drawString("继续", 176, 202, 40);
   }

   private void paintGameOver(Graphics g) {
      // The full game-over picture is drawn only on the first frame, while frameTimer still holds
      // its starting value of 40.
      if (frameTimer == 40) {
         g.setColor(0);
         g.fillRect(0, 0, 176, 204);
         g.drawImage(loadImage("/gameover.png"), 0, 20, 20);
         // Only the score at index 4 of highScores is compared, so a score that beats it qualifies
         // for the ranking.
         if (score > highScores[4]) {
            g.setColor(65280);
            g.drawString("成绩进入了排行榜", 88, 90, 17);
         } else {
            g.setColor(16776960);
            g.drawString("成绩未能进入排行", 88, 90, 17);
         }
      }

      if (frameTimer > 0) {
         --frameTimer;
      }

      // Keys are ignored until the 40-frame countdown ends. A qualifying score then goes to name
      // entry (state 15); otherwise the game goes back to the menu.
      if (frameTimer == 0 && pressedKey != 0) {
         stage = 0;
         if (score > highScores[4]) {
            changeState((byte)15);
         } else {
            changeState((byte)4);
         }

         continueFlag = 0;
         frameTimer = 40;
      } else if (frameTimer == 1) {
         g.setColor(16711680);
         g.drawString(GameData.getText(11), 88, 190, 17);
      }

   }

   private void paintStageIntro(Graphics g) {
      // At this point stage still holds the previous stage number, so 0 selects the text for the
      // first stage.
      if (frameTimer == 40) {
         prepareStageIntro();
         g.setColor(0);
         g.fillRect(0, 0, 176, 204);
         g.setColor(16777215);
         if (stage == 0) {
            g.drawString("第一关 暗厅", 88, 20, 17);
            g.drawString("由诡异的忍者，杀", 88, 50, 17);
            g.drawString("人的魔鬼组成的邪", 88, 70, 17);
            g.drawString("恶联盟:暗厅,给世", 88, 90, 17);
            g.drawString("人带来无尽的痛苦", 88, 110, 17);
            g.drawString("。只有消灭暗厅才", 88, 130, 17);
            g.drawString("能拯救世界!", 88, 150, 17);
         } else if (stage == 1) {
            g.drawString("第二关 阴阳道", 88, 20, 17);
            g.drawString("千年传承的邪恶教", 88, 50, 17);
            g.drawString("派，试图使用百鬼", 88, 70, 17);
            g.drawString("夜行的密行的方法", 88, 90, 17);
            g.drawString("对世界进行大清洗,", 88, 110, 17);
            g.drawString("必须阻止计划，并", 88, 130, 17);
            g.drawString("消灭他们!", 88, 150, 17);
         } else if (stage == 2) {
            g.drawString("第三关 炼狱之门", 88, 20, 17);
            g.drawString("禁术炼狱之门是可", 88, 50, 17);
            g.drawString("以通向恐怖大门的", 88, 70, 17);
            g.drawString("密术，需要消灭恐", 88, 90, 17);
            g.drawString("怖元素并重表封闭", 88, 110, 17);
            g.drawString("炼狱之门!", 88, 130, 17);
         }
      }

      // This runs every frame, so play starts 40 frames after the intro appears.
      --frameTimer;
      if (frameTimer == 0) {
         // The increment makes stage 1-based while playing. resetBackgroundLayers and
         // loadBossSprite depend on that.
         ++stage;
         startStage();
         this.setState((byte)5);
         frameTimer = 40;
         // A fresh trail is all zeros, and paintSprites skips shadows whose recorded y is 0.
         trail = new int[6][2];
      }

   }

   private void paintWin(Graphics g) {
      if (frameTimer == 40) {
         g.setColor(0);
         g.fillRect(0, 0, 176, 204);
         g.drawImage(loadImage("/win.png"), 0, 20, 20);
         if (score > highScores[4]) {
            g.setColor(65280);
            g.drawString("成绩进入了排行榜", 88, 170, 17);
         } else {
            g.setColor(16776960);
            g.drawString("成绩未能进入排行", 88, 170, 17);
         }
      }

      if (frameTimer > 0) {
         --frameTimer;
      }

      if (frameTimer == 0 && pressedKey != 0) {
         stage = 0;
         if (score > highScores[4]) {
            changeState((byte)15);
         } else {
            changeState((byte)4);
         }

         continueFlag = 0;
         frameTimer = 40;
      } else if (frameTimer == 1) {
         g.setColor(16711680);
         g.drawString(GameData.getText(11), 88, 190, 17);
      }

   }

   private void startGame() {
      gameStarted = true;
      player = new Craft(-20, 80);
      lives = 5;
      score = 0;
      // The value is one below the chosen start stage because paintStageIntro adds one before play
      // begins.
      stage = (byte)(GameData.startStage - 1);
   }

   private void startStage() {
      stageClear = false;
      player.flashTimer = 20;
      // The player starts off screen at (-20, 80) px in state 3, which moves it right 5 px each
      // frame. It passes x 4000 after 13 frames (-2000 + 13·500 = 4500) and then becomes
      // controllable.
      player.x = -2000;
      player.y = 8000;
      autoFire = false;
      itemCount = 0;
      enemyCount = 0;
      enemyBulletCount = 0;
      playerBulletCount = 0;
      this.waveIndex = 0;
      // A non-zero stageTimer here also keeps updatePlayer's state-3 branch in fly-in mode,
      // instead of the fly-off that ends a stage.
      this.stageTimer = 15;
      player.state = 3;
      bombTimer = 0;
      int i;
      for(i = 0; i < enemies.length; ++i) {
         enemies[i] = null;
      }

      for(i = 0; i < enemyBullets.length; ++i) {
         enemyBullets[i] = null;
      }

      for(i = 0; i < playerBullets.length; ++i) {
         playerBullets[i] = null;
      }

      for(i = 0; i < items.length; ++i) {
         items[i] = null;
      }

      waves = GameData.getWaves(stage);
      byte maxLength = 0;

      // waveState is sized to the longest wave, so startWave can index rows by entry number for
      // any wave of this stage.
      for(i = 0; i < waves.length; ++i) {
         if (waves[i].length > maxLength) {
            maxLength = (byte)waves[i].length;
         }
      }

      this.waveState = new byte[maxLength][3];
      this.startWave(this.waveIndex);
      this.resetBackgroundLayers();
      this.loadBossSprite();
   }

   private void loadBossSprite() {
      // Clearing every boss slot first means only the current stage's boss image stays loaded.
      // Stages 1, 2 and 3 fill slots 12, 13 and 14.
      this.enemySprites[12] = null;
      this.enemySprites[13] = null;
      this.enemySprites[14] = null;
      switch(stage) {
      case 1:
         this.enemySprites[12] = new Sprite("/enemy12.png", 8, 46, 25);
         break;
      case 2:
         this.enemySprites[13] = new Sprite("/enemy13.png", 4, 51, 77);
         break;
      case 3:
         this.enemySprites[14] = new Sprite("/enemy14.png", 3, 46, 15);
      }

   }

   private void resetBackgroundLayers() {
      this.backgroundLayers[0][0] = 0;
      // The background table is indexed by stage − 1 because stage is 1-based here. Columns 1–6
      // give y and speed for each of the three layers, and x restarts at 0.
      this.backgroundLayers[0][1] = GameData.backgroundTable[stage - 1][1];
      this.backgroundLayers[0][2] = GameData.backgroundTable[stage - 1][2];
      this.backgroundLayers[1][0] = 0;
      this.backgroundLayers[1][1] = GameData.backgroundTable[stage - 1][3];
      this.backgroundLayers[1][2] = GameData.backgroundTable[stage - 1][4];
      this.backgroundLayers[2][0] = 0;
      this.backgroundLayers[2][1] = GameData.backgroundTable[stage - 1][5];
      this.backgroundLayers[2][2] = GameData.backgroundTable[stage - 1][6];
      loadBackgrounds();
   }

   /**
    * Wave entry 0 holds {start delay}. Each later entry holds {enemy type, count, a value passed
    * to spawnEnemy, optional delay}. For example, entries {20},{0,3,…},{2,4,…} give spawnDelay 20
    * and waveTotal 7.
    */
   private void startWave(byte wave) {
      this.spawning = true;
      this.spawnedCount = 0;
      this.waveSize = (byte)waves[wave].length;
      this.waveTotal = 0;

      int i;
      for(i = 1; i < this.waveSize; ++i) {
         // The running total is kept in a byte, like the other counters.
         this.waveTotal = (byte)(this.waveTotal + waves[wave][i][1]);
      }

      this.spawnDelay = (short)waves[wave][0][0];

      for(i = 1; i < this.waveSize; ++i) {
         // an optional fourth value gives the initial spawn delay
         if (waves[wave][i].length == 4) {
            // The extra value is in tens of frames, so 3 delays that entry's first spawn by 30
            // frames.
            this.waveState[i][0] = (byte)(waves[wave][i][3] * 10);
         } else {
            this.waveState[i][0] = 0;
         }

         // The spawn interval comes from the enemy type, not from the wave data.
         this.waveState[i][1] = getSpawnInterval(waves[wave][i][0]);
         this.waveState[i][2] = 0;
      }

   }

   private void loadResources(int step) {
      // Each call handles one step so that loading shows progress. Steps 5 and 8–11 load nothing
      // and only move the bar.
      switch(step) {
      case 0:
         this.playerSprite = new Sprite("/role.png", 3, 31, 17);
         this.superPlayerSprite = new Sprite("/superrole.png", 3, 31, 17);
         this.playerShadow = new Sprite("/roleshadow.png", 3, 31, 17);
         this.bombSprite = new Sprite("/rolebomb.png", 2, 61, 52);
         break;
      case 1:
         this.enemySprites[0] = new Sprite("/enemy0.png", 2, 22, 17);
         this.enemySprites[1] = new Sprite("/enemy1.png", 2, 22, 17);
         this.enemySprites[2] = new Sprite("/enemy2.png", 3, 33, 18);
         this.enemySprites[3] = new Sprite("/enemy3.png", 3, 33, 18);
         break;
      case 2:
         this.enemySprites[4] = new Sprite("/enemy4.png", 3, 33, 18);
         this.enemySprites[5] = new Sprite("/enemy5.png", 3, 33, 18);
         this.enemySprites[6] = new Sprite("/enemy6.png", 2, 14, 13);
         this.enemySprites[7] = new Sprite("/enemy7.png", 2, 14, 13);
         break;
      case 3:
         this.enemySprites[8] = new Sprite("/enemy8.png", 2, 14, 17);
         this.enemySprites[9] = new Sprite("/enemy9.png", 2, 14, 17);
         this.enemySprites[10] = new Sprite("/enemy10.png", 2, 28, 18);
         this.enemySprites[11] = new Sprite("/enemy11.png", 2, 28, 18);
         break;
      case 4:
         this.bulletSprites[0] = new Sprite("/player_bullet1.png", 1, 9, 6);
         this.bulletSprites[1] = new Sprite("/player_bullet2.png", 1, 32, 6);
         this.bulletSprites[2] = new Sprite("/player_bullet3.png", 2, 27, 9);
         this.bulletSprites[3] = new Sprite("/enemy_bullet0.png", 2, 4, 4);
         this.bulletSprites[4] = new Sprite("/enemy_bullet1.png", 4, 6, 5);
         this.bulletSprites[5] = new Sprite("/enemy_bullet2.png", 1, 9, 4);
         this.bulletSprites[10] = new Sprite("/boss_bullet0.png", 2, 5, 5);
         this.bulletSprites[11] = new Sprite("/boss_bullet1.png", 1, 11, 7);
         this.bulletSprites[12] = new Sprite("/boss_bullet2.png", 1, 24, 20);
         this.bulletSprites[13] = new Sprite("/boss_bullet3.png", 1, 14, 7);
         break;
      case 5:
      case 8:
      case 9:
      case 10:
      case 11:
         break;
      case 6:
         this.itemSprites[0] = new Sprite("/addhp.png", 2, 21, 17);
         this.itemSprites[1] = new Sprite("/addbomb.png", 2, 10, 11);
         this.itemSprites[2] = new Sprite("/addfire.png", 2, 10, 11);
         this.itemSprites[3] = new Sprite("/addbigscore.png", 1, 7, 8);
         this.itemSprites[4] = new Sprite("/addsmallscore.png", 4, 4, 4);
         break;
      case 7:
         this.deathSprites[0] = new Sprite("/enemydeath.png", 4, 34, 26);
         this.deathSprites[1] = new Sprite("/playerdeath.png", 4, 35, 32);
         this.deathSprites[2] = new Sprite("/burst.png", 4, 22, 19);
         hurtSprites[0] = new Sprite("/hurt0.png", 4, 15, 15);
         hurtSprites[1] = new Sprite("/hurt1.png", 3, 16, 17);
         this.bombEffectSprites[0] = new Sprite("/bomb0.png", 1, 0, 0);
         this.bombEffectSprites[1] = new Sprite("/bomb1.png", 1, 0, 0);
         this.hpFrameImage = loadImage("/hpframe.png");
         loadImage("/havebomb.png");
         loadImage("/photo.png");
         this.hpBarImage = loadImage("/blood.png");
         break;
      case 12:
         loadingDone = true;
      }

   }

   private void paintPlaying(Graphics g) {
      // A true result from handleInput means the state changed, so the rest of this frame is
      // skipped. The same holds when updatePlayer returns true.
      if (!this.handleInput()) {
         if (collisionsOn) {
            checkCollisions();
         }

         this.updateEnemies();
         updateBullets();
         if (!this.updatePlayer()) {
            updateItems();
            this.paintBackground(g);
            this.paintItems(g);
            this.paintSprites(g);
            this.paintBullets(g);
            this.paintHud(g);
         }
      }
   }

   private boolean handleInput() {
      if (pressedKey == 0) {
         return false;
      } else {
         // The first key that matches wins: quit to the menu, then pause, then in-play actions.
         // In-play actions are accepted only while the player is in state 2.
         boolean stateChanged = false;
         if (isKeyDown((byte)17)) {
            changeState((byte)4);
            continueFlag = 1;
            stateChanged = true;
         } else if (isKeyPressed((byte)18)) {
            changeState((byte)17);
            stateChanged = true;
         } else if (player.state == 2) {
            if (isKeyPressed((byte)5) || isKeyPressed((byte)14)) {
               autoFire = !autoFire;
            }

            // A bomb starts a 10-frame timer and uses up one bomb. It is refused while a previous
            // bomb is still running.
            if (isKeyPressed((byte)9) && bombTimer == 0 && bombs > 0) {
               bombTimer = 10;
               this.scatterBombParticles();
               --bombs;
            }
         }

         return stateChanged;
      }
   }

   private void scatterBombParticles() {
      for(int i = 0; i < this.particles.length; ++i) {
         // Particle i gets an offset inside its own 20-wide slice, which spreads the particles
         // along the screen edges. An offset up to 130 starts the particle on the top edge at that
         // x. A larger offset starts it on the left edge at y = offset − 130; for example, i = 8
         // gives y between 30 and 50.
         int offset = randomBetween(i * 20, (i + 1) * 20);
         this.particles[i][0] = offset > 130 ? 0 : offset;
         this.particles[i][1] = offset > 130 ? offset - 130 : 0;
         // Particles alternate between the two effect sprites. The second kind moves faster, at
         // 15–20 px per frame against 10–15.
         this.particles[i][2] = i % 2;
         if (this.particles[i][2] == 0) {
            this.particles[i][3] = randomBetween(10, 15);
         } else {
            this.particles[i][3] = randomBetween(15, 20);
         }
      }

   }

   private boolean updatePlayer() {
      // The trail is recorded in every player state, so shadows lag behind during the fly-in as
      // well.
      recordTrail();
      if (fireCooldown > 0) {
         --fireCooldown;
      }

      if (player.flashTimer > 0) {
         --player.flashTimer;
      }

      // Player states used here are 0 (waiting after death), 2 (controlled by the player), 3
      // (flying right automatically) and 5 (bomb running). State 4 is the death animation, which
      // paintDeath moves to 0.
      switch(player.state) {
      case 0:
         // When deathTimer reaches 0, a life is lost. The last life ends the game with state 16,
         // and otherwise a fresh craft replaces the old one.
         --deathTimer;
         if (deathTimer == 0) {
            --lives;
            if (lives == 0) {
               this.setState((byte)16);
               continueFlag = 0;
               return true;
            }

            player = null;
            player = new Craft(-20, 80);
         }
         break;
      case 2:
         if (this.isKeyDown((byte)11)) {
            // Movement limits are in hundredths of a pixel: y stays between 58 and 174 px and x
            // between 10 and 166 px. Each axis takes one direction per frame.
            if (player.y > 5800) {
               player.y -= player.speed;
            }
         } else if (this.isKeyDown((byte)13) && player.y < 17400) {
            player.y += player.speed;
         }

         if (this.isKeyDown((byte)10)) {
            if (player.x > 1000) {
               player.x -= player.speed;
            }
         } else if (this.isKeyDown((byte)12) && player.x < 16600) {
            player.x += player.speed;
         }

         // fireCooldown counts down by one each frame, so automatic shots come every fireInterval
         // frames.
         if (autoFire && fireCooldown <= 0) {
            player.fire();
            fireCooldown = fireInterval;
         }
         break;
      case 3:
         if (bombTimer > 0) {
            --bombTimer;
         }

         if (autoFire) {
            autoFire = false;
         }

         player.x += 500;
         // When stageTimer is 0, this is the end-of-stage fly-off. Once x passes 196 px, the craft
         // is off the 176 px area and the next intro or the win screen follows. Otherwise this is
         // the stage-start fly-in.
         if (this.stageTimer == 0) {
            if (player.x > 19600) {
               if (stage < GameData.stageCount) {
                  this.setState((byte)7);
               } else {
                  this.setState((byte)12);
               }

               return true;
            }
         } else if (player.x > 4000) {
            player.state = 2;
         }
         break;
      case 5:
         if (bombTimer > 0) {
            // detonateBomb lowers bombTimer each frame. paintPlayer returns the player to state 2
            // once it reaches 0.
            detonateBomb();
         }

         if (autoFire) {
            autoFire = false;
         }
      }

      return false;
   }

   private static void updateItems() {
      byte alive = 0;

      // The loop ends once the live items seen reach itemCount, so slots after the last live item
      // are not visited. This depends on itemCount matching the number of non-null slots.
      for(int i = 0; i < items.length; ++i) {
         if (items[i] != null) {
            items[i].update();
            if (items[i].state == 0) {
               items[i] = null;
               --itemCount;
            } else {
               ++alive;
            }
         }

         if (alive >= itemCount) {
            return;
         }
      }

   }

   private void updateEnemies() {
      byte alive = 0;

      int i;
      for(i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null) {
            enemies[i].update();
            if (enemies[i].state == 0) {
               enemies[i] = null;
               --enemyCount;
               // The next wave starts when the last enemy of the current wave is removed and its
               // spawning has finished. Past the last wave, waveIndex equals waves.length, which
               // triggers the countdown below.
               if (enemyCount == 0 && !this.spawning) {
                  ++this.waveIndex;
                  if (this.waveIndex < waves.length) {
                     this.startWave(this.waveIndex);
                  }
               }
            } else {
               ++alive;
            }
         }

         // The same early exit as in updateItems, here based on enemyCount.
         if (alive >= enemyCount) {
            break;
         }
      }

      if (this.spawning) {
         if (this.spawnDelay == 0) {
            for(i = 1; i < this.waveSize; ++i) {
               // Each entry counts down on its own and spawns one enemy when its countdown hits 0,
               // then reloads its interval. The reload frame is not counted in the countdown, so
               // an interval of 5 gives one spawn every 6 frames until the entry's count is used
               // up.
               if (this.waveState[i][0] == 0) {
                  if (this.waveState[i][2] < waves[this.waveIndex][i][1]) {
                     this.waveState[i][0] = this.waveState[i][1];
                     ++this.waveState[i][2];
                     ++this.spawnedCount;
                     this.spawnEnemy(waves[this.waveIndex][i][0], waves[this.waveIndex][i][2]);
                  }
               } else {
                  --this.waveState[i][0];
               }
            }

            // Spawning for the wave stops once spawnedCount reaches waveTotal. No entry can spawn
            // more than its own count.
            if (this.spawnedCount >= this.waveTotal) {
               this.spawning = false;
            }
         } else {
            --this.spawnDelay;
         }
      }

      // all waves done: count down, then let the player fly off
      if (this.waveIndex == waves.length) {
         // stageTimer counts down from 15 set in startStage. At 0, a player in state 2 is switched
         // to state 3, and updatePlayer then flies it off.
         if (this.stageTimer == 0) {
            if (player.state == 2) {
               player.state = 3;
            }
         } else {
            --this.stageTimer;
         }
      }

   }

   private static void updateBullets() {
      byte alive = 0;

      int i;
      // Player bullets and enemy bullets each stop early once their live count is reached.
      for(i = 0; i < playerBullets.length; ++i) {
         if (playerBullets[i] != null) {
            playerBullets[i].update();
            if (playerBullets[i].state == 0) {
               playerBullets[i] = null;
               --playerBulletCount;
            } else {
               ++alive;
            }
         }

         if (alive >= playerBulletCount) {
            break;
         }
      }

      alive = 0;

      for(i = 0; i < enemyBullets.length; ++i) {
         if (enemyBullets[i] != null) {
            enemyBullets[i].update();
            if (enemyBullets[i].state == 0) {
               enemyBullets[i] = null;
               --enemyBulletCount;
            } else {
               ++alive;
            }
         }

         if (alive >= enemyBulletCount) {
            break;
         }
      }

   }

   private void paintBackground(Graphics g) {
      // Layer 0 covers the whole play area, so drawing it first clears the last frame.
      for(int layer = 0; layer < 3; ++layer) {
         this.paintLayer(g, layer);
      }
   }

   private void paintLayer(Graphics g, int layer) {
      if (backgroundImages[layer] == null) {
         return;
      }

      // A still layer is drawn as three copies 88 px apart, which covers the full 176 px width.
      if (this.backgroundLayers[layer][2] == 0) {
         g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0], this.backgroundLayers[layer][1], 20);
         g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0] + 88, this.backgroundLayers[layer][1], 20);
         g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0] + 176, this.backgroundLayers[layer][1], 20);
      } else {
         if (scrolling) {
            // Scrolling pauses while a bomb runs. The offset wraps back to 0 once it reaches −88;
            // at speed 3 it goes 0, −3, … −87, then −90 becomes 0, so the tiled copies line up
            // again.
            this.backgroundLayers[layer][0] -= this.backgroundLayers[layer][2];
            if (this.backgroundLayers[layer][0] <= -88) {
               this.backgroundLayers[layer][0] = 0;
            }
         }

         g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0], this.backgroundLayers[layer][1], 20);
         g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0] + 88, this.backgroundLayers[layer][1], 20);
         // A third copy is needed only when the layer is shifted left, to fill the gap on the
         // right edge.
         if (this.backgroundLayers[layer][0] < 0) {
            g.drawImage(backgroundImages[layer], this.backgroundLayers[layer][0] + 176, this.backgroundLayers[layer][1], 20);
         }
      }

   }

   private void paintSprites(Graphics g) {
      // entries are {id, y}: enemy index, 100 = player, 101-103 = player shadows
      int[][] order = new int[enemyCount + 4][2];
      int count = 0;

      int swap;
      for(byte i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null) {
            order[count][0] = i;
            order[count][1] = enemies[i].y;
            ++count;
         }

         if (count >= enemyCount) {
            break;
         }
      }

      order[enemyCount][0] = 101;
      // The shadows use the trail positions recorded 5, 3 and 1 frames before the current one.
      order[enemyCount][1] = trail[0][1];
      order[enemyCount + 1][0] = 102;
      order[enemyCount + 1][1] = trail[2][1];
      order[enemyCount + 2][0] = 103;
      order[enemyCount + 2][1] = trail[4][1];
      order[enemyCount + 3][0] = 100;
      order[enemyCount + 3][1] = player.y;

      // sort by y so that lower sprites are drawn on top
      int pass;
      for(pass = order.length - 1; pass > 0; --pass) {
         for(int j = 0; j < pass; ++j) {
            if (order[j][1] > order[j + 1][1]) {
               swap = order[j][1];
               order[j][1] = order[j + 1][1];
               order[j + 1][1] = swap;
               swap = order[j][0];
               order[j][0] = order[j + 1][0];
               order[j + 1][0] = swap;
            }
         }
      }

      for(int i = 0; i < order.length; ++i) {
         switch(order[i][0]) {
         case 100:
            this.paintPlayer(g);
            break;
         case 101:
         case 102:
         case 103:
            // A shadow is drawn only while the player is flying, and only if that trail entry has
            // been recorded. The id minus 101, times 2, picks trail row 0, 2 or 4.
            if ((player.state == 2 || player.state == 3) && trail[(order[i][0] - 101) * 2][1] != 0) {
               this.playerShadow.draw(g, trail[(order[i][0] - 101) * 2][0] / 100, trail[(order[i][0] - 101) * 2][1] / 100);
            }
            break;
         default:
            this.paintEnemy(g, order[i][0]);
         }
      }

   }

   private void paintEnemy(Graphics g, int index) {
      if (enemies[index] != null) {
         // A dying enemy (state 4) plays its death animation in place of its normal sprite. A
         // positive flashTimer adds the hurt overlay on top.
         if (enemies[index].state == 4) {
            paintDeath(g, enemies[index]);
         } else {
            enemies[index].render(g, this.enemySprites[enemies[index].type]);
            if (enemies[index].flashTimer > 0) {
               paintHurt(g, enemies[index]);
            }

         }
      }
   }

   private void paintPlayer(Graphics g) {
      if (player.state != 0) {
         // Once the bomb timer runs out, the player leaves the bomb state and the background
         // starts scrolling again.
         if (player.state == 5) {
            scrolling = false;
            if (bombTimer <= 0) {
               player.state = 2;
               scrolling = true;
            }
         }

         if (bombTimer > 0) {
            // Particles are scattered again every 10 timer frames, including the first frame of a
            // bomb.
            if (bombTimer % 10 == 0) {
               this.scatterBombParticles();
            }

            player.state = 5;
            player.render(g, this.bombSprite);
            g.setClip(0, 0, 176, 204);

            for(int i = 0; i < this.particles.length; ++i) {
               // Each particle moves diagonally down and to the right by its own speed every
               // frame.
               this.bombEffectSprites[this.particles[i][2]].draw(g, this.particles[i][0], this.particles[i][1]);
               this.particles[i][0] += this.particles[i][3];
               this.particles[i][1] += this.particles[i][3];
            }
         } else if (player.flashTimer == 0) {
            if (player.state == 4) {
               paintDeath(g, player);
            } else {
               player.render(g, this.playerSprite);
            }
         } else if (player.flashTimer % 2 == 0) {
            player.render(g, this.playerSprite);
         } else {
            player.render(g, this.superPlayerSprite);
         }

      }
   }

   private void paintBullets(Graphics g) {
      byte drawn = 0;

      int i;
      for(i = 0; i < playerBullets.length; ++i) {
         if (playerBullets[i] != null) {
            playerBullets[i].render(g, this.bulletSprites[playerBullets[i].type]);
            ++drawn;
         }

         // Drawing stops once the tracked count of live bullets has been drawn.
         if (drawn >= playerBulletCount) {
            break;
         }
      }

      drawn = 0;

      for(i = 0; i < enemyBullets.length; ++i) {
         if (enemyBullets[i] != null) {
            enemyBullets[i].render(g, this.bulletSprites[enemyBullets[i].type]);
            ++drawn;
         }

         if (drawn >= enemyBulletCount) {
            break;
         }
      }

   }

   private void paintItems(Graphics g) {
      byte drawn = 0;

      for(int i = 0; i < items.length; ++i) {
         if (items[i] != null) {
            items[i].render(g, this.itemSprites[items[i].type]);
            ++drawn;
         }

         if (drawn >= itemCount) {
            break;
         }
      }

   }

   private void paintHud(Graphics g) {
      // The HP bar is shown by clipping the bar image to 2 px per hit point, so hp 30 shows 60 px
      // of it.
      int barWidth = player.hp * 2;
      g.setClip(0, 0, 176, 204);
      g.drawImage(this.hpFrameImage, 2, 2, 20);
      g.setColor(16711680);
      // The score is drawn twice, red then yellow one pixel to the left, which gives it a shadow.
      // Anchor 24 right-aligns it at its top.
      g.drawString(score + "", 166, 7, 24);
      g.setColor(16776960);
      g.drawString(score + "", 165, 7, 24);
      g.setColor(16776960);
      // The count shown leaves out the life in use, and it never goes below 0.
      g.drawString("X" + (lives > 0 ? lives - 1 : 0), 31, 14, 20);
      g.setClip(21, 3, barWidth, 9);
      g.drawImage(this.hpBarImage, 21, 3, 20);
   }

   private void paintDeath(Graphics g, Craft craft) {
      switch(craft.type) {
      case 12:
         int[][] offsets = new int[][]{{-15, -10}, {5, -12}, {-10, 12}, {10, 7}};
         this.paintBossExplosion(g, offsets, craft);
         break;
      case 100:
         // Death animations move forward one frame per paint. Setting state 0 at the last frame
         // lets the update loops, or updatePlayer for the player, remove the craft.
         this.deathSprites[1].drawFrame(craft.frame, g, craft.x / 100, craft.y / 100);
         ++craft.frame;
         if (craft.frame == this.deathSprites[1].frameCount) {
            craft.state = 0;
         }
         break;
      default:
         this.deathSprites[0].drawFrame(craft.frame, g, craft.x / 100, craft.y / 100);
         ++craft.frame;
         if (craft.frame == this.deathSprites[0].frameCount) {
            craft.state = 0;
         }
      }

   }

   private void paintBossExplosion(Graphics g, int[][] offsets, Craft craft) {
      // The boss blinks by being drawn only on even frames. Four bursts around it cycle through
      // their frames out of step by i. The whole explosion lasts 30 frames.
      if (craft.frame % 2 == 0) {
         craft.render(g, this.enemySprites[craft.type]);
      }

      for(int i = 0; i < offsets.length; ++i) {
         this.deathSprites[2].drawFrame((craft.frame + i) % this.deathSprites[2].frameCount, g, craft.x / 100 + offsets[i][0], craft.y / 100 + offsets[i][1]);
      }

      ++craft.frame;
      if (craft.frame == 30) {
         craft.state = 0;
      }

   }

   private static void paintHurt(Graphics g, Craft craft) {
      // The frame index counts up as flashTimer counts down. For a 3-frame sprite, flashTimer 3,
      // 2, 1 shows frames 0, 1, 2, so the index is in range only while flashTimer is between 1 and
      // frameCount.
      hurtSprites[1].drawFrame(hurtSprites[1].frameCount - craft.flashTimer, g, craft.x / 100, craft.y / 100);
      --craft.flashTimer;
   }

   private static void detonateBomb() {
      // Called once per frame while bombTimer is positive. Each call deals 5 damage to every enemy
      // in state 1 and removes all enemy bullets.
      --bombTimer;
      byte counted = 0;

      int i;
      for(i = 0; i < enemies.length; ++i) {
         if (enemies[i] != null) {
            if (enemies[i].state == 1) {
               hitCraft(enemies[i], 5);
            }

            ++counted;
         }

         if (counted >= enemyCount) {
            break;
         }
      }

      counted = 0;

      for(i = 0; i < enemyBullets.length; ++i) {
         if (enemyBullets[i] != null) {
            enemyBullets[i] = null;
            ++counted;
         }

         if (counted >= enemyBulletCount) {
            break;
         }
      }

      // Every enemy bullet slot has been cleared, so the count is reset to 0 directly.
      enemyBulletCount = 0;
   }

   // shifts the position history; the newest player position goes last
   private static void recordTrail() {
      // Six entries are kept. After this shift, entry 5 holds the current position and entry 0 the
      // position from five frames earlier.
      for(int i = 0; i < trail.length; ++i) {
         if (i < trail.length - 1) {
            trail[i][0] = trail[i + 1][0];
            trail[i][1] = trail[i + 1][1];
         } else {
            trail[i][0] = player.x;
            trail[i][1] = player.y;
         }
      }

   }
}
