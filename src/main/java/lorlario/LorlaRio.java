/*
 * Application entry point for the game. The constructor builds a SpriteRenderer, pauses twice with
 * a garbage collection after each pause, then creates the GameCanvas, gives it the renderer and
 * initializes it. startApp starts the canvas thread and shows the canvas.
 */
package lorlario;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LorlaRio extends MIDlet {
    private GameCanvas screen;
    private static LorlaRio inst;
    
    /**
     * Creates a new instance of MIDlet
     */
    public LorlaRio() {
        SpriteRenderer renderer = new SpriteRenderer();
        try {
            Thread.sleep(700);
        } catch (InterruptedException ex) {
        }
        System.gc();
        try {
            Thread.sleep(700);
        } catch (InterruptedException ex) {
        }
        System.gc();
        screen = new GameCanvas();
        // The renderer is attached before initialize() is called on the next line.
        screen.resourceLoader = renderer;
        screen.initialize();
        // inst is set last, so getInstance() returns null until this constructor has finished.
        inst = this;
    }
    
    public static void main(String[] args) {
        new LorlaRio();
    }
    
    protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
        // The canvas thread is started before the canvas is made the current display.
        screen.startThread();
        Display.getDisplay(this).setCurrent(screen);
    }
    
    protected void pauseApp() {
        
    }
    
    protected void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException {
    }
    
    public static LorlaRio getInstance() {
        return inst;
    }
}
