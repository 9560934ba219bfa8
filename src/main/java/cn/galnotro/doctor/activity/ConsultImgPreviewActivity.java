/*
 * Shows a chat image full-screen from its remote URL, first caching a given local file under that
 * URL so the URL has a disk entry. A progress dialog shows while the image loads, and tapping the
 * image closes the screen.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.galnotro.doctor.ChatImagePreview;
import cn.galnotro.doctor.R;
import cn.galnotro.doctor.event.BaseAsyncEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.UIHelper;

/**文件预览--暂时只写图片**/
public class ConsultImgPreviewActivity extends BaseActivity {
	protected ChatImagePreview chatImagePreview;
	private ProssDialogHelper progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_img_preview);
		progressDialog = ProssDialogHelper.getInstance(ConsultImgPreviewActivity.this);
		chatImagePreview = (ChatImagePreview) findViewById(R.id.consult_item_image_preview);
		Intent intent = getIntent();
		final String fileUrl = intent.getStringExtra("fileUrl");
		String localUrl = intent.getStringExtra("localUrl");
		// With a local path and no disk entry yet for fileUrl, the local file is written to disk
		// under the fileUrl key, bounded by the screen size, before loadImage runs.
		if(localUrl!=null) {
			if (!AsyncImageLoader.getInstance().containsFileFromDisk(fileUrl)) {
				AsyncImageLoader.getInstance().putBitMapToDisk(fileUrl,
						localUrl, UIHelper.getInstance().getScreenWidth(),
						UIHelper.getInstance().getScreenHeight(), 512,
						false,null);
			}
		}
		// The tag records which URL this view expects, and setImageBitMap below is given the same
		// URL.
		chatImagePreview.setTag(fileUrl);
		AsyncImageLoader.getInstance().loadImage(chatImagePreview, fileUrl, new BaseAsyncEvent<Bitmap>() {
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void onPostExecute(Bitmap result) {
				// A null bitmap leaves the view as it is, but the dialog is still dismissed.
				if (result != null) {
					AsyncImageLoader.getInstance().setImageBitMap(chatImagePreview, result, fileUrl);
				}
				// Dismissing only when the dialog is showing avoids dismissing one that
				// onPreExecute never showed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		chatImagePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
