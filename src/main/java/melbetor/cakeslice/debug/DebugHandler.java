/*
 * Collects debug marker sprites (crosses, stretched red rectangles and yellow digit numbers) in a
 * single static instance and draws them onto a Canvas. load must run exactly once before get: get
 * throws when no instance exists, and a second load throws. Rectangles are drawn by preDraw and
 * everything else by draw. Short points are drawn once and then dropped, while plain points and
 * numbers stay until initDebugPoints or initNumberSprites starts a fresh list.
 */
package melbetor.cakeslice.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;

public class DebugHandler {
    static private DebugHandler instance = null;
    private GameList<Sprite> shortDebugPoints = new GameList<Sprite>();
    private GameList<Sprite> debugPoints = new GameList<Sprite>();
    private GameList<Sprite> debugVectors = new GameList<Sprite>();
    private GameList<Sprite> debugRects = new GameList<Sprite>();
    private GameList<Sprite> numberSprites = new GameList<Sprite>();

    static public void load() {
        if( instance != null )
            throw new RuntimeException();
        instance = new DebugHandler();
    }

    static public DebugHandler get() {
        if( instance == null )
            throw new RuntimeException();
        return instance;
    }

    /**
     * Clears only the static reference so a later load can build a new instance; the lists held by
     * this object are left as they are.
     */
    public void destroy() {
        instance = null;
    }

    private DebugHandler() {
        GLog.d("loading DebugHandler...");
    }

    public void addShortDebugPoint(final GPoint point) {
        addShortDebugPoint(point.x, point.y);
    }

    /**
     * Short points live for exactly one draw call, because draw replaces this list right after
     * drawing it.
     */
    public void addShortDebugPoint(final float px, final float py) {
        shortDebugPoints.add(new Sprite(Images.get().getBitmap(Images.ImageName.BLACK_CROSS), px, py, Sprite.SCALE, Sprite.SCALE));
    }

    /**
     * Calls remove on every current number sprite before swapping in an empty list, so numbers
     * from the previous call are dropped.
     */
    public void initNumberSprites() {
        for( Sprite s : numberSprites )
            s.remove();
        numberSprites = new GameList<Sprite>();
    }

    /**
     * Lays the digits out right to left, centred on px. The first bitmap in digitImages goes
     * rightmost and each following one sits to its left, with digitSpace between them before
     * scaling.
     */
    public void addNumberSprite(final int number, final float px, final float py, final float scale) {
        ArrayList<Bitmap> digitImages = new ArrayList<Bitmap>();
        final float digitSpace = 1f;
        // The value returned by breakNumberToDigitBitmaps is halved to find the right edge. For
        // example, with px 100 and a returned 40, the first digit's right edge is at 120.
        float startDigitX = px + MenuHandler.breakNumberToDigitBitmaps(number, MenuHandler.NumberColor.YELLOW, digitImages, scale, digitSpace)/2f;
        for( Bitmap digitImage : digitImages ) {
            // getWidth()/2 is integer division, so a 10-pixel digit at scale 1 is centred at
            // 120-5=115, and an 11-pixel one also uses 5.
            float centerX = startDigitX-digitImage.getWidth()/2*scale;
            Sprite s = new Sprite(digitImage, centerX, py, scale, scale);
            numberSprites.add(s);
            // Steps left by the digit width plus the gap, scaled. With width 10 and scale 1 the
            // next right edge is 120-11=109.
            startDigitX -= (digitImage.getWidth() + digitSpace)*scale;
        }
    }

    public void initDebugPoints() {
        debugPoints = new GameList<Sprite>();
    }

    public void addDebugPoint(final GPoint point) {
        addDebugPoint(point.x, point.y);
    }

    public void addDebugPoint(final float px, final float py) {
        debugPoints.add( new Sprite(Images.get().getBitmap(Images.ImageName.BLACK_CROSS), px, py, Sprite.SCALE, Sprite.SCALE) );
    }

    public void addRedDebugPoint(final float px, final float py) {
        debugPoints.add( new Sprite(Images.get().getBitmap(Images.ImageName.RED_CROSS), px, py, Sprite.SCALE, Sprite.SCALE) );
    }

    public void addWhiteDebugPoint(final float px, final float py) {
        debugPoints.add( new Sprite(Images.get().getBitmap(Images.ImageName.WHITE_CROSS), px, py, Sprite.SCALE, Sprite.SCALE) );
    }

    /**
     * The rectangle is a RED image sprite stretched to the given width and height, and it is kept
     * until the instance is destroyed.
     */
    public void addDebugRect(final float px, final float py, final float width, final float height) {
        Sprite s = new Sprite(Images.get().getBitmap(Images.ImageName.RED), px, py, Sprite.SCALE, Sprite.SCALE);
        s.setWidth(width);
        s.setHeight(height);
        debugRects.add(s);
    }

    public void addDebugLine(final float sx, final float sy, final float vecx, final float vecy) {
    }

    /**
     * Draws only the rectangles, separately from draw, so a caller can put them beneath whatever
     * it draws next.
     */
    public void preDraw(final Canvas canvas) {
        for( Sprite s : debugRects )
            s.draw(canvas);
    }

    public void draw(final Canvas canvas) {
        for( Sprite ds : shortDebugPoints )
            ds.draw(canvas);
        shortDebugPoints = new GameList<Sprite>();

        for( Sprite ds : debugPoints )
            ds.draw(canvas);

        for( Sprite ns : numberSprites )
            ns.draw(canvas);
    }
}
