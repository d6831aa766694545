/*
 * Adapts a mixed list for the VR on-demand detail screen: a VREntity item renders as a header with
 * play and cache buttons, and a VrComment item renders as a comment row. Caching runs from
 * CacheListener, which registers a completion receiver and starts the download through
 * Utils.downLoadVedio. When that download ends, the receiver stores the local URI in
 * SharedPreferencesUtils under the video id and asks the list to redraw. The header and
 * PlayListener both read that stored path: the header uses it to hide the cache button, and
 * PlayListener uses it to prefer the local copy over the remote URL.
 */
package com.syvorix.imusic.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvorix.imusic.R;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.VREntity;
import com.syvorix.imusic.entity.VrComment;
import com.syvorix.imusic.main.vr.VrPlayerActivity;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.Utils;
import com.syvorix.imusic.utils.XLog;

import java.util.List;

/**
 * vr点播详情界面，顶部及评论列表adapter
 * 
 */
public class VRDetialAdapter extends BaseAdapter {
	List<Object> list;
	Context context;

	public VRDetialAdapter(List<Object> list, Context context) {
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
		// Each matching row inflates a new view and ignores convertView, so headers and comment
		// rows never reuse each other's layout. An item of any other type gets convertView back as
		// passed.
		if (list.get(position) instanceof VREntity) {
			final VREntity mEntity = (VREntity) list.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.vr_detail_header, null);
			ImageView img = (ImageView) view.findViewById(R.id.vr_detail_imageView);
			TextView title = (TextView) view.findViewById(R.id.vr_detial_title);
			TextView browse = (TextView) view.findViewById(R.id.vr_detail_browseCount);
			TextView vedioSize = (TextView) view.findViewById(R.id.vr_detail_vedio_size);
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.vr_detail_ratingBar);
			TextView price = (TextView) view.findViewById(R.id.vr_detail_price);
			TextView type = (TextView) view.findViewById(R.id.vr_detail_type_value);
			final Button cacheButton = (Button) view.findViewById(R.id.vr_detail_cache_button);
			TextView playBtn = (TextView) view.findViewById(R.id.vr_detail_play_button);
			// getVrPath returns "" for an id that was never saved, so the cache button stays
			// visible until a successful download has stored a path.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getVrPath(mEntity.getId()))) {
				cacheButton.setVisibility(View.GONE);
			} else {
				cacheButton.setVisibility(View.VISIBLE);
			}
			cacheButton.setOnClickListener(new CacheListener(mEntity));
			playBtn.setOnClickListener(new PlayListener(mEntity));
			TextView quality = (TextView) view.findViewById(R.id.vr_detail_quality_value1);
			TextView introInfo = (TextView) view.findViewById(R.id.vr_detail_intro_info);
			ImageLoader.getInstance().displayImage(mEntity.getVedioImageUrl(), img);
			title.setText(mEntity.getTitle());
			browse.setText(mEntity.getBrowseCount());
			// The size is shown with "MB" appended, so a videoSize of 120 displays as "120MB".
			vedioSize.setText(mEntity.getVideoSize() + "MB");
			ratingBar.setRating(mEntity.getScore());
			price.setText(mEntity.getPrice());
			type.setText(mEntity.getType());
			quality.setText(mEntity.getQuality());
			introInfo.setText(mEntity.getIntroInfo());
		} else if (list.get(position) instanceof VrComment) {
			VrComment vrComment = (VrComment) list.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.vr_comment_list_item, null);
			ImageView userImage = (ImageView) view.findViewById(R.id.vr_comment_list_imageView);
			TextView nick = (TextView) view.findViewById(R.id.vr_comment_list_nick_textView);
			TextView time = (TextView) view.findViewById(R.id.vr_comment_list_time);
			TextView content = (TextView) view.findViewById(R.id.vr_comment_list_content);
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.vr_comment_list_ratingBar);
			ImageLoader.getInstance().displayImage(vrComment.getStu_avatar(), userImage);
			nick.setText(vrComment.getStu_name());
			time.setText(vrComment.getTime());
			content.setText(vrComment.getComment());
			ratingBar.setRating(vrComment.getScort());
		}
		return view;
	}

	/**
	 * One instance is created for each header render. downLoadId holds the id returned when the
	 * download starts, and the receiver compares incoming broadcasts against it.
	 */
	class CacheListener implements View.OnClickListener {
		VREntity mEntity;
		long downLoadId;

		public CacheListener(VREntity mEntity) {
			this.mEntity = mEntity;
		}

		@Override
		public void onClick(View v) {
			// The stored path is checked again at click time, because a button drawn before a
			// download finished can still be on screen.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getVrPath(mEntity.getId()))) {
				ToastUtils.showMsg("您已经缓存过该视频！");
			} else {
				// The receiver is registered before the download starts, so it is already
				// listening when the completion broadcast arrives.
				IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				context.registerReceiver(receiver, intentFilter);
				downLoadId = Utils.downLoadVedio(context, mEntity.getVideoUrl(), mEntity.getId());
				ToastUtils.showMsg("开始后台缓存...");
			}
		}

		/**
		 * DOWNLOAD_COMPLETE is delivered for every download in the system, not just this one. The
		 * receiver ignores the others and unregisters itself when its own download ends.
		 */
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 判断是否下载完成的广播
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					// 获取下载的文件id
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// An id of -1 (extra missing) or the id of any other download fails this
					// check, and the receiver stays registered for its own download.
					if (downLoadId != downloadId) {
						return;
					}
					DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// null when the download failed
					Uri uri = downManager.getUriForDownloadedFile(downloadId);
					XLog.e("receiver", "vr uri:" + uri);
					ToastUtils.showMsg(uri != null ? "缓存成功" : "缓存失败");
					// Requests a redraw so getView reads the stored path again for the header.
					notifyDataSetChanged();
					// Unregisters the same receiver instance that onClick registered.
					context.unregisterReceiver(receiver);
					// The local URI is stored under the video id only when the download succeeded.
					if (uri != null) {
						SharedPreferencesUtils.saveVrPath(mEntity.getId(), uri.toString());
					}
				}
			}
		};
	}

	/**
	 * Starts VrPlayerActivity for the entity captured when the header was rendered.
	 */
	class PlayListener implements View.OnClickListener {
		VREntity mEntity;

		public PlayListener(VREntity mEntity) {
			this.mEntity = mEntity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, VrPlayerActivity.class);
			// A cached local URI takes priority over the remote URL. Both are passed under the
			// same "videoUrl" extra, so the player reads one key either way.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getVrPath(mEntity.getId()))) {
				intent.putExtra("videoUrl", SharedPreferencesUtils.getVrPath(mEntity.getId()));
			} else {
				intent.putExtra("videoUrl", mEntity.getVideoUrl());
			}
			context.startActivity(intent);
		}
	}
}
