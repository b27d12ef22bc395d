/*
 * Plays short game sounds from raw resources and lets several copies of the same sound overlap.
 * The singleton is created by load, fetched by get and cleared by destroy, and loadSounds must
 * then fill one GSound per SoundType before any sound starts. Each GSound creates a fresh
 * MediaPlayer per play and keeps it in a five-slot ring. One-shot players release themselves on
 * completion, while looped players stay until stopLoopedSound or until the ring reuses their slot.
 * The soundOn flag gates starting sounds but not stopping them.
 */
package melbetor.cakeslice.sound;

import android.media.MediaPlayer;

import melbetor.cakeslice.MainActivity;
import melbetor.cakeslice.R;
import melbetor.cakeslice.debug.GLog;

public class PooledSoundHandler
{
  /**
   * Set only by load. load throws if it is already set, and get throws if it is unset.
   */
  private static PooledSoundHandler instance = null;

  /**
   * Top of the volumeDiff scale. It is shared and non-final, so changing it alters every later
   * volume.
   */
  public static float MAX_VOLUME = 50;
  
  private GSound[] sounds;
  private boolean soundOn;
  
  public static void load()
  {
    if(instance != null)
      throw new RuntimeException();
    
    instance = new PooledSoundHandler();
  }
  
  public static PooledSoundHandler get()
  {
    if(instance == null)
      throw new RuntimeException();
    
    return instance;
  }
  
  public void destroy()
  {
    // Only clears the singleton so that load may run again; players still playing are not stopped
    // here.
    instance = null;
  }
  
  private PooledSoundHandler()
  {
    GLog.d("loading SoundHandler...");
    
    sounds = new GSound[SoundType.values().length];
    // Slots stay null until loadSounds fills them, so a sound cannot be started before then.
    soundOn = true;
  }
  
  public void loadSounds(MainActivity mainActivity)
  {
    // Every SoundType gets an entry here, and its ordinal indexes the sounds array.
    sounds[SoundType.CLICK.ordinal()] =
      new ClickSound(mainActivity);
    sounds[SoundType.BUBBLE.ordinal()] =
      new BubbleSound(mainActivity);
    sounds[SoundType.EAT.ordinal()] =
      new EatSound(mainActivity);
    sounds[SoundType.COIN.ordinal()] =
      new CoinSound(mainActivity);
    sounds[SoundType.FREEZE.ordinal()] =
      new FreezeSound(mainActivity);
    sounds[SoundType.DAMAGE.ordinal()] =
      new DamageSound(mainActivity);
    sounds[SoundType.ONE_LIFE.ordinal()] =
      new OneLifeSound(mainActivity);
    sounds[SoundType.COMBO.ordinal()] =
      new ComboSound(mainActivity);
    sounds[SoundType.CLOCK.ordinal()] =
      new ClockSound(mainActivity);
    sounds[SoundType.WIN.ordinal()] =
      new WinSound(mainActivity);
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
    // A diff of MAX_VOLUME gives log(1) = 0, so the player gets volume 1.
    startSound(soundType, MAX_VOLUME);
  }
  
  public void startSound(SoundType soundType, float volumeDiff)
  {
    if(soundOn)
    {
      // Same log mapping as SoundHandler: the passed value 1 - volume is 0 at diff 0 and 1 from diff
      // 49 up to MAX_VOLUME.
      float volume = (float)(Math.log(Math.max(1, MAX_VOLUME - volumeDiff)) / Math.log(MAX_VOLUME));
      // Worked example: a volumeDiff of 45 leaves 5, and log 5 / log 50 is about 0.41, so the
      // player gets about 0.59.
      sounds[soundType.ordinal()].startSound(1 - volume);
    }
  }
  
  public int loopSound(SoundType soundType, float volume)
  {
    // -1 means no loop was started. stopLoopedSound ignores negative indexes, so callers can pass
    // it back unchanged.
    return !soundOn ? -1 :
      sounds[soundType.ordinal()].loopSound(volume);
  }
  
  public void stopLoopedSound(SoundType soundType, int loopedSoundInd)
  {
    if(loopedSoundInd >= 0)
      sounds[soundType.ordinal()].stopLoopedSound(loopedSoundInd);
  }
  
  // ------------------------------------------------------------------
  
  private abstract static class GSound
  {
    /**
     * Ring of five players, so the sixth play lands in slot 0 again.
     */
    private MediaPlayer[] usedSounds;
    /**
     * True only while a slot holds a looped player not yet released. This keeps stopLoopedSound
     * from touching one-shot or already released players.
     */
    private boolean[] soundLooped;
    protected MainActivity mainActivity;
    private int lastFreeSoundInd;
    
    public GSound(MainActivity mainActivity)
    {
      // ring buffer of players, so several instances of a sound can overlap
      usedSounds = new MediaPlayer[5];
      soundLooped = new boolean[usedSounds.length];
      lastFreeSoundInd = 0;
      this.mainActivity = mainActivity;
    }
    
    public void startSound(float volume)
    {
      // A loop still playing in this slot is stopped and released before the slot is reused.
      stopLoopedSound(lastFreeSoundInd);
      // A one-shot player left in this slot is not released here; its own completion listener does
      // that.
      usedSounds[lastFreeSoundInd] = createSound();
      final MediaPlayer mediaPlayer = usedSounds[lastFreeSoundInd];
      soundLooped[lastFreeSoundInd] = false;
      lastFreeSoundInd = (lastFreeSoundInd + 1) % usedSounds.length;
      // Releases the one-shot player when playback ends, so nothing may use it afterwards.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        public void onCompletion(MediaPlayer mp)
        {
          if(mediaPlayer.isPlaying() || mediaPlayer.isLooping())
            mediaPlayer.stop();
          
          mediaPlayer.release();
        }
      });
      
      if(mediaPlayer.isPlaying() || mediaPlayer.isLooping())
        mediaPlayer.stop();
      mediaPlayer.setVolume(volume, volume);
      mediaPlayer.start();
    }
    
    public int loopSound(float volume)
    {
      // Same ring slot use as startSound; the returned index is only valid until the ring wraps
      // back to it, which stops that loop.
      stopLoopedSound(lastFreeSoundInd);
      usedSounds[lastFreeSoundInd] = createSound();
      MediaPlayer mediaPlayer = usedSounds[lastFreeSoundInd];
      soundLooped[lastFreeSoundInd] = true;
      // The index is saved before the ring advances, since it names the slot just filled.
      int retInd = lastFreeSoundInd;
      lastFreeSoundInd = (lastFreeSoundInd + 1) % usedSounds.length;
      
      if(mediaPlayer.isPlaying() || mediaPlayer.isLooping())
        mediaPlayer.stop();
      mediaPlayer.setVolume(volume, volume);
      // No completion listener is set here, so a looped player is released only through
      // stopLoopedSound.
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
      
      return retInd;
    }
    
    protected abstract MediaPlayer createSound();
    
    public void stopLoopedSound(int loopedInd)
    {
      if(soundLooped[loopedInd])
      {
        MediaPlayer mediaPlayer = usedSounds[loopedInd];
        // The flag is cleared before stopping, so a second call on the same index does nothing.
        soundLooped[loopedInd] = false;
        mediaPlayer.stop();
        mediaPlayer.release();
      }
    }
  }
  
  /**
   * Each subclass creates a new player from one raw resource, using the activity as context, on
   * every start or loop call.
   */
  public static class ClickSound extends GSound
  {
    public ClickSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.click);
    }
  }
  
  public static class BubbleSound extends GSound
  {
    public BubbleSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.bubble);
    }
  }

  public static class EatSound extends GSound
  {
    public EatSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.eat);
    }
  }

  public static class CoinSound extends GSound
  {
    public CoinSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.coin);
    }
  }
  
  public static class FreezeSound extends GSound
  {
    public FreezeSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.freeze);
    }
  }
  
  public static class DamageSound extends GSound
  {
    public DamageSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.damage);
    }
  }
  
  public static class OneLifeSound extends GSound
  {
    public OneLifeSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.one_life);
    }
  }
  
  public static class ComboSound extends GSound
  {
    public ComboSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.combo);
    }
  }
  
  public static class ClockSound extends GSound
  {
    public ClockSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.clock);
    }
  }
  
  public static class WinSound extends GSound
  {
    public WinSound(MainActivity mainActivity)
    {
      super(mainActivity);
    }

    protected MediaPlayer createSound()
    {
      return MediaPlayer.create(mainActivity, R.raw.win);
    }
  }
  
  // ------------------------------------------------------------------
  
  public enum SoundType {CLICK, BUBBLE, EAT, COIN, FREEZE, DAMAGE, ONE_LIFE,
      COMBO, CLOCK, WIN}
}
