/*
 * Shows a four-page swipeable guide, each page an image with a caption, with a dot indicator and a
 * button that moves forward and closes the guide on the last page. The button's label and its
 * action both test for the last index, PAGE_COUNT - 1, so they stay in step. Closing, from the
 * toolbar or the button, pops the activity's fragment back stack, which removes this guide when it
 * was added with addToBackStack, as WidgetsFragment does.
 */
package com.dallavan.weather.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.radarscope.weather.forecast.weervoorspelling.R;

import me.relex.circleindicator.CircleIndicator;

public class WidgetGuideFragment extends BackNavigationFragment {

    private ViewPager viewPager;
    private TextView nextButton;

    /**
     * Must match the length of both arrays in GuidePagerAdapter, since instantiateItem indexes
     * them by position up to PAGE_COUNT - 1.
     */
    private static final int PAGE_COUNT = 4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        viewPager = view.findViewById(R.id.view_pager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With 4 pages, index 3 gets the got-it label and indexes 0 to 2 get next.
                if (position == PAGE_COUNT - 1) {
                    nextButton.setText(R.string.got_it);
                } else {
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // The page listener above reads this field only when a page is selected, which happens
        // after this assignment.
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == PAGE_COUNT - 1) {
                    goBack();
                } else {
                    // From index 0 a tap moves to index 1, and that change fires onPageSelected,
                    // which updates the label.
                    viewPager.setCurrentItem(currentItem + 1);
                }
            }
        });
    }

    @Override
    public void goBack() {
        // Pops the top entry of the activity's back stack instead of finishing the activity.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds each page on demand from parallel title and image arrays, both indexed by the page
     * position.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private int[] stepTitles = {R.string.widget_step_1, R.string.widget_step_2,
                R.string.widget_step_3, R.string.widget_step_4};
        private int[] stepImages = {R.drawable.step_1, R.drawable.step_2, R.drawable.step_3, R.drawable.step_4};

        private LayoutInflater inflater;

        GuidePagerAdapter() {

        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Fetched again for every page; requireActivity throws if the fragment is no longer
            // attached.
            inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_widget_step, container, false);
            ((TextView) view.findViewById(R.id.text_view)).setText(stepTitles[position]);
            ((ImageView) view.findViewById(R.id.image_view)).setImageResource(stepImages[position]);
            // The adapter adds the page to the container itself and returns the view as the page's
            // key, so isViewFromObject matches by identity and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
