package lorlario;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScreenState {
    
    public byte[] bottomTiles;
    public byte[] middleTiles;
    public byte[] topTiles;
    final public int screenHeight;
    final public int screenWidth;
    public int cursorRow;
    public int cursorCol;            
    public Image imageBack = null;
    public Image imageFront = null;
    Graphics graphics;
    Rect[] rects;
        
    /** Creates a new instance of ScreenState */
    ScreenState() {
        // The dimensions are final, so 177 high by 408 wide holds for every instance.
        screenHeight = 177;
        screenWidth = 408;
        cursorRow = -1;
        cursorCol = -1;        
    }
    
}
