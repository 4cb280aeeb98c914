package unnamed;

import javax.microedition.media.Manager;

/**
 * Plays the game's sounds. The sound files are missing art, so each id plays a short tone of
 * its own pitch.
 */
public final class SoundManager {
   private static SoundManager instance;

   public static SoundManager getInstance() {
      if (instance == null) {
         instance = new SoundManager();
      }

      return instance;
   }

   public final void play(int id) {
      try {
         Manager.playTone(60 + id * 2, 150, 80);
      } catch (Exception ex) {
      }
   }
}
