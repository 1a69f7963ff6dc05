/*
 * Shows a list of call entries, each a name with a call icon that dials that entry's phone number
 * when tapped.
 */
package com.huawei.limousine_driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.CallListItem;

public class CallAdapter extends MyListAdapter<CallListItem> {

	/**
	 * Caches a row's views and is stored as the row tag, so a recycled row skips findViewById.
	 */
	public class holder {
		ImageView photoView;
		TextView callName;
		ImageView callView;
	}
	public CallAdapter(Context context) {
		super(context);
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		final holder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vipcar_call_list_item, null);
			viewHolder = new holder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.c_user_icon);
			viewHolder.callName = (TextView) convertView.findViewById(R.id.c_user_name);
			viewHolder.callView = (ImageView) convertView.findViewById(R.id.c_call_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (holder) convertView.getTag();
		}
		// The listener is set again on each bind, so a recycled row dials the item it now shows.
		final CallListItem item = data.get(pos);
		String name = item.getCallItemName();
		viewHolder.callName.setText(name);
		viewHolder.callView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + item.getCallItemPhone()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
