/*
 * Connects the detail screen's views to its click handlers. bind finds the call_phone and
 * head_back views in source, failing if either is missing, and sends debounced clicks to the
 * target's callPhone and prevIntent.
 */
package cn.galnotro.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class ContactsDetailActivity$$ViewBinder<T extends ContactsDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.call_phone, "method 'callPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.callPhone(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.head_back, "method 'prevIntent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.prevIntent(p0);
      }
    });
  }

  /**
   * Nothing needs releasing here, because bind stores no view references in the target's fields.
   */
  @Override public void unbind(T target) {
  }
}
