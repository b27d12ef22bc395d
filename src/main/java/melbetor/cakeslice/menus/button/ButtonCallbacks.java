/*
 * Singleton table that maps each menu type to a callback that makes that menu current through
 * MenuHandler.setCurMenu. load must run once before get. A second load throws until destroy clears
 * the instance, and get throws when nothing is loaded. Buttons take their navigation callbacks
 * from getMenuButtonCallback, and ButtonCallback is the single-method interface a button calls on
 * a click.
 */
package melbetor.cakeslice.menus.button;

import android.util.Log;

import melbetor.cakeslice.menus.MenuHandler;

public class ButtonCallbacks {
	/**
	 * Indexed by MenuType ordinal; a type that gets no assignment in the constructor stays null,
	 * and getMenuButtonCallback returns that null.
	 */
	private ButtonCallback[] menuButtonCallbacks;
	
	private static ButtonCallbacks instance = null;
	
	/**
	 * Throws if the table is already loaded, so reloading needs destroy first.
	 */
	public static void load() {
		if(instance != null) {
			throw new RuntimeException();
		}
		
		instance = new ButtonCallbacks();
	}
	
	public static ButtonCallbacks get() {
		if(instance == null) {
			throw new RuntimeException();
		}
		
		return instance;
	}
	
	/**
	 * Instance method that clears the static instance; after it, get throws until load runs again.
	 */
	public void destroy() {
		instance = null;
	}
	
	private ButtonCallbacks() {
		Log.d("csl", "loading ButtonCallbacks...");
		// The array is sized from the enum, so every MenuType ordinal is a valid index; the
		// assignments below fill nine of the slots.
		menuButtonCallbacks = new ButtonCallback[MenuHandler.MenuType.values().length];
		menuButtonCallbacks[MenuHandler.MenuType.GAME_MENU.ordinal()] = new GameButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.NEW_GAME_MENU.ordinal()] = new NewGameButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.NEW_GAME_TIMED_MENU.ordinal()] = new NewGameTimedButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.NEW_GAME_ENDLESS_MENU.ordinal()] = new NewGameEndlessButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.TUTORIAL_MENU.ordinal()] = new TutorialButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.GAME_OVER_MENU.ordinal()] = new GameOverButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.TIMES_UP_MENU.ordinal()] = new TimesUpButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.PAUSE_MENU.ordinal()] = new PauseButtonCallback();
		menuButtonCallbacks[MenuHandler.MenuType.START_MENU.ordinal()] = new StartButtonCallback();
	}
	
	public ButtonCallback getMenuButtonCallback(MenuHandler.MenuType menuType) {
		// A null menuType throws NullPointerException from ordinal().
		return menuButtonCallbacks[menuType.ordinal()];
	}
	
	/** Used for communication between buttons and button functions */
	public static interface ButtonCallback {
		public void clickCallback();
	}
	
	/**
	 * Each callback below only switches MenuHandler's current menu to the type in its name and
	 * keeps no state of its own.
	 */
	public static class StartButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.START_MENU);
		}
	}
	
	public static class PauseButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.PAUSE_MENU);
		}
	}
	
	public static class TimesUpButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.TIMES_UP_MENU);
		}
	}
	
	public static class GameOverButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.GAME_OVER_MENU);
		}
	}
	
	public static class TutorialButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.TUTORIAL_MENU);
		}
	}
	
	public static class NewGameEndlessButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.NEW_GAME_ENDLESS_MENU);
		}
	}
	
	public static class NewGameTimedButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.NEW_GAME_TIMED_MENU);
		}
	}
	
	public static class NewGameButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.NEW_GAME_MENU);
		}
	}
	
	public static class GameButtonCallback implements ButtonCallback {
		@Override
		public void clickCallback() {
			MenuHandler.get().setCurMenu(MenuHandler.MenuType.GAME_MENU);
		}
	}
}
