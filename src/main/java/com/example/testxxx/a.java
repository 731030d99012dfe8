/*
 * Application subclass keeping one public mutable string, initially "a", with a getter and setter.
 */
package com.example.testxxx;

import android.app.Application;

public class a extends Application {
	public String txtA = "a";

	public String getA() {
		return this.txtA;
	}

	public void setA(String value) {
		this.txtA = value;
	}

}
