/*
 * Shows full-screen pictures. The pager builds one ImageView for a page when it instantiates that
 * page, decodes the picture at full size into it, and removes the view when it destroys the page.
 */
package uk.co.senab.photoview.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Full-screen pictures, one page each, from the local paths in "image_urls", opened at
 * "image_index".
 */
public class ViewPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which getCount turns into zero pages.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("image_urls");
        ViewPager viewPager = new ViewPager(this);
        // Opaque black behind the pictures.
        viewPager.setBackgroundColor(0xFF000000);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths == null ? 0 : paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity comparison
                // matches a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // decodeFile returns null for a missing or unreadable file, which leaves that page
                // blank.
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set before the pager is shown. ViewPager clamps an index outside the range to the
        // nearest page.
        viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        setContentView(viewPager);
    }
}
