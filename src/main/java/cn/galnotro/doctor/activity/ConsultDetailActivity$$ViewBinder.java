/*
 * Binds the consultation detail screen's views to its fields: it looks up the order-menu image and
 * the order-menu text by id in the source and stores them on the target. It also makes taps on the
 * head call view run the target's callPhone method. unbind clears only the two stored fields.
 */
package cn.galnotro.doctor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class ConsultDetailActivity$$ViewBinder<T extends ConsultDetailActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.consolt_detail_order_menu_img, "field 'orderMenuImg'");
    target.orderMenuImg = finder.castView(view, R.id.consolt_detail_order_menu_img, "field 'orderMenuImg'");
    view = finder.findRequiredView(source, R.id.consolt_detail_order_menu_text, "field 'orderMenuText'");
    target.orderMenuText = finder.castView(view, R.id.consolt_detail_order_menu_text, "field 'orderMenuText'");
    // This view is looked up only so a listener can be attached to it, and it is not stored on the
    // target; the debouncing listener keeps quick repeated taps from each starting a call prompt.
    view = finder.findRequiredView(source, R.id.head_call, "method 'callPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callPhone(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The head_call listener set in bind is not removed here, so only the two view fields are
    // released.
    target.orderMenuImg = null;
    target.orderMenuText = null;
  }
}
