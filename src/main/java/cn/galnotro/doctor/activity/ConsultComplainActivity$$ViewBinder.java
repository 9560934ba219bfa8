/*
 * Links ConsultComplainActivity's five view fields to views in its layout by id and clears them
 * again. ButterKnife.bind in BaseActivity.setContentView invokes it.
 */
package cn.galnotro.doctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

public class ConsultComplainActivity$$ViewBinder<T extends ConsultComplainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the layout, and the quoted field description
    // goes into that error; castView then casts to the field's type.
    view = finder.findRequiredView(source, R.id.consult_complain_time, "field 'time'");
    target.time = finder.castView(view, R.id.consult_complain_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.consult_complain_content, "field 'content'");
    target.content = finder.castView(view, R.id.consult_complain_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.consult_complain_apply_time, "field 'applyTime'");
    target.applyTime = finder.castView(view, R.id.consult_complain_apply_time, "field 'applyTime'");
    view = finder.findRequiredView(source, R.id.consult_complain_apply_result, "field 'applyResult'");
    target.applyResult = finder.castView(view, R.id.consult_complain_apply_result, "field 'applyResult'");
    view = finder.findRequiredView(source, R.id.consult_complain_time_linear, "field 'timeLinear'");
    target.timeLinear = finder.castView(view, R.id.consult_complain_time_linear, "field 'timeLinear'");
  }

  /**
   * Dropping the references lets the views be released while the target lives on.
   */
  @Override public void unbind(T target) {
    target.time = null;
    target.content = null;
    target.applyTime = null;
    target.applyResult = null;
    target.timeLinear = null;
  }
}
