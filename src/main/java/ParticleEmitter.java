/*
 * Keeps particles in an ItemList and confines them to a box given in pixels and stored shifted
 * left by cellBits. spawn adds an endless falling particle at a fixed-point position; update moves
 * every particle and removes those whose life reaches 0, including endless ones that leave the
 * box, and render draws only particles strictly inside the box.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter { 
	
	public final int cellBits = 8;
	public boolean enabled = true;
	/**
	 * Passed to move as the gravity strength when enabled, so a spawned particle's vertical speed
	 * goes 250, 300, 350 over successive updates.
	 */
	public int windStrength = 50;
	public boolean useDots = false;
	public boolean windOn = false;
	public int jitterRange = 10;
	public int jitterOffset = 10;
	private ItemList particles = new ItemList();
	private int originX = 0;
	private int originY = 0;
	private int widthFixed = 0;
	private int heightFixed = 0;
	/**
	 * Raised on each successful add and lowered on each removal in update.
	 */
	public int particleCount = 0;
	
	/**
	 * Arguments are pixels; e.g. (10, 20, 100, 50) gives a box from x 2560 to 28160 and y 5120 to
	 * 17920 in fixed point.
	 */
	public ParticleEmitter(int xPos, int yPos, int xSpan, int ySpan) {
		originX = xPos << cellBits;
		originY = yPos << cellBits;
		widthFixed = xSpan << cellBits;
		heightFixed = ySpan << cellBits;
		}
	
	/**
	 * xPos and yPos are stored unshifted, so callers pass fixed-point values, e.g. pixel 10 as
	 * 2560.
	 */
	public final void spawn(int xPos, int yPos) {
		
		Particle newItem = new Particle(this);
		
		newItem.color = 0xFFFFFF;			
		newItem.posX = xPos;
		newItem.posY = yPos;			
		
		newItem.type = 4;
		newItem.gravityOn = true;
		newItem.velX = 0;
		newItem.velY = 250;		
		newItem.wobbleX = 50;
		newItem.wobbleY = 150;
		newItem.wobbleRange = 150;
		newItem.wobbling = true;		
		// Negative life never runs out, so leaving the box in update is what ends this particle.
		newItem.life = -1L;
				
		// Try and add to particle list
			
		try {
			// If adding throws, particleCount is left unchanged.
			particles.addFirst(newItem); 
			particleCount++;
			}
		
		catch (Exception e) {}
					
		}
	
	public final void update() {
		
	Particle updatedItem;
	Particle thisItem;
	
	if (particles.isEmpty() == false) {
		// An exception ends this pass silently; the remaining particles wait for the next call.
		try {
			thisItem = (Particle) particles.getFirst();	
						
			while (thisItem != null) {
				
				// Move with gravity if enabled, else without
				
				if (enabled == true)
						thisItem.move(windStrength, enabled);
				
				else
						thisItem.step();
							
				// Endless particles (negative life) die once they leave their area
					
				switch (thisItem.type) {
					default: {
				
						// Let go after leaving the emitter box
							
						if (thisItem.life < 0L) {
							if ((thisItem.posX > originX + widthFixed) || (thisItem.posY < originY) ||
								(thisItem.posY > originY + heightFixed) || (thisItem.posX < originX))
									thisItem.life = 0;
							}
										
						break;							
						}
					
					// Only the right and bottom edges of the emitter box count
				
					case 4:
					case 3: {						
						if (thisItem.life < 0L) {
							if ((thisItem.posX > originX + widthFixed) || (thisItem.posY > originY + heightFixed))
									thisItem.life = 0;
							}
						break;
						}
					
					// Dies when it goes past the emitter range, 
					// or falls outside the 0,0 screen window
						
					case 6: {
						// Type 6 dies here whatever its life value.
						if ((thisItem.posX > originX + widthFixed) || (thisItem.posY > originY + heightFixed) ||
							(thisItem.posX < 0) || (thisItem.posY < 0)) {
							thisItem.life = 0;
							}
						break;
						}
					}
					
				// The next node is fetched before removal, so the walk does not rely on the links
				// of the node being removed.
				updatedItem = thisItem;
				thisItem = (Particle) ItemList.getNext(thisItem);
				
				if (updatedItem.life == 0L) {
					ItemList.remove(updatedItem);
					particleCount--;
					}						
				}
			}
		
		catch (Exception e) {}
		}
	}
	
	public final void render(Graphics screen) {
	
	Particle thisItem;
	// Strict comparisons below skip particles lying exactly on the box edges, and draw also skips
	// dead ones.
	int maxXCoord = originX + widthFixed;
	int maxYCoord = originY + heightFixed;
	
	if (particles.isEmpty() == false) {
		try {
			thisItem = (Particle) particles.getFirst();	
						
			while (thisItem != null) {
				// Check visible in emitter window
										
				if ((thisItem.posX < maxXCoord) && (thisItem.posX > originX) && 
					(thisItem.posY < maxYCoord) && (thisItem.posY > originY)) {
					thisItem.draw(screen);
					}						
													
				thisItem = (Particle) ItemList.getNext(thisItem);						
				}
			}
		
		catch (Exception e) {}
		}	
	}
	}
