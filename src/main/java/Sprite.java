import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds an entity's state and necessary components
 */
public final class Sprite
{
	/**
	 * Draw the animation frame into the given Graphics object
	 * @param g the Graphics object
	 */
    public final void draw( final Graphics g )
    {
        if( separateFrames )
        {
            final DirectGraphics gd = DirectUtils.getDirectGraphics( g );
            if( frames != null && frames[ frame ] != null )
            {
                gd.drawImage( frames[ frame ], x >> 8, y >> 8, anchor, manipulation );
            }
            else
            {
				g.setColor( 0x00000000 );
				g.fillRect( x >> 8, y >> 8, 10, 10 );
				
				g.setColor( 0x00FFFFFF );
				g.drawString( "" + frame, x >> 8, y >> 8, Graphics.TOP | Graphics.LEFT );            	
            }
        }
        else
        {
            // put the clipping area in	
			if ( frames != null && frames[0] != null )
			{
				g.setClip( x >> 8, y >> 8, clipWidth, clipHeight );				
				
				final DirectGraphics gd = DirectUtils.getDirectGraphics( g );
				gd.drawImage( frames[0], x >> 8, ( y >> 8 ) - frame * clipHeight, anchor, manipulation );
			}
			else
			{
				g.setColor( 0x00000000 );
				g.fillRect( x >> 8, y >> 8, 10, 10 );
				
				g.setColor( 0x00FFFFFF );
				g.drawString( "" + frame, x >> 8, y >> 8, Graphics.TOP | Graphics.LEFT );            	
			}
        }
    }

    /**
     * Auto-animate, movement etc...
     * This method is called per-frame
     */    
    public final void update()
    {
        // if this sprite is animating

        if ( animating )
        {
            // wait while an animation delay is counting down
            
            if ( frameDelay != 0 && frameCounter != 0 )
            {   
                --frameCounter;  
            } 
            else 
            {      
                switch ( animMode ) // what's the animation mode
                {
                
                    case 1: // animator stops at max_frame

                        if ( frame < maxFrame )
                        {
                            ++frame;
                        }

                        break;

                    case 2: // animator stops at min_frame

                        if ( frame > minFrame )
                        {
                            --frame;
                        }

                        break;

                    case 3: // animator cycles forward: 1,2,3,4,1,2,3,4, etc.

                        ++frame;

                        if ( frame > maxFrame )
                        {
                            frame = minFrame;
                        }

                        break;

                    case 4: // animator cycles reverse: 1,4,3,2,1,4,3,2, etc.

                        --frame;

                        if ( frame < minFrame )
                        {
                            frame = maxFrame;
                        }

                        break;

                    case 5: // animator cycles back and forth: 1,2,3,4,3,2,1,2,3, etc.

                        // check growth direction

                        if ( direction == 1 )
                        {
                            ++frame;
                        }
                        else 
                        {
                            --frame;
                        }

                        // test for endpoints

                        if ( frame >= maxFrame )
                        {
                            // reverse direction
                            direction = -1;
                        }

                        if ( frame <= minFrame )
                        {
                            // reverse direction
                            direction = 1;
                        }

                        break;

                    default:
                        break;
                } // end switch

                // reset counter
                
                if ( frameDelay != 0 )
                {
                    frameCounter = frameDelay;
                }
            }
        } // end if animating

		if ( this.velocityX > maxVelocityX )
		{
			this.velocityX = maxVelocityX;
		}
		else if ( this.velocityX < ( 0 - maxVelocityX ) )
		{
			this.velocityX = 0 - maxVelocityX;
		}
		
		if ( this.velocityY > maxVelocityY )
		{
			this.velocityY = maxVelocityY;
		}
		else if ( this.velocityY < ( 0 - maxVelocityY ) )
		{
			this.velocityY = 0 - maxVelocityY;
		}
		
		this.x += velocityX;
		this.y += velocityY;
		
		if ( jumpState == 1 )
		{	
			this.velocityY += gravity;
			if ( this.velocityY >= 0 )
			{
				jumpState = 2;
			}
		}
		else if ( jumpState == 2 )
		{
			// is the player off the ground considering gravity?
			if ( this.y < groundY )
			{
				this.velocityY += gravity;
			}
			else
			{
				jumpState = 0;
				this.velocityY = 0;
				this.y = groundY;
			}
		}
		
		// How about deceleration
		
		if ( decelerateX )
		{
			if ( this.velocityX > 0 )
			{
				// Subtract for the deceleration
				this.velocityX -= deceleration;
				
				if ( this.velocityX < 0 ) // Don't allow it to go over
				{
					this.velocityX = 0;
				}
			}
			else if ( this.velocityX < 0 )
			{
				// Add for the deceleration
				this.velocityX += deceleration;
				
				if ( this.velocityX > 0 ) // Don't allow it to go over
				{
					this.velocityX = 0;
				}
			}
		}			
		
		if ( decelerateY )
		{
			if ( this.velocityY > 0 )
			{
				// Subtract for the deceleration
				this.velocityY -= deceleration;
				
				if ( this.velocityY < 0 ) // Don't allow it to go over
				{
					this.velocityY = 0;
					return;
				}
			}
			else if ( this.velocityY < 0 )
			{
				// Add for the deceleration
				this.velocityY += deceleration;
				
				if ( this.velocityY > 0 ) // Don't allow it to go over
				{
					this.velocityY = 0;
				}
			}
		}
    } // end update
    
    // data members ///////////////////////////////////////////////////////////////

    // position, fixed point with 8 fractional bits
    
    public int x;
    public int y;
	
	// velocity
	
	public int velocityX;
	public int velocityY;
	
	// maximum velocity
	
	public int maxVelocityX;
	public int maxVelocityY;
    
    public int groundY;
	
	// Deceleration
	public int deceleration = 100;
	
	// Gravity
	public int gravity 		= 200;
	
	// Jump state
	public int jumpState	= 0; // 0 = standing still, 1 = ascending, 2 = descending

    // passed to DirectGraphics.drawImage as manipulation and anchor

    public int manipulation	= 0;
    public int anchor	= Graphics.TOP | Graphics.LEFT;

	// Should we decelerate?
    
    public boolean decelerateX = true; // so X decelerate by default, Y falls at a constant velocity
    public boolean decelerateY = false; // but it's fine if you set them both to the same
	
	// animation frame

    public int frame;

    // animation frame rate modifier

    public int frameDelay	= 0; // #of calls before the frame changes
    public int frameCounter = 0; // current state of the counter

    // animation frame max and min

    public int minFrame;
    public int maxFrame;

    // animation type: 1 to 5, see update()

    public int animMode;

    // direction of animation: +1 = forward, -1 = backward

    public int direction = 1;

    // width and height of the clip area

    public int clipWidth	= 0;
    public int clipHeight	= 0;

    // animator on/off flag

    public boolean animating = false;

    // draw separate frames (true) or one clipped strip (false)

    public boolean separateFrames = true;

    // pointer to the frames from a graphic resource

    public Image[] frames = null;
}
