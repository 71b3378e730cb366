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
     * The constructor keeps the caller's list rather than a copy, so clearing here also empties
     * the list the caller passed in.
     */
    public void setFragments(List<Fragment> fragments) {
        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }
}
