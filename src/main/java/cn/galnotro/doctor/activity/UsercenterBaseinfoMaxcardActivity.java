/*
 * Shows the doctor's card: name, head image, title, hospital and department, and a square QR
 * image. All views are filled once in onCreate from the cached Doctor. Images load through
 * AsyncImageLoader, and each ImageView's tag is set to the URL it is loading. If the QR request
 * yields a null bitmap, a second request loads the URL from getDoctorQrsceneEmptyUrl at the same
 * size instead.
 */
package cn.galnotro.doctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.event.BaseAsyncEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.UIHelper;

public class UsercenterBaseinfoMaxcardActivity extends BaseActivity {
	private Doctor doctor;
	private ProssBarHelper progressBar;
	private ImageView imageViewQR;
	private String strQRimgUrl;
	private int imageQRWidthPx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo_maxcard);
		doctor = this.getCurUser();
		progressBar = ProssBarHelper.getInstance(this);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView realName = (TextView) findViewById(R.id.txt_realName);// 医生真实姓名
		ImageView headImg = (ImageView) findViewById(R.id.img_head);// 医生头像
		TextView postName = (TextView) findViewById(R.id.txt_postName);// 医生职称
		TextView hospitalAndDepartmentName = (TextView) findViewById(R.id.txt_hospital_department);// 医院
																									// 科室

		realName.setText(doctor.getRealName());

		// The head image is requested at 50 by 50.
		String strHeadimgUrl = UIHelper.getInstance().getDoctorHeadUrl(
				doctor.getId(), 50, 50);

		headImg.setTag(strHeadimgUrl);
		if (!TextUtils.isEmpty(strHeadimgUrl)) {
			AsyncImageLoader.getInstance().loadImage(headImg, strHeadimgUrl);
		}

		if (doctor.getPost() != null) {
			postName.setText(doctor.getPost().getDictName());
		}
		// The hospital name is followed by two spaces to separate it from the department name
		// appended below; with no hospital, the department is appended to whatever text the view
		// already holds.
		if (doctor.getHospital() != null) {
			hospitalAndDepartmentName.setText(doctor.getHospital()
					.getHospitalName() + "  ");
		}
		if (doctor.getDept() != null) {
			hospitalAndDepartmentName.setText(hospitalAndDepartmentName
					.getText().toString() + doctor.getDept().getDeptName());
		}

		imageViewQR = (ImageView) findViewById(R.id.QRImg);
		// Side of the square QR view is the screen width minus getWidthPixels(100); for example,
		// with a 1080-pixel screen and getWidthPixels(100) giving 300, the view is 780 by 780, and
		// the same size is passed into the QR URL.
		imageQRWidthPx = UIHelper.getInstance().getScreenWidth()
				- UIHelper.getInstance().getWidthPixels(100);
		ViewGroup.LayoutParams lp = imageViewQR.getLayoutParams();
		lp.height = imageQRWidthPx;
		lp.width = imageQRWidthPx;
		imageViewQR.setLayoutParams(lp);

		strQRimgUrl = UIHelper.getInstance().getDoctorQrsceneUrl(
				doctor.getId(), imageQRWidthPx, imageQRWidthPx);
		imageViewQR.setTag(strQRimgUrl);
		if (!TextUtils.isEmpty(strQRimgUrl)) {
			AsyncImageLoader.getInstance().loadImage(imageViewQR, strQRimgUrl,
					new BaseAsyncEvent<Bitmap>() {
						@Override
						public void onPreExecute() {

						}

						@Override
						public void onPostExecute(Bitmap bitmap) {
							if (bitmap == null) {
								// This local shadows the field; the tag switches to the fallback
								// URL so it matches the new request, while the else branch still
								// hands the loader the field's original QR URL.
								String strQRimgUrl = UIHelper.getInstance()
										.getDoctorQrsceneEmptyUrl(
												imageQRWidthPx, imageQRWidthPx);
								imageViewQR.setTag(strQRimgUrl);
								if (!TextUtils.isEmpty(strQRimgUrl)) {
									AsyncImageLoader.getInstance().loadImage(
											imageViewQR, strQRimgUrl);
								}
							} else {
								AsyncImageLoader.getInstance().setImageBitMap(
										imageViewQR, bitmap, strQRimgUrl);
							}
						}
					});
		}

	}
}
