package com.dornevia.falcon.interactivepersonalization.ipparent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildFragment;
import com.dornevia.falcon.interactivepersonalization.intro.IpIntroFragment;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The session pages: the intro (first session only), the tagging (when the program has no tag
 * yet) and the A/B comparison. getItem returns the same instance each time, so the current page
 * can be read back through it.
 */
public class IpPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages = new ArrayList<>();

    public IpPagerAdapter(FragmentManager fm, boolean hasIntro, boolean hasTagging) {
        super(fm);
        if (hasIntro) {
            pages.add(IpIntroFragment.companion.newInstance(true));
        }
        if (hasTagging) {
            pages.add(new SslTaggingFragment());
        }
        pages.add(new IpChildFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
