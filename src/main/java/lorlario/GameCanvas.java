package lorlario;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Canvas that is also the game thread's Runnable and the CommandListener for the high-score name
 * box; initialize stores the instance in the static field instance.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Selects the layout. Modes 60 and 55 load sprite rectangles in initialize, 610 also draws
     * through a 128x128 offscreen image, 40 and 610 apply setupSmallScreen, and 55 applies
     * setupLowResScreen at the end of initialize.
     */
    static int screenMode = 60;
    /**
     * Created only in screen mode 610; paint then draws into offscreenGraphics and copies this
     * image to the real Graphics as its last drawing step.
     */
    Image offscreenImage;
    Graphics offscreenGraphics;
    boolean spareFlag = false;
    final int textSpriteCount = 22;
    final int gameSpriteCount = 250;
    final int extraSpriteCount = 26;
    /**
     * Frame rectangles inside /text.png, filled by resourceLoader.fillFrameTable. drawTitleMenu
     * indexes them with the selected menu option byte, so option 11 (continue) uses entry 11.
     */
    Rect[] textSprites;
    /**
     * Frame rectangles inside spriteSheet. Index 0 is the player ship, 70 to 79 are the frames
     * drawn for the characters '0' to '9', and 56 and 57 are the small and large stars.
     */
    Rect[] gameSprites;
    /**
     * The /ingame.png image behind every gameSprites rectangle. A frame is drawn by clipping to
     * the frame's screen box and drawing the whole sheet shifted by the frame's x and y.
     */
    Image spriteSheet;
    /**
     * First visible line of the help list; drawAboutScreen reads the same value for the about
     * list.
     */
    int textScroll;
    /**
     * Shared angle table copied from resourceLoader. Entry angle*2 and entry angle*2+1 are the two
     * components for an angle in degrees, and results are shifted right by 12 after multiplying.
     */
    public static int[] sinTable;
    public static GameCanvas instance;
    /**
     * Thread running run(); startThread creates a new one each time it is called.
     */
    public volatile Thread gameThread = null;
    public boolean running;
    /**
     * Game clock in ms. run adds wall-clock time to it only while pausedFlag is false, so every
     * timer that reads it stops during the pause menu.
     */
    public static long elapsedTime = 0L;
    public static long startTime;
    /**
     * Current screen; it starts at its default of 0 (STATE_GAME) until initialize calls
     * setState(STATE_MENU).
     */
    private byte gameState;
    /**
     * Target state held while gameState is STATE_MENU_TRANSITION; STATE_NONE when no change is
     * pending.
     */
    private byte pendingState;
    /**
     * elapsedTime at the last setState call. Fades, blinking prompts and the key delays in
     * keyPressed are measured from it.
     */
    private long stateChangeTime;
    private final byte actionNone = 0, actionFire = 1, actionLeft = 2, actionRight = 3;
    private final byte actionUp = 4, actionDown = 5, actionSelect = 6, helpState = 7;
    private final byte highscoreState = 8, highscoreClosingState = 9, helpClosingState = 10, pauseState = 13, nagState = 14;
    /**
     * debriefingState (17) and blankState (18) have no public STATE_ counterpart. blankState is
     * set only by showTransition, and paint draws it as a black screen.
     */
    private final byte briefingState = 15, debriefingState = 17, victoryState = 16, blankState = 18;
    /**
     * moveDirection holds one of these values, so each new direction key replaces the previous one
     * and the ship never moves diagonally.
     */
    private final byte moveNone = 0, moveLeft = 1, moveRight = 2, moveUp = 3, moveDown = 4;
    // Offsets inside an enemy record
    private final int offsetType = 0, offsetStartX = 1, offsetDrawX = 7, offsetDrawY = 8, offsetWidth = 9;
    /**
     * The code indexes records with literal offsets. Beyond the names here, 11 is health, 12 the
     * shots fired (or the last shot time for bosses), 13 the fire decision flag, 14 a random delay
     * (or the current boss leg), 15 the weapon, 16 the fire pattern and 17 the path.
     */
    private final int offsetHeight = 10, offsetStartY = 2, offsetSpawnTime = 3, offsetSpare = 4, offsetX = 5;
    private final int offsetY = 6;
    /**
     * Values of gameState. STATE_HELP and STATE_HELP_SCREEN share 7, and STATE_NONE is only ever
     * stored in pendingState.
     */
    public static final byte STATE_GAME = 0;
    public static final byte STATE_FAILED = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_ABOUT = 3;
    public static final byte STATE_ABOUT_CLOSING = 4;
    public static final byte STATE_MENU_TRANSITION = 5;
    public static final byte STATE_LOADING = 6;
    public static final byte STATE_HELP = 7;
    public static final byte STATE_NONE = -1;
    public static final byte STATE_HELP_SCREEN = 7;
    public static final byte STATE_HIGHSCORE = 8;
    public static final byte STATE_HIGHSCORE_CLOSING = 9;
    public static final byte STATE_HELP_CLOSING = 10;
    public static final byte STATE_CONTINUE = 11;
    public static final byte STATE_EXTRA = 12;
    public static final byte STATE_PAUSE = 13;
    public static final byte STATE_NAG = 14;
    public static final byte STATE_BRIEFING = 15;
    public static final byte STATE_VICTORY = 16;
    /**
     * Marks a free enemy slot. spawnEnemy fills the first slots holding it, and killing or
     * expiring an enemy writes it back.
     */
    public static final int TYPE_EMPTY = 100;
    /**
     * Values of an enemy record's type. Types 3 to 9 are beams and lasers drawn by drawBeam and
     * left out of contact checks. Types 24, 25, 26, 40 and 41 are pickups that bullets pass
     * through. Types 30 to 39 are bosses moved along the bossPath tables.
     */
    public static final int TYPE_BASIC = 1;
    public static final int TYPE_BOSS_1 = 30;
    public static final int TYPE_BOSS_2 = 31;
    public static final int TYPE_BOSS_3 = 32;
    public static final int TYPE_BOSS_4 = 33;
    public static final int TYPE_BOSS_5 = 34;
    public static final int TYPE_BOSS_6 = 35;
    public static final int TYPE_BOSS_7 = 36;
    public static final int TYPE_BOSS_8 = 37;
    public static final int TYPE_BOSS_9 = 38;
    public static final int TYPE_BOSS_10 = 39;
    public static final int TYPE_BEAM_CROSS = 3;
    public static final int TYPE_BEAM_SPIN = 4;
    public static final int TYPE_BEAM_SPIN_REVERSE = 5;
    public static final int TYPE_BEAM_PULSE = 6;
    public static final int TYPE_LASER_LEFT = 7;
    public static final int TYPE_LASER_RIGHT = 8;
    public static final int TYPE_LASER_IDLE = 9;
    public static final int TYPE_ENEMY_23 = 23;
    public static final int TYPE_ENEMY_10 = 10;
    public static final int TYPE_ENEMY_11 = 11;
    public static final int TYPE_ENEMY_12 = 12;
    public static final int TYPE_ENEMY_13 = 13;
    public static final int TYPE_ENEMY_14 = 14;
    public static final int TYPE_ENEMY_15 = 15;
    public static final int TYPE_ENEMY_16 = 16;
    public static final int TYPE_ENEMY_17 = 17;
    public static final int TYPE_ENEMY_18 = 18;
    public static final int TYPE_ENEMY_19 = 19;
    public static final int TYPE_ENEMY_20 = 20;
    public static final int TYPE_ENEMY_21 = 21;
    public static final int TYPE_ENEMY_22 = 22;
    public static final int TYPE_ENEMY_27 = 27;
    public static final int TYPE_PICKUP_ENERGY = 24;
    public static final int TYPE_PICKUP_WEAPON = 25;
    public static final int TYPE_PICKUP_LIFE = 26;
    public static final int TYPE_PICKUP_SHIELD = 40;
    public static final int TYPE_PICKUP_BOMB = 41;
    /**
     * Value of an effect slot's type; EFFECT_NONE marks a free slot that addEffect may reuse.
     */
    public static final int EFFECT_EXPLOSION = 0;
    public static final int EFFECT_HIT = 1;
    public static final int EFFECT_NONE = 2;
    /**
     * Values of an enemy's path field, each chosen by a branch of moveEnemy. A value without a
     * branch there leaves the enemy's position unchanged and never ends its path.
     */
    public static final int PATH_ARC_LEFT = 0;
    public static final int PATH_ARC_RIGHT = 1;
    public static final int PATH_WAVE_NARROW = 2;
    public static final int PATH_WAVE_WIDE = 4;
    public static final int PATH_DOWN = 5;
    public static final int PATH_DOWN_FAST = 6;
    public static final int PATH_DOWN_FASTER = 7;
    public static final int PATH_DIP = 8;
    public static final int PATH_SPIRAL = 9;
    public static final int PATH_SPIRAL_WIDE = 10;
    public static final int PATH_LEFT = 11;
    public static final int PATH_LEFT_FAST = 12;
    public static final int PATH_LEFT_FASTER = 13;
    public static final int PATH_RIGHT = 14;
    public static final int PATH_RIGHT_FAST = 15;
    public static final int PATH_RIGHT_FASTER = 16;
    public static final int PATH_SWEEP_LEFT = 17;
    public static final int PATH_SWEEP_RIGHT = 18;
    public static final int PATH_DIAGONAL_RIGHT = 19;
    public static final int PATH_DIAGONAL_LEFT = 20;
    public static final int PATH_DOWN_SLOW = 21;
    public static final int PATH_DOWN_OFFSET = 22;
    public static final int PATH_SPIRAL_SLOW = 23;
    /**
     * Values of an enemy's fire pattern field, read by updateEnemyShooting. Pickups are spawned
     * with -1, which matches no pattern, so they never shoot.
     */
    public static final int FIRE_ONCE = 1;
    public static final int FIRE_TWICE = 2;
    public static final int FIRE_RANDOM_ONCE = 3;
    public static final int FIRE_RANDOM_TWICE = 4;
    public static final int FIRE_RANDOM_THRICE = 5;
    public static final int FIRE_CHANCE_LOW = 6;
    public static final int FIRE_CHANCE_MEDIUM = 7;
    public static final int FIRE_CHANCE_HIGH = 8;
    /**
     * Pattern ids used in the level scripts; spawnScriptedWaves maps each id to the wavePattern
     * field with the same number.
     */
    public static final int WAVE_NONE = -1;
    public static final int WAVE_1 = 1;
    public static final int WAVE_2 = 2;
    public static final int WAVE_3 = 3;
    public static final int WAVE_4 = 4;
    public static final int WAVE_5 = 5;
    public static final int WAVE_6 = 6;
    public static final int WAVE_7 = 7;
    public static final int WAVE_8 = 8;
    public static final int WAVE_9 = 9;
    public static final int WAVE_10 = 10;
    public static final int WAVE_11 = 11;
    public static final int WAVE_12 = 12;
    public static final int WAVE_13 = 13;
    public static final int WAVE_14 = 14;
    public static final int WAVE_15 = 15;
    public static final int WAVE_16 = 16;
    public static final int WAVE_17 = 17;
    public static final int WAVE_18 = 18;
    public static final int WAVE_19 = 19;
    public static final int WAVE_20 = 20;
    public static final int WAVE_40 = 40;
    public static final int WAVE_41 = 41;
    public static final int WAVE_42 = 42;
    public static final int WAVE_21 = 21;
    public static final int WAVE_22 = 22;
    public static final int WAVE_23 = 23;
    public static final int WAVE_43 = 43;
    public static final int WAVE_44 = 44;
    public static final int WAVE_24 = 24;
    public static final int WAVE_25 = 25;
    public static final int WAVE_26 = 26;
    public static final int WAVE_27 = 27;
    public static final int WAVE_28 = 28;
    public static final int WAVE_29 = 29;
    public static final int WAVE_30 = 30;
    public static final int WAVE_31 = 31;
    public static final int WAVE_32 = 32;
    public static final int WAVE_33 = 33;
    /**
     * Layout for the default 176x186 screen. setupSmallScreen and setupLowResScreen overwrite
     * these values for the other screen modes.
     */
    private int menuItemX = 60, menuItemY = 168;
    private int menuItemWidth = 75, menuItemOffsetY = -3;
    private int marginX = 10, marginY = 10, layoutSpacing = 6;
    /**
     * Menu option bytes. drawTitleMenu also uses each one as an index into textSprites to find the
     * label it draws.
     */
    private final byte menuNewGame = 0, menuHighscore = 2, menuHelp = 1, menuAbout = 3, menuExit = 4;
    private final byte menuContinue = 11;
    private int headerX = 20, headerY = 15;
    private int headerOffset = -175;
    private int textX = 20, textY = 24, lineHeight = 16, visibleLines = 10;
    private int scoreX = 23, scoreY = 44, scoreLineH = 17, scoreValueOffset = 113;
    private int titleX2 = 60, titleY2 = 21;
    /**
     * energyBarMax is the bar width in pixels at full energy (50). At 35 energy the bar is 35 * 28
     * / 50 = 19 px wide.
     */
    private int barX = 59, barY = 173, energyBarMax = 28, energyBarHeight = 8;
    private int livesX = 32, livesY = 175, scoreDisplayX = 132, scoreDisplayY = 175;
    private int iconX = 0, iconY = 171, hudSpacing = 10;
    private int levelTextX = 65, levelTextY = 80;
    private int hudDigitX = 49, hudDigitY = 0, hudDigitWidth = 15, hudDigitHeight = 32;
    private int textInset = 2, creditsY = 60, creditsLines = 5, dangerY = 60;
    private int lineHeightText = 17, bombIconX = 1, bombIconY = 1;
    private int levelLabelX = 10, levelLabelY = 0, labelOffsetY = 3, labelOffsetX = 38;
    /**
     * Story screens show storyLines rows, storyLineH pixels apart, starting at (storyX, storyY).
     */
    private int storyX = 35, storyY = 4, storyLineH = 14, storyLines = 11;
    /**
     * drawStoryText uses this box to frame the pulsing continue prompt on the briefing and
     * debriefing screens.
     */
    private int pickupBoxX = 0, pickupBoxY = 162;
    private int pickupBoxW = 174, pickupBoxH = 18;
    /**
     * Box of the two-line pause menu; the selection rectangle moves down by pauseLineH for each
     * step of pauseMenuIndex.
     */
    private int pauseBoxX = 36, pauseBoxY = 43;
    private int pauseBoxW = 115, pauseBoxH = 39, pauseLineH = 17;
    /**
     * offsetXs and offsetYs are added to the player position, in 1/64 px, when shots are spawned.
     * -10 units is less than one pixel above the ship's center.
     */
    private int offsetXs = 0, offsetYs = -10, statusLineY = 31;
    private int statusGap = 8, statusWidth = 22;
    /**
     * Boss routes given as (x, y) pixel waypoints. updateEnemyPath spends bossSegmentTime on each
     * leg, and every route starts at (88, -50), above the screen, and moves down to (88, 40).
     */
    private int[] bossPath1 = new int[]{88, -50, 88, 40, 166, 40, 88, 40, 88, 40, 10, 40, 88, 40, 88, 145, 88, 40};
    private int[] bossPath2 = new int[]{88, -50, 88, 40, 166, 40, 88, 40, 88, 40, 10, 40, 88, 40, 10, 185, 88, 40,
                                        166, 40, 88, 40, 88, 185, 88, 40, 166, 185, 88, 40};
    private int[] bossPath3 = new int[]{88, -50, 88, 40, 166, 40, 88, 40, 88, 40, 10, 40, 88, 40, 166, 40, 166, 165,
                                        10, 165, 88, 100, 88, 100, 88, 40};
    private int[] bossPath4 = new int[]{88, -50, 88, 40, 10, 40, 88, 40, 88, 40, 166, 40, 88, 40, 88, 100, 88, 40,
                                        10, 40, 10, 175, 10, 40, 166, 40, 166, 175, 166, 40, 88, 40};
    private int[] bossPath5 = new int[]{88, -50, 88, 40, 10, 40, 88, 100, 10, 145, 10, 40, 88, 40, 88, 40, 166, 40,
                                        88, 100, 166, 165, 166, 40, 88, 40};
    private int[] bossPath6 = new int[]{88, -50, 88, 40, 10, 40, 88, 40, 166, 40, 10, 40, 88, 40, 88, 40, 10, 40,
                                        166, 90, 10, 120, 166, 165, 10, 165, 88, 40};
    /**
     * hitX and hitY are a coarse pixel distance test run before the exact Rect.intersects test.
     * speedX and speedY are the ship speed in 1/64 px per ms: 4 gives 62.5 px per second.
     */
    private int hitX = 23, hitY = 23, speedX = 4, speedY = 4;
    /**
     * Divisors in moveBullets, so a larger value gives a slower bullet. Player type 1 shots use
     * bulletSpeed * 7 / 10, enemy type 2 shots use enemyBulletSpeed and type 3 shots use
     * heavyBulletSpeed.
     */
    private int bulletSpeed = 7, enemyBulletSpeed = 40, heavyBulletSpeed = 30;
    private int playerDelay = 2;
    /**
     * Lifetime of an effect in ms. getEffectSprite spreads the frame list over this time, and
     * drawEffects frees the slot after it.
     */
    private final int explosionTime = 600;
    private final int flashTime = 300;
    /**
     * Tuning scale in tenths. Durations and speeds are multiplied by difficulty / 10, so at 10
     * each keeps its base value.
     */
    private int difficulty = 10;
    /**
     * Stationary enemy bullet types 4, 5 and 6 are freed after this many ms (3000 at difficulty
     * 10).
     */
    private int stationaryShotLife = 3000 * difficulty / 10;
    /**
     * Time a boss takes for one leg of its route: 4000 ms at difficulty 10.
     */
    private int bossSegmentTime = 4000 * difficulty / 10;
    /**
     * Period of the rotating beams. For example, at an age of 5000 ms the angle is 5000 * 359 /
     * 20000 = 89 degrees.
     */
    private int cycleLen = 20000;
    /**
     * Beam length in 1/64 px. drawBeam splits 8200 units into 8 steps of 1025 units, about 16 px
     * each.
     */
    private int orbitRadius = 8200;
    /**
     * Star counts per parallax layer; the slow layer is drawn with the larger star frame.
     */
    private int fastStarCount = 8, midStarCount = 8, slowStarCount = 15;
    private int sparkTime = 300;
    /**
     * Shield duration in ms, counted from shieldTimer, which applyPickup sets.
     */
    private long shieldLength = 10000L;
    /**
     * Length in ms of the red flash that drawHud shows after a super bomb.
     */
    private long flashFlagTime = 300L;
    /**
     * Time in ms in which updateScroll moves scrollPosition from the top of the level to 0.
     */
    private int levelDuration = 180000;
    /**
     * elapsedTime at which the last super bomb was used. keyPressed allows another bomb only 2000
     * ms later.
     */
    private long flashStart = 0L;
    /**
     * Set once drawHud has applied the current bomb's damage, so the damage is dealt once per bomb
     * even though the flash lasts several frames.
     */
    private boolean flashDone = false;
    /**
     * Super bombs left. Pickups raise it to at most 3, and a death resets it to 1.
     */
    private int superBombs = 2;
    private long shieldTimer = 0L;
    /**
     * Loader for tables, maps and frames. It must be assigned before initialize, which reads
     * several of its fields and stores this canvas in its game field.
     */
    public SpriteRenderer resourceLoader;
    /**
     * drawHud repaints the bottom panel (score, lives, energy bar) only while this is set, then
     * clears it.
     */
    private boolean hudDirty = false;
    /**
     * updateEntities lets ordinary enemies run their fire logic only on frames where at least 1000
     * ms have passed since this time.
     */
    private long lastShootTick = 0L;
    private long frameDuration = 0L;
    private long frameStart = 0L;
    private long hudTime = 0L;
    /**
     * Shared 250 ms limit between player volleys, whether a volley is fired from the key handler
     * or from the automatic fire in updatePlayerInput.
     */
    private long lastFireTime = 0L;
    /**
     * Each star layer is an array of x, y pairs in 1/64 px. Coordinates lie in [0, worldWidth) and
     * [0, worldHeight), which is the 176x186 screen once shifted by 6.
     */
    private int[] fastStars;
    private int[] midStars;
    private int[] slowStars;
    /**
     * elapsedTime of the last star movement. drawBackground moves the stars only after more than
     * 20 ms have passed.
     */
    int lastBackgroundTime = 0;
    /**
     * When a pickup was taken. drawHud floats pickupText for 600 ms, starting at the ship's draw
     * position saved in pickupTextX and pickupTextY.
     */
    private long pickupTime = 0L;
    private int pickupTextX = 0, pickupTextY = 0;
    private String pickupText = "";
    /**
     * First victory line shown. keyPressed keeps it between 0 and the line count minus
     * creditsLines.
     */
    private int creditsScroll = 0;
    /**
     * Selected entry on the mission-failed screen: 0 restarts, 1 leaves to the high-score check
     * and the menu.
     */
    private int failedMenuIndex = 0;
    /**
     * Time of the last explosion in the death trail; updatePlayerInput adds one every 100 ms.
     */
    private long lastTrailTime = 0L;
    /**
     * Pixel position where the ship was destroyed; the death trail is scattered from here.
     */
    private int deathX = 0, deathY = 0;
    /**
     * elapsedTime of the last death. drawPlayer hides the ship for 1000 ms and blinks it until
     * 4000 ms, and updateFrame skips collisions for 4000 ms. Because this starts at 0, the first
     * 4000 ms of the clock are covered too.
     */
    private long lastDeathTime = 0L;
    /**
     * Clock time of a boss kill as an int ms value; 0 means no level-end sequence is running.
     */
    private int bossDeathTime = 0;
    /**
     * Set for the last 2 s of the level-end sequence. updatePlayerInput then forces upward
     * movement and skips the vertical bound.
     */
    private boolean flyingOut = false;
    private int bossDeathX = 0, bossDeathY = 0;
    /**
     * First story line shown on the briefing and debriefing screens.
     */
    private int storyScroll = 0;
    /**
     * Damage boxes from beams, stored as four ints each (x, y, width, height in pixels). paint
     * rebuilds them every play frame, and a box whose x is -1000 ends the list for
     * checkPlayerCollisions.
     */
    private int[] hitBoxes;
    private int maxHitBoxes = 90;
    /**
     * Number of boxes written this frame; drawBeam and drawBullets each write at index hitBoxCount
     * and then advance it.
     */
    private int hitBoxCount = 0;
    /**
     * elapsedTime when setupLevel ran. updateScroll measures level progress from it, and drawHud
     * shows the level banner for 4000 ms after it.
     */
    private long levelStartTime = 0L;
    /**
     * Scroll position at the last spawn check. Since scrolling moves downward, it sits above
     * scrollPosition, and the gap between them is the window of script positions to spawn.
     */
    private long lastScriptPosition = 0L;
    /**
     * Player weapon from 0 to 7, read by firePlayerWeapon. Weapon pickups raise it, and each hit
     * lowers it by one.
     */
    private int weaponLevel = 0;
    /**
     * Clock value of the last input step, so that movement scales with the ms since the previous
     * frame.
     */
    private long lastUpdateTime = 0L;
    private byte moveDirection = 0;
    /**
     * Ship center in 1/64 px.
     */
    private int playerX = 0, playerY = 0;
    /**
     * Top-left pixel of the ship frame, computed on each drawPlayer. Collisions and the pickup
     * label use it, so it lags the simulation by one painted frame.
     */
    private int playerDrawX = 0, playerDrawY = 0;
    /**
     * Map state shared with resourceLoader.loadMap and drawMap. Bosses draw from its tileset image
     * with frame rects[30], and clearImageCache drops the tileset.
     */
    private ScreenState screenState;
    /**
     * scrollPosition is the level scroll position. updateScroll lowers it from levelLength -
     * screenHeight to 0 over levelDuration ms, and spawnScriptedWaves spawns waves as it passes
     * their script positions.
     */
    private int scrollPosition = -1, levelLength = 1200;
    /**
     * Both fonts resolve to the same small monospace font.
     */
    public Font largeFont;
    public Font smallFont;
    /**
     * Wall-clock ms since startTime at the previous tick of run.
     */
    public static long lastTickTime;
    /**
     * While true, run stops adding wall time to elapsedTime.
     */
    private boolean pausedFlag = false;
    /**
     * Images by resource path, filled by loadImage. clearImageCache removes the large screen
     * images between levels.
     */
    public Hashtable imageCache;
    /**
     * Fixed seed, so the starfield and every random roll follow the same sequence on each run
     * given the same order of calls.
     */
    public Random random = new Random(100L);
    private int score = 0;
    /**
     * Spare ships. The mission fails once this goes below 0, so starting at 3 the fourth death
     * ends it.
     */
    private int lives = 3;
    /**
     * Ship energy, at most 50. When it drops below 0, updatePlayerInput takes a life and refills
     * it to 50.
     */
    private int playerEnergy = 50;
    /**
     * Slot counts and record sizes of the flat arrays. initialize sizes each array as slots times
     * stride.
     */
    private final int effectSlots = 13;
    private final int bulletSlots = 25;
    private final int enemySlots = 29;
    private final int effectStride = 8;
    /**
     * Effect slots of 8 ints: type, start time, x and y in pixels; the other ints are unused.
     */
    private int[] effects;
    private final int bulletStride = 15;
    /**
     * Bullet slots of 15 ints: type (0 = free), x and y velocity, start x and y, spawn time, last
     * update time, current x and y in 1/64 px, then a pixel box (9 to 12). Offsets 9 and 10 are
     * written by moveBullets and later overwritten by drawBullets.
     */
    private int[] playerBullets;
    private int[] enemyBullets;
    private final int enemyStride = 19;
    /**
     * Enemy slots of 19 ints (29 slots, 551 ints); see the offsets listed above.
     */
    private int[] entityData;
    /**
     * Options in menu order. buildMenuOptions puts the continue option first once a level has been
     * reached.
     */
    private byte[] menuOptions = new byte[]{menuNewGame, menuHighscore, menuHelp, menuAbout, menuExit};
    private int menuCursor = 0;
    /**
     * Pause menu selection: 0 resumes, 1 leaves the game.
     */
    int pauseMenuIndex = 0;
    /**
     * paint sets screenHeight to the full 186 for menus and to 171 while playing. drawHud switches
     * back to 186 only while drawing the bottom panel, which starts at y 171.
     */
    public static int screenHeightFull = 186;
    public static int screenHeightPlay = 171;
    public static int screenWidth = 176;
    public static int screenHeight = 186;
    /**
     * World size in 1/64 px: 176 * 64 = 11264 and 186 * 64 = 11904.
     */
    public static int worldWidth = 11264;
    public static int worldHeight = 11904;
    /**
     * Kept equal to screenHeight wherever screenHeight is changed.
     */
    public int activeHeight = screenHeight;
    public int activeWidth = screenWidth;
    private static final int FIXED_6 = 6;
    /**
     * Zero-based level. It selects the story text, debriefing text, map and script, and reaching
     * the last story entry leads to the victory screen.
     */
    int levelIndex = 0;
    /**
     * Sprite indices into gameSprites, stepped through over 600 ms by getEffectSprite.
     */
    private int[] explosionFrames = new int[]{50, 50, 51, 52, 53, 54, 55};
    /**
     * Stepped like explosionFrames: at 300 ms the index is 300 * 4 / 600 = 2, which shows frame
     * 61.
     */
    private int[] hitFrames = new int[]{60, 60, 61, 62, 62};
    /**
     * Enemy shot animation cycling every 300 ms: the first 150 ms show frame 11 and the next 150
     * ms frame 12.
     */
    private int[] enemyShotFrames = new int[]{11, 12, 11};
    /**
     * Wave tables taken from resourceLoader in initialize; the number in each field name is the
     * pattern id that spawnScriptedWaves maps to it.
     */
    int[] wavePattern1;
    int[] wavePattern2;
    int[] wavePattern3;
    int[] wavePattern4;
    int[] wavePattern5;
    int[] wavePattern6;
    int[] wavePattern7;
    int[] wavePattern8;
    int[] wavePattern9;
    int[] wavePattern10;
    int[] wavePattern11;
    int[] wavePattern12;
    int[] wavePattern13;
    int[] wavePattern14;
    int[] wavePattern15;
    int[] wavePattern16;
    int[] wavePattern17;
    int[] wavePattern18;
    int[] wavePattern19;
    int[] wavePattern20;
    int[] wavePattern40;
    int[] wavePattern41;
    int[] wavePattern42;
    int[] wavePattern21;
    int[] wavePattern22;
    int[] wavePattern23;
    int[] wavePattern43;
    int[] wavePattern44;
    int[] wavePattern24;
    int[] wavePattern25;
    int[] wavePattern26;
    int[] wavePattern27;
    int[] wavePattern28;
    int[] wavePattern29;
    int[] wavePattern30;
    int[] wavePattern31;
    int[] wavePattern32;
    int[] wavePattern33;
    /**
     * Per-level scripts taken from MissionTexts in initialize; setupLevel picks one into
     * levelScript.
     */
    int[] level1Script;
    int[] level2Script;
    int[] level3Script;
    int[] level4Script;
    int[] level5Script;
    int[] level6Script;
    int[] level7Script;
    int[] level8Script;
    int[] level9Script;
    int[] level10Script;
    /**
     * On-screen strings. initialize replaces most of them through loadRussianText, and
     * loadEnglishText replaces them again.
     */
    private String textEnergy = "+energy";
    private String textLife = "+1 life";
    private String textWeapon = "+weapon";
    private String textShield = "shield";
    private String textSuperBomb = "+super bomb";
    private String textResume = "Resume game";
    private String textExit = "Exit from game";
    private String textEnterName = "Enter you name:";
    private String textHighscore = "Highscore";
    private String textLevel = "Level:";
    private String textDanger = "DANGER!";
    private String textMissionFailed = "\u041c\u0438\u0441\u0441\u0438\u044f \u043f\u0440\u043e\u0432\u0430\u043b\u0435\u043d\u0430! \u0412\u0430\u0448 \u043a\u043e\u0440\u0430\u0431\u043b\u044c";
    private String textDestroyed = "        \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d!";
    private String textRestart = "      \u0420\u0435\u0441\u0442\u0430\u0440\u0442 \u043c\u0438\u0441\u0441\u0438\u0438";
    private String textExitMenu = "       \u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e";
    private String[] victoryLines = new String[]{"\u0423\u0440\u0430! \u041f\u043e\u0431\u0435\u0434\u0430. ", " ",
            "\u041a\u043e\u0441\u043c\u043e\u0441 \u043d\u0430\u0432\u0441\u0435\u0433\u0434\u0430 ",
            "\u0437\u0430\u043f\u043e\u043c\u043d\u0438\u0442 \u0432\u0435\u043b\u0438\u043a\u0443\u044e ",
            "\u043f\u043e\u0431\u0435\u0434\u0443, ",
            "\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u043d\u0443\u044e ",
            "\u0431\u0435\u0441\u0441\u0442\u0440\u0430\u0448\u043d\u044b\u043c ",
            "\u043a\u0430\u043f\u0438\u0442\u0430\u043d\u043e\u043c ",
            "\u043f\u043b\u0430\u043d\u0435\u0442\u0430\u0440\u043d\u044b\u0445 ",
            "\u0432\u043e\u0439\u0441\u043a! \u041f\u0440\u0438\u0448\u0435\u043b\u044c\u0446\u044b ",
            "\u043f\u043e\u043a\u0438\u043d\u0443\u043b\u0438 ",
            "\u0413\u0430\u043b\u0430\u043a\u0442\u0438\u043a\u0443, \u0438 ",
            "\u0432\u043e\u0446\u0430\u0440\u0438\u043b\u0441\u044f \u043c\u0438\u0440. ",
            "\u041d\u043e \u0441\u043e\u043b\u0434\u0430\u0442\u0430\u043c ", "Planet Force ",
            "\u0432\u0441\u0435\u0433\u0434\u0430 \u043d\u0430\u0439\u0434\u0435\u0442\u0441\u044f ",
            "\u0440\u0430\u0431\u043e\u0442\u0430... "};
    /**
     * Prompt drawn under the victory text and in the box on the story screens.
     */
    private String pressContinueText = "       to continue press  '5'";
    private String textSpacer = "   ";
    private String[] aboutLines = new String[]{"         \u041e\u0431 \u0438\u0433\u0440\u0435:", "Planet Force v1.0",
            "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a:", "   Starline Studio",
            "\u0418\u0437\u0434\u0430\u0442\u0435\u043b\u044c:", "               ",
            "\u0414\u0438\u0441\u0442\u0440\u0438\u0431\u0443\u0442\u043e\u0440:", "      ", "      "};
    private String[] helpLines = new String[]{"        \u041f\u043e\u043c\u043e\u0449\u044c:",
            "6,4-\u0412\u043f\u0440\u0430\u0432\u043e, \u0432\u043b\u0435\u0432\u043e.",
            "2,8-\u0412\u0432\u0435\u0440\u0445, \u0432\u043d\u0438\u0437.",
            "7 - \u0418\u0433\u0440\u043e\u0432\u043e\u0435 \u043c\u0435\u043d\u044e.",
            "9 - \u0421\u0443\u043f\u0435\u0440 \u043e\u0440\u0443\u0436\u0438\u0435."};
    /**
     * One String array per level. storyTexts.length also decides which level counts as the last.
     */
    private static String[][] storyTexts;
    private static String[][] debriefingTexts;
    /**
     * A script entry has 2 ints (position, pattern id); a wave row has 8 ints.
     */
    int scriptStride = 2;
    int waveRowWidth = 8;
    /**
     * Script of the current level, set by setupLevel and read by spawnScriptedWaves.
     */
    int[] levelScript;
    public Hashtable frameTables;

    /**
     * Added to the name TextBox; commandAction acts only on this command.
     */
    private static final Command enterCommand = new Command("Enter", Command.OK, 0);

    /**
     * Requests full-screen mode. The canvas size itself is never read here, since every layout
     * uses the fixed screenWidth and screenHeight.
     */
    public GameCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Builds all runtime state. It switches the strings to one language, links the tables from
     * MissionTexts and resourceLoader, clears every slot array, loads graphics, enters the menu,
     * sets up the layout for screenMode and seeds the starfield. setupLowResScreen runs last
     * because it rescales the wave tables assigned just before it.
     */
    public void initialize() {
        loadRussianText();
        storyTexts = MissionTexts.missionTexts;
        debriefingTexts = MissionTexts.resultTexts;
        level1Script = MissionTexts.level1Table;
        level2Script = MissionTexts.level2Table;
        level3Script = MissionTexts.level3Table;
        level4Script = MissionTexts.level4Table;
        level5Script = MissionTexts.level5Table;
        level6Script = MissionTexts.level6Table;
        level7Script = MissionTexts.level7Table;
        level8Script = MissionTexts.level8Table;
        level9Script = MissionTexts.level9Table;
        level10Script = MissionTexts.level10Table;
        sinTable = resourceLoader.sineTable;
        resourceLoader.game = this;
        screenState = new ScreenState();
        instance = this;

        imageCache = new Hashtable();
        frameTables = new Hashtable();
        largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Type 0 marks a free bullet; 375 ints hold 25 slots of 15.
        playerBullets = new int[375];
        for (int slot = 0; slot != bulletSlots; slot++) {
            playerBullets[slot * bulletStride] = 0;
        }
        enemyBullets = new int[375];
        for (int slot = 0; slot != bulletSlots; slot++) {
            enemyBullets[slot * bulletStride] = 0;
        }
        // 551 ints hold 29 enemy slots of 19, each set to TYPE_EMPTY.
        entityData = new int[551];
        for (int slot = 0; slot != enemySlots; slot++) {
            entityData[slot * enemyStride] = TYPE_EMPTY;
        }
        // 104 ints hold 13 effect slots of 8.
        effects = new int[104];
        for (int slot = 0; slot != effectSlots; slot++) {
            effects[slot * effectStride] = EFFECT_NONE;
        }
        // Four ints per box for up to maxHitBoxes boxes.
        hitBoxes = new int[maxHitBoxes * 4];
        loadGraphics();

        // gameState still holds its default 0 here, so setState switches straight to the menu
        // without the transition frame; it also builds the menu options.
        setState(STATE_MENU);

        // Modes 40 and 610 shrink the layout to 128x128 before any screen is drawn.
        if (screenMode == 40 || screenMode == 610) {
            setupSmallScreen();
        }

        // Only modes 60 and 55 load the sprite rectangles here; mode 610 loads them below after
        // creating its offscreen image.
        if (screenMode == 60 || screenMode == 55) {
            textSprites = new Rect[textSpriteCount];
            gameSprites = new Rect[gameSpriteCount];
            resourceLoader.fillFrameTable("/text.png", textSprites);
            resourceLoader.fillFrameTable("/ingame.png", gameSprites);
        }

        // Mode 610 renders into a 128x128 image that paint copies to the display.
        if (screenMode == 610) {
            offscreenImage = Image.createImage(128, 128);
            offscreenGraphics = offscreenImage.getGraphics();
            textSprites = new Rect[textSpriteCount];
            gameSprites = new Rect[gameSpriteCount];
            resourceLoader.fillFrameTable("/text.png", textSprites);
            resourceLoader.fillFrameTable("/ingame.png", gameSprites);
        }

        // Each layer stores x and y per star, so arrays are twice the star count.
        fastStars = new int[fastStarCount * 2];
        midStars = new int[midStarCount * 2];
        slowStars = new int[slowStarCount * 2];

        // Stars are spread uniformly over the world rectangle using the seeded random.
        for (int star = 0; star != fastStarCount; star++) {
            fastStars[star * 2] = Math.abs(random.nextInt()) % worldWidth;
            fastStars[star * 2 + 1] = Math.abs(random.nextInt()) % worldHeight;
        }
        for (int star = 0; star != midStarCount; star++) {
            midStars[star * 2] = Math.abs(random.nextInt()) % worldWidth;
            midStars[star * 2 + 1] = Math.abs(random.nextInt()) % worldHeight;
        }
        for (int star = 0; star != slowStarCount; star++) {
            slowStars[star * 2] = Math.abs(random.nextInt()) % worldWidth;
            slowStars[star * 2 + 1] = Math.abs(random.nextInt()) % worldHeight;
        }

        // These arrays are the same objects as the resourceLoader fields, so any later scaling
        // changes both.
        wavePattern1 = resourceLoader.flameFrames;
        wavePattern2 = resourceLoader.turretFrames;
        wavePattern3 = resourceLoader.asteroidFrames;
        wavePattern4 = resourceLoader.shipShadowFrames;
        wavePattern5 = resourceLoader.pilotFrames;
        wavePattern6 = resourceLoader.crateFrames;
        wavePattern7 = resourceLoader.dotFrames;
        wavePattern8 = resourceLoader.laserFrames;
        wavePattern9 = resourceLoader.sparkFrames;
        wavePattern10 = resourceLoader.formationFrames;
        wavePattern11 = resourceLoader.convoyFrames;
        wavePattern12 = resourceLoader.flankFrames;
        wavePattern13 = resourceLoader.escortFrames;
        wavePattern14 = resourceLoader.cargoFrames;
        wavePattern15 = resourceLoader.pincerFrames;
        wavePattern16 = resourceLoader.squadFrames;
        wavePattern17 = resourceLoader.pairFrames;
        wavePattern18 = resourceLoader.trioFrames;
        wavePattern19 = resourceLoader.sweepFrames;
        wavePattern20 = resourceLoader.columnFrames;
        wavePattern40 = resourceLoader.enemyFrames;
        wavePattern41 = resourceLoader.shipLayout;
        wavePattern42 = resourceLoader.shipFrames;
        wavePattern21 = resourceLoader.sprite25Frames;
        wavePattern22 = resourceLoader.sprite24Frames;
        wavePattern23 = resourceLoader.sprite26Frames;
        wavePattern43 = resourceLoader.sprite40Frames;
        wavePattern44 = resourceLoader.sprite41Frames;
        wavePattern24 = resourceLoader.sprite30Frames;
        wavePattern25 = resourceLoader.sprite31Frames;
        wavePattern26 = resourceLoader.sprite32Frames;
        wavePattern27 = resourceLoader.sprite33Frames;
        wavePattern28 = resourceLoader.sprite34Frames;
        wavePattern29 = resourceLoader.sprite35Frames;
        wavePattern30 = resourceLoader.sprite36Frames;
        wavePattern31 = resourceLoader.sprite37Frames;
        wavePattern32 = resourceLoader.sprite38Frames;
        wavePattern33 = resourceLoader.sprite39Frames;

        // Must follow the wave table assignments above, because setupLowResScreen scales those
        // arrays in place.
        if (screenMode == 55) {
            setupLowResScreen();
        }
    }

    /**
     * Game thread loop. Each pass runs one simulation step, adds the wall time since the last tick
     * to elapsedTime unless paused, then asks for a repaint and blocks in wait() until paint,
     * synchronized on this same object, calls notify(). So one step is taken per painted frame.
     * The first updateFrame before the loop runs with the clock still at 0.
     */
    public void run() {
        updateFrame();
        while (running) {
            updateFrame();
            // Nothing is added while the wall clock has not moved. For example, with lastTickTime
            // 1000 and 1033 ms since startTime, 33 ms are added.
            if (lastTickTime != System.currentTimeMillis() - startTime) {
                if (!pausedFlag) {
                    long delta = System.currentTimeMillis() - startTime - lastTickTime;
                    elapsedTime += delta;
                }
                // lastTickTime advances even while paused, so the paused interval is never added
                // later.
                lastTickTime = System.currentTimeMillis() - startTime;
            }
            // Among the methods shown, only paint calls notify(), so the loop waits here until the
            // next frame has been drawn.
            synchronized (this) {
                repaint();
                try {
                    wait();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Advances one play step when gameState is STATE_GAME; in other states it only records its
     * timing. Waves are spawned from the previous frame's scroll position before updateScroll
     * moves it. Then input and movement run, and hits are tested on the new positions. The
     * level-end sequence may block this thread for the transition and loading screens.
     */
    public void updateFrame() {
        frameDuration = System.currentTimeMillis();
        frameStart = frameDuration;
        if (gameState == STATE_GAME) {
            // spawnScriptedWaves compares scrollPosition with lastScriptPosition, so it must see
            // the value from before this frame's updateScroll.
            spawnScriptedWaves();
            updateScroll();
            updatePlayerInput();
            moveBullets(playerBullets);
            moveBullets(enemyBullets);
            updateEntities();
            // frameStart and hudTime become the durations of the player-bullet and the ship
            // collision checks.
            frameStart = System.currentTimeMillis();
            checkBulletHits();
            frameStart = System.currentTimeMillis() - frameStart;
            hudTime = System.currentTimeMillis();
            // Skipped for 4000 ms after a death, which matches the blinking period in drawPlayer.
            if (elapsedTime - lastDeathTime > 4000L) {
                checkPlayerCollisions();
            }
            hudTime = System.currentTimeMillis() - hudTime;
            // bossDeathTime is non-zero only after a boss has died (set in dropPowerup). For 4 s
            // explosions are scattered around the boss position. After 4 s flyingOut flies the ship
            // upward, and after 6 s the level ends.
            if (bossDeathTime != 0) {
                if ((int) elapsedTime - bossDeathTime < 4000) {
                    // random.nextInt() % 14 lies in -13..13, so each explosion lands within 13 px
                    // of the boss position in either direction.
                    addEffect(EFFECT_EXPLOSION, bossDeathX + random.nextInt() % 14, bossDeathY + random.nextInt() % 14);
                }
                if ((int) elapsedTime - bossDeathTime > 4000) {
                    flyingOut = true;
                }
                if ((int) elapsedTime - bossDeathTime > 6000) {
                    moveDirection = moveNone;
                    flyingOut = false;
                    bossDeathTime = 0;
                    // Both screens sleep on this thread (about 600 ms and 2000 ms). The next tick
                    // of run then adds that wall time to elapsedTime in one step.
                    showTransition();
                    showLoadingScreen();
                    // The last story entry leads to the victory screen; every earlier level leads
                    // to the debriefing text for levelIndex.
                    if (levelIndex == storyTexts.length - 1) {
                        setState(STATE_VICTORY);
                    } else {
                        setState(debriefingState);
                    }
                }
            }
        }
        frameDuration = System.currentTimeMillis() - frameDuration;
    }

    /**
     * Example with levelLength 1200 and a play height of 171: scrollPosition starts at 1029.
     * After 90000 ms it is 1029 - 1029 * 90000 / 180000 = 515. From 180000 ms on it stays at 0.
     */
    private void updateScroll() {
        // Milliseconds into the level, capped at levelDuration so the interpolation below never
        // goes past 0.
        scrollPosition = (int) (elapsedTime - levelStartTime);
        if (scrollPosition > levelDuration) {
            scrollPosition = levelDuration;
        }
        scrollPosition = levelLength - screenHeight - (levelLength - screenHeight) * scrollPosition / levelDuration;
    }

    /**
     * Called with true by the pause key and with false when leaving the pause menu or the failed
     * screen.
     */
    public void setPaused(boolean paused) {
        pausedFlag = paused;
    }

    /**
     * Draws the screen for gameState on the event thread and finally wakes the game thread. The
     * checks are separate ifs taken in order, so when a drawing method calls setState (the title
     * menu, about, high-score and help screens do), a later block may draw the new state in the
     * same call.
     */
    public synchronized void paint(Graphics graphics) {
        // The full height is restored on every paint; only the play branch below lowers it to the
        // play height.
        screenHeight = screenHeightFull;
        activeHeight = screenHeight;
        Graphics target;
        // Mode 610 draws everything into the offscreen image first.
        if (screenMode == 610) {
            target = offscreenGraphics;
        } else {
            target = graphics;
        }
        target.setClip(0, 0, screenWidth, screenHeight);
        if (gameState == STATE_FAILED) {
            drawMissionFailed(target);
        }
        if (gameState == STATE_BRIEFING || gameState == debriefingState) {
            drawStoryText(target);
        }
        if (gameState == STATE_NAG) {
            target.drawImage(loadImage("/nag.png"), 0, 0, 0);
        }
        if (gameState == STATE_VICTORY) {
            drawVictory(target);
        }
        if (gameState == blankState) {
            target.setClip(0, 0, screenWidth, screenHeight);
            target.setColor(0, 0, 0);
            target.fillRect(0, 0, screenWidth, screenHeight);
        }
        if (gameState == STATE_PAUSE) {
            drawPauseMenu(target);
        }
        if (gameState == STATE_MENU || gameState == STATE_MENU_TRANSITION) {
            drawTitleMenu(target);
        }
        if (gameState == STATE_GAME) {
            screenHeight = screenHeightPlay;
            activeHeight = screenHeight;
            // Each box's x becomes -1000, the end marker. drawBeam and the beam bullets then
            // refill the list from index 0 while this frame is drawn.
            for (int box = 0; box != maxHitBoxes; box++) {
                hitBoxes[box * 4] = -1000;
            }
            hitBoxCount = 0;
            // Order sets layering: map, bullets, ship, enemies, effects, then the HUD on top.
            drawScene(target);
            drawBullets(target, playerBullets);
            drawBullets(target, enemyBullets);
            drawPlayer(target);
            drawEntities(target);
            drawEffects(target);
            drawHud(target);
        }
        if (gameState == STATE_LOADING) {
            drawLogo(target);
        }
        if (gameState == STATE_ABOUT || gameState == STATE_ABOUT_CLOSING) {
            drawAboutScreen(target);
        }
        if (gameState == STATE_HIGHSCORE || gameState == STATE_HIGHSCORE_CLOSING) {
            drawHighscores(target);
        }
        if (gameState == STATE_HELP || gameState == STATE_HELP_CLOSING) {
            drawHelpText(target);
        }
        // The offscreen frame is copied at (0, 0) with no scaling.
        if (screenMode == 610) {
            graphics.drawImage(offscreenImage, 0, 0, 0);
        }
        // Releases the game thread blocked in run's wait().
        notify();
    }

    /**
     * Main game thread starter
     */
    synchronized void startThread() {
        running = true;
        gameThread = new Thread(this);
        // The clock restarts at 0 with lastTickTime 0, so elapsedTime counts from this call.
        startTime = System.currentTimeMillis();
        elapsedTime = 0L;
        lastTickTime = 0L;
        // The thread starts only after the reset, so its first tick reads the new start time.
        gameThread.start();
    }

    /**
     * Returns the image cached under a resource path, loading it and putting it into imageCache on
     * first use. The large screen images are removed again by clearImageCache.
     */
    public Image loadImage(String name) {
        Image image = (Image) imageCache.get(name);
        if (image == null) {
            try {
                image = Image.createImage(name);
            } catch (IOException e) {
                System.err.println("GetImageFromMgr( name:" + name + ") " + e.toString());
            }
            imageCache.put(name, image);
            return image;
        }
        return image;
    }

    /**
     * Loading graphics
     */
    private void loadGraphics() {
        resourceLoader.loadFrameTable("/gfx.obj");
        try {
            // spriteSheet is loaded directly rather than through loadImage, so clearImageCache
            // never drops it.
            spriteSheet = Image.createImage("/ingame.png");
        } catch (IOException e) {
        }
    }

    private void renderPlaceholder(Graphics graphics) {
    }

    /**
     * Handles one key press according to gameState. Confirm means key code 10 or 9, the FIRE game
     * action or the 5 key. Several screens ignore keys until some game time after setState, so a
     * key pressed for the previous screen does not skip them: 500 ms on the briefing, 1000 ms on
     * debriefing and failed, 1500 ms on victory and 6000 ms on the nag screen.
     */
    protected void keyPressed(int keyCode) {
        int sinceStateChange = (int) Math.abs(elapsedTime - stateChangeTime);
        int action = 0;

        // getGameAction throws IllegalArgumentException for a key code that is not valid, in which
        // case action stays 0 and only the raw key code is compared below.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            System.err.println(e.toString());
        }
        // Direction keys set the one held movement direction; keyReleased clears it.
        if (gameState == STATE_GAME) {
            switch (action) {
                case UP:
                    moveDirection = moveUp;
                    break;
                case LEFT:
                    moveDirection = moveLeft;
                    break;
                case RIGHT:
                    moveDirection = moveRight;
                    break;
                case DOWN:
                    moveDirection = moveDown;
                    break;
                default:
                    break;
            }
            // Shots are also fired on every frame from updatePlayerInput, and both paths share the
            // 250 ms limit in firePlayerWeapon.
            if (action == FIRE) {
                firePlayerWeapon();
                return;
            }
            // The 9 key fires a super bomb when one is left and at least 2000 ms have passed since
            // the last. Restarting flashStart makes drawHud flash red and, through flashDone,
            // apply the damage once.
            if (keyCode == KEY_NUM9) {
                if (elapsedTime - flashStart > 2000L && superBombs != 0) {
                    superBombs--;
                    flashStart = elapsedTime;
                    flashDone = false;
                }
                return;
            }
            if (keyCode == KEY_NUM7) {
                // Pausing writes gameState directly rather than through setState, so
                // stateChangeTime and the menu are untouched. The pause flag freezes the game
                // clock.
                gameState = STATE_PAUSE;
                setPaused(true);
                return;
            }
        }
        if (gameState == STATE_ABOUT && (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5)) {
            setState(STATE_ABOUT_CLOSING);
            return;
        }
        // Confirm starts the level. Old images are freed, the map is loaded behind a 2 s loading
        // screen, the slots are reset, and play begins.
        if (gameState == STATE_BRIEFING && sinceStateChange > 500) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                clearImageCache();
                loadLevelMap();
                setupLevel();
                storyScroll = 0;
                setState(STATE_GAME);
                return;
            }
            if (action == UP) {
                storyScroll--;
            }
            if (action == DOWN) {
                storyScroll++;
            }
            String[][] texts = storyTexts;
            if (gameState == debriefingState) {
                texts = debriefingTexts;
            }
            // storyScroll is kept between 0 and the line count minus storyLines; for example, 14
            // lines with storyLines 11 allow 0 to 3.
            int length = texts[levelIndex].length;
            storyScroll = resourceLoader.clamp(storyScroll, 0, length - storyLines);
        }
        if (gameState == STATE_VICTORY && sinceStateChange > 1500) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                // checkHighscore may open the name entry box, and in all cases it returns to the
                // menu.
                checkHighscore();
                return;
            }
            int length = victoryLines.length;
            // Scrolling only applies when there are more lines than creditsLines.
            if (length > creditsLines) {
                if (action == UP) {
                    creditsScroll--;
                }
                if (action == DOWN) {
                    creditsScroll++;
                }
            }
            creditsScroll = resourceLoader.clamp(creditsScroll, 0, length - creditsLines);
        }
        if (gameState == STATE_NAG && sinceStateChange > 6000
                && (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5)) {
            setState(STATE_MENU);
        }
        // Confirm on entry 0 resumes play directly. Entry 1 abandons the game: it resets the
        // selection for the next pause, un-pauses the clock, frees images and goes through the
        // high-score check.
        if (gameState == STATE_PAUSE) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                if (pauseMenuIndex == 0) {
                    gameState = STATE_GAME;
                    setPaused(false);
                    return;
                }
                pauseMenuIndex = 0;
                setPaused(false);
                clearImageCache();
                checkHighscore();
                return;
            }
            switch (action) {
                case UP:
                    pauseMenuIndex--;
                    break;
                case DOWN:
                    pauseMenuIndex++;
                    break;
                default:
                    break;
            }
            // Keeps the pause selection at one of its two entries.
            pauseMenuIndex = resourceLoader.clamp(pauseMenuIndex, 0, 1);
        }
        // Confirm advances to the next level. Energy is refilled, levelIndex is incremented, and
        // the briefing opens after a 2 s loading screen run inside this key handler.
        if (gameState == debriefingState && sinceStateChange > 1000) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                playerEnergy = 50;
                hudDirty = true;
                levelIndex++;
                clearImageCache();
                showLoadingScreen();
                setState(STATE_BRIEFING);
                storyScroll = 0;
                return;
            }
            if (action == UP) {
                storyScroll--;
            }
            if (action == DOWN) {
                storyScroll++;
            }
            String[][] texts = storyTexts;
            if (gameState == debriefingState) {
                texts = debriefingTexts;
            }
            int length = texts[levelIndex].length;
            storyScroll = resourceLoader.clamp(storyScroll, 0, length - storyLines);
        }
        // Confirm on entry 0 restarts the same levelIndex with score, lives, energy and bombs back
        // at their starting values. Entry 1 goes through the high-score check to the menu.
        if (gameState == STATE_FAILED && sinceStateChange > 1000) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                if (failedMenuIndex == 0) {
                    score = 0;
                    lives = 3;
                    playerEnergy = 50;
                    superBombs = 2;
                    hudDirty = true;
                    clearImageCache();
                    loadLevelMap();
                    setupLevel();
                    setState(STATE_GAME);
                    return;
                }
                failedMenuIndex = 0;
                setPaused(false);
                checkHighscore();
                return;
            }
            switch (action) {
                case UP:
                    failedMenuIndex--;
                    break;
                case DOWN:
                    failedMenuIndex++;
                    break;
                default:
                    break;
            }
            failedMenuIndex = resourceLoader.clamp(failedMenuIndex, 0, 1);
        }
        if (gameState == STATE_HIGHSCORE && (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5)) {
            setState(STATE_HIGHSCORE_CLOSING);
            return;
        }
        if (gameState == STATE_HELP) {
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                setState(STATE_HELP_CLOSING);
                return;
            }
            if (action == UP) {
                textScroll--;
            }
            if (action == DOWN) {
                textScroll++;
            }
            // With 5 help lines and 10 visible, the upper bound 5 - 10 + 1 is negative.
            textScroll = resourceLoader.clamp(textScroll, 0, helpLines.length - visibleLines + 1);
        }
        if (gameState == STATE_MENU) {
            switch (action) {
                // LEFT and RIGHT cycle through the options and wrap around: LEFT on the first
                // option selects the last.
                case LEFT:
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = menuOptions.length - 1;
                    }
                    break;
                case RIGHT:
                    menuCursor++;
                    if (menuCursor >= menuOptions.length) {
                        menuCursor = 0;
                    }
                    break;
                default:
                    break;
            }
            if (keyCode == 10 || keyCode == 9 || action == FIRE || keyCode == KEY_NUM5) {
                byte option = menuOptions[menuCursor];
                // A new game starts at level 0 with the basic weapon. superBombs is not reset
                // here.
                if (option == menuNewGame) {
                    score = 0;
                    lives = 3;
                    playerEnergy = 50;
                    hudDirty = true;
                    levelIndex = 0;
                    weaponLevel = 0;
                    setState(STATE_BRIEFING);
                    return;
                }
                // Continue starts at the saved level, which setupLevel records, with weapon level
                // 1 and a single bomb.
                if (option == menuContinue) {
                    score = 0;
                    lives = 3;
                    playerEnergy = 50;
                    superBombs = 1;
                    hudDirty = true;
                    levelIndex = SettingsStore.loadLevelReached();
                    weaponLevel = 1;
                    setState(STATE_BRIEFING);
                    return;
                }
                if (option == menuAbout) {
                    setState(STATE_ABOUT);
                    return;
                }
                if (option == menuHelp) {
                    setState(STATE_HELP);
                    return;
                }
                if (option == menuHighscore) {
                    setState(STATE_HIGHSCORE);
                    return;
                }
                // Tells the application to clean up through destroyApp, then tells the platform it
                // has ended; a MIDletStateChangeException is ignored.
                if (option == menuExit) {
                    try {
                        LorlaRio.getInstance().destroyApp(false);
                        LorlaRio.getInstance().notifyDestroyed();
                    } catch (MIDletStateChangeException e) {
                    }
                }
            }
        }
    }

    /**
     * Stops the ship when a direction key, or the 1, 3, 7 or 9 key, is released; other keys leave
     * the movement running.
     */
    protected void keyReleased(int keyCode) {
        int action = 0;

        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            System.err.println(e.toString());
        }
        if (action == UP || action == DOWN || action == LEFT || action == RIGHT || keyCode == KEY_NUM1
                || keyCode == KEY_NUM7 || keyCode == KEY_NUM3 || keyCode == KEY_NUM9) {
            moveDirection = moveNone;
        }
    }

    /**
     * Draws each string in red with smallFont, lineStep pixels below the previous one.
     */
    private void drawLines(Graphics graphics, String[] lines, int x, int y, int lineStep) {
        graphics.setColor(255, 0, 0);
        graphics.setFont(smallFont);
        for (int line = 0; line != lines.length; line++) {
            graphics.drawString(lines[line], x, y + lineStep * line, 0);
        }
    }

    /**
     * Maps an ASCII digit byte ('0' is 48) to frames 70 to 79, draws it at (x, y) through a clip
     * of the frame's size, and returns the frame width so a caller can advance.
     */
    private int drawDigitChar(Graphics graphics, byte digit, int x, int y) {
        Rect frame = new Rect();
        switch (digit) {
            case 48:
                frame = gameSprites[70];
                break;
            case 49:
                frame = gameSprites[71];
                break;
            case 50:
                frame = gameSprites[72];
                break;
            case 51:
                frame = gameSprites[73];
                break;
            case 52:
                frame = gameSprites[74];
                break;
            case 53:
                frame = gameSprites[75];
                break;
            case 54:
                frame = gameSprites[76];
                break;
            case 55:
                frame = gameSprites[77];
                break;
            case 56:
                frame = gameSprites[78];
                break;
            case 57:
                frame = gameSprites[79];
                break;
            default:
                break;
        }
        graphics.setClip(x, y, frame.width, frame.height);
        graphics.drawImage(spriteSheet, x - frame.x, y - frame.y, 20);
        return frame.width;
    }

    /**
     * Draws value left to right with the digit frames, adding one pixel of gap after each frame.
     * When the number has fewer than minDigits digits, zero frames pad the front; for example, 42
     * with minDigits 5 draws three zeros, then 4 and 2.
     */
    private void drawNumber(Graphics graphics, int value, int x, int y, int minDigits) {
        int drawX = x;
        // Integer.toString produces ASCII digits, so each byte matches a case below.
        byte[] digits = Integer.toString(value).getBytes();
        int padding = minDigits - digits.length;
        Rect frame = new Rect();
        if (padding > 0) {
            frame = gameSprites[70];
            for (int pad = 0; pad != padding; pad++) {
                graphics.setClip(drawX, y, frame.width, frame.height);
                graphics.drawImage(spriteSheet, drawX - frame.x, y - frame.y, 20);
                drawX += frame.width + 1;
            }
        }
        for (int index = 0; index != digits.length; index++) {
            switch (digits[index]) {
                case 48:
                    frame = gameSprites[70];
                    break;
                case 49:
                    frame = gameSprites[71];
                    break;
                case 50:
                    frame = gameSprites[72];
                    break;
                case 51:
                    frame = gameSprites[73];
                    break;
                case 52:
                    frame = gameSprites[74];
                    break;
                case 53:
                    frame = gameSprites[75];
                    break;
                case 54:
                    frame = gameSprites[76];
                    break;
                case 55:
                    frame = gameSprites[77];
                    break;
                case 56:
                    frame = gameSprites[78];
                    break;
                case 57:
                    frame = gameSprites[79];
                    break;
                default:
                    break;
            }
            graphics.setClip(drawX, y, frame.width, frame.height);
            graphics.drawImage(spriteSheet, drawX - frame.x, y - frame.y, 20);
            drawX += frame.width + 1;
        }
    }

    /**
     * Shows up to creditsLines victory lines from creditsScroll over the moving starfield,
     * followed by the continue prompt in a pulsing color inside a box.
     */
    void drawVictory(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(graphics);
        // The phase moves one step per 10 ms and wraps at 180, so the prompt pulse repeats every
        // 1800 ms.
        int phase = (int) (elapsedTime - stateChangeTime) / 10 % 180;
        int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
        int green = 15 * sinTable[phase * 2 + 1] >> 12;
        graphics.setColor(154, 187, 255);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int y = creditsY;
        int first = 0;
        int last = creditsLines;
        // When scrolled, last can pass the line count; the check below caps it.
        if (creditsScroll != 0) {
            first = creditsScroll;
            last = creditsScroll + creditsLines;
        }
        if (last > victoryLines.length) {
            last = victoryLines.length;
        }
        for (int line = first; line != last; line++) {
            graphics.drawString(victoryLines[line], textInset, y, 0);
            y += lineHeightText;
        }
        graphics.setColor(pulse + 24, 240 + green, pulse + 24);
        graphics.drawString(pressContinueText, textInset - 2, y, 0);
        graphics.setColor(154, 187, 255);
        graphics.drawRect(textInset - 1, y - 1, screenWidth - 2, lineHeightText + 1);
    }

    /**
     * The highlighted entry follows failedMenuIndex: 0 is restart, 1 is exit.
     */
    void drawMissionFailed(Graphics graphics) {
        graphics.setFont(smallFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(graphics);
        int phase = (int) (elapsedTime - stateChangeTime) / 10 % 180;
        int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
        int green = 15 * sinTable[phase * 2 + 1] >> 12;
        graphics.setColor(154, 187, 255);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int y = dangerY;
        graphics.drawString(textMissionFailed, textInset, y, 0);
        y += lineHeightText;
        graphics.drawString(textDestroyed, textInset, y, 0);
        y += lineHeightText * 2;
        if (failedMenuIndex == 0) {
            graphics.setColor(pulse + 24, 240 + green, pulse + 24);
            graphics.drawString(textRestart, textInset, y, 0);
            y += lineHeightText;
            graphics.setColor(154, 187, 255);
            graphics.drawString(textExitMenu, textInset, y, 0);
        } else {
            graphics.drawString(textRestart, textInset, y, 0);
            y += lineHeightText;
            graphics.setColor(pulse + 24, 240 + green, pulse + 24);
            graphics.drawString(textExitMenu, textInset, y, 0);
        }
        graphics.setColor(154, 187, 255);
        // The box follows the selected entry: with dangerY 60 and lineHeightText 17 it is drawn at
        // y 110 for restart and at y 127 for exit, one pixel above each text line.
        int boxY = lineHeightText * 3 - 1 + dangerY + failedMenuIndex * lineHeightText;
        graphics.drawRect(textInset - 1, boxY, screenWidth - 2, lineHeightText + 1);
    }

    /**
     * Shows the black blankState for about 600 ms. It paints twice, with serviceRepaints making
     * each paint finish before a 300 ms sleep, and then restores the previous state. The calling
     * thread is blocked the whole time.
     */
    void showTransition() {
        byte previousState = gameState;
        gameState = blankState;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
        }
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
        }
        gameState = previousState;
    }

    /**
     * Adds the continue option at the front when a level has been saved, and keeps the cursor
     * within the new list length.
     */
    void buildMenuOptions() {
        if (SettingsStore.loadLevelReached() != 0) {
            menuOptions = new byte[]{menuContinue, menuNewGame, menuHighscore, menuHelp, menuAbout, menuExit};
        } else {
            menuOptions = new byte[]{menuNewGame, menuHighscore, menuHelp, menuAbout, menuExit};
        }
        // The cursor keeps its index, so after the list changes it may point at a different
        // option.
        menuCursor = resourceLoader.clamp(menuCursor, 0, menuOptions.length - 1);
    }

    /**
     * Changes the screen. It records stateChangeTime, marks the HUD for a redraw when play starts,
     * and rebuilds the menu options when the menu opens. A pending target set here is applied by
     * drawTitleMenu on the next paint, by a second setState call made from the transition state.
     */
    void setState(byte state) {
        stateChangeTime = elapsedTime;
        if (state == STATE_GAME) {
            hudDirty = true;
        }
        if (state == STATE_MENU) {
            buildMenuOptions();
        }
        if (gameState == STATE_MENU) {
            // Leaving the menu goes through one transition frame unless starting the game or loading
            if (state != STATE_LOADING && state != STATE_GAME) {
                pendingState = state;
                gameState = STATE_MENU_TRANSITION;
            } else {
                pendingState = STATE_NONE;
                gameState = state;
            }
        } else {
            pendingState = STATE_NONE;
            gameState = state;
        }
    }

    /**
     * Draws the cover image and the label of the selected option, centered inside the
     * menuItemWidth slot. For a 45 px label: 60 + ((75 - 45) >> 1) = 75.
     */
    void drawTitleMenu(Graphics graphics) {
        if (gameState == STATE_MENU) {
            graphics.drawImage(loadImage("/cover.png"), 0, 0, 0);
            byte option = menuOptions[menuCursor];
            Image textImage = loadImage("/text.png");
            Rect frame = textSprites[option];
            int x = menuItemX + (menuItemWidth - frame.width >> 1);
            int y = menuItemY + menuItemOffsetY;
            graphics.setClip(x, y, frame.width, frame.height);
            graphics.drawImage(textImage, x - frame.x, y - frame.y, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (gameState == STATE_MENU_TRANSITION) {
            // Applies the state chosen in the menu. The following checks in paint may then draw
            // that state in the same call.
            setState(pendingState);
        }
    }

    /**
     * Drops the large screen images and the map tileset, then asks for garbage collection so the
     * next level's images have room.
     */
    private void clearImageCache() {
        if (imageCache.containsKey("/cover.png")) {
            imageCache.remove("/cover.png");
        }
        if (imageCache.containsKey("/objects.png")) {
            imageCache.remove("/objects.png");
        }
        if (imageCache.containsKey("/licence.png")) {
            imageCache.remove("/licence.png");
        }
        if (imageCache.containsKey("/tr_all.png")) {
            imageCache.remove("/tr_all.png");
        }
        screenState.tileset = null;
        Runtime.getRuntime().gc();
    }

    private void onLevelReset() {
    }

    /**
     * Shows the loading logo for about 2 s of sleeps, then frees images and preloads /text.png,
     * which the logo and menu draw from. The updateFrame call runs while gameState is still
     * STATE_LOADING, so it advances nothing, and the earlier state is then restored.
     */
    private void showLoadingScreen() {
        byte previousState = gameState;
        gameState = STATE_LOADING;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        clearImageCache();
        loadImage("/text.png");
        updateFrame();
        gameState = previousState;
    }

    /**
     * Maps levelIndex to its map resource. Some levels share a map (1 and 7, 4 and 8), and any
     * index outside 0 to 9 gets /map1.map.
     */
    String getMapPath(int level) {
        switch (level) {
            case 0:
                return "/map8.map";
            case 1:
                return "/map7.map";
            case 2:
                return "/map2.map";
            case 3:
                return "/map3.map";
            case 4:
                return "/map9.map";
            case 5:
                return "/map4.map";
            case 6:
                return "/map6.map";
            case 7:
                return "/map7.map";
            case 8:
                return "/map9.map";
            case 9:
                return "/map5.map";
            default:
                return "/map1.map";
        }
    }

    /**
     * Shows the loading screen for about 2 s, then loads the map for levelIndex into screenState
     * and restores the previous state. Callers run setupLevel afterwards.
     */
    private void loadLevelMap() {
        byte previousState = gameState;
        gameState = STATE_LOADING;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        // The cache is cleared before loadMap, so the old level's images can be released
        // before the new map's are loaded.
        clearImageCache();
        if (screenMode == 55) {
            onLevelReset();
        }
        // The map is loaded only after the cache has been cleared.
        resourceLoader.loadMap(getMapPath(levelIndex), screenState);
        updateFrame();
        gameState = previousState;
    }

    /**
     * Resets everything for the start of levelIndex: scroll back to the top, every bullet, enemy
     * and effect slot emptied, the ship placed, the script chosen, and the reached level saved.
     */
    void setupLevel() {
        scrollPosition = levelLength - screenHeight;
        for (int slot = 0; slot != bulletSlots; slot++) {
            playerBullets[slot * bulletStride] = 0;
        }
        for (int slot = 0; slot != bulletSlots; slot++) {
            enemyBullets[slot * bulletStride] = 0;
        }
        for (int slot = 0; slot != enemySlots; slot++) {
            entityData[slot * enemyStride] = TYPE_EMPTY;
        }
        for (int slot = 0; slot != effectSlots; slot++) {
            effects[slot * effectStride] = EFFECT_NONE;
        }
        // Center x and three quarters of the height, in 1/64 px. With 176 by 186 this gives pixel
        // (88, 139), stored as (5632, 8896).
        playerX = screenWidth / 2 << 6;
        playerY = screenHeight * 3 / 4 << 6;
        // Scrolling and the level banner both count from this moment.
        levelStartTime = elapsedTime;
        levelScript = level1Script;
        // Indexes 9 and 10 both use level10Script; any other index keeps level1Script from the
        // line above.
        switch (levelIndex) {
            case 0:
                levelScript = level1Script;
                break;
            case 1:
                levelScript = level2Script;
                break;
            case 2:
                levelScript = level3Script;
                break;
            case 3:
                levelScript = level4Script;
                break;
            case 4:
                levelScript = level5Script;
                break;
            case 5:
                levelScript = level6Script;
                break;
            case 6:
                levelScript = level7Script;
                break;
            case 7:
                levelScript = level8Script;
                break;
            case 8:
                levelScript = level9Script;
                break;
            case 9:
                levelScript = level10Script;
                break;
            case 10:
                levelScript = level10Script;
                break;
            default:
                break;
        }
        hudDirty = false;
        screenState.bufferX = 10000;
        // Records progress so that buildMenuOptions can offer continue and the continue option can
        // start from this level.
        if (levelIndex > SettingsStore.loadLevelReached()) {
            SettingsStore.saveLevelReached((byte) levelIndex);
        }
    }

    /**
     * Draws the briefing or debriefing text of levelIndex over the starfield, with the pulsing
     * continue prompt in the box at the bottom. At most storyLines rows are drawn, starting from
     * storyScroll.
     */
    private void drawStoryText(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(graphics);
        graphics.setColor(116, 160, 254);
        graphics.drawRect(pickupBoxX, pickupBoxY, pickupBoxW, pickupBoxH);
        graphics.setFont(smallFont);
        graphics.setColor(255, 0, 0);
        // One phase step per 10 ms, wrapping every 1800 ms, drives the prompt's color pulse.
        int phase = (int) (elapsedTime - stateChangeTime) / 10 % 180;
        int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
        graphics.setColor(pulse + 24, 240 + (15 * sinTable[phase * 2 + 1] >> 12), pulse + 24);
        graphics.setFont(smallFont);
        graphics.drawString(pressContinueText, pickupBoxX, pickupBoxY + 1, 0);
        String[][] texts = storyTexts;
        if (gameState == debriefingState) {
            texts = debriefingTexts;
        }
        graphics.setColor(154, 187, 255);
        int extraOffset = 0;
        int first = 0;
        int last = storyLines;
        // Unscrolled, last is capped at the line count. Once scrolled, keyPressed keeps
        // storyScroll at or below length - storyLines, so first + storyLines stays inside the
        // array.
        if (last > texts[levelIndex].length) {
            last = texts[levelIndex].length;
        }
        if (storyScroll != 0) {
            first = storyScroll;
            last = first + storyLines;
        }
        int row = 0;
        graphics.setClip(storyX, storyY, screenWidth, screenHeight - storyY - 13);
        for (int line = first; line != last; line++) {
            String text = texts[levelIndex][line];
            // "enemy" and "our" are marker entries that only add vertical space
            if (text != "enemy" && text != "our") {
                graphics.drawString(texts[levelIndex][line], storyX, storyY + storyLineH * row + extraOffset, 0);
            } else {
                // The marker row still advances row, so text after it moves down by 19 px in
                // addition to the skipped line height.
                extraOffset += 19;
            }
            row++;
        }
    }

    /**
     * Clears to black and centers frame 5 of /text.png.
     */
    private void drawLogo(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Rect frame = resourceLoader.findFrame("/text.png", 5);
        resourceLoader.drawClipped(graphics, loadImage("/text.png"), screenWidth - frame.width >> 1,
                screenHeight - frame.height >> 1, frame.x, frame.y, frame.width, frame.height);
    }

    /**
     * Fades the about text in from dark to red over 1000 ms (500 ms gives 127), using textScroll
     * for the first line. Once the state is STATE_ABOUT_CLOSING it returns to the menu on the next
     * paint.
     */
    private void drawAboutScreen(Graphics graphics) {
        drawBackground(graphics);
        int elapsed = (int) (elapsedTime - stateChangeTime);
        // Red rises by 255 over 1000 ms, and clamp keeps it inside 0 to 255 after the first
        // second.
        int red = elapsed * 255 / 1000;
        if (gameState == STATE_HELP_CLOSING) {
            red = 255 - elapsed * 255 / 1000;
        }
        graphics.setColor(resourceLoader.clamp(red, 0, 255), 30, 30);
        graphics.setFont(largeFont);
        graphics.setClip(2, 2, screenWidth - 4, screenHeight - 4);
        for (int row = 0; row != visibleLines; row++) {
            String line = "";
            if (row + textScroll >= 0 && row + textScroll < aboutLines.length) {
                line = aboutLines[row + textScroll];
            }
            graphics.drawString(line, textX, textY + lineHeight * row, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (gameState == STATE_ABOUT_CLOSING) {
            setState(STATE_MENU);
        }
    }

    /**
     * Fills the whole screen with a light green and draws a red outer and a black inner border.
     */
    private void drawFrame(Graphics graphics, int x, int y, int width) {
        graphics.setColor(189, 224, 182);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(240, 0, 0);
        graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
    }

    /**
     * Clears to black, draws three star layers, then moves the layers at different speeds for
     * parallax.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        Rect smallStar = gameSprites[56];
        Rect bigStar = gameSprites[57];
        for (int star = 0; star != fastStarCount; star++) {
            int worldX = fastStars[star * 2];
            int worldY = fastStars[star * 2 + 1];
            // Screen x is the width minus the world x, so stars move left as their stored x grows.
            int x = screenWidth - (worldX >> 6);
            int y = worldY >> 6;
            graphics.setClip(x, y, smallStar.width, smallStar.height);
            graphics.drawImage(spriteSheet, x - smallStar.x, y - smallStar.y, 20);
        }
        for (int star = 0; star != midStarCount; star++) {
            int worldX = midStars[star * 2];
            int worldY = midStars[star * 2 + 1];
            int x = screenWidth - (worldX >> 6);
            int y = worldY >> 6;
            graphics.setClip(x, y, smallStar.width, smallStar.height);
            graphics.drawImage(spriteSheet, x - smallStar.x, y - smallStar.y, 20);
        }
        for (int star = 0; star != slowStarCount; star++) {
            int worldX = slowStars[star * 2];
            int worldY = slowStars[star * 2 + 1];
            int x = screenWidth - (worldX >> 6);
            int y = worldY >> 6;
            graphics.setClip(x, y, bigStar.width, bigStar.height);
            graphics.drawImage(spriteSheet, x - bigStar.x, y - bigStar.y, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Stars advance only after more than 20 ms. The fast layer then moves delta units (about
        // 15.6 px per second), the middle layer half as far and the slow layer a third, and each
        // wraps at worldWidth.
        int delta = (int) elapsedTime - lastBackgroundTime;
        int fastDivisor = 1;
        int midDivisor = 2;
        int slowDivisor = 3;
        if (delta > 20) {
            for (int star = 0; star != fastStarCount; star++) {
                int moved = (fastStars[star * 2] + delta / fastDivisor) % worldWidth;
                fastStars[star * 2] = moved;
            }
            for (int star = 0; star != midStarCount; star++) {
                int moved = (midStars[star * 2] + delta / midDivisor) % worldWidth;
                midStars[star * 2] = moved;
            }
            for (int star = 0; star != slowStarCount; star++) {
                int moved = (slowStars[star * 2] + delta / slowDivisor) % worldWidth;
                slowStars[star * 2] = moved;
            }
            lastBackgroundTime = (int) elapsedTime;
        }
    }

    /**
     * Fades the high-score list in over 1000 ms, or out when closing, and shows each stored name
     * and score.
     */
    private void drawHighscores(Graphics graphics) {
        drawBackground(graphics);
        int elapsed = (int) (elapsedTime - stateChangeTime);
        int red = elapsed * 255 / 1000;
        if (gameState == STATE_HIGHSCORE_CLOSING) {
            red = 255 - elapsed * 255 / 1000;
        }
        int level = resourceLoader.clamp(red, 0, 255);
        graphics.setColor(level, 0, 0);
        graphics.setFont(largeFont);
        if (screenMode == 40 || screenMode == 55) {
            graphics.setFont(smallFont);
        }
        graphics.drawString(textHighscore, titleX2, titleY2, 0);
        Vector scores = SettingsStore.loadScores();
        // The Vector alternates name strings and Integer scores, so there is one entry for every
        // two elements.
        for (int entry = 0; entry != scores.size() / 2; entry++) {
            String name = (String) scores.elementAt(entry * 2);
            Integer value = (Integer) scores.elementAt(entry * 2 + 1);
            graphics.drawString(name, scoreX, scoreY + scoreLineH * entry, 0);
            graphics.drawString("" + value, scoreX + scoreValueOffset, scoreY + scoreLineH * entry, 0);
        }
        // The closing fade reaches a level below 2 after 997 ms (255 - 997 * 255 / 1000 = 1), and
        // the menu then opens.
        if (gameState == STATE_HIGHSCORE_CLOSING && level < 2) {
            setState(STATE_MENU);
        }
    }

    /**
     * Same fade and line layout as drawAboutScreen, over the help lines scrolled by textScroll.
     */
    private void drawHelpText(Graphics graphics) {
        drawBackground(graphics);
        int elapsed = (int) (elapsedTime - stateChangeTime);
        int red = elapsed * 255 / 1000;
        if (gameState == STATE_HELP_CLOSING) {
            red = 255 - elapsed * 255 / 1000;
        }
        int level = resourceLoader.clamp(red, 0, 255);
        graphics.setColor(level, 30, 30);
        graphics.setFont(largeFont);
        if (screenMode == 40 || screenMode == 55) {
            graphics.setFont(smallFont);
        }
        graphics.setClip(2, 2, screenWidth - 4, screenHeight - 4);
        for (int row = 0; row != visibleLines; row++) {
            String line = "";
            if (row + textScroll >= 0 && row + textScroll < helpLines.length) {
                line = helpLines[row + textScroll];
            }
            graphics.drawString(line, textX, textY + lineHeight * row, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Returns to the menu once the fade-out is nearly dark.
        if (gameState == STATE_HELP_CLOSING && level < 2) {
            setState(STATE_MENU);
        }
    }

    /**
     * Opens the name entry box when the current score beats any stored score, and otherwise goes
     * straight to the menu. The score stays in the field for commandAction to read.
     */
    private void checkHighscore() {
        Vector scores = SettingsStore.loadScores();
        for (int entry = 0; entry != scores.size() / 2; entry++) {
            if (((Integer) scores.elementAt(entry * 2 + 1)).intValue() < score) {
                // Names are limited to 8 characters. This canvas listens for the Enter command.
                TextBox box = new TextBox(textEnterName, "", 8, 0);
                Display display = Display.getDisplay(LorlaRio.getInstance());
                box.addCommand(enterCommand);
                box.setCommandListener(this);
                display.setCurrent(box);
                // The menu state is set while the text box is showing, so the menu is ready when
                // commandAction makes this canvas current again.
                setState(STATE_MENU);
                return;
            }
        }
        setState(STATE_MENU);
    }

    /**
     * Handles Enter in the name box. It shows this canvas again, inserts the name and score before
     * the first stored score lower than the current one, and saves the list. An empty name is
     * stored as "noname".
     */
    public synchronized void commandAction(Command command, Displayable displayable) {
        if (command == enterCommand) {
            String name = ((TextBox) displayable).getString();
            if (name.length() == 0) {
                name = "noname";
            }
            Display.getDisplay(LorlaRio.getInstance()).setCurrent(this);
            Vector scores = SettingsStore.loadScores();
            for (int entry = 0; entry != scores.size() / 2; entry++) {
                if (((Integer) scores.elementAt(entry * 2 + 1)).intValue() < score) {
                    // Both inserts use the same index, so the name added second ends up ahead of
                    // its score, keeping the name-then-score order.
                    scores.insertElementAt(new Integer(score), entry * 2);
                    scores.insertElementAt(name, entry * 2);
                    break;
                }
            }
            SettingsStore.saveScores(scores);
        }
    }

    /**
     * Draws the two-entry pause box over the last frame and outlines the selected entry.
     */
    private void drawPauseMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(pauseBoxX, pauseBoxY, pauseBoxW, pauseBoxH);
        graphics.setColor(255, 0, 0);
        graphics.drawRect(pauseBoxX, pauseBoxY, pauseBoxW, pauseBoxH);
        graphics.setFont(smallFont);
        graphics.drawString(textResume, pauseBoxX + 6, pauseBoxY + 1, 0);
        graphics.drawString(textExit, pauseBoxX + 6, pauseBoxY + 1 + pauseLineH, 0);
        int selectionOffset = pauseMenuIndex * pauseLineH;
        graphics.drawRect(pauseBoxX + 2, pauseBoxY + 2 + selectionOffset, pauseBoxW - 4, pauseLineH + 2);
    }

    /**
     * Switches to a 128x128 layout for modes 40 and 610. screenWidth and screenHeight are static,
     * so every size computed from them follows.
     */
    void setupSmallScreen() {
        menuItemX = 29;
        menuItemY = 117;
        menuItemWidth = 75;
        menuItemOffsetY = -3;
        headerX = 14;
        headerY = 12;
        headerOffset = -109;
        textX = 8;
        textY = 14;
        lineHeight = 10;
        scoreX = 16;
        scoreY = 20;
        scoreLineH = 10;
        scoreValueOffset = 73;
        titleX2 = 43;
        titleY2 = 8;
        pauseBoxX = 3;
        pauseBoxY = 26;
        pauseBoxW = 120;
        pauseBoxH = 26;
        pauseLineH = 11;
        marginX = 3;
        marginY = 5;
        screenWidth = 128;
        screenHeight = 128;
    }

    /**
     * Layout for mode 55. It sets a smaller HUD and text layout, then scales the wave tables and
     * boss routes from 176x208 coordinates to 101x80, and uses larger bullet divisors and a lower
     * ship speed.
     */
    void setupLowResScreen() {
        failedMenuIndex = 0;
        menuItemX = 12;
        menuItemY = 71;
        menuItemWidth = 75;
        menuItemOffsetY = -3;
        headerX = 1;
        headerY = 12;
        headerOffset = -133;
        textX = 2;
        textY = 19;
        lineHeight = 10;
        visibleLines = 8;
        scoreX = 5;
        scoreY = 26;
        scoreLineH = 10;
        scoreValueOffset = 65;
        titleX2 = 26;
        titleY2 = 16;
        pauseBoxX = 2;
        pauseBoxY = 26;
        pauseBoxW = 98;
        pauseBoxH = 26;
        pauseLineH = 11;
        marginX = 2;
        marginY = 2;
        layoutSpacing = 8;
        barX = 20;
        barY = 72;
        energyBarMax = 21;
        energyBarHeight = 7;
        livesX = 12;
        livesY = 73;
        scoreDisplayX = 74;
        scoreDisplayY = 73;
        iconX = 0;
        iconY = 71;
        hudSpacing = 5;
        levelTextX = 36;
        levelTextY = 30;
        hudDigitX = 27;
        hudDigitY = 0;
        hudDigitWidth = 8;
        hudDigitHeight = 12;
        textInset = 1;
        creditsY = 0;
        creditsLines = 5;
        dangerY = 3;
        lineHeightText = 13;
        levelLabelX = 27;
        levelLabelY = 0;
        labelOffsetY = 0;
        labelOffsetX = 14;
        storyX = 0;
        storyY = 1;
        storyLineH = 9;
        storyLines = 6;
        pickupBoxX = 0;
        pickupBoxY = 59;
        pickupBoxW = 100;
        pickupBoxH = 20;
        pauseBoxX = 1;
        pauseBoxY = 16;
        pauseBoxW = 98;
        pauseBoxH = 26;
        pauseLineH = 11;
        offsetXs = 0;
        offsetYs = -3;
        statusLineY = 11;
        statusGap = 4;
        statusWidth = 12;
        orbitRadius = 4652;
        // These calls change the shared arrays in place, so a second call would scale them again.
        // For example, x 88 becomes 88 * 101 / 176 = 50.
        scaleLayout(wavePattern1);
        scaleLayout(wavePattern2);
        scaleLayout(wavePattern3);
        scaleLayout(wavePattern4);
        scaleLayout(wavePattern5);
        scaleLayout(wavePattern6);
        scaleLayout(wavePattern7);
        scaleLayout(wavePattern8);
        scaleLayout(wavePattern9);
        scaleLayout(wavePattern10);
        scaleLayout(wavePattern11);
        scaleLayout(wavePattern12);
        scaleLayout(wavePattern13);
        scaleLayout(wavePattern14);
        scaleLayout(wavePattern15);
        scaleLayout(wavePattern16);
        scaleLayout(wavePattern17);
        scaleLayout(wavePattern18);
        scaleLayout(wavePattern19);
        scaleCoords(bossPath1);
        scaleCoords(bossPath2);
        scaleCoords(bossPath3);
        scaleCoords(bossPath4);
        scaleCoords(bossPath5);
        scaleCoords(bossPath6);
        // Larger divisors make the shots slower in the smaller space.
        bulletSpeed = 30;
        enemyBulletSpeed = 70;
        heavyBulletSpeed = 60;
        speedX = 2;
        speedY = 2;
    }

    /**
     * Moves the ship by the elapsed ms times its speed, keeps it inside the world, and runs the
     * death, death-trail and mission-failed rules before trying to fire. For example, 30 ms at
     * speed 4 moves 120 units, just under 2 px.
     */
    void updatePlayerInput() {
        long delta = elapsedTime - lastUpdateTime;
        lastUpdateTime = elapsedTime;
        // flyingOut is set during the level-end sequence. It holds the ship moving up, and the
        // vertical limit below is skipped so the ship can leave the screen.
        if (flyingOut) {
            moveDirection = moveUp;
        }
        // Only one direction is applied per frame, since moveDirection holds a single value.
        if (moveDirection == moveLeft) {
            playerX = (int) (playerX - delta * speedX);
        }
        if (moveDirection == moveRight) {
            playerX = (int) (playerX + delta * speedX);
        }
        if (moveDirection == moveUp) {
            playerY = (int) (playerY - delta * speedY);
        }
        if (moveDirection == moveDown) {
            playerY = (int) (playerY + delta * speedY);
        }
        // x may range over the full world width. y stops 640 units (10 px) short of the world
        // height, except while flying out.
        playerX = resourceLoader.clamp(playerX, 0, worldWidth);
        if (!flyingOut) {
            playerY = resourceLoader.clamp(playerY, 0, worldHeight - 640);
            // A death costs a life, drops the weapon to level 1, leaves one bomb and refills
            // energy. It also records where and when the ship died, for the trail and the
            // blinking.
            if (playerEnergy < 0) {
                weaponLevel = 1;
                lives--;
                hudDirty = true;
                lastDeathTime = elapsedTime;
                lastTrailTime = elapsedTime;
                playerEnergy = 50;
                superBombs = 1;
                deathX = playerX >> 6;
                deathY = playerY >> 6;
            }
            // For 1400 ms after a death, an explosion is added every 100 ms within 0 to 13 px
            // right of and below the death point.
            if (elapsedTime - lastDeathTime < 1400L && elapsedTime - lastTrailTime > 100L) {
                addEffect(EFFECT_EXPLOSION, deathX + Math.abs(random.nextInt() % 14), deathY + Math.abs(random.nextInt() % 14));
                lastTrailTime = elapsedTime;
            }
            // Once lives goes below 0 and 1000 ms of the trail have played, the transition and
            // loading screens block this thread before the failed screen opens.
            if (elapsedTime - lastDeathTime > 1000L && lives < 0) {
                showTransition();
                showLoadingScreen();
                setState(STATE_FAILED);
            }
        }
        // Fire is automatic every frame and limited to one volley per 250 ms by firePlayerWeapon.
        firePlayerWeapon();
    }

    /**
     * Draws the map band at scrollPosition into the play area.
     */
    void drawScene(Graphics graphics) {
        resourceLoader.drawMap(screenState, 0, scrollPosition, 0, 0, screenWidth, screenHeight, graphics);
    }

    /**
     * Draws the ship, plus shield sprites on both sides while shielded. The draw position is
     * stored before any early return, so collisions and pickup labels follow the ship even while
     * it is hidden.
     */
    void drawPlayer(Graphics graphics) {
        Rect ship = gameSprites[0];
        playerDrawX = (playerX >> 6) - (ship.width >> 1);
        playerDrawY = (playerY >> 6) - (ship.height >> 1);
        // Hidden for the first 1000 ms after a death, while the explosion trail plays.
        if (elapsedTime - lastDeathTime < 1000L) {
            return;
        }
        // Until 4000 ms after a death, the ship shows only in the first 150 ms of each 300 ms.
        if (elapsedTime - lastDeathTime < 4000L && (int) (elapsedTime - lastDeathTime) % 300 < 150L) {
            return;
        }
        // The shield blinks the same way during its last 1500 ms.
        if (elapsedTime - shieldTimer < shieldLength) {
            boolean visible = true;
            if (elapsedTime - shieldTimer > shieldLength - 1500L && (int) (elapsedTime - shieldTimer) % 300 < 150L) {
                visible = false;
            }
            if (visible) {
                Rect leftShield = gameSprites[80];
                Rect rightShield = gameSprites[81];
                resourceLoader.drawClipped(graphics, spriteSheet, playerDrawX - leftShield.width / 2, playerDrawY,
                        leftShield.x, leftShield.y, leftShield.width, leftShield.height);
                resourceLoader.drawClipped(graphics, spriteSheet, playerDrawX + ship.width - rightShield.width / 2,
                        playerDrawY, rightShield.x, rightShield.y, rightShield.width, rightShield.height);
            }
        }
        resourceLoader.drawClipped(graphics, spriteSheet, playerDrawX, playerDrawY, ship.x, ship.y, ship.width, ship.height);
    }

    /**
     * Returns the frame for an enemy type. Types 3 to 6 use frame 33 and 7 to 9 use frame 34.
     * Bosses use screenState.rects[30], which drawEntities draws from the tileset. Types not
     * listed use frame 30.
     */
    Rect getEnemySprite(int type, long time) {
        if (type != 3 && type != 4 && type != 5 && type != 6) {
            if (type != 7 && type != 8 && type != 9) {
                switch (type) {
                    case 10:
                        return gameSprites[21];
                    case 11:
                        return gameSprites[22];
                    case 12:
                        return gameSprites[23];
                    case 13:
                        return gameSprites[24];
                    case 14:
                        return gameSprites[25];
                    case 15:
                        return gameSprites[26];
                    case 16:
                        return gameSprites[27];
                    case 17:
                        return gameSprites[28];
                    case 18:
                        return gameSprites[29];
                    case 19:
                        return gameSprites[30];
                    case 20:
                        return gameSprites[31];
                    case 21:
                        return gameSprites[32];
                    case 22:
                        return gameSprites[67];
                    case 23:
                        return gameSprites[20];
                    case 24:
                        return gameSprites[48];
                    case 25:
                        return gameSprites[25];
                    case 26:
                        return gameSprites[47];
                    case 27:
                        return gameSprites[68];
                    case 40:
                        return gameSprites[84];
                    case 41:
                        return gameSprites[83];
                    default:
                        switch (type) {
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                                return screenState.rects[30];
                            default:
                                return gameSprites[30];
                        }
                }
            }
            return gameSprites[34];
        }
        return gameSprites[33];
    }

    /**
     * Draws a beam enemy at its record position and writes one hit box per piece. Types 3 to 5 are
     * a rotating bar of 9 pieces, with end pieces using frame 42. Type 6 is a cross with a pulsing
     * length. Types 7 and 8 are horizontal lasers from the left and right edges; type 9 has no
     * drawing branch here.
     */
    void drawBeam(Graphics graphics, int type, int base) {
        if (type == 3 || type == 4 || type == 5) {
            int age = (int) elapsedTime - entityData[base + 3];
            // The angle runs once around per cycleLen. crossAngle is a quarter cycle later and is
            // used only for the second bar of type 3.
            int angle = age % cycleLen * 359 / cycleLen;
            int crossAngle = (age + cycleLen / 4) % cycleLen * 359 / cycleLen;
            int halfSegments = 4;
            Rect segment = getEnemySprite(type, age);
            Rect tip = gameSprites[42];
            // The bar spans n from -4 to 4 steps of orbitRadius / 8 (1025 units, about 16 px), so
            // it reaches about 64 px on each side of the center.
            int step = orbitRadius / (halfSegments * 2);
            // Type 5 runs the angle backwards, so it turns the other way.
            if (type == 5) {
                angle = 359 - angle;
            }
            for (int n = -halfSegments; n != halfSegments + 1; n++) {
                int worldX = (step * n * sinTable[angle * 2] >> 12) + entityData[base + 5];
                int worldY = (step * n * sinTable[angle * 2 + 1] >> 12) + entityData[base + 6];
                int x = worldX >> 6;
                int y = worldY >> 6;
                if (n != -halfSegments && n != halfSegments) {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                } else {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                }
                // Each piece's box uses the body frame size even for the end pieces.
                // checkPlayerCollisions reads these boxes on the next game step.
                hitBoxes[hitBoxCount * 4] = x;
                hitBoxes[hitBoxCount * 4 + 1] = y;
                hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                hitBoxCount++;
            }
            // Type 3 adds a second bar at crossAngle, giving two bars a quarter turn apart.
            if (type == 3) {
                for (int n = -halfSegments; n != halfSegments + 1; n++) {
                    int worldX = (step * n * sinTable[crossAngle * 2] >> 12) + entityData[base + 5];
                    int worldY = (step * n * sinTable[crossAngle * 2 + 1] >> 12) + entityData[base + 6];
                    int x = worldX >> 6;
                    int y = worldY >> 6;
                    if (n != -halfSegments && n != halfSegments) {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                    } else {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                    }
                    hitBoxes[hitBoxCount * 4] = x;
                    hitBoxes[hitBoxCount * 4 + 1] = y;
                    hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                    hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                    hitBoxCount++;
                }
            }
        }
        // Type 6 draws two bars at fixed angles whose length pulses over cycleLen / 5 (4000 ms).
        if (type == 6) {
            int age = (int) elapsedTime - entityData[base + 3];
            int phase = age % (cycleLen / 5) * 180 / (cycleLen / 5);
            int halfSegments = 4;
            Rect segment = getEnemySprite(type, age);
            Rect tip = gameSprites[42];
            // stretch adds 70% of a table-scaled orbitRadius to half the radius, and the sum is
            // again split into 8 steps.
            int stretch = (sinTable[phase * 2 + 1] * orbitRadius >> 12) * 7 / 10;
            int step = (orbitRadius / 2 + stretch) / (halfSegments * 2);
            for (int n = -halfSegments; n != halfSegments + 1; n++) {
                // Table entries 0 and 1 are angle 0, and entries 180 and 181 below are angle 90,
                // giving the two arms of the cross.
                int worldX = (step * n * sinTable[0] >> 12) + entityData[base + 5];
                int worldY = (step * n * sinTable[1] >> 12) + entityData[base + 6];
                int x = worldX >> 6;
                int y = worldY >> 6;
                if (n != -halfSegments && n != halfSegments) {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                } else {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                }
                hitBoxes[hitBoxCount * 4] = x;
                hitBoxes[hitBoxCount * 4 + 1] = y;
                hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                hitBoxCount++;
            }
            for (int n = -halfSegments; n != halfSegments + 1; n++) {
                int worldX = (step * n * sinTable[180] >> 12) + entityData[base + 5];
                int worldY = (step * n * sinTable[181] >> 12) + entityData[base + 6];
                int x = worldX >> 6;
                int y = worldY >> 6;
                if (n != -halfSegments && n != halfSegments) {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                } else {
                    resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                }
                hitBoxes[hitBoxCount * 4] = x;
                hitBoxes[hitBoxCount * 4 + 1] = y;
                hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                hitBoxCount++;
            }
        }
        // Lasers grow and shrink over cycleLen / 2 (10000 ms); >> 18 turns the table-scaled
        // orbitRadius directly into pixels.
        if (type == 7 || type == 8 || type == 9) {
            int age = (int) elapsedTime - entityData[base + 3];
            int phase = age % (cycleLen / 2) * 180 / (cycleLen / 2);
            Rect segment = getEnemySprite(type, age);
            // count covers the length with whole pieces plus one, so the last piece can overhang.
            int length = sinTable[phase * 2 + 1] * orbitRadius >> 18;
            int count = length / segment.width + 1;
            // The left laser's tip (frame 43) is piece 0, and the following pieces continue toward
            // the left edge at the enemy's y.
            if (type == 7) {
                Rect tip = gameSprites[43];
                for (int piece = 0; piece != count; piece++) {
                    int x = length - piece * segment.width - segment.width;
                    int y = entityData[base + 6] >> 6;
                    if (piece == 0) {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                    } else {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                    }
                    hitBoxes[hitBoxCount * 4] = x;
                    hitBoxes[hitBoxCount * 4 + 1] = y;
                    hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                    hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                    hitBoxCount++;
                }
            }
            // The right laser mirrors the left one from the right edge, with tip frame 45.
            if (type == 8) {
                Rect tip = gameSprites[45];
                for (int piece = 0; piece != count; piece++) {
                    int x = screenWidth - (length - piece * segment.width - segment.width);
                    int y = entityData[base + 6] >> 6;
                    if (piece == 0) {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, tip.x, tip.y, tip.width, tip.height);
                    } else {
                        resourceLoader.drawClipped(graphics, spriteSheet, x, y, segment.x, segment.y, segment.width, segment.height);
                    }
                    hitBoxes[hitBoxCount * 4] = x;
                    hitBoxes[hitBoxCount * 4 + 1] = y;
                    hitBoxes[hitBoxCount * 4 + 2] = segment.width;
                    hitBoxes[hitBoxCount * 4 + 3] = segment.height;
                    hitBoxCount++;
                }
            }
        }
    }

    /**
     * Draws every non-beam enemy. It stores each enemy's top-left and size in offsets 7 to 10
     * first, then clips the frame to the play area. Bullet and contact collisions read those
     * stored boxes, including for enemies that end up not drawn. Beam types go to drawBeam.
     */
    void drawEntities(Graphics graphics) {
        int clipWidth = screenWidth;
        int clipHeight = screenHeight;
        for (int slot = 0; slot != entityData.length / enemyStride; slot++) {
            int base = enemyStride * slot;
            int type = entityData[base];
            if (type != 3 && type != 4 && type != 5 && type != 6) {
                if (type != 7 && type != 8 && type != 9) {
                    if (type != TYPE_EMPTY) {
                        Rect frame = getEnemySprite(type, entityData[base + 3]);
                        int centerX = entityData[base + 5] >> 6;
                        int centerY = entityData[base + 6] >> 6;
                        int drawX = centerX - (frame.width >> 1);
                        int drawY = centerY - (frame.height >> 1);
                        // Saved before any clipping so the collision box keeps the frame's full
                        // size.
                        entityData[base + 7] = drawX;
                        entityData[base + 8] = drawY;
                        entityData[base + 9] = frame.width;
                        entityData[base + 10] = frame.height;
                        int imageY = drawY;
                        int imageX = drawX;
                        int height = frame.height;
                        int width = frame.width;
                        // Enemies starting at or below the bottom of the play area are skipped.
                        if (drawY < clipHeight) {
                            // The clip shrinks to the part on screen. imageX and imageY keep the
                            // unclipped position, so the sheet is still placed for the full frame.
                            if (drawX < 0) {
                                width += drawX;
                                if (width <= 0) {
                                    continue;
                                }
                                drawX = 0;
                            }
                            if (drawY < 0) {
                                height += drawY;
                                if (height <= 0) {
                                    continue;
                                }
                                drawY = 0;
                            }
                            if (drawY < clipHeight && drawX < clipWidth) {
                                if (height + drawY >= clipHeight) {
                                    height = clipHeight - drawY;
                                }
                                if (width + drawX >= clipWidth) {
                                    width = clipWidth - drawX;
                                }
                                Image image = spriteSheet;
                                // Bosses draw from the map tileset, and for the first 5000 ms
                                // after spawning a DANGER warning pulses with a 900 ms period.
                                if (type >= 30 && type <= 39) {
                                    image = screenState.tileset;
                                    int age = (int) (elapsedTime - entityData[base + 3]);
                                    if (age < 5000) {
                                        int phase = age / 5 % 180;
                                        int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
                                        int red = 15 * sinTable[phase * 2 + 1] >> 12;
                                        graphics.setFont(smallFont);
                                        graphics.setColor(240 + red, 24 + pulse, pulse + 24);
                                        graphics.setClip(0, 0, screenWidth, screenHeight);
                                        graphics.drawString(textDanger, levelTextX - 10, levelTextY, 0);
                                    }
                                }
                                graphics.setClip(drawX, drawY, width, height);
                                graphics.drawImage(image, imageX - frame.x, imageY - frame.y, 20);
                            }
                        }
                    }
                } else {
                    drawBeam(graphics, type, base);
                }
            } else {
                drawBeam(graphics, type, base);
            }
        }
    }

    /**
     * Draws one bullet array. Type 6 is a vertical column made of stacked frames, each piece also
     * added to the hit boxes. Types 0, 4 and 5 are not drawn. Every other type stores its frame
     * box in offsets 9 to 12 and is drawn clipped to the play area.
     */
    void drawBullets(Graphics graphics, int[] bullets) {
        Rect frame = gameSprites[0];
        int clipHeight = screenHeightPlay;
        int clipWidth = screenWidth;
        for (int slot = 0; slot != bullets.length / bulletStride; slot++) {
            int base = bulletStride * slot;
            int type = bullets[base];
            if (type == 6) {
                frame = getBulletSprite(bullets[base], bullets[base + 5]);
                int beamX = (bullets[base + 3] >> 6) - (frame.width >> 1);
                int beamY = bullets[base + 4] >> 6;
                // The column starts at the bullet's spawn point, clipped at the play area bottom,
                // with enough pieces to fill screenHeight.
                int pieces = screenHeight / frame.height;
                for (int piece = 0; piece != pieces; piece++) {
                    int height = frame.height;
                    if (height + beamY + piece * frame.height >= clipHeight) {
                        height = clipHeight - (beamY + piece * frame.height);
                    }
                    graphics.setClip(beamX, beamY + piece * frame.height, frame.width, height);
                    graphics.drawImage(spriteSheet, beamX - frame.x, beamY + piece * frame.height - frame.y, 20);
                    hitBoxes[hitBoxCount * 4] = beamX;
                    hitBoxes[hitBoxCount * 4 + 1] = beamY + piece * frame.height;
                    hitBoxes[hitBoxCount * 4 + 2] = frame.width;
                    hitBoxes[hitBoxCount * 4 + 3] = frame.height;
                    hitBoxCount++;
                }
            }
            // Frame choice here matches getBulletSprite.
            if (type != 0 && type != 6 && type != 4 && type != 5) {
                switch (type) {
                    case 1:
                        frame = gameSprites[10];
                        break;
                    case 2: {
                        int step = ((int) elapsedTime - bullets[base + 5]) % 300 * (enemyShotFrames.length - 1) / 300;
                        int index = resourceLoader.clamp(step, 0, enemyShotFrames.length - 1);
                        frame = gameSprites[enemyShotFrames[index]];
                        break;
                    }
                    case 3: {
                        int step = ((int) elapsedTime - bullets[base + 5]) % 300 * (enemyShotFrames.length - 1) / 300;
                        int index = resourceLoader.clamp(step, 0, enemyShotFrames.length - 1);
                        frame = gameSprites[enemyShotFrames[index]];
                        break;
                    }
                    case 6:
                        frame = gameSprites[30];
                        break;
                    case 7:
                        frame = gameSprites[63];
                        break;
                    case 8:
                        frame = gameSprites[64];
                        break;
                    case 9:
                        frame = gameSprites[66];
                        break;
                    case 10:
                        frame = gameSprites[65];
                        break;
                    default:
                        break;
                }
                // Offsets 7 and 8 are the current position from moveBullets; the box is centered
                // on it.
                int centerX = bullets[base + 7] >> 6;
                int centerY = bullets[base + 8] >> 6;
                int drawX = centerX - (frame.width >> 1);
                int drawY = centerY - (frame.height >> 1);
                bullets[base + 9] = drawX;
                bullets[base + 10] = drawY;
                bullets[base + 11] = frame.width;
                bullets[base + 12] = frame.height;
                int imageY = drawY;
                int imageX = drawX;
                int height = frame.height;
                int width = frame.width;
                if (drawX < 0) {
                    width += drawX;
                    if (width <= 0) {
                        continue;
                    }
                    drawX = 0;
                }
                if (drawY < 0) {
                    height += drawY;
                    if (height <= 0) {
                        continue;
                    }
                    drawY = 0;
                }
                if (drawY < clipHeight && drawX < clipWidth) {
                    if (height + drawY >= clipHeight) {
                        height = clipHeight - drawY;
                    }
                    if (width + drawX >= clipWidth) {
                        width = clipWidth - drawX;
                    }
                    graphics.setClip(drawX, drawY, width, height);
                    graphics.drawImage(spriteSheet, imageX - frame.x, imageY - frame.y, 20);
                }
            }
        }
    }

    /**
     * Places a bullet in the first free slot, drops it when every slot is taken, and records the
     * spawn time that moveBullets measures from. x and y are in 1/64 px.
     */
    void spawnBullet(int type, int x, int y, int angle, int[] bullets) {
        for (int slot = 0; slot != bullets.length / bulletStride; slot++) {
            int base = bulletStride * slot;
            if (bullets[base] == 0) {
                bullets[base] = type;
                // Velocity is the table pair for the angle shifted right by 6. Player shots use 90
                // and enemy single shots 270.
                bullets[base + 1] = sinTable[angle * 2] >> 6;
                bullets[base + 2] = -sinTable[angle * 2 + 1] >> 6;
                bullets[base + 3] = x;
                bullets[base + 4] = y;
                bullets[base + 7] = x;
                bullets[base + 8] = y;
                // The pixel box starts at -100 until moveBullets or drawBullets fills it in.
                bullets[base + 9] = -100;
                bullets[base + 10] = -100;
                bullets[base + 5] = (int) elapsedTime;
                return;
            }
        }
    }

    /**
     * Fills up to count free slots with one enemy type. Health is set by type and scaled by a
     * per-level strength in tenths; types not listed get 70. x and y are pixels, stored as 1/64
     * px. When fewer than count slots are free, the rest are not spawned.
     */
    void spawnEnemy(int type, int count, int path, int x, int y, int weapon, int firePattern) {
        // Strength in tenths per level; for example at levelIndex 3 a type 1 enemy gets 90 * 13 /
        // 10 = 117 health.
        int strength = 10;
        switch (levelIndex) {
            case 0:
                strength = 10;
                break;
            case 1:
                strength = 11;
                break;
            case 2:
                strength = 12;
                break;
            case 3:
                strength = 13;
                break;
            case 4:
                strength = 14;
                break;
            case 5:
                strength = 15;
                break;
            case 6:
                strength = 15;
                break;
            case 7:
                strength = 16;
                break;
            case 8:
                strength = 16;
                break;
            case 9:
                strength = 14;
                break;
            default:
                break;
        }
        // With count 3 the spawn times are now + 800, now + 400 and now. moveEnemy treats a
        // negative age as 0, so later members wait at the start until their time comes.
        int spacing = 400;
        for (int slot = 0; slot != enemySlots; slot++) {
            int base = enemyStride * slot;
            if (entityData[base] == TYPE_EMPTY) {
                // Bosses get fixed health that strength does not scale.
                int health = 70;
                switch (type) {
                    case 1:
                        health = 90 * strength / 10;
                        break;
                    case 12:
                        health = 30 * strength / 10;
                        break;
                    case 13:
                        health = 30 * strength / 10;
                        break;
                    case 16:
                        health = 3100;
                        break;
                    case 20:
                        health = 60 * strength / 10;
                        break;
                    case 21:
                        health = 85 * strength / 10;
                        break;
                    case 30:
                        health = 3200;
                        break;
                    case 31:
                        health = 5206;
                        break;
                    case 32:
                        health = 5400;
                        break;
                    case 33:
                        health = 5800;
                        break;
                    case 34:
                        health = 5800;
                        break;
                    case 35:
                        health = 6000;
                        break;
                    case 36:
                        health = 6200;
                        break;
                    case 37:
                        health = 6200;
                        break;
                    case 38:
                        health = 6200;
                        break;
                    case 39:
                        health = 6200;
                        break;
                    default:
                        break;
                }
                entityData[base] = type;
                entityData[base + 1] = x << 6;
                entityData[base + 2] = y << 6;
                entityData[base + 5] = x << 6;
                entityData[base + 6] = y << 6;
                // Enemies of one group enter one after another
                entityData[base + 3] = (int) elapsedTime - (spacing - spacing * count);
                entityData[base + 11] = health;
                entityData[base + 12] = 0;
                entityData[base + 13] = 0;
                entityData[base + 14] = 0;
                entityData[base + 15] = weapon;
                entityData[base + 16] = firePattern;
                entityData[base + 17] = path;
                entityData[base + 7] = -1000;
                entityData[base + 8] = -1000;
                entityData[base + 9] = 1;
                entityData[base + 10] = 1;
                // count counts down as slots are filled, and the method ends when it reaches 0.
                if (--count == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Fire logic for one ordinary enemy, run at most once per second by updateEntities. Offset 12
     * counts shots already fired and offset 14 holds a random delay, where 0 means not yet rolled,
     * so the same delay is used for every shot of that enemy.
     */
    void updateEnemyShooting(int base, int[] enemies) {
        int pattern = enemies[base + 16];
        int age = (int) elapsedTime - enemies[base + 3];
        // Pattern 1 fires once after 2000 ms; pattern 2 fires again after 6000 ms.
        if (pattern == 1) {
            if (age > 2000 * difficulty / 10 && enemies[base + 12] == 0) {
                enemies[base + 12] = 1;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            return;
        }
        if (pattern == 2) {
            if (age > 2000 * difficulty / 10 && enemies[base + 12] == 0) {
                enemies[base + 12] = 1;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            if (age > 6000 * difficulty / 10 && enemies[base + 12] == 1) {
                enemies[base + 12] = 2;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            return;
        }
        if (pattern == 3) {
            if (enemies[base + 14] == 0) {
                // nextInt() % 6000 lies in -5999..5999, so the shot comes roughly between 1000 and
                // 13000 ms after spawn. A result of 0 is rolled again on the next tick.
                enemies[base + 14] = random.nextInt() % 6000;
            }
            if (age > 7000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 0) {
                enemies[base + 12] = 1;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            return;
        }
        if (pattern == 4) {
            if (enemies[base + 14] == 0) {
                enemies[base + 14] = random.nextInt() % 3000;
            }
            if (age > 5000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 0) {
                enemies[base + 12] = 1;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            if (age > 9000 + enemies[base + 14] && enemies[base + 12] == 1) {
                enemies[base + 12] = 2;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            return;
        }
        // Pattern 5 fires three times, 4000 ms apart, after a random delay of 0 to 2999 ms.
        if (pattern == 5) {
            if (enemies[base + 14] == 0) {
                enemies[base + 14] = Math.abs(random.nextInt()) % (3000 * difficulty / 10);
            }
            if (age > 5000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 0) {
                enemies[base + 12] = 1;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            if (age > 9000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 1) {
                enemies[base + 12] = 2;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            if (age > 13000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 2) {
                enemies[base + 12] = 3;
                spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
            }
            return;
        }
        // Patterns 6 to 8 fire at most once, with a chance decided by one roll: 1 in 5, 1 in 3 or
        // 1 in 2.
        if (pattern != 6 && pattern != 7 && pattern != 8) {
            return;
        }
        // The delay is roll % 600, in 0 to 599 ms. If it comes out 0 the enemy rolls again on its
        // next tick, chance included.
        if (enemies[base + 14] == 0) {
            int roll = Math.abs(random.nextInt());
            enemies[base + 14] = roll % (600 * difficulty / 10);
            enemies[base + 13] = 0;
            if (pattern == 6 && roll % 5 == 1) {
                enemies[base + 13] = 1;
            }
            if (pattern == 7 && roll % 3 == 1) {
                enemies[base + 13] = 1;
            }
            if (pattern == 8 && roll % 2 == 1) {
                enemies[base + 13] = 1;
            }
        }
        if (age > 2000 * difficulty / 10 + enemies[base + 14] && enemies[base + 12] == 0 && enemies[base + 13] == 1) {
            enemies[base + 12] = 1;
            spawnWeaponEffect(enemies[base + 15], enemies[base + 5], enemies[base + 6]);
        }
    }

    /**
     * Sets the position of an ordinary enemy from its age and path, and returns true once the age
     * passes the path's duration; updateEntities then frees the slot. Positions are built as
     * pixels times a table value shifted by 6, which gives 1/64 px.
     */
    boolean moveEnemy(int base, int[] enemies) {
        int path = enemies[base + 17];
        boolean done = false;
        int age = (int) elapsedTime - enemies[base + 3];
        // Paths 0 and 1 are arcs centered on the top-left or top-right corner, with radii of
        // two-thirds the width and half the height; the spawn x and y are not used.
        if (path == 0) {
            int radiusX = screenWidth * 2 / 3;
            int radiusY = screenHeight / 2;
            int duration = 7000 * difficulty / 10;
            if (age > duration) {
                done = true;
            }
            // Negative ages come from staggered spawn times and keep the enemy at its starting
            // point.
            if (age < 0) {
                age = 0;
            }
            // The angle runs from -20 to 110 degrees over the duration, negative values wrapping
            // near 359; at 3500 of 7000 ms it is 45.
            int angle = 130 * age / duration;
            angle -= 20;
            if (angle < 0) {
                angle = 359 + angle;
            }
            enemies[base + 5] = radiusX * sinTable[angle * 2] >> 6;
            enemies[base + 6] = radiusY * sinTable[angle * 2 + 1] >> 6;
            return done;
        } else if (path == 1) {
            int radiusX = screenWidth * 2 / 3;
            int radiusY = screenHeight / 2;
            int duration = 7000 * difficulty / 10;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            int angle = 200 - 130 * age / duration;
            enemies[base + 5] = (screenWidth << 6) + (radiusX * sinTable[angle * 2] >> 6);
            enemies[base + 6] = radiusY * sinTable[angle * 2 + 1] >> 6;
            return done;
        } else if (path == 2 || path == 4) {
            int swing = screenWidth / 2;
            if (path == 2) {
                swing = screenWidth / 4;
            }
            int distance = screenHeight + 60;
            int duration = 18000 * difficulty / 10;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            int angle = age / 18 % 360;
            enemies[base + 5] = enemies[base + 1] + (swing * sinTable[angle * 2] >> 6) + (swing << 6);
            // (distance * age / duration - 30) is computed in pixels before the shift; for example
            // 231 * 9000 / 18000 - 30 = 85 px.
            enemies[base + 6] = distance * age / duration - 30 << 6;
            return done;
        } else if (path == 5 || path == 6 || path == 7 || path == 21 || path == 22) {
            int margin = 30;
            int duration = 18000 * difficulty / 10;
            if (path == 6) {
                duration = duration * 7 / 10;
            }
            if (path == 7) {
                duration = duration * 4 / 10;
            }
            if (path == 21) {
                margin = 70;
                duration *= 2;
            }
            int distance = screenHeight + margin * 2;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            enemies[base + 5] = enemies[base + 1];
            enemies[base + 6] = distance * age / duration - margin << 6;
            // Path 22 also adds the spawn y plus the margin, so at age 0 the enemy sits exactly at
            // its spawn point; dropped pickups fall from where an enemy died this way.
            if (path == 22) {
                enemies[base + 6] += enemies[base + 2] + (margin << 6);
            }
            return done;
        } else if (path == 8) {
            int duration = 8000 * difficulty / 10;
            int depth = screenHeight / 5 + 30;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            enemies[base + 5] = enemies[base + 1];
            if (age < duration / 4) {
                enemies[base + 6] = depth * age / (duration / 4) - 30 << 6;
                return done;
            }
            if (age > duration / 4 && age < duration * 3 / 4) {
                enemies[base + 6] = depth - 30 << 6;
                return done;
            }
            if (age > duration * 3 / 4) {
                enemies[base + 6] = depth - depth * (age - duration * 3 / 4) / (duration / 4) - 30 << 6;
            }
            return done;
        } else if (path == 9 || path == 10 || path == 23) {
            int duration = 28000 * difficulty / 10;
            if (path == 23) {
                duration = duration * 17 / 10;
            }
            int distance = screenHeight + 90;
            int swing = screenWidth / 4;
            if (path == 10) {
                swing = screenWidth / 2;
            }
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            int angle = age / 20 % 360;
            enemies[base + 5] = enemies[base + 1] + (swing * sinTable[angle * 2] >> 6) + (swing << 6);
            enemies[base + 6] = distance * age / duration - 60 << 6;
            enemies[base + 6] += (swing * sinTable[angle * 2 + 1] >> 6) + (swing << 6);
            // Paths 11 to 13 cross right to left and 14 to 16 left to right at spawn y. They take
            // 28000, 19600 and 2800 ms, from 30 px beyond one edge to 30 px beyond the other.
            return done;
        } else if (path == 11 || path == 12 || path == 13 || path == 14 || path == 15 || path == 16) {
            int duration = 28000 * difficulty / 10;
            if (path == 12 || path == 15) {
                duration = duration * 7 / 10;
            }
            if (path == 13 || path == 16) {
                duration /= 10;
            }
            int distance = screenWidth + 60;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            enemies[base + 6] = enemies[base + 2];
            if (path != 11 && path != 12 && path != 13) {
                enemies[base + 5] = distance * age / duration - 30 << 6;
            } else {
                enemies[base + 5] = distance - distance * age / duration - 30 << 6;
            }
            return done;
        } else if (path == 17 || path == 18) {
            int duration = 8000 * difficulty / 10;
            int depth = screenWidth / 5 + 30;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            enemies[base + 6] = enemies[base + 2];
            if (path == 17) {
                if (age < duration / 4) {
                    enemies[base + 5] = depth * age / (duration / 4) - 30 << 6;
                    return done;
                }
                if (age > duration / 4 && age < duration * 3 / 4) {
                    enemies[base + 5] = depth - 30 << 6;
                    return done;
                }
                if (age > duration * 3 / 4) {
                    enemies[base + 5] = depth - depth * (age - duration * 3 / 4) / (duration / 4) - 30 << 6;
                }
                return done;
            }
            if (path == 18) {
                if (age < duration / 4) {
                    int quarter = duration / 4;
                    enemies[base + 5] = screenWidth - depth * age / quarter + 30 << 6;
                    return done;
                }
                if (age > duration / 4 && age < duration * 3 / 4) {
                    enemies[base + 5] = screenWidth - depth + 30 << 6;
                    return done;
                }
                if (age > duration * 3 / 4) {
                    int sinceReturn = age - duration * 3 / 4;
                    int quarter = duration / 4;
                    enemies[base + 5] = screenWidth - depth + depth * sinceReturn / quarter + 30 << 6;
                }
            }
            return done;
        } else if (path == 19 || path == 20) {
            int duration = 8000 * difficulty / 10;
            int distance = screenHeight + 90;
            int drift = screenWidth / 2;
            if (age > duration) {
                done = true;
            }
            if (age < 0) {
                age = 0;
            }
            if (age < duration / 2) {
                if (path == 19) {
                    enemies[base + 5] = enemies[base + 1] + (drift * age * 2 / duration << 6);
                } else {
                    enemies[base + 5] = enemies[base + 1] - (drift * age * 2 / duration << 6);
                }
            } else if (path == 19) {
                enemies[base + 5] = enemies[base + 1] + (drift << 6);
            } else {
                enemies[base + 5] = enemies[base + 1] - (drift << 6);
            }
            enemies[base + 6] = distance * age / duration - 60 << 6;
            return done;
        } else {
            return done;
        }
    }

    /**
     * Turns an enemy weapon number into enemy bullets at (x, y) in 1/64 px. Weapons 7 and 8 fire
     * single type 2 or type 3 shots, 9 a three-way spread, 10 two sideways shots, 11 four shots a
     * quarter turn apart, 12 eight shots 45 degrees apart and 13 four diagonal shots. Weapons 14
     * to 16 leave stationary shots of types 4 to 6. Other numbers fire nothing.
     */
    void spawnWeaponEffect(int weapon, int x, int y) {
        if (weapon == 7) {
            spawnBullet(2, x, y, 270, enemyBullets);
            return;
        }
        if (weapon == 8) {
            spawnBullet(3, x, y, 270, enemyBullets);
            return;
        }
        if (weapon == 9) {
            spawnBullet(2, x, y, 250, enemyBullets);
            spawnBullet(2, x, y, 270, enemyBullets);
            spawnBullet(2, x, y, 290, enemyBullets);
            return;
        }
        if (weapon == 10) {
            spawnBullet(2, x, y, 180, enemyBullets);
            spawnBullet(2, x, y, 0, enemyBullets);
            return;
        }
        if (weapon == 11) {
            spawnBullet(2, x, y, 180, enemyBullets);
            spawnBullet(2, x, y, 0, enemyBullets);
            spawnBullet(2, x, y, 270, enemyBullets);
            spawnBullet(2, x, y, 90, enemyBullets);
            return;
        }
        // Eight shots at 0, 45, ... 315 degrees.
        if (weapon == 12) {
            for (int direction = 0; direction != 8; direction++) {
                spawnBullet(2, x, y, 45 * direction, enemyBullets);
            }
        }
        if (weapon == 13) {
            spawnBullet(2, x, y, 45, enemyBullets);
            spawnBullet(2, x, y, 135, enemyBullets);
            spawnBullet(2, x, y, 315, enemyBullets);
            spawnBullet(2, x, y, 225, enemyBullets);
            return;
        }
        // Stationary types do not move and are freed by moveBullets after stationaryShotLife.
        if (weapon == 14) {
            spawnBullet(4, x, y, 45, enemyBullets);
        }
        if (weapon == 15) {
            spawnBullet(5, x, y, 45, enemyBullets);
        }
        if (weapon == 16) {
            spawnBullet(6, x, y, 45, enemyBullets);
        }
    }

    /**
     * Runs every live enemy for one frame. Bosses follow their route and fire from updateEnemyPath
     * on every frame, while other enemies check firing once per second and are freed when their
     * path ends.
     */
    void updateEntities() {
        boolean shootTick = false;
        if (elapsedTime - lastShootTick > 1000L) {
            lastShootTick = elapsedTime;
            shootTick = true;
        }
        for (int slot = 0; slot != enemySlots; slot++) {
            int base = enemyStride * slot;
            if (entityData[base] != TYPE_EMPTY) {
                // Bosses never finish: only moveEnemy's result frees a slot here.
                if (entityData[base] >= 30 && entityData[base] <= 39) {
                    updateEnemyPath(base);
                } else {
                    if (shootTick) {
                        updateEnemyShooting(base, entityData);
                    }
                    if (moveEnemy(base, entityData)) {
                        entityData[base] = TYPE_EMPTY;
                    }
                }
            }
        }
    }

    /**
     * Moves every bullet in one array to its start position plus velocity times age divided by the
     * type's speed divisor. Bullets more than 20 px outside the screen are freed, and stationary
     * types are freed after stationaryShotLife.
     */
    void moveBullets(int[] bullets) {
        int minX = -20;
        int maxX = screenWidth + 20;
        int minY = -20;
        int maxY = screenHeight + 20;
        for (int slot = 0; slot != bullets.length / bulletStride; slot++) {
            int base = bulletStride * slot;
            int age = (int) (elapsedTime - bullets[base + 5]);
            bullets[base + 6] = (int) elapsedTime;
            int type = bullets[base];
            if (type != 6 && type != 4 && type != 5) {
                int speed = bulletSpeed;
                switch (type) {
                    case 1:
                        speed = bulletSpeed * 7 / 10;
                        break;
                    case 2:
                        speed = enemyBulletSpeed;
                        break;
                    case 3:
                        speed = heavyBulletSpeed;
                        break;
                    default:
                        break;
                }
                // For example, with a velocity component of 64, an age of 100 ms and a divisor of
                // 4, the bullet has moved 1600 units, 25 px.
                int scaledSpeed = speed * difficulty / 10;
                if (type != 0) {
                    // Position is computed from the start point and age rather than stepped, so a
                    // long frame never makes the path drift.
                    bullets[base + 7] = bullets[base + 3] + bullets[base + 1] * age / scaledSpeed;
                    bullets[base + 8] = bullets[base + 4] + bullets[base + 2] * age / scaledSpeed;
                }
                int x = bullets[base + 7] >> 6;
                int y = bullets[base + 8] >> 6;
                bullets[base + 9] = x;
                bullets[base + 10] = y;
                // The limits are 20 px past every screen edge.
                if (x < minX || y < minY || x > maxX || y > maxY) {
                    bullets[base] = 0;
                }
            } else if (age > stationaryShotLife) {
                bullets[base] = 0;
            }
        }
    }

    /**
     * Fires one volley for the current weapon level, at most once per 250 ms. Side shots start 206
     * units (about 3 px) to each side and lean 15 degrees outward. Level 7 adds shots straight
     * left and right, 208 units out.
     */
    void firePlayerWeapon() {
        if (Math.abs(elapsedTime - lastFireTime) < 250L) {
            return;
        }
        lastFireTime = (int) elapsedTime;
        if (weaponLevel == 0) {
            spawnBullet(1, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            return;
        }
        // Level 1 fires two parallel type 1 shots; higher levels add or upgrade shots up to the
        // five-way volley of level 7.
        if (weaponLevel == 1) {
            spawnBullet(1, playerX + offsetXs - 206, playerY + offsetYs, 90, playerBullets);
            spawnBullet(1, playerX + offsetXs + 206, playerY + offsetYs, 90, playerBullets);
            return;
        }
        if (weaponLevel == 2) {
            spawnBullet(7, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            spawnBullet(1, playerX + offsetXs - 206, playerY + offsetYs, 75, playerBullets);
            spawnBullet(1, playerX + offsetXs + 206, playerY + offsetYs, 105, playerBullets);
            return;
        }
        if (weaponLevel == 3) {
            spawnBullet(7, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            spawnBullet(7, playerX + offsetXs - 206, playerY + offsetYs, 75, playerBullets);
            spawnBullet(7, playerX + offsetXs + 206, playerY + offsetYs, 105, playerBullets);
            return;
        }
        if (weaponLevel == 4) {
            spawnBullet(8, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            return;
        }
        if (weaponLevel == 5) {
            spawnBullet(8, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            spawnBullet(1, playerX + offsetXs - 206, playerY + offsetYs, 75, playerBullets);
            spawnBullet(1, playerX + offsetXs + 206, playerY + offsetYs, 105, playerBullets);
            return;
        }
        if (weaponLevel == 6) {
            spawnBullet(8, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            spawnBullet(7, playerX + offsetXs - 206, playerY + offsetYs, 75, playerBullets);
            spawnBullet(7, playerX + offsetXs + 206, playerY + offsetYs, 105, playerBullets);
            return;
        }
        if (weaponLevel == 7) {
            spawnBullet(8, playerX + offsetXs, playerY + offsetYs, 90, playerBullets);
            spawnBullet(7, playerX + offsetXs - 206, playerY + offsetYs, 75, playerBullets);
            spawnBullet(7, playerX + offsetXs + 206, playerY + offsetYs, 105, playerBullets);
            spawnBullet(9, playerX + offsetXs - 208, playerY + offsetYs, 0, playerBullets);
            spawnBullet(10, playerX + offsetXs + 208, playerY + offsetYs, 180, playerBullets);
        }
    }

    /**
     * Damage per bullet type, used for player shots against enemies and for enemy shots against
     * the ship. Ramming uses the value of type 2 (15), and types not listed deal 1.
     */
    int getDamage(int type) {
        switch (type) {
            case 1:
                return 15;
            case 2:
                return 15;
            case 3:
                return 15;
            case 7:
                return 20;
            case 8:
                return 30;
            case 9:
                return 20;
            case 10:
                return 20;
            default:
                return 1;
        }
    }

    /**
     * For each live player bullet, looks for the first live enemy it overlaps. A coarse 23 px test
     * on the stored positions runs first, then the exact box test. The hit enemy loses health, the
     * bullet is freed, and the enemy either dies (explosion, drop, slot freed) or shows a hit
     * spark. When no enemy is alive at all, the method returns at once.
     */
    void checkBulletHits() {
        Rect bullet = new Rect(0, 0, 1, 1);
        Rect target = new Rect(0, 0, 1, 1);
        for (int slot = 0; slot != bulletSlots; slot++) {
            int base = bulletStride * slot;
            if (playerBullets[base] != 0) {
                bullet.x = playerBullets[base + 9];
                bullet.y = playerBullets[base + 10];
                bullet.width = playerBullets[base + 11];
                bullet.height = playerBullets[base + 12];
                boolean noEnemies = true;
                for (int enemySlot = 0; enemySlot != enemySlots; enemySlot++) {
                    int enemy = enemyStride * enemySlot;
                    if (entityData[enemy] != TYPE_EMPTY) {
                        noEnemies = false;
                        target.x = entityData[enemy + 7];
                        if (Math.abs(target.x - bullet.x) <= hitX) {
                            target.y = entityData[enemy + 8];
                            // Enemies whose top edge is above -6 px, not yet on screen, cannot be
                            // hit. Beams keep the -1000 position given at spawn, because drawBeam
                            // never stores one, so this test never passes for them.
                            if (Math.abs(target.y - bullet.y) <= hitY && target.y >= -6) {
                                target.width = entityData[enemy + 9];
                                target.height = entityData[enemy + 10];
                                // Pickups are left alone so that shots pass through them.
                                if (bullet.intersects(target) && entityData[enemy] != 24 && entityData[enemy] != 25
                                        && entityData[enemy] != 26 && entityData[enemy] != 40 && entityData[enemy] != 41) {
                                    entityData[enemy + 11] -= getDamage(playerBullets[base]);
                                    playerBullets[base] = 0;
                                    // Death needs health below 0: 117 health takes 8 hits of 15
                                    // (117 - 120 = -3), while 7 hits leave 12.
                                    if (entityData[enemy + 11] < 0) {
                                        dropPowerup(entityData[enemy], entityData[enemy + 7] + (entityData[enemy + 9] >> 1),
                                                entityData[enemy + 8] + (entityData[enemy + 10] >> 1));
                                        entityData[enemy] = TYPE_EMPTY;
                                        break;
                                    }
                                    addEffect(EFFECT_HIT, playerBullets[base + 9], playerBullets[base + 10]);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (noEnemies) {
                    return;
                }
            }
        }
    }

    /**
     * Frame for a bullet type, with enemy shot types 2 and 3 animated from spawnTime on a 300 ms
     * cycle. Types without a case return null.
     */
    Rect getBulletSprite(int type, int spawnTime) {
        Rect frame = null;
        int phase = ((int) elapsedTime - spawnTime) % 300;
        if (type == 1) {
            frame = gameSprites[10];
        }
        if (type == 7) {
            frame = gameSprites[63];
        }
        if (type == 8) {
            frame = gameSprites[64];
        }
        if (type == 9) {
            frame = gameSprites[66];
        }
        if (type == 10) {
            frame = gameSprites[65];
        }
        if (type == 2 || type == 3) {
            int step = phase * (enemyShotFrames.length - 1) / 300;
            int index = resourceLoader.clamp(step, 0, enemyShotFrames.length - 1);
            frame = gameSprites[enemyShotFrames[index]];
        }
        if (type == 6) {
            frame = gameSprites[30];
        }
        return frame;
    }

    /**
     * Frame for an effect at its age. The frame list is spread over explosionTime and then held on
     * its last frame; an explosion at 300 ms has index 3, which shows frame 52.
     */
    Rect getEffectSprite(int type, int startTime) {
        Rect frame = null;
        int age = (int) elapsedTime - startTime;
        if (type == EFFECT_EXPLOSION) {
            int step = age * (explosionFrames.length - 1) / explosionTime;
            int index = resourceLoader.clamp(step, 0, explosionFrames.length - 1);
            frame = gameSprites[explosionFrames[index]];
        }
        if (type == EFFECT_HIT) {
            int step = age * (hitFrames.length - 1) / explosionTime;
            int index = resourceLoader.clamp(step, 0, hitFrames.length - 1);
            frame = gameSprites[hitFrames[index]];
        }
        return frame;
    }

    /**
     * Draws every live effect centered on its pixel position, clipped to the play area. Slots are
     * walked from the highest, matching addEffect's search order.
     */
    private void drawEffects(Graphics graphics) {
        int clipWidth = screenWidth;
        int clipHeight = screenHeight;
        for (int slot = effectSlots - 1; slot >= 0; slot--) {
            int base = slot * effectStride;
            if (effects[base] != EFFECT_NONE) {
                Rect frame = getEffectSprite(effects[base], effects[base + 1]);
                int drawX = effects[base + 2] - (frame.width >> 1);
                int drawY = effects[base + 3] - (frame.height >> 1);
                int imageY = drawY;
                int imageX = drawX;
                int height = frame.height;
                int width = frame.width;
                // An expired effect is freed here but still drawn this once, on its last frame.
                if ((int) elapsedTime - effects[base + 1] > explosionTime) {
                    effects[base] = EFFECT_NONE;
                }
                if (drawY < clipHeight && drawX < clipWidth) {
                    if (drawX < 0) {
                        width += drawX;
                        if (width <= 0) {
                            continue;
                        }
                        drawX = 0;
                    }
                    if (drawY < 0) {
                        height += drawY;
                        if (height <= 0) {
                            continue;
                        }
                        drawY = 0;
                    }
                    if (height + drawY >= clipHeight) {
                        height = clipHeight - drawY;
                    }
                    if (width + drawX >= clipWidth) {
                        width = clipWidth - drawX;
                    }
                    if (drawX < clipWidth && drawY < clipHeight) {
                        graphics.setClip(drawX, drawY, width, height);
                        graphics.drawImage(spriteSheet, imageX - frame.x, imageY - frame.y, 20);
                    }
                }
            }
        }
    }

    /**
     * Starts an effect at pixel (x, y) in the highest free slot; when all 13 slots are busy the
     * effect is dropped.
     */
    void addEffect(int type, int x, int y) {
        for (int slot = effectSlots - 1; slot >= 0; slot--) {
            int base = slot * effectStride;
            if (effects[base] == EFFECT_NONE) {
                effects[base] = type;
                effects[base + 1] = (int) elapsedTime;
                effects[base + 2] = x;
                effects[base + 3] = y;
                return;
            }
        }
    }

    /**
     * Level script. levelScript holds (position, pattern id) pairs, and each pattern is made
     * of rows of 8 ints: offset, type, count, path, x, y, weapon, fire pattern. scrollPosition
     * only falls, so each row spawns once, on the update where position + offset lies in
     * [scrollPosition, lastScriptPosition).
     */
    void spawnScriptedWaves() {
        // Nothing happens until scrolling has moved at least 10 units since the last check, so
        // rows are spawned in batches over windows at least that wide.
        if (Math.abs(lastScriptPosition - scrollPosition) < 10L) {
            return;
        }
        // The script is a flat array of (position, pattern id) pairs.
        int count = levelScript.length / scriptStride;
        if (lastScriptPosition != scrollPosition) {
            // Spawn every wave whose script position was passed since the last update
            for (int entry = 0; entry != count; entry++) {
                int base = entry * scriptStride;
                int patternId = levelScript[base + 1];
                int position = levelScript[base];
                // An unknown pattern id falls back to wavePattern1.
                int[] pattern = wavePattern1;
                switch (patternId) {
                    case 1:
                        pattern = wavePattern1;
                        break;
                    case 2:
                        pattern = wavePattern2;
                        break;
                    case 3:
                        pattern = wavePattern3;
                        break;
                    case 4:
                        pattern = wavePattern4;
                        break;
                    case 5:
                        pattern = wavePattern5;
                        break;
                    case 6:
                        pattern = wavePattern6;
                        break;
                    case 7:
                        pattern = wavePattern7;
                        break;
                    case 8:
                        pattern = wavePattern8;
                        break;
                    case 9:
                        pattern = wavePattern9;
                        break;
                    case 10:
                        pattern = wavePattern10;
                        break;
                    case 11:
                        pattern = wavePattern11;
                        break;
                    case 12:
                        pattern = wavePattern12;
                        break;
                    case 13:
                        pattern = wavePattern13;
                        break;
                    case 14:
                        pattern = wavePattern14;
                        break;
                    case 15:
                        pattern = wavePattern15;
                        break;
                    case 16:
                        pattern = wavePattern16;
                        break;
                    case 17:
                        pattern = wavePattern17;
                        break;
                    case 18:
                        pattern = wavePattern18;
                        break;
                    case 19:
                        pattern = wavePattern19;
                        break;
                    case 20:
                        pattern = wavePattern20;
                        break;
                    case 21:
                        pattern = wavePattern21;
                        break;
                    case 22:
                        pattern = wavePattern22;
                        break;
                    case 23:
                        pattern = wavePattern23;
                        break;
                    case 24:
                        pattern = wavePattern24;
                        break;
                    case 25:
                        pattern = wavePattern25;
                        break;
                    case 26:
                        pattern = wavePattern26;
                        break;
                    case 27:
                        pattern = wavePattern27;
                        break;
                    case 28:
                        pattern = wavePattern28;
                        break;
                    case 29:
                        pattern = wavePattern29;
                        break;
                    case 30:
                        pattern = wavePattern30;
                        break;
                    case 31:
                        pattern = wavePattern31;
                        break;
                    case 32:
                        pattern = wavePattern32;
                        break;
                    case 33:
                        pattern = wavePattern33;
                        break;
                    case 40:
                        pattern = wavePattern40;
                        break;
                    case 41:
                        pattern = wavePattern41;
                        break;
                    case 42:
                        pattern = wavePattern42;
                        break;
                    case 43:
                        pattern = wavePattern43;
                        break;
                    case 44:
                        pattern = wavePattern44;
                        break;
                    default:
                        break;
                }
                // While lastScriptPosition is not above scrollPosition, as right after a new level
                // starts, this window is empty and the call only resynchronises lastScriptPosition.
                if (position <= lastScriptPosition && position + 100 > scrollPosition) {
                    int rows = pattern.length / waveRowWidth;
                    for (int row = 0; row != rows; row++) {
                        int rowBase = row * waveRowWidth;
                        // An entry is searched while its position lies between scrollPosition -
                        // 100 and lastScriptPosition, so its rows are reached during the 100 units
                        // of scrolling that end just past that position.
                        if (pattern[rowBase] + position < lastScriptPosition && pattern[rowBase] + position >= scrollPosition) {
                            spawnEnemy(pattern[rowBase + 1], pattern[rowBase + 2], pattern[rowBase + 3], pattern[rowBase + 4],
                                    pattern[rowBase + 5], pattern[rowBase + 6], pattern[rowBase + 7]);
                        }
                    }
                }
            }
            // The window for the next call starts where this one ended, so no row is spawned
            // twice.
            lastScriptPosition = scrollPosition;
        }
    }

    /**
     * Moves a boss along its waypoint route, one leg per bossSegmentTime, and fires according to
     * the leg it is on. Type 30 fires here; every other boss type passes the leg to updateEnemyAI.
     * Offset 14 remembers the leg, so a leg change can be detected exactly once.
     */
    void updateEnemyPath(int base) {
        int type = entityData[base];
        int segmentTime = bossSegmentTime;
        int age = (int) elapsedTime - entityData[base + 3];
        int[] path = bossPath1;
        switch (type) {
            case 30:
                path = bossPath1;
                break;
            case 31:
                path = bossPath2;
                break;
            case 32:
                path = bossPath3;
                break;
            case 33:
                path = bossPath5;
                break;
            case 34:
                path = bossPath2;
                break;
            case 35:
                path = bossPath4;
                break;
            case 36:
                path = bossPath6;
                break;
            case 37:
                path = bossPath5;
                break;
            case 38:
                path = bossPath2;
                break;
            case 39:
                path = bossPath4;
                break;
            default:
                break;
        }
        // After the first pass the route loops, skipping the entry segment
        int loopEnd = segmentTime * (path.length / 2) - segmentTime;
        // Example with 9 waypoints: loopEnd is 8 * 4000 - 4000 = 28000. An age of 33000 becomes
        // (33000 - 4001) % 24000 + 4000 = 8999, which lies in leg 2.
        if (age > loopEnd) {
            age = (age - segmentTime - 1) % (loopEnd - segmentTime) + segmentTime;
        }
        // Legs run from 0 to the second-to-last waypoint, since each leg needs the next point as
        // its end.
        int segment = resourceLoader.clamp(age / segmentTime, 0, path.length / 2 - 2);
        boolean segmentChanged = false;
        // spawnEnemy stores 0 in offset 14, so the first leg never counts as a change.
        if (segment != entityData[base + 14]) {
            segmentChanged = true;
        }
        int progress = age - segment * segmentTime;
        int startX = path[segment * 2];
        int startY = path[segment * 2 + 1];
        // Linear interpolation in pixels between the two waypoints, converted to 1/64 px below.
        int moveX = (path[segment * 2 + 2] - startX) * progress / segmentTime;
        int moveY = (path[segment * 2 + 3] - startY) * progress / segmentTime;
        entityData[base + 5] = startX + moveX << 6;
        entityData[base + 6] = startY + moveY << 6;
        entityData[base + 14] = segment;
        // The type 30 boss fires a heavy shot at most every 2000 ms on legs 1, 2, 4 and 5, and an
        // eight-way burst as it enters legs 3 and 7.
        if (type == 30) {
            int fireInterval = 2000;
            int sinceShot = (int) elapsedTime - entityData[base + 12];
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5) && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            // && binds tighter than ||, so each leg number is paired with its own change test.
            if (segment == 3 && segmentChanged || segment == 7 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
        }
        if (type != 30) {
            updateEnemyAI(base, segment, segmentChanged);
        }
    }

    /**
     * Fire and spawn rules for bosses other than type 30, keyed by the current leg. Timed shots
     * repeat after a per-type interval, and bursts fire once when a leg starts. Every boss also
     * calls in escorts and may drop pickups at fixed legs.
     */
    void updateEnemyAI(int base, int segment, boolean segmentChanged) {
        int type = entityData[base];
        // Intervals are base values times 2.3; for example 1100 becomes 2530 ms and 900 becomes
        // 2070 ms.
        int factor = 23;
        int fireInterval = 1100 * factor / 10;
        switch (type) {
            case 30:
                fireInterval = 1300 * factor / 10;
                break;
            case 31:
                fireInterval = 1300 * factor / 10;
                break;
            case 32:
                fireInterval = 1200 * factor / 10;
                break;
            case 33:
                fireInterval = 1200 * factor / 10;
                break;
            case 34:
                fireInterval = 1100 * factor / 10;
                break;
            case 35:
                fireInterval = 1000 * factor / 10;
                break;
            case 36:
                fireInterval = 1000 * factor / 10;
                break;
            case 37:
                fireInterval = 900 * factor / 10;
                break;
            case 38:
                fireInterval = 900 * factor / 10;
                break;
            case 39:
                fireInterval = 900 * factor / 10;
                break;
            default:
                break;
        }
        // Offset 12 holds the last timed shot, so each timed branch both tests and resets it.
        int sinceShot = (int) elapsedTime - entityData[base + 12];
        if (type == 36) {
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5 || segment == 7 || segment == 9 || segment == 10)
                    && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 11 || segment == 12) && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 6 && segmentChanged) {
                spawnWeaponEffect(16, entityData[base + 5], entityData[base + 6]);
            }
        }
        if (type == 31 || type == 34 || type == 38) {
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5 || segment == 7 || segment == 9 || segment == 10)
                    && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 11 || segment == 13 || segment == 7) && segmentChanged) {
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 3 && segmentChanged) {
                spawnWeaponEffect(9, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 3 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
        }
        if (type == 32) {
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5 || segment == 7 || segment == 11)
                    && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 8 || segment == 9) && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 3 && segmentChanged) {
                spawnWeaponEffect(9, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 10 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
        }
        if (type == 35 || type == 39) {
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5 || segment == 6 || segment == 11)
                    && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 9 || segment == 12) && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 10 || segment == 13) && segmentChanged) {
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 3 && segmentChanged) {
                spawnWeaponEffect(9, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 7 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
        }
        if (type == 33 || type == 37) {
            if ((segment == 1 || segment == 2 || segment == 4 || segment == 5 || segment == 6 || segment == 11)
                    && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(8, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 9 || segment == 12) && sinceShot > fireInterval) {
                entityData[base + 12] = (int) elapsedTime;
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if ((segment == 10 || segment == 13) && segmentChanged) {
                spawnWeaponEffect(10, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 3 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 9 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
            if (segment == 6 && segmentChanged) {
                spawnWeaponEffect(12, entityData[base + 5], entityData[base + 6]);
            }
        }
        // On entering leg 3, two groups of three type 23 enemies fly the left and right arc paths;
        // on leg 7, five type 13 enemies fly the right arc.
        if (segment == 3 && segmentChanged) {
            spawnEnemy(23, 3, 0, -85, 20, 8, 6);
            spawnEnemy(23, 3, 1, 85, 20, 8, 6);
        }
        if (segment == 7 && segmentChanged) {
            spawnEnemy(13, 5, 1, 0, 20, 13, 6);
        }
        // Bosses from type 34 up add two fast fallers on leg 8, and from type 36 up two horizontal
        // crossers on leg 11.
        if (type > 33 && segment == 8 && segmentChanged) {
            spawnEnemy(10, 1, 7, screenWidth / 5, 20, 9, 1);
            spawnEnemy(10, 1, 7, screenWidth * 4 / 5, 20, 9, 1);
        }
        if (type > 35 && segment == 11 && segmentChanged) {
            spawnEnemy(23, 1, 12, 0, screenHeight / 8, 7, 4);
            spawnEnemy(23, 1, 15, 0, screenHeight / 9, 7, 4);
        }
        // On entering legs 1, 7 or 10, one roll in three spawns an energy pickup and one in three
        // a weapon pickup, on the slow spiral path.
        if (segment == 1 && segmentChanged || segment == 7 && segmentChanged || segment == 10 && segmentChanged) {
            int roll = Math.abs(random.nextInt()) % 3;
            if (roll == 1) {
                spawnEnemy(24, 1, 23, 20, 20, -1, -1);
            }
            if (roll == 2) {
                spawnEnemy(25, 1, 23, 20, 20, -1, -1);
            }
        }
    }

    /**
     * Tests the ship's hull box against enemy bullets, then against enemy bodies, then against
     * this frame's beam hit boxes. The hull is built from the ship frame at playerDrawX/Y and is
     * 12 px narrower and 22 px shorter than the frame. While the shield lasts, bullets and beams
     * are ignored, and ramming still destroys ordinary enemies without costing energy.
     */
    void checkPlayerCollisions() {
        Rect bullet = new Rect(0, 0, 1, 1);
        Rect ship = gameSprites[0];
        // The hull depends on the draw position from the last paint, so a freshly moved ship is
        // tested where it was last drawn.
        Rect hull = new Rect();
        hull.x = ship.x + playerDrawX + 6;
        hull.y = ship.y + playerDrawY + 16;
        hull.width = ship.width - 12;
        hull.height = ship.height - 22;
        boolean shielded = false;
        if (elapsedTime - shieldTimer < shieldLength) {
            shielded = true;
        }
        // A bullet hit costs its damage and one weapon level, shows a spark for enemy shot types 2
        // and 3, and frees the bullet.
        for (int slot = 0; slot != bulletSlots; slot++) {
            if (!shielded) {
                int base = bulletStride * slot;
                if (enemyBullets[base] != 0) {
                    bullet.x = enemyBullets[base + 9];
                    if (Math.abs(bullet.x - hull.x) <= hitX) {
                        bullet.y = enemyBullets[base + 10];
                        if (Math.abs(bullet.y - hull.y) <= hitY) {
                            bullet.width = enemyBullets[base + 11];
                            bullet.height = enemyBullets[base + 12];
                            if (bullet.intersects(hull)) {
                                spawnHitEffect(enemyBullets[base], bullet.x, bullet.y);
                                playerEnergy -= getDamage(enemyBullets[base]);
                                onPlayerDamaged();
                                hudDirty = true;
                                // Each hit lowers the weapon by one level, never below 0.
                                weaponLevel--;
                                weaponLevel = resourceLoader.clamp(weaponLevel, 0, 7);
                                enemyBullets[base] = 0;
                            }
                        }
                    }
                }
            }
        }
        // The body check ignores beam types 3 to 9, which are handled by the hit boxes below. Each
        // body box is shortened by 8 px at the top.
        Rect other = new Rect();
        for (int slot = 0; slot != enemySlots; slot++) {
            int base = enemyStride * slot;
            int type = entityData[base];
            if (type != TYPE_EMPTY && (type < 3 || type > 9)) {
                other.x = entityData[base + 7];
                if (Math.abs(other.x - hull.x) <= hitX) {
                    other.y = entityData[base + 8] + 8;
                    if (Math.abs(other.y - hull.y) <= hitY) {
                        other.width = entityData[base + 9];
                        other.height = entityData[base + 10] - 8;
                        if (hull.intersects(other)) {
                            // Ordinary enemies are destroyed by ramming and may drop a pickup;
                            // bosses survive contact.
                            if (type != 24 && type != 25 && type != 26 && type != 40 && type != 41) {
                                if (type < 30 || type > 39) {
                                    entityData[base] = TYPE_EMPTY;
                                    dropPowerup(type, entityData[base + 7] + (entityData[base + 9] >> 1),
                                            entityData[base + 8] + (entityData[base + 10] >> 1));
                                }
                                // Unshielded contact costs 15 energy and a weapon level, and ends
                                // the body check so one frame hurts only once.
                                if (!shielded) {
                                    playerEnergy -= getDamage(2);
                                    onPlayerDamaged();
                                    hudDirty = true;
                                    weaponLevel--;
                                    weaponLevel = resourceLoader.clamp(weaponLevel, 0, 7);
                                    break;
                                }
                            } else {
                                applyPickup(type);
                                entityData[base] = TYPE_EMPTY;
                            }
                        }
                    }
                }
            }
        }
        // The hull is moved and narrowed by 6 px before testing beams.
        hull.x += 6;
        hull.width -= 6;
        hull.y += 6;
        hull.height -= 6;
        for (int box = 0; box != maxHitBoxes; box++) {
            if (!shielded) {
                int base = box * 4;
                // A box whose x is -1000 marks the end of this frame's boxes, so the check stops
                // there.
                if (hitBoxes[base] == -1000) {
                    return;
                }
                other.x = hitBoxes[base];
                if (Math.abs(other.x - hull.x) <= hitX) {
                    other.y = hitBoxes[base + 1];
                    if (Math.abs(other.y - hull.y) <= hitY) {
                        other.width = hitBoxes[base + 2];
                        other.height = hitBoxes[base + 3];
                        if (hull.intersects(other)) {
                            // Each overlapping beam piece costs 4 energy per frame, so touching
                            // two pieces costs 8.
                            playerEnergy -= 4;
                            onPlayerDamaged();
                            hudDirty = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a kill at pixel (x, y): it adds an explosion and 5 points, starts the level-end
     * sequence for a boss, and may spawn a pickup falling from that point.
     */
    void dropPowerup(int type, int x, int y) {
        addEffect(EFFECT_EXPLOSION, x, y);
        score += 5;
        hudDirty = true;
        // updateFrame runs the boss-death explosions, the fly-out and the level end from this time
        // and position.
        if (type >= 30 && type <= 39) {
            bossDeathTime = (int) elapsedTime;
            bossDeathX = x;
            bossDeathY = y;
        }
        // Out of 190 equal rolls: energy 2, weapon 2, extra life 1, shield 2, super bomb 2, so 9
        // in 190 drop something.
        int roll = Math.abs(random.nextInt()) % 190;
        if (roll >= 0 && roll < 2) {
            spawnEnemy(24, 1, 22, x, y, -1, -1);
        }
        if (roll >= 2 && roll < 4) {
            spawnEnemy(25, 1, 22, x, y, -1, -1);
        }
        if (roll >= 4 && roll < 5) {
            spawnEnemy(26, 1, 22, x, y, -1, -1);
        }
        if (roll >= 5 && roll < 7) {
            spawnEnemy(40, 1, 22, x, y, -1, -1);
        }
        if (roll >= 7 && roll < 9) {
            spawnEnemy(41, 1, 22, x, y, -1, -1);
        }
    }

    /**
     * Draws the overlays of the play screen on each frame: the level banner, the rising pickup
     * label, the bomb icons and the super-bomb flash. The flash also applies the bomb's effect
     * once. The bottom panel with score, lives and energy is drawn only while hudDirty is set.
     */
    void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int sinceLevelStart = (int) (elapsedTime - levelStartTime);
        // The level number pulses over its first 4000 ms, with the phase advancing every 5 ms.
        if (sinceLevelStart < 4000) {
            int phase = sinceLevelStart / 5 % 180;
            int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
            int green = 15 * sinTable[phase * 2 + 1] >> 12;
            graphics.setFont(smallFont);
            graphics.setColor(pulse + 24, 240 + green, pulse + 24);
            graphics.drawString("Level:  " + (levelIndex + 1), levelTextX, levelTextY, 0);
        }
        // The pickup label drifts up and right from the ship for 600 ms, as rise goes from 0 to 59
        // degrees.
        long sincePickup = elapsedTime - pickupTime;
        if (sincePickup < 600L) {
            int phase = sinceLevelStart / 10 % 180;
            int rise = (int) sincePickup * 60 / 600;
            int pulse = 230 * sinTable[phase * 2 + 1] >> 12;
            int green = 15 * sinTable[phase * 2 + 1] >> 12;
            graphics.setFont(smallFont);
            graphics.setColor(pulse + 24, 240 + green, pulse + 24);
            int labelX = pickupTextX + (sinTable[rise * 2 + 1] * 20 >> 12);
            int labelY = pickupTextY - (sinTable[rise * 2 + 1] * 20 >> 12);
            graphics.drawString(pickupText, labelX, labelY + 10, 0);
        }
        // Bomb icons are drawn every frame, one per remaining bomb, 2 px apart.
        Rect bombIcon = gameSprites[82];
        for (int bomb = 0; bomb != superBombs; bomb++) {
            resourceLoader.drawClipped(graphics, spriteSheet, bombIconX + (bombIcon.width + 2) * bomb, bombIconY,
                    bombIcon.x, bombIcon.y, bombIcon.width, bombIcon.height);
        }
        // The red flash lasts flashFlagTime; its phase reaches 90 halfway, at 150 ms.
        if (elapsedTime - flashStart < flashFlagTime) {
            long sinceFlash = elapsedTime - flashStart;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            int phase = (int) sinceFlash * 180 / (int) flashFlagTime;
            graphics.setColor((230 * sinTable[phase * 2 + 1] >> 12) + 24, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The super bomb clears enemy bullets and damages every enemy once
            if (!flashDone) {
                flashDone = true;
                for (int slot = 0; slot != bulletSlots; slot++) {
                    enemyBullets[bulletStride * slot] = 0;
                }
                for (int slot = 0; slot != enemySlots; slot++) {
                    int base = enemyStride * slot;
                    if (entityData[base] != TYPE_EMPTY && entityData[base] != 24 && entityData[base] != 25
                            && entityData[base] != 26 && entityData[base] != 40 && entityData[base] != 41
                            && (entityData[base] < 3 || entityData[base] > 9)) {
                        entityData[base + 11] -= 300;
                        if (entityData[base + 11] < 0) {
                            dropPowerup(entityData[base], entityData[base + 7] + (entityData[base + 9] >> 1),
                                    entityData[base + 8] + (entityData[base + 10] >> 1));
                            entityData[base] = TYPE_EMPTY;
                        }
                    }
                }
            }
        }
        // Everything else in the play frame is drawn inside the 171 px play height, so the panel
        // below it is repainted only when one of its values changes.
        if (!hudDirty) {
            return;
        }
        hudDirty = false;
        // The height is raised so the panel below the play area can be drawn, and restored to the
        // play height afterwards.
        screenHeight = screenHeightFull;
        activeHeight = screenHeight;
        Rect panelLeft = gameSprites[41];
        Rect panelRight = gameSprites[40];
        resourceLoader.drawClipped(graphics, spriteSheet, iconX, iconY, panelLeft.x, panelLeft.y, panelLeft.width, panelLeft.height);
        resourceLoader.drawClipped(graphics, spriteSheet, iconX + panelLeft.width, iconY, panelRight.x, panelRight.y,
                panelRight.width, panelRight.height);
        drawNumber(graphics, score, scoreDisplayX, scoreDisplayY, 5);
        drawNumber(graphics, lives, livesX, livesY, 1);
        // Bar width is proportional to energy; a negative energy gives a negative width.
        int barWidth = playerEnergy * energyBarMax / 50;
        graphics.setColor(0, 255, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(barX, barY, barWidth, energyBarHeight);
        screenHeight = screenHeightPlay;
        activeHeight = screenHeight;
    }

    /**
     * Only enemy shot types 2 and 3 leave a hit spark on the ship.
     */
    void spawnHitEffect(int type, int x, int y) {
        if (type == 2 || type == 3) {
            addEffect(EFFECT_HIT, x, y);
        }
    }

    /**
     * Applies a collected pickup. Weapon adds one level up to 7, life adds one up to 9, energy
     * adds 15 up to 50, shield restarts the 10 s shield, and super bomb adds one up to 3. It then
     * starts the floating label at the ship's draw position.
     */
    void applyPickup(int type) {
        if (type == 25) {
            weaponLevel++;
            weaponLevel = resourceLoader.clamp(weaponLevel, 0, 7);
            pickupText = textWeapon;
            hudDirty = true;
        }
        if (type == 26) {
            pickupText = textLife;
            lives++;
            hudDirty = true;
            lives = resourceLoader.clamp(lives, 0, 9);
        }
        if (type == 24) {
            playerEnergy += 15;
            playerEnergy = resourceLoader.clamp(playerEnergy, 0, 50);
            pickupText = textEnergy;
            hudDirty = true;
        }
        if (type == 40) {
            shieldTimer = elapsedTime;
            pickupText = textShield;
            hudDirty = true;
        }
        // No HUD refresh is needed, since drawHud draws the bomb icons on every frame.
        if (type == 41) {
            pickupText = textSuperBomb;
            if (superBombs != 3) {
                superBombs++;
            }
        }
        pickupTime = elapsedTime;
        pickupTextX = playerDrawX;
        pickupTextY = playerDrawY;
    }

    /**
     * Scales columns 4 and 5 (x and y) of each 8-int wave row from 176x208 to 101x80; for example
     * x 176 becomes 101 and y 104 becomes 40.
     */
    void scaleLayout(int[] table) {
        for (int row = 0; row != table.length / waveRowWidth; row++) {
            int base = row * waveRowWidth;
            table[base + 4] = table[base + 4] * 101 / 176;
            table[base + 5] = table[base + 5] * 80 / 208;
        }
    }

    /**
     * Scales each (x, y) pair the same way, with integer division rounding toward zero: (88, -50)
     * becomes (50, -19).
     */
    void scaleCoords(int[] points) {
        for (int point = 0; point != points.length / 2; point++) {
            int base = point * 2;
            points[base] = points[base] * 101 / 176;
            points[base + 1] = points[base + 1] * 80 / 208;
        }
    }

    void onPlayerDamaged() {
    }

    /**
     * Replaces every on-screen string with its English version and also calls
     * MissionTexts.useEnglishTexts.
     */
    void loadEnglishText() {
        MissionTexts.useEnglishTexts();
        textEnergy = "+energy";
        textLife = "+1 life";
        textWeapon = "+weapon";
        textShield = "shield";
        textSuperBomb = "+super bomb";
        textResume = "Resume game";
        textExit = "Exit from game";
        textEnterName = "Enter you name:";
        textHighscore = "Highscore";
        textLevel = "Level:";
        textDanger = "DANGER!";
        textMissionFailed = "     Mission failed! Your ship is ";
        textDestroyed = "             destroyed";
        textRestart = "           Restart mission";
        textExitMenu = "            Exit to menu";
        victoryLines = new String[]{
            "VICTORY!",
            "The Space will ",
            "always remember the ",
            "great victory of the ",
            "fearless captain of ",
            "the planetary armies! ",
            "The newcomers have ",
            "left the Galaxy, and ",
            "the peace was ",
            "established. But ",
            "there will always be ",
            "work for the soldiers ",
            "of the Planet Force. "};
        pressContinueText = "       to continue press  '5'";
        textSpacer = "   ";
        aboutLines = new String[]{"         About:", "Planet Force v1.0", "Developer:", "   Starline Studio", "Publisher:", "  Northwind Press "};
        helpLines = new String[]{"        Help:", "6,4-right, left.", "2,8-up, down.", "7 - Ingame menu.", "9 - Super weapon."};
    }

    /**
     * Sets the strings that initialize uses at startup. textShield, textSuperBomb and textDanger
     * keep their field values.
     */
    void loadRussianText() {
        textEnergy = "+energy";
        textLife = "+1 \u0436\u0438\u0437\u043d\u044c";
        textWeapon = "+\u043e\u0440\u0443\u0436\u0438\u0435";
        textResume = "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0438\u0433\u0440\u0443";
        textExit = "\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b";
        textEnterName = "\u0412\u0430\u0448\u0435 \u0438\u043c\u044f?";
        textHighscore = "\u0420\u0435\u043a\u043e\u0440\u0434\u044b";
        textLevel = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c:";
        textMissionFailed = "       \u041c\u0438\u0441\u0441\u0438\u044f \u043f\u0440\u043e\u0432\u0430\u043b\u0435\u043d\u0430!    ";
        textDestroyed = "    \u0412\u0430\u0448 \u043a\u043e\u0440\u0430\u0431\u043b\u044c \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d!";
        textRestart = "     \u041f\u043e\u043f\u0440\u043e\u0431\u043e\u0432\u0430\u0442\u044c \u0435\u0449\u0435 \u0440\u0430\u0437";
        textExitMenu = "         \u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e";
        victoryLines = new String[]{
            "\u041a\u043e\u0441\u043c\u043e\u0441 \u043d\u0430\u0432\u0441\u0435\u0433\u0434\u0430 \u0437\u0430\u043f\u043e\u043c\u043d\u0438\u0442",
            "\u0432\u0435\u043b\u0438\u043a\u0443\u044e \u043f\u043e\u0431\u0435\u0434\u0443, \u043e\u0434\u0435\u0440\u0436\u0430\u043d\u043d\u0443\u044e",
            "\u0431\u0435\u0441\u0441\u0442\u0440\u0430\u0448\u043d\u044b\u043c \u043a\u0430\u043f\u0438\u0442\u0430\u043d\u043e\u043c",
            "\u043f\u043b\u0430\u043d\u0435\u0442\u0430\u0440\u043d\u044b\u0445 \u0432\u043e\u0439\u0441\u043a! \u041f\u0440\u0438\u0448\u0435\u043b\u044c\u0446\u044b",
            "\u043f\u043e\u043a\u0438\u043d\u0443\u043b\u0438 \u0413\u0430\u043b\u0430\u043a\u0442\u0438\u043a\u0443, \u0438",
            "\u0432\u043e\u0446\u0430\u0440\u0438\u043b\u0441\u044f \u043c\u0438\u0440. \u041d\u043e \u0441\u043e\u043b\u0434\u0430\u0442\u0430\u043c",
            "Planet Force \u0432\u0441\u0435\u0433\u0434\u0430 \u043d\u0430\u0439\u0434\u0435\u0442\u0441\u044f",
            "\u0440\u0430\u0431\u043e\u0442\u0430\u2026"};
        pressContinueText = "   \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c - '5'";
        textSpacer = "   ";
        aboutLines = new String[]{"  \u041e\u0431 \u0438\u0433\u0440\u0435:", "Planet Force v1.0",
            "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a:", " Starline Studio",
            "\u0414\u0438\u0441\u0442\u0440\u0438\u0431\u0443\u0442\u043e\u0440:", " Bluebird Media", "      "};
        helpLines = new String[]{"        \u041f\u043e\u043c\u043e\u0449\u044c:",
            "6,4-\u0412\u043f\u0440\u0430\u0432\u043e, \u0432\u043b\u0435\u0432\u043e.",
            "2,8-\u0412\u0432\u0435\u0440\u0445, \u0432\u043d\u0438\u0437.",
            "7 - \u0418\u0433\u0440\u043e\u0432\u043e\u0435 \u043c\u0435\u043d\u044e.",
            "9 - \u0421\u0443\u043f\u0435\u0440 \u043e\u0440\u0443\u0436\u0438\u0435."};
    }
}
