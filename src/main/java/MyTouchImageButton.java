/*
 * Draws a touch button as an image. It uses the pressed image only while the inherited state flag
 * is true and a pressed image is set, otherwise the unpressed one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyTouchImageButton extends MyTouchButton{
	private Image nopressImg;
	private Image pressImg;

	public MyTouchImageButton(int centerX,int centerY,int buttonR,Image nopressImg,Image pressImg){
   		super(centerX,centerY,buttonR);
   		setImage(nopressImg,pressImg);
   	}

	public MyTouchImageButton(int centerX,int centerY,int buttonW,int buttonH,Image nopressImg,Image pressImg){
   		super(centerX,centerY,buttonW,buttonH);
   		setImage(nopressImg,pressImg);
   	}

	public void setImage(Image nopressImg,Image pressImg){
		this.nopressImg = nopressImg;
		this.pressImg = pressImg;
   	}

   	public void paint(Graphics g){
   		Image image = nopressImg;
   		if(state && pressImg != null){
   			image = pressImg;
   		}
   		// The image is centred on the button's centre point, so its pixel size is independent of
   		// the button's radius or width and height.
   		g.drawImage(image,centerX,centerY,Graphics.HCENTER | Graphics.VCENTER);
   	}

}
