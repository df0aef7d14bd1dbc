/*
 * Shows network images in ImageViews using three layers: memory caches for plain and blurred
 * bitmaps, the ImageCache disk files, and downloads. display serves a view from memory when it
 * can; otherwise it registers the view in pendingViews under its URL and calls loadPending. For
 * each pending URL, loadPending either decodes the file already on disk or submits an
 * ImageDownloadTask, whose callback later does the same. fetchBitmap decodes, and blurs if asked,
 * on a new thread, fills the caches, and posts WHAT_SET_IMAGE so uiHandler sets the bitmap on
 * every waiting view. All shared maps are guarded by the ImageLoader.class lock, and
 * ImageCache.init must run before any load.
 */
package com.qihoo.gamecenter.sdk.suspend.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.utils.BitmapUtils;
import com.qihoo.gamecenter.sdk.suspend.image.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 网络图片加载器。
 * 
 */
public class ImageLoader {

	private ScheduledExecutorService executor;

	private Context appContext;

	private Timer cleanupTimer;

	private TimerTask cleanupTask;

	private static ImageLoader instance;

	private static final int WHAT_REMOVE = 1;

	private static final int WHAT_SET_IMAGE = 2;

	/**
	 * Maps a URL to the views waiting for it. An entry is removed once its image is set, when its
	 * first view is null at download time, or on release.
	 */
	private final Map<String, PendingImage> pendingViews = new HashMap<String, PendingImage>();

	/**
	 * Holds bitmaps decoded from disk, keyed by URL, including the originals of blurred requests.
	 */
	private final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Holds the blurred versions, keyed by URL. It is checked only when display is called with
	 * blur true.
	 */
	private final Map<String, Bitmap> blurCache = new HashMap<String, Bitmap>();

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * views are updated on that thread.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (WHAT_SET_IMAGE == msg.what) {// 为控件设置图片
				synchronized (ImageLoader.class) {
					if (msg == null || msg.obj == null) {
						return;
					}

					CachedImage cached = (CachedImage) msg.obj;
					if (cached == null) {
						return;
					}

					// If the entry is already gone, for example after release, the message is
					// ignored and no view is touched.
					PendingImage pending = pendingViews.get(cached.getUrl());
					if (pending == null) {
						return;
					}

					pending.getView().setImageBitmap(cached.getBitmap());
					for (ImageView other : pending.getOtherViews()) {
						other.setImageBitmap(cached.getBitmap());
					}

					if (pendingViews.containsKey(cached.getUrl())) {
						pendingViews.remove(cached.getUrl());
					}
				}
			} else if (WHAT_REMOVE == msg.what) {
				String url = (String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					synchronized (ImageLoader.class) {
						/*
						 * 保证不重复移除元素
						 */
						if (pendingViews.containsKey(url)) {
							pendingViews.remove(url);
						}
					}
				}
			}
		};
	};

	/**
	 * 图片下载监听事件
	 */
	ImageLoadCallback downloadCallback = new ImageLoadCallback() {

		@Override
		public boolean onResult(String filePath, String url, int req_error_code) {
			// Returning true means the file is on disk and decoding has started. Returning false
			// covers a download error, an empty path, a dropped entry or a missing file.
			if (req_error_code != 0) {
				return false;
			}
			if (TextUtils.isEmpty(filePath)) {
				return false;
			}
			synchronized (ImageLoader.class) {
				PendingImage pending = pendingViews.get(url);
				// A pending entry with no view is dropped, so nothing is decoded for it.
				if (pending == null || pending.getView() == null) {// 已经销毁了就不需要再缓存了
					pendingViews.remove(url);// 移除
					return false;
				}
				/*
				 * 再次确认文件的是否存在
				 */
				File f = new File(filePath);
				if (!f.exists()) {
					return false;// 繼續請求
				}
				fetchBitmap(url, pending.isBlur());
				return true;// 無需再請求
			}
		}
	};

	private ImageLoader(Context appContext) {
		if (appContext != null) {
			this.appContext = appContext;
		}
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static ImageLoader getInstance(Context appContext) {
		if (instance != null) {
			return instance;
		}
		instance = new ImageLoader(appContext);

		return instance;
	}

	/**
	 * Stops the download pool and the cleanup timer, forgets waiting views and recycles all cached
	 * bitmaps. A later startDownload creates a new pool because executor is null again.
	 */
	public void release() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		executor = null;
		if (cleanupTask != null) {
			cleanupTask.cancel();
		}
		if (cleanupTimer != null) {
			cleanupTimer.purge();
			cleanupTimer.cancel();
		}
		cleanupTask = null;
		cleanupTimer = null;
		synchronized (ImageLoader.class) {
			pendingViews.clear();
		}
		recycleBitmaps();
	}

	/**
	 * 加载待显示图片
	 */
	public void loadPending() {
		// Java monitors are reentrant, so the callback and fetchBitmap can take the same lock
		// again inside this loop.
		synchronized (ImageLoader.class) {
			Set<String> keys = pendingViews.keySet();
			if (keys.isEmpty()) {
				return;
			}

			for (String key : keys) {
				String path = ImageCache.getInstance().buildPathByUrl(key);
				if (!TextUtils.isEmpty(path)) {
					// A zero error code makes the callback treat an existing cache file like a
					// finished download.
					if (downloadCallback.onResult(path, key, 0)) {
						PendingImage pending = pendingViews.get(key);
						if (pending != null) {
							fetchBitmap(key, pending.isBlur());
						} else {
							Message msg = new Message();
							msg.what = WHAT_REMOVE;
							msg.obj = key;
							uiHandler.sendMessage(msg);
						}
						continue;
					}
				}
				// No usable file was found, so a download starts. The loading flag keeps repeated
				// loadPending calls from submitting the same URL twice.
				PendingImage pendingImage = pendingViews.get(key);
				if (!pendingImage.isLoading()) {
					startDownload(key, appContext);
					pendingImage.setLoading(true);
				}
			}
		}
	}

	/**
	 * The blur flag decides which memory cache is checked. A hit sets the bitmap at once and skips
	 * the pending queue.
	 */
	public void display(String url, ImageView imageView, boolean blur) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		boolean requireDownload = true;
		// 先判断内存中是否存在
		if (blur) { // 模糊处理
			Bitmap blurCached;
			synchronized (ImageLoader.class) {
				blurCached = blurCache.get(url);
			}
			if (blurCached != null) {
				imageView.setImageBitmap(blurCached);
				requireDownload = false;
			}
		} else {
			Bitmap cached;
			synchronized (ImageLoader.class) {
				cached = bitmapCache.get(url);
			}
			if (cached != null) {
				imageView.setImageBitmap(cached);
				requireDownload = false;
			}
		}

		// 直接在磁盘读数据
		if (requireDownload) {
			synchronized (ImageLoader.class) {
				// The first request for a url registers its view and starts the load; later views
				// for that url (with the same blur) wait for the same image.
				if (!pendingViews.containsKey(url)) {
					PendingImage pending = new PendingImage();
					pending.setView(imageView);
					pending.setBlur(blur);
					pendingViews.put(url, pending);

					loadPending();
				} else if (pendingViews.get(url).isBlur() == blur) {
					pendingViews.get(url).addOtherView(imageView);
				}
			}
		}
	}

	/**
	 * Each bitmap is recycled before the maps are cleared, so any view still showing one of them
	 * must get a new image.
	 */
	public void recycleBitmaps() {
		synchronized (ImageLoader.class) {
			for (Bitmap b : bitmapCache.values()) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}

			for (Bitmap b : blurCache.values()) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			bitmapCache.clear();
			blurCache.clear();
		}
	}

	/**
	 * Runs the decode on a new thread each time. For a blurred request both the original and the
	 * blurred bitmap are cached. If blurring returns null, the original is cached but no
	 * WHAT_SET_IMAGE message is sent, so the waiting views stay unchanged.
	 */
	public void fetchBitmap(final String imageUrl, final boolean blur) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CachedImage cachedImage = null;
				Bitmap bm = ImageCache.getInstance().loadBitmap(imageUrl);
				if (bm != null && blur) {
					Bitmap blurredBitmap = BitmapUtils.blur(bm);
					synchronized (ImageLoader.class) {
						bitmapCache.put(imageUrl, bm);
					}
					if (blurredBitmap != null) {
						synchronized (ImageLoader.class) {
							blurCache.put(imageUrl, blurredBitmap);
						}
						cachedImage = new CachedImage();
						cachedImage.setUrl(imageUrl);
						cachedImage.setBlurred(blur);
						cachedImage.setBitmap(blurredBitmap);
					}
				} else if (bm != null) {
					synchronized (ImageLoader.class) {
						bitmapCache.put(imageUrl, bm);
					}
					cachedImage = new CachedImage();
					cachedImage.setUrl(imageUrl);
					cachedImage.setBlurred(blur);
					cachedImage.setBitmap(bm);
				}

				if (cachedImage != null) {
					Message msg = new Message();
					msg.obj = cachedImage;
					msg.what = WHAT_SET_IMAGE;
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 开始下载文件
	 * 
	 * @param url
	 * @param context
	 */
	private void startDownload(String url, Context context) {
		// The pool is created lazily with two threads, which limits how many downloads run at
		// once.
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}
		executor.isShutdown();
		executor.submit(new ImageDownloadTask(context, url, downloadCallback));
	}
}
