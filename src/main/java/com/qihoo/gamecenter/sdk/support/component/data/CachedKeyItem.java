/*
 * Gives subclasses a key string that is built once by passing their own key source to
 * StringUtils.md5, caches it, and carries an optional bitmap icon alongside.
 */
package com.qihoo.gamecenter.sdk.support.component.data;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

public abstract class CachedKeyItem {

	private String cachedKey;

	public Bitmap icon;

	public String getKey() {
		// A null or empty cached value counts as not yet computed, so if md5 yields null or an
		// empty string the source is hashed again on the next call.
		if (cachedKey == null || cachedKey.equals("")) {
			cachedKey = StringUtils.md5(computeKeySource());
		}
		return cachedKey;
	}

	public abstract String computeKeySource();

}
