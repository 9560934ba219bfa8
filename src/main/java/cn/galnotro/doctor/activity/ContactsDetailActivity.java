/*
 * Shows one patient's contact details, passed in the launching Intent, and a list of their medical
 * records fetched from the server. onCreate fills the header from Intent extras, works out the
 * thumbnail size and layout, and then starts LoadDataTask. That task's onPostExecute passes the
 * records through handler to BinderListData, which installs a ListViewAdapterContacts. Each row
 * shows a time, a remark and up to five attachment thumbnails, and tapping a thumbnail opens a
 * full-size preview. callPhone asks for confirmation before calling the stored tel, and prevIntent
 * closes the screen.
 */
package cn.galnotro.doctor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Attachment;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.MemberCaseHistory;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomConfirm;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ContactsDetailActivity extends BaseActivity{
	private ListAdapter adapter;
	private ProssBarHelper progressBar;
	private Doctor doctor;
	/**
	 * Holds the phone number from the "tel" extra; callPhone reads it later and treats null or
	 * empty as no bound number.
	 */
	private String tel;
	private String memberId;
	/**
	 * Set on the background thread, and only when the request succeeds. It stays null otherwise,
	 * which is how onPostExecute recognises a failed load.
	 */
	private ArrayList<MemberCaseHistory> medicalRecords;
	ListView listView = null;
	private View itemEmpty;
	private Handler handler = null;
	private int imgWidthPx = 0;
	private int imgHeightPx = 0;
	private LinearLayout.LayoutParams imgLayoutParams;
	private String thumbnailSuffix = "";
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contacts_detail);
		this.itemEmpty=this.findViewById(R.id.item_empty);
		listView = (ListView) super.findViewById(R.id.lsvMedicalRecord);
		progressBar =ProssBarHelper.getInstance(this);
		doctor=this.getCurUser();
		// These pixel sizes come from UIHelper's scaling of 50 and 45. The same two values feed
		// both thumbnailSuffix and imgLayoutParams, so the URL size and the view size stay in
		// step.
		imgWidthPx = UIHelper.getInstance().getWidthPixels(50);
		imgHeightPx = UIHelper.getInstance().getHeightPixels(45);
		
		Intent intent = getIntent();
        TextView tvName=(TextView)findViewById(R.id.contacts_detail_name);
        TextView tvGender=(TextView)findViewById(R.id.contacts_detail_gender);
        TextView tvAge=(TextView)findViewById(R.id.contacts_detail_age);
        TextView tvTel=(TextView)findViewById(R.id.contacts_detail_tel);
        ImageView imgHead=(ImageView)findViewById(R.id.contacts_detail_head);
        String name=intent.getStringExtra("name");
        String head=intent.getStringExtra("head");
        tel=intent.getStringExtra("tel");
        String gender=intent.getStringExtra("gender");
        String age=intent.getStringExtra("age");
        memberId=intent.getStringExtra("member_id");
        // Each header field is set only when its extra is present and non-empty; otherwise the
        // layout's own text stays.
        if(null!=name&&StringUtils.isNotEmpty(name)){tvName.setText(name);}
        if(null!=gender&&StringUtils.isNotEmpty(gender)){tvGender.setText(gender);}
        if(null!=age&&StringUtils.isNotEmpty(age)){tvAge.setText(age);}
        // True when tel is null or empty, so a placeholder saying no number is bound is shown
        // instead.
        if(null==tel||!StringUtils.isNotEmpty(tel)){
        	tvTel.setText("手机号码未绑定");
        }else{
        	tvTel.setText(tel);
        }
        if(null!=head&&StringUtils.isNotEmpty(head)){
        	imgHead.setTag(head);
        	AsyncImageLoader.getInstance().loadImage(imgHead, head);
        }

		//缩略图处理参数，拼接在图片地址之后
		thumbnailSuffix = "@1e_1c_0o_0l_" + String.valueOf(imgHeightPx) + "h_"
				+ String.valueOf(imgWidthPx) + "w_" + "50q.src";
		
		// One LayoutParams instance is shared by every thumbnail ImageView. Its left margin spaces
		// the thumbnails apart in the row.
		imgLayoutParams = new LinearLayout.LayoutParams(imgWidthPx,imgHeightPx);
		imgLayoutParams.setMargins(UIHelper.getInstance().getWidthPixels(5), 0, 0, 0);
		
		// The task starts before handler is assigned. This still works because onPostExecute runs
		// on the main thread, which cannot happen until onCreate has returned.
		new LoadDataTask().execute();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// msg.obj is the medicalRecords list that onPostExecute sent with what = 0.
					ArrayList<MemberCaseHistory> data = (ArrayList<MemberCaseHistory>) msg.obj;
					BinderListData(data);
				}
			}
		};
	}
	

	//绑定数据
	public void BinderListData(ArrayList<MemberCaseHistory> dataArrayList){
		ListViewAdapterContacts adapter = new ListViewAdapterContacts(this, dataArrayList);
    	// The empty view appears only once an adapter is set, so a failed load, which never
    	// reaches this method, does not show it.
    	listView.setEmptyView(this.itemEmpty);
    	listView.setAdapter(adapter);
	}

	public class  ListViewAdapterContacts extends ListViewAdapter<MemberCaseHistory>{

		public ListViewAdapterContacts(Context context, ArrayList<MemberCaseHistory> dataArrayList) {
			super(context, dataArrayList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MemberCaseHistory memberCaseHistory = this.data.get(position);
			// Recycled rows reuse the ViewHolder stored in the view's tag, which saves repeating
			// the findViewById lookups.
			ViewHolder holder = null;
	        if(view == null)
	        {
	        	holder = new ViewHolder();
	            view = LayoutInflater.from(this.context).inflate(R.layout.item_medical_record, null);
	            holder.time = (TextView) view.findViewById(R.id.medical_record_time);
	            holder.content = (TextView) view.findViewById(R.id.medical_record_content);
	            holder.img = (LinearLayout) view.findViewById(R.id.medical_record_img);
	            view.setTag(holder);
	        }else{
	            holder = (ViewHolder)view.getTag();
	        }
	        
			holder.time.setText(DateUtils.FomatDate(memberCaseHistory.getCreateTime(), "yyyy-MM-dd HH:mm"));
			holder.content.setText(memberCaseHistory.getRemark());
			List<Attachment> attachmentList = memberCaseHistory.getAttachment();
			// A recycled row still holds the previous record's thumbnails, so they are cleared
			// before this record's are added.
			holder.img.removeAllViews();
			if (null != attachmentList && attachmentList.size()>0) {
					int i = 0;
					for (Attachment value : attachmentList) {
						// Limits each row to five thumbnails, at indexes 0 to 4; any further
						// attachments are not shown.
						if(i == 5){
							break;
						}
						// The thumbnail URL swaps ".oss-cn-" for ".img-cn-" in the file URL and
						// then adds thumbnailSuffix.
						String thumbnailUrl = value.getFileUrl().replace(".oss-cn-", ".img-cn-") + thumbnailSuffix;
						LogHelper.v(thumbnailUrl);
						ImageView imageView = new ImageView(view.getContext());
						imageView.setLayoutParams(imgLayoutParams);
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// The tag keeps the thumbnail URL so the click listener can rebuild the
						// original file URL from it.
						imageView.setTag(thumbnailUrl);
						imageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent();
								String fileUrl = v.getTag().toString();
								// Keeps only the text before the first "@", which drops the
								// suffix. For example, "a.jpg@1e_...src" becomes "a.jpg".
								fileUrl = fileUrl.split("@")[0];
								intent.putExtra("fileUrl", fileUrl);
								// NEW_TASK is set because the activity is started from the
								// application context rather than from an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(getApplicationContext(), ConsultImgPreviewActivity.class);
								getApplicationContext().startActivity(intent);
							}
						});
						holder.img.addView(imageView, i);
						AsyncImageLoader.getInstance().loadImage(imageView, thumbnailUrl);
						i++;
					}
			}
			return view;
		}
		
	}
	
	/**
	 * Caches a row's views: the time text, the remark text and the container that thumbnails are
	 * added to.
	 */
	private final class ViewHolder{
		TextView time = null;
		TextView content = null;
		LinearLayout img = null;
	}

	@OnClick(R.id.call_phone)
	public void callPhone(View v){
		// Copied to a final local so the confirm listener below uses the number as it was when the
		// dialog opened.
		final String mobile=tel;
		if(null==mobile||StringUtils.isEmpty(mobile)){
			ToastHelper.showToast(this.getApplicationContext(), "此患者未绑定手机号码");
			return;
		}
		final CustomConfirm customConfirm=CustomConfirm.getInstance(this);
		customConfirm.setGravity(Gravity.CENTER);
		customConfirm.setConfirmText("将呼叫("+mobile+")？");
		customConfirm.setConfirmOk(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				customConfirm.dismiss();
				try{
					// Permission is checked when the user taps OK. If it is not granted, a toast
					// reports the call as blocked and no call is made.
					if(ContextCompat.checkSelfPermission(ContactsDetailActivity.this.getApplicationContext(),Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
						Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
						startActivity(intent);
					}else{
						ToastHelper.showToast(ContactsDetailActivity.this.getApplicationContext(),"呼叫被阻止");
					}
				}catch(Exception ex){
					ToastHelper.showToast(ContactsDetailActivity.this.getApplicationContext(),"呼叫失败");
				}
				
			  }
		});
		customConfirm.setConfirmCancel(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				customConfirm.dismiss();
			}
		});
		customConfirm.show();
	}


	@OnClick(R.id.head_back)
	public void prevIntent(View v){
		this.finish();
	}



	private class LoadDataTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressBar.show();
		}

		@Override
		protected Boolean doInBackground(Object[] params) {
			// Asks for the member's case history in the range 0 to 100, identified by memberId and
			// signed with the doctor's keys.
			Map<String,Object> requestData=new HashMap<String,Object>();
			requestData.put("memberId", memberId);
			requestData.put("limitStart", 0);
			requestData.put("limitEnd", 100);
			requestData.put("userid", doctor.getId());
			ResponseResult<List<MemberCaseHistory>> responseResult = GalnotroHelper.requestList(MemberCaseHistory.class, "member/caseHistory/list.json", requestData, doctor.getKeys(), new ArrayList(), true);	
			// On failure nothing is assigned, so medicalRecords keeps whatever value it already
			// had, which is null on the first load.
			if(responseResult.getSuccess()){
				List<MemberCaseHistory> data =responseResult.getData();
				medicalRecords = new ArrayList<MemberCaseHistory>();
				for(int i = 0; i < data.size(); i++){
					medicalRecords.add(data.get(i));
				}
			}
			// Always returns true, so onPostExecute relies on the medicalRecords null check to
			// detect failure.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The progress bar is dismissed whatever the outcome, which balances the show in
			// onPreExecute.
			progressBar.dismiss();

			if(success && medicalRecords != null){
				handler.sendMessage(handler.obtainMessage(0, medicalRecords));
			}
		}
	}
}
