/*
 * Holds one shared descriptor per power-up type: its image, menu title, scales, duration, and what
 * it does on activation and on stop. A single instance must be created with load() before get() is
 * used, and the descriptors fetch their bitmaps from Images during load. Cake objects draw a
 * random descriptor for the current game mode and call activatePowerUp when eaten. The freeze and
 * double-score types also register themselves with the menu handler.
 */
package melbetor.cakeslice.cake_objs;

import android.graphics.Bitmap;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.sound.SoundHandler;

public class PowerUpInfos {
    private static final int POWER_UP_TIME = 10;
    /**
     * Singleton slot: load throws if it is already set and get throws if it is unset, so destroy
     * must run before a second load.
     */
    private static PowerUpInfos instance = null;
    public static final int MAX_TIMED_POWER_UPS = 2;

    /**
     * Indexed by PowerUpType ordinal and filled once in the constructor.
     */
    private PowerUpInfo[] powerUpInfos = new PowerUpInfo[PowerUpType.values().length];

    /**
     * Indices into powerUpInfos by ordinal. Timed mode offers FREEZE, MULT_2 and GOLD_MEDAL but
     * never LIFE; endless mode offers all four.
     */
    private int[] timedPowerUpInds = { 0, 2, 3 };
    private int[] endlessPowerUpInds = { 0, 1, 2, 3 };

    public enum PowerUpType {
        FREEZE, LIFE, MULT_2, GOLD_MEDAL
    }

    public static void load() {
        if (instance != null) {
            throw new RuntimeException();
        }
        instance = new PowerUpInfos();
    }

    public static PowerUpInfos get() {
        if (instance == null) {
            throw new RuntimeException();
        }
        return instance;
    }

    public void destroy() {
        instance = null;
    }

    private PowerUpInfos() {
        powerUpInfos[PowerUpType.FREEZE.ordinal()] = new FreezeInfo();
        powerUpInfos[PowerUpType.LIFE.ordinal()] = new LifeInfo();
        powerUpInfos[PowerUpType.MULT_2.ordinal()] = new Mult2();
        powerUpInfos[PowerUpType.GOLD_MEDAL.ordinal()] = new GoldMedal();
    }

    /**
     * Each allowed type is equally likely, for example 1 in 3 in timed mode. A mode with no case
     * returns null.
     */
    public PowerUpInfo getRandomPowerUpInfo(Logic.ModeType gameModeType) {
        PowerUpInfo powerUpInfo = null;
        switch (gameModeType) {
            case TIMED:
               powerUpInfo = powerUpInfos[timedPowerUpInds[(int)(Math.random() * timedPowerUpInds.length)]];
               break;
            case ENDLESS:
                powerUpInfo = powerUpInfos[endlessPowerUpInds[(int)(Math.random() * endlessPowerUpInds.length)]];
                break;
        }
        return powerUpInfo;
    }

    public PowerUpInfo getPowerUpInfo(PowerUpType powerUpType) {
        return powerUpInfos[powerUpType.ordinal()];
    }

    public abstract static class PowerUpInfo {
        /**
         * Public and mutable; every descriptor starts at 10.
         */
        public int powerUpTime = POWER_UP_TIME;
        public Bitmap image;
        public MenuHandler.TitleText powerUpTitleText;
        public PowerUpType powerUpType;
        /**
         * The maximum size a cake object grows to while it shows this power-up.
         */
        public final float cakeScale;
        public final float menuScale;

        public PowerUpInfo(Bitmap image, PowerUpType powerUpType,
                           MenuHandler.TitleText powerUpTitleText,
                           float cakeScale, float menuScale) {
            this.image = image;
            this.powerUpType = powerUpType;
            this.powerUpTitleText = powerUpTitleText;
            this.cakeScale = cakeScale;
            this.menuScale = menuScale;
        }

        public abstract void activatePowerUp();
        public abstract void stopPowerUp();
    }

    // Specific powerups:

    public static class FreezeInfo extends PowerUpInfo {
        public FreezeInfo() {
            super(Images.get().getBitmap(Images.ImageName.SNOWFLAKE_2), PowerUpType.FREEZE,
                    MenuHandler.TitleText.FREEZE, Sprite.SCALE, 0.6f * Sprite.SCALE);
        }

        @Override
        public void activatePowerUp() {
            // Freeze, unlike life and gold medal, also hands its shared table entry to the menu
            // handler's power-up list.
            Logic.get().setFreezeMode(0.6f);
            MenuHandler.get().addNewPowerUp(PowerUpInfos.get().getPowerUpInfo(PowerUpInfos.PowerUpType.FREEZE));
            SoundHandler.get().startSound(SoundHandler.SoundType.FREEZE, SoundHandler.MAX_VOLUME * 0.4f);
        }

        @Override
        public void stopPowerUp() {
            Logic.get().unsetFreezeMode();
        }
    }

    public static class LifeInfo extends PowerUpInfo {
        public LifeInfo() {
            super(Images.get().getBitmap(Images.ImageName.HEART), PowerUpType.LIFE,
                    MenuHandler.TitleText.PLUS_LIFE, Sprite.SCALE, Sprite.SCALE);
        }

        @Override
        public void activatePowerUp() {
            // Adds a life at once. Its stop does nothing, and it is not sent to the menu.
            Logic.get().addLife();
            SoundHandler.get().startSound(SoundHandler.SoundType.ONE_LIFE);
        }

        @Override
        public void stopPowerUp() {
        }
    }

    public static class Mult2 extends PowerUpInfo {
        public Mult2() {
            super(Images.get().getBitmap(Images.ImageName.MULT_2_PINK), PowerUpType.MULT_2,
                    MenuHandler.TitleText.SCORE_MULT_2, 0.6f * Sprite.SCALE, 0.4f * Sprite.SCALE);
        }

        @Override
        public void activatePowerUp() {
            // Doubles the addition factor; stopPowerUp returns it to 1.
            Logic.get().setPowerUpAdditionFactor(2);
            MenuHandler.get().addNewPowerUp(PowerUpInfos.get().getPowerUpInfo(PowerUpInfos.PowerUpType.MULT_2));
            SoundHandler.get().startSound(SoundHandler.SoundType.COMBO, SoundHandler.MAX_VOLUME * 0.6f);
        }

        @Override
        public void stopPowerUp() {
            Logic.get().setPowerUpAdditionFactor(1);
        }
    }

    /**
     * Has a null title text, so CakeObj.getPowerUpTitleText returns null for it, and its
     * activation only plays a sound.
     */
    public static class GoldMedal extends PowerUpInfo {
        public GoldMedal() {
            super(Images.get().getBitmap(Images.ImageName.GOLD_MEDAL), PowerUpType.GOLD_MEDAL,
                    null, Sprite.SCALE, Sprite.SCALE);
        }

        @Override
        public void activatePowerUp() {
            SoundHandler.get().startSound(SoundHandler.SoundType.COIN, SoundHandler.MAX_VOLUME * 0.6f);
        }

        @Override
        public void stopPowerUp() {
        }
    }

}
