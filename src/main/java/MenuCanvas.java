/*
 * A title-screen canvas that shows the main menu, character choice, high scores, instructions and
 * about pages, then a loading wipe that hands control to the midlet's startNewGame. Drawing works
 * in a 128x128 area centred on larger screens. run calls update and then paint about every 50 ms
 * while the thread field still points at the running thread. Key presses change the screen field,
 * and showScreen fills the menu and the two text boxes for the new page. startThread must be
 * called before anything animates, and stopThread ends the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas implements Runnable {
    private JBJ_Midlet midlet;
    /**
     * Built on the first showScreen call and then reused; stopThread sets it to null, so the next
     * showScreen(0) builds a new one, and every use checks for null first.
     */
    private Menu menu;
    public final static Font smallFont;
    /**
     * run keeps looping only while this field still holds the thread that is running it, so
     * setting it to null or to a new thread makes the old loop exit at its next check.
     */
    private volatile Thread thread = null;
    /**
     * Current page: 0 menu, 1 character choice, 2 high scores, 3 instructions, 4 about, 5 loading
     * wipe, 6 game start. paint, keyPressed and update all switch on it.
     */
    private int screen = 0;
    /**
     * Counts update calls; every 150th call picks new jitter values for the sprites.
     */
    private int tick = 0;
    private Image backgroundImage = null;
    private Image charactersImage = null;
    private Image cursorImage = null;
    /**
     * True picks the upper character box; it decides which box is highlighted and pulses, and it
     * is passed to startNewGame.
     */
    private boolean upperBoxSelected = true;
    /**
     * The selected box outline pulses between colorMin and colorMax in steps of colorMid. Each
     * step changes all three colour bytes by the same amount.
     */
    private int colorMax = 0xFFFFFF;
    private int colorMin = 0x444444;
    private int colorMid = 0x222222;
    /**
     * Index 0 is the upper box and index 1 the lower, matching upperBoxSelected true and false.
     */
    private int[] colorSteps = {colorMid, colorMid};
    /**
     * Instance initialisers run in declaration order, so colorMid and colorMin are already set
     * when these two arrays are built.
     */
    private int[] colorValues = {colorMin, colorMin};
    private ParticleEmitter sprites;
    /**
     * Static, so the target number of falling sprites is shared by every instance; showScreen sets
     * it per page.
     */
    private static int spriteCount;
    /**
     * The last four key codes pressed on the menu, oldest first, checked by update for the cheat
     * sequence.
     */
    private int[] keyHistory = new int[4];

    /**
     * Toggled by the key sequence in update, shown as a notice on the menu and passed to
     * startNewGame.
     */
    private boolean cheatEnabled = false;
    /**
     * The id returned by addText for the instructions text, used for its line count and for
     * scrolling.
     */
    private byte instructionsTextId;
    /**
     * The first shown line of the instructions, kept from 0 to sliderMax by keyPressed.
     */
    private short sliderValue;
    private short sliderMax;
    /**
     * Set on each instructions-page key press and cleared on release; while set, update replays
     * heldKey every frame, which stands in for the empty keyRepeated.
     */
    private boolean keyHeld = false;
    private int heldKey = 0;
    private MessageBox textBoxTop = null;
    /**
     * Width of each character in the top box's font, passed to its MessageBox; bottomCharWidths
     * does the same for the bottom box.
     */
    private byte[] topCharWidths = {2, 1, 3, 5, 3, 3, 3, 1, 2, 2, 4, 3, 2, 3, 1, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 1, 2, 3, 3, 3,
            3, 4, 3, 3, 3, 3, 3, 3, 3, 3, 1, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 2, 3, 2, 3, 3, 2, 3, 3,
            3, 3, 3, 3, 3, 3, 1, 2, 3, 1, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 3, 3, 3, 3, 3,
            2, 2, 3, 3, 1, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 5, 3, 3, 3, 3, 3, 2, 2, 3,
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    private MessageBox textBoxBottom = null;
    private byte[] bottomCharWidths = {3, 3, 5, 7, 5, 5, 5, 3, 4, 4, 6, 5, 4, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 4, 5, 5, 5,
            5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 4, 5, 4, 5, 5, 4, 5, 5,
            5, 5, 5, 5, 5, 5, 3, 4, 5, 3, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5,
            4, 4, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 4, 4, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * Revealed width of the loading band in 1/256 pixel units; paint shifts it right by 8 to get
     * pixels.
     */
    private int wipeX = 0;
    /**
     * Added to wipeX each update on page 5 and then reduced by 250, so the wipe slows down as it
     * goes.
     */
    private int wipeSpeed = 5000;
    private int canvasWidth, canvasHeight, offsetX = 0, offsetY = 0;
    /**
     * Text for the current language, indexed by the LANG_ constants; reloaded when the language
     * item is chosen.
     */
    private StringBuffer[] langStrings = null;

    static {
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        spriteCount = 20;
    }

    /**
     * Sets up the layout, images, sprites and text boxes. Only page 0 gets its screen built here;
     * another start page stays empty until a key press reaches showScreen.
     */
    public MenuCanvas(JBJ_Midlet midlet, int which) {
        this.midlet = midlet;
        this.screen = which;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // the menu is laid out for at most 128x128 and centred on larger screens
        if (canvasWidth > 128) {
            canvasWidth = 128;
        }
        if (canvasHeight > 128) {
            canvasHeight = 128;
        }
        // For a 176x208 screen, canvasWidth becomes 128 and offsetX is (176-128)/2 = 24, while
        // canvasHeight becomes 128 and offsetY is (208-128)/2 = 40.
        if (getWidth() > canvasWidth) {
            offsetX = (getWidth() - canvasWidth) / 2;
        }
        if (getHeight() > canvasHeight) {
            offsetY = (getHeight() - canvasHeight) / 2;
        }
        try {
            // Arguments are evaluated left to right, so each GRP_LoadResource call runs before
            // GRP_ChunkLength is read as the byte count for that image. If a load throws, the
            // fields after it in this block stay null, and paint skips null images.
            this.backgroundImage = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_TITLE, 0, -1), 0, midlet.GRP_ChunkLength);
            this.charactersImage = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_TITLE_CHARACTERS, 0, -1), 0, midlet.GRP_ChunkLength);
            this.cursorImage = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_TITLE_ARROWS, 0, -1), 0, midlet.GRP_ChunkLength);
            langStrings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (JBJ_Midlet.RES_LANG_00_00ENG + midlet.language), 0, -1));

        } catch (Exception ie) {
            ie.printStackTrace();
        }
        // Particles live in a box that reaches 100 pixels past each side and 30 above and below
        // the layout area.
        this.sprites = new ParticleEmitter(-100, -30, 100 + this.canvasWidth, 30 + this.canvasHeight);
        this.sprites.enabled = false;
        this.sprites.windOn = true;
        for (int i = 0; i < spriteCount; i++) {
            // Seeds the sprites. A start that lands within the screen width is placed up to 50
            // pixels above the top; one left of the screen is spread down the height instead, 20
            // pixels higher.
            int startX = -150 + HttpUtil.randomBelow(this.getWidth() + 150);
            int startY = 0;
            if (startX >= 0 && startX <= this.getWidth()) {
                startY = 0 - HttpUtil.randomBelow(50);
            } else {
                startY = HttpUtil.randomBelow(this.getHeight()) - 20;
            }
            // advances the random sequence; the value is not used
            HttpUtil.randomBelow(5);
            // Positions are shifted left by cellBits to turn pixels into the emitter's fixed-point
            // units.
            this.sprites.spawn(startX << this.sprites.cellBits,
                    startY << this.sprites.cellBits);
        }
        // The top box uses the smaller font table and the bottom box the larger one; both are
        // cleared and refilled by showScreen.
        textBoxTop = new MessageBox(midlet.GRP_LoadResource(JBJ_Midlet.RES_FONT_BITMAP, 0, -1), 0, midlet.GRP_ChunkLength, topCharWidths, (byte) 8);
        textBoxBottom = new MessageBox(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_FONT, 0, -1), 0, midlet.GRP_ChunkLength, bottomCharWidths, (byte) 10);
        textBoxBottom.letterSpacing = 0;
        textBoxTop.lineHeight = 8;
        switch (screen) {
            case 0:
                showScreen(screen);
                break;
            default:
        }
    }

    /**
     * Rebuilds the text and menu for the given page. It clears both text boxes, resets spriteCount
     * to 20 unless the page lowers it, and adds that page's texts at fixed positions. Any
     * exception stops the page partway.
     */
    private void showScreen(int which) {
        try {
            if (menu == null) {
                this.menu = new Menu(2, 30, canvasWidth - 2, canvasHeight - 2, 25, false);
                this.menu.active = true;
            }
            // Texts from the previous page would otherwise stay and be painted over the new one.
            if (textBoxTop != null) {
                textBoxTop.clear();
            }
            if (textBoxBottom != null) {
                textBoxBottom.clear();
            }
            this.menu.clear();
            spriteCount = 20;
            switch (which) {
                case 0:
                    // Items get ids 1 to 7 with empty labels; fillMenuItems sets the labels by id
                    // and activateMenuItem switches on the same ids.
                    this.menu.addItem("", 1);
                    this.menu.addItem("", 2);
                    this.menu.addItem("", 3);
                    this.menu.addItem("", 4);
                    this.menu.addItem("", 5);
                    this.menu.addItem("", 6);
                    this.menu.addItem("", 7);
                    fillMenuItems();
                    menu.selectionColor = 0x6E6EA9;
                    menu.textColor = 0xffffff;
                    menu.select(0);
                    break;
                case 1:
                    if (textBoxBottom != null) {
                        textBoxBottom.addText((short) 0, (short) 0, (short) (canvasWidth), (short) 19, langStrings[JBJ_Midlet.LANG_00_0055_SELECTCHAR].toString(), false, (byte) 2);
                    }
                    if (textBoxTop != null) {
                        textBoxTop.addText((short) 1, (short) 12, (short) (canvasWidth - 1), (short) 25, langStrings[JBJ_Midlet.LANG_00_0037_SELECTTHEC].toString(), false, (byte) 0);
                        textBoxTop.addText((short) 50, (short) 40, (short) (canvasWidth - 52), (short) 55, "JADE\n\r" + langStrings[JBJ_Midlet.LANG_00_0038_FASTRUNNER].toString(), false, (byte) 0);
                        textBoxTop.addText((short) 2, (short) 80, (short) 64, (short) 55, "JADY\n\r" + langStrings[JBJ_Midlet.LANG_00_0039_SLOWRUNNER].toString(), false, (byte) 0);
                    }
                    // No new sprites spawn on the character page; update only moves the ones
                    // already present.
                    spriteCount = 0;
                    break;
                case 2:
                    if (textBoxBottom != null) {
                        textBoxBottom.addText((short) 2, (short) 49, (short) (canvasWidth - 4), (short) 10, langStrings[JBJ_Midlet.LANG_00_0001_HIGHSCORES].toString(), false, (byte) 2);
                    }
                    break;
                case 3:
                    if (textBoxBottom != null) {
                        textBoxBottom.addText((short) 2, (short) 5, (short) (canvasWidth - 4), (short) 19, langStrings[JBJ_Midlet.LANG_00_0004_INSTRUCTIO].toString(), false, (byte) 2);
                    }
                    spriteCount = 10;
                    if (textBoxTop != null) {
                        // All instruction paragraphs go into one scrolling text separated by blank
                        // lines.
                        instructionsTextId = textBoxTop.addText(
                                (short) 5, (short) 30, (short) (canvasWidth - 10), (short) 70,
                                langStrings[JBJ_Midlet.LANG_00_0042_THEEVILBOR].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0043_NIGELTHEFO].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0044_GUIDETHESI].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0045_WHENYOUFIR].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0046_EACHOFTHES].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0047_USEYOURDIR].toString() +
                                "\n\n" + langStrings[JBJ_Midlet.LANG_00_0048_THE0KEYWIL].toString(), false, (byte) 0);
                        // For a 20-line text sliderMax is 15. With fewer than 5 lines it goes
                        // negative, and keyPressed then keeps sliderValue at 0.
                        sliderMax = (short) (textBoxTop.getLineCount(instructionsTextId) - 5);
                    }
                    sliderValue = 0;
                    break;
                case 4:
                    if (textBoxBottom != null) {
                        textBoxBottom.addText((short) 2, (short) 49, (short) (canvasWidth - 2), (short) 10, langStrings[JBJ_Midlet.LANG_00_0003_ABOUT].toString(), false, (byte) 2);
                    }
                    if (textBoxTop != null) {
                        textBoxTop.addText((short) 1, (short) 60, (short) (canvasWidth - 2), (short) 60,
                                langStrings[JBJ_Midlet.LANG_00_0093_CODEBY].toString() + " Alder\n"
                                + langStrings[JBJ_Midlet.LANG_00_0094_GRAPHICSBY].toString() + " Alder, Birch, Cedar\n"
                                + langStrings[JBJ_Midlet.LANG_00_0102_TRANSLATIO].toString() + " Dune, Elm, Fern, Gale\n"
                                + langStrings[JBJ_Midlet.LANG_00_0050_ORIGINALGA].toString() + " Birch\n"
                                + langStrings[JBJ_Midlet.LANG_00_0052_VERSION].toString() + midlet.versionTag, true, (byte) 0);
                    }
                    break;
            }
        } catch (Exception e) {
            // a screen that fails to build is left as far as it got
        }
    }

    /**
     * Draws the current page in translated coordinates, then covers the margins outside the
     * centred area.
     */
    public final void paint(Graphics graphics) {
        // After this, 0..127 is the layout area on any screen size.
        graphics.translate(offsetX, offsetY);
        graphics.setColor(0xA0A0E0);
        // Uses the full screen size from the translated origin, so the fill spills into the
        // margins, which are painted over at the end.
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The loading wipe: a band from y 50 to 75 is drawn only up to the revealed width, so it
        // grows from the left.
        if (screen == 5 || screen == 6) {
            graphics.setClip(0, 50, wipeX >> 8, canvasHeight);
            graphics.setColor(0x8E8EC9);
            graphics.fillRect(0, 50, canvasWidth, 25);
            graphics.setColor(0xFFEEEE);
            graphics.drawLine(0, 50, canvasWidth, 50);
            graphics.drawLine(0, 75, canvasWidth, 75);
            // Of the bottom box's texts, only the loading line added at y 58 falls in rows 60 to
            // 75; the character-page heading at y 0 lies outside this clip.
            graphics.setClip(0, 60, wipeX >> 8, 16);
            if (textBoxBottom != null) {
                textBoxBottom.paint(graphics);
            }
        } else {
            // The instructions page draws no sprites.
            if (sprites != null && screen != 5 && screen != 6 && screen != 3) {
                sprites.render(graphics);
            }
            if (backgroundImage != null) {
                // The title background is drawn only on the menu, high-score and about pages.
                if (screen == 0 || screen == 2 || screen == 4) {
                    graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            switch (screen) {
                case 0:
                    graphics.setFont(smallFont);
                    if (cheatEnabled) {
                        textBoxTop.drawText(graphics, langStrings[JBJ_Midlet.LANG_00_0053_CHEATACTIV].toString(), (short) 20, (short) 50, (byte) 0);
                    }
                    if (this.menu != null) {
                        this.menu.paint(graphics);
                    }
                    break;
                case 3:
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    // Clips the arrow image to show only what can still be scrolled: the full
                    // width when both ways are open, the left half at 0, the right half at
                    // sliderMax. When sliderValue and sliderMax are both 0, the whole-area clip
                    // above stays.
                    if (sliderValue != sliderMax && sliderValue != 0) {
                        graphics.setClip(0, 120, canvasWidth, 9);
                    } else if (sliderValue != sliderMax) {
                        graphics.setClip(0, 120, canvasWidth / 2, 9);
                    } else if (sliderValue != 0) {
                        graphics.setClip(canvasWidth / 2, 120, canvasWidth / 2, 9);
                    }

                    if (cursorImage != null) {
                        graphics.drawImage(cursorImage, canvasWidth / 2, 120, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                case 1:
                case 5:
                case 6:
                    graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    graphics.setColor(0x6E6EA9);
                    // Highlights the chosen box: the upper one covers rows 38 to 76, the lower one
                    // rows 80 to 119.
                    if (upperBoxSelected) {
                        graphics.fillRect(0, 38, canvasWidth, 39);
                    } else {
                        graphics.fillRect(0, 80, canvasWidth, 40);
                    }

                    if (charactersImage != null) {
                        // One image holds both characters stacked. Rows 0 to 34 go to the upper box.
                        // Drawing it at y 48 with a clip starting at y 83 shows rows 35 onward in
                        // the lower box.
                        graphics.setClip(1, 40, 43, 35);
                        graphics.drawImage(charactersImage, 1, 40, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(canvasWidth - 44, 83, 43, 36);
                        graphics.drawImage(charactersImage, canvasWidth - 44, 48, Graphics.TOP | Graphics.LEFT);
                    }
                    // The outlines use the pulsing colours from update, index 0 for the upper box
                    // and 1 for the lower.
                    graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    graphics.setColor(colorValues[0]);
                    graphics.drawRect(0, 38, canvasWidth - 1, 40);
                    graphics.setColor(colorValues[1]);
                    graphics.drawRect(0, 80, canvasWidth - 1, 41);

                    break;
                case 2:
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    graphics.setFont(smallFont);
                    // Rows are 12 pixels apart from y 65; rank, score and level are right-aligned
                    // at three fixed x positions.
                    for (int i = 0; i < midlet.highScores.size; i++) {
                        ScoreTable.Entry entry = (ScoreTable.Entry) midlet.highScores.entries.elementAt(i);
                        // level shown as two digits
                        String paddedLevel = "0" + String.valueOf(entry.level);
                        // Keeps the last two characters: level 7 gives "07", and 12 gives "12"
                        // from "012".
                        String level = paddedLevel.substring(paddedLevel.length() - 2, paddedLevel.length());
                        if (entry != null) {
                            TextUtil.drawOutlinedText(graphics, "" + (i + 1) + ":", 10, 65 + i * 12,
                                    0xFFFF00, 0, 2, Graphics.TOP | Graphics.RIGHT);
                            TextUtil.drawOutlinedText(graphics, "" + entry.score, canvasWidth - 35, 65 + i * 12,
                                    0xFFFF00, 0, 2, Graphics.TOP | Graphics.RIGHT);
                            TextUtil.drawOutlinedText(graphics, "L" + level, canvasWidth - 8, 65 + i * 12,
                                    0xFFFF00, 0, 2, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    break;
                case 4:
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    break;
            }
            // Both text boxes are painted last on every page except the wipe, so text sits over
            // images and highlights.
            if (textBoxTop != null) {
                textBoxTop.paint(graphics);
            }

            if (textBoxBottom != null) {
                textBoxBottom.paint(graphics);
            }
        }

        // Only on screens larger than 128x128 are there margins to cover.
        if (((offsetX > 0) || (offsetY > 0)) ) {
            // Undoes all translation so that the margin rectangles use real screen coordinates.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0x30);
            graphics.fillRect(0, 0, this.getWidth(), offsetY + 1);
            graphics.fillRect(0, offsetY, offsetX, this.getHeight());
            graphics.fillRect(this.getWidth() - offsetX, offsetY, this.getWidth(), this.getHeight());
            graphics.fillRect(offsetX, this.getHeight() - offsetY, this.getWidth() - offsetX, this.getHeight());
        }
    }

    /**
     * Handles each key by page. Pages 5 and 6 ignore keys, and pages with no case (2 and 4) return
     * to the menu on any key.
     */
    public final void keyPressed(int keycode) {
        int action = getGameAction(keycode);
        switch (screen) {
            case 0:
                if (this.menu != null) {
                    if (action == UP) {
                        this.menu.moveUp();
                    } else {
                        if (action == DOWN) {
                            this.menu.moveDown();
                        } else {
                            // Left and right also activate the item, like fire.
                            if (action == FIRE || action == LEFT || action == RIGHT) {
                                activateMenuItem();
                            }
                        }
                    }
                }
                // Every key on the menu, arrows included, shifts into the history, so any other
                // key between the cheat digits breaks the sequence.
                for (int i = 1; i < 4; i++) {
                    keyHistory[i - 1] = keyHistory[i];
                }
                keyHistory[3] = keycode;
                break;
            case 1:
                // Fire confirms the character, adds the loading line and starts the wipe; tick
                // restarts from 0.
                if (action == FIRE) {
                    tick = 0;
                    if (textBoxBottom != null) {
                        textBoxBottom.addText((short) 2, (short) 58, (short) (canvasWidth - 4), (short) 19, langStrings[JBJ_Midlet.LANG_00_0054_LOADING].toString(), false, (byte) 2);
                    }
                    screen = 5;
                    break;
                }
                // Up and down both toggle, since there are only two boxes.
                if (action == DOWN || action == UP) {
                    upperBoxSelected = !upperBoxSelected;
                    break;
                }
                break;
            case 3:
                if (action == FIRE) {
                    screen = 0;
                    showScreen(screen);
                } else if (action == DOWN) {
                    // A step past sliderMax is undone, and so is a step below 0. setScroll is
                    // called even when the value did not change.
                    sliderValue++;
                    if (sliderValue > sliderMax) {
                        sliderValue--;
                    }
                    textBoxTop.setScroll(instructionsTextId, sliderValue);
                } else if (action == UP) {
                    sliderValue--;
                    if (sliderValue < 0) {
                        sliderValue++;
                    }
                    textBoxTop.setScroll(instructionsTextId, sliderValue);
                }
                // Set for any key, not only the scroll keys, so update replays whatever key is
                // held.
                keyHeld = true;
                heldKey = keycode;
                break;
            case 5:
                break;
            case 6:
                break;
            // Pages 2 and 4 land here, so any key leaves them.
            default:
                screen = 0;
                showScreen(screen);
        }
    }

    /**
     * Sets the seven labels by item id from langStrings; called when the menu is built and again
     * after a language change.
     */
    private void fillMenuItems() {
        if (menu != null) {
            menu.setItemText(1, langStrings[JBJ_Midlet.LANG_00_0000_START].toString());
            menu.setItemText(2, langStrings[JBJ_Midlet.LANG_00_0001_HIGHSCORES].toString());
            menu.setItemText(3, "games.example");
            menu.setItemText(4, langStrings[JBJ_Midlet.LANG_00_0002_EXIT].toString());
            menu.setItemText(5, langStrings[JBJ_Midlet.LANG_00_0003_ABOUT].toString());
            menu.setItemText(6, langStrings[JBJ_Midlet.LANG_00_0004_INSTRUCTIO].toString());
            menu.setItemText(7, langStrings[JBJ_Midlet.LANG_00_0021_ENGLISH].toString());
        }
    }

    /**
     * Runs the selected menu item. Pages are chosen by id, not by list position.
     */
    private void activateMenuItem() {
        if (screen == 0) {
            switch (this.menu.getSelectedId()) {
                case 1:
                    screen = 1;
                    showScreen(screen);
                    break;
                case 2:
                    screen = 2;
                    showScreen(screen);
                    break;
                case 3:
                    // Hands off to the midlet and leaves this canvas on page 0.
                    this.midlet.showHighScores();
                    break;
                case 4:
                    midlet.mainMenuExit();
                    break;
                case 5:
                    screen = 4;
                    showScreen(screen);
                    break;
                case 6:
                    screen = 3;
                    showScreen(screen);
                    break;
                case 7:
                    // Cycles the language index through 0 to 4, so 4 wraps to 0, then loads that
                    // language's strings by adding the index to the first language resource.
                    midlet.language += 1;
                    if (midlet.language > 4) {
                        midlet.language = 0;
                    }
                    try {
                        langStrings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (JBJ_Midlet.RES_LANG_00_00ENG + midlet.language), 0, -1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    fillMenuItems();
                    // The new language is saved and the labels relabelled; the current page stays
                    // on the menu.
                    ScoreClient.saveLanguage(midlet.language);
            }
        }
    }

    /**
     * Stops update from replaying the held key on the instructions page.
     */
    public final void keyReleased(int keycode) {
        keyHeld = false;
    }

    /**
     * Intentionally empty; held keys are replayed by update through keyHeld instead.
     */
    public final void keyRepeated(int keycode) {
    }

    /**
     * Advances one frame: moves and tops up the sprites, then runs the page's own step. The menu
     * page returns early, so the colour pulse and wipe code only run for other pages.
     */
    private void update() {
        this.tick++;
        if (this.sprites != null && screen != 3) {
            if (this.sprites.particleCount > 0) {
                this.sprites.update();
            }
            // At most one sprite spawns per frame, so after a page raises spriteCount it takes
            // that many frames to refill.
            if (this.sprites.particleCount < spriteCount) {
                int startX = -150 + HttpUtil.randomBelow(this.canvasWidth + 150);
                int startY = 0;
                if (startX >= 0 && startX <= this.canvasWidth) {
                    startY = 0 - HttpUtil.randomBelow(50);
                } else {
                    startY = HttpUtil.randomBelow(canvasHeight) - 20;
                }

                // advances the random sequence; the value is not used
                HttpUtil.randomBelow(5);
                this.sprites.spawn(startX << this.sprites.cellBits,
                        startY << this.sprites.cellBits);
            }
        }
        // At about 20 frames a second this changes the sprites' jitter roughly every 7.5 seconds.
        if (tick % 150 == 0) {
            sprites.jitterRange = HttpUtil.randomBelow(1500) - 750;
            sprites.jitterOffset = HttpUtil.randomBelow(200) - 100;
        }
        switch (screen) {
            case 0:
                if (this.menu != null) {
                    this.menu.update();
                }
                // typing 1, 9, 3, 7 toggles the cheat
                if ((keyHistory[0] == KEY_NUM1) && (keyHistory[1] == KEY_NUM9) && (keyHistory[2] == KEY_NUM3) && (keyHistory[3] == KEY_NUM7)) {
                    cheatEnabled = !cheatEnabled;
                    // Clearing the history means the toggle happens once per typed sequence
                    // instead of flipping again on every frame.
                    for (int i = 0; i < 4; i++) {
                        keyHistory[i] = 0;
                    }
                }
                return;
            case 3:
                // Replaying the key every frame scrolls the instructions one line per frame while
                // the key is held.
                if (keyHeld) {
                    keyPressed(heldKey);
                }
                break;

        }

        if (screen == 1) {
            // Steps the selected box's colour and bounces at the limits. From 0x444444 it rises by
            // 0x222222 per frame to 0xEEEEEE; the next step overshoots, so it is set to 0xFFFFFF
            // and the step flips; on the way down 0x333333 falls below colorMin, so it is set to
            // 0x444444 and the step flips again.
            int u = upperBoxSelected ? 0 : 1;
            this.colorValues[u] += colorSteps[u];
            if (colorValues[u] > colorMax) {
                colorValues[u] = colorMax;
                colorSteps[u] *= -1;
            } else if (colorValues[u] < colorMin) {
                colorValues[u] = colorMin;
                colorSteps[u] *= -1;
            }
            // Moves u to the other box.
            u++;
            if (u > 1) {
                u = 0;
            }
            // The other box dims by colorMid per frame while above colorMin, for example 0x666666
            // to 0x444444, then stops. Its step is set positive so it brightens when selected
            // again.
            if (colorValues[u] > colorMin) {
                colorSteps[u] = -colorMid;
                colorValues[u] += colorSteps[u];
            } else {
                colorSteps[u] = colorMid;
            }

        } else {
            if (screen == 5) {
                // With canvasWidth 128 the limit is 32768. The total after n frames is 5000n -
                // 125n(n-1), which gives 29750 after 7 frames and 33000 after 8, so page 6 starts
                // on the eighth frame.
                wipeX += wipeSpeed;
                wipeSpeed -= 250;
                // Once the revealed width passes canvasWidth, page 6 calls startNewGame with
                // upperBoxSelected and cheatEnabled on every update while it stays on page 6.
                if (wipeX > (canvasWidth << 8)) {
                    screen = 6;
                }
            } else {
                if (screen == 6) {
                    midlet.startNewGame(upperBoxSelected, cheatEnabled);
                }
            }
        }
    }

    /**
     * Paces the loop at about 50 ms per frame. Update runs even when the canvas is hidden, but
     * paint is only forced while it is shown.
     */
    public final void run() {
        long start, delta;
        Thread currentThread = Thread.currentThread();
        try {
            // Exits once stopThread or startThread changes the thread field, and also on
            // interruption.
            while (currentThread == thread) {
                start = System.currentTimeMillis();
                this.update();
                if (this.isShown()) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // If update and paint took 50 ms or more, it only yields, so slow frames are not
                // padded.
                if ((delta = System.currentTimeMillis() - start) < 50) {
                    // wait needs this monitor and releases it while waiting, so the synchronized
                    // startThread and stopThread can run during the pause.
                    synchronized (this) {
                        this.wait(50 - delta);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Each call starts a fresh loop; any earlier loop sees a different thread in the field and
     * exits.
     */
    public final synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Ends the loop without interrupting it, so it can still finish one frame after its current
     * wait.
     */
    public final synchronized void stopThread() {
        thread = null;
        menu = null;
    }
}
