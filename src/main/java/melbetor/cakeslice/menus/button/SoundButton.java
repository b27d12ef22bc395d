/*
 * Button that toggles sound: its click callback flips SoundHandler's on state, and localPushDown
 * swaps the icon between the on and off images when the button is first pressed. The base image
 * chosen at construction reflects whether sound was on at that moment. handleSwap resets the icon
 * from SoundHandler's current state.
 */
package melbetor.cakeslice.menus.button;

import android.graphics.Bitmap;

import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.sound.SoundHandler;

public class SoundButton extends Button {
	private Bitmap soundOnImage;
	private Bitmap soundOffImage;
	
	public SoundButton(float startX, float startY, MenuHandler.ButtonImage notPressedImageType, MenuHandler.ButtonImage pressedImageType, MenuHandler.MenuIconType iconImageType, float volume) {
		// When sound is off at construction, the pressed image is also used as the resting image.
		super(startX, startY, SoundHandler.get().isSoundOn() ? notPressedImageType : pressedImageType,
				pressedImageType, MenuHandler.getMenuIconImage(iconImageType), new SoundButtonCallback(),
				volume);
		
		soundOnImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.SOUND_ON_SYMBOL);
		soundOffImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.SOUND_OFF_SYMBOL_1);
	}
	
	@Override
	protected void localPushDown() {
		Bitmap curSoundImage = getIconImage();
		// Compares by reference with the stored bitmaps; any icon other than soundOnImage is
		// replaced with soundOnImage.
		if(curSoundImage == soundOnImage) {
			setIconImage(soundOffImage);
		}
		else {
			setIconImage(soundOnImage);
		}
	}
	
	public void handleSwap() {
		setIconImage(SoundHandler.get().isSoundOn() ? soundOnImage : soundOffImage);
	}
	
	public static class SoundButtonCallback implements ButtonCallbacks.ButtonCallback {
		@Override
		public void clickCallback() {
			// Reads the current state and writes its opposite, so each click flips it once.
			boolean soundOn = SoundHandler.get().isSoundOn();
			SoundHandler.get().setSoundOn(!soundOn);
		}
	}
}
