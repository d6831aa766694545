/*
 * Renders one combined list of on-demand (VREntity) and live (LiveEntity) entries, using the
 * single vr_list_item layout for both. For on-demand rows the third text shows the browse count;
 * for live rows it shows the play time. The list is kept by reference, so callers change it and
 * then notify the adapter.
 */
package com.syvorix.imusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvorix.imusic.R;
import com.syvorix.imusic.entity.LiveEntity;
import com.syvorix.imusic.entity.VREntity;

import java.util.List;

/**
 * vr 上面列表，点播和直播合并的列表
 * 
 */
public class VRListAdapter extends BaseAdapter {
	List<Object> list;
	Context context;

	public VRListAdapter(List<Object> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Every row inflates a fresh view rather than reusing convertView. An item of neither type
		// returns convertView unchanged.
		if (list.get(position) instanceof VREntity) {
			VREntity vrEntity = (VREntity) list.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.vr_list_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.vr_list_item_imageView);
			TextView title = (TextView) view.findViewById(R.id.vr_list_item_title);
			TextView browse = (TextView) view.findViewById(R.id.vr_list_item_browseCount);
			ImageLoader.getInstance().displayImage(vrEntity.getIntroImageUrl(), img);
			title.setText(vrEntity.getTitle());
			browse.setText(vrEntity.getBrowseCount());

		} else if (list.get(position) instanceof LiveEntity) {
			LiveEntity liveEntity = (LiveEntity) list.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.vr_list_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.vr_list_item_imageView);
			TextView title = (TextView) view.findViewById(R.id.vr_list_item_title);
			TextView browse = (TextView) view.findViewById(R.id.vr_list_item_browseCount);
			// 显示直播
			browse.setText(liveEntity.getPlay_time());
			// When the image URL or title is empty, that call is skipped and the freshly inflated
			// layout's default shows instead.
			if (!TextUtils.isEmpty(liveEntity.getIntroImageUrl())) {
				ImageLoader.getInstance().displayImage(liveEntity.getIntroImageUrl(), img);
			}
			if (!TextUtils.isEmpty(liveEntity.getTitle())) {
				title.setText(liveEntity.getTitle());
			}
		}
		return view;
	}

}
