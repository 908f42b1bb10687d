/*
 * Runs a knight's tour game on an 8x8 grid of buttons. Each button is named by its square (a1 to
 * h8) through its content description, and its tag holds the order in which it was visited. In the
 * start state a click places the knight; after that, clicks on free squares or swipes on the
 * knight call makeMove, which checks the jump, numbers the square left behind, draws a path
 * segment onto a copy of the board bitmap and ends the game through isStuck when no free jump
 * remains. changeState switches between start (0), running (1) and finished (2), sets listeners
 * and visibility and, at the finish, stores the best step count in shared preferences. onResume
 * rebuilds every square from the tags, and keeps them only while the restored flag set by onPause,
 * onSaveInstanceState or onRestoreInstanceState is on, so calling onResume directly clears the
 * board.
 */
package com.lanrevo.android.knightraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class KnightRaid extends Activity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Static, so it outlives one activity instance; the load callback sets it and it goes back to
     * null once the ad has been shown, so each loaded ad is shown at most once.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Every pair from this list whose absolute values sum to 3, such as (-2, 1) or (1, 2), is one
     * of the eight knight jumps; isStuck tries all 16 pairs and skips the rest.
     */
    private static final int[] moveOffsets = { -2, -1, 1, 2 };
    /**
     * Shared by drawLine and redrawPath; onCreate sets its colour and width.
     */
    private static final Paint  linePaint = new Paint();
    /**
     * Indexed first by file (a to h, index 0 to 7) and then by rank (1 to 8), so findButton turns
     * "c5" into squareIds[2][4].
     */
    private static final int[][] squareIds = new int[][] { { R.id.a1, R.id.a2,  R.id.a3,  R.id.a4,  R.id.a5,  R.id.a6,  R.id.a7,  R.id.a8  }, { R.id.b1, R.id.b2,  R.id.b3,  R.id.b4,  R.id.b5,  R.id.b6,  R.id.b7,  R.id.b8  }, { R.id.c1, R.id.c2,  R.id.c3,  R.id.c4,  R.id.c5,  R.id.c6,  R.id.c7,  R.id.c8  }, { R.id.d1, R.id.d2,  R.id.d3,  R.id.d4,  R.id.d5,  R.id.d6,  R.id.d7,  R.id.d8  }, { R.id.e1, R.id.e2,  R.id.e3,  R.id.e4,  R.id.e5,  R.id.e6,  R.id.e7,  R.id.e8  }, { R.id.f1, R.id.f2,  R.id.f3,  R.id.f4,  R.id.f5,  R.id.f6,  R.id.f7,  R.id.f8  }, { R.id.g1, R.id.g2,  R.id.g3,  R.id.g4,  R.id.g5,  R.id.g6,  R.id.g7,  R.id.g8  }, { R.id.h1, R.id.h2,  R.id.h3,  R.id.h4,  R.id.h5,  R.id.h6,  R.id.h7,  R.id.h8  } };

    private TextView resultText;
    private SharedPreferences preferences;
    /**
     * Includes the knight's current square: placing the knight makes it 1, and each move tags the
     * square left with the old value before adding one, so a full tour ends at 64.
     */
    private int step = 0;      // number of squares visited
    /**
     * 0 start, 1 running, 2 finished; only changeState assigns it.
     */
    private int status = 0;      // state we are in
    private int showValue = 2;      // show numbers and draw lines value, 0 = show numbers, 1 = draw lines, 2 = show numbers and draw lines
    /**
     * restored tells onResume to keep tagged squares instead of clearing them; touching is true
     * between a down and an up event on the knight.
     */
    private boolean restored = false, touching = false;
    private Button knightButton = null;    // Stores the square the Knight Button is currently on
    private float touchX, touchY;             // Last known touch-down coordinates, for detecting swipes
    private Button dummyButton;
    private final Map<CharSequence, Button> buttons = new HashMap<>();        // cache of the board's buttons by square name
    /**
     * chessBoardBitmap is the board image, decoded once in onCreate and then only read; pathBitmap
     * is a mutable copy that path lines are drawn onto and that becomes the board's background.
     */
    private Bitmap chessBoardBitmap, pathBitmap;
    private TableLayout board;
    private RadioGroup showValueGroup;
    /**
     * Index i of this array is the showValue that radio button selects.
     */
    private final RadioButton[] showValueButtons = new RadioButton[3];
    private ConsentInformation consentInformation;
    private ConsentForm consentForm ;

    /**
     * Builds the result line from step and the stored record, where -1 means no record yet. A full
     * tour of 64 is red. A count above the record is green, and it is called a new high score only
     * when a record existed (record >= 0). Anything else is blue and quotes the record. Example:
     * with record 30, step 31 gives green with the high score text and step 30 gives blue.
     */
    private void showResult() {
        final int record = preferences.getInt("record_value", -1);
        String result_text = getString(R.string.result) + ": " + step;
        final int highscore_color;
        if (step == 64) {
            result_text += ", " + getString(R.string.congrats);
            highscore_color = Color.RED;
        } else if (step > record) {
            if (record >= 0) {
                result_text += ", " + getString(R.string.highscore) + "!";
            }
            highscore_color = Color.GREEN;
        } else {
            result_text += ", " + getString(R.string.latest_highscore) + ": " + record + ".";
            highscore_color = Color.BLUE;
        }
        resultText.setText(result_text);
        resultText.setTextColor(highscore_color);
    }

    /**
     * Switches the screen among the three states. State 0 resets step and the path image but
     * leaves clearing the squares to onResume, which onClick and the restart menu item call right
     * after it.
     */
    private void changeState(final int state) {
        status = state;                     // remember the current state of the Activity
        if (state == 0) {              // START state, reset EVERYTHING
            showValueGroup.setVisibility(View.VISIBLE);
            dummyButton.setVisibility(View.VISIBLE);
            step = 0;
            knightButton = null;               // no knightButton, yet
            // Puts back the plain board image in place of the path bitmap background.
            board.setBackgroundResource(R.drawable.chess_board);  // clear any path lines
            if (pathBitmap != null && !pathBitmap.isRecycled()) {
                pathBitmap.recycle();
            }
            // Canvas drawing in drawLine needs a mutable bitmap, hence the copy with the mutable
            // flag set.
            pathBitmap = chessBoardBitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultText.setTextColor(Color.DKGRAY);
            resultText.setText(getString(R.string.step) + " " + step);
        } else if (state == 1) {       // RUN state, user is moving the knightButton around
            showValueGroup.setVisibility(View.INVISIBLE);
            dummyButton.setVisibility(View.INVISIBLE);
            // knightButton can be null when state 1 is entered without a stored knight. The
            // content description may not be set yet when this runs from onRestoreInstanceState,
            // because onResume assigns it later.
            if (knightButton != null) {
                CharSequence cd = knightButton.getContentDescription();
                if (cd != null) {
                    char col = cd .charAt(0);
                    // Files a to d get kn_tl and e to h get kn_tr: for 'c', 2 < 5 picks kn_tl; for
                    // 'f', 5 < 2 fails and picks kn_tr.
                    knightButton.setBackgroundResource((col - 'a') < ('h' - col) ? R.drawable.kn_tl : R.drawable.kn_tr);
                }
                // The knight's square takes swipes through onTouch and drops its click listener.
                knightButton.setOnTouchListener(this);
                knightButton.setOnClickListener(null);
            }
            resultText.setTextColor(Color.DKGRAY);
            resultText.setText(getResources().getString(R.string.step) + " " + step);
            dummyButton.setVisibility(View.INVISIBLE);
        }
        else if (state == 2) {         // FINISH state, the game is finished
            showValueGroup.setVisibility(View.INVISIBLE);
            dummyButton.setVisibility(View.INVISIBLE);
            showResult();
            // showResult has already compared against the old record, so writing the new one only
            // now keeps the result text correct.
            final int highscore = preferences.getInt("record_value", -1);
            if (step > highscore) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("record_value", step);
                editor.apply();
            }
            // Every square, visited or not, gets the click listener, so onClick's status 2 branch
            // restarts the game from a tap anywhere on the board.
            for (char row = '1'; row <= '8'; row++) {
                for (char col = 'a'; col <= 'h'; col++) {
                    findButton("" + col + row).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Moves the knight to the named square only if it is a knight's jump away and the square has
     * no tag; otherwise nothing changes. The old square gets step as its tag, the new square gets
     * a knight image and the touch listener, and the game ends when isStuck finds no free jump. It
     * needs knightButton set and content descriptions assigned, as they are after onResume.
     */
    private void makeMove(final CharSequence destination) {
        final CharSequence cd = knightButton.getContentDescription();
        final char fromCol = cd.charAt(0);
        final char fromRow = cd.charAt(1);
        final char toCol = destination.charAt(0);
        final char toRow = destination.charAt(1);
        // Absolute file and rank distances: b1 to c3 gives 1 and 2, which passes, while a1 to d1
        // gives 3 and 0, which fails the difference test.
        final int colDistance = toCol > fromCol ? toCol - fromCol : fromCol - toCol;
        final int rowDistance = toRow > fromRow ? toRow - fromRow : fromRow - toRow;
        if (colDistance + rowDistance == 3 && Math.abs(colDistance - rowDistance) == 1) {     // only a knight's move is allowed
            final Button button = findButton(destination);
            // A tag marks a visited square, so the knight cannot land there again; the current
            // square has no tag, but a jump never ends on it.
            if (button.getTag() == null) {          // the destination square has not been visited yet
                knightButton.setBackgroundResource(R.drawable.knight_bg);
                // The number is step before it is increased, so the first square left is tagged
                // "1", because placing the knight set step to 1.
                final String order = "" + step;
                knightButton.setTag(order);
                if (showValue == 0 || showValue == 2) {
                    knightButton.setText(order);
                }
                // The square left behind is now only a numbered square, so it stops taking swipes.
                knightButton.setOnTouchListener(null);
                step++;
                resultText.setTextColor(Color.DKGRAY);
                resultText.setText(getResources().getString(R.string.step) + " " + step);
                // Moving left picks kn_tr and moving right picks kn_tl, except that landing on
                // file a picks kn_tl and landing on file h picks kn_tr; d4 to b3 picks kn_tr, d4
                // to f5 picks kn_tl.
                button.setBackgroundResource(toCol != 'a' && (toCol <= fromCol || toCol >= 'h') ? R.drawable.kn_tr : R.drawable.kn_tl);
                if (showValue == 1 || showValue == 2) {
                    // Drawn while knightButton still points at the old square, which is where the
                    // segment starts.
                    drawLine(knightButton, button);
                }
                knightButton = button;
                button.setOnTouchListener(this);
                knightButton.setOnClickListener(null);
                // At the finish a new banner is requested, and populateAd replaces the one in the
                // frame.
                if (isStuck()) {
                    changeState(2);
                    loadBannerAd(this);
                }
            }
        }
    }

    private void showAbout() {
        final Intent intent = new Intent(this, About.class);
        startActivity(intent);
    }

    /**
     * Works for any Activity whose layout has the ad frame, and does nothing when it has none.
     * Posting queues the work on the view's message queue so it runs after layout, when getWidth
     * can return the real size. Returns the frame, or null when it is absent.
     */
    public static FrameLayout loadBannerAd(final Activity activity) {
        final FrameLayout layout = activity.findViewById(R.id.ad);
        if (layout != null) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    populateAd(activity, layout);
                }
            });
        }
        return layout;
    }

    /**
     * Starts an asynchronous load; the callback, not the return value, stores a loaded ad in
     * interstitialAd. The method returns whatever the field held when load returned.
     */
    private InterstitialAd loadInterstitialAd() {
        final AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_unit_id), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // With no ad, the show calls in onClick and onOptionsItemSelected skip it.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown so the same ad object is not shown a second time.
                        interstitialAd = null;
                    }
                });
            }
        });
        return interstitialAd;
    }

    /**
     * Returns true when none of the up to eight squares a knight's jump away is both on the board
     * and untagged. Example: a knight on a1 can only try b3 and c2, and it is stuck once both
     * carry tags.
     */
    private boolean isStuck() {
        final CharSequence cd = knightButton.getContentDescription();
        final char fromCol = cd.charAt(0);
        final char fromRow = cd.charAt(1);
        for (final int colDiff : moveOffsets) {
            for (final int rowDiff : moveOffsets) {
                if (Math.abs(colDiff) + Math.abs(rowDiff) == 3) {
                    final char nextCol = (char) (fromCol + colDiff);
                    // Squares are compared as characters, so a jump off the board gives a
                    // character outside 'a'..'h' or '1'..'8' and is skipped before findButton
                    // could index outside squareIds.
                    if (nextCol >= 'a' && nextCol <= 'h') {
                        final char nextRow = (char) (fromRow + rowDiff);
                        if (nextRow >= '1' && nextRow <= '8' && findButton("" + nextCol + nextRow).getTag() == null) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one segment to the existing pathBitmap, so the path builds up move by move. The bitmap
     * is wrapped again and set as background each time so the board shows the new line.
     */
    private void drawLine(final Button button1, final Button button2) {
        final float[] from_xy = getButtonCenter(button1);
        final float[] to_xy = getButtonCenter(button2);
        new Canvas(pathBitmap).drawLine(from_xy[0], from_xy[1], to_xy[0], to_xy[1], linePaint);
        board.setBackground(new BitmapDrawable(getResources(), pathBitmap));
    }

    /**
     * Rebuilds the whole path from the tags in one pass, as after a restore, when the move-by-move
     * drawing is gone. A TreeMap sorts the squares by tag number, and the knight's untagged square
     * is added under step as the last point.
     */
    private void redrawPath() {
        final Map<Integer, Button> orderedButtons = new TreeMap<>();
        // buttons holds only squares already looked up through findButton; onResume looks up all
        // 64 before calling this.
        for (final Button button : buttons.values()) {
            final String order = (String) button.getTag();
            if (order != null) {
                // Tags hold the decimal text written by makeMove, which parseInt reads back as the
                // sort key.
                orderedButtons.put(Integer.parseInt(order), button);
            }
        }
        if (knightButton != null) {
            orderedButtons.put(step, knightButton);
        }
        // Each square after the first fills the four slots after its predecessor's with the
        // segment between them; with tags 1 to 3 and the knight at 4 the array has 16 slots, and
        // segments 1–2, 2–3 and 3–4 go into slots 4 to 15.
        final float[] xyPoints = new float[orderedButtons.size() * 4];		// number of buttons times number of points (pairs of x, y)
        float[] previous_xy = null;
        int offset = 0;
        for (final int order : orderedButtons.keySet()) {
            final float[] current_xy = getButtonCenter(orderedButtons.get(order));
            if (previous_xy != null) {
                xyPoints[offset] = previous_xy[0];
                xyPoints[offset + 1] = previous_xy[1];
                xyPoints[offset + 2] = current_xy[0];
                xyPoints[offset + 3] = current_xy[1];
            }
            previous_xy = current_xy;
            offset += 4;
        }
        // The old path image is recycled before it is replaced, so its pixel memory is released at
        // once.
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            pathBitmap.recycle();
        }
        // A blank mutable bitmap the size of the board, which gets the board image and then every
        // segment.
        pathBitmap = Bitmap.createBitmap(chessBoardBitmap.getWidth(), chessBoardBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(pathBitmap);
        canvas.drawBitmap(chessBoardBitmap, 0, 0, null);
        canvas.drawLines(xyPoints, linePaint);
        board.setBackground(new BitmapDrawable(getResources(), pathBitmap));
    }

    /**
     * Asks before closing: only the exit button calls finish, and cancel just dismisses the
     * dialog.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this).setMessage(R.string.exit_confirmation_message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        }).show();
    }

    /**
     * Looks up a square by name and caches the view on first use. The name must be a file letter a
     * to h followed by a rank digit 1 to 8; anything else indexes outside squareIds and throws.
     */
    private Button findButton(final CharSequence position) {
        Button button = buttons.get(position);
        if (button == null) {
            button = findViewById(squareIds[position.charAt(0) - 'a'][position.charAt(1) - '1']);
            buttons.put(position, button);
        }
        return button;
    }

    /**
     * The first character is the file letter and the second the rank digit.
     */
    private CharSequence getTargetSquare(final CharSequence source, final float x1, final float y1, final float x2, final float y2) {
        // Turns a swipe from (x1, y1) to (x2, y2) into the knight jump pointing closest to that
        // way: the dominant axis moves two squares and the other moves one. Screen y grows
        // downward while ranks grow upward, so a downward swipe lowers the rank. From d4, mostly
        // right and slightly down gives f3, and mostly up and slightly left gives c6. A tie, or no
        // movement, counts as vertical: one file left and two ranks up. Returns null when the jump
        // leaves the board.
        final char col = source.charAt(0);
        final char row = source.charAt(1);
        int dCol = x2 > x1 ? 1 : -1;
        int dRow = y2 > y1 ? -1 : 1;
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            dCol *= 2;
        } else {
            dRow *= 2;
        }
        final char newCol = (char) (col + dCol);
        if (newCol < 'a' || newCol > 'h') {
            return null;
        }
        final char newRow = (char) (row + dRow);
        if (newRow < '1' || newRow > '8') {
            return null;
        }
        return "" + newCol + newRow;
    }

    /**
     * Maps a square to its centre in chessBoardBitmap pixels, with rank 8 in the top row. The
     * square edge is computed in integer arithmetic before it becomes a float: for a
     * 560-pixel-wide image it is 1680 / 28 = 60 and the border is 40.2, so a8 is centred at (70.2,
     * 70.2) and h1 at (490.2, 490.2).
     */
    private float[] getButtonCenter(final Button button) {
        final CharSequence cd = button.getContentDescription();
        final int col = cd.charAt(0) - 'a';
        final int row = '8' - cd.charAt(1);
        final float chessBoardSquareEdge = chessBoardBitmap.getWidth() * 3 / 28;        // a square is 3/28 of the board image's width
        final float chessBoardEdge = chessBoardSquareEdge * 0.67f;        // width of the border left and above the squares
        return new float[] { col * chessBoardSquareEdge + chessBoardEdge + chessBoardSquareEdge / 2, row * chessBoardSquareEdge + chessBoardEdge + chessBoardSquareEdge / 2 };
    }

    /**
     * Replaces whatever the frame holds with a fresh AdView sized as an anchored adaptive banner
     * for the frame's width. The width is converted from pixels to density-independent units, so
     * 1080 pixels at density 2.625 gives 411. If the frame has not been laid out and reports 0,
     * the screen width is used instead.
     */
    private static void populateAd(final Activity activity, final FrameLayout layout) {
        final BaseAdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.ad_unit_id));
        layout.removeAllViews();
        layout.addView(adView);
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float density = outMetrics.density;
        float adWidthPixels = layout.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        final int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        adView.setAdSize(adSize);
        final AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    /**
     * Loads the consent form and shows it while the consent status is REQUIRED. On dismissal it
     * loads the form again, so the form keeps coming back until the status changes; a load failure
     * is ignored.
     */
    public void loadConsent() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm form) {
                consentForm = form;
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    form.show(KnightRaid.this, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError error) {
                            consentInformation.getConsentStatus();
                            loadConsent();
                        }
                    });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError error) {
            }
        });
    }

    /**
     * Back goes through the exit dialog instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Checks run in this order: after the game ends, any click restarts it; a radio button changes
     * and saves what the board shows; a click on the knight is ignored; in the start state the
     * clicked square gets the knight; otherwise the clicked square is tried as a move. Squares
     * reach here only while this activity is their click listener, which onResume, changeState and
     * makeMove control.
     */
    @Override
    public void onClick(final View view) {
        if (status == 2) {                       // recover from finished state (by clicking on any button), and replay
            changeState(0);
            if (interstitialAd  != null) {
                interstitialAd.show(this);
            }
            // onResume is called directly so it clears every tag and number, because the last
            // onResume left restored false.
            onResume();
            return;
        }
        for (int i = 0; i <= 2; i++) {      // the radio buttons choose what is shown on the board
            if (view.equals(showValueButtons[i])) {
                // The radio group is visible only in the start state, so the new value takes
                // effect for the game that follows; it is also saved for later launches.
                showValue = i;
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("show_value", i);
                editor.apply();
                return;
            }
        }
        if (view.equals(knightButton)) {           // if user got here by clicking on knightButton, do nothing
            return;
        }
        final Button buttonDestinationSquare = (Button) view;
        // step goes from 0 to 1 here, counting the starting square.
        if (status == 0) {                   // if we are in START state, the user has started a new game and has clicked to set the first knightButton
            knightButton = buttonDestinationSquare;
            step++;
            changeState(1);
            return;
        }
        makeMove(buttonDestinationSquare.getContentDescription());
    }

    /**
     * Sets up consent, ads, preferences and views, then enters the start state; the onResume that
     * follows fills in the squares. chessBoardBitmap must be decoded before changeState(0), which
     * copies it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knight_raid);
        final ConsentRequestParameters consentConfigRequest =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Fetches the current consent information, and goes on to loadConsent only when a form is
        // available.
        consentInformation.requestConsentInfoUpdate(
                this,
                consentConfigRequest,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsent();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                    }
                });
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
        // Requests from the listed devices are marked as test requests.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB",
                        "B59D8FB8CB4E92A2BE546F7F989236CB",
                        "59D105E6A2E6F020A1EA2C7FF68E69DE"))
                .build());
        board = findViewById(R.id.chessBoard);
        resultText = findViewById(R.id.resultText);
        showValueGroup = findViewById(R.id.showValueGroup);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showValue = preferences.getInt("show_value", 2);                  // 1=draw, 0=number, 2=both
        final int[] showValueButtonIds = new int[] { R.id.showZero, R.id.showOne, R.id.showTwo};
        for (int i = 0; i <= 2; i++) {
            showValueButtons[i] = findViewById(showValueButtonIds[i]);
            showValueButtons[i].setOnClickListener(this);
            // The saved showValue decides which radio button starts checked.
            showValueButtons[i].setChecked(i == showValue);
        }
        dummyButton = findViewById(R.id.dummyButton);
        // linePaint is static, so each onCreate sets the same values on it again.
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(1);
        chessBoardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chess_board);
        changeState(0); // Start state
        loadBannerAd(this);
        interstitialAd = loadInterstitialAd();

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return true;
    }

    /**
     * Restart does the same reset as a tap after the game ends. Resetting the record stores -1,
     * the no-record value showResult checks for, and refreshes the result line if a finished game
     * is on screen. Exit and the up arrow both go through the exit dialog.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.restart) {
            changeState(0);
            if (interstitialAd != null) { interstitialAd.show(this); }
            onResume();
        } else if (id == R.id.resetRecord) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("record_value", -1);
            editor.apply();
            Toast.makeText(this, R.string.reset_confirmation, Toast.LENGTH_SHORT).show();
            if (status == 2) {
                showResult();
            }
        } else if (id == R.id.exit || id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.about) {
            showAbout();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the game from the bundle written by onSaveInstanceState: step, the knight's square,
     * all 64 tags and the state, then the result line. It runs before onResume, which redraws the
     * squares from the restored tags because restored is set.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        step = savedInstanceState.getInt("step");
        final CharSequence knightButtonId = savedInstanceState.getCharSequence("knightButton");      // missing if there was no knightButton when the instance was saved
        knightButton = (knightButtonId == null) ? null : findButton(knightButtonId);                           // therefore only if nonNULL do findButton(), else set to null
        final String[] tagsSaved = savedInstanceState.getStringArray("tags");                       // tags from buttons saved earlier, need to recreate
        int i = 0;
        for (char row = '1'; row <= '8'; row++) {       // order must be same as in onSaveInstanceState
            for (char col = 'a'; col <= 'h'; col++) {
                // tagsSaved[0] is a1, 7 is h1, 8 is a2 and 63 is h8.
                findButton("" + col + row).setTag(tagsSaved[i++]);
            }
        }
        // For state 0 this also resets step to 0 and drops the knight.
        changeState(savedInstanceState.getInt("status"));
        // Set after changeState, whose showResult would compare a finished game against the record it already wrote.
        resultText.setText(savedInstanceState.getString("resultText"));
        resultText.setTextColor(savedInstanceState.getInt("resultColor"));
        restored = true;       // notify onResume that this is being rerun after a savedInstance
    }

    @Override
    public void onPause() {
        super.onPause();
        restored = true;       // onResume can also follow a pause with no save, and must keep the game then too
    }

    /**
     * Redraws all 64 squares from scratch: content description, plain background and text. Tagged
     * squares survive only when restored is set; a direct call or a fresh start clears every tag.
     * After a restored running or finished game it redraws the knight and, unless only numbers are
     * shown, the path, then clears restored so the next plain call starts over.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (char row = '1'; row <= '8'; row++) {
            for (char col = 'a'; col <= 'h'; col++) {
                final String buttonName = "" + col + row;
                final Button button = findButton(buttonName);
                button.setContentDescription(buttonName);        // given the button a chess coordinate (a1, a2, ... b1, b2, etc...)
                button.setBackgroundResource(R.drawable.knight_bg);
                button.setText("");
                if (restored && button.getTag() != null) {        // after a restore, keep the visited squares
                    // Visited squares ignore clicks while running; in the finished state they take
                    // the click that restarts.
                    button.setOnClickListener(status == 1 ? null : this);
                    button.setOnTouchListener(null);
                }
                else {                                          // otherwise the square is cleared
                    button.setTag(null);                        // ... and set to "empty"
                    button.setOnClickListener(this);
                }

                if (showValue == 0 || showValue == 2) {          // if numbers are shown, draw the button tag (order it was selected in)
                    final String order = (String) button.getTag();
                    // Uses char codes: a1 gives 49 + 97 = 146, which is even, so a1 and every
                    // square of its colour get white text.
                    if ((row + col) % 2 == 0) { // Set color of text to be different from background
                        button.setTextColor(Color.WHITE);
                    } else {
                        button.setTextColor(Color.DKGRAY);
                    }
                    button.setText(order == null ? "" : order);
                }
            }
        }
        // A fresh copy of the plain board for drawLine to add segments to; redrawPath replaces it
        // after a restore.
        pathBitmap = chessBoardBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (restored && status != 0) {              // after a restore of a running or finished game, draw the knight
            // States 1 and 2 are only entered after the knight is placed, so knightButton is set
            // here.
            final CharSequence cd = knightButton.getContentDescription();
            final char col = cd.charAt(0);
            knightButton.setBackgroundResource((col - 'a') < ('h' - col) ? R.drawable.kn_tl : R.drawable.kn_tr);  // draw the knight tl or tr depending on which edge is closer
            knightButton.setOnTouchListener(this);
            knightButton.setOnClickListener(null);
            if (showValue != 0) {                       // draw path lines
                redrawPath();
            }
        }
        restored = false;
    }

    /**
     * Writes everything onRestoreInstanceState reads back. The tags go into one 64-entry array in
     * rank-then-file order, with null for unvisited squares and the knight's own square.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("status", status);
        savedInstanceState.putInt("step", step);
        savedInstanceState.putCharSequence("resultText", resultText.getText());
        savedInstanceState.putInt("resultColor", resultText.getCurrentTextColor());
        if (knightButton != null) {                                        // knightButton may be null so only save if not so
            savedInstanceState.putCharSequence("knightButton", knightButton.getContentDescription());
        }
        final String[] tagsSaved = new String[64];
        int i = 0;
        for (char row = '1'; row <= '8'; row++) {               // need order to stay the same between save and restore
            for (char col = 'a'; col <= 'h'; col++) {
                tagsSaved[i++] = (String) findButton("" + col + row).getTag();
            }
        }
        savedInstanceState.putStringArray("tags", tagsSaved);
        restored = true;               // notify onResume that this is being rerun after a savedInstance
    }

    /**
     * Only the knight's square reacts: a swipe is a down event followed by an up event, and the
     * direction between them picks the jump. On down, performClick is the restart click in the
     * finished state and otherwise reaches no listener on the knight; on up, the target is
     * computed and the move made.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (!view.equals(knightButton)) {
            return false;
        }
        // touching keeps an up event from counting unless a down event on the knight came first.
        if (!touching && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            return view.performClick();     // calls performClick for accessibility
        } else if (touching && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            // Coordinates are relative to the knight view, which does not matter because only
            // their difference is used.
            final CharSequence dest = getTargetSquare(view.getContentDescription(), touchX, touchY, motionEvent.getX(), motionEvent.getY());
            if (dest != null) {
                // Clicked before the move and consumed: a move that ends the game gives this square
                // the click listener that starts a new game.
                view.performClick();     // calls performClick for accessibility
                makeMove(dest);
                return true;
            }
        }
        // Returning false leaves the event to the button's own handling.
        return false;
    }
}
