/*
 * Checks the main screen of a MainActivity launched through TestApp. It covers the splash closing
 * by itself, the grid listing the server's skins, the heart toggling a like that the favorites
 * tab, the top tab and the server's like count follow, night mode's heart colour, and two helpers
 * in MyConfig and PreferencesManager. Like state lives both in the grid and in the
 * PreferencesManager singleton, so each tab click comes only after the heart click has been idled.
 */
package com.norlavik.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.norlavik.babyskins.data.managers.PreferencesManager;
import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.utils.MyConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class MainScreenTest extends TestApp {
    @Test
    public void startShowsSplashThatClosesByItselfThenAllSkins() throws Exception {
        MainActivity activity = launch();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        // By the time launch returns, the splash fragment is gone and the grid holds all four
        // skins.
        assertEquals(4, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void heartLikesAndUnlikesAndTheSourcesFollow() throws Exception {
        MainActivity activity = launch();
        int likes = Integer.parseInt(figures(2).likes);
        heart(activity, 2).performClick();
        idle(0);
        // The heart picture is sampled at its centre; a liked skin shows red 0xFFE53935.
        assertEquals(0xFFE53935, color(heart(activity, 2)));
        // The like reaches the server in the background, so its count is polled; for example, 10
        // before the tap must become 11.
        waitFor(() -> likesOf(2) == likes + 1);

        activity.findViewById(R.id.main_favorites).performClick();
        idle(0);
        // Only skin 2 is liked, so favorites shows one row.
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.main_top).performClick();
        idle(0);
        // The top tab's row count must equal the top list kept in PreferencesManager.
        assertEquals(PreferencesManager.getInstance().getTop().size(), grid(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.main_all).performClick();
        idle(0);
        // A second tap unlikes: the heart turns black, the preference drops skin 2 and favorites
        // ends up empty.
        heart(activity, 2).performClick();
        idle(0);
        assertEquals(Color.BLACK, color(heart(activity, 2)));
        assertFalse(PreferencesManager.getInstance().checkFavoritesLike(2));
        activity.findViewById(R.id.main_favorites).performClick();
        idle(0);
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeShowsWhiteHearts() throws Exception {
        MainActivity activity = launch();
        assertEquals(Color.WHITE, color(heart(activity, 0)));
    }

    @Test
    public void formatShortensFromAThousand() {
        // Below 1000 the number is printed as it is. From 1000 up it gets one decimal and a K, and
        // 999,950 rounds up to 1.0M rather than 1000.0K.
        assertEquals("999", MyConfig.format(999));
        assertEquals("1.0K", MyConfig.format(1000));
        assertEquals("1.2K", MyConfig.format(1234));
        assertEquals("999.9K", MyConfig.format(999_949));
        assertEquals("1.0M", MyConfig.format(999_950));
        assertEquals("1.3M", MyConfig.format(1_250_000));
    }

    @Test
    public void topRankIsZeroBased() throws Exception {
        launch();
        // ifSkinInTop100 returns whether an id is in the list set here and its zero-based index:
        // id 3 at position 1 gives (true, 1), and an absent id 5 gives false.
        PreferencesManager.getInstance().setTop(Arrays.asList(7, 3));
        Pair<Boolean, Integer> in = PreferencesManager.getInstance().ifSkinInTop100(3);
        assertTrue(in.first);
        assertEquals(1, (int) in.second);
        assertFalse(PreferencesManager.getInstance().ifSkinInTop100(5).first);
    }

    private static ImageView heart(MainActivity activity, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for rows on screen.
        return grid(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageButtonLike);
    }

    private static int likesOf(int id) {
        // The checked exception is wrapped in an AssertionError so that this can run inside the
        // BooleanSupplier given to waitFor.
        try {
            return Integer.parseInt(figures(id).likes);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
