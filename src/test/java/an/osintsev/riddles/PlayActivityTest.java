/*
 * Tests the game screen: helpers press digit buttons found by their id names, press enter and read
 * the prize in the latest dialog. The tests cover a right and a wrong answer, the screen past the
 * last riddle, the prize with a hint and attempts, the four-digit input, when the hint button
 * appears and the leaderboard write when signed in.
 */
package an.osintsev.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayActivityTest extends AppTest {
    static PlayActivity open() {
        return Robolectric.buildActivity(PlayActivity.class).setup().get();
    }

    static void type(PlayActivity play, String digits) {
        for (char digit : digits.toCharArray()) {
            // The id is looked up by name, img_ plus the digit, so only digit characters have a
            // button to press.
            play.findViewById(play.getResources().getIdentifier("img_" + digit, "id", play.getPackageName())).performClick();
        }
    }

    static void answer(PlayActivity play, String digits) {
        type(play, digits);
        play.findViewById(R.id.img_enter).performClick();
    }

    static String prize() {
        return text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textmozg));
    }

    @Test
    public void rightAnswerAdvancesAndWrongAnswerStays() {
        PlayActivity play = open();
        answer(play, "7");
        // A fresh player earns 10 for riddle one, raising the level to 2 and the score to 10.
        assertEquals("+10", prize());
        assertEquals("2", text(play.findViewById(R.id.textlevel)));
        assertEquals("10", text(play.findViewById(R.id.textrecord)));
        assertEquals(2, settings().getInt(key(R.string.APP_PREFERENCES_N_RIDDLES), 0));

        answer(play, "13");
        // A wrong answer is expected echoed as the dialog message, with the level kept and the
        // input cleared.
        assertEquals("13", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("2", text(play.findViewById(R.id.textlevel)));
        assertEquals("", text(play.findViewById(R.id.number)));
    }

    @Test
    public void inputIsIgnoredAfterTheLastRiddle() {
        // Riddle number 8 is past the last riddle: no level shown, no dialog on enter and the
        // score stays.
        save(8, 100);
        PlayActivity play = open();
        assertEquals(View.INVISIBLE, play.findViewById(R.id.textlevel).getVisibility());
        answer(play, "2048");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("100", text(play.findViewById(R.id.textrecord)));
    }

    @Test
    public void hintHalvesThePrizeAndEveryTwoAttemptsTakeAPointDownToOne() {
        // 4 attempts with the hint: the expected +4 fits 10 less one point per two attempts, 8,
        // then halved.
        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_OTVET), 4)
                .putBoolean(key(R.string.APP_PREFERENCES_HINT), true).commit();
        answer(open(), "7");
        assertEquals("+4", prize());

        // 40 attempts would take 20 points, below one, so the prize stops at +1 and the score is 4
        // + 1 = 5.
        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_OTVET), 40).commit();
        PlayActivity play = open();
        answer(play, "12");
        assertEquals("+1", prize());
        assertEquals("5", text(play.findViewById(R.id.textrecord)));
    }

    @Test
    public void answerTakesFourDigitsAndDeletingAllHidesEnter() {
        PlayActivity play = open();
        assertEquals(View.INVISIBLE, play.findViewById(R.id.img_enter).getVisibility());
        // The fifth digit is dropped, as the input holds four.
        type(play, "12345");
        assertEquals("1234", text(play.findViewById(R.id.number)));
        assertEquals(View.VISIBLE, play.findViewById(R.id.img_enter).getVisibility());
        for (int i = 0; i < 4; i++) play.findViewById(R.id.del).performClick();
        assertEquals("", text(play.findViewById(R.id.number)));
        assertEquals(View.INVISIBLE, play.findViewById(R.id.img_enter).getVisibility());
    }

    @Test
    public void hintButtonShowsAboveLevelThreeAfterTwoTriesAndFromLevelSixAtOnce() {
        // At level 3 even 5 attempts keep the hint hidden; at level 4 it shows after the second
        // wrong answer with the off icon, and at level 6 at once.
        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_OTVET), 5).commit();
        save(3, 0);
        assertEquals(View.INVISIBLE, open().findViewById(R.id.img_hint).getVisibility());

        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_OTVET), 0).commit();
        save(4, 0);
        PlayActivity play = open();
        answer(play, "1");
        assertEquals(View.INVISIBLE, play.findViewById(R.id.img_hint).getVisibility());
        answer(play, "1");
        ImageView hint = play.findViewById(R.id.img_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(R.drawable.podskazka_off, resource(hint.getDrawable()));

        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_OTVET), 0).commit();
        save(6, 0);
        assertEquals(View.VISIBLE, open().findViewById(R.id.img_hint).getVisibility());
    }

    @Test
    public void solvingWhileSignedInStoresLevelAndScore() throws Exception {
        signIn("u1", "Ann");
        answer(open(), "7");
        assertEquals(2, stored("Leaderboard/u1/level"));
        assertEquals(10, stored("Leaderboard/u1/mozg"));
    }
}
