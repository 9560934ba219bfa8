/*
 * Lets the doctor switch two services on or off and set a consultation price. The flags and the
 * stored price are copied from the current user in onCreate, and the price is divided by 100 for
 * display. Each tap goes through itemClick, which starts an AsyncTask that posts the new value to
 * a "doctor/update/..." endpoint. After a successful response, onPostExecute updates the fields,
 * writes the doctor back with setCurUser and redraws through initAddFriends or initConsult. The
 * screen therefore changes only after the server confirms, and a failed request leaves it as it
 * was.
 */
package cn.galnotro.doctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomDialogFrame;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsercenterServiceActivity extends BaseActivity {
	
	
	/**
	 * The flags use 0 for off. The init methods treat any other value as on.
	 */
	private int isAddFriends;
	private int isConsult;
	private int consultPrice;
	/**
	 * The stored price divided by 100 with integer division, so a price of 1999 is shown as 19.
	 */
	private int consultPriceYuan;
	
	private EditText editText_consult_price;
	
	protected ImageView imageView_isAddFriends_icon;
	protected TextView textView_isAddFriends;
	protected ImageView imageView_isAddFriends_btn;
	
	protected ImageView imageView_isConsult_icon;
	protected TextView textView_isConsult;
	protected ImageView imageView_isConsult_btn;
	
	protected View item_service_setConsultPrice;
	protected TextView textView_consult_price;
	
	private Doctor doctor;
	
	private ProssDialogHelper progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_service);
		
		this.progressDialog = ProssDialogHelper.getInstance(this);
		this.doctor = this.getCurUser();
		
		// 返回按钮
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsercenterServiceActivity.this.finish();
			}
		});
		
		this.textView_isAddFriends = (TextView) findViewById(R.id.textView_isAddFriends);
		this.imageView_isAddFriends_icon = (ImageView) findViewById(R.id.imageView_isAddFriends_icon);
		this.imageView_isAddFriends_btn = (ImageView) findViewById(R.id.imageView_isAddFriends_btn);
		
		this.textView_isConsult = (TextView) findViewById(R.id.textView_isConsult);
		this.imageView_isConsult_icon = (ImageView) findViewById(R.id.imageView_isConsult_icon);
		this.imageView_isConsult_btn = (ImageView) findViewById(R.id.imageView_isConsult_btn);
		
		this.item_service_setConsultPrice = findViewById(R.id.item_service_setConsultPrice);
		this.textView_consult_price = (TextView) findViewById(R.id.textView_consult_price);
		
		this.isAddFriends = this.doctor.getAddFriends();
		this.isConsult = this.doctor.getReferImgText();
		this.consultPrice = this.doctor.getPrice();
		this.consultPriceYuan = this.consultPrice/100;
		// Must run after the flags and price are loaded and the views are found, because both
		// methods read the fields and write to the views.
		this.initAddFriends();
		this.initConsult();
		
		this.imageView_isAddFriends_btn.setOnClickListener(new itemClick());
		this.imageView_isConsult_btn.setOnClickListener(new itemClick());
		this.item_service_setConsultPrice.setOnClickListener(new itemClick());
	}
	
	/**
	 * 0 gives grey text, the "nor" icon and the off button; any other value gives black text, the
	 * "sel" icon and the on button.
	 */
	private void initAddFriends(){
		if(this.isAddFriends == 0){
			this.textView_isAddFriends.setTextColor(getResources().getColor(R.color.common_gray_font));
			this.imageView_isAddFriends_icon.setImageResource(R.drawable.icon_pers_patients_nor);
			this.imageView_isAddFriends_btn.setImageResource(R.drawable.btn_pers_off);
		}else{
			this.textView_isAddFriends.setTextColor(getResources().getColor(R.color.common_black));
			this.imageView_isAddFriends_icon.setImageResource(R.drawable.icon_pers_patients_sel);
			this.imageView_isAddFriends_btn.setImageResource(R.drawable.btn_pers_on);
		}
	}
	
	/**
	 * Besides the toggle look, it also refreshes the price text and hides the price row while
	 * consulting is off, so the price can be edited only when the service is on.
	 */
	private void initConsult(){
		this.textView_consult_price.setText(String.valueOf(this.consultPriceYuan));
		
		if(this.isConsult == 0){
			this.textView_isConsult.setTextColor(getResources().getColor(R.color.common_gray_font));
			this.imageView_isConsult_icon.setImageResource(R.drawable.icon_pers_talk_nor);
			this.imageView_isConsult_btn.setImageResource(R.drawable.btn_pers_off);
			this.item_service_setConsultPrice.setVisibility(View.GONE);
		}else{
			this.textView_isConsult.setTextColor(getResources().getColor(R.color.common_black));
			this.imageView_isConsult_icon.setImageResource(R.drawable.icon_pers_talk_sel);
			this.imageView_isConsult_btn.setImageResource(R.drawable.btn_pers_on);
			this.item_service_setConsultPrice.setVisibility(View.VISIBLE);
		}
	}
	
	private class itemClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The toggles compute the requested value from the current field without changing it.
			// The field flips only in onPostExecute, so two taps before a reply both send the same
			// value. A stored flag of 2 sends 1 here, because only 1 counts as on.
			switch (v.getId()) {
			case R.id.imageView_isAddFriends_btn:
				Integer isAddFriendsTemp = 1;
				if(isAddFriends == 1){
					isAddFriendsTemp = 0;
				}
				new MyAsyncSetIsAddFriends().execute(isAddFriendsTemp);
				break;
			case R.id.imageView_isConsult_btn:
				Integer isConsultTemp = 1;
				if(isConsult == 1){
					isConsultTemp = 0;
				}
				new MyAsyncSetIsConsult().execute(isConsultTemp);
				break;
			case R.id.item_service_setConsultPrice:
				showPriceEditWindow();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens a dialog prefilled with the current whole-unit price, with the cursor placed after the
	 * last digit.
	 */
	public void showPriceEditWindow() {
		final CustomDialogFrame customDialogFrame = CustomDialogFrame.getInstance(this);
		
		View layer = LayoutInflater.from(this).inflate(R.layout.layer_set_consult_price, null);
		View btn_ok = layer.findViewById(R.id.btn_popup_ok);
		View btn_cancel = layer.findViewById(R.id.btn_popup_cancel);
		// Reassigned each time the dialog opens; the OK handler reads the field, not a captured
		// local.
		this.editText_consult_price = (EditText) layer.findViewById(R.id.editText_password_new_check);
		String strConsultPriceYuan = String.valueOf(this.consultPriceYuan);
		this.editText_consult_price.setText(strConsultPriceYuan);
		this.editText_consult_price.setSelection(strConsultPriceYuan.length());

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogFrame.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPrice = UsercenterServiceActivity.this.editText_consult_price.getText().toString();

				// Empty input leaves the dialog open and sends nothing. Otherwise the text is
				// multiplied by 100, so "35" sends 3500. Integer.parseInt throws on text that is
				// not a whole number.
				if (!StringHelper.isEmpty(strPrice)) {
					new MyAsyncSetConsultPrice().execute(Integer.parseInt(strPrice) * 100);
					// The dialog closes as soon as the request starts, before the result; a failed
					// save keeps showing the old price.
					customDialogFrame.dismiss();
				}
			}
		});

		customDialogFrame.setCanceledOnTouchOutside(false);
		// The dialog is as wide as the screen minus UIHelper's width for 60, with height wrapping
		// its content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.getInstance().getScreenWidth() - UIHelper.getInstance().getWidthPixels(60),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialogFrame.setView(layer, layoutParams);
		customDialogFrame.show();
	}
	
	/**
	 * Unlike the two toggle tasks, this one updates consultPrice and consultPriceYuan on the
	 * background thread. onPostExecute then copies the price into the doctor, saves it and shows
	 * it.
	 */
	public class MyAsyncSetConsultPrice extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			UsercenterServiceActivity.this.progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean success = false;

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("doctorId", UsercenterServiceActivity.this.doctor.getId());
			data.put("userid", UsercenterServiceActivity.this.doctor.getId());
			// The value is already multiplied by 100, the same scale as doctor.getPrice().
			data.put("price", params[0]);

			ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "doctor/update/price.json", data,
					UsercenterServiceActivity.this.doctor.getKeys(), new ArrayList<String>(), false);

			if (responseResult.getSuccess()) {
				UsercenterServiceActivity.this.consultPrice = params[0];
				// With 3500 sent, consultPrice becomes 3500 and the displayed value becomes 35.
				UsercenterServiceActivity.this.consultPriceYuan = UsercenterServiceActivity.this.consultPrice/100;
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				UsercenterServiceActivity.this.doctor.setPrice(UsercenterServiceActivity.this.consultPrice);
				UsercenterServiceActivity.this.setCurUser(UsercenterServiceActivity.this.doctor);
				UsercenterServiceActivity.this.textView_consult_price.setText(String.valueOf(UsercenterServiceActivity.this.consultPriceYuan));
			}

			// The progress dialog is dismissed on both success and failure.
			if (UsercenterServiceActivity.this.progressDialog.isShowing()) {
				UsercenterServiceActivity.this.progressDialog.dismiss();
			}
		}
	}
	
	public class MyAsyncSetIsConsult extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			UsercenterServiceActivity.this.progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer[] params) {
			Boolean success = false;

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("doctorId", UsercenterServiceActivity.this.doctor.getId());
			data.put("userid", UsercenterServiceActivity.this.doctor.getId());
			// Sends the value computed in itemClick, which is the opposite of the field at tap
			// time.
			data.put("isReferImgText", params[0]);

			ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "doctor/update/isReferImgText.json", data,
					UsercenterServiceActivity.this.doctor.getKeys(), new ArrayList<String>(), false);

			if (responseResult.getSuccess()) {
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Flips the current field instead of storing the sent value. For a 0 or 1 field
				// that is unchanged since the tap, both give the same result.
				if(UsercenterServiceActivity.this.isConsult == 1){
					UsercenterServiceActivity.this.isConsult = 0;
				}else{
					UsercenterServiceActivity.this.isConsult = 1;
				}
				UsercenterServiceActivity.this.doctor.setReferImgText(UsercenterServiceActivity.this.isConsult);
				UsercenterServiceActivity.this.setCurUser(UsercenterServiceActivity.this.doctor);
				UsercenterServiceActivity.this.initConsult();
			}

			if (UsercenterServiceActivity.this.progressDialog.isShowing()) {
				UsercenterServiceActivity.this.progressDialog.dismiss();
			}
		}
	}
	
	public class MyAsyncSetIsAddFriends extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			UsercenterServiceActivity.this.progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer[] params) {
			Boolean success = false;

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("doctorId", UsercenterServiceActivity.this.doctor.getId());
			data.put("userid", UsercenterServiceActivity.this.doctor.getId());
			// Sends the value computed in itemClick, which is 0 when the field was 1 and 1
			// otherwise.
			data.put("isAddFriends", params[0]);

			ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "doctor/update/isAddFriends.json", data,
					UsercenterServiceActivity.this.doctor.getKeys(), new ArrayList<String>(), false);

			if (responseResult.getSuccess()) {
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Flips the current field the same way as the consult task, then saves the doctor
				// and redraws the row.
				if(UsercenterServiceActivity.this.isAddFriends == 1){
					UsercenterServiceActivity.this.isAddFriends = 0;
				}else{
					UsercenterServiceActivity.this.isAddFriends = 1;
				}
				UsercenterServiceActivity.this.doctor.setAddFriends(UsercenterServiceActivity.this.isAddFriends);
				UsercenterServiceActivity.this.setCurUser(UsercenterServiceActivity.this.doctor);
				UsercenterServiceActivity.this.initAddFriends();
			}

			if (UsercenterServiceActivity.this.progressDialog.isShowing()) {
				UsercenterServiceActivity.this.progressDialog.dismiss();
			}
		}
	}
}
