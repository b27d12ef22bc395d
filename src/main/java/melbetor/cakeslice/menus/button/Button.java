/*
 * Touchable menu button made of a background sprite and an optional icon centered on it, with a
 * press state driven by touch events and a countdown run by update. A touch inside the button's
 * bounds pushes it down, which shows the pressed image and shifts the icon by one Sprite.SCALE in
 * x and y. Moving outside pushes it back up, and a touch-up while still pressed runs the callback
 * and plays the click sound. update counts glowCount down, so a press that no further touch-down
 * refreshes releases itself after GLOW_COUNT updates. Subclasses react to the first press through
 * localPushDown.
 */
package melbetor.cakeslice.menus.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.debug.GLog;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.sound.SoundHandler;

public class Button extends GameObject {
	/**
	 * Number of updates a press lasts without a new pushDown; pushDown sets 5, and the fifth
	 * update call after it brings the count to 0 and calls pushUp.
	 */
	private static final int GLOW_COUNT = 5;
	
	private Sprite buttonSprite;
	private Sprite iconSprite;
	
	private ButtonCallbacks.ButtonCallback buttonCallback;
	
	/**
	 * Icon centers for the resting and pressed states, the pressed ones offset by Sprite.SCALE;
	 * all four stay -1 when no icon is given, until setCenterX or setCenterY overwrite them.
	 */
	private float iconNotGlowCenterX;
	private float iconNotGlowCenterY;
	private float iconGlowCenterX;
	private float iconGlowCenterY;
	
	/**
	 * True between pushDown and pushUp; only a pressed button reacts to handleTouchDown and fires
	 * on handleTouchUp.
	 */
	private boolean isPressed;
	private int glowCount;
	
	private MenuHandler.ButtonImage notPressedImageType;
	private MenuHandler.ButtonImage pressedImageType;
	
	/**
	 * Volume passed to the click sound on each click that fires the callback.
	 */
	private float volume;
	
	public Button(float startX, float startY, MenuHandler.ButtonImage notPressedImageType, MenuHandler.ButtonImage pressedImageType, Bitmap iconImage,
			ButtonCallbacks.ButtonCallback buttonCallback, float volume) {
		iconSprite = null;
		isPressed = false;
		glowCount = 0;
		
		this.notPressedImageType = notPressedImageType;
		this.pressedImageType = pressedImageType;
		this.volume = volume;
		
		Bitmap baseButtonBitmap = MenuHandler.getButtonImage(notPressedImageType);
		// Start coordinates are the top-left corner, but the sprite is built from its center, so
		// half the scaled size is added: e.g. startX 10 with a 20-wide image at SCALE 3 gives a
		// center x of 40.
		float centerX = startX + (baseButtonBitmap.getWidth() * Sprite.SCALE / 2);
		float centerY = startY + (baseButtonBitmap.getHeight() * Sprite.SCALE / 2);
		buttonSprite = new Sprite(baseButtonBitmap, centerX, centerY, Sprite.SCALE, Sprite.SCALE);
		
		if(iconImage != null) {
			iconSprite = new Sprite(iconImage, buttonSprite.getCenterX(), buttonSprite.getCenterY(), Sprite.SCALE, Sprite.SCALE);
			iconNotGlowCenterX = centerX;
			iconNotGlowCenterY = centerY;
			// The pressed icon position is one scaled unit right and down from the resting center.
			iconGlowCenterX = iconNotGlowCenterX + Sprite.SCALE;
			iconGlowCenterY = iconNotGlowCenterY + Sprite.SCALE;
		}
		else {
			iconNotGlowCenterX = -1;
			iconNotGlowCenterY = -1;
			iconGlowCenterX = -1;
			iconGlowCenterY = -1;
		}
		
		this.buttonCallback = buttonCallback;
	}
	
	public void setIconImage(Bitmap iconImage) {
		iconSprite.setImage(iconImage);
	}
	
	public Bitmap getIconImage() {
		return iconSprite.getImage();
	}
	
	public void isDrawn(boolean isDrawn) {
		if(buttonSprite != null) {
			buttonSprite.isDrawn(isDrawn);
		}
		if(iconSprite != null) {
			iconSprite.isDrawn(isDrawn);
		}
	}
	
	public void setCenterX(float centerX) {
		if(buttonSprite != null) {
			buttonSprite.setCenterX(centerX);
		}
		if(iconSprite != null) {
			iconSprite.setCenterX(centerX);
		}
		// The stored icon centers are kept in step, so later pushDown, pushUp and screenshot
		// drawing use the moved position.
		iconNotGlowCenterX = centerX;
		iconGlowCenterX = iconNotGlowCenterX + Sprite.SCALE;
	}
	
	public void setCenterY(float centerY) {
		buttonSprite.setCenterY(centerY);
		if(iconSprite != null) {
			iconSprite.setCenterY(centerY);
		}
		// Same as setCenterX but for the vertical icon positions.
		iconNotGlowCenterY = centerY;
		iconGlowCenterY = iconNotGlowCenterY + Sprite.SCALE;
	}
	
	public float getCenterX() {
		return buttonSprite.getCenterX();
	}
	
	public float getCenterY() {
		return buttonSprite.getCenterY();
	}
	
	public float getWidth() {
		return buttonSprite.getWidth();
	}
	
	public float getHeight() {
		return buttonSprite.getHeight();
	}
	
	public void setOpacity(float opacity) {
		buttonSprite.setOpacity(opacity);
		if(iconSprite != null) {
			iconSprite.setOpacity(opacity);
		}
	}
	
	public float getOpacity() {
		return buttonSprite.getOpacity();
	}
	
	public Sprite getButtonSprite() {
		return buttonSprite;
	}
	
	public void update() {
		// Counts only while a press is pending; reaching zero releases the button, so a later
		// touch-up will not run the callback.
		if(glowCount > 0) {
			--glowCount;
			if(glowCount <= 0) {
				pushUp();
				glowCount = 0;
			}
		}
	}
	
	private void pushDown() {
		Bitmap pressedImage = MenuHandler.getButtonImage(pressedImageType);
		buttonSprite.setImage(pressedImage);
		if(iconSprite != null) {
			iconSprite.setCenterX(iconGlowCenterX);
			iconSprite.setCenterY(iconGlowCenterY);
		}
		glowCount = GLOW_COUNT;
		
		// pushDown is called again on each touch-down inside the button, so the subclass hook runs
		// only on the change from up to pressed.
		if(!isPressed) {
			localPushDown();
		}
		
		isPressed = true;
	}
	
	protected void localPushDown() {
		
	}
	
	private void pushUp() {
		Bitmap notPressedImage = MenuHandler.getButtonImage(notPressedImageType);
		buttonSprite.setImage(notPressedImage);
		isPressed = false;
		if(iconSprite != null) {
			iconSprite.setCenterX(iconNotGlowCenterX);
			iconSprite.setCenterY(iconNotGlowCenterY);
		}
	}
	
	/**
	 * Handles a fresh touch: a point inside the bounds, edges included, presses the button, and a
	 * point outside releases it.
	 */
	public void handleTouchDownAfterUp() {
		float touchX = MainPanel.get().getTouchX();
		float touchY = MainPanel.get().getTouchY();
		float buttonWidth = buttonSprite.getWidth();
		float buttonHeight = buttonSprite.getHeight();
		float buttonStartX = buttonSprite.getCenterX() - buttonWidth / 2;
		float buttonStartY = buttonSprite.getCenterY() - buttonHeight / 2;
		
		if(touchX < buttonStartX || touchX > buttonStartX + buttonWidth || touchY < buttonStartY || touchY > buttonStartY + buttonHeight) {
			pushUp();
			return;
		}
		
		pushDown();
	}
	
	/**
	 * Handles a held touch and ignores it unless the button is pressed: sliding outside releases
	 * the button, and staying inside presses it again and refreshes glowCount.
	 */
	public void handleTouchDown() {
		if(isPressed) {
			float touchX = MainPanel.get().getTouchX();
			float touchY = MainPanel.get().getTouchY();
			float buttonWidth = buttonSprite.getWidth();
			float buttonHeight = buttonSprite.getHeight();
			float buttonStartX = buttonSprite.getCenterX() - buttonWidth / 2;
			float buttonStartY = buttonSprite.getCenterY() - buttonHeight / 2;
			
			if(touchX < buttonStartX || touchX > buttonStartX + buttonWidth || touchY < buttonStartY || touchY > buttonStartY + buttonHeight) {
				pushUp();
				return;
			}
			
			pushDown();
		}
	}
	
	public void handleTouchUp() {
		if(isPressed) {
			// The callback runs before the click sound and the release; glowCount is cleared so
			// update does not release the button a second time.
			buttonCallback.clickCallback();
			SoundHandler.get().startSound(SoundHandler.SoundType.CLICK, volume);
			pushUp();
			glowCount = 0;
		}
	}
	
	/**
	 * Draws the resting look with the icon at its resting center, then restores the current image
	 * and icon position so the live press state is unchanged.
	 */
	private void drawForScreenshot(Canvas canvas) {
		GLog.d("trtrt");
		Bitmap curImage = buttonSprite.getImage();
		
		//draw the button
		Bitmap notPressedButton = MenuHandler.getButtonImage(notPressedImageType);
		buttonSprite.setImage(notPressedButton);
		buttonSprite.draw(canvas);
		
		if(iconSprite != null) {
			float curIconCenterX = iconSprite.getCenterX();
			float curIconCenterY = iconSprite.getCenterY();
			iconSprite.setCenterX(iconNotGlowCenterX);
			iconSprite.setCenterY(iconNotGlowCenterY);
			iconSprite.draw(canvas);
			iconSprite.setCenterX(curIconCenterX);
			iconSprite.setCenterY(curIconCenterY);
		}
		
		buttonSprite.setImage(curImage);
	}

	public void draw(Canvas canvas) {
		// While a screenshot is being taken, the button is drawn in its unpressed look whatever
		// its state.
		if(Logic.get().isScreenshotTaken()) {
			drawForScreenshot(canvas);
			return;
		}
		buttonSprite.draw(canvas);
		if(iconSprite != null) {
			iconSprite.draw(canvas);
		}
	}
}
