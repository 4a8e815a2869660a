/**
 * Models one bonus item that drops and bounces, or one flying object, kept in GameScreen's bullets
 * list; positions and speeds are 8.8 fixed point, so value >> 8 is pixels. The constructor places
 * an item above the top edge at a random x worth 200, 500 or 1000 points, or places a flyer at the
 * given spot, and derives the landing line from floorIndex. GameScreen's paint calls update each
 * frame, then reads timer, alive, frame and bounces to score, retire or draw it.
 */
public final class Enemy extends ListNode  {

    public short x;
    public short y;
    public short velocityX;
    public short velocityY;
    public short gravity;
    public short riseDamping;
    public short groundY;
    public short timer;
    public short points;

    public byte frame;
    public byte bounces;
    public byte floorIndex;

    public boolean flying;
    public boolean alive;


    public Enemy(GameScreen game, byte floorIndex, boolean flying, short x, short y, short timer) {
        this.alive = true;
        this.floorIndex = floorIndex;
        this.flying = flying;
        if (!flying) {
            // Pixel x is 40 plus randomBelow(canvasWidth - 80), shifted into 8.8; the y of -5120
            // is -20 px, above the top edge.
            this.x = (short) ((HttpUtil.randomBelow(GameScreen.getCanvasWidth(game) - 80) + 40) << 8);
            this.y = -5120;
            this.frame = 0;
            this.points = (short) HttpUtil.randomBelow(3);
            switch (this.points) {
                case 0:
                    this.points = 200;
                    break;
                case 1:
                    this.points = 500;
                    break;
                case 2:
                    this.points = 1000;
                    break;
            }
            this.timer = (short) (timer == -1 ? 500 : timer);
        } else {
            this.x = x;
            this.y = y;
            this.frame = 5;
            this.points = 0;
            this.timer = (short) (timer == -1 ? 250 : timer);
        }
        // Landing line is floorIndex floors of 17 px above the bottom, less 8 px for items or 5
        // for flyers: height 128, floor 3, item gives 128 - 51 - 8 = 69 px, stored as 17664.
        this.groundY = (short) ((GameScreen.getCanvasHeight(game) - this.floorIndex * 17 - (flying ? 5 : 8)) << 8);
        this.velocityX = (short) (HttpUtil.randomBelow(300) - 150);
        this.velocityY = 1536;
        this.gravity = 20;
        this.riseDamping = 150;
        this.bounces = 0;
    }

    public final void update() {
        // A step that would reach groundY counts a bounce: the first kicks the item up at -512 (2
        // px per tick), later ones reverse the current speed, and after five bounces it no longer
        // moves.
        if ((this.y + this.velocityY) >= this.groundY) {
            if (this.bounces > 0) {
                this.velocityY = (short) (this.velocityY * -1);
            } else {
                this.velocityY = -512;
            }
            this.bounces = (byte) (this.bounces + 1);
        }
        if (this.bounces < 5 && this.alive) {
            this.y = (short) (this.y + this.velocityY);
            this.x = (short) (this.x + this.velocityX);
            this.velocityY = (short) (this.velocityY + this.gravity);
            // Rising speed also gains riseDamping, 170 per tick in all: -512 goes to -342, -172,
            // -2, then 18 and falling.
            if (this.velocityY < 0) {
                this.velocityY = (short) (this.velocityY + this.riseDamping);
            }
            if (this.velocityX > 0) {
                this.velocityX = (short) (this.velocityX - 1);
            } else if (this.velocityX < 0) {
                this.velocityX = (short) (this.velocityX + 1);
            }
        }
        // A dead item drifts up 300 (about 1.2 px) per tick, so a collected one rises while
        // showing its value.
        if (!this.alive) {
            this.y = (short) (this.y - 300);
        }
        if (this.flying) {
            this.frame = (byte) (this.frame + 1);
            if (this.alive) {
                if (this.frame > 6) {
                    this.frame = 5;
                }
            }
        }
        this.timer = (short) (this.timer - 1);
    }
}
