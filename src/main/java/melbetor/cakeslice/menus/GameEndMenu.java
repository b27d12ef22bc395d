/*
 * Shows the end-of-round screen: the round's score, the best saved score for the current mode, a
 * badge when that best is beaten, retry, share and start-menu buttons, and a sound toggle. The
 * constructor lays out each sprite at its resting spot and stores those positions. It then moves
 * the title, board, buttons and numbers to start positions. handleSwap resets them there, freezes
 * game updates and arms a countdown. Each localUpdate call then runs one animation step until the
 * countdown reaches zero. At that point it settles the score, snaps everything to rest and stops
 * its own updates.
 */
package melbetor.cakeslice.menus;

import android.graphics.Bitmap;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainActivity;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.button.Button;
import melbetor.cakeslice.menus.button.ButtonCallbacks;
import melbetor.cakeslice.menus.button.SoundButton;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.saved.SavedFileHandler;
import melbetor.cakeslice.sound.SoundHandler;

public class GameEndMenu extends Menu {

    /**
     * Gap, in unscaled units, between the right edge of the best-score number and the new-best
     * badge.
     */
    private static final float NEW_SCORE_SPACE = 2f;
    public static float SCORE_SCALE = -1f;
    /**
     * Distance, in unscaled units, that the title starts above and the score block starts below
     * its resting spot; it also sets the per-call step in localUpdate.
     */
    private static float START_ADDITION = 30f;

    /**
     * Length of the entry countdown. With 15, counters 15 down to 7 (nine calls) animate the
     * title, 6 down to 1 (six calls) the score block, and the call at 0 finishes.
     */
    private static int ANIM_LOOP_COUNT = 15;
    /**
     * Resting and start centre Y values, computed once in the constructor and reused by handleSwap
     * and localUpdate.
     */
    private float startTitleCenterY = -1f;
    private float endTitleCenterY = -1f;
    private float startScoreBoardCenterY = -1f;
    private float endScoreBoardCenterY = -1f;

    private float curScoreStartY = -1f;
    private float curScoreEndY = -1f;
    private float savedScoreStartY = -1f;
    private float maxScoreEndY = -1f;

    private final float X_BORDER_SPACE = 15f;
    private final float Y_BORDER_SPACE = 10f;
    private float retryButtonOffsetY;
    private float shareButtonOffsetY;
    private float startMenuButtonOffsetY;

    private SoundButton soundButton;
    private Sprite titleSprite;
    private Sprite scoreBoard;
    private Button retryButton;
    private Button shareButton;
    private Button startMenuButton;
    private NumberSpritesObj curScoreSpritesObj;
    private NumberSpritesObj maxScoreSpritesObj;
    private Sprite newScoreSprite;

    /**
     * Entry countdown. It is -1 until the first handleSwap, so a localUpdate before that goes
     * straight to the final step.
     */
    private int animCounter = -1;
    /**
     * True when the title's top lies above the top bar's lower edge; the whole game is then hidden
     * at the end of the animation instead of only the cake.
     */
    private boolean hideGame = false;



    public GameEndMenu(MenuHandler.MenuType menuType, MenuHandler.TitleText titleTextType, TopBar topBar) {
        super(menuType, 107f, 128f);

        float screenWidth = MainThread.getScreenWidth();
        float screenHeight = MainThread.getScreenHeight();


        //------ top buttons ----//
        float soundStartX = screenWidth
                - (X_BORDER_SPACE * 5 + MenuHandler.getButtonImage(MenuHandler.ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED).getWidth() * Sprite.SCALE);
        // The sound button sits top-right: its left edge is the screen width minus the scaled
        // button width and five X border gaps.
        float soundStartY = Y_BORDER_SPACE * Sprite.SCALE;
        soundButton = new SoundButton(soundStartX, soundStartY,
                MenuHandler.ButtonImage.BUTTON_ORANGE_SQR_NOT_PRESSED, MenuHandler.ButtonImage.BUTTON_ORANGE_SQR_PRESSED,
                MenuHandler.MenuIconType.SOUND_ON_SYMBOL, SoundHandler.MAX_VOLUME);
        addButton(soundButton);


        //--- the title ---//
        Bitmap titleImage = MenuHandler.getTitleTextImage(titleTextType);
        Bitmap scoreBoardImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.SCORE_BOARD);
        Bitmap buttonBackImage = MenuHandler.getButtonImage(MenuHandler.ButtonImage.BUTTON_NOT_PRESSED);
        float firstBottomY = topBar.getFirstBottomY();


        // Centred horizontally at local Y 0; its top is then tested against the top bar's lower
        // edge.
        titleSprite = this.addCenterLocalSprite(titleImage, 0f);

        if(titleSprite.getStartY() < firstBottomY){
            hideGame = true;
        }
        else{
            hideGame = false;
        }


        //---- score board ----//
        scoreBoard = this.addLocalSprite(scoreBoardImage, 13f, 29f);


        //------ set position values -----//

        endTitleCenterY = titleSprite.getCenterY();
        endScoreBoardCenterY = scoreBoard.getCenterY();

        // The title starts higher and the board lower by the same distance, so the two slide
        // toward each other while the menu animates in.
        startTitleCenterY = endTitleCenterY - START_ADDITION* Sprite.SCALE;
        startScoreBoardCenterY = endScoreBoardCenterY + START_ADDITION*Sprite.SCALE;

        titleSprite.setCenterY(startTitleCenterY);
        scoreBoard.setCenterY(startScoreBoardCenterY);


        // Offset from the board's centre to a button's centre when the button's top sits 59 units
        // below the board's top: board centre + 59 + (buttonH - boardH)/2, then scaled. A board
        // 100 high and a button 20 high give 59 - 40 = 19 units.
        retryButtonOffsetY = (59f + (buttonBackImage.getHeight() - scoreBoardImage.getHeight()) * 0.5f) * Sprite.SCALE;
        shareButtonOffsetY = retryButtonOffsetY;
        startMenuButtonOffsetY = (83f + (buttonBackImage.getHeight() - scoreBoardImage.getHeight()) * 0.5f) * Sprite.SCALE;


        //---- buttons ----//
        Bitmap buttonText = MenuHandler.getTextImage(MenuHandler.TextType.RETRY_WHITE_TEXT);
        // Buttons start at the board's start centre plus their offset, so they move in step with
        // the board.
        retryButton = this.addLocalButton(0f, startScoreBoardCenterY+retryButtonOffsetY,
                MenuHandler.ButtonImage.BUTTON_RED_NOT_PRESSED, MenuHandler.ButtonImage.BUTTON_RED_PRESSED,
                buttonText, ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.NEW_GAME_MENU), SoundHandler.MAX_VOLUME);

        ShareButtonCallback shareButtonCallback = new ShareButtonCallback();
        buttonText = MenuHandler.getTextImage(MenuHandler.TextType.SHARE_TEXT);
        shareButton = this.addLocalButton(59f, startScoreBoardCenterY+shareButtonOffsetY,
                MenuHandler.ButtonImage.BUTTON_RED_NOT_PRESSED, MenuHandler.ButtonImage.BUTTON_RED_PRESSED,
                buttonText, shareButtonCallback, SoundHandler.MAX_VOLUME);

        buttonText = MenuHandler.getTextImage(MenuHandler.TextType.MENU_WHITE_TEXT);
        startMenuButton = this.addCenterLocalButton(startScoreBoardCenterY+startMenuButtonOffsetY,
                MenuHandler.ButtonImage.BUTTON_RED_NOT_PRESSED, MenuHandler.ButtonImage.BUTTON_RED_PRESSED,
                buttonText, ButtonCallbacks.get().getMenuButtonCallback(MenuHandler.MenuType.START_MENU), SoundHandler.MAX_VOLUME);

        //--------------- score numbers ----------------------//

        curScoreSpritesObj = this.addNumber(70f, 44f, 0, SCORE_SCALE);
        maxScoreSpritesObj = this.addNumber(70f, 57f, 0, SCORE_SCALE);


        //---------------- new max score -----------------//

        Bitmap newMaxScoreImage = MenuHandler.getMenuIconImage(MenuHandler.MenuIconType.NEW_MAX_SCORE);
        // The X given here is replaced by handleScore, which centres the badge beside the best
        // score whenever it shows it.
        newScoreSprite = this.addLocalSprite(newMaxScoreImage, -1f, 54f);

        // Resting centres are read after addNumber has placed the numbers; both are then pushed
        // down by START_ADDITION, like the board.
        curScoreEndY = curScoreSpritesObj.getCenterY();
        curScoreStartY = curScoreEndY + START_ADDITION*Sprite.SCALE;

        maxScoreEndY = maxScoreSpritesObj.getCenterY();
        savedScoreStartY = maxScoreEndY + START_ADDITION*Sprite.SCALE;

        curScoreSpritesObj.setCenterY(curScoreStartY);
        maxScoreSpritesObj.setCenterY(savedScoreStartY);
        // The badge stays hidden until handleScore finds a new best.
        newScoreSprite.isDrawn(false);


    }

    /**
     * Shows the round's score and compares it with the saved best for the current mode. Only a
     * strictly greater score is saved and gets the badge; a tie keeps the old best with no badge.
     * It is called from localUpdate's final step.
     */
    private void handleScore(){

        int curScore = Logic.get().getCurScore();
        this.updateNumber(curScoreSpritesObj, curScore);


        int maxScore = SavedFileHandler.get().getSavedScore(Logic.get().getCurModeType());
        boolean maxScoreChanged = false;

        if(curScore > maxScore){
            SavedFileHandler.get().saveScoreToSaveFile(curScore, Logic.get().getCurModeType());
            maxScore = curScore;
            maxScoreChanged = true;
        }

        this.updateNumber(maxScoreSpritesObj, maxScore);

        if(maxScoreChanged){
            // The badge's left edge is the number's right edge (centre plus half width) plus the
            // scaled gap. With centre 300, width 60, and a gap of 2 at scale 3, that is 336, so a
            // 40-wide badge is centred at 356.
            float startX = maxScoreSpritesObj.getCenterX() + maxScoreSpritesObj.getWidth()*0.5f + NEW_SCORE_SPACE * Sprite.SCALE;
            float newScoreSpriteWidth = newScoreSprite.getWidth();
            newScoreSprite.setCenterX(startX + newScoreSpriteWidth*0.5f);
            newScoreSprite.isDrawn(true);
        }
    }

    /**
     * Runs one step of the entry animation per call; the call where the counter is at or below
     * zero finishes it.
     */
    protected void localUpdate(){

        if(animCounter <= 0){

            handleScore();

            if(hideGame){
                Logic.get().setHideGame(true);
            }
            else{
                Logic.get().setHideCake(true);
            }

            // Snaps to exact resting positions, because the six upward steps cover only 6 × 2/15 ×
            // 30 = 24 of the 30 units.
            scoreBoard.setCenterY(endScoreBoardCenterY);
            retryButton.setCenterY(endScoreBoardCenterY+retryButtonOffsetY);
            shareButton.setCenterY(endScoreBoardCenterY+shareButtonOffsetY);
            startMenuButton.setCenterY(endScoreBoardCenterY+startMenuButtonOffsetY);
            curScoreSpritesObj.setCenterY(curScoreEndY);
            maxScoreSpritesObj.setCenterY(maxScoreEndY);
            scoreBoard.setOpacity(Sprite.MAX_OPACITY);
            retryButton.setOpacity(Sprite.MAX_OPACITY);
            shareButton.setOpacity(Sprite.MAX_OPACITY);
            startMenuButton.setOpacity(Sprite.MAX_OPACITY);
            curScoreSpritesObj.setOpacity(Sprite.MAX_OPACITY);
            maxScoreSpritesObj.setOpacity(Sprite.MAX_OPACITY);
            // Restores the game objects' opacity after the fade, once hiding of the game or cake
            // has been applied.
            Logic.get().setAllObjsOpacity(Sprite.MAX_OPACITY);



            // Stops further localUpdate calls until the next handleSwap turns them back on.
            this.setStopLocalUpdates(true);

        }
        else{

            // Integer division gives 15/2 = 7, so the title phase runs for counters 15 through 7.
            if(animCounter >= ANIM_LOOP_COUNT/2){
                // The step is 2/15 × 30 = 4 units per call, scaled. Nine calls cover 36 units, so
                // the clamp below stops the title at its resting Y.
                float yAddition = (2f/ANIM_LOOP_COUNT)*START_ADDITION*Sprite.SCALE;
                titleSprite.setCenterY(titleSprite.getCenterY()+yAddition);
                if(titleSprite.getCenterY() > endTitleCenterY){
                    titleSprite.setCenterY(endTitleCenterY);
                }
                float opacityAddition = (2f/ANIM_LOOP_COUNT)*Sprite.MAX_OPACITY;
                titleSprite.setOpacity(titleSprite.getOpacity() + opacityAddition);
            }
            else{

                // In the second phase the title is held at rest while the score block rises and
                // fades in by the same 4-unit and 2/15 steps.
                titleSprite.setCenterY(endTitleCenterY);
                titleSprite.setOpacity(Sprite.MAX_OPACITY);

                float yAddition = (2f/ANIM_LOOP_COUNT)*START_ADDITION*Sprite.SCALE;

                scoreBoard.setCenterY(scoreBoard.getCenterY() - yAddition);
                retryButton.setCenterY(retryButton.getCenterY() - yAddition);
                shareButton.setCenterY(shareButton.getCenterY() - yAddition);
                startMenuButton.setCenterY(startMenuButton.getCenterY() - yAddition);
                curScoreSpritesObj.setCenterY(curScoreSpritesObj.getCenterY() - yAddition);
                maxScoreSpritesObj.setCenterY(maxScoreSpritesObj.getCenterY() - yAddition);

                float opacityAddition = (2f/ANIM_LOOP_COUNT)*Sprite.MAX_OPACITY;

                scoreBoard.setOpacity(scoreBoard.getOpacity() + opacityAddition);
                retryButton.setOpacity(retryButton.getOpacity() + opacityAddition);
                shareButton.setOpacity(shareButton.getOpacity() + opacityAddition);
                startMenuButton.setOpacity(startMenuButton.getOpacity() + opacityAddition);
                curScoreSpritesObj.setOpacity(curScoreSpritesObj.getOpacity() + opacityAddition);
                maxScoreSpritesObj.setOpacity(maxScoreSpritesObj.getOpacity() + opacityAddition);

            }

            // Game objects fade by 1/15 of full opacity on each of the 15 counted calls.
            float opacityOffset = (1f/ANIM_LOOP_COUNT)*Sprite.MAX_OPACITY;
            Logic.get().setAllObjsOpacity(Logic.get().getAllObjsOpacity() - opacityOffset);

            animCounter--;

        }

    }

    /**
     * Runs each time this menu becomes active. It must restore start positions and zero opacity,
     * because the previous entry left them at rest and fully shown.
     */
    @Override
    public void handleSwap(){

        animCounter = ANIM_LOOP_COUNT;
        titleSprite.setCenterY(startTitleCenterY);
        scoreBoard.setCenterY(startScoreBoardCenterY);
        retryButton.setCenterY(startScoreBoardCenterY+retryButtonOffsetY);
        shareButton.setCenterY(startScoreBoardCenterY+shareButtonOffsetY);
        startMenuButton.setCenterY(startScoreBoardCenterY+startMenuButtonOffsetY);
        curScoreSpritesObj.setCenterY(curScoreStartY);
        maxScoreSpritesObj.setCenterY(savedScoreStartY);

        titleSprite.setOpacity(0f);
        scoreBoard.setOpacity(0f);
        retryButton.setOpacity(0f);
        shareButton.setOpacity(0f);
        startMenuButton.setOpacity(0f);
        curScoreSpritesObj.setOpacity(0f);
        maxScoreSpritesObj.setOpacity(0f);

        // Game updates stop so the game stays still behind the menu, while local updates resume so
        // localUpdate can drive the animation.
        Logic.get().setDoUpdates(false);
        this.setStopLocalUpdates(false);

        //---- set top menu --//
        TopBar topBar = MenuHandler.get().getTopBar();
        topBar.setTopButtonsDraw(false);

        //------------- reset the game values ---------------//
        Logic.get().initAll();
        soundButton.handleSwap();

        Logic.get().showAd(true);
    }

    /**
     * Runs when the menu is left: it hides the new-best badge so the next entry starts without it,
     * and turns the ad off.
     */
    @Override
    public void handlePostSwap(){

        newScoreSprite.isDrawn(false);
        Logic.get().showAd(false);

    }

    /**
     * Share button action: the screenshot is saved first, then shared through the main activity.
     */
    private static class ShareButtonCallback implements ButtonCallbacks.ButtonCallback {

        @Override
        public void clickCallback(){

            MainActivity mainActivity = Logic.get().getMainActivity();
            mainActivity.saveScreenshot();
            mainActivity.shareScreenshot();
        }

    }


}
