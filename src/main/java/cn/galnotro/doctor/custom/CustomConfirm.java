/*
 * Shows a confirmation dialog with a message and OK and cancel controls. The constructor inflates
 * and binds the views, and getInstance then applies the stored gravity and dim amount and a full
 * width to the window. setGravity and setDimAmount record the value and push it into the window
 * attributes immediately, so they also work on a dialog that is already built. Unlike
 * CustomChoiceFile, neither control is wired here, so cancel does nothing until setConfirmCancel
 * supplies a listener.
 */
package cn.galnotro.doctor.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

/**
 * 警告对话框
 */
public class CustomConfirm extends Dialog {

    @Bind(R.id.btn_confirm_ok)
    protected TextView btnConfirmOk;
    @Bind(R.id.btn_confirm_cancel)
    protected TextView btnConfirmCancel;
    @Bind(R.id.custom_confirm_text)
    protected TextView confirmText;
    @Bind(R.id.custom_confirm_panel)
    protected LinearLayout confirmPanel;

    public CustomConfirm(Context context) {
        super(context, R.style.galnotro_dialog);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取去标题
        super.setContentView(R.layout.custom_confirm);
        ButterKnife.bind(this);
    }


    /**
     * Field initialisers run before the constructor body even though they appear after it, so
     * getInstance reads CENTER and 0.6 here.
     */
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.6f;

    /**
     * 获取警告框对齐方式
     * @return
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * 设置警告框对齐方式
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Copies the window's current attributes and writes them back, so that only gravity
        // changes.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Each setter replaces any earlier listener. Neither closes the dialog, so the listener
     * decides whether to call dismiss.
     */
    public void setConfirmOk(View.OnClickListener clickListener) {
        btnConfirmOk.setOnClickListener(clickListener);
    }

    public void setConfirmCancel(View.OnClickListener clickListener) {
        btnConfirmCancel.setOnClickListener(clickListener);
    }

    /**
     * 获取警告框的遮罩层透明度
     * @return
     */
    public float getDimAmount() {
        return dimAmount;
    }

    /**
     * 设置警告框的遮罩层透明度
     * @param dimAmount
     */
    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        // Same read-modify-write as setGravity. 0.0 leaves the backdrop undimmed and 1.0 darkens
        // it fully.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = dimAmount;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * 显示警告显示文本
     * @param message  警告显示文本
     */
    public void setConfirmText(CharSequence message) {
        confirmText.setText(message);
    }

    /**
     * 设置警告框背景
     * @param resId    资源id
     */
    public void setBackground(int resId) {
        // Sets the panel's background, not the window's, so the dim backdrop and gravity stay as
        // they are.
        confirmPanel.setBackgroundResource(resId);
    }

    /**
     * Each call builds a new dialog. synchronized only serialises construction.
     */
    public static synchronized CustomConfirm getInstance(Context context) {
        CustomConfirm customConfirm = new CustomConfirm(context);
        WindowManager.LayoutParams layoutParams = customConfirm.getWindow().getAttributes();
        layoutParams.gravity = customConfirm.getGravity();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = customConfirm.getDimAmount();
        customConfirm.getWindow().setAttributes(layoutParams);
        return customConfirm;
    }

    @Override
    public void show() {
        // A call while the dialog is visible is ignored, so repeated triggers do not stack.
        if(!super.isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing is ignored.
        if(super.isShowing()) {
            super.dismiss();
        }
    }
}
