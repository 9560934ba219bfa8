/*
 * Personal-centre screen. It binds five menu items to their activities and shows the
 * unread-notification count on up to two badges: one in this layout, and one found in the parent's
 * views when the screen runs inside a parent. The count is fetched by AsyncTaskGetMsgUnread on
 * create, on return from the message page with RESULT_OK, and on each
 * UsercenterIndexReceiverEvent. Without a current user, only the layout is shown: nothing is bound
 * and no count is fetched.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.MessageReceive;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.event.UsercenterIndexReceiverEvent;
import cn.galnotro.doctor.util.GalnotroHelper;
import cn.galnotro.doctor.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心（主页第三个标签）
 */
public class UsercenterIndexActivity extends BaseActivity {

	/**
	 * Request code for the message page, matched in onActivityResult to refresh the count.
	 */
	static final int REQUEST_CODE_MESSAGE = 0;

	/**
	 * Null when there is no user; every later refresh checks it before starting the task.
	 */
	private Doctor doctor;
	// 主页菜单上的未读消息提示（作为标签页运行时才有）
	private TextView indexMsg;
	// 本页消息通知条目上的未读消息提示
	private TextView pointMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_index);

		doctor = getCurUser();
		if (doctor == null) {
			// Returning here leaves the menu items without listeners and both badges untouched.
			return;
		}

		if (getParent() != null) {
			// The badge lives in the parent's view hierarchy; outside a parent it stays null, and
			// the task skips null views.
			indexMsg = (TextView) getParent().findViewById(R.id.menu_point_usercenter);
		}
		pointMsg = (TextView) findViewById(R.id.txt_message_point);

		// 与其他标签页一样，按两次返回键退出
		setDoubleExit(true);

		//绑定item点击事件
		findViewById(R.id.item_baseinfo).setOnClickListener(new itemClick());
		findViewById(R.id.item_message).setOnClickListener(new itemClick());
		findViewById(R.id.item_service).setOnClickListener(new itemClick());
		findViewById(R.id.item_wallet_payment).setOnClickListener(new itemClick());
		findViewById(R.id.item_wallet_withdrawals).setOnClickListener(new itemClick());

		// The views are passed in explicitly because the task reads only its constructor
		// arguments.
		new AsyncTaskGetMsgUnread(doctor, indexMsg, pointMsg).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the message page is started for a result, and it reports RESULT_OK when unread
		// messages were read.
		super.onActivityResult(requestCode, resultCode, data);
		// 消息页面有未读消息被阅读，刷新未读数
		if (requestCode == REQUEST_CODE_MESSAGE && resultCode == RESULT_OK && doctor != null) {
			new AsyncTaskGetMsgUnread(doctor, indexMsg, pointMsg).execute();
		}
	}

	// 新的通知消息
	public void onEvent(UsercenterIndexReceiverEvent event) {
		LogHelper.v("新通知消息 usercenter");
		if (doctor != null) {
			new AsyncTaskGetMsgUnread(doctor, indexMsg, pointMsg).execute();
		}
	}

	//内部类
	private class itemClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.item_baseinfo:
				intent.setClass(UsercenterIndexActivity.this, UsercenterBaseinfoActivity.class);
				startActivity(intent);
				break;
			case R.id.item_message:
				intent.setClass(UsercenterIndexActivity.this, UsercenterMessageActivity.class);
				// Started for a result so that coming back with RESULT_OK triggers a recount.
				startActivityForResult(intent, REQUEST_CODE_MESSAGE);
				break;
			case R.id.item_service:
				intent.setClass(UsercenterIndexActivity.this, UsercenterServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.item_wallet_payment:
				intent.setClass(UsercenterIndexActivity.this, UsercenterWalletPayment.class);
				startActivity(intent);
				break;
			case R.id.item_wallet_withdrawals:
				intent.setClass(UsercenterIndexActivity.this, UsercenterWalletWithdrawals.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 查询未读消息数，显示或隐藏提示。只使用构造参数（主页创建它时本页面没有启动）。
	 */
	public class AsyncTaskGetMsgUnread extends AsyncTask<Object, Void, Integer> {

		/**
		 * Fields copied from the constructor; the task never reads the activity's own fields.
		 */
		private Doctor userModel;
		private TextView indexMsg;
		private TextView pointMsg;

		public AsyncTaskGetMsgUnread(Doctor doctor, TextView indexMsg, TextView pointMsg) {
			this.userModel = doctor;
			this.indexMsg = indexMsg;
			this.pointMsg = pointMsg;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The result is 0 when there is no user, the request fails or the data is null, and a
			// count of 0 hides both badges.
			int unreadCnt = 0;
			if (userModel == null) {
				return unreadCnt;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("userId", userModel.getId());
			// The request asks for the range 0 to 200, so unread messages outside the returned
			// list are not counted.
			data.put("limitStart", "0");
			data.put("limitEnd", "200");
			data.put("userid", userModel.getId());

			ResponseResult<List<MessageReceive>> responseResult = GalnotroHelper
					.requestList(MessageReceive.class, "message/list.json",
							data, userModel.getKeys(),
							new ArrayList<String>(), true);
			if (responseResult.getSuccess() && responseResult.getData() != null) {
				for (MessageReceive messageReceive : responseResult.getData()) {
					// Only isRead 0 counts as unread, and any other value counts as read; for
					// example, records with 0, 1 and 0 give 2.
					if (messageReceive.getIsRead() == 0) {
						unreadCnt++;
					}
				}
			}
			return unreadCnt;
		}

		@Override
		protected void onPostExecute(Integer cnt) {
			// Runs on the UI thread. When the count is 0 the text is still set, but the badge is
			// hidden.
			if (indexMsg != null) {
				indexMsg.setVisibility((cnt > 0) ? View.VISIBLE : View.GONE);
				indexMsg.setText(String.valueOf(cnt));
			}
			if (pointMsg != null) {
				pointMsg.setVisibility((cnt > 0) ? View.VISIBLE : View.GONE);
				pointMsg.setText(String.valueOf(cnt));
			}
		}
	}
}
