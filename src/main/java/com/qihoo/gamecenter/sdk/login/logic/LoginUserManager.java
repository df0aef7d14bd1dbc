/*
 * Keeps the recent-login user list, merging users saved on the device with an initial name list
 * passed in by the caller. Each list is ordered oldest first and newest last, and is capped at
 * MAX_USERS (10). localList holds name and password pairs, loaded from and written back to
 * PluginPrefs as two "|"-joined strings. mergedList is rebuilt by the constructor from localList
 * plus initial names given the "auto" password, and lives only in memory. addUser and removeUser
 * update both lists and persist localList, while readers go through mergedList.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LoginUserManager {
	private static final String LOG_TAG = "Plug.UserManager";
	private static final int MAX_USERS = 10;

	private Context context;

	/**
	 * Holds a copy of the constructor's list, never trimmed, and is read only by isInitialUser.
	 */
	private LinkedList<String> initialUsers = new LinkedList<String>();
	/**
	 * Holds names taken from the initial list plus names added by addUser, newest last.
	 */
	private LinkedList<String> loginUsers = new LinkedList<String>();

	private LinkedList<UserEntry> localList = new LinkedList<UserEntry>();
	private LinkedList<UserEntry> mergedList = new LinkedList<UserEntry>();

	/**
	 * The password is a saved value, "none" when nothing is saved, or "auto" for initial-list
	 * users.
	 */
	public static class UserEntry {
		private String username;
		private String password;

		public UserEntry(String name, String pass) {
			username = name;
			password = pass;
		}

		public String getPassword() {
			return password;
		}

		public String getUsername() {
			return username;
		}

		public boolean isPasswordSaved() {
			return !TextUtils.isEmpty(password) && !password.equals(LoginParams.TYPE_NONE);
		}

		public boolean isMd5Password() {
			// Requires a 32-character password other than "none" or "auto"; a null or empty
			// password gives false.
			return !TextUtils.isEmpty(password) && !password.equals(LoginParams.TYPE_NONE) && !password.equals(LoginParams.TYPE_AUTO) && (32 == password.length()) ;
		}
	}

	public LoginUserManager(Context c, LinkedList<String> initUser) {
		context = c;

		if (initUser != null) {
			initialUsers.addAll(initUser);
		}

		// reloadUsers gets the raw initUser rather than the initialUsers copy, and handles null
		// itself.
		reloadUsers(initUser);
	}

	private void loadLocalList() {
		localList.clear();

		String userNames = PluginPrefs.getMemoryUsername(context);
		String pwds = PluginPrefs.getMemoryPassword(context);

		if(TextUtils.isEmpty(userNames) ||TextUtils.isEmpty(pwds)) {
			return;
		}
		SdkLog.logDebug("USER_LIST", "读取本地用户(最近在后):", userNames);

		// Names and passwords are paired by index, so item i of the name string goes with item i
		// of the password string.
		String[] users = userNames.split("\\|");
		String[] passwords = pwds.split("\\|");
		if (users == null || passwords == null) {
			return;
		}

		// Surplus items in the longer string are ignored, and only the newest 10 pairs are loaded.
		// For example, 12 names and 11 passwords give count 11 and start 1, loading indices 1 to
		// 10.
		int count = Math.min(users.length, passwords.length);
		int start = 0;

		if (count > MAX_USERS){
			start = count - MAX_USERS;
		}
		for (int i=start; i<count; ++i) {
			addEntry(localList,users[i], passwords[i]);
		}
	}

	private void saveLocalList() {
		StringBuilder userNames = new StringBuilder();
		StringBuilder pwds = new StringBuilder();
		for (UserEntry entry : localList) {
			// The first item gets no leading "|", giving "a|b|c" with a password string in the
			// same order.
			userNames.append(userNames.length() == 0 ?  entry.getUsername() : "|" + entry.getUsername());
			pwds.append(pwds.length() == 0 ? entry.getPassword() : "|" + entry.getPassword());
		}
		SdkLog.logDebug("USER_LIST", "保存本地用户(最近在后):" + userNames.toString());

		PluginPrefs.saveMemoryUsername(context, userNames.toString());
		PluginPrefs.saveMemoryPassword(context, pwds.toString());
	}

	public void addUser(String username, String pwd) {
		// save normal username and password
		removeEntry(localList, username);
		addEntry(localList, username, pwd);

		int extra = localList.size() - MAX_USERS;
		if (extra > 0) {
			// This removes indices extra-1 down to 0, which are the oldest entries; going downward
			// keeps the lower indices valid. For example, 11 entries give extra 1 and remove index
			// 0.
			for (int i=extra-1; i>=0; --i) {
				localList.remove(i);
			}
		}

		for (String user : loginUsers) {
			if (user.equals(username)) {
				loginUsers.remove(user);
				break;
			}
		}
		loginUsers.add(username);

		// merge list
		removeEntry(mergedList, username);
		addEntry(mergedList, username, pwd);

		extra = mergedList.size() - MAX_USERS;
		if (extra > 0) {
			for (int i=extra-1; i>=0; --i) {
				mergedList.remove(i);
			}
		}

		// save user & password
		saveLocalList();
		logUserList("本地列表(最近在后)", localList);
		logUserList("合并列表(最近在后)", mergedList);
	}

	public UserEntry getLatestEntry() {
		UserEntry entry = null;
		int count = mergedList.size();
		// Scans from the newest end and skips null entries and empty names, whereas getLastEntry
		// returns the last element as it is.
		for (int i=count-1; i>=0; --i){
			entry = mergedList.get(i);
			if (entry != null && !TextUtils.isEmpty(entry.getUsername())) {
				return mergedList.get(i);
			}
		}

		return null;
	}

	/**
	 * 取出最近登录用户列表中的用户名，每个用户名作为一个元素
	 *
	 * @return 用户名列表
	 */
	public String[] getUsernames() {
		String[] usernames = null;

		int count = mergedList.size();
		if (count > 0) {
			List<String> names = new ArrayList<>();
			// The names are added in reverse, so the array starts with the newest user; when there
			// are no entries the result is null, not an empty array.
			for (int i = count -1; i >= 0; --i) {

				UserEntry entry = mergedList.get(i);
				if (entry != null)
					names.add(entry.getUsername());
			}
			int size = names.size();
			if(size > 0){
				usernames = new String[size];
				for(int i = 0; i< size; i++){
					usernames[i] = names.get(i);
				}
			}
		}


		return usernames;
	}

	/**
	 * Returns the live list, so a caller's changes appear here and are written out by the next
	 * save.
	 */
	public LinkedList<UserEntry> getLocalList() {
		return localList;
	}

	public boolean hasMergedEntries() {
		return mergedList.size() > 0;
	}

	public boolean shouldAutoLogin() {
		UserEntry entry = getLastEntry();
		if (entry != null) {
			// Initial-list users accept any saved password except "none", including the "auto"
			// placeholder; other users need a 32-character password.
			if (isInitialUser(entry.getUsername())) {
				return entry.isPasswordSaved();
			} else {
				return entry.isMd5Password();
			}
		}

		return false;
	}

	public boolean isLatestPasswordValid() {
		UserEntry entry = getLastEntry();
		if (entry != null) {
			return entry.isMd5Password();
		} else {
			return false;
		}
	}

	public UserEntry getEntryByName(String username) {
		int count = mergedList.size();
		// Scans from the oldest end and returns the first match, whereas findPassword scans from
		// the newest end.
		for (int i=0; i<count; ++i) {
			UserEntry entry = mergedList.get(i);
			if (entry != null && entry.getUsername().equals(username)) {
				return entry;
			}
		}
		return null;
	}

	public boolean isInitialUser(String username) {
		int size = initialUsers.size();
		for (int i=size-1; i>=0; --i) {
			if (initialUsers.get(i).equals(username)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes at most one entry, the newest with that name; remove is given the found object
	 * itself.
	 */
	private static boolean removeEntry(LinkedList<UserEntry> entryList, String username) {
		int count = entryList.size();
		for (int i=count-1; i>=0; --i) {
			UserEntry entry = entryList.get(i);
			if (entry.getUsername().equals(username)) {
				return entryList.remove(entry);
			}
		}

		return false;
	}

	private static boolean containsEntry(LinkedList<UserEntry> entryList, String username) {
		int count = entryList.size();
		for (int i=count-1; i>=0; --i) {
			UserEntry entry = entryList.get(i);
			if (entry.getUsername().equals(username)) {
				return true;
			}
		}
		return false;
	}

	public void removeUser(boolean isLogin, String username) {
		if (isLogin) {
			loginUsers.remove(username);
		}

		removeEntry(mergedList, username);
		// The preference strings are rewritten only when the user was actually in localList.
		if (removeEntry(localList, username)) {
			saveLocalList();
			SdkLog.logDebug(LOG_TAG, "delete username = " + username);

		}
		logUserList("本地列表(最近在后)", localList);
		logUserList("合并列表(最近在后)", mergedList);
	}

	public UserEntry getLastEntry() {
		if (mergedList.size() > 0) {
			return mergedList.getLast();
		} else {
			return null;
		}
	}

	public String getPasswordByName(String username) {
		return findPassword(mergedList, username);
	}

	private void reloadUsers(LinkedList<String> initUser) {
		loadLocalList();
		loginUsers.clear();
		mergedList.clear();

		int localNum = localList.size();
		// With no saved users, the newest 10 initial names become the merged list. For example, 15
		// names give pos 5, so indices 5 to 14 are added.
		if (localNum <= 0 && initUser != null){
			//本地没有用户列表;本次登陆使用传来的列表;
			int size = initUser.size();
			if (size > 0) {
				int pos = initUser.size() - MAX_USERS;
				if (pos < 0) {
					pos = 0;
				}

				for (int i = pos; i < size; i++) {
					String name = initUser.get(i);
					loginUsers.add(name);
					addEntry(mergedList, name, LoginParams.TYPE_AUTO);
				}
			}
		} else {
			//本地有用户列表 merge
			localNum = localList.size();
			// The number of free slots in the saved list decides how many initial names can join.
			int emptyNum = MAX_USERS - localNum;//本地空出的列表
			if (initUser != null && initUser.size() > 0 && emptyNum > 0) {
				//先解析有用户列表能合入本地列表的
				LinkedList<String> currentUser = new LinkedList<String>();
				//当前本地用户列表不为null,去掉本地已经存在的
				if (localNum > 0) {
					int size = initUser.size();
					for (int i = 0; i < size; i++) {
						String name = initUser.get(i);
						// Initial names that are already saved are dropped, so each such name
						// appears once, with its saved password.
						if (!containsEntry(localList, name)) {
							currentUser.add(name);
						}
					}
				}

				int size = currentUser.size();
				if (size > 0) {//目前有需要merge到本地列表的
					int pos = 0;//起始点
					// For example, 7 saved users leave emptyNum 3; with 5 new initial names, pos
					// is 2 and indices 2 to 4 are kept.
					if (size > emptyNum) {
						//本地剩余列表示容不下传进来的用户
						pos = size - emptyNum;//先取最新的
					}

					for (int i = pos; i < size; i++) {
						String name = currentUser.get(i);
						loginUsers.add(name);//添加进我们登录用户里面
						addEntry(mergedList, name, LoginParams.TYPE_AUTO);//自动登录的密码
					}
				}
			}

			localNum = localList.size();//不管怎样把本地的用户列表加进merge
			if(localNum > 0 && localNum <= MAX_USERS){
				// Saved users are appended after the initial names, so they rank as newer; both
				// lists hold the same UserEntry objects.
				mergedList.addAll(localList);
			}
		}

		logUserList("本地列表(最近在后)", localList);
		logUserList("组合列表(最近在后)", mergedList);
	}

	private String readUserStore(Context context) {
		return PluginPrefs.getCurrentUser(context);
	}

	private static String findPassword(LinkedList<UserEntry> entryList, String username) {
		int count  = entryList.size();
		for (int i=count-1; i>=0; --i) {
			UserEntry entry  = entryList.get(i);
			if (entry.getUsername().equals(username)) {
				return entry.getPassword();
			}
		}
		return null;
	}

	private static boolean addEntry(LinkedList<UserEntry> entryList, String username, String pwd) {
		return entryList.add(new UserEntry(username, pwd));
	}

	private static void logUserList(String loger, LinkedList<UserEntry> list) {
		// Nothing is built unless logging is on. Names are joined with "|", and the first name is
		// prefixed by a space instead.
		if (QhSdkToggle.getInstance().isLog()) {
			if (list != null) {
				SdkLog.logDebug("USER_LIST", loger + " list size=" + list.size());
				if (list.size() > 0) {
					String user = "";
					for (UserEntry entry : list) {
						String s = "|";
						if (list.getFirst().equals(entry)) {
							s = " ";
						}
						user += s + entry.getUsername();
					}
					SdkLog.logDebug("USER_LIST", loger + user);
				}
			} else {
				SdkLog.logDebug("USER_LIST", loger + " list==null");
			}
		}
	}
}
