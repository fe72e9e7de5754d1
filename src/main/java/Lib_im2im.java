/*
 * Static helpers that draw into the shared Graphics M.G, which FW.startApp must set first: an
 * untransformed region placed by its top-left, and the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Lib_im2im {
	public static void drawregion(int x, int y, Image i, int sx, int sy, int w, int h) {
		M.G.drawRegion(i,sx,sy,w,h,Sprite.TRANS_NONE,x,y,Graphics.TOP | Graphics.LEFT);
	}
	public static void set_clip(int x, int y, int w, int h) {
		M.G.setClip(x,y,w,h);
	}
}
