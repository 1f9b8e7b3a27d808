/*
 * Binds the ListView with id upload_events_games to UploadVideoActivity.gamesList, and reset sets
 * the field back to null. findRequiredView fails if the inflated layout lacks that view.
 */
package com.symedex.fubalytics.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.symedex.fubalytics.R;

public class UploadVideoActivity$$ViewInjector<T extends UploadVideoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_events_games, "field 'gamesList'");
    target.gamesList = finder.castView(view, R.id.upload_events_games, "field 'gamesList'");
  }

  @Override public void reset(T target) {
    target.gamesList = null;
  }
}
