/*
 * Runs a purchase through one Browser screen and reports the outcome to the caller's PayListener.
 * The usecoin and useldys app properties, read once at construction, decide whether pay() first
 * shows a choice screen or goes straight to the SMS service. Browser callbacks arrive in compBack
 * and are routed by the current state, either to the choice handling or to the active service.
 * That service reports back through chargeResult. Painting and input are dropped in state_none.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PayCenter implements PayListener, BrowserListener {
    private String chargeCode;
    private BButton coinButton;
    private BButton ldysButton;
    private String payInfo;
    private BLabel payInfoLabel;
    private int price;
    private BButton smsButton;//短信
    private byte state;
    private String subChargeCode;
    private PayListener theListener;
    private final byte state_none = 0;
    private final byte state_choose = 1;
    private final byte state_smsPay = 2;
    private final byte state_coinPay = 3;
    private final byte state_ldysPay = 4;
    private boolean useCoin;
    private boolean useLdys;
    /**
     * Holds the browser focus saved when a choice is made. It is restored once, the next time the
     * choice screen is built, and is -1 when nothing is pending.
     */
    private int focusIndex;
    private Browser browser;
    private SmsService smsService;
    private CoinService coinService;
    private LdysService ldysService;

    public PayCenter(MIDlet midlet, int width, int height) {
        this.useCoin = false;
        this.useLdys = false;
        String usecoinStr = midlet.getAppProperty("usecoin");
        if (usecoinStr != null) {
            this.useCoin = Tools.str2boolean(usecoinStr);
        }
        String useldysStr = midlet.getAppProperty("useldys");
        if (useldysStr != null) {
            this.useLdys = Tools.str2boolean(useldysStr);
        }
        this.focusIndex = -1;
        this.browser = new Browser(midlet, width, height);
        this.browser.setBrowserListener(this);
        this.browser.setShowTitle(true);
        this.smsService = new SmsService(this.browser);
        this.coinService = new CoinService(this.browser);
        this.ldysService = new LdysService(this.browser);
        setState(this.state_none);
    }

    public void paint(Graphics g) {
        if (this.state != this.state_none) {
            this.browser.paint(g);
        }
    }

    public void keyPressed(int gameAction) {
        if (this.state != this.state_none) {
            this.browser.keyPressed(gameAction);
        }
    }

    public void pointerPressed(int x, int y) {
        if (this.state != this.state_none) {
            this.browser.pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (this.state != this.state_none) {
            this.browser.pointerDragged(x, y);
        }
    }

    /**
     * Clears the browser each time, so each choice screen gets new button objects. compBack
     * compares against the fields, which hold the latest ones. Only one SMS-style button is built:
     * the LDYS one when useldys is set, otherwise the plain SMS one.
     */
    private void setState(byte state) {
        this.state = state;
        this.browser.clear();
        StringBuffer sb = new StringBuffer();
        if (state == this.state_choose) {
            sb.append(this.payInfo + "\n ");
            this.payInfoLabel = new BLabel(sb.toString(), "\n");
            this.browser.add(this.payInfoLabel);
            if (this.useLdys) {
                this.ldysButton = new BButton("短信购买");
                this.browser.add(this.ldysButton);
            } else {
                this.smsButton = new BButton("短信购买");
                this.browser.add(this.smsButton);
            }
            if (this.useCoin) {
                this.coinButton = new BButton("逍遥币购买");
                this.browser.add(this.coinButton);
            }
            if (this.focusIndex >= 0) {
                this.browser.setFocusComp(this.focusIndex);
                this.focusIndex = -1;
            }
        }
        this.browser.setOkReturnStr("确认", "返回");
    }

    public void pay(int price, String chargeCode, String payInfo, PayListener listener) {
        pay(price, chargeCode, null, payInfo, listener);
    }

    /**
     * subChargeCode may be null, as the shorter overload passes. With neither option enabled, the
     * choice screen is skipped.
     */
    public void pay(int price, String chargeCode, String subChargeCode, String payInfo, PayListener listener) {
        this.price = price;
        this.chargeCode = chargeCode;
        this.subChargeCode = subChargeCode;
        this.payInfo = payInfo;
        this.theListener = listener;
        System.out.println("useCoin=" + this.useCoin);
        System.out.println("useLdys=" + this.useLdys);
        if (this.useCoin||this.useLdys) {
        	setState(this.state_choose);
        } else {
        	setState(this.state_smsPay);
            this.smsService.smsPay(price, chargeCode, subChargeCode, payInfo, this);
        }
    }

    /**
     * This overload passes the caller's listener straight to the SMS service. It leaves price, the
     * codes and theListener unchanged.
     */
    public void pay(String[] cmd, String[] phonenumber, String[] fixedSendInfo, String payInfo, String chargeCode, PayListener listener) {
        setState(this.state_smsPay);
        this.smsService.smsPay(cmd, phonenumber, fixedSendInfo, payInfo, chargeCode, listener);
    }

    /**
     * info is ignored. A result of 0 maps to success code 0 and any other value to failure code 1.
     * The screen is reset to none before the listener is called.
     */
    public void chargeResult(int result, String info) {
        if (result == 0) {
            setState(this.state_none);
            this.theListener.chargeResult(0, "购买成功");
            return;
        }
        setState(this.state_none);
        this.theListener.chargeResult(1, "购买失败");
    }

    public void saveBuyInfo(String info) {
        this.theListener.saveBuyInfo(info);
    }

    public void compBack(BComponent comp) {
        if (this.state == this.state_choose) {
            // Read before setState clears the browser.
            this.focusIndex = this.browser.getFocusIndex();
		if (comp.equals(this.smsButton)) {
			setState(this.state_smsPay);
			this.smsService.smsPay(this.price, this.chargeCode, this.subChargeCode, this.payInfo, this);
		} else if (comp.equals(this.coinButton)) {
			setState(this.state_coinPay);
			this.coinService.coinPay(this.price, this.chargeCode,this.subChargeCode, this.payInfo, this);
		} else if (comp.equals(this.ldysButton)) {
			setState(this.state_ldysPay);
			this.ldysService.smsPay(this.price, this.chargeCode,this.subChargeCode, this.payInfo, this);
		} else if (comp.equals(this.browser.getReturnSoft())) {
			setState(this.state_none);
			this.theListener.chargeResult(1, "购买失败");
		}
        } else if (this.state == this.state_smsPay) {
            this.smsService.compBack(comp);
        } else if (this.state == this.state_coinPay) {
            this.coinService.compBack(comp);
        } else if (this.state == this.state_ldysPay) {
        	this.ldysService.compBack(comp);
        }
    }

    public void setShowMoonicUrl(boolean showMoonicUrl) {
        this.browser.setShowMoonicUrl(showMoonicUrl);
    }

    public void setSwapSoftButton(boolean swapSoftButton) {
        this.browser.setSwapSoftButton(swapSoftButton);
    }
}
