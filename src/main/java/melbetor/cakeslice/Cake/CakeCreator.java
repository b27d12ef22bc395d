/*
 * Builds random cake outlines as one shared instance: load() creates it, get() returns it, and
 * destroy() clears it so load() can run again. The static size fields must be set before load(),
 * because the constructor uses MAX_CAKE_WIDTH to center the cake. createRandomCake() walks around
 * the box center in random angular steps and turns each direction into a point inside the
 * MAX_CAKE_WIDTH by MAX_CAKE_HEIGHT box. It passes those points, a grid filled with one image name
 * and the start offsets to a new Cake.
 */
package melbetor.cakeslice.Cake;

import android.graphics.Bitmap;
import android.util.Log;

import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

//Создается торт
public class CakeCreator {

    /**
     * These stay -1 until set elsewhere; the _N pair sizes the image-name grid, so a negative
     * value makes array allocation in createRandomCake throw.
     */
    public static float MAX_CAKE_WIDTH = -1;
    public static float MAX_CAKE_HEIGHT = -1;
    public static int MAX_CAKE_WIDTH_N = -1;
    public static int MAX_CAKE_HEIGHT_N = -1;

    private static final int MIN_AXIS_COUNT = 3;
    public static final int MIN_SPACE = 25;
    public static final int BOTTOM_HEIGHT_SPACE = 20;
    public static final int TOP_HEIGHT_SPACE = 55;

    private final float cakeStartX;
    private final float cakeStartY;

    /**
     * Each angular step is drawn from [8, 60) degrees, so one full turn yields between 6 and 44
     * points.
     */
    private final float MIN_ANGLE = 8.0f;
    private final float MAX_ANGLE = 60.0f;
    private final float MIN_DIST_PRC = 0.5f;
    /**
     * The counter goes 3, 2, 1, 0 before it turns negative, so the first four points lie exactly
     * on the box edge.
     */
    private final int SMALL_DIST_COUNT = 3;

    private static CakeCreator instance = null;

    public static void load() {
        // Calling load twice without destroy throws, so only one creator exists at a time.
        if(instance != null)
        {
            throw new RuntimeException();
        }

        instance = new CakeCreator();
    }

    public static CakeCreator get() {
        if(instance == null)
        {
            throw new RuntimeException();
        }

        return instance;
    }

    public void destroy() {
        instance = null;
    }

    private CakeCreator() {
        Log.d("csl", "loading CakeCreator...");

        cakeStartX = (MainThread.getScreenWidth() - MAX_CAKE_WIDTH) / 2.0f;
        cakeStartY = TOP_HEIGHT_SPACE * Sprite.SCALE;
    }

    public float getCakeStartX() {
        return cakeStartX;
    }

    public float getCakeStartY() {
        return cakeStartY;
    }

    public Cake createRandomCake() {
        Images images = Images.get();

        Images.ImageName baseImageName = images.pickRandomCakeImageName();
        Bitmap baseImage = Images.get().getBitmap(baseImageName);

        // Rows by columns; every cell gets the same randomly picked image name.
        Images.ImageName[][] imageNames = new Images.ImageName[MAX_CAKE_HEIGHT_N][MAX_CAKE_WIDTH_N];
        for (int i = 0; i < imageNames.length; i++) {
            for (int j = 0; j < imageNames[0].length; j++) {
                imageNames[i][j] = baseImageName;
            }
        }

        GameList<LocalPolyPoint> localPoints = new GameList<>();

        float angle = 0;
        float rand;
        float angleDist;
        GPoint vec;
        float dist = -1;
        float xSideDist;
        float ySideDist;

        int smallDistCounter = SMALL_DIST_COUNT;

        while (true) {
            rand = (float)(Math.random());
            angleDist = (rand * (MAX_ANGLE - MIN_ANGLE) + MIN_ANGLE);
            angle += angleDist;

            if(angle >= 360) break;

            vec = maths.get().calcVector(angle);

            // Each branch below handles the directions that face one box side and keeps the
            // smaller ray length, so dist becomes the distance from the center to the nearest edge
            // along vec. For example, if both components of vec have magnitude 0.707 in a 400 by
            // 300 box, a side edge gives about 283 and the top or bottom edge about 212, so dist
            // is 212. Near-zero components fall back to the half size instead of dividing.
            dist = -1;
            //Pravo
            if ((angle >= 270 && angle <= 360) || (angle >= 0 && angle <= 90)) {
                if (Math.abs(vec.x) <= maths.EPS) {
                    if (dist < 0 || MAX_CAKE_WIDTH / 2 < dist) {
                        dist = MAX_CAKE_WIDTH / 2;
                    }
                } else {
                    xSideDist = MAX_CAKE_WIDTH / 2 / vec.x;
                    if (dist < 0 || xSideDist < dist) {
                        dist = xSideDist;
                    }
                }
            }

            //Sverhu
            if (angle >= 0 && angle <= 180) {
                if (Math.abs(vec.y) <= maths.EPS) {
                    if (dist < 0 || MAX_CAKE_HEIGHT / 2 < dist) {
                        dist = MAX_CAKE_HEIGHT / 2;
                    }
                } else {
                    // The sign is flipped because the upper half has negative vec.y, which keeps
                    // ySideDist positive.
                    ySideDist = -MAX_CAKE_HEIGHT / 2 / vec.y;
                    if (dist < 0 || ySideDist < dist) {
                        dist = ySideDist;
                    }
                }
            }
            //Nalevo
            if (angle >= 90 && angle <= 270) {
                if (Math.abs(vec.x) <= maths.EPS) {
                    if (dist < 0 || MAX_CAKE_WIDTH / 2 < dist) {
                        dist = MAX_CAKE_WIDTH / 2;
                    }
                } else {
                    xSideDist = -MAX_CAKE_WIDTH / 2 / vec.x;
                    if (dist < 0 || xSideDist < dist) {
                        dist = xSideDist;
                    }
                }
            }
            //Snizu
            if (angle >= 180 && angle <= 360) {
                if (Math.abs(vec.y) <= maths.EPS) {
                    if (dist < 0 || MAX_CAKE_HEIGHT / 2 < dist) {
                        dist = MAX_CAKE_HEIGHT / 2;
                    }
                } else {
                    ySideDist = MAX_CAKE_HEIGHT / 2 / vec.y;
                    if (dist < 0 || ySideDist < dist) {
                        dist = ySideDist;
                    }
                }
            }

            // Guards against a negative ray length, which would place the point on the opposite
            // side of the center.
            if (dist < 0) {
                throw new RuntimeException();
            }

            //Первые точки лежат на границе, остальные - на случайном расстоянии
            if(smallDistCounter < 0)
            {
                // This picks a value in [0.5·dist, dist); for an edge distance of 212, the point
                // lands between 106 and 212 from the center.
                dist = dist * MIN_DIST_PRC + ((float)(Math.random())) * (dist - dist * MIN_DIST_PRC);
            }
            else
            {
                smallDistCounter--;
            }

            // Local coordinates are measured from the box's top-left corner, with every ray
            // starting at the box center.
            float pointX = MAX_CAKE_WIDTH / 2 + vec.x * dist;
            float pointY = MAX_CAKE_HEIGHT / 2 + vec.y * dist;

            LocalPolyPoint point = new LocalPolyPoint(pointX, pointY);
            localPoints.add(point);
        }

        return new Cake(localPoints, imageNames, baseImage, cakeStartX, cakeStartY, MAX_CAKE_WIDTH, MAX_CAKE_HEIGHT);
    }
}
