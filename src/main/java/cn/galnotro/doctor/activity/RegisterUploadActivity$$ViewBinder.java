/*
 * Connects the upload screen's layout to its activity. bind looks up each required view in source
 * by id and stores the ones the activity keeps as fields in target. It also attaches debouncing
 * click listeners that forward taps to the activity's handler methods. unbind later drops those
 * field references, so the fields are usable only between the two calls.
 */
package cn.galnotro.doctor.activity;

import android.view.View;

import cn.galnotro.doctor.R;

public class RegisterUploadActivity$$ViewBinder<T extends cn.galnotro.doctor.activity.RegisterUploadActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field or method. findRequiredView uses that text
   * in the error it raises when the layout has no view with that id, so a missing id fails here
   * rather than later as a null field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_id_remark, "field 'tvIdRemark'");
    target.tvIdRemark = finder.castView(view, R.id.tv_id_remark, "field 'tvIdRemark'");
    view = finder.findRequiredView(source, R.id.tv_pract_remark, "field 'tvPractRemark'");
    target.tvPractRemark = finder.castView(view, R.id.tv_pract_remark, "field 'tvPractRemark'");
    view = finder.findRequiredView(source, R.id.tv_post_remark, "field 'tvPostRemark'");
    target.tvPostRemark = finder.castView(view, R.id.tv_post_remark, "field 'tvPostRemark'");
    // One lookup serves both the btnSubmit field and the registerSubmit handler. The same view
    // local is cast into the field and then given its click listener.
    view = finder.findRequiredView(source, R.id.btn_register_upload_submit, "field 'btnSubmit' and method 'registerSubmit'");
    target.btnSubmit = finder.castView(view, R.id.btn_register_upload_submit, "field 'btnSubmit'");
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled.
    // A quick double tap therefore calls registerSubmit once instead of sending two applications.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.registerSubmit(p0);
        }
      });
    // The head image view is both a stored field and the trigger for uploadHeadImg. The other
    // three certificate images are stored only, and their taps come from separate focus_* views
    // bound below.
    view = finder.findRequiredView(source, R.id.focus_head, "field 'ivHead' and method 'uploadHeadImg'");
    target.ivHead = finder.castView(view, R.id.focus_head, "field 'ivHead'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadHeadImg(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_post, "field 'ivPost'");
    target.ivPost = finder.castView(view, R.id.iv_post, "field 'ivPost'");
    view = finder.findRequiredView(source, R.id.iv_card, "field 'ivCard'");
    target.ivCard = finder.castView(view, R.id.iv_card, "field 'ivCard'");
    view = finder.findRequiredView(source, R.id.iv_pract, "field 'ivPract'");
    target.ivPract = finder.castView(view, R.id.iv_pract, "field 'ivPract'");
    // From here the views are bound only for their click methods and are not stored on target, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_register_upload_simple, "method 'uploadSimple'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadSimple(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.focus_pract, "method 'uploadPract'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadPract(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.focus_id_card, "method 'uploadIdCard'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadIdCard(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.focus_post, "method 'uploadPost'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadPost(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.head_back, "method 'prevIntent'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.prevIntent(p0);
        }
      });
  }

  /**
   * Only the eight stored fields are nulled. The click listeners stay attached to their views,
   * which still hold references to target.
   */
  @Override public void unbind(T target) {
    target.tvIdRemark = null;
    target.tvPractRemark = null;
    target.tvPostRemark = null;
    target.btnSubmit = null;
    target.ivHead = null;
    target.ivPost = null;
    target.ivCard = null;
    target.ivPract = null;
  }
}
