/**
 * Models one moving hazard in a floor row, kept in GameScreen's hazards list; y is the row's line,
 * 124 - row * 17 px (row 1 at 107, row 6 at 22). GameScreen's paint calls update each frame, and
 * GameScreen compares row and x with the player to climb or fall. A new hazard holds still for
 * three updates, then slides speed px per update, where magnitude is GameScreen's difficulty.
 */
public final class Hazard extends ListNode   {

    public short x;
    public short y;
    public byte speed;
    public byte magnitude;
    public short row;
    public short animFrame;
    private final GameScreen game;

    public Hazard(GameScreen game, byte type, byte magnitude) {
        this.game = game;
        this.magnitude = magnitude;
        this.reset(type, true);
    }

    private void reset(byte type, boolean random) {
        switch (type) {
            case 0:
                this.row = (short) (HttpUtil.randomBelow(6) + 1);
                break;
            case 1:
                this.row = (short) (HttpUtil.randomBelow(3) + 4);
                break;
            case 2:
                this.row = (short) (HttpUtil.randomBelow(3) + 1);
                break;
        }
        this.y = (short) (124 - this.row * 17);
        this.speed = (byte) (HttpUtil.randomBelow(2) == 1 ? -this.magnitude : this.magnitude);
        if (random) {
            this.x = (short) HttpUtil.randomBelow(GameScreen.getCanvasWidth(this.game));
            this.animFrame = 0;
        } else {
            this.x = this.speed < 0 ? GameScreen.getCanvasWidth(this.game) : -17;
        }
    }

    public final void update() {
        if (this.animFrame > 2) {
            this.x = (short) (this.x + this.speed);
        }
        this.animFrame = (short) (this.animFrame + 1);
        if (this.animFrame > 7) {
            this.animFrame = 3;
        }
        if ((this.x < -17) || (this.x > GameScreen.getCanvasWidth(this.game) && GameScreen.getGameState(this.game) == 2)) {
            // Past -17, or past the right edge during play, it re-enters from the side it moves
            // away from with animFrame kept, so it moves at once; the row is redrawn from rows
            // randomBelow(3) + 1 while fewer than 3 hazards exist.
            this.reset(GameScreen.getHazardCount(this.game) < 3 ? (byte) 2 : (byte) 0, false);
        }
    }
}
