/*
 * Sends one encrypted POST request on its own thread and reports the result to a ResponseHandler.
 * run may first sleep, then picks the endpoint from the request type and encrypts the plain-text
 * request data with CipherUtil. It posts the ciphertext and, on HTTP 200, reads the whole body and
 * decrypts it. The handler is told the result through onResponse: code 200 with the decrypted
 * text, or 201 with an error message.
 */
package com.dallanex.huafubao.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PayRequestThread extends Thread {
    private HttpConnection connection;
    private byte[] requestBody;
    private int requestType;
    private ResponseHandler handler;
    private String requestData;

    /**
     * Stays null if the constructor cannot create the CipherUtil; run then fails at the encryption
     * step, and the generic catch reports the unknown-error message.
     */
    private CipherUtil cipher = null;

    //请求中使用，延迟开始时间，默认为0秒，不需要延迟直接发送请求。
    public int delaySeconds = 0;

    /**
     * 构造函数，明文请求参数
     * 
     * @param requestData
     */
    public PayRequestThread(ResponseHandler handler, int requestType,
            String requestData) {
        this.requestType = requestType;
        this.handler = handler;
        this.requestData = requestData;

        try {
            cipher = new CipherUtil();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private static HttpConnection openConnection(String url) throws IOException {
        System.out.println("url :" + url);
        return (HttpConnection) Connector.open(url, Connector.READ_WRITE);
    }

    /**
     * 关闭所有IO、网络连接
     * 
     * @param is
     * @param os
     * @param connection
     */
    private static void closeQuietly(HttpConnection connection,
            InputStream is, OutputStream os) {
        if (os != null)
            try {
                os.close();
            } catch (IOException ioe) {}
        if (is != null)
            try {
                is.close();
            } catch (IOException ioe) {}
        if (connection != null)
            try {
                connection.close();
            } catch (IOException ioe) {}
    }

    public final void run() {
        connection = null;

        // Read once at the start of run, so it has to be set before start(); an interrupted sleep
        // is only logged, and the request is still sent.
        if (delaySeconds != 0) {
            try {
                //延迟delaySeconds*1000/1000秒后再发送请求
                Thread.sleep(delaySeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            String szUrl;
            // Only type 1 (place order) and type 2 (query order) have an endpoint. Any other type
            // is answered with 201 before anything is encrypted or sent, and finally still runs,
            // with nothing to close.
            switch (requestType) {//根据请求类型不同使用不同的URL
            
                case 1: //准备发起支付交易
                    szUrl = "https://api.example/hfwebbusi/pay/wxOrder.do";
                    connection = openConnection(szUrl);
                    break;
                case 2: //查询订单
                    szUrl = "https://api.example/hfwebbusi/pay/wxQueryOrder.do";
                    connection = openConnection(szUrl);
                    break;
              
                default://请求类型不正确
                    handler.onResponse(requestType,
                            201, "请求类型不正确。");
                    return;
            }

            // The body is the DES ciphertext of the UTF-8 request text, so the Content-Length
            // below is the padded length; for example, 10 bytes of text become 16.
            requestBody = cipher.encrypt(requestData.getBytes("UTF-8"));

            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            connection.setRequestProperty("Content-Length",
                    Integer.toString(requestBody.length));
            connection.setRequestProperty("Charset", "UTF-8");
            os = connection.openOutputStream();
            os.write(requestBody);
            os.flush();
            // The output stream is closed here, before the response code is read; finally closes
            // it again through closeQuietly, which ignores any IOException.
            os.close();

            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                is = connection.openInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop. The whole body is
                // buffered first because doFinal needs the complete padded ciphertext.
                int len = is.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = is.read(buffer);
                }

                byte[] temp = baos.toByteArray();
                temp = cipher.decrypt(temp);
                String respData = new String(temp, "UTF-8");
                // An empty body decrypts to an empty array and so to an empty string, which is
                // reported as "9" instead.
                if ("".equals(respData))
                    respData = "9";
                handler.onResponse(requestType, 200,
                        respData);
                is.close();
            } else {
                handler.onResponse(requestType,
                        201, "服务器错误,请使用cmnet接入点!");
            }
        } catch (java.lang.SecurityException se) {
            // Raised when the platform does not permit the network connection; it is caught before
            // the broader IOException and Exception handlers.
            handler.onResponse(requestType, 201,
                    "您没有同意网络连接,请使用cmnet接入点!");
        } catch (IOException ioe) {
            handler.onResponse(requestType, 201,
                    "网络连接错误,请使用cmnet接入点!");
        } catch (Exception e) {
            handler.onResponse(requestType, 201,
                    "未知错误,请使用cmnet接入点!");
        } finally {
            // Runs on every path, closing the output stream, the input stream and then the
            // connection, and skipping any that are null.
            closeQuietly(connection, is, os);
        }
    }
}
