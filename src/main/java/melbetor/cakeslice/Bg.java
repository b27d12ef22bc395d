/*
 * Draws a full-screen checkerboard background and can scroll it left in a loop. startMove places a
 * copy of the left quarter of the map just past the right edge. update slides both sprites left
 * each frame and snaps them back once that quarter is fully in view. stopMove drops the quarter
 * and recentres the map, and update needs startMove to have run first whenever the speed is
 * positive.
 */
package melbetor.cakeslice;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class Bg {

    public static final int SPRITE_WIDTH_N = 8;

    private Bitmap image;
    private Sprite bgSprite;
    private float bgMoveSpeed = 0;

    //used to draw part of bg while moving
    private Bitmap bgPartImage;
    private Sprite bgPartSprite;

    public Bg() {
        //textures
        Bitmap img = Images.get().getBitmap(Images.ImageName.BG_BALL);
        float imgW = img.getWidth() * Sprite.SCALE;
        float imgH = img.getHeight() * Sprite.SCALE;

        int nX = SPRITE_WIDTH_N;
        // Rounded up so the rows reach the bottom: a 1920-pixel screen with 100-pixel tiles gives
        // 20 rows.
        int nY = (int)Math.ceil(MainThread.getScreenHeight() / imgH);
        Images.ImageName[][] names = new Images.ImageName[nY][nX];


        //SPRITE_WIDTH_N is number of columns, we want to fit entire screen WIDTH with those
        float offsetX = MainThread.getScreenWidth() / SPRITE_WIDTH_N - imgW;
        //screen height is split evenly across the rows
        float offsetY = MainThread.getScreenHeight() / nY - imgH;


        //checkerboard pattern of balls and empty tiles
        for (int i = 0; i < nY; i++) {
            for (int j = 0; j < nX; j++) {
                // A tile gets a ball when its row and column are both even or both odd, so
                // neighbouring tiles alternate.
                if (((i & 1) == 0 && (j & 1) == 0) || ((i & 1) != 0 && (j & 1) != 0)) {
                    names[i][j] = Images.ImageName.BG_BALL;
                } else {
                    names[i][j] = Images.ImageName.BG_EMPTY;
                }
            }
        }

        // Each cell is an even share of the screen; in the example each row is 1920 / 20 = 96
        // pixels, so offsetY is -4 and the rows overlap a little.
        image = Images.get().createMap(names, imgW + offsetX, imgH + offsetY);
        float x = MainThread.getScreenWidth();
        float y = MainThread.getScreenHeight();

        bgSprite = new Sprite(image, x / 2, y / 2, 1, 1);
        //so we don't have to recreate
        bgPartImage = Images.get().cutBitmap(image, 0, 0, (int)(image.getWidth() * 0.25f), image.getHeight());
    }

    public void startMove(float bgMoveSpeed) {
        // When the background is already moving, only the speed changes, so the quarter sprite
        // keeps its place.
        if (this.bgMoveSpeed > 0)
            this.bgMoveSpeed = bgMoveSpeed;
        else {
            this.bgMoveSpeed = bgMoveSpeed;

            float x = MainThread.getScreenWidth();
            float y = MainThread.getScreenHeight();

            bgPartSprite = new Sprite(bgPartImage, x + bgPartImage.getWidth() / 2, y / 2, 1, 1);
        }
    }

    public void stopMove() {
        bgPartSprite = null;
        bgMoveSpeed = 0;

        float x = MainThread.getScreenWidth();
        float y = MainThread.getScreenHeight();
        bgSprite.setCenterX(x / 2);
        bgSprite.setCenterY(y / 2);

    }

    public void update() {
        if(bgMoveSpeed <= 0){
            return;
        }
        float screenW = MainThread.getScreenWidth();

        bgSprite.setCenterX(bgSprite.getCenterX() - bgMoveSpeed);
        bgPartSprite.setCenterX(bgPartSprite.getCenterX() - bgMoveSpeed);
        float partBorder = screenW - bgPartSprite.getWidth() / 2;

        // The quarter's right edge has reached the screen edge, so both sprites go back to their
        // start positions and the scroll repeats.
        if(bgPartSprite.getCenterX() <= partBorder) {
            bgPartSprite.setCenterX(screenW + bgPartImage.getWidth() / 2);
            bgSprite.setCenterX(screenW / 2);
        }
    }

    public void destroy() {
        image.recycle();
        image = null;

        bgPartImage.recycle();
        bgPartImage = null;
    }

    public void draw(Canvas canvas) {
        bgSprite.draw(canvas);
        if(bgPartSprite != null)
            bgPartSprite.draw(canvas);
    }
}
