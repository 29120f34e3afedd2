package com.norlavik.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlavik.babyskins.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void startShowsSplashThatClosesByItselfThenTheGrid() throws Exception {
        MainActivity activity = TestApp.launch();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        assertEquals(4, TestApp.grid(activity).getAdapter().getItemCount());
    }
}
