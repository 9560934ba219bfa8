/*
 * Wraps views supplied by the caller in a dialog. The constructor inflates the layout and binds
 * its LinearLayout panel. Callers add content with setView and style the panel with the margin,
 * padding and background setters. getInstance returns a new dialog that is centred with a 0.6 dim.
 * The panel setters act on the panel's own layout params, while setGravity, setDimAmount and the
 * two-argument setMargin act on the window attributes.
 */
package cn.galnotro.doctor.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.galnotro.doctor.R;

/**
 * 自定义对话框框架
 */
public class CustomDialogFrame extends Dialog {

    public CustomDialogFrame(Context context) {
        super(context, R.style.galnotro_dialog);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取去标题
        super.setContentView(R.layout.custom_dialog_frame);
        ButterKnife.bind(this);
    }

    /**
     * ButterKnife's binder assigns this field directly, so it cannot be private.
     */
    @Bind(R.id.customPanel)
    protected LinearLayout customPanel;


    /**
     * Initialisers run before the constructor body, so getInstance sees CENTER and 0.6 here.
     * Afterwards the values change only through the setters.
     */
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.6f;

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Stores the value and pushes it to the window at once, so it takes effect after
        // getInstance too.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置自定义对话框主体的外边距
     * @param left      左边
     * @param top       顶部
     * @param right     右边
     * @param bottom    底部
     */
    public void setMargin(int left, int top, int right, int bottom) {
        // The cast needs customPanel's parent in the layout to be a FrameLayout; any other parent
        // type makes it throw ClassCastException. Setting the params back triggers a new layout
        // pass.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customPanel.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        customPanel.setLayoutParams(layoutParams);
    }

    /**
     * 设置自定义对话框主体的左边距
     * @param left      左边距
     */
    public void setMarginLeft(int left) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customPanel.getLayoutParams();
        // Only the left margin changes, and the other three keep their current values.
        layoutParams.leftMargin = left;
        customPanel.setLayoutParams(layoutParams);
    }

    /**
     * 设置自定义对话框主体的顶部边距
     * @param top       顶部边距
     */
    public void setMarginTop(int top) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customPanel.getLayoutParams();
        // Only the top margin changes, and the other sides keep their current values.
        layoutParams.topMargin = top;
        customPanel.setLayoutParams(layoutParams);
    }

    /**
     * 设置自定义对话框主体的右边距
     * @param right     右边距
     */
    public void setMarginRight(int right) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customPanel.getLayoutParams();
        // Only the right margin changes.
        layoutParams.rightMargin = right;
        customPanel.setLayoutParams(layoutParams);
    }

    /**
     * 设置自定义对话框主体的底部边距
     * @param bottom    底部边距
     */
    public void setMarginBottom(int bottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customPanel.getLayoutParams();
        // Only the bottom margin changes.
        layoutParams.bottomMargin = bottom;
        customPanel.setLayoutParams(layoutParams);
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        // Same read-modify-write pattern as setGravity, so it also applies to a dialog that is
        // already showing.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = dimAmount;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置对话框主体与屏幕边缘的外边距
     * @param horizontalMargin  水平外边距（像素）
     * @param verticalMargin    垂直外边距（像素）
     */
    public void setMargin(int horizontalMargin, int verticalMargin) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Values of zero or below leave the window's current margin as it is, so this cannot reset
        // a margin to 0. The window takes margins as fractions of the screen, so the pixels are
        // divided by the screen size.
        if(horizontalMargin > 0) {
            // For example, 108 px on a 1080-px-wide display stores 0.1f. The float cast keeps
            // integer division from rounding that result to 0.
            layoutParams.horizontalMargin = (float) horizontalMargin / getContext().getResources().getDisplayMetrics().widthPixels;
        }
        if(verticalMargin > 0) {
            // Divides by the height, not the width. For example, 192 px on a 1920-px-tall display
            // gives 0.1f.
            layoutParams.verticalMargin = (float) verticalMargin / getContext().getResources().getDisplayMetrics().heightPixels;
        }
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置自定义对话框主体的填充
     * @param left      左边
     * @param top       顶部
     * @param right     右边
     * @param bottom    底部
     */
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding lies inside the panel, so it also insets every view added by setView. The
        // margins, by contrast, move the panel itself.
        customPanel.setPadding(left, top, right, bottom);
    }

    /**
     * 向对话框主体添加视图，null 时忽略
     * @param view
     */
    public void setView(View view) {
        if(view != null) {
            // addView appends, so each call adds another child after the earlier ones instead of
            // replacing them. Android throws if the view already has a parent.
            customPanel.addView(view);
        }
    }

    /**
     * 按指定布局参数向对话框主体添加视图，null 时忽略
     * @param view
     * @param layoutParams
     */
    public void setView(View view, LinearLayout.LayoutParams layoutParams) {
        if(view != null) {
            // The given params decide this child's size and weight inside the panel, in place of
            // the defaults that the one-argument setView uses.
            customPanel.addView(view, layoutParams);
        }
    }

    /**
     * Both background setters replace the panel's background, so whichever was called last wins.
     */
    public void setBackgroundResource(int resId) {
        customPanel.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color) {
        customPanel.setBackgroundColor(color);
    }

    /**
     * Each call builds a new dialog. synchronized only serialises construction.
     */
    public static synchronized CustomDialogFrame getInstance(Context context) {
        CustomDialogFrame customdialogFrame = new CustomDialogFrame(context);
        WindowManager.LayoutParams layoutParams = customdialogFrame.getWindow().getAttributes();
        layoutParams.gravity = customdialogFrame.getGravity();
        layoutParams.dimAmount = customdialogFrame.getDimAmount();
        customdialogFrame.getWindow().setAttributes(layoutParams);
        return customdialogFrame;
    }

    @Override
    public void show() {
        // A call while the dialog is visible is ignored. Unlike CustomConfirm, dismiss is not
        // guarded here.
        if(!super.isShowing()) {
            super.show();
        }
    }
}
