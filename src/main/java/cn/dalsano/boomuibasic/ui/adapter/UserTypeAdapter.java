package cn.dalsano.boomuibasic.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are served straight from a list of fragment instances, so position N shows exactly the Nth
 * fragment in that list.
 */
public class UserTypeAdapter extends FragmentStateAdapter {
    List<Fragment> mFragments = new ArrayList<>();

    public UserTypeAdapter(@NonNull @NotNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        mFragments = fragments;
    }

    public UserTypeAdapter(@NonNull @NotNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        mFragments = fragments;
    }

    @NonNull
    @NotNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Fragment.hashCode() is identity-based, so the id follows the fragment instance: putting
        // a new instance at a position gives that page a new id.
        return mFragments.get(position).hashCode();
    }

    /**
     * Ids are fragment hash codes rather than positions, so they are looked up among the current
     * fragments.
     */
    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : mFragments) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The constructor keeps the caller's list rather than a copy, so the list the caller passed in
     * gets the new fragments too.
     */
    public void setFragments(List<Fragment> fragments) {
        // Copied first, as the argument may be this same list.
        List<Fragment> newFragments = new ArrayList<>(fragments);
        mFragments.clear();
        mFragments.addAll(newFragments);
        notifyDataSetChanged();
    }
}
