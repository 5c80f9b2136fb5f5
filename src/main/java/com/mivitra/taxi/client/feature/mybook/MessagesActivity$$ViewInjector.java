/*
 * Binds the three views of MessagesActivity by id and wires their text and click callbacks, and
 * reset clears the fields again. Each lookup uses findRequiredView, which throws with the
 * description string when the layout lacks the id, so the layout must contain all three.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class MessagesActivity$$ViewInjector<T extends MessagesActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = finder.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = finder.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'");
    // DebouncingOnClickListener drops clicks that arrive right after a previous one, so a double
    // tap calls onSendClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view
      ) {
        target.onSendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.lvMessage, "field 'mListViewMessage'");
    target.mListViewMessage = finder.castView(view, R.id.lvMessage, "field 'mListViewMessage'");
  }

  /**
   * Only the fields are cleared; the listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.edtContentMessage = null;
    target.btnSendMessage = null;
    target.mListViewMessage = null;
  }
}
