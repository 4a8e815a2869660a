import javax.microedition.lcdui.Graphics;

/**
 * Text utility functions
 */
public final class TextUtil
{
	/**
	 * Draws an outlined string
	 * @param g the graphics object
	 * @param t the string to draw
	 * @param x the x position
	 * @param y the y position
	 * @param baseColor text color 
	 * @param outlineColor the outline color
	 * @param style normal (0), anti-aliased (1), or bevelled (2)
	 * @param anchor the anchor point
	 */
	public static void drawOutlinedText( final Graphics g, final String t,
										 final int x, final int y,
										 final int baseColor,
										 final int outlineColor,
										 final int style, final int anchor )
	{
		if ( style == 0 )
		{
			g.setColor( outlineColor );
	
			for ( int y_shift = -1; y_shift <= 1; y_shift++ )
			{
				for ( int x_shift = -1; x_shift <= 1; x_shift++ )
				{
					g.drawString( t, x + x_shift, y + y_shift, anchor );
				}
			}
		}
		else if ( style == 1 )
		{
			// antialias (a reasonable reproduction)
			g.setColor( outlineColor );
			for ( int xi = -2; xi < 3; xi++ )
			{
				g.drawString( t, x + xi, y, anchor );
			}
		}
		else if ( style == 2 ) // bevelled
		{
			g.setColor( outlineColor );	
			g.drawString( t, x + 1, y + 1, anchor );
		}

		g.setColor( baseColor );
		g.drawString( t, x, y, anchor );
	}
	
	/**
	 * Formats a number with preceding zeroes
	 * @param value the number
	 * @param length the number of digits to keep
	 * @return the padded number
	 */
	public static String padNumber( final int value, final int length )
	{
		String totalZeroes = "0000000000000";
		String number = totalZeroes + String.valueOf( value );
		int start = number.length() - length;		
		
		return number.substring( start, number.length() );
	}
}
