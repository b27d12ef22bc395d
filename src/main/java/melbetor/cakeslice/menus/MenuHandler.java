/*
 * Builds every menu screen and the shared top bar, and keeps static bitmaps cut from the menu
 * sprite sheets. It switches between menus, some of them behind a black-curtain transition.
 * loadImages fills the static bitmap arrays independently of the singleton, which load creates and
 * get returns; destroyImages and destroy release them separately. setCurMenu first sends a first
 * game's start to the tutorial, then either swaps at once or records a pending target and starts
 * the CLOSING animation. update grows two black strips each frame until they meet, performs the
 * pending swap, then shrinks them back. draw paints the top bar, the current menu and, during a
 * transition, the strips over it.
 */
package melbetor.cakeslice.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.R;
import melbetor.cakeslice.cake_objs.PowerUpInfos;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.button.ButtonCallbacks;
import melbetor.cakeslice.menus.title.TextCreator;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.menus.tutorial_menu.TutorialMenu;
import melbetor.cakeslice.saved.SavedFileHandler;

/**
 * Holds the menus, the top bar and the shared menu images, and animates the
 * black screen shown when swapping between some menus.
 *
 */

public class MenuHandler {
	public static enum NumberColor {
		YELLOW, WHITE, GREEN, BLUE
	}

	/**
	 * N_0 through N_9 come first in digit order, so NumberImage.values()[d] is the image for digit
	 * d; breakNumberToDigitBitmaps depends on this, so inserting constants before N_9 would change
	 * which image each digit gets.
	 */
	public static enum NumberImage {
		N_0, N_1, N_2, N_3, N_4, N_5, N_6, N_7, N_8, N_9, N_MINUS, N_PLUS, N_X
	}

	/**
	 * Ordinals index the menus array. Only TUTORIAL_ENDLESS_MENU and TUTORIAL_TIMED_MENU get no
	 * menu in the constructor, so switching to either leaves curMenu null, and update and draw
	 * then skip the menu and the black screen.
	 */
	public static enum MenuType {
        GAME_MENU,
		NEW_GAME_MENU, NEW_GAME_TIMED_MENU, NEW_GAME_ENDLESS_MENU, GAME_OVER_MENU, TIMES_UP_MENU, TUTORIAL_MENU, PAUSE_MENU, START_MENU, TUTORIAL_ENDLESS_MENU, TUTORIAL_TIMED_MENU
	}



	public static enum TitleText {
		ONE_SLICE_TEXT,
		EATEN_4,
		MINUS_LIFE,
		GAME_OVER,
		CAKE_SLICE,
		PAUSE,
		TIMES_UP,
		PLUS_LIFE,
		FREEZE,
		SCORE_MULT_2,
		SWIPE,
		TUTORIAL,
		TAP_TO_CONTINUE,
	}

	public static enum MenuIconType {
		ENDLESS_SYMBOL, TIME_FLASK_SYMBOL, SCORE_BOARD, SOUND_ON_SYMBOL,
		SOUND_OFF_SYMBOL_1, SOUND_OFF_SYMBOL_2, NEW_MAX_SCORE,
		TUTORIAL_BOARD
	}

	public static enum ButtonImage {
		BUTTON_NOT_PRESSED, BUTTON_PRESSED, PAUSE_NOT_PRESSED, PAUSE_PRESSED,
		BUTTON_SQUARE_NOT_PRESSED, BUTTON_SQUARE_PRESSED,
		BUTTON_RED_NOT_PRESSED, BUTTON_RED_PRESSED,
		BUTTON_ORANGE_SQR_NOT_PRESSED, BUTTON_ORANGE_SQR_PRESSED
	}

	/**
	 * NONE means no transition and the strips are not drawn; CLOSING grows the strips until they
	 * cover the screen; OPENING shrinks them back after the swap.
	 */
	private static enum BlackScreenMode {
		NONE, CLOSING, OPENING
	}

	public static enum TimeCircleType {
		TIME_CIRCLE_0, TIME_CIRCLE_1, TIME_CIRCLE_2, TIME_CIRCLE_3, TIME_CIRCLE_4, TIME_CIRCLE_5, TIME_CIRCLE_6, TIME_CIRCLE_7, TIME_CIRCLE_8
	}
	
	public static enum TextType {
		RETRY_WHITE_TEXT, MENU_WHITE_TEXT, RETRY_BLACK_TEXT, MENU_BLACK_TEXT, CONTINUE_TEXT, TUTORIAL_TEXT, SHARE_TEXT, RATE_TEXT, ENDLESS_TEXT, TIMED_TEXT, HIGHSCORES_TEXT, CREATED_BY_TEXT
	}
	// --------------------STATIC
	// VARIABLES-------------------------------------------------------

	private static Bitmap[][] numberBitmapsArr = new Bitmap[NumberColor
			.values().length][NumberImage.values().length];
	/**
	 * Each static array is indexed by the ordinal of its enum and sized from it. loadImages fills
	 * the arrays; slots stay null before that, after destroyImages, and for any constant never
	 * cut.
	 */
	private static Bitmap[] titleTextBitmaps = new Bitmap[TitleText.values().length];
	private static Bitmap[] buttonBitmaps = new Bitmap[ButtonImage.values().length];
	private static Bitmap[] menuIconBitmaps = new Bitmap[MenuIconType.values().length];
	private static Bitmap[] textBitmaps = new Bitmap[TextType.values().length];

	private static Bitmap[] timeCircleBitmaps = new Bitmap[TimeCircleType
			.values().length];
	private static Bitmap[] timeCircleOrangeBitmaps = new Bitmap[TimeCircleType
			.values().length];

	/**
	 * Both values are multiplied by Sprite.SCALE where used: BLACK_SCREEN_SPEED is the height each
	 * strip gains or loses per update, and MIN_BLACK_SCREEN_HEIGHT is the resting strip height.
	 */
	private static final float BLACK_SCREEN_SPEED = 10F,
			MIN_BLACK_SCREEN_HEIGHT = 5F;

	// --------------------------------------------------------------------------------

	// ----------------------NON STATIC FIELD VARIABLES-------------------------------------------

	private MenuType blackScreenMenuToSwapTo = null;
	private BlackScreenMode curBlackScreenMode = BlackScreenMode.NONE;

	/**
	 * Index 0 is the strip anchored to the top edge, index 1 the one anchored to the bottom edge;
	 * every resize recenters them so they keep touching their edges.
	 */
	private Sprite[] blackScreenSprites = new Sprite[2]; // drawn when animating
															// menu changes

	private Menu[] menus = new Menu[MenuType.values().length];

	private Menu curMenu = null;
	/**
	 * Type that was current before the most recent completed swap; setToLastMenuType returns to
	 * it.
	 */
	private MenuType lastMenuType = null;
	private MenuType curMenuType;
	private TopBar topBar;
    private TutorialMenu tutorialMenu;

	// ---------------------------------------------------------------------------------

	// ------------------------SINGLETON
	// UTILITY------------------------------------------------------

	private static MenuHandler instance = null;

	/**
	 * Throws if a handler already exists, so destroy must run before loading again. The
	 * constructor reads the screen size from MainThread and the BLACK bitmap from Images, so those
	 * must be available first.
	 */
	public static void load() {
		if (instance != null)
			throw new RuntimeException();

		instance = new MenuHandler();
	}

	/**
	 * Throws before load and after destroy, so callers cannot get a stale or missing handler
	 * silently.
	 */
	public static MenuHandler get() {
		if (instance == null) {
			throw new RuntimeException();
		}
		return instance;
	}

	/**
	 * Releases ButtonCallbacks and drops the singleton so load can run again; the static bitmaps
	 * are untouched and need destroyImages separately.
	 */
	public void destroy() {
		ButtonCallbacks.get().destroy();
		instance = null;
	}

	// -----------------------------------------------------------------------------

	// ----------------------------------NON STATIC
	// METHODS------------------------------------------------
	private MenuHandler() {
		// ButtonCallbacks is loaded before any menu is built. topBar is created first because the
		// game over, times up and pause menus receive it, and startClock at the end calls into it.
		Log.d("csl", "loading MenuHandler...");
		ButtonCallbacks.load();

		topBar = new TopBar();
		menus[MenuType.GAME_MENU.ordinal()] = new GameMenu();
		menus[MenuType.NEW_GAME_MENU.ordinal()] = new NewGameMenu(
				MenuType.NEW_GAME_MENU);
		menus[MenuType.NEW_GAME_TIMED_MENU.ordinal()] = new NewGameTimedMenu();
		menus[MenuType.NEW_GAME_ENDLESS_MENU.ordinal()] = new NewGameEndlessMenu();
        tutorialMenu = new TutorialMenu();
		menus[MenuType.TUTORIAL_MENU.ordinal()] = tutorialMenu;
		menus[MenuType.START_MENU.ordinal()] = new StartMenu();
		menus[MenuType.GAME_OVER_MENU.ordinal()] = new GameOverMenu(topBar);
		menus[MenuType.TIMES_UP_MENU.ordinal()] = new TimesUpMenu(topBar);
		menus[MenuType.PAUSE_MENU.ordinal()] = new PauseMenu(topBar);
		startClock();

		loadBlackScreenSprites();
	}

	/**
	 * Both strips span the full width, centered at half the screen width, and start at the minimum
	 * height. Setting the center to half the height keeps each strip flush with its edge; the
	 * bottom strip's center is measured up from the screen height.
	 */
	private void loadBlackScreenSprites() {
		Bitmap blackBitmap = Images.get().getBitmap(Images.ImageName.BLACK);
		float screenWidth = MainThread.getScreenWidth();
		float screenHeight = MainThread.getScreenHeight();
		blackScreenSprites[0] = new Sprite(blackBitmap, screenWidth / 2F, 0F,
				1F, 1F);
		blackScreenSprites[0].setWidth(screenWidth);
		blackScreenSprites[0].setHeight(MIN_BLACK_SCREEN_HEIGHT * Sprite.SCALE);
		blackScreenSprites[0].setCenterY(blackScreenSprites[0].getHeight() / 2F);

		blackScreenSprites[1] = new Sprite(blackBitmap, screenWidth / 2F, 0F,
				1F, 1F);
		blackScreenSprites[1].setWidth(screenWidth);
		blackScreenSprites[1].setHeight(blackScreenSprites[0].getHeight());
		blackScreenSprites[1].setCenterY(screenHeight
				- blackScreenSprites[0].getHeight() / 2f);
	}

	public TopBar getTopBar() {
		return topBar;
	}

	/**
	 * Static and independent of the singleton. inScaled = false decodes each sheet at its stored
	 * pixel size, so the fixed cut rectangles line up whatever the screen density. TextCreator and
	 * TutorialMenu load their own images first. The decoded sheets are used only as sources for
	 * the cuts.
	 */
	public static void loadImages(MainPanel mp) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		TextCreator.loadImages(mp);
		TutorialMenu.loadImages(mp);

		Bitmap buttonsImage = BitmapFactory.decodeResource(mp.getResources(),
				R.drawable.buttons, options);

		Bitmap otherButtonsImage = BitmapFactory.decodeResource(
				mp.getResources(), R.drawable.buttons_1, options);

		Bitmap timeCircleImages = BitmapFactory.decodeResource(
				mp.getResources(), R.drawable.time_circles, options);

		Bitmap timeCircleOrangeImages = BitmapFactory.decodeResource(
				mp.getResources(), R.drawable.time_circles_orange, options);

		Bitmap textImage = BitmapFactory.decodeResource(mp.getResources(),
				R.drawable.small_font, options);

		loadButtonsImages(buttonsImage, otherButtonsImage);
		loadTextImages(textImage);

		Bitmap numbers = BitmapFactory.decodeResource(mp.getResources(),
				R.drawable.numbers, options);
		loadNumberImages(numberBitmapsArr[NumberColor.WHITE.ordinal()],
				numbers, 0);
		loadNumberImages(numberBitmapsArr[NumberColor.YELLOW.ordinal()],
				numbers, 32);
		loadNumberImages(numberBitmapsArr[NumberColor.GREEN.ordinal()],
				numbers, 64);
		loadNumberImages(numberBitmapsArr[NumberColor.BLUE.ordinal()], numbers,
				96);

		loadTimeCircles(timeCircleImages, 0, timeCircleBitmaps);
		loadTimeCircles(timeCircleOrangeImages, 0, timeCircleOrangeBitmaps);

		loadTitleTexts(mp, options);

	}

	/**
	 * startHeight is added to the same coordinate of every cut, so the four calls with 0, 32, 64
	 * and 96 take four coloured copies of one layout from a single sheet. Digits are cut from 1
	 * through 9 with 0 last; the x, plus and minus symbols come from a second row at startHeight +
	 * 16.
	 */
	private static void loadNumberImages(Bitmap[] numberBitmaps,
			Bitmap mainNumbers, int startHeight) {
		Images images = Images.get();

		numberBitmaps[NumberImage.N_1.ordinal()] = images.cutBitmap(
				mainNumbers, 0, startHeight + 0, 7, 15);
		numberBitmaps[NumberImage.N_2.ordinal()] = images.cutBitmap(mainNumbers,
				7, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_3.ordinal()] = images.cutBitmap(mainNumbers,
				20, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_4.ordinal()] = images.cutBitmap(mainNumbers,
				33, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_5.ordinal()] = images.cutBitmap(mainNumbers,
				46, startHeight + 0, 12, 15);
		numberBitmaps[NumberImage.N_6.ordinal()] = images.cutBitmap(mainNumbers,
				58, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_7.ordinal()] = images.cutBitmap(mainNumbers,
				71, startHeight + 0, 14, 15);
		numberBitmaps[NumberImage.N_8.ordinal()] = images.cutBitmap(mainNumbers,
				85, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_9.ordinal()] = images.cutBitmap(mainNumbers,
				98, startHeight + 0, 13, 15);
		numberBitmaps[NumberImage.N_0.ordinal()] = images.cutBitmap(mainNumbers,
				111, startHeight + 0, 12, 15);

		numberBitmaps[NumberImage.N_X.ordinal()] = images.cutBitmap(mainNumbers,
				0, startHeight + 16, 9, 9);
		numberBitmaps[NumberImage.N_PLUS.ordinal()] = images.cutBitmap(
				mainNumbers, 9, startHeight + 16, 9, 9);
		numberBitmaps[NumberImage.N_MINUS.ordinal()] = images.cutBitmap(
				mainNumbers, 18, startHeight + 16, 9, 5);
	}

	/**
	 * Fills both buttonBitmaps and menuIconBitmaps. Every cut comes from the first sheet except
	 * TUTORIAL_BOARD, which comes from the second.
	 */
	private static void loadButtonsImages(Bitmap buttons, Bitmap buttons1) {
		Images images = Images.get();
		buttonBitmaps[ButtonImage.BUTTON_NOT_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 0, 91, 48, 16);

		buttonBitmaps[ButtonImage.BUTTON_PRESSED.ordinal()] = images.cutBitmap(
				buttons, 48, 91, 48, 16);
		buttonBitmaps[ButtonImage.PAUSE_NOT_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 80, 32, 18, 18);
		buttonBitmaps[ButtonImage.PAUSE_PRESSED.ordinal()] = images.cutBitmap(
				buttons, 80, 50, 18, 18);
		buttonBitmaps[ButtonImage.BUTTON_SQUARE_NOT_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 0, 0, 34, 32);

		buttonBitmaps[ButtonImage.BUTTON_SQUARE_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 34, 0, 34, 32);

		buttonBitmaps[ButtonImage.BUTTON_RED_NOT_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 0, 75, 48, 16);
		buttonBitmaps[ButtonImage.BUTTON_RED_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 48, 75, 48, 16);

		buttonBitmaps[ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 0, 107, 20, 21);
		buttonBitmaps[ButtonImage.BUTTON_ORANGE_SQR_PRESSED.ordinal()] = images
				.cutBitmap(buttons, 20, 107, 20, 21);

		menuIconBitmaps[MenuIconType.SCORE_BOARD.ordinal()] = images
				.cutBitmap(buttons, 0, 32, 80, 43);
		menuIconBitmaps[MenuIconType.SOUND_ON_SYMBOL.ordinal()] = images
				.cutBitmap(buttons, 40, 107, 14, 13);
		menuIconBitmaps[MenuIconType.SOUND_OFF_SYMBOL_1.ordinal()] = images
				.cutBitmap(buttons, 56, 107, 14, 14);
		menuIconBitmaps[MenuIconType.SOUND_OFF_SYMBOL_2.ordinal()] = images
				.cutBitmap(buttons, 72, 107, 16, 13);
		menuIconBitmaps[MenuIconType.NEW_MAX_SCORE.ordinal()] = images
				.cutBitmap(buttons, 80, 16, 23, 7);

		menuIconBitmaps[MenuIconType.ENDLESS_SYMBOL.ordinal()] = images
				.cutBitmap(buttons, 80, 0, 28, 16);
		menuIconBitmaps[MenuIconType.TIME_FLASK_SYMBOL.ordinal()] = images
				.cutBitmap(buttons, 112, 0, 15, 22);

        menuIconBitmaps[MenuIconType.TUTORIAL_BOARD.ordinal()] = images
                .cutBitmap(buttons1, 0, 0, 113, 43);

	}

	/**
	 * HIGHSCORES_TEXT gets no cut here, so its slot stays null and getTextImage returns null for
	 * it.
	 */
	private static void loadTextImages(Bitmap text) {
		Images images = Images.get();
		textBitmaps[TextType.TIMED_TEXT.ordinal()] = images.cutBitmap(text, 0,
				43, 21, 6);
		textBitmaps[TextType.ENDLESS_TEXT.ordinal()] = images.cutBitmap(text,
				0, 50, 34, 6);
		textBitmaps[TextType.CREATED_BY_TEXT.ordinal()] = images.cutBitmap(
				text, 0, 57, 86, 9);
		textBitmaps[TextType.TUTORIAL_TEXT.ordinal()] = images.cutBitmap(text,
				0, 66, 33, 5);
		textBitmaps[TextType.RATE_TEXT.ordinal()] = images.cutBitmap(text, 0,
				73, 18, 5);
		textBitmaps[TextType.RETRY_WHITE_TEXT.ordinal()] = images.cutBitmap(
				text, 48, 76, 23, 5);
		textBitmaps[TextType.MENU_WHITE_TEXT.ordinal()] = images.cutBitmap(
				text, 48, 86, 20, 5);
		textBitmaps[TextType.CONTINUE_TEXT.ordinal()] = images.cutBitmap(text,
				87, 70, 35, 6);
		textBitmaps[TextType.RETRY_BLACK_TEXT.ordinal()] = images.cutBitmap(
				text, 87, 76, 23, 6);
		textBitmaps[TextType.MENU_BLACK_TEXT.ordinal()] = images.cutBitmap(text,
				87, 86, 20, 6);
		textBitmaps[TextType.SHARE_TEXT.ordinal()] = images.cutBitmap(text, 48,
				92, 24, 5);
	}

	/**
	 * The parameter shadows the static field of the same name, so each call fills whichever array
	 * it is given. The nine 18-pixel cells sit on a 32-pixel grid, four per row, with the ninth
	 * starting a third row; both callers pass 0 as startHeight.
	 */
	private static void loadTimeCircles(Bitmap image, int startHeight,
			Bitmap[] timeCircleBitmaps) {
		Images images = Images.get();

		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_0.ordinal()] = images
				.cutBitmap(image, 0, startHeight + 0, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_1.ordinal()] = images
				.cutBitmap(image, 32, startHeight + 0, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_2.ordinal()] = images
				.cutBitmap(image, 64, startHeight + 0, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_3.ordinal()] = images
				.cutBitmap(image, 96, startHeight + 0, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_4.ordinal()] = images
				.cutBitmap(image, 0, startHeight + 32, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_5.ordinal()] = images
				.cutBitmap(image, 32, startHeight + 32, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_6.ordinal()] = images
				.cutBitmap(image, 64, startHeight + 32, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_7.ordinal()] = images
				.cutBitmap(image, 96, startHeight + 32, 18, 18);
		timeCircleBitmaps[TimeCircleType.TIME_CIRCLE_8.ordinal()] = images
				.cutBitmap(image, 0, startHeight + 64, 18, 18);
	}

	/**
	 * Decodes two title sheets plus a standalone image. TAP_TO_CONTINUE stores the whole decoded
	 * bitmap instead of a cut.
	 */
	private static void loadTitleTexts(MainPanel mp,
			BitmapFactory.Options options) {
		Images images = Images.get();

		Bitmap titleImage = BitmapFactory.decodeResource(mp.getResources(),
				R.drawable.titles, options);

		titleTextBitmaps[TitleText.ONE_SLICE_TEXT.ordinal()] = images
				.cutBitmap(titleImage, 0, 0, 68, 15);
		titleTextBitmaps[TitleText.EATEN_4.ordinal()] = images.cutBitmap(
				titleImage, 0, 16, 81, 15);
		titleTextBitmaps[TitleText.MINUS_LIFE.ordinal()] = images.cutBitmap(
				titleImage, 0, 32, 59, 15);
		titleTextBitmaps[TitleText.GAME_OVER.ordinal()] = images.cutBitmap(
				titleImage, 0, 48, 98, 15);
		titleTextBitmaps[TitleText.CAKE_SLICE.ordinal()] = images.cutBitmap(
				titleImage, 0, 64, 96, 17);

		titleTextBitmaps[TitleText.PAUSE.ordinal()] = images.cutBitmap(
				titleImage, 0, 81, 55, 15);

        titleTextBitmaps[TitleText.TIMES_UP.ordinal()] = images.cutBitmap(
                titleImage, 0, 96, 88, 15);

        Bitmap title1Image = BitmapFactory.decodeResource(mp.getResources(),
                R.drawable.titles_1, options);

        titleTextBitmaps[TitleText.PLUS_LIFE.ordinal()] = images.cutBitmap(
				title1Image, 0, 0, 59, 15);
        titleTextBitmaps[TitleText.FREEZE.ordinal()] = images.cutBitmap(
				title1Image, 0, 16, 64, 15);
        titleTextBitmaps[TitleText.SCORE_MULT_2.ordinal()] = images.cutBitmap(
				title1Image, 0, 32, 85, 15);

        titleTextBitmaps[TitleText.SWIPE.ordinal()] = images.cutBitmap(
				title1Image, 0, 48, 54, 17);

        titleTextBitmaps[TitleText.TUTORIAL.ordinal()] = images.cutBitmap(
				title1Image, 0, 65, 85, 15);

        Bitmap tapToContinue = BitmapFactory.decodeResource(mp.getResources(),
                R.drawable.tap_to_continue, options);

        titleTextBitmaps[TitleText.TAP_TO_CONTINUE.ordinal()] = tapToContinue;
	}

	// --------------------------------------------------------------------------------

	// ------------------------------STATIC
	// GETTERS-----------------------------------------------------

	public static Bitmap getTitleTextImage(TitleText type) {
		// Each getter indexes by ordinal with no check, returning null for slots that were never
		// filled or have been destroyed.
		return titleTextBitmaps[type.ordinal()];
	}

	public static Bitmap getButtonImage(ButtonImage type) {
		return buttonBitmaps[type.ordinal()];
	}

	public static Bitmap getMenuIconImage(MenuIconType type) {
		return menuIconBitmaps[type.ordinal()];
	}

	public static Bitmap getNumberImage(NumberColor numberColor,
			NumberImage numberImageType) {
		return numberBitmapsArr[numberColor.ordinal()][numberImageType
				.ordinal()];
	}

	public static Bitmap getTimeCircleImage(TimeCircleType type) {
		return timeCircleBitmaps[type.ordinal()];
	}

	public static Bitmap getTimeCircleOrangeImage(TimeCircleType type) {
		return timeCircleOrangeBitmaps[type.ordinal()];
	}

	public static Bitmap getTextImage(TextType type) {
		return textBitmaps[type.ordinal()];
	}

	// --------------------------------------------------------------------------------

	public static void destroyImages() {
        // Tutorial images are released first. Each filled slot is recycled and nulled, then each
        // array is replaced by a fresh empty one, so getters return null until loadImages runs
        // again.
        TutorialMenu.destroyImages();

		for (Bitmap[] bitList : numberBitmapsArr) {
			for (int i = 0; i < bitList.length; i++) {
				if (bitList[i] != null && !bitList[i].isRecycled()) {

					bitList[i].recycle();
					bitList[i] = null;
				}
			}

		}
		numberBitmapsArr = new Bitmap[NumberColor.values().length][NumberImage
				.values().length];

		for (int i = 0; i < titleTextBitmaps.length; i++) {
			if (titleTextBitmaps[i] != null) {
				titleTextBitmaps[i].recycle();
				titleTextBitmaps[i] = null;
			}
		}
		titleTextBitmaps = new Bitmap[TitleText.values().length];

		for (int i = 0; i < buttonBitmaps.length; i++) {
			if (buttonBitmaps[i] != null) {
				buttonBitmaps[i].recycle();
				buttonBitmaps[i] = null;
			}
		}
		buttonBitmaps = new Bitmap[ButtonImage.values().length];

		for (int i = 0; i < menuIconBitmaps.length; i++) {
			if (menuIconBitmaps[i] != null) {
				menuIconBitmaps[i].recycle();
				menuIconBitmaps[i] = null;
			}
		}
		menuIconBitmaps = new Bitmap[MenuIconType.values().length];

		for (int i = 0; i < timeCircleBitmaps.length; i++) {
			if (timeCircleBitmaps[i] != null) {
				timeCircleBitmaps[i].recycle();
				timeCircleBitmaps[i] = null;
			}
		}
		timeCircleBitmaps = new Bitmap[TimeCircleType.values().length];

		for (int i = 0; i < timeCircleOrangeBitmaps.length; i++) {
			if (timeCircleOrangeBitmaps[i] != null) {
				timeCircleOrangeBitmaps[i].recycle();
				timeCircleOrangeBitmaps[i] = null;
			}
		}
		timeCircleOrangeBitmaps = new Bitmap[TimeCircleType.values().length];

		for (int i = 0; i < textBitmaps.length; i++) {
			if (textBitmaps[i] != null) {
				textBitmaps[i].recycle();
				textBitmaps[i] = null;
			}
		}
		textBitmaps = new Bitmap[TextType.values().length];
	}

	// e.g. turn 99 into 9 & 9 will be stored in list, return total width
	public static float breakNumberToDigitBitmaps(int number,
			NumberColor color, ArrayList<Bitmap> numberImageList, float scale,
			float offsetX) {
		// Digits are appended least significant first, so 120 adds the images for 0, 2, 1 in that
		// order, and the list is added to, not cleared. Each digit adds (width + offsetX) * scale
		// and one trailing offset is removed: with digits 12, 13 and 7 pixels wide, offsetX 1 and
		// scale 2, (13 + 14 + 8) * 2 = 70, minus 2 gives 68.
		float totalWidth = 0f;

		// Zero is handled separately because the loop below would not run for it. A negative
		// number also skips the loop, adds nothing and returns -offsetX * scale.
		if (number == 0) {
			Bitmap nBit = getNumberImage(color, NumberImage.N_0);
			numberImageList.add(nBit);
			totalWidth += (nBit.getWidth() + offsetX) * scale;
		} else {
			while (number > 0) {
				int digit = number % 10;
				// number % 10 is 0 to 9 for a positive number, which matches the ordinals of N_0
				// to N_9.
				NumberImage imageName = NumberImage.values()[digit];
				Bitmap nBit = getNumberImage(color, imageName);
				totalWidth += (nBit.getWidth() + offsetX) * scale;
				numberImageList.add(nBit);
				number /= 10;
			}
		}

		totalWidth -= offsetX * scale; // get rid of 0 offset, which is at end
										// of total

		return totalWidth;
	}

	/**
	 * Returns true to swap now, or false after starting CLOSING with the target recorded. Only
	 * START_MENU reached from game over, times up or pause, and game or new-game menus reached
	 * from START_MENU, are animated. The check is skipped while OPENING so the swap that
	 * updateBlackScreen requests goes through, and skipped when either type is null, as for the
	 * first menu. Example: PAUSE_MENU to START_MENU records START_MENU and returns false, and
	 * curMenuType stays PAUSE_MENU until the strips meet.
	 */
	private boolean handleBlackScreenSetNewMenu(MenuType newMenuType) {
		boolean swapMenu = true; // indicates whether or not to just swap menu
									// and continue or perform whole rage of
									// animation
		if (curBlackScreenMode != BlackScreenMode.OPENING
				&& newMenuType != null && curMenuType != null) {
			// handleTutorialMenuSwap runs first, so on a first game START_MENU to
			// NEW_GAME_TIMED_MENU arrives here as TUTORIAL_MENU, matches no case and swaps without
			// the curtain.
			switch (newMenuType) {
			case START_MENU:
				switch (curMenuType) {
				case GAME_OVER_MENU:
				case TIMES_UP_MENU:
				case PAUSE_MENU:
					swapMenu = false;
					blackScreenMenuToSwapTo = newMenuType;
					curBlackScreenMode = BlackScreenMode.CLOSING;
					break;
				}
				break;
			case GAME_MENU:
			case NEW_GAME_ENDLESS_MENU:
			case NEW_GAME_TIMED_MENU:
				switch (curMenuType) {
				case START_MENU:
					swapMenu = false;
					blackScreenMenuToSwapTo = newMenuType;
					curBlackScreenMode = BlackScreenMode.CLOSING;
					break;
				}
				break;

			}
		}

		// when no closing animation was started the menu is swapped
		// immediately

		return swapMenu;
	}

	public void updateTopBarOffsetX(float dX) {
		topBar.updateOffsetX(dX);
	}

	// redirect to the tutorial menu when a new game is started for the first
	// time
	private MenuType handleTutorialMenuSwap(MenuType newMenuType) {
		// Only swaps away from START_MENU are changed. The tutorial is told which menu to set when
		// it finishes: the requested new-game menu on a first game, or START_MENU when the
		// tutorial is opened directly. Every other request is returned unchanged.
		if (curMenuType != null) {
			switch (curMenuType) {
			case START_MENU:
				
				switch(newMenuType) {
				case NEW_GAME_ENDLESS_MENU:
				case NEW_GAME_TIMED_MENU:
					if (SavedFileHandler.get().isFirstGame()) {
						tutorialMenu.setLastMenuToSet(newMenuType);
						newMenuType = MenuType.TUTORIAL_MENU;
					}
					break;
					
				case TUTORIAL_MENU:
					tutorialMenu.setLastMenuToSet(MenuType.START_MENU);
					break;
				}

				break;
			}
		}

		return newMenuType;
	}

	/**
	 * After an animated PAUSE_MENU to START_MENU swap, lastMenuType is PAUSE_MENU, because
	 * curMenuType does not change until the strips meet.
	 */
	public void setToLastMenuType() {
		setCurMenu(lastMenuType);
	}

	public void setCurMenu(MenuType newMenuType) {
		if (curMenuType != newMenuType) { // otherwise don't even check, why set
											// same
			newMenuType = handleTutorialMenuSwap(newMenuType);
			boolean swapMenu = handleBlackScreenSetNewMenu(newMenuType);
			// The old menu's handlePostSwap runs before the fields change and the new menu's
			// handleSwap after them. A type with no menu in the array leaves curMenu null, so both
			// hooks are skipped for it.
			if (swapMenu) {
				Menu nMenu = null;

				if (curMenu != null) {
					curMenu.handlePostSwap();
				}

				nMenu = menus[newMenuType.ordinal()];
				lastMenuType = curMenuType;
				curMenuType = newMenuType;
				curMenu = nMenu;

				if (curMenu != null) {
					curMenu.handleSwap();
				}
			}

		}
	}

	/**
	 * Resets the top bar before the current menu.
	 */
	public void initLoopStart() {

		topBar.initLoopStart();
		if (curMenu != null) {
			curMenu.initLoopStart();
		}
	}

	/**
	 * These methods forward to the shared TopBar, the same instance given to the game over, times
	 * up and pause menus.
	 */
	public void setTimedMode() {
		topBar.setTimedMode();
	}

	public void setEndlessMode() {
		topBar.setEndlessMode();
	}

	public void startClock() {
		topBar.startClock();
	}

	public void initLife() {
		topBar.initLife();
	}

	/**
	 * Returns TopBar's result unchanged.
	 */
	public boolean reduceLife() {
		return topBar.reduceLife();
	}

	public void addLife() {
		topBar.addLife();
	}

	public void addNewPowerUp(PowerUpInfos.PowerUpInfo powerUpInfo) {
		topBar.addNewPowerUp(powerUpInfo);
	}

	/**
	 * Example with screen height 800 and Sprite.SCALE 2: strips start at 10 and each grows by 20
	 * per update, so their sum, 20 + 40n, first reaches 800 after 20 updates. Both are then reset
	 * to 400, and each shrinks by 20 until it is at most 10, which takes another 20 updates.
	 */
	private void updateBlackScreen() {

		if (curBlackScreenMode != null
				&& curBlackScreenMode != BlackScreenMode.NONE) {
			float screenHeight = MainThread.getScreenHeight();
			float curHeight;

			switch (curBlackScreenMode) {
			case CLOSING:
				blackScreenSprites[0].setHeight(blackScreenSprites[0]
						.getHeight() + BLACK_SCREEN_SPEED * Sprite.SCALE);
				blackScreenSprites[0].setCenterY(blackScreenSprites[0]
						.getHeight() / 2F);

				blackScreenSprites[1].setHeight(blackScreenSprites[1]
						.getHeight() + BLACK_SCREEN_SPEED * Sprite.SCALE);
				blackScreenSprites[1].setCenterY(screenHeight
						- (blackScreenSprites[1].getHeight() / 2F));

				curHeight = blackScreenSprites[0].getHeight()
						+ blackScreenSprites[1].getHeight();

				if (curHeight >= screenHeight) {
					// OPENING is set before setCurMenu so handleBlackScreenSetNewMenu swaps
					// immediately instead of starting another close for the same target.
					curBlackScreenMode = BlackScreenMode.OPENING;
					setCurMenu(blackScreenMenuToSwapTo);
					blackScreenMenuToSwapTo = null;
					// Each strip is reset to exactly half the screen, centered at a quarter and
					// three quarters of its height, so they meet in the middle however far the
					// last step overshot.
					blackScreenSprites[0].setHeight(screenHeight / 2f);
					blackScreenSprites[0].setCenterY(0.25f * screenHeight);
					blackScreenSprites[1].setHeight(screenHeight / 2f);
					blackScreenSprites[1].setCenterY(0.75f * screenHeight);
				}
				break;
			case OPENING:
				blackScreenSprites[0].setHeight(blackScreenSprites[0]
						.getHeight() - BLACK_SCREEN_SPEED * Sprite.SCALE);
				blackScreenSprites[0].setCenterY(blackScreenSprites[0]
						.getHeight() / 2F);

				blackScreenSprites[1].setHeight(blackScreenSprites[1]
						.getHeight() - BLACK_SCREEN_SPEED * Sprite.SCALE);
				blackScreenSprites[1].setCenterY(screenHeight
						- (blackScreenSprites[1].getHeight() / 2F));

				curHeight = blackScreenSprites[0].getHeight(); // only the top part is checked, both shrink by the same amount
				// Snapping back to the minimum height leaves the strips in the same state
				// loadBlackScreenSprites creates, so the next CLOSING starts from there.
				if (curHeight <= MIN_BLACK_SCREEN_HEIGHT * Sprite.SCALE) {
					curBlackScreenMode = BlackScreenMode.NONE;
					blackScreenSprites[0].setHeight(MIN_BLACK_SCREEN_HEIGHT
							* Sprite.SCALE);
					blackScreenSprites[0].setCenterY(blackScreenSprites[0]
							.getHeight() / 2F);

					blackScreenSprites[1].setHeight(MIN_BLACK_SCREEN_HEIGHT
							* Sprite.SCALE);
					blackScreenSprites[1].setCenterY(screenHeight
							- (blackScreenSprites[1].getHeight() / 2F));
				}
				break;
			}

		}

	}

	/**
	 * The top bar updates every frame, while the black screen advances only when there is a
	 * current menu.
	 */
	public void update() {
		topBar.update();
		if (curMenu != null) {
			curMenu.update();
			updateBlackScreen();
		}
	}

	/**
	 * The top bar is skipped while Logic reports the game hidden. The strips are drawn after the
	 * menu so they cover it, and only while a transition is running.
	 */
	public void draw(Canvas canvas) {

		if (!Logic.get().isHideGame())
			topBar.draw(canvas);

		if (curMenu != null) {
			curMenu.draw(canvas);

			if (curBlackScreenMode != null
					&& curBlackScreenMode != BlackScreenMode.NONE) {
				for (Sprite s : blackScreenSprites) {
					s.draw(canvas);
				}
			}
		}

	}

}
