/*
 * Runs the gameplay canvas: an intro text and level menu, the grid game itself, a pause popup, and
 * the game-over, level-up and game-complete screens, chosen by the static currentState. The
 * constructor loads and scales the images and starts an 80 ms timer. paint both draws each state
 * and steps the game while playing: it moves the player with the last key, handles triggers and
 * enemy collisions, and checks the player status. loadLevel turns a 13x13 grid of codes into board
 * cells, a player, enemies and items. Key and touch input meet in keyPressed, with on-screen arrow
 * areas mapped to key codes -1 to -4. onAction runs when the pause popup closes and uses nextState
 * to exit, show game over, or advance to the next level.
 */
package unnamed;

import com.sensiblemobiles.InTheTemple.InTheTemple;
import com.sensiblemobiles.InTheTemple.LevelLoader;
import com.sensiblemobiles.InTheTemple.LevelMenu;
import com.sensiblemobiles.InTheTemple.MainCanvas;
import com.sensiblemobiles.InTheTemple.TextBox;
import com.sensiblemobiles.InTheTemple.Texts;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.SoftKeyBar;
import smapps.SoftKeyListener;

/**
 * Main gameplay scene implementing provided navigation and menu behavior.
 */
public final class GameScreen extends Canvas implements SoftKeyListener, TouchHandler, TickListener {

    // ================= STATES =================
    private int stateTitle = 0;
    /**
     * Values held by currentState; the home state is tested as a literal 0 elsewhere. nextState
     * uses its own codes, read in onAction: 1 returns to the main canvas, 3 shows game over and 4
     * advances a level.
     */
    private int statePlaying = 1;
    private int stateGameOver = 2;
    private int statePause = 3;
    private int stateLevelUp = 4;
    private int stateComplete = 5;
    private int stateExit = 6;
    private int stateInstructions = 7;

    /**
     * True from construction until the first key or touch in the home state; while true, paint
     * draws the hud text instead of the level menu.
     */
    private boolean showIntro;
    private TextBox hud;

    /**
     * Static, so the state belongs to the class rather than to one screen, and other classes can
     * read or set it.
     */
    public static int currentState = 0;

    /**
     * Created once by startTimer; paint calls startTimer on every home and playing frame, and the
     * null check keeps it to a single schedule.
     */
    private Timer frameTimer;
    private Image background;
    private Image backButton;
    private int screenWidth, screenHeight;
    private SoftKeyBar softKeys;
    private InTheTemple midlet;

    /**
     * Copied from the soft key bar in the constructor; bottomBarHeight is re-read in paint before
     * the touch controls are placed, and pointerPressed uses it for hit tests.
     */
    private static int topBarHeight;
    private static int bottomBarHeight;
    public static GameScreen instance;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image gameCompleteImage;
    /**
     * Set just before switching to the pause state; onAction consumes it and then sets it to -1, a
     * value no branch handles.
     */
    private int nextState;

    private boolean showEffect;
    /**
     * Package-private; loadLevel, paint and findTarget take all grid origin and cell size values
     * from it.
     */
    GameBoard board;
    /**
     * Level grids are indexed level[row][col], while board.setCell takes (col, row).
     */
    private int rows = 13;
    private int cols = 13;
    /**
     * Caps both the items and the enemies arrays; codes 15 and 16 share the enemy slots, so a
     * level places at most 20 enemies in total and drops any spawn cell once the slots are full.
     */
    private int maxItems = 20;
    private int[][] levelMap;

    /**
     * Indexed by level number minus one, so level 1 loads entry 0.
     */
    private String[] levelPaths = {
        "/res/level/level_1.txt",
        "/res/level/level_2.txt",
        "/res/level/level_3.txt",
        "/res/level/level_4.txt",
        "/res/level/level_5.txt",
        "/res/level/level_6.txt",
        "/res/level/level_7.txt",
        "/res/level/level_8.txt",
        "/res/level/level_9.txt",
        "/res/level/level_10.txt",
        "/res/level/level_11.txt",
        "/res/level/level_12.txt",
        "/res/level/level_13.txt",
        "/res/level/level_14.txt",
        "/res/level/level_15.txt",
        "/res/level/level_16.txt",
        "/res/level/level_17.txt",
        "/res/level/level_18.txt",
        "/res/level/level_19.txt",
        "/res/level/level_20.txt"
    };

    // Touch menu navigation
    private LevelMenu touchMenu;
    /**
     * Refreshed from LevelMenu.getUnlockedLevel in onAction before it is compared with
     * currentLevel.
     */
    private int unlockedLevel = 1; // how many levels unlocked (starts from 1)
    private int maxLevels = 20;
    /**
     * Reset to 1 on every home-state paint and then set from the menu selection (selected index +
     * 1) by the key and touch handlers.
     */
    private int currentLevel = 1; // current level number
    private LevelLoader levelLoader;

    /**
     * Counts tick calls while showEffect is true; at 7 the effect is hidden and the count
     * restarts.
     */
    private int effectTicks;
    /**
     * Cell height divided by 3; a walking enemy's speed is cell width divided by this, e.g. a
     * 30x30 cell gives a step of 10 and a speed of 3.
     */
    private int spriteStep;
    private Image spriteSheet;

    private Player player;
    private Enemy[] enemies;
    /**
     * Last direction key accepted while the player was idle; paint passes it to player.move on
     * every playing frame.
     */
    private int keyCode ;
    private boolean levelComplete;
    private TileSprite effect;
    private Item[] items;
    private Image[] controlImages ;
    private Image nextButton;
    /**
     * Grid cell of the latest effect trigger; findTarget converts it into the pixel corner targetX
     * and targetY.
     */
    private int targetRow=0 ,targetCol=0;
private int  targetX=0 ,targetY=0;
    /**
     * Soft keys are created first because their bar heights size the hud. Images are scaled to
     * screen percentages, e.g. on 240x320 the result images become 144x64 and the buttons 48x38.
     * An IOException skips the rest of the try block, leaving the board, menu and control images
     * null.
     */
    public GameScreen(InTheTemple midlet) {
        setFullScreenMode(true);

        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.midlet = midlet;

        // Initialize soft keys
        hud = new TextBox();
        softKeys = SoftKeyBar.create(midlet, screenWidth, screenHeight, this, this, InTheTemple.isRFWP);

        topBarHeight = softKeys.getTopHeight();
        bottomBarHeight = softKeys.getBottomHeight();

        // Centered HUD for Introduction
        int contentHeight = screenHeight - (topBarHeight + bottomBarHeight);
        // The hud spans 96% of the width with a 2% left margin, starts 6 px below the top bar and
        // ends 10 px above the bottom bar.
        hud.setSize(ImageScaler.scaleSize(screenWidth, 96), contentHeight - 10);
        hud.setPosition(ImageScaler.scaleSize(screenWidth, 2), topBarHeight + 6);
        hud.setText(Texts.intro);
        // Start with Introduction screen
        showIntro = true;
        levelLoader=new LevelLoader();
        items = new Item[maxItems];
        enemies = new Enemy[maxItems];
        try {
            spriteSheet = Image.createImage("/res/game/gameSprite.png");

            // Load + Scale preview images
            gameOverImage = Image.createImage("/res/game/gameover.png");
            gameOverImage = ImageScaler.scaleImage(gameOverImage, screenWidth * 60 / 100, screenHeight * 20 / 100);

            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = ImageScaler.scaleImage(levelUpImage, screenWidth * 60 / 100, screenHeight * 20 / 100);

            gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
            gameCompleteImage = ImageScaler.scaleImage(gameCompleteImage, screenWidth * 60 / 100, screenHeight * 20 / 100);

            backButton = Image.createImage("/res/menu/back.png");
            backButton = ImageScaler.scaleImage(backButton, screenWidth * 20 / 100, screenHeight * 12 / 100);

            background = Image.createImage("/res/game/gamebg.png");
            nextButton = Image.createImage("/res/menu/next.png");
            nextButton = ImageScaler.scaleImage(nextButton, screenWidth * 20 / 100, screenHeight * 12 / 100);
            background = ImageScaler.scaleImage(background, screenWidth, screenHeight);
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Start animation timer
            startTimer();
            // cols is passed for both grid dimensions, which matches the grid because rows and
            // cols are both 13.
            board = new GameBoard(getWidth(), getHeight(), cols, cols, 10, this, spriteSheet, 20);
            touchMenu = new LevelMenu(screenWidth, screenHeight, rows, cols, maxLevels);
            // Needs the board, so it must follow the board's construction.
            spriteStep = board.getCellHeight() / 3;
            controlImages=new Image[4];
           loadButtonImages() ;
         
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads 1.png to 4.png into slots 0 to 3, each scaled to 13% of the width and 10% of the
     * height. A failing file leaves only its own slot null. paint draws slot 0 above slot 1 at the
     * centre and slots 2 and 3 to the left and right; pointerPressed maps them to keys -1, -2, -3
     * and -4.
     */
    private void loadButtonImages() {
          for (int i = 0; i < 4; i++) {
               
              try {
                  controlImages[i] = Image.createImage("/res/game/" + (i+1)+".png");
                  controlImages[i] = ImageScaler.scaleImage(controlImages[i], screenWidth * 13 / 100, screenHeight * 10 / 100);
              
          } catch (IOException e) {
              e.printStackTrace();
          }  
       }
      }

    // ============== LOAD LEVEL ==============
    public final void loadLevel(int level[][]) {
        // Clears the previous level's items and enemies, resets the board, and then walks the grid
        // once. Code 6 places the player, 15 an animated walking enemy, 16 a single-frame enemy,
        // and 17 to 20 items of type 0 to 3. These spawn cells are set to 0 on the board; every
        // other code is left for board.setLevel.
        levelMap=level ;
        for (int i = 0; i < maxItems; i++) {
            if (items[i] != null) {
                items[i] = null;
            }
        }
        for (int i = 0; i < maxItems; i++) {
            if (enemies[i] != null) {
                enemies[i] = null;
            }
        }



        // The board is reset before any setCell call, so the cleared spawn cells are not
        // overwritten by the reset.
        board.reset();
        GameScreen gs = this;
        int currentX = gs.board.getOriginX();
        int currentY = gs.board.getOriginY();
        int height = gs.board.getCellHeight();
        int width = gs.board.getCellWidth();
        int cellCode = 0;

        // currentX advances by one cell width per column and returns to the origin at each new
        // row, and currentY advances per row. With origin (10,20) and 18 px cells, row 2 col 3
        // sits at (64,56).
        for (int row = 0; row < gs.rows; row++) {
            for (int col = 0; col < gs.cols; col++) {
                cellCode = level[row][col];
                // A new Player is built for every code 6, so with several such cells the last one
                // in row-major order wins.
                if (cellCode == 6) {
                    try {
                        gs.board.setCell(col, row, 0);

                        // The player gets the board's tiled layer, the grid size and the cell
                        // size, and its image is scaled to exactly one cell.
                        gs.player = new Player(currentX, currentY, row, col, gs);
                        gs.player.setTiledLayer(gs.board.getTiledLayer());
                        gs.player.setColumns(gs.cols);
                        gs.player.setWidthInCells(1);
                        gs.player.setHeightInCells(1);
                        gs.player.setCellHeight(gs.board.getCellHeight());
                        gs.player.setRows(gs.rows);

                        Image playerImage = Image.createImage("/res/game/10.png");
                        playerImage = ImageScaler.scaleImage(playerImage, gs.player.getWidthInCells() * gs.board.getCellWidth(), gs.player.getHeightInCells() * gs.board.getCellHeight());
                        gs.player.setImage(playerImage, 1, 1);
                        gs.player.setVisible(true);

                        gs.player.setCellWidth(gs.board.getCellWidth());
                        gs.player.setSpeed(1);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (cellCode == 15) {
                    // The first free slot is taken, and break stops the search after a successful
                    // setup so that one spawn cell fills one slot.
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.enemies[i] == null) {

                            try {

                                gs.board.setCell(col, row, 0);
                                // The sheet is scaled to 3 cells by 2 cells and split into 3x2
                                // frames, so each frame is one cell.
                                gs.enemies[i] = new Enemy(currentX, currentY, row, col, gs.board.getCellHeight());

                                gs.enemies[i].setWidthInCells(1);
                                gs.enemies[i].setHeightInCells(1);
                                gs.enemies[i].setType(Enemy.WALKING);
                                gs.enemies[i].setTiledLayer(gs.board.getTiledLayer());
                                gs.enemies[i].setColumns(gs.cols);
                                gs.enemies[i].setRows(gs.rows);
                                gs.enemies[i].setLimits(gs.getHeight(), gs.getHeight());
                                gs.enemies[i].setAnimated(true);

                                Image enemyImage = Image.createImage("/res/game/man.png");
                                enemyImage = ImageScaler.scaleImage(enemyImage, gs.enemies[i].getWidthInCells() * gs.board.getCellWidth()*3, gs.enemies[i].getHeightInCells() * gs.board.getCellHeight()*2);
                                gs.enemies[i].setImage(enemyImage, 3, 2);
                                gs.enemies[i].setVisible(true);
                                // Uses spriteStep from the constructor; e.g. a 30 px cell gives a
                                // speed of 30 / 10 = 3.
                                gs.enemies[i].setSpeed(gs.board.getCellWidth() / gs.spriteStep);
                                break;

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else if (cellCode == 16) {
                    // Same slot search as code 15, but with a one-frame image, no walking type, no
                    // animation and no speed.
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.enemies[i] == null) {

                            try {

                                gs.board.setCell(col, row, 0);

                                gs.enemies[i] = new Enemy(currentX, currentY, row, col, gs.board.getCellHeight());

                                gs.enemies[i].setWidthInCells(1);
                                gs.enemies[i].setHeightInCells(1);
                                gs.enemies[i].setTiledLayer(gs.board.getTiledLayer());
                                gs.enemies[i].setColumns(gs.cols);
                                gs.enemies[i].setRows(gs.rows);
                                gs.enemies[i].setLimits(gs.getHeight(), gs.getHeight());

                                Image enemyImage = Image.createImage("/res/game/don.png");
                                enemyImage = ImageScaler.scaleImage(enemyImage, gs.enemies[i].getWidthInCells() * gs.board.getCellWidth(), gs.enemies[i].getHeightInCells() * gs.board.getCellHeight());
                                gs.enemies[i].setImage(enemyImage, 1, 1);
                                break;

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else if (cellCode == 17) {
                    // Items for codes 17 to 20 differ only in the third constructor argument, 0 to
                    // 3; their positions come from the same currentX and currentY.
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.items[i] == null) {
                            gs.items[i] = new Item(currentX, currentY, 0, gs.board.getCellHeight());
                            break;
                        }
                    }

                } else if (cellCode == 18) {
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.items[i] == null) {
                            gs.items[i] = new Item(currentX, currentY, 1, gs.board.getCellHeight());
                            break;
                        }
                    }

                } else if (cellCode == 19) {
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.items[i] == null) {
                            gs.items[i] = new Item(currentX, currentY, 2, gs.board.getCellHeight());
                            break;
                        }
                    }

                } else if (cellCode == 20) {
                    for (int i = 0; i < gs.maxItems; i++) {
                        if (gs.items[i] == null) {
                            gs.items[i] = new Item(currentX, currentY, 3, gs.board.getCellHeight());
                            break;
                        }
                    }
                }

                currentX = currentX + width;
            }

            currentY = currentY + height;
            currentX = gs.board.getOriginX();
        }

        // clearSpawnCells runs after setLevel receives the raw grid, so cells holding 6, 15 or 16
        // end at 0 whatever setLevel writes.
        board.setLevel(level);
        clearSpawnCells(level);
    }

    // ============== PAINT ==============
    protected final void paint(Graphics g) {

        // Rewritten to 2 on every paint; onAction forwards to the main canvas only when this flag
        // is 1.
        InTheTemple.midlet.fulladSkipAction=2 ;
        // Home state: shows the intro until the first input, then the level menu. currentLevel is
        // forced to 1 each frame until an input handler sets it from the menu.
        if (currentState == 0) { // HOME

            startTimer(); // Start animation on home screen
            currentLevel = 1;
            if (showIntro) {
                // Show Introduction screen until a key or touch
// Draw bg for intro
                g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0xFFFFFF);
                hud.paint(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setClip(0, 0, screenWidth, screenHeight); // full screen clip

                int textX = screenWidth / 2;
                // The prompt's bottom edge sits 5 px above the bottom soft key bar.
                int textY = screenHeight - softKeys.getBottomHeight() - 5;
                g.drawString("Press any key / touch", textX, textY, Graphics.HCENTER | Graphics.BOTTOM);

            } else {
                // Main menu UI (touch-based level select)
                g.setColor(0xFFFFFF);
                touchMenu.paint(g); // render level menu
            }

        } else if (currentState == statePlaying) {
            // Show gameplay screen first

            startTimer();
            // Playing state: each paint draws the frame and also advances the game, so the game
            // runs at the repaint rate.
            g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            board.paint(g);
            // Each item cycles through 8 frames, one per paint. setFrame is applied after
            // painting, so each paint shows the frame chosen on the previous one.
            for (int i = 0; i < maxItems; i++) {
                if (items[i] != null) {
                    Item item = items[i];
                    item.sprites[item.frameIndex].setPosition(item.posX, item.posY);
                    item.sprites[item.frameIndex].paint(g);
                    item.sprites[item.frameIndex].setFrame(item.frame);
                    ++item.frame;
                    if (item.frame == 8) {
                        item.frame = 0;
                    }
                }
            }

            for (int i = 0; i < maxItems; i++) {
                if (enemies[i] != null) {
                    enemies[i].paint(g);
                }
            }

            if (player != null) {
                player.paint(g);
            }
            // The effect sprite cycles its frames, wrapping when frame reaches the sprite's column
            // count; tick hides it after 7 calls.
            if (showEffect && effect != null) {
                TileSprite tileSprite = effect;
                tileSprite.sprite.setPosition(tileSprite.originX, tileSprite.originY);
                tileSprite.sprite.setFrame(tileSprite.frame);
                ++tileSprite.frame;
                if (tileSprite.frame == tileSprite.columns) {
                    tileSprite.frame = 0;
                }
                tileSprite.sprite.paint(g);
            }
            // player.move receives the last accepted key and can return triggers. Types 4 and 5
            // place a new effect, variant 0 or 1, at the trigger's cell. Each trigger replaces the
            // previous effect, so the last one in the vector is shown.
            Vector triggers = player.move(keyCode);
            if (triggers != null) {
                for (int i = 0; i < triggers.size(); i++) {
                    Trigger t = (Trigger) triggers.elementAt(i);
                    if (t.getType() == 4) {
                        targetRow = t.getRow();
                        targetCol = t.getCol();
                        findTarget();
                        effect = new TileSprite(targetX, targetY, 0, board.getCellHeight());
                        showEffect = true;

                    } else if (t.getType() == 5) {
                        targetRow = t.getRow();
                        targetCol = t.getCol();
                        findTarget();
                        effect = new TileSprite(targetX, targetY, 1, board.getCellHeight());
                        showEffect = true;

                    }
                }
            }

            GameScreen gameScreen = this;
            // Starts at 1 plus the number of empty enemy slots. With 20 slots and 3 enemies left,
            // the count is 18, and touching one makes it 19. Once a single enemy remains, the
            // count is 20, so touching that enemy sets levelComplete.
            int collectedCount = 1;
            for (int i = 0; i < gameScreen.maxItems; i++) {
                if (gameScreen.enemies[i] == null) {
                    collectedCount++;
                }
            }
            if (gameScreen.player != null) {

                for (int i = 0; i < gameScreen.maxItems; i++) {
                    if (gameScreen.enemies[i] != null) {
                        if (gameScreen.player.getSprite().collidesWith(gameScreen.enemies[i].getSprite(), true)) {
                            gameScreen.enemies[i] = null;
                            // The count was taken before this loop and grows with each enemy
                            // touched in it, so the level completes when the last one is touched.
                            if (collectedCount == gameScreen.maxItems) {
                                gameScreen.levelComplete = true;
                            }
                            collectedCount++;
                        }
                    }
                }
            }
            // On completion, tile code 2 is written once at a fixed cell for each level, given as
            // column x and row y. Levels not listed use (0,0). The flag is then cleared, so the
            // write happens only once.
            if (gameScreen.levelComplete) {
                int x = 0, y = 0;
                if (gameScreen.currentLevel == 1) {
                    y=5 ;
                    x=8 ;
                } else if (gameScreen.currentLevel == 2) {
                    y=1 ;
                    x=7 ;
                } else if (gameScreen.currentLevel == 3 || gameScreen.currentLevel == 4 || gameScreen.currentLevel == 7
                        || gameScreen.currentLevel == 17 || gameScreen.currentLevel == 18 || gameScreen.currentLevel == 19 
                        || gameScreen.currentLevel == 20) {
                    y=1;
                    x=1 ;
                } else if (gameScreen.currentLevel == 5 || gameScreen.currentLevel == 10) {
                   y=8 ;
                   x=8 ;
                } else if (gameScreen.currentLevel == 6 || gameScreen.currentLevel == 11) {
                    y=1 ;
                    x=8 ; 
                } else if (gameScreen.currentLevel == 8) {
                  y=8 ;
                  x=1 ;
                } else if (gameScreen.currentLevel == 9) {
                  y=11 ;
                  x=4 ;
                } else if (gameScreen.currentLevel == 12) {
                   x=1 ;
                   y=2 ;
                } else if (gameScreen.currentLevel == 13) {
                 y=8 ;
                 x=1 ;
                } else if (gameScreen.currentLevel == 14) {
                  y=11 ;
                  x=8 ;
                } else if (gameScreen.currentLevel == 15) {
                   x=3 ;
                   y=1 ;
                } else if (gameScreen.currentLevel == 16) {
                 y=11 ;
                 x=7 ;
                }

              // The argument order is (column, row), matching setCell's use in loadLevel.
              gameScreen.board.setCell(x, y, 2);
               gameScreen.levelComplete = false;

            }

            // Status 2 parks the game in the pause popup with nextState 4; onAction then moves on
            // to the level-up screen. Status 1 (TNT) parks it with nextState 3, the game-over screen.
            int status = gameScreen.player.getStatus();
            if (status == 2) {
                gameScreen.nextState = 4;
                currentState = statePause;
            } else if (status == 1) {
                gameScreen.nextState = 3;
                currentState = statePause;
            }
            
              
              // Touch controls: image 0 sits one image height above image 1, both centred. Images
              // 2 and 3 are raised by half an image height and placed left and right of the centre
              // column; pointerPressed tests these same rectangles.
              if(MainCanvas.isTouch) {
               bottomBarHeight = softKeys.getBottomHeight();
               g.drawImage(controlImages[0], screenWidth/2, screenHeight-bottomBarHeight-controlImages[0].getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
               g.drawImage(controlImages[1], screenWidth/2, screenHeight-bottomBarHeight, Graphics.HCENTER | Graphics.BOTTOM);
               g.drawImage(controlImages[2], screenWidth/2-controlImages[2].getWidth()/2, screenHeight-(bottomBarHeight+controlImages[2].getHeight()/2), Graphics.RIGHT | Graphics.BOTTOM);
               g.drawImage(controlImages[3], screenWidth/2+controlImages[3].getWidth()/2, screenHeight-(bottomBarHeight+controlImages[3].getHeight()/2), Graphics.LEFT | Graphics.BOTTOM);
           }

        } else if (currentState == stateInstructions) {

            // Instructions state: the hud text is replaced on every frame; any key or touch moves
            // to playing, and the same key is then taken as a move.
            g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            softKeys.setPopup(false);
            softKeys.paint(g, 0, 0);
            g.drawImage(backButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            hud.setText(Texts.instructions[0]);
            g.setColor(0xF6FF00);
            hud.paint(g);

        } else if (currentState == statePause) {
            // The popup is painted every frame until paintPopup returns false; onAction is then
            // called from inside paint with the action the soft key bar selected.
            softKeys.setPopup(true);

            // The result is the only way paint leaves the pause state; onAction decides the next
            // state from nextState.
            boolean pause = softKeys.paintPopup(g);
            if (!pause) {
                onAction(SoftKeyBar.selectedAction);
            }

        } else if (currentState == stateGameOver) {
            // Game-over, level-up and complete screens layer the game background, the main canvas
            // background and a centred banner. Level-up leaves through tick, and the others leave
            // through the back key.
            g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (currentState == stateLevelUp) {
            g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (currentState == stateComplete) {
            g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameCompleteImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (currentState == stateExit) {
            g.drawImage(MainCanvas.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Every state except pause gets the soft key bars and the back button, drawn over the
        // state's content.
        if (currentState != statePause) {
            softKeys.paint(g, 0, 0);
            softKeys.setPopup(false);
            g.drawImage(backButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Draw nextButton at bottom-left in main menu
        if (currentState == 0 && !showIntro) {
            // The next button sits at the bottom-left corner; touching it in the menu toggles the
            // menu page between 0 and 1.
            g.drawImage(nextButton, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Sets every player and enemy spawn cell (codes 6, 15, 16) to 0 on the board, so these codes
     * never show as tiles.
     */
    private void clearSpawnCells(int level[][]) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (level[row][col] == 6 || level[row][col] == 15 || level[row][col] == 16) {
                    board.setCell(col, row, 0);
                }
            }
        }
    }

    /**
     * Converts targetRow and targetCol to the pixel corner of that cell; a cell outside the grid
     * leaves targetX and targetY unchanged.
     */
    private void findTarget() {
        // Scans every cell while accumulating its pixel corner, which gives origin + col * width
        // and origin + row * height. E.g. origin (10,20) with 18 px cells and target row 1 col 2
        // gives (46,38).
        int currentX = board.getOriginX();
        int currentY = board.getOriginY();
        int height = board.getCellHeight();
        int width = board.getCellWidth();
        // The loop has no break, so the whole grid is scanned even after the target is found.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (i == targetRow && j == targetCol) {
                    targetX=currentX ;
                    targetY=currentY ;
                    
                }
                currentX += width;

            }
            currentY += height;
            currentX = board.getOriginX();
        }
        
    }

    /**
     * Key codes used here: -1 up, -2 down, -3 and -4 come from the touch arrows, and -7 is the
     * right soft key.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -1) { // UP pressed
            softKeys.setPressed(true, false); // highlight left key
        } else if (keyCode == -2) { // DOWN pressed
            softKeys.setPressed(false, true); // highlight right key
        } else {
            softKeys.setPressed(false, false);
        }
        // This switch happens before the playing check below, so the key that dismisses the
        // instructions is also recorded as the player's move.
        if (currentState == stateInstructions) {
            currentState = statePlaying;
        }

        if (currentState == 0) {
            if (showIntro) {

                showIntro = false; // hide intro and go to menu

            } else {

                touchMenu.keyPressed(keyCode);

                currentLevel = touchMenu.selectedIndex + 1;

            }

        }
        if (currentState == statePlaying) {
            if (player != null) {

                // Keys are accepted only while player.state is 0; others are dropped rather than
                // queued.
                if (player.state == 0) {
                    this.keyCode = keyCode;
                    player.pendingKey = keyCode;
                }
            }
        }

        // Back from playing opens the pause popup with nextState 1, so confirming it returns to
        // the main canvas through onAction.
        if (keyCode == -7) {   // RIGHT SOFT KEY -> BACK
            softKeys.setPressed(false, false);
            if (currentState == statePlaying) {
                currentState = statePause;
                nextState = 1;

            } else if (currentState == stateGameOver || currentState == stateComplete) {
                currentState = 0; // Back to menu

            } else if (currentState == 0) {
                // From menu -> go back to MainMenu midlet
                InTheTemple.midlet.callMainCanvas();
            }

        }
        // The soft key bar receives every key, including ones already handled above, and a repaint
        // follows each key.
        softKeys.keyPressed(keyCode);
        repaint();
    }

    // ============== TOUCH INPUT ==============

    protected final void pointerPressed(int x, int y) {
        // The same instructions-to-playing switch as in keyPressed comes first, so the same touch
        // is then tested against the play controls.
        if (currentState == stateInstructions) {
            currentState = statePlaying;
        }

        if (currentState == 0) {
            // Next-button hit test in the bottom-left corner; it returns early so the touch does
            // not also select a menu level.
            if (y > screenHeight - nextButton.getHeight() && y < screenHeight && x > 0 && x < nextButton.getWidth()) {
                if (touchMenu.page == 1) {
                    touchMenu.page = 0;

                } else if (touchMenu.page == 0) {
                    touchMenu.page = 1;
                }
                return;
            }
             // Back-button rectangle in the bottom-right corner; it is routed through
             // keyPressed(-7) so touch and key share one back path.
             if (y > screenHeight - backButton.getHeight() && y < screenHeight && x > screenWidth - backButton.getWidth() && x < screenWidth) {
                keyPressed(-7);
                return;
            }

            // Any other touch first dismisses the intro; later touches go to the level menu.
            if (showIntro) {

                showIntro = false;

            } else {

                // Handle touch selection in menu
                touchMenu.pointerPressed(x, y);

                // Update selected level
                currentLevel = touchMenu.selectedIndex + 1; // menu index+1

            }
        }
        // On game-over and complete screens, a touch anywhere in the back button's column, at any
        // height, counts as back.
        if ((currentState == stateGameOver || currentState == stateComplete) && x > screenWidth - backButton.getWidth() && x < screenWidth) {
            keyPressed(-7);
            return;
        } else if (currentState == statePlaying) {
            // top bar -> left key hold
            if (y > 0 && y < softKeys.getTopHeight()) {
                // The back button's column is left out so that touching it does not also highlight
                // a soft key.
                if (x > 0 && x < screenWidth - backButton.getWidth()) {
                    softKeys.setPressed(true, false); // left key ON, right OFF
                }
            } // bottom bar -> right key hold
            else if (y > screenHeight - softKeys.getBottomHeight() && y < screenHeight) {
                if (x > 0 && x < screenWidth - backButton.getWidth()) {
                    softKeys.setPressed(false, true); // left OFF, right ON
                }
            } else {
                softKeys.setPressed(false, false); // reset if touched middle
            }
            if (y > screenHeight - backButton.getHeight() && y < screenHeight && x > screenWidth - backButton.getWidth() && x < screenWidth) {
                keyPressed(-7);
                return;
            } else {
                // The arrow rectangles mirror paint's layout. With a 320 px screen, a 30 px bottom
                // bar and 32x31 images: up is y 226 to 258, down 258 to 290, both x 105 to 135.
                // Left and right are y 242 to 274, left x 74 to 105 and right x 135 to 166.
                if (y < screenHeight - (bottomBarHeight + controlImages[0].getHeight()) && y > screenHeight - (bottomBarHeight + (controlImages[0].getHeight() << 1))
                        && x < (screenWidth / 2 + controlImages[0].getWidth() / 2) && x > (screenWidth / 2 - controlImages[0].getWidth() / 2)) {
                    keyPressed(-1); // Key UP

                } else if (y < screenHeight - bottomBarHeight && y > screenHeight - (bottomBarHeight + controlImages[0].getHeight())
                        && x < (screenWidth / 2 + controlImages[0].getWidth() / 2) && x > (screenWidth / 2 - controlImages[0].getWidth() / 2)) {
                    keyPressed(-2);

                } else if (y < (screenHeight - (bottomBarHeight + controlImages[2].getHeight() / 2)) && y > (screenHeight - (bottomBarHeight + controlImages[2].getHeight() / 2 + controlImages[2].getHeight()))
                        && x < ((screenWidth / 2 - controlImages[2].getWidth() / 2)) && x > ((screenWidth / 2 - controlImages[2].getWidth() / 2 - controlImages[2].getWidth()))) {
                    // Left and right go through keyPressed like key presses, so they share its
                    // idle-state check and repaint.
                    keyPressed(-3);

                } else if (y < (screenHeight - (bottomBarHeight + controlImages[2].getHeight() / 2)) && y > (screenHeight - (bottomBarHeight + controlImages[2].getHeight() / 2 + controlImages[2].getHeight()))
                        && x > ((screenWidth / 2 + controlImages[3].getWidth() / 2)) && x < ((screenWidth / 2 + controlImages[2].getWidth() / 2 + controlImages[3].getWidth()))) {
                    keyPressed(-4);

                }
            }
        }
        // Reached by every touch that did not return early, and a repaint follows.
        softKeys.pointerPressed(x, y);
        repaint();
    }

    // ============== TIMER ==============
    private void startTimer() {
        // Only the first call creates the timer; later calls do nothing.
        if (frameTimer == null) {
            frameTimer = new Timer();
            // The task starts at once and repeats every 80 ms, about 12.5 times per second.
            frameTimer.schedule(new RepaintTask(this), 0, 80); // ~12 FPS
        }
    }

    public final void tick() {
        // The level-up banner lasts 10 tick calls before the instructions screen takes over.
        if (currentState == stateLevelUp) {
            levelUpTicks++;
            if (levelUpTicks == 10) {
                levelUpTicks = 0;
                currentState = stateInstructions;
            }
        }
      
        if (showEffect) {
            effectTicks++;
            if (effectTicks == 7) {
                effectTicks = 0;
                showEffect = false;
            }
        }

    }
       /**
        * Counts tick calls spent in the level-up state; reset to 0 when that state ends.
        */
       private int levelUpTicks ;
    /**
     * Called from paint when the pause popup closes. If the ad flag is 1, the action goes to the
     * main canvas instead. Otherwise nextState picks the outcome, and nextState is reset to -1 so
     * a repeated call does nothing.
     */
    public final void onAction(int id) {

        if (InTheTemple.midlet.fulladSkipAction == 1) {
            MainCanvas.instance.onAction(id);
            return;
        } else if (nextState == 1) {
            // Exit From Game
            currentState = 0;
            InTheTemple.midlet.callMainCanvas();

        } else if (nextState == 2) {
        } else if (nextState == 3) {
            // Goto Game Over
            currentState = stateGameOver;

        } else if (nextState == 4) {
			// While level up
            // going to next level
            currentState = stateLevelUp;
         // Read back from storage so that progress unlocked elsewhere is counted.
         unlockedLevel = LevelMenu.getUnlockedLevel();

         // Only finishing the highest unlocked level, below the last level, unlocks and saves a
         // new one. E.g. unlocked 5 and current 5 saves 6 and loads level_6.txt.
         if (unlockedLevel < maxLevels && currentLevel == unlockedLevel) {

             unlockedLevel++;

             currentLevel++;

             LevelMenu.saveUnlockedLevel(currentLevel);
             String path = levelPaths[currentLevel - 1];
             levelMap = levelLoader.load(path, cols, rows);
             loadLevel(levelMap);
             clearSpawnCells(levelMap);   
             
         } else {

             // Replaying an earlier level just advances without saving. On level 20, the first
             // branch fails (20 < 20 is false), currentLevel becomes 21, and the complete screen
             // is shown.
             currentLevel++;

             if (currentLevel > maxLevels) {
                 currentState = stateComplete;
             } else {      

                 String path = levelPaths[currentLevel - 1];
                 levelMap = levelLoader.load(path, cols, rows);
                 loadLevel(levelMap);
                 clearSpawnCells(levelMap);
             }
         }
        }

        // Cleared for every path except the ad-flag forward, which returns before this line.
        nextState = -1;

        repaint();
    }

    /**
     * Public hook so other code can ask for a repaint without access to the protected paint.
     */
    public final void refresh() {
        repaint();
    }

}
