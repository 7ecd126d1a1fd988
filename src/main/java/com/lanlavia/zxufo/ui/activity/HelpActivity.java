/*
 * Help screen showing six image pages in a ViewPager, with prev and next arrows that move the
 * pager one page at a time with animation. Each arrow hides at its end of the pages. initViewPager
 * fills list with six ImageViews, and the inner adapter counts that list and adds and removes its
 * views in the pager, so list must be filled before the adapter is set.
 */
package com.lanlavia.zxufo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanlavia.zxufo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助界面
 */

public class HelpActivity extends BaseActivity {


    /**
     * The page views indexed by position; the adapter reuses these same instances and never
     * creates new ones.
     */
    private List<View> list;

    /**
     * These fields are filled by HelpActivity_ViewBinding during BaseActivity.onCreate, before
     * initViews runs.
     */
    @BindView(R.id.vp_guide_pager)
    ViewPager vpGuidePager;
    @BindView(R.id.iv_prev)
    ImageView ivPrev;
    @BindView(R.id.iv_next)
    ImageView ivNext;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initViewPager();
    }

    private void initViewPager() {
        list = new ArrayList<>();
        ImageView img0 = new ImageView(this);
        img0.setBackgroundResource(R.mipmap.help_page0_1);
        list.add(img0);

        ImageView img1 = new ImageView(this);
        img1.setBackgroundResource(R.mipmap.help_page1_1);
        list.add(img1);

        ImageView img2 = new ImageView(this);
        img2.setBackgroundResource(R.mipmap.help_page2_1);
        list.add(img2);

        ImageView img3 = new ImageView(this);
        img3.setBackgroundResource(R.mipmap.help_page3_1);
        list.add(img3);

        ImageView img4 = new ImageView(this);
        img4.setBackgroundResource(R.mipmap.help_page4_1);
        list.add(img4);
        ImageView img5 = new ImageView(this);
        img5.setBackgroundResource(R.mipmap.help_page5_1);
        list.add(img5);

        vpGuidePager.setAdapter(new MyPagerAdapter());
        // ViewPager does not call onPageSelected for the initial page, so the arrows keep their
        // layout visibility until the first page change.
        vpGuidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position > 0) {
                    ivPrev.setVisibility(View.VISIBLE);
                } else {
                    ivPrev.setVisibility(View.GONE);
                }

                // 5 is the last index of the six pages: position 5 hides next, position 0 hides
                // prev. This number must change if pages are added or removed.
                if (position < 5) {
                    ivNext.setVisibility(View.VISIBLE);
                } else {
                    ivNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the view itself, since instantiateItem returns the view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so the page can be added again
            // when the user swipes back.
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);

        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @OnClick(R.id.iv_prev)
    void prevClickEvent(View view) {
        // ViewPager clamps the index, so a tap at either end leaves the page unchanged.
        vpGuidePager.setCurrentItem(vpGuidePager.getCurrentItem()-1,true);
    }

    @OnClick(R.id.iv_next)
    void nextClickEvent(View view) {
        vpGuidePager.setCurrentItem(vpGuidePager.getCurrentItem()+1,true);
    }

    @OnClick(R.id.ll_back)
    void backClickEvent(View view) {
        finish();
    }
}
