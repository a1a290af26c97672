/*
 * A full-screen account screen drives one Browser through four states: login, register, profile
 * view and profile edit. Each state change clears the Browser and rebuilds its components, and
 * compBack dispatches taps by comparing the tapped component against the fields set up for the
 * current state. Network actions go through connectService, which starts a LoginNetPay request.
 * When that request completes, its callBack stores the results in NetCenter and moves to the next
 * state. A repaint thread, started with start and ended with stop, keeps the Browser drawn until
 * exit hands the display back.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class UserZone extends Canvas
implements Runnable, BrowserListener {
    
    private Browser browser;
    /**
     * The screen that was current when this object was built; exit shows it again.
     */
    private Displayable displayable;
    
    /**
     * Keeps the repaint loop in run going and stops start from launching a second thread.
     */
    private boolean isRun;
    
    private final byte state_login = 0;
    private final byte state_register = 1;
    private final byte state_info = 2;
    private final byte state_updata = 3;
    
    /**
     * One of the four state_ constants; it chooses both the components setState builds and the
     * branch compBack takes.
     */
    private byte state;
    
    private BTextField usernameTextField;
    private BTextField passwordTextField;
    private BTextField nicknameTextField;
    private BTextField phoneTextField;
    private BLabel usernameLabel;
    private BLabel passwordLabel;
    private BLabel nicknameLabel;
    private BLabel phoneLabel;
    private BLabel regInfoLabel;
    private BLabel urlLabel;
    private BButton loginButton;
    private BButton toRegButton;
    private BButton regButton;
    private BButton toUpdButton;
    private BButton toLogButton;
    private BButton updButton;
    private BButton urlButton;
    
    private CommonBackListener theListener;
    
    /**
     * Credentials sent by the next login request; callBack also stores them in NetCenter when the
     * login succeeds.
     */
    private String username;
    private String password;
    
    
    public UserZone(MIDlet midlet, int width, int height) {
        this.setFullScreenMode(true);
        browser = new Browser(midlet, width, height);
        browser.setBrowserListener(this);
        
        // Read before this canvas is shown, so it still refers to the caller's screen.
        displayable = Display.getDisplay(midlet).getCurrent();
        
        // When a session is already stored, the profile view appears at once, and a login with the
        // stored credentials refreshes the nickname and phone number.
        if (NetCenter.checkLogin()) {
            setState(state_info);
            
            // Index 0 holds the username, 1 the password, 2 the nickname and 3 the phone number,
            // matching the argument order of NetCenter.setUserInfo in callBack.
            String[] userInfo = NetCenter.getUserInfo();
            username = userInfo[0];
            password = userInfo[1];
            
            connectService(NetPay.ACT_LOGIN);
        }
        else {
            setState(state_login);
        }
    }
    
    
    public void setState(byte state) {
        this.state = state;
        // Every component below is a new instance, so references from an earlier state no longer
        // match in compBack; fields the new state does not rebuild keep their old objects.
        browser.clear();
        if (state == state_login) {
            String[] userInfo = NetCenter.getUserInfo();
            usernameLabel = new BLabel("账号：", null);
            usernameTextField = new BTextField((byte) 0, userInfo[0], "账号");
            passwordLabel = new BLabel("密码：", null);
            passwordTextField = new BTextField((byte) 1, userInfo[1], "密码");
            loginButton = new BButton("登录");
            toRegButton = new BButton("注册新账户");
            
            browser.add(usernameLabel);
            browser.add(usernameTextField);
            browser.add(passwordLabel);
            browser.add(passwordTextField);
            browser.add(loginButton);
            browser.add(toRegButton);
        }
        else if (state == state_register) {
            usernameLabel = new BLabel("账号：(长度2到15位)", null);
            usernameTextField = new BTextField((byte) 0, "", "账号");
            passwordLabel = new BLabel("密码：(长度6到15位)", null);
            passwordTextField = new BTextField((byte) 1, "", "密码");
            nicknameLabel = new BLabel("昵称：", null);
            nicknameTextField = new BTextField((byte) 0, "", "昵称");
            phoneLabel = new BLabel("电话号码：", null);
            phoneTextField = new BTextField((byte) 0, "", "电话号码");
            regInfoLabel = new BLabel("注：不要起“游客”、“管理员”、“版主”等会引起混乱的用户名，请填写真实电话号码。", null);
            regButton = new BButton("注册");
            
            browser.add(usernameLabel);
            browser.add(usernameTextField);
            browser.add(passwordLabel);
            browser.add(passwordTextField);
            browser.add(nicknameLabel);
            browser.add(nicknameTextField);
            browser.add(phoneLabel);
            browser.add(phoneTextField);
            browser.add(regInfoLabel);
            browser.add(regButton);
        }
        else if (state == state_info) {
            // The profile view shows only what NetCenter currently holds, so callers must store
            // new data before switching to this state.
            String[] userInfo = NetCenter.getUserInfo();
            usernameLabel = new BLabel("账号：" + userInfo[0], null);
            nicknameLabel = new BLabel("昵称：" + userInfo[2], null);
            phoneLabel = new BLabel("电话号码：" + userInfo[3], null);
            toUpdButton = new BButton("修改资料");
            toLogButton = new BButton("切换账号");
            urlLabel = new BLabel("欢迎访问wap.portal.example与更多玩家交流游戏心得。", null);
            urlButton = new BButton("进入游戏社区");
            
            browser.add(usernameLabel);
            browser.add(nicknameLabel);
            browser.add(phoneLabel);
            browser.add(toUpdButton);
            browser.add(toLogButton);
            browser.add(urlLabel);
            browser.add(urlButton);
        }
        else if (state == state_updata) {
            String[] userInfo = NetCenter.getUserInfo();
            usernameLabel = new BLabel("账号：" + userInfo[0], null);
            nicknameLabel = new BLabel("昵称：", null);
            nicknameTextField = new BTextField((byte) 0, userInfo[2], "昵称");
            phoneLabel = new BLabel("电话号码：", null);
            phoneTextField = new BTextField((byte) 0, userInfo[3], "电话号码");
            updButton = new BButton("保存");
            
            browser.add(usernameLabel);
            browser.add(nicknameLabel);
            browser.add(nicknameTextField);
            browser.add(phoneLabel);
            browser.add(phoneTextField);
            browser.add(updButton);
        }
    }
    
    
    /**
     * Handles a tap on a Browser component; tapping a text field opens its input, and a tap on a
     * component this state does not handle is ignored.
     */
    public void compBack(BComponent comp) {
        if (state == state_login) {
            if (comp.equals(usernameTextField)) {
                usernameTextField.input();
            }
            else if (comp.equals(passwordTextField)) {
                passwordTextField.input();
            }
            else if (comp.equals(loginButton)) {
                if (usernameTextField.getString().equals("") || passwordTextField.getString().equals("")) {
                    browser.setMessage("请输入您的账号和密码");
                }
                else {
                    username = usernameTextField.getString();
                    password = passwordTextField.getString();
                    
                    connectService(NetPay.ACT_LOGIN);
                }
            }
            else if (comp.equals(toRegButton)) {
                this.setState(state_register);
            }
            else if (comp.equals(browser.getReturnSoft())) {
                if (NetCenter.checkLogin()) {
                    this.setState(state_info);
                }
                else {
                    this.exit();
                }
            }
        }
        else if (state == state_register) {
            if (comp.equals(browser.getReturnSoft())) {
                this.setState(state_login);
            }
            else if (comp.equals(usernameTextField)) {
                usernameTextField.input();
            }
            else if (comp.equals(passwordTextField)) {
                passwordTextField.input();
            }
            else if (comp.equals(nicknameTextField)) {
                nicknameTextField.input();
            }
            else if (comp.equals(phoneTextField)) {
                phoneTextField.input();
            }
            else if (comp.equals(regButton)) {
                // The nickname is read only in connectService and is never checked, so it may be
                // empty.
                String regUsername = usernameTextField.getString();
                String regPassword = passwordTextField.getString();
                String regPhone = phoneTextField.getString();
                
                // Checks run in order and stop at the first failure, so only one message is shown;
                // for example, a 1-character username with an empty phone number gets only the
                // empty-field message.
                if (regUsername.equals("") || regPassword.equals("") || regPhone.equals("")) {
                    browser.setMessage("请输入您的账号、密码和手机号码");
                    return;
                }
                if (regUsername.length() < 2 || regUsername.length() > 15) {
                    browser.setMessage("账号长度必须在2到15位之间");
                    return;
                }
                if (regPassword.length() < 6 || regPassword.length() > 15) {
                    browser.setMessage("密码长度必须在6到15位之间");
                    return;
                }
                
                boolean phoneCheck = true;
                // Accepts only the digits 0 to 9 and sets no length limit; "138a" fails at index
                // 3, while "1" passes, since the empty case was already rejected.
                for (short i = 0; i < regPhone.length(); i++) {
                    if (regPhone.charAt(i) < '0' || regPhone.charAt(i) > '9') {
                        phoneCheck = false;
                        break;
                    }
                }
                if (!phoneCheck) {
                    browser.setMessage("请输入正确的手机号码");
                    return;
                }
                else {
                    connectService(NetPay.ACT_REGISTER);
                }
            }
        }
        else if (state == state_info) {
            if (comp.equals(toUpdButton)) {
                this.setState(state_updata);
            }
            else if (comp.equals(toLogButton)) {
                this.setState(state_login);
            }
            else if (comp.equals(browser.getReturnSoft())) {
                this.exit();
            }
            else if (comp.equals(urlButton)) {
                try {
                    browser.getMIDlet().platformRequest("http://wap.portal.example");
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        else if (state == state_updata) {
            if (comp.equals(browser.getReturnSoft())) {
                this.setState(state_info);
            }
            else if (comp.equals(nicknameTextField)) {
                nicknameTextField.input();
            }
            else if (comp.equals(phoneTextField)) {
                phoneTextField.input();
            }
            else if (comp.equals(updButton)) {
                // Only the phone number is required when saving; an empty nickname is sent as it
                // is.
                if (phoneTextField.getString().equals("")) {
                    browser.setMessage("请输入您的电话号码");
                }
                else {
                    connectService(NetPay.ACT_UPDATE_USERDATA);
                }
            }
        }
    }
    
    
    // 3：登录并获取资料，15：修改资料，4：注册
    private void connectService(short type) {
        // A new request object is made for each call, and its callBack reports through this
        // instance's browser and fields.
        LoginNetPay conn = new LoginNetPay();
        
        if (type == NetPay.ACT_LOGIN) {
            conn.login(username, password);
            // Login is called before the tip is chosen, and the tip's text depends on whether a
            // session already exists: refreshing the profile or signing in fresh.
            if (NetCenter.checkLogin()) {
                browser.showTip("正在获取个人资料");
            }
            else {
                browser.showTip("登录中，请稍候");
            }
        }
        else if (type == NetPay.ACT_UPDATE_USERDATA) {
            // The update request uses the stored username and password, not the contents of any
            // text field.
            String[] userInfo = NetCenter.getUserInfo();
            String updPhone = phoneTextField.getString();
            String updNickname = nicknameTextField.getString();
            
            conn.updateUserData(userInfo[0], userInfo[1], updPhone, updNickname);
            browser.showTip("操作中，请稍候");
        }
        else if (type == NetPay.ACT_REGISTER) {
            String regUsername = usernameTextField.getString();
            String regPassword = passwordTextField.getString();
            String regPhone = phoneTextField.getString();
            String regNickname = nicknameTextField.getString();
            
            conn.register(regUsername, regPassword, regPhone, regNickname);
            browser.showTip("注册中，请稍候");
        }
        else {
            System.out.println("联网请求类型错误：" + type);
        }
    }
    
    
    /**
     * The listener is notified first, then the saved screen is shown again, and then the repaint
     * thread is told to end after its current pass.
     */
    private void exit() {
        if (theListener != null) {
            theListener.commonCall();
        }
        Display.getDisplay(browser.getMIDlet()).setCurrent(displayable);
        this.stop();
    }
    
    
    public void setListener(CommonBackListener listener) {
        theListener = listener;
    }
    
    
    public void paint(Graphics g) {
        browser.paint(g);
    }


    public void keyPressed(int keyCode) {
        // The raw key code is turned into a game action with Key.getGameKey, so Browser only ever
        // receives translated values.
        int gameAction = Key.getGameKey(keyCode);
        
        browser.keyPressed(gameAction);
    }
    
    
    public void pointerPressed(int x, int y) {
        browser.pointerPressed(x, y);
    }
    
    
    public void pointerDragged(int x, int y) {
        browser.pointerDragged(x, y);
    }


    public void start() {
        // Without this check, a repeated start would run two loops that repaint the same canvas.
        if (!isRun) {
            isRun = true;
            new Thread(this).start();
        }
    }


    public void stop() {
        isRun = false;
    }


    public void run() {
        // Each pass repaints, waits with serviceRepaints until painting is done, then sleeps 30
        // ms, giving at most about 33 frames a second.
        while (isRun) {
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * An inner class, so its callBack reads and writes the enclosing screen's credentials, fields
     * and state.
     */
    class LoginNetPay extends NetPay {


        public void callBack(int act, int result, String strData) {
            // The tip shown by connectService is removed first, whatever the result.
            browser.endTip();
            if (result == RESULT_SUCCESS) {
                if (act == ACT_LOGIN) {
                    String nickname = Tools.getStrProperty(strData, "nickname");
                    String phonenumber = Tools.getStrProperty(strData, "phonenumber");
                    // Stores the credentials that were sent together with the profile returned by
                    // the server, so the profile view built next shows them.
                    NetCenter.setUserInfo(username, password, nickname, phonenumber);
                    setState(state_info);
                }
                else if (act == ACT_UPDATE_USERDATA) {
                    String[] userInfo = NetCenter.getUserInfo();
                    // Reads the edited fields before setState rebuilds the screen, and stores them
                    // so the profile view shows the new values.
                    NetCenter.setUserInfo(userInfo[0], userInfo[1], nicknameTextField.getString(), phoneTextField.getString());
                    setState(state_info);
                    browser.setMessage("操作已成功");
                }
                else if (act == ACT_REGISTER) {
                    // A successful registration leads straight into a login with the new
                    // credentials; that login's success then stores the profile and opens the
                    // profile view.
                    username = usernameTextField.getString();
                    password = passwordTextField.getString();
                    connectService(NetPay.ACT_LOGIN);
                }
            }
            else {
                // On failure the server's text is shown to the user as the message, and the state
                // does not change.
                browser.setMessage(strData);
            }
            Debug.println(strData);
        }
        
    }
}
