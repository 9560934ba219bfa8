/*
 * Binds CustomChoiceFile's three buttons for ButterKnife. bind finds each required view by id in
 * source and casts it into the matching target field. unbind sets those fields back to null so the
 * dialog no longer refers to the views.
 */
package cn.galnotro.doctor.custom;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

/**
 * ButterKnife finds this class by the target's class name plus $$ViewBinder, so this name must
 * stay in step with CustomChoiceFile.
 */
public class CustomChoiceFile$$ViewBinder<T extends CustomChoiceFile> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing, so the layout
    // must contain btn_take, btn_select and btn_cancel.
    view = finder.findRequiredView(source, R.id.btn_take, "field 'btnTake'");
    target.btnTake = finder.castView(view, R.id.btn_take, "field 'btnTake'");
    view = finder.findRequiredView(source, R.id.btn_select, "field 'btnSelect'");
    target.btnSelect = finder.castView(view, R.id.btn_select, "field 'btnSelect'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
  }

  @Override public void unbind(T target) {
    target.btnTake = null;
    target.btnSelect = null;
    target.btnCancel = null;
  }
}
