/*
 * Drives the app's screens under Robolectric against a local story server that is started once for
 * the class, and checks what MainActivity and ReadingPage show, save and start. Most tests open
 * the main screen, tap a length and read, and then build a ReadingPage from the intent that read
 * started. settle pumps the main looper until the progress bar is gone, so every assertion runs
 * after the page's fetch has ended. Read ids are checked through the default shared preferences
 * and through the static MainActivity.id, which every page and test shares.
 */
package com.mibeto.qasim.shortly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import storyserver.StoryServer;

/** The app's jobs, each from MainActivity as the app starts it, against the story server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShortlyJobsTest {

    /**
     * Compared exactly with the author field after a failed fetch and after the last unread story
     * of a length.
     */
    private static final String ERROR = "An error has occured. Please try again.";
    /**
     * Static so one test can stop the shared server and bring it back through startStoryServer.
     */
    private static HttpServer server;

    /**
     * Binds loopback port 8000 for the whole class, so any test that stops the server must start
     * it again before the next test needs it.
     */
    @BeforeClass
    public static void startStoryServer() throws Exception {
        server = StoryServer.start(Paths.get("stubs/stories.tsv"));
    }

    private static MainActivity openMain() {
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // and listeners exist before the test clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a length and read on the main screen, and returns the intent that read starts. */
    private static Intent tapRead(int lengthButton) {
        MainActivity main = openMain();
        main.findViewById(lengthButton).performClick();
        main.findViewById(R.id.readbutton).performClick();
        // Checked on every read tap, so each test that reads also proves slide_up was requested;
        // getNextStartedActivity then takes the intent that read started.
        assertEquals(R.anim.slide_up, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        return shadowOf(main).getNextStartedActivity();
    }

    private static ReadingPage open(Intent intent) {
        ReadingPage page = Robolectric.buildActivity(ReadingPage.class, intent).setup().get();
        return settle(page);
    }

    /** Runs the main looper until the page's fetch has ended and the spinner is gone. */
    private static ReadingPage settle(ReadingPage page) {
        // Ten-second deadline. Each pass runs what is posted to the main looper and then sleeps 10
        // ms so work outside that looper can progress; the loop fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (page.findViewById(R.id.progressBar).getVisibility() != View.GONE) {
            assertTrue("fetch did not end", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        return page;
    }

    /**
     * Returns the same page so calls chain, as in next(next(open(...))).
     */
    private static ReadingPage next(ReadingPage page) {
        page.findViewById(R.id.nextstory).performClick();
        return settle(page);
    }

    private static String text(ReadingPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads the app's default shared preferences and gives null for a key never written.
     */
    private static String saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * A loaded story is recognised by its fixed label, an "Author: " prefix, non-blank prompt and
     * story text, and visible next and share buttons.
     */
    private static void assertShowsStory(ReadingPage page) {
        assertEquals("Writer's Prompt", text(page, R.id.promptLabel));
        assertTrue(text(page, R.id.author).startsWith("Author: "));
        assertFalse(text(page, R.id.prompt).isBlank());
        assertFalse(text(page, R.id.story).isBlank());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nextstory).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void opensMainScreenWithFontsOrientationAndReadDisabled() {
        MainActivity main = openMain();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals("fonts/HN-Thin.ttf", shadowOf(((TextView) main.findViewById(R.id.mainText)).getTypeface())
                .getFontDescription().getFamilyName());
        ImageButton read = main.findViewById(R.id.readbutton);
        assertFalse(read.isEnabled());
        // 127 is the alpha read has while disabled, and while pressed in the next test; 255 is the
        // alpha once a length is chosen.
        assertEquals(127, read.getImageAlpha());
    }

    @Test
    public void choosingALengthSelectsItAloneAndEnablesRead() {
        MainActivity main = openMain();
        View one = main.findViewById(R.id.one), three = main.findViewById(R.id.three), five = main.findViewById(R.id.five);
        ImageButton read = main.findViewById(R.id.readbutton);
        // Clicking three after one must leave only three selected, so the lengths act as a single
        // choice.
        one.performClick();
        three.performClick();
        assertTrue(three.isSelected());
        assertFalse(one.isSelected() || five.isSelected());
        assertTrue(read.isEnabled());
        assertEquals(255, read.getImageAlpha());
        // The arguments are downTime, eventTime, action, x, y and metaState. A down alone dims the
        // button and the up restores it, with no click needed.
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(127, read.getImageAlpha());
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(255, read.getImageAlpha());
    }

    @Test
    public void readShowsAStoryOfTheLengthAndSavesItsId() throws Exception {
        ReadingPage page = open(tapRead(R.id.three));
        assertShowsStory(page);
        // The test expects every three-minute story's id to begin with 3.
        assertTrue(String.valueOf(MainActivity.id).startsWith("3"));
        // The saved list is comma-terminated: it starts with 422 and gains each read id with its
        // own trailing comma.
        assertEquals("422," + MainActivity.id + ",", saved("idsread3"));
        // Stopping the server makes the next fetch fail, so the page must show ERROR; the finally
        // block restarts it because later tests share it.
        server.stop(0);
        try {
            assertEquals(ERROR, text(open(tapRead(R.id.three)), R.id.author));
        } finally {
            startStoryServer();
        }
    }

    @Test
    public void nextShowsAnotherUnreadStoryAndTheListGrows() {
        ReadingPage page = open(tapRead(R.id.five));
        // id is overwritten by every loaded story, so the first one is copied before next.
        int first = MainActivity.id;
        next(page);
        assertShowsStory(page);
        assertNotEquals(first, MainActivity.id);
        // Both ids follow the leading 170 in the order they were read.
        assertEquals("170," + first + "," + MainActivity.id + ",", saved("idsread5"));
    }

    @Test
    public void allReadResetsTheListAndSaysSo() {
        // Three reads, so the list is "282," plus three ids; split drops the trailing empty string
        // and gives 4 parts.
        ReadingPage page = next(next(open(tapRead(R.id.one))));
        assertEquals(4, saved("idsread1").split(",").length);
        // With no one-minute story left, the server answers finished, the page shows ERROR and the
        // list falls back to "282,".
        next(page);
        assertEquals(ERROR, text(page, R.id.author));
        assertEquals("282,", saved("idsread1"));
    }

    @Test
    public void shareSendsALinkToTheStoryOnScreen() {
        ReadingPage page = open(tapRead(R.id.three));
        page.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with a blank line and a link built from the chosen length and the
        // id now on screen.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\n\nhttps://stories.example/read/?mins=3&story=" + MainActivity.id));
    }

    @Test
    public void sharedLinkOpensThatStoryAndNextKeepsItsLength() {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stories.example/read/?mins=5&story=52"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // A browsable VIEW of that link must resolve to ReadingPage through the manifest, which is
        // how shared links open the app.
        assertEquals(ReadingPage.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The page takes mins=5 and story=52 from the link and loads that story directly rather
        // than a random one.
        ReadingPage page = open(link);
        assertEquals("A village where everyone swaps names once a year.", text(page, R.id.prompt));
        assertEquals(52, MainActivity.id);
        next(page);
        assertShowsStory(page);
        // Next after a link keeps length 5, so the new id lands in idsread5 after its leading 170.
        assertEquals("170," + MainActivity.id + ",", saved("idsread5"));
        // The server answers 404 when no five-minute story has id 99, and the page shows that as
        // ERROR.
        assertEquals(ERROR, text(open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://stories.example/read/?mins=5&story=99"))), R.id.author));
    }

    @Test
    public void closeAndBackFinishWithTheSlideDown() {
        ReadingPage closed = open(tapRead(R.id.one));
        closed.findViewById(R.id.closeButton).performClick();
        ReadingPage backed = open(tapRead(R.id.one));
        backed.onBackPressed();
        // Both ways out must finish the page and request dont_slide in and slide_down out.
        for (ReadingPage page : new ReadingPage[] {closed, backed}) {
            assertTrue(page.isFinishing());
            assertEquals(R.anim.dont_slide, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_down, shadowOf(page).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void noNetworkSaysSoAndHidesTheSpinner() {
        Intent read = tapRead(R.id.three);
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the page treats as offline. settle still returning proves
        // the spinner was hidden on this path too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReadingPage page = open(read);
        assertEquals("Cannot connect to internet. Please try again.", text(page, R.id.author));
    }

    @Test
    public void screensAndSharingReachTheTracker() {
        ReadingPage page = open(tapRead(R.id.five));
        page.findViewById(R.id.share).performClick();
        // The Tracker logs each hit under tag Tracker as tracking id, screen name and the hit
        // map's toString, which gives text like "screen=Main Page {type=screenview}".
        String log = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(log, log.contains("screen=Main Page {type=screenview}"));
        assertTrue(log, log.contains("screen=Story Page 5 {type=screenview}"));
        assertTrue(log, log.contains("category=Shared"));
    }
}
