/*
 * Loads bitmaps off the calling thread and delivers them to a listener on the thread that built
 * the loader. Each loadImage call starts a new thread that blocks while loading is locked, then
 * loadSyncImage checks a two-level cache (a 100-entry access-ordered hard map that spills its
 * eldest entry into soft references) before reading or downloading the file through
 * loadImageFromUrl. New results go into the hard map only, and both maps are static, so every
 * instance shares them. lock and unlock pause and resume pending loads.
 */
package com.alvivia.edu345.os.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @描述: 异步加载图片
 */
public class AsyncImageLoader {
	/**
	 * Second cache level, filled only by evictions from mHardCache; entries whose bitmap the
	 * garbage collector has cleared are dropped when getBitmapFromCache finds them. The 50 is an
	 * initial capacity, not a limit.
	 */
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(50);
	/**
	 * Hard-cache limit: when a put makes the size 101, the least recently used entry is evicted.
	 */
	private static final int MAX_CAPACITY = 100;
	/**
	 * The third constructor argument true gives access order, so each get or put moves its key to
	 * the newest end and the eldest is the least recently used. Since even get reorders a plain
	 * LinkedHashMap, every access is wrapped in synchronized (mHardCache).
	 */
	public static HashMap<String, Bitmap> mHardCache =
            new LinkedHashMap<String, Bitmap>(50, 0.75f, true) {
				private static final long serialVersionUID = -8218146331974097753L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {

					// Runs after each put; with 100 entries, adding a new key makes 101, so the
					// eldest entry is copied into mSoftCache and removed, leaving 100.
					if (size() > MAX_CAPACITY) {
						mSoftCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest
                                .getValue()));
						return true;
					}
					return false;
				}
			};

	/**
	 * Monitor that loader threads wait on while mAllowLoad is false; unlock wakes them.
	 */
	private Object lock = new Object();
	protected boolean mAllowLoad = true;
	private Context mContext;

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this loader, so
	 * construction needs a thread with a Looper, and every callback runs there.
	 */
	final Handler handler = new Handler();

    public AsyncImageLoader(Context context){
        mContext = context;
    }

    /**
     * Empties both static maps, so it affects every loader instance, not just this one.
     */
    private void clear() {
        synchronized (mHardCache) {
            mHardCache.clear();
        }
        mSoftCache.clear();
    }

    public void clearCache() {
        clear();
    }

    /**
     * Reopens the gate without notifying, so threads already waiting in loadImage stay blocked
     * until unlock.
     */
    public void restore() {
        mAllowLoad = true;
    }

    /**
     * Loads started after this wait; loads already past the check keep going, but their
     * onImageLoad is dropped if the gate is still closed when the posted task runs.
     */
    public void lock() {
        mAllowLoad = false;
    }

    /**
     * The flag is set before notifyAll so woken threads see loading allowed and go on.
     */
    public void unlock() {
        mAllowLoad = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
    /**
     * Checks the hard map, then the soft one; a soft hit is returned without being promoted back
     * into the hard map. An empty URL or a miss gives null.
     */
    public Bitmap getBitmapFromCache(String imageUrl, String dirName) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            synchronized (mHardCache) {
                bitmap = mHardCache.get(imageUrl);
                if (bitmap != null) {

                    mHardCache.remove(imageUrl);
                    mHardCache.put(imageUrl, bitmap);
                    return bitmap;
                }
            }

            SoftReference<Bitmap> softReference = mSoftCache.get(imageUrl);
            if (softReference != null) {
                bitmap = softReference.get();
                // The referent was cleared under memory pressure, so the stale entry is removed
                // and null is returned.
                if (bitmap == null) {
                    mSoftCache.remove(imageUrl);
                }
            }
        }

        return bitmap;
    }
    /**
     * Puts into the hard map only and ignores a null URL or bitmap; the put may push the least
     * recently used entry into mSoftCache.
     */
    public void addImage2Cache(String imageRawUrl, Bitmap bitmap) {
        if (bitmap != null && imageRawUrl != null) {
            synchronized (mHardCache) {
                mHardCache.put(imageRawUrl, bitmap);
            }
        }
    }

    /**
     * An empty URL calls onError at once on the calling thread with a null url, not through the
     * handler; otherwise each call starts its own thread.
     */
    public void loadImage(final String dirName, final String mImageUrl,
                          final OnImageLoadListener mListener) {
        if (TextUtils.isEmpty(mImageUrl)) {
            mListener.onError(null, dirName);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // An if rather than a loop: after one wake-up or an interrupt the thread
                        // checks mAllowLoad again below, and a request still locked out is dropped
                        // with neither onImageLoad nor onError.
                        if (!mAllowLoad) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mAllowLoad) {
                        loadSyncImage(mImageUrl, dirName, mListener);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the loader thread and posts every outcome to the handler thread. The three-argument
     * loadImageFromUrl swallows its own exceptions and returns null, so a failed load arrives as
     * onImageLoad with a null bitmap.
     */
    protected void loadSyncImage(final String mImageUrl, final String dirName, final OnImageLoadListener mListener) {
        final Bitmap bm = getBitmapFromCache(mImageUrl, dirName);
        if (bm == null) {
            try {
                final Bitmap d = loadImageFromUrl(mContext, mImageUrl, dirName);
                if (d != null) {
                    addImage2Cache(mImageUrl, d);
                }
                // mAllowLoad is read when the task runs, not when it is posted, so a lock in
                // between drops the callback; onError below is posted without this check.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            mListener.onImageLoad(mImageUrl, d, dirName);
                        }
                    }

                });
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(mImageUrl, dirName);

                    }
                });

                e.printStackTrace();
            }

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        mListener.onImageLoad(mImageUrl, bm, dirName);
                    }
                }

            });
        }
    }

    /**
     * Same flow as the three-argument loadSyncImage but decodes with size, and because that loader
     * wraps failures in IOException, errors here reach onError.
     */
    protected void loadSyncImage(final String mImageUrl, final String dirName,final int size, final OnImageLoadListener mListener) {
        final Bitmap bm = getBitmapFromCache(mImageUrl, dirName);
        if (bm == null) {
            try {
                final Bitmap d = loadImageFromUrl(mContext, mImageUrl, dirName,size);
                if (d != null) {
                    addImage2Cache(mImageUrl, d);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            mListener.onImageLoad(mImageUrl, d, dirName);
                        }
                    }

                });
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(mImageUrl, dirName);

                    }
                });

                e.printStackTrace();
            }

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        mListener.onImageLoad(mImageUrl, bm, dirName);
                    }
                }

            });
        }
    }

    /**
     * Tries actionUrl itself, then FileUtils.getFileName(actionUrl) under dirName, then
     * FileUtils.toFileName(actionUrl) under dirName, decoding the first that FileUtils.isExist
     * reports with size 0; if none exists it calls downLoadFile and decodes the toFileName name.
     * When SDCardState is false, or anything throws, the result is null.
     */
    protected Bitmap loadImageFromUrl(Context context, String actionUrl, String dirName) throws IOException {
        Bitmap bitmap = null;
        try {
            if (FileUtils.SDCardState()) {
                if (FileUtils.isExist(actionUrl)) {
                    bitmap = ImageUtil.getImageBitmap(context, dirName, actionUrl, 0);
                } else {
                    String fileName = FileUtils.getFileName(actionUrl);
                    if (FileUtils.isExist(dirName, fileName)) {
                        bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, 0);
                    } else {
                        fileName = FileUtils.toFileName(actionUrl);
                        if (FileUtils.isExist(dirName, fileName)) {
                            bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, 0);
                        } else {// 线程下载图片
                            FileUtils.downLoadFile(context, actionUrl, dirName);
                            bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Same search order as the three-argument version, but it decodes with size instead of 0, and
     * a step that throws ends in IOException, so the caller reports onError.
     */
    protected Bitmap loadImageFromUrl(Context context, String actionUrl, String dirName, int size) throws IOException {
        Bitmap bitmap = null;
        try {
            if (FileUtils.SDCardState()) {
                if (FileUtils.isExist(actionUrl)) {
                    bitmap = ImageUtil.getImageBitmap(context, dirName, actionUrl, size);
                } else {
                    String fileName = FileUtils.getFileName(actionUrl);
                    if (FileUtils.isExist(dirName, fileName)) {
                        bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, size);
                    } else {
                        fileName = FileUtils.toFileName(actionUrl);
                        if (FileUtils.isExist(dirName, fileName)) {
                            bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, size);
                        } else {// 线程下载图片
                            FileUtils.downLoadFile(context, actionUrl, dirName);
                            bitmap = ImageUtil.getImageBitmap(context, dirName, fileName, size );
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves as one checked type that keeps the original exception as its
            // cause.
            throw new IOException(e);
        }
        return bitmap;
    }


	public interface OnImageLoadListener {

		public void onImageLoad(String url, Bitmap bitmap, String dirName);

		public void onError(String url, String dirName);

	}

}
