/*
 * Holds the shared per-stage state of a tile-based action stage and drives its logic and drawing
 * on a J2ME canvas. The constructor allocates fixed-size grids and record tables, loads the
 * images, builds the helper objects and gives each of them references to the same arrays, so a
 * write by any one is seen by all the others. loadLevel fills the grids from MapData and paints
 * the static tile layers into an off-screen back buffer. The per-frame entry points are update
 * (input, camera, bomb placing), updateLogic (actors, bombs, fires, effects, enemies, bullets,
 * items), checkPickups (contacts and damage) and render, which blits the back buffer and then
 * draws moving objects in y order. screenState selects an extra mode object that is created on
 * demand, and once idleTicks turns positive, play stops and drawScore runs the score tally.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer {

	private final byte gridRowCount;

	/**
	 * The clip is reset to this 176 by 208 view after each clipped draw, and the camera is kept
	 * within pixelWidth minus this width.
	 */
	private static final int VIEW_WIDTH = 176;
	private static final int VIEW_HEIGHT = 208;
	private static final int MAX_ROW_HEIGHTS = 23;
	/**
	 * Every cell grid is sized 19 by 13. A stage whose columns or rows exceed these makes
	 * loadLevel index out of range.
	 */
	private static final int GRID_COLS = 19;
	private static final int GRID_ROWS = 13;
	private static final int CELL_EMPTY = 0;
	private static final int CELL_WALL = 1;
	private static final int CELL_DOOR = 2;
	private static final int CELL_CRATE = 3;
	private static final int CELL_EXIT = 4;
	private static final int SPAWN_NONE = 0;
	private static final int SPAWN_LIMIT = 20;
	private static final int SPAWN_ONE = 1;
	private static final int PICK_NONE = 0;
	private static final int PICK_SPEED = 1;
	private static final int PICK_BOMB = 2;
	private static final int PICK_POWER = 3;
	private static final int PICK_ALERT = 4;
	private static final int PICK_TOP = 10;
	private static final int FRAME_0 = 0;
	private static final int FRAME_1 = 1;
	private static final int FRAME_2 = 2;
	private static final int FRAME_3 = 3;
	private static final int FRAME_4 = 4;
	private static final int FRAME_5 = 5;
	private static final int FRAME_6 = 6;
	private static final int FRAME_7 = 7;
	private static final int FRAME_8 = 8;
	private static final int DIR_N = 0;
	private static final int DIR_E = 1;
	private static final int DIR_S = 2;
	private static final int DIR_W = 3;
	private static final int MOVE_4 = 4;
	private static final int MOVE_5 = 5;
	private static final int MOVE_6 = 6;
	private static final int MOVE_7 = 7;
	private static final int ANIM_1 = 1;
	private static final int ANIM_2 = 2;
	private static final int LVL_0 = 0;
	private static final int LVL_1 = 1;
	private static final int LVL_2 = 2;
	private static final int LVL_3 = 3;
	private static final int LVL_4 = 4;
	private static final int LVL_5 = 5;
	private static final int LVL_6 = 6;
	private static final int LVL_7 = 7;
	private static final byte ROW_1 = 1;
	private static final int TILE_0 = 0;
	private static final int TILE_1 = 1;
	private static final int TILE_2 = 2;
	private static final int TILE_3 = 3;
	private static final int TILE_4 = 4;
	private static final int TILE_5 = 5;
	private static final int TILE_6 = 6;
	private static final int TILE_7 = 7;
	private static final int TILE_8 = 8;
	private static final byte BYTE_ONE_A = 1;
	private static final byte BYTE_TWO_A = 2;
	private static final byte BYTE_THREE_A = 3;
	private static final byte BYTE_FOUR_A = 4;
	private static final int STEP_0 = 0;
	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;
	private static final int STEP_4 = 4;
	private static final int STEP_5 = 5;
	private static final int STEP_6 = 6;
	private static final int STEP_7 = 7;
	private static final int STEP_8 = 8;
	private static final int STEP_9 = 9;
	private static final byte BYTE_ONE_B = 1;
	private static final byte BYTE_99 = 99;
	private static final int KIND_1 = 1;
	private static final int KIND_2 = 2;
	private static final int KIND_3 = 3;
	private static final int KIND_4 = 4;
	private static final int KIND_0 = 0;
	private static final int KIND_5 = 1;
	private static final int KIND_6 = 2;
	private static final int KIND_7 = 3;
	private static final int KIND_8 = 4;
	private static final int KIND_9 = 5;
	private static final int KIND_10 = 6;
	private static final int KIND_11 = 7;
	private static final int KIND_12 = 8;
	private static final int KIND_13 = 9;
	private static final int KIND_17 = 13;
	private static final int KIND_18 = 14;
	private static final int KIND_19 = 0;
	private static final int KIND_20 = 1;
	private static final int KIND_21 = 2;
	private static final int KIND_22 = 3;
	private static final int KIND_23 = 4;
	private static final int KIND_24 = 5;
	private static final int KIND_25 = 6;
	private static final int KIND_26 = 7;
	private static final int KIND_27 = 8;
	private static final int KIND_28 = 9;
	private static final int KIND_29 = 10;
	private static final int KIND_30 = 11;
	private static final int KIND_31 = 12;
	private static final int KIND_32 = 13;
	private static final int KIND_33 = 14;
	private static final int KIND_34 = 15;
	private static final int KIND_35 = 16;
	private static final int KIND_36 = 17;
	private static final int KIND_37 = 18;
	private static final int KIND_38 = 19;
	private static final int KIND_39 = 20;
	private static final int KIND_40 = 21;
	private static final int KIND_41 = 22;
	private static final int KIND_42 = 23;
	private static final int KIND_43 = 24;
	private static final int KIND_44 = 25;
	private static final int KIND_45 = 26;
	private static final int KIND_46 = 27;
	private static final int KIND_47 = 28;
	private static final int KIND_48 = 29;
	private static final int KIND_49 = 30;
	private static final int KIND_50 = 31;
	private static final int KIND_51 = 32;
	private static final int KIND_52 = 33;
	private static final byte BYTE_ZERO = 0;
	private static final byte BYTE_P = 1;
	private static final byte BYTE_N = 2;
	private static final int SCORE_SLOT_A = 20;
	private static final int SCORE_SLOT_B = 20;
	private static final int SCORE_LIMIT_A = 200;
	private static final int SCORE_LIMIT_B = 100;
	private static final int SCORE_LIMIT_C = 100;

	private static final short[] columnOffsets = new short[] { 0, 9, 17, 24, 32, 40, 47, 55, 64, 69, 75, 84, 91, 101, 111, 119, 127, 135, 144, 151, 158, 167, 176, 187, 196, 205, 212, 218, 223, 229, 236, 244, 250, 256, 264, 270, 276, 280, 284, 288, 292, 295, 301, 308, 315, 322, 330, 336, 343, 348, 353 };
	
	private final byte[] moveCost = new byte[] { 9, 8, 7, 8, 8, 7, 8, 9, 5, 6, 9, 7, 10, 10, 8, 8, 8, 9, 7, 7, 9, 9, 11, 9, 9, 7, 6, 5, 6, 7, 8, 6, 6, 8, 6, 6, 4, 4, 4, 4, 3, 6, 7, 7, 7, 8, 6, 7, 5, 5, 5 };

	/**
	 * Indexed by levelType, so its 26 entries allow levelType values 0 to 25. loadLevel keeps
	 * advancing while the entry is 1; for example, levelType 4 (entry 1) is never loaded.
	 */
	private final byte[] canPass = new byte[] { 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 1, 0 };

	/**
	 * Indexed by levelType in the intro banner, where it gives the stage number drawn after the
	 * world number.
	 */
	private final byte[] stageInWorld = new byte[] { 0, 1, 2, 3, 0, 4, 5, 0, 0, 6, 1, 2, 3, 0, 4, 0, 0, 5, 1, 2, 3, 0, 4, 0, 0, 5 };
	/**
	 * Zero during play. Once positive, update and updateLogic only count it up, checkPickups
	 * returns at once, and render and drawScore use it as a timeline. loadLevel resets it to 0.
	 */
	public int idleTicks;
	/**
	 * stageScore is rewritten on each drawScore call and added to totalScore when the next level
	 * is loaded.
	 */
	public int totalScore;
	public int stageScore;
	/**
	 * One-element arrays act as shared counters. The same array object goes to effectPool and
	 * enemyManager, so their increments show up here without any callback.
	 */
	public byte[] alertLevel;
	public short[] killCount;
	public short[] takenCount;
	public short[] brokenCount;
	/**
	 * These hold twice the displayed tally. drawScore adds 1 per call and shows the value shifted
	 * right by one, so the shown number rises once every two frames.
	 */
	public short shownKills = 0;
	public short shownTaken = 0;
	public short shownBroken = 0;
	/**
	 * Set to 1 by showSpawner, 2 by showBossLevel and 3 by showGameOver, and to 0 by resetScreens
	 * and by loadLevel for levelTypes 10 and 18. It picks which mode object render, updateLogic
	 * and checkPickups call.
	 */
	byte screenState;
	/**
	 * drawBanner passes glyph index i as source columns stageGlyphX[i] to stageGlyphX[i+1], so the
	 * highest usable index is 18.
	 */
	private static final short[] stageGlyphX = new short[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 146, 215, 284, 337, 365, 394, 423, 464 };
	/**
	 * Vertical offsets read by render for a bomb in its late phase, at an index wrapped into 0 to
	 * 29.
	 */
	private static final byte[] dirDelta = new byte[] { 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 1, 1, 0, -1, -1, -2, -2, -2, -3, -3, -3, -3, -2, -2, -2, -1, -1 };
	private byte cursorX;
	private byte cursorY;
	private byte frameOffset;
	/**
	 * Scratch fields shared by several methods: tmpX also carries a bomb index in update and an
	 * item slot index in checkPickups. Their values do not survive from one call to the next.
	 */
	private int tmpX;
	private int tmpY;
	private int tmpIndex;
	private boolean redrawPending;
	/**
	 * Tile under the player, recomputed by setCursor before each use.
	 */
	private TilePoint cursor;
	/**
	 * Intro pan: scrollPos moves 2 pixels per update to the right edge and then back to 0. While
	 * this is set, update takes no input and the player stays paused.
	 */
	private boolean scrolling;
	private short scrollPos;
	private byte scrollStep;
	/**
	 * Counted up by render until 150; the stage-number banner shows while it is below 150.
	 */
	private short introTimer;
	/**
	 * HUD offset, moved 2 pixels per render toward 0 or toward -52 depending on bannerUp. From -26
	 * downward the HUD is drawn near the bottom of the screen instead of the top.
	 */
	short bannerY;
	short bannerTarget;
	boolean bannerUp;
	/**
	 * The cell where the fourth layer holds 29. The player is placed here at load and on each
	 * respawn.
	 */
	byte startCol;
	byte startRow;
	Player player;
	MapData stageLoader;
	Board board;
	EffectPool effectPool;
	EnemyManager enemyManager;
	BulletManager bulletManager;
	ItemManager itemManager;
	GridLogic grid;
	Spawner spawner;
	BossLevel bossLevel;
	GameOverOverlay gameOverOverlay;
	public Image fontImage;
	public Image layImage;
	public Image layImage2;
	/**
	 * Off-screen image holding the static floor and overlay tiles in map coordinates. render blits
	 * it shifted by -cameraX, and individual cells are repainted into it when they change.
	 */
	public Image backBuffer;
	public Image bombImage;
	public Image effectImage;
	public Image effectImage2;
	public Image alertImage;
	public Image numberImage;
	public Image infoImage;
	public Image stageImage;
	/**
	 * Graphics of backBuffer. drawBoard, drawCell and drawCellWithNeighbors paint into it.
	 */
	public Graphics graphics;
	/**
	 * cameraX is the left edge of the view in map pixels and may include a shake offset.
	 * lastCameraX keeps the value without shake, so the offset never accumulates.
	 */
	public int cameraX;
	public int lastCameraX;
	/**
	 * Counted down once per update. Its parity after the decrement picks a +2 or -2 pixel camera
	 * offset.
	 */
	public int shakeTimer;
	private int mapCols;
	private int mapRows;
	/**
	 * Map size in pixels, 16 per cell; it bounds the camera and the intro pan.
	 */
	private int pixelWidth;
	private int pixelHeight;
	/**
	 * All cell grids are indexed [column][row]. Cells beyond the current map size keep whatever
	 * the previous stage left in them.
	 */
	byte[][] floorTiles;
	byte[][] overlayTiles;
	byte[][] cellType;
	byte[][] cellObject;
	byte[][] cellFlags;
	/**
	 * -1 marks no bomb and cellFire -1 marks no fire. loadLevel sets both to -1 on every map cell.
	 */
	byte[][] cellBomb;
	byte[][] cellState;
	byte[][] cellFire;
	byte[][] cellFireDir;
	/**
	 * Fixed-capacity record tables, each paired with a one-element count: rows 0 to count-1 are
	 * live. Capacities are set in the constructor, for example 20 bombs, 200 fires and 100
	 * effects.
	 */
	int[][] bulletData;
	int[] bulletCount;
	int[][] bombData;
	int[] bombCount;
	byte[][] fireData;
	int[] fireCount;
	short[][] effectData;
	int[] effectCount;
	byte[][] queueData;
	int[] queueCount;
	int[][] enemyData;
	int[] enemyCount;
	byte[][] pickupData;
	int[] pickupCount;
	/**
	 * Pixel height of each overlay tile index. Tiles taller than 16 are drawn bottom-aligned and
	 * reach up into the cell above.
	 */
	int[] rowHeights;
	private static final byte SCORE_ROWS_MAX = 10;
	/**
	 * Column 0 holds an item id. Column 1 holds a count, which checkPickups uses as the remaining
	 * charges of item 4.
	 */
	byte[][] itemSlots;
	byte[] itemCount;
	private static final byte DRAW_QUEUE_MAX = 120;
	/**
	 * Rebuilt on every render as {sortKey, index, type} rows kept in ascending key order, with at
	 * most 120 entries.
	 */
	private short[][] drawQueue;
	private byte drawCount;
	private static final byte LAYER_0 = 0;
	private static final byte LAYER_1 = 1;
	private static final byte LAYER_2 = 2;
	private static final byte LAYER_3 = 3;
	private static final byte LAYER_4 = 4;
	private static final byte LAYER_5 = 5;

	/**
	 * Arrays are allocated before the try block, so they exist even if loading fails. Any
	 * exception inside the block is printed and ends construction early, leaving the later fields
	 * null.
	 */
	public SpriteRenderer(final int startStage) {
		this.gridRowCount = GRID_ROWS;
		this.alertLevel = new byte[1];
		this.killCount = new short[1];
		this.takenCount = new short[1];
		this.brokenCount = new short[1];
		this.shownKills = 0;
		this.shownTaken = 0;
		this.shownBroken = 0;
		this.screenState = 0;
		this.cursor = new TilePoint();
		this.scrolling = true;
		this.introTimer = 0;
		this.bannerY = 0;
		this.bannerTarget = 0;
		this.bannerUp = false;
		this.player = null;
		this.stageLoader = null;
		this.board = null;
		this.effectPool = null;
		this.enemyManager = null;
		this.bulletManager = null;
		this.itemManager = null;
		this.grid = null;
		this.spawner = null;
		this.bossLevel = null;
		this.gameOverOverlay = null;
		this.fontImage = null;
		this.layImage = null;
		this.layImage2 = null;
		this.backBuffer = null;
		this.bombImage = null;
		this.effectImage = null;
		this.effectImage2 = null;
		this.alertImage = null;
		this.numberImage = null;
		this.infoImage = null;
		this.stageImage = null;
		this.cameraX = 0;
		this.lastCameraX = 0;
		this.shakeTimer = 0;
		this.floorTiles = new byte[GRID_COLS][GRID_ROWS];
		this.overlayTiles = new byte[GRID_COLS][GRID_ROWS];
		this.cellType = new byte[GRID_COLS][GRID_ROWS];
		this.cellObject = new byte[GRID_COLS][GRID_ROWS];
		this.cellFlags = new byte[GRID_COLS][GRID_ROWS];
		this.cellBomb = new byte[GRID_COLS][GRID_ROWS];
		this.cellState = new byte[GRID_COLS][GRID_ROWS];
		this.cellFire = new byte[GRID_COLS][GRID_ROWS];
		this.cellFireDir = new byte[GRID_COLS][GRID_ROWS];
		this.bulletData = new int[20][4];
		this.bulletCount = new int[1];
		this.bombData = new int[20][7];
		this.bombCount = new int[1];
		this.fireData = new byte[200][7];
		this.fireCount = new int[1];
		this.effectData = new short[100][8];
		this.effectCount = new int[1];
		this.queueData = new byte[100][9];
		this.queueCount = new int[1];
		this.enemyData = new int[20][33];
		this.enemyCount = new int[1];
		this.pickupData = new byte[10][4];
		this.pickupCount = new int[1];
		this.rowHeights = new int[23];
		this.itemSlots = new byte[10][2];
		this.itemCount = new byte[1];
		this.drawQueue = new short[120][3];
		try {
			this.totalScore = 0;
			this.stageScore = 0;
			this.itemCount[0] = 0;
			// 304 by 208 is 19 by 13 cells of 16 pixels, the full grid, so the whole map fits.
			// render shows a 176-pixel-wide window of it.
			this.backBuffer = Image.createImage(304, 208);
			this.graphics = this.backBuffer.getGraphics();
			
			this.stageLoader = new MapData();
			// Replaces the 23-entry array allocated above with the loader's table of overlay
			// heights.
			this.rowHeights = this.stageLoader.getLayerSizes();
			this.fontImage = Image.createImage("/font1.png");
			this.layImage = Image.createImage("/lay1.png");
			this.layImage2 = Image.createImage("/lay2.png");
			this.bombImage = Image.createImage("/bomb.png");
			this.effectImage = Image.createImage("/effect1.png");
			this.effectImage2 = Image.createImage("/effect2.png");
			this.alertImage = Image.createImage("/alert.png");
			this.numberImage = Image.createImage("/number1.png");
			this.infoImage = Image.createImage("/info.png");
			this.stageImage = Image.createImage("/stage.png");
			this.itemManager = new ItemManager();
			this.player = new Player();
			this.board = new Board();
			this.effectPool = new EffectPool();
			this.enemyManager = new EnemyManager();
			this.bulletManager = new BulletManager();
			this.grid = new GridLogic();
			// From here each helper receives references, not copies, of the same grids. For
			// example, cellObject is also player.solidMap, board.boardObject, grid.cellObject,
			// effectPool.objectCells and enemyManager.mapCells.
			this.player.solidMap = this.cellObject;
			this.player.tileMap = this.cellFlags;
			this.player.bombCells = this.cellBomb;
			this.player.enemies = this.enemyData;
			this.player.enemyCount = this.enemyCount;
			this.player.itemSlots = this.itemSlots;
			this.player.itemCount = this.itemCount;
			this.player.effectPool = this.effectPool;
			this.board.boardOverlay = this.overlayTiles;
			this.board.boardType = this.cellType;
			this.board.boardFlags = this.cellFlags;
			this.board.boardBomb = this.cellBomb;
			this.board.boardObject = this.cellObject;
			this.board.boardFire = this.cellFire;
			this.board.boardFireDir = this.cellFireDir;
			this.board.bombs = this.bombData;
			this.board.bombCount = this.bombCount;
			this.board.fires = this.fireData;
			this.board.fireCount = this.fireCount;
			this.board.effectPool = this.effectPool;
			this.board.grid = this.grid;
			this.board.player = this.player;
			this.grid.tileKind = this.overlayTiles;
			this.grid.baseTiles = this.cellType;
			this.grid.tiles = this.cellFlags;
			this.grid.cellBomb = this.cellBomb;
			this.grid.cellObject = this.cellObject;
			this.grid.lockedCells = this.cellFire;
			this.grid.occupancy = this.cellState;
			this.grid.actors = this.queueData;
			this.grid.actorCount = this.queueCount;
			this.grid.effectPool = this.effectPool;
			this.grid.board = this.board;
			this.grid.enemyManager = this.enemyManager;
			this.grid.player = this.player;
			this.effectPool.tileKinds = this.overlayTiles;
			this.effectPool.baseTiles = this.cellType;
			this.effectPool.objectCells = this.cellObject;
			this.effectPool.tiles = this.cellFlags;
			this.effectPool.effectTable = this.effectData;
			this.effectPool.effectTotal = this.effectCount;
			this.effectPool.itemManager = this.itemManager;
			this.effectPool.brokenCount = this.brokenCount;
			this.effectPool.difficulty = this.alertLevel;
			this.enemyManager.enemies = this.enemyData;
			this.enemyManager.enemyCount = this.enemyCount;
			this.enemyManager.tileFlags = this.cellBomb;
			this.enemyManager.tiles = this.cellFlags;
			this.enemyManager.mapCells = this.cellObject;
			this.enemyManager.difficulty = this.alertLevel;
			this.enemyManager.player = this.player;
			this.enemyManager.board = this.board;
			this.enemyManager.bulletManager = this.bulletManager;
			this.enemyManager.killCount = this.killCount;
			this.enemyManager.effectPool = this.effectPool;
			this.bulletManager.bullets = this.bulletData;
			this.bulletManager.bulletCounter = this.bulletCount;
			this.bulletManager.tileTypes = this.cellFlags;
			this.bulletManager.tileFlags = this.cellBomb;
			this.bulletManager.board = this.board;
			this.bulletManager.grid = this.grid;
			this.bulletManager.explosionImage = this.bombImage;
			this.bulletManager.enemies = this.enemyData;
			this.bulletManager.enemyCounter = this.enemyCount;
			this.itemManager.pickups = this.pickupData;
			this.itemManager.pickupCount = this.pickupCount;
			// loadLevel calls advance on the loader before reading any data, so the stage set here
			// is the point that advancing starts from.
			this.stageLoader.setCurrent(startStage);
			this.loadLevel();
			System.gc();
		}
		catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Drops all three mode objects and returns to state 0; a later show call builds a fresh one.
	 */
	public void resetScreens() {
		this.screenState = 0;
		this.closeSpawner();
		this.closeBossLevel();
		this.closeGameOver();
		System.gc();
	}

	/**
	 * Builds the mode object only when none exists, so calling this again keeps the current
	 * spawner and its state. The gc call before allocating frees memory on small heaps.
	 */
	public void showSpawner() {
		if (this.spawner == null) {
			System.gc();
			this.spawner = new Spawner();
			this.spawner.enemyManager = this.enemyManager;
			this.spawner.enemies = this.enemyData;
			this.spawner.enemyCount = this.enemyCount;
		}
		this.screenState = 1;
	}

	public void showBossLevel() {
		if (this.bossLevel == null) {
			System.gc();
			this.bossLevel = new BossLevel();
			this.bossLevel.blockedCells = this.cellFire;
			this.bossLevel.player = this.player;
			this.bossLevel.enemyManager = this.enemyManager;
			this.bossLevel.grid = this.grid;
			this.bossLevel.board = this.board;
			this.bossLevel.effectPool = this.effectPool;
		}
		this.screenState = 2;
	}

	public void showGameOver() {
		if (this.gameOverOverlay == null) {
			System.gc();
			this.gameOverOverlay = new GameOverOverlay();
			this.gameOverOverlay.effectImage = this.effectImage;
			this.gameOverOverlay.bombImage = this.bombImage;
			this.gameOverOverlay.player = this.player;
			this.gameOverOverlay.board = this.board;
			this.gameOverOverlay.bombCells = this.cellBomb;
			this.gameOverOverlay.fireCells = this.cellFire;
		}
		this.screenState = 3;
	}

	/**
	 * Clearing the reference lets the object be collected; the next showSpawner starts from a new
	 * one.
	 */
	public void closeSpawner() {
		this.spawner = null;
		System.gc();
	}

	public void closeBossLevel() {
		this.bossLevel = null;
		System.gc();
	}

	public void closeGameOver() {
		this.gameOverOverlay = null;
		System.gc();
	}

	/**
	 * Only moves the loader's position. Nothing is read until loadLevel, which advances once more
	 * before loading.
	 */
	public void loadStage(final int stage) {
		this.stageLoader.setCurrent(stage);
	}

	/**
	 * Returns true and changes nothing while the current levelType is 25. Otherwise it banks the
	 * stage score, empties every record table, advances past skipped levels, copies the four
	 * layers into the grids, spawns enemies, repaints the back buffer, sets the screen mode and
	 * alert level, restarts the intro pan, and returns false.
	 */
	public boolean loadLevel() {
		if (this.stageLoader.levelType == 25) {
			return true;
		}
		// Banking happens here, so a score set by drawScore enters totalScore only when the next
		// level is loaded.
		this.totalScore += this.stageScore;
		this.stageScore = 0;
		this.idleTicks = 0;
		this.killCount[0] = 0;
		this.takenCount[0] = 0;
		this.brokenCount[0] = 0;
		this.shownKills = 0;
		this.shownTaken = 0;
		this.shownBroken = 0;
		this.bombCount[0] = 0;
		this.fireCount[0] = 0;
		this.effectCount[0] = 0;
		this.queueCount[0] = 0;
		this.enemyCount[0] = 0;
		this.pickupCount[0] = 0;
		this.bulletCount[0] = 0;
		this.drawCount = 0;
		this.stageLoader.advance();
		while (this.canPass[this.stageLoader.levelType] == 1) {
			this.stageLoader.advance();
		}
		this.stageLoader.loadData();
		this.mapCols = this.stageLoader.columns;
		this.mapRows = this.stageLoader.rows;
		this.pixelWidth = this.mapCols * 16;
		this.pixelHeight = this.mapRows * 16;
		final byte[][] firstLayer = this.stageLoader.getFirstLayer();
		final byte[][] secondLayer = this.stageLoader.getSecondLayer();
		final byte[][] thirdLayer = this.stageLoader.getThirdLayer();
		final byte[][] fourthLayer = this.stageLoader.getFourthLayer();
		// Each of these levels gets the start marker 29 written at a fixed cell, which the copy
		// loop below reads as the player start. Levels 10 and 22 get one third-layer cell changed.
		if (this.stageLoader.levelType == 18) {
			fourthLayer[5][1] = 29;
		}
		if (this.stageLoader.levelType == 9) {
			fourthLayer[1][1] = 29;
		}
		if (this.stageLoader.levelType == 17) {
			fourthLayer[7][10] = 29;
		}
		if (this.stageLoader.levelType == 10) {
			thirdLayer[10][6] = thirdLayer[9][6];
		}
		if (this.stageLoader.levelType == 22) {
			thirdLayer[7][1] = 0;
		}
		for (int i = 0; i < this.mapCols; ++i) {
			for (int j = 0; j < this.mapRows; ++j) {
				this.floorTiles[i][j] = firstLayer[i][j];
				this.overlayTiles[i][j] = secondLayer[i][j];
				// cellState defaults to 1. Objects 5 to 10 and overlays 8 and 9 set it to 2, and
				// overlays 13 to 16 set it to 3.
				this.cellState[i][j] = 1;
				this.cellType[i][j] = thirdLayer[i][j];
				this.cellObject[i][j] = fourthLayer[i][j];
				this.cellFlags[i][j] = thirdLayer[i][j];
				this.cellBomb[i][j] = -1;
				this.cellFire[i][j] = -1;
				// An object 5 to 10 on overlay 13 adds its effect one cell lower and turns the 2x2
				// block starting here into object 3. The loop reaches (i, j+1) and (i+1, j) after
				// this cell, so they pick up the 3 and then take the default branch, which clears
				// cellFlags. The cells at i+1 and j+1 must exist in the layer arrays.
				if (fourthLayer[i][j] >= 5 && fourthLayer[i][j] <= 10 && this.overlayTiles[i][j] == 13) {
					this.grid.addEffect(i, j + 1, fourthLayer[i][j]);
					this.cellObject[i][j] = 3;
					fourthLayer[i][j] = 3;
					fourthLayer[i + 1][j] = 3;
					fourthLayer[i][j + 1] = 3;
					fourthLayer[i + 1][j + 1] = 3;
				}
				if (fourthLayer[i][j] > -1) {
					// Objects 5 to 10 each add a grid effect and set state 2 with flag 0; the two
					// case groups do the same thing. 13 copies itself into cellFlags, 29 places
					// the player, and any other non-negative code clears cellFlags. -1 leaves the
					// third-layer value in place.
					switch (fourthLayer[i][j]) {
						case 5:
						case 7:
						case 9: {
							this.grid.addEffect(i, j, fourthLayer[i][j]);
							this.cellState[i][j] = 2;
							this.cellFlags[i][j] = 0;
							break;
						}
						case 6:
						case 8:
						case 10: {
							this.grid.addEffect(i, j, fourthLayer[i][j]);
							this.cellState[i][j] = 2;
							this.cellFlags[i][j] = 0;
							break;
						}
						case 13: {
							this.cellFlags[i][j] = fourthLayer[i][j];
							break;
						}
						case 29: {
							this.startCol = (byte)i;
							this.startRow = (byte)j;
							this.player.placeAt(this.startCol, this.startRow, false);
							break;
						}
						default: {
							this.cellFlags[i][j] = 0;
							break;
						}
					}
				}
				if (this.overlayTiles[i][j] >= 13 && this.overlayTiles[i][j] <= 16) {
					this.cellState[i][j] = 3;
				}
				if (this.overlayTiles[i][j] > -1) {
					switch (this.overlayTiles[i][j]) {
						// Runs after the object switch, so for overlays 5 and 18 it overrides
						// whatever that switch wrote: the overlay is removed, type and flags
						// become 1, and the object becomes -1.
						case 5:
						case 18: {
							this.overlayTiles[i][j] = -1;
							this.cellType[i][j] = 1;
							this.cellObject[i][j] = -1;
							this.cellFlags[i][j] = 1;
							break;
						}
						case 8:
						case 9: {
							this.cellState[i][j] = 2;
							break;
						}
					}
				}
			}
		}
		// Reads the header three bytes at a time as the first three spawn arguments, so dataLength
		// is expected to be a multiple of 3.
		for (int i = 0; i < this.stageLoader.dataLength; i += 3) {
			this.enemyManager.spawn(this.stageLoader.headerBytes[i], this.stageLoader.headerBytes[i + 1], this.stageLoader.headerBytes[i + 2], 0, 1);
		}
		// Painted once per level. Later changes repaint single cells through drawCell or
		// drawCellWithNeighbors instead of the whole board.
		this.drawBoard();
		this.bulletManager.reset();
		// Levels 9, 17 and 25 open their mode object, and 10 and 18 close the spawner or boss
		// object and return to state 0. Every other level leaves screenState and the mode objects
		// as they were.
		switch (this.stageLoader.levelType) {
			case 9: {
				this.showSpawner();
				break;
			}
			case 10: {
					this.screenState = 0;
					this.closeSpawner();
				break;
			}
			case 17: {
				this.showBossLevel();
				break;
			}
			case 18: {
					this.screenState = 0;
					this.closeBossLevel();
				break;
			}
			case 25: {
				this.showGameOver();
				break;
			}
		}
		this.scrolling = true;
		this.scrollPos = 0;
		this.scrollStep = 2;
		this.introTimer = 0;
		// The player stays paused until update finishes the pan and calls resume.
		this.player.pause();
		// Level ranges give alert level 0 up to 9, 1 for 10 to 17, and 2 above that. The same
		// ranges pick the world number in the intro banner.
		if (this.stageLoader.levelType <= 9) {
			this.alertLevel[0] = 0;
		}
		else if (this.stageLoader.levelType <= 17) {
			this.alertLevel[0] = 1;
		}
		else {
			this.alertLevel[0] = 2;
		}
		return false;
	}

	/**
	 * Repaints one cell into the back buffer: floor, then its bottom-aligned overlay, then taller
	 * overlays below it. cameraX is zeroed around drawColumn because drawColumn subtracts it and
	 * the back buffer is in map coordinates.
	 */
	public void drawCell(final int x, final int y) {
		if (this.floorTiles[x][y] >= 0) {
			drawFrame(this.graphics, this.layImage, x << 4, y << 4, 16, 16, this.floorTiles[x][y]);
		}
		if (this.overlayTiles[x][y] >= 0) {
			// The overlay's bottom is aligned to the cell's bottom. With height 24 at row 3, it
			// spans y 40 to 64 and covers 8 pixels of row 2.
			drawFrame(this.graphics, this.layImage2, x << 4, (y << 4) + 16 - this.rowHeights[this.overlayTiles[x][y]], 16, this.rowHeights[this.overlayTiles[x][y]], this.overlayTiles[x][y]);
		}
		final int tmpX = this.cameraX;
		this.cameraX = 0;
		this.drawColumn(x, y, this.graphics, 0);
		this.cameraX = tmpX;
	}

	/**
	 * Also repaints the cell above, floor and overlay, before this cell's overlay, so this cell's
	 * tall overlay ends up on top. y must be at least 1.
	 */
	public void drawCellWithNeighbors(final int x, final int y) {
		if (this.floorTiles[x][y] >= 0) {
			drawFrame(this.graphics, this.layImage, x * 16, y * 16, 16, 16, this.floorTiles[x][y]);
		}
		if (this.floorTiles[x][y - 1] >= 0) {
			drawFrame(this.graphics, this.layImage, x * 16, (y - 1) * 16, 16, 16, this.floorTiles[x][y - 1]);
		}
		if (this.overlayTiles[x][y - 1] >= 0) {
			drawFrame(this.graphics, this.layImage2, x * 16, (y - 1) * 16 + 16 - this.rowHeights[this.overlayTiles[x][y - 1]], 16, this.rowHeights[this.overlayTiles[x][y - 1]], this.overlayTiles[x][y - 1]);
		}
		if (this.overlayTiles[x][y] >= 0) {
			drawFrame(this.graphics, this.layImage2, x * 16, y * 16 + 16 - this.rowHeights[this.overlayTiles[x][y]], 16, this.rowHeights[this.overlayTiles[x][y]], this.overlayTiles[x][y]);
		}
		final int tmpX = this.cameraX;
		this.cameraX = 0;
		this.drawColumn(x, y, this.graphics, 0);
		this.cameraX = tmpX;
	}

	/**
	 * Two full passes: every floor tile first, then every overlay. A tall overlay reaching into
	 * the row above is therefore never painted over by that row's floor, and lower rows cover
	 * higher ones.
	 */
	public void drawBoard() {
		int startX = 0;
		int startY = 0;
		int curX = 0;
		int curY = 0;
		for (int i = 0; i < this.mapRows; ++i) {
			for (int j = 0; j < this.mapCols; ++j) {
				if (this.floorTiles[j][i] >= 0) {
					drawFrame(this.graphics, this.layImage, curX, curY, 16, 16, this.floorTiles[j][i]);
				}
				curX += 16;
			}
			curX = startX;
			curY += 16;
		}
		startY = (startX = (curX = (curY = 0)));
		for (int i = 0; i < this.mapRows; ++i) {
			for (int j = 0; j < this.mapCols; ++j) {
				if (this.overlayTiles[j][i] >= 0) {
					drawFrame(this.graphics, this.layImage2, curX, curY + 16 - this.rowHeights[this.overlayTiles[j][i]], 16, this.rowHeights[this.overlayTiles[j][i]], this.overlayTiles[j][i]);
				}
				curX += 16;
			}
			curX = startX;
			curY += 16;
		}
	}

	// Inserts an entry into the draw queue, kept sorted by its key.
	private void addDraw(int sortKey, final int index, final int type) {
		if (this.drawCount >= 120) {
			return;
		}
		int tmpIndex;
		// Stops at the first key not below the new one. A new entry therefore goes before existing
		// entries with an equal key; for example, inserting key 80 into [64, 80, 95] puts it at
		// position 1.
		for (tmpIndex = 0; tmpIndex < this.drawCount && this.drawQueue[tmpIndex][0] < sortKey; ++tmpIndex) {
		}
		for (int i = this.drawCount; i > tmpIndex; --i) {
			this.drawQueue[i][0] = this.drawQueue[i - 1][0];
			this.drawQueue[i][1] = this.drawQueue[i - 1][1];
			this.drawQueue[i][2] = this.drawQueue[i - 1][2];
		}
		this.drawQueue[tmpIndex][0] = (short)sortKey;
		this.drawQueue[tmpIndex][1] = (short)index;
		this.drawQueue[tmpIndex][2] = (short)type;
		++this.drawCount;
	}

	/**
	 * Returns true only when the player, with stateCode 0, has a deathTimer that reached 240.
	 * Otherwise it returns false, including right after a respawn.
	 */
	public boolean render(final Graphics g, final int anchor) {
		// The static layers come first; every sprite below is drawn over them in screen
		// coordinates.
		g.drawImage(this.backBuffer, -this.cameraX, 0, anchor);
		switch (this.screenState) {
			case 2: {
				this.bossLevel.render(g, this.cameraX);
			}
		}
		// Sort keys are pixel rows: bombs and pickups use row*16, lit fires row*16+15, and the
		// player and enemies their pixel y. A bomb in row 5 (80), a player at y 90 and a fire in
		// row 5 (95) are drawn in that order.
		this.drawCount = 0;
		for (int i = 0; i < this.bombCount[0]; ++i) {
			this.addDraw(this.bombData[i][1] << 4, i, 2);
		}
		for (int i = 0; i < this.fireCount[0]; ++i) {
			if (this.fireData[i][3] < 0 && this.fireData[i][2] == 1) {
				this.addDraw((this.fireData[i][1] << 4) + 15, i, 3);
			}
		}
		// Type codes in the queue: 0 player, 1 enemy, 2 bomb, 3 fire, 5 pickup.
		this.addDraw(this.player.playerY, 0, 0);
		for (int i = 0; i < this.enemyCount[0]; ++i) {
			this.addDraw(this.enemyData[i][1], i, 1);
		}
		for (int i = 0; i < this.pickupCount[0]; ++i) {
			this.addDraw(this.pickupData[i][1] << 4, i, 5);
		}
		for (int slot = 0; slot < this.drawCount; ++slot) {
			final int tmpIndex = this.drawQueue[slot][1];
			switch (this.drawQueue[slot][2]) {
				case 0: {
					if (this.screenState <= 1) {
						this.player.drawSprite(g, this.cameraX);
						// After a sprite is drawn, taller overlays in the rows below it are drawn
						// again, so walls in front overlap the sprite.
						this.drawCellColumns(this.player.playerX >> 4, this.player.playerY >> 4, g, anchor);
					}
					break;
				}
				case 1: {
					this.enemyManager.render(g, tmpIndex, this.cameraX);
					this.drawCellColumns(this.enemyData[tmpIndex][0] >> 4, this.enemyData[tmpIndex][1] >> 4, g, anchor);
					// The indicator sits 24 pixels above the enemy's cell. Its thresholds are 30
					// and 15 shifted right by [26]-1: with [26]=2 they become 15 and 7, so [23]=10
					// selects frame 1.
					if (this.enemyData[tmpIndex][21] == 1 && this.enemyData[tmpIndex][22] == 14) {
						this.tmpX = (this.enemyData[tmpIndex][2] << 4) - this.cameraX;
						this.tmpY = (this.enemyData[tmpIndex][3] << 4) - 24;
						if (this.enemyData[tmpIndex][23] > 30 >> this.enemyData[tmpIndex][26] - 1) {
							drawFrame(g, this.numberImage, this.tmpX, this.tmpY, 7, 7, 2);
						}
						else if (this.enemyData[tmpIndex][23] > 15 >> this.enemyData[tmpIndex][26] - 1) {
							drawFrame(g, this.numberImage, this.tmpX, this.tmpY, 7, 7, 1);
						}
						else {
							drawFrame(g, this.numberImage, this.tmpX, this.tmpY, 7, 7, 0);
						}
					}
					break;
				}
				case 2: {
					this.tmpX = (this.bombData[tmpIndex][0] << 4) - this.cameraX;
					this.tmpY = this.bombData[tmpIndex][1] << 4;
					// frameOffset moves to the second pair of frames when [6] is 1.
					if (this.bombData[tmpIndex][6] == 1) {
						this.frameOffset = 2;
					}
					else {
						this.frameOffset = 0;
					}
					// With [5] at 0, the frame alternates every 15 ticks of the countdown in [3]:
					// above 75 it is frame 1, 61 to 75 frame 0, and so on down to frame 0 at 15 or
					// less.
					if (this.bombData[tmpIndex][5] == 0) {
						if (this.bombData[tmpIndex][3] > 75) {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 1 + this.frameOffset);
						}
						else if (this.bombData[tmpIndex][3] > 60) {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 0 + this.frameOffset);
						}
						else if (this.bombData[tmpIndex][3] > 45) {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 1 + this.frameOffset);
						}
						else if (this.bombData[tmpIndex][3] > 30) {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 0 + this.frameOffset);
						}
						else if (this.bombData[tmpIndex][3] > 15) {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 1 + this.frameOffset);
						}
						else {
							drawFrame(g, this.bombImage, this.tmpX, this.tmpY, 16, 16, 0 + this.frameOffset);
						}
					}
					else if (this.bombData[tmpIndex][3] > 60) {
						if (this.bombData[tmpIndex][3] > 75) {
							drawClipped(g, this.bombImage, this.tmpX, this.tmpY + (90 - this.bombData[tmpIndex][3] >> 1) - 6, 16 + (this.frameOffset << 4), 0, 32 + (this.frameOffset << 4), 16 - (90 - this.bombData[tmpIndex][3] >> 1));
						}
						else {
							drawClipped(g, this.bombImage, this.tmpX, this.tmpY + (90 - this.bombData[tmpIndex][3] >> 1) - 6, 0 + (this.frameOffset << 4), 0, 16 + (this.frameOffset << 4), 16 - (90 - this.bombData[tmpIndex][3] >> 1));
						}
						drawFrame(g, this.bombImage, this.tmpX, this.tmpY + (90 - this.bombData[tmpIndex][3] >> 1) - 6 - 16, 16, 16, 4);
					}
					else if (this.bombData[tmpIndex][3] > 0) {
						// From 60 down to 1 this gives 7 to 66, and the two subtractions fold it
						// into 0 to 29. For example, [3]=1 gives 66, then 36, then 6.
						this.tmpIndex = 60 - this.bombData[tmpIndex][3] + 7;
						if (this.tmpIndex >= 30) {
							this.tmpIndex -= 30;
						}
						if (this.tmpIndex >= 30) {
							this.tmpIndex -= 30;
						}
						drawFrame(g, this.bombImage, this.tmpX, this.tmpY - 9 + SpriteRenderer.dirDelta[this.tmpIndex], 16, 16, 4);
					}
					this.drawColumn(this.bombData[tmpIndex][0], this.bombData[tmpIndex][1], g, anchor);
					break;
				}
				case 3: {
					this.cursorX = this.fireData[tmpIndex][0];
					this.cursorY = this.fireData[tmpIndex][1];
					if (this.fireData[tmpIndex][3] < 0 && this.fireData[tmpIndex][2] == 1) {
						this.drawColumn(this.cursorX, this.cursorY, g, anchor);
						// The column is repainted first and the flame second, so the flame, drawn
						// 4 pixels high, stays over the walls below it.
						drawFrame(g, this.effectImage, (this.cursorX << 4) - this.cameraX, (this.cursorY << 4) - 4, 16, 20, this.fireData[tmpIndex][4]);
					}
					break;
				}
				case 5: {
					this.itemManager.drawItem(g, this.cameraX, tmpIndex);
					this.drawColumn(this.pickupData[tmpIndex][0], this.pickupData[tmpIndex][1], g, 0);
					break;
				}
			}
		}
		switch (this.screenState) {
			case 2: {
				this.bossLevel.renderShadow(g, this.cameraX);
				break;
			}
			case 3: {
				this.gameOverOverlay.render(g, this.cameraX);
				break;
			}
		}
		// Effect kinds: 1 is a 37x34 frame shown once [5] is negative; 2 is the alert image
		// shifted by [2] pixels; 3 repaints tiles; 4 is an item icon at pixel coordinates when [7]
		// is 1.
		for (int i = 0; i < this.effectCount[0]; ++i) {
			switch (this.effectData[i][4]) {
				case 1: {
					if (this.effectData[i][5] < 0) {
						drawFrame(g, this.effectImage2, (this.effectData[i][0] << 4) - this.cameraX - 11, (this.effectData[i][1] << 4) - 19, 37, 34, this.effectData[i][6]);
					}
					break;
				}
				case 2: {
					g.drawImage(this.alertImage, (this.effectData[i][0] << 4) - 8 + this.effectData[i][2] - this.cameraX, (this.effectData[i][1] << 4) + 2, 0);
					break;
				}
				case 3: {
					this.tmpX = this.effectData[i][0];
					this.tmpY = this.effectData[i][1];
					// Once [5] is at most 1, the cell and both side neighbours are repainted into
					// the back buffer. Before that, the tile is drawn straight to the screen
					// shifted by one pixel: [5]=5 gives 5&3=1 (left) and [5]=6 gives 2 (right).
					if (this.effectData[i][5] <= 1) {
						this.drawCellWithNeighbors(this.tmpX - 1, this.tmpY);
						this.drawCellWithNeighbors(this.tmpX + 1, this.tmpY);
						this.drawCellWithNeighbors(this.tmpX, this.tmpY);
						break;
					}
					if (this.floorTiles[this.tmpX][this.tmpY] >= 0) {
						drawFrame(g, this.layImage, (this.tmpX << 4) - this.cameraX, this.tmpY << 4, 16, 16, this.floorTiles[this.tmpX][this.tmpY]);
					}
					if (this.overlayTiles[this.tmpX][this.tmpY] >= 0) {
						if ((this.effectData[i][5] & 0x3) <= 1) {
							drawFrame(g, this.layImage2, (this.tmpX << 4) - 1 - this.cameraX, (this.tmpY << 4) + 16 - this.rowHeights[this.overlayTiles[this.tmpX][this.tmpY]], 16, this.rowHeights[this.overlayTiles[this.tmpX][this.tmpY]], this.overlayTiles[this.tmpX][this.tmpY]);
							break;
						}
						drawFrame(g, this.layImage2, (this.tmpX << 4) + 1 - this.cameraX, (this.tmpY << 4) + 16 - this.rowHeights[this.overlayTiles[this.tmpX][this.tmpY]], 16, this.rowHeights[this.overlayTiles[this.tmpX][this.tmpY]], this.overlayTiles[this.tmpX][this.tmpY]);
						break;
					}
					else {
						break;
					}
				}
				case 4: {
					if (this.effectData[i][7] == 1) {
						this.itemManager.drawIcon(g, this.effectData[i][0] - this.cameraX, this.effectData[i][1], this.effectData[i][6]);
						break;
					}
					break;
				}
			}
		}
		this.bulletManager.draw(g, this.cameraX);
		// Hysteresis: above y 65 the HUD slides toward -52, below 160 toward 0, and in between it
		// keeps its last direction.
		if (this.player.playerY < 65) {
			this.bannerUp = true;
		}
		if (this.player.playerY > 160) {
			this.bannerUp = false;
		}
		if (!this.bannerUp && this.bannerY < 0) {
			this.bannerY += 2;
		}
		if (this.bannerUp && this.bannerY > -52) {
			this.bannerY -= 2;
		}
		// The bottom position adds 222: at bannerY -26 the HUD top is at 198, and at -52 it is at
		// 172. The HUD slides off the top and then rises in from the bottom.
		if (this.bannerY <= -26) {
			// Item slots run right to left from x 121 in 16-pixel steps: slot 0 at 121, slot 1 at
			// 105.
			for (int i = 0; i < this.itemCount[0]; ++i) {
				drawClipped(g, this.infoImage, 121 - (i << 4), 2 + this.bannerY + 234 - 12, 50, 0, 66, 16);
				this.itemManager.drawIcon(g, 121 - (i << 4), 2 + this.bannerY + 234 - 12, this.itemSlots[i][0]);
			}
			drawClipped(g, this.infoImage, 121, 2 + this.bannerY + 234 - 12, 0, 0, 50, 23);
			g.setColor(255, 128, 0);
			// The bar is half the health in width; with health capped at 80 it is at most 40
			// pixels.
			g.fillRect(128, 19 + this.bannerY + 234 - 12, this.player.health >> 1, 4);
		}
		else {
			for (int i = 0; i < this.itemCount[0]; ++i) {
				drawClipped(g, this.infoImage, 121 - (i << 4), 2 + this.bannerY, 50, 0, 66, 16);
				this.itemManager.drawIcon(g, 121 - (i << 4), 2 + this.bannerY, this.itemSlots[i][0]);
			}
			drawClipped(g, this.infoImage, 121, 2 + this.bannerY, 0, 0, 50, 23);
			g.setColor(255, 128, 0);
			g.fillRect(128, 19 + this.bannerY, this.player.health >> 1, 4);
		}
		if (this.idleTicks < 150) {
			g.setColor(255, 255, 255);
			if (this.bannerY <= -26) {
				this.drawBanner(g, 163, this.bannerY + 234 + 4 - 12, this.player.stateCode);
			}
			else {
				this.drawBanner(g, 163, this.bannerY + 4, this.player.stateCode);
			}
		}
		if (this.player.deathTimer > 80) {
			if (this.player.stateCode > 0) {
				// Respawn happens on exactly tick 120: items are scattered, the player returns to
				// the start cell, stateCode drops by one, and every bomb bursts.
				if (this.player.deathTimer == 120) {
					int itemKind = 2;
					int freeCells = 0;
					for (int k = 0; k < this.mapRows; ++k) {
						for (int l = 0; l < this.mapCols; ++l) {
							// Counts the cells whose flag is 1; the two items are placed among
							// these.
							if (this.cellFlags[l][k] == 1) {
								++freeCells;
							}
						}
					}
					// The two target ordinals fall below one third and two thirds of the count.
					// For example, 30 such cells give third 10 and twoThirds 20, less a random
					// offset from EnemyManager.randomInt.
					if (freeCells > 6) {
						final int third = freeCells / 3;
						final int twoThirds = third * 2;
						int firstSlot = third - EnemyManager.randomInt(freeCells / 3 - 1);
						int secondSlot = twoThirds - EnemyManager.randomInt(freeCells / 3 - 1);
						int seen = 0;
						// The first kind is 2, or 7 on an odd clock millisecond. The kind then
						// alternates, so the two items differ.
						if (System.currentTimeMillis() % 2L == 1L) {
							itemKind = 7;
						}
						for (int k2 = 0; k2 < this.mapRows; ++k2) {
							for (int l2 = 0; l2 < this.mapCols; ++l2) {
								if (this.cellFlags[l2][k2] == 1) {
									++seen;
								}
								if (seen == firstSlot - 1 || seen == secondSlot - 1) {
									if (firstSlot >= 0) {
										firstSlot = -1;
									}
									else if (secondSlot >= 0) {
										secondSlot = -1;
									}
									this.itemManager.spawnItem(l2, k2, itemKind);
									if (itemKind == 2) {
										itemKind = 7;
									}
									else {
										itemKind = 2;
									}
								}
							}
						}
					}
					this.player.placeAt(this.startCol, this.startRow, true);
					--this.player.stateCode;
					// The index stays at 0, so the first entry is removed until none is left.
					for (int k = 0; k < this.bombCount[0]; ++k, --k) {
						this.board.burstBomb(k);
					}
					return false;
				}
			}
			else {
				// Banner 13 slides down 2 pixels per tick from -30 until tick 140, then holds at
				// 90. At 240 the lives counter is reset to 2 and render reports true.
				if (this.player.deathTimer < 140) {
					this.drawBanner(g, 53, -30 + (this.player.deathTimer - 80) * 2, 13);
				}
				else {
					this.drawBanner(g, 53, 90, 13);
				}
				if (this.player.deathTimer >= 240) {
					this.player.stateCode = 2;
					this.player.placeAt(1, 1, true);
					return true;
				}
			}
		}
		// Banner 12 drops 2 pixels per tick from -30, reaching 88 at tick 59, then holds at 90.
		if (this.idleTicks > 0) {
			if (this.idleTicks < 60) {
				this.drawBanner(g, 53, -30 + this.idleTicks * 2, 12);
			}
			else {
				this.drawBanner(g, 53, 90, 12);
			}
		}
		if (this.introTimer < 150) {
			++this.introTimer;
			int bannerTop;
			// The stage banner falls 3 pixels per frame for 30 frames, then holds at 90. World and
			// stage glyphs follow, separated by glyph 10.
			if (this.introTimer < 30) {
				bannerTop = this.introTimer * 3;
			}
			else {
				bannerTop = 90;
			}
			this.drawBanner(g, 55, bannerTop - 4, 11);
			int world;
			short stage;
			if (this.stageLoader.levelType <= 9) {
				world = 1;
				stage = this.stageInWorld[this.stageLoader.levelType];
			}
			else if (this.stageLoader.levelType <= 17) {
				world = 2;
				stage = this.stageInWorld[this.stageLoader.levelType];
			}
			else {
				world = 3;
				stage = this.stageInWorld[this.stageLoader.levelType];
			}
			this.drawBanner(g, 95, bannerTop, world);
			this.drawBanner(g, 107, bannerTop, 10);
			this.drawBanner(g, 119, bannerTop, stage);
		}
		return false;
	}

	// Redraws the tall overlay tiles below the cell so they cover sprites drawn above them.
	public void drawColumn(final int column, final int row, final Graphics graphics, final int anchor) {
		// Uses cameraX, so it draws in screen coordinates; drawCell zeroes cameraX to reuse it on
		// the back buffer. row+1 must be a valid grid row, because the first lookup has no bounds
		// check.
		int offset = 1;
		byte cell = this.overlayTiles[column][row + offset];
		if (cell != -1) {
			if (this.rowHeights[cell] <= 16) {
				return;
			}
			drawFrame(graphics, this.layImage2, (column << 4) - this.cameraX, ((row + offset) << 4) + 16 - this.rowHeights[cell], 16, this.rowHeights[cell], cell);
			// Keeps going down while each next overlay is taller than 16 pixels, stopping at the
			// map's last row or the first short or empty cell.
			while (true) {
				++offset;
				if (row + offset >= this.mapRows) {
					break;
				}
				cell = this.overlayTiles[column][row + offset];
				if (cell < 0 || this.rowHeights[cell] <= 16) {
					break;
				}
				drawFrame(graphics, this.layImage2, (column << 4) - this.cameraX, ((row + offset) << 4) + 16 - this.rowHeights[cell], 16, this.rowHeights[cell], cell);
			}
		}
	}

	/**
	 * x-1 and x+1 must be valid columns.
	 */
	public void drawCellColumns(final int x, final int y, final Graphics g, final int anchor) {
		this.drawColumn(x, y, g, anchor);
		this.drawColumn(x - 1, y, g, anchor);
		this.drawColumn(x + 1, y, g, anchor);
	}

	// Sets the shake duration while keeping the parity of the current counter.
	private void startShake(final int duration) {
		// update decrements before testing parity, so an even value gives +2 first. Example: timer
		// 0 and duration 2 give 2, then -2, then +2; timer 1 and duration 2 give 3.
		if ((this.shakeTimer & 0x1) == 0x0) {
			this.shakeTimer = duration;
			if ((this.shakeTimer & 0x1) != 0x0) {
				++this.shakeTimer;
			}
		}
		else {
			this.shakeTimer = duration;
			if ((this.shakeTimer & 0x1) == 0x0) {
				++this.shakeTimer;
			}
		}
	}

	public void setCursor(final int newX, final int newY, final int gridWidth, final int gridHeight) {
		// Integer division turns pixels into cells, for example x 37 with width 16 gives tile 2.
		this.cursor.tileX = newX / gridWidth;
		this.cursor.tileY = newY / gridHeight;
	}

	/**
	 * Movement runs even while the player is dying. Camera, pan and keys are skipped then, and
	 * also whenever idleTicks is positive.
	 */
	public void update(final boolean keyLeft, final boolean keyRight, final boolean keyUp, final boolean keyDown, final boolean keyFire, final boolean keyBomb) {
		if (this.idleTicks > 0) {
			++this.idleTicks;
			return;
		}
		this.player.updateMovement(keyLeft, keyUp, keyRight, keyDown);
		if (this.player.deathTimer > 0) {
			return;
		}
		this.cameraX = this.lastCameraX;
		// The camera tries to keep the player 88 pixels (half the view) from its left edge, moving
		// at most moveSpeed per update. With playerX 300, cameraX 200 and speed 2, the target is
		// 212, so the camera moves to 202.
		if (this.player.playerX - 88 > this.cameraX) {
			if (this.player.playerX - 88 - this.cameraX > this.player.moveSpeed) {
				this.cameraX += this.player.moveSpeed;
			}
			else {
				this.cameraX = this.player.playerX - 88;
			}
			if (this.cameraX > this.pixelWidth - VIEW_WIDTH) {
				this.cameraX = this.pixelWidth - VIEW_WIDTH;
			}
		}
		if (this.player.playerX - 88 < this.cameraX) {
			if (this.cameraX - this.player.playerX + 88 > this.player.moveSpeed) {
				this.cameraX -= this.player.moveSpeed;
			}
			else {
				this.cameraX = this.player.playerX - 88;
			}
			if (this.cameraX < 0) {
				this.cameraX = 0;
			}
		}
		this.lastCameraX = this.cameraX;
		// Applied after lastCameraX is saved, so the next update starts from the unshaken
		// position.
		if (this.shakeTimer > 0) {
			--this.shakeTimer;
			if ((this.shakeTimer & 0x1) == 0x0) {
				this.cameraX += 2;
			}
			else {
				this.cameraX -= 2;
			}
		}
		// A map exactly 176 pixels wide stops the pan the next update: 2 reaches the limit of 0,
		// the step turns to -2, and 0 ends it.
		if (this.scrolling) {
			final short dx = (short)(this.scrollPos + this.scrollStep);
			this.scrollPos = dx;
			if (this.scrollStep > 0 && dx >= this.pixelWidth - VIEW_WIDTH) {
				this.scrollStep = -2;
			}
			if (this.scrollStep < 0 && this.scrollPos <= 0) {
				this.scrollPos = 0;
				this.scrolling = false;
				this.player.resume();
			}
			this.cameraX = this.scrollPos;
			this.lastCameraX = this.scrollPos;
			return;
		}
		if (keyFire) {
			this.setCursor(this.player.playerX, this.player.playerY, 16, 16);
			for (int i = 0; i < this.enemyCount[0]; ++i) {
				// A bomb is refused while any enemy other than kind 8 stands in the player's cell.
				if (this.enemyData[i][0] >> 4 == this.cursor.tileX && this.enemyData[i][1] >> 4 == this.cursor.tileY && this.enemyData[i][22] != 8) {
					return;
				}
			}
			// Bombs on the board plus active bullets must stay below powerLevel. The branches
			// below only choose arguments: item 6 gives 2 instead of 1, item 0 gives a true sixth
			// argument, and item 8 a true seventh. The countdown always starts at 90.
			if (this.bombCount[0] + this.bulletManager.bulletCount < this.player.powerLevel) {
				if (this.player.findItem(0) > -1) {
					if (this.player.findItem(6) > -1) {
						if (this.player.findItem(8) > -1) {
							this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 2, 90, this.player.mode, true, true);
						}
						else {
							this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 2, 90, this.player.mode, true, false);
						}
					}
					else if (this.player.findItem(8) > -1) {
						this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 1, 90, this.player.mode, true, true);
					}
					else {
						this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 1, 90, this.player.mode, true, false);
					}
				}
				else if (this.player.findItem(6) > -1) {
					if (this.player.findItem(8) > -1) {
						this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 2, 90, this.player.mode, false, true);
					}
					else {
						this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 2, 90, this.player.mode, false, false);
					}
				}
				else if (this.player.findItem(8) > -1) {
					this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 1, 90, this.player.mode, false, true);
				}
				else {
					this.board.layBomb(this.cursor.tileX, this.cursor.tileY, 1, 90, this.player.mode, false, false);
				}
			}
		}
		if (keyBomb) {
			boolean noneKicked = true;
			this.setCursor(this.player.playerX, this.player.playerY, 16, 16);
			// Item 5 lets the player fire a bomb from its own cell or, failing that, from the
			// neighbour given by lastMoveDir (1 left, 2 right, 3 up, 4 down). Only a bomb with [5]
			// at 0 qualifies, and it leaves as a bullet from its cell centre.
			if (this.player.findItem(5) > -1) {
				this.tmpX = -1;
				this.tmpX = this.board.findBomb(this.cursor.tileX, this.cursor.tileY);
				if (this.tmpX == -1) {
					switch (this.player.lastMoveDir) {
						case 1: {
							this.tmpX = this.board.findBomb(this.cursor.tileX - 1, this.cursor.tileY);
							break;
						}
						case 2: {
							this.tmpX = this.board.findBomb(this.cursor.tileX + 1, this.cursor.tileY);
							break;
						}
						case 3: {
							this.tmpX = this.board.findBomb(this.cursor.tileX, this.cursor.tileY - 1);
							break;
						}
						case 4: {
							this.tmpX = this.board.findBomb(this.cursor.tileX, this.cursor.tileY + 1);
							break;
						}
					}
				}
				if (this.tmpX >= 0 && this.bombData[this.tmpX][5] == 0) {
					this.bulletManager.fire((this.bombData[this.tmpX][0] << 4) + 8, (this.bombData[this.tmpX][1] << 4) + 8, this.player.lastMoveDir, this.player.mode, this.player.findItem(8));
					this.board.takeBomb(this.tmpX);
					noneKicked = false;
				}
			}
			// Otherwise, with item 6, the first bomb is set to [3] -1 and [2] 1. updateLogic's
			// next pass takes it to -2 and bursts it.
			if (noneKicked && this.player.findItem(6) > -1 && this.bombCount[0] > 0) {
				this.bombData[0][3] = -1;
				this.bombData[0][2] = 1;
			}
		}
	}

	public void updateLogic() {
		// With no enemies left in normal mode and the player alive, the stage ends and idleTicks
		// starts the score timeline.
		if (this.enemyCount[0] <= 0 && this.idleTicks <= 0 && this.screenState == 0 && this.player.deathTimer <= 0) {
			this.idleTicks = 1;
		}
		if (this.idleTicks > 0) {
			++this.idleTicks;
			return;
		}
		switch (this.screenState) {
			case 1: {
				// Each mode object can end the stage: the spawner returning true, the boss update
				// returning 99, or the overlay tick returning true. A boss result of 1 starts a
				// 2-tick shake.
				if (this.spawner.update()) {
					this.idleTicks = 1;
					return;
				}
				break;
			}
			case 2: {
				switch (this.bossLevel.update(this.cameraX)) {
					case 1: {
						this.startShake(2);
						break;
					}
					case 99: {
						this.idleTicks = 1;
						return;
					}
				}
				break;
			}
			case 3: {
				if (this.gameOverOverlay.tick(this.cameraX)) {
					this.idleTicks = 1;
					return;
				}
				break;
			}
		}
		for (int i = 0; i < this.queueCount[0]; ++i) {
			switch (this.queueData[i][2]) {
				case 1: {
					this.grid.stepActor(i);
					// Cells that the actor step changed are repainted into the back buffer right
					// away.
					for (int j = 0; j < this.grid.dirtyCount; ++j) {
						this.drawCellWithNeighbors(this.grid.dirtyCells[j][0], this.grid.dirtyCells[j][1]);
					}
					break;
				}
				case 99: {
					// Later rows shift down one place across all 9 columns, and i is decremented
					// so the row moved into slot i is processed in the same pass.
					if (i != this.queueCount[0] - 1) {
						for (int j = i; j < this.queueCount[0] - 1; ++j) {
							for (int l = 0; l < 9; ++l) {
								this.queueData[j][l] = this.queueData[j + 1][l];
							}
						}
					}
					--this.queueCount[0];
					--i;
					break;
				}
				default: {
					this.grid.tickSpawner(i);
					break;
				}
			}
		}
		for (int i = 0; i < this.bombCount[0]; ++i) {
			--this.bombData[i][3];
			// A bomb with [2] equal to 2 wraps from 0 back to 59 instead of going negative, so it
			// bursts only after something else changes [2] or [3].
			if (this.bombData[i][2] == 2 && this.bombData[i][3] == 0) {
				this.bombData[i][3] = 59;
			}
			if (this.bombData[i][3] < 0) {
				this.board.burstBomb(i);
				// i is decremented because the following entries move down after burstBomb.
				--i;
			}
		}
		for (int i = 0; i < this.fireCount[0]; ++i) {
			// The countdown stops at -100 so the byte cannot wrap.
			if (this.fireData[i][3] > -100) {
				--this.fireData[i][3];
			}
			if (this.fireData[i][3] < 0 && this.fireData[i][2] == 1) {
				// Once lit, [5] advances the frame in [4] every second tick. During ticks 2 to 8
				// of [6], [4] toggles between 1 and 2. The fire is removed when [4] reaches 8.
				++this.fireData[i][5];
				if (this.fireData[i][5] > 1) {
					++this.fireData[i][4];
					this.fireData[i][5] = 0;
				}
				++this.fireData[i][6];
				if (this.fireData[i][6] > 1 && this.fireData[i][6] < 9) {
					if (this.fireData[i][4] == 1) {
						this.fireData[i][4] = 2;
					}
					else {
						this.fireData[i][4] = 1;
					}
				}
				if (this.fireData[i][4] >= 8) {
					this.board.removeFire(i);
					--i;
				}
			}
		}
		for (int i = 0; i < this.effectCount[0]; ++i) {
			if (this.effectData[i][4] == 99) {
				this.effectPool.removeEffect(i);
				--i;
			}
			else {
				this.effectPool.updateEffect(i);
			}
		}
		this.setCursor(this.player.playerX, this.player.playerY, 16, 16);
		for (int i = 0; i < this.enemyCount[0]; ++i) {
			this.enemyManager.update(i);
			// A planMove result of 1 adds an effect two rows above the enemy's cell, carrying the
			// enemy's pixel offset within its cell.
			if (this.enemyManager.planMove(i, this.cursor.tileX, this.cursor.tileY) == 1) {
				this.effectPool.addEffect(this.enemyData[i][2], this.enemyData[i][3] - 2, this.enemyData[i][0] - (this.enemyData[i][2] << 4));
			}
		}
		this.bulletManager.update(this.player.mode, this.player.findItem(8));
		for (int i = 0; i < this.pickupCount[0]; ++i) {
			this.itemManager.updateItem(i);
		}
	}

	/**
	 * Does nothing while idleTicks is positive. Otherwise it applies fire, pickup, enemy and
	 * bullet contacts against the player's cell or pixel position.
	 */
	public void checkPickups() {
		if (this.idleTicks > 0) {
			return;
		}
		this.setCursor(this.player.playerX, this.player.playerY, 16, 16);
		switch (this.screenState) {
			case 2: {
				this.bossLevel.checkCollisions(this.cameraX);
				break;
			}
			case 3: {
				this.gameOverOverlay.update(this.cameraX);
				break;
			}
		}
		if (this.cellFire[this.cursor.tileX][this.cursor.tileY] > -1) {
			this.player.takeDamage(10, this.cellFireDir[this.cursor.tileX][this.cursor.tileY]);
		}
		for (int i = 0; i < this.pickupCount[0]; ++i) {
			// Any pickup on a burning cell is destroyed before the player can take it.
			if (this.cellFire[this.pickupData[i][0]][this.pickupData[i][1]] > -1) {
				this.itemManager.removeItem(i);
				--i;
			}
			else if (this.pickupData[i][0] == this.cursor.tileX && this.pickupData[i][1] == this.cursor.tileY) {
				// Every pickup on the player's cell is counted in takenCount and removed, whether
				// or not addItem accepted it. Limits: speed up to 4, mode up to 6, powerLevel up
				// to 5, and health raised by 20 but capped at 80 (70 becomes 80).
				switch (this.pickupData[i][2]) {
					case 0: {
						if (this.player.addItem(this.pickupData[i][2])) {
							break;
						}
						break;
					}
					case 1: {
						++this.player.moveSpeed;
						if (this.player.moveSpeed > 4) {
							this.player.moveSpeed = 4;
							break;
						}
						break;
					}
					case 2: {
						if (this.player.mode < 6) {
							++this.player.mode;
							break;
						}
						break;
					}
					case 3: {
						if (this.player.health < 80) {
							this.player.health += 20;
						}
						if (this.player.health > 80) {
							this.player.health = 80;
							break;
						}
						break;
					}
					case 4: {
						// Picking up item 4 while holding it refills its charge to 3 instead of
						// adding a second slot.
						this.tmpX = this.player.findItem(this.pickupData[i][2]);
						if (this.tmpX > -1) {
							this.player.itemSlots[this.tmpX][1] = 3;
							break;
						}
						this.player.addItem(this.pickupData[i][2]);
						break;
					}
					case 5: {
						if (this.player.addItem(this.pickupData[i][2])) {
							break;
						}
						break;
					}
					case 6: {
						if (this.player.addItem(this.pickupData[i][2])) {
							break;
						}
						break;
					}
					case 7: {
						if (this.player.powerLevel < 5) {
							++this.player.powerLevel;
							break;
						}
						break;
					}
					case 8: {
						if (this.player.addItem(this.pickupData[i][2])) {
							break;
						}
						break;
					}
				}
				++this.takenCount[0];
				this.itemManager.removeItem(i);
				--i;
			}
		}
		for (int i = 0; i < this.enemyCount[0]; ++i) {
			if (this.cellFire[this.enemyData[i][2]][this.enemyData[i][3]] > -1) {
				this.enemyManager.damage(i, 1);
			}
			// An enemy of kind 5 hits the player within 28 pixels in front of it and 16 pixels to
			// either side. With [12]=1, enemy at (100,50) and player at (80,55): dx 20, dy 5, and
			// the enemy is right of the player, so it hits.
			if (this.enemyData[i][22] == 5 && this.enemyData[i][21] == 0 && this.enemyData[i][24] > 4) {
				if ((abs(this.enemyData[i][0] - this.player.playerX) <= 28 && abs(this.enemyData[i][1] - this.player.playerY) <= 16 && ((this.enemyData[i][12] == 1 && this.enemyData[i][0] > this.player.playerX) || (this.enemyData[i][12] == 2 && this.enemyData[i][0] < this.player.playerX))) || (abs(this.enemyData[i][1] - this.player.playerY) <= 28 && abs(this.enemyData[i][0] - this.player.playerX) <= 16 && ((this.enemyData[i][12] == 3 && this.enemyData[i][1] > this.player.playerY) || (this.enemyData[i][12] == 4 && this.enemyData[i][1] < this.player.playerY)))) {
					this.player.takeDamage(10, this.enemyData[i][12]);
				}
			}
		}
		for (int i = 0; i < this.bulletCount[0]; ++i) {
			// With item 4, a bullet pushes the player one tile instead of doing damage. A charge
			// of 3 stops four bullets (3, 2, 1, 0) before the item is removed.
			if (this.bulletData[i][3] == 0 && abs(this.bulletData[i][0] - this.player.playerX) <= 6 && abs(this.bulletData[i][1] - this.player.playerY) <= 6) {
				this.tmpX = this.player.findItem(4);
				if (this.tmpX == -1) {
					this.player.takeDamage(5, this.bulletData[i][2]);
				}
				else {
					this.player.moveOneTile(this.bulletData[i][2]);
					if (this.player.itemSlots[this.tmpX][1] == 0) {
						this.player.removeItem(this.tmpX);
					}
					else {
						--this.player.itemSlots[this.tmpX][1];
					}
				}
				this.bulletManager.removeBullet(i);
				--i;
			}
		}
	}

	public void drawScore(final Graphics graphics) {
		// idleTicks is the timeline here. The total shows at once, the kills row from 160, and at
		// 180 it jumps to 200. The decrement below then cancels each call's increment, so it holds
		// at 199 while tallies count, and the final increment lets it climb once every row is
		// done.
		++this.idleTicks;
		if (this.killCount[0] == 1) {
			// The score uses the shown tallies, so it grows as they count up. Exactly one kill is
			// worth 2000; any other kill count is worth 100 each.
			this.stageScore = (this.shownKills >> 1) * 2000 + (this.shownTaken >> 1) * 50 + (this.shownBroken >> 1) * 20;
		}
		else {
			this.stageScore = (this.shownKills >> 1) * 100 + (this.shownTaken >> 1) * 50 + (this.shownBroken >> 1) * 20;
		}
		this.drawBanner(graphics, 62, 40, 14);
		this.drawBanner(graphics, 15, 150, 18);
		GameScreen.drawText(graphics, new StringBuffer().append("").append(this.totalScore + this.stageScore).toString(), 132, 150, 0, 0, 176);
		if (this.idleTicks < 160) {
			return;
		}
		this.drawBanner(graphics, 15, 67, 15);
		if (this.killCount[0] == 1) {
			GameScreen.drawText(graphics, "2000 X", 64, 70, 0, 0, 176);
		}
		else {
			GameScreen.drawText(graphics, "100 X", 70, 70, 0, 0, 176);
		}
		if (this.idleTicks < 180) {
			return;
		}
		if (this.idleTicks == 180) {
			this.idleTicks = 200;
		}
		--this.idleTicks;
		if (this.shownKills >> 1 < this.killCount[0]) {
			++this.shownKills;
		}
		else {
			// Once the tally has caught up, it is pinned at exactly twice the real count. For 3
			// kills it counts 0 to 6 over six calls.
			this.shownKills = (short)(this.killCount[0] << 1);
		}
		GameScreen.drawText(graphics, new StringBuffer().append("").append(this.shownKills >> 1).toString(), 105, 70, 0, 0, 176);
		if (this.killCount[0] == 1) {
			GameScreen.drawText(graphics, new StringBuffer().append("=  ").append((this.shownKills >> 1) * 2000).toString(), 120, 70, 0, 0, 176);
		}
		else {
			GameScreen.drawText(graphics, new StringBuffer().append("=  ").append((this.shownKills >> 1) * 100).toString(), 120, 70, 0, 0, 176);
		}
		if (this.shownKills >> 1 < this.killCount[0]) {
			// Each row waits for the one above it to finish before it appears.
			return;
		}
		this.drawBanner(graphics, 15, 87, 16);
		GameScreen.drawText(graphics, "50  X", 70, 90, 0, 0, 176);
		if (this.shownTaken >> 1 < this.takenCount[0]) {
			++this.shownTaken;
		}
		else {
			this.shownTaken = (short)(this.takenCount[0] << 1);
		}
		GameScreen.drawText(graphics, new StringBuffer().append("").append(this.shownTaken >> 1).toString(), 105, 90, 0, 0, 176);
		GameScreen.drawText(graphics, new StringBuffer().append("=  ").append((this.shownTaken >> 1) * 50).toString(), 120, 90, 0, 0, 176);
		if (this.shownTaken >> 1 < this.takenCount[0]) {
			return;
		}
		this.drawBanner(graphics, 15, 107, 17);
		GameScreen.drawText(graphics, "20  X", 70, 110, 0, 0, 176);
		if (this.shownBroken >> 1 < this.brokenCount[0]) {
			++this.shownBroken;
		}
		else {
			this.shownBroken = (short)(this.brokenCount[0] << 1);
		}
		GameScreen.drawText(graphics, new StringBuffer().append("").append(this.shownBroken >> 1).toString(), 105, 110, 0, 0, 176);
		GameScreen.drawText(graphics, new StringBuffer().append("=  ").append((this.shownBroken >> 1) * 20).toString(), 120, 110, 0, 0, 176);
		if (this.shownBroken >> 1 < this.brokenCount[0]) {
			return;
		}
		++this.idleTicks;
	}

	public static void drawFrame(final Graphics g, final Image img, final int x, final int y, final int frameWidth, final int frameHeight, final int frameIndex) {
		// Frames are laid side by side in the strip, so the image is moved left by
		// frameIndex*frameWidth under a one-frame clip. For example, frame 3 at width 16 draws the
		// image at x-48.
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(img, x - frameIndex * frameWidth, y, 0);
		g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
	}

	public static void drawClipped(final Graphics g, final Image img, final int dx, final int dy, final int sx, final int sy, final int clipWidth, final int clipHeight) {
		// sx to clipWidth and sy to clipHeight are source ranges, not sizes. For example, (50, 0,
		// 66, 16) shows the 16x16 block from source column 50.
		g.setClip(dx, dy, clipWidth - sx, clipHeight - sy);
		g.drawImage(img, dx - sx, dy - sy, 0);
		g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
	}

	final int abs(final int value) {
		// Negating the smallest int wraps, so that value comes back unchanged.
		if (value < 0) {
			return -value;
		}
		return value;
	}

	private void drawBanner(final Graphics g, final int x, final int y, final int index) {
		// The glyph is taken from stage.png between the index's x entry and the next one, 19
		// pixels tall.
		GameScreen.drawRegion(g, this.stageImage, x, y, SpriteRenderer.stageGlyphX[index], 0, SpriteRenderer.stageGlyphX[index + 1], 19);
	}
}
