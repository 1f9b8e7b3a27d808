/*
 * Binds the views of an EventListItemLayout row to its fields and click handlers, and later
 * unbinds them. inject finds each view by id inside the source, casts it to the field's type and
 * stores it on the target. Three buttons also get click listeners that call back into the target's
 * own methods. reset clears the same fields so the target stops holding the views.
 */
package com.symedex.fubalytics.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.fubalytics.R;

/**
 * ButterKnife.inject uses this injector for EventListItemLayout targets, and because T may be any
 * subclass, subclasses get the same bindings.
 */
public class EventListItemLayout$$ViewInjector<T extends com.symedex.fubalytics.ui.EventListItemLayout> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source. A
    // layout lacking any of these ids therefore stops injection rather than leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_type, "field 'eventType'");
    target.eventType = (TextView) finder.castView(view, R.id.event_upload_item_type, "field 'eventType'");
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_player, "field 'player'");
    target.player = (TextView) finder.castView(view, R.id.event_upload_item_player, "field 'player'");
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_show, "field 'showVideo' and method 'showVideo'");
    target.showVideo = (Button) finder.castView(view, R.id.event_upload_item_show, "field 'showVideo'");
    // The listener goes on the same view just stored in the field. The debouncing base class drops
    // rapid repeated taps before doClick runs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showVideo();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_start, "field 'uploadVideo' and method 'uploadStart'");
    target.uploadVideo = (Button) finder.castView(view, R.id.event_upload_item_start, "field 'uploadVideo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadStart();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_cancel, "field 'cancelUpload' and method 'uploadCancel'");
    target.cancelUpload = (Button) finder.castView(view, R.id.event_upload_item_cancel, "field 'cancelUpload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadCancel();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_progress, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.event_upload_item_progress, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.event_upload_item_uploaded_text_view, "field 'uploadSuccess'");
    target.uploadSuccess = (TextView) finder.castView(view, R.id.event_upload_item_uploaded_text_view, "field 'uploadSuccess'");
  }

  /**
   * Nulls exactly the seven fields that inject sets; the click listeners attached in inject stay
   * on the views.
   */
  @Override public void reset(T target) {
    target.eventType = null;
    target.player = null;
    target.showVideo = null;
    target.uploadVideo = null;
    target.cancelUpload = null;
    target.mProgressBar = null;
    target.uploadSuccess = null;
  }
}
