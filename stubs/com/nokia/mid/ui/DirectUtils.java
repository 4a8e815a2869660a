// Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves:
// hands out a DirectGraphics that draws through the given MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Nokia rotates counter-clockwise, MIDP clockwise: 270 here is MIDP's 90.
                int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                if ((manipulation & 0x1FF) == ROTATE_270) {
                    transform |= Sprite.TRANS_ROT90;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                // Fans out from the first point, so a convex polygon is filled whole.
                setARGBColor(argbColor);
                for (int i = 2; i < nPoints; i++) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i - 1], yPoints[yOffset + i - 1],
                            xPoints[xOffset + i], yPoints[yOffset + i]);
                }
            }

            public void setARGBColor(int argbColor) {
                // The alpha is dropped: MIDP's Graphics paints opaque.
                g.setColor(argbColor & 0xFFFFFF);
            }
        };
    }
}
