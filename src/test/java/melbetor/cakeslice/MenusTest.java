/*
 * Drives the running game with taps at fixed screen coordinates. After each tap it checks which
 * menu is showing, pixels of the drawn frame, whether updates run, the ad banner, the started
 * store intent and the sound toggle. At launch the start menu is showing, so tests that tap its
 * buttons need no setup first. Menu changes take several frames, so each check waits with a
 * timeout rather than asserting at once.
 */
package melbetor.cakeslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import melbetor.cakeslice.menus.MenuHandler.MenuType;
import melbetor.cakeslice.sound.SoundHandler;

/** Jobs 1, 2, 9, 12, 13 and 14: the start menu and what its buttons and the pause menu do. */
public class MenusTest extends GameTest {

    @Test
    public void launchShowsTheStartMenuOverAScrollingBackground() {
        assertEquals(MenuType.START_MENU, menu());
        Bitmap first = Play.holder.frame();
        // Pixels sampled inside the two mode buttons must already hold the button colour in the
        // first frame.
        assertEquals(0xFF42A5F5, pixel(first, 50, 230));   // endless button
        assertEquals(0xFF42A5F5, pixel(first, 190, 230));  // timed button
        Play.waitMs(1000);
        Bitmap later = Play.holder.frame();
        boolean scrolled = false;
        // Samples the left column every 7 pixels from y 100 to 459 and stops at the first pixel
        // that changed over the second; one changed pixel is enough to show scrolling.
        for (int y = 100; y < 460 && !scrolled; y += 7)
            scrolled = pixel(first, 5, y) != pixel(later, 5, y);
        assertTrue("background scrolls", scrolled);
    }

    @Test
    public void tutorialTurnsFourPagesThenGoesBack() {
        Play.tap(156, 307);
        assertTrue(waitForMenu(MenuType.TUTORIAL_MENU, 3000));
        // The first three taps turn pages and must leave the tutorial showing; the fourth, on the
        // last page, returns to the start menu, which makes four pages.
        for (int page = 0; page < 3; page++) {
            Play.tap(160, 240);
            assertEquals(MenuType.TUTORIAL_MENU, menu());
        }
        Play.tap(160, 240);
        assertTrue(waitForMenu(MenuType.START_MENU, 3000));
    }

    @Test
    public void pauseFreezesTheGameAndItsMenuContinuesRetriesAndLeaves() {
        newGame(true);
        // 272, 47 is the pause button during play; pausing must also stop game updates, and
        // Continue at 86, 275 must restart them.
        Play.tap(272, 47);
        assertTrue(waitForMenu(MenuType.PAUSE_MENU, 3000));
        assertFalse(Logic.get().isDoUpdates());
        Play.tap(86, 275);
        assertTrue(waitForMenu(MenuType.GAME_MENU, 3000));
        assertTrue(Logic.get().isDoUpdates());

        Play.tap(272, 47);
        assertTrue(waitForMenu(MenuType.PAUSE_MENU, 3000));
        // Tapping the same pause button a second time while paused must continue too.
        Play.tap(272, 47);
        assertTrue("pause button continues", waitForMenu(MenuType.GAME_MENU, 3000));

        Play.tap(272, 47);
        assertTrue(waitForMenu(MenuType.PAUSE_MENU, 3000));
        Play.tap(234, 275);
        // Retry starts a new game in the same mode, timed here, as the mode assertion checks.
        assertTrue("retry", waitForMenu(MenuType.NEW_GAME_MENU, 3000));
        assertEquals(Logic.ModeType.TIMED, Logic.get().getCurModeType());

        Play.tap(272, 47);
        assertTrue(waitForMenu(MenuType.PAUSE_MENU, 3000));
        Play.tap(160, 330);
        assertTrue(waitForMenu(MenuType.START_MENU, 5000));
    }

    @Test
    public void adBannerShowsNearTheMiddleInPauseAndHidesInPlay() {
        newGame(false);
        assertEquals(View.GONE, adView().getVisibility());
        Play.tap(272, 47);
        assertTrue(Play.waitFor(() -> adView().getVisibility() == View.VISIBLE, 3000));
        int height = Play.activity.getResources().getDisplayMetrics().heightPixels;
        // The banner's top sits 4.5% of the screen height above the middle, within one pixel: on a
        // 1000-pixel-high display that is 500 - 45 = 455.
        assertEquals(height / 2 - 0.045f * height, adView().getY(), 1f);
        Play.tap(86, 275);
        assertTrue(Play.waitFor(() -> adView().getVisibility() == View.GONE, 3000));
    }

    @Test
    public void rateOpensTheStorePage() {
        Play.tap(156, 370);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=melbetor.cakeslice", intent.getDataString());
    }

    @Test
    public void soundToggleSwapsTheIconAndSilencesTheGame() {
        // Reads the click player out of the sound handler's array by its sound type's ordinal.
        MediaPlayer click = ((MediaPlayer[]) field(SoundHandler.get(), "sounds"))[SoundHandler.SoundType.CLICK.ordinal()];
        assertEquals(SOUND_ON_ICON, pixel(287, 38));
        Play.tap(287, 38);
        assertFalse(SoundHandler.get().isSoundOn());
        assertTrue(Play.waitFor(() -> pixel(287, 38) == SOUND_OFF_ICON, 2000));
        // A player that is never started stays PREPARED, so this shows that the toggle's tap
        // played no click.
        assertEquals("no click with sound off", ShadowMediaPlayer.State.PREPARED, shadowOf(click).getState());

        Play.tap(287, 38);
        assertTrue(SoundHandler.get().isSoundOn());
        assertTrue(Play.waitFor(() -> pixel(287, 38) == SOUND_ON_ICON, 2000));
        // With sound back on, the tap's click moves the player out of PREPARED.
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(click).getState());
    }
}
