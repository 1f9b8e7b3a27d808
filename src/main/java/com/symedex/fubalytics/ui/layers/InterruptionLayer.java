/*
 * Builds a ViewPager that pages through game phases, eight to a page. The pager adapter creates
 * one PlaceholderFragment per page and gives it a 1-based page number. Each fragment gets that
 * page's phases from its hosting activity through IGamePhasesProvider, shows them in a grid with
 * GamePhasesGridViewAdapter, and reports a tapped phase to the activity through IPhaseClicked. The
 * page count is derived from mSize, so setNewSize must be called whenever the number of phases
 * changes.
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

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.ui.adapter.GamePhasesGridViewAdapter;

import java.util.List;

/**
 * The game phase menu: pages of 8 game phases each, as TagsLayer shows tags.
 */
public class InterruptionLayer {

    private final SectionsPagerAdapter mSectionsPagerAdapter;
    private final ViewPager mViewPager;
    /**
     * Number of phases; it sets the page count in SectionsPagerAdapter.getCount.
     */
    private int mSize;

    /**
     * The pager is inflated without a parent, so the caller has to add getViewPager() to its own
     * layout.
     */
    public InterruptionLayer(Context context, FragmentManager fragmentManager, int size) {
        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewPager = (ViewPager) inflater.inflate(R.layout.layer_interruption, null);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSize = size;
    }

    public void setNewSize(int size) {
        mSize = size;
        // Makes the pager call getCount again, so the number of pages follows the new size.
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * One page of game phases.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Both fields refer to the hosting activity. onAttach sets them, and it runs before
         * onCreateView uses them.
         */
        private IGamePhasesProvider mListener;
        private IPhaseClicked mPhaseClickedCallback;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tags_layer, container, false);
            // pages are 1-based, as getItem passes position + 1
            final int page = getArguments().getInt(ARG_SECTION_NUMBER);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            // The running phase is marked only when the context returned by provideContext
            // implements ISelectedGamePhase.
            final GamePhasesGridViewAdapter adapter = new GamePhasesGridViewAdapter(mListener.provideContext(), mListener.providePhases(page));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position only counts within this page, so the phase object itself
                    // is passed on rather than the position.
                    mPhaseClickedCallback.phaseClicked((GamePhase) adapter.getItem(position));
                }
            });
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mListener = (IGamePhasesProvider) activity;
                mPhaseClickedCallback = (IPhaseClicked) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement IGamePhasesProvider and IPhaseClicked");
            }
        }

        public interface IGamePhasesProvider {
            Context provideContext();

            /**
             * The game phases of the given page (1-based, 8 a page).
             */
            List<GamePhase> providePhases(int page);
        }

        public interface IPhaseClicked {
            void phaseClicked(GamePhase phase);
        }
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are rebuilt from the page number stored in the arguments bundle, which the
            // framework keeps when it recreates the fragment.
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Rounds up: 8 phases give 7/8+1 = 1 page, 9 give 2, 16 give 2 and 17 give 3. With 0
         * phases, Java's truncating division gives -1/8 = 0, so there is still one empty page.
         */
        @Override
        public int getCount() {
            // 8 phases a page
            return (mSize - 1) / 8 + 1;
        }
    }
}
