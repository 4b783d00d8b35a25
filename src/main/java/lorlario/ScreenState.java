package lorlario;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScreenState {
    
    public byte[] bottomTiles;
    public byte[] middleTiles;
    public byte[] topTiles;
    final public int bufferWidth;
    final public int bufferHeight;
    public int bufferX;
    public int bufferY;            
    public Image tileset = null;
    public Image bufferImage = null;
    Graphics graphics;
    Rect[] rects;
        
    /** Creates a new instance of ScreenState */
    ScreenState() {
        // The dimensions are final, so 177 wide by 408 high holds for every instance.
        bufferWidth = 177;
        bufferHeight = 408;
        bufferX = -1;
        bufferY = -1;        
    }
    
}
