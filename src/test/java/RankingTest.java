/*
 * Checks the way from game over to the ranking: a qualifying score goes to name entry, is put in
 * its place and saved in the ranking record store, while a score no better than fifth place goes
 * straight to the menu. The expected tables are built from BaseScreen's static ranking as it
 * stands, since the running game is shared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

public class RankingTest {
   @BeforeClass
   public static void start() throws Exception {
      GameRun.start();
   }

   // the game over screen with this score, then a key once it takes keys
   private static void gameOverWith(int score) {
      BaseScreen.score = score;
      // frameTimer is reset and 40 frames are run so that the game over screen reaches the point
      // where it takes keys.
      BaseScreen.frameTimer = 40;
      BaseScreen.setState((byte)16);
      GameRun.frames(40);
      GameRun.press(-5);
   }

   @Test
   public void aQualifyingScoreIsNamedAndKeptInItsPlace() throws Exception {
      // 700 goes third when the first two beat it and the third does not, as with the defaults
      // 1000, 800, 600.
      int[] scores = new int[]{BaseScreen.highScores[0], BaseScreen.highScores[1], 700, BaseScreen.highScores[2], BaseScreen.highScores[3]};
      gameOverWith(700);
      assertEquals(15, BaseScreen.getState());
      // Up turns the first A into B, right moves on, down turns the second A into Z and select
      // saves: BZA.
      GameRun.press(-1);
      GameRun.press(-4);
      GameRun.press(-2);
      GameRun.press(-5);
      assertEquals(14, BaseScreen.getState());
      assertArrayEquals(scores, BaseScreen.highScores);
      assertEquals("BZA", BaseScreen.highNames[2]);

      // false opens the existing store, whose record 1 must hold the same five pairs.
      RecordStore store = RecordStore.openRecordStore("ranking", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      for(int i = 0; i < 5; ++i) {
         assertEquals(BaseScreen.highNames[i], in.readUTF());
         assertEquals(scores[i], in.readInt());
      }

      // Any key leaves the ranking for the menu.
      GameRun.press(-5);
      assertEquals(4, BaseScreen.getState());
   }

   @Test
   public void aLowScoreGoesStraightToTheMenu() {
      int[] scores = (int[])BaseScreen.highScores.clone();
      // A score equal to fifth place does not qualify, as only a higher score moves up.
      gameOverWith(BaseScreen.highScores[4]);
      assertEquals(4, BaseScreen.getState());
      assertArrayEquals(scores, BaseScreen.highScores);
   }
}
