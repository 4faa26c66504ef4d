/*
 * Checks the menu: a new player sees riddle number 1 and the login icon, and the play and
 * leaderboard buttons start the game and the sign-in screen. After returning from the game the
 * menu is expected to refresh from saved progress and sign-in state.
 */
package an.osintsev.riddles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void newPlayerSeesRiddleOneAndOpensGameAndSignIn() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1", text(menu.findViewById(R.id.number)));
        assertEquals(R.drawable.login, resource(((ImageView) menu.findViewById(R.id.leaderboard)).getDrawable()));

        menu.findViewById(R.id.play).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.leaderboard).performClick();
        assertEquals(GoogleSignInActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningRefreshesNumberAndIcon() throws Exception {
        save(3, 20);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("3", text(menu.findViewById(R.id.number)));

        menu.findViewById(R.id.play).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        // Progress and sign-in change while the game is open, so only the result delivered next
        // can make the menu notice them.
        save(8, 100);
        signIn("u1", "Ann");
        shadowOf(menu).receiveResult(play, Activity.RESULT_CANCELED, null);
        // Riddle 8 is past the last one, so the number is hidden; signed in, the icon becomes the
        // leaderboard.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.number).getVisibility());
        assertEquals(R.drawable.leaderboard, resource(((ImageView) menu.findViewById(R.id.leaderboard)).getDrawable()));
    }
}
