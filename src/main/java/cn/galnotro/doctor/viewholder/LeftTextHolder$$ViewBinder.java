/*
 * Wires a LeftTextHolder to its layout: bind looks up each required view by id, casts it into the
 * holder's matching field, and attaches click listeners that forward to the holder's image and
 * head handlers; unbind clears the fields again.
 */
package cn.galnotro.doctor.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class LeftTextHolder$$ViewBinder<T extends LeftTextHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent from the
    // inflated layout, so all four views must exist in it.
    view = finder.findRequiredView(source, R.id.chat_left_text_tv_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.chat_left_text_tv_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.chat_left_text_tv_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.chat_left_text_tv_content, "field 'contentView'");
    // This image view carries both the field and the onContentImgClick handler.
    view = finder.findRequiredView(source, R.id.chat_left_text_tv_content_img, "field 'contentImgView' and method 'onContentImgClick'");
    target.contentImgView = finder.castView(view, R.id.chat_left_text_tv_content_img, "field 'contentImgView'");
    // The debouncing listener drops a click that arrives before the previous click has been fully
    // handled, so a quick double tap reaches the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentImgClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_left_text_tv_head, "field 'headView' and method 'onHeadClick'");
    target.headView = finder.castView(view, R.id.chat_left_text_tv_head, "field 'headView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeadClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; the listeners set in bind stay attached to the
    // views themselves.
    target.timeView = null;
    target.contentView = null;
    target.contentImgView = null;
    target.headView = null;
  }
}
