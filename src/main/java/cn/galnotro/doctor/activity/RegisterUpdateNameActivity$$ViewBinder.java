/*
 * Butter Knife binder for RegisterUpdateNameActivity. It stores the name field in txtName and
 * wires debouncing click listeners on the update button and the exit header to updateName and
 * prevIntent. unbind clears only txtName.
 */
package cn.galnotro.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterUpdateNameActivity$$ViewBinder<T extends cn.galnotro.doctor.activity.RegisterUpdateNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with an error naming txtName if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.register_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.register_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.btn_register_update_name, "method 'updateName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateName(p0);
        }
      });
    // The exit header is wired to a method only, so no field is stored for it.
    view = finder.findRequiredView(source, R.id.head_exit, "method 'prevIntent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.prevIntent(p0);
        }
      });
  }

  /**
   * Only the stored field is cleared; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.txtName = null;
  }
}
