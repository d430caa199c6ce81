/*
 * Shows a full-screen, swipeable gallery of images whose URLs arrive in the launching intent's
 * "data" string list. The pager adapter reads the activity's pictureUrls for both count and
 * content, so it shows nothing once the list is cleared in onDestroy. The toolbar is drawn
 * half-transparent over the pictures.
 */
package com.games.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.util.List;

public class SdkPictureGalleryActivity extends SdkBaseActivity {

    final String TAG = SdkPictureGalleryActivity.class.getName();
    public List<String> pictureUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_picture_gallery);
        // May be null when the extra is missing; getCount then reports 0 pages.
        pictureUrls = getIntent().getStringArrayListExtra("data");
        init();
    }

    private void init() {
        ViewPager viewpager = (ViewPager) findViewById(R.id.sdk_pictrue_gallery_viewpager);
        viewpager.setAdapter(new GalleryPagerAdapter(this));
        initializeToolbar(R.drawable.sdk_pictrue_gallery_back, 0, null);
        setTitle("");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.sdk_color_gallery_bg));
        // Half alpha lets the picture show through the toolbar.
        mToolbar.setAlpha(0.5f);

        NotchFitHelper.fitNotchScreen(this,
                null,
                mToolbar,
                NotchScreenType.FULL_SCREEN,
                null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPictures();
    }

    public void clearPictures() {
        if (pictureUrls != null) {
            pictureUrls.clear();
            pictureUrls = null;
        }
    }

    public class GalleryPagerAdapter extends PagerAdapter {
        Context context;

        GalleryPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pictureUrls == null ? 0 : pictureUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated and loaded on demand, and the returned view itself is the page
            // key, matched by identity in isViewFromObject and removed in destroyItem.
            View view = View.inflate(context, R.layout.sdk_picture_gallery_item, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.sdk_pictrue_gallery_item_img);
            String url = pictureUrls.get(position);
            ImageHelper.loadImage(imgView, url, 0, 0, 0);
            // The URL is kept as a tag on the image view. The container's tag is overwritten with
            // each newly created page.
            imgView.setTag(url);
            container.setTag(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
