/*
 * Gameplay menu: entering it shows the top buttons, unhides the cake, resumes game updates and
 * shows the tutorial timeout; leaving hides that timeout again.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.menus.top_bar.TopBar;

public class GameMenu extends Menu {

    public GameMenu(){
        super(MenuHandler.MenuType.GAME_MENU, 0f, 0f);
    }

    public void localUpdate(){


    }


    public void handleSwap(){

        TopBar topBar = MenuHandler.get().getTopBar();
        topBar.setTopButtonsDraw(true);

        Logic.get().setHideCake(false);
        Logic.get().setDoUpdates(true);

        // No animation exists here, so local updates stop at once.
        this.setStopLocalUpdates(true);

        Logic.get().setTutorialTimeoutIsDrawn(true);
    }

    @Override
    public void handlePostSwap(){
        Logic.get().setTutorialTimeoutIsDrawn(false);

    }

}
