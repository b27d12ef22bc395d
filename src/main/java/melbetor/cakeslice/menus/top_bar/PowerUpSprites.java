/*
 * Shows one power-up slot in the top bar: a ring sprite that steps through orange fill images as
 * the power-up's time passes, with the power-up's icon drawn centered on top of it. setNewPowerUp
 * loads a power-up's icon, scale and duration and starts the private timer, whose per-second
 * callback swaps the ring image. init stops any active power-up and puts the plain ring image back
 * on both sprites. setPowerUpSprites copies another slot's type, timer and images into this one.
 */
package melbetor.cakeslice.menus.top_bar;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.cake_objs.PowerUpInfos;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;

public class PowerUpSprites
{
    public static float POWER_UP_CLOCK_SCALE = -1;

    private Sprite powerUpCircleSprite;
    private Sprite powerUpSprite;
    private PowerUpInfos.PowerUpType powerUpType = null;
    private PowerUpTimer timer = new PowerUpTimer();

    public PowerUpSprites(float startX, float startY)
    {
        Bitmap img = MenuHandler.getTimeCircleImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);
        powerUpCircleSprite = new Sprite(img, -1, -1, TopBar.CLOCK_SCALE, TopBar.CLOCK_SCALE);
        // The icon sprite starts with the plain ring image at scale 1 until setNewPowerUp gives it
        // a real icon.
        powerUpSprite = new Sprite(img, -1, -1, 1, 1);

        // Both sprites must exist first, because the centers are derived from the ring's width and
        // height.
        setCenterXWithStartX(startX);
        setCenterYWithStartY(startY);
    }

    public void init()
    {
        // The power-up's stopPowerUp is called only when a type is set, and the type is then
        // cleared so a later init does not stop it twice.
        if (powerUpType != null)
        {
            PowerUpInfos.PowerUpInfo info = PowerUpInfos.get().getPowerUpInfo(powerUpType);
            info.stopPowerUp();

            powerUpType = null;
        }
        Bitmap img = MenuHandler.getTimeCircleImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);
        powerUpCircleSprite.setImage(img);
        powerUpSprite.setImage(img);
    }

    public PowerUpInfos.PowerUpType getPowerUpType() { return powerUpType; }

    public void setNewPowerUp(PowerUpInfos.PowerUpInfo info)
    {
        powerUpType = info.powerUpType;

        timer.setTotalSeconds(info.powerUpTime);
        timer.startClock();

        Bitmap img = MenuHandler.getTimeCircleOrangeImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);
        powerUpCircleSprite.setImage(img);
        powerUpSprite.setImage(info.image);
        powerUpSprite.setWidthScale(info.menuScale);
        powerUpSprite.setHeightScale(info.menuScale);
    }

    /**
     * Takes the other slot's type, timer, images and icon scales but keeps this slot's own
     * position.
     */
    public void setPowerUpSprites(PowerUpSprites otherPowerUpSprites)
    {
        powerUpType = otherPowerUpSprites.powerUpType;

        timer.setTimer(otherPowerUpSprites.timer);

        this.powerUpCircleSprite.setImage(otherPowerUpSprites.powerUpCircleSprite.getImage());
        this.powerUpSprite.setImage(otherPowerUpSprites.powerUpSprite.getImage());
        this.powerUpSprite.setWidthScale(otherPowerUpSprites.powerUpSprite.getWidthScale());
        this.powerUpSprite.setHeightScale(otherPowerUpSprites.powerUpSprite.getHeightScale());
    }

    /**
     * startX is the ring's left edge, so the ring's center is half its width to the right of it;
     * the icon shares that center.
     */
    private void setCenterXWithStartX(float startX)
    {
        powerUpCircleSprite.setCenterX(startX + powerUpCircleSprite.getWidth() * 0.5f);
        powerUpSprite.setCenterX(powerUpCircleSprite.getCenterX());
    }

    public  void setCenterYWithStartY(float startY)
    {
        powerUpCircleSprite.setCenterY(startY + powerUpCircleSprite.getHeight() * 0.5f);
        powerUpSprite.setCenterY(powerUpCircleSprite.getCenterY());
    }

    /**
     * Reverses setCenterYWithStartY, giving back the ring's top edge.
     */
    public float getStartY() { return powerUpCircleSprite.getCenterY() - powerUpCircleSprite.getHeight() * 0.5f; }

    public void initLoopStart()
    {
        timer.initLoopStart();
    }

    /**
     * Passes on the result of the inherited Timer update.
     */
    public boolean update()
    {
        return timer.update();
    }

    public void draw(Canvas canvas)
    {
        powerUpCircleSprite.draw(canvas);
        powerUpSprite.draw(canvas);
    }

    private class PowerUpTimer extends Timer
    {
        public PowerUpTimer() { }

        @Override
        public void secondsChangedCallback(float timePassed)
        {
            // Maps elapsed time to a ring image index. With 9 types, totalSeconds 10 and
            // timePassed 5, (8*5/10) gives index 4; index 8, the last, is reached only once
            // timePassed equals totalSeconds.
            MenuHandler.TimeCircleType timeCircleType = MenuHandler.TimeCircleType.values()[(int)((MenuHandler.TimeCircleType.values().length - 1)*timePassed/totalSeconds)];
            powerUpCircleSprite.setImage(MenuHandler.getTimeCircleOrangeImage(timeCircleType));
        }
    }
}
