/*
 * Declares no methods, so implementing it imposes no obligations.
 */
package com.dallanex.huafubao.net;

public interface PayResponseListener {

}
