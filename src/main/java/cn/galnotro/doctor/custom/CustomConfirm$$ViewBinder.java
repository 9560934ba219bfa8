/*
 * Binds CustomConfirm's message text, its OK and cancel controls and its panel for ButterKnife.
 * bind looks up each id in source and stores the cast view in the target's field. unbind sets all
 * four fields back to null.
 */
package cn.galnotro.doctor.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

public class CustomConfirm$$ViewBinder<T extends CustomConfirm> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.custom_confirm_text, "field 'confirmText'");
    // castView casts to each field's declared type (TextView, or LinearLayout for the panel). If
    // the layout changes a view to an incompatible class, binding fails here and the error names
    // the field.
    target.confirmText = finder.castView(view, R.id.custom_confirm_text, "field 'confirmText'");
    view = finder.findRequiredView(source, R.id.btn_confirm_ok, "field 'btnConfirmOk'");
    target.btnConfirmOk = finder.castView(view, R.id.btn_confirm_ok, "field 'btnConfirmOk'");
    view = finder.findRequiredView(source, R.id.btn_confirm_cancel, "field 'btnConfirmCancel'");
    target.btnConfirmCancel = finder.castView(view, R.id.btn_confirm_cancel, "field 'btnConfirmCancel'");
    view = finder.findRequiredView(source, R.id.custom_confirm_panel, "field 'confirmPanel'");
    target.confirmPanel = finder.castView(view, R.id.custom_confirm_panel, "field 'confirmPanel'");
  }

  /**
   * After unbind, target methods such as setConfirmText or setBackground would reach null fields,
   * so they must not be called on an unbound dialog.
   */
  @Override public void unbind(T target) {
    target.confirmText = null;
    target.btnConfirmOk = null;
    target.btnConfirmCancel = null;
    target.confirmPanel = null;
  }
}
