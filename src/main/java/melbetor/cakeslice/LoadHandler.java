/*
 * Runs game start-up on two threads: one calls the maths, Images and Logic loaders and then starts
 * the game, while the other redraws the panel about every 33 ms until told to stop. load creates a
 * single static instance, get reads it and destroy drops it; get returns null before load. The
 * loading thread itself calls finishLoading once loading is done, so finishLoading and
 * panel.startGame run off the thread that called setLoading.
 */
package melbetor.cakeslice;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.menus.MenuHandler;

public class LoadHandler {
    private final String TAG = LoadHandler.class.getSimpleName();

    private LoadThread loadThread;
    private RenderLoadThread renderLoadThread;

    private static LoadHandler instance = null;

    //load static instance
    public static void load(MainPanel mainPanel) {
        // Repeated calls keep the first instance.
        if(instance == null) {
            instance = new LoadHandler(mainPanel);
        }
    }

    //get instance of this handler
    public static LoadHandler get() {
        return instance;
    }

    //destroy static reference
    public static void destroy() {
        instance = null;
    }

    private LoadHandler(MainPanel mainPanel) {
        Log.d(TAG, "loading load handler...");
        loadSprites();
    }

    public static void destroyImages() {
        //nothing to destroy
    }

    private void loadSprites() {
        //nothing to load
    }


    /**
     * One thread loads the resources while the other keeps redrawing the panel until the loading
     * finishes. The render thread starts first, so finishLoading always finds it to stop.
     */
    public void setLoading(SurfaceHolder holder, MainPanel panel){
        renderLoadThread = new RenderLoadThread(holder, panel);
        renderLoadThread.isRunning = true;
        renderLoadThread.start();

        loadThread = new LoadThread(holder, panel);
        loadThread.start();

    }

    public void finishLoading(SurfaceHolder holder, MainPanel panel){
        // Clearing the flag lets the render loop exit after its current frame. The thread is not
        // joined, so it may still be drawing briefly when startGame runs.
        renderLoadThread.isRunning = false;
        renderLoadThread = null;

        loadThread = null;
        panel.startGame();
    }

    //to draw our loading screen here
    public void drawLoading(Canvas canvas) {

    }


    private class LoadThread extends Thread{
        private SurfaceHolder holder;
        private MainPanel mainPanel;

        public LoadThread(SurfaceHolder holder, MainPanel mainPanel){
            this.holder  = holder;
            this.mainPanel = mainPanel;
        }

        @Override
        public void run() {
            loadObjects();
            finishLoading(holder, mainPanel);
        }

        private void loadObjects(){
            maths.load();

            // Bitmaps are loaded only when no Images instance exists yet, so a later load reuses
            // the ones already present.
            if(Images.get() == null) {
                Images.load();
                Images.get().loadBitmaps(mainPanel);
            }
            Logic.load();

            // This runs on the load thread just before finishLoading, so the start menu is set
            // before the game starts.
            MenuHandler.get().setCurMenu(MenuHandler.MenuType.START_MENU);
        }

    }

    private class RenderLoadThread extends Thread {
        private SurfaceHolder surfaceHolder;
        private MainPanel mainPanel;
        /**
         * The flag is volatile because the load thread clears it while this thread reads it in its
         * loop.
         */
        private volatile boolean isRunning = true;
        public RenderLoadThread(SurfaceHolder surfaceHolder, MainPanel mainPanel) {
            this.surfaceHolder = surfaceHolder;
            this.mainPanel = mainPanel;
        }

        @Override
        public void run() {
            long ticksPS = 33;
            long startTime;
            long sleepTime;

            long ticks = 0;
            Log.d("threadd", "starting loading");

            while(isRunning) {
                startTime = System.currentTimeMillis();
                ticks++;
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas();
                    // A null canvas means the surface can't be drawn to, and the loop then stops
                    // for good.
                    if (canvas == null)
                        break;

                    synchronized (surfaceHolder) {
                        mainPanel.draw(canvas);
                    }

                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // The loop aims for 33 ms per frame; if a draw took 40 ms the result is -7, which
                // is raised to 5 below.
                sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
                try {
                    //ensures sleepTime is at least 5, so execution happens at least some where sometime
                    sleepTime = Math.max(sleepTime, 5);
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "done loading");
        }
    }
}
