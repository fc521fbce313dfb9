/*
 * Feeds a friend-list ListView from a list of maps, and onDateChange swaps in a new list and asks
 * the view to refresh. getCount always reports ten rows whatever the list's size. getView inflates
 * friend_item once per recycled view, caches its child views in a ViewHolder stored as the view's
 * tag, and hides the button image on every row.
 */
package com.project.purse.activity.home.tran;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.purse.R;

import java.util.List;
import java.util.Map;

public class Friend_ListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> apk_list;
	private Activity context;
	private LayoutInflater inflater;
	private String mString = "";
	private String mString_type = "";

	private String channelType = "";

	/**
	 * 构造方法，与ListView绑定
	 * 
	 * @param apk_list
	 *            绑定以后的ListView数据
	 */
	public Friend_ListAdapter(Activity context, List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the
	 * ListView call getView again.
	 */
	public void onDateChange(List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 固定显示10条
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return apk_list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Uses the row position as its id.
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// kept in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.friend_item, null);

			holder.mImage_friend_button = (ImageView) view.findViewById(R.id.mImage_friend_button);
			holder.mText_friend_phone = (TextView) view.findViewById(R.id.mText_friend_phone);
			holder.mText_friend_name = (TextView) view.findViewById(R.id.mText_friend_name);
			holder.mImage_friend_logo = (ImageView) view.findViewById(R.id.mImage_friend_logo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Applied on every call, so recycled rows also have the button hidden.
		holder.mImage_friend_button.setVisibility(View.GONE);

		return view;
	}

	class ViewHolder {
		private ImageView mImage_friend_logo,mImage_friend_button;
		private TextView mText_friend_phone, mText_friend_name;
	}
}
