/*
 * Wires the activity's hospital and department text fields and its two buttons to views looked up
 * by id in the given source. Clicks on the submit and back buttons go to the activity's updateWork
 * and prevIntent methods, and unbind clears only the two field references.
 */
package cn.galnotro.doctor.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class RegisterUpdateWorkActivity$$ViewBinder<T extends RegisterUpdateWorkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id,
    // so a renamed id breaks binding at once.
    view = finder.findRequiredView(source, R.id.register_hospital, "field 'txtHospital'");
    target.txtHospital = finder.castView(view, R.id.register_hospital, "field 'txtHospital'");
    view = finder.findRequiredView(source, R.id.register_dept, "field 'txtDept'");
    target.txtDept = finder.castView(view, R.id.register_dept, "field 'txtDept'");
    view = finder.findRequiredView(source, R.id.btn_register_update_work, "method 'updateWork'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one double
    // tap does not start two update requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateWork(p0);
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
   * Click listeners stay attached to the views; only the EditText references are dropped.
   */
  @Override public void unbind(T target) {
    target.txtHospital = null;
    target.txtDept = null;
  }
}
