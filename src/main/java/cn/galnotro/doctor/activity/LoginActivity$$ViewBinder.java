/*
 * Binds LoginActivity's views for ButterKnife: bind finds the mobile and password fields and three
 * buttons in source, stores the fields on the target, and attaches debounced click listeners that
 * call loginClick, toRegisterClick and toResetPassword.
 */
package cn.galnotro.doctor.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field or method name if the id is absent, so every id
    // here must exist in the layout.
    view = finder.findRequiredView(source, R.id.ETxtMobile, "field 'txtMobile'");
    target.txtMobile = finder.castView(view, R.id.ETxtMobile, "field 'txtMobile'");
    view = finder.findRequiredView(source, R.id.ETxtPassword, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.ETxtPassword, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "method 'loginClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.loginClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btnToRegister, "method 'toRegisterClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.toRegisterClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btnToResetPassword, "method 'toResetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.toResetPassword(v);
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.txtMobile = null;
    target.txtPassword = null;
  }
}
