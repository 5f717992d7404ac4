/*
 * Drives the real game in a headless emulator and checks the map state. start launches GameMidlet
 * and returns its canvas, paint renders a frame into an off-screen 240×320 image, rgb reads one
 * pixel, and press sends a game action as its key code. Each test gets a fresh start in an
 * in-memory store. The exit tests are the exception: they use a file store so the saved HP and MP
 * survive a second start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The map jobs of the game as the phone runs it: start, walk, looks, touch, exits and saved values.
public class GameMapTest {

    /**
     * Pixel colours expected from the map background, hero 0's sheet, its zombie sheet and the
     * touch effect.
     */
    static final int MAP = 0x3C783C, HERO0 = 0x3C5ADC, ZOMBIE0 = 0x5A8C5A, EFFECT = 0xFFE63C;

    GameScreen screen;

    // Starts the game in the phone as a user does: the host builds GameMidlet, which shows its canvas.
    static GameScreen start(String jad, String rms) throws Exception {
        // 240×320 matches the size the paint helper draws into. rms chooses memory or file
        // storage.
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", jad, "GameMidlet"});
        // Waits up to 100 × 20 ms for something to be shown, then returns the canvas either way.
        for (int wait = 0; wait < 100 && shown() == null; wait++) {
            Thread.sleep(20);
        }
        return GameMidlet.gameCanvas;
    }

    static Object shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static Image paint(GameScreen screen) {
        Image image = Image.createImage(240, 320);
        // paint is called directly, apart from the game thread's repaint.
        screen.paint(image.getGraphics());
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB. The mask drops alpha so results compare with the plain RGB constants.
        return pixel[0] & 0xFFFFFF;
    }

    static void press(GameScreen screen, int gameAction) {
        // getKeyCode turns the action into a key code, which keyPressed maps back through
        // getGameAction.
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    @Before
    public void startGame() throws Exception {
        // Each test builds a new GameScreen, whose constructor resets state and the hero stats.
        screen = start("game.jad", "memory");
    }

    @Test
    public void startShowsTheHeroesFullScreenFromTheirRecords() {
        assertSame(screen, shown());
        assertEquals(240, BaseCanvas.screenWidth);
        assertEquals(320, BaseCanvas.screenHeight);
        for (int i = 0; i < 3; i++) {
            RoleSprite hero = screen.roles[i];
            assertEquals(GameScreen.SPRITE_NAMES[i], hero.roleName);
            assertEquals(12, hero.frameImages.length);
            assertEquals(16, hero.frameImages[0].getWidth());
            assertEquals(24, hero.frameImages[0].getHeight());
            assertEquals(4, hero.moveStep);
        }
        assertEquals(40, screen.roles[3].spriteHeight);
        assertEquals(1, screen.roles[3].frameImages.length);
        RoleSprite lead = screen.roles[0];
        // (8, 12) is the middle of a 16×24 frame.
        assertEquals(HERO0, rgb(paint(screen), lead.posX + 8, lead.posY + 12));
    }

    @Test
    public void arrowsTurnAndMoveTheLeadHero() {
        RoleSprite lead = screen.roles[0];
        int x = lead.posX;
        int y = lead.posY;
        press(screen, Canvas.RIGHT);
        assertEquals(x + 4, lead.posX);
        assertEquals(RoleSprite.STATE_GUARD, lead.currentState);
        press(screen, Canvas.UP);
        // Each press moves moveStep, 4 px.
        assertEquals(y - 4, lead.posY);
        assertEquals(RoleSprite.STATE_HURT, lead.currentState);
        Image shown = paint(screen);
        assertEquals(HERO0, rgb(shown, x + 4, y - 4));
        // The hero now covers y - 4 to y + 19, so y + 22 shows the map.
        assertEquals(MAP, rgb(shown, x + 1, y + 22));
        // Only the lead hero moves.
        assertEquals(y, screen.roles[1].posY);
    }

    @Test
    public void oneSwitchesEveryHeroToTheSmallLookAndBack() {
        int[] x = new int[3];
        int[] y = new int[3];
        for (int i = 0; i < 3; i++) {
            x[i] = screen.roles[i].posX;
            y[i] = screen.roles[i].posY;
        }
        screen.keyPressed(Canvas.KEY_NUM1);
        for (int i = 0; i < 3; i++) {
            RoleSprite hero = screen.roles[i];
            assertTrue(hero.smallMode);
            assertEquals(i == 2 ? 16 : 11, hero.frameImages[0].getWidth());
            assertEquals(8, hero.frameImages.length);
            assertEquals(4, hero.hitWidth);
            assertEquals(1, hero.hitHeight);
        }
        screen.keyPressed(Canvas.KEY_NUM1);
        for (int i = 0; i < 3; i++) {
            RoleSprite hero = screen.roles[i];
            assertFalse(hero.smallMode);
            assertEquals(12, hero.frameImages.length);
            assertEquals(16, hero.frameImages[0].getWidth());
            assertEquals(12, hero.hitWidth);
            assertEquals(20, hero.hitHeight);
            // Switching back keeps each hero where it stood.
            assertEquals(x[i], hero.posX);
            assertEquals(y[i], hero.posY);
        }
    }

    @Test
    public void threeTogglesTheZombieLookOfEverySheet() {
        RoleSprite lead = screen.roles[0];
        screen.keyPressed(Canvas.KEY_NUM3);
        for (int i = 0; i < 3; i++) {
            assertTrue(screen.roles[i].zombieMode);
            assertEquals("/pic/r" + i + "zz.i", screen.roles[i].imagePath);
        }
        assertEquals(ZOMBIE0, rgb(paint(screen), lead.posX + 8, lead.posY + 12));
        screen.keyPressed(Canvas.KEY_NUM3);
        assertEquals("/pic/r0.i", lead.imagePath);
        assertEquals(HERO0, rgb(paint(screen), lead.posX + 8, lead.posY + 12));
        screen.keyPressed(Canvas.KEY_NUM1);
        screen.keyPressed(Canvas.KEY_NUM3);
        // The small and zombie looks combine in one sheet path.
        assertEquals("/pic/r0Smallz.i", lead.imagePath);
        assertEquals(11, lead.frameImages[0].getWidth());
    }

    @Test
    public void touchingAHeroPlaysTheEffectAboveIt() {
        RoleSprite hero = screen.roles[1];
        // Heroes stand 40 px apart, so the middle of hero 1 hits it alone.
        screen.pointerPressed(hero.posX + 8, hero.posY + 12);
        assertTrue(hero.effectTimer > 0);
        assertEquals(0, screen.roles[0].effectTimer);
        assertEquals(0, screen.roles[2].effectTimer);
        assertEquals(EFFECT, rgb(paint(screen), hero.posX + 20, hero.posY - 4));
        // A touch away from any hero starts no effect.
        screen.pointerPressed(1, 1);
        assertEquals(0, screen.roles[0].effectTimer);
    }

    @Test
    public void starExitsThroughThePortalAndTheSavedPartyComesBack() throws Exception {
        exitAndRestart(Canvas.KEY_STAR);
    }

    @Test
    public void poundExitsAndTheSavedPartyComesBack() throws Exception {
        exitAndRestart(Canvas.KEY_POUND);
    }

    // The record store is kept in files, as in the window, so that it outlives the MIDlet.
    void exitAndRestart(int key) throws Exception {
        screen = start("game.jad", "file");
        // The values lie in 1..89 and 1..79, so they can't equal the defaults 90 and 80. A match
        // after restart can only come from the saved record.
        int hp = 1 + new Random().nextInt(89);
        int mp = 1 + new Random().nextInt(79);
        GameScreen.roleHP[1] = hp;
        GameScreen.roleMP[2] = mp;
        screen.keyPressed(key);
        // Both exit keys end with GameMidlet.instance cleared.
        assertNull(GameMidlet.instance);
        start("game.jad", "file");
        assertEquals(hp, GameScreen.roleHP[1]);
        assertEquals(mp, GameScreen.roleMP[2]);
        // Hero 0 comes back with its saved 120.
        assertEquals(120, GameScreen.roleHP[0]);
    }
}
