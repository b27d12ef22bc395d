package melbetor.cakeslice.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.button.Button;
import melbetor.cakeslice.menus.button.ButtonCallbacks;

/**
 * Base class for a screen of sprites, buttons and digit numbers laid out in a local coordinate
 * space of baseWidth by baseHeight units, scaled by Sprite.SCALE and centred on the screen.
 */
public abstract class Menu
{
    /*
     * x & y positions for base start
     */
    private float baseStartX = -1;
    /**
     * Both base start values are overwritten in the constructor; the -1 is never seen by
     * subclasses.
     */
    private float baseStartY = -1;

    private GameList<Sprite> sprites;
    private GameList<Button> buttons;
    private MenuHandler.MenuType menuType;

    /**
     * Simple game object to handle multiples sprites to create numbers
     * such as distance counter, restart counter, etc
     * Holds an array of sprites, one per digit
     */
    public static class NumberSpritesObj extends GameObject
    {
        private int number;
        private float centerX;
        private float centerY;
        private float digitsWidth;
        private float digitScale;
        /**
         * One sprite per digit, in right-to-left order; the array is replaced whenever the number
         * changes.
         */
        private Sprite[] digitSprites;

        public NumberSpritesObj(int number, float centerX, float centerY,
                                float digitsWidth, float digitScale,
                                Sprite[] digitSprites)
        {
            this.number = number;
            this.centerX = centerX;
            this.centerY = centerY;
            this.digitsWidth = digitsWidth;
            this.digitScale = digitScale;
            this.digitSprites = digitSprites;
        }

        public void setOpacity(float opacity)
        {
            for (Sprite digit : digitSprites) {
                digit.setOpacity(opacity);
            }
        }

        public float getOpacity()
        {
            // Assumes at least one digit sprite, which holds as long as every number yields one or
            // more digit bitmaps.
            return digitSprites[0].getOpacity();
        }

        /**
         * Moves every digit and the stored centre together so a later updateNumber places new
         * digits at the same height.
         */
        public void setCenterY(float newCenterY)
        {
            for (Sprite digit : digitSprites) {
                digit.setCenterY(newCenterY);
            }
            centerY = newCenterY;
        }

        public float getWidth()
        {
            return digitsWidth;
        }

        public float getCenterX()
        {
            return centerX;
        }

        public float getCenterY()
        {
            return centerY;
        }

        public void draw(Canvas canvas)
        {
            //Draw each sprite
            for (Sprite digit : digitSprites) {
                digit.draw(canvas);
            }
        }
    }

    /**
     * Created lazily by the first addNumber call, so draw must check it for null.
     */
    private GameList<NumberSpritesObj> numberSpritesObjs;

    /**
     * Spacing passed to the digit breaker; negative so adjacent digits overlap slightly.
     */
    public static final int MENU_NUMBER_SPACE = -1;

    private float baseWidth = -1;
    private float baseHeight = -1;

    /**
     * Only blocks localUpdate; buttons keep receiving touches and updating while it is set.
     */
    private boolean stopLocalUpdates = false;

    /**
     * Not read by this class; subclasses may use it for their own offsets.
     */
    protected float objsOffsetX = 0;

    protected void setStopLocalUpdates(boolean stopLocalUpdates)
    {
        this.stopLocalUpdates = stopLocalUpdates;
    }

    public Menu(MenuHandler.MenuType menuType, float baseWidth, float baseHeight)
    {
        this.menuType = menuType;

        final float scale = Sprite.SCALE;
        final float screenWidth = MainThread.getScreenWidth();
        final float screenHeight = MainThread.getScreenHeight();

        // Centres the scaled base area; e.g. screen 1080, base 107 at scale 4 gives (1080 - 428) /
        // 2 = 326. A base larger than the screen makes this negative.
        baseStartX = (screenWidth - (baseWidth * scale)) / 2.0f;
        baseStartY = (screenHeight - (baseHeight * scale)) / 2.0f;

        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;

        /* ===================
         * Same for all menus.
         * ==================*/

        sprites = new GameList<Sprite>();
        buttons = new GameList<Button>();
    }

    public MenuHandler.MenuType getMenuType()
    {
        return menuType;
    }

    /**
     * Adds group of sprites to represent number, anchored at centerX & centerY
     */
    protected NumberSpritesObj addNumber(final float localCenterX, final float localCenterY,
                                     int number, final float digitScale)
    {
        // The list exists only once a menu shows a number, which keeps menus without numbers from
        // allocating it.
        if (numberSpritesObjs == null) {
            numberSpritesObjs = new GameList<NumberSpritesObj>();
        }

        /*
         * Break number into bitmap digits
         */
        ArrayList<Bitmap> digitImages = new ArrayList<Bitmap>();
        final float digitsWidth = MenuHandler.breakNumberToDigitBitmaps(number,
                MenuHandler.NumberColor.WHITE, digitImages, digitScale, MENU_NUMBER_SPACE);

        Sprite[] digitSprites = new Sprite[digitImages.size()];

        /*
         * Initialise all sprites to be invisible at the origin
         */
        Bitmap digitImage = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE,
                MenuHandler.NumberImage.N_0);
        // Each sprite starts hidden with a placeholder zero image, and updateNumber below sets the
        // real image, position and visibility.
        for (int i = 0; i < digitSprites.length; i++) {
            digitSprites[i] = new Sprite(digitImage, 0, 0, digitScale, digitScale);
            digitSprites[i].isDrawn(false);
        }

        final float scale = Sprite.SCALE;

        /*
         * Convert to screen position
         */
        final float centerX = baseStartX + (scale * localCenterX);
        final float centerY = baseStartY + (scale * localCenterY);

        NumberSpritesObj numberSpritesObj = new NumberSpritesObj(number, centerX, centerY,
                digitsWidth, digitScale, digitSprites);

        /*
         * Generate sprites
         */
        updateNumber(numberSpritesObj, digitImages);

        // Kept in this menu's own list so draw can render it after the sprites and buttons.
        numberSpritesObjs.add(numberSpritesObj);

        return numberSpritesObj;
    }

    /**
     * Update a number that is on the screen with a new number
     * Position & image size remains the same
     */
    protected void updateNumber(NumberSpritesObj numberSpritesObj, int newNumber)
    {
        ArrayList<Bitmap> digitImages = new ArrayList<Bitmap>();
        final float digitScale = numberSpritesObj.digitScale;

        // Returns early when the value is unchanged, so calling this every frame costs nothing.
        if (numberSpritesObj.number == newNumber) {
            return;
        }

        final float digitsWidth = MenuHandler.breakNumberToDigitBitmaps(newNumber,
                MenuHandler.NumberColor.WHITE, digitImages, digitScale, MENU_NUMBER_SPACE);

        /*
         * Initialise all sprites to be invisible at the origin
         */
        final Bitmap digitImage = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE,
                MenuHandler.NumberImage.N_0);

        Sprite[] digitSprites = new Sprite[digitImages.size()];

        for (int i = 0; i < digitSprites.length; i++) {
            digitSprites[i] = new Sprite(digitImage, 0, 0, digitScale, digitScale);
            digitSprites[i].isDrawn(false);
            // The new digits keep the opacity that the number is faded to.
            digitSprites[i].setOpacity(numberSpritesObj.getOpacity());
        }

        /*
         * Update new number object params
         */
        numberSpritesObj.number = newNumber;
        numberSpritesObj.digitsWidth = digitsWidth;
        // Objects holding the old array lose nothing because the old sprites are no longer drawn.
        numberSpritesObj.digitSprites = digitSprites;

        /*
         * Generate sprites
         */
        updateNumber(numberSpritesObj, digitImages);
    }

    /**
     * Requires digitSprites to hold at least digitImages.size() entries; both callers build the
     * array from that size.
     */
    private void updateNumber(NumberSpritesObj numberSpritesObj, ArrayList<Bitmap> digitImages)
    {
        final float scale = Sprite.SCALE;

        float digitsWidth = numberSpritesObj.digitsWidth;
        float digitScale = numberSpritesObj.digitScale;
        float centerX = numberSpritesObj.centerX;
        float centerY = numberSpritesObj.centerY;

        /*
         * Position sprites, starting from the right edge
         */
        float startDigitX = centerX + (digitsWidth / 2.0f);
        int i = 0;
        Sprite[] digitSprites = numberSpritesObj.digitSprites;

        for (Bitmap digitImage : digitImages) {
            /*
             * Find center pos
             */
            float digitCenterX = startDigitX - (((digitImage.getWidth() /2) * digitScale ));
            digitSprites[i].setImage(digitImage);
            digitSprites[i].setCenterX(digitCenterX);
            digitSprites[i].setCenterY(centerY);
            digitSprites[i].isDrawn(true);

            /*
             * Move left for the next digit (amount of 1s and 10s, 100s, etc)
             */
            startDigitX -= (digitImage.getWidth() + MENU_NUMBER_SPACE) * digitScale;
            i++;
        }
    }

    /**
     * Adds Button at local x & y positions adjusted to base position and scale.
     * (0, 0) is top left corner of menu system
     */
    protected Button addLocalButton(final float localStartX, final float localStartY,
                                    final Bitmap buttonIconImage,
                                    final ButtonCallbacks.ButtonCallback buttonCallback,
                                    final float volume)
    {
        return addLocalButton(localStartX, localStartY,
                MenuHandler.ButtonImage.BUTTON_NOT_PRESSED,
                MenuHandler.ButtonImage.BUTTON_PRESSED,
                buttonIconImage, buttonCallback, volume);
    }

    /**
     * Local start positions are the button's top left, scaled and offset into screen space.
     */
    protected Button addLocalButton(final float localStartX, final float localStartY,
                                    final MenuHandler.ButtonImage buttonNotPressedImageType,
                                    final MenuHandler.ButtonImage buttonPressedImageType,
                                    final Bitmap buttonIconImage,
                                    final ButtonCallbacks.ButtonCallback buttonCallback,
                                    final float volume)
    {
        final float scale = Sprite.SCALE;

        /*
         * Convert to screen position
         */
        float startX = baseStartX + (localStartX * scale);
        float startY = baseStartY + (localStartY * scale);

        /*
         * Add button
         */
        buttons.add(new Button(startX, startY,
                buttonNotPressedImageType, buttonPressedImageType,
                buttonIconImage, buttonCallback, volume));

        // Returns the button just added; relies on the add putting it last.
        return buttons.getLast();
    }

    /**
     * Adds button local to menu, positioned horizontally centre + below top line at menu's base
     * position adjusted to base position and scale.
     * (0, 0) is top left corner of menu system
     */
    protected Button addCenterLocalButton(final float localStartY,
                                          final Bitmap buttonIconImage,
                                          final ButtonCallbacks.ButtonCallback buttonCallback,
                                          final float volume)
    {
        return addCenterLocalButton(localStartY,
                MenuHandler.ButtonImage.BUTTON_NOT_PRESSED,
                MenuHandler.ButtonImage.BUTTON_PRESSED,
                buttonIconImage, buttonCallback, volume);
    }

    /**
     * Adds button local to menu, positioned horizontally centre + below top line at menu's base
     * position.
     * (0, 0) is top left corner of menu system
     */
    protected Button addCenterLocalButton(final float localStartY,
                                          final MenuHandler.ButtonImage buttonNotPressedImageType,
                                          final MenuHandler.ButtonImage buttonPressedImageType,
                                          final Bitmap buttonIconImage,
                                          final ButtonCallbacks.ButtonCallback buttonCallback,
                                          final float volume)
    {
        final float scale = Sprite.SCALE;

        /*
         * Convert to screen position
         */
        final Bitmap buttonImage = MenuHandler.getButtonImage(buttonNotPressedImageType);
        // Centres on the whole screen rather than the base area, using the not-pressed image's
        // width; localStartY is still relative to the base.
        float startX = (MainThread.getScreenWidth() -
                (buttonImage.getWidth() * scale)) / 2;
        float startY = baseStartY + (localStartY * scale);

        /*
         * Add button
         */
        buttons.add(new Button(startX, startY,
                buttonNotPressedImageType, buttonPressedImageType,
                buttonIconImage, buttonCallback, volume));

        return buttons.getLast();
    }

    /**
     * Adds button at absolute screen position, without adjusting for base position or scale
     */
    protected Button addButton(float startX, float startY,
                               final MenuHandler.ButtonImage buttonNotPressedImageType,
                               final MenuHandler.ButtonImage buttonPressedImageType,
                               final Bitmap buttonIconImage,
                               final ButtonCallbacks.ButtonCallback buttonCallback,
                               float volume)
    {
        /*
         * Add button
         */
        buttons.add(new Button(startX, startY,
                buttonNotPressedImageType, buttonPressedImageType,
                buttonIconImage, buttonCallback, volume));

        return buttons.getLast();
    }

    /**
     * Takes an already positioned button as-is, without any base or scale adjustment.
     */
    protected void addButton(Button button)
    {
        buttons.add(button);
    }

    /**
     * Overwrites localPoint in place with the screen centre of an image whose top left is at that
     * local point.
     */
    public void getCenterPos(Bitmap image, GPoint localPoint)
    {
        /*
         * Convert to screen position
         */
        final float scale = Sprite.SCALE;
        float startX = baseStartX + (localPoint.x * scale);
        float startY = baseStartY + (localPoint.y * scale);
        float centreX = startX + ((image.getWidth() * scale) / 2.0f);
        float centreY = startY + ((image.getHeight() * scale) / 2.0f);

        localPoint.x = centreX;
        localPoint.y = centreY;
    }

    public float getBaseStartX()
    {
        return baseStartX;
    }

    public float getBaseStartY()
    {
        return baseStartY;
    }

    /**
     * Adds Sprite with its top left at local x & y positions adjusted to base position & scale.
     * (0, 0) is top left corner of menu system
     */
    public Sprite addLocalSprite(Bitmap image, float localStartX, float localStartY)
    {
        /*
         * Convert to screen position
         */
        final float scale = Sprite.SCALE;
        float startX = baseStartX + (localStartX * scale);
        float startY = baseStartY + (localStartY * scale);
        // Sprites are positioned by centre, so the scaled half size is added to the top left.
        float centreX = startX + ((image.getWidth() * scale) / 2.0f);
        float centreY = startY + ((image.getHeight() * scale) / 2.0f);

        Sprite sprite = new Sprite(image, centreX, centreY, scale, scale);
        sprites.add(sprite);

        return sprite;
    }

    /**
     * Adds Sprite centred horizontally at menu's base position adjusted by local y position.
     * (0, 0) is top left corner of menu system
     */
    public Sprite addCenterLocalSprite(Bitmap image, float localStartY)
    {
        /*
         * Convert to screen position
         */
        final float scale = Sprite.SCALE;
        float startY = baseStartY + (localStartY * scale);
        // Centred on the whole screen, not offset by baseStartX.
        float centreX = MainThread.getScreenWidth() * 0.5f;
        float centreY = startY + ((image.getHeight() * scale) / 2.0f);

        Sprite sprite = new Sprite(image, centreX, centreY, scale, scale);
        sprites.add(sprite);

        return sprite;
    }

    /**
     * Adds sprite at end of sprites list, with its top left at the given screen position
     */
    public Sprite addSprite(Bitmap image, float startX, float startY)
    {
        /*
         * Find centre from start position
         */
        final float scale = Sprite.SCALE;
        float centreX = startX + ((image.getWidth() * scale) / 2.0f);
        float centreY = startY + ((image.getHeight() * scale) / 2.0f);

        Sprite sprite = new Sprite(image, centreX, centreY, scale, scale);
        sprites.add(sprite);

        return sprite;
    }

    /**
     * The only sprite adder that takes caller-supplied scales instead of Sprite.SCALE.
     */
    public Sprite addCenterSprite(Bitmap image, float centreX, float centreY,
                                  float scaleX, float scaleY)
    {
        Sprite sprite = new Sprite(image, centreX, centreY, scaleX, scaleY);
        sprites.add(sprite);

        return sprite;
    }

    public void initLoopStart() {}

    /**
     * Every button sees the current touch action each frame before localUpdate runs, so subclasses
     * observe post-touch button state.
     */
    public void update()
    {
        Logic logic = Logic.get();

        for (Button button : buttons) {
            if (logic.getCurTouchAction() == Logic.TouchType.UP) {
                button.handleTouchUp();
            } else if (logic.getCurTouchAction() == Logic.TouchType.DOWN_AFTER_UP) {
                button.handleTouchDownAfterUp();
            } else if (logic.getCurTouchAction() == Logic.TouchType.DOWN) {
                button.handleTouchDown();
            }
            button.update();
        }

        if (!stopLocalUpdates) {
            localUpdate();
        }
    }

    protected abstract void localUpdate();

    /**
     * Draw order puts sprites below buttons, and numbers on top of both.
     */
    public void draw(Canvas canvas)
    {
        for (Sprite sprite : sprites) {
            sprite.draw(canvas);
        }
        for (Button button : buttons) {
            button.draw(canvas);
        }

        /*
         * Draw number sprites (not included in sprites list)
         */
        if (numberSpritesObjs != null) {
            for (NumberSpritesObj numberSpriteObj : numberSpritesObjs) {
                numberSpriteObj.draw(canvas);
            }
        }
    }

    /**
     * Called right before menu will swap in
     * Can animate in buttons here etc
     */
    public abstract void handleSwap();

    /**
     * Called after the swap completes; pairs with handleSwap for undoing temporary state.
     */
    public abstract void handlePostSwap();
}
