/*
 * Records a verified download in the manager's config. isOldSo picks the old or new slot, the path
 * is resolved from the file name and the expected MD5 is stored, then the config is saved and
 * reloaded from disk.
 */
package com.lanbevan.diffupdate;

import com.lanbevan.utils.PathHelper;

class PatchResultRunnable implements Runnable {
	final DownloadCallback callback;
	final String newMd5;

	PatchResultRunnable(DownloadCallback callback, String newMd5) {
		this.callback = callback;
		this.newMd5 = newMd5;
	}
	
	@Override
	public void run() {
		if(callback.isOldSo) {
			callback.manager.config.oldSoFile = PathHelper.resolvePath(newMd5);
			callback.manager.config.oldSoMd5 = callback.expectedMd5;
		} else {
			callback.manager.config.newSoFile = PathHelper.resolvePath(newMd5);
			callback.manager.config.newSoMd5 = callback.expectedMd5;
		}
		callback.manager.config.save();
		callback.manager.config.load();
	}
}
