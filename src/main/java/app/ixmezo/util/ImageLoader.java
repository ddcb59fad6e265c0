/*
 * Loads bitmaps into ImageViews on background threads and shows a ProgressBar while each decode
 * runs. load first asks cancelPotentialWork whether the view already has a task. It then places an
 * AsyncDrawable holding a weak reference to the new task into the view, so getBitmapTask can later
 * tell which task owns that view. A finished task shows its bitmap only if it is still that owner.
 * Every loaded view is remembered weakly so cancelAll can stop them all.
 */
package app.ixmezo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageLoader {
	// 이미지 로딩태스크의 메모리릭을 방지하기 위한 목록 ..
	private ArrayList<WeakReference<ImageView>> imageViews = new ArrayList<WeakReference<ImageView>>();

	public ImageLoader() {

	}

	/**
	 * Must be constructed with both views present, since the constructor changes their visibility
	 * at once.
	 */
	public class BitmapLoadTask extends AsyncTask<String, Boolean, Bitmap> {
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		private Context context;
		private boolean fitToScreen;
		private int sampleSize;
		/**
		 * Stays empty until doInBackground starts, so to cancelPotentialWork a queued task looks
		 * like one for a different URL and gets cancelled.
		 */
		private String url = "";

		public BitmapLoadTask(Context context, ImageView imageView,
				ProgressBar progressBar, boolean fitToScreen, int sampleSize) {
			this.context = context;
			this.fitToScreen = fitToScreen;
			this.sampleSize = sampleSize;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);

			progressBarRef.get().setVisibility(View.VISIBLE);
			imageViewRef.get().setVisibility(View.GONE);
		}

		// Decodes the image on the task thread
		@Override
		protected Bitmap doInBackground(String... params) {
			// 디코딩 진행
			url = params[0];
			Bitmap bitmap = BitmapUtils.decodeBitmap(context, params[0],
					fitToScreen, sampleSize);
			return bitmap;
		}

		// Once the image is decoded, associates it to the imageView
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled())
				bitmap = null;

			ProgressBar progressBar = progressBarRef.get();
			ImageView imageView = imageViewRef.get();

			// 태그가 0 이면 이미지를 숨긴다.
			if (imageView != null && imageView.getTag() != null
					&& ((Integer) imageView.getTag()) == 0) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (imageView != null)
					imageView.setVisibility(View.GONE);

				return;
			}

			// A null bitmap means the decode failed or the task was cancelled; either way the else
			// hides both views.
			if (imageViewRef != null && bitmap != null) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				// Shows the result only if the view still holds this task's AsyncDrawable, so the
				// result of a load replaced by a newer one is dropped. setImageBitmap then
				// replaces the AsyncDrawable, and later lookups on this view find no task.
				if (this == getBitmapTask(imageView)) {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (imageView != null)
					imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Placeholder drawable, built with a null bitmap, that ties an ImageView to its loading task
	 * without keeping the task alive.
	 */
	public class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoadTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapLoadTask bitmapWorkerTask) {
			super(res, bitmap);
			taskRef = new WeakReference<BitmapLoadTask>(bitmapWorkerTask);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

	private BitmapLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when a new task should start: either there is no task, or the old one had a
	 * different or not yet known URL, in which case it is cancelled and the view's image recycled.
	 * Returns false when a task for the same URL is already decoding.
	 */
	private boolean cancelPotentialWork(String url, ImageView imageView) {
		BitmapLoadTask bitmapTask = getBitmapTask(imageView);

		if (bitmapTask != null) {
			String bitmapUrl = bitmapTask.url;
			if ((bitmapUrl.equals("")) || (!bitmapUrl.equals(url))) {
				bitmapTask.cancel(true);
				AppUtils.recycleImage(imageView);
			} else {
				// 같은 URL 에 대한 작업이 진행되고 있다.
				return false;
			}
		}
		return true;
	}

	/**
	 * Views already collected give null here, for which getBitmapTask returns null; the list is
	 * emptied at the end.
	 */
	public void cancelAll() {
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i).get();
			BitmapLoadTask bitmapTask = getBitmapTask(imageView);
			if (bitmapTask != null) {
				bitmapTask.cancel(true);
			}

			AppUtils.recycleImage(imageView);
		}
		imageViews.clear();
	}

	// 이미지로더의 진입 메소드
	public void load(Context context, String url, ImageView imageView,
			ProgressBar progressBar, boolean fitToScreen, int sampleSize) {
		// Nothing happens when the same URL is already loading into this view.
		if (cancelPotentialWork(url, imageView)) {
			final BitmapLoadTask task = new BitmapLoadTask(context, imageView,
					progressBar, fitToScreen, sampleSize);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context
					.getResources(), null, task);
			imageView.setImageDrawable(asyncDrawable);
			WeakReference<ImageView> ref = new WeakReference<ImageView>(
					imageView);
			// Each call adds a reference, even for a view that is already in the list.
			imageViews.add(ref);
			task.execute(url);
		}
	}
}
