/*
 * Hooks a debounced click on the required head_back view of ContactsListNewActivity to its
 * prevIntent method. unbind does nothing because no fields are bound.
 */
package cn.galnotro.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class ContactsListNewActivity$$ViewBinder<T extends ContactsListNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_back, "method 'prevIntent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.prevIntent(p0);
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
