// Stand-in for the Huafubao billing SDK's result callback.
package com.dallanex.huafubao;

/**
 * Stand-in for the result callback of the Huafubao billing SDK: code 100 = paid, any other code
 * (101) = failed.
 */
public interface ResultListener {
	void onResult(int code, String msg);
}
