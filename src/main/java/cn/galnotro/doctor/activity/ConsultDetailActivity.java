/*
 * Shows one online consultation order to the doctor as a chat. onCreate reads the order id from
 * the intent and starts queryOrderTask, which loads the order in the background and asks the
 * server to create a chat room if the order has no conversation id. When the load succeeds,
 * message 0 to the handler wires the chat fragment, puts the patient's name in the title and sets
 * up the top-right menu for the order's status. The cancel, finish, complaint and call actions
 * each open a confirm dialog or another screen. Cancel and finish post to the server and then
 * close this activity.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.ChatClientManager;
import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.OrderOnline;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomConfirm;
import cn.galnotro.doctor.custom.CustomDialogFrame;
import cn.galnotro.doctor.enums.OrderStatus;
import cn.galnotro.doctor.fragment.ChatFragment;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.OSSHelper;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import com.avos.avoscloud.im.v2.AVIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 图文咨询记录详情页面
 */
public class ConsultDetailActivity extends BaseActivity {
	private String orderOnlineId;//咨询订单id
	private OrderOnline orderOnline;//咨询订单
	/**
	 * The logged-in doctor; its id and keys go into every server request made here.
	 */
	private Doctor doctor;
	private Handler handler;
	/**
	 * One progress bar shared by queryOrderTask and the cancel and finish tasks, each showing it
	 * before its request and dismissing it afterwards.
	 */
	private ProssBarHelper progressBar;
	private Toolbar toolbar;
	/**
	 * Taken from the layout by id, so it exists as soon as the content view is set.
	 */
	private ChatFragment chatFragment;
	@Bind(R.id.consolt_detail_order_menu_img) protected ImageView orderMenuImg;
	@Bind(R.id.consolt_detail_order_menu_text) protected TextView orderMenuText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_detail);
		doctor = this.getCurUser();
		orderOnlineId = getIntent().getStringExtra(Config.ORDER_ONLINE_ID);
		progressBar = ProssBarHelper.getInstance(ConsultDetailActivity.this);
		// Passing the application context keeps the helper from holding on to this activity.
		OSSHelper.getInstance().init(getApplicationContext(), Config.SERVER_URL + "oss/");

		chatFragment = (ChatFragment) getFragmentManager().findFragmentById(
				R.id.fragment_chat);

		ImageView headBack = (ImageView) findViewById(R.id.head_back);
		headBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The task starts before handler is assigned. This still works because onPostExecute runs
		// on the main thread, which is busy in onCreate until the assignment below has run.
		new queryOrderTask().execute(orderOnlineId);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only message 0 is handled, and queryOrderTask sends it only after orderOnline
				// has loaded with a non-empty conversation id, so it can be read safely here.
				if(msg.what==0){
					setChatFragment();
					TextView headTitle = (TextView) findViewById(R.id.head_title);
					headTitle.setText(orderOnline.getMember().getName());
					initOrderStatus();
				}
			}
		};
	}

	/**
	 * menu_square is inflated into the action bar, and returning true makes it show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_square, menu);
		return true;
	}

	private void setChatFragment(){

		// The conversation is looked up on the shared chat client by the order's conversation id,
		// and the fragment also receives the order and the doctor for its own use.
		AVIMClient client = ChatClientManager.getInstance().getClient();
		chatFragment
				.setConversation(client.getConversation(orderOnline.getConvId()), orderOnline, doctor);
	}

	/**
	 * Enum valueOf needs the status string to match a constant name exactly; a string that matches
	 * none throws IllegalArgumentException. Only the menu controls for the current status are made
	 * visible, and their click listeners are set here.
	 */
	private void initOrderStatus(){
		OrderStatus orderStatus = OrderStatus.valueOf(orderOnline.getStatus());
		switch (orderStatus){
			// While the order is paid or in progress, the doctor keeps chatting, and the menu icon
			// opens the cancel/finish popup.
			case PAY_END:
				orderMenuImg.setVisibility(View.VISIBLE);
				orderMenuText.setVisibility(View.GONE);
				orderMenuImg.setOnClickListener(new orderFinishListener());
				break;
			case ORDER_ING:
				orderMenuImg.setVisibility(View.VISIBLE);
				orderMenuText.setVisibility(View.GONE);
				orderMenuImg.setOnClickListener(new orderFinishListener());
				break;
			// Complaint states (in progress, ended, rejected) show the text "申诉详情" in place of the
			// icon, and tapping it opens the complaint screen; chat input is hidden.
			case COMPLAIN_ING:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.VISIBLE);
				chatFragment.hideInput();
				orderMenuText.setText("申诉详情");
				orderMenuText.setOnClickListener(new orderComplainListener());
				break;
			case COMPLAIN_END:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.VISIBLE);
				chatFragment.hideInput();
				orderMenuText.setText("申诉详情");
				orderMenuText.setOnClickListener(new orderComplainListener());
				break;
			case COMPLAIN_REJECT:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.VISIBLE);
				chatFragment.hideInput();
				orderMenuText.setText("申诉详情");
				orderMenuText.setOnClickListener(new orderComplainListener());
				break;
			// Evaluated, awaiting evaluation, expired and cancelled orders show no menu and a
			// read-only chat.
			case EVAL_NON:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.GONE);
				chatFragment.hideInput();
				break;
			case EVAL_END:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.GONE);
				chatFragment.hideInput();
				break;
			case EXPIRE:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.GONE);
				chatFragment.hideInput();
				break;
			case CANCEL:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.GONE);
				chatFragment.hideInput();
				break;
			// Covers any other constant, which gets the same read-only layout.
			default:
				orderMenuImg.setVisibility(View.GONE);
				orderMenuText.setVisibility(View.GONE);
				chatFragment.hideInput();
				break;
		}

	}
	/**
	 * Called through the head_call binding. A null or empty mobile only shows a toast. Otherwise a
	 * dialog with the number asks before dialling, and the CALL_PHONE permission is checked at the
	 * moment the user confirms.
	 */
	@OnClick(R.id.head_call) public void callPhone(View view){
		final String mobile = orderOnline.getMember().getMobile();
		if(mobile!=null&& StringUtils.isNotEmpty(mobile)) {
			final CustomConfirm customConfirm = CustomConfirm.getInstance(this);
			customConfirm.setGravity(Gravity.CENTER);
			customConfirm.setConfirmText("呼叫("+mobile+")？");

			customConfirm.setConfirmOk(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customConfirm.dismiss();
					try {
						// Without the granted permission, ACTION_CALL would be refused, so the user gets a
						// toast instead.
						if (ContextCompat.checkSelfPermission(getApplicationContext(),
								android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							// ACTION_CALL dials the raw mobile string directly, with no dialer
							// screen in between.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
							startActivity(intent);
						}else{
							ToastHelper.showToast(getApplicationContext(), "呼叫被阻止");
						}
					} catch (Exception e) {
						// Any exception from starting the call, such as no activity able to handle
						// it, ends in this toast and not a crash.
						ToastHelper.showToast(getApplicationContext(), "呼叫失败");
					}
				}
			});
			customConfirm.setConfirmCancel(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customConfirm.dismiss();
				}
			});
			customConfirm.show();

		}else{
			ToastHelper.showToast(getApplicationContext(), "此患者未绑定手机号码");
		}
	}


	/**
	 * Opens the complaint screen for the loaded order, passing the order's id under the "onlineId"
	 * extra.
	 */
	private class orderComplainListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(ConsultDetailActivity.this, ConsultComplainActivity.class);
			intent.putExtra("onlineId", orderOnline.getId());
			startActivity(intent);
		}
	}

	/**
	 * Builds a popup anchored top-right with a cancel row, a finish row and a blank area. Each of
	 * them dismisses the popup first, and the first two then open their own confirm dialog.
	 */
	private class orderFinishListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			final CustomDialogFrame customDialogFrame = CustomDialogFrame.getInstance(ConsultDetailActivity.this);
			View layer = LayoutInflater.from(ConsultDetailActivity.this).inflate(R.layout.custom_dialog_layout_consult_detail_menu, null);
			LinearLayout linearOrderEnd = (LinearLayout)layer.findViewById(R.id.consult_detail_orderEnd);
			LinearLayout linearOrderFinish = (LinearLayout)layer.findViewById(R.id.consult_detail_orderFinish);
			LinearLayout linearBlank = (LinearLayout) layer.findViewById(R.id.consult_detail_menu_blank);
			linearOrderEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customDialogFrame.dismiss();
					confirmOrderEnd();
				}
			});
			linearOrderFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customDialogFrame.dismiss();
					confirmOrderFinish();
				}
			});
			linearBlank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customDialogFrame.dismiss();
				}
			});
			customDialogFrame.setCanceledOnTouchOutside(true);
			customDialogFrame.setGravity(Gravity.RIGHT|Gravity.TOP);
			// The popup content spans the full screen width, while its height wraps its rows.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.getInstance().getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			customDialogFrame.setDimAmount(0.2f);
			customDialogFrame.setBackgroundColor(Resources.getSystem().getColor(android.R.color.transparent));
			customDialogFrame.setView(layer, layoutParams);
			customDialogFrame.show();

		}
	}
	//撤消交易
	private void confirmOrderEnd(){
		// After the doctor confirms, the order is cancelled on the server with a request that
		// carries the order id, the doctor's id and the doctor's keys.
		final CustomConfirm customConfirm = CustomConfirm.getInstance(ConsultDetailActivity.this);
		customConfirm.setGravity(Gravity.CENTER);
		customConfirm.setConfirmText("确认撤销本次咨询？");
		customConfirm.setConfirmOk(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customConfirm.dismiss();
				//取消订单处理
				AsyncTask<Object, Void, ResponseResult<String>> cancelOrderTask = new AsyncTask<Object, Void, ResponseResult<String>>() {
					@Override
					protected void onPreExecute() {
						progressBar.show();
					}

					@Override
					protected ResponseResult<String> doInBackground(Object... params) {
						Map<String, Object> data = new HashMap<>();
						data.put("orderOnlineId", orderOnlineId);
						data.put("userid",doctor.getId());
						return GalnotroHelper.requestSigle(String.class, "order/online/cancel.json", data, doctor.getKeys(), null, null, false);
					}

					@Override
					protected void onPostExecute(ResponseResult<String> result) {
						progressBar.dismiss();
						if(result.getSuccess()){
							ToastHelper.showToast(getApplicationContext(), "处理成功");
						}else{
							ToastHelper.showToast(getApplicationContext(), "订单出错:"+result.getMsg());
						}
						// The activity closes whether the cancel succeeded or failed, after a
						// toast that shows the outcome.
						finish();

					}
				};
				cancelOrderTask.execute();
			}
		});
		customConfirm.setConfirmCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customConfirm.dismiss();
			}
		});
		customConfirm.show();

	}

	//完成交易
	private void confirmOrderFinish(){
		// Same flow as the cancel confirm, but posts to order/online/finish.json with the extra
		// finishOwner field.
		final CustomConfirm customConfirm = CustomConfirm.getInstance(ConsultDetailActivity.this);
		customConfirm.setGravity(Gravity.CENTER);
		customConfirm.setConfirmText("确认完成本次咨询?");
		customConfirm.setConfirmOk(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customConfirm.dismiss();
				//完成订单处理
				AsyncTask<Object, Void, ResponseResult<String>> finishOrderTask = new AsyncTask<Object, Void, ResponseResult<String>>() {
					@Override
					protected void onPreExecute() {
						progressBar.show();
					}

					@Override
					protected ResponseResult<String> doInBackground(Object... params) {
						Map<String, Object> data = new HashMap<>();
						data.put("orderOnlineId", orderOnlineId);
						data.put("finishOwner", 0);
						data.put("userid",doctor.getId());
						return GalnotroHelper.requestSigle(String.class, "order/online/finish.json", data, doctor.getKeys(), null, null, false);
					}

					@Override
					protected void onPostExecute(ResponseResult<String> result) {
						progressBar.dismiss();
						if(result.getSuccess()){
							ToastHelper.showToast(getApplicationContext(), "处理完成");
						}else{
							// On failure only the server's message is shown, without the "订单出错:"
							// prefix the cancel path adds.
							ToastHelper.showToast(getApplicationContext(), result.getMsg());
						}
						// As with cancel, the screen closes on either result.
						finish();

					}
				};
				finishOrderTask.execute();
			}
		});
		customConfirm.setConfirmCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customConfirm.dismiss();
			}
		});
		customConfirm.show();
	}

	/**根据Id查询咨询订单**/
	private class queryOrderTask extends AsyncTask<Object, Void, Boolean> {

		/**
		 * Runs on the main thread before the request, so the progress bar can be shown here.
		 */
		@Override
		protected void onPreExecute() {
			progressBar.show();
		}

		/**
		 * Loads the order by the id given to execute. If the order has no conversation id, a
		 * second request creates a chat room and stores the returned id on the order. orderOnline
		 * is written here on the background thread and read on the main thread only after
		 * onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			Map<String, Object> data = new HashMap<>();
			data.put("orderOnlineId", params[0]);
			data.put("userid",doctor.getId());
			ResponseResult<OrderOnline> responseResult =  GalnotroHelper.requestSigle(OrderOnline.class, "order/online/getOne.json", data, doctor.getKeys(), new ArrayList<Object>(), true);
			if(responseResult.getSuccess()){
				orderOnline = responseResult.getData();
				// A null or empty convId both lead to room creation.
				if(orderOnline.getConvId()==null|| StringUtils.isEmpty(orderOnline.getConvId())){
					//通过在线咨询订单id获取会话Id
					data.clear();
					data.put("onlineId", params[0]);
					data.put("userid",doctor.getId());
					ResponseResult<String> createRoomResult =  GalnotroHelper.requestSigle(String.class, "chat/online/createRoom.json", data, doctor.getKeys(), new ArrayList<Object>(), false);
					// If room creation fails, convId stays empty, so the check below returns
					// false.
					if(createRoomResult.getSuccess()){
						orderOnline.setConvId(createRoomResult.getData());
					}
				}
			}
			// True only when the order loaded and has a non-empty conversation id. For example,
			// getOne succeeds with convId "" and createRoom fails, which gives false; if getOne
			// fails, orderOnline stays null, which also gives false.
			return !(orderOnline==null||orderOnline.getConvId()==null||StringUtils.isEmpty(orderOnline.getConvId()));
		}

		@Override
		protected void onPostExecute(Boolean success) {
			progressBar.dismiss();
			if (success) {
				handler.sendMessage(handler.obtainMessage(0));
			}else{
				// On failure the screen stays open without a chat, and only this toast tells the
				// user.
				ToastHelper.showToast(getApplicationContext(), "无法获得聊天信息");
			}
		}
	}


}
