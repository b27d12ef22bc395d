/*
 * Menu that switches the game logic to timed mode when swapped in.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.Logic;

public class NewGameTimedMenu extends NewGameMenu
{
    public NewGameTimedMenu()
    {
        super(MenuHandler.MenuType.NEW_GAME_TIMED_MENU);
    }

    @Override
    public void handleSwap()
    {
        Logic.get().setTimedMode();
        super.handleSwap();
    }
}
