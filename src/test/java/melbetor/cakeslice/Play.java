package melbetor.cakeslice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host: starts MainActivity under Robolectric, hands its MainPanel a surface drawn into a
 * Bitmap, and plays a gesture script (-Dscript=FILE) on it, one gesture a line:
 * tap X Y, swipe X1 Y1 X2 Y2, wait MS, shot NAME, leave, return, reopen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * The polling step of waitFor and the unit of every gesture pause.
     */
    public static final int FRAME_MS = 34;

    public static ActivityController<MainActivity> controller;
    public static MainActivity activity;
    public static MainPanel panel;
    public static Holder holder;

    /**
     * A surface whose frame is the view's size until a fixed size is set, as a SurfaceView's is,
     * and whose canvas draws into a Bitmap.
     */
    public static class Holder implements SurfaceHolder {
        private final Rect frame;
        private Bitmap back;
        private Bitmap front;

        Holder(int width, int height) {
            frame = new Rect(0, 0, width, height);
        }

        /** The last posted frame. */
        public synchronized Bitmap frame() {
            // A copy, so the caller keeps a stable image while the game goes on posting.
            return front.copy(Bitmap.Config.ARGB_8888, false);
        }

        /**
         * The same Rect is returned every time; setFixedSize changes it in place.
         */
        @Override public Rect getSurfaceFrame() { return frame; }
        @Override public void setFixedSize(int width, int height) {
            frame.set(0, 0, width, height);
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        @Override public synchronized Canvas lockCanvas() { return new Canvas(back); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Synchronized with frame(), so a reader never sees a half-copied front.
         */
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
            new Canvas(front).drawBitmap(back, 0, 0, null);
        }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * No real Surface; the game must not need one.
         */
        @Override public Surface getSurface() { return null; }
    }

    /** Creates MainActivity as on a device and gives its panel a surface. */
    public static void start() {
        // Every media source is reported as 100 ms long with no preparation delay, so MediaPlayers
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        panel = MainPanel.get();
        holder = new Holder(panel.getWidth(), panel.getHeight());
        // Called by hand because addCallback ignores callbacks and the holder is not attached to
        // the panel's SurfaceView.
        panel.surfaceCreated(holder);
    }

    /** Closes the activity, which frees the game. */
    public static void close() {
        controller.pause().stop().destroy();
        // Runs the messages posted during teardown before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game run for ms milliseconds while the main looper handles its messages. */
    public static void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Real time passes, because this uses the system clock and sleep. The main looper is idled
        // at least once, even for ms = 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the game until cond holds; false if it did not within timeoutMs. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean())
                return true;
            waitMs(FRAME_MS);
        }
        // One last check, so a condition that turned true during the final wait still counts.
        return cond.getAsBoolean();
    }

    public static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and meta state is 0. The event goes straight to
        // onTouchEvent, skipping view dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        panel.onTouchEvent(event);
        // Recycled at once, so the panel must not keep the event.
        event.recycle();
    }

    public static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitMs(3 * FRAME_MS);
        touch(MotionEvent.ACTION_UP, x, y);
        waitMs(3 * FRAME_MS);
    }

    public static void swipe(float x1, float y1, float x2, float y2) {
        // Twelve moves, the last exactly at (x2, y2).
        int steps = 12;
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        waitMs(2 * FRAME_MS);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            waitMs(2 * FRAME_MS);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitMs(3 * FRAME_MS);
    }

    /** The surface is destroyed, as when the user goes home. */
    public static void leave() {
        panel.surfaceDestroyed(holder);
    }

    /** The surface is created again. */
    public static void comeBack() {
        panel.surfaceCreated(holder);
    }

    /** The activity is destroyed and a new one is created in the same process. */
    public static void reopen() {
        close();
        start();
    }

    public static File shot(String name) throws Exception {
        // Relative to the working directory; a shot with the same name overwrites the old file.
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            holder.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File scoreFile() {
        return new File(activity.getFilesDir(), "score");
    }

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
        start();
        for (String line : lines) {
            // A blank line or an unknown word falls to default and is skipped; missing numbers
            // throw.
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "swipe": swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]),
                        Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "wait": waitMs(Long.parseLong(w[1])); break;
                case "shot": System.out.println("shot: " + shot(w[1])); break;
                case "leave": leave(); break;
                case "return": comeBack(); break;
                case "reopen": reopen(); break;
                default: break;
            }
        }
        Intent intent;
        // Drains every started activity, printing the wrapped intent and stream of a chooser.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("intent: " + intent);
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null)
                System.out.println("  with: " + inner + " stream " + inner.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        File score = scoreFile();
        // Decoded with the platform's default charset.
        System.out.println("score file: " + (score.isFile() ? new String(Files.readAllBytes(score.toPath())) : "none"));
        close();
    }
}
