/*
 * Runs a scrolling tile game on a full-screen game canvas. A 3x3 block of map sections, each 20
 * rows by 6 columns of cells, is held in memory around the hero and redrawn every frame. R
 * allocates all static state, loads tile and object images and the nine starting sections, then
 * loops through peredvig for movement, podzagruzka for loading, and sunc then sunco for drawing.
 * When the hero leaves the centre section, perexod permutes section slots through mapmap and
 * queues the sections that came into view. podzagruzka then fills those sections two rows per
 * frame from files named column_row.TXT.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
	public static Random RNG;
	/**
	 * IC[0] serves as the loop counter while R fills imap and obj.
	 */
	public static int IC[];
	public static Image I;
	/**
	 * KP holds the key currently held and drops to 0 on release, and peredvig reads it each frame;
	 * KC keeps the last key pressed. teme counts 0..23, stepped by tame once every 60 frames
	 * counted in timi.
	 */
	public static int KC, KP, timi, teme;
	/**
	 * map[slot][row][col] holds six numbers per cell: field 1 is a 1-based imap index, a nonzero
	 * field 2 stops peredvig from stepping in, field 3 is the object count and fields 4 onward are
	 * 1-based obj indices, so at most three objects fit.
	 */
	public static int[][][][] map;
	/**
	 * pod is the loading cursor: pod[0] is the next row to read, pod[1] the number of queued
	 * sections with 0 meaning idle, and pod[2] the screen position being filled.
	 */
	public static int [] pod;
	/**
	 * podf lists up to five queued sections as screen position, file column and file row; loading
	 * runs from entry pod[1] down to entry 1.
	 */
	public static int[][] podf;
	/**
	 * bufer[row][col] keeps the map slot, row and column that sunc resolved for each visible cell,
	 * so sunco reaches the same cells without redoing the section lookup.
	 */
	public static int[][][] bufer;

	/**
	 * mapmap maps screen positions 1..9, read row by row with 5 as the centre, to 1-based map
	 * slots, so sections change place by permuting this array instead of copying cells. nomlok
	 * holds the file column and row of the centre section.
	 */
	public static int[] mah,nomlok,mapmap; //mah - номера кадров анимации, nomlok - номер текущей локации
	public static int u,u1,u2,u3,pah,zph; //pah, mpah - текущий кадр анимации и его максимальный номер, zph - счётчик до смены кадра
	/**
	 * After each peredvig call x1 stays within -29..29 and y1 within -9..9, because a full 30 or
	 * 10 pixels turns into a one-cell step. pol is the row parity passed to sunc and sunco.
	 */
	public static int y, x1, y1, pol; //x, y - текущая клетка на карте, x1, y1 - смещение в пикселях, v - скорость передвижения
	/**
	 * ph selects the 96-pixel row of hiro: 0 for key 6, 1 for key 2, 2 for key 8, 3 for key 4.
	 */
	public static int v,x,mpah,ph;
//ph - текущее направление персонажа
	
	public static InputStream data;
	/**
	 * The static drawing methods repaint through T, so it must be set before R runs.
	 */
	public static M T;
	public static Image imap[],hiro;
	/**
	 * Each entry carries an image i and offsets x and y that sunco subtracts from the cell
	 * position; loadobj fills them.
	 */
	public static GameSprite[] obj;  //objects
	public static Graphics G;
	/**
	 * Passing false keeps key events flowing, which keyPressed and keyReleased need to update KC
	 * and KP.
	 */
	public M() {
		super(false);
		setFullScreenMode(true);
		}
	public void paint(Graphics g) {
		g.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Runs the whole game inside R; an exception is printed before destroyApp(true) is called on
	 * FW.fw.
	 */
	public void run() {
		try{
		R();
		}catch (Exception e){e.printStackTrace(); FW.fw.destroyApp(true);}
	}
		
	public void keyPressed(int i) {
		KC=i;
		KP=i;
	}
	
	/**
	 * Only KP is cleared, so the hero goes idle while KC still holds the last code.
	 */
	public void keyReleased(int i) {
		KP=0;
	}
//рисовка клеток карты вокруг персонажа
	public static void sunc(int startCol, int startRow, int parity) throws Exception {
		// The hero sits at viewport row 10, column 3, on cell (startRow, startCol) of centre
		// section 5, so viewport cell (i, j) is world row startRow+i-10 and column startCol+j-3.
		// Rows outside 1..20 fall into the section above or below, shifted by 20, and columns
		// outside 1..6 into the left or right section, shifted by 6.
		int i,j,scrn,ii,jj,im;
		boolean tes;
//первый цикл по строкам
		for(i=1;i<=20;i++){
//второй цикл по каждому столбцу кадра
			for(j=1;j<=6;j++){
				scrn=0;
				jj=0;
				ii=0;
				// tes marks the hero standing exactly on row 10, column 3, where every visible
				// cell lies in section 5 at its own viewport coordinates.
				tes= startRow==10 & startCol==3;
//сначала выставляем scrn и вычисляем проекции j,i
			if(tes) {
				scrn=5;
				ii=i;
				jj=j;
				}

			else if (startRow==10){
				ii=i;
				if(startCol<3){
					// Example: startCol 1 gives 3-startCol = 2, so j=1 and 2 read section 4
					// columns 5 and 6, and j=3 reads section 5 column 1.
					if(j<=3-startCol){
					    scrn=4;
						jj=j+3+startCol;
							}
					else {
						scrn=5;
						jj=j-3+startCol; }
						}
							
				if(startCol>3){
					// Example: startCol 5 gives 9-startCol = 4, so j=1..4 read section 5 columns
					// 3..6, and j=5 and 6 read section 6 columns 1 and 2.
					if(j<=9-startCol) {
						scrn=5;
						jj=j+(startCol-3);
					 } 
					else {
						scrn=6;
						jj=j-(9-startCol);
					 }					
					}
				} 				
			else if (startCol==3){
				jj=j;
						if(startRow<10) {
						// Example: startRow 4 gives 10-startRow = 6, so i=1..6 read section 2 rows
						// 15..20 and i=7 reads section 5 row 1.
						if(i<=10-startRow){
				                	scrn=2;
						   		ii=10+startRow+i;
				            	                	  }
				                		else{
				        	        				    scrn=5;
									    ii=i-10+startRow; 
				        	    		     		}
				           			}
						if(startRow>10){	
				        		// Example: startRow 15 gives 30-startRow = 15, so i=1..15 read
				        		// section 5 rows 6..20 and i=16 reads section 8 row 1.
				        		if(i<=30-startRow){   	
								scrn=5;
								ii=i+(startRow-10); }
				        		 else {
								 scrn=8;
								 ii=i-(30-startRow);
							 			}
							  }	
				} 
			 else if (startRow<10) {
				if (startCol<3){
				    if(j<=3-startCol&i<=10-startRow) {
				    	scrn=1;
				    	jj=3+startCol+j;
				    	ii=10+startRow+i;
				    }
				    if(j>3-startCol&i<=10-startRow){
				    	scrn=2;
				    	jj=j-3+startCol; 
				    	ii=10+startRow+i; 
				    }
				    if(j<=3-startCol&i>10-startRow)   {
				    	scrn=4;
				    	jj=3+startCol+j; 
				    	ii=i-10+startRow;
				    }
				    if(j>3-startCol&i>10-startRow) {
				    	scrn=5;
				    	jj=j-3+startCol; 
				    	ii=i-10+startRow;
				    }     
				}
				if (startCol>3){
				    if(j<=9-startCol&i<=10-startRow) {
				    	scrn=2;
				    	jj=j+(startCol-3);
				    	ii=10+startRow+i;
				    }
				    if(j>9-startCol&i<=10-startRow) {
				    	scrn=3;
				    	jj=j-(9-startCol);
				    	ii=10+startRow+i;
				    }
				    if(j<=9-startCol&i>10-startRow)   {
				    	scrn=5;
				    	jj=j+(startCol-3);
				    	ii=i-10+startRow; 
				    }
				    if(j>9-startCol&i>10-startRow)    {
				    	scrn=6;
				    	jj=j-(9-startCol);
				    	ii=i-10+startRow; 
				    }      
				}
			}

			else if (startRow>10){
				if(startCol<3){
				    if(j<=3-startCol&i<=30-startRow) {
				    	scrn=4;
				    	jj=3+startCol+j;
				    	ii=i+(startRow-10);
				    }
				    if(j>3-startCol&i<=30-startRow) 	{
				    	scrn=5;
				    	jj=j-3+startCol;
				    	ii=i+(startRow-10); 
				    }
				    if(j<=3-startCol&i>30-startRow)   {
				    	scrn=7;
				    	jj=3+startCol+j;
				    	ii=i-(30-startRow);
				    }
				    if(j>3-startCol&i>30-startRow)    {
				    	scrn=8;
				    	jj=j-3+startCol;
				    	ii=i-(30-startRow);
				    }         
				}
				if(startCol>3){
				    if(j<=9-startCol&i<=30-startRow) {
				    	scrn=5;
				    	jj=j+(startCol-3);
				    	ii=i+(startRow-10);
				    }
				    if(j>9-startCol&i<=30-startRow)  {
				    	scrn=6;
				    	jj=j-(9-startCol);
				    	ii=i+(startRow-10);
				    }
				    if(j<=9-startCol&i>30-startRow)   {
				    	scrn=8;
				    	jj=j+(startCol-3);
				    	ii=i-(30-startRow);
				    }
				    if(j>9-startCol&i>30-startRow)       {
				    	scrn=9;
				    	jj=j-(9-startCol); 
				    	ii=i-(30-startRow);
				    }   
				}
			}
			// Requires startRow in 1..20 and startCol in 1..6, the range peredvig leaves y and x
			// in. Then one branch above has set scrn to a position 1..9, which becomes a map slot
			// here and is stored with the row and column for sunco.
			scrn=mapmap[scrn-1];
			bufer[i-1][j-1][1-1]=scrn;
			bufer[i-1][j-1][2-1]=ii;
			bufer[i-1][j-1][3-1]=jj;

			// Cells are 60 px wide and rows 20 px apart, with every other row pushed 30 px right.
			// (i+parity)%2 keeps that push on the same world rows as y changes, since the
			// world row is startRow+i-10. Example: i=4 with parity 1 gives x=(j-2)*60+30+x1
			// and y=20+y1. Field 1 of a cell is a 1-based index into imap.
			im=map[scrn-1][ii-1][jj-1][1-1];
			//вывод на экран изображения из imap[]
			G.drawImage(imap[im-1], (j-2)*60+30*((i+parity) % 2)+x1,(i-3)*20+(y1), Graphics.TOP | Graphics.LEFT);

					}//j
					}//i
}

	/**
	 * Draws each visible cell's objects and the hero from bufer, so it must follow sunc in the
	 * same frame with the same parity and offsets. Cells go row by row from the top, so objects in
	 * lower rows cover those above, and objects in cells after (10, 3) cover the hero.
	 */
	public static void sunco(int startCol, int startRow, int parity) throws Exception {
			int i,j,k,ii,jj,scrn;
			for(i=1;i<=20;i++){
				for(j=1;j<=6;j++){
					scrn=bufer[i-1][j-1][1-1];
			                ii=bufer[i-1][j-1][2-1];
			        	jj=bufer[i-1][j-1][3-1];
					// Field 3 gives the count n, and fields 4..n+3 name the objects. Example:
					// count 2 draws the objects in fields 4 and 5, each at its tile position
					// shifted up and left by the object's x and y.
					if(map[scrn-1][ii-1][jj-1][3-1]!=0) { 
						for(k=4;k<=(map[scrn-1][ii-1][jj-1][3-1])+3;k++){
								G.drawImage(obj[map[scrn-1][ii-1][jj-1][k-1] -1].i, (j-2)*60+30*((i+parity) % 2)-obj[map[scrn-1][ii-1][jj-1][k-1] -1].x +x1, (i-3)*20-obj[map[scrn-1][ii-1][jj-1][k-1] -1].y +y1, Graphics.TOP | Graphics.LEFT);  
							}
						}
						// Passes column mah[pah-1]*96 and row ph*96 of hiro with size 96, so mah
						// picks the animation frame and ph the facing.
						if((i==10)&(j==3))  {
							//анимация героя
							Lib_im2im.drawregion(75,85,hiro,((mah[pah-1])*96),ph*96,96,96);
							Lib_im2im.set_clip(0,0,240,320);								 
							}
					}
			}
G.drawString(parity+"",0,0,Graphics.TOP | Graphics.LEFT);
// serviceRepaints waits for the pending paint, so each frame is on screen before the next
// peredvig.
M.T.repaint();
M.T.serviceRepaints();

    	}


/**
 * Reads two rows per call from data into map slot mapmap[pod[2]-1], so a 20-row section takes ten
 * calls; it does nothing while pod[1] is 0.
 */
public static void podzagruzka() throws Exception {
    int j,k,mapi;
    String T="";
    if (pod[2-1] != 0) {
        mapi=mapmap[pod[3-1]-1];
        // Each line holds six cells ended by ';', and each number inside a cell must be followed
        // by a space, since the digit loop stops only at a space.
        for(j=pod[1-1];j<=(pod[1-1]+1);j++){
       	    String line=S.nl(data);

	        	    int sym;
        	    	int i0 = 0;
	        	        sym=S.gc(line,i0);
        	            for(k=1;k<=6;k++) {
                            //кол-во объектов в клетке
            			    map[mapi-1][j-1][k-1][3-1]=0;
                        	int top=1;
                            while(sym != ';') {
                                if (sym != ' ') { 
                                	int val=0;
                                	while(sym != ' ') {
                                        // Digits build the value in base 10: for "12 " val goes 1,
                                        // then 12.
                                        val=sym-48+(val*10);
                                        i0++;
                                        sym=S.gc(line,i0);
                                	} 
                                map[mapi-1][j-1][k-1][top-1]=val;
                                top++;
                                }
                                i0++;
                                sym=S.gc(line,i0);
                            }
                            //конец клетки, пропускаем ';'
                            i0++;
                            // Skipping the ';' leaves i0 on the first character of the next cell.
                            sym=S.gc(line,i0);
                        }
	}
	// Past row 20 the section is done, so the next lower podf entry, if any, becomes the target.
	// Example: after perexod(4) sets pod to 1, 3, 9, ten calls fill position 9, then position 6
	// and then position 3 follow, 30 calls in all.
	j=(2+pod[1-1]);
	pod[1-1]=j;
                if (pod[1-1]>20){    
                    S.r(data);
                    pod[1-1]=1;
                    k=(pod[2-1]-1);
                    pod[2-1]=k;
                    if(pod[2-1] != 0) {
		                pod[1-1]=(1);
                        k=podf[(pod[2-1])-1][1-1];
		                pod[3-1]=k;
       		            k=(podf[(pod[2-1])-1][2-1]);
        	            T=String.valueOf(k);
      		            T=T+'_';
      		            k=(podf[(pod[2-1])-1][3-1]);
      		            T=T+String.valueOf(k);
                        data=S.r(T+".TXT");  
                    }
                }
            }        


}

/**
 * Scrolls the section block one step. peredvig passes 2 when y drops below 1, so old position 2
 * becomes the centre; 7 when y passes 20, for position 8; 4 when x passes 6, for position 6; and 5
 * when x drops below 1, for position 4. Values 1, 3, 6 and 8 make positions 1, 3, 7 and 9 the
 * centre.
 */
public static void perexod(int b) throws Exception {
//передвиг массива отсеков, нумерация идет в порядке чтения экрана один за другим
//сначала запоминаем освобождающиеся места, потом сдвигаем массив и назначаем их
int j,k,r;
// Any queue still in progress is finished first, because podzagruzka writes through mapmap, which
// the shift is about to change. t[k+1] keeps the slot that will be reused at new position k, saved
// before the shift overwrites it.
int [] t=new int [(9+2)-(-1)];
while (pod[2-1] != 0) podzagruzka();
if (b==1)  {
    r=(-4);
    t[1-(-1)]=mapmap[(5+4)-1];
    t[2-(-1)]=mapmap[(5+3)-1];
    t[3-(-1)]=mapmap[(5+2)-1]; 
    t[4-(-1)]=mapmap[(5+1)-1]; 
    t[7-(-1)]=mapmap[(5-2)-1]; 
    // A negative r copies from lower positions, so the loop runs downward and never reads a slot
    // it already overwrote.
    for(j=9;j>=(5);j=j-1){
    mapmap[j-1]=mapmap[(j+(r))-1];
    }
    mapmap[1-1]=t[1-(-1)];
    mapmap[2-1]=t[2-(-1)];
    mapmap[3-1]=t[3-(-1)];
    mapmap[4-1]=t[4-(-1)];
    mapmap[7-1]=t[7-(-1)];
    // Each podf entry gives a refilled position and its file column and row, taken relative to the
    // new centre in nomlok; position 1, for example, uses nomlok[0]-1 and nomlok[1]-1.
    k=nomlok[1-1]-1;
    nomlok[1-1]=k;
    k=nomlok[2-1]-1;
    nomlok[2-1]=k;
    //
    podf[1-1][1-1]=1;
    k=nomlok[1-1] -1; //позиция
    podf[1-1][2-1] =k;
    k=nomlok[2-1] -1;
    podf[1-1][3-1] =k;
    podf[2-1][1-1]=2;
    k=nomlok[1-1] -1;
    podf[2-1][2-1] =k;
    k=nomlok[2-1] ;
    podf[2-1][3-1] =k;
    podf[3-1][1-1]=3;
    k=nomlok[1-1] -1;
    podf[3-1][2-1] =k;
    k=nomlok[2-1] +1;
    podf[3-1][3-1] =k;
    podf[4-1][1-1]=4;
    k=nomlok[1-1];
    podf[4-1][2-1] =k;
    k=nomlok[2-1]-1;
    podf[4-1][3-1]=k;
    podf[5-1][1-1]=7;
    k=nomlok[1-1]+1;
    podf[5-1][2-1]=k;
    k=nomlok[2-1] -1;
    podf[5-1][3-1]=k;

    // Loading starts from the last entry: pod[2] takes its position, and pod[1] takes the entry
    // count.
    k=podf[5-1][1-1];
    pod[3-1]=k;
    pod[1-1]=(1);
    pod[2-1]=(5);
    }   
// Moving up: positions 1..6 shift down to 4..9, and the old bottom row's slots are refilled as the
// new top row.
if (b==2)  {
    r=(-3);
    t[1-(-1)]=mapmap[(8-1)-1];
    t[2-(-1)]=mapmap[(9-1)-1];
    t[3-(-1)]=mapmap[(9-0)-1];  
    for(j=9;j>=(4);j=j-1){
        mapmap[j-1]=mapmap[(j+(r))-1];
    }
    mapmap[1-1]=t[1-(-1)];
    mapmap[2-1]=t[2-(-1)];
    mapmap[3-1]=t[3-(-1)];
    k=nomlok[2-1]-1;
    nomlok[2-1]=k;
    //
    podf[1-1][1-1]=1;
    k=nomlok[1-1] -1; //позиция
    podf[1-1][2-1] =k;
    k=nomlok[2-1] -1;
    podf[1-1][3-1] =k;
    podf[2-1][1-1]=2;
    k=nomlok[1-1] ;
    podf[2-1][2-1] =k;
    k=nomlok[2-1] -1;
    podf[2-1][3-1] =k;
    podf[3-1][1-1]=3;
    k=nomlok[1-1] +1;
    podf[3-1][2-1] =k;
    k=nomlok[2-1] -1;
    podf[3-1][3-1] =k;
      
    k=podf[3-1][1-1];
    pod[3-1]=k;
    pod[1-1]=(1);
    pod[2-1]=(3);
    } 
if (b==3)  {
    r=(-2);
    t[1-(-1)]=mapmap[(9)-1];
    t[2-(-1)]=mapmap[(8)-1];
    t[3-(-1)]=mapmap[(7)-1];
    t[6-(-1)]=mapmap[(1)-1];
    t[9-(-1)]=mapmap[(4)-1];
    for(j=9;j>=(4);j=j-1){
    mapmap[j-1]=mapmap[(j+(r))-1];
    }
    mapmap[1-1]=t[1-(-1)];
    mapmap[2-1]=t[2-(-1)];
    mapmap[3-1]=t[3-(-1)];
    mapmap[6-1]=t[6-(-1)];
    mapmap[9-1]=t[9-(-1)];
    k=nomlok[1-1]+1;
    nomlok[1-1]=k;
    k=nomlok[2-1]-1;
    nomlok[2-1]=k;
    //
    podf[1-1][1-1]=1;
    k=nomlok[1-1] -1; //позиция
    podf[1-1][2-1] =k;
    k=nomlok[2-1] -1;
    podf[1-1][3-1] =k;
    podf[2-1][1-1]=2;
    k=nomlok[1-1] -1;
    podf[2-1][2-1] =k;
    k=nomlok[2-1] ;
    podf[2-1][3-1] =k;
    podf[3-1][1-1]=3;
    k=nomlok[1-1] -1;
    podf[3-1][2-1] =k;
    k=nomlok[2-1] +1;
    podf[3-1][3-1] =k;
    podf[4-1][1-1]=6;
    k=nomlok[1-1] +1;
    podf[4-1][2-1] =k;
    k=nomlok[2-1];
    podf[4-1][3-1]=k;
    podf[5-1][1-1]=9;
    k=nomlok[1-1]+1;
    podf[5-1][2-1]=k;
    k=nomlok[2-1] +1;
    podf[5-1][3-1]=k;

    k=podf[5-1][1-1];
    pod[3-1]=k;
    pod[1-1]=(1);
    pod[2-1]=(5);
    }
    
    if (b==6)  {
        r=+2;
        t[4-(-1)]=mapmap[(1)-1];
        t[7-(-1)]=mapmap[(2)-1];
        t[1-(-1)]=mapmap[(3)-1];
        t[8-(-1)]=mapmap[(6)-1];
        t[9-(-1)]=mapmap[(9)-1];
        // A positive r copies from higher positions, so this loop runs upward for the same reason
        // the negative case runs downward.
        for(j=2;j<=(6);j=j+1){
       	mapmap[j-1]=mapmap[(j+(r))-1];
        }
        //
        mapmap[4-1]=t[4-(-1)];
        mapmap[7-1]=t[7-(-1)];
        mapmap[1-1]=t[1-(-1)];
        mapmap[8-1]=t[8-(-1)];
        mapmap[9-1]=t[9-(-1)];
        k=nomlok[1-1]-1;
        nomlok[1-1]=k;
        k=nomlok[2-1]+1;
        nomlok[2-1]=k;
        //
        podf[1-1][1-1]=4;
        k=nomlok[1-1] -1; //позиция
        podf[1-1][2-1] =k;
        k=nomlok[2-1] ;
        podf[1-1][3-1] =k;
        podf[2-1][1-1]=7;
        k=nomlok[1-1] -1;
        podf[2-1][2-1] =k;
        k=nomlok[2-1]+1 ;
        podf[2-1][3-1] =k;
        podf[3-1][1-1]=1;
        k=nomlok[1-1] -1;
        podf[3-1][2-1] =k;
        k=nomlok[2-1] -1;
        podf[3-1][3-1] =k;
        podf[4-1][1-1]=8;
        k=nomlok[1-1] ;
        podf[4-1][2-1] =k;
        k=nomlok[2-1] +1;
        podf[4-1][3-1] =k;
        podf[5-1][1-1]=9;
        k=nomlok[1-1]+1;
        podf[5-1][2-1]=k;
        k=nomlok[2-1] +1;
        podf[5-1][3-1]=k;

        k=podf[5-1][1-1];
        pod[3-1]=k;
        pod[1-1]=(1);
        pod[2-1]=(5);
        }
        
if (b==8)  {
    r=+4;
    t[3-(-1)]=mapmap[(1)-1];
    t[6-(-1)]=mapmap[(2)-1];
    t[9-(-1)]=mapmap[(3)-1];
    t[8-(-1)]=mapmap[(4)-1];
    t[7-(-1)]=mapmap[(7)-1];
    for(j=1;j<=(5);j=j+1){
    mapmap[j-1]=mapmap[(j+(r))-1];
    }
    //
    mapmap[3-1]=t[3-(-1)];
    mapmap[6-1]=t[6-(-1)];
    mapmap[9-1]=t[9-(-1)];
    mapmap[8-1]=t[8-(-1)];
    mapmap[7-1]=t[7-(-1)];
    k=nomlok[1-1]+1;
    nomlok[1-1]=k;
    k=nomlok[2-1]+1;
    nomlok[2-1]=k;
    //
    podf[1-1][1-1]=3;
    k=nomlok[1-1] + 1 ; //позиция
    podf[1-1][2-1] =k;
    k=nomlok[2-1] -1 ;
    podf[1-1][3-1] =k;
    podf[2-1][1-1]=6;
    k=nomlok[1-1] + 1 ;
    podf[2-1][2-1] =k;
    k=nomlok[2-1] ;
    podf[2-1][3-1] =k;
    podf[3-1][1-1]=9;
    k=nomlok[1-1] +1 ;
    podf[3-1][2-1] =k;
    k=nomlok[2-1] +1;
    podf[3-1][3-1] =k;
    podf[4-1][1-1]=8;
    k=nomlok[1-1];
    podf[4-1][2-1] =k;
    k=nomlok[2-1]+1 ;
    podf[4-1][3-1]=k;
    podf[5-1][1-1]=7;
    k=nomlok[1-1]- 1;
    podf[5-1][2-1]=k;
    k=nomlok[2-1]+1 ;
    podf[5-1][3-1]=k;

    k=podf[5-1][1-1];
    pod[3-1]=k;
    pod[1-1]=(1);
    pod[2-1]=(5);
    }
    
        // Moving down: positions 4..9 shift up to 1..6, and the old top row's slots are refilled
        // as the new bottom row.
        if (b==7)  {
            r=+3;
            t[7-(-1)]=mapmap[(1)-1];
            t[8-(-1)]=mapmap[(2)-1];
            t[9-(-1)]=mapmap[(3)-1];
            for(j=1;j<=(6);j=j+1){
            mapmap[j-1]=mapmap[(j+(r))-1];
            }
            //
            mapmap[7-1]=t[7-(-1)];
            mapmap[8-1]=t[8-(-1)];
            mapmap[9-1]=t[9-(-1)];
            k=nomlok[2-1]+1;
            nomlok[2-1]=k;
            //
            podf[1-1][1-1]=7;
            k=nomlok[1-1]-1; //позиция
            podf[1-1][2-1] =k;
            k=nomlok[2-1] +1;
            podf[1-1][3-1] =k;
            podf[2-1][1-1]=8;
            k=nomlok[1-1] ;
            podf[2-1][2-1] =k;
            k=nomlok[2-1] +1;
            podf[2-1][3-1] =k;
            podf[3-1][1-1]=9;
            k=nomlok[1-1] +1;
            podf[3-1][2-1] =k;
            k=nomlok[2-1] +1;
            podf[3-1][3-1] =k;

            k=podf[3-1][1-1];
            pod[3-1]=k;
            pod[1-1]=(1);
            pod[2-1]=(3);
            }
            
            
            //вправо экран
            if (b==4)  {
                r=+1;
                // Left-column slots from positions 1, 4 and 7 move to 3, 6 and 9 and are refilled
                // from files one column higher.
                t[3-(-1)]=mapmap[(1)-1];
                t[6-(-1)]=mapmap[(4)-1];
                t[9-(-1)]=mapmap[(7)-1];
                for(j=1;j<=(8);j=j+1){
                mapmap[j-1]=mapmap[(j+(r))-1];
                }
                mapmap[3-1]=t[3-(-1)];
                mapmap[6-1]=t[6-(-1)];
                mapmap[9-1]=t[9-(-1)];
                k=nomlok[1-1]+1;
                nomlok[1-1]=k;

                podf[1-1][1-1]=3;
                k=nomlok[1-1]+1;
                podf[1-1][2-1] =k;
                k=nomlok[2-1] -1;
                podf[1-1][3-1] =k;
                podf[2-1][1-1]=6;
                k=nomlok[1-1]  +1;
                podf[2-1][2-1] =k;
                k=nomlok[2-1] ;
                podf[2-1][3-1] =k;
                podf[3-1][1-1]=9;
                k=nomlok[1-1] +1;
                podf[3-1][2-1] =k;
                k=nomlok[2-1] +1;
                podf[3-1][3-1] =k;

                k=podf[3-1][1-1];
                pod[3-1]=k;
                pod[1-1]=(1);
                pod[2-1]=(3);

                }
                 //влево экран
                if (b==5)  {
                    r=-1;
                    // Mirror of b==4: right-column slots move to 1, 4 and 7 and are refilled from
                    // files one column lower.
                    t[1-(-1)]=mapmap[(3)-1];
           	    t[4-(-1)]=mapmap[(6)-1];
           	    		 t[7-(-1)]=mapmap[(9)-1];
           	    for(j=9;j>=(2);j=j-1){
                    mapmap[j-1]=mapmap[(j+(r))-1];
           	    }
                     mapmap[1-1]=t[1-(-1)];
                     mapmap[4-1]=t[4-(-1)];
                     mapmap[7-1]=t[7-(-1)];
                     k=nomlok[1-1]-1;
                     nomlok[1-1]=k;
                     //
                     podf[1-1][1-1]=7;
                     k=nomlok[1-1]-1;
                     podf[1-1][2-1] =k;
                     k=nomlok[2-1] +1;
                     podf[1-1][3-1] =k;
                     podf[2-1][1-1]=4;
                     k=nomlok[1-1] -1;
                     podf[2-1][2-1] =k;
                     k=nomlok[2-1] ;
                     podf[2-1][3-1] =k;
                     podf[3-1][1-1]=1;
                     k=nomlok[1-1] -1;
                     podf[3-1][2-1] =k;
                     k=nomlok[2-1] -1;
                     podf[3-1][3-1] =k;
                     //
                     k=podf[3-1][1-1];
                     pod[3-1]=k;
                     pod[1-1]=(1);
                     pod[2-1]=(3);

                }
                // Names the file podzagruzka fills first; column 3 and row 2, for example, give
                // 3_2.TXT.
                k=podf[(pod[2-1])-1][2-1];
                String T =String.valueOf(k);
                T = T + "_";
                k=podf[(pod[2-1])-1][3-1];
                T = T + String.valueOf(k);
                data=S.r(T+".TXT");
}

	
	
	/**
	 * Reads sprite nom from /d<nom>.txt and /d<nom>.png. The first line holds two space-terminated
	 * numbers, stored as x and y of obj[nom-1]. nom is drawn at row nom*20 and shown at once, so
	 * loading progress appears on screen.
	 */
	public static void loadobj(int nom) throws Exception{
		String T="/d"+nom;
        		InputStream b =S.r((T+".txt"));
			G.drawString(String.valueOf(nom),20,nom*20,Graphics.TOP | Graphics.LEFT);
			M.T.repaint();
			M.T.serviceRepaints();
			String line=S.nl(b);
			
		    	int sym;
		    	int i0 = 0;
		        sym=S.gc(line,i0);
		        int val=0;
		        while(sym != ' ') {
	        	    	val=sym-48+(val*10);
				i0++;
				sym=S.gc(line,i0);
			} 
		        obj[nom-1].x=val;
			i0++;sym=S.gc(line,i0);
			 val=0;
			while(sym != ' ') {
				val=sym-48+(val*10);
				i0++;
				sym=S.gc(line,i0);
			} 
			obj[nom-1].y=val;
			S.r(b);
			obj[nom-1].i=Image.createImage((T+".png"));
    }
	
	/**
	 * Moves the hero v pixels for held key 2, 4, 6 or 8, then sets facing and animation. Full-cell
	 * offsets become cell steps, and perexod is called when a step leaves the centre section.
	 */
	public static void peredvig() throws Exception{
  	 int i,side,tY,tX,col,scr,key;
   	 side=0;
   tY=0;
   tX=0;
   key=KP;
   // tX and tY hold the offset after the step and stay 0 for other keys.
   if (KEY_NUM2==key) tY=y1+v;
   else if (KEY_NUM4==key) tX=x1+v;
   else if (KEY_NUM6==key) tX=x1 - v;
   else if (KEY_NUM8==key) tY=y1 - v;
   //клетка, в которую шагает персонаж
   i=y-(tY/10);
   // Integer division truncates toward zero, so the target changes only when the step reaches a
   // full cell; y1=8 with v=3 gives tY=11 and target row y-1.
   col=x-(tX/30);
   scr=5;
   // A target past the section edge is looked up on the neighbour's facing row or column; only one
   // of these applies, since each key moves on one axis.
   if (i>20) {scr=8;i=1;}
   if (i<1) {scr=2;i=20;}
   if (col<1) {scr=4;col=6;}
   if (col>6) {scr=6;col=1;}
   // A step is allowed if it stays inside the current cell or the target's field 2 is 0; a blocked
   // key leaves side 0 and the idle frame.
   if ((KEY_NUM2==key) & ((((y1+v)/10!=0) & (map[mapmap[scr-1]-1][i-1][col-1][2-1]==0)) | ((y1+v)/10==0))) { 
   	   		y1=y1+v;
   	   		ph = 1;
   	   		side=1;
   	}
   	else if ((KEY_NUM4==key) & ((((x1+v)/30!=0) & (map[mapmap[scr-1]-1][i-1][col-1][2-1]==0)) | ((x1+v)/30==0))) { 
   	   		x1=x1+v;
   	   		ph = 3;
   			side=1;
   		}
       else if ((KEY_NUM6==key) & ((((x1-v)/30!=0) & (map[mapmap[scr-1]-1][i-1][col-1][2-1]==0)) | ((x1-v)/30==0))) { 
    		x1=x1 - v;
    		ph =0;
    		side=1;
    		}
       else if ((KEY_NUM8==key) & ((((y1-v)/10!=0) & (map[mapmap[scr-1]-1][i-1][col-1][2-1]==0)) | ((y1-v)/10==0))) { 
    		 y1=y1-v;
    		 ph =2;
    		 side=1;
    }
   // Key 5 plays frames 3..5 in place, and walking plays frames 0..3.
   if (KEY_NUM5==key) side=2;
   if (side==1) {
	   mpah=4;
  	   mah[1-1]=0;
  	   mah[2-1]=1;
  	   mah[3-1]=2;
	   mah[4-1]=3;   
   }
   else if(side==2){
   		mpah=3;
   		mah[1-1]=3;
   		mah[2-1]=4;
   		mah[3-1]=5;
   }
   else {
   		mpah=1;
   		mah[1-1]=3;
	   	pah=(1);
   }
   // The frame advances every third call: with mpah 4, pah cycles 1, 2, 3, 4 over twelve calls.
   zph=zph+1;
   if (zph==3) {pah=pah+1; zph=0; }
   if (pah>mpah) pah=(1);
   // x1 of 31 gives x1/30 = 1, so x drops by one and x1 restarts at -29; x and y must be updated
   // before the offsets are realigned.
   x =x-x1/30;
   y =y-y1/10;
   ////выравнивания
   if ((x1/30 ==1)) x1=(-29);
   else if ((x1/30 ==-1))  x1=(29);
   if ((y1/10==1)) y1=(-9);
   else if ((y1/10==-1))  y1=(9);
   // pol is the row parity that sunc and sunco take. Taking it before the wrap below is harmless,
   // since 21 and 1, and 0 and 20, share parity.
   pol=y % 2;
   // Leaving the section swaps in the neighbour through perexod and places the hero on the
   // opposite edge.
   if (y>20) {
       perexod(7);
       y=(1);
   }
   if(y<1) {
       perexod(2);
       y=(20);
   }
   if(x<1 ) {
       perexod(5);
       x=(6);
   }
   else if(x>6) {
       perexod(4);
       x=(1);
   }   
  
}
	
	/**
	 * Loads all nine sections, three per row: position j reads file (nom0+x)_(nom1+y).TXT into
	 * slot j, and mapmap becomes the identity. newgem(1,1) loads 1_1.TXT to 3_3.TXT with 2_2.TXT
	 * in the centre and sets nomlok to 2, 2.
	 */
	public static void newgem(int nom0,int nom1) throws Exception{
    int j,k,col,x,y;
    String T="";
    //
    x=-1;
    y=0;
    	for(j=1;j<=9;j=j+1){
    		x +=1;
    		//по три карты в ряду
    		if(x==3){
    			x=0;
    			y=y+1;
    		}
    	T=String.valueOf(x+nom0);
    	T=T+"_";
    	T=T+String.valueOf(y+nom1);
        data=S.r((T+".TXT"));  
        mapmap[j-1]=j;
        for(k=1;k<=20;k++){
		String line=S.nl(data);
	    	int sym;
	    	int i0 = 0;
	        sym=S.gc(line,i0);
	        for(col=1;col<=6;col++){
	        	int t2=1;
                while(sym != ';') { 
                	// Only a digit starts a number here, so other characters between numbers are
                	// skipped; fields after the last number keep what they held.
                	if(((sym>=48) & (sym<=57)))  {
		                int val=0;
				//
				while(sym != ' ') {
		                	val=sym-48+(val*10);
					i0=i0+1;
					sym=S.gc(line,i0);
				} 
				map[j-1][k-1][col-1][t2-1]=val;
				t2=t2+1;
                	}
			i0=i0+1;
			sym=S.gc(line,i0);
                }
		//
		i0=i0+1;
	        sym=S.gc(line,i0);
	        }
            }
    		S.r(data);
    }
    // nomlok takes the centre file's column and row, which perexod offsets when naming neighbours.
    nomlok[1-1]=(nom0+1);
    nomlok[2-1]=(nom1+1);
     
}
	
	/**
	 * Counts teme through 0..23, wrapping at 24.
	 */
	public static void tame() throws Exception {
    teme=teme+1;
    if (teme==24) teme=0;
}
	
	/**
	 * Allocates all shared arrays and loads images and the first block. It then runs the frame
	 * loop while u2 stays 0 and afterwards calls destroyApp(true) on FW.fw.
	 */
	public static void R() throws Exception{
		RNG = new Random() ;

    		IC = new int[25];
		KC=0;
		KP=0;
		map =  new int[9][20][6][6];
		mapmap =  new int[9];
		bufer =  new int[20][6][3];
		imap = new Image[10];
		// Every imap and obj entry gets an object, so tiles past 3.png draw a 1x1 image instead of
		// failing.
		for (IC[0]=0; IC[0]<=9; IC[0]++) 
		    	imap[IC[0]]=Image.createImage(1,1);
                obj = new GameSprite[10];
                for (IC[0]=0; IC[0]<=9; IC[0]++) 
                    	obj[IC[0]]=new GameSprite();
                pod = new int[3];
                podf=new int[5][3];
                nomlok=new int[2];
    		mah=new int[5];
                u=0;
                u1=0;
                u2=0;
                u3=0;
                x=0;
                y=0;
		x1=0;
		y1=0;
		pol=0;
    		timi=0;
    		v=0;
   		teme=0;
   		pah=0;
    		mpah=0;
   		ph=0;
   		zph=0;
		data=null;
		hiro=Image.createImage(1,1);
		for (u=1; u<=3;u++) {
			imap[u-1]=Image.createImage("/"+u+".png");
		}
		for (u=1; u<=9;u++)
			loadobj(u);	

		// Sets up the block around 2_2.TXT, then writes field 1 of every section-5 cell on screen
		// as numbers.
		newgem(1,1);
    for(u=1;u<=6;u++){
		for(u2=1;u2<=20;u2++){
			G.drawString(String.valueOf(map[5-1][u2-1][u-1][1-1]),20*(u),20*(u2),Graphics.TOP | Graphics.LEFT);
		}
	}
    T.repaint();
    T.serviceRepaints();
		hiro=Image.createImage("/hiro.PNG");
    // The hero starts at column 6, row 5 of the centre section; pol 1 matches 5 % 2, the parity
    // peredvig computes.
    x = (6);
    y = (5);
		x1 = (0);
		y1 = (0);
		pol = (1);
    	u=0;
    	u2=0;
    	timi=0;
    	teme=15;
    	// Each frame moves the hero, ticks the clock, loads two rows of any queued section, draws
    	// tiles and then objects; sunco reads bufer, so it follows sunc. Speed is 3 while a
    	// section is queued and 2 otherwise.
    	while (u2 == 0) {
				if (pod[2-1]==0) v=2;
    		else v=3;
        	peredvig();
    		timi=timi+1;
   			if(timi==60) {
        		tame();
        		timi=0;
	    	}
	    	podzagruzka();
	    	sunc(x,y,pol); //рисовка области
			sunco(x,y,pol);//рисовка объектов
		}
	
		FW.fw.destroyApp(true);
	}
}
