/*
 * Shows the current doctor's profile and hands each editable item off to its own edit screen.
 * onCreate reads the doctor from BaseActivity, fills the labels with placeholders for empty
 * values, and attaches one listener class to five items. Four of those items are started with
 * startActivityForResult under distinct request codes. onActivityResult matches the code back to
 * the label to refresh, using the string returned under the key strUpdateResult. The maxcard item
 * is started without a request code, so it never refreshes a label here.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.UIHelper;

import org.apache.commons.lang.StringUtils;

/*
 * 个人资料页面
 */
public class UsercenterBaseinfoActivity extends BaseActivity {
	
	private Doctor doctor;
	
	/**
	 * Request codes 0 to 3 pair each edit screen with the TextView field that onActivityResult
	 * updates, so they must stay distinct.
	 */
	static final int REQUEST_CODE_BIRTHDAY = 0;
	static final int REQUEST_CODE_GOODAT = 1;
	static final int REQUEST_CODE_PRACTEXP = 2;
	static final int REQUEST_CODE_NATIVEPLACE = 3;
	/**
	 * These four labels are kept as fields, unlike the others, because onActivityResult writes to
	 * them after onCreate.
	 */
	private	TextView birthday;
	private TextView goodAt;
	private TextView practExp;
	private TextView nativePlace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo);
		
		doctor = super.getCurUser();
		
		ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//绑定item点击事件
        View item_birthday = this.findViewById(R.id.item_birthday);
        item_birthday.setOnClickListener(new itemClick());			
        View item_goodAt = this.findViewById(R.id.item_goodAt);
        item_goodAt.setOnClickListener(new itemClick());      
        View item_practExp = this.findViewById(R.id.item_practExp);
        item_practExp.setOnClickListener(new itemClick());      
        View item_nativePlace = this.findViewById(R.id.item_nativePlace);
        item_nativePlace.setOnClickListener(new itemClick());      
        View item_maxcard = this.findViewById(R.id.item_maxcard);
        item_maxcard.setOnClickListener(new itemClick());      
        
        //初始化界面
		String 	strRealName = doctor.getRealName();
		String 	strHeadimgUrl = UIHelper.getInstance().getDoctorHeadUrl(doctor.getId(),50,50);
		// An empty formatted birthday shows as 未设置, and native place does the same, while an empty
		// good-at or practice experience shows 未填写.
		String  strBirthday = DateUtils.getFormatDate(doctor.getBirthday(), "yyyy-MM-dd");
		if(StringUtils.isEmpty(strBirthday)) {
			strBirthday="未设置";
		}
		String  strNativePlace=doctor.getNativePlace();
		if(StringHelper.isEmpty(strNativePlace)) {
			strNativePlace="未设置";
		}
		String strGoodAt = doctor.getGoodAt();
		if(StringHelper.isEmpty(strGoodAt)) {
			strGoodAt="未填写";
		}
		String strPractExp = doctor.getPractExp();
		if(StringHelper.isEmpty(strPractExp)) {
			strPractExp="未填写";
		}
		// Gender 1 shows 男, and every other value, including 0, shows 女.
		String strGender = (doctor.getGender()==1?"男":"女");
		
		
        TextView realName= (TextView)findViewById(R.id.txt_realName);		
        ImageView headImg = (ImageView)findViewById(R.id.img_head);
        TextView  postName=(TextView)findViewById(R.id.txt_postName);
        TextView  hospitalDepartmentName = (TextView)findViewById(R.id.txt_hospital_department);
        birthday = (TextView)findViewById(R.id.txt_birthday);
        nativePlace = (TextView)findViewById(R.id.txt_nativePlace);
        goodAt = (TextView)findViewById(R.id.txt_goodAt);
        practExp = (TextView)findViewById(R.id.txt_practExp);
        TextView  gender = (TextView)findViewById(R.id.txt_gender);
        
        realName.setText(strRealName);
        // The URL is stored as the view's tag even when empty, and the loader is called only for a
        // non-empty URL.
        headImg.setTag(strHeadimgUrl);
        if (!TextUtils.isEmpty(strHeadimgUrl))
        	AsyncImageLoader.getInstance().loadImage(headImg,strHeadimgUrl);
        birthday.setText(strBirthday);
        nativePlace.setText(strNativePlace);
        goodAt.setText(strGoodAt);
        practExp.setText(strPractExp);
        
        if(doctor.getPost() != null)
        	postName.setText(doctor.getPost().getDictName());
        // Hospital and department share one label. The hospital name plus two spaces is set first
        // and the department name is appended, so hospital A and department B give "A  B". Without
        // a hospital, the department is appended to whatever text the label already holds.
        if(doctor.getHospital() != null)
        	hospitalDepartmentName.setText(doctor.getHospital().getHospitalName()+"  ");
        if(doctor.getDept() != null)
        	hospitalDepartmentName.setText(hospitalDepartmentName.getText().toString() +doctor.getDept().getDeptName());
        gender.setText(strGender);        
	}
    
    /**
     * 接收各个编辑界面返回的修改数据
     * requestCode 这是请求码，在startActivityForResult中设置的
     * resultCode  这是结果码，在各个编辑界面保存成功后设置的
     * intent      数据
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as backing out of an edit screen, leaves the
    	// labels unchanged.
    	if (resultCode == RESULT_OK) {
    		Bundle extras = data.getExtras();
    		//公共返回值键
    		String strUpdateValue = extras.getString("strUpdateResult");
    		switch (requestCode) {
    		case REQUEST_CODE_BIRTHDAY:
    			birthday.setText(strUpdateValue);
    			break;
    		case REQUEST_CODE_GOODAT:
    			goodAt.setText(strUpdateValue);
    			break;
    		case REQUEST_CODE_PRACTEXP:
    			practExp.setText(strUpdateValue);
    			break;  
    		case REQUEST_CODE_NATIVEPLACE:
    			nativePlace.setText(strUpdateValue);
    			break; 
    		default:
    			break;
    		}
    	}
    }	
	
    //内部类
    private class itemClick implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.item_birthday:
				intent.setClass(getBaseContext(), UsercenterBaseinfoBirthdayActivity.class);
				UsercenterBaseinfoActivity.this.startActivityForResult(intent,REQUEST_CODE_BIRTHDAY);
				break;
			case R.id.item_goodAt:
				intent.setClass(getBaseContext(), UsercenterBaseinfoGoodatActivity.class);
				UsercenterBaseinfoActivity.this.startActivityForResult(intent,REQUEST_CODE_GOODAT);
				break;
			case R.id.item_nativePlace:
				intent.setClass(getBaseContext(), UsercenterBaseinfoNativeplaceActivity.class);
				UsercenterBaseinfoActivity.this.startActivityForResult(intent,REQUEST_CODE_NATIVEPLACE);
				break;
			case R.id.item_practExp:
				intent.setClass(getBaseContext(), UsercenterBaseinfoPractexpActivity.class);
				UsercenterBaseinfoActivity.this.startActivityForResult(intent,REQUEST_CODE_PRACTEXP);
				break;		
			case R.id.item_maxcard:
				intent.setClass(getBaseContext(), UsercenterBaseinfoMaxcardActivity.class);
				UsercenterBaseinfoActivity.this.startActivity(intent);
				break;				
			default:
				break;
			}
		}
    }
}
