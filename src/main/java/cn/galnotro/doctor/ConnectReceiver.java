/*
 * On each connectivity broadcast, reads the current network state, stores it in UIHelper and then
 * posts a ConnectStatusEvent. The value is stored first so that handlers reading UIHelper already
 * see it.
 */
package cn.galnotro.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galnotro.doctor.event.ConnectStatusEvent;
import cn.galnotro.doctor.util.UIHelper;

import com.ypy.eventbus.EventBus;

/**
 * 网络连接变化：更新网络状态，各页面显示或隐藏顶部的无网络提示。
 */
public class ConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connect = UIHelper.getInstance().getCurNetWorkStatus(context);
        UIHelper.getInstance().setNetWork(connect);
        EventBus.getDefault().post(new ConnectStatusEvent(connect));
    }
}
