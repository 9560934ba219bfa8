/*
 * Wires a RightTextHolder to its layout: bind resolves seven required views by id into the
 * holder's fields and attaches debounced click listeners that forward to onContentImgClick and
 * onErrorClick. unbind nulls the same seven fields. Unlike the incoming-message binder, the avatar
 * gets no listener.
 */
package cn.galnotro.doctor.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.galnotro.doctor.R;

public class RightTextHolder$$ViewBinder<T extends RightTextHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_right_text_tv_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.chat_right_text_tv_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.chat_right_text_tv_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.chat_right_text_tv_content, "field 'contentView'");
    // The description names both the field and the click method, so the error for a missing view
    // says which binding needed it.
    view = finder.findRequiredView(source, R.id.chat_right_text_tv_content_img, "field 'contentImgView' and method 'onContentImgClick'");
    target.contentImgView = finder.castView(view, R.id.chat_right_text_tv_content_img, "field 'contentImgView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentImgClick(p0);
      }
    });
    // The avatar is bound as a field only; no click handler is attached to it.
    view = finder.findRequiredView(source, R.id.chat_right_text_tv_head, "field 'headView'");
    target.headView = finder.castView(view, R.id.chat_right_text_tv_head, "field 'headView'");
    // Each view is cast to the type declared on the holder (frame layout, progress bar, image
    // view), and a layout view of another type fails at the cast.
    view = finder.findRequiredView(source, R.id.chat_right_text_layout_status, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.chat_right_text_layout_status, "field 'statusView'");
    view = finder.findRequiredView(source, R.id.chat_right_text_progressbar, "field 'loadingBar'");
    target.loadingBar = finder.castView(view, R.id.chat_right_text_progressbar, "field 'loadingBar'");
    view = finder.findRequiredView(source, R.id.chat_right_text_tv_error, "field 'errorView' and method 'onErrorClick'");
    target.errorView = finder.castView(view, R.id.chat_right_text_tv_error, "field 'errorView'");
    // Debounced like the image listener, so rapid repeated taps on the error icon reach
    // onErrorClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Fields are cleared in the order they were bound; the click listeners remain on the views.
    target.timeView = null;
    target.contentView = null;
    target.contentImgView = null;
    target.headView = null;
    target.statusView = null;
    target.loadingBar = null;
    target.errorView = null;
  }
}
