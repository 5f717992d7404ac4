/*
 * Holds one role: its size, hit box and movement step are read as big-endian shorts from
 * GameScreen.roleData, and its frames are cut from a strip image under /pic. Two drawing paths
 * share those frames. draw renders either a portrait with gauge, HP and MP bars or a labelled
 * figure at fixed screen anchors. drawWithEffects renders the figure at its map position, picking
 * a frame from the state row and tickCounter. setState and setAction choose the animation row and
 * action codes, and moveBy and moveStep shift the position. setStatus swaps between full-size,
 * small, zombie and battle image sets, restoring the saved base values when leaving small mode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色精灵类，封装多种角色显示与状态
public class RoleSprite {

    /**
     * setStatus(1) sets this to the current moveStep.
     */
    public int pendingAction = 0;
    /**
     * When set, setStatus cases 3, 4, 7 and 8 load the zombie image variants ("zz" or "z" in the
     * file name).
     */
    public boolean zombieMode = false;

    /**
     * draw shows a status icon whenever Weapon, Defend, Run, Skill, Fight, Block or Dodge is above
     * zero. setStatus(7) zeroes every counter here except C1_act_spaceAtk and C1_act_jumpAtk.
     */
    public int BD_act_Fight;
    public int BD_act_Skill;
    public int BD_act_Block;

    public int BD_act_Dodge;
    public int BD_act_ComboAtk;
    public int BD_act_Fainted;

    public int BD_act_Dead;
    public int BD_act_Defend;
    public int BD_act_Weapon;

    public int BD_act_Spell;
    public int BD_act_Wings;

    public int C1_act_Run;
    public int C1_act_Jump;
    public int C1_act_SideKick;

    public int C1_act_Punch;
    public int C1_act_formatAtk;
    public int C1_act_midAtk;

    public int C1_act_spaceAtk;
    public int C1_act_jumpAtk;

    public boolean smallMode = false;//小图片模式
    /**
     * Filled in the constructor alongside the working copies. Small mode overwrites only the
     * working copies, so setStatus cases 3 and 4 can restore size, hit box and step from these.
     */
    public int baseWidth, baseHeight,//原尺寸
                baseHitOffsetX, baseHitOffsetY,
                baseHitWidth, baseHitHeight,
                baseMoveStep;

    public static final String PIC_PATH = "/pic";

    /**
     * Holds the last code passed to setStatus. Cases 2, 3, 4 and 8 reset it to 0 when done; cases
     * 1, 5, 6 and 7 leave their code in place.
     */
    public int pendingStatus = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_ATTACK = 2;
    public static final int STATE_HURT = 3;
    public static final int STATE_GUARD = 4;
    public static final int STATE_DEAD = 5;
    public static final int STATE_SKILL = 6;
    public static final int STATE_JUMP = 7;
    public static final int STATE_STUN = 8;

    /**
     * setStatus 5 and 6 set this to 16.
     */
    public int blinkTimer;
    /**
     * Picks the frame that draw uses. In the hpShown layout, the status icons and the marker
     * appear only while it is 0.
     */
    public int frameIndex = 0;

    public int baseY;
    
    /**
     * setState writes this pair for STATE_DEAD, SKILL, JUMP and STUN, and setAction 5 to 8
     * overwrite it afterwards.
     */
    public byte[] actionCodes = new byte[2];
    
    String roleName;//角色名

    /**
     * Fourteen shorts read in order from the role record, after one skipped leading short.
     */
    int imageIdA;
    int imageIdB;
    int imageIdC;
    int imageIdD;
    int imageIdE;

    int imageIdF;
    int imageIdG;
    int imageIdH;
    int imageIdI;
    int imageIdJ;

    int imageIdK;
    int imageIdL;
    int imageIdM;
    int imageIdN;

    /**
     * When positive, draw uses it to clip the figure so it is revealed from the bottom. This class
     * reads it but does not change it.
     */
    int shakeTimer;

    int roleIndexExtra;
    /**
     * Index into GameScreen's per-role tables (names, images, HP, MP, gauge) and into the panel
     * column in draw, so it must be in range for all of them.
     */
    int roleIndex;
    /**
     * Read cursor into GameScreen.roleData. Each readShort call advances it by 2.
     */
    int dataOffset;

    boolean initialized;
    /**
     * Only an active sprite can return true from containsPoint. reset sets both flags.
     */
    boolean active;

    public static final byte FLAG_BYTE = 1;
    int spriteWidth;
    int spriteHeight;
    /**
     * With stateCode 1, walking freezes on its first frame. With stateCode 4 and a single frame,
     * the body is not drawn on the map during battle. frameCount is the number of frames per state
     * row.
     */
    int stateCode;
    int frameCount;
    //移动步伐？大小图时修改
    int moveStep;
    public boolean visible;

    /**
     * Resource path of the current strip. setStatus 3, 4 and 8 rewrite it, and drawWithEffects
     * compares it to choose a special frame order.
     */
    String imagePath;
    
    String textLine;
    String textCache;

    /**
     * A second position pair that moveBy and the mode switches shift in step with posX and posY.
     */
    int offsetX;
    int offsetY;

    int hpBarX;
    int hpBarY;
    
    /**
     * Map position used by drawWithEffects and containsPoint. draw ignores it and uses its own
     * parameters.
     */
    int posX;
    int posY;
    
    int speedValue;
    byte currentState;
    byte savedState;

    /**
     * Frames are laid out as rows of frameCount per state (walk, attack, hurt, guard).
     * setStatus(7) replaces the array with three single battle images.
     */
    Image[] frameImages;
    Image[] effectImages;

    /** 角色碰撞区域偏移 */
    int hitOffsetX;
    int hitOffsetY;
    /** 角色碰撞区域 */
    int hitWidth;
    int hitHeight;

    /**
     * Frame clock for drawWithEffects. setStatus(0) sets it to 1, and both draw methods wrap it
     * near 10000, but this class never advances it.
     */
    int tickCounter;
    
    int animCounter;

    /**
     * Horizontal shake offset: shake sets it and draw decays it.
     */
    int jitterX;
    int auxValue;

    /**
     * Shared by every sprite: the hpShown layout draws relative to HP_X and HP_Y, the other layout
     * relative to LABEL_X and LABEL_Y, each plus the draw arguments.
     */
    public static int LABEL_X = 50;
    public static int HP_X = 150;
    public static int HP_Y = 100;
    public static int LABEL_Y = 100;

    /**
     * Chooses which layout draw uses. nameShown adds the name panel and a bobbing marker, driven
     * by nameTimer, which wraps above 1000.
     */
    public boolean hpShown = false;
    public boolean nameShown = false;
    public int nameTimer;

    public boolean actionPending;

    public int auxState = 0;

    public boolean isSelected;

    /**
     * Effect timer for drawWithEffects: a positive value counts down by one per call, -1 plays
     * forever, and 0 shows nothing.
     */
    public int effectTimer;
    public boolean faceLeft;

    public Image extraImage;

    /**
     * Suppresses the body in drawWithEffects, while the effect can still be drawn around the
     * sprite's origin.
     */
    public boolean hidden;

    public int  _happend_temp;

    public int rad;

    /**
     * The position recorded at the end of the previous drawWithEffects call, used to detect
     * movement.
     */
    int lastX;
    int lastY;
    //角色精灵构造：传入角色索引
    public RoleSprite(int index, int type) {
        this.roleIndexExtra = type;
        this.roleIndex = index;
        // roleIndex must fall within SPRITE_NAMES and SPRITE_IMAGES, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        roleName = GameScreen.SPRITE_NAMES[this.roleIndex];
        // Each role's record starts 2 bytes into roleData, and the stride per role is
        // GameScreen.ROLE_RECORD_SIZE bytes. The constructor reads 24 shorts, which is 48 bytes, so a
        // record must be at least that long.
        dataOffset = 2 + this.roleIndex * GameScreen.ROLE_RECORD_SIZE;
        // Skips the record's first short so that the image ids start at the right place.
        readShort();
        imageIdA = readShort();
        imageIdB = readShort();
        imageIdC = readShort();
        imageIdD = readShort();
        imageIdE = readShort();
        imageIdF = readShort();
        imageIdG = readShort();
        imageIdH = readShort();
        imageIdI = readShort();
        imageIdJ = readShort();
        imageIdK = readShort();
        imageIdL = readShort();
        imageIdM = readShort();
        imageIdN = readShort();


        baseWidth = spriteWidth = readShort();
        baseHeight = spriteHeight = readShort();

        stateCode = readShort();
        frameCount = readShort();
        baseMoveStep = moveStep = readShort();

        
        baseHitOffsetX = hitOffsetX = readShort();
        baseHitOffsetY = hitOffsetY = readShort();
        baseHitWidth = hitWidth = readShort();
        baseHitHeight = hitHeight = readShort();


        
        imagePath = PIC_PATH + "/" + GameScreen.SPRITE_IMAGES[this.roleIndex];
        // The reads above must follow the record's field order, or every later field shifts. The
        // strip is then cut into frames of spriteWidth by spriteHeight.
        frameImages = GameScreen.loadFrames(null, imagePath, spriteWidth,
                spriteHeight);

        // Status 0 sets tickCounter to 1; reset then puts the sprite at the origin.
        setStatus(STATE_IDLE);


        reset();
    }
    //重置精灵状态
    public void reset() {
        // Clears both position pairs but leaves size, hit box and small mode unchanged.
        offsetX = offsetY = posX = posY = 0;
        // drawWithEffects draws STATE_JUMP with frame 0.
        currentState = STATE_JUMP;

        active = true;
        initialized = true;
    }

    //绘制角色精灵
    public void draw(Graphics g, int posX, int posY) {

        if (tickCounter > 10000) {
            tickCounter = 0;
        }
        
        // animCounter wraps above 1000 and then advances by one per call.
        if (this.animCounter > 1000) {
            this.animCounter = 0;
        }

        ++this.animCounter;

        g.setColor(0);
        //震动
        if (jitterX % 2 == 1) {
            jitterX = -jitterX;
        }
        
        if (this.hpShown) {
            int shiftX = 0;
            // Role 1's portrait is drawn 10 pixels further left.
            if(this.roleIndex ==1){
                shiftX = 10;
            }
            int iconX = HP_X + posX + jitterX;
            BaseCanvas.drawImage(g, this.frameImages[this.frameIndex], HP_X + posX + jitterX - shiftX, HP_Y + posY + 10);
            if (this.isSelected) {
                BaseCanvas.drawImageRegion(g, GameScreen.selectImage, HP_X + posX + jitterX, HP_Y + posY, this.spriteWidth, this.spriteHeight, false);
            }
            // Widths scale current over maximum: the gauge to 44 pixels, HP and MP to 40. For
            // example, 75 of 150 HP gives 20. Each maximum must be nonzero, or the division throws
            // ArithmeticException.
            int gaugeWidth = GameScreen.roleGauge[this.roleIndex] * 44 / GameScreen.roleGaugeMax[this.roleIndex];
            int hpWidth = GameScreen.roleHP[this.roleIndex] * 40 / GameScreen.roleHPMax[this.roleIndex];
            int mpWidth = GameScreen.roleMP[this.roleIndex] * 40 / GameScreen.roleMPMax[this.roleIndex];
            int headShift = 7;
            int panelX = 32;
            int panelY = 50;
            g.setColor(134, 82, 75);
            // Each role gets a 58-pixel column starting at x = 36, 94 and 152 for roleIndex 0, 1
            // and 2. The panel and the two back images are stacked 20 pixels apart.
            BaseCanvas.drawImage(g, GameScreen.panelImage, 58 * this.roleIndex + 4 + panelX, 152 + panelY);
            BaseCanvas.drawImage(g, GameScreen.backImage, 58 * this.roleIndex + 4 + panelX, 172 + panelY);
            BaseCanvas.drawImage(g, GameScreen.backImage, 58 * this.roleIndex + 4 + panelX, 192 + panelY);
            String hpText = String.valueOf(GameScreen.roleHP[roleIndex]) + "/" + String.valueOf(GameScreen.roleHPMax[roleIndex]);
            // The number text shifts 6 pixels right for each digit the maximum has below four, so
            // a maximum of 150 starts 6 pixels further right.
            BaseCanvas.drawNumberText(g, GameScreen.numberImage, hpText,
                    2 + 6 * (4 - String.valueOf(GameScreen.roleHPMax[roleIndex]).length()) + 58 * this.roleIndex + 4 + panelX, 163 + panelY, 6, 0);
            String mpText = String.valueOf(GameScreen.roleMP[roleIndex]) + "/" + String.valueOf(GameScreen.roleMPMax[roleIndex]);
            BaseCanvas.drawNumberText(g, GameScreen.numberImage, mpText,
                    2 + 6 * (4 - String.valueOf(GameScreen.roleMPMax[roleIndex]).length()) + 58 * this.roleIndex + 4 + panelX, 184 + panelY, 6, 0);
            
            // Each bar is a full image clipped to the computed width, so only the filled part
            // shows.
            g.setClip(4 + 58 * this.roleIndex + 5 + panelX, 154 + panelY, gaugeWidth, 6);
            BaseCanvas.drawImage(g, GameScreen.speedImage, 58 * this.roleIndex + 9 + panelX, 154 + panelY);
           
            g.setClip(5 + 58 * this.roleIndex + 4 + panelX, 174 + panelY, hpWidth, 6);
            BaseCanvas.drawImage(g, GameScreen.hpBarImage, 58 * this.roleIndex + 11 + panelX, 174 + panelY);
           
            g.setClip(5 + 58 * this.roleIndex + 4 + panelX, 194 + panelY, mpWidth, 6);
            BaseCanvas.drawImage(g, GameScreen.mpBarImage, 58 * this.roleIndex + 11 + panelX, 194 + panelY);
            
            // A 23 by 15 window onto frame 0 shows the role's head in its panel.
            g.setClip(21 + 58 * this.roleIndex + panelX, 143 + panelY, 23, 15);
            BaseCanvas.drawImage(g, this.frameImages[0], 11 + 58 * this.roleIndex - headShift + 4 + panelX, 143 + panelY);

            // Restores a fixed 240 by 320 clip before drawing the icons.
            g.setClip(0, 0, 240, 320);
            // Icons go in two columns 10 pixels apart, rows 10 pixels apart, placed 20 pixels
            // right of the portrait position.
            if (this.frameIndex == 0) {
                iconX += 20;
                if (this.BD_act_Weapon > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[0], iconX + 10, HP_Y + posY + 10);
                }
                if (this.BD_act_Defend > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[1], iconX + 10, HP_Y + posY + 20);
                }
                if (this.C1_act_Run > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[2], iconX + 10, HP_Y + posY + 30);
                }
                if (this.BD_act_Skill > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[3], iconX + 20, HP_Y + posY + 10);
                }
                if (this.BD_act_Fight > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[4], iconX + 20, HP_Y + posY + 20);
                }
                if (this.BD_act_Block > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[5], iconX + 20, HP_Y + posY + 30);
                }
                if (this.BD_act_Dodge > 0) {
                    BaseCanvas.drawImage(g, GameScreen.statusIcons[6], iconX + 20, HP_Y + posY + 40);
                }
            }
            if (this.nameShown) {
                ++this.nameTimer;
                if (this.nameTimer > 1000) {
                    this.nameTimer = 0;
                }
                // The marker bobs right by nameTimer % 6 pixels and appears only before battle
                // starts and while the screen is not busy.
                if (!GameScreen.battleStarted && !GameScreen.busy && this.frameIndex == 0) {
                    BaseCanvas.drawImage(g, GameScreen.markerImage, HP_X + posX + this.spriteWidth + this.nameTimer % 6 + 16, HP_Y + posY + 8 + (this.spriteHeight >> 2));
                }
            }
        } else {
            if (this.isSelected) {
                
                // A selected sprite draws only the target overlay, without its figure or icons.
                BaseCanvas.drawImageRegion(g, GameScreen.targetImage, LABEL_X + posX + jitterX, LABEL_Y + posY, this.spriteWidth, this.spriteHeight, false);
                
            } else {
                if (this.shakeTimer > 0) {
                    // The clip reveals the figure from the bottom. With spriteHeight 40 the step
                    // is 2. Timers 11 to 15 hide 2 × (20 − 2(t − 10)) rows, so 11 hides 36 and 15
                    // hides 20. Other timers hide 2 × (25 − t), so 20 hides 10 and 25 hides none.
                    // A height under 20 gives step 0, and the whole figure shows.
                    if (this.shakeTimer > 10 && this.shakeTimer<16) {
                    
                        g.setClip(LABEL_X + posX + jitterX, LABEL_Y + posY +  this.spriteHeight / 20 * (20 - (this.shakeTimer - 10) * 2), this.spriteWidth, this.spriteHeight - this.spriteHeight / 20 * (20 - (this.shakeTimer - 10) * 2));
                    } else {
                        
                        g.setClip(LABEL_X + posX + jitterX, LABEL_Y + posY +  this.spriteHeight / 20 * (20 - this.shakeTimer + 5), this.spriteWidth, this.spriteHeight - this.spriteHeight / 20 * (20 - this.shakeTimer + 5));
                    }
                    
                    BaseCanvas.drawImage(g, this.frameImages[this.frameIndex], LABEL_X + posX + jitterX, LABEL_Y + posY);

                    // Resets the clip to the full screen size from BaseCanvas.
                    g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

                } else {
                    BaseCanvas.drawImage(g, this.frameImages[this.frameIndex], LABEL_X + posX + jitterX, LABEL_Y + posY);
                }

                            // Icons sit at posX + 2 and posX + 37, rows 10 apart from HP_Y + posY
                            // + 2, without adding LABEL_X.
                            if (this.BD_act_Weapon > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[0], posX + 2, HP_Y + posY + 2);
                            }
                            if (this.BD_act_Defend > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[1], posX + 2, HP_Y + posY + 12);
                            }
                            if (this.C1_act_Run > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[2], posX + 2, HP_Y + posY + 22);
                            }
                            if (this.BD_act_Skill > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[3], posX + 12 + 25, HP_Y + posY + 2);
                            }
                            if (this.BD_act_Fight > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[4], posX + 12 + 25, HP_Y + posY + 12);
                            }
                            if (this.BD_act_Block > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[5], posX + 12 + 25, HP_Y + posY + 22);
                            }
                            if (this.BD_act_Dodge > 0) {
                                BaseCanvas.drawImage(g, GameScreen.statusIcons[6], posX + 12 + 25, HP_Y + posY + 32);
                            }
                
            }
            if (this.nameShown) {
                ++this.nameTimer;
                if (this.nameTimer > 1000) {
                    this.nameTimer = 0;
                }
                // Centres the panel by treating every character as wide as the first one. roleName
                // must not be empty, since charAt(0) throws on an empty name.
                GameScreen.drawPanel(g, BaseCanvas.screenWidth / 2 - this.roleName.length() * BaseCanvas.font.charWidth(this.roleName.charAt(0)) / 2 - 8, 1, this.roleName.length() * BaseCanvas.font.charWidth(this.roleName.charAt(0)) + 20, 20, true);
                GameScreen.drawOutlinedText(g, roleName, BaseCanvas.screenWidth / 2 - this.roleName.length() * BaseCanvas.font.charWidth(this.roleName.charAt(0)) / 2, 2, GameScreen.blackColor, GameScreen.textColor);
            
                if ( this.frameIndex == 0) {
                    // The marker sits just right of the figure, a quarter of its height down,
                    // bobbing by nameTimer % 6.
                    BaseCanvas.drawImage(g, GameScreen.markerImage, LABEL_X + posX + this.spriteWidth + this.nameTimer % 6 - 12, LABEL_Y + 4 + posY + (this.spriteHeight >> 2));

                }
            }
        }
        if (Math.abs(jitterX) > 0) {
            jitterX = Math.abs(jitterX);
            --jitterX;
        }
        
    }

    /**
     * Starts a shake only once the previous one has run out, so calls made during a shake do
     * nothing.
     */
    public void shake(int timer) {
        if (jitterX <= 0) {
            jitterX = timer;
        }
    }

    /**
     * 在游戏地图上绘制角色精灵
     */
    public void drawWithEffects(Graphics g, int camX, int camY) {
        // Keeps tickCounter within 0 to 9999 before it is used as a frame clock.
        if (tickCounter > 9999) {
            tickCounter = 0;
        }
        int drawX, drawY;
        if (!smallMode) {
            drawX = posX + camX + hitOffsetX;
            drawY = posY + camY + hitOffsetY + (hitHeight >> 1);
        } else {
            drawX = posX + camX + hitOffsetX;
            drawY = posY + camY + hitOffsetY + (hitHeight >> 1);
        }

        int liftY = 0;
        // In battle, a one-frame sprite with stateCode 4 draws nothing here; only lastX and lastY
        // are updated below.
        if (this.initialized && this.stateCode == 4 && this.frameCount == 1 && GameScreen.state == GameScreen.STATE_BATTLE) {
            int frameOffset = tickCounter % this.frameCount;
        } else {
            int frameOffset = 0;
            // When frameCount is not 3, the frame advances only if the position changed since the
            // previous call, so a still sprite shows the first frame of its row.
            if (this.lastX != posX || this.lastY != posY) {
                frameOffset = tickCounter % this.frameCount;
            }
            // With three frames, the offset comes from GameScreen.frameTable whether or not the
            // sprite moved, normally from entry tickCounter % 4. For example, tick 6 reads entry
            // 2.
            if (frameCount == 3) {
                
                // This strip alternates entries 0 and 2 by tick parity, except that tick 1 reads
                // entry 1. So ticks 1, 2 and 3 give entries 1, 0 and 2.
                if (imagePath.equals(RoleSprite.PIC_PATH+"/r0zz.i")) {

                    int tableIndex = tickCounter % 2;
                    if (tableIndex == 1) {
                        tableIndex = 2;
                    }

                    if (tickCounter == 1) {
                        tableIndex = 1;
                    }

                    frameOffset = GameScreen.frameTable[tableIndex];

                } else {
                    frameOffset = GameScreen.frameTable[tickCounter % (frameCount + 1)];
                }
            }
            
            int stateFrameIdx = 0;
            // Each state owns a row of frameCount frames: walk is row 0, attack 1, hurt 2, guard
            // 3. With frameCount 3, hurt with offset 1 gives frame 7. Any other state uses frame
            // 0.
            switch (this.currentState) {
                case RoleSprite.STATE_WALK: {
                    stateFrameIdx = 0 + frameOffset;
                    if (this.stateCode == 1) {
                        stateFrameIdx = 0;
                    }

                    break;
                }
                case RoleSprite.STATE_ATTACK: {
                    stateFrameIdx = 1 * this.frameCount +frameOffset;
                    
                    break;
                }
                case RoleSprite.STATE_HURT: {
                    stateFrameIdx = 2 * this.frameCount + frameOffset;
                    break;
                }
                case RoleSprite.STATE_GUARD: {
                    
                    stateFrameIdx = 3 * this.frameCount + frameOffset;
    
                    break;
                }
                default: {
                    break;
                }
            }
            // Clamps to the last frame when the array is shorter than the row arithmetic expects,
            // such as the three-image set from setStatus(7).
            if (stateFrameIdx >= frameImages.length) {
                stateFrameIdx = frameImages.length - 1;
            }
            
            if (!hidden) {
                BaseCanvas.drawImage(g, this.frameImages[stateFrameIdx], posX + camX, posY + camY - liftY);
            }
            
            // With a positive timer, the frame is effectTimer % length and the timer counts down.
            // So 5 with four effect frames plays 1, 0, 3, 2, 1 and then stops.
            if (this.effectTimer > 0 || this.effectTimer == -1) {
                int width = GameScreen.effectFrames[0].getWidth();
                int height = GameScreen.effectFrames[0].getHeight();
                // Centres the effect above the figure, or around the origin when hidden, and then
                // adds a fixed shift of (12, 10).
                drawX = posX + camX + spriteWidth / 2 - width / 2;
                drawY = posY + camY - liftY - 2 - height;
                if (this.hidden) {
                    drawX = posX + camX - width / 2;
                    drawY = posY + camY - liftY + height / 2;
                }
                BaseCanvas.drawImage(g, GameScreen.effectFrames[Math.abs(this.effectTimer) % GameScreen.effectFrames.length], drawX + 12, drawY + 10);
                
                if (this.effectTimer > 0) {
                    --this.effectTimer;
                    if (this.effectTimer < 0) {
                        this.effectTimer = 0;
                    }
                }
            }
            
        }
        
        // Recorded last so that the next call can detect movement.
        lastX = posX; 
        lastY = posY;
    }

    /**
     * 按方向移动精灵
     */
    public void moveBy(int direction, int unused1, int unused2, int unused3, int unused4) {

        // Directions 1 to 4 are up, right, down and left; any other value moves nothing. offsetX
        // and offsetY move first, then moveStep moves posX and posY by the same amount.
        switch (direction) {
            case 1:
                offsetY -= moveStep;
                break;
            case 2:
                offsetX += moveStep;
                break;
            case 3:
                offsetY += moveStep;
                break;
            case 4:
                offsetX -= moveStep;
                break;
            default:

        }
        moveStep(direction);
        return;
    }

    public void moveStep(int direction) {

        // Moves only posX and posY, by moveStep pixels, which is 4 in small mode.
        switch (direction) {
            case 1:
                posY -= moveStep;
                break;
            case 2:
                posX += moveStep;
                break;
            case 3:
                posY += moveStep;
                break;
            case 4:
                posX -= moveStep;
                break;
            default:

        }
    }

    /**
     * 检测点是否在精灵碰撞区域内
     */
    public boolean containsPoint(int x, int y) {
        if (active) {
            // The bounds are inclusive, so the box is hitWidth + 1 by hitHeight + 1 pixels. In
            // small mode, with (3, 8, 4, 1), x runs from posX + 3 to posX + 7 and y from posY + 8
            // to posY + 9.
            if (x >= posX + hitOffsetX
                    && y >= posY + hitOffsetY
                    && x <= posX + hitOffsetX + hitWidth
                    && y <= posY + hitOffsetY + hitHeight) {
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * 设置精灵状态
     */
    public void setState(int state) {
            // STATE_IDLE and unknown values change nothing. The first four states change only
            // currentState.
            switch (state) {
                case RoleSprite.STATE_WALK: {
                    currentState = RoleSprite.STATE_WALK;
                    break;
                }
                case RoleSprite.STATE_ATTACK: {
                    currentState = RoleSprite.STATE_ATTACK;
                    break;
                }
                case RoleSprite.STATE_HURT: {
                    currentState = RoleSprite.STATE_HURT;
                    break;
                }
                case RoleSprite.STATE_GUARD: {
                    currentState = RoleSprite.STATE_GUARD;
                    break;
                }
                case RoleSprite.STATE_DEAD: {
                    currentState = RoleSprite.STATE_DEAD;
                    actionCodes[0] = 1;
                    actionCodes[1] = 4;
                    break;
                }
                case RoleSprite.STATE_SKILL: {
                    currentState = RoleSprite.STATE_SKILL;
                    actionCodes[0] = 1;
                    actionCodes[1] = 2;
                    break;
                }
                case RoleSprite.STATE_JUMP: {
                    currentState = RoleSprite.STATE_JUMP;
                    actionCodes[0] = 3;
                    actionCodes[1] = 4;
                    break;
                }
                case RoleSprite.STATE_STUN: {
                    currentState = RoleSprite.STATE_STUN;
                    actionCodes[0] = 3;
                    actionCodes[1] = 2;
                    break;
                }
                default: {
                    break; 
            }
        }
    }

    /**
     * 设置精灵动作
     */
    public void setAction(int action) {
            // Maps actions 1 to 8 onto hurt, guard, walk, attack, stun, jump, skill and dead. For
            // 5 to 8 the pair written after setState wins, so setAction(5) ends with actionCodes
            // 1, 4 rather than setState's 3, 2.
            switch (action) {
                case 1: {
                    setState(STATE_HURT);
                    break;
                }
                case 2: {
                    setState(STATE_GUARD);
                    break;
                }
                case 3: {
                    setState(STATE_WALK);
                    break;
                }
                case 4: {
                    setState(STATE_ATTACK);
                    break;
                }
                case 5: {
                    setState(STATE_STUN);
                    actionCodes[0] = 1;
                    actionCodes[1] = 4;
                    break;
                }
                case 6: {
                    setState(STATE_JUMP);
                    actionCodes[0] = 1;
                    actionCodes[1] = 2;
                    break;
                }
                case 7: {
                    setState(STATE_SKILL);
                    actionCodes[0] = 3;
                    actionCodes[1] = 4;
                    break;
                }
                case 8: {
                    setState(STATE_DEAD);
                    actionCodes[0] = 3;
                    actionCodes[1] = 2;
                    break;
                }
                default: {
                    
                    break;
            }
        }
    }

    /**
     * 设置精灵状态
     */
    public void setStatus(int status) {
        pendingStatus = status;
        switch (pendingStatus) {
            case 0: {
                // Restarts the frame clock.
                tickCounter = 1;
                break;
            }
            case 1: {
                pendingAction = moveStep;
                break;
            }
            case 2: {
                // 切换至小人模式
                currentState = savedState;
                smallMode = true;
                spriteWidth = 11;
                spriteHeight = 16;

                if (this.roleIndex == 2) {
                    spriteWidth = 16;
                }

                frameImages = GameScreen.loadFrames(null, PIC_PATH + "/r"+roleIndex+"Small.i", spriteWidth,
                spriteHeight);

                posX += hitOffsetX;
                posY += hitOffsetY - 2;
                offsetX += hitOffsetX;
                offsetY += hitOffsetY - 2;

                // Small mode uses a fixed 4-pixel step, a 4 by 1 hit box at offset (3, 8), and two
                // frames per row.
                moveStep = 4;
                hitOffsetX = 3;
                hitOffsetY = 8;
                hitWidth = 4;
                hitHeight = 1;
                frameCount = 2;

                pendingStatus = 0;
                break;
            }
            case 3: {
                
                // 切回大人模式
                if (zombieMode) {
                    // Outside zombie mode, the path used before small mode is reloaded unchanged.
                    this.imagePath = PIC_PATH + "/r"+roleIndex+"zz"+"_1.i";
                } 
                currentState = savedState;
                smallMode = false;
                spriteWidth = baseWidth;
                spriteHeight = baseHeight;
                frameImages = GameScreen.loadFrames(null, imagePath, spriteWidth, spriteHeight);

                // Undoes the move of case 2, so a round trip through case 2 and case 3 leaves the
                // position unchanged.
                posX -= baseHitOffsetX;
                posY -= baseHitOffsetY - 2;
                offsetX -= baseHitOffsetX;
                offsetY -= baseHitOffsetY - 2;

                hitOffsetX = baseHitOffsetX;
                hitOffsetY = baseHitOffsetY;
                moveStep = baseMoveStep;

                hitWidth = baseHitWidth;
                hitHeight = baseHitHeight;
                // frameCount is set to 3 here, as in case 4, rather than to the value read from
                // roleData.
                frameCount = 3;
                pendingStatus = 0;
                break;
            }
            case 4: {
                // 切回大人模式
                spriteWidth = baseWidth;
                spriteHeight = baseHeight;

                // Always reloads the default full-size strip, zombie or normal, whatever path was
                // set before.
                if (zombieMode) {
                    imagePath = PIC_PATH + "/r"+roleIndex+"zz"+".i";
                } else {
                    imagePath = PIC_PATH + "/r"+roleIndex+".i";
                }
                frameImages = GameScreen.loadFrames(null, imagePath, spriteWidth, spriteHeight);
                // Leaves small mode. The offsets subtracted are the current small ones, (3, 8), not
                // the base ones.
                if (smallMode) {
                    posX -= hitOffsetX;
                    posY -= hitOffsetY;

                    offsetX -= hitOffsetX;
                    offsetY -= hitOffsetY;
                    smallMode = false;
                }


                hitOffsetX = baseHitOffsetX;
                hitOffsetY = baseHitOffsetY;
                moveStep = baseMoveStep;

                hitWidth = baseHitWidth;
                hitHeight = baseHitHeight;
                frameCount = 3;
                pendingStatus = 0;
                break;
            }
            case 5: {
                // Saves currentState so that a later status 2 or 3 can restore it.
                savedState = currentState;
                blinkTimer = 16;
                break;
            }
            case 6: {
                savedState = currentState;
                blinkTimer = 16;
                break;
            }
            case 7: {
                BD_act_Fight = 0;
                BD_act_Skill = 0;
                BD_act_Block = 0;
                BD_act_Dodge = 0;
                BD_act_ComboAtk = 0;
                BD_act_Fainted = 0;
                BD_act_Dead = 0;
                BD_act_Defend = 0;
                BD_act_Weapon = 0;
                BD_act_Spell = 0;
                BD_act_Wings = 0;
                C1_act_Run = 0;
                C1_act_Jump = 0;
                C1_act_SideKick = 0;
                C1_act_Punch = 0;
                C1_act_formatAtk = 0;
                C1_act_midAtk = 0;

                // Replaces the strip with three separate battle images. If a load throws, that
                // entry and the ones after it stay null, and draw needs frameIndex within 0 to 2.
                frameImages = new Image[3];       

                if (zombieMode) {
                    try {
                        frameImages[0] = Image.createImage(PIC_PATH + "/rolefight_s" + roleIndex + "z.i");
                        frameImages[1] = Image.createImage(PIC_PATH + "/rolefight_w" + roleIndex + "z.i");
                        frameImages[2] = Image.createImage(PIC_PATH + "/rolefight_a" + roleIndex + "z.i");
                    } catch (Exception exc) {
                    }
                } else {
                    try {
                        frameImages[0] = Image.createImage(PIC_PATH + "/rolefight_s" + roleIndex + ".i");
                        frameImages[1] = Image.createImage(PIC_PATH + "/rolefight_w" + roleIndex + ".i");
                        frameImages[2] = Image.createImage(PIC_PATH + "/rolefight_a" + roleIndex + ".i");
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case 8: {
                // Reloads the strip for the current size mode and zombie flag, keeping spriteWidth
                // and spriteHeight.
                String suffix = "";

                if (zombieMode) {
                    suffix = "z";
                }

                if (smallMode) {
                    imagePath = PIC_PATH + "/r"+roleIndex+"Small" + suffix + ".i";
                } else {
                    imagePath = PIC_PATH + "/r"+roleIndex+suffix + suffix + ".i";
                }
                frameImages = GameScreen.loadFrames(null, imagePath, spriteWidth, spriteHeight);

                pendingStatus = 0;
                break;
            }
        }
    }

    /**
     * Reads an unsigned big-endian 16-bit value and advances dataOffset by 2; for example, bytes
     * 0x01 and 0x2C give 300.
     */
    public int readShort() {
        int high = GameScreen.roleData[dataOffset++] & 0xFF;
        int low = GameScreen.roleData[dataOffset++] & 0xFF;
        return (high << 8) | low;
    }
}
