/*
 * Shows a swipeable tutorial of seven images in a ViewPager, with a row of dot indicators below
 * it. onCreateView builds the pager and its adapter, then adds one dot per image to the indicator
 * container. The page-change listener dims the dot at currentPage, brightens the newly selected
 * one and keeps currentPage in step with the pager. Each page has a button whose clicks reach
 * onClick, which moves forward one page, or back one page from the last page. The action bar title
 * is set through the host activity, which must be a MainActivity.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.R;

public class HelpFragment extends Fragment implements View.OnClickListener {
    /**
     * Tutorial pages in display order; their count sets both the page count and the number of
     * indicator dots, so the two always match.
     */
    private final int[] images = {
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial4,
            R.drawable.tutorial5,
            R.drawable.tutorial6,
            R.drawable.tutorial7,
    };
    LinearLayout indicatorContainer;
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Index of the page whose dot is fully opaque; it changes only in onPageSelected and is read
     * by onClick to choose the target page.
     */
    int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_help, null);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setPersistentDrawingCache(10);
        mPagerAdapter = new MyPagerAdapter(LayoutInflater.from(getActivity()));
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // indicatorContainer is assigned further down in onCreateView, so this callback
                // must not run before then. Moving from page 2 to page 3 sets dot 2 to alpha 0.3
                // and dot 3 to alpha 1.
                indicatorContainer.getChildAt(currentPage).setAlpha(0.3f);
                indicatorContainer.getChildAt(position).setAlpha(1f);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicatorContainer = (LinearLayout) v.findViewById(R.id.indicator);
        // A single LayoutParams instance is shared by every dot, so each dot gets the same left
        // and right margin.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int indicator_margin = getResources().getDimensionPixelOffset(R.dimen.indicator_share_margin);
        p.leftMargin = indicator_margin;
        p.rightMargin = indicator_margin;
        for (int i = 0; i < images.length; i++) {
            ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.help_indicator);
            img.setLayoutParams(p);
            // Every dot starts dimmed; only the first is brightened afterwards, to match the
            // starting currentPage of 0.
            img.setAlpha(0.3f);
            indicatorContainer.addView(img);
        }
        // Relies on images being non-empty, since the first child must exist.
        indicatorContainer.getChildAt(0).setAlpha(1f);
        return v;
    }

    /**
     * The title is set before the superclass call, and the cast requires the host to be a
     * MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActionbar("Help");
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds each page on demand from help_item, showing one tutorial image and a navigation
     * button.
     */
    private class MyPagerAdapter extends PagerAdapter {
        LayoutInflater li;

        public MyPagerAdapter(LayoutInflater inflater) {
            li = inflater;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = li.inflate(R.layout.help_item, null);
            ImageButton b = (ImageButton) view.findViewById(R.id.button);
            // The last page gets a previous icon and every other page a next icon; both send
            // clicks to onClick, which repeats the same last-page test using currentPage.
            if (position == getCount() - 1) {
                b.setImageResource(R.drawable.icon_previous);
                b.setOnClickListener(HelpFragment.this);
            } else {
                b.setImageResource(R.drawable.icon_next);
                b.setOnClickListener(HelpFragment.this);
            }
            ((ImageView) view.findViewById(R.id.image)).setImageResource(images[position]);
            // The page view is added to the container and also returned as its own key, which
            // isViewFromObject compares by identity.
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Requires the root of help_item to be a FrameLayout for this cast to succeed.
            collection.removeView((FrameLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        // With seven images, pages 0 to 5 advance by one. On page 6 the button scrolls smoothly
        // back to page 5.
        if (currentPage < images.length - 1) {
            mPager.setCurrentItem(currentPage + 1, true);
        } else {
            mPager.setCurrentItem(currentPage - 1, true);
        }
    }
}
