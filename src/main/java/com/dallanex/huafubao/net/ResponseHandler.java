package com.dallanex.huafubao.net;

/**
 * Receives the outcome of a PayRequestThread: status 200 with the decrypted reply text, or 201
 * with an error text.
 */
public interface ResponseHandler {
	/**
	 * requestType lets one handler tell apart replies to different requests.
	 */
	void onResponse(int requestType, int status, String data);
}
