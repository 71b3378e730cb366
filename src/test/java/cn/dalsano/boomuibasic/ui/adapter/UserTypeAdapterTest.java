/*
 * Checks that UserTypeAdapter gives each page an id it recognises and keeps its count when handed
 * the same fragment list again.
 */
package cn.dalsano.boomuibasic.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user list's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTypeAdapterTest {

    @Test
    public void pagesKeepTheirIdsAndSurviveBeingSetAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Fragment> fragments = new ArrayList<>(List.of(new Fragment(), new Fragment()));
        UserTypeAdapter adapter = new UserTypeAdapter(activity, fragments);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every id getItemId hands out must be accepted by containsItem, checked for both
            // positions.
            assertTrue(adapter.containsItem(adapter.getItemId(i)));
        }
        // Passing back the very list the adapter already holds must leave the count at two.
        adapter.setFragments(fragments);
        assertEquals(2, adapter.getItemCount());
    }
}
