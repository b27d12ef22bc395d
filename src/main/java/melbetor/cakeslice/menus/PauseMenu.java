/*
 * Pause overlay on a 107 by 92 base: a centred title, a sound toggle near the base's top right,
 * continue, retry and menu buttons, and a pause button over the top bar's own that returns to the
 * game. Swapping in hides the top bar buttons and the cake, halts game logic and local updates,
 * and shows an ad. The ad is hidden again once the swap completes.
 */
package melbetor.cakeslice.menus;

import android.graphics.Bitmap;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.button.ButtonCallbacks;
import melbetor.cakeslice.menus.button.SoundButton;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.sound.SoundHandler;

public class PauseMenu extends Menu
{
    private SoundButton soundButton = null;

    public PauseMenu(TopBar topBar)
    {
        super(MenuHandler.MenuType.PAUSE_MENU, 107, 92);

        /*
         * Add pause title image
         */
        Bitmap pauseImage = MenuHandler.getTitleTextImage(MenuHandler.TitleText.PAUSE);
        addCenterLocalSprite(pauseImage, 21);

        /*
         * Add sound button
         */
        float soundStartX = getBaseStartX() + (88 * Sprite.SCALE);
        // The sound button is placed in screen coordinates because addButton(Button) does no
        // conversion, so local x 88 is scaled and offset here by hand, and y sits on the base's
        // top edge.
        float soundStartY = getBaseStartY();
        soundButton = new SoundButton(soundStartX, soundStartY,
                MenuHandler.ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED,
                MenuHandler.ButtonImage.BUTTON_ORANGE_SQR_PRESSED,
                MenuHandler.MenuIconType.SOUND_ON_SYMBOL, SoundHandler.MAX_VOLUME);
        addButton(soundButton);

        /*
         * Add "continue" menu button
         */
        final Bitmap continueTextImage =
                MenuHandler.getTextImage(MenuHandler.TextType.CONTINUE_TEXT);
        addLocalButton(0, 54, continueTextImage,
                ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.GAME_MENU),
                SoundHandler.MAX_VOLUME);

        /*
         * Add "retry"  menu button
         */
        final Bitmap retryTextImage =
                MenuHandler.getTextImage(MenuHandler.TextType.RETRY_BLACK_TEXT);
        // Continue sits at local x 0 and retry at 59, on the same row at local y 54.
        addLocalButton(59, 54, retryTextImage,
                ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.NEW_GAME_MENU),
                SoundHandler.MAX_VOLUME);

        /*
         * Add button for back to start menu
         */
        final Bitmap menuTextImage =
                MenuHandler.getTextImage(MenuHandler.TextType.MENU_BLACK_TEXT);
        // Centred horizontally by the not-pressed button image's width, one row below continue and
        // retry.
        addCenterLocalButton(76, menuTextImage,
                ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.START_MENU),
                SoundHandler.MAX_VOLUME);

        /*
         * Pause button in top bar position, returns to game
         */
        addButton(topBar.getPauseStartX(), topBar.getPauseStartY(),
                MenuHandler.ButtonImage.PAUSE_PRESSED,
                MenuHandler.ButtonImage.PAUSE_NOT_PRESSED, null,
                ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.GAME_MENU),
                SoundHandler.MAX_VOLUME);
    }

    @Override
    public void localUpdate()
    {
    }

    @Override
    public void handleSwap()
    {
        TopBar topBar = MenuHandler.get().getTopBar();
        topBar.setTopButtonsDraw(false);
        // The game is frozen and the cake hidden while paused; retry leads to the new-game menu,
        // whose swap turns both back on.
        Logic.get().setHideCake(true);
        Logic.get().setDoUpdates(false);

        setStopLocalUpdates(true);

        soundButton.handleSwap();

        Logic.get().showAd(true);
    }

    @Override
    public void handlePostSwap()
    {
        Logic.get().showAd(false);
    }
}
