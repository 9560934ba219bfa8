/*
 * Shows the signed-in doctor's received messages in a list and lets the user open one.
 * AsyncTaskMsg fetches up to 200 items from "message/list.json" in the background. On success it
 * replaces the adapter's data and redraws the list. It runs once from onCreate and again whenever
 * onEvent gets a refresh push. Tapping a row opens UsercenterMessageReadActivity with that
 * message's id, and if the row was unread it is marked read locally. The back button reports
 * through its result code whether that happened.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.MessageReceive;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.event.MessageReceiverEvent;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsercenterMessageActivity extends BaseActivity {

	private ListViewAdapterMsg adapterMsg;
	private Doctor doctor;
	private ProssBarHelper progressBar;
	/**
	 * Set to true only by the row-click handler when an unread row is opened, and never reset, so
	 * one such tap is enough for RESULT_OK.
	 */
	private Boolean isUnreadNumChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_message);
		// The progress bar and the doctor must both be set before the fetch at the end of
		// onCreate, because the task's onPreExecute shows the bar and doInBackground reads the
		// doctor's id and keys.
		this.progressBar = ProssBarHelper.getInstance(this);
		this.doctor = this.getCurUser();
		// 返回按钮
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller sees OK only when an unread message was opened here.
				if(isUnreadNumChange){
					setResult(RESULT_OK, intent);
				}else{
					setResult(RESULT_CANCELED, intent);
				}
				UsercenterMessageActivity.this.finish();
			}
		});

		ListView listViewMsg = (ListView) findViewById(R.id.listView_message);
		View itemEmpty = findViewById(R.id.item_empty);
		adapterMsg = new ListViewAdapterMsg(this);
		// The empty view shows while the adapter has no rows, which includes the time before the
		// first fetch finishes and any fetch that fails.
		listViewMsg.setEmptyView(itemEmpty);
		listViewMsg.setAdapter(adapterMsg);
		listViewMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageReceive messageReceive = adapterMsg.getData().get(
						position);
				// Both the visible dot and the data item are updated, so a later getView on this
				// position keeps the dot hidden. A row whose isRead is neither 0 nor 1 still shows
				// a dot but is not changed by the tap.
				if (messageReceive.getIsRead() == 0) {
					view.findViewById(R.id.textView_point).setVisibility(
							View.GONE);
					isUnreadNumChange = true;
					adapterMsg.getData().get(position).setIsRead(1);
				}

				Intent intent = new Intent();
				intent.setClass(UsercenterMessageActivity.this,
						UsercenterMessageReadActivity.class);
				intent.putExtra("messageId", messageReceive.getMessageId());
				UsercenterMessageActivity.this.startActivity(intent);
			}
		});

		// The string argument is not read by doInBackground.
		new AsyncTaskMsg().execute("");
	}

	// 需要监听的方法
	public void onEvent(MessageReceiverEvent event) {
		LogHelper.v("列表页面");
		// refresh list view
		if (event != null
				&& event.getData().getMethods() == (PushMessageMethod.REFRASH
						.value())) {
			new AsyncTaskMsg().execute("");
		}
	}

	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private final class ViewHolder {
		TextView textViewMsgTitle = null;
		TextView textViewMsgDate = null;
		TextView textViewPoint = null;
	}

	public class ListViewAdapterMsg extends
			ListViewAdapter<MessageReceive> {

		public ListViewAdapterMsg(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolderMsg = null;
			// Reads from the data list held by the ListViewAdapter base class, which setData
			// replaces after each fetch.
			MessageReceive Msg = this.data.get(position);
			if (convertView == null) {
				viewHolderMsg = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.item_message, null);

				viewHolderMsg.textViewMsgTitle = (TextView) convertView
						.findViewById(R.id.textView_message_title);
				viewHolderMsg.textViewMsgDate = (TextView) convertView
						.findViewById(R.id.textView_message_date);
				viewHolderMsg.textViewPoint = (TextView) convertView
						.findViewById(R.id.textView_point);
				convertView.setTag(viewHolderMsg);
			} else {
				viewHolderMsg = (ViewHolder) convertView
						.getTag();

			}
			viewHolderMsg.textViewMsgTitle.setText(Msg.getMessage()
					.getTitle());
			viewHolderMsg.textViewMsgDate.setText(DateUtils.getFormatDate(Msg
					.getMessage().getCreateTime(), "yyyy-MM-dd"));

			// Only isRead == 1 hides the unread dot; any other value shows it. Both branches set
			// visibility because a recycled row may carry the previous item's state.
			if (Msg.getIsRead() == 1) {
				viewHolderMsg.textViewPoint.setVisibility(View.GONE);
			} else {
				viewHolderMsg.textViewPoint.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	public class AsyncTaskMsg extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the background thread and read by onPostExecute only when doInBackground
		 * returned true.
		 */
		private ArrayList<MessageReceive> items;
		@Override
		protected void onPreExecute() {
			UsercenterMessageActivity.this.progressBar.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = false;

			Map<String, Object> data = new HashMap<String, Object>();
			// The doctor's id is sent under both "userId" and "userid".
			data.put("userId", UsercenterMessageActivity.this.doctor.getId());
			// The window 0 to 200 caps the list, so messages beyond the first 200 the server
			// returns are never shown.
			data.put("limitStart", "0");
			data.put("limitEnd", "200");
			data.put("userid", UsercenterMessageActivity.this.doctor.getId());

			ResponseResult<List<MessageReceive>> responseResult = GalnotroHelper
					.requestList(MessageReceive.class, "message/list.json",
							data, UsercenterMessageActivity.this.doctor.getKeys(),
							new ArrayList<String>(), true);
			if (responseResult.getSuccess()) {
				List<MessageReceive> list = responseResult.getData();

				ArrayList<MessageReceive> listMsg = new ArrayList<MessageReceive>();
				for (int i = 0; i < list.size(); i++) {
					listMsg.add(list.get(i));
				}
				items = listMsg;
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The bar is dismissed whatever the result. On failure the adapter keeps its previous
			// data.
			if (UsercenterMessageActivity.this.progressBar.isShowing()) {
				UsercenterMessageActivity.this.progressBar.dismiss();
			}
			if (result) {
				UsercenterMessageActivity.this.adapterMsg.setData(items);
				UsercenterMessageActivity.this.adapterMsg.notifyDataSetChanged();
			}
		}
	}
}
