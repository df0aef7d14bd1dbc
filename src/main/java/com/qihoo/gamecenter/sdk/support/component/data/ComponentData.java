/*
 * Holds one public, mutable string value, which stays null after the no-argument constructor.
 */
package com.qihoo.gamecenter.sdk.support.component.data;

public class ComponentData {

	public String value;

	public ComponentData() {
	}

	public ComponentData(String value) {
		this.value = value;
	}

}
