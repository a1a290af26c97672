// Stand-in for the Huafubao billing SDK: it answers unpaid.
package com.dallanex.huafubao;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the Huafubao billing SDK. It shows no screen and opens no connection: every
 * request answers unpaid (onResult 101) at once.
 */
public class Huafubao {
	private ResultListener listener;

	public Huafubao(Display display, ResultListener listener) {
		this.listener = listener;
	}

	public void setRequest(Hashtable request) {
		listener.onResult(101, "付费失败");
	}
}
