/*
 * Butter Knife binder that connects RegisterActivity's layout to the activity. bind looks up each
 * required view by id and stores the three text fields and the send button in the activity's
 * fields. It then attaches debouncing click listeners that call the activity's four handlers:
 * sendCode, backPrev, toAgreement and onRegisterClick. unbind clears the four stored view fields.
 */
package cn.galnotro.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterActivity$$ViewBinder<T extends cn.galnotro.doctor.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given field description if the layout lacks
    // this id, so layout and binding must stay in step.
    view = finder.findRequiredView(source, R.id.register_moibile, "field 'txtMobile'");
    target.txtMobile = finder.castView(view, R.id.register_moibile, "field 'txtMobile'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.register_password, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.register_valid_code, "field 'txtValidCode'");
    target.txtValidCode = finder.castView(view, R.id.register_valid_code, "field 'txtValidCode'");
    // This one view is both stored in btnSendCode and wired to sendCode, which is why the lookup
    // description names both.
    view = finder.findRequiredView(source, R.id.register_send_code, "field 'btnSendCode' and method 'sendCode'");
    target.btnSendCode = finder.castView(view, R.id.register_send_code, "field 'btnSendCode'");
    // A debouncing listener drops further clicks until the current one has been handled on the
    // main thread, which stops double taps from sending twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendCode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.head_back, "method 'backPrev'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backPrev(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_agreenment_show, "method 'toAgreement'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toAgreement(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'onRegisterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRegisterClick(p0);
        }
      });
  }

  /**
   * Only the stored fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.txtMobile = null;
    target.txtPassword = null;
    target.txtValidCode = null;
    target.btnSendCode = null;
  }
}
