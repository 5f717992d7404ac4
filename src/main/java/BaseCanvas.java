/*
 * Sets up a full-screen canvas, saves the screen size and default font in statics, and gives
 * static helpers, all anchored top-left, for whole images, mirrored top-left regions and numbers
 * cut from a digit strip.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//全屏画布基类：屏幕尺寸、字体与图片绘制工具
public abstract class BaseCanvas extends Canvas {

    public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public static final String NUMBER_CHARS = "0123456789/";

    public static int screenWidth;
    public static int screenHeight;
    public static Font font;

    public BaseCanvas() {
        // Full-screen mode is set first so that the size read next covers the whole display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getDefaultFont();
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, TOP_LEFT);
    }

    //绘制图片左上角 w x h 的区域，mirror 为 true 时左右翻转
    public static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, boolean mirror) {
        g.drawRegion(img, 0, 0, w, h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, TOP_LEFT);
    }

    //用数字图绘制文字：每个字符取 "0123456789/" 中对应的 charWidth 宽的格子
    public static void drawNumberText(Graphics g, Image digits, String text, int x, int y, int charWidth, int gap) {
        for (int i = 0; i < text.length(); i++) {
            int cell = NUMBER_CHARS.indexOf(text.charAt(i));
            // Each glyph takes source x = cell × charWidth and steps right by charWidth + gap.
            // With width 6 and gap 0, "6/" uses source x 36 and 60, drawn at x and x + 6.
            g.drawRegion(digits, cell * charWidth, 0, charWidth, digits.getHeight(), Sprite.TRANS_NONE,
                    x + i * (charWidth + gap), y, TOP_LEFT);
        }
    }
}
