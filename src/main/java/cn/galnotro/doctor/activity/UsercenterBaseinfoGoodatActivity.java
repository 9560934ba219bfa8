/*
 * Lets the signed-in doctor edit the text of what they are good at and save it to the server.
 * onCreate fills the editor from the cached Doctor, and the save button starts SaveGoodAtTask.
 * That task shows a progress dialog and posts the text. On success it updates the cached Doctor,
 * returns the new text to the caller under "strUpdateResult" with RESULT_OK, and closes the
 * screen. The field strGoodAt is shared: the click handler writes it and onPostExecute reads it
 * back as the saved value.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UsercenterBaseinfoGoodatActivity extends BaseActivity {
	private Doctor doctor;
	private ProssDialogHelper progressDialog;

	private EditText editTextGoodAt;// 擅长
	private String strGoodAt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo_goodat);
		doctor = this.getCurUser();
		progressDialog = ProssDialogHelper.getInstance(this);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		strGoodAt = doctor.getGoodAt();
		editTextGoodAt = (EditText) findViewById(R.id.editText);

		if (!StringHelper.isEmpty(strGoodAt)) {
			editTextGoodAt.setText(strGoodAt);
			// Places the cursor after the last character so typing continues the existing text.
			editTextGoodAt.setSelection(strGoodAt.length());
		}

		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is refreshed here because onPostExecute stores this same value on
				// success; an empty editor starts no request, while whitespace-only text still
				// passes StringUtils.isEmpty.
				strGoodAt = editTextGoodAt.getText().toString();
				if (!StringUtils.isEmpty(strGoodAt)) {
					new SaveGoodAtTask().execute(strGoodAt);
				}
			}
		});
	}

	public class SaveGoodAtTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("goodAt", params[0]);
			// doctorId and userid both carry the doctor's id.
			data.put("doctorId", doctor.getId());
			data.put("userid", doctor.getId());

			ResponseResult<String> responseResult = GalnotroHelper
					.requestSigle(String.class, "doctor/update/goodAt.json",
							data, doctor.getKeys(), new ArrayList<String>() {
								{
									add("goodAt");
								}
							}, false);
			// Runs on the background thread; the Boolean from getSuccess decides which toast
			// onPostExecute shows and whether the screen closes.
			return responseResult.getSuccess();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (success) {
				ToastHelper.showToast(UsercenterBaseinfoGoodatActivity.this,
						"保存成功！");
				// The cached Doctor is changed only after the server reports success, then written
				// back with setCurUser so later reads of the current user see the new text.
				doctor.setGoodAt(strGoodAt);
				setCurUser(doctor);

				// 回传数据
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("strUpdateResult", strGoodAt);
				intent.putExtras(bundle);
				UsercenterBaseinfoGoodatActivity.this.setResult(RESULT_OK,
						intent);
				finish();
			} else {
				ToastHelper.showToast(UsercenterBaseinfoGoodatActivity.this, "保存失败！");
			}
		}
	}

}
