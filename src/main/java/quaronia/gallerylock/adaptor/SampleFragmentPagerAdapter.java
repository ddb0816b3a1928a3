/*
 * Supplies a two-page tab pager: page 0 is an ImageCountFragment and page 1 is a VideoFragment.
 * Tab titles come from the fragment_items string array, read once in the constructor and returned
 * to the TabIndicator by position.
 */
package quaronia.gallerylock.adaptor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import quaronia.gallerylock.R;
import quaronia.gallerylock.fragment.ImageCountFragment;
import quaronia.gallerylock.fragment.VideoFragment;

import com.material.widget.TabIndicator;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter implements TabIndicator.TabTextProvider {


    private String tabTitles[];
    final int PAGE_COUNT = 2;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The array needs at least PAGE_COUNT entries, or getText throws for the missing position.
        tabTitles = context.getResources().getStringArray(R.array.fragment_items);

    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created per request; positions other than 0 and 1 give null, but
        // getCount keeps the pager within those two.
        if (position == 0)
            return new ImageCountFragment();
        else if (position == 1)
            return new VideoFragment();
        else
            return null;
    }

    @Override
    public String getText(int position) {
        return tabTitles[position];
    }

}
