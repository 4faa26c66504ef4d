/*
 * Tests the hint on riddle six, where the button shows at once: tapping asks a question, agreeing
 * starts ad loads that the ad stub reports a second later, and a finished load turns the icon on
 * so the next tap gives the hint. The tests cover the rewarded video, the interstitial after a
 * failed video, and each load error's message.
 */
package an.osintsev.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HintTest extends AppTest {
    PlayActivity play;
    ImageView hint;

    @Before
    public void openLevelSix() {
        save(6, 0);
        play = PlayActivityTest.open();
        hint = play.findViewById(R.id.img_hint);
    }

    void askAndAgree() {
        hint.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(key(R.string.hintload), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work already due; the ads report only after waitForAd moves the clock a second.
        idle();
    }

    void assertHintGiven() {
        assertTrue(settings().getBoolean(key(R.string.APP_PREFERENCES_HINT), false));
        assertEquals(R.drawable.podskazka, resource(hint.getDrawable()));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hint_imageview));
    }

    ConnectivityManager network() {
        return (ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void waitForAd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void watchingTheAdGivesTheHintForThisRiddle() {
        askAndAgree();
        hint.performClick();
        assertEquals(key(R.string.msg_wait), ShadowToast.getTextOfLatestToast());
        waitForAd();
        assertEquals(R.drawable.podskazka_on, resource(hint.getDrawable()));
        hint.performClick();
        assertHintGiven();

        play = PlayActivityTest.open();
        hint = play.findViewById(R.id.img_hint);
        // Clears the last dialog, so assertHintGiven can only pass on a dialog the reopened screen
        // shows.
        ShadowAlertDialog.reset();
        hint.performClick();
        assertHintGiven();
    }

    @Test
    public void whenTheVideoFailsClosingTheInterstitialGivesTheHint() {
        NetworkInfo connected = network().getActiveNetworkInfo();
        // The load reported after the first second fails with error 2; with the network back, the
        // next one succeeds and the hint comes through the interstitial, whose stub closes at once
        // on show.
        shadowOf(network()).setActiveNetworkInfo(null);
        askAndAgree();
        waitForAd();
        shadowOf(network()).setActiveNetworkInfo(connected);
        waitForAd();
        assertEquals(R.drawable.podskazka_on, resource(hint.getDrawable()));
        hint.performClick();
        assertHintGiven();

        PlayActivityTest.answer(play, "365");
        // After answering 365 the test asks again and expects the question dialog once more.
        askAndAgree();
    }

    @Test
    public void eachAdErrorShowsItsMessage() {
        shadowOf(network()).setActiveNetworkInfo(null);
        askAndAgree();
        waitForAd();
        waitForAd();
        assertEquals(key(R.string.msg_error2), message());
        assertEquals(R.drawable.podskazka_off, resource(hint.getDrawable()));

        // Reads the screen's private interstitial field and then the stub's listener field, to
        // feed codes straight in: 3 is no fill, 0 an internal error.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(play, "interstitial"), "listener");
        listener.onAdFailedToLoad(3);
        assertEquals(key(R.string.msg_error3), message());
        listener.onAdFailedToLoad(0);
        assertEquals(key(R.string.msg_errorload), message());
    }
}
