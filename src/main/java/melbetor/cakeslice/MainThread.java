/*
 * Runs the fixed-rate game loop on its own thread. Each pass updates Logic, tells the activity's
 * handler when ad visibility changes, locks the surface canvas for MainPanel.draw, and then sleeps
 * out the rest of the frame. stopGame only clears a volatile flag, so the loop ends after its
 * current pass, and callers join the thread to wait for that. The screen sizes are static, set by
 * MainPanel before the thread starts, and read by game code.
 */
package melbetor.cakeslice;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
	private static final String TAG = MainThread.class.getSimpleName();

	public static final boolean DEBUG_MODE = false;

	public static final int FPS = 30;

	private SurfaceHolder surfaceHolder;
	private MainPanel mainPanel;
	/**
	 * Volatile because stopGame is called from another thread, and the loop must see the change.
	 */
	private volatile boolean isRunning = false;
	private boolean adShown = false;
	private Handler adViewHandler;

	private static int SCREEN_WIDTH = -1, SCREEN_HEIGHT = -1;

	public MainThread(MainPanel mainPanel, Handler adViewHandler) {
		this.mainPanel = mainPanel;
		this.adViewHandler = adViewHandler;
	}

	public void startGame(SurfaceHolder holder) {
		Log.d("threadd", "starting thread");
		surfaceHolder = holder;
		isRunning = true;
		start();
	}

	public void stopGame() {
		Log.d("threadd", "stopping thread");
		isRunning = false;
	}

	/**
	 * Example: toSpeed(3) = 50 * 3 / 30 = 5 per frame.
	 */
	public static float toSpeed(float pixelSpeedPerSec) {
		float speedPerSec = 50;
		return speedPerSec * pixelSpeedPerSec / FPS;
	}

	public static void setScreenSizes(int screenWidth, int screenHeight) {
		SCREEN_WIDTH = screenWidth;
		SCREEN_HEIGHT = screenHeight;
	}

	public static int getScreenWidth() {
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight() {
		return SCREEN_HEIGHT;
	}

	public static int getScreenMaxSize() {
		return SCREEN_WIDTH > SCREEN_HEIGHT ? SCREEN_WIDTH : SCREEN_HEIGHT;
	}

	/**
	 * A message is sent only when the wanted state differs from the last one sent. Its what field
	 * holds the surface frame height when the ad should appear, or -1 when it should go.
	 */
	private void handleShowAd() {
		boolean isShowAd = Logic.get().showAd();
		if (isShowAd != adShown) {
			adShown = isShowAd;
			Message msg = new Message();
			if (adShown)
				msg.what = surfaceHolder.getSurfaceFrame().height();
			else
				msg.what = -1;
			adViewHandler.sendMessage(msg);
		}
	}

	@Override
	public void run() {
		Log.d("threadd", "starting game loop");
		Canvas canvas;

		long framesCount = 0;
		long loopStartTime;
		long loopOffsetTime;

		// Integer division gives 1000 / 30 = 33 ms per frame.
		long targetTime = 1000 / FPS;

		Logic.get().initLoopStart();
		MainActivity mainActivity = (MainActivity) mainPanel.getContext();
		Logic.get().setMainActivity(mainActivity);

		while (isRunning) {
			loopStartTime = System.currentTimeMillis();
			canvas = null;

			framesCount++;

			Logic.get().update();

			handleShowAd();

			try {
				canvas = this.surfaceHolder.lockCanvas();
				// A null canvas means the surface cannot be drawn on, so the loop exits instead of
				// drawing.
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

			loopOffsetTime = System.currentTimeMillis() - loopStartTime;

			// Example: a 20 ms pass sleeps 13 ms, while a 40 ms pass sleeps only 1 ms, so slow
			// frames are never made up.
			long sleepTime = targetTime - loopOffsetTime;
			if (sleepTime <= 0) // no time left in this frame, sleep minimally
				sleepTime = 1;
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d("threadd", "exiting game loop");
	}
}
