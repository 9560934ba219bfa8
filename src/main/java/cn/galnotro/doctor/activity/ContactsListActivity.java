/*
 * Shows the doctor's contacts in a list grouped under first-letter headers, with name search and
 * badges that count new contact requests. onResume starts LoadDataTask to fetch the list and
 * LoadNewContactsTask to fetch the new-request count, but only when search mode is off. The search
 * flag and orgData are shared state. Entering search saves the current rows in orgData and empties
 * the list, each text change filters orgData by member name, and leaving search puts orgData back.
 * Push events either reload the list or add one to the header badge.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Contacts;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.Member;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.enums.PushMessageType;
import cn.galnotro.doctor.event.ContactsListReceiverEvent;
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

public class ContactsListActivity extends BaseActivity {
	private ListView listView = null;
	private ListViewAdapterContacts adapter;
	private ProssBarHelper progressBar;
	private Handler handler = null;
	private Doctor doctor;
	/**
	 * The empty placeholder sits inside the list header, so the adapter's notifyDataSetChanged
	 * shows or hides it by row count.
	 */
	protected LinearLayout emptyView;
	private TextView indexMessage;
	private TextView searchMessage;

	private LinearLayout menuTab;
	private RelativeLayout mainHead;
	private EditText editSearch;

	/**
	 * True while the search UI is shown; the text watcher, onResume, onKeyDown and LoadDataTask
	 * all read it to choose whether to filter, reload or save loaded results aside.
	 */
	private boolean search=false;
	private LinearLayout blur,focus;
	/**
	 * Unfiltered contact rows kept while searching: the search filter scans this list, and leaving
	 * search restores it to the adapter. It stays null until search is first entered or a load
	 * finishes during search.
	 */
	private ArrayList<Contacts> orgData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);

		listView = (ListView) super.findViewById(R.id.lsvId);
		adapter = new ListViewAdapterContacts(this);
		progressBar = ProssBarHelper.getInstance(this);


		//双击退出
		this.setDoubleExit(true);


		// The header holds the search bar, the button that opens ContactsListNewActivity, the
		// empty placeholder and the new-count badge.
		View headerView = this.getLayoutInflater().inflate(R.layout.contacts_list_head_search, null);
		View btnNews=headerView.findViewById(R.id.contacts_list_new_btn);
		btnNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ContactsListActivity.this, ContactsListNewActivity.class);
				startActivity(intent);
			}
		});

		emptyView = (LinearLayout) headerView.findViewById(R.id.item_empty);
		emptyView.setVisibility(View.GONE);
		// The header is added as not selectable and takes ListView position 0, so each row's
		// position is one more than its adapter index.
		listView.addHeaderView(headerView, null, false);

		listView.setAdapter(adapter);
		// Both loading tasks read this doctor's id and keys, so it must be set before onResume
		// starts them.
		doctor = getCurUser();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View  contactsItem=view.findViewById(R.id.contacts_item);
				// position is offset by the list header
				Contacts model=adapter.getData().get(position-1);
				// The click only acts on rows whose view contains contacts_item and whose contact
				// is non-null.
				if(contactsItem!=null && model!=null){
					Member member=model.getMember();
					// The extras are name, tel and member_id, plus a 40x40 head URL only when the
					// member has an image, a gender label chosen by getGender()==0, and an age
					// only when a birthday is set. A contact without a member opens the detail
					// screen with no extras.
					Intent intent=new Intent();
					String head=null;
					if(member!=null) {
						intent.putExtra("name", member.getName());
						intent.putExtra("tel", member.getMobile());
						intent.putExtra("member_id", member.getId());
						if (!TextUtils.isEmpty(member.getImg())) {
							  head = UIHelper.getInstance().getMemberHeadUrl(member.getId(), 40, 40);

							intent.putExtra("head", head);
						}

						intent.putExtra("gender", member.getGender()==0? "女" :"男");

						if (member.getBirthday()!=null) {
							intent.putExtra("age", DateUtils.getAge(member.getBirthday())+"岁");
						}

					}

					intent.setClass(ContactsListActivity.this, ContactsDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		
		 // menu_table and its index badge are looked up in the parent activity's layout, so this
		 // activity expects to be embedded in a parent that holds them.
		 menuTab=(LinearLayout)getParent().findViewById(R.id.menu_table);
		indexMessage=(TextView)menuTab.findViewById(R.id.contacts_index_message);
		searchMessage=(TextView)headerView.findViewById(R.id.contacts_news_count);
		this.editSearch=(EditText)this.findViewById(R.id.contacts_list_search_keyword);
		this.blur=(LinearLayout)this.findViewById(R.id.contacts_list_search_blur);
		this.focus=(LinearLayout)this.findViewById(R.id.contacts_list_search_focus);
		this.mainHead=(RelativeLayout)this.findViewById(R.id.main_head);



		// Applies the starting non-search state: head, blur bar and menu are visible, letter
		// headers are on, and the field is not focusable. orgData is still null here, so the
		// adapter data is left untouched.
		this.changeSearchStatus();

		this.findViewById(R.id.contacts_list_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search=true;
				changeSearchStatus();
			}
		});
		((TextView)findViewById(R.id.contacts_list_search_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search=false;
				changeSearchStatus();
			}
		});
		this.editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Text changes outside search are ignored, including the setText("") done when
				// leaving search.
				if (search) {
					adapter.setData(new ArrayList<Contacts>());
					// An empty query shows no rows at all, not the full list. For example, typing
					// "Li" keeps each contact whose member name contains "Li", matched
					// case-sensitively, and skips contacts with no member or no name.
					if (charSequence.length() != 0) {
						for (Contacts contact : orgData) {
							Member member = contact.getMember();
							if (member != null && member.getName() != null && member.getName().contains(charSequence)) {
								adapter.addDataItem(contact);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}
	/**
	 * Switches between the normal and the search UI. Entering search hides the head, blur bar and
	 * parent menu, shows the focus bar, turns off letter headers, saves the rows and shows an
	 * empty list, then focuses the field and opens the keyboard. Leaving search reverses each step
	 * and restores orgData.
	 */
	private void changeSearchStatus(){
		if(search){
			mainHead.setVisibility(View.GONE);
			blur.setVisibility(View.GONE);
			menuTab.setVisibility(View.GONE);
			focus.setVisibility(View.VISIBLE);
			adapter.setSplit(false);
			// This must run before the setData below, so the full list is kept for filtering and
			// for restoring later.
			orgData=adapter.getData();
			adapter.setData(new ArrayList<Contacts>());
			adapter.notifyDataSetChanged();
			editSearch.setFocusable(true);
			editSearch.setFocusableInTouchMode(true);
			editSearch.requestFocus();

			InputMethodManager inputManager =(InputMethodManager)editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editSearch, 0);
		}else{
			mainHead.setVisibility(View.VISIBLE);
			blur.setVisibility(View.VISIBLE);
			menuTab.setVisibility(View.VISIBLE);
			focus.setVisibility(View.GONE);
			adapter.setSplit(true);
			// The null check covers leaving search before orgData was ever set.
			if (orgData != null) {
				adapter.setData(orgData);
			}
			adapter.notifyDataSetChanged();
			editSearch.setFocusable(false);
			editSearch.setFocusableInTouchMode(false);
			// Clearing the field fires onTextChanged, but search is already false, so no filtering
			// runs.
			editSearch.setText("");
			InputMethodManager inputManager =(InputMethodManager)editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
		}



	}

	@Override
	protected void onResume() {
		super.onResume();
		// No reload while the search UI is shown.
		if(!search) {
			new LoadDataTask().execute();
			new LoadNewContactsTask(doctor, indexMessage, searchMessage).execute();
		}
	}
	/**
	 * Back while searching only leaves search mode and consumes the key. Any other key, or back
	 * outside search, goes to BaseActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean return_value=false;
		if (keyCode == KeyEvent.KEYCODE_BACK&& search){
			search=false;
			this.changeSearchStatus();
			return_value=true;
		}else{
			return_value=super.onKeyDown(keyCode, event);
		}
		return return_value;
	}


	public void onEvent(ContactsListReceiverEvent event) {
		LogHelper.v("联系人消息 list");
		// A CONTACTS_LIST event with method REFRASH reloads the whole list. A CONTACTS_LIST_NEWS
		// event adds one to the header badge instead.
		if(event!=null && event.getData().getActionType()== PushMessageType.CONTACTS_LIST.value() && event.getData().getMethods()==PushMessageMethod.REFRASH.value()){
			new LoadDataTask().execute();
		}else if(event!=null && event.getData().getActionType()==PushMessageType.CONTACTS_LIST_NEWS.value() ){
			String schMsgCnt=searchMessage.getText().toString().trim();
			// For example, a visible badge showing "3" becomes "4", while an empty or hidden badge
			// is shown with "1". Only the header badge changes, not the menu's indexMessage.
			if(schMsgCnt!=null && StringUtils.isNotEmpty(schMsgCnt) && searchMessage.getVisibility()!=View.GONE) {
				schMsgCnt =String.valueOf(Integer.parseInt(schMsgCnt) + 1);
			}else{
				searchMessage.setVisibility(View.VISIBLE);
				schMsgCnt ="1";
			}
			searchMessage.setText(schMsgCnt);

		}
	}
	   
    /**
     * Cached in each row view's tag so a recycled row skips its findViewById lookups.
     */
    private final class ViewHolder {    
    	TextView name = null;
    	ImageView img = null;
        TextView split =null;
    }
    
    /**
     * Row adapter for contacts that draws the letter-group headers and toggles the header's empty
     * placeholder.
     */
    public class ListViewAdapterContacts extends ListViewAdapter<Contacts>{
    	/**
    	 * Turned off in search mode so filtered rows show no letter headers.
    	 */
    	public boolean split=true;
		public ListViewAdapterContacts(Context context) {
			super(context);
		}

        public void setSplit(boolean split){
            this.split=split;
        }
		@Override
	    public void notifyDataSetChanged() {
            if(getCount()==0){
                emptyView.setVisibility(View.VISIBLE);
            }else{
				emptyView.setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
	    } 

		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
			ViewHolder holder = null;
			Contacts contacts = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();    
	            convertView =LayoutInflater.from(context).inflate(R.layout.item_contacts, null);
	            holder.name = (TextView) convertView.findViewById(R.id.contacts_item_name); 
	            holder.img = (ImageView) convertView.findViewById(R.id.contacts_item_head);
	            holder.split=(TextView) convertView.findViewById(R.id.contacts_item_split);
	            convertView.setTag(holder);      
	          }else {      
	            holder = (ViewHolder)convertView.getTag();      
	          }

			String head=null;
			String name="-";
			String img="";
			Member member=contacts.getMember();
			// The tag and image are cleared first so a recycled row does not keep the previous
			// contact's avatar. The head URL is then stored in the tag before the async load
			// starts.
			holder.img.setTag(null);
			holder.img.setImageDrawable(null);
			if(member!=null){
				img=member.getImg();
				name=member.getName();

				if(!TextUtils.isEmpty(img)) {
					head = UIHelper.getInstance().getMemberHeadUrl(member.getId(), 40, 40);
					holder.img.setTag(head);
					AsyncImageLoader.getInstance().loadImage(holder.img, head);
				}
			}else{
               LogHelper.v(contacts.getId());
			}

			// show the letter header only on the first item of each letter group
			if(!this.split){
				holder.split.setVisibility(View.GONE);
			}else if(position == 0) {
				holder.split.setVisibility(View.VISIBLE);
			} else {
				// Each row's letter is compared with the previous row's using equals. For example,
				// letters A, A, B show headers only on rows 0 and 2.
				Contacts contactsLast=data.get(position-1);
				if(contactsLast!=null && contactsLast.getFirstLetter().equals(contacts.getFirstLetter())) {
					holder.split.setVisibility(View.GONE);
				}else{
					holder.split.setVisibility(View.VISIBLE);
				}
			}
			holder.split.setText(contacts.getFirstLetter());
            holder.name.setText(name);  
	        return convertView;  
	   }
    }  
    
    /**
     * Fetches the doctor's full contact list from doctor/contacts/list.json with an empty keyword.
     * items stays null when the request fails, and onPostExecute uses it only on success.
     */
    private class LoadDataTask extends AsyncTask<Object, Void, Boolean> {
		private ArrayList<Contacts> items;

 		@Override
		protected void onPreExecute() {
 			progressBar.show();
		}

    	@Override
		protected Boolean doInBackground(Object... params) {
			Map<String, Object> data=new HashMap<String,Object>();
			data.put("doctorId", doctor.getId());
			data.put("keyword", "");
			data.put("userid",doctor.getId());
			ResponseResult<List<Contacts>> responseResult=GalnotroHelper.requestList(Contacts.class, "doctor/contacts/list.json",data,doctor.getKeys(),new ArrayList(),true);
    		if(responseResult.getSuccess())
    		 {
    			List<Contacts> list =responseResult.getData();
    			items=new ArrayList<Contacts>();
    			for (int i = 0; i < list.size(); i++) {
					items.add(list.get(i));
				}
    		 }
			return responseResult.getSuccess();
		}    	 

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.dismiss();
			if(result){  
				// During search the new list is the one kept for leaving it; the filtered rows stay.
				if(search){
					orgData=items;
				}else{
					adapter.setData(items);
				}
		        //通知绑定数据发生变化，界面数据刷新  
				adapter.notifyDataSetChanged();  
            }else{
            	ToastHelper.showToast(getApplicationContext(), "获取数据失败");
            }  
		}      	
    }
	/**
	 * Fetches the count of new contact requests and writes it to both badges. Each badge is hidden
	 * when the count is 0 and shown otherwise; a null badge is skipped.
	 */
	public class LoadNewContactsTask extends AsyncTask<Object, Void, Integer>   {


		private Doctor userModel;
		private TextView indexMsg;
		private TextView searchMsg;

		public LoadNewContactsTask(Doctor user,TextView indexMsg,TextView searchMsg){
			this.userModel=user;
			this.indexMsg=indexMsg;
			this.searchMsg=searchMsg;
		}
		@Override
		protected Integer doInBackground(Object[] params) {
			Map<String, Object> data=new HashMap<String,Object>();
			data.put("userid",userModel.getId());
			ResponseResult<Integer> responseResult=GalnotroHelper.requestSigle(Integer.class, "doctor/contacts/new/count.json",data,userModel.getKeys(),null,true);
			// A failed request leaves the count at 0, which hides both badges.
			int newsCnt=0;
			if(responseResult.getSuccess())
			{
				newsCnt=responseResult.getData();
			}
			return newsCnt;
		}

		@Override
		protected void onPostExecute(Integer cnt) {
			if(indexMsg!=null) {
				indexMsg.setVisibility((cnt>0)?View.VISIBLE:View.GONE);
				indexMsg.setText(String.valueOf(cnt));
			}
			if(searchMsg!=null) {
				searchMsg.setVisibility((cnt>0)?View.VISIBLE:View.GONE);
				searchMsg.setText(String.valueOf(cnt));
			}
		}

	}

}
