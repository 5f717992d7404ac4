/*
 * Loads the role records from /role.dat and the shared images, builds three heroes and one enemy,
 * restores saved HP and MP, and starts a 100 ms thread that ticks animation counters and repaints.
 * Keys and touch move the game between the map and battle values of the static field state, and
 * paint draws according to it. Pressing 0 on the map starts one notice download. paint shows its
 * progress, and onEvent ends it with an alert. Statics here are shared with other classes, such as
 * ItemStore for the HP and MP arrays.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏画布：读取角色数据与图片，运行地图、战斗场景和公告下载
public class GameScreen extends BaseCanvas implements ProgressListener, Runnable {

    public static final String[] SPRITE_NAMES = {"Aren", "Bela", "Cato", "Stone Golem"};
    public static final String[] SPRITE_IMAGES = {"r0.i", "r1.i", "r2.i", "r3.i"};
    //角色数据的记录长度（24 个 short）
    public static final int ROLE_RECORD_SIZE = 48;
    public static final int STATE_MAP = 0;
    public static final int STATE_BATTLE = 11;

    public static byte[] roleData;
    /**
     * Walk cycle columns stepped by tickCounter: 0, 1, 2, then back to 1.
     */
    public static int[] frameTable = {0, 1, 2, 1};
    public static Image[] effectFrames;
    public static Image[] statusIcons;
    public static Image selectImage, targetImage, panelImage, backImage, speedImage, hpBarImage, mpBarImage,
            numberImage, markerImage;
    /**
     * Per-hero values indexed 0..2, matching roles[0..2].
     */
    public static int[] roleHP, roleHPMax, roleMP, roleMPMax, roleGauge, roleGaugeMax;
    public static int state;
    public static boolean battleStarted, busy;
    public static int blackColor = 0x000000;
    public static int textColor = 0xFFFFFF;

    public ItemStore itemStoreRef;
    //0..2 为主角，3 为敌人
    RoleSprite[] roles = new RoleSprite[4];
    int selected;
    String noticeUrl;
    HttpLoader notice;

    public GameScreen() {
        state = STATE_MAP;
        // Defaults are set before ItemStore is built below. It overwrites HP and MP with saved
        // values and sizes its loop by roleHP.length.
        roleHP = new int[] {120, 90, 70};
        roleHPMax = new int[] {120, 90, 70};
        roleMP = new int[] {20, 40, 80};
        roleMPMax = new int[] {20, 40, 80};
        roleGauge = new int[] {100, 60, 30};
        roleGaugeMax = new int[] {100, 100, 100};
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/role.dat"));
            int count = in.readUnsignedShort();
            // Records start at offset 2, where they follow the count in the file. The first two
            // bytes stay zero.
            roleData = new byte[2 + count * ROLE_RECORD_SIZE];
            in.readFully(roleData, 2, count * ROLE_RECORD_SIZE);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("/role.dat: " + e);
        }
        effectFrames = loadFrames(null, RoleSprite.PIC_PATH + "/effect.i", 16, 16);
        statusIcons = loadFrames(null, RoleSprite.PIC_PATH + "/icons.i", 8, 8);
        selectImage = loadImage(RoleSprite.PIC_PATH + "/select.i");
        targetImage = loadImage(RoleSprite.PIC_PATH + "/target.i");
        panelImage = loadImage(RoleSprite.PIC_PATH + "/panel.i");
        backImage = loadImage(RoleSprite.PIC_PATH + "/bars.i");
        speedImage = loadImage(RoleSprite.PIC_PATH + "/gauge.i");
        hpBarImage = loadImage(RoleSprite.PIC_PATH + "/hp.i");
        mpBarImage = loadImage(RoleSprite.PIC_PATH + "/mp.i");
        numberImage = loadImage(RoleSprite.PIC_PATH + "/number.i");
        markerImage = loadImage(RoleSprite.PIC_PATH + "/marker.i");
        // Heroes stand 40 px apart at x 60, 100 and 140, all at y 150.
        for (int i = 0; i < 3; i++) {
            roles[i] = new RoleSprite(i, 0);
            roles[i].posX = 60 + 40 * i;
            roles[i].posY = 150;
        }
        roles[3] = new RoleSprite(3, 1);
        itemStoreRef = new ItemStore();
        noticeUrl = GameMidlet.getProperty("Notice-URL");
        // The thread starts last because run reads every entry of roles straight away.
        new Thread(this).start();
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    //把图片（source 为空时读取 path）按 w x h 逐行切成帧
    public static Image[] loadFrames(Image source, String path, int w, int h) {
        if (source == null) {
            source = loadImage(path);
        }
        // Cells are taken row by row, and pixels past the last whole cell are dropped. A 48×32
        // sheet cut 16×16 gives 3 columns and 6 frames, with frame 4 at (16, 16).
        int columns = source.getWidth() / w;
        Image[] frames = new Image[columns * (source.getHeight() / h)];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(source, i % columns * w, i / columns * h, w, h, 0);
        }
        return frames;
    }

    public static String decodeUtf8(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    //带边框的面板
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean filled) {
        if (filled) {
            g.setColor(0x303060);
            g.fillRect(x, y, w, h);
        }
        g.setColor(textColor);
        // drawRect covers width + 1 by height + 1 pixels, so w - 1 and h - 1 keep the border on
        // the edge of the filled w × h area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    //描边文字
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color) {
        g.setFont(font);
        g.setColor(outlineColor);
        // Four copies offset by one pixel form the outline, and the main colour is drawn last, on
        // top.
        g.drawString(text, x - 1, y, TOP_LEFT);
        g.drawString(text, x + 1, y, TOP_LEFT);
        g.drawString(text, x, y - 1, TOP_LEFT);
        g.drawString(text, x, y + 1, TOP_LEFT);
        g.setColor(color);
        g.drawString(text, x, y, TOP_LEFT);
    }

    //每 100 毫秒推进动画、敌人出场，并重绘
    public void run() {
        // The loop ends once GameMidlet.instance is null, which the exit keys lead to.
        while (GameMidlet.instance != null) {
            for (int i = 0; i < roles.length; i++) {
                roles[i].tickCounter++;
            }
            // Only a positive timer counts up. From 11, set when a battle starts, it runs 12, 13,
            // 14, 15, 16 and is reset to 0 on the fifth tick, about half a second later.
            if (roles[3].shakeTimer > 0 && ++roles[3].shakeTimer > 15) {
                roles[3].shakeTimer = 0;
            }
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(state == STATE_MAP ? 0x3C783C : 0x202838);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state == STATE_MAP) {
            for (int i = 0; i < 3; i++) {
                roles[i].drawWithEffects(g, 0, 0);
            }
        } else {
            // The enemy is drawn first so the heroes overlap it. Hero i is offset by (15i, 40i -
            // 50), so hero 2 is offset by (30, 30).
            roles[3].draw(g, 0, 0);
            for (int i = 0; i < 3; i++) {
                //敌人震动结束后收回攻击图
                if (roles[3].jitterX == 0) {
                    roles[i].frameIndex = 0;
                }
                roles[i].draw(g, 15 * i, 40 * i - 50);
            }
        }
        // The field is read once so the check and getProgress use the same loader even if onEvent
        // clears notice in between.
        HttpLoader loader = notice;
        if (loader != null) {
            drawOutlinedText(g, "Notice " + loader.getProgress() + "%", 4, 4, blackColor, textColor);
        }
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (state == STATE_MAP) {
            if (keyCode == KEY_NUM1) {
                for (int i = 0; i < 3; i++) {
                    // Status 5, then 2 or 3 chosen from the current smallMode, toggles the small
                    // look. A second press restores the large one.
                    roles[i].setStatus(5);
                    roles[i].setStatus(roles[i].smallMode ? 3 : 2);
                }
            } else if (keyCode == KEY_NUM3) {
                for (int i = 0; i < 3; i++) {
                    // The flag flips before status 8, so the reloaded sheet follows the new mode.
                    roles[i].zombieMode = !roles[i].zombieMode;
                    roles[i].setStatus(8);
                }
            } else if (keyCode == KEY_NUM0) {
                // A download already running is left alone. onEvent clears notice when it ends,
                // letting 0 start another.
                if (notice == null) {
                    notice = new HttpLoader();
                    notice.setListener(this);
                    notice.load(noticeUrl);
                }
            } else if (keyCode == KEY_STAR) {
                GameMidlet.instance.exitGame();
            } else if (keyCode == KEY_POUND) {
                GameMidlet.shutdown();
            } else if (action == FIRE) {
                state = STATE_BATTLE;
                for (int i = 0; i < 3; i++) {
                    roles[i].setStatus(7);
                    roles[i].hpShown = true;
                }
                // Reapplies the flags for the hero chosen last time, which is hero 0 in the first
                // battle.
                select(selected);
                roles[3].nameShown = false;
                roles[3].shakeTimer = 11;
            } else {
                //方向：1 上，2 右，3 下，4 左
                int direction = action == UP ? 1 : action == RIGHT ? 2 : action == DOWN ? 3 : action == LEFT ? 4 : 0;
                if (direction > 0) {
                    roles[0].setAction(direction);
                    roles[0].moveBy(direction, 0, 0, 0, 0);
                }
            }
        } else if (keyCode == KEY_POUND) {
            for (int i = 0; i < 3; i++) {
                roles[i].setStatus(4);
            }
            state = STATE_MAP;
        } else if (action == LEFT || action == RIGHT) {
            // Adding 2 mod 3 steps back by one. From 0, LEFT gives 2 and RIGHT gives 1.
            select((selected + (action == LEFT ? 2 : 1)) % 3);
        } else if (action == FIRE) {
            // The hero takes frame 2, and paint puts it back to 0 once the enemy's jitterX returns
            // to 0.
            roles[selected].frameIndex = 2;
            roles[3].shake(4);
            roles[3].nameShown = true;
        }
        repaint();
    }

    void select(int index) {
        selected = index;
        for (int i = 0; i < 3; i++) {
            // The chained assignment sets both flags true for index only and false for the other
            // heroes.
            roles[i].isSelected = roles[i].nameShown = i == index;
        }
    }

    protected void pointerPressed(int x, int y) {
        for (int i = 0; i < 3; i++) {
            if (state == STATE_MAP && roles[i].containsPoint(x, y)) {
                // This works only in the map state. Every hero whose box holds the point gets a
                // timer of four per effect frame, so six frames would give 24.
                roles[i].effectTimer = 4 * effectFrames.length;
            }
        }
    }

    public void onEvent(int type, int value) {
        HttpLoader loader = notice;
        // Start and progress events fall through to repaint so the percentage updates. Done and
        // error clear notice before the alert, so 0 may start another download.
        if (loader != null && (type == HttpLoader.RESULT_DONE || type == HttpLoader.RESULT_ERROR)) {
            notice = null;
            if (type == HttpLoader.RESULT_DONE) {
                GameMidlet.showAlert("Notice", loader.getText(), null, AlertType.INFO);
            } else {
                GameMidlet.showAlert("Notice", "The notice could not be loaded (error " + value + ").", null,
                        AlertType.ERROR);
            }
        }
        repaint();
    }
}
