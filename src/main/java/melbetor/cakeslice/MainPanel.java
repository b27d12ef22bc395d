/*
 * Hosts the game on a single shared SurfaceView. When the surface appears, it fixes a
 * 1024-pixel-wide drawing buffer that matches the display's aspect ratio. It then either starts a
 * loading screen through LoadHandler or, once objects are loaded, a fresh MainThread that calls
 * draw each frame. The loadedObjects flag is shared state: startGame sets it, destroyGame clears
 * it, and both draw and loadGame branch on it. Touches are rescaled into buffer coordinates and
 * kept in fields for game code to poll through the getters. Losing the surface only stops the
 * thread, while destroyGame also frees the bitmaps and the Logic state.
 */
package melbetor.cakeslice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import melbetor.cakeslice.image.Images;

public class MainPanel extends SurfaceView implements SurfaceHolder.Callback {

	private final String TAG = MainPanel.class.getSimpleName();

	/**
	 * Each call to load replaces this, and get throws until load has run at least once.
	 */
	private static MainPanel instance = null;

	private MainThread mainThread;
	private SurfaceHolder holder = null;
	private boolean loadedObjects = false;

	private float originalScrWidthRatio = -1;
	private float originalScrHeightRatio = -1;
	private final int SCREEN_WIDTH = 1024;

	public static MainPanel load(Context ctx, Handler adViewHandler) {
		instance = new MainPanel(ctx, adViewHandler);
		return instance;
	}

	public static MainPanel get() {
		if (instance == null)
			throw new RuntimeException();
		return instance;
	}

	private MainPanel(Context ctx, Handler adViewHandler) {
		super(ctx);

		getHolder().addCallback(this);
		this.adViewHandler = adViewHandler;

		setFocusable(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("threadd", "surface created");
		this.holder = holder;

		MainActivity mainActivity = (MainActivity) getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int ch = metrics.heightPixels;
		int cw = metrics.widthPixels;
		// Example: a 1080x1920 display gives hwRatio 1.7778, so the buffer becomes 1024x1820,
		// because the product 1820.4 is truncated by the int cast.
		float hwRatio = (float) ch / cw;

		int screenW = SCREEN_WIDTH;
		int screenH = (int) (screenW * hwRatio);
		// Buffer size divided by the view's size, which touches come in. Touch coordinates are
		// multiplied by these ratios to land in buffer space; they stay -1 until the surface exists.
		originalScrWidthRatio = (float) screenW
				/ getWidth();
		originalScrHeightRatio = (float) screenH
				/ getHeight();
		// Fixing the buffer size lets all drawing work in 1024-wide coordinates on any device, and
		// MainThread keeps the same sizes statically for code that has no panel reference.
		this.holder.setFixedSize(screenW, screenH);
		MainThread.setScreenSizes(screenW, screenH);

		// Runs last because loadGame throws unless holder is already set.
		loadGame();
	}
	
	private Handler adViewHandler;
	public void setAdShown(boolean adShown) {
		MainActivity mainActivity = (MainActivity) getContext();
		mainActivity.setAdShown(adShown);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void startGame() {
		Log.d("threadd", "started game");
		if (holder == null)
			throw new RuntimeException();

		// Set before the thread starts, so the first frame draws the game and not the loading
		// screen.
		loadedObjects = true;

		// A Java Thread can be started only once, so every start builds a new MainThread instead
		// of reusing one stopped earlier.
		mainThread = new MainThread(this, adViewHandler);
		mainThread.startGame(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("threadd", "surface destroyed");

		// Joining keeps the loop from locking the canvas of a surface that is going away. Clearing
		// holder afterwards makes loadGame and startGame throw until a new surface arrives.
		if (mainThread != null) {
			mainThread.stopGame();
			try {
				mainThread.join();
			} catch (InterruptedException e) {
			}
		}

		this.holder = null;
		mainThread = null;
	}

	public void loadGame() {
		Log.d("threadd", "loading game...");
		if (holder == null)
			throw new RuntimeException();

		// The first load goes through LoadHandler. Once objects exist, for example when the
		// surface is recreated, the game restarts directly.
		if (!loadedObjects) {
			LoadHandler.load(this);
			LoadHandler.get().setLoading(holder, this);
		} else {
			startGame();
		}
	}

	public void destroyGame() {
		Log.d("threadd", "destroying game");
		stopGame();
		if (mainThread != null) {
			try {
				mainThread.join();
			} catch (InterruptedException e) {
			}
		}
		loadedObjects = false;
		mainThread = null;

		destroyObjects();
	}

	public void stopGame() {
		Log.d("threadd", "stopping game");
		if (mainThread != null)
			mainThread.stopGame();
	}

	private void destroyObjects() {
		if (Images.get() != null)
			Images.get().destroyAllBitmaps();
		// Images.destroy runs even when Images.get returned null.
		Images.destroy();
		Logic.get().destroy();
	}

	public void draw(Canvas canvas) {
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);

			if (!loadedObjects) {
				LoadHandler.get().drawLoading(canvas);
			} else {
				Logic.get().drawAll(canvas);
			}
		}
	}

	private float touchX, touchY;

	public float getTouchX() {
		return touchX;
	}

	public float getTouchY() {
		return touchY;
	}

	/**
	 * MOVE leaves this at DOWN, and only UP resets it.
	 */
	private int curTouchAction = MotionEvent.ACTION_UP;

	public int getCurTouchAction() {
		return curTouchAction;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Example: on a 1080-wide view the width ratio is 1024/1080, about 0.948, so a touch
			// at x=540 becomes 512 in buffer space.
			touchX = event.getX() * originalScrWidthRatio;
			touchY = event.getY() * originalScrHeightRatio;
			Log.d("coords", "Coords: x=" + touchX + " y=" + touchY);
			curTouchAction = MotionEvent.ACTION_DOWN;
			Log.d("csl", "down/move");
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX() * originalScrWidthRatio;
			touchY = event.getY() * originalScrHeightRatio;
			break;
		// UP falls through into default, so it records the release but returns the superclass
		// result instead of true. touchX and touchY keep the last DOWN or MOVE position.
		case MotionEvent.ACTION_UP:
			curTouchAction = MotionEvent.ACTION_UP;
			Log.d("csl", "up");
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}
}
