import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Part 3 of 9 of the GameCanvas class. This part draws the scene: the background, score digits,
// the vehicles with their arrows, hit flashes and effects, and the corner overlay. It also
// handles one actor's draw and hit-flash state, and the player-update callback.
// Used here, declared in other parts:
//   private void playSound(int index)
//   private static void drawDigits(Graphics graphics, Image image, int i, int i1, int i2, int i3, int i4)
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	private Image backImages[] = null;
	private Image arrows[] = null;
    private Image backgroundImages[] = null;// immagini caricate per l'area di gioco (sfondi)
    private Image effectImages[] = null;    // immagini caricate per gli effetti
    private Image arrowImages[] = null;		// immagini caricate per le frecce
    private Image aboutImages[] = null;
    private int screenWidth = 0;			// larghezza schermo
    private int screenHeight = 0;			// altezza schermo
    
    private int screenState = -1;			// stato schermo (menu, gioco, ecc. ecc.)
	
    private int frameCounter = 0;			// contatore frame (video)
    private int energy = 0;					// punti punteggio schermata
    private Vector vehicles;				// vettore dei mezzi
    private boolean active = false;			// variabile usata per la pausa
    private int[] barValues = {0,0,0,0,0};	// array per la traccia della situazione
    private boolean confirming = false;		// sceglie quale meta' dell'immagine d'angolo disegnare
    
    
    /**
	 * Disegna
	 * @param g un oggetto Graphics inizializzato
	 */
    private void drawScene(Graphics g)
    {
		// Any exception in this block ends drawing for the frame without notice, so every layer
		// after the failing step is skipped for that frame.
		try
		{
	    	g.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
	   		g.drawImage(backgroundImages[53], 4, 7, Graphics.TOP | Graphics.LEFT);
			// Each digit strip holds ten equal glyphs side by side, so one glyph is width / 10
			// wide.
			drawDigits(g, backImages[4], barValues[1], 65, 7, 
					backImages[4].getWidth() / 10, backImages[4].getHeight());
			drawDigits(g, backImages[5], energy, screenWidth - 6, 7, 
					backImages[5].getWidth() / 10, backImages[5].getHeight());
		    
			// The size is read once, so the vector must not shrink while drawing; otherwise
			// elementAt throws and the rest of the frame is dropped.
			int vehiclesSize = vehicles.size();
			for (int i = 0; i < vehiclesSize; i++)
			{
				Sprite actObj;
				if (!(actObj = (Sprite)vehicles.elementAt(i)).hitting)
				{
					if (actObj.flipped == false)
					{
						// x and y are the sprite centre, so the top-left corner is offset by half
						// the size.
						g.drawImage(actObj.image, 
							actObj.x - actObj.width / 2, 
							actObj.y - actObj.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(actObj.flippedImage, 
							actObj.x - actObj.width / 2,
							actObj.y - actObj.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					if (actObj.flipped == false)
					{
						g.drawImage(actObj.hitImage, 
							actObj.x - actObj.width / 2, 
							actObj.y - actObj.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(actObj.hitFlippedImage, 
							actObj.x - actObj.width / 2,
							actObj.y - actObj.height / 2,
							Graphics.TOP | Graphics.LEFT);
					}
					
					// The hit image stays for three frames: the counter goes 0, 1, 2 and is reset
					// on the third, which also clears the flash.
					if (((Sprite)vehicles.elementAt(i)).hitCounter > 1)
					{
						((Sprite)vehicles.elementAt(i)).hitCounter = 0;
						((Sprite)vehicles.elementAt(i)).hitting = false;
					}
					else
					{
						((Sprite)vehicles.elementAt(i)).hitCounter++;
					}
				}
				
				// Sound and arrows run only while the game is not paused.
				if (actObj.firing && active)
				{
					// With the counter advancing once per frame, the sound plays every 20 frames
					// and an arrow is drawn every 6th.
					if (actObj.animCounter % 20 == 1)
					{
						playSound(5);
					}
					
					if (actObj.animCounter % 6 == 5)
					{
						int xAdd = 0;
					    int yAdd = 0;
					    
						// The arrow centre lies one pixel beyond the vehicle edge: type 0 to the
						// right, 1 to the left, 2 below and 3 above.
						switch(actObj.type)
						{
							case 0:
								xAdd = actObj.x + actObj.width / 2 + 1 + arrowImages[actObj.type].getWidth() / 2; 
								yAdd = actObj.y;
								break;
								
							case 1:
								xAdd = actObj.x - actObj.width / 2 - 1 - arrowImages[actObj.type].getWidth() / 2; 
								yAdd = actObj.y;
								break;
								
							case 2:
								xAdd = actObj.x; 
								yAdd = actObj.y + actObj.height / 2 + 1 + arrowImages[actObj.type].getHeight() / 2;
								break;
								
							case 3:
								xAdd = actObj.x; 
								yAdd = actObj.y - actObj.height / 2 - 1 - arrowImages[actObj.type].getHeight() / 2;
								break;
						}
						g.drawImage(arrowImages[actObj.type], 
								xAdd - arrowImages[actObj.type].getWidth() / 2, 
								yAdd - arrowImages[actObj.type].getHeight() / 2,
								Graphics.TOP | Graphics.LEFT);
						
						// This is checked only when animCounter % 6 == 5, so the first reset
						// happens at 1001.
						if (((Sprite)vehicles.elementAt(i)).animCounter > 1000)
						{
							((Sprite)vehicles.elementAt(i)).animCounter = 0;
						}
					}
					
					long actualTime = System.currentTimeMillis();
					int timeToCompare = ((Sprite)vehicles.elementAt(i)).delay - 2 ;
					// Whole seconds since lastTime are compared with delay - 2. With delay 5, the
					// counter advances only once at least 4000 ms have passed.
					if ((actualTime - ((Sprite)vehicles.elementAt(i)).lastTime) / 1000 > timeToCompare) 
					{
						((Sprite)vehicles.elementAt(i)).animCounter++;
					}
				}
				
				// The effect is drawn only on even frames, so it flickers.
				if (actObj.showEffect && frameCounter % 2 == 0)
				{
					Image partImg = null;
					int effectX = 0;
					int effectY = 0;
					
					// l'effetto viene ruotato e posto sul lato dell'oggetto indicato dal tipo
					switch(actObj.type)
					{
						// The effect goes on the side opposite the arrow. The last argument is the
						// MIDP transform: 3 rotates 180, 0 none, 6 rotates 270 and 5 rotates 90. A
						// new image is created on every drawn frame.
						case 0:
							partImg = Image.createImage(effectImages[actObj.effectFrame], 0, 0, 
																  effectImages[actObj.effectFrame].getWidth(), 
																  effectImages[actObj.effectFrame].getHeight(), 
																  3);
							effectX = actObj.x - actObj.width / 2 - 1 - partImg.getWidth();
							effectY = actObj.y - partImg.getHeight() / 2;
							break;
						
						case 1:
							partImg = Image.createImage(effectImages[actObj.effectFrame], 0, 0, 
																  effectImages[actObj.effectFrame].getWidth(), 
																  effectImages[actObj.effectFrame].getHeight(), 
																  0);
							effectX = actObj.x + actObj.width / 2 + 1;
							effectY = actObj.y - partImg.getHeight() / 2;
							break;
						
						case 2:
							partImg = Image.createImage(effectImages[actObj.effectFrame], 0, 0, 
																  effectImages[actObj.effectFrame].getWidth(), 
																  effectImages[actObj.effectFrame].getHeight(), 
																  6);
							effectX = actObj.x - partImg.getWidth() / 2;
							effectY = actObj.y - actObj.height / 2 - 1 - partImg.getHeight();
							break;
						
						case 3:
							partImg = Image.createImage(effectImages[actObj.effectFrame], 0, 0, 
																  effectImages[actObj.effectFrame].getWidth(), 
																  effectImages[actObj.effectFrame].getHeight(), 
																  5);
							effectX = actObj.x - partImg.getWidth() / 2;
							effectY = actObj.y + actObj.height / 2 + 1;
							break;
					}
					
					if (partImg != null)
					{
						g.drawImage(partImg, effectX, effectY, Graphics.TOP | Graphics.LEFT);
					}
					
					// effectFrame advances every fourth frame and wraps after 3, so effectImages
					// needs at least four entries.
					if (frameCounter % 4 == 0)
					{
						actObj.effectFrame++;
					}
					if (actObj.effectFrame > 3)
					{
						actObj.effectFrame = 0;
					}
					
					// Once paused, the effect is shown one last time and then cleared.
					if (!active)
					{
						actObj.showEffect = false;
					}
				}
			}
			
			if (active)
			{
				if (screenState == 2)
				{
					if (confirming)
					{
						// The image holds two stacked halves. When confirming, the lower half is
						// drawn, otherwise the upper one, 5 px from the right edge with its bottom
						// 3 px above the screen bottom.
						g.drawRegion(backgroundImages[50], 0, backgroundImages[50].getHeight() / 2,
								backgroundImages[50].getWidth(), backgroundImages[50].getHeight() / 2,
								 0, screenWidth - backgroundImages[50].getWidth() - 5, 
								 screenHeight -  backgroundImages[50].getHeight() / 2 - 3,
								 Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawRegion(backgroundImages[50], 0, 0,
									backgroundImages[50].getWidth(), backgroundImages[50].getHeight() / 2,
									 0, screenWidth - backgroundImages[50].getWidth() - 5, 
									 screenHeight -  backgroundImages[50].getHeight() / 2 - 3,
									 Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		catch (Exception e) {}
    }
    
    /**
     * Disegna un oggetto
     * @param i indice dell'oggetto
     * @param g oggetto di grafica
     */
    private void drawActor(int i, Graphics g)
    {
        // Normal and hit images alternate: five normal frames, then hitting is set and the hit
        // image shows for three frames, so the vehicle blinks.
        Sprite actObj;
        if (!(actObj = (Sprite)vehicles.elementAt(i)).hitting)
        {
	        if (actObj.flipped == false)
	        {
		        g.drawImage(actObj.image, 
		        		actObj.x - actObj.width / 2, 
		        		actObj.y - actObj.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        else
	        {
		        g.drawImage(actObj.flippedImage, 
		        		actObj.x - actObj.width / 2,
		        		actObj.y - actObj.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        
	        // The counter runs 0 to 3 and is reset at 4, so the normal image lasts five frames.
	        if (((Sprite)vehicles.elementAt(i)).hitCounter > 3)
	        {
	        	((Sprite)vehicles.elementAt(i)).hitCounter = 0;
	        	((Sprite)vehicles.elementAt(i)).hitting = true;
	        }
	        else
	        {
	        	((Sprite)vehicles.elementAt(i)).hitCounter++;
	        }
        }
        else
        {
        	if (actObj.flipped == false)
	        {
		        g.drawImage(actObj.hitImage, 
		        		actObj.x - actObj.width / 2, 
		        		actObj.y - actObj.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        else
	        {
		        g.drawImage(actObj.hitFlippedImage, 
		        		actObj.x - actObj.width / 2,
		        		actObj.y - actObj.height / 2,
		        		Graphics.TOP | Graphics.LEFT);
	        }
	        
	        if (((Sprite)vehicles.elementAt(i)).hitCounter > 1)
	        {
	        	((Sprite)vehicles.elementAt(i)).hitCounter = 0;
	        	((Sprite)vehicles.elementAt(i)).hitting = false;
	        }
	        else
	        {
	        	((Sprite)vehicles.elementAt(i)).hitCounter++;
	        }
        }
    }


    /**
     * Call Back dei player
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // do nothing
    }
}
