/*
 * Base class for list adapters backed by an ArrayList that is never null. getCount, getItem and
 * getItemId read straight from that list, with the position used as the id. None of the data
 * methods call notifyDataSetChanged, so callers must do that after a change.
 */
package cn.galnotro.doctor.util;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> data;

	public ListViewAdapter(Context context) {
		this(context, null);
	}

	public ListViewAdapter(Context context, ArrayList<T> data) {
		this.context = context;
		this.data = data == null ? new ArrayList<T>() : data;
	}

	/**
	 * 当前数据（即适配器使用的列表本身）
	 */
	public ArrayList<T> getData() {
		return data;
	}

	/**
	 * 替换数据列表（不清空原来的列表）
	 */
	public void setData(List<T> data) {
		if (data == null) {
			this.data = new ArrayList<T>();
		} else if (data instanceof ArrayList) {
			// An ArrayList argument is kept by reference, so later changes the caller makes show
			// up here; other lists are copied.
			this.data = (ArrayList<T>) data;
		} else {
			this.data = new ArrayList<T>(data);
		}
	}

	public void addDataItem(T item) {
		data.add(item);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
