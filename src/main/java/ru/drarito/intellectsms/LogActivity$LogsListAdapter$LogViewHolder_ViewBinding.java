/*
 * Binds a log row's two TextViews into a LogViewHolder and releases them again.
 */
package ru.drarito.intellectsms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LogActivity$LogsListAdapter$LogViewHolder_ViewBinding implements Unbinder {
  private LogActivity.LogsListAdapter.LogViewHolder target;

  @UiThread
  public LogActivity$LogsListAdapter$LogViewHolder_ViewBinding(LogActivity.LogsListAdapter.LogViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the row layout or is not a TextView, and the
    // quoted field name appears in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.log_item_text, "field 'name'", TextView.class);
    target.dt = Utils.findRequiredViewAsType(source, R.id.log_item_dt, "field 'dt'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    LogActivity.LogsListAdapter.LogViewHolder target = this.target;
    // A second unbind throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.dt = null;
  }
}
