/*
 * Menu that switches the game logic to endless mode when swapped in.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.Logic;

public class NewGameEndlessMenu extends NewGameMenu
{
    public NewGameEndlessMenu()
    {
        super(MenuHandler.MenuType.NEW_GAME_ENDLESS_MENU);
    }

    @Override
    public void handleSwap()
    {
        // The mode is set before the shared new-game steps run.
        Logic.get().setEndlessMode();
        super.handleSwap();
    }
}
