package cn.galnotro.doctor.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class ConsultRewardActivity$$ViewBinder<T extends ConsultRewardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_back, "method 'prevIntent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.prevIntent(p0);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
