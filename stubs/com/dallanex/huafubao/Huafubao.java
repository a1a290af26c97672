// Stand-in for the Huafubao billing SDK: it answers unpaid.
package com.dallanex.huafubao;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the Huafubao billing SDK. It shows no screen and opens no connection: every
 * request answers unpaid (onResult 101) on the display's event thread, as the real SDK answers
 * from its own screen, so the answer and the screen it restores come before any later key.
 */
public class Huafubao {
	private Display display;
	private ResultListener listener;

	public Huafubao(Display display, ResultListener listener) {
		this.display = display;
		this.listener = listener;
	}

	public void setRequest(Hashtable request) {
		display.callSerially(new Runnable() {
			public void run() {
				listener.onResult(101, "付费失败");
			}
		});
	}
}
