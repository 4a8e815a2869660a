/*
 * Runs the game as a MIDlet: the constructor reads the saved user name, password, sound, vibration
 * and language through ScoreClient and loads the high score table, then the display moves between
 * the menu canvas, the game screen and the score canvas. Leaving a screen drops its reference, and
 * leaving the menu or score canvas also stops its thread, while startApp shows the menu only when
 * neither the game nor the score canvas is held. Images and text come from typed chunks in one
 * grouped resource file read by GRP_LoadResource, and PrepareLangStrings splits a text chunk into
 * lines. Scores and settings are written back at game over, on closing the score canvas and in
 * destroyApp.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class JBJ_Midlet extends MIDlet {
	///////////////////////////////////////////////////////////
	// Holds MenuScreen
	///////////////////////////////////////////////////////////

	private MenuCanvas menuScreen;
	
	///////////////////////////////////////////////////////////
	// Holds GameScreen
	///////////////////////////////////////////////////////////
	
	private GameScreen gameScreen = null;
	
	///////////////////////////////////////////////////////////
	// Holds Score/options
	///////////////////////////////////////////////////////////
	
	private ScoreCanvas g4mesScreen = null;
	
	///////////////////////////////////////////////////////////
	// Holds high scores
	///////////////////////////////////////////////////////////
	
	public ScoreTable highScores = null;
	
    ///////////////////////////////////////////////////////////
	// This is the length of the last resource chunk loaded
	// The variable is filled by calling GRP_LoadResource().
	///////////////////////////////////////////////////////////
    
	public int GRP_ChunkLength = 0;
	
	///////////////////////////////////////////////////////////
	// This is the data file that stores all the resource
	// data in a grouped stream.
	///////////////////////////////////////////////////////////
	
	public String GRP_ResourceFile = "/" + "data" + "_medium.grp";
	
	///////////////////////////////////////////////////////////
	// Resource chunk types in the GRP file
	///////////////////////////////////////////////////////////
	
	public final static byte RES_TITLE = 0;
	public final static byte RES_TITLE_CHARACTERS = 1;
	public final static byte RES_TITLE_ARROWS = 2;
	public final static byte RES_FONT_BITMAP = 3;
	public final static byte RES_FONT_NUMBERS = 4;
	public final static byte RES_GAME_FONT = 5;
	public final static byte RES_GAME_PLATFORM = 6;
	public final static byte RES_GAME_IGLOO = 7;
	public final static byte RES_GAME_OBJECTS = 8;
	public final static byte RES_GAME_MISC = 9;
	public final static byte RES_GAME_BARREL = 10;
	public final static byte RES_GAME_BOREAS = 11;
	public final static byte RES_GAME_BOREASHEAD = 12;
	public final static byte RES_GAME_WOLF = 13;
	public final static byte RES_GAME_WALKER = 14;
	public final static byte RES_GAME_HOVER = 15;
	public final static byte RES_GAME_FLYER = 16;
	public final static byte RES_GAME_CLIMBER = 17;
	public final static byte RES_GAME_SLED = 18;
	public final static byte RES_HOLE_SPRITES = 19;
	public final static byte RES_LANG_00_00ENG = 20;
	public final static byte RES_LANG_00_01FRE = 21;
	public final static byte RES_LANG_00_02GER = 22;
	public final static byte RES_LANG_00_03SWE = 23;
	public final static byte RES_LANG_00_04ITA = 24;
	public final static byte RES_LANG_01_00ENG = 25;
	public final static byte RES_LANG_01_01FRE = 26;
	public final static byte RES_LANG_01_02GER = 27;
	public final static byte RES_LANG_01_03SWE = 28;
	public final static byte RES_LANG_01_04ITA = 29;
	public final static byte RES_PLAYER_A_SPRITES = 30;
	public final static byte RES_PLAYER_B_SPRITES = 31;
	public final static byte RES_GAME_BLOCKER = 32;
	public final static byte RES_GAME_IGLOO_BACK = 33;
	public final static byte RES_G4MES_LOGO = 34;
	
	/**
	 * Line indices into the array PrepareLangStrings returns for a language chunk; the LANG_01 set
	 * below restarts at 0 for a second chunk.
	 */
	public final static int LANG_00_0003_ABOUT = 0;
	public final static int LANG_00_0053_CHEATACTIV = 1;
	public final static int LANG_00_0093_CODEBY = 2;
	public final static int LANG_00_0046_EACHOFTHES = 3;
	public final static int LANG_00_0021_ENGLISH = 4;
	public final static int LANG_00_0002_EXIT = 5;
	public final static int LANG_00_0038_FASTRUNNER = 6;
	public final static int LANG_00_0009_G4MESNET = 7;
	public final static int LANG_00_0094_GRAPHICSBY = 8;
	public final static int LANG_00_0044_GUIDETHESI = 9;
	public final static int LANG_00_0001_HIGHSCORES = 10;
	public final static int LANG_00_0004_INSTRUCTIO = 11;
	public final static int LANG_00_0054_LOADING = 12;
	public final static int LANG_00_0043_NIGELTHEFO = 13;
	public final static int LANG_00_0050_ORIGINALGA = 14;
	public final static int LANG_00_0055_SELECTCHAR = 15;
	public final static int LANG_00_0037_SELECTTHEC = 16;
	public final static int LANG_00_0039_SLOWRUNNER = 17;
	public final static int LANG_00_0000_START = 18;
	public final static int LANG_00_0048_THE0KEYWIL = 19;
	public final static int LANG_00_0042_THEEVILBOR = 20;
	public final static int LANG_00_0102_TRANSLATIO = 21;
	public final static int LANG_00_0047_USEYOURDIR = 22;
	public final static int LANG_00_0052_VERSION = 23;
	public final static int LANG_00_0045_WHENYOUFIR = 24;

	public final static int LANG_01_0058_COMPLETE = 0;
	public final static int LANG_01_0066_CONGRATULA = 1;
	public final static int LANG_01_0064_CONTINUE = 2;
	public final static int LANG_01_0067_GAMECOMPLE = 3;
	public final static int LANG_01_0060_GAMEOVER = 4;
	public final static int LANG_01_0057_GETREADY = 5;
	public final static int LANG_01_0017_LEVEL = 6;
	public final static int LANG_01_0056_LIVES = 7;
	public final static int LANG_01_0062_OHNO = 8;
	public final static int LANG_01_0063_PAUSED = 9;
	public final static int LANG_01_0101_PLEASEHELP = 10;
	public final static int LANG_01_0065_QUIT = 11;
	public final static int LANG_01_0016_SCORE = 12;
	public final static int LANG_01_0068_THANKYOU = 13;
	public final static int LANG_01_0059_TRYAGAIN = 14;
	public final static int LANG_01_0061_YOUTHINKYO = 15;

	//////////////////////////////////////////////////////////////////////////////////////////
	// Local Variables
	//////////////////////////////////////////////////////////////////////////////////////////

	private String userName;
	/**
	 * Like userName, read from ScoreClient at start, handed to the score canvas, and replaced by
	 * its user and code fields when that canvas closes.
	 */
	private String userPassword;

	//////////////////////////////////////////////////////////////////////////////////////////
	// Global Variables
	//////////////////////////////////////////////////////////////////////////////////////////

	public boolean useVibration = false;
	public boolean useSound = false;	
	/**
	 * Saved by destroyApp along with the sound and vibration flags.
	 */
	public byte language = 0;
	/**
	 * Loaded in showHighScores and dropped in g4mesSettingsClose; stays null if the logo chunk
	 * fails to load.
	 */
	private Image logoImage = null;

	public String versionTag = "";
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Highest level reached so far
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public int restartLevel = 0;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Generic Constructor
	//////////////////////////////////////////////////////////////////////////////////////////

	public JBJ_Midlet() {
		Display.getDisplay(this);

		// A failure in any of these reads resets all five values to their defaults, including
		// those already read.
		try {
			userName = ScoreClient.getUserName();
			userPassword = ScoreClient.getUserPassword();
			useVibration = ScoreClient.getUseVibration();
			useSound = ScoreClient.getUseSound();
			language = ScoreClient.getLanguage();
		}
		
		catch (Exception e) {
			userName = "";
			userPassword = "";
			useVibration = false;
			useSound = false;
			language = 0;
		}
				
		// Only negative values are clamped; values past the last language are kept as read.
		if (language < 0)
				language = 0;
		
		menuScreen = new MenuCanvas(this, 0);
		highScores = new ScoreTable(3);
		highScores.loadAll();
		
		// If the MIDlet-Version attribute is missing, string concatenation appends the text
		// "null".
		versionTag = versionTag + getAppProperty("MIDlet-Version");
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// MIDlet lifecycle functions.
	//////////////////////////////////////////////////////////////////////////////////////////

	public void startApp() {
		// Exceptions from building or showing the menu are discarded.
		try {
			
			// A game or the score screen shown before a pause stays on the display
			
			if (gameScreen != null || g4mesScreen != null)
					return;
			
			// Rebuilds a menu dropped by an earlier switch; its thread is started before it is
			// shown.
			if (menuScreen == null)
					menuScreen = new MenuCanvas(this, 0);
			
			menuScreen.startThread();
			Display.getDisplay(this).setCurrent(menuScreen);
		}

		catch (Exception e) {
			
			}

		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Closing down the main menu
	//////////////////////////////////////////////////////////////////////////////////////////

	public void mainMenuExit() {
		// destroyApp saves scores and settings first, and notifyDestroyed then tells the platform
		// the MIDlet has ended, after which the platform does not call destroyApp itself.
		destroyApp(false);
		notifyDestroyed();
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Starts a new game
	//////////////////////////////////////////////////////////////////////////////////////////

	public void startNewGame(boolean jady, boolean practiceMode) {
		// The menu thread is stopped and its reference cleared before System.gc so the menu can be
		// collected before the game screen is allocated.
		if (menuScreen != null)
				menuScreen.stopThread();
	    
		menuScreen = null;	
		System.gc();
		
		gameScreen = new GameScreen(this, jady, practiceMode);
		gameScreen.start();
		Display.getDisplay(this).setCurrent(gameScreen);
	    }
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Shows the G4MES score/settings screen with the high score data
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public final void showHighScores() {
		if (menuScreen != null)
				menuScreen.stopThread();
		
		try {
			// Offset 0 and numBytes -1 ask for the whole logo chunk; Java evaluates arguments left
			// to right, so GRP_ChunkLength is read after that call has set it, and a null result
			// makes createImage throw into the catch.
			logoImage = Image.createImage(GRP_LoadResource(RES_G4MES_LOGO, 0, -1), 0, GRP_ChunkLength);
		}
		
		catch (Exception e) {
			System.out.println("Error loading G4MES logo");
		}
		
		// Built only when none is held; an existing canvas keeps the logo and credentials it was
		// created with.
		if (g4mesScreen == null)
			g4mesScreen = new ScoreCanvas(this, userName, userPassword, "", "02", logoImage, 1);
		
		g4mesScreen.start(TextUtil.padNumber(highScores.getMaxScore(), 10), 
						  TextUtil.padNumber(highScores.getMaxLevel(), 4), 
						  TextUtil.padNumber(ScoreTable.getDefaultLimit(), 4), 
						  TextUtil.padNumber(ScoreTable.getDefaultCount(), 4));
	
		Display.getDisplay(this).setCurrent(g4mesScreen);
		// The menu reference is dropped after the score canvas is shown, so g4mesSettingsClose
		// rebuilds it.
		menuScreen = null;
		}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Close down and pick up the username/password
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public void g4mesSettingsClose() {
		if (g4mesScreen != null)
				g4mesScreen.stop();
		
		logoImage = null;
		// Read after stop, so whatever the canvas holds in user and code replaces the values kept
		// here.
		userName = g4mesScreen.user;
		userPassword = g4mesScreen.code;
		
		try {
			// A failed save is ignored; the new values still stay in memory for this run.
			ScoreClient.saveCredentials(userName, userPassword);
		}
		
		catch (Exception e) {
				
			}
		
		g4mesScreen = null;
		System.gc();
		
		// Needed because showHighScores dropped the menu.
		if (menuScreen == null)
				menuScreen = new MenuCanvas(this, 0);
		
		Display.getDisplay(this).setCurrent(menuScreen);
		menuScreen.startThread();	
		}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// GRP_LoadResource, loads one chunk from the GRP stream	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public byte[] GRP_LoadResource(byte chunkType, int streamOffset, int numBytes) {
		InputStream inputStream;
		int bytesRead, bytesSum, thisChunk, ourType;
		byte[] headerBuffer;
	
		// Stays null when the file is missing, the header is not GRP version 1, the chunk type is
		// absent or any read throws.
		byte[] result = null;
		headerBuffer = new byte[8];
	
		bytesRead = 0;
		bytesSum = 0;
	
		try {
	
			inputStream = this.getClass().getResourceAsStream(GRP_ResourceFile);
	
			// Get the basic 8 bytes, [0]="G", [1]="R", [2]="P", [3]=version byte,
			// [4..6]=first chunk length, [7]=first chunk type.
	
			for (bytesRead = 0, bytesSum = 0; (bytesRead != -1 && bytesSum < 8); bytesSum += bytesRead) {
				bytesRead = inputStream.read(headerBuffer, bytesSum,
						8 - bytesSum);
				}
	
			if ((headerBuffer[0] == 71) && (headerBuffer[1] == 82)
					&& (headerBuffer[2] == 80) && (headerBuffer[3] == 1)) {
	
				// Chunk lengths are 24-bit big-endian; e.g. bytes 0x00 0x01 0x2C give 0*65536 +
				// 1*256 + 44 = 300.
				thisChunk = ((headerBuffer[4] & 0xFF) << 16) +
						    ((headerBuffer[5] & 0xFF) << 8) +
						    (headerBuffer[6] & 0xFF);
	
				// Masking makes the type 0..255, so data never yields -1 and only the
				// end-of-stream branch sets it.
				ourType = headerBuffer[7] & 0xFF;
	
				// Skip chunks until the wanted type or the end of the stream
	
				while ((ourType != chunkType) && (ourType != -1)) {
					// Moves past the current chunk's data so the next read gets the following
					// 4-byte header of length and type.
					inputStream.skip(thisChunk);
	
					for (bytesRead = 0, bytesSum = 0; (bytesRead != -1 && bytesSum < 4); bytesSum += bytesRead) {
						bytesRead = inputStream.read(headerBuffer, bytesSum, 4 - bytesSum);
						}
	
					// bytesRead is -1 only when the stream ended inside the header, which ends the
					// search.
					if (bytesRead != -1) {
						thisChunk = ((headerBuffer[0] & 0xFF) << 16) +
								    ((headerBuffer[1] & 0xFF) << 8) + 
								    (headerBuffer[2] & 0xFF);
							
						ourType = (headerBuffer[3] & 0xFF);						
						
						}
	
					else
							ourType = -1;
					}
	
				// With numBytes -1 the whole chunk is read, otherwise exactly numBytes bytes
				// starting streamOffset bytes into the chunk's data; GRP_ChunkLength is updated
				// only on this path, so after a failed load it keeps the previous value.
				if (ourType != -1) {
					
					// Read the chunk data
					
					if (numBytes != -1) 
							thisChunk = numBytes;
					
					inputStream.skip(streamOffset);
						
					result = new byte[thisChunk];
								
					// If the stream ends early, the rest of result stays zero.
					for (bytesRead = 0, bytesSum = 0; (bytesRead != -1 && bytesSum < thisChunk); bytesSum += bytesRead) 
						bytesRead = inputStream.read(result, bytesSum, thisChunk - bytesSum);
						
					// Store the chunk size
						
					GRP_ChunkLength = thisChunk;	
						
				}
			}
			
			inputStream.close();
		}
	
		catch (Exception e) {
			}
		
		return result;
	}
	
	//*****************************************************************************************
	// Prepare strings.
	//*****************************************************************************************
	
	public StringBuffer[] PrepareLangStrings(byte[] stringData) {
		// Splits the bytes at each line feed into one StringBuffer per line and turns '#' into a
		// newline inside a line; e.g. "AB#C", line feed, "D" gives "AB\nC" and "D".
		int i;
		StringBuffer thisString = new StringBuffer();
		// Starts at 1 because the text after the last line feed is always a final entry, empty
		// when the data ends with a line feed; empty data gives one empty entry.
		int lineCount = 1;
	
		// Count number of lines	
		
		for (i = 0; i < stringData.length; i++) {
			if (stringData[i] == 10) 
					lineCount++;
			}
	
		StringBuffer[] stringArray = new StringBuffer[lineCount];
		int arrayPos = 0;
	
		// Parse data-stream	
		
		for (i = 0; i < stringData.length; i++) {
			// Other control bytes, such as a carriage return, stay in the line.
			if (stringData[i] == 10) {
				
				// If line feed found
				
				stringArray[arrayPos] = new StringBuffer(thisString.toString());
				arrayPos++;	
				thisString.setLength(0);
				}
	
			else {
				if ((char) stringData[i] == '#') {
					
					// # means '\n'
					
					thisString.append('\n');
					}
	
				else {
					
					// Else add char to string line
					
					thisString.append((char) stringData[i]);
					}
				}
			}
	
		// arrayPos now equals the line-feed count, the last index of the array.
		stringArray[arrayPos] = new StringBuffer(thisString.toString());
		return stringArray;
		}
	
	//*****************************************************************************************
	// Misc stuff												
	//*****************************************************************************************
	
	public void gameOver(int userCode, int finalScore) {
		}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// gameOver(...)
	// Stores the score, remembers the highest level and returns to the main menu.
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public void gameOver(int score, int level, boolean victoryRound) {
		// Only positive scores are inserted and saved; restartLevel still keeps the highest level
		// either way.
		if (score > 0) {
			highScores.insertEntry(score, level);
			highScores.saveAll();
			}
		
		if (level > restartLevel)
				restartLevel = level;
		
		// The game screen is only dropped here; this method neither stops nor ends it.
		gameScreen = null;
		System.gc();
		
		if (menuScreen == null)
				menuScreen = new MenuCanvas(this, 0);
		
		menuScreen.startThread();
		Display.getDisplay(this).setCurrent(menuScreen);
	    }
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Screen Returns
	//////////////////////////////////////////////////////////////////////////////////////////

	
	public void highScoreScreenCloseDown(int selection) {
				    	
		}

	public void textScreenCloseDown(int selection) {
		
		}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Destroy/Pause the midlet, save data and destroy references.
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public void destroyApp(boolean unconditional) {
			// Scores and settings are saved before the screens are torn down; user name and
			// password are saved in g4mesSettingsClose instead.
			highScores.saveAll();
			ScoreClient.saveSound(useSound);
			ScoreClient.saveVibration(useVibration);
			ScoreClient.saveLanguage(language);
			
			if (menuScreen != null)
					menuScreen.stopThread();
			
			menuScreen = null;
			
			if (gameScreen != null)
					gameScreen.endGame();
			
			gameScreen = null;
			}

	/**
	 * Only a running game is paused; because gameScreen stays set, the next startApp returns
	 * without changing the display.
	 */
	public void pauseApp() {
		if (gameScreen != null) 
				gameScreen.pause();		
			}

	//////////////////////////////////////////////////////////////////////////////////////////
}
