package cn.galnotro.doctor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Discount;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.event.BaseAsyncEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultRewardActivity extends BaseActivity {
    private ListViewAdapterDiscount adapterDiscount;
    private Doctor doctor;
    private ProssBarHelper progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_reward);
        progressBar =ProssBarHelper.getInstance(this);
        doctor=getCurUser();

        ListView listViewConsultRewardPic=(ListView)findViewById(R.id.listView_consultRewardPic);
        View itemEmpty=findViewById(R.id.item_empty);

        adapterDiscount=new ListViewAdapterDiscount(this);
        listViewConsultRewardPic.setEmptyView(itemEmpty);
        listViewConsultRewardPic.setAdapter(adapterDiscount);
        new AsyncTaskDiscount().execute("");


    }

    @OnClick(R.id.head_back)
    public void prevIntent(View view){
        this.finish();
    }

    /**加载优惠列表数据**/
    public class AsyncTaskDiscount extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<Discount> items;

        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("start", 0);
            data.put("size", "20");
            data.put("userid", doctor.getId());
            ResponseResult<List<Discount>> responseResult = GalnotroHelper.requestList(Discount.class, "discount/doctor/list.json",
                    data, doctor.getKeys(), new ArrayList<String>(), true);

            if (responseResult.getSuccess()) {
                List<Discount> list = responseResult.getData();
                ArrayList<Discount> listDiscount = new ArrayList<Discount>();
                for (int i = 0; i < list.size(); i++) {
                    listDiscount.add(list.get(i));
                }
                items = listDiscount;
                result = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            if (result) {
                adapterDiscount.setData(items);
                adapterDiscount.notifyDataSetChanged();
            }

        }
    }

    private final class ViewHolder {
        ImageView imageViewReward = null;
    }

    public class ListViewAdapterDiscount extends ListViewAdapter<Discount>{

        public ListViewAdapterDiscount(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Discount discount = data.get(position);

            ViewHolder viewHolderDiscount = null;
            if (convertView == null) {
                viewHolderDiscount = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reward, null);
                viewHolderDiscount.imageViewReward = (ImageView) convertView.findViewById(R.id.imageView_reward);
                convertView.setTag(viewHolderDiscount);
            } else {
                viewHolderDiscount = (ViewHolder) convertView.getTag();
            }

            final String imgUrl= Config.SERVER_URL + "files/"+discount.getImg();
            viewHolderDiscount.imageViewReward.setTag(imgUrl);

            if (!TextUtils.isEmpty(imgUrl)) {
                final ViewHolder finalViewHolderDiscount = viewHolderDiscount;
                AsyncImageLoader.getInstance().loadImage(viewHolderDiscount.imageViewReward,imgUrl,new BaseAsyncEvent<Bitmap>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            AsyncImageLoader.getInstance().setImageBitMap(finalViewHolderDiscount.imageViewReward, bitmap, imgUrl);
                            float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                            ViewGroup.LayoutParams layoutParams = finalViewHolderDiscount.imageViewReward.getLayoutParams();
                            layoutParams.height = (int) (UIHelper.getInstance().getScreenWidth() / aspectRatio);
                            finalViewHolderDiscount.imageViewReward.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
            return convertView;
        }
    }

}
