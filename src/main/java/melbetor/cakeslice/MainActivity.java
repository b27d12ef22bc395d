/*
 * Hosts the game in a full-screen window: onCreate() stacks MainPanel under a banner AdView in a
 * FrameLayout and hands MainPanel a Handler whose messages show or hide the ad. The ad starts
 * hidden and appears only through that Handler or setAdShown(). saveScreenshot() renders the
 * current scene through Logic into the cache, and shareScreenshot() sends that same file to
 * another app through a FileProvider, so saving must come first. The file helpers open app-private
 * files and return null on failure, and onDestroy() tears down the game through the panel.
 */
package melbetor.cakeslice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import melbetor.cakeslice.debug.GLog;

/**
 * The main Activity which contains MainPanel (the game).
 *
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private MainPanel mainPanel;

    private final float AD_HEIGHT = 50; // banner height
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView(), or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // mainPanel is added before the ad, so the ad lies on top of it
        FrameLayout frameLayout = new FrameLayout(this);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // The panel receives adViewHandler so game code can show or hide the ad by posting
        // messages.
        mainPanel = MainPanel.load(this, adViewHandler);
        frameLayout.addView(mainPanel);

        frameLayout.addView(mAdView);
        setContentView(frameLayout);

        // The ad loads now but stays hidden until shown.
        mAdView.loadAd(adRequestBuilder.build());
        mAdView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mAdView.setVisibility(View.GONE);

        Log.d(TAG, "creating...");
    }

    /**
     * Measured height in pixels; it is 0 until the view has been measured.
     */
    public float getAdHeight() {
        return mAdView.getMeasuredHeight();
    }



    public void setAdShown(boolean isShown) {
        mAdView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    // hides mAdView on a negative message, otherwise shows it near the middle of the screen
    private Handler adViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For a 1920 px tall display the ad goes to y = 960 - 86.4 = 873.6, just above the
            // middle.
            if (msg.what < 0) {
                mAdView.setVisibility(View.GONE);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;

                mAdView.setY((height/2) - (0.045f * height));
                mAdView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Writes the scene as a PNG to images/screenshot.png in the cache directory; shareScreenshot()
     * reads this exact path. Errors are only logged.
     */
    public void saveScreenshot() {
        try {
            // MAKE FOLDER IF NOT EXIST
            File cachePath = new File(getBaseContext().getCacheDir(), "images");
            cachePath.mkdirs();

            // SAVE IMAGE IN THE CREATED FOLDER
            FileOutputStream stream = new FileOutputStream(cachePath + "/screenshot.png"); // overwrites this image every time


            Bitmap finalBitmap = Logic.get().createScreenshotBitmap();

            // PNG is lossless, so the quality value 100 is ignored.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            GLog.d(e.getMessage());
        }
    }

    public void shareScreenshot() {
        // CREATE A SHARE INTENT
        File imagePath = new File(getBaseContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "screenshot.png");
        // The authority string must match the FileProvider registered for the app, or
        // getUriForFile() throws.
        Uri contentUri = FileProvider.getUriForFile(getBaseContext(), "melbetor.cakeslice.fileprovider", newFile);

        // PROVIDE THE URI TO THE APP YOU WANT TO SHARE THIS IMAGE WITH
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI without file permissions.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(shareIntent, "Choose an app"));
    }

    /**
     * MODE_PRIVATE replaces any existing file; returns null on failure, and the caller must close
     * the stream.
     */
    public FileOutputStream openFileForWrite(String name) {
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(name, MODE_PRIVATE);
        } catch (Exception e) {
            GLog.d("mainActivity.openFileForWrite: " + e.getMessage());
        }

        return fos;
    }
    /**
     * Returns null when the file is missing or cannot be opened.
     */
    public FileInputStream openFileForRead(String name) {
        FileInputStream fis = null;
        try {
            fis = openFileInput(name);
        } catch (Exception e) {
            GLog.d("mainActivity.openFileForRead: " + e.getMessage());
        }

        return fis;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "resuming...");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "destroying...");
        // Frees the game before the activity goes away.
        mainPanel.destroyGame();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "starting...");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "stopping...");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "pausing...");
        super.onPause();
    }

    /**
     * The override does not call super, so the back button does nothing.
     */
    @Override
    public void onBackPressed() {

    }
}
