/*
 * Lets the doctor pick a native place from a two-level region list, with provinces in one list and
 * the chosen province's cities in the other. onCreate starts AsyncTaskRegionRead with an empty
 * parent id. That read fills the province list and then clicks its first row, so the province
 * listener loads that province's cities through a second AsyncTaskRegionRead. Tapping a city runs
 * AsyncTaskNativeplaceUpdate. On success the cached Doctor's native place becomes the city name,
 * which is also returned under "strUpdateResult" with RESULT_OK before the screen closes.
 * curProvinceIndexSelected is shared by the province listener and the province adapter, which
 * highlights that row.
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
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.bean.SysRegion;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UsercenterBaseinfoNativeplaceActivity extends BaseActivity {
	private Doctor doctor;
	private ProssBarHelper progressBar;
	private ProssDialogHelper progressDialog;

	private ListView listViewProvince = null;
	private ListViewAdapterProvince adapterProvince;
	private ListView listViewCity = null;
	private ListViewAdapterCity adapterCity;
	/**
	 * Index of the highlighted province; -1 means none, so the automatic click on row 0 after the
	 * first load always differs from it and loads cities.
	 */
	int curProvinceIndexSelected = -1;

	/**
	 * Set on city click and read in the update task's onPostExecute as the value saved locally and
	 * returned to the caller.
	 */
	private String curCityNameSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo_nativeplace);
		progressDialog = ProssDialogHelper.getInstance(this);
		progressBar = ProssBarHelper.getInstance(this);
		doctor = getCurUser();

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView textViewNativePlace = (TextView) findViewById(R.id.textView_nativePlace_now);
		String strNativePlace = doctor.getNativePlace();
		// Only the label shows the placeholder; the Doctor object keeps its empty value.
		if (StringUtils.isEmpty(strNativePlace)) {
			strNativePlace = "未设置";
		}
		textViewNativePlace.setText(strNativePlace);

		listViewProvince = (ListView) findViewById(R.id.listView_province);
		adapterProvince = new ListViewAdapterProvince(
				UsercenterBaseinfoNativeplaceActivity.this);
		listViewProvince.setAdapter(adapterProvince);

		listViewCity = (ListView) findViewById(R.id.listView_city);
		adapterCity = new ListViewAdapterCity(
				UsercenterBaseinfoNativeplaceActivity.this);
		listViewCity.setAdapter(adapterCity);

		listViewProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the already highlighted province again does nothing, so no repeat city
				// request is made.
				if (position != curProvinceIndexSelected) {
					String regionId = adapterProvince.getData().get(position)
							.getId();
					// The index is updated before notifyDataSetChanged so the redraw moves the
					// white background to the tapped row.
					curProvinceIndexSelected = position;
					adapterProvince.notifyDataSetChanged();
					new AsyncTaskRegionRead().execute(regionId);
				}
			}
		});

		listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The region name, not its id, is what gets sent and saved.
				curCityNameSelected = adapterCity.getData().get(position)
						.getRegionName();
				new AsyncTaskNativeplaceUpdate()
						.execute(curCityNameSelected);
			}
		});

		new AsyncTaskRegionRead().execute("");
	}

	// 籍贯——异步修改任务
	public class AsyncTaskNativeplaceUpdate extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("doctorId", doctor.getId());
			// The value stored under "regionId" is the city name taken from the city list.
			data.put("regionId", params[0]);
			data.put("userid", doctor.getId());

			ResponseResult<String> responseResult = GalnotroHelper
					.requestSigle(String.class, "doctor/update/nativePlace.json",
							data, doctor.getKeys(),
							new ArrayList<String>() {
								{
									add("regionId");
								}
							}, false);
			return responseResult.getSuccess();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				ToastHelper.showToast(
						UsercenterBaseinfoNativeplaceActivity.this, "保存成功！");
				doctor.setNativePlace(curCityNameSelected);
				setCurUser(doctor);

				// 回传数据
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("strUpdateResult", curCityNameSelected);
				intent.putExtras(bundle);
				UsercenterBaseinfoNativeplaceActivity.this.setResult(
						RESULT_OK, intent);
				finish();
			} else {
				ToastHelper.showToast(UsercenterBaseinfoNativeplaceActivity.this, "保存失败！");
			}
		}
	}

	/*------------ListView适配器 - City-------------------*/
	public class ListViewAdapterCity extends ListViewAdapter<SysRegion> {
		public ListViewAdapterCity(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolderCity;
			SysRegion sysRegion = data.get(position);

			if (convertView == null) {
				viewHolderCity = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_region_city, null);
				viewHolderCity.textViewRegion = (TextView) convertView
						.findViewById(R.id.textView_city);

				convertView.setTag(viewHolderCity);
			} else {
				viewHolderCity = (ViewHolder) convertView.getTag();
			}

			// 初始化内容
			viewHolderCity.textViewRegion.setText(sysRegion
					.getRegionName());

			return convertView;
		}
	}

	/*------------ListView适配器 - Province-------------------*/
	public class ListViewAdapterProvince extends ListViewAdapter<SysRegion> {
		public ListViewAdapterProvince(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolderProvice;
			SysRegion sysRegion = data.get(position);

			if (convertView == null) {
				viewHolderProvice = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_region_province, null);
				viewHolderProvice.textViewRegion = (TextView) convertView
						.findViewById(R.id.textView_province);

				convertView.setTag(viewHolderProvice);
			} else {
				viewHolderProvice = (ViewHolder) convertView.getTag();
			}

			// 初始化内容
			viewHolderProvice.textViewRegion.setText(sysRegion
					.getRegionName());
			// Both branches set a color because rows are recycled through convertView; a reused
			// row would otherwise keep the previous row's background.
			if (curProvinceIndexSelected == position) {
				viewHolderProvice.textViewRegion
						.setBackgroundColor(getResources().getColor(
								R.color.common_white));
			} else {
				viewHolderProvice.textViewRegion
						.setBackgroundColor(getResources().getColor(
								R.color.common_gray_background));
			}

			return convertView;
		}
	}

	/**
	 * Shared by both adapters; each inflates a different item layout but holds a single TextView.
	 */
	private final class ViewHolder {
		TextView textViewRegion = null;
	}

	public class AsyncTaskRegionRead extends
			AsyncTask<String, Integer, Integer> {
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
		 * doInBackground returns, so the UI thread sees the assigned list.
		 */
		private ArrayList<SysRegion> items;

		@Override
		protected void onPreExecute() {
			progressBar.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("parentId", params[0]);
			data.put("userid", doctor.getId());

			ResponseResult<List<SysRegion>> responseResult = GalnotroHelper
					.requestList(SysRegion.class, "region/list.json", data,
							doctor.getKeys(), new ArrayList<String>(), true);
			if (responseResult.getSuccess()) {
				List<SysRegion> list = responseResult.getData();

				ArrayList<SysRegion> regions = new ArrayList<SysRegion>();
				// Copies the response elements into a new ArrayList owned by this task.
				for (int i = 0; i < list.size(); i++) {
					regions.add(list.get(i));
				}
				// Result codes are 0 for failure, 1 for provinces loaded and 2 for cities loaded.
				// Any non-empty parent id fills the city list. The list is kept here and replaced
				// and redrawn in onPostExecute on the UI thread.
				items = regions;
				if (StringUtils.isEmpty(params[0])) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressBar.isShowing())
				progressBar.dismiss();

			if (result == 1) {
				adapterProvince.setData(items);
				adapterProvince.notifyDataSetChanged();
				// A simulated tap on row 0 goes through the province listener, so the first
				// province is highlighted and its cities load without user input; a result of 0
				// leaves both lists unchanged.
				listViewProvince
						.performItemClick(listViewProvince.getChildAt(0), 0,
								listViewProvince.getItemIdAtPosition(0));
			} else if (result == 2) {
				adapterCity.setData(items);
				adapterCity.notifyDataSetChanged();
			}
		}
	}
}
