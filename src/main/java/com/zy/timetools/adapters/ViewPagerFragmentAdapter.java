package com.zy.timetools.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面按 addFragment 的顺序排列。
 * Keeps the default behaviour that calls setUserVisibleHint, which BaseFragment turns into
 * onVisible/onHide.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private static long sNextId = 0;
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<Long> mIds = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        mIds.add(sNextId++);
        notifyDataSetChanged();
    }

    /**
     * 移除一页，之后需 notifyDataSetChanged
     */
    public void removeFragment(int position) {
        mFragments.remove(position);
        mIds.remove(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Each added fragment gets its own id, so a new adapter on the same FragmentManager (as
     * DetailActivity builds on refresh) shows its own fragments, not the ones an older adapter
     * left under the same position tag.
     */
    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    /**
     * Pages keep following their fragment after a removal; a removed fragment's page is dropped.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
