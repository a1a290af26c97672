/*
 * Draws black bars at the top and bottom of the screen for a cutscene. openMovie starts them at
 * zero height. Each paint grows them 2 px until they reach one eighth of the screen height, then
 * advances the event script once. closeMovie shrinks them 2 px per frame. At zero it advances the
 * script again and drops the instance. Example: a 320 px screen gives 40 px bars after 20 frames.
 * closeMovie needs an open movie.
 */
import javax.microedition.lcdui.Graphics;

public class Movie {
	private static Movie movie;
	private final byte H=(byte) (SceneCanvas.self.height/8);
	private final byte speed=2;
	private short curDrawH;
	private boolean exeNextScript;
	private boolean showMovie=true;
	private Movie(){
		
	}
	public void paint(Graphics g){
		if(showMovie){
			if(curDrawH<H){
				curDrawH+=speed;
			}else{
				if(!exeNextScript){
					SceneCanvas.self.game.eventManager.nextScript(0, 115);
					exeNextScript=true;
				}
			}
		}else{
			if(curDrawH>0){
				curDrawH-=speed;
			}else{
				// Setting movie to null stops paintMovie from calling paint again, so this script
				// step runs only once.
				SceneCanvas.self.game.eventManager.nextScript(0, 115);
				movie=null;
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, SceneCanvas.self.width, curDrawH);
		g.fillRect(0, SceneCanvas.self.height-curDrawH, SceneCanvas.self.width, curDrawH);
	}
	public static void paintMovie(Graphics g){
		if(movie!=null){
			movie.paint(g);
		}
	}
	public static void openMovie(){
		movie=new Movie();
	}
	public static void closeMovie(){
		movie.showMovie=false;
	}
}
