/*
 * Connects ResetPasswordActivity to its layout. bind looks up each required view in source and
 * stores the button and the three text fields on the target. It also routes clicks on the
 * send-code button, the back header and the reset button to the matching target methods. unbind
 * clears only the four stored fields, so the click listeners stay on their views.
 */
package cn.galnotro.doctor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view is both a field and a click source, so its description names both.
    // findRequiredView puts that text in the error it raises when the id is absent from source.
    view = finder.findRequiredView(source, R.id.resetPassword_send_code, "field 'btnSendCode' and method 'sendCode'");
    target.btnSendCode = finder.castView(view, R.id.resetPassword_send_code, "field 'btnSendCode'");
    // Each listener extends ButterKnife's debouncing base, which drops rapid repeat clicks before
    // calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendCode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.resetPassword_moibile, "field 'txtMobile'");
    target.txtMobile = finder.castView(view, R.id.resetPassword_moibile, "field 'txtMobile'");
    view = finder.findRequiredView(source, R.id.resetPassword_valid_code, "field 'txtValidCode'");
    target.txtValidCode = finder.castView(view, R.id.resetPassword_valid_code, "field 'txtValidCode'");
    view = finder.findRequiredView(source, R.id.resetPassword_newPassword, "field 'txtNewPassword'");
    target.txtNewPassword = finder.castView(view, R.id.resetPassword_newPassword, "field 'txtNewPassword'");
    view = finder.findRequiredView(source, R.id.head_back, "method 'backPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.backPrev(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_resetPassword, "method 'onResetPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onResetPasswordClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnSendCode = null;
    target.txtMobile = null;
    target.txtValidCode = null;
    target.txtNewPassword = null;
  }
}
