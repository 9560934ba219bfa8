/*
 * Hosts a three-tab home screen whose tabs embed the consult list, contacts list and user-center
 * activities, driven by a custom bottom bar of three clickable layouts that switch tabs and
 * recolor their labels and icons. onCreate registers with EventBus, loads the stored doctor,
 * builds the tab intents, wires the bar and adds the tabs, then starts two background tasks that
 * fill the contacts and user-center badges. onResume reads a PushMessage extra and jumps to the
 * tab its type maps to. The onEvent handlers vibrate, bump a badge and forward each message as the
 * event its tab listens for; the subscription lasts until onDestroy.
 */
package cn.galnotro.doctor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.message.PushMessage;
import cn.galnotro.doctor.enums.PushMessageType;
import cn.galnotro.doctor.event.ChatMessageConsultEvent;
import cn.galnotro.doctor.event.ChatMessageEvent;
import cn.galnotro.doctor.event.ContactsListNewsReceiverEvent;
import cn.galnotro.doctor.event.ContactsListReceiverEvent;
import cn.galnotro.doctor.event.MessageReceiverEvent;
import cn.galnotro.doctor.event.UsercenterIndexReceiverEvent;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.SharedHelper;
import cn.galnotro.doctor.util.UIHelper;

import com.ypy.eventbus.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * 主页
 *
 */
public class IndexActivity extends TabActivity implements View.OnClickListener {

    /**
     * Assigned in setupIntent; onClick dereferences it, so it relies on onCreate having run first,
     * which the lifecycle gives to the routed clicks made from onResume.
     */
    private TabHost mTabHost;
    /**
     * Built in onCreate before setupIntent reads them as the content of A_TAB, B_TAB and C_TAB, in
     * that order.
     */
    private Intent consultIntent;
    private Intent contactsIntent;
    private Intent usercenterIntent;

    //维护订单的新消息个数
    private TextView consultMsg;
    //维护联系人的新消息个数
    private TextView contactsMsg;
    //消息通知的新消息个数
    private TextView usercenterMsg;

    /**
     * Read from the shared store file user_info under key user; both badge-loading tasks receive
     * it.
     */
    private Doctor doctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the unregister in onDestroy; the three onEvent overloads are this activity's
        // subscriber methods.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_index);

        doctor = SharedHelper.getObject(getApplicationContext(),"user_info", "user");

        consultMsg = (TextView) findViewById(R.id.consult_index_message);

        contactsMsg = (TextView) findViewById(R.id.contacts_index_message);

        usercenterMsg = (TextView) findViewById(R.id.menu_point_usercenter);

        consultIntent = new Intent(this, ConsultListActivity.class);

        contactsIntent = new Intent(this, ContactsListActivity.class);

        usercenterIntent = new Intent(this, UsercenterIndexActivity.class);

        LinearLayout layout = null;

        // One local is reused for all three bar items; each gets this activity as listener, so
        // onClick tells them apart by view id.
        layout = (LinearLayout) findViewById(R.id.menu_reserve);
        layout.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.menu_contacts);
        layout.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.menu_usercenter);
        layout.setOnClickListener(this);

        // Must follow the intent assignments above, because buildTabSpec takes them as tab
        // content.
        setupIntent();


        (new ContactsListActivity()).new LoadNewContactsTask(doctor, contactsMsg,null).execute();

        (new UsercenterIndexActivity()).new AsyncTaskGetMsgUnread(doctor,usercenterMsg,null).execute();

    }

    /**
     * Each case selects a tab by tag, paints that item's label blue with its selected icon, and
     * resets the other two to gray with normal icons; ids outside the three bar items change
     * nothing. onResume also calls this directly so that push routing looks the same as a tap.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.menu_reserve:
                mTabHost.setCurrentTabByTag("A_TAB"); // 选择第一个Tab
                ((TextView) findViewById(R.id.menu_txt_reserve)).setTextColor(getResources().getColor(R.color.common_blue));
                ((ImageView) findViewById(R.id.menu_img_reserve)).setImageResource(R.drawable.btn_consult_sel);

                ((TextView) findViewById(R.id.menu_txt_contacts)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_contacts)).setImageResource(R.drawable.btn_consult_patient_nor);

                ((TextView) findViewById(R.id.menu_txt_usercenter)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_usercenter)).setImageResource(R.drawable.btn_consult_myself_nor);

                break;
            case R.id.menu_contacts:
                mTabHost.setCurrentTabByTag("B_TAB"); // 选择第二个Tab

                ((TextView) findViewById(R.id.menu_txt_reserve)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_reserve)).setImageResource(R.drawable.btn_consult_nor);

                ((TextView) findViewById(R.id.menu_txt_contacts)).setTextColor(getResources().getColor(R.color.common_blue));
                ((ImageView) findViewById(R.id.menu_img_contacts)).setImageResource(R.drawable.btn_consult_patient_sel);

                ((TextView) findViewById(R.id.menu_txt_usercenter)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_usercenter)).setImageResource(R.drawable.btn_consult_myself_nor);

                break;

            case R.id.menu_usercenter:
                mTabHost.setCurrentTabByTag("C_TAB"); // 选择第三个Tab

                ((TextView) findViewById(R.id.menu_txt_reserve)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_reserve)).setImageResource(R.drawable.btn_consult_nor);

                ((TextView) findViewById(R.id.menu_txt_contacts)).setTextColor(getResources().getColor(R.color.common_gray_font));
                ((ImageView) findViewById(R.id.menu_img_contacts)).setImageResource(R.drawable.btn_consult_patient_nor);

                ((TextView) findViewById(R.id.menu_txt_usercenter)).setTextColor(getResources().getColor(R.color.common_blue));
                ((ImageView) findViewById(R.id.menu_img_usercenter)).setImageResource(R.drawable.btn_consult_myself_sel);
                break;
            default:
                break;
        }
    }

    /**
     * setup intent
     */
    private void setupIntent() {
        // The tags added here are the keys onClick selects by; adding A_TAB first makes the
        // consult list the tab shown at start.
        this.mTabHost = getTabHost();
        this.mTabHost.addTab(buildTabSpec("A_TAB", this.consultIntent));
        this.mTabHost.addTab(buildTabSpec("B_TAB", this.contactsIntent));
        this.mTabHost.addTab(buildTabSpec("C_TAB", this.usercenterIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        // The tag doubles as the indicator label, and the intent as content, so the TabHost
        // launches that activity inside the tab.
        return this.mTabHost.newTabSpec(tag).setIndicator(tag)
                .setContent(content);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 恢复后启动的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        //路由 进入指定菜单
        Intent intent = this.getIntent();
        // Removing the extra right after reading it means a later onResume with the same Intent
        // does not route to that tab again.
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(Config.NAVIGATION_KEY);
        if (pushMessage != null) {
            intent.removeExtra(Config.NAVIGATION_KEY);
            // The action type must name a PushMessageType constant; its main index 0, 1 or 2 picks
            // the consult, contacts or user-center tab, and any other index leaves the current
            // tab.
            int mainIndex = PushMessageType.valueOf(pushMessage.getActionType()).getMainIndex();
            switch (mainIndex) {
                case 0:
                    onClick((LinearLayout) findViewById(R.id.menu_reserve));
                    break;
                case 1:
                    onClick((LinearLayout) findViewById(R.id.menu_contacts));
                    break;
                case 2:
                    onClick((LinearLayout) findViewById(R.id.menu_usercenter));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Vibrates, increments the consult badge, then re-posts the message as a
     * ChatMessageConsultEvent only when a subscriber for that event is registered.
     */
    public void onEvent(ChatMessageEvent event) {
        LogHelper.v("index接收消息");
        if (event.getMessage() != null) {
            //振动
            UIHelper.getInstance().vibrator(getApplicationContext());
            String msgCnt = consultMsg.getText().toString().trim();
            // If the badge is visible with text, say "3", it becomes "4"; if it is gone or empty
            // it is shown and reset to "1", so a hidden badge never continues an old count. The
            // text is parsed as an integer.
            if (msgCnt != null && StringUtils.isNotEmpty(msgCnt) && consultMsg.getVisibility() != View.GONE) {
                msgCnt = String.valueOf(Integer.parseInt(msgCnt) + 1);
                consultMsg.setText(msgCnt);
            } else {
                consultMsg.setVisibility(View.VISIBLE);
                consultMsg.setText("1");
            }

            // The check avoids posting an event no open screen would receive.
            if (EventBus.getDefault().hasSubscriberForEvent(ChatMessageConsultEvent.class)) {
                EventBus.getDefault().post(new ChatMessageConsultEvent(event.getMessage()));
            }
        }
    }

    /**
     * Same counting as the consult badge, applied to the contacts badge, then forwarded as a
     * ContactsListReceiverEvent.
     */
    public void onEvent(ContactsListNewsReceiverEvent event) {
        LogHelper.v("新联系人消息 index");
        if (event.getData()!=null) {
            // 振动
            UIHelper.getInstance().vibrator(getApplicationContext());
            String msgCnt = contactsMsg.getText().toString().trim();
            if (msgCnt != null && StringUtils.isNotEmpty(msgCnt) && contactsMsg.getVisibility() != View.GONE) {
                msgCnt = String.valueOf(Integer.parseInt(msgCnt) + 1);
                contactsMsg.setText(msgCnt);
            } else {
                contactsMsg.setVisibility(View.VISIBLE);
                contactsMsg.setText("1");
            }

            if (EventBus.getDefault().hasSubscriberForEvent(ContactsListReceiverEvent.class)) {
                EventBus.getDefault().post(new ContactsListReceiverEvent(event.getData()));
            }
        }
    }

    public void onEvent(MessageReceiverEvent event) {
        LogHelper.v("新通知消息 index");
        if (event.getData()!=null) {
            // 振动
            UIHelper.getInstance().vibrator(getApplicationContext());
            // This badge is only made visible and shows no count, unlike the other two.
            usercenterMsg.setVisibility(View.VISIBLE);
            if (EventBus.getDefault().hasSubscriberForEvent(UsercenterIndexReceiverEvent.class)) {
                EventBus.getDefault().post(new UsercenterIndexReceiverEvent(event.getData()));
            }
        }
    }
}
