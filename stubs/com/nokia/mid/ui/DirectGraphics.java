// Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
// only the members the game calls. DirectUtils.getDirectGraphics gives the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void setARGBColor(int argbColor);
}
