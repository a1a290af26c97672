import javax.microedition.lcdui.Graphics;

/**
 * loadData runs on the loading thread; the other callbacks are made from paint.
 */
public interface LoadUser {
    public abstract void loadStart();

    /** This method is called in the thread */
    public abstract void loadData();

    public abstract void loadBuffer(Graphics g);

    public abstract void loadEnd();
}
