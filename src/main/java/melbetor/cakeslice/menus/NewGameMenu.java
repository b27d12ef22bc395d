/*
 * Invisible menu whose swap-in starts a new game: it records the first game start, resumes logic
 * updates, shows the top bar buttons, cake and game again, and requests a restart. The tutorial
 * timeout box is drawn only from swap-in until the swap completes.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.saved.SavedFileHandler;

public class NewGameMenu extends Menu
{
    public NewGameMenu(MenuHandler.MenuType menuType)
    {
        // A zero base size puts the base origin at the screen centre, and nothing is ever added to
        // it.
        super(menuType, 0, 0);
    }

    @Override
    public void localUpdate()
    {
    }

    @Override
    public void handleSwap()
    {
        /*
         * Set first game started
         */
        SavedFileHandler.get().setFirstGameStarted();

        /*
         * Start game running
         */
        Logic.get().setDoUpdates(true);

        /*
         * Buttons back on
         */
        TopBar topBar = MenuHandler.get().getTopBar();
        topBar.setTopButtonsDraw(true);

        /*
         * Turn on drawing of state
         */
        Logic.get().setHideCake(false);
        Logic.get().setHideGame(false);
        Logic.get().setRestartGame(true);

        Logic.get().setTutorialTimeoutIsDrawn(true);
    }

    @Override
    public void handlePostSwap()
    {
        /*
         * Stop drawing tutorial timeout text box
         */
        Logic.get().setTutorialTimeoutIsDrawn(false);
    }
}
