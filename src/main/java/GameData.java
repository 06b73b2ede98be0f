/**
 * Holds the game's fixed tables and texts, read by index: stage backgrounds and waves by 1-based
 * stage, enemy stats by type, and every text on screen by number. startStage is the one value that
 * changes; the options screen keeps it within 1 to stageCount.
 */
public final class GameData {
   // the stage a new game starts at, 1-based; chosen in the options
   static int startStage = 1;
   static final int stageCount = 3;
   // A row a stage: {background image set, then y and scroll speed of layers 0, 1 and 2}.
   static final int[][] backgroundTable = new int[][]{{0, 0, 1, 120, 2, 176, 4}, {1, 0, 1, 110, 2, 170, 3}, {2, 0, 1, 130, 3, 180, 5}};
   // A row an enemy type: {hp, score, speed, frames between two spawns, half height in px}.
   // Types 12 to 14 are the bosses of stages 1 to 3.
   static final int[][] enemyTable = new int[][]{{2, 10, 200, 12, 8}, {2, 10, 250, 12, 8}, {4, 20, 150, 15, 9}, {4, 20, 180, 15, 9}, {6, 30, 150, 15, 9}, {6, 30, 180, 15, 9}, {1, 10, 350, 8, 6}, {1, 10, 400, 8, 6}, {3, 20, 250, 10, 8}, {3, 20, 300, 10, 8}, {8, 50, 120, 20, 9}, {8, 50, 150, 20, 9}, {60, 1000, 100, 1, 12}, {80, 1500, 100, 1, 38}, {100, 2000, 100, 1, 7}};
   // A stage's waves. Row 0 of a wave holds the delay before it spawns; each further row is
   // {enemy type, count, y below the top of the player's band, optional first delay}.
   private static final byte[][][][] stageWaves = new byte[][][][]{
      {{{20}, {0, 4, 20}, {1, 4, 80, 2}}, {{30}, {2, 3, 40}, {3, 3, 90, 3}}, {{30}, {0, 3, 10}, {1, 3, 60}, {2, 3, 100, 4}}, {{40}, {12, 1, 50}}},
      {{{20}, {4, 3, 30}, {6, 5, 90, 2}}, {{30}, {5, 3, 60}, {7, 5, 10, 3}}, {{30}, {4, 3, 100}, {6, 4, 20}, {7, 4, 70, 5}}, {{40}, {13, 1, 50}}},
      {{{20}, {8, 4, 20}, {10, 2, 80, 3}}, {{30}, {9, 4, 90}, {11, 2, 30, 4}}, {{30}, {8, 3, 50}, {9, 3, 10}, {10, 2, 100, 6}}, {{40}, {14, 1, 50}}}};
   /**
    * 0 to 6 label the menu entries, and 2 to 5 also title the options, ranking, help and about
    * screens; 7 to 10 are the help lines, 11 the footer, 12 and 13 the about lines, 14 the options
    * label, 15 the name entry title and 16 the loading text.
    */
   private static final String[] texts = new String[]{"开始游戏", "继续游戏", "游戏设置", "排行榜", "游戏帮助", "关于", "退出游戏", "方向键 移动", "5键或确定 自动射击", "9键 炸弹", "左软键 菜单 右软键 暂停", "按任意键继续", "横版射击游戏", "消灭三关的敌人和首领", "起始关卡", "请输入名字", "载入中..."};

   public static String getText(int index) {
      // An index outside 0 to 16 throws.
      return texts[index];
   }

   // stage is 1-based
   public static byte[][][] getWaves(int stage) {
      // Stage 1's first wave waits 20, then brings four of type 0 at 20 px and four of type 1 at
      // 80 px with a first delay of 2. Each stage's last wave is its boss alone.
      return stageWaves[stage - 1];
   }
}
