/*
 * Drives the sign-in screen: a helper taps the sign-in button and answers the picker's started
 * intent, optionally with an account carrying a given ID token. The tests check that a picked
 * account signs in, shows the player and writes progress and profile under Leaderboard/<uid>, that
 * higher stored progress and a stored name and country are taken over while lower progress is
 * overwritten, and that a cancelled or bad sign-in leaves the screen signed out.
 */
package an.osintsev.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Native graphics draws real pixels, which the photo checks at the end of the first test read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleSignInActivityTest extends AppTest {
    GoogleSignInActivity screen;

    void open() {
        screen = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
    }

    /** Taps the sign-in button and answers as Google's account picker would. */
    void signInWithPicker(int result, String idToken) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        Intent data = null;
        // A null token sends no result data, which the cancel test uses.
        if (idToken != null) {
            JSONObject account = new JSONObject().put("id", "1").put("tokenId", idToken).put("email", "u1@example.com")
                    .put("displayName", "Ann").put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                    .put("obfuscatedIdentifier", "1").put("grantedScopes", new org.json.JSONArray());
            // The account JSON carries the token under tokenId and expires an hour after now.
            data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        }
        shadowOf(screen).receiveResult(picker, result, data);
    }

    void assertSignedOut() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(key(R.string.sign_out_status), text(screen.findViewById(R.id.status)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.leaderboard).getVisibility());
    }

    @Test
    public void pickerAccountSignsInShowsThePlayerAndStoresTheProgress() throws Exception {
        save(3, 20);
        open();
        // The device id is set only after the screen opened, yet the test expects it stored, so
        // the screen is expected to read it at sign-in.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertSignedOut();

        signInWithPicker(Activity.RESULT_OK, token("u1", "Ann"));
        // The progress dialog is still up right after the result, so the sign-in finishes only
        // when idle runs the queued main-looper work.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ann", text(screen.findViewById(R.id.status)));
        assertEquals(Locale.getDefault().getISO3Country(), text(screen.findViewById(R.id.contry)));
        assertEquals(View.GONE, screen.findViewById(R.id.sign_in_button).getVisibility());
        // As the only player on the board, Ann is expected at place 1 with the first medal.
        assertEquals("1", text(screen.findViewById(R.id.position)));
        assertEquals(R.drawable.textwinner1, resource(screen.findViewById(R.id.position).getBackground()));

        assertEquals(3, stored("Leaderboard/u1/level"));
        assertEquals(20, stored("Leaderboard/u1/mozg"));
        assertEquals("Ann", stored("Leaderboard/u1/displayname"));
        assertEquals("u1@example.com", stored("Leaderboard/u1/email"));
        assertEquals("file:///android_asset/img/1.gif", stored("Leaderboard/u1/img"));
        assertEquals(Locale.getDefault().getISO3Country(), stored("Leaderboard/u1/city"));
        assertEquals("device-1", stored("Leaderboard/u1/DevaiceId"));

        ImageView foto = screen.findViewById(R.id.foto);
        // Picasso loads the photo off the main thread: each round sleeps 20 ms for it and then
        // runs the main looper, up to 50 rounds.
        for (int i = 0; i < 50 && !(foto.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        Bitmap photo = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        assertEquals(photo.getWidth(), photo.getHeight());
        // The shift keeps the alpha byte: a transparent corner and an opaque centre show the
        // circular crop.
        assertEquals(0, photo.getPixel(0, 0) >>> 24);
        assertEquals(0xff, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) >>> 24);
    }

    @Test
    public void higherStoredProgressIsTakenOverAndLowerIsOverwritten() throws Exception {
        store("Leaderboard/u1/level", 5);
        store("Leaderboard/u1/mozg", 50);
        save(2, 10);
        signIn("u1", "Ann");
        open();
        // Stored level 5 beats the saved 2, so the test expects it shown as 4, score 50 and the
        // saved riddle number raised to 5.
        assertEquals("4", text(screen.findViewById(R.id.textlevel)));
        assertEquals("50", text(screen.findViewById(R.id.textrecord)));
        assertEquals(5, settings().getInt(key(R.string.APP_PREFERENCES_N_RIDDLES), 0));

        // Saved progress 7/80 now beats the stored 5/50, so opening again is expected to write it
        // to the database.
        save(7, 80);
        open();
        assertEquals(7, stored("Leaderboard/u1/level"));
        assertEquals(80, stored("Leaderboard/u1/mozg"));
    }

    @Test
    public void storedNameAndCountryAreTakenOver() throws Exception {
        store("Leaderboard/u1/displayname", "Boris");
        store("Leaderboard/u1/city", "FRA");
        signIn("u1", "Ann");
        open();
        assertEquals("Boris", text(screen.findViewById(R.id.status)));
        assertEquals("FRA", text(screen.findViewById(R.id.contry)));
        assertEquals("Boris", settings().getString(key(R.string.APP_PREFERENCES_DISPLAYNAME), ""));
        assertEquals("FRA", settings().getString(key(R.string.APP_PREFERENCES_DEFCITY), ""));
    }

    @Test
    public void cancelledOrRefusedSignInLeavesThePlayerSignedOut() throws Exception {
        open();
        signInWithPicker(Activity.RESULT_CANCELED, null);
        assertSignedOut();

        // A token with no dots fails the auth stub's three-part check, so the task fails and a
        // snackbar reports it.
        signInWithPicker(Activity.RESULT_OK, "not-a-token");
        idle();
        assertSignedOut();
        View snackbar = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Authentication Failed.", text(snackbar));
    }
}
