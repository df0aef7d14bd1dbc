/*
 * Holds the paths and MD5s of an old and a new package and persists them as one JSON object in a
 * file under the storage base directory. save() writes all four fields, and load() reads them
 * back.
 */
package com.lanbevan.diffupdate;

import android.text.TextUtils;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.StorageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象持有当前和上一个 SO 包的信息，包括本地路径、MD5。
 *
 */
public class SoUpdateConfig {

	public String oldSoFile;
	public String newSoFile;
	
	public String oldSoMd5;
	public String newSoMd5;
	
	public String configPath = StorageUtils.getBaseDir() + "/update.qh";
	
	void save() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("oldSoFile", oldSoFile);
			jsonObject.put("newSoFile", newSoFile);
			jsonObject.put("oldSoMd5", oldSoMd5);
			jsonObject.put("newSoMd5", newSoMd5);
			FileUtils.writeFile(new File(configPath), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取配置文件到内存
	 */
	void load() {
		String json = FileUtils.readFile(new File(configPath));
		// An empty or missing file leaves the fields unchanged; once the JSON is parsed, any key
		// absent from it becomes an empty string, not null.
		if(!TextUtils.isEmpty(json)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				oldSoFile = jsonObject.optString("oldSoFile");
				newSoFile = jsonObject.optString("newSoFile");
				oldSoMd5 = jsonObject.optString("oldSoMd5");
				newSoMd5 = jsonObject.optString("newSoMd5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
