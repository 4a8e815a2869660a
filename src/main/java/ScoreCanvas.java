/*
 * Shows a full-screen page for an online score table, with a menu to view or re-enter a numeric
 * user and code, upload the best score, read information, or go back. keyPressed moves an integer
 * state between screens, and paint draws whichever screen that state names. A background upload
 * thread can also change the state. start stores the score strings sent with the upload and
 * launches run, which refreshes the menu and repaints about every 100 ms until stop clears the
 * thread field. The Return item hands control back to the midlet through g4mesSettingsClose.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreCanvas extends FullCanvas implements Runnable
{
	private Menu menu;
	/**
	 * Set before each state's text is drawn; the menu draws itself.
	 */
	private static final Font titleFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	
	/**
	 * run loops only while this field still refers to the running thread, so stop or a second
	 * start ends the old loop after its current frame.
	 */
	private volatile Thread thread = null;

	private JBJ_Midlet midlet	= null;
	private Image logo			= null;
	
	// The state of the Score screen
	
	private int state 			= 0; // 0 = Menu
												// 1 = Setup Info
											    // 2 = Change Info
											    // 3 = Uploading
												// 4 = Information
												// 5 = Success
												// 6 = Upload error
												// 7 = Exception while uploading
	
	private int mode			= 0; // 0 = 96x65, 1 = 128x128, 2 = 176x208
	/**
	 * Chooses which field digit keys extend in state 2, and which of the two lines paint draws in
	 * white.
	 */
	private int cursor			= 0; // either 0 (user) or 1 (code)
	public  String user			= "";
	public  String code			= ""; // for onscreen prompts
	private String host			= ""; // web address
	private String product		= ""; // product name
	/**
	 * These four are filled by start and sent unchanged in the upload URL; they stay empty if
	 * start was never called.
	 */
	private String highScore	= ""; // highest score in the table
	private String highLevel	= ""; // highest level in the table
	private String signature	= ""; // signature of app
	private String extra		= ""; // extra data to throw in there if you want to
	
									// x point 1, x point 2, x point 3, x point 4
									// y point 1, y point 2, y point 3, y point 4
	private int[] polyX = 			{ 	0, 0, 0, 0 };
	/**
	 * Corners of a full-screen rectangle, filled in the constructor and drawn as the overlay
	 * behind non-menu screens.
	 */
	private int[] polyY = 			{ 	0, 0, 0, 0 };

	/**
	 * centerX is taken from getWidth() when fields initialise, before the constructor body runs;
	 * the rest are set per mode.
	 */
	private int width, height, top, textY, lineSpacing, dataY, dataX, centerX = this.getWidth() / 2;
	private String response;
										
	/**
	 * Constructor for the score canvas
	 * @param midlet the parent midlet
	 * @param mode 0 = 96x65, 1 = 128x128, 2 = 176x208
	 */
	public ScoreCanvas( JBJ_Midlet midlet, String user, String code, String host, String product, Image logo, int mode )
	{
		this.midlet 	= midlet;
		this.logo		= logo;
		
		this.mode		= mode;
		this.user		= user;
		this.code		= code;
		this.host		= host;
		this.product	= product;
		
		// Set up stuff depending on mode
		
		switch ( this.mode )
		{
			case 1:	// 128x128
				
				// Get correct height and width
				
				width = this.getWidth() > 128 ? 128 : this.getWidth();
				height = this.getHeight() > 128 ? 128 : this.getHeight();
				
				// The first argument is the screen centre minus 64, for example 88 - 64 = 24 on a
				// 176-pixel-wide screen.
				menu = new Menu( this.getWidth() / 2 - 64, 40, width, height - 34, 25, false );
				menu.largeLayout = true;
				
				top = 40;
				textY = top;
				lineSpacing = 10;
				// The three text lines start at 40, 50 and 60, so the user and code lines at 78
				// and 88 sit below them.
				dataY = 40 + 38;
				dataX = centerX - 48;
																
				break;
			case 2:	// 176x208
				
				// Get correct height and width
				
				width = this.getWidth() > 176 ? 176 : this.getWidth();
				height = this.getHeight() > 208 ? 208 : this.getHeight();
				
				menu = new Menu( this.getWidth() / 2 - 70, 50, width - 36, height - 34, 30, false );
				menu.largeLayout = true;
				
				top = 50;
				textY = top;
				lineSpacing = 14;
				// The text lines fall at 50, 64 and 78, and the data lines at 95 and 109.
				dataY = 50 + 45;
				dataX = centerX - 48;
								
				break;
			// Any mode value other than 1 or 2 gets this 96x65 layout.
			default:
				
				// Get correct height and width
				
				width = this.getWidth() > 96 ? 96 : this.getWidth();
				height = this.getHeight() > 65 ? 65 : this.getHeight();
								
				// Set up menu
				
				menu = new Menu( this.getWidth() / 2 - 48, 26, width, height - 34, 40, false );
				menu.largeLayout = false;
				
				// 0 = 96x65
				
				top = 2; // y position top
				textY = top;
				lineSpacing = 10;
				// The text lines fall at 2, 12 and 22, and the data lines at 43 and 53.
				dataY = 26 + 17;
				dataX = centerX - 48;
				
				break;
		}
		
		// These ids are what getSelectedId returns, and keyPressed switches on them.
		menu.addItem ( "View", 1 );
		menu.addItem ( "Change", 2 );
		menu.addItem ( "Upload", 3 );
		menu.addItem ( "Information", 4 );
		menu.addItem ( "Return", 5 );

		// Set menu's colors
		
		menu.backgroundColor = 0x69A9FF; // Menu Main Background Color
		menu.selectionColor = 0x40; // Selected Rectangle Color
		menu.textColor = 0x66; // Text color
		
		// Select the top option
		
		menu.select( 0 );
		
		// Set polygon points
		
		polyX[0] = 0;
		// The corners run (0,0), (w,0), (w,h), (0,h), clockwise around the whole screen.
		polyX[1] = this.getWidth();
		polyX[2] = polyX[1];
		polyX[3] = 0;
		
		polyY[0] = 0;
		polyY[1] = 0;
		polyY[2] = this.getHeight();
		polyY[3] = this.getHeight();
	}
	
	public final void paint( Graphics g )
	{
		DirectGraphics gd = DirectUtils.getDirectGraphics( g );
		
		// Set up background
		
		if ( mode == 2 )
		{
			g.setColor( 0x4989FF );
		}
		else
		{
			g.setColor( 0x4989FF );
		}
		
		g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
		
		if ( logo != null )
		{
			// In mode 2 the logo sits 6 pixels down; otherwise it sits at the top edge.
			g.drawImage( logo, centerX, mode == 2 ? 6 : 0, Graphics.HCENTER | Graphics.TOP );
		}
		
		// Each screen advances textY line by line, so it must restart at top on every paint, or
		// the text would move down each frame.
		textY = top;
		
		if ( state != 0 && mode != 2 )
		{
			// The colour is ARGB, so its top byte sets how opaque the overlay is; it is skipped on
			// the menu and in mode 2.
			gd.fillPolygon( polyX, 0, polyY, 0, 4, 0xAA6080B0 );
		}
		
		g.setFont( titleFont );
		
		switch ( state )
		{
			case 0: // Menu
			
				menu.paint( g );
				
				break;
			case 1: // Setup Information
				
				g.setColor( 0x00000000 );
				g.drawString( "These are your", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				g.drawString( "current Scores.example", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				g.drawString( "settings", centerX, textY, Graphics.TOP | Graphics.HCENTER );				
				
				g.setColor( 0x00FFFFFF );
				
				g.drawString( "User: " + user, dataX, dataY, Graphics.TOP | Graphics.LEFT );			
				g.drawString( "Code: " + code, dataX, dataY + lineSpacing, Graphics.TOP | Graphics.LEFT );
				
				break;
				
			case 2: // Change Information
				
				g.setColor( 0 );
				g.drawString( "Use the number", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				g.drawString( "keys to enter", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				g.drawString( "* to confirm", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				// The field being typed into is drawn white, and the other one grey.
				if ( cursor == 0 )
				{
					g.setColor( 0x00FFFFFF );
				}
				else
				{
					g.setColor( 0x00BBBBBB );
				}
				
				g.drawString( "User: " + user, dataX, dataY, Graphics.TOP | Graphics.LEFT );
				
				if ( cursor == 1 )
				{
					g.setColor( 0x00FFFFFF );
				}
				else
				{
					g.setColor( 0x00BBBBBB );
				}
				
				g.drawString( "Code: " + code, dataX, dataY + lineSpacing, Graphics.TOP | Graphics.LEFT );
				
				break;
				
			case 3: // Uploading
				
				g.setColor( 0xF0F0F0 );
				
				textY += lineSpacing * 2;
				
				g.drawString( "Communicating", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "with Scores.example", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				break;
				
			case 4: // More information
				
				g.setColor( 0 );
				
				g.drawString( "For more info on", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "our online high", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "score system visit", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "http://scores.example", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "/highscore", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				break;
				
			case 5: // Score uploaded!
				
				g.setColor( 0xF0F0F0 );
				
				textY += lineSpacing * 2;
				
				g.drawString( "Your highest score", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
				textY += lineSpacing;
				
				g.drawString( "has been uploaded!", centerX, textY, Graphics.TOP | Graphics.HCENTER );				
				
				break;				
			case 6: // Error while uploading
			
			   g.setColor( 0xF0F0F0 );
			   
			   g.drawString( "There has been", centerX, textY, Graphics.TOP | Graphics.HCENTER );
			   
			   textY += lineSpacing;
			   g.drawString( "an error while", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
			   textY += lineSpacing;
			   g.drawString( "uploading your", centerX, textY, Graphics.TOP | Graphics.HCENTER );
			   
			   textY += lineSpacing;
			   g.drawString( "score.", centerX, textY, Graphics.TOP | Graphics.HCENTER );
			   
			break;
			
			case 7: // Exception
				
				g.setColor( 0xF0F0F0 );
				   
			   g.drawString( "A timeout occurred", centerX, textY, Graphics.TOP | Graphics.HCENTER );
			   
			   textY += lineSpacing;
			   g.drawString( "while connecting", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
			   textY += lineSpacing;
			   g.drawString( "to uploading", centerX, textY, Graphics.TOP | Graphics.HCENTER );
			   
			   textY += lineSpacing;
			   g.drawString( "your score.", centerX, textY, Graphics.TOP | Graphics.HCENTER );
				
		}
	}
	
	/**
	 * Called on every frame of run; the menu may not exist yet when the thread starts.
	 */
	private void refreshMenu()
	{
		if ( menu != null )
		{
			menu.update();
		}
	}
	
	public final void keyPressed( int keyCode )
	{
		// Menu choices match both game actions and raw key codes, so both values are kept.
		int actualCode = this.getGameAction( keyCode );
		
		switch ( state )
		{
			case 0: // -- MENU --
			
				if ( actualCode == UP )
				{
					if ( menu != null )
					{
						menu.moveUp();
					}
					
					return;
				}
				else if ( actualCode == DOWN )
				{
					if ( menu != null )
					{
						menu.moveDown();
					}
					
					return;
				}
				
				// Any key that is not FIRE, LEFT, RIGHT or one of the listed raw codes leaves the
				// menu untouched.
				if ( actualCode != FIRE && actualCode != LEFT && actualCode != RIGHT && keyCode != -3 && keyCode != -4 &&
					 keyCode != 2 && keyCode != 5 && keyCode != -6 && keyCode != -7 )
				{
					 return;
				}
				
				switch ( menu.getSelectedId() )
				{
					case 1: // View Current Settings
						
						state = 1;
						
						break;
					case 2: // Change Current Settings
						
						// Change clears both fields and starts input on the user field.
						cursor = 0;
						code = "";
						user = "";
						
						state = 2;
						
						break;
					case 3: // Upload High Score
						
						// The Uploading screen is painted at once, before the request thread
						// starts.
						state = 3;
						
						this.repaint();
						this.serviceRepaints();
						
						// The upload runs on a thread of its own, so that this key event returns
						// and the screen keeps painting while the request waits
						
						new Thread()
						{
							// The request runs off the key-event thread, and its result reaches
							// the screen only through state, which the repaint loop draws on its
							// next frame.
							public void run()
							{
								// Check sanity of user and code
						
								if ( user.length() >= 1 && code.length() >= 1 )
								{
									String platform;
							
									try
									{
										// Upload score and get response
								
										platform = "Unknown";
								
										if ( System.getProperty( "microedition.platform" ) != null )
										{
											platform = System.getProperty( "microedition.platform" );
										}
								
										// The user is padded to 8 digits and the code to 4, so
										// "42" becomes "00000042". Non-digit text makes
										// Integer.valueOf throw, which leads to state 7.
										response = HttpUtil.httpGet( ScoreClient.buildUploadUrl( host, product, "", TextUtil.padNumber( 
												Integer.valueOf( user ).intValue(), 8 ), 
												TextUtil.padNumber( Integer.valueOf( code ).intValue(), 4 ), 
												highScore, highLevel, 
												signature, extra ), platform, HttpUtil.keyA );
								
										// Only a reply of exactly "1000" counts as success; any
										// other reply leads to state 6.
										if ( response.compareTo( "1000" ) == 0 ) // Upload succeeded!
										{
											state = 5;
										}
										else
										{
											state = 6;
										}
									}
									catch ( Exception e )
									{							
										// Every exception type lands here, including a failed
										// number parse, and each leads to state 7.
										response = "Exception! " + e.getClass();
										System.out.println( "Exception occurred: " + response );
										state = 7;
									}
								}
								else
								{
									// An empty user or code skips the request and shows the error
									// screen.
									state = 6;
								}
							}
						}.start();
						
						break;
					case 4: // Information
						
						state = 4;
						
						break;					
					case 5: // Return
						
						midlet.g4mesSettingsClose();
						
						break;
				}
				
				return;
			case 1: // Setup Information
				
				// Any key on the settings view goes back to the menu.
				state = 0;
				
				return;
			// States 5 to 7 fall through into case 4, so any key on these four screens returns to
			// the menu.
			case 5: // Success
			case 6: // Failure
			case 7: // Exception
			   
			   if ( menu != null )
			   {
			   		menu.select ( 5 );
				}
				
				// Falls through
				
			case 4: // Information
				
				state = 0;
				
				return;		
		}
		
		// Enter user and high score codes
		
		switch ( state )
		{
			// Only states 2 and 3 get this far, because every branch of the first switch returns.
			case 2: // change information
			
				System.out.println( "Keycode = " + keyCode );
				
				// KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so casting the key
				// code appends the digit itself.
				if ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) // number
				{					
					if ( cursor == 0 )
					{
						user = user + (char) keyCode;
						
						// After the eighth user digit, input moves to the code field, which takes
						// at most 4 digits.
						if ( user.length() == 8 )
						{
							cursor = 1;
						}
					}
					else
					{
						if ( code.length() < 4 )
						{
							code = code + (char) keyCode;
						}
					}
				}
				else if ( keyCode == Canvas.KEY_STAR ) // *
				{
					// The first * moves from user to code, and a second * returns to the menu with
					// both values kept.
					if ( cursor == 0 ) // User, then code
					{
						cursor = 1;
						
						return;
					}
					
					// Code confirmed, back to menu
					
					state = 0;
				}
				else if ( keyCode == Canvas.KEY_POUND ) // #
				{
					// # removes the last character of the current field, and an empty field stays
					// empty.
					if ( cursor == 0 )
					{
						if ( user.length() > 1 )
						{
							user = user.substring( 0, user.length() - 1 );
						}
						else
						{
							user = "";
						}
						
						return;
					}
					
					if ( code.length() > 1 )
					{
						code = code.substring( 0, code.length() - 1 );
					}
					else
					{
						code = "";
					}
				}
				
				break;
			case 3: // uploading
				
				// Keys are ignored while uploading, until the upload thread sets a result state.
				return;
		}
	}
	
	public final void keyReleased( int keyCode ){}
	public final void keyRepeated( int keyCode ){}

	/**
	 * Paces frames to 100 ms: a frame that took 30 ms waits 70 ms more, and an interrupt ends the
	 * loop.
	 */
	public final void run()
	{
		Thread current = Thread.currentThread();
		long startTime, stopTime, milliseconds;
		
		try
		{
			while ( current == thread )
			{			
				startTime = System.currentTimeMillis();
				
				this.refreshMenu();
	
				// Repaints are requested only while this canvas is on screen.
				if ( this.isShown() )
				{	
					// Repaint the screen
					
					this.repaint();
					this.serviceRepaints();
				}
	
				// Wait out the rest of the 100 ms frame
				
				stopTime = System.currentTimeMillis();
				milliseconds = stopTime - startTime;
	
				if ( milliseconds < 100 )
				{
					synchronized ( this )
					{
						this.wait( 100 - milliseconds );
					}
				}
				else
				{
					// The frame overran 100 ms, so the loop only yields before starting the next
					// one.
					Thread.yield();
				}
			}
		}
		catch ( InterruptedException e )
		{
			return;
		}
	}
	
	/**
	 * Start the game thread
	 */
	public final synchronized void start(	String highScore, String highLevel,
											String extra, String signature )
	{
		// Fill global strings
		
		this.highScore = highScore;
		// The strings are stored before the thread starts, so they are in place for the first
		// upload.
		this.highLevel = highLevel;
		this.extra = extra;
		this.signature = signature;
		
		// Start the thread
		
		thread = new Thread( this );
		thread.start();
	}
	
	/**
	 * Stop the game thread
	 */
	public final synchronized void stop()
	{
		// Clearing the field makes run's loop condition fail, and the thread exits after its
		// current wait.
		thread = null;
	}
}
