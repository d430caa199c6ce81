/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each view is added to the container
 * when its page is created, removed when it is destroyed, and used itself as the page key.
 */
package com.games.sdk.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles) {
        super();
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so views must hold at least as many entries, or
        // instantiateItem throws IndexOutOfBoundsException.
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, since instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
