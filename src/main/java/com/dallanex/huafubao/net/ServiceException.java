/*
 * Checked exception carrying a message; the Throwable constructor keeps only the cause's message.
 */
package com.dallanex.huafubao.net;

public final class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable throwable) {
        super(throwable.getMessage());
    }

}
