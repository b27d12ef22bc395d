/*
 * Drives one collectible on the cake through a timed show cycle. It waits hidden for a random
 * delay, grows from scale 1 to its maximum, stays for a fixed number of updates, then shrinks
 * back, or shrinks faster once eaten. Each finished cycle rerolls the object as a random fruit or,
 * while the owning handler counts no live power-up, possibly a power-up. update() reports when the
 * handler should move the object to a new spot. Power-ups raise and lower the handler's shared
 * count, and eating one runs its activation.
 */
package melbetor.cakeslice.cake_objs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;

public class CakeObj extends GameObject  {
    /**
     * Counts are in update calls. APPEAR_TIME sets how many steps a grow or shrink takes.
     * EATEN_APPEAR_TIME is fixed from it at class load as (int)(0.75 * 10) = 7, so an eaten object
     * shrinks in fewer steps.
     */
    private static int APPEAR_TIME = 10;
    public static final int EATEN_APPEAR_TIME = (int)(0.75f * APPEAR_TIME);
    /**
     * These bound the random hidden delay set in setNewCakeObj. The upper bound is exclusive,
     * giving 5 to 29 updates.
     */
    private static final int MIN_START_APPEAR_TIME = 5;
    private static final int MAX_START_APPEAR_TIME = 30;
    private static final int SHOW_TIME = 200;

    /**
     * This is compared against an integer roll of 0 to 99 after scaling by 100, so rolls 0 through
     * 11 qualify: 12 of the 100 values.
     */
    private final float POWER_UP_SPAWN_CHANCE = 0.1125f;

    private CakeObjsHandler cakeObjsHandler;
    /**
     * A single countdown serves two states: it holds the hidden delay while HIDDEN and the display
     * time while SHOWN.
     */
    private int timeCounter;
    /**
     * Non-null only while this object is a power-up. It points at the shared instance from the
     * PowerUpInfos table, not a copy.
     */
    private PowerUpInfos.PowerUpInfo powerUpInfo = null;

    public enum CakeObjShowType {
        HIDDEN, ENLARGES, SHOWN, SHRINKS, EATEN;
    }
    private CakeObjShowType showType = CakeObjShowType.HIDDEN;
    private Sprite cakeObjSprite;
    /**
     * Target scale for ENLARGES: fruits use Sprite.SCALE, and power-ups use their own cakeScale.
     */
    private float maxScale = Sprite.SCALE;

    /**
     * The handler must be stored first because setNewCakeObj reads its power-up count. The fruit
     * picked here is replaced at once by that call.
     */
    public CakeObj(CakeObjsHandler cakeObjsHandler) {
        this.cakeObjsHandler = cakeObjsHandler;
        Bitmap fruitImage = Images.get().getBitmap(Images.get().pickRandomFruitName());
        cakeObjSprite = new Sprite(fruitImage, -1, -1, 1, 1);
        setNewCakeObj();
    }

    public boolean isPowerUp() {
        return powerUpInfo != null;
    }

    public boolean isGoldMedal() {
        return ((powerUpInfo != null) &&
                (powerUpInfo.powerUpType == PowerUpInfos.PowerUpType.GOLD_MEDAL));
    }

    public float getCenterX() {
        return cakeObjSprite.getCenterX();
    }
    public float getCenterY() {
        return cakeObjSprite.getCenterY();
    }

    public void setCenter(float centerX, float centerY) {
        cakeObjSprite.setCenterX(centerX);
        cakeObjSprite.setCenterY(centerY);
    }

    public void setCenterX(float centerX) {
        cakeObjSprite.setCenterX(centerX);
    }

    public void setOpacity(float opacity) {
        cakeObjSprite.setOpacity(opacity);
    }

    public CakeObjShowType getShowType() {
        return showType;
    }

    /**
     * Only ENLARGES, SHOWN and SHRINKS may be eaten; HIDDEN or EATEN throws, so callers must check
     * getShowType first. The current scale is kept, so EATEN shrinks from whatever size the object
     * had reached.
     */
    public void eat() {
        switch (showType) {
            case HIDDEN:
            case EATEN:
                throw new RuntimeException();
            case SHOWN:
                timeCounter = CakeObj.APPEAR_TIME;
                break;
        }

        showType = CakeObjShowType.EATEN;
        if (powerUpInfo != null) {
            powerUpInfo.activatePowerUp();
        }
    }

    /**
     * Looks the text up through the shared table by type. For a gold medal this is null.
     */
    public MenuHandler.TitleText getPowerUpTitleText() {
        if (!isPowerUp()) return null;
        return PowerUpInfos.get().getPowerUpInfo(powerUpInfo.powerUpType).powerUpTitleText;
    }

    /**
     * Resets to a hidden, unscaled object with a fresh delay. The power-up branch raises the
     * handler's count, which blocks power-up rolls by every object until update() lowers the count
     * after this one leaves.
     */
    public void setNewCakeObj() {
        int randNum = (int)(Math.random() * 100);
        if ((cakeObjsHandler.getPowerUpCurCount() == 0) &&
                (randNum <= POWER_UP_SPAWN_CHANCE * 100)) {
            Logic.ModeType gameModeType = Logic.get().getCurModeType();
            PowerUpInfos.PowerUpInfo powerUpInfo = PowerUpInfos.get().getRandomPowerUpInfo(gameModeType);
            cakeObjSprite.setImage(powerUpInfo.image);
            maxScale = powerUpInfo.cakeScale;
            this.powerUpInfo = powerUpInfo;
            cakeObjsHandler.increasePowerUpCount();
        } else {
            Bitmap fruitImage = Images.get().getBitmap(Images.get().pickRandomFruitName());
            cakeObjSprite.setImage(fruitImage);
            powerUpInfo = null;
            maxScale = Sprite.SCALE;
        }
        cakeObjSprite.setWidthScale(1);
        cakeObjSprite.setHeightScale(1);
        // Example: a roll of 0.5 gives (int)(0.5 * 25 + 5) = 17 hidden updates.
        timeCounter = (int)(Math.random() * (MAX_START_APPEAR_TIME - MIN_START_APPEAR_TIME) + MIN_START_APPEAR_TIME);
        showType = CakeObjShowType.HIDDEN;
        cakeObjSprite.isDrawn(false);
    }

    // return true if the cakeObj should be moved to a new random position:
    public boolean update() {
        float curScale;
        float scaleOffset;
        boolean needsRespawn = false;
        switch (showType) {
            case HIDDEN:
                timeCounter--;
                if (timeCounter <= 0) {
                    cakeObjSprite.isDrawn(true);
                    showType = CakeObjShowType.ENLARGES;
                    // Returning true here lets the handler place the object just as it becomes
                    // visible.
                    needsRespawn = true;
                }
                break;
            case ENLARGES:
                curScale = cakeObjSprite.getWidthScale();
                // Grows by a fixed step so scale 1 reaches maxScale in about APPEAR_TIME updates;
                // for example, a maxScale of 2 gives a step of 0.1 over ten updates. Height is set
                // from the width scale, so the two stay equal.
                scaleOffset = 1.0f / APPEAR_TIME * (maxScale - 1);
                cakeObjSprite.setWidthScale(curScale + scaleOffset);
                cakeObjSprite.setHeightScale(curScale + scaleOffset);
                curScale = cakeObjSprite.getWidthScale();
                // Float steps can overshoot or fall just short, so the scale is clamped to
                // maxScale once it is reached.
                if (curScale >= maxScale) {
                    timeCounter = SHOW_TIME;
                    cakeObjSprite.setWidthScale(maxScale);
                    cakeObjSprite.setHeightScale(maxScale);
                    showType = CakeObjShowType.SHOWN;
                }
                break;
            case SHOWN:
                timeCounter--;
                if (timeCounter <= 0) {
                    showType = CakeObjShowType.SHRINKS;
                }
                break;
            case SHRINKS:
                curScale = cakeObjSprite.getWidthScale();
                scaleOffset = 1.0f / APPEAR_TIME * (maxScale - 1);
                cakeObjSprite.setWidthScale(curScale - scaleOffset);
                cakeObjSprite.setHeightScale(curScale - scaleOffset);

                // The power-up check must run before setNewCakeObj, which overwrites powerUpInfo
                // and rerolls using the count. Lowering the count first lets this or any object
                // roll a power-up again.
                if (cakeObjSprite.getWidthScale() <= 1.0f) {
                    cakeObjSprite.setWidthScale(1.0f);
                    cakeObjSprite.setHeightScale(1.0f);

                    cakeObjSprite.isDrawn(false);
                    if (isPowerUp()) {
                        cakeObjsHandler.reducePowerUpCount();
                    }

                    needsRespawn = true;
                    setNewCakeObj();
                }
                break;
            case EATEN:
                curScale = cakeObjSprite.getWidthScale();
                // Uses the shorter EATEN_APPEAR_TIME so an eaten object vanishes faster than one
                // that times out. The ending mirrors SHRINKS.
                scaleOffset = 1.0f / EATEN_APPEAR_TIME * (maxScale - 1);
                cakeObjSprite.setWidthScale(curScale - scaleOffset);
                cakeObjSprite.setHeightScale(curScale - scaleOffset);

                if (cakeObjSprite.getWidthScale() <= 1.0f) {
                    cakeObjSprite.setWidthScale(1.0f);
                    cakeObjSprite.setHeightScale(1.0f);

                    cakeObjSprite.isDrawn(false);
                    if (isPowerUp()) {
                        cakeObjsHandler.reducePowerUpCount();
                    }

                    needsRespawn = true;
                    setNewCakeObj();
                }

                break;
        }

        return needsRespawn;
    }

    @Override
    public void draw(Canvas canvas) {
        if (cakeObjSprite != null) {
            cakeObjSprite.draw(canvas);
        }
    }
}
