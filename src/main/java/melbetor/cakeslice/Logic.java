/*
 * Runs the game as one shared controller: load() builds it once, and its constructor loads the
 * static handlers, derives every screen-dependent scale from the screen width and a background
 * image, then builds the background, score and tutorial-timeout objects. Each frame, update()
 * turns the panel's raw touch action into a TouchType, updates the menus and, only while doUpdates
 * is set, replaces a finished cake, runs swipes, cake, enemies, score, flicker and tutorial
 * timeout in that order; the background always updates. drawAll() paints the layers back to front,
 * honouring the hideGame and hideCake flags. Methods that touch the cake (freeze, opacity, offset,
 * timeout, drawing) need createRandomCake() or a restart to have run first.
 */
package melbetor.cakeslice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Cake.CakeCreator;
import melbetor.cakeslice.cake_objs.CakeObj;
import melbetor.cakeslice.cake_objs.PowerUpInfos;
import melbetor.cakeslice.debug.DebugHandler;
import melbetor.cakeslice.enemy.Enemy;
import melbetor.cakeslice.enemy.EnemyHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.GameOverMenu;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.TimesUpMenu;
import melbetor.cakeslice.menus.top_bar.PowerUpSprites;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.menus.tutorial_menu.TutorialMenu;
import melbetor.cakeslice.saved.SavedFileHandler;
import melbetor.cakeslice.score.ScoreHandler;
import melbetor.cakeslice.sound.SoundHandler;
import melbetor.cakeslice.swipe.SwipeHandler;

public class Logic {
    //////////////////////////////////////////////////////////////////////
    // LOGIC OPTIONS
    //////////////////////////////////////////////////////////////////////
    public static final int MAX_CAKE_SCORE = 100;

    /**
     * The single shared instance; null before load() and again after destroy().
     */
    private static Logic instance = null;

    private final String TAG = Logic.class.getSimpleName();

    /**
     * Runs the flicker animations and reports whether a finished flicker should swap to a game-end
     * menu.
     */
    private FlickerAnimHandler flickerAnimHandler = new FlickerAnimHandler();

    private Cake cake;
    private Bg bgMap;
    private ScoreHandler scoreHandler;
    private TutorialTimeout tutorialTimeout;

    /**
     * When false, update() skips all game logic but still updates the menus and the background.
     */
    private boolean doUpdates = true;
    /**
     * Read by the next update(), which builds a new cake, resets the tutorial state and clears the
     * flag, so a restart lasts one frame.
     */
    private boolean restartGame = false;
    private boolean hideGame = false;   // hide the cake/enemies/swipe and the score
    private boolean hideCake = false;   // hide the cake/enemies/swipe, but not score

    /**
     * Kept so that a cake created in update() while freeze is active also starts frozen.
     */
    private boolean isFreezeMode = false;

    private boolean firstSwipeHappened = false;

    private MainActivity mainActivity;


    private float allObjsOpacity = Sprite.MAX_OPACITY;
    private ModeType curModeType = ModeType.TIMED;
    /**
     * Starts as UP so that the first ACTION_DOWN is recorded as DOWN_AFTER_UP.
     */
    private TouchType curTouchAction = TouchType.UP;

    private boolean showAd = false;

    /**
     * True only while createScreenshotBitmap() is inside its drawAll() call.
     */
    private boolean screenshotTaken = false;



    /**
     * Later calls keep the existing instance until destroy() clears it.
     */
    public static void load() {
        if (instance == null)
            instance = new Logic();
    }

    public static Logic get() {
        return instance;
    }

    /**
     * Frees what the constructor loaded, so that load() can run again. The cake exists only once a
     * game has started.
     */
    public void destroy() {
        bgMap.destroy();
        if (cake != null)
            cake.destroy();

        SoundHandler.get().destroy();
        SavedFileHandler.get().destroy();
        DebugHandler.get().destroy();
        SwipeHandler.get().destroy();
        EnemyHandler.get().destroy();
        CakeCreator.get().destroy();
        MenuHandler.get().destroy();
        PowerUpInfos.get().destroy();

        instance = null;
    }


    /**
     * setGlobalParams() runs after the first five handlers load and before CakeCreator,
     * MenuHandler, PowerUpInfos, Bg, ScoreHandler and TutorialTimeout are created, so those are
     * built after the scale fields are set.
     */
    private Logic() {
        Log.d("csl", "loading logic...");

        // static handlers
        SoundHandler.load();
        SavedFileHandler.load();
        DebugHandler.load();
        SwipeHandler.load();
        EnemyHandler.load();

        setGlobalParams();

        CakeCreator.load();
        MenuHandler.load();
        PowerUpInfos.load();

        bgMap = new Bg();
        scoreHandler = new ScoreHandler();
        tutorialTimeout = new TutorialTimeout();


    }

    /**
     * Call after load(): the saved-file handler is bound and the sounds load from this activity.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        SavedFileHandler.get().setMainActivity();
        SoundHandler.get().loadSounds(mainActivity);
    }
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public boolean showAd() {
        return showAd;
    }

    public void showAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void initLoopStart() {
        MenuHandler.get().initLoopStart();
        EnemyHandler.get().initLoopStart();
        tutorialTimeout.initLoopStart();
    }

    /**
     * Sprite.SCALE makes Bg.SPRITE_WIDTH_N copies of the background ball bitmap span the screen
     * width, e.g. a 1080 px screen, 90 px bitmap and N of 6 give 1080 / 540 = 2.0; most other
     * scales are fixed fractions of it, so HAND_SCALE becomes 2.0 * 2/3 ≈ 1.33.
     */
    private void setGlobalParams() {
        Bitmap bitmap = Images.get().getBitmap(Images.ImageName.BG_BALL);
        Sprite.SCALE = ((float) MainThread.getScreenWidth() / (bitmap.getWidth() * Bg.SPRITE_WIDTH_N));
        Images.HAND_SCALE = Sprite.SCALE * (2f/3);
        TutorialMenu.TUTORIAL_IMAGE_SCALE = Sprite.SCALE * (1f/6);
        TutorialMenu.BOARD_SCALE = Sprite.SCALE;
        TutorialMenu.TITLE_SCALE = Sprite.SCALE * (4f/5);
        TutorialMenu.BOTTOM_TITLE_SCALE = Sprite.SCALE * (3f/5);
        TutorialTimeout.SWIPE_TITLE_SCALE = Sprite.SCALE * (4f/5);

        Cake.SCALE = Sprite.SCALE * (6f/5);
        SwipeHandler.MIN_DIST_FOR_SWIPE_LINE =  (Cake.SCALE * 10);

        Enemy.SCALE = Sprite.SCALE * 1.0f;
        // With SCALE 2.0 the start speed is 62.5 * 2 / 30 ≈ 4.17, the minimum start distance is 30
        // times that, 125, and the maximum is 375.
        Enemy.START_SPEED = 62.5f * Sprite.SCALE / 30;
        Enemy.MIN_START_DIST = (Enemy.START_SPEED * 30);
        Enemy.MAX_START_DIST = (Enemy.MIN_START_DIST * 3);
        Enemy.SPEED_PROGRESS = (Sprite.SCALE / 30);

        ScoreHandler.SCORE_SCALE = Sprite.SCALE * (9f/10);
        ScoreHandler.SCORE_ADDITION_SCALE = Sprite.SCALE * (1f/2);
        ScoreHandler.MAIN_CAKE_OBJ_SCORE_SCALE = (ScoreHandler.SCORE_ADDITION_SCALE * (4f/5));
        ScoreHandler.CAKE_OBJ_SCORE_SCALE = (ScoreHandler.SCORE_ADDITION_SCALE * (4f/5));
        ScoreHandler.TITLE_SCALE = (ScoreHandler.SCORE_ADDITION_SCALE * (11f/10));
        TopBar.CLOCK_SCALE = Sprite.SCALE * 1.0f;
        TopBar.TIME_DIGITS_SCALE = (TopBar.CLOCK_SCALE * (1f/2));
        PowerUpSprites.POWER_UP_CLOCK_SCALE = (TopBar.CLOCK_SCALE * (4f/5));


        Images images = Images.get();
        // A random cake image is picked here only to measure its bitmap for the cake grid counts.
        Images.ImageName cakeImageName = images.pickRandomCakeImageName();
        bitmap = Images.get().getBitmap(cakeImageName);
        CakeCreator.MAX_CAKE_WIDTH = MainThread.getScreenWidth() - (50 * Sprite.SCALE); // keep cakes away from the screen edges
        CakeCreator.MAX_CAKE_HEIGHT = MainThread.getScreenHeight() - (75 * Sprite.SCALE);
        // Counts round up, so a partial tile still counts: a 980 px limit over 40 px tiles at
        // Cake.SCALE 2.4 (96 px) gives 10.2, then 11.
        CakeCreator.MAX_CAKE_WIDTH_N = (int) Math.ceil(CakeCreator.MAX_CAKE_WIDTH / (bitmap.getWidth() * Cake.SCALE));
        CakeCreator.MAX_CAKE_HEIGHT_N = (int) Math.ceil(CakeCreator.MAX_CAKE_HEIGHT / (bitmap.getHeight() * Cake.SCALE));

        // The minimum cake area is 20% of the largest cake box.
        Cake.MIN_AREA = CakeCreator.MAX_CAKE_WIDTH * CakeCreator.MAX_CAKE_HEIGHT * 0.2f;

        ScoreHandler.FRUIT_SCORE_UNIT = 10;
        // Scaled so that an area equal to the whole largest cake box, multiplied by SCORE_UNIT, is
        // worth FRUIT_SCORE_UNIT * 10 = 100 points.
        ScoreHandler.SCORE_UNIT = (ScoreHandler.FRUIT_SCORE_UNIT * 10) /
                (CakeCreator.MAX_CAKE_WIDTH * CakeCreator.MAX_CAKE_HEIGHT);
        ScoreHandler.POWER_UP_SCORE_UNIT = (ScoreHandler.FRUIT_SCORE_UNIT * 3);
        ScoreHandler.GOLD_MEDAL_SCORE_UNIT = (ScoreHandler.FRUIT_SCORE_UNIT * 5);

        GameOverMenu.SCORE_SCALE = TopBar.TIME_DIGITS_SCALE;
        TimesUpMenu.SCORE_SCALE = TopBar.TIME_DIGITS_SCALE;

        TopBar.HEART_SCALE = Sprite.SCALE;
        TopBar.MAX_HEART_SCALE = (TopBar.HEART_SCALE * (3f/2));
    }

    /**
     * Slows enemies by the given factor and freezes the current cake, which must already exist.
     */
    public void setFreezeMode(float freezeSpeedFactor) {
        EnemyHandler.get().setCurEnemySpeedFactor(freezeSpeedFactor);

        isFreezeMode = true;
        cake.setFreezeMode();
    }

    public void unsetFreezeMode() {
        EnemyHandler.get().setCurEnemySpeedFactor(1f);

        isFreezeMode = false;
        cake.unsetFreezeMode();
    }

    public void setPowerUpAdditionFactor(int powerUpAdditionFactor) {
        scoreHandler.setPowerUpAdditionFactor(powerUpAdditionFactor);
    }

    public TouchType getCurTouchAction() {
        return curTouchAction;
    }

    /**
     * Both down states count as pressed, whether or not the finger was just placed.
     */
    public boolean isCurTouchDown() {
        return (curTouchAction == TouchType.DOWN ||
              curTouchAction == TouchType.DOWN_AFTER_UP);
    }
    public boolean isCurTouchUp() {
        return curTouchAction == TouchType.UP;
    }

    /**
     * Pausing also stops the top bar's clock sound loop before the flag is cleared.
     */
    public void setDoUpdates(boolean doUpdates) {
        if (!doUpdates) {
            MenuHandler.get().getTopBar().stopClockSoundLoop();
        }

        this.doUpdates = doUpdates;
    }

    public boolean isDoUpdates() {
        return doUpdates;
    }

    public void setHideGame(boolean hideGame) {
        this.hideGame = hideGame;
    }
    public boolean isHideGame() { return hideGame; }

    public void setHideCake(boolean hideCake) {
        this.hideCake = hideCake;
    }
    public boolean isHideCake() { return hideCake; }

    public void addCakeObjSubScores(GameList<CakeObj> eatenCakeObjs) {
        scoreHandler.handleCakeObjsScore(eatenCakeObjs);
    }

    /**
     * Resets score, power-up sprites and enemy speed, then lives in endless mode or the clock in
     * timed mode; the new cake and tutorial reset happen in the next update().
     */
    public void setRestartGame(boolean restartGame) {
        this.restartGame = restartGame;
        scoreHandler.initScore();
        TopBar topBar = MenuHandler.get().getTopBar();
        topBar.initPowerUpSprites();

        EnemyHandler.get().initCurEnemySpeed();

        switch (curModeType) {
            case ENDLESS:
                MenuHandler.get().initLife();
                break;
            case TIMED:
                MenuHandler.get().startClock();
        }

    }

    public void setEndlessMode() {
        curModeType = ModeType.ENDLESS;
        MenuHandler.get().setEndlessMode();
    }
    public void setTimedMode() {
        curModeType = ModeType.TIMED;
        MenuHandler.get().setTimedMode();
    }

    public void setScoreCenterX(float scoreCenterX) {
        scoreHandler.setScoreCenterX(scoreCenterX);
    }

    public float getBottomScoreCenterY() {
        return scoreHandler.getBottomScoreCenterY();
    }

    public void addLife() {
        MenuHandler.get().addLife();
    }

    /**
     * MenuHandler.reduceLife() reports whether the lost life ends the game; if so the flicker
     * swaps to the game-over menu when done, otherwise it only flickers.
     */
    public void reduceLife(GameList<FlickerAnimHandler.FlickerInfo> flickerInfos) {
        boolean isSwapToGameOver = MenuHandler.get().reduceLife(); // -1

        scoreHandler.reduceLife();

        FlickerAnimHandler.SwapModeType swapModeType = FlickerAnimHandler.SwapModeType.NONE;
        if (isSwapToGameOver) swapModeType = FlickerAnimHandler.SwapModeType.SWAP_TO_GAME_OVER;

        startFlicker(flickerInfos, swapModeType);
    }

    /**
     * Flickers the cake outline green and swaps to the times-up menu when the flicker ends.
     */
    public void clockTimedOut() {
        GameList<FlickerAnimHandler.FlickerInfo> flickerInfos = new GameList<>();
        flickerInfos.add(cake.getPolygonGreenFlickerInfo());

        startFlicker(flickerInfos, FlickerAnimHandler.SwapModeType.SWAP_TO_TIMES_UP);

    }

    public boolean isSwapToGameEnd() {
        return flickerAnimHandler.isSwapToGameEnd();
    }

    public ModeType getCurModeType() {
        return curModeType;
    }

    public int getCurScore() {
        return scoreHandler.getCurScore();
    }

    public void updateScore(float oldCakeArea, float slicedCakeArea, boolean reachedAreaMin, int sliceCount) {
        scoreHandler.handleCakeAreaScore(oldCakeArea, slicedCakeArea, reachedAreaMin, sliceCount);
    }

    public void startFlicker(GameList<FlickerAnimHandler.FlickerInfo> flickerInfos, FlickerAnimHandler.SwapModeType swapModeType) {
        flickerAnimHandler.startFlicker(flickerInfos, swapModeType);
    }

    /**
     * Stored for getAllObjsOpacity() and also pushed to the current cake, which must exist.
     */
    public void setAllObjsOpacity(float allObjsOpacity) {
        this.allObjsOpacity = allObjsOpacity;
        cake.setAllObjsOpacity(allObjsOpacity);
    }

    public void bgStartMove(float speed) {
        bgMap.startMove(speed);
    }
    public void bgStopMove() {
        bgMap.stopMove();
    }

    public float getAllObjsOpacity() {
        return allObjsOpacity;
    }

    public void createRandomCake() {
        cake = CakeCreator.get().createRandomCake();
    }

    /**
     * Shifts the cake, top bar and score by the same horizontal offset so they move together.
     */
    public void updateObjsOffsetX(float offsetX) {
        cake.updateOffsetX(offsetX);
        MenuHandler.get().updateTopBarOffsetX(offsetX);
        scoreHandler.updateOffsetX(offsetX);
    }

    /**
     * A first swipe resets the tutorial timeout.
     */
    public void setIsFirstSwipeHappened(boolean isFirstSwipeHappened) {
        firstSwipeHappened = isFirstSwipeHappened;

        if (firstSwipeHappened) {
            tutorialTimeout.initAll();
        }
    }
    public boolean firstSwipeHappened() {
        return firstSwipeHappened;
    }
    /**
     * Resets the tutorial timeout and marks that no swipe has happened yet; used on restart.
     */
    public void initAll() {
        tutorialTimeout.initAll();
        firstSwipeHappened = false;
    }
    public void setTutorialTimeoutIsDrawn(boolean isDrawn) {
        tutorialTimeout.isDrawn(isDrawn);
    }


    /**
     * Touch mapping, traced over frames DOWN, DOWN, UP: DOWN_AFTER_UP, DOWN, UP. Any other action,
     * such as a move, leaves curTouchAction as it was, and screenTouched is true only on frames
     * where the action is ACTION_DOWN.
     */
    public void update() {

        boolean screenTouched = false;
        switch (MainPanel.get().getCurTouchAction()) {
            case MotionEvent.ACTION_DOWN:
                if (curTouchAction == TouchType.UP)
                    curTouchAction = TouchType.DOWN_AFTER_UP;
                else
                    curTouchAction = TouchType.DOWN;
                screenTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                curTouchAction = TouchType.UP;
                // cleans up leftover touch points once the finger is lifted
                SwipeHandler.get().initLastPos();
                break;
        }

        MenuHandler.get().update();

        if (doUpdates) {

            // A restart builds a new cake even when none exists yet; otherwise a new cake replaces
            // one whose area has reached the minimum.
            if ((cake != null && cake.isAreaIsMin()) || restartGame) {
                cake = CakeCreator.get().createRandomCake();
                if (isFreezeMode) {
                    cake.setFreezeMode();
                }
            }
            if (restartGame) {
                initAll();
                restartGame = false;
            }

            if (cake != null) {
                SwipeHandler.get().handleTouchPoints(cake); // swipe handling runs before the cake update
                cake.update();
            }
            EnemyHandler.get().update();

            scoreHandler.update();
            flickerAnimHandler.update();

            tutorialTimeout.update(screenTouched, cake);

        } else {
            // While paused, enemies and tutorial timeout are reset to loop start every frame
            // instead of updating.
            EnemyHandler.get().initLoopStart();
            tutorialTimeout.initLoopStart();
        }
        // update bg even when game isn't running
        bgMap.update();
    }

    public boolean isScreenshotTaken() {
        return screenshotTaken;
    }
    /**
     * Draws the whole scene offscreen into a screen-sized ARGB_8888 bitmap, with screenshotTaken
     * set only for that draw.
     */
    public Bitmap createScreenshotBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(MainThread.getScreenWidth(), MainThread.getScreenHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        screenshotTaken = true;
        drawAll(canvas);
        screenshotTaken = false;

        return bitmap;
    }

    /**
     * Painted back to front: hideGame removes cake, enemies, swipe and score; hideCake removes
     * only the first three. Menus, tutorial and debug overlay are always drawn, and the cake must
     * exist unless hidden.
     */
    public void drawAll(Canvas canvas) {
        bgMap.draw(canvas);

        if (!hideGame) {
            if (!hideCake) {
                DebugHandler.get().preDraw(canvas);
                cake.draw(canvas);
                EnemyHandler.get().draw(canvas);
                SwipeHandler.get().draw(canvas);
            }
            scoreHandler.draw(canvas);
        }



        MenuHandler.get().draw(canvas);
        tutorialTimeout.draw(canvas);

        DebugHandler.get().draw(canvas);
    }



    /**
     * DOWN_AFTER_UP marks the first down frame after the finger was lifted; DOWN marks later down
     * frames.
     */
    public enum TouchType {
        DOWN,
        DOWN_AFTER_UP,
        UP
    }

    /**
     * ENDLESS plays with lives, TIMED against a clock, as chosen in setRestartGame().
     */
    public enum ModeType {
        ENDLESS,
        TIMED,
    }
}
