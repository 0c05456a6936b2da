/*
 * Shows a help slideshow. initViewPager turns each drawable in imageSet into a stretched ImageView
 * page, builds those pages once and serves them through an inline PagerAdapter. The up and down
 * buttons move one page back or forward and stop at the first and last page. onPageSelected hides
 * whichever button would go past an end. onCreate runs initView first because initViewPager and
 * initEvent both use the views it finds.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;

import java.util.ArrayList;

public class HTFPVHelpActivity extends AppCompatActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {



    private ViewPager viewPager;
    private ImageView helpUp;
    private ImageView helpDown;
    private ImageView back;
    private ArrayList<View> pageview;
    /**
     * This array fixes the page order and count. The button clamping and visibility checks use
     * imageSet.length, which equals the number of pages built from it.
     */
    private int[] imageSet = new int[]{R.mipmap.view1,R.mipmap.view4, R.mipmap.view5};

    private PagerAdapter mPagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_hlep);
        initView();
        initViewPager();
       initEvent();
    }

    private void initViewPager() {
        pageview = new ArrayList<>();
        // One view is built for each image, and the pager attaches and detaches those same
        // instances rather than creating new ones.
        for (int i = 0; i < imageSet.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imageSet[i]);
            pageview.add(imageView);
        }
        //为viewpager设置Adapter
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageview==null?0:pageview.size();
            }

            // Only detaches the view from the pager. It stays in pageview and is added again when
            // the page comes back.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));
            }

            // Adds the prebuilt page and returns the view itself as the page key, which is why
            // isViewFromObject can match by identity.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageview.get(position));
                return pageview.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Called after initView, since it registers listeners on the views that method looked up.
     */
    private void initEvent() {
        back.setOnClickListener(this);
        helpUp.setOnClickListener(this);
        helpDown.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initView() {
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        helpUp=(ImageView) findViewById(R.id.help_up);
        helpDown=(ImageView) findViewById(R.id.help_down);
        back=(ImageView) findViewById(R.id.back);
    }


    @Override
    public void onClick(View v) {
        int helpPosition;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.help_up:
                // On the first page 0 - 1 gives -1, which is clamped to 0, so the pager stays
                // where it is.
                helpPosition=viewPager.getCurrentItem()-1;
                if (helpPosition<0) {
                    helpPosition=0;
                }
                viewPager.setCurrentItem(helpPosition,true);
                break;
            case R.id.help_down:
                // With three images, pressing down on page 2 gives 3, which is clamped back to 2.
                helpPosition=viewPager.getCurrentItem()+1;
                if (helpPosition>imageSet.length-1) {
                    helpPosition=imageSet.length-1;
                }
                viewPager.setCurrentItem(helpPosition,true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page-change listener is removed here because it was added with
        // addOnPageChangeListener in initEvent.
        viewPager.removeOnPageChangeListener(this);
    }



    /**
     * Empty because the interface requires it. Only the selection change matters to this screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three pages, position 0 gives prior -1 and hides the up button. Position 2 gives
        // currentitem 3, which is above 2, and hides the down button. Position 1 shows both.
        int currentitem=position+1;
        int prior = position-1;
        if (prior<0) {
            helpUp.setVisibility(View.GONE);
        }else {
            helpUp.setVisibility(View.VISIBLE);
        }
        if (currentitem>imageSet.length-1) {
            helpDown.setVisibility(View.GONE);
        }else {
            helpDown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
