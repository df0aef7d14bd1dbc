/*
 * Callback that receives an image's local path, its remote URL and an id.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

public interface ImageLoadCallback {
	public boolean onResult(String localPath, String remoteUrl, int id);
}
