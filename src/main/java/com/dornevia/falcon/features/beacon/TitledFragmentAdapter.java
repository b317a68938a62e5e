/*
 * Backs a view pager with fragments and tab titles kept in two parallel lists. addFragment appends
 * to both, so position i gives the i-th fragment and its title.
 */
package com.dornevia.falcon.features.beacon;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentAdapter extends FragmentPagerAdapter {

    /**
     * List of fragments for pager
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Adapter titles (tabs) details
     */
    private final List<String> titles = new ArrayList<>();

    public TitledFragmentAdapter(FragmentManager fragmentManager) {

        super(fragmentManager);
    }

    /**
     * Call order sets page order, since each pair is appended at the next position.
     */
    public void addFragment(Fragment fragment, String title) {

        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {

        // An out-of-range position throws from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }
}
