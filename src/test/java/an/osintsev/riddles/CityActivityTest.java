/*
 * Fills the leaderboard with players u0 to u12 scoring 0 to 12, then checks the grid once the
 * progress bar is gone: twelve rows, so the score-0 player is expected left out, highest score
 * first, each with place, name, level and score.
 */
package an.osintsev.riddles;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CityActivityTest extends AppTest {
    @Test
    public void listsPlayersWithAScoreHighestFirstWithPlacesAndMedals() {
        for (int score = 0; score <= 12; score++) {
            store("Leaderboard/u" + score + "/displayname", "Player " + score);
            // Each level is one above its score, so a row whose level text equals the score shows
            // the stored level minus one.
            store("Leaderboard/u" + score + "/level", score + 1);
            store("Leaderboard/u" + score + "/mozg", score);
        }
        CityActivity top = Robolectric.buildActivity(CityActivity.class).setup().get();
        assertEquals(View.GONE, top.findViewById(R.id.progressBar).getVisibility());
        GridView grid = top.findViewById(R.id.list_of_city);
        ListAdapter rows = grid.getAdapter();
        assertEquals(12, rows.getCount());

        // Each entry is place, score, medal: places 1 and 3 get textwinner1, 4 and 10 textwinner2,
        // 11 textwinner3.
        int[][] placeScoreMedal = {{1, 12, R.drawable.textwinner1}, {3, 10, R.drawable.textwinner1},
                {4, 9, R.drawable.textwinner2}, {10, 3, R.drawable.textwinner2}, {11, 2, R.drawable.textwinner3}};
        for (int[] expected : placeScoreMedal) {
            View row = rows.getView(expected[0] - 1, null, grid);
            assertEquals(Integer.toString(expected[0]), text(row.findViewById(R.id.position)));
            assertEquals("Player " + expected[1], text(row.findViewById(R.id.message_text)));
            assertEquals(Integer.toString(expected[1]), text(row.findViewById(R.id.textlevel)));
            assertEquals(Integer.toString(expected[1]), text(row.findViewById(R.id.textrecord)));
            assertEquals(expected[2], resource(row.findViewById(R.id.position).getBackground()));
        }
    }
}
