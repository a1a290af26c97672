/*
 * Charges a payment in two steps. smsPay stores the price and codes and enters STATE_NET, which
 * shows a waiting label and asks the server for an order number. MyNetPay.callBack turns a good
 * reply into a Huafubao request through hfbPay, and any other reply into STATE_NET_FAIL. onResult
 * moves to the success or failure screen, and compBack reports code 0 or 1 to the listener when
 * the return soft key is pressed. Each setState rebuilds the browser screen, and the fields set in
 * smsPay are read by later steps.
 */
import com.dallanex.huafubao.Huafubao;
import com.dallanex.huafubao.ResultListener;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 联网获取订单号后调用话付宝计费
 *
 */
public class LdysService implements ResultListener {
    private static final byte STATE_NONE = 0;
    private static final byte STATE_NET = 1;
    private static final byte STATE_NET_FAIL = 2;
    private static final byte STATE_PAY = 3;
    private static final byte STATE_PAY_SUCCESS = 4;
    private static final byte STATE_PAY_FAIL = 5;
    Displayable preCanvas;
    int price;
    private String cid;
    private String sid;
    private String gid;
    private String pid;
    private String chargeCode;
    private String subChargeCode;
    private String payInfo;
    private byte state;
    private PayListener theListener;
    private Browser browser;
    MyNetPay myNetPay;

    public LdysService(Browser browser) {
        this.browser = browser;

        // cid, gid and pid fall back to fixed values when the property is missing or empty; sid
        // gets no fallback and is sent as read.
        cid = browser.getMIDlet().getAppProperty("cid");
        sid = browser.getMIDlet().getAppProperty("sid");
        gid = browser.getMIDlet().getAppProperty("gid");
        pid = browser.getMIDlet().getAppProperty("pid");

        if (cid == null || cid.equals("")) {
            cid = "18";
        }
        if (gid == null || gid.equals("")) {
            gid = "100";
        }
        if (pid == null || pid.equals("")) {
            pid = "01";
        }
    }

    public void smsPay(int price, String chargeCode, String subChargeCode,
                       String payInfo, PayListener theListener) {
        this.price = price;
        this.chargeCode = chargeCode;
        // A null sub code is sent as "00".
        if (subChargeCode != null) {
            this.subChargeCode = subChargeCode;
        } else {
            this.subChargeCode = "00";
        }
        this.payInfo = payInfo;
        this.theListener = theListener;
        setState(STATE_NET);
    }

    /**
     * 设置当前的状态
     *
     * @param state
     */
    private void setState(byte state) {
        // Clearing first means each state draws only its own label and soft keys.
        this.state = state;
        browser.clear();
        if (state == STATE_NET) {
            browser.setOkReturnStr("", "返回");
            BLabel infoLabel = new BLabel("联网获取付费信息中，请稍候", "\n");
            browser.add(infoLabel);

            // A new request object is made on each entry into STATE_NET, so pressing return after
            // a failure and calling smsPay again starts a fresh request.
            myNetPay = new MyNetPay();
            myNetPay.getLDYSOrderNo(price, gid, cid, pid, chargeCode,
                    subChargeCode, sid);
        } else if (state == STATE_NET_FAIL) {
            browser.setOkReturnStr("", "返回");
            BLabel infoLabel = new BLabel("联网获取付费信息失败，请确定你的联网设置是否正确，按返回重试。",
                    "\n");
            browser.add(infoLabel);

        } else if (state == STATE_PAY_SUCCESS) {
            browser.setOkReturnStr("", "返回");
            BLabel infoLabel = new BLabel("恭喜你付费成功！按返回继续游戏。", "\n");
            browser.add(infoLabel);

        } else if (state == STATE_PAY_FAIL) {
            browser.setOkReturnStr("", "返回");
            BLabel infoLabel = new BLabel("付费失败，可按返回重试。", "\n");
            browser.add(infoLabel);
        }
    }

    private void hfbPay(String orderNo, String date) {
        // Saved so onResult can go back to this screen after the Huafubao screens.
        preCanvas = Display.getDisplay(browser.getMIDlet()).getCurrent();
        Huafubao hfb = new Huafubao(Display.getDisplay(browser.getMIDlet()),
                this);
        Hashtable hTable = new Hashtable();
        hTable.put("merId", "YOUR_MER_ID");

        // Both 200 and 2 map to the same goods and amount "200", and likewise 400 and 4; any other
        // price adds no goodsId or amount.
        if (price == 200 || price == 2) {
            hTable.put("goodsId", "020");
            hTable.put("amount", "200");
        } else if (price == 400 || price == 4) {
            hTable.put("goodsId", "040");
            hTable.put("amount", "400");
        }

        // The order id and date come from the server reply parsed in MyNetPay.callBack.
        hTable.put("orderId", orderNo);
        hTable.put("merDate", date);
        hTable.put("merPriv", "商户私有信息"); // 可选参数
        hTable.put("expand", "商户扩展信息"); // 可选参数

        // 设置数据

        hfb.setRequest(hTable);
    }

    /**
     * Only the return soft key reacts; in every state but payment success the listener receives
     * code 1.
     */
    public void compBack(BComponent comp) {
        if (state == STATE_NET) {
            if (comp.equals(browser.getReturnSoft())) {
                theListener.chargeResult(1, "购买失败");
            }
        } else if (state == STATE_NET_FAIL) {
            if (comp.equals(browser.getReturnSoft())) {
                theListener.chargeResult(1, "购买失败");
            }
        } else if (state == STATE_PAY_SUCCESS) {
            if (comp.equals(browser.getReturnSoft())) {
                theListener.chargeResult(0, "购买成功");
            }
        } else if (state == STATE_PAY_FAIL) {
            if (comp.equals(browser.getReturnSoft())) {
                theListener.chargeResult(1, "购买失败");
            }
        }
    }

    class MyNetPay extends NetPay {
        public void callBack(int act, int result, String strData) {
            // Only action 17 with result 0 continues to payment; any other action or result shows
            // the network failure screen.
            if (act == 17) {
                if (result == 0) { // 获取订单号成功，调用话付宝计费
                    String orderno = Tools.getStrProperty(strData, "orderno");
                    String date = Tools.getStrProperty(strData, "date");
                    hfbPay(orderno, date);
                } else {
                    setState(STATE_NET_FAIL);
                }
            } else {
                setState(STATE_NET_FAIL);
            }
        }
    }

    // 异步返回处理
    public void onResult(int code, String msg) {
        switch (code) {
            case 100:
                // 付费成功
                theListener.saveBuyInfo(chargeCode);
                setState(STATE_PAY_SUCCESS);
                break;
            case 101:
                setState(STATE_PAY_FAIL);
                break;
            default:
                setState(STATE_PAY_FAIL);
        }
        // preCanvas is null if onResult arrives without hfbPay having run, and the display is then
        // left unchanged.
        if (preCanvas != null) {
            Display.getDisplay(browser.getMIDlet()).setCurrent(preCanvas);
        }
    }
}
