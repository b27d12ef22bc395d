/*
 * Builds the start screen: a sound toggle near the top-right corner, the animated title, endless
 * and timed mode buttons with labels centered on them, tutorial and rate buttons, and a credit
 * line at the bottom. Everything is created once in the constructor. After that, localUpdate
 * advances the title animation on each menu update. handleSwap resets game, title, background and
 * sound-icon state when the menu is swapped in, and handlePostSwap slows the background scroll.
 * Mode and tutorial buttons get their callbacks from the shared ButtonCallbacks table, while the
 * rate button uses its own callback that opens the app's store page.
 */
package melbetor.cakeslice.menus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainActivity;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler.ButtonImage;
import melbetor.cakeslice.menus.MenuHandler.MenuIconType;
import melbetor.cakeslice.menus.MenuHandler.MenuType;
import melbetor.cakeslice.menus.MenuHandler.TextType;
import melbetor.cakeslice.menus.MenuHandler.TitleText;
import melbetor.cakeslice.menus.button.Button;
import melbetor.cakeslice.menus.button.ButtonCallbacks;
import melbetor.cakeslice.menus.button.SoundButton;
import melbetor.cakeslice.menus.title.TitleAnim;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.sound.SoundHandler;

public class StartMenu extends Menu {
	/**
	 * Margin used for edge placement; it is scaled by Sprite.SCALE for vertical offsets but added
	 * unscaled, times five, to the sound button's horizontal inset.
	 */
	private static final float BORDER_SPACE = 5.0f;
	/**
	 * Background scroll speed applied in handleSwap, multiplied by Sprite.SCALE; handlePostSwap
	 * later replaces it with 0.25 times the scale.
	 */
	private static final float BG_MOVE_SPEED = 0.5f;
	
	private Sprite titleSprite = null;
	private TitleAnim titleAnim = null;
	private SoundButton soundButton;
	
	public StartMenu() {
		super(MenuType.START_MENU, 109, 138);

		float screenWidth = MainThread.getScreenWidth();
		float screenHeight = MainThread.getScreenHeight();
		
		// Add sound on/off button
		float soundStartX = screenWidth - (BORDER_SPACE * 5 + MenuHandler.getButtonImage(ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED).getWidth() * Sprite.SCALE);
		float soundStartY = BORDER_SPACE * Sprite.SCALE;
		// The start position leaves 25 unscaled units between the button's right edge and the
		// screen's right edge, and puts its top 5 scaled units down; e.g. a 720-wide screen, a
		// 20-wide image and SCALE 3 give x = 720 - (25 + 60) = 635 and y = 15.
		soundButton = new SoundButton(soundStartX, soundStartY, ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED, ButtonImage.BUTTON_ORANGE_SQR_PRESSED,
				MenuIconType.SOUND_ON_SYMBOL, SoundHandler.MAX_VOLUME);
		addButton(soundButton);
		
		// Add title text
		Bitmap cakeSliceImage = MenuHandler.getTitleTextImage(TitleText.CAKE_SLICE);
		// The title sprite is centered horizontally at local y 0; TitleAnim keeps the sprite and
		// drives it through update and initCenterY.
		titleSprite = addCenterLocalSprite(cakeSliceImage, 0);
		titleAnim = new TitleAnim(titleSprite);
		
		// Add endless button
		Bitmap iconImage = MenuHandler.getMenuIconImage(MenuIconType.ENDLESS_SYMBOL);
		// The callback comes from the shared table, so a click makes NEW_GAME_ENDLESS_MENU the
		// current menu.
		Button endlessButton = addLocalButton(9,  40, ButtonImage.BUTTON_SQUARE_NOT_PRESSED, ButtonImage.BUTTON_SQUARE_PRESSED, iconImage,
				ButtonCallbacks.get().getMenuButtonCallback(MenuType.NEW_GAME_ENDLESS_MENU), SoundHandler.MAX_VOLUME);
		Bitmap endlessTextImage = MenuHandler.getTextImage(TextType.ENDLESS_TEXT);
		// The label is placed at x 0 and then re-centered on the button, so it lines up whatever
		// its width.
		Sprite endlessTextSprite = addLocalSprite(endlessTextImage, 0,  31);
		endlessTextSprite.setCenterX(endlessButton.getCenterX());
		
		// Add timed button
		iconImage = MenuHandler.getMenuIconImage(MenuIconType.TIME_FLASK_SYMBOL);
		Button timedButton = addLocalButton(64,  40, ButtonImage.BUTTON_SQUARE_NOT_PRESSED, ButtonImage.BUTTON_SQUARE_PRESSED, iconImage,
				ButtonCallbacks.get().getMenuButtonCallback(MenuType.NEW_GAME_TIMED_MENU), SoundHandler.MAX_VOLUME);
		Bitmap timedTextImage = MenuHandler.getTextImage(TextType.TIMED_TEXT);
		// Same label placement as for endless, aligned to the timed button's center.
		Sprite timedTextSprite = addLocalSprite(timedTextImage, 0,  31);
		timedTextSprite.setCenterX(timedButton.getCenterX());
				
		// Add play tutorial game button
		Bitmap textImage = MenuHandler.getTextImage(TextType.TUTORIAL_TEXT);
		// The tutorial and rate buttons share the same local x and red images and are stacked at y
		// 90 and 115.
		addLocalButton(29,  90, ButtonImage.BUTTON_RED_NOT_PRESSED, ButtonImage.BUTTON_RED_PRESSED, textImage,
				ButtonCallbacks.get().getMenuButtonCallback(MenuType.TUTORIAL_MENU), SoundHandler.MAX_VOLUME);
		
		// Add rate game button
		textImage = MenuHandler.getTextImage(TextType.RATE_TEXT);
		// RateCallback is created directly because the shared table is indexed by menu type and
		// rating has no menu.
		addLocalButton(29,  115, ButtonImage.BUTTON_RED_NOT_PRESSED, ButtonImage.BUTTON_RED_PRESSED, textImage,
				new RateCallback(), SoundHandler.MAX_VOLUME);
		
		// Add created by text
		Bitmap createdByImage = MenuHandler.getTextImage(TextType.CREATED_BY_TEXT);
		// Horizontal centering: e.g. a 100-wide image at SCALE 3 on a 720-wide screen starts at
		// (720 - 300) / 2 = 210.
		float createdByStartX = (screenWidth - createdByImage.getWidth() * Sprite.SCALE) / 2;
		// Both the bottom margin and the image height are scaled: a 10-high image at SCALE 3 on a
		// 1280-high screen starts at 1280 - (5 + 10) * 3 = 1235.
		float createdByStartY = screenHeight - (BORDER_SPACE + createdByImage.getHeight()) * Sprite.SCALE;
		// Uses addSprite with the screen coordinates computed above, unlike the addLocal calls.
		addSprite(createdByImage, createdByStartX, createdByStartY);
	}
	
	public float getSoundCenterX() {
		return soundButton.getCenterX();
	}
	
	public float getSoundCenterY() {
		return soundButton.getCenterY();
	}
	
	@Override
	public void localUpdate() {
		// Advances the title animation once per menu update.
		titleAnim.update();
	}
	
	@Override
	public void handleSwap() {
		// Swapping in shows the top-bar buttons, stops game updates and hides the game behind the
		// menu.
		TopBar topBar = MenuHandler.get().getTopBar();
		topBar.setTopButtonsDraw(true);
		Logic.get().setDoUpdates(false);
		Logic.get().setHideGame(true);
		// Reinitializes the title's center Y before the background starts moving.
		titleAnim.initCenterY();
		Logic.get().bgStartMove(BG_MOVE_SPEED * Sprite.SCALE);
		
		// Resyncs the sound icon with SoundHandler so it matches the current sound state even if
		// that changed while this menu was not current.
		soundButton.handleSwap();
	}
	
	@Override
	public void handlePostSwap() {
		// Replaces the handleSwap speed with half of it: e.g. with SCALE 2 the speed drops from
		// 1.0 to 0.5.
		Logic.get().bgStartMove(0.25f * Sprite.SCALE);
	}
	
	/**
	 * Static, so it holds no menu state and reaches the activity through Logic on each click.
	 */
	public static class RateCallback implements ButtonCallbacks.ButtonCallback {
		@Override
		public void clickCallback() {
			MainActivity mainActivity = Logic.get().getMainActivity();
			
	        // Tries the store app's market URI for this package first; if no activity handles it,
	        // the ActivityNotFoundException branch opens the store's web page for the same package
	        // name.
	        try{
	        	mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainActivity.getPackageName())));
	        }
	        catch (ActivityNotFoundException anfe) {
	        	mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
	        }
		}
	}
}
