/*
 * Owns a fixed set of four cake objects placed at random points on the cake, and steps and draws
 * them each frame. It also keeps the count of live power-ups, which the objects read and change so
 * that power-ups do not stack. Slices are resolved here: any visible object whose center falls
 * inside the sliced polygon is eaten, one sound plays for fruit, and the eaten list goes to Logic
 * for scoring.
 */
package melbetor.cakeslice.cake_objs;

import android.graphics.Canvas;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Logic;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.Polygon;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.sound.SoundHandler;

public class CakeObjsHandler {
    public static final int CAKE_OBJ_MAX_COUNT = 4;

    private CakeObj[] cakeObjs = new CakeObj[CAKE_OBJ_MAX_COUNT];
    private Cake cake;
    /**
     * Raised when an object becomes a power-up and lowered when it leaves. Objects only roll a
     * power-up while this is 0.
     */
    private int powerUpCurCount = 0;

    public CakeObjsHandler(Cake cake) {
        this.cake = cake;

        GPoint newPos = new GPoint();
        for (int i = 0; i < cakeObjs.length; i++) {
            // Each object reads powerUpCurCount from this handler while it is being built; the
            // field is already 0 at that point.
            cakeObjs[i] = new CakeObj(this);
            cake.setRandomCakePos(newPos);
            cakeObjs[i].setCenter(newPos.x, newPos.y);
        }
    }

    public void increasePowerUpCount() {
        powerUpCurCount++;
    }

    public void reducePowerUpCount() {
        powerUpCurCount--;
    }

    public int getPowerUpCurCount() { return powerUpCurCount; }

    public void setAllObjsOpacity(float opacity) {
        for (CakeObj cObj : cakeObjs) {
            cObj.setOpacity(opacity);
        }
    }

    public void updateAllObjsOffsetX(float offsetX) {
        for (CakeObj cObj : cakeObjs) {
            cObj.setCenterX(cObj.getCenterX() + offsetX);
        }
    }

    /**
     * Centers are converted to the cake's local frame by subtracting its start point, so they
     * match the polygon's local points.
     */
    public void handleSlicedCake(Polygon slicedPoly) {
        float cakeStartX = cake.getStartX();
        float cakeStartY = cake.getStartY();
        GPoint cakeLocalCenter = new GPoint();
        GameList<CakeObj> eatenCakeObjs = null;
        boolean fruitEaten = false;
        for (CakeObj cObj : cakeObjs) {
            CakeObj.CakeObjShowType showType = cObj.getShowType();
            // Skipping HIDDEN and EATEN is required, since eat() throws for those states.
            if ((showType != CakeObj.CakeObjShowType.EATEN) &&
                    (showType != CakeObj.CakeObjShowType.HIDDEN)) {
                cakeLocalCenter.set(cObj.getCenterX() - cakeStartX,
                                     cObj.getCenterY() - cakeStartY);
                if (maths.get().pointInPolygon(cakeLocalCenter,
                        slicedPoly.getLocalPoints(), 0.0f)) {
                    cObj.eat();
                    if (!cObj.isPowerUp()) {
                        fruitEaten = true;
                    }
                    // The list is built lazily, so Logic receives null when nothing was hit.
                    if (eatenCakeObjs == null) {
                        eatenCakeObjs = new GameList<CakeObj>();
                    }
                    eatenCakeObjs.add(cObj);
                }
            }
        }
        // The bubble plays once per slice, however many fruits were hit, and not when only
        // power-ups were hit.
        if (fruitEaten) {
            SoundHandler.get().startSound(SoundHandler.SoundType.BUBBLE,
                    SoundHandler.MAX_VOLUME * 0.6f);
        }
       Logic.get().addCakeObjSubScores(eatenCakeObjs);
    }

    public void update() {
        // One point is reused for every respawn; setCenter copies its coordinates as floats.
        GPoint newPos = new GPoint();
        for (CakeObj cObj : cakeObjs) {
            boolean respawn = cObj.update();
            if (respawn) {
                cake.setRandomCakePos(newPos);
                cObj.setCenter(newPos.x, newPos.y);
            }
        }
    }

    public void draw(Canvas canvas) {
        for (CakeObj cObj : cakeObjs) {
            cObj.draw(canvas);
        }
    }
}
