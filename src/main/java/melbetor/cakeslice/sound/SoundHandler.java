/*
 * Plays game sounds through one preloaded MediaPlayer per SoundType, so a sound that is already
 * playing is not restarted or overlapped. The singleton follows the same load, get and destroy
 * order as PooledSoundHandler, and loadSounds must fill the slots before use. destroy also
 * releases each player. stopLoopedSound stops a player and prepares it again so that a later start
 * can reuse it.
 */
package melbetor.cakeslice.sound;

import android.media.MediaPlayer;

import melbetor.cakeslice.MainActivity;
import melbetor.cakeslice.R;
import melbetor.cakeslice.debug.GLog;

public class SoundHandler
{
  private static SoundHandler instance = null;

  public static float MAX_VOLUME = 50;
  
  /**
   * Set when a one-shot start goes ahead, and indexed by SoundType ordinal like sounds.
   */
  private boolean[] soundStarted;
  private MediaPlayer[] sounds;
  private boolean soundOn;
  
  public static void load()
  {
    if(instance != null)
      throw new RuntimeException();
    
    instance = new SoundHandler();
  }
  
  public static SoundHandler get()
  {
    if(instance == null)
      throw new RuntimeException();
    
    return instance;
  }
  
  public void destroy()
  {
    // Null slots are skipped, so destroy also works when loadSounds never ran.
    for(MediaPlayer sound : sounds)
      if(sound != null)
        sound.release();
    instance = null;
  }
  
  private SoundHandler()
  {
    GLog.d("loading SoundHandler...");
    
    soundStarted = new boolean[SoundType.values().length];
    sounds = new MediaPlayer[SoundType.values().length];
    soundOn = true;
  }
  
  public void startSound(SoundType soundType, float volumeDiff)
  {
    if(soundOn)
    {
      final MediaPlayer mediaPlayer = sounds[soundType.ordinal()];
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        public void onCompletion(MediaPlayer mp)
        {
        }
      });
      
      // Log scale: a volumeDiff of 0 gives log(50)/log(50) = 1, so the player volume below is 0; a
      // diff of 49 or more, up to MAX_VOLUME, gives log(1) = 0, i.e. full volume.
      float volume = (float)(Math.log(Math.max(1, MAX_VOLUME - volumeDiff)) / Math.log(MAX_VOLUME));
      
      // A request for a sound that is still playing is dropped rather than queued or restarted.
      if(!mediaPlayer.isPlaying() && !mediaPlayer.isLooping())
      {
        mediaPlayer.setVolume(1 - volume, 1 - volume);
        mediaPlayer.start();
        soundStarted[soundType.ordinal()] = true;
      }
    }
  }
  
  public void loopSound(SoundType soundType, float volume)
  {
    if(soundOn)
    {
      MediaPlayer mediaPlayer = sounds[soundType.ordinal()];
      // Unlike startSound, the volume is used as given, with no log mapping.
      if(!mediaPlayer.isPlaying())
      {
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
      }
    }
  }
  
  public void stopLoopedSound(SoundType soundType)
  {
    MediaPlayer mediaPlayer = sounds[soundType.ordinal()];
    // The null check covers a call made before loadSounds.
    if
    (
        mediaPlayer != null &&
        (
            mediaPlayer.isLooping() ||
            mediaPlayer.isPlaying()
        )
    )
    {
      mediaPlayer.stop();
      
      try
      {
        // After stop(), a MediaPlayer must be prepared again before start(). prepareAsync does
        // this in the background, and any failure is only logged.
        mediaPlayer.prepareAsync();
      }
      catch(Exception e)
      {
        GLog.d(e.getMessage());
      }
    }
  }
  
  public void loadSounds(MainActivity mainActivity)
  {
    // All eleven SoundType values, ACHIEVE included, get a player here.
    sounds[SoundType.CLICK.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.click);
    sounds[SoundType.BUBBLE.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.bubble);
    sounds[SoundType.EAT.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.eat);
    sounds[SoundType.COIN.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.coin);
    sounds[SoundType.FREEZE.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.freeze);
    sounds[SoundType.DAMAGE.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.damage);
    sounds[SoundType.ONE_LIFE.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.one_life);
    sounds[SoundType.COMBO.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.combo);
    sounds[SoundType.CLOCK.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.clock);
    sounds[SoundType.WIN.ordinal()] =
        MediaPlayer.create(mainActivity, R.raw.win);
    sounds[SoundType.ACHIEVE.ordinal()] =
      MediaPlayer.create(mainActivity, R.raw.achieve);
  }
  
  public void setSoundOn(boolean soundOn)
  {
    this.soundOn = soundOn;
  }
  
  public boolean isSoundOn()
  {
    return soundOn;
  }
  
  // ------------------------------------------------------------------

  public void startSound(SoundType soundType)
  {
    // Full volume: a diff of MAX_VOLUME maps to a player volume of 1.
    startSound(soundType, MAX_VOLUME);
  }
  
  // ------------------------------------------------------------------
  
  private static class GSound
  {
    private SoundType soundType;
  }
  
  // ------------------------------------------------------------------
  
  public enum SoundType {CLICK, BUBBLE, EAT, COIN, FREEZE, DAMAGE, ONE_LIFE,
      COMBO, CLOCK, WIN, ACHIEVE}
}
