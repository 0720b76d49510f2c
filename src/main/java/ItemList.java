import javax.microedition.lcdui.Graphics;

/**
 * Holds a fixed array of sprites; the visible field marks the sprites that are drawn and updated.
 */
public class ItemList {
	/** Seznam položek seznamu ... */
	public Sprite[] items;

	/** X-ová hranice za kterou nulueme zobrazení. */
	public int minX;
	/** Y-ová hranice za kterou nulujeme zobrazení. */
	public int minY;
	/** X-ová hranice za kterou nulujeme zobrazení. */
	public int maxX = Integer.MAX_VALUE;
	/** Y-ová hranice za kterou nulujeme zobrazení. */
	public int maxY = Integer.MAX_VALUE;
	/** Objekt kterému oznamujeme kolize. */
	public Backdrop touchListener;
	
	
	public ItemList(Sprite[] items) {
		this.items = items;
	}
	
	
	/**
	 * Scans from the end, so the last sprite with visible false is returned; null when every one
	 * is visible.
	 */
	public Sprite findFree() {
		for(int i=items.length-1;i>=0;i--) {
			Sprite curr = items[i];
			if(!curr.visible) {
				return(curr);
			}
		}
		
		return(null);
	}
	
	
	public Sprite[] getItems() {
		return(items);
	}
	
	
	public void drawVisible(Graphics g, int scrollX, int scrollY) {
		for(int i=items.length-1;i>=0;i--) {
			if(items[i].visible) {
				items[i].draw(g, scrollX, scrollY);
			}
		}		
	}

	
	public void handleTouch() {
		for(int i=items.length-1;i>=0;i--) {
			Sprite curr = items[i];
			
			// Only sprites inside the open bounds are checked; touching the listener or leaving
			// the bounds clears visible so the sprite is no longer handled.
			if(curr.visible) {
				if(	(curr.posX > minX) && (curr.posX < maxX)
					&& (curr.posY > minY) && (curr.posY < maxY)) {

					// kolize s objektem?
					if(touchListener != null && touchListener.probeCollision(curr) != 0) {
						curr.setVisible(false);
					} else {
						// pouze animace
						curr.update();
					}
					
				} else {
					// uz se nevidi
					curr.setVisible(false);
				}
			}
		}
	}
}
