package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.OrderOnline;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.enums.OrderStatus;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.event.ChatMessageConsultEvent;
import cn.galnotro.doctor.event.ConsultListReceiverEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConsultListActivity extends BaseActivity{
    /* 咨询列表
    */
    private ListViewAdapterConsults adapter;
	private ListView listView = null;
    private LinearLayout menuTab;
    private TextView indexMessage;

    private RelativeLayout mainHead;
    private LinearLayout blur;
    private LinearLayout focus;
    private boolean search = false;
    private ArrayList<OrderOnline> orgData;
    private ProssDialogHelper progressDialog;
    private Doctor curUser;

    private SwipeRefreshLayout refreshLayout;
    private EditText editSearch;

    private ProssBarHelper prossBarHelper;

    protected LinearLayout emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);
        prossBarHelper = ProssBarHelper.getInstance(this);

        listView = (ListView) super.findViewById(R.id.lsvConsult);

        menuTab = (LinearLayout) getParent().findViewById(R.id.menu_table);
        indexMessage =  (TextView)menuTab.findViewById(R.id.consult_index_message);
        adapter = new ListViewAdapterConsults(this,indexMessage);

        setDoubleExit(true);

        progressDialog = ProssDialogHelper.getInstance(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.consult_list_srl_pullrefresh);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadDataTask().execute("");
                refreshLayout.setRefreshing(false);
            }
        });

        curUser=getCurUser();

        View headerView = getLayoutInflater().inflate(R.layout.consult_list_head_search, null);
        headerView.findViewById(R.id.consult_list_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = true;
                changeSearchStatus();

            }
        });
        emptyView = (LinearLayout) headerView.findViewById(R.id.item_empty);
        emptyView.setVisibility(View.GONE);
        listView.addHeaderView(headerView, null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(adapter);

        blur = (LinearLayout) findViewById(R.id.consult_list_search_blur);
        focus = (LinearLayout) findViewById(R.id.consult_list_search_focus);
        editSearch = (EditText) findViewById(R.id.consult_list_search_keyword);

        mainHead = (RelativeLayout) findViewById(R.id.main_head);
        changeSearchStatus();
        ((ImageView) findViewById(R.id.consult_list_search_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = false;
                changeSearchStatus();
            }
        });

        ((TextView) findViewById(R.id.consult_list_search_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = editSearch.getText().toString();
                if (StringUtils.isNotEmpty(keyword)) {
                    new LoadDataTask().execute(keyword);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                View itemObj=view.findViewById(R.id.consult_item);
                OrderOnline model=adapter.getData().get(index-1);
                if(itemObj != null && model != null) {
                    Intent intent=new Intent(ConsultListActivity.this,ConsultDetailActivity.class);
                    intent.putExtra(Config.ORDER_ONLINE_ID, model.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick(R.id.item_consultReward)
    public void goConsultReward(View view){
        Intent intent=new Intent();
        intent.setClass(ConsultListActivity.this,ConsultRewardActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!search) {
            new LoadDataTask().execute("");
        }
    }

    /**
     * 改变搜索的样式
     */
    private void changeSearchStatus() {

        if (search) {
            mainHead.setVisibility(View.GONE);
            blur.setVisibility(View.GONE);
            menuTab.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            focus.setVisibility(View.VISIBLE);
            orgData = adapter.getData();
            adapter.setData(new ArrayList<OrderOnline>());
            adapter.notifyDataSetChanged();
            editSearch.setFocusable(true);
            editSearch.setFocusableInTouchMode(true);
            editSearch.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editSearch, 0);
        } else {
            mainHead.setVisibility(View.VISIBLE);
            blur.setVisibility(View.VISIBLE);
            menuTab.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
            focus.setVisibility(View.GONE);
            if (orgData != null) {
                adapter.setData(orgData);
            }
            adapter.notifyDataSetChanged();
            editSearch.setFocusable(false);
            editSearch.setFocusableInTouchMode(false);
            editSearch.setText("");
            InputMethodManager inputManager =
                    (InputMethodManager) editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && search) {
            search = false;
            changeSearchStatus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEvent(ConsultListReceiverEvent event) {
        if (event != null && event.getData().getMethods() == PushMessageMethod.REFRASH.value()) {
            new LoadDataTask().execute("");
        }
    }

    public void onEvent(final ChatMessageConsultEvent event) {
        LogHelper.v("条件" + (adapter != null && adapter.getData().size() > 0 && event.getMessage() != null));
        if (adapter != null && adapter.getData().size() > 0 && event.getMessage() != null) {
            for (OrderOnline orderOnline : adapter.getData()) {
                if (orderOnline.getConvId() != null && StringUtils.isNotEmpty(orderOnline.getConvId()) && orderOnline.getConvId().equals(event.getMessage().getConv_id())) {
                    orderOnline.setDoctorUnReadMsg(orderOnline.getDoctorUnReadMsg() + 1);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 咨询列表数据加载类
     */
    private class LoadDataTask extends AsyncTask<Object, Void, Boolean> {
        private ArrayList<OrderOnline> items;

        @Override
        protected void onPreExecute() {
            prossBarHelper.show();
        }

        @Override
        protected Boolean doInBackground(Object[] params) {

            Map<String,Object> data = new HashMap<String, Object>();
            data.put("types",1);
            data.put("userid",curUser.getId());
            data.put("keys",params[0]);
            data.put("status","2,3,4,5,6,7,8,9,10");
            data.put("start",0);
            data.put("size",1000);

            ResponseResult<List<OrderOnline>> responseResult= GalnotroHelper.requestList(OrderOnline.class,
                    "order/online/listByPage.json",data,curUser.getKeys(),
                    new ArrayList<String>(){ {
                        add("keys");
                    }
                    },true);

            if(responseResult.getSuccess()){
                List<OrderOnline> list=responseResult.getData();
                ArrayList<OrderOnline> orderOnlines=new ArrayList<OrderOnline>();
                for(int i=0;i<list.size();i++){
                    orderOnlines.add(list.get(i));
                }
                Collections.sort(orderOnlines, new Comparator<OrderOnline>() {
                    @Override
                    public int compare(OrderOnline orderOnline1, OrderOnline orderOnline2) {
                        int sortResult = 0;
                        //先按状态排序
                        if (orderOnline1.getStatus()<=OrderStatus.ORDER_ING.value()||orderOnline2.getStatus()<=OrderStatus.ORDER_ING.value() ) {
                            sortResult = orderOnline1.getStatus() - orderOnline2.getStatus();
                        }
                        //再按时间排序
                        if (sortResult == 0) {
                            sortResult = orderOnline2.getCreateTime().compareTo(orderOnline1.getCreateTime());
                        }
                        return sortResult;
                    }
                });
                items = orderOnlines;
            }

            return responseResult.getSuccess();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (prossBarHelper.isShowing()) {
                prossBarHelper.dismiss();
            }
            if (success) {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            } else {
                ToastHelper.showToast(ConsultListActivity.this.getApplicationContext(),"获取数据失败");
            }

        }
    }

    private final class ViewHolder {
        TextView name = null;
        // 创建时间
        TextView date = null;
        TextView price = null;
        // 状态
        TextView status = null;
        // 头像
        ImageView img = null;
        TextView message = null;
    }


    public class ListViewAdapterConsults extends ListViewAdapter<OrderOnline>{
         int messageCnt = 0;
         TextView idxMsg;
        public ListViewAdapterConsults(Context context,TextView idxMsg) {
            super(context);
            this.idxMsg = idxMsg;
        }
        @Override
		public void notifyDataSetChanged() {
            if (getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                idxMsg.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                messageCnt=0;
                for(OrderOnline orderOnline:data){
                    if(orderOnline.getDoctorUnReadMsg()>0){
                        messageCnt+=orderOnline.getDoctorUnReadMsg();
                    }
                }
                if(messageCnt>0){
                    idxMsg.setText(String.valueOf(messageCnt));
                    idxMsg.setVisibility(View.VISIBLE);
                }else{
                    idxMsg.setVisibility(View.GONE);
                }

            }
			super.notifyDataSetChanged();
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderOnline orderOnline = data.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_consult, null);
                holder.name = (TextView) convertView.findViewById(R.id.consult_item_name);
                holder.date = (TextView) convertView.findViewById(R.id.consult_item_date);
                holder.price = (TextView) convertView.findViewById(R.id.consult_item_price);
                holder.status = (TextView) convertView.findViewById(R.id.consult_item_status);
                holder.img = (ImageView) convertView.findViewById(R.id.consult_item_head);
                holder.message = (TextView) convertView.findViewById(R.id.consult_item_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url;
            holder.img.setTag(null);
            holder.img.setImageDrawable(null);
            if (!TextUtils.isEmpty(orderOnline.getMember().getImg())){
                url=UIHelper.getInstance().getMemberHeadUrl(orderOnline.getMemberId(),50,50);

                holder.img.setTag(url);
                AsyncImageLoader.getInstance().loadImage(holder.img,url);
            }

            holder.name .setText(orderOnline.getMember().getName());

            double price=orderOnline.getPrice()/100.0;
            if(price>0) {
                holder.price.setText("￥" + String.valueOf(price));
            } else {
                holder.price.setText("免费");
            }

            holder.status.setText(OrderStatus.valueOf(orderOnline.getStatus()).remark());
            holder.date.setText(DateUtils.getSimpleTip(orderOnline.getCreateTime()));




            if(orderOnline.getStatus()==OrderStatus.PAY_END.value()||orderOnline.getStatus()==OrderStatus.ORDER_ING.value()){
                holder.status.setTextColor(getResources().getColor(R.color.common_white));
                holder.status.setBackgroundResource(R.drawable.consult_list_item_status);
                holder.price.setTextColor(getResources().getColor(R.color.common_green));
            }else{
                holder.status.setTextColor(getResources().getColor(R.color.common_gray_border_depth));
                holder.status.setBackgroundResource(R.drawable.consult_list_item_status_blur);
                holder.price.setTextColor(getResources().getColor(R.color.common_gray_font));
            }

            if(orderOnline.getDoctorUnReadMsg()>0){
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(String.valueOf(orderOnline.getDoctorUnReadMsg()>99?99:orderOnline.getDoctorUnReadMsg()));
            }else {
                holder.message.setVisibility(View.GONE);
            }


            return convertView;
        }
    }



}
