/*
 * Feeds a three-column photo grid where the first cell is a camera icon and each other cell shows
 * the image at the file path for that position. Cell size is fixed from the screen width. Photos
 * decode on an AsyncTask and are cached in PhotoActivity.gridviewBitmapCaches, keyed by path. A
 * transparent LoadedDrawable in the ImageView weakly links the view to its running task. This lets
 * a recycled cell cancel a stale load, and a finished task sets its bitmap only if it is still the
 * view's current task.
 */
package com.huawei.limousine_driver.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.activity.PhotoActivity;
import com.huawei.limousine_driver.util.BitmapUtilities;
import com.huawei.mjet.utility.BitmapUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class PotoAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private List<String> mList = null;
	private Context mContext = null;
	private GridView gridView;
	private int width;
	private int height;

	public PotoAdapter(final Context c, final List<String> list,
			final GridView gridView) {
		this.mContext = c;
		this.mList = list;
		this.gridView = gridView;
		mLayoutInflater = LayoutInflater.from(c);
		final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// Three columns share the screen width after 4 pixels are held back, and cells are square;
		// on a 1080-pixel-wide screen each cell is (1080 - 4) / 3 = 358 pixels.
		width = (w_screen - 4) / 3;
		height = width;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final MyGridViewHolder holder;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.grid_pic_item, null);

			holder.imageview_poto = (ImageView) convertView
					.findViewById(R.id.imageview_poto);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}

		// The first cell shows the camera icon instead of a photo
		if (position == 0) {
			final Bitmap bitmap = getImageByMatrix(mContext.getResources(),
					R.drawable.camera, width, height);
			holder.imageview_poto.setImageBitmap(bitmap);
		} else {
			final String url = mList.get(position);
			// A new load starts only when the view is not already loading this same path. The
			// placeholder must be set before execute so that onPostExecute can recognise this task
			// as current.
			if (cancelPotentialLoad(url, holder.imageview_poto)) {
				final AsyncLoadImageTask task = new AsyncLoadImageTask(
						holder.imageview_poto);
				final LoadedDrawable loadedDrawable = new LoadedDrawable(task);
				holder.imageview_poto.setImageDrawable(loadedDrawable);
				task.execute(position);
			}
		}

		return convertView;
	}

	private Bitmap getImageByMatrix(final Resources res, final int id,
			final int width, final int height) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opts);
		opts.inJustDecodeBounds = false;
		final int h = opts.outHeight;
		final int w = opts.outWidth;

		// The sample size is the smaller of the width and height ratios and at least 1, so the
		// decoded bitmap is no smaller than the cell; for an 800x600 image and a 358 cell the
		// ratios are 2 and 1, giving 1. extractThumbnail then scales and crops to exactly width by
		// height and recycles the decoded bitmap.
		final int beWidth = w / width;
		final int beHeight = h / height;
		int be;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		opts.inSampleSize = be;
		final Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
		final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width,
				height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return thumbnail;
	}

	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
		private String url = null;
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(final ImageView imageview) {
			imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Bitmap doInBackground(final Integer... params) {
			// url is set only here on the worker thread, so until this runs cancelPotentialLoad
			// sees null and cancels the task.
			url = mList.get(params[0]);
			final Bitmap cacheBitmap = getBitmapFromUrl(url);
			PhotoActivity.gridviewBitmapCaches.put(mList.get(params[0]),
					cacheBitmap);
			return cacheBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap cacheBitmap) {
			// A cancelled task's bitmap is dropped. The result is applied only if the view still
			// exists and its drawable still points to this task, which keeps a recycled cell from
			// showing another position's photo.
			if (isCancelled()) {
				cacheBitmap = null;
			}

			if (imageViewReference != null) {
				final ImageView imageview = imageViewReference.get();
				final AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);
				if (this == loadImageTask) {

					imageview.setImageBitmap(cacheBitmap);
					imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			super.onPostExecute(cacheBitmap);
		}

	}
	
	public static class LoadedDrawable extends ColorDrawable {
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;
		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(loadImageTask);
		}
		
		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}
	
	private Bitmap getBitmapFromUrl(final String url) {
		// The shared cache is checked first. On a miss, the path is opened as a local file and its
		// bounds are read through the descriptor to pick a sample size for the cell. The bitmap is
		// then decoded and reduced to a width-by-height thumbnail. Read errors are printed and not
		// rethrown.
		Bitmap cacheBitmap = PhotoActivity.gridviewBitmapCaches.get(url);
		if (cacheBitmap == null) {
			FileInputStream inputStream = null;
			try {
				Log.d("PotoAdapter", "URL:"+url);
				inputStream = new FileInputStream(url);
				final FileDescriptor fd = inputStream.getFD();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				options.inSampleSize = BitmapUtils.calculateInSampleSize(
						options, width, height);
				options.inJustDecodeBounds = false;
				cacheBitmap = BitmapFactory.decodeStream(inputStream, null,
						options);
				inputStream.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
			cacheBitmap = BitmapUtilities.getBitmapThumbnail(cacheBitmap, width, height);
		}
		return cacheBitmap;
	}

	public static class MyGridViewHolder {
		public ImageView imageview_poto;
	}

	/**
	 * Returns false when the view's current task is already loading this same path, so that load
	 * is kept. Otherwise any other task on the view is cancelled, and true tells getView to start
	 * a new one.
	 */
	private boolean cancelPotentialLoad(final String url, final ImageView imageview) {
		final AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);

		if (loadImageTask != null) {
			final String bitmapUrl = loadImageTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				loadImageTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when the view is gone, holds something other than the placeholder, or its task
	 * has been collected.
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(final ImageView imageview) {
		if (imageview != null) {
			final Drawable drawable = imageview.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}
}
