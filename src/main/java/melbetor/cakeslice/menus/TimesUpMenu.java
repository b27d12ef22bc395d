/*
 * Game-end menu registered as TIMES_UP_MENU, using the TIMES_UP title and the given top bar.
 */
package melbetor.cakeslice.menus;

import melbetor.cakeslice.menus.top_bar.TopBar;

public class TimesUpMenu extends GameEndMenu {

	public TimesUpMenu(TopBar topBar) {
		super(MenuHandler.MenuType.TIMES_UP_MENU, MenuHandler.TitleText.TIMES_UP, topBar);
	}
	
}
