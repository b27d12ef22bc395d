/*
 * End screen with the game-over title; all behaviour comes from GameEndMenu.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.menus.top_bar.TopBar;

public class GameOverMenu extends GameEndMenu{

    public GameOverMenu(TopBar topBar){
        super(MenuHandler.MenuType.GAME_OVER_MENU, MenuHandler.TitleText.GAME_OVER, topBar);

    }

}
