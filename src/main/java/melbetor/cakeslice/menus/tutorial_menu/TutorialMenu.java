/*
 * Shows a four-step tutorial screen, where each step has a caption drawn on a board plus a short
 * looping series of gameplay pictures. The static loadImages must fill the picture arrays before a
 * TutorialMenu is built, because the constructor and loadPacks read those arrays. The constructor
 * lays out the title, board, animated "tap to continue" text and picture area, then shows the
 * first step. Each tap moves to the next step; after the last step the menu stored by
 * setLastMenuToSet is made current. handleSwap restarts the sequence at the first step each time
 * the menu is entered.
 */
package melbetor.cakeslice.menus.tutorial_menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.R;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.Menu;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.title.TextCreator;
import melbetor.cakeslice.menus.title.TitleAnim;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.sound.SoundHandler;

public class TutorialMenu extends Menu {
	
	private static final int SIDE_SPACE = 20;

	/**
	 * Picture frames for the four steps, with 5 frames in the first step and 4 in each other step;
	 * a step's frames cycle in array order.
	 */
	private static Bitmap[] tutorialImages1 = new Bitmap[5];
	private static Bitmap[] tutorialImages2 = new Bitmap[4];
	private static Bitmap[] tutorialImages3 = new Bitmap[4];
	private static Bitmap[] tutorialImages4 = new Bitmap[4];
	
	/**
	 * The four scales stay -1 until assigned elsewhere; the constructor reads them when it sizes
	 * the sprites.
	 */
	public static float TUTORIAL_IMAGE_SCALE = -1;
	public static float BOARD_SCALE = -1;
	public static float TITLE_SCALE = -1;
	public static float BOTTOM_TITLE_SCALE = -1;
	
	public static void loadImages(MainPanel mainPanel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps the decoded pixel size equal to the resource, so the scale
        // factors alone decide the drawn size.
        options.inScaled = false;

        
        tutorialImages1[0] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_1_1, options);
        tutorialImages1[1] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_1_2, options);
        tutorialImages1[2] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_1_3, options);
        tutorialImages1[3] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_1_4, options);
        tutorialImages1[4] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_1_5, options);
        
        tutorialImages2[0] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_2_1, options);
        tutorialImages2[1] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_2_2, options);
        tutorialImages2[2] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_2_3, options);
        tutorialImages2[3] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_2_4, options);

        tutorialImages3[0] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_3_1, options);
        tutorialImages3[1] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_3_2, options);
        tutorialImages3[2] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_3_3, options);
        tutorialImages3[3] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_3_4, options);


        tutorialImages4[0] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_4_1, options);
        tutorialImages4[1] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_4_2, options);
        tutorialImages4[2] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_4_3, options);
        tutorialImages4[3] = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.tutorial_4_4, options);
    }
	
	public static void destroyImages() {
		for (Bitmap tutorialImage : tutorialImages1) {
			if (tutorialImage != null && !tutorialImage.isRecycled())
				tutorialImage.recycle();
		}
		// Each array is swapped for an empty one of the same length, so later null checks see no
		// stale recycled bitmaps.
		tutorialImages1 = new Bitmap[5];
		
		for (Bitmap tutorialImage : tutorialImages2) {
			if (tutorialImage != null && !tutorialImage.isRecycled())
				tutorialImage.recycle();
		}
		tutorialImages2 = new Bitmap[4];

		for (Bitmap tutorialImage : tutorialImages3) {
			if (tutorialImage != null && !tutorialImage.isRecycled())
				tutorialImage.recycle();
		}
		tutorialImages3 = new Bitmap[4];
		
		for (Bitmap tutorialImage : tutorialImages4) {
			if (tutorialImage != null && !tutorialImage.isRecycled())
				tutorialImage.recycle();
		}
		tutorialImages4 = new Bitmap[4];
	}
	
    private final float TITLE_TOP_SPACE_PRC = 0.05f;
    private final float BOARD_TITLE_Y_SPACE_PRC = 0.05f;
    private final float BOTTOM_TAP_TO_CONTINUE_SPACE_PERCENT = 0.05f;
    /**
     * Seconds between frames within a step.
     */
    private final float IMAGE_SKIP_TIMEOUT = 0.3f;

    private final int TEXT_X_CHAR_SPACE = 1;
    private final int TEXT_X_SPACE = 3;
    private final int TEXT_Y_SPACE = 3;
    
    private Sprite topTitleSprite;
    private Sprite boardSprite;
    private Sprite tapToContinueTitle;
    
    private TitleAnim tapToContAnim;

    private Sprite curGameSprite;
    private Sprite textSprite;

    private Timer imageSkipTimer = new Timer();

    private TutorialPack[] packs = new TutorialPack[4];
    private int curPackInd = -1;
    private int gameImageInd = 0;
    private MenuHandler.MenuType lastMenuType = null;

    public TutorialMenu() {

        super(MenuHandler.MenuType.TUTORIAL_MENU, 1.0f, 1.0f);

        loadPacks();

        float width = MainThread.getScreenWidth();
        float height = MainThread.getScreenHeight();

        Bitmap titleImage = MenuHandler.getTitleTextImage(MenuHandler.TitleText.TUTORIAL);
        topTitleSprite = this.addCenterSprite(titleImage, width / 2.0f, TITLE_TOP_SPACE_PRC * height, TITLE_SCALE, TITLE_SCALE);
        // The sprite is placed by its center, so moving it down half its height puts its top edge
        // at 5% of the screen height. With height 1000 and title height 80, the center goes from
        // 50 to 90.
        topTitleSprite.setCenterY(topTitleSprite.getCenterY() + topTitleSprite.getHeight() / 2.0f);

        Bitmap boardImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.TUTORIAL_BOARD);
        // The board's top edge sits 5% of the screen height below the title's bottom edge. In the
        // example above, the title bottom is at 130, so the board top is at 180.
        boardSprite = this.addCenterSprite(boardImage, width / 2.0f, topTitleSprite.getCenterY() + topTitleSprite.getHeight() / 2.0f + BOARD_TITLE_Y_SPACE_PRC * height, BOARD_SCALE, BOARD_SCALE);
        boardSprite.setCenterY(boardSprite.getCenterY() + boardSprite.getHeight() / 2.0f);

        Bitmap bottomTitleImage = MenuHandler.getTitleTextImage(MenuHandler.TitleText.TAP_TO_CONTINUE);
        tapToContinueTitle = this.addCenterSprite(bottomTitleImage, width / 2.0f, height - BOTTOM_TAP_TO_CONTINUE_SPACE_PERCENT * height, BOTTOM_TITLE_SCALE, BOTTOM_TITLE_SCALE);
        // Raising the sprite by half its height puts its bottom edge 5% above the screen bottom.
        tapToContinueTitle.setCenterY(tapToContinueTitle.getCenterY() - tapToContinueTitle.getHeight() * 0.5f);
        tapToContAnim = new TitleAnim(tapToContinueTitle);

        float gameImageStartY = boardSprite.getCenterY() + boardSprite.getHeight() / 2.0f;
        float gameImageEndY = tapToContinueTitle.getCenterY() - tapToContinueTitle.getHeight() / 2.0f;
        // The picture is centered halfway between the board's bottom edge and the top edge of the
        // "tap to continue" text.
        curGameSprite = this.addCenterSprite(tutorialImages1[0], width / 2.0f, gameImageStartY + (gameImageEndY - gameImageStartY) / 2.0f, TUTORIAL_IMAGE_SCALE, TUTORIAL_IMAGE_SCALE);

        // tutorialImages1[0] only fills the slot here; setNextPack swaps in the caption bitmap and
        // centers it on the board.
        textSprite = this.addCenterSprite(tutorialImages1[0], width / 2.0f, 0.0f, BOARD_SCALE, BOARD_SCALE);

        imageSkipTimer.setTotalSeconds(IMAGE_SKIP_TIMEOUT);

        setNextPack();
    }

    public void setLastMenuToSet(MenuHandler.MenuType menuType) {
        lastMenuType = menuType;
    }

    @Override
    public void initLoopStart() {

        // Passes the loop-start call on to the frame timer so that its timing starts with the menu
        // loop.
        imageSkipTimer.initLoopStart();
    }

    private void loadPacks() {
        // Each pack keeps the static array object itself, not a copy, so it shows whatever bitmaps
        // that array holds when it is drawn.
        packs[0] = new TutorialPack(
                loadTextBitmap("SLICE THE CAKE BY CUTTING AREAS WITHOUT ENEMIES"),
                tutorialImages1);
        packs[1] = new TutorialPack(
                loadTextBitmap("AVOID SLICING 2 AREAS WITH ENEMIES"),
                tutorialImages2);
        packs[2] = new TutorialPack(
                loadTextBitmap("AVOID INTERSECTING WITH ENEMIES"),
                tutorialImages3);
        packs[3] = new TutorialPack(
                loadTextBitmap("COLLECT FRUITS FOR SCORE AND POWER UPS"),
                tutorialImages4);
    }

    private void setNextPack() {
        // With 4 packs, index 3 is the last step; a tap there leaves the menu instead of going on.
        // Starting from -1, the first call shows pack 0.
        if (curPackInd >= packs.length - 1) {
            // tutorial is finished
            MenuHandler.get().setCurMenu(lastMenuType);
            // Clearing the return target means each visit needs setLastMenuToSet to be called
            // again.
            lastMenuType = null;
            SoundHandler.get().startSound(SoundHandler.SoundType.CLICK, SoundHandler.MAX_VOLUME);
        }
        else {
            curPackInd++;
            curGameSprite.setImage(packs[curPackInd].images[0]);
            textSprite.setImage(packs[curPackInd].titleImage);
            textSprite.setCenterY(boardSprite.getCenterY());
            imageSkipTimer.startClock();
            // The frame index and timer restart so that every step begins on its first picture
            // with a full 0.3-second wait.
            gameImageInd = 0;

            // Pack 0 is shown without a tap (from the constructor or from handleSwap), so only
            // later steps play the click.
            if (curPackInd > 0) {
                SoundHandler.get().startSound(SoundHandler.SoundType.CLICK, SoundHandler.MAX_VOLUME);
            }
        }
    }

    private Bitmap loadTextBitmap(String title) {
        Bitmap boardImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.TUTORIAL_BOARD);
        // The caption is rendered once per pack in BLACK_SHINE, using the board image width less 8
        // along with the spacing constants.
        return TextCreator.createCenterTextBitmap(title,
                TextCreator.TextColor.BLACK_SHINE,
                TEXT_Y_SPACE, boardImage.getWidth() - 8,
                TEXT_X_CHAR_SPACE, TEXT_X_SPACE);
    }

    @Override
    public void localUpdate() {

        // A tap (DOWN_AFTER_UP) only changes the step; frame cycling and the text animation are
        // skipped for that update.
        if (Logic.get().getCurTouchAction() == Logic.TouchType.DOWN_AFTER_UP) {
            setNextPack();
        }
        else {
            boolean justDone = imageSkipTimer.update();
            if (justDone) {
                imageSkipTimer.startClock();
                // Wraps around the frame list. In the first pack of 5 frames, index 4 becomes
                // (4+1)%5 = 0.
                gameImageInd = (gameImageInd + 1) % packs[curPackInd].images.length;
                curGameSprite.setImage(packs[curPackInd].images[gameImageInd]);
            }

            tapToContAnim.update();
        }
    }

    @Override
    public void handleSwap() {
        TopBar topBar = MenuHandler.get().getTopBar();
        // While the tutorial is showing, the top-bar buttons and the cake are hidden and game
        // logic updates are paused.
        topBar.setTopButtonsDraw(false);
        Logic.get().setHideCake(true);
        Logic.get().setDoUpdates(false);

        // Going back to -1 makes the setNextPack call below show pack 0 with no click sound.
        curPackInd = -1;
        setNextPack();
    }

    @Override
    public void handlePostSwap() {

    }

    /**
     * Joins a step's caption bitmap to the frames that cycle under it.
     */
    private static class TutorialPack {

        public final Bitmap titleImage;
        public final Bitmap[] images;

        public TutorialPack(Bitmap titleImage, Bitmap[] images) {
            this.titleImage = titleImage;
            this.images = images;
        }
    }
}
