/*
 * Checks RoleSprite rules on a hero built by the test itself, so the game thread, which ticks only
 * screen.roles, leaves it alone. The game is still started so that shared statics such as roleData
 * and effectFrames are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// The rules the map jobs rest on, on a role of its own that the game's clock does not step.
public class RoleSpriteTest {

    RoleSprite hero;

    @Before
    public void startGame() throws Exception {
        GameMapTest.start("game.jad", "memory");
        hero = new RoleSprite(0, 0);
    }

    @Test
    public void hitBoxEdgesAreInclusiveAndAnInactiveRoleNeverHits() {
        hero.posX = 10;
        hero.posY = 10;
        assertTrue(hero.containsPoint(12, 12));
        // With posX and posY at 10, the box spans x 12..24 and y 12..32, both ends included: 2 px
        // in, then hitWidth 12 and hitHeight 20.
        assertTrue(hero.containsPoint(24, 32));
        assertFalse(hero.containsPoint(11, 12));
        assertFalse(hero.containsPoint(25, 12));
        assertFalse(hero.containsPoint(12, 33));
        hero.active = false;
        assertFalse(hero.containsPoint(12, 12));
    }

    @Test
    public void actionsMapToStatesAndTheirCodes() {
        // Indexed by action. Entry 0 is unused because actions run from 1 to 8.
        int[] states = {0, RoleSprite.STATE_HURT, RoleSprite.STATE_GUARD, RoleSprite.STATE_WALK, RoleSprite.STATE_ATTACK,
                RoleSprite.STATE_STUN, RoleSprite.STATE_JUMP, RoleSprite.STATE_SKILL, RoleSprite.STATE_DEAD};
        for (int action = 1; action <= 8; action++) {
            hero.setAction(action);
            assertEquals(states[action], hero.currentState);
        }
        // After action 8 the codes are 3 and 2. Action 5 sets 1 and 4, and STATE_STUN brings back
        // 3 and 2.
        assertEquals(3, hero.actionCodes[0]);
        assertEquals(2, hero.actionCodes[1]);
        hero.setAction(5);
        assertEquals(1, hero.actionCodes[0]);
        assertEquals(4, hero.actionCodes[1]);
        hero.setState(RoleSprite.STATE_STUN);
        assertEquals(3, hero.actionCodes[0]);
        assertEquals(2, hero.actionCodes[1]);
    }

    // Each frame of the sheet gets its own colour, so the drawn pixel tells which frame was picked.
    @Test
    public void walkFramesFollowTheStateRowAndTheFrameTable() {
        for (int i = 0; i < hero.frameImages.length; i++) {
            hero.frameImages[i] = Image.createImage(16, 24);
            Graphics g = hero.frameImages[i].getGraphics();
            g.setColor(i);
            g.fillRect(0, 0, 16, 24);
        }
        assertEquals(0, drawnFrame());
        hero.setAction(2);
        hero.tickCounter = 2;
        // Action 2 at tick 2: 3 × 3 + frameTable[2] = 11.
        assertEquals(3 * 3 + GameScreen.frameTable[2], drawnFrame());
        hero.setAction(4);
        hero.tickCounter = 3;
        // Action 4 at tick 3: 3 + frameTable[3] = 4.
        assertEquals(3 + GameScreen.frameTable[3], drawnFrame());
        hero.frameImages = new Image[] {hero.frameImages[0], hero.frameImages[1]};
        // With only two frames in the sheet, frame 1 is drawn.
        assertEquals(1, drawnFrame());
    }

    int drawnFrame() {
        Image image = Image.createImage(240, 320);
        hero.drawWithEffects(image.getGraphics(), 0, 0);
        // The pixel at (1, 1) has the frame's colour, which equals its index.
        return GameMapTest.rgb(image, 1, 1);
    }

    @Test
    public void aLastingEffectIsDrawnAndKept() {
        // A timer of -1 still draws the effect and stays -1 after drawing.
        hero.effectTimer = -1;
        Image image = Image.createImage(240, 320);
        hero.drawWithEffects(image.getGraphics(), 0, 0);
        assertEquals(GameMapTest.EFFECT, GameMapTest.rgb(image, 20, 1));
        assertEquals(-1, hero.effectTimer);
    }

    @Test
    public void leavingTheBattleEndsTheSmallLookOnlyOnce() {
        hero.setStatus(5);
        hero.setStatus(2);
        // Statuses 5 and 2 turn on the small look, and 7 then 4 end it. A second 7 and 4 leave
        // posY alone.
        hero.setStatus(7);
        hero.setStatus(4);
        assertFalse(hero.smallMode);
        assertEquals(12, hero.frameImages.length);
        int y = hero.posY;
        hero.setStatus(7);
        hero.setStatus(4);
        assertEquals(y, hero.posY);
    }

    @Test
    public void recordShortsAreUnsignedBigEndian() {
        byte[] roles = GameScreen.roleData;
        try {
            GameScreen.roleData = new byte[] {(byte) 0x01, (byte) 0x2C, (byte) 0xFF, (byte) 0xFE};
            hero.dataOffset = 0;
            // 0x012C is 300, and 0xFFFE reads as 65534, not -2. Each read advances dataOffset by
            // 2.
            assertEquals(300, hero.readShort());
            assertEquals(65534, hero.readShort());
            assertEquals(4, hero.dataOffset);
        } finally {
            // Restored because roleData is static and shared with the other tests.
            GameScreen.roleData = roles;
        }
    }
}
