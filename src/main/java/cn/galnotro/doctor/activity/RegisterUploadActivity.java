/*
 * Screen where a doctor uploads a head photo, ID card, practice certificate and title certificate,
 * then submits the registration. Tapping an image area shows the file chooser and sets the shared
 * fields fileFix, fullName and service. The same tap also builds an UpLoadTask for that ImageView.
 * The chooser starts the camera or gallery, onActivityResult turns the result into a local path,
 * and prossFileCallback runs the prepared task. That task stores the file in OSS under fileFix +
 * fileName and then calls the service endpoint. Four load flags, preset from the doctor's saved
 * image fields and updated by each upload, decide whether registerSubmit sends the application.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomChoiceFile;
import cn.galnotro.doctor.custom.CustomDialogFrame;
import cn.galnotro.doctor.event.BaseAsyncEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.OSSHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 医生注册上传头像，证件
 */
public class RegisterUploadActivity extends BaseActivity {
	@Bind(R.id.tv_id_remark)
	protected TextView tvIdRemark;
	@Bind(R.id.tv_pract_remark)
	protected TextView tvPractRemark;
	@Bind(R.id.tv_post_remark)
	protected TextView tvPostRemark;
	@Bind(R.id.btn_register_upload_submit)
	protected Button btnSubmit;
	// 头像
	@Bind(R.id.focus_head)
	protected ImageView ivHead;
	// 职称证
	@Bind(R.id.iv_post)
	protected ImageView ivPost;
	// 身份证
	@Bind(R.id.iv_card)
	protected ImageView ivCard;
	// 注册证
	@Bind(R.id.iv_pract)
	protected ImageView ivPract;

	// 文件名
	private String fileName;
	// 加载的文件全名
	private String fullName;
	// 文件路径前缀
	private String fileFix;
	/**
	 * Camera output file, created in OpenTakePhoto and read back in onActivityResult for
	 * PHOTO_REQUEST_TAKE, so both steps must belong to the same capture.
	 */
	private File file;
	// 关联的接口路径
	private String service;
	/**
	 * Chooser dialog whose two buttons start the gallery or the camera; onCreate wires them up.
	 */
	private CustomChoiceFile customChoiceFile;
	private ProssDialogHelper progressDialog;
	private Context context;
	// 异步上传任务
	private UpLoadTask upLoadTask;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int PHOTO_REQUEST_TAKE = 1;
	private static final int PHOTO_REQUEST_SELECT = 2;

	// 判断图片是否加载
	private boolean loadHead = false;
	private boolean loadIdCard = false;
	private boolean loadPract = false;
	private boolean loadPost = false;
	/**
	 * Current user, loaded in onCreate. Its id names the files and fills the request data, and its
	 * keys are passed with every request.
	 */
	private Doctor doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_upload);
		// Kept for the content resolver query in onActivityResult.
		context = this;
		// 初始化屏幕宽度
		UIHelper.getInstance().init(context);
		// 初始化异步加载类
		AsyncImageLoader.getInstance().config(context);
		// 初始化OSS
		OSSHelper.getInstance().init(getApplicationContext(),
				Config.SERVER_URL + "oss/");
		// 设置objectMetadata为图片类型
		OSSHelper.getInstance().setObjectMetadata("image/jpeg");

		setDoubleExit(true);

		// Html.fromHtml renders the font tags, so the key phrases in each hint appear in red.
		tvIdRemark.setText(Html.fromHtml("请上传<font color=\"red\">身份证证明</font>照片，个人信息必须清楚"));
		tvPractRemark
				.setText(Html
						.fromHtml("清晰包含<font color=\"red\">头像，编码，注册地点</font>以及<font color=\"red\">卫生厅盖章</font>的彩色内页照"));
		tvPostRemark.setText(Html
				.fromHtml("请上传带头像的<font color=\"red\">职称证内页</font>彩色照片"));

		customChoiceFile = CustomChoiceFile.getInstance(this);
		progressDialog = ProssDialogHelper.getInstance(this);

		// All four images share one file name, the doctor id plus ".jpg", and differ only by
		// folder. For id 42 the head photo is stored at doctor/headimg/42.jpg and the ID card at
		// doctor/idcard/42.jpg.
		doctor = getCurUser();
		// 获取图片全名
		// doctorId + .jpg
		fileName = doctor.getId() + ".jpg";

		// 初始化加载图片
		if (doctor.getHeadimg() != null
				&& StringUtils.isNotEmpty(doctor.getHeadimg())) {
			// This URL is built from the same folder, file name and size arguments that
			// uploadHeadImg puts into fullName. After a new upload, removing fullName from the
			// cache therefore removes exactly the image shown here.
			String url = UIHelper.getInstance().getSeniorOssUrl(
					Config.SERVER_URL + "files/test-base/doctor/headimg/" + fileName, 50, 80,
					80, 100);
			// The tag records the URL the view is meant to show; UpLoadTask.onPreExecute sets it
			// the same way before reloading.
			ivHead.setTag(url);
			AsyncImageLoader.getInstance().loadImage(ivHead, url);
			// A saved image counts as uploaded, so the doctor can submit without uploading it
			// again.
			loadHead = true;
		}

		if (doctor.getIdCardImg() != null
				&& StringUtils.isNotEmpty(doctor.getIdCardImg())) {
			String url = UIHelper.getInstance().getSeniorOssUrl(
					Config.SERVER_URL + "files/test-base/doctor/idcard/" + fileName, 50, 40, 40);
			ivCard.setTag(url);
			AsyncImageLoader.getInstance().loadImage(ivCard, url);
			loadIdCard = true;
		}

		if (doctor.getPractCertImg() != null
				&& StringUtils.isNotEmpty(doctor.getPractCertImg())) {
			String url = UIHelper.getInstance().getSeniorOssUrl(
					Config.SERVER_URL + "files/test-base/doctor/practcert/" + fileName, 50, 40,
					40);
			ivPract.setTag(url);
			AsyncImageLoader.getInstance().loadImage(ivPract, url);
			loadPract = true;
		}

		if (doctor.getPostCertImg() != null
				&& StringUtils.isNotEmpty(doctor.getPostCertImg())) {
			String url = UIHelper.getInstance().getSeniorOssUrl(
					Config.SERVER_URL + "files/test-base/doctor/postcert/" + fileName, 50, 40,
					40);
			ivPost.setTag(url);
			AsyncImageLoader.getInstance().loadImage(ivPost, url);
			loadPost = true;
		}

		// 选中图片事件，打开图库
		customChoiceFile.setSelectEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both chooser buttons only launch an intent. The upload itself starts in
				// onActivityResult once a photo comes back.
				openSelectPhoto();
			}
		});

		// 拍照事件
		customChoiceFile.setTakeEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenTakePhoto();
			}
		});

	}

	/**
	 * 上传例图
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_register_upload_simple)
	public void uploadSimple(View view) {

		final CustomDialogFrame customDialogFrame = CustomDialogFrame
				.getInstance(this);

		// A tap on the sample image closes the dialog, and so does a touch outside it (set below).
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.shili);
		imageView.setAdjustViewBounds(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogFrame.dismiss();
			}
		});

		customDialogFrame.setCanceledOnTouchOutside(true);

		// Width is the screen width minus getWidthPixels(60), and the height wraps the image.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.getInstance()
				.getScreenWidth() - UIHelper.getInstance().getWidthPixels(60),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialogFrame.setView(imageView, layoutParams);
		customDialogFrame.show();

	}

	@OnClick(R.id.focus_pract)
	public void uploadPract(View view) {
		// The chooser is shown first and the shared fields are set after it. They are read only
		// later, when a photo comes back. Tapping another slot before choosing overwrites them and
		// replaces upLoadTask, so the photo goes to the slot tapped last.
		customChoiceFile.show();
		fileFix = "doctor/practcert/";
		fullName = UIHelper.getInstance().getSeniorOssUrl(
				Config.SERVER_URL + "files/test-base/" + fileFix + fileName, 50, 40, 40);
		// Endpoint called after the OSS upload succeeds, to record the practice certificate for
		// this doctor.
		service = "doctor/update/practCertImg.json";

		// 初始化一个异步任务类
		upLoadTask = new UpLoadTask(ivPract, new BaseAsyncEvent<Boolean>() {
			@Override
			public void onPreExecute() {
			}

			// The task result is copied into the flag. A failed upload sets it to false even if
			// onCreate had set it from an earlier saved image.
			@Override
			public void onPostExecute(Boolean aBoolean) {
				loadPract = aBoolean;
			}
		});

	}

	@OnClick(R.id.focus_id_card)
	public void uploadIdCard(View view) {
		// Same flow as uploadPract, using the idcard folder and endpoint and the loadIdCard flag.
		customChoiceFile.show();
		fileFix = "doctor/idcard/";
		fullName = UIHelper.getInstance().getSeniorOssUrl(
				Config.SERVER_URL + "files/test-base/" + fileFix + fileName, 50, 40, 40);
		service = "doctor/update/idCardImg.json";

		// 初始化一个异步任务类
		upLoadTask = new UpLoadTask(ivCard, new BaseAsyncEvent<Boolean>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Boolean aBoolean) {
				loadIdCard = aBoolean;
			}
		});

	}

	@OnClick(R.id.focus_post)
	public void uploadPost(View view) {
		// Same flow as uploadPract, using the postcert folder and endpoint and the loadPost flag.
		customChoiceFile.show();
		fileFix = "doctor/postcert/";
		fullName = UIHelper.getInstance().getSeniorOssUrl(
				Config.SERVER_URL + "files/test-base/" + fileFix + fileName, 50, 40, 40);
		service = "doctor/update/postCertImg.json";

		// 初始化一个异步任务类
		upLoadTask = new UpLoadTask(ivPost, new BaseAsyncEvent<Boolean>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Boolean aBoolean) {
				loadPost = aBoolean;
			}
		});

	}

	@OnClick(R.id.focus_head)
	public void uploadHeadImg(View view) {
		// The head photo uses four size arguments for getSeniorOssUrl, matching onCreate, while
		// the certificates use three.
		customChoiceFile.show();
		fileFix = "doctor/headimg/";
		fullName = UIHelper.getInstance().getSeniorOssUrl(
				Config.SERVER_URL + "files/test-base/" + fileFix + fileName, 50, 80, 80, 100);
		service = "doctor/update/headImg.json";

		// 初始化一个异步任务类
		upLoadTask = new UpLoadTask(ivHead, new BaseAsyncEvent<Boolean>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Boolean aBoolean) {
				loadHead = aBoolean;
			}
		});

	}

	/**
	 * 注册提交
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_register_upload_submit)
	public void registerSubmit(View view) {
		// A new AsyncTask is built on each click because an AsyncTask instance can only be
		// executed once.
		new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// The checks run in a fixed order (head, ID card, practice, title), and only the
				// first missing image is reported. cancel(true) inside onPreExecute means the
				// request is never sent and onPostExecute is not called, so the progress dialog is
				// not shown.
				if (!loadHead) {
					ToastHelper
							.showToast(getApplicationContext(), "未上传头像");
					cancel(true);
				} else if (!loadIdCard) {
					ToastHelper.showToast(getApplicationContext(), "未上传身份证");
					cancel(true);
				} else if (!loadPract) {
					ToastHelper
							.showToast(getApplicationContext(), "未上传执业注册证");
					cancel(true);
				} else if (!loadPost) {
					ToastHelper
							.showToast(getApplicationContext(), "未上传职称证");
					cancel(true);
				} else {
					progressDialog.show();
				}

			}

			@Override
			protected Boolean doInBackground(Object... params) {
				Map<String, Object> data = new HashMap<String, Object>();
				// doctorId and userid both carry the doctor's id.
				data.put("doctorId", doctor.getId());
				data.put("userid", doctor.getId());
				ResponseResult<String> responseResult = GalnotroHelper
						.requestSigle(String.class,
								"doctor/register/apply.json", data,
								doctor.getKeys(), null, null, false);
				return responseResult.getSuccess();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// dismiss is called only when the dialog is showing.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result == false) {
					ToastHelper.showToast(getApplicationContext(), "提交资料失败");
				} else {
					// On success the app moves to RegisterSuccessActivity and finishes this
					// screen, so Back does not return to the upload form.
					Intent intent = new Intent(RegisterUploadActivity.this,
							RegisterSuccessActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}.execute();
	}

	/**
	 * 照片选择后的回调处理
	 * 
	 * @param localPath
	 */
	private void prossFileCallback(String localPath) {
		// The chooser is closed before the upload starts so that the progress dialog is the only
		// one showing.
		if (customChoiceFile.isShowing()) {
			customChoiceFile.dismiss();
		}
		// Runs the task prepared by the last slot handler, with the path just chosen.
		upLoadTask.setLocalFile(localPath);
		upLoadTask.execute();
	}

	// 上传图片异步任务类
	private class UpLoadTask extends AsyncTask<Object, Void, Boolean> {
		/**
		 * Starts false, so if the OSS put fails, doInBackground returns false without calling the
		 * service endpoint.
		 */
		boolean success = false;
		String localFile = "";
		ImageView iv = null;
		BaseAsyncEvent<Boolean> event;

		public UpLoadTask(ImageView iv, BaseAsyncEvent<Boolean> event) {
			this.iv = iv;
			this.event = event;
		}

		public void setLocalFile(String localFile) {
			this.localFile = localFile;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			// Points the view's tag at the URL that will be reloaded after the upload.
			iv.setTag(fullName);
		}

		@Override
		protected Boolean doInBackground(Object[] params) {
			// 调用OSS接口上传服务器图片
			if (OSSHelper.getInstance().putObjectFromLocalFile(
					"test-base", fileFix + fileName, localFile)) {
				// Reached only when the OSS put succeeded. The endpoint receives the shared file
				// name and an empty contents value.
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("doctorId", doctor.getId());
				data.put("fileName", fileName);
				data.put("contents", "");

				data.put("userid", doctor.getId());
				ResponseResult<String> responseResult = GalnotroHelper
						.requestSigle(String.class, service, data,
								doctor.getKeys(), null, null, false);
				success = responseResult.getSuccess();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The slot's flag is updated before the success check, so both outcomes reach it.
			event.onPostExecute(ok);
			if (ok) {
				ToastHelper.showToast(getApplicationContext(), "上传成功");
				// 删除缓存中的因为同文件名跟换头像导致图片不变
				AsyncImageLoader.getInstance().removeFileFromMem(fullName);
				AsyncImageLoader.getInstance().removeFileFromDisk(fullName);

				// The image is reloaded only after the cache entries are removed, so it is fetched
				// again from the server.
				AsyncImageLoader.getInstance().loadImage(iv, fullName);
			} else {
				ToastHelper.showToast(getApplicationContext(), "上传失败");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker does nothing, and super is reached only on OK.
		if (resultCode == RESULT_OK) {
			// Unknown request codes fall through to super without starting an upload.
			switch (requestCode) {
			case PHOTO_REQUEST_TAKE:
				// The camera wrote its photo to file through EXTRA_OUTPUT, so no data is read from
				// the intent.
				prossFileCallback(file.getPath());
				break;

			case PHOTO_REQUEST_SELECT: {
				// The gallery returns a content Uri. Its DATA column is queried to get the file
				// path that putObjectFromLocalFile needs.
				Uri uri = data.getData();
				Cursor cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				// An empty cursor means no upload starts and the chooser stays open.
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					prossFileCallback(cursor.getString(column_index));
				}
				cursor.close();
				break;
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void OpenTakePhoto() {
		// The photo file goes in the external storage root, under the name from getPhotoFileName.
		file = new File(Environment.getExternalStorageDirectory(), UIHelper
				.getInstance().getPhotoFileName());

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, PHOTO_REQUEST_TAKE);
	}

	private void openSelectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_SELECT);
	}

	@OnClick(R.id.head_back)
	public void prevIntent(View view) {
		// Back opens RegisterUpdateWorkActivity explicitly and finishes this screen, so the
		// uploads are not kept on the back stack.
		Intent intent = new Intent(RegisterUploadActivity.this,
				RegisterUpdateWorkActivity.class);
		startActivity(intent);
		finish();
	}
}
