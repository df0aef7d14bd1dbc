/*
 * Pay bootstrap that does no work: init ignores its context and createDispatcher returns null.
 */
package com.qihoo.gamecenter.sdk.social.bootstrap;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.IDispatcher;

public class EmptyPayDispatcher {
	
	public static void init(Context context){
		
	}

	public static IDispatcher createDispatcher() {
		return null;
	}
}
