/*
 * Builds a paged grid of tags for one team side: the inflated layout holds a ViewPager, a line
 * indicator bound to it and a title. Each page is a PlaceholderFragment that gets its page number
 * and side as arguments, pulls a Context and the tags from its host activity, and reports taps
 * back to that activity. The page count is derived from the tag count held in the outer class,
 * assuming eight tags per page, so setNewSize must be called when that count changes.
 */
package com.symedex.fubalytics.ui.layers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.ui.adapter.TagsGridViewAdapter;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class TagsLayer {

    // ---------------------------------------------------------------------------------------------
    // region [ Members and Constants ]
    // ---------------------------------------------------------------------------------------------

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. It is a
     * {@link android.support.v13.app.FragmentStatePagerAdapter} derivative.
     */
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    protected ViewPager mViewPager;
    protected LinePageIndicator mPageIndicator;
    protected TextView mTeamTagMenuTitle;
    protected View mTagsLayer;
    /**
     * Total number of tags; getCount derives the page count from it on every call.
     */
    private int mSize;

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Constructor ]
    // ---------------------------------------------------------------------------------------------

    public TagsLayer(Context context, FragmentManager fragmentManager, int side, int size) {
        // Create the adapter that will return a fragment for each page of tags.
        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager, side);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layer_tags, null);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.tags_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mPageIndicator = (LinePageIndicator) view.findViewById(R.id.indicator);
        // Bound after setAdapter so the indicator sees the pager with its adapter already in
        // place.
        mPageIndicator.setViewPager(mViewPager);

        mTeamTagMenuTitle = (TextView) view.findViewById(R.id.team_name_title);
        mTagsLayer = view;
        mSize = size;
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Init ]
    // ---------------------------------------------------------------------------------------------

    public void setTeamName(String homeTeamName) {
        mTeamTagMenuTitle.setText(homeTeamName);
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Getters/Setters/Interfaces ]
    // ---------------------------------------------------------------------------------------------

    public void setNewSize(int size) {
        mSize = size;
        // Makes the pager query getCount again; a pager adapter's default item position is
        // unchanged, so pages already built keep their fragments and only the page count moves.
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public PageIndicator getViewPagerIndicator() {
        return mPageIndicator;
    }

    public View getTagsLayer() {
        return mTagsLayer;
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Inner Classes ]
    // ---------------------------------------------------------------------------------------------

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_LAYER_SIDE = "layer_side";

        private IDataProvider mListener;
        private ITagClicked   mTagClickedCallback;

        /**
         * The empty public constructor lets the framework re-create the fragment itself; both
         * callbacks stay null until onAttach fills them.
         */
        public PlaceholderFragment() {
            mListener = null;
            mTagClickedCallback = null;
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, int side) {
            // Page number and side travel in the arguments bundle, which the framework keeps when
            // it re-creates the fragment, rather than in fields.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putInt(ARG_LAYER_SIDE, side);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tags_layer, container, false);
            // onAttach runs before onCreateView, so both callbacks are set by now; page numbers
            // start at 1 because the adapter adds one to the pager position.
            final int page = getArguments().getInt(ARG_SECTION_NUMBER);
            final int side = getArguments().getInt(ARG_LAYER_SIDE);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            // The host activity supplies the tags for this side and page; the grid adapter is
            // final so the click handler below can read items from it.
            final TagsGridViewAdapter adapter = new TagsGridViewAdapter(mListener.provideContext(), mListener.provideTags(side, page));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item at the tapped position is cast to TagType and handed to the host
                    // activity.
                    mTagClickedCallback.tagClicked((TagType) adapter.getItem(position));
                }
            });
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host activity must implement both IDataProvider and ITagClicked; if either cast
            // fails, a ClassCastException naming the activity is thrown instead.
            try {
                mListener = (IDataProvider) activity;
                mTagClickedCallback = (ITagClicked) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement IDataProvider and ITagClicked");
            }
        }

        // ---------------

        public interface IDataProvider {

            /**
             * Values expected for the side passed through TagsLayer to provideTags.
             */
            static final int HOME = 0;
            static final int OPPONENT = 1;

            Context provideContext();

            /**
             * Provides the list of tags for the selected team (layerSide) and the current page (pageNumber)
             * @param layerSide       Home/away team
             * @param pageNumber   Current page
             * @return              list of tags to be shown
             */
            List<TagType> provideTags(int layerSide, int pageNumber);
        }

        public interface ITagClicked {
            void tagClicked(TagType tagType);
        }
    }

    /**
     * Not static, since getCount reads the enclosing layer's mSize.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private int mSide;

        public SectionsPagerAdapter(FragmentManager fm, int side) {
            super(fm);
            mSide = side;
        }

        @Override
        public Fragment getItem(int position) {
            // Pager position 0 becomes page 1, and every page of this adapter carries the same
            // side.
            return PlaceholderFragment.newInstance(position + 1, mSide);
        }

        /**
         * Ceiling of mSize / 8 for positive sizes: 8 tags give 7/8 + 1 = 1 page, 9 give 8/8 + 1 =
         * 2, 17 give 3; a size of 0 gives -1/8 + 1 = 1 because the division truncates toward zero,
         * so an empty list still shows one page.
         */
        @Override
        public int getCount() {
            // Show as many pages as needed to show all the
            // tags, 8 tags per page.
            return (mSize - 1) / 8 + 1;
        }

        /**
         * Titles use the 0-based pager position, while fragments get position + 1 as their page
         * number.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "" + position;
        }
    }

    // endregion
}
