/*
 * Binds the single customPanel LinearLayout of CustomDialogFrame for ButterKnife, and sets it back
 * to null on unbind.
 */
package cn.galnotro.doctor.custom;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

public class CustomDialogFrame$$ViewBinder<T extends CustomDialogFrame> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout must contain customPanel. Without it, binding fails with an error naming the
    // field.
    view = finder.findRequiredView(source, R.id.customPanel, "field 'customPanel'");
    target.customPanel = finder.castView(view, R.id.customPanel, "field 'customPanel'");
  }

  @Override public void unbind(T target) {
    target.customPanel = null;
  }
}
