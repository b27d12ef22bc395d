/*
 * Draws and updates the in-game top bar: a pause button at the top right, then either a countdown
 * clock with digit sprites (TIMED mode) or three heart sprites for lives (ENDLESS mode), plus a
 * row of active power-up indicators below the score. The constructor builds the pause button and
 * the power-up slots, and setEndlessMode or setTimedMode then lays out the mode's own sprites and
 * moves the slots vertically. Each frame, update runs the clock or the heart scale animation, then
 * ticks the power-ups and removes finished ones, and draw renders by the current mode.
 * activePowerUpInds maps each power-up type's ordinal to its slot in powerUpSpritesArr (-1 when
 * inactive), and lastEmptyPowerUpArrInd counts the slots in use, which are kept packed at the
 * front of the array.
 */
package melbetor.cakeslice.menus.top_bar;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.cake_objs.PowerUpInfos;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.Menu;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.button.Button;
import melbetor.cakeslice.menus.button.ButtonCallbacks;
import melbetor.cakeslice.sound.SoundHandler;

public class TopBar extends Menu {
	/**
	 * Margin in unscaled pixels; it is multiplied by Sprite.SCALE, HEART_SCALE or CLOCK_SCALE
	 * before use.
	 */
	public static final float WIDTH_SPACE = 10;
	
	public static float HEART_SPACE = 1;
	/**
	 * These scales start at -1 and the layout code multiplies by them, so they need real values
	 * before setEndlessMode, setTimedMode or initPowerUpSprites runs.
	 */
	public static float HEART_SCALE = -1;
	public static float MAX_HEART_SCALE = -1;

	/**
	 * Frames a heart takes to shrink; each ENDLESS update removes (MAX_HEART_SCALE - 1) / 15 of
	 * scale, e.g. 2/15 ≈ 0.133 when MAX_HEART_SCALE is 3.
	 */
	private static int HEART_EMPTY_ANIM_COUNT = 15;
	
	private Sprite clockSprite;
	public static float CLOCK_SCALE = -1;
	
	public static int CLOCK_SPACE = 0;
	private final int MAX_SECONDS = 60;
	/**
	 * Once the whole seconds left drop to this value or below, the looping clock sound is
	 * requested on every update.
	 */
	private final int SOUND_START_SECONDS_LEFT = 5;
	private ClockTimer clockTimer = new ClockTimer();
	
	/**
	 * Two digit sprites are enough for any value up to MAX_SECONDS (60).
	 */
	private Sprite[] timeDigitSprites = new Sprite[2];
	
	private Button pauseButton;
	
	private Sprite[] heartSprites = new Sprite[3];
	private int curLifeCount = 3;
	private final int MAX_LIFE_COUNT = 3;
	/**
	 * Index of the heart that is currently animating, or -1 for none; isAddedLife decides whether
	 * it ends filled (life gained) or empty (life lost).
	 */
	private int heartScaleAnimInd = -1;
	private boolean isAddedLife;
	
	public static float TIME_DIGITS_SCALE = -1;
	
	private final float POWER_UP_CIRCLE_X_SPACE = 1;
	private final float POWER_UP_BOTTOM_ENDLESS_SPACE = 1;
	private final float POWER_UP_BOTTOM_TIMED_SPACE = 5;
	
	private PowerUpSprites powerUpSpritesArr[] = new PowerUpSprites[2];
	// Active Power up INDs
	private int[] activePowerUpInds = new int[PowerUpInfos.PowerUpType.values().length];
	private int lastEmptyPowerUpArrInd = 0;
	
	private boolean isPowerUpsDraw = false;
	
	private float powerUpSpritesEndX = -1;
	
	private float firstBottomY = -1;
	private float secondBottomY = -1;
	
	public TopBar() {
		super(null, 0, 0);
		
		Bitmap pauseNotPressed = MenuHandler.getButtonImage(MenuHandler.ButtonImage.PAUSE_NOT_PRESSED);
		// Right-aligns the button with a WIDTH_SPACE margin; e.g. screen 1080, image width 40 and
		// SCALE 2 give 1080 - (10 + 40) * 2 = 980.
		float pauseStartX = MainThread.getScreenWidth() - (WIDTH_SPACE + pauseNotPressed.getWidth()) * Sprite.SCALE;
		float pauseStartY = WIDTH_SPACE * Sprite.SCALE;
		pauseButton = addButton(pauseStartX, pauseStartY, MenuHandler.ButtonImage.PAUSE_NOT_PRESSED,
				MenuHandler.ButtonImage.PAUSE_PRESSED, null,
				ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.PAUSE_MENU), SoundHandler.MAX_VOLUME);
		
		// Bottom edge of the pause button.
		firstBottomY = pauseButton.getCenterY() + pauseButton.getHeight() / 2.0f;
		
		initPowerUpSprites();
	}
	
	/**
	 * Creates the slots on the first call and only re-initialises them afterwards, laying them out
	 * left to right one time-circle width plus spacing apart (scaled by CLOCK_SCALE), then clears
	 * every type-to-slot mapping and empties the slot count.
	 */
	public void initPowerUpSprites() {
		Bitmap zeroNumImage = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0);
		// Powerup startY is below the score
		float curPowerUpX = WIDTH_SPACE * Sprite.SCALE;
		// Puts the slots one white digit height below the top margin, which is where the score row
		// ends.
		float curPowerUpY = (WIDTH_SPACE + zeroNumImage.getHeight()) * Sprite.SCALE;
		
		Bitmap timeCircleImage = MenuHandler.getTimeCircleImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);
		for (int i = 0; i < powerUpSpritesArr.length; i++) {
			if (powerUpSpritesArr[i] == null) {
				powerUpSpritesArr[i] = new PowerUpSprites(curPowerUpX, curPowerUpY);
			} else {
				powerUpSpritesArr[i].init();
			}
			
			curPowerUpX += (timeCircleImage.getWidth() + POWER_UP_CIRCLE_X_SPACE) * CLOCK_SCALE;
		}
		
		// X just past the last slot, including one trailing gap.
		powerUpSpritesEndX = curPowerUpX;
		
		// Reset the active power up indices
		for (int i = 0; i < activePowerUpInds.length; i++) {
			activePowerUpInds[i] = -1;
		}
		lastEmptyPowerUpArrInd = 0;
		
		// Bottom edge of the slot row.
		secondBottomY = curPowerUpY + timeCircleImage.getHeight() * CLOCK_SCALE;
	}

	public float getFirstBottomY() {
		return firstBottomY;
	}
	
	public float getSecondBottomY() {
		return secondBottomY;
	}
	
	public float getPowerUpSpritesEndX() {
		return powerUpSpritesEndX;
	}
	
	/**
	 * A type that is already active refreshes its existing slot; a new type takes the next free
	 * slot at lastEmptyPowerUpArrInd and advances that count.
	 */
	public void addNewPowerUp(PowerUpInfos.PowerUpInfo powerUpInfo) {
		if (activePowerUpInds[powerUpInfo.powerUpType.ordinal()] >= 0) {
			int activeInd = activePowerUpInds[powerUpInfo.powerUpType.ordinal()];
			powerUpSpritesArr[activeInd].setNewPowerUp(powerUpInfo);
		} else {
			activePowerUpInds[powerUpInfo.powerUpType.ordinal()] = lastEmptyPowerUpArrInd;
			powerUpSpritesArr[lastEmptyPowerUpArrInd].setNewPowerUp(powerUpInfo);
			lastEmptyPowerUpArrInd++;
		}
	}
	
	/**
	 * Closes the gap by moving each later slot down one place and rewriting that type's mapping;
	 * e.g. slots [A, B] with A removed leave B in slot 0, B mapped to 0, count 1 and A mapped to
	 * -1. The power-up is then stopped through its info.
	 */
	private void removePowerUp(int activeInd) {
		// Copy all powerUps with greater index to 1 smaller index
		// powerUpSpritesArr[lastEmptyPowerUpArrInd - 1] will contain an invalid powerup sprite
		// but lastEmptyPowerUpArrInd will be made smaller so nothing to worry
		PowerUpInfos.PowerUpType powerUpType = powerUpSpritesArr[activeInd].getPowerUpType();
		
		for (int i = activeInd; i < lastEmptyPowerUpArrInd - 1; i++) {
			powerUpSpritesArr[i].setPowerUpSprites(powerUpSpritesArr[i + 1]);
			PowerUpInfos.PowerUpType otherPowerUpType = powerUpSpritesArr[i].getPowerUpType();
		
			activePowerUpInds[otherPowerUpType.ordinal()] = i;
		}
		lastEmptyPowerUpArrInd--;
		activePowerUpInds[powerUpType.ordinal()] = -1;

		PowerUpInfos.PowerUpInfo powerUpInfo = PowerUpInfos.get().getPowerUpInfo(powerUpType);
		powerUpInfo.stopPowerUp();
	}

	/**
	 * Shifts every element horizontally; the clock and digits exist only after setTimedMode, and
	 * the heart array may hold nulls, hence the null checks.
	 */
	public void updateOffsetX(float offsetForLeftX) {
		pauseButton.setCenterX(pauseButton.getCenterX() + offsetForLeftX);

		if (clockSprite != null) {
			clockSprite.setCenterX(clockSprite.getCenterX() + offsetForLeftX);
			for (Sprite digitSprite : timeDigitSprites) {
				if (digitSprite != null) {
					digitSprite.setCenterX(digitSprite.getCenterX() + offsetForLeftX);
				}
			}
		}

		for (Sprite heartSprite : heartSprites) {
			if (heartSprite != null) {
				heartSprite.setCenterX(heartSprite.getCenterX() + offsetForLeftX);
			}
		}
	}
	
	// Set NO clock
	public void setEndlessMode() {
		// Dropping the clock leaves draw and update to choose what to render by mode type, not by
		// this field.
		clockSprite = null;
		
		float heartStartX = WIDTH_SPACE * HEART_SCALE;
		float heartStartY = WIDTH_SPACE * HEART_SCALE;
		
		// Sets the heart images
		for (int i = 0; i < heartSprites.length; i++) {
			heartSprites[i] = new Sprite(Images.get().getBitmap(Images.ImageName.HEART), 0, 0, HEART_SCALE, HEART_SCALE);
			// Hearts sit side by side with HEART_SPACE gaps; e.g. HEART_SCALE 2, scaled width 60
			// and HEART_SPACE 1 give centres 20+30=50 and 20+90+2=112 for the first two.
			heartSprites[i].setCenterX(heartStartX + (i + 0.5f) * heartSprites[i].getWidth() + (i * HEART_SPACE * HEART_SCALE));
			heartSprites[i].setCenterY(heartStartY + heartSprites[i].getHeight() / 2.0f);
		}
		
		float scoreCenterX = heartSprites[heartSprites.length - 1].getCenterX();
		float pauseCenterX = pauseButton.getButtonSprite().getCenterX();
		// Centres the score halfway between the last heart and the pause button.
		scoreCenterX = scoreCenterX + (pauseCenterX - scoreCenterX) / 2;
		
		Logic.get().setScoreCenterX(scoreCenterX);
		
		// Re-initialising resets the slots and mappings before they are moved to the ENDLESS
		// vertical position.
		initPowerUpSprites();
		float powerUpSpritesCenterY = (WIDTH_SPACE +
				MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0).getHeight()) * Sprite.SCALE;
		
		for (int i = 0; i < powerUpSpritesArr.length; i++) {
			powerUpSpritesArr[i].setCenterYWithStartY(powerUpSpritesCenterY + POWER_UP_BOTTOM_ENDLESS_SPACE * Sprite.SCALE);
		}
	}
	
	// set clock
	public void setTimedMode() {
		// Replaces the hearts with an array of nulls, which updateOffsetX skips.
		heartSprites = new Sprite[MAX_LIFE_COUNT];
		
		/////////////////////////// - CLOCK -
		Bitmap clockImage = MenuHandler.getTimeCircleImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);

		clockSprite = new Sprite(clockImage, 0, 0, CLOCK_SCALE, CLOCK_SCALE);
		clockSprite.setCenterX(WIDTH_SPACE * Sprite.SCALE + clockSprite.getWidth() / 2.0f);
		clockSprite.setCenterY(WIDTH_SPACE * Sprite.SCALE + clockSprite.getHeight() / 2.0f);

		for (int i = 0; i < timeDigitSprites.length; i++) {
			// Set to some empty image in that place
			timeDigitSprites[i] = new Sprite(MenuHandler.getNumberImage(MenuHandler.NumberColor.YELLOW, MenuHandler.NumberImage.N_0),
					0, 0, TIME_DIGITS_SCALE, TIME_DIGITS_SCALE);
			timeDigitSprites[i].isDrawn(false);
		}

		ArrayList<Bitmap> digitImages = new ArrayList<Bitmap>();
		// Lays out the digits of MAX_SECONDS as the clock's starting value; the returned total
		// width is used to centre the digit group on the clock.
		float digitsWidth = MenuHandler.breakNumberToDigitBitmaps(MAX_SECONDS, MenuHandler.NumberColor.YELLOW, digitImages, TIME_DIGITS_SCALE,
				CLOCK_SPACE);
		float curDigitX = clockSprite.getCenterX() + digitsWidth / 2;
		
		int digitsInd = 0;
		for (Bitmap curImage : digitImages) {
			// Walks right to left, so the first bitmap in the list is placed rightmost and each
			// later one one digit width plus CLOCK_SPACE further left.
			float curDigitCenterX = curDigitX - curImage.getWidth() / 2 * TIME_DIGITS_SCALE;
			float curDigitY = clockSprite.getCenterY();
			
			timeDigitSprites[digitsInd].setImage(curImage);
			
			timeDigitSprites[digitsInd].setCenterX(curDigitCenterX);
			timeDigitSprites[digitsInd].setCenterY(curDigitY);
			timeDigitSprites[digitsInd].isDrawn(true);
			
			curDigitX -= TIME_DIGITS_SCALE * (curImage.getWidth() + CLOCK_SPACE);
			digitsInd++;
		}
		
		// Hides digit sprites left unused when the number has fewer digits than the array.
		for (; digitsInd < timeDigitSprites.length; digitsInd++) {
			timeDigitSprites[digitsInd].isDrawn(false);
		}
		
		float scoreCenterX = MainThread.getScreenWidth() / 2;
		Logic.get().setScoreCenterX(scoreCenterX);
		
		initPowerUpSprites();
		float powerUpSpritesCenterY = (WIDTH_SPACE +
				MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0).getHeight())
				* Sprite.SCALE;
		
		for (int i = 0; i < powerUpSpritesArr.length; i++) {
			powerUpSpritesArr[i].setCenterYWithStartY(powerUpSpritesCenterY + POWER_UP_BOTTOM_TIMED_SPACE * Sprite.SCALE);
		}
	}
	
	public void setTopButtonsDraw(boolean isDrawPauseButton) {
		pauseButton.isDrawn(isDrawPauseButton);
		isPowerUpsDraw = isDrawPauseButton;
	}
	
	public float getPauseStartX() {
		return pauseButton.getButtonSprite().getStartX();
	}
	public float getPauseStartY() {
		return pauseButton.getButtonSprite().getStartY();
	}
	public float getPauseEndY() {
		return pauseButton.getButtonSprite().getStartY() + pauseButton.getHeight();	
	}

	@Override
	public void localUpdate() {
	}

	@Override
	public void handleSwap() {
		// Do nothing
	}

	@Override
	public void handlePostSwap() {
		// Do nothing
	}
	
	/**
	 * Countdown timer set to MAX_SECONDS; each change of seconds redraws the digits and the clock
	 * face.
	 */
	public class ClockTimer extends Timer {
		public ClockTimer() {
			super();
			setTotalSeconds(MAX_SECONDS);
		}
		
		@Override
		public void secondsChangedCallback(float secondsPassed) {
			ArrayList<Bitmap> digitImages = new ArrayList<Bitmap>();
			// The seconds left are truncated to a whole number before being split into digits.
			float digitsWidth = MenuHandler.breakNumberToDigitBitmaps((int)getSecondsLeft(),
					MenuHandler.NumberColor.YELLOW, digitImages, TIME_DIGITS_SCALE, CLOCK_SPACE);
			
			float curDigitX = clockSprite.getCenterX() + digitsWidth / 2;
			
			int i = 0;
			for (Bitmap curImage : digitImages) {
				float curDigitCenterX = curDigitX - curImage.getWidth() / 2 * TIME_DIGITS_SCALE;
				float curDigitY = clockSprite.getCenterY();
				
				timeDigitSprites[i].setImage(curImage);
				
				timeDigitSprites[i].setCenterX(curDigitCenterX);
				timeDigitSprites[i].setCenterY(curDigitY);
				timeDigitSprites[i].isDrawn(true);
				
				curDigitX -= TIME_DIGITS_SCALE * (curImage.getWidth() + CLOCK_SPACE);
				i++;
			}
			
			for (; i < timeDigitSprites.length; i++) {
				timeDigitSprites[i].isDrawn(false);
			}
			
			// Chooses the clock frame in proportion to the time elapsed; with 6 frames, 30 seconds
			// passed gives (5 * 30) / 60 = 2.5, cast to frame 2, and 60 seconds gives the last
			// frame 5.
			MenuHandler.TimeCircleType timeCircleType = MenuHandler.TimeCircleType.values()
					[(int) (((MenuHandler.TimeCircleType.values().length - 1) * secondsPassed) / MAX_SECONDS)];
			// Draws the part of the image needed for the clock
			clockSprite.setImage(MenuHandler.getTimeCircleImage(timeCircleType));
		}
		
		
	}
	
	public void startClock() {
		clockTimer.startClock();
	}
	
	/**
	 * Restores full lives and unanimated full hearts; the heart sprites must already exist, as
	 * made by setEndlessMode.
	 */
	public void initLife() {
		curLifeCount = MAX_LIFE_COUNT;
		
		for (int i = 0; i < heartSprites.length; i++) {
			heartSprites[i].setImage(Images.get().getBitmap(Images.ImageName.HEART));
			heartSprites[i].setWidthScale(HEART_SCALE);
			heartSprites[i].setHeightScale(HEART_SCALE);
		}
		heartScaleAnimInd = -1;
	}
	
	/**
	 * Returns true when no lives remain (e.g. 1 life drops to 0), and also returns true at once
	 * without changes while the game is already switching to its end.
	 */
	public boolean reduceLife() {
		if (Logic.get().isSwapToGameEnd()) {
			return true;
		}
		
		// After the decrement, curLifeCount indexes the heart being lost.
		curLifeCount--;
		
		// Keep the lost heart filled until its animation empties it
		heartSprites[curLifeCount].setImage(Images.get().getBitmap(Images.ImageName.HEART));
		
		// set a different animated heart sprite to the widthScale of (HEART_SCALE)
		if (heartScaleAnimInd >= 0) {
			// An earlier heart animation is cut short: its heart returns to normal scale and is
			// shown empty.
			Sprite heartSprite = heartSprites[heartScaleAnimInd]; 
			heartSprite.setWidthScale(HEART_SCALE);
			heartSprite.setHeightScale(HEART_SCALE);
			heartSprite.setImage(Images.get().getBitmap(Images.ImageName.HEART_EMPTY));
		}
		
		// Set the new heart sprite for animation
		heartScaleAnimInd = curLifeCount;
		heartSprites[heartScaleAnimInd].setWidthScale(MAX_HEART_SCALE);
		heartSprites[heartScaleAnimInd].setHeightScale(MAX_HEART_SCALE);
		isAddedLife = false;
		
		return curLifeCount <= 0;
	}
	
	public void addLife() {
		// Does nothing when every heart is already full; the heart at curLifeCount is the one
		// filled before the increment.
		if (curLifeCount >= heartSprites.length) {
			return;
		}
		
		if (Logic.get().isSwapToGameEnd()) {
			return;
		}
		
		// Keep the added heart empty until its animation fills it
		heartSprites[curLifeCount].setImage(Images.get().getBitmap(Images.ImageName.HEART_EMPTY));
		
		// Finish the previous heart animation at once
		if (heartScaleAnimInd >= 0) {
			Sprite heartSprite = heartSprites[heartScaleAnimInd]; 
			heartSprite.setWidthScale(HEART_SCALE);
			heartSprite.setHeightScale(HEART_SCALE);
			heartSprite.setImage(Images.get().getBitmap(Images.ImageName.HEART));
		}
		
		// Set the new empty heart sprite for animation
		heartScaleAnimInd = curLifeCount;
		heartSprites[heartScaleAnimInd].setWidthScale(MAX_HEART_SCALE);
		heartSprites[heartScaleAnimInd].setHeightScale(MAX_HEART_SCALE);
		isAddedLife = true;
				
		curLifeCount++;
	}
	
	@Override
	public void initLoopStart() {
		// Forwards the loop-start reset to the clock and to each power-up that currently has a
		// slot, found through the type mapping.
		clockTimer.initLoopStart();
		
		for (int i = 0; i < activePowerUpInds.length; i++) {
			int activeInd = activePowerUpInds[i];
			if (activeInd >= 0) {
				powerUpSpritesArr[activeInd].initLoopStart();
			}
		}
	}
	
	public void stopClockSoundLoop() {
		SoundHandler.get().stopLoopedSound(SoundHandler.SoundType.CLOCK);
	}
	
	@Override
	public void update() {
		// While updates are paused, only the loop-start reset runs; the clock, hearts and
		// power-ups do not advance.
		if (!Logic.get().isDoUpdates()) {
			this.initLoopStart();
			return;
		}

		Logic.ModeType curModeType = Logic.get().getCurModeType();
		
		switch (curModeType) {
		case TIMED:
			// The game is ending
			if (Logic.get().isSwapToGameEnd()) {
				return;
			}
			
			boolean isFinished = clockTimer.update();
			
			// This runs on every update once five or fewer whole seconds are left, not only on the
			// first such frame.
			if ((int)clockTimer.getSecondsLeft() <= SOUND_START_SECONDS_LEFT) {
				SoundHandler.get().loopSound(SoundHandler.SoundType.CLOCK, SoundHandler.MAX_VOLUME);
			}
			
			// When time runs out, the win sound plays at half volume, the clock loop stops and
			// Logic is told the round ended.
			if (isFinished) {
				SoundHandler.get().startSound(SoundHandler.SoundType.WIN, SoundHandler.MAX_VOLUME / 2.0f);
				SoundHandler.get().stopLoopedSound(SoundHandler.SoundType.CLOCK);
				Logic.get().clockTimedOut();
			}
			break;
		case ENDLESS:
			if (heartScaleAnimInd >= 0) {
				Sprite heartSprite = heartSprites[heartScaleAnimInd];
				float widthScale = heartSprite.getWidthScale();

				// The step uses 1 rather than HEART_SCALE; e.g. MAX_HEART_SCALE 2 gives 1/15 ≈
				// 0.067 per frame, and clamping to HEART_SCALE ends the animation.
				float widthOffset = 1.0f / HEART_EMPTY_ANIM_COUNT * (MAX_HEART_SCALE - 1f);
				widthScale -= widthOffset;
				// Check if below Heart Scale
				if (widthScale <= HEART_SCALE) {
					widthScale = HEART_SCALE;
					heartScaleAnimInd = -1;
				}
				heartSprite.setWidthScale(widthScale);
				heartSprite.setHeightScale(widthScale);
				
				// The image switches at the midpoint scale; for HEART_SCALE 1 and MAX_HEART_SCALE
				// 2 that is 1.5, reached on about the eighth frame (2 - 8 * 0.067 ≈ 1.47).
				float finishImageChangeRatio = HEART_SCALE + (MAX_HEART_SCALE - HEART_SCALE) / 2;
				Bitmap heartSpriteImage = Images.get().getBitmap(Images.ImageName.HEART);
				Bitmap emptyHeartImage = Images.get().getBitmap(Images.ImageName.HEART_EMPTY);

				if (widthScale <= finishImageChangeRatio) {
					if (isAddedLife) {
						heartSprite.setImage(heartSpriteImage);
					} else { // !isAddedLife
						heartSprite.setImage(emptyHeartImage);
					}
				}
			}
			break;
		}
		
		// The index advances only when nothing was removed, because removal moves the next slot
		// into position i.
		for (int i = 0; i < lastEmptyPowerUpArrInd;) {
			boolean isPowerUpFinished = powerUpSpritesArr[i].update();
			if (isPowerUpFinished) {
				removePowerUp(i);
			} else {
				// go to the next powerUp
				i++;
			}
		}
		
		super.update();
	}

	@Override
	public void draw(Canvas canvas) {
		// clockSprite is null in ENDLESS mode
		Logic.ModeType curModeType = Logic.get().getCurModeType();
		switch (curModeType) {
			case TIMED:
				// clockSprite and the digit sprites exist only after setTimedMode, and the hearts
				// only after setEndlessMode, so the mode has to match the last layout call.
				clockSprite.draw(canvas);
				
				for (Sprite curDigitSprite : timeDigitSprites) {
					curDigitSprite.draw(canvas);
				}
				break;
			case ENDLESS:
				for (Sprite heartSprite : heartSprites) {
					heartSprite.draw(canvas);
				}
				break;
		}

		
		// Power-ups are hidden while the game view is hidden or when setTopButtonsDraw turned the
		// pause button off.
		if (!Logic.get().isHideGame() && isPowerUpsDraw) {
			for (int i = 0; i < lastEmptyPowerUpArrInd; i++) {
				powerUpSpritesArr[i].draw(canvas);
			}
		}
		
		super.draw(canvas);
	}
}
