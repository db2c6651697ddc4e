package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images for views off the main thread and applies them on the main thread via handler
 * messages.
 */
public class ImageLoader implements Handler.Callback {
	
	/**
	 * The soft reference lets the bitmap be reclaimed under memory pressure; applyCachedBitmap
	 * then reloads it.
	 */
	public static class ImageState {
		/** 0: 로딩 전, 1: 로딩 중, 2: 로딩 완료 */
		public int state;
		/** Using SoftReference for bitmap to make it easier for GC. */
		public SoftReference<Bitmap> bitmapRef;
	}

	/**
	 * Worker thread that loads every id still in state 0 each time it gets a message.
	 */
	public class LoaderThread extends HandlerThread implements Handler.Callback {
		
		public Handler workerHandler;
		
		/** 비동기 로딩하기 위해 잠깐 모아두는 곳  */
		public final ArrayList<Object> pendingIds = new ArrayList<Object>();
		
		public final ImageLoader owner;

		public LoaderThread() {
			super("ImageLoader");
			owner = ImageLoader.this;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Ids are claimed by moving state 0 to 1, so an id being loaded is not queued again.
			pendingIds.clear();

			// Add ids that are on the screen and that are not loaded yet
			for (Object photoId : owner.pendingViews.values()) {
				ImageState imageState = owner.loadStates.get(photoId);
				if (imageState != null && imageState.state == 0) {
					imageState.state = 1;
					pendingIds.add(photoId);
				}
			}

			final int pendingSize = pendingIds.size();
			if (pendingSize != 0) {

				// Load images that are on screen
				final Object[] ids = pendingIds.toArray(new Object[pendingIds.size()]);
				for (int i = 0; i < pendingSize; i++) {

					Object photoId = ids[i];
					if (PhotoCache.instance == null) {
						PhotoCache.instance = new PhotoCache();
					}
					PhotoCache cache = PhotoCache.instance;
					
					Bitmap bmp = null;

					Context context = owner.context;
					// Unboxing throws if displayImage never recorded this id.
					long lastModified = owner.timestamps.get(photoId);
					int imgType = owner.imageTypes.get(photoId);
					String imgUrl = owner.imageUrls.get(photoId);

					/**
					 * 메모리 or 파일로 형식으로 이미지 가져오는 듯 함.
					 */
					// check if the disk cache has a copy of the photo first
					File f = cache.getCacheFile(context, photoId, imgType);
					
					// A missing file has lastModified 0, so any positive timestamp forces a fetch
					// from the server.
					if (f.lastModified() < lastModified) {
						// the cached photo is older than the one from the
						// server

						//서버에서 가져온다.
						bmp = cache.loadBitmap(context, photoId, imgType, imgUrl);

					} else {
						// the photo is in the cache and it doesn't need to be
						// fetched from the server
						synchronized (cache.memoryCache) {bmp = cache.memoryCache.get(photoId + cache.getFilePrefix(imgType));}
						if (bmp == null) {
							bmp = BitmapFactory.decodeFile(f.getPath());
							if (bmp != null) {
								cache.putBitmap(photoId, bmp, imgType);
							}
						}
					}
					
					if (null == bmp) {

						// 비트맵이 없으면 다시 불러온다.
						Log.d("loadPhotosFromServer", "image from local " + photoId);
						if (PhotoCache.instance == null) {
							PhotoCache.instance = new PhotoCache();
						}
						cache = PhotoCache.instance;
						bmp = cache.loadBitmap(owner.context, photoId, owner.imageTypes.get(photoId), owner.imageUrls.get(photoId));

					} else {
						Log.d("loadPhotosFromServer", "image from cache " + photoId);
					}

					storeBitmap(owner, photoId, bmp);
					// Removing loaded ids leaves only those never reached; each of them is stored
					// as loaded with no bitmap.
					pendingIds.remove(photoId);

				}

				final int count = pendingIds.size();
				for (int i = 0; i < count; i++) {
					Object icId = pendingIds.get(i);
					storeBitmap(owner, icId, null);
				}
			}
			// Always reports back, so the main thread re-applies bitmaps and reschedules if views
			// are still waiting.
			owner.handler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
			return true;
		}
	}

	public Context context;
	
	private static final int MESSAGE_REQUEST_LOADING = 1;

	private static final int MESSAGE_PHOTOS_LOADED = 2;

	/**
	 * Last-modified timestamp for each image id
	 */
	public final Map<Object, Long> timestamps = new ConcurrentHashMap<Object, Long>();

	public final Map<Object, Integer> imageTypes = new ConcurrentHashMap<Object, Integer>();

	public final Map<Object, String> imageUrls = new ConcurrentHashMap<Object, String>();

	/**
	 * load states for each image id
	 */
	public final ConcurrentHashMap<Object, ImageState> loadStates = new ConcurrentHashMap<Object, ImageState>();

	/**
	 * Views waiting for their image, mapped to the image id.
	 */
	public final ConcurrentHashMap<ImageView, Object> pendingViews = new ConcurrentHashMap<ImageView, Object>();

	public final Handler handler;
	public LoaderThread loaderThread;

	public boolean requestPending;

	public boolean paused;

	/**
	 * The Handler binds to the creating thread's looper, so construct this on the main thread.
	 */
	public ImageLoader(Context context) {
		this.context = context;
		this.handler = new Handler(this);
	}
	
	/**
	 * Sets the image for the given id on the view, immediately if it is
	 * already cached, otherwise once it has been loaded.
	 * 
	 * @param view
	 * @param photoId
	 * @param timestamp
	 * @param imgType
	 */
	public void displayImage(ImageView view, Object photoId, long timestamp,  int imgType) {
		// imgUrl is always empty here, so the download types 100 to 103 get no URL.
		String imgUrl = "";
		// A null or empty id clears the view and drops any pending request for it.
		if (photoId == null || photoId.equals("")) {
			view.setImageDrawable(null);
			pendingViews.remove(view);
			return;
		}

		// The type is appended so one id in different types gets separate states, for example "55"
		// with type 2 becomes "55_2".
		photoId = photoId + "_" + imgType;

		Log.e("loadPohto", "photoId: " + photoId +"  imgType: " +imgType +" imgUrl:" +imgUrl);

		timestamps.put(photoId, timestamp);
		imageTypes.put(photoId, imgType);
		imageUrls.put(photoId, imgUrl);

		// if the current state is in memory, display it immediately
		if (applyCachedBitmap(view, photoId)) {
			pendingViews.remove(view);
		} else {
			pendingViews.put(view, photoId);
			if (!paused) {
				scheduleLoad();
			}
		}

	}

	/**
	 * Stops the image loader, quits the loader thread and clears the pending
	 * views and load states.
	 */
	public void release() {
		// Pausing first makes storeBitmap ignore results from a load still running.
		paused = true;
		if (loaderThread != null) {
			loaderThread.quit();
			loaderThread = null;
		}
		pendingViews.clear();
		loadStates.clear();

	}

	public void resume() {
		paused = false;
		if (!pendingViews.isEmpty()) {
			scheduleLoad();
		}
	}

	/**
	 * image를 다운로드 하기 위해 메시지 주고 비동기로 받을 수 있도록 한다.
	 */
	public final void scheduleLoad() {
		// At most one load request is queued at a time; the flag is cleared when it is handled.
		if (requestPending) {
			return;
		}
		requestPending = true;
		handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
	}

	/**
	 * 실제로 메시지 받아서 로딩하는데.. 비동기로 처리.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING: {
			requestPending = false;
			if (!paused) {
				if (loaderThread == null) {
					loaderThread = new LoaderThread();
					loaderThread.start();
				}
				LoaderThread loaderThread = this.loaderThread;
				if (loaderThread.workerHandler == null) {
					// The worker handler is created after start so getLooper returns the running
					// thread's looper.
					loaderThread.workerHandler = new Handler(loaderThread.getLooper(), loaderThread);
				}
				loaderThread.workerHandler.sendEmptyMessage(0);
			}
			return true;
		}

		case MESSAGE_PHOTOS_LOADED: {
			if (!paused) {
				// 리로딩한다.
				Iterator<ImageView> icons = pendingViews.keySet().iterator();
				while (icons.hasNext()) {
					ImageView view = icons.next();
					if (applyCachedBitmap(view, pendingViews.get(view))) {
						icons.remove();
					}
				}

				if (!pendingViews.isEmpty() ) {
					scheduleLoad();
				}
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * Returns true when nothing more is needed: a bitmap was set, or loading finished without a
	 * bitmap. Otherwise it clears the view and marks the id for loading.
	 */
	public final boolean applyCachedBitmap(ImageView view, Object photoId) {

		ImageState imageState = loadStates.get(photoId);

		Bitmap bitmap = null;

		if (imageState == null) {
			imageState = new ImageState();
			loadStates.put(photoId, imageState);
		} else if (imageState.state == 2) {
			if (imageState.bitmapRef == null) {
				return true;
			}
			bitmap = imageState.bitmapRef.get();
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return true;
			}
			// The bitmap was reclaimed, so the id is reset to load again.
			imageState.bitmapRef = null;
		}

		// not loaded yet, or the bitmap has been GC-ed: clear the view and
		// mark the id for loading
		view.setImageDrawable(null);
		imageState.state = 0;
		return false;
	}

	/**
	 * Marks the id loaded; a null or failed bitmap still counts as done, so it is not retried.
	 */
	public static void storeBitmap(ImageLoader loader, Object id,
			Bitmap bitmap) {
		if (!loader.paused) {

			ImageState imageState = new ImageState();
			imageState.state = 2;
			if (bitmap != null) {
				try {
					imageState.bitmapRef = new SoftReference<Bitmap>(bitmap);
				} catch (OutOfMemoryError ex) {
				}
			}
			loader.loadStates.put(id, imageState);
		}
	}

}
