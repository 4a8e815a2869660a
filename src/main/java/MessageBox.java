import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text blocks in a bitmap font. The font is a PNG strip of glyphs from ASCII 32 on, each as wide
 * as its entry in the widths array and as tall as the font height. Language strings come as
 * Latin-1 bytes cast to char through a signed byte, so a glyph's index is (c & 0xFF) - 32.
 */
public final class MessageBox {
    public Image fontImage;
    /**
     * Pixels added after each glyph.
     */
    public int letterSpacing = 1;
    /**
     * Height of a line of glyphs, the font height unless set.
     */
    public int lineHeight;
    /**
     * Pixels from the top of one line to the top of the next, the font height plus 2 unless set.
     */
    public int textY;
    /**
     * Pixels that every block's text is moved up.
     */
    public int scrollY = 0;
    private byte[] charWidths;
    private int[] charX;
    private Vector blocks = new Vector();

    private static final class Block {
        short x, y, width, height;
        /**
         * Centres the lines vertically in the block.
         */
        boolean centred;
        /**
         * 2 centres each line in the width; other values keep it on the left.
         */
        byte align;
        Vector lines;
        int scroll;
    }

    public MessageBox(byte[] png, int offset, int length, byte[] charWidths, byte height) {
        fontImage = Image.createImage(png, offset, length);
        this.charWidths = charWidths;
        lineHeight = height;
        textY = height + 2;
        charX = new int[charWidths.length];
        for (int i = 1; i < charWidths.length; i++) {
            charX[i] = charX[i - 1] + charWidths[i - 1];
        }
    }

    /**
     * Adds a block, wrapped to its width at spaces and '\n', and returns its id.
     */
    public byte addText(short x, short y, short width, short height, String text, boolean centred, byte align) {
        Block block = new Block();
        block.x = x;
        block.y = y;
        block.width = width;
        block.height = height;
        block.centred = centred;
        block.align = align;
        block.lines = wrap(text, width);
        blocks.addElement(block);
        return (byte) (blocks.size() - 1);
    }

    public int getLineCount(int id) {
        return ((Block) blocks.elementAt(id)).lines.size();
    }

    /**
     * Moves the block's text up by the given number of lines.
     */
    public void setScroll(int id, int lines) {
        ((Block) blocks.elementAt(id)).scroll = lines;
    }

    public void clear() {
        blocks.removeAllElements();
    }

    /**
     * Draws every block clipped to its own box, whatever the clip was; that clip is then set back.
     */
    public void paint(Graphics g) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < blocks.size(); i++) {
            Block block = (Block) blocks.elementAt(i);
            int lineY = block.y - scrollY - block.scroll * textY;
            if (block.centred) {
                lineY += Math.max(0, (block.height - block.lines.size() * textY) / 2);
            }
            g.setClip(block.x, block.y, block.width, block.height);
            for (int j = 0; j < block.lines.size(); j++, lineY += textY) {
                drawLine(g, (String) block.lines.elementAt(j), block.x, lineY, block.width, block.align);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws one line from x, or centred on x when align is 2.
     */
    public void drawText(Graphics g, String text, short x, short y, byte align) {
        drawLine(g, text, x, y, 0, align);
    }

    /**
     * Draws the glyphs one by one, each clipped to its cell inside the current clip, and then
     * sets that clip back.
     */
    private void drawLine(Graphics g, String text, int x, int y, int width, byte align) {
        if (align == 2) {
            x += (width - textWidth(text)) / 2;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            int index = glyphIndex(text.charAt(i));
            if (index < 0) {
                continue;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(x, y, charWidths[index], lineHeight);
            g.drawImage(fontImage, x - charX[index], y, Graphics.TOP | Graphics.LEFT);
            x += charWidths[index] + letterSpacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The glyph's place in the strip, or -1 for a character outside the font such as '\r'.
     */
    private int glyphIndex(char c) {
        int index = (c & 0xFF) - 32;
        return index >= 0 && index < charWidths.length ? index : -1;
    }

    private int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = glyphIndex(text.charAt(i));
            if (index >= 0) {
                width += charWidths[index] + letterSpacing;
            }
        }
        return width;
    }

    /**
     * Breaks at '\n', and before a word that would pass the width; a word wider than the whole
     * width is broken where it reaches the edge. Characters outside the font are dropped.
     */
    private Vector wrap(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (glyphIndex(c) < 0) {
                continue;
            }
            String current = line.toString();
            if (line.length() > 0 && textWidth(current + c) > width) {
                int space = c == ' ' ? current.length() : current.lastIndexOf(' ');
                if (space <= 0) {
                    space = current.length();
                }
                lines.addElement(current.substring(0, space));
                line.setLength(0);
                line.append(current.substring(Math.min(space + 1, current.length())));
                if (c == ' ') {
                    continue;
                }
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }
}
