/*
 * Caches decoded Bitmaps in one static map with a reference count per key, so repeated requests
 * for the same image share one Bitmap. getBitmap decodes from a file path, and getAssetsBitmap
 * decodes from a stream the caller supplies. Each successful call adds one reference.
 * recycleBitmap removes one and, when the count reaches zero, recycles and evicts the Bitmap.
 * Paths and asset names share the same map, so a path equal to an asset name hits the same entry.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

public class UIBackgroundBitmapManager {

	private static final String TAG = "UIBackgroundBitmapManager";
	
	private static class BitmapRef
	{
		public Bitmap bitmap = null;
		public int refCount = 0;
	}
	/**
	 * Keys are file paths or asset names. Entries start with refCount 1 and are removed once the
	 * count drops to 0 or below.
	 */
	private static HashMap<String, BitmapRef> cache = new HashMap<String, BitmapRef>(); 
	
	/**
	 * Only stored and returned here; none of the loading methods read it.
	 */
	private static String basePath = null;
	


	/**
	 * 根据文件路径获取bitmap
	 * @param path 文件路径
	 */
	public static Bitmap getBitmap(String path) {
		SdkLog.logDebug(TAG, "getBitmap Entry! file = ", path);
		
		if(TextUtils.isEmpty(path))
		{
			return null;
		}
		
		//先查找是否在缓存中
		Bitmap b = null;
		if(cache.containsKey(path))
		{
			BitmapRef bitmapRef = cache.get(path);
			if(null != bitmapRef)
			{
				b = bitmapRef.bitmap;
				// Each hit must be matched by one recycleBitmap call. Two getBitmap("a.png") calls
				// give refCount 2; the first recycle leaves 1 and the Bitmap alive, and the second
				// recycles it.
				++bitmapRef.refCount;
			}
		}
		
		//缓存中找不到则解码
		if(null == b && !TextUtils.isEmpty(path))
		{
			b = decodeFromFile(path, false);
			if(b != null)
			{
				BitmapRef bitmapRef = new BitmapRef();
				bitmapRef.bitmap = b;
				++bitmapRef.refCount;
				cache.put(path, bitmapRef);
			}
		}
		return b;
	}

	
	/**
	 * 回收缓存中的图片
	 */
	public static void recycleBitmap(String file)
	{
		SdkLog.logDebug(TAG, "recycleBitmap file = ", file);
	
		if(TextUtils.isEmpty(file))
		{
			return;
		}
		
		
		//对象计数减1，当计数小于等于0就回收
		if(cache.containsKey(file))
		{
			BitmapRef bitmapRef = cache.get(file);
			// The count is decremented before the test. A key not in the map is ignored, so calls
			// made after removal do nothing.
			if(null != bitmapRef && (--bitmapRef.refCount) <= 0)
			{
				Bitmap b = bitmapRef.bitmap;
				if(null != b)
				{
					if(!b.isRecycled())
					{
						bitmapRef.bitmap.recycle();
					}
					bitmapRef.bitmap = null;
				}
				cache.remove(file);
			}
		}
	}
	
	public static void setBasePath(String path)
	{
		basePath = path;
	}
	
	/**
	 * 获取图片
	 */
	public static Bitmap getAssetsBitmap(String name, InputStream is)
	{
		SdkLog.logDebug(TAG, "getAssetsBitmap entry! name = ", name);
		
		if(TextUtils.isEmpty(name) || null == is)
		{
			return null;
		}
		
		//先查找是否在缓存中
		Bitmap b = null;
		// On a cache hit the stream is not read at all, and closing it is left to the caller
		// either way.
		if(cache.containsKey(name))
		{
			BitmapRef bitmapRef = cache.get(name);
			if(null != bitmapRef)
			{
				b = bitmapRef.bitmap;
				++bitmapRef.refCount;
			}
		}
		
		//缓存中找不到则解码
		if(null == b)
		{
			b = decodeFromStream(is);
			if(null != b)
			{
				BitmapRef bitmapRef = new BitmapRef();
				bitmapRef.bitmap = b;
				++bitmapRef.refCount;
				cache.put(name, bitmapRef);
			}
		}
		
		return b;
	}
	
	/**
	 * 从输入流解码图片
	 */
	private static Bitmap decodeFromStream(InputStream is)
	{
		SdkLog.logDebug(TAG, "decodeFromStream entry!");
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        Bitmap b = null;
        try
        {
	        b = BitmapFactory.decodeStream(is, null, op);
        } catch (Throwable e) {
			SdkLog.logError(TAG, "decode from Stream error!", e);
			e.printStackTrace();
        }
        
        if(b == null)
        {
        	SdkLog.logDebug(TAG, "decode from stream failed");
        }
        
        return b;
	}

	
	/**
	 * 从文件里解码
	 */
	private static Bitmap decodeFromFile(String file, boolean doNotScale) {
		SdkLog.logDebug(TAG, "decodeFromFile Entry! path = ", file);
		
        Bitmap b = null;
        
		try {
			b = BitmapUtils.decodeFile(file, doNotScale);
		} catch (Throwable e) {
			SdkLog.logError(TAG, "getBitmap error", e);
		}
		
		
		if(b == null)
		{
			SdkLog.logDebug(TAG, "decode failed");
		}

		return b;
	}
	
	
	public static String getBasePath()
	{
		return basePath;
	}

	

}
