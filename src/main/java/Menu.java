import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of text items in the graphics' current font, centred in the menu's width. The
 * selected item sits on the selection colour, and the view scrolls to keep it in sight when not
 * every item fits in the height.
 */
public final class Menu {
    /**
     * The selection bar is drawn only while the menu is active.
     */
    public boolean active = true;
    /**
     * Rows are the font height plus 6 px in the large layout, plus 2 px otherwise.
     */
    public boolean largeLayout = false;
    public int textColor = 0xFFFFFF;
    /**
     * -1 draws nothing behind the items.
     */
    public int backgroundColor = -1;
    public int selectionColor = 0x404040;
    private int x, y, width, height;
    /**
     * The share of the way left to the selected row that the bar moves each update, in percent.
     */
    private int slideSpeed;
    /**
     * moveUp at the top goes to the bottom and moveDown at the bottom to the top.
     */
    private boolean wrap;
    private Vector texts = new Vector();
    private Vector ids = new Vector();
    private int selected = 0;
    private int firstVisible = 0;
    /**
     * Where the bar is drawn, in hundredths of a row from the first item.
     */
    private int barPosition = 0;

    public Menu(int x, int y, int width, int height, int slideSpeed, boolean wrap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.slideSpeed = slideSpeed;
        this.wrap = wrap;
    }

    public void addItem(String text, int id) {
        texts.addElement(text);
        ids.addElement(new Integer(id));
    }

    public void setItemText(int id, String text) {
        int index = ids.indexOf(new Integer(id));
        if (index >= 0) {
            texts.setElementAt(text, index);
        }
    }

    public void clear() {
        texts.removeAllElements();
        ids.removeAllElements();
        select(0);
    }

    /**
     * An index past either end selects the nearest item. The bar jumps to it.
     */
    public void select(int index) {
        selected = Math.max(0, Math.min(index, texts.size() - 1));
        barPosition = selected * 100;
    }

    public void moveUp() {
        if (selected > 0) {
            selected--;
        } else if (wrap) {
            selected = texts.size() - 1;
        }
    }

    public void moveDown() {
        if (selected < texts.size() - 1) {
            selected++;
        } else if (wrap) {
            selected = 0;
        }
    }

    public int getSelectedId() {
        return texts.isEmpty() ? -1 : ((Integer) ids.elementAt(selected)).intValue();
    }

    /**
     * One frame: the bar slides toward the selected row, at least a hundredth of a row a frame.
     */
    public void update() {
        int distance = selected * 100 - barPosition;
        int step = distance * slideSpeed / 100;
        barPosition += step != 0 ? step : (distance > 0 ? 1 : distance < 0 ? -1 : 0);
    }

    public void paint(Graphics g) {
        int fontHeight = g.getFont().getHeight();
        int rowHeight = fontHeight + (largeLayout ? 6 : 2);
        int rows = Math.max(1, height / rowHeight);
        if (selected < firstVisible) {
            firstVisible = selected;
        } else if (selected >= firstVisible + rows) {
            firstVisible = selected - rows + 1;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (backgroundColor >= 0) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        if (active && !texts.isEmpty()) {
            g.setColor(selectionColor);
            g.fillRect(x, y + (barPosition - firstVisible * 100) * rowHeight / 100, width, rowHeight);
        }
        g.setColor(textColor);
        for (int i = firstVisible; i < texts.size() && i < firstVisible + rows; i++) {
            g.drawString((String) texts.elementAt(i), x + width / 2, y + (i - firstVisible) * rowHeight + (rowHeight - fontHeight) / 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
