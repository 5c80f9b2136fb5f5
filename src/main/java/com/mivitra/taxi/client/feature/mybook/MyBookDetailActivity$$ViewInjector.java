/*
 * Binds the activity's layout views by id. inject looks up each required view, casts it into its
 * field and attaches a click listener that calls the matching handler. btnWrongPsg and tvEditNote
 * get only listeners and no field. reset nulls the stored fields but leaves the listeners on the
 * views.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class MyBookDetailActivity$$ViewInjector<T extends MyBookDetailActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source and puts the description string
    // in its message, so every view listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.containerButton, "field 'mContentButton'");
    target.mContentButton = finder.castView(view, R.id.containerButton, "field 'mContentButton'");
    view = finder.findRequiredView(source, R.id.llScroll, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.llScroll, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.containerDriver, "field 'mContentInfo'");
    target.mContentInfo = finder.castView(view, R.id.containerDriver, "field 'mContentInfo'");
    view = finder.findRequiredView(source, R.id.btnMessage, "field 'mBtnMessage' and method 'onMessageClick'");
    target.mBtnMessage = finder.castView(view, R.id.btnMessage, "field 'mBtnMessage'");
    // DebouncingOnClickListener drops clicks that follow too quickly, so a double tap runs
    // onMessageClick only once; every listener below behaves the same.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onMessageClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnCall, "field 'mBtnCall' and method 'onCallClick'");
    target.mBtnCall = finder.castView(view, R.id.btnCall, "field 'mBtnCall'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onCallClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnCancelBook, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = finder.castView(view, R.id.btnCancelBook, "field 'mBtnCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLinkTrack, "field 'btnLinkTrack' and method 'onLinkTrackClick'");
    target.btnLinkTrack = finder.castView(view, R.id.btnLinkTrack, "field 'btnLinkTrack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onLinkTrackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvDestination, "field 'tvDestination'");
    target.tvDestination = finder.castView(view, R.id.tvDestination, "field 'tvDestination'");
    view = finder.findRequiredView(source, R.id.tvEditToBook, "field 'tvEditToBook' and method 'onEditDestinationClick'");
    target.tvEditToBook = finder.castView(view, R.id.tvEditToBook, "field 'tvEditToBook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEditDestinationClick();
        }
      });
    // No field is kept for this view; it is bound only for its click handler.
    view = finder.findRequiredView(source, R.id.btnWrongPsg, "method 'onWrongPsgClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onWrongPsgClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEditNoteClick();
        }
      });
  }

  @Override
  public void reset(T target) {
    // Only fields are cleared; the click listeners on the views still refer to target.
    target.mContentButton = null;
    target.mScrollView = null;
    target.mContentInfo = null;
    target.mBtnMessage = null;
    target.mBtnCall = null;
    target.mBtnCancel = null;
    target.btnLinkTrack = null;
    target.tvDestination = null;
    target.tvEditToBook = null;
  }
}
