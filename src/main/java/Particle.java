/*
 * Holds one particle for ParticleEmitter, with position and velocity in fixed point using
 * owner.cellBits fractional bits and shifted right into pixels when drawn. Each move adds
 * velocity, random wobble, optional gravity and wind jitter; life counts down to 0, the dead state
 * that makes draw and move return at once, while a negative life never counts down. The ListNode
 * links let the emitter keep particles in its list.
 */
import javax.microedition.lcdui.Graphics;

public final class Particle extends ListNode {

	/**
	 * Fixed point: with cellBits 8, posX 1280 is pixel 1280>>8 = 5.
	 */
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int wobbleX;
	public int wobbleY;
	/**
	 * When wobbling is set, each move re-rolls wobbleX and wobbleY in 0..wobbleRange-1.
	 */
	public int wobbleRange;
	public int prevX;
	public int prevY;
	public int color;
	public int type;
	public long life;
	public boolean gravityOn;
	public boolean wobbling;
	private final ParticleEmitter owner;
	public Particle(ParticleEmitter owner) {
		this.owner = owner;
		}
	
	public final void draw(Graphics g) {
		if (life == 0L)
				return;
		
		g.setColor(color);
		
		switch (type) {
			// Line from the previous position; nothing in dot mode
				
			case 1: {
				if (owner.useDots == false) {
					g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, prevX >> owner.cellBits, prevY >> owner.cellBits);
					break;
					}
				
				break;
			}
				
			case 2: {
				if (owner.useDots == false) {
					// A zero-length line draws one pixel; dot mode draws a 2x2 block instead.
					g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, posX >> owner.cellBits, posY >> owner.cellBits);
					break;
					}

				else				
					g.fillRect(posX >> owner.cellBits, posY >> owner.cellBits, 2, 2);
			
				break;
				}
			
			// Type 3 is a line along the velocity
			
			case 3: {
				g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, (posX + velX) >> owner.cellBits, (posY + velY) >> owner.cellBits);
				break;
				}
			
			case 4: {		
				g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, posX >> owner.cellBits, posY >> owner.cellBits);
				break;
				}				
				
			case 5: {
				g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, posX >> owner.cellBits, posY >> owner.cellBits);
				break;
				}		
				
			// Otherwise draw a single point
			
			default: {
				g.drawLine(posX >> owner.cellBits, posY >> owner.cellBits, posX >> owner.cellBits, posY >> owner.cellBits);
				break;
				}
			}
		}
	
	// Moves the particle without gravity
	
	public final void step() {
		// Wobble and wind still apply; only gravity is left out.
		move(0, false);
		}
	
	// Moves the particle, adding gravityStrength to the vertical speed when
	// personalGravity and gravityOn are both set; also applies wobble and wind jitter
	
	public final void move(int gravityStrength, boolean personalGravity) {
		
		if (life == 0L)
				return;
		
		prevX = posX;
		prevY = posY;
		posX += velX;
		posY += velY;
		
		// Offset lies in -wobbleX..wobbleX-1, e.g. 50 gives randomBelow(100)-50, so -50..49, under
		// a fifth of a pixel.
		if (wobbleX > 0) 
				posX += (HttpUtil.randomBelow(wobbleX << 1) - wobbleX);
		
		if (wobbleY > 0) 
				posY += (HttpUtil.randomBelow(wobbleY << 1) - wobbleY);
		
		// New wobble amounts take effect on the next move, after this move's offsets.
		if (wobbling == true) {
			wobbleX = HttpUtil.randomBelow(wobbleRange);
			wobbleY = HttpUtil.randomBelow(wobbleRange);
			}
		
		// Gravity changes velocity after the position update, so it shows from the next move.
		if ((personalGravity == true) && (gravityOn == true))				
			velY += gravityStrength;
				
		// The default jitterRange and jitterOffset of 10 give randomBelow(20)-10, so -10..9.
		if (owner.windOn == true) 
				posX += (HttpUtil.randomBelow(owner.jitterRange + owner.jitterOffset) - owner.jitterOffset);
		
		if (life > 0L)
			life--;
			
		}
	
}
