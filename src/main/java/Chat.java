/*
 * Shows one dialogue at a time over the scene: either a spoken or inner-voice line in a scrolling
 * text box, or a list of choices. doChat builds a Chat and stores it in the single static slot
 * only if its text or list view was created. The canvas then forwards painting, keys and taps
 * through the static entry points, which do nothing while the slot is empty. Input is ignored
 * until the pop-up animation finishes. endChat clears the slot and resumes the event script; for a
 * choice, the selected item's name is pushed on the event manager's choose stack first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Chat {
  //对话类型：正常，心声，选择
  public final static byte Type_Chat  = 0;
  public final static byte Type_Heart = 1;
  public final static byte Type_Choose = 2;

  /**
   * The single active dialogue; null means no dialogue is open, which is what inChat reports.
   */
  private static Chat chat;

  private byte chatType;//对话类型
  private short roleId;//对话角色的ID
  private String roleName;//对话角色的名字
  private Image roleFaceImg;//对话角色的头像

  private short bgH, bgY, bgX, bgW;//对话框的背景属性:高，Y,X,宽
  private short choX, choY;//光标的位置(精灵的头顶)
  private Image chatCor;//箭头，光标
  /**
   * Frame index 0 to 3 passed to drawClipImg, with frames half the width and half the height of
   * chatCor; the constructor picks it from the role's screen side and the room above its head.
   */
  private byte showImgIndex;//箭头的显示方向索引
  private int showAnchor;//箭头与弹出框的锚点
  private boolean chatRoleInScene;//对话角色是否在屏幕上

  private MyTools.JumpRect jumpRect;//弹出动画

	private ScrollText chatScr;//正常聊天记录
	private ScrollPan charSp;//选择界面

  private Chat(byte type, String[] content){
    // Clears the canvas's pending key before the dialogue starts taking input.
    SceneCanvas.self.pressedKey = null;

    chatType = type;
    if(chatType == Type_Chat || chatType == Type_Heart){
      String chatMsg = content[0];
      // A spoken line may start with a role ID and a dot, so "12.Hello" gives roleId 12 and the
      // message "Hello". Without a dot, roleId stays 0 and the whole string is the message.
      int roleIdInStrIndex = chatMsg.indexOf(".");
      if(roleIdInStrIndex >= 0){
        roleId  = Tools.str2short(chatMsg.substring(0, roleIdInStrIndex));
        short roleIndex = GameData.getIndexByShort(Scene.Role_Num, roleId);
        chatMsg = chatMsg.substring(roleIdInStrIndex + 1);
        if(roleIndex >= 0){
          roleName    =  Scene.getRoleName(roleId);
          short faceIndex = GameData.getIndexByShort(Scene.Face_RoleNum, roleId);
          // A face is loaded only when the role has an entry in the face table whose file name is
          // not empty.
          if(faceIndex >= 0 && !Scene.Face_File[faceIndex].equals("")){
            roleFaceImg = MyTools.loadImage(null, "/face/" + Scene.Face_File[faceIndex], MyTools.Pool_Scene, true);
          }
        }
      }

      if(chatMsg != null){
        MySprite role = Game.getSprite(roleId);
        boolean showChatRole = false;
        if(role != null){
          short[] windowPos = Scene.getWindowPos();
          // The role counts as on screen when its map position lies inside the window rectangle,
          // edges included.
          if(role.xPosition >= windowPos[0] && role.xPosition <= windowPos[0] + SceneCanvas.self.width && role.yPosition >= windowPos[1] && role.yPosition <= windowPos[1] + SceneCanvas.self.height){
            showChatRole = true;
          }
        }
        if(showChatRole){
          // A two-row box at the top with a 15-pixel margin on each side; bgY is replaced below
          // once the arrow side is known.
          bgH = (short)(Tools.FONT_ROW_SPACE * 2 + 10);
          bgY = 0;
          bgX = 15;
          bgW = (short)(SceneCanvas.self.width - bgX * 2);
          
          choX = Scene.mapPosToScreenPosX(role.xPosition);
          choY = Scene.mapPosToScreenPosY(role.getSpriteStandTop());

          if(chatType == Type_Chat){
            chatCor = MyTools.loadImage(null, "/sys/chatcor.png", MyTools.Pool_Game, true);
          } else if(chatType == Type_Heart){
            chatCor = MyTools.loadImage(null, "/sys/chatcor2.png", MyTools.Pool_Game, true);
          }
          int maxH;
          if(roleFaceImg != null){
            maxH = roleFaceImg.getHeight();
          }else{
            maxH = bgH;
          }
          // Roles in the left half use left-anchored frames 1 or 3, and the right half uses frames
          // 0 or 2. With chatCor 20 high, maxH 40 and choY 60, 60 - 10 = 50 >= 40, so the box sits
          // above the head at bgY = 60 - 10 - bgH + 1. Otherwise the arrow point moves down by
          // half the role's current frame height and the box goes below it.
          if(choX <= (SceneCanvas.self.width / 2)){
            if((choY - (chatCor.getHeight() / 2)) >= maxH){
              showImgIndex = 1;
              showAnchor = Graphics.BOTTOM | Graphics.LEFT;
              bgY = (short)(choY - (chatCor.getHeight() / 2) - bgH + 1);
            }else{              
              showImgIndex = 3;
              showAnchor = Graphics.TOP | Graphics.LEFT;
              choY += role.ani.getCurrentSize()[3] / 2;
              bgY = (short)(choY + (chatCor.getHeight() / 2) - 1);
            }
          }else{
            if((choY - (chatCor.getHeight() / 2)) >= maxH){
              showImgIndex = 0;
              showAnchor = Graphics.BOTTOM | Graphics.RIGHT;
              bgY = (short)(choY - (chatCor.getHeight() / 2) - bgH + 1);
            }else{
              showImgIndex = 2;
              showAnchor = Graphics.TOP | Graphics.RIGHT;
              choY += role.ani.getCurrentSize()[3] / 2;
              bgY = (short)(choY + (chatCor.getHeight() / 2) - 1);
            }
          }
          chatRoleInScene = true;
          jumpRect = new MyTools.JumpRect(1, bgX, bgY, bgW, bgH, showAnchor);          
        }else{
          // When the role is not visible, a three-row box with a 3-pixel margin runs along the
          // bottom, with no arrow.
          bgH = (short)(Tools.FONT_ROW_SPACE * 3 + 10);
          bgY = (short)(SceneCanvas.self.height - bgH - 3);
          bgX = 3;
          bgW = (short)(SceneCanvas.self.width - bgX * 2);
          chatRoleInScene = false;
          jumpRect = new MyTools.JumpRect(1, bgX, bgY, bgW, bgH, Graphics.HCENTER | Graphics.VCENTER);
        }

        //对话
        StringBuffer sb = new StringBuffer();              
        if(roleName != null){
          sb.append("<0xffff00" + roleName + ">：");
        }
        sb.append(chatMsg);
      
        // With a face, the text area starts after the face's width and is narrowed by it, plus 5
        // pixels of padding on each side.
        byte offX = 0, offW = 0;
        if(roleFaceImg != null){
          offW = (byte)roleFaceImg.getWidth();
          offX = offW;
        }
        chatScr = new ScrollText(ScrollText.Type_PageGF, bgX + offX + 5, bgY, bgW - offW - 10, bgH, 5);
        chatScr.addDoubleString(sb.toString(), "|", Graphics.LEFT | Graphics.TOP, 0xFAFAFA, 0x131A23);
        chatType = Type_Chat;//心声也按正常对话显示
      }else{
        System.out.println("对话内容为空！");
        endChat();
      }
    } else if(chatType == Type_Choose){
      // The choice box has the same size and place as the off-screen chat box, and the list is
      // inset 5 pixels inside it.
      bgH = (short)(Tools.FONT_ROW_SPACE * 3 + 10);
      bgY = (short)(SceneCanvas.self.height - bgH - 3);
      bgX = 3;
      bgW = (short)(SceneCanvas.self.width - bgX * 2);
      if(content != null){
        charSp = new ScrollPan(ScrollPan.Type_List, bgX + 5, bgY + 5, bgW - 10, bgH - 10, 0, Tools.FONT_ROW_SPACE, Graphics.TOP | Graphics.HCENTER);
        
        charSp.addCommonStrItemArr(content);
        chatType = Type_Choose;
      } else {
        System.out.println("选择内容为空！");
        endChat();
      }
      
      jumpRect = new MyTools.JumpRect(2, bgX, bgY, bgW, bgH, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * The background is drawn on every frame; text, arrow and face appear only after jumpOver
   * reports that the animation is done. The face sits at the bottom-left inside the box, in the
   * space left by the text offset.
   */
  private void paint(Graphics g){
    jumpRect.drawJumpBgRect(g);
    if(jumpRect.jumpOver()){
      if(chatType == Type_Chat){
        chatScr.paint(g);
        if(chatRoleInScene){
          Tools.drawClipImg(g, chatCor, chatCor.getWidth() / 2, chatCor.getHeight() / 2, showImgIndex, choX, choY, showAnchor);
        }
        if(roleFaceImg != null){
          g.drawImage(roleFaceImg, bgX + 1, bgY + bgH - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
      } else if(chatType == Type_Choose){
        charSp.paint(g);
      }
    }
  }

  /**
   * The confirm keys are LEFT_SOFT, FIRE and KEY_NUM3. For a spoken line, each confirm pages the
   * text forward until it reaches the bottom, and the next confirm closes the dialogue; any other
   * key is ignored.
   */
  private void keyPressed(int gameAction){
    if(jumpRect.jumpOver()){
      if(chatType == Type_Chat){
        if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3){
          if(chatScr.isBottom()){
            endChat();
          } else {
            chatScr.keyPressed(gameAction);
          }
        }
      } else if(chatType == Type_Choose){
        // Up and down move the selection; confirm keys record the chosen item name and close.
        if(gameAction == Canvas.DOWN || gameAction == Canvas.UP){
          charSp.itemAction(gameAction, true);
        } else if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3){
          // The choice is recorded only when an event manager exists, but endChat runs either way.
          if(SceneCanvas.self.game.eventManager != null){
            //分支存的是选择项的名字
            SceneCanvas.self.game.eventManager.addChooseStack(charSp.getSelectItemName());
          }
          endChat();
        }
      }
    }
  }
  
  private void pointerPressed(int x, int y){
    if(chatType == Type_Chat){//只接受聊天记录的事件触发
      // A tap acts as the confirm key FIRE; choose menus ignore taps.
      keyPressed(Canvas.FIRE);
    }
  }
  
  /**
   * Each entry point does nothing when no dialogue is open, so the canvas can call them every
   * frame without checking.
   */
  public static void paintChat(Graphics g){
    if(chat != null){
      chat.paint(g);
    }
  }
  public static void keyChat(int gameAction){
    if(chat != null){
      chat.keyPressed(gameAction);
    }
  }
  public static void pointerChat(int x, int y){
    if(chat != null){
      chat.pointerPressed(x, y);
    }
  }
  
  public static void doChat(byte type, String[] content){
    // On empty content the constructor has already called endChat, so that instance is not stored.
    Chat newChat = new Chat(type, content);
    if(newChat.chatScr != null || newChat.charSp != null){
      chat = newChat;
    }
  }
  
  public static boolean inChat(){
    return chat != null;
  }

  /**
   * Resumes the current event script and then clears the slot. The constructor also calls this on
   * empty content, so a failed doChat still closes any dialogue already open and advances the
   * script.
   */
  public static void endChat(){
    //继续执行当前脚本
    SceneCanvas.self.game.eventManager.nextScript(3, 24);
    chat = null;        
  }
}
