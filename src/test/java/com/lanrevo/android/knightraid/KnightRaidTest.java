/*
 * Robolectric tests that drive the knight's-tour activity through its real views: taps and swipes
 * on the square buttons, menu items, the back key and lifecycle changes. They then check the
 * status text and its colour, the square labels and backgrounds, the drawn path and the saved
 * record. Each test begins with start(), which builds a fresh activity and drains the main looper,
 * so posted ad and consent callbacks have run before any check. Games are written as
 * space-separated square names, and shared preferences outlast start() within one test, so the
 * record and the display choice carry over to a new activity.
 */
package com.lanrevo.android.knightraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Native graphics mode makes canvas drawing change real bitmap pixels, which lineBetweenB3AndD4
 * reads to find the path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnightRaidTest
{
    /**
     * b3 d4 c2 a1 are knight moves in turn, and a1's only knight moves, b3 and c2, are then both
     * taken, so the game ends with 4 squares.
     */
    private static final String DEAD_END_4 = "b3 d4 c2 a1";
    /**
     * Ends on a1 as well, after six squares, because from a1 only b3 and c2 are reachable and both
     * are visited.
     */
    private static final String DEAD_END_6 = "a2 b4 c2 d4 b3 a1";
    /**
     * Visits all 64 squares by knight moves, from a1 to b1, which gives the full-board result.
     */
    private static final String TOUR = "a1 b3 a5 b7 d8 f7 h8 g6 f8 h7 g5 h3 g1 e2 c1 a2 b4 a6 b8 c6 a7 c8 e7 g8 h6 g4 h2 f1 g3 h1 f2 d1 "
            + "b2 a4 b6 a8 c7 e8 g7 h5 f6 d7 e5 d3 c5 e6 f4 d5 c3 e4 d6 b5 d4 f5 h4 g2 e3 c4 d2 f3 e1 c2 a3 b1";

    /**
     * Both are replaced by every start(), and activity must be read again after recreate(), which
     * builds a new instance.
     */
    private ActivityController<KnightRaid> controller;
    private KnightRaid activity;

    private void start() {
        controller = Robolectric.buildActivity(KnightRaid.class).setup();
        activity = controller.get();
        // setup() runs the activity up to resumed; idling then runs work posted to the main
        // looper, such as ad initialisation and the interstitial load callback.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button square(final String name) {
        // The square buttons have resource ids named after their squares, so "e4" finds R.id.e4.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void tap(final String squares) {
        // Clicks in list order, so each name after the first is judged as a move from the square
        // before it.
        for (final String name : squares.split(" ")) {
            square(name).performClick();
        }
    }

    private void swipe(final String from, final float dx, final float dy) {
        final long now = SystemClock.uptimeMillis();
        // Goes down at 15,15 inside the start square and up 50 ms later at the offset. In the
        // tests the larger component moves two squares along its axis and the smaller one moves
        // one, with screen y growing downward, so from b3 an offset of 30,-10 aims at d4.
        square(from).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 15, 0));
        square(from).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 15 + dx, 15 + dy, 0));
        // Idling lets anything the gesture posted run before the caller checks.
        idle();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.resultText)).getText().toString();
    }

    private int resultColor() {
        return ((TextView) activity.findViewById(R.id.resultText)).getCurrentTextColor();
    }

    private int background(final View view) {
        // Robolectric records which drawable resource a background came from, so a square can be
        // compared with knight_bg, which the tests expect on empty squares and on squares the
        // knight has left.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Square centres lie 35 px plus 30 px a square from the board image's left and top; only the
     * path line between b3 and d4 crosses x = 95 near y = 170. */
    private boolean lineBetweenB3AndD4() {
        // The path is drawn into the board's background bitmap; the pixel at 95,150 serves as the
        // plain board colour to compare with.
        final Bitmap path = ((BitmapDrawable) activity.findViewById(R.id.chessBoard).getBackground()).getBitmap();
        // b3's centre is at 65,185 and d4's at 125,155, so their line crosses x = 95 at y = 170;
        // scanning two pixels either side allows for line width and rounding.
        for (int y = 168; y <= 172; y++) {
            if (path.getPixel(95, y) != path.getPixel(95, 150)) {
                return true;
            }
        }
        return false;
    }

    private int record() {
        // -1 means no record is stored, as after a reset.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("record_value", -1);
    }

    private static Object interstitialAd() throws Exception {
        // Read by reflection; get(null) works because the field is static, and the tests take null
        // to mean no loaded ad.
        final Field field = KnightRaid.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(null);
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchShowsTheEmptyBoard() {
        start();
        assertEquals("Step 0", result());
        assertEquals(Color.DKGRAY, resultColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showValueGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dummyButton).getVisibility());
        // knight_bg on e4 shows that no knight has been placed.
        assertEquals(R.drawable.knight_bg, background(square("e4")));
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tapsPlaceAndMoveTheKnight() {
        start();
        tap("g3");
        // Placing the knight gives the square a knight image that differs by square: kn_tr on g3,
        // kn_tl on b3.
        assertEquals(R.drawable.kn_tr, background(square("g3")));
        // A new activity, so b3 starts its own game instead of following g3.
        start();
        tap("b3");
        assertEquals("Step 1", result());
        assertEquals(R.drawable.kn_tl, background(square("b3")));
        // The display choice is hidden once the knight is placed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showValueGroup).getVisibility());
        tap("d4");
        assertEquals("Step 2", result());
        // A square the knight has left shows its step number and gets the empty background back.
        assertEquals("1", square("b3").getText().toString());
        assertEquals(R.drawable.knight_bg, background(square("b3")));
        assertNotEquals(R.drawable.knight_bg, background(square("d4")));
        assertTrue(lineBetweenB3AndD4());
    }

    @Test
    public void movesThatAreNotKnightMovesOrReachVisitedSquaresChangeNothing() {
        start();
        tap("b3 d4");
        tap("d5 d7 b3");             // one rank, a straight three-rank jump, the visited square
        swipe("d4", -30, 10);         // aims at b3, visited
        assertEquals("Step 2", result());
        // The knight is still on d4 and no step was added.
        assertNotEquals(R.drawable.knight_bg, background(square("d4")));
        // d5 got no step number, so the one-rank tap was refused.
        assertEquals("", square("d5").getText().toString());
    }

    @Test
    public void swipesMoveTheKnightAlongTheirMainAxis() {
        start();
        tap("b3");
        swipe("b3", 30, -10);         // two files right, one rank up
        assertEquals("Step 2", result());
        assertNotEquals(R.drawable.knight_bg, background(square("d4")));
        swipe("d4", -10, 30);         // two ranks down, one file left
        assertEquals("Step 3", result());
        swipe("c2", 10, 30);          // two ranks below the board
        assertEquals("Step 3", result());
        swipe("c2", -30, 10);         // to a1, a dead end: the result stays shown
        assertEquals("Result: 4", result());
    }

    @Test
    public void theGameEndsAtADeadEndAndKeepsTheRecord() {
        start();
        final View banner = ((FrameLayout) activity.findViewById(R.id.ad)).getChildAt(0);
        tap(DEAD_END_4);              // 60 squares are still unvisited
        assertEquals("Result: 4", result());
        // Green marks the first finished game, which becomes the record.
        assertEquals(Color.GREEN, resultColor());
        assertEquals(4, record());
        idle();
        // After the looper runs, the ad container holds a different banner than at launch, so the
        // end of a game reloads it.
        assertNotSame(banner, ((FrameLayout) activity.findViewById(R.id.ad)).getChildAt(0));

        tap("h8");                    // any square starts a new game
        assertEquals("Step 0", result());
        // The new game cleared the step numbers of the previous one.
        assertEquals("", square("d4").getText().toString());
        tap(DEAD_END_4);
        // Equalling the record does not beat it, so the text is blue and the record stays 4.
        assertEquals("Result: 4, highscore to beat: 4.", result());
        assertEquals(Color.BLUE, resultColor());

        // h8 starts a new game; 6 beats 4, so the text is green and 6 is stored.
        tap("h8 " + DEAD_END_6);
        assertEquals("Result: 6, new highscore!", result());
        assertEquals(Color.GREEN, resultColor());
        assertEquals(6, record());

        tap("h8 " + TOUR);
        assertEquals("Result: 64, congratulations, every square visited!", result());
        // A full tour turns the text red and is stored as 64.
        assertEquals(Color.RED, resultColor());
        assertEquals(64, record());
    }

    @Test
    public void theDisplayChoiceIsKeptAndShown() {
        start();
        // showOne hides the step numbers but draws the path; showZero, below, does the opposite.
        activity.findViewById(R.id.showOne).performClick();
        tap("b3 d4");
        assertEquals("", square("b3").getText().toString());
        assertTrue(lineBetweenB3AndD4());
        // The choice is stored, so the new activity starts with showOne checked.
        start();
        assertTrue(((RadioButton) activity.findViewById(R.id.showOne)).isChecked());
        activity.findViewById(R.id.showZero).performClick();
        tap("b3 d4");
        assertEquals("1", square("b3").getText().toString());
        assertFalse(lineBetweenB3AndD4());
    }

    @Test
    public void restartClearsTheBoard() {
        start();
        tap("b3 d4");
        // Restart empties the board mid-game and shows the display choice again.
        shadowOf(activity).clickMenuItem(R.id.restart);
        assertEquals("Step 0", result());
        assertEquals("", square("b3").getText().toString());
        assertEquals(R.drawable.knight_bg, background(square("d4")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showValueGroup).getVisibility());
        tap("b3");
        assertEquals("Step 1", result());
    }

    @Test
    public void resetRecordShowsTheFinishedGameAgainstNoRecord() {
        start();
        // Two equal games end in the blue, equal-record state.
        tap(DEAD_END_4 + " h8 " + DEAD_END_4);
        assertEquals(Color.BLUE, resultColor());
        // Resetting removes the record and judges the shown result again against none, so it turns
        // green without the highscore text.
        shadowOf(activity).clickMenuItem(R.id.resetRecord);
        assertEquals(-1, record());
        assertEquals("Record reset", ShadowToast.getTextOfLatestToast());
        assertEquals("Result: 4", result());
        assertEquals(Color.GREEN, resultColor());
    }

    @Test
    public void exitAsksForConfirmation() {
        start();
        tap("b3");
        // The back key, pressed and released, opens a confirmation dialog instead of leaving at
        // once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(latestDialog().isShowing());
        // The negative button keeps the activity and the game as they were.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("Step 1", result());

        // The home item asks too; its dialog is declined, then the exit item is confirmed with the
        // positive button, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.exit);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensItsScreen() {
        start();
        shadowOf(activity).clickMenuItem(R.id.about);
        // Robolectric records started activities without launching them, so About is built here
        // from the recorded intent.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        final About about = Robolectric.buildActivity(About.class, intent).setup().get();
        // The about layout's root is a single TextView, the first child of the content frame.
        final TextView text = (TextView) ((FrameLayout) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void aRunningGameSurvivesRotationAndReturningFromAbout() {
        start();
        tap("b3 d4");
        // recreate() saves state, destroys the activity and builds a new instance, as on rotation.
        controller.recreate();
        activity = controller.get();
        assertEquals("Step 2", result());
        assertEquals("1", square("b3").getText().toString());
        assertNotEquals(R.drawable.knight_bg, background(square("d4")));
        // The drawn path comes back with the restored moves.
        assertTrue(lineBetweenB3AndD4());
        tap("b3");                    // still visited
        tap("c2");
        assertEquals("Step 3", result());
        controller.pause().resume();  // paused with no save in between
        // Step numbers and the knight's square are still shown after a plain pause and resume.
        assertEquals("2", square("d4").getText().toString());
        assertNotEquals(R.drawable.knight_bg, background(square("c2")));

        shadowOf(activity).clickMenuItem(R.id.about);
        // Leaving for About stops the activity and saves its state; coming back restarts it
        // without a recreate.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        assertEquals("Step 3", result());
        assertEquals("2", square("d4").getText().toString());
        assertTrue(lineBetweenB3AndD4());
        tap("a1");
        assertEquals("Result: 4", result());
    }

    @Test
    public void aFinishedGameSurvivesRotation() {
        start();
        tap(DEAD_END_4);
        controller.recreate();
        activity = controller.get();
        // After rotation a finished game keeps its numbers, and a tap starts a new game as usual.
        assertEquals("3", square("c2").getText().toString());
        tap("h8");
        assertEquals("Step 0", result());
    }

    @Test
    public void adsAndConsentGoThroughTheirServices() throws Exception {
        start();
        final FrameLayout container = activity.findViewById(R.id.ad);
        final AdView banner = (AdView) container.getChildAt(0);
        // The banner takes its ad unit id from resources.
        assertEquals(activity.getString(R.string.ad_unit_id), banner.getAdUnitId());
        final float density = activity.getResources().getDisplayMetrics().density;
        // The height is the ad size's 50 dp in pixels: at density 1.5 that is 75.
        assertEquals((int) (50 * density), banner.getLayoutParams().height);
        assertTrue(banner.getLayoutParams().width > 0);
        // The consent form ran during start-up and left consent obtained.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());

        // The interstitial was loaded during start()'s idle.
        assertNotNull(interstitialAd());
        tap(DEAD_END_4 + " h8");      // the replay shows the loaded interstitial, which clears it
        assertNull(interstitialAd());
    }
}
