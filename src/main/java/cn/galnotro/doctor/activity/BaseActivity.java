/*
 * Base for the app's activities: on create it registers with EventBus and builds a top-anchored
 * connection dialog whose visibility follows ConnectStatusEvent, and on destroy it dismisses that
 * dialog and unregisters. Every setContentView variant binds ButterKnife views and then calls the
 * onViewCreated hook, so subclasses set their layout after super.onCreate. It also offers
 * SharedPreferences wrappers, a logged-in user lookup that redirects to LoginActivity when none is
 * stored, helpers for starting activities, and an optional press-back-twice exit.
 */
package cn.galnotro.doctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.custom.CustomDialogFrame;
import cn.galnotro.doctor.event.ConnectStatusEvent;
import cn.galnotro.doctor.event.EmptyEvent;
import cn.galnotro.doctor.util.SharedHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;

import com.ypy.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast.
     */
    private long exitTime = 0L;
    // Dialog连接状态
    private CustomDialogFrame connectStatus;

    //返回键是否需要按两次退出
    private boolean doubleExit = false;

    /**
     * Turns on the double-press exit used both by onKeyDown and by the connection dialog's key
     * listener.
     */
    public void setDoubleExit(boolean doubleExit)
    {
    	this.doubleExit = doubleExit;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes EventBus deliver events to the onEvent methods below by parameter
        // type; onDestroy undoes it.
        EventBus.getDefault().register(this);
        connectStatus = CustomDialogFrame.getInstance(this);
        connectStatus.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        connectStatus.setBackgroundColor(getResources().getColor(R.color.common_white));

        View layer = LayoutInflater.from(this).inflate(R.layout.custom_dialog_wifi, null);
        // Keeps the screen behind the connection dialog almost undimmed.
        connectStatus.setDimAmount(0.02f);
        //BACK
        connectStatus.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_DOWN keeps one back press from being handled twice, once
                // for down and once for up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && doubleExit) {
                    	// The dialog takes key events while it shows, so back is passed to
                    	// onKeyDown to keep the double-press rule working.
                    	onKeyDown(keyCode,keyEvent);
                    }
                    else if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                    	finish();
                    }
                }
                // The event is not consumed, but the dialog is not cancelable, so back never
                // dismisses it.
                return false; //默认返回 false
            }
        });
        connectStatus.setCancelable(false);
        //触摸dialog之外的区域不会被取消
        connectStatus.setCanceledOnTouchOutside(false);

        // The dialog's content spans the full screen width, with its height taken from
        // UIHelper.getHeightPixels(25).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.getInstance().getScreenWidth(), UIHelper.getInstance().getHeightPixels(25));
        connectStatus.setMarginTop(UIHelper.getInstance().getHeightPixels(40));
        connectStatus.setView(layer, params);
        // Shows or hides the dialog right away from the current network state, without waiting for
        // an event.
        this.onEvent(new ConnectStatusEvent(UIHelper.getInstance().isNetWork()));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this variant locks the activity to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Binding must follow super.setContentView, because the views to bind exist only once the
        // layout is set.
        ButterKnife.bind(this);
        this.onViewCreated();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
        this.onViewCreated();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
        this.onViewCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to a destroyed activity;
        // unregistering stops EventBus from holding this instance.
        if (connectStatus != null) {
            connectStatus.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /***
     * 页面初始化，在onCreate时调用setContentView时执行
     */
    protected void onViewCreated() {

    }

    /**
     * 异常过滤
     *
     * @param e
     */
    protected boolean filterException(Exception e) {
        // Returns true when there is no exception; otherwise it logs the stack trace, toasts the
        // message and returns false.
        if (e != null) {
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), e.getMessage());
            return false;
        }
        return true;
    }

    //页面跳转
    protected void startActivity(Class<?> cl) {
        Intent intent = new Intent(this, cl);
        startActivity(intent);
    }

    //页面跳转
    protected void startActivity(Class<?> cl, String... par) {
        Intent intent = new Intent(this, cl);
        // Arguments are read as key, value pairs: ("id", "7", "name", "x") puts id=7 and name=x,
        // because ++i moves past each value.
        for (int i = 0; i < par.length; i++) {
            intent.putExtra(par[i], par[++i]);
        }
        startActivity(intent);
    }

    /**
     * Does nothing; subclasses may override it to receive EmptyEvent.
     */
    public void onEvent(EmptyEvent event) {

    }

    /***
     * 将对象存到SharedPreferences中
     *
     * @param shardKey 这个SharedPreferences的名字
     * @param key      存入对象的key
     * @param t        需要存入的对象
     * @param <T>      对象类型
     */
    public <T> void putSharedObject(String shardKey, String key, T t) {
        SharedHelper.setObject(getApplicationContext(), shardKey, key, t);
    }

    /***
     * 将KEY值存到SharedPreferences中
     *
     * @param shardKey 这个SharedPreferences的名字
     * @param key      存入的KEY
     * @param obj      需要保存的KEY值
     * @param <T>      对象类型
     */
    public <T> void putSharedKey(String shardKey, String key, String obj) {
        SharedHelper.setKey(getApplicationContext(), shardKey, key, obj);
    }

    /***
     * 获取保存到SharedPreferences中的KEY
     *
     * @param shardKey 这个SharedPreferences的名字
     * @param key      存入的KEY
     * @return 返回一个在SharedPreferences中保存的KEY值
     */
    public String getSharedKey(String shardKey, String key) {
        return SharedHelper.getKey(getApplicationContext(), shardKey, key);
    }

    public void removeSharedKey(String shardKey, String key) {
        SharedHelper.removeKey(getApplicationContext(), shardKey, key);
    }
    /***
     * 从SharedPreferences中获取保存的对象
     *
     * @param key 存入对象的key
     * @param <T> 对象类型
     * @return 返回一个在SharedPreferences中保存的对象
     */
    public <T> T getSharedObject(String spKey, String key) {
        return SharedHelper.getObject(getApplicationContext(), spKey, key);
    }

    /***
     * 获取当前用户
     *
     * @return 当前登陆用户
     */
    public Doctor getCurUser() {
        // Uses the same preferences name and key that setCurUser writes.
        Doctor doctor = getSharedObject("user_info", "user");
        if (doctor == null) {
            // With no stored user it opens login, closes this activity and returns null, so
            // callers must stop on null.
            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivity(intent);
            this.finish();
            return doctor;
        }
        return doctor;
    }

    /***
     * 设置当前用户
     *
     * @param doctor 当前用户对象
     */
    public void setCurUser(Doctor doctor) {
        putSharedObject("user_info", "user", doctor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && doubleExit) {
            // Example: a press at t=5000 with exitTime 0 gives 5000 > 1000, so the toast shows and
            // exitTime becomes 5000; a press at 5600 gives 600, so the activity finishes.
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                ToastHelper.showToast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is always consumed when double-press exit is on, so the default finish never
            // runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEvent(ConnectStatusEvent event) {
        // Connected hides the connection dialog and disconnected shows it.
        if (event.isConnect()) {
            connectStatus.dismiss();
        } else {
            connectStatus.show();
        }
    }
}
