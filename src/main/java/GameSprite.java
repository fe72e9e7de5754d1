import javax.microedition.lcdui.Image;

public class GameSprite 
{
    public GameSprite() 
    {
    }
    
   
    public int x = 0;
    public int y = 0;
    public int alfa = 0;

    /**
     * Starts as a 1x1 image, so i is non-null after construction.
     */
    public Image i = Image.createImage(1,1);
    
    // Takes over position, alpha and image from the given sprite
    public GameSprite Copy(GameSprite other)
    {
        x = other.x;
        y = other.y; 
        alfa = other.alfa; 
        // The image is shared by reference, not duplicated.
        i = other.i; 
        return this;
    }
    
  
}
