/*
 * Shows a choice dialog with take, select and cancel buttons. The constructor inflates the layout,
 * binds the buttons and wires cancel to dismiss. Callers attach the other two actions through
 * setTakeEvent and setSelectEvent. getInstance builds a new cancelable dialog pinned to the bottom
 * at full screen width with a light dim.
 */
package cn.galnotro.doctor.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.util.UIHelper;

/**
 * 拍照/选择图片对话框
 */
public class CustomChoiceFile extends Dialog {

    /**
     * ButterKnife's binder assigns these fields directly from the same package, so they cannot be
     * private.
     */
    @Bind(R.id.btn_take)
    protected Button btnTake;
    @Bind(R.id.btn_select)
    protected Button btnSelect;
    @Bind(R.id.btn_cancel)
    protected Button btnCancel;

    public CustomChoiceFile(Context context) {
        super(context, R.style.galnotro_dialog);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取去标题
        super.setContentView(R.layout.custom_choice_file);
        // bind must come after setContentView, because the buttons are looked up in the dialog's
        // content. It must also come before the listener below, which needs btnCancel to be
        // non-null.
        ButterKnife.bind(this);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this guard, a cancel tap on a dialog that is not showing does nothing.
                if(CustomChoiceFile.this.isShowing()) {
                    CustomChoiceFile.this.dismiss();
                }
            }
        });
    }

    /**
     * 为拍照按钮指定响应器
     * @param clickListener
     */
    public void setTakeEvent(View.OnClickListener clickListener) {
        // Each call replaces the earlier listener. Only cancel dismisses the dialog here, so this
        // listener must call dismiss itself if the dialog should close.
        btnTake.setOnClickListener(clickListener);
    }

    /**
     * 为选择按钮指定响应器
     * @param clickListener
     */
    public void setSelectEvent(View.OnClickListener clickListener) {
        btnSelect.setOnClickListener(clickListener);
    }

    /**
     * Each call constructs and returns a new dialog. synchronized only serialises the calls; no
     * instance is shared between them.
     */
    public static synchronized CustomChoiceFile getInstance(Context context) {
        CustomChoiceFile customChoiceFile = new CustomChoiceFile(context);
        customChoiceFile.setCancelable(true);
        WindowManager.LayoutParams layoutParams = customChoiceFile.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // 0.2 gives a lighter backdrop than the 0.6 that CustomConfirm and CustomDialogFrame use.
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = UIHelper.getInstance().getScreenWidth();
        customChoiceFile.getWindow().setAttributes(layoutParams);
        return customChoiceFile;
    }

    @Override
    public void show() {
        // A dialog that is already visible is dismissed and then shown again, instead of the call
        // being ignored.
        if(isShowing()) {
            this.dismiss();
        }
        super.show();
    }
}
