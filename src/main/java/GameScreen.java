/*
 * Runs the game canvas: start launches a thread in run, which calls updateGame at most every 50 ms
 * and then repaints, while keyPressed steers the player and climbs floors. updateGame advances a
 * state machine in gameState: 0 and 1 lead into play (2), a fall to the bottom floor goes to 3 or,
 * with no lives left, 7, reaching floor 6 goes to 6, finishing level 14 opens an interlude (9) and
 * finishing level 28 the finale (5). Sprite and item positions are 8.8 fixed point and floors lie
 * 17 px apart. paint draws the scene but also steps the hazards and items, so updateGame, paint
 * and keyPressed are synchronized on this canvas. startLevel rebuilds the per-level state, and
 * endGame stops the loop and hands the score to the midlet.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * Ticks of stun set on each hit; startLevel sets 35 when isJady is true and 15 otherwise.
     */
    private byte hurtDuration = 30;
    private byte gameState = 0;
    private byte level = 1;
    /**
     * Ticks since the current state began; updateGame adds one per tick and each state change
     * resets it, and the item, projectile, banner and level-end schedules all count from it.
     */
    private int stateTimer = 0;
    private int score = 0;
    private boolean gameWon = false;
    private boolean extendedLevels = false;
    /**
     * Points toward the next extra life, kept apart from score so the excess over 60000 can carry
     * over.
     */
    private int extraLifePoints = 0;
    private byte difficultyBand = 0;
    private byte difficulty = 0;
    private boolean waterShown = false;
    private byte wavePhase = 0;
    private byte waveDir = 1;
    /**
     * Water height in px above the bottom of the play area, 0..13; drawn only while waterShown is
     * set, which the first climb of a level turns on.
     */
    private short waterLevel = 0;
    private short playerWidth = 14;
    /**
     * Non-zero while the player is stunned: keyPressed ignores movement and jump keys, and
     * updateGame counts it down only while the player stands on the ground with animMode 0.
     */
    private short stunTicks = 0;
    private JBJ_Midlet midlet;
    /**
     * run keeps looping only while this field holds its own thread, so setting it to null, as
     * endGame does, ends the loop after the current pass.
     */
    private volatile Thread gameThread = null;
    private volatile boolean paused = false;
    private boolean shownOnce = false;
    private boolean keyHeld = false;
    private short idleTicks = 0;
    private int lastKeyCode = 0;
    /**
     * Size of the play area, clamped to at most 108 x 128 in the constructor; Enemy and Hazard
     * read it through the static getters.
     */
    private short canvasWidth;
    private short canvasHeight;
    private short offsetX = 0;
    private short offsetY = 0;
    private Sprite player = null;
    /**
     * Floor the player stands on: 0 is the bottom, each floor is 17 px higher, and reaching 6 lets
     * the level end; highestFloor remembers the best floor for the climb bonus.
     */
    private byte floor = 0;
    private byte highestFloor = 0;
    private byte lives = 3;
    private Image imgGround = null;
    private Image imgIglooBack = null;
    private Image imgBlocker = null;
    private Image imgLivesLabel = null;
    private Image imgScoreLabel = null;
    private Image imgHazardMarker = null;
    private Image imgIgloo = null;
    private Image imgObjects = null;
    private Image imgSpark = null;
    private Image imgBarrel = null;
    private Image imgBoreas = null;
    private Image imgBoreasHead = null;
    private Image imgTitleChars = null;
    private ItemList hazards = null;
    /**
     * Hazards added this level; each climb adds one more until the count reaches 7, and Hazard
     * reads it to choose which rows a respawn may use.
     */
    private byte hazardCount = 0;
    private Sprite enemy = null;
    /**
     * Movement pattern run by updateEnemy, 1 to 6; setupEnemy sets it together with enemy.
     */
    private short enemyType = 0;
    private byte enemyFloor = 0;
    /**
     * While set, the enemy runs its special move: standing still until enemyTimer runs out for
     * types 1, 2, 5 and 6, or the vertical swoop for type 3; enemyAggressive lets patterns 1, 2, 3
     * and 5 start it at random.
     */
    private boolean enemyActive = false;
    private boolean enemyAggressive = false;
    private short enemyTimer = 0;
    /**
     * -1 hides the barrel animation at the lower left; startLevel sets 0, and updateEffects counts
     * it up to 8 while water is shown and then back to -1.
     */
    private byte flashCounter = 0;
    /**
     * projectileX is in pixels and -100 means no shot in flight, while projectileY is 8.8 fixed
     * point, so the hit test shifts them differently.
     */
    private short projectileX;
    private int projectileY;
    private short projectileVy;
    private short projectileGravity;
    /**
     * Ticks between shots, 25 times the period chosen in resetProjectile.
     */
    private short shotInterval;
    /**
     * List of Enemy items; bulletCount counts non-flying ones and flyingCount flying ones, and
     * paint decrements the matching counter when it removes an item.
     */
    private ItemList bullets = null;
    /**
     * Cursor for walking bullets in paint and in the state 6 timer sweep; updateGame and
     * updateEnemy also park each newly made item here before adding it.
     */
    private Enemy currentBullet = null;
    private Enemy deadBullet = null;
    private byte bulletCount = 0;
    private byte flyingCount = 0;
    /**
     * Four stun stars around a stunned player: wobbleX is each star's offset from the player's
     * left edge and wobbleDir its step of +1 or -1 per tick.
     */
    private byte[] wobbleX = new byte[4];
    private byte[] wobbleDir = new byte[4];
    /**
     * Up to four blockers, with x and y in px and the floor each stands on; unused slots have
     * platformY -1, which every reader skips by testing platformY > 0.
     */
    private byte[] platformX = new byte[4];
    private byte[] platformY = new byte[4];
    private byte[] platformFloor = new byte[4];
    /**
     * Three bubbles in the water: sparkY is each one's height in px, and sparkOffsets both shifts
     * its x and, by parity, picks its speed and image cell.
     */
    private byte[] sparkOffsets = new byte[3];
    private short[] sparkY = new short[3];
    /**
     * Which of four 13 px rows of imgBoreasHead paint shows on levels 14 and 28.
     */
    private byte flickerFrame = 0;
    /**
     * Selects the character sprite, clip size, speeds and stun length; wasJady keeps the earlier
     * value for the level 15 interlude picture after the two swap.
     */
    private boolean isJady = true;
    private boolean wasJady = true;
    private boolean practiceMode = false;
    private MessageBox dialog = null;
    /**
     * Glyph widths handed to the MessageBox together with the font image.
     */
    private byte[] fontWidths = { 3, 3, 5, 7, 5, 5, 5, 3, 4, 4, 6, 5, 4, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 4, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 4, 5, 4, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 3, 4, 5, 3, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 4, 4, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
    private StringBuffer[] strings = null;
    /**
     * Place values for drawNumber, enough for up to 10 digits.
     */
    private static int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };

    public GameScreen(JBJ_Midlet midlet, boolean jady, boolean practiceMode) {
        this.midlet = midlet;
        this.isJady = jady;
        this.practiceMode = practiceMode;
        this.canvasWidth = (short) getWidth();
        this.canvasHeight = (short) getHeight();
        // The play area never exceeds 108 x 128; larger screens get the excess as borders that
        // paint fills.
        if (this.canvasWidth > 108) {
            this.canvasWidth = 108;
        }
        if (this.canvasHeight > 128) {
            this.canvasHeight = 128;
        }
        if (getWidth() > this.canvasWidth) {
            // Horizontal offset centres a 128 px band, the play area plus the 20 px score column
            // paint draws at its right: a 176 px wide screen gives 24.
            this.offsetX = (short) ((getWidth() - 128) / 2);
        }
        // Vertical offset centres the play area: a 208 px tall screen gives (208 - 128) / 2 = 40.
        if (getHeight() > this.canvasHeight) {
            this.offsetY = (short) ((getHeight() - this.canvasHeight) / 2);
        }
        // A failed load is only printed and leaves that image null; paint checks some of these
        // images for null before drawing them.
        try {
            this.imgGround = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_PLATFORM, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgBlocker = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_BLOCKER, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgIglooBack = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_IGLOO_BACK, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgIgloo = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_IGLOO, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgObjects = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_OBJECTS, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgHazardMarker = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_HOLE_SPRITES, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgSpark = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_MISC, 0, -1), 0, midlet.GRP_ChunkLength);
            this.imgBarrel = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_BARREL, 0, -1), 0, midlet.GRP_ChunkLength);
            this.strings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte)(JBJ_Midlet.RES_LANG_01_00ENG + midlet.language), 0, -1));
        } catch (Exception thException) {
            thException.printStackTrace();
        }
        // The dialog draws every banner and the HUD digits' font; textY 17 is also the value state
        // 9 restores after the interlude sets 9.
        this.dialog = new MessageBox(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_FONT, 0, -1), 0, midlet.GRP_ChunkLength, fontWidths, (byte)10);
        this.dialog.scrollY = 0;
        this.dialog.textY = 17;
        this.player = new Sprite();
        this.player.separateFrames = false;
        // The two characters use different cells in their sprite sheets, 8 x 12 and 10 x 13; the
        // level 15 swap sets the same values.
        if (this.isJady) {
            this.player.clipWidth = 8;
            this.player.clipHeight = 12;
        } else {
            this.player.clipWidth = 10;
            this.player.clipHeight = 13;
        }
        this.player.frames = new Image[1];
        try {
            if (this.isJady) {
                this.player.frames[0] = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_PLAYER_A_SPRITES, 0, -1), 0, midlet.GRP_ChunkLength);
            } else {
                this.player.frames[0] = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_PLAYER_B_SPRITES, 0, -1), 0, midlet.GRP_ChunkLength);
            }
        } catch (Exception thException) {
            thException.printStackTrace();
        }
        // Stars start at different offsets and directions so they move out of step.
        this.wobbleX[0] = 1;
        this.wobbleX[1] = 5;
        this.wobbleX[2] = 10;
        this.wobbleX[3] = 5;
        this.wobbleDir[0] = 1;
        this.wobbleDir[1] = 1;
        this.wobbleDir[2] = -1;
        this.wobbleDir[3] = -1;
        // Bubbles start below the play area at random depths, so they rise into view one after
        // another.
        for (short thI = 0; thI < 3; thI++) {
            this.sparkY[thI] = ((short) (this.canvasHeight + HttpUtil.randomBelow(30)));
            this.sparkOffsets[thI] = ((byte) HttpUtil.randomBelow(58));
        }
        // Score and lives labels are painted once into 40 x 12 images on the HUD colour, using the
        // dialog to render the text and clearing it afterwards, so paint only blits them rotated.
        this.imgScoreLabel = Image.createImage(40, 12);
        Graphics thGraphics = this.imgScoreLabel.getGraphics();
        thGraphics.setColor(0xA7);
        thGraphics.fillRect(0, 0, this.imgScoreLabel.getWidth(), this.imgScoreLabel.getHeight());
        this.dialog.addText((short) 0, (short) 0, (short) 40, (short) 12, this.strings[JBJ_Midlet.LANG_01_0016_SCORE].toString(), false, (byte) 0);
        this.dialog.paint(thGraphics);
        this.dialog.clear();
        this.imgLivesLabel = Image.createImage(40, 12);
        thGraphics = this.imgLivesLabel.getGraphics();
        thGraphics.setColor(0xA7);
        thGraphics.fillRect(0, 0, this.imgLivesLabel.getWidth(), this.imgLivesLabel.getHeight());
        this.dialog.addText((short) 0, (short) 0, (short) 40, (short) 12, this.strings[JBJ_Midlet.LANG_01_0056_LIVES].toString(), false, (byte) 0);
        this.dialog.paint(thGraphics);
        this.dialog.clear();
        // Level 1 is prepared here so the first paint already has a full scene.
        startLevel(this.level);
    }

    /**
     * Resets what a level needs: character position and physics, hazards, items, blockers, water,
     * enemy and projectile, then queues the level banner that state 1 shows. It runs at
     * construction, after a lost life, after a completed level, after the interlude and from the
     * practice skip key.
     */
    private void startLevel(int soLevel) {
        // Only levels 14 and 28 load the extra top graphics. Other levels drop them so paint uses
        // imgIgloo.
        switch (soLevel) {
            case 14:
            case 28:
                try {
                    this.imgBoreas = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_BOREAS, 0, -1), 0, midlet.GRP_ChunkLength);
                    this.imgBoreasHead = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_GAME_BOREASHEAD, 0, -1), 0, midlet.GRP_ChunkLength);
                } catch (Exception thException) {
                }
                break;
            default:
                this.imgBoreas = null;
                this.imgBoreasHead = null;
        }
        // Levels above 14 form the second half: extendedLevels fixes the shot period and
        // difficultyBand raises hazard speed.
        if (soLevel > 14) {
            this.extendedLevels = true;
            this.difficultyBand = 1;
        } else {
            this.extendedLevels = false;
            this.difficultyBand = 0;
        }
        // Worked values: levels 1..14 give difficulty 1 because the band is 0, and levels 15 and
        // up give 2; the value becomes each hazard's speed magnitude.
        if (soLevel > 8) {
            this.difficulty = (byte) (1 + this.difficultyBand);
        } else {
            this.difficulty = 1;
        }
        this.keyHeld = false;
        this.hazards = null;
        this.hazards = new ItemList();
        this.hazardCount = 0;
        // Every level starts with two hazards, one of type 1 (row randomBelow(3) + 4) and one of
        // type 2 (row randomBelow(3) + 1).
        for (byte thI = 0; thI < 2; thI++) {
            HttpUtil.randomBelow(6);
            Hazard th = new Hazard(this, (byte) (thI + 1), this.difficulty);
            this.hazards.addLast(th);
            this.hazardCount = ((byte) (this.hazardCount + 1));
        }
        // Items from the previous attempt go with the old list, so both counters restart at zero.
        this.bullets = new ItemList();
        this.bulletCount = 0;
        this.flyingCount = 0;
        this.player.frame = 0;
        this.player.frameDelay = 0;
        this.player.minFrame = 0;
        this.player.maxFrame = 7;
        this.player.animMode = 3;
        this.player.anchor = Graphics.TOP | Graphics.LEFT;
        this.player.manipulation = 0;
        // Ground line for floor 0 is 28928, 113 px; groundY moves 17 px per floor from here.
        this.player.y = 28928;
        this.player.velocityY = 0;
        if (this.isJady) {
            this.player.maxVelocityX = 1000;
            this.player.maxVelocityY = 1500;
            this.hurtDuration = 35;
            // The shift binds after the subtraction, so a clip width of 8 gives -2048, -8 px, just
            // off the left edge; the character then enters moving right.
            this.player.x = 0 - this.player.clipWidth << 8;
            this.player.velocityX = 3750;
        } else {
            this.player.maxVelocityX = 550;
            this.player.maxVelocityY = 1500;
            this.hurtDuration = 15;
            // The other character enters at the right edge moving left.
            this.player.x = this.canvasWidth << 8;
            this.player.velocityX = -5250;
            // The code sets FLIP_HORIZONTAL whenever the character faces left and clears it when
            // facing right.
            this.player.manipulation = DirectGraphics.FLIP_HORIZONTAL;
        }
        this.player.deceleration = 100;
        this.player.animating = true;
        this.player.gravity = 800;
        this.player.groundY = this.player.y;
        this.floor = 0;
        this.highestFloor = 0;
        this.stunTicks = 0;
        this.idleTicks = 0;
        this.waterShown = false;
        this.wavePhase = 0;
        this.waveDir = 1;
        this.waterLevel = 0;
        this.flashCounter = 0;
        byte thNumPlatforms = 0;
        // Blocker count rises with level: none on 1..4, one on 5..7, two on 8..10, three on 11..14
        // and four from 15 on.
        switch (soLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
                thNumPlatforms = 0;
                break;
            case 5:
            case 6:
            case 7:
                thNumPlatforms = 1;
                break;
            case 8:
            case 9:
            case 10:
                thNumPlatforms = 2;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                thNumPlatforms = 3;
                break;
            default:
                thNumPlatforms = 4;
        }
        for (short thI = 0; thI < 4; thI++) {
            if (thI < thNumPlatforms) {
                boolean tooClose = true;
                short thAttempts = 200;
                // tooClose stays true while the candidate is on the same floor as an earlier
                // platform and under 48 px from it. After 200 failed tries the last candidate is
                // kept.
                while (tooClose && thAttempts-- > 0) {
                    // x is 24 plus randomBelow(canvasWidth - 48); y is the top of a 17 px blocker
                    // on its floor, so floor 2 at height 128 gives 128 - 19 - 34 = 75.
                    this.platformX[thI] = ((byte) (24 + HttpUtil.randomBelow(this.canvasWidth - 48)));
                    this.platformFloor[thI] = ((byte) (1 + HttpUtil.randomBelow(4)));
                    this.platformY[thI] = ((byte) (this.canvasHeight - 19 - this.platformFloor[thI] * 17));
                    tooClose = false;
                    for (short thJ = 0; thJ < thI; thJ++) {
                        if (this.platformFloor[thJ] != this.platformFloor[thI] || Math.abs(this.platformX[thJ] - this.platformX[thI]) >= 48) {
                            continue;
                        }
                        tooClose = true;
                    }
                }
            } else {
                this.platformX[thI] = 0;
                this.platformY[thI] = ((byte) -1);
                this.platformFloor[thI] = ((byte) -1);
            }
        }
        // Both read the level number: setupEnemy picks the enemy and resetProjectile the shot
        // period.
        setupEnemy(soLevel);
        resetProjectile();
        // The banner stays until state 1 clears it when play begins.
        if (this.dialog != null) {
            this.dialog.addText((short) 5, (short) 44, (short) 98, (short) 50, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0017_LEVEL].toString()).append(" ").append(soLevel).append("\n").append(this.strings[JBJ_Midlet.LANG_01_0057_GETREADY].toString()).append("\n").toString(), false, (byte) 2);
        }
    }

    /**
     * Draws one frame and also steps the hazards and the item list, so they advance once per paint
     * rather than in updateGame; synchronized with updateGame and keyPressed, which share these
     * lists.
     */
    public final synchronized void paint(Graphics g) {
        int playerX = 0;
        int playerY = 0;
        // Play-area drawing is relative to offsetX, offsetY until the translation is undone for
        // the borders.
        g.translate(this.offsetX, this.offsetY);
        if (this.player != null) {
            playerX = this.player.x >> 8;
            playerY = this.player.y >> 8;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        g.setColor(0xA0A0E0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

        // Seven floor strips, bottom-anchored 17 px apart: on height 128 their bottoms are at 128,
        // 111, 94, 77, 60, 43 and 26.
        for (byte i = 0; i < 7; i++) {
            g.drawImage(this.imgGround, 0, this.canvasHeight - (i * 17), Graphics.BOTTOM | Graphics.LEFT);
        }

        g.drawImage(this.imgBlocker, 0, 9, Graphics.TOP | Graphics.LEFT);
        // Levels 14 and 28 leave out imgIglooBack, and later draw imgBoreas instead of imgIgloo.
        switch (level) {
            case 14:
            case 28:
                break;
            default:
                g.drawImage(imgIglooBack, 88, 11, Graphics.TOP | Graphics.LEFT);
                break;
        }

        // Each blocker is the top-left 5 x 17 cell of imgSpark.
        for (byte thI = 0; thI < 4; thI++) {
            if (this.platformY[thI] > 0) {
                g.setClip(this.platformX[thI], this.platformY[thI], 5, 17);
                g.drawImage(this.imgSpark, this.platformX[thI], this.platformY[thI], Graphics.TOP | Graphics.LEFT);
            }
        }
        // Hazards move only here, once per paint and only while not paused, in states 2, 3 and 7;
        // the 17 x 4 clip shows row animFrame of the 4 px cells in imgHazardMarker.
        if ((this.gameState == 2 || this.gameState == 3 || this.gameState == 7) && !this.hazards.isEmpty() && this.imgHazardMarker != null) {
            try {
                Hazard tmp = (Hazard)this.hazards.getFirst();
                while (tmp != null) {
                    if (!this.paused) {
                        tmp.update();
                    }
                    g.setClip(tmp.x, tmp.y, 17, 4);
                    g.drawImage(this.imgHazardMarker, tmp.x, tmp.y - (tmp.animFrame * 4), Graphics.TOP | Graphics.LEFT);
                    tmp = (Hazard)ItemList.getNext(tmp);
                }
            } catch (Exception e) {
            }
        }

        // Items update on every paint in states 2, 5 and 6, with no pause check. Per item: timer
        // below 0 marks it for removal; an alive flyer dies once its timer is under 10 and shows
        // frame 1; anything else dies at timer 0, an item still on frame 0 switching to frame 1.
        if ((this.gameState == 2 || this.gameState == 6 || this.gameState == 5) && !this.bullets.isEmpty() && this.imgObjects != null) {
            try {
                this.currentBullet = (Enemy)this.bullets.getFirst();
                while (this.currentBullet != null) {
                    this.currentBullet.update();
                    if (this.currentBullet.timer < 0) {
                        this.deadBullet = this.currentBullet;
                    } else if (this.currentBullet.flying && this.currentBullet.alive && this.currentBullet.timer < 10) {
                        this.currentBullet.alive = false;
                        this.currentBullet.frame = 1;
                    } else if (this.currentBullet.timer < 1) {
                        this.currentBullet.alive = false;
                        if (this.currentBullet.frame == 0) {
                            this.currentBullet.frame = 1;
                        }
                    }
                    int bulletX = this.currentBullet.x >> 8;
                    int bulletY = this.currentBullet.y >> 8;
                    // Only an alive, non-flying item that has bounced at least once, on the
                    // player's floor, is collected by overlapping its 8 px width; its points pick
                    // frame 2, 3 or 4, and timer 10 keeps it on screen for about 10 more frames.
                    if (this.currentBullet.floorIndex == this.floor && this.currentBullet.alive && this.currentBullet.bounces > 0 && !this.currentBullet.flying) {
                        if (playerX + this.player.clipWidth > bulletX && playerX < bulletX + 8) {
                            this.addScore(this.currentBullet.points);
                            switch (this.currentBullet.points) {
                                case 200:
                                    this.currentBullet.frame = 2;
                                    break;
                                case 500:
                                    this.currentBullet.frame = 3;
                                    break;
                                case 1000:
                                    this.currentBullet.frame = 4;
                            }
                            this.currentBullet.alive = false;
                            this.currentBullet.timer = 10;
                        }
                    } else if (!this.currentBullet.alive && this.currentBullet.flying && this.currentBullet.floorIndex == this.floor && playerX + this.player.clipWidth > bulletX - 5 && playerX < bulletX + 25) {
                        this.stunTicks = this.hurtDuration;
                        this.player.animMode = (byte)0;
                    }
                    // Flyers are drawn 8 px higher: alive ones use the 10 x 10 cell 45 px (frame
                    // 5) or 35 px (frame 6) down in imgObjects, dead ones an 11 x 9 cell of
                    // imgBarrel 10 + 9 * frame px down; ground items use 10 x 7 cells, frame * 7
                    // px down.
                    if (this.currentBullet.flying) {
                        bulletY -= 8;
                        if (this.currentBullet.alive) {
                            g.setClip(bulletX, bulletY, 10, 10);
                            g.drawImage(this.imgObjects, bulletX, bulletY - (35 + (this.currentBullet.frame == 5 ? 10 : 0)), Graphics.TOP | Graphics.LEFT);
                        } else if (this.imgBarrel != null) {
                            bulletX -= 2;
                            g.setClip(bulletX, bulletY, 11, 9);
                            g.drawImage(this.imgBarrel, bulletX, bulletY - (10 + this.currentBullet.frame * 9), Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        g.setClip(bulletX, bulletY, 10, 7);
                        g.drawImage(this.imgObjects, bulletX, bulletY - this.currentBullet.frame * 7, Graphics.TOP | Graphics.LEFT);
                    }
                    this.currentBullet = (Enemy)ItemList.getNext(this.currentBullet);
                    // The counter is decremented and the node passed to ItemList.remove only
                    // after currentBullet has moved past it.
                    if (this.deadBullet != null) {
                        if (!this.deadBullet.flying) {
                            this.bulletCount = (byte)(this.bulletCount - 1);
                        } else {
                            this.flyingCount = (byte)(this.flyingCount - 1);
                        }
                        ItemList.remove(this.deadBullet);
                        this.deadBullet = null;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (this.player != null) {
            if (this.gameState != 3 || this.gameState != 7) {
                this.player.draw(g);
            }
        }
        // Stars show only while stunned on the ground: each 5 x 5 cell sits at its wobbleX offset
        // minus 3 px, 1 px up or down by wobbleDir.
        if (this.stunTicks != 0 && this.player.jumpState == 0 && this.imgSpark != null) {
            for (byte thI2 = 0; thI2 < 4; thI2++) {
                g.setClip(playerX + this.wobbleX[thI2] - 3, playerY + (this.wobbleDir[thI2] < 0 ? -1 : 1), 5, 5);
                g.drawImage(this.imgSpark, playerX + this.wobbleX[thI2] - 3, playerY + (this.wobbleDir[thI2] < 0 ? -1 : 1) - 27, Graphics.TOP | Graphics.LEFT);
            }
        }
        // A stunned player who has wrapped past either edge also gets a spark near that edge,
        // jittering with stateTimer % 4.
        if (this.stunTicks != 0 && this.imgSpark != null) {
            if (playerX > this.canvasWidth - 8) {
                g.setClip(this.canvasWidth - 16 - this.stateTimer % 4, playerY, 5, 5);
                g.drawImage(this.imgSpark, this.canvasWidth - 16 - this.stateTimer % 4, playerY - 32, Graphics.TOP | Graphics.LEFT);
            } else if (playerX < 0 - (this.player.clipWidth - 4)) {
                g.setClip(8 + this.stateTimer % 4, playerY, 5, 5);
                g.drawImage(this.imgSpark, 8 + this.stateTimer % 4, playerY - 37, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Barrel cells: frame 0 is 10 px tall at the top and later frames 9 px each below it, so
        // flashCounter 3 shifts the strip up 27 + 10 = 37 px.
        if (this.flashCounter >= 0) {
            g.setClip(2, 116, 11, this.flashCounter == 0 ? 10 : 9);
            g.drawImage(this.imgBarrel, 2, 116 - (this.flashCounter * (this.flashCounter == 0 ? 10 : 9) + (this.flashCounter > 0 ? 10 : 0)), Graphics.TOP | Graphics.LEFT);
        }
        // Levels 14 and 28 draw imgBoreas and a 16 x 13 cell of imgBoreasHead chosen by
        // flickerFrame 0..3.
        switch (level) {
            case 14:
            case 28:
                // This clip uses the device size rather than the play area, still measured from
                // the translated origin.
                g.setClip(0, 0, this.getWidth(), this.getHeight());
                g.drawImage(this.imgBoreas, 80, 1, Graphics.TOP | Graphics.LEFT);
                g.setClip(80, 0, 16, 13);
                g.drawImage(this.imgBoreasHead, 80, (0 - this.flickerFrame * 13), Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawImage(this.imgIgloo, this.canvasWidth, 1, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.enemy != null) {
            this.enemy.draw(g);
        }
        // waterY = canvasHeight - waterLevel + (wavePhase >> 2). wavePhase spans -4..4, so the
        // surface bobs -1..+1 px. At full rise 13 and height 128 it sits near y 115.
        if (this.waterShown) {
            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            dg.setARGBColor(0x90009000);
            short waterY = (short)(this.canvasHeight - this.waterLevel + (this.wavePhase >> 2));
            g.fillRect(0, waterY, this.canvasWidth, 15);
            g.setColor(0xB000);
            g.drawLine(0, waterY, this.canvasWidth, waterY);
            if (this.imgSpark != null) {
                for (byte i = 0; i < 3; i++) {
                    if (this.sparkY[i] >= this.canvasHeight) continue;
                    if (this.sparkY[i] < waterY) {
                        g.setClip(i * 50 + this.sparkOffsets[i], waterY, 5, 5 - (waterY - this.sparkY[i]));
                    } else {
                        g.setClip(i * 50 + this.sparkOffsets[i], this.sparkY[i], 5, 5);
                    }
                    g.drawImage(this.imgSpark, i * 50 + this.sparkOffsets[i], this.sparkY[i] - (this.sparkOffsets[i] % 2 == 0 ? 17 : 22), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // The shot is a 10 px disc, green once its top is lower than 20 px above the water line
        // and white otherwise.
        if (this.projectileX != -100) {
            g.setColor(this.waterShown && this.projectileY >> 8 > this.canvasHeight - this.waterLevel - 20 ? 0xFF00 : 0xFFFFFF);
            g.fillArc(this.projectileX, this.projectileY >> 8, 10, 10, 0, 359);
        }
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        // State 5 adds a banner over the bottom 39 px with two copies of imgTitleChars; state 9
        // covers everything below y 25 and shows the previous character's picture chosen by
        // wasJady.
        if (this.gameState == 5 && this.imgTitleChars != null) {
            g.setClip(0, 89, this.canvasWidth, 39);
            g.setColor(0x8E8EC9);
            g.fillRect(0, 89, this.canvasWidth, 39);
            g.setColor(0xFFEEEE);
            g.drawLine(0, 89, this.canvasWidth, 89);
            g.drawLine(0, 127, this.canvasWidth, 127);
            g.setClip(0, 91, this.canvasWidth, 35);
            g.drawImage(this.imgTitleChars, 0, 91, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.imgTitleChars, 63, 55, Graphics.TOP | Graphics.LEFT);
        }
        if (this.gameState == 9 && this.imgTitleChars != null) {
            g.setColor(0x8E8EC9);
            g.fillRect(0, 25, this.canvasWidth, 103);
            g.setColor(0xFFEEEE);
            g.drawLine(0, 25, this.canvasWidth, 25);
            g.drawLine(0, 127, this.canvasWidth, 127);
            g.setClip(63, 28, 43, 27);
            g.drawImage(this.imgTitleChars, 63, -43, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 90, 43, 35);
            g.drawImage(this.imgTitleChars, 1, 90 - (this.wasJady ? 0 : 35), Graphics.TOP | Graphics.LEFT);
        }
        // Dialog text is drawn last so banners cover the scene.
        if (this.dialog != null) {
            this.dialog.paint(g);
        }
        // The translation is undone so borders, score column and HUD are painted in device
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        // Black fills cover the top, left and bottom margins left by offsetX and offsetY.
        g.fillRect(0, 0, this.getWidth(), this.offsetY);
        g.fillRect(0, this.offsetY, this.offsetX, this.getHeight());
        g.fillRect(this.offsetX, this.getHeight() - this.offsetY, this.getWidth() - this.offsetX, this.getHeight() + 1);
        g.setColor(0xA7);
        // Score column: 20 px of HUD colour right of the play area, with the two label images
        // rotated beside it.
        g.fillRect(this.getWidth() - this.offsetX - 20, this.offsetY, this.getWidth(), this.canvasHeight);
        // ROTATE_270 makes the labels run vertically.
        dg.drawImage(this.imgScoreLabel, this.offsetX + 117, this.offsetY + 2, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
        dg.drawImage(this.imgLivesLabel, this.offsetX + 117, this.offsetY + 83, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
        g.setColor(0x8393CA);
        g.drawLine(this.offsetX + 118, this.offsetY + 1, this.offsetX + 118, this.offsetY + 126);
        if (this.getWidth() > 128) {
            g.setColor(0);
            g.fillRect(this.offsetX + 128, this.offsetY, this.getWidth(), this.getHeight() + 1);
        }
        // Score is drawn with up to 9 digits and lives with 2, stacked down the column by
        // drawNumber.
        GameScreen.drawNumber(g, this.dialog.fontImage, (byte)5, (byte)7, this.score, (short)(this.offsetX + 110), (short)(this.offsetY + 3), (byte)9, false);
        GameScreen.drawNumber(g, this.dialog.fontImage, (byte)5, (byte)7, this.lives, (short)(this.offsetX + 110), (short)(this.offsetY + 85), (byte)2, false);
    }

    /**
     * Handles one key; updateGame calls it again each tick with lastKeyCode while keyHeld is set,
     * so holding a direction adds 150 to the speed every tick.
     */
    public final synchronized void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;
        int action = this.getGameAction(keyCode);
        switch (this.gameState) {
            case 2:
            case 6:
                if (this.stunTicks != 0) break;
                switch (action) {
                    case LEFT: {
                        if (this.stunTicks == 0) {
                            this.player.velocityX = (short)(this.player.velocityX - 150);
                        }
                        this.player.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                        break;
                    }
                    case RIGHT: {
                        if (this.stunTicks == 0) {
                            this.player.velocityX = (short)(this.player.velocityX + 150);
                        }
                        this.player.manipulation = 0;
                        break;
                    }
                    case UP:
                    case FIRE: {
                        // A jump starts only from the ground, jumpState 0. It becomes a climb when
                        // a hazard in the row above covers the player's centre, x + playerWidth /
                        // 2 strictly between hazard x + speed and x + speed + 17, and no blocker
                        // on the next floor covers the clip centre.
                        if (this.player.jumpState == 0 && this.stunTicks == 0) {
                            boolean canClimb = false;
                            if (!this.hazards.isEmpty()) {
                                try {
                                    Hazard tmp = (Hazard)this.hazards.getFirst();
                                    while (tmp != null) {
                                        if (tmp.row == this.floor + 1 && (this.player.x >> 8) + this.playerWidth / 2 > tmp.x + tmp.speed && (this.player.x >> 8) + this.playerWidth / 2 < tmp.x + tmp.speed + 17) {
                                            canClimb = true;
                                        }
                                        tmp = (Hazard)ItemList.getNext(tmp);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (canClimb) {
                                for (byte i = 0; i < 4; ++i) {
                                    int centerX;
                                    if (this.platformY[i] <= 0 || this.platformFloor[i] != this.floor + 1 || (centerX = (this.player.x >> 8) + this.player.clipWidth / 2) <= this.platformX[i] - 4 || centerX >= this.platformX[i] + 8) continue;
                                    canClimb = false;
                                }
                            }
                            if (canClimb && this.floor == 5 && (this.player.x >> 8 < 15 || this.player.x >> 8 > 145)) {
                                canClimb = false;
                            }
                            if (canClimb && this.player.jumpState == 0) {
                                // Climbing: floor goes up, water appears, and only the first visit
                                // to a floor scores 100; gravity 80 lets the jump carry up while
                                // groundY moves 17 px higher, for example 113 px to 96 px.
                                this.floor = (byte)(this.floor + 1);
                                this.waterShown = true;
                                if (this.floor > this.highestFloor) {
                                    this.addScore(100);
                                    this.highestFloor = this.floor;
                                }
                                this.player.gravity = (short)80;
                                this.player.groundY = (short)((this.player.groundY >> 8) - 17 << 8);
                                // Each climb adds a type 0 hazard, row randomBelow(6) + 1, until
                                // the level has 7.
                                if (this.hazardCount < 7) {
                                    Hazard th = new Hazard(this, (byte)0, this.difficulty);
                                    this.hazards.addLast(th);
                                    this.hazardCount = (byte)(this.hazardCount + 1);
                                }
                            } else {
                                // Without a climb the jump uses gravity 600 and comes back down on
                                // the same groundY.
                                this.player.gravity = (short)600;
                            }
                            // The jump impulse is -850 and horizontal speed is quartered by an
                            // arithmetic shift that rounds down: 150 becomes 37 and -150 becomes
                            // -38.
                            this.player.jumpState = (byte)1;
                            this.player.velocityY = -850;
                            this.player.velocityX = (short)(this.player.velocityX >> 2);
                        }
                    }
                }
                this.keyHeld = true;
                break;
            // In state 9 a key after tick 10 pushes stateTimer past 300, so the next tick ends the
            // interlude.
            case 9: {
                if (this.stateTimer <= 10) break;
                this.stateTimer = 1000;
            }
        }
        // 0 toggles pause during play only; keyHeld is cleared so the key is not replayed each
        // tick, which would toggle again.
        if (keyCode == KEY_NUM0 && this.gameState == 2) {
            if (this.paused) {
                this.resume();
            } else {
                this.pause();
            }
            this.keyHeld = false;
        }
        // In practice mode # skips to the next level, up to 28, through state 1 and a fresh
        // startLevel.
        if (this.practiceMode && keyCode == KEY_POUND && this.level < 28) {
            this.level = (byte)(this.level + 1);
            this.gameState = (byte)1;
            this.stateTimer = 0;
            startLevel(this.level);
        }
        // While paused, 1 quits through endGame.
        if (this.paused && keyCode == KEY_NUM1) {
            this.endGame();
        }
        this.idleTicks = (short)0;
    }

    public final void keyReleased(int tb) {
        this.keyHeld = false;
    }

    public final void keyRepeated(int tb) {
    }

    private void addScore(int scoreToAdd) {
        this.score += scoreToAdd;
        this.extraLifePoints += scoreToAdd;
        // every 60000 points earns an extra life
        if (this.extraLifePoints >= 60000) {
            // The counter drops by 60000 and keeps any overshoot: 59900 plus 1000 leaves 900.
            this.extraLifePoints -= 60000;
            this.lives = ((byte)(this.lives + 1));
        }
    }

    /**
     * One game tick. run calls it at most every 50 ms while the canvas is shown and not paused.
     * paint and keyPressed use the same lists, currentBullet and keyHeld, under the same lock.
     */
    private synchronized void updateGame() {
        this.stateTimer = this.stateTimer + 1;
        this.idleTicks = (short)(this.idleTicks + 1);
        switch (this.gameState) {
            // State 0 only passes to state 1 and restarts the timer.
            case 0: {
                this.gameState = (byte)1;
                this.stateTimer = 0;
                break;
            }
            case 1: {
                // State 1 shows the startLevel banner until stateTimer passes 35, then play begins
                // and the banner is cleared.
                if (this.stateTimer <= 35) break;
                this.gameState = (byte)2;
                if (this.dialog == null) break;
                this.dialog.clear();
                break;
            }
            case 2: {
                // Falling is tested only when not rising from a jump and less than 900, about 3.5
                // px, above groundY, so a player high in a jump is not tested.
                if (this.player.jumpState != 1 && this.player.groundY - this.player.y < 900) {
                    // For hazards
                    if (!this.hazards.isEmpty()) {
                        try {
                            Hazard tmp = (Hazard)this.hazards.getFirst();
                            while (tmp != null) {
                                // Player over a hazard in the current row: x above hazard x - 3
                                // and x + playerWidth below hazard x + 20; with playerWidth 14 and
                                // a hazard at 40 that is x 38..45.
                                if (tmp.row == this.floor && this.player.x >> 8 > tmp.x - 3 && (this.player.x >> 8) + this.playerWidth < tmp.x + 17 + 3) {
                                    boolean heldUp = false;
                                    // A blocker on the floor below under the player's centre holds
                                    // the player up, and so does floor 6 right of x 90.
                                    for (byte i = 0; i < 4; ++i) {
                                        short centerX;
                                        if (this.platformY[i] <= 0 || this.platformFloor[i] != this.floor - 1 || (centerX = (short)((this.player.x >> 8) + this.player.clipWidth / 2)) <= this.platformX[i] - 4 || centerX >= this.platformX[i] + 8) continue;
                                        heldUp = true;
                                    }
                                    if (!heldUp && this.floor == 6 && this.player.x >> 8 > 90) {
                                        heldUp = true;
                                    }
                                    if (!heldUp) {
                                        // A fall drops groundY by 17 px and floor by one; above
                                        // the bottom it only stuns and stops the hazard scan.
                                        // Hazard rows start at 1, so floor 0 never falls, and a
                                        // fall from floor 1 to 0 costs a life.
                                        this.player.groundY = (short)((this.player.groundY >> 8) + 17 << 8);
                                        this.player.jumpState = (byte)2;
                                        this.player.animMode = (byte)0;
                                        this.player.frame = (byte)9;
                                        this.player.velocityX = (short)0;
                                        this.player.gravity = (short)600;
                                        this.floor = (byte)(this.floor - 1);
                                        if (this.floor > 0) {
                                            this.stunTicks = this.hurtDuration;
                                            break;
                                        }
                                        // Losing a life leads to state 3 with a try-again banner,
                                        // or to state 7 with game over when none are left;
                                        // stateTimer restarts for their countdowns.
                                        this.lives = (byte)(this.lives - 1);
                                        this.stateTimer = (short)0;
                                        this.player.frame = (byte)0;
                                        this.player.minFrame = (byte)0;
                                        this.player.maxFrame = (byte)2;
                                        this.player.animMode = (byte)1;
                                        this.player.gravity = (short)800;
                                        if (this.lives > 0) {
                                            this.gameState = (byte)3;
                                            this.dialog.addText((short) 5, (short) 61, (short) 98, (short) 50, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0059_TRYAGAIN].toString()).append("\n").toString(), false, (byte) 2);
                                        } else {
                                            this.gameState = (byte)7;
                                            this.dialog.addText((short) 5, (short) 61, (short) 98, (short) 50, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0060_GAMEOVER].toString()).append("\n").toString(), false, (byte) 2);
                                        }
                                    }
                                }
                                tmp = (Hazard)ItemList.getNext(tmp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stun runs down only on the ground with animMode 0; each tick shows frame 8 and
                // moves the stars, which bounce between -1 and 11, and at zero the walk animation
                // and gravity 600 return.
                if (this.player.jumpState == 0 && this.player.animMode == 0) {
                    if (this.stunTicks > 0) {
                        this.stunTicks = (short)(this.stunTicks - 1);
                        this.player.frame = (byte)8;
                        for (byte thI = 0; thI < 4; ++thI) {
                            this.wobbleX[thI] = ((byte)(this.wobbleX[thI] + this.wobbleDir[thI]));
                            if (this.wobbleX[thI] > 10) {
                                this.wobbleDir[thI] = -1;
                                continue;
                            }
                            if (this.wobbleX[thI] >= 0) continue;
                            this.wobbleDir[thI] = 1;
                        }
                    } else {
                        this.player.frame = (byte)0;
                        this.player.minFrame = (byte)0;
                        this.player.maxFrame = (byte)7;
                        this.player.gravity = (short)600;
                        this.player.animMode = (byte)3;
                        this.stunTicks = (short)0;
                    }
                }
                if (this.player != null) {
                    this.player.update();
                    // With no horizontal speed the walk animation stops, and frame 0 shows unless
                    // the player is stunned.
                    if (this.player.velocityX == 0) {
                        this.player.animating = false;
                        if (this.stunTicks == 0) {
                            this.player.frame = 0;
                        }
                    } else {
                        this.player.animating = true;
                    }
                    // Below floor 6 the player wraps: past canvasWidth + 13 px they reappear at
                    // -12 px, and below -13 px at canvasWidth + 12.
                    int ps = this.player.x >> 8;
                    if (this.floor != 6) {
                        if (ps > this.canvasWidth + 13) {
                            this.player.x = -3072;
                        }
                        if (ps < -13) {
                            this.player.x = (this.canvasWidth + 12 << 8);
                        }
                    } else {
                        // Floor 6 ends the level past x 95, or anywhere on levels 14 and 28: the
                        // enemy is removed, stun and held key are cleared, and state 6 starts with
                        // the completion banner.
                        if (this.floor == 6 && (this.gameState != 6 || this.gameState != 5) && (ps > 95 || this.level == 14 || this.level == 28)) {
                            this.enemy = null;
                            this.stunTicks = (short)0;
                            this.keyHeld = false;
                            this.gameState = (byte)6;
                            this.stateTimer = 0;
                            if (this.dialog != null) {
                                this.dialog.addText((short) 5, (short) 55, (short) 98, (short) 50, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0017_LEVEL].toString()).append(" ").append(this.level).append("\n").append(this.strings[JBJ_Midlet.LANG_01_0058_COMPLETE].toString()).append("\n").toString(), false, (byte) 2);
                            }
                        }
                        // The left end of floor 6 acts as a wall: x is held at 16 px with a small
                        // push right.
                        if (ps < 15) {
                            this.player.velocityX = 37;
                            this.player.x = 4096;
                        }
                    }
                    // A blocker on the same floor overlapping the player pushes them out on the
                    // side of their centre, to platformX - clipWidth moving left at 150 or to
                    // platformX + 6 moving right at 150.
                    for (byte thI = 0; thI < 4; ++thI) {
                        if (this.platformY[thI] <= 0 || this.platformFloor[thI] != this.floor || ps + this.player.clipWidth - 2 <= this.platformX[thI] || ps >= this.platformX[thI] + 6) continue;
                        if (ps + this.player.clipWidth / 2 < this.platformX[thI] + 4) {
                            this.player.velocityX = -150;
                            this.player.x = (this.platformX[thI] - this.player.clipWidth << 8);
                            continue;
                        }
                        this.player.velocityX = 150;
                        this.player.x = (this.platformX[thI] + 6 << 8);
                    }
                }
                this.updateEnemy();
                this.updateEffects();
                // Every 600 ticks, 30 s at 50 ms a tick, a bouncing bonus item falls onto floor
                // randomBelow(5) + 1; stateTimer is not reset during play.
                if (this.stateTimer % 600 == 0 && this.gameState != 6) {
                    this.currentBullet = new Enemy(this, (byte) (HttpUtil.randomBelow(5) + 1), false, (short) -1, (short) -1, (short) -1);
                    this.bullets.addLast(this.currentBullet);
                    this.bulletCount = (byte) (this.bulletCount + 1);
                }
                // A shot is fired every shotInterval ticks; on the firing tick it does not move.
                if (this.stateTimer % this.shotInterval == 0 && this.gameState != 6) {
                    this.fireProjectile();
                } else {
                    this.updateProjectile();
                }
                // A held key repeats by re-entering keyPressed under the same lock with the last
                // code.
                if (!this.keyHeld) break;
                this.keyPressed(this.lastKeyCode);
                break;
            }
            // State 3 overrides the vertical speed each tick with 1000 - 32 * stateTimer, 680 at
            // tick 10 and -280 at tick 40; after 40 ticks the same level restarts through state 1
            // with one life fewer.
            case 3: {
                if (this.player != null) {
                    this.player.velocityY = 1000 - (this.stateTimer << 5);
                    this.player.velocityX = 0;
                    this.player.update();
                }
                this.updateEffects();
                if (this.stateTimer <= 40) break;
                this.gameState = (byte)1;
                this.stateTimer = 0;
                this.dialog.clear();
                this.startLevel(this.level);
                break;
            }
            // Finale: 100 points per tick, and during the first 240 ticks a flyer launches from
            // the top centre at a random sideways speed whenever flyingCount is under 17; after
            // 300 ticks endGame reports the result.
            case 5: {
                this.score = this.score + 100;
                if (this.flyingCount < 17 && this.stateTimer < 240) {
                    this.currentBullet = new Enemy(this, (byte) (HttpUtil.randomBelow(4) + 2), true, (short) (this.canvasWidth / 2 << 8), (short) -2000, (short) (HttpUtil.randomBelow(40) + 20));
                    this.currentBullet.velocityX = (short) (HttpUtil.randomBelow(1000) - 500);
                    this.bullets.addLast(this.currentBullet);
                    this.flyingCount = (byte) (this.flyingCount + 1);
                }
                this.updateEffects();
                this.updateProjectile();
                if (this.stateTimer <= 300) break;
                this.endGame();
                break;
            }
            // Level complete: until tick 220 a bonus item falls on floor 6 every 10 ticks, at most
            // 6 at once, and the player keeps moving between x 15 and canvasWidth - 10.
            case 6: {
                if (this.bulletCount < 6 && this.stateTimer < 220 && this.stateTimer % 10 == 0) {
                    this.currentBullet = new Enemy(this, (byte)6, false, (short) -1, (short) -1, (short) -1);
                    this.bullets.addLast(this.currentBullet);
                    this.bulletCount = (byte)(this.bulletCount + 1);
                }
                this.updateEffects();
                this.updateProjectile();
                if (this.player != null) {
                    this.player.update();
                    if (this.player.velocityX == 0) {
                        this.player.animating = false;
                        if (this.stunTicks == 0) {
                            this.player.frame = 0;
                        }
                    } else {
                        this.player.animating = true;
                    }
                    if (this.player.x >> 8 > this.canvasWidth - 10) {
                        this.player.x = (this.canvasWidth - 10 << 8);
                        this.player.velocityX = -2250;
                    } else if (this.player.x >> 8 < 15) {
                        this.player.velocityX = 37;
                        this.player.x = 4096;
                    }
                }
                if (this.keyHeld) {
                    this.keyPressed(this.lastKeyCode);
                }
                // At tick 225 every item gets timer 2 so paint retires it within a few frames, and
                // the banner is cleared.
                if (this.stateTimer == 225) {
                    if (!this.bullets.isEmpty()) {
                        try {
                            this.currentBullet = (Enemy)this.bullets.getFirst();
                            while (this.currentBullet != null) {
                                this.currentBullet.timer = (short)2;
                                this.currentBullet = (Enemy)ItemList.getNext(this.currentBullet);
                            }
                        } catch (Exception e) {
                        }
                    }
                    this.dialog.clear();
                }
                // From tick 231 the player walks right at full speed, except on levels 14 and 28.
                if (this.stateTimer > 230) {
                    switch (this.level) {
                        case 14:
                        case 28:
                            break;
                        default: {
                            this.player.velocityX = (short)this.player.maxVelocityX;
                            this.player.manipulation = 0;
                        }
                    }
                }
                // After tick 290 the level advances: 15 starts the interlude, state 9, and swaps
                // the character; 29 starts the finale, state 5, with level kept at 28 and gameWon
                // set; any other level goes to state 1.
                if (this.stateTimer <= 290) break;
                this.level = (byte)(this.level + 1);
                this.stateTimer = 0;
                switch (this.level) {
                    case 15: {
                        this.gameState = (byte)9;
                        this.enemy = null;
                        try {
                            this.imgTitleChars = Image.createImage("/JBJ/JBJ_Series40/title_characters.png");
                        } catch (Exception e) {
                        }
                        this.dialog.clear();
                        this.dialog.textY = (short)9;
                        this.dialog.addText((short) 1, (short) 27, (short) 70, (short) 60, this.strings[JBJ_Midlet.LANG_01_0061_YOUTHINKYO].toString(), true, (byte) 0);
                        this.dialog.addText((short) 46, (short) 90, (short) 60, (short) 60, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0062_OHNO].toString()).append(this.isJady ? " Jady, " : " Jade, ").append(this.strings[JBJ_Midlet.LANG_01_0101_PLEASEHELP].toString()).toString(), true, (byte) 0);
                        this.wasJady = this.isJady;
                        // From here the other character plays, so its clip size and sprite sheet
                        // are set now; the break inside the try leaves the switch after the first
                        // load.
                        this.isJady = !this.isJady;
                        if (this.isJady) {
                            this.player.clipWidth = 8;
                            this.player.clipHeight = 12;
                        } else {
                            this.player.clipWidth = 10;
                            this.player.clipHeight = 13;
                        }
                        this.player.frames = new Image[1];
                        try {
                            if (this.isJady) {
                                this.player.frames[0] = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_PLAYER_A_SPRITES, 0, -1), 0, midlet.GRP_ChunkLength);
                                break;
                            }
                            this.player.frames[0] = Image.createImage(midlet.GRP_LoadResource(JBJ_Midlet.RES_PLAYER_B_SPRITES, 0, -1), 0, midlet.GRP_ChunkLength);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 29: {
                        this.enemy = null;
                        try {
                            this.imgTitleChars = Image.createImage("/JBJ/JBJ_Series40/title_characters.png");
                        } catch (Exception e) {
                        }
                        this.dialog.addText((short) 5, (short) 27, (short) 98, (short) 150, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0066_CONGRATULA].toString()).append("\n").append(this.strings[JBJ_Midlet.LANG_01_0067_GAMECOMPLE].toString()).append("\n\n").append(this.strings[JBJ_Midlet.LANG_01_0068_THANKYOU].toString()).append("\n").toString(), false, (byte) 2);
                        this.level = (byte)(this.level - 1);
                        this.gameState = (byte)5;
                        this.gameWon = true;
                        break;
                    }
                    default: {
                        this.gameState = (byte)1;
                    }
                }
                // The finale (state 5) and the interlude (state 9) leave startLevel out.
                if (this.gameState == 5 || this.gameState == 9) break;
                this.startLevel(this.level);
                break;
            }
            // State 7 plays the same motion as state 3 and ends the game after 30 ticks.
            case 7: {
                if (this.player != null) {
                    this.player.velocityY = 1000 - (this.stateTimer << 5);
                    this.player.velocityX = 0;
                    this.player.update();
                }
                this.updateEffects();
                if (this.stateTimer <= 30) break;
                this.endGame();
                break;
            }
            // The interlude lasts 300 ticks unless a key skips it, then restores textY, frees the
            // title image and starts level 15 through state 1.
            case 9: {
                if (this.stateTimer <= 300) break;
                this.keyHeld = false;
                this.gameState = (byte)1;
                this.stateTimer = 0;
                this.dialog.clear();
                this.dialog.textY = (short)17;
                this.imgTitleChars = null;
                this.startLevel(this.level);
            }
        }
    }

    /**
     * Parks the shot at x -100, y -40 px, vy 256, gravity 64, and sets the period: 30 - 2 * level,
     * at least 15, times 25 ticks; levels above 14 always use 15. Level 3 gives 600 ticks, level 7
     * gives 400 and level 8 onward 375.
     */
    private void resetProjectile() {
        this.projectileX = -100;
        this.projectileY = -10240;
        this.projectileVy = 256;
        this.projectileGravity = 64;
        byte period = 1;
        if (!this.extendedLevels) {
            period = (byte)(30 - this.level * 2);
        }
        if (period < 15) {
            period = 15;
        }
        this.shotInterval = (short)(25 * period);
    }

    /**
     * Places the shot shotInterval / 15 px left of the player, 40 px at 600 and 25 px at 375; only
     * x is set, so y and vy carry on from their current values, which resetProjectile sets.
     */
    private void fireProjectile() {
        this.projectileX = (short)(this.player.x >> 8);
        this.projectileX = (short)(this.projectileX - this.shotInterval / 15);
    }

    /**
     * Moves the shot while x is above -100; a player near the left edge can give x -30, which
     * still counts. vy grows 64 per tick: 256, 320, 384. A hit needs the player's top within the
     * 10 px below the shot's top and overlap with its 10 px width, and stuns; once the shot's top
     * passes the bottom edge it is parked again.
     */
    private void updateProjectile() {
        if (this.projectileX > -100) {
            this.projectileY += this.projectileVy;
            this.projectileVy += this.projectileGravity;
            if (this.player.y >= this.projectileY && this.player.y < this.projectileY + 2560 && this.player.x + (this.player.clipWidth << 8) >= this.projectileX << 8 && this.player.x < this.projectileX + 10 << 8) {
                this.player.animMode = 0;
                this.stunTicks = this.hurtDuration;
            }
            if (this.projectileY >> 8 > this.canvasHeight) {
                this.resetProjectile();
            }
        }
    }

    /**
     * While shown, the water rises 1 px per tick up to 13. In state 6 it drains back and is hidden
     * at zero.
     */
    private void updateEffects() {
        if (this.waterShown) {
            if (this.gameState != 6) {
                if (this.waterLevel < 13) {
                    this.waterLevel = (short)(this.waterLevel + 1);
                }
            } else if (this.waterLevel > 0) {
                this.waterLevel = (short)(this.waterLevel - 1);
            } else {
                this.waterShown = false;
            }
            if (this.waveDir == 1) {
                ++this.wavePhase;
                if (this.wavePhase > 3) {
                    this.waveDir = (byte)0;
                }
            } else {
                --this.wavePhase;
                if (this.wavePhase < -3) {
                    this.waveDir = (byte)1;
                }
            }
            // flashCounter steps 0..8 once the water shows, then stays at -1, which paint skips.
            if (this.flashCounter != -1) {
                this.flashCounter = (byte)(this.flashCounter + 1);
                if (this.flashCounter > 8) {
                    this.flashCounter = (byte)-1;
                }
            }
            // Bubbles with an even offset rise 1 px per tick and odd ones 2 px; once 30 px above
            // the bottom edge a bubble restarts below it with a new offset.
            for (byte i = 0; i < 3; i++) {
                this.sparkY[i] -= this.sparkOffsets[i] % 2 == 0 ? 1 : 2;
                if (this.sparkY[i] >= this.canvasHeight - 30) continue;
                this.sparkY[i] = (short) (this.canvasHeight + HttpUtil.randomBelow(30));
                this.sparkOffsets[i] = (byte) HttpUtil.randomBelow(58);
            }
        }
        // On levels 14 and 28 the head cell changes every third tick.
        if ((this.level == 14 || this.level == 28) && this.stateTimer % 3 == 0) {
            this.flickerFrame = (byte)HttpUtil.randomBelow(4);
        }
        if (this.idleTicks > 80) {
            this.idleTicks = (short)-5;
        }
    }

    /**
     * Moves the level's enemy according to enemyType. enemyFloor is the floor it is on, and the
     * hit test at the end compares it with the player's floor.
     */
    private void updateEnemy() {
        boolean wrapped = false;
        // enemy.update runs first each tick, then the pattern adjusts speed, position and
        // enemyFloor.
        if (this.enemyType != 0 && this.enemy != null) {
            this.enemy.update();
            switch (this.enemyType) {
                case 1: {
                    // Type 1 walks left and reappears at the right one floor lower (4352 is 17
                    // px), returning to its start height on floor 5 after floor 1. While active it
                    // stands still until enemyTimer runs out, then walks on with animMode 5.
                    if (this.enemyActive) {
                        this.enemyTimer = (short)(this.enemyTimer - 1);
                        if (this.enemyTimer >= 1) break;
                        this.enemyActive = false;
                        this.enemy.velocityX = (short)(0 - this.enemy.maxVelocityX);
                        this.enemy.animMode = (byte)5;
                        this.enemy.frame = (byte)1;
                        break;
                    }
                    if (this.enemy.x >> 8 < 0 - this.enemy.clipWidth) {
                        this.enemy.x = (this.canvasWidth << 8);
                        if (this.enemyFloor > 1) {
                            this.enemy.y += 4352;
                            this.enemyFloor = (byte)(this.enemyFloor - 1);
                        } else {
                            this.enemy.y = (this.enemy.groundY);
                            this.enemyFloor = (byte)5;
                        }
                    }
                    // An aggressive type 1 stops for randomBelow(50) + 20 ticks when
                    // randomBelow(500) returns 1.
                    if (!this.enemyAggressive || HttpUtil.randomBelow(500) != 1) break;
                    this.enemyActive = true;
                    this.enemyTimer = (short) (HttpUtil.randomBelow(50) + 20);
                    this.enemy.frame = (byte)0;
                    this.enemy.animMode = 0;
                    this.enemy.velocityX = (short)0;
                    break;
                }
                case 2: {
                    // Type 2 mirrors type 1: it walks right, wraps to the left edge one floor
                    // higher and returns to its start on floor 1 after floor 5.
                    if (this.enemyActive) {
                        this.enemyTimer = (short)(this.enemyTimer - 1);
                        if (this.enemyTimer >= 1) break;
                        this.enemyActive = false;
                        this.enemy.velocityX = (short)this.enemy.maxVelocityX;
                        this.enemy.animMode = (byte)5;
                        this.enemy.frame = (byte)1;
                        break;
                    }
                    if (this.enemy.x >> 8 > this.canvasWidth + this.enemy.clipWidth) {
                        this.enemy.x = (0 - this.enemy.clipWidth << 8);
                        if (this.enemyFloor < 5) {
                            this.enemy.y -= 4352;
                            this.enemyFloor = (byte)(this.enemyFloor + 1);
                        } else {
                            this.enemy.y = (this.enemy.groundY);
                            this.enemyFloor = (byte)1;
                        }
                    }
                    if (!this.enemyAggressive || HttpUtil.randomBelow(500) != 1) break;
                    this.enemyActive = true;
                    this.enemyTimer = (short) (HttpUtil.randomBelow(50) + 20);
                    this.enemy.frame = (byte)0;
                    this.enemy.animMode = 0;
                    this.enemy.velocityX = (short)0;
                    break;
                }
                case 3: {
                    // An active type 3 swoops: at or below groundY it turns up at maxVelocityY,
                    // and at 4 px or higher it stops and flies right. Its floor follows its
                    // height: 90 px gives 6 - 5 = 1, 40 px gives 6 - 2 = 4.
                    if (this.enemyActive) {
                        if (this.enemy.y >= this.enemy.groundY) {
                            this.enemy.velocityY = (short)(0 - this.enemy.maxVelocityY);
                        } else if (this.enemy.y >> 8 <= 4) {
                            this.enemyActive = false;
                            this.enemy.velocityX = (short)this.enemy.maxVelocityX;
                            this.enemy.velocityY = (short)0;
                        }
                        this.enemyFloor = (byte)(6 - (this.enemy.y >> 8) / 17);
                        break;
                    }
                    // Otherwise it patrols between x 15 and canvasWidth - 40 and starts a downward
                    // swoop when randomBelow(350) returns 1.
                    if (this.enemy.x >> 8 > this.canvasWidth - 40) {
                        this.enemy.velocityX = (short) (-this.enemy.maxVelocityX);
                    } else if (this.enemy.x >> 8 < 15) {
                        this.enemy.velocityX = (short)this.enemy.maxVelocityX;
                    }
                    if (!this.enemyAggressive || HttpUtil.randomBelow(350) != 1) break;
                    this.enemyActive = true;
                    this.enemyTimer = (short)0;
                    this.enemy.velocityX = (short)0;
                    this.enemy.velocityY = (short)this.enemy.maxVelocityY;
                    break;
                }
                // Type 4 zigzags down. On odd floors it moves left and on even floors right; it
                // reverses off screen and drops a floor each time. After floor 1 it restarts at
                // the top right.
                case 4: {
                    if (this.enemyFloor % 2 == 0) {
                        if (this.enemy.x >> 8 > this.canvasWidth) {
                            this.enemy.velocityX = (short)(0 - this.enemy.maxVelocityX);
                            this.enemy.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                            wrapped = true;
                        }
                    } else if (this.enemy.x >> 8 < 0 - this.enemy.clipWidth) {
                        this.enemy.velocityX = (short)this.enemy.maxVelocityX;
                        wrapped = true;
                        this.enemy.manipulation = 0;
                    }
                    if (wrapped) {
                        if (this.enemyFloor > 1) {
                            this.enemy.y += 4352;
                            this.enemyFloor = (byte)(this.enemyFloor - 1);
                            break;
                        }
                        this.enemy.y = (this.enemy.groundY);
                        this.enemy.x = (this.canvasWidth << 8);
                        this.enemy.velocityX = (short)(0 - this.enemy.maxVelocityX);
                        this.enemy.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                        this.enemyFloor = (byte)5;
                    }
                    break;
                }
                case 5: {
                    // Type 5 counts enemyTimer down every tick; a pause ends in a random direction
                    // with the timer at 40, and a new pause needs it below 0, so it walks at least
                    // 40 ticks between pauses.
                    this.enemyTimer = (short)(this.enemyTimer - 1);
                    if (this.enemyActive) {
                        if (this.enemyTimer >= 1) break;
                        this.enemyActive = false;
                        if (HttpUtil.randomBelow(2) == 0) {
                            this.enemy.velocityX = (short)(0 - this.enemy.maxVelocityX);
                        } else {
                            this.enemy.velocityX = (short)this.enemy.maxVelocityX;
                        }
                        this.enemy.animMode = (byte)3;
                        this.enemyTimer = (short)40;
                        break;
                    }
                    // Leaving left drops a floor and leaving right climbs one; the wraps agree
                    // because floor 1 lies groundY + 68 px down: 24 + 68 = 92 px.
                    if (this.enemy.velocityX < 0 && this.enemy.x >> 8 < 0 - this.enemy.clipWidth) {
                        this.enemy.x = (this.canvasWidth << 8);
                        if (this.enemyFloor > 1) {
                            this.enemy.y += 4352;
                            this.enemyFloor = (byte)(this.enemyFloor - 1);
                        } else {
                            this.enemy.y = (this.enemy.groundY);
                            this.enemyFloor = (byte)5;
                        }
                    } else if (this.enemy.velocityX > 0 && this.enemy.x >> 8 > this.canvasWidth) {
                        this.enemy.x = (0 - this.enemy.clipWidth << 8);
                        if (this.enemyFloor < 5) {
                            this.enemy.y -= 4352;
                            this.enemyFloor = (byte)(this.enemyFloor + 1);
                        } else {
                            this.enemy.y = (this.enemy.groundY + 17408);
                            this.enemyFloor = (byte)1;
                        }
                    }
                    // An aggressive type 5 pauses, showing frame 4, when randomBelow(200) is under
                    // 5.
                    if (!this.enemyAggressive || this.enemyTimer >= 0 || HttpUtil.randomBelow(200) >= 5) break;
                    this.enemyActive = true;
                    this.enemyTimer = (short) (HttpUtil.randomBelow(50) + 20);
                    this.enemy.frame = (byte)4;
                    this.enemy.animMode = 0;
                    this.enemy.velocityX = (short)0;
                    break;
                }
                case 6: {
                    // Type 6 moves left along floor 6; on leaving the left edge it reappears at
                    // the right and waits randomBelow(50) + 20 ticks.
                    if (this.enemyActive) {
                        this.enemyTimer = (short)(this.enemyTimer - 1);
                        if (this.enemyTimer >= 1) break;
                        this.enemyActive = false;
                        this.enemy.velocityX = (short)(0 - this.enemy.maxVelocityX);
                        this.enemy.animMode = (byte)3;
                        break;
                    }
                    if (this.enemy.x >> 8 < 0 - this.enemy.clipWidth) {
                        this.enemy.x = (this.canvasWidth << 8);
                        this.enemyActive = true;
                        this.enemyTimer = (short) (HttpUtil.randomBelow(50) + 20);
                        this.enemy.animMode = 0;
                        this.enemy.velocityX = (short)0;
                        break;
                    }
                    // While moving between x 15 and canvasWidth - 25, it drops a flyer when
                    // randomBelow(100) is under 2 and fewer than 10 flyers exist; the flyer starts
                    // about 19 px right of and 4 px above the enemy's position, on floor
                    // randomBelow(5) + 1.
                    if (HttpUtil.randomBelow(100) >= 2 || this.flyingCount >= 10 || this.enemy.x >> 8 <= 15 || this.enemy.x >> 8 >= this.canvasWidth - 25) break;
                    this.currentBullet = new Enemy(this, (byte) (HttpUtil.randomBelow(5) + 1), true, (short) (this.enemy.x + 5000), (short) (this.enemy.y - 1000), (short) -1);
                    this.bullets.addLast(this.currentBullet);
                    this.flyingCount = (byte)(this.flyingCount + 1);
                }
            }
            // Touching the enemy on the same floor stuns the player; while they overlap, stunTicks
            // is refilled each tick.
            if (this.enemyFloor == this.floor && this.player.x + (this.player.clipWidth << 8) >= this.enemy.x && this.player.x < this.enemy.x + (this.enemy.clipWidth << 8)) {
                this.player.animMode = (byte)0;
                this.stunTicks = this.hurtDuration;
            }
        }
    }

    /**
     * Builds the level's enemy from the level number; levels 1 and 2 get none. The first switch
     * picks the sprite sheet and animation, and for the hover, flyer, climber and sled sheets also
     * the pattern and start; the second places the two walking sheets as pattern 1 or 2. Levels 15
     * to 26 repeat levels 3 to 14, 27 uses the climber and 28 the sled.
     */
    private void setupEnemy(int typeofEnemy) {
        if (typeofEnemy < 3) {
            return;
        }
        try {
            this.enemy = new Sprite();
            this.enemy.separateFrames = false;
            this.enemy.animating = true;
            this.enemy.deceleration = (short)0;
            this.enemy.manipulation = 0;
            this.enemy.velocityY = (short)0;
            this.enemy.anchor = Graphics.TOP | Graphics.LEFT;
            this.enemyTimer = 0;
            switch (typeofEnemy) {
                case 3:
                case 5:
                case 15:
                case 17: {
                    this.enemy.frameDelay = 2;
                    this.enemy.frame = 1;
                    this.enemy.minFrame = 1;
                    this.enemy.maxFrame = 2;
                    this.enemy.clipHeight = 10;
                    this.enemy.clipWidth = 20;
                    this.enemy.animMode = 5;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_wolf.png");
                    break;
                }
                case 4:
                case 7:
                case 16:
                case 19: {
                    this.enemy.frameDelay = 2;
                    this.enemy.frame = 0;
                    this.enemy.minFrame = 0;
                    this.enemy.maxFrame = 3;
                    this.enemy.clipHeight = 18;
                    this.enemy.clipWidth = 16;
                    this.enemy.animMode = 3;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_walker.png");
                    break;
                }
                case 6:
                case 9:
                case 18:
                case 21: {
                    this.enemy.frameDelay = 2;
                    this.enemy.frame = 0;
                    this.enemy.minFrame = 0;
                    this.enemy.maxFrame = 3;
                    this.enemy.clipHeight = 23;
                    this.enemy.clipWidth = 24;
                    this.enemy.animMode = 5;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_hover.png");
                    this.enemyType = 3;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 512;
                    this.enemy.velocityX = -300;
                    // The hover descends at 300 on level 6 and at 400 on levels 9, 18 and 21.
                    this.enemy.maxVelocityY = typeofEnemy > 6 ? 400 : 300;
                    // groundY 23040 is 90 px, the lowest point of its swoop.
                    this.enemy.groundY = 23040;
                    this.enemyFloor = 1;
                    this.enemyActive = true;
                    this.enemyAggressive = true;
                    break;
                }
                case 8:
                case 11:
                case 20:
                case 23: {
                    this.enemy.frameDelay = 1;
                    this.enemy.frame = 0;
                    this.enemy.minFrame = 0;
                    this.enemy.maxFrame = 3;
                    this.enemy.clipHeight = 13;
                    this.enemy.clipWidth = 17;
                    this.enemy.animMode = 3;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_flyer.png");
                    this.enemyType = 4;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 6656;
                    this.enemy.velocityX = -600;
                    this.enemy.groundY = this.enemy.y;
                    this.enemy.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                    this.enemyFloor = 5;
                    this.enemyActive = false;
                    this.enemyAggressive = false;
                    break;
                }
                case 10:
                case 13:
                case 22:
                case 25:
                case 27: {
                    this.enemy.frameDelay = 0;
                    this.enemy.frame = 0;
                    this.enemy.minFrame = 0;
                    this.enemy.maxFrame = 9;
                    this.enemy.clipHeight = 15;
                    this.enemy.clipWidth = 18;
                    this.enemy.animMode = 3;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_climber.png");
                    this.enemyType = 5;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 6144;
                    this.enemy.velocityX = -600;
                    this.enemy.groundY = this.enemy.y;
                    this.enemyFloor = 5;
                    this.enemyActive = false;
                    this.enemyAggressive = true;
                    break;
                }
                case 12:
                case 14:
                case 24:
                case 26:
                case 28: {
                    this.enemy.frameDelay = 1;
                    this.enemy.frame = 0;
                    this.enemy.minFrame = 0;
                    this.enemy.maxFrame = 2;
                    this.enemy.clipHeight = 11;
                    this.enemy.clipWidth = 29;
                    this.enemy.animMode = 3;
                    this.enemy.frames = new Image[1];
                    this.enemy.frames[0] = Image.createImage("/JBJ/JBJ_Series40/game_sled.png");
                    this.enemyType = 6;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 3584;
                    this.enemy.velocityX = -400;
                    this.enemy.groundY = this.enemy.y;
                    this.enemyFloor = 6;
                    this.enemyActive = false;
                    this.enemyAggressive = true;
                    break;
                }
            }
            // Levels 3 and 15 walk left from floor 5 and pause at random, 4 and 16 the same
            // without pauses; 5 and 17 walk right from floor 1 with pauses, 7 and 19 the same
            // without.
            switch (typeofEnemy) {
                case 3:
                case 15: {
                    this.enemyType = 1;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 7680;
                    this.enemy.velocityX = -300;
                    this.enemy.groundY = this.enemy.y;
                    this.enemyFloor = 5;
                    this.enemyActive = true;
                    this.enemyAggressive = true;
                    break;
                }
                case 4:
                case 16: {
                    this.enemyType = 1;
                    this.enemy.x = (this.canvasWidth << 8);
                    this.enemy.y = 5888;
                    this.enemy.velocityX = -300;
                    this.enemy.groundY = this.enemy.y;
                    this.enemyFloor = 5;
                    this.enemyActive = false;
                    this.enemyAggressive = false;
                    break;
                }
                case 5:
                case 17: {
                    this.enemyType = 2;
                    this.enemy.x = (-8192);
                    this.enemy.y = 24832;
                    this.enemy.velocityX = 350;
                    this.enemy.groundY = (this.enemy.y);
                    this.enemy.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                    this.enemyFloor = 1;
                    this.enemyActive = true;
                    this.enemyAggressive = true;
                    break;
                }
                case 7:
                case 19: {
                    this.enemyType = 2;
                    this.enemy.x = (-8192);
                    this.enemy.y = 23296;
                    this.enemy.velocityX = 300;
                    this.enemy.groundY = (this.enemy.y);
                    this.enemy.manipulation = DirectGraphics.FLIP_HORIZONTAL;
                    this.enemyFloor = 1;
                    this.enemyActive = false;
                    this.enemyAggressive = false;
                }
            }
            // Patterns restore this absolute speed after pauses and at turns.
            this.enemy.maxVelocityX = Math.abs(this.enemy.velocityX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pass updates when not paused and shown, pauses once the canvas has been shown and is
     * then hidden, repaints, and waits out the rest of 50 ms: a 12 ms pass waits 38 ms, and a pass
     * of 50 ms or more only yields.
     */
    public final void run() {
        long thWentTo;
        long thBeganAt;
        Thread thMe = Thread.currentThread();
        try {
            while (thMe == this.gameThread) {
                thBeganAt = System.currentTimeMillis();
                if (!this.paused) {
                    if (this.isShown()) {
                        if (!this.shownOnce) {
                            this.shownOnce = true;
                        }
                        this.updateGame();
                    } else if (this.shownOnce) {
                        this.pause();
                    }
                }
                if (this.isShown()) {
                    this.repaint();
                    this.serviceRepaints();
                }
                if ((thWentTo = System.currentTimeMillis() - thBeganAt) < 50L) {
                    synchronized (this) {
                        // wait releases the lock, so paint and keyPressed can run during the
                        // sleep.
                        this.wait(50 - thWentTo);
                    }
                    continue;
                }
                Thread.yield();
            }
        }
        catch (InterruptedException e) {
            // An interrupt ends the loop.
            return;
        }
    }

    /**
     * Each call makes a new thread and makes it the only one run keeps looping in.
     */
    public final synchronized void start() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Clearing gameThread stops run after its current pass; practice mode reports zero score,
     * level 0 and no win.
     */
    public final synchronized void endGame() {
        this.gameThread = null;
        this.midlet.gameOver(this.practiceMode ? 0 : this.score, this.practiceMode ? 0 : this.level, this.practiceMode ? false : this.gameWon);
    }

    /**
     * Sets paused, which stops run's updateGame calls though paint still steps items, and shows
     * the pause menu.
     */
    public final void pause() {
        this.paused = true;
        this.dialog.addText((short) 5, (short) 27, (short) 98, (short) 150, new StringBuffer().append(this.strings[JBJ_Midlet.LANG_01_0017_LEVEL].toString()).append(" ").append(this.level).append(" - ").append(this.strings[JBJ_Midlet.LANG_01_0063_PAUSED].toString()).append("\n").append("0 = ").append(this.strings[JBJ_Midlet.LANG_01_0064_CONTINUE].toString()).append("\n").append("1 = ").append(this.strings[JBJ_Midlet.LANG_01_0065_QUIT].toString()).append("\n\npublisher.example\n").toString(), false, (byte) 2);
    }

    /**
     * Canvas callbacks: leaving the screen pauses and returning resumes.
     */
    public final void hideNotify() {
        this.pause();
    }

    public final void showNotify() {
        this.resume();
    }

    /**
     * Clears paused and the pause menu under the lock.
     */
    private void resume() {
        synchronized (this) {
            this.paused = false;
            this.dialog.clear();
        }
    }

    // Draws the value one digit at a time from the font strip, rotated by 270 degrees
    private static void drawNumber(Graphics gr, Image imgFont, byte soHeight, byte soWidth, int rbValue, short Xcoord, short Ycoord, byte soMaxNumerals, boolean bFillleadingZeros) {
        int[] twDigits = new int[soMaxNumerals];
        boolean started = false;
        short thXStart = Xcoord;
        short y = Ycoord;
        if (imgFont != null) {
            try {
                for (byte thI = 0; thI < soMaxNumerals; ++thI) {
                    // Digits go from the highest place down; leading zeros are skipped unless
                    // bFillleadingZeros is set, but the last place is always drawn, so 0 shows one
                    // digit. 1230 with 9 places draws 1, 2, 3, 0 at y, y + 5, y + 10 and y + 15.
                    twDigits[thI] = rbValue / powersOfTen[soMaxNumerals - thI - 1];
                    rbValue -= twDigits[thI] * powersOfTen[soMaxNumerals - thI - 1];
                    if (!(bFillleadingZeros || started || twDigits[thI] != 0 || thI == soMaxNumerals - 1)) continue;
                    if (!started) {
                        started = true;
                    }
                    gr.setClip(thXStart, y, soWidth, soHeight);
                    DirectGraphics dg = DirectUtils.getDirectGraphics(gr);
                    int thX = thXStart - 72 + 11;
                    // The glyph for digit d lies d * soHeight further along the rotated font
                    // strip.
                    int thY = y - 10 - twDigits[thI] * soHeight - 62;
                    dg.drawImage(imgFont, thX, thY, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
                    y = (short)(y + soHeight);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Static getters let Enemy and Hazard read this canvas's play size, state and hazard count.
     */
    public static short getCanvasWidth(GameScreen game) {
        return game.canvasWidth;
    }

    public static byte getGameState(GameScreen game) {
        return game.gameState;
    }

    public static byte getHazardCount(GameScreen game) {
        return game.hazardCount;
    }

    public static short getCanvasHeight(GameScreen game) {
        return game.canvasHeight;
    }
}
