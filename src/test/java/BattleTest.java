import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The battle job as the phone runs it: enter, the enemy's reveal, the status panels, choose, strike, leave.
public class BattleTest {

    static final int BATTLE = 0x202838, ENEMY = 0x8C5A32, HP = 0xDC1E1E, BARS = 0x32323C, PANEL = 0x5A5A6E,
            DIGITS = 0xFFFFFF;

    @Test
    public void fireEntersTheBattleAndStrikesTheChosenHerosTarget() throws Exception {
        GameScreen screen = GameMapTest.start("game.jad", "memory");
        RoleSprite[] roles = screen.roles;
        GameScreen.roleHP[0] = 60;
        GameMapTest.press(screen, Canvas.FIRE);
        assertEquals(11, GameScreen.state);
        Image shown = GameMapTest.paint(screen);
        for (int i = 0; i < 3; i++) {
            assertTrue(roles[i].hpShown);
            assertEquals(24, roles[i].frameImages[2].getWidth());
        }
        // The enemy comes up from the bottom: at shakeTimer 11 or 12 only its lowest 8 px show.
        assertEquals(ENEMY, GameMapTest.rgb(shown, 60, 100 + 38));
        assertEquals(BATTLE, GameMapTest.rgb(shown, 60, 110));
        // Hero 0's HP bar is clipped to 60 * 40 / 120 = 20 px from x 41; "60/120" is six 6 px digits from x 44.
        assertEquals(HP, GameMapTest.rgb(shown, 60, 226));
        assertEquals(BARS, GameMapTest.rgb(shown, 61, 226));
        assertEquals(DIGITS, GameMapTest.rgb(shown, 79, 214));
        assertEquals(PANEL, GameMapTest.rgb(shown, 80, 214));
        assertEquals(BATTLE, GameMapTest.rgb(shown, 120, 1));

        for (int wait = 0; wait < 100 && roles[3].shakeTimer != 0; wait++) {
            Thread.sleep(20);
        }
        assertEquals(ENEMY, GameMapTest.rgb(GameMapTest.paint(screen), 60, 110));

        assertTrue(roles[0].isSelected && roles[0].nameShown);
        GameMapTest.press(screen, Canvas.LEFT);
        assertTrue(roles[2].isSelected && roles[2].nameShown);
        assertFalse(roles[0].isSelected || roles[0].nameShown);
        GameMapTest.press(screen, Canvas.RIGHT);
        GameMapTest.press(screen, Canvas.RIGHT);
        assertTrue(roles[1].isSelected);

        GameMapTest.press(screen, Canvas.FIRE);
        assertEquals(2, roles[1].frameIndex);
        assertTrue(roles[3].nameShown);
        // The enemy's name panel stands at the top.
        assertEquals(0xFFFFFF, GameMapTest.rgb(GameMapTest.paint(screen), 120, 1));
        for (int paint = 0; paint < 5; paint++) {
            GameMapTest.paint(screen);
        }
        assertEquals(0, roles[1].frameIndex);

        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(0, GameScreen.state);
        assertEquals(12, roles[1].frameImages.length);
    }
}
