/*
 * Drives the front-end screens on a 176x208 MIDP canvas: logo splash, main menu, key and volume
 * options, a nine-cell item grid with a description panel, and high-score name entry. A caller
 * passes the current key state to handleInput and calls render each frame; both branch on
 * screenState, and handleInput returns a nonzero code only for menu choices the caller must act
 * on. Both methods advance shared fields such as splashTimer, logoStep and the name-entry state,
 * so render also makes transitions, such as the logo phases and the one-time setup in state 7.
 * Graphics are drawn as clipped regions of image strips, and the key bindings and volume are saved
 * in a record store.
 */
package hello;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen
{
	/**
	 * Every drawing helper resets the clip to this full-screen rectangle when it finishes.
	 */
	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 208;

	private static final int ROW_0 = 0;
	private static final int ROW_1 = 7;
	private static final int ROW_1_ALT = 7;
	private static final int ROW_2 = 14;
	private static final int ROW_2_ALT = ROW_2;
	private static final int ROW_3 = 55;
	private static final int ROW_3_ALT = 55;
	private static final int ROW_4 = 116;
	private static final int ROW_4_ALT = ROW_4;
	private static final int ROW_5 = 161;
	private static final int ROW_5_ALT = ROW_5;
	private static final int ROW_6 = 194;
	private static final int ROW_6_ALT = ROW_6;
	private static final int ROW_7 = 235;
	private static final int ROW_7_ALT = ROW_7;
	private static final int ROW_8 = 264;
	private static final int ROW_8_ALT = ROW_8;
	private static final int ROW_9 = 329;
	private static final int ROW_9_ALT = ROW_9;
	private static final int ROW_10 = 370;

	/**
	 * Left x of each glyph in the font strip; drawText and drawWrappedText index it with
	 * charIndex, and the name keyboard indexes it with letters 0..25.
	 */
	private static final short[] GLYPH_X = {
		0, 9, 17, 24, 32, 40, 47, 55,
		64, 69, 75, 84, 91, 101, 111, 119,
		127, 135, 144, 151, 158, 167, 176, 187,
		196, 205, 212, 218, 223, 229, 236, 244,
		250, 256, 264, 270, 276, 280, 284, 288,
		292, 295, 301, 308, 315, 322, 330, 336,
		343, 348, 353
	};
	/**
	 * Width in pixels of each glyph, matching GLYPH_X entry by entry; glyphs are 12 pixels tall.
	 */
	private static final byte[] GLYPH_WIDTH = {
		9, 8, 7, 8, 8, 7, 8, 9,
		5, 6, 9, 7, 10, 10, 8, 8,
		8, 9, 7, 7, 9, 9, 11, 9,
		9, 7, 6, 5, 6, 7, 8, 6,
		6, 8, 6, 6, 4, 4, 4, 4,
		3, 6, 7, 7, 7, 8, 6, 7,
		5, 5, 5
	};
	/**
	 * Boundaries of the icons in menuImage: icon i spans ICON_X[i] to ICON_X[i + 1], so 27 entries
	 * give icons 0..25.
	 */
	private static final short[] ICON_X = {
		0, 7, 14, 82, 149, 182, 213, 275,
		339, 374, 405, 444, 470, 483, 496, 611,
		676, 771, 854, 961, 1044, 1126, 1245, 1354,
		1474, 1570, 1652
	};

	private static Random random = new Random();

	/**
	 * Shifts the item description panel and its text up by this many pixels.
	 */
	private byte listOffset = 10;

	/**
	 * Compared against the stored table in state 7 to decide whether a new entry is made.
	 */
	int score;

	/**
	 * Set to false by loadImages before it loads anything, so a failed load is not retried on
	 * later frames.
	 */
	boolean needImages = true;

	/**
	 * When false, the main-menu cursor skips position 2 in both directions.
	 */
	boolean level2Unlocked = false;

	/**
	 * Index of the table row being named, or 99 when the score did not reach the table; every use
	 * of it as an index is guarded by nameSlot < 3.
	 */
	byte nameSlot;

	boolean nameFinished; // true once current name entry is complete
	/**
	 * Three scores in descending order, kept parallel with names.
	 */
	int[] highScores = new int[3];

	StringBuffer names[] = new StringBuffer[3];

	int splashTimer; // frames to show splash
	int logoStep = 2; // 2,1,0 logo phases

	int blinkTick; // blink animation counter on name entry

	byte letterIndex; // 0..25 letters, 26=END

	int bgOffsetX; // pan X offset
	int bgOffsetY; // pan Y offset

	int menuStartY;

	static Image fontImage = null;
	Image menuImage = null;
	Image keyImage = null;
	Image mainImage = null;
	Image itemImage = null;
	Image[] logoImages = new Image[4];
	static Image scrollImage = null;

	/**
	 * Only states 0, 3, 4, 5, 7 and 8 have handling; other values draw nothing and ignore input.
	 */
	int screenState = 0; // 0=main menu, 3=options, 4=item list, 7=new hiscore, 8=name entry, ...

	int menuCursor = 1;	 // main menu cursor 1..6

	int holdTimer = 0;		 // item list hold counter

	private int optionRow = 1;		 // options list row 1..3

	private int cursorBlink = 0;	 // options blink counter

	private byte itemCursor = 0;	 // item grid cursor

	/**
	 * Range 0..10; Settings.volume is always set to this times 25, so 0..250.
	 */
	public static int volumeLevel = 5;
	public static int lastVolume = 5;

	/**
	 * Key codes; for digit, '*' and '#' keys these equal the character values, and the options
	 * screen uses that to pick each key's picture.
	 */
	public int key1 = 53; // '5'
	public int key2 = 57; // '9'

	/**
	 * Vertical offset of the tiled scroll background; drawScrollBackground wraps it back to 0 once
	 * it reaches -27.
	 */
	public static int scrollOffset = 0;

	/**
	 * loadSettings runs before loadLogos and may overwrite key1, key2 and the volume defaults;
	 * logos load eagerly, while the other images wait for the first menu frame.
	 */
	public GameScreen()
	{
		letterIndex = 0; // first letter selected

		names[0] = new StringBuffer(10);
		names[1] = new StringBuffer(10);
		names[2] = new StringBuffer(10);

		needImages = true; // trigger loadImages() lazily
		bgOffsetX = 0;
		bgOffsetY = 0;

		menuStartY = 70;

		// 200 frames; input skips the logo phase once this falls to 150 or below.
		splashTimer = 200;

		loadSettings();

		loadLogos();
	}

	/**
	 * Loads the four splash images; any exception is printed and leaves the remaining entries
	 * null.
	 */
	public void loadLogos()
	{
		try
		{
			logoImages[0] = ImageLoader.loadImage("logo.png");
			logoImages[1] = ImageLoader.loadImage("logo1.png");
			logoImages[2] = ImageLoader.loadImage("logo2.png");
			logoImages[3] = ImageLoader.loadImage("logo3.png");

			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}

	/**
	 * Loads each image that is still null, so images kept from an earlier call are reused.
	 */
	public void loadImages()
	{
		if (!needImages)
			return;

		try
		{
			needImages = false;
			if (itemImage == null)
				itemImage = ImageLoader.loadImage("item.png");

			if (fontImage == null)
				fontImage = ImageLoader.loadImage("font1.png");

			if (menuImage == null)
				menuImage = ImageLoader.loadImage("menu.png");

			if (mainImage == null)
				mainImage = ImageLoader.loadImage("main.png");

			if (keyImage == null)
				keyImage = ImageLoader.loadImage("key_no.png");

			if (scrollImage == null)
				scrollImage = ImageLoader.loadImage("scroll_nt.png");

			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());

		}
	}

	/**
	 * Drops the per-instance images and the logo array; fontImage and scrollImage are static and
	 * stay loaded, and needImages is not set here, so loadImages reloads nothing until it is set
	 * true again.
	 */
	public void releaseImages()
	{
		itemImage	= null;
		menuImage	= null;
		mainImage	= null;
		keyImage	= null;
		logoImages[0] = null;
		logoImages[1] = null;
		logoImages[2] = null;
		logoImages[3] = null;
		logoImages = null;
	}

	/**
	 * Processes one input event for the current screen. Returns 1, 2 or 6 for main-menu choices
	 * the caller handles; menu choices 3, 4 and 5 switch screenState here and return 0, as do all
	 * other inputs. The value 999 is treated as no key pressed.
	 */
	public int handleInput(int key, boolean dLeft, boolean dUp, boolean dRight, boolean dDown, boolean fire, boolean right, boolean left)
	{
		// While the logo phase runs, a key steps logoStep down and restarts the timer at 200; on
		// the last logo it sets 150, which ends the phase on the next render.
		if (splashTimer > 150)
		{
			// Skip logos on any key
			if (key != 999)
			{
				if (logoStep > 0)
				{
					logoStep--;
					splashTimer = 200;
				}
				else
					splashTimer = 150; // skip to main menu
			}
			return 0;
		}

		switch (screenState)
		{
			case 0: // main menu
				if (dLeft)
				{
					menuCursor--;

					if (menuCursor < 1)
						menuCursor = 6;
					// Example: from 3, left gives 2; if level 2 is locked it becomes 1, so
					// position 2 is never selected.
					if (menuCursor == 2 && !level2Unlocked)
						menuCursor = 1;
				}

				if (dRight)
				{
					menuCursor++;

					if (menuCursor > 6)
						menuCursor = 1;
					if (menuCursor == 2 && !level2Unlocked)
						menuCursor = 3;
				}

				// Both fire and the right soft key confirm the highlighted choice.
				if ((fire || right) && screenState == 0)
				{
					switch (menuCursor)
					{
						case 1:
							return 1;
						case 2:
							return 2;
						case 3: // options
							screenState = 3;
							return 0;
						case 4: // item list
							screenState = 4;
							return 0;
						case 5:
							screenState = 5;
							return 0;
						case 6:
							return 6;
					}
				}

				break;

			// Left and right change the volume only on row 3; up and down cycle rows 1..3 with
			// wrap.
			case 3: // key and sound options
				if (dLeft)
				{
					if (optionRow == 3)
					{
						volumeLevel--;
						if (volumeLevel < 0)
							volumeLevel = 0;

						lastVolume = volumeLevel;
						// Example: level 4 becomes 100.
						Settings.volume = volumeLevel * 25;
					}
					break;
				}

				if (dRight)
				{
					if (optionRow == 3)
					{
						volumeLevel++;
						if (volumeLevel > 10)
							volumeLevel = 10;

						lastVolume = volumeLevel;
						Settings.volume = volumeLevel * 25;
					}
					break;
				}

				if (dDown)
				{
					optionRow++;
					if (optionRow > 3)
						optionRow = 1;
					break;
				}

				if (dUp)
				{
					optionRow--;
					if (optionRow < 1)
						optionRow = 3;
					break;
				}

				// any key except the direction digits can be assigned
				if (key != 999 && key > 0 && key != Canvas.KEY_NUM2 && key != Canvas.KEY_NUM4 && key != Canvas.KEY_NUM6 && key != Canvas.KEY_NUM8)
				{
					// If the new key is already bound to the other slot, the two are swapped so
					// key1 and key2 stay distinct. Example: key1 '5', key2 '9', row 1 and '9'
					// pressed: key2 becomes '5' and key1 '9'. The direction keys 2, 4, 6 and 8
					// cannot be bound.
					if (optionRow == 1)
					{
						if (key == key2)
							key2 = key1;
						key1 = key;
						break;
					}

					if (optionRow == 2)
					{
						if (key == key1)
							key1 = key2;
						key2 = key;
						break;
					}
				}

				// Settings are written to the record store only when this screen is left.
				if (left)
				{
					saveSettings();
					screenState = 0; // ReturnToMenu();
				}

				break;

			// Cells 0..4 are the top row and 5..8 the second, so up and down move by 5; the cursor
			// is clamped, not wrapped, e.g. down from 4 gives 9 and is clamped to 8.
			case 4: // item grid
				if (key != 999 && dLeft)
					itemCursor--;
				if (dRight)
					itemCursor++;
				if (dUp)
					itemCursor -= 5;
				if (dDown)
					itemCursor += 5;

				if (itemCursor < 0)
					itemCursor = 0;
				if (itemCursor > 8)
					itemCursor = 8; // 9 items total (0..8)

				// holdTimer counts 0..1: right raises it to 1, the next left lowers it to 0, and
				// only a left at 0 returns to the menu.
				if (left)
				{
					if (holdTimer == 0)
						screenState = 0; // ReturnToMenu();
					else
						holdTimer--;
				}

				if (right && holdTimer < 1)
					holdTimer++;

				break;

			case 5:
				if (left)
					screenState = 0; // ReturnToMenu();

				break;

			// Letters 0..25 and END (26) are arranged 7 per row, so up and down move by 7 and
			// wrap: 3 up gives -4, which becomes 26; 24 down gives 31, which becomes 0.
			case 8: // high score name entry
				if (dLeft)
					letterIndex--;
				if (dRight)
					letterIndex++;
				if (dUp)
					letterIndex -= 7;
				if (dDown)
					letterIndex += 7;

				if (letterIndex > 26)
					letterIndex = 0;
				if (letterIndex < 0)
					letterIndex = 26;

				// Fire or the bound key1 adds the selected letter, up to 6; a press with 6 letters
				// already, or on END, finishes the name instead.
				if ((fire || key == key1) && nameSlot < 3 && !nameFinished)
				{
					if (letterIndex < 26)
					{
						char letter = (char)('A' + letterIndex);

						if (names[nameSlot].length() < 6)
							names[nameSlot].append(letter);
						else
							nameFinished = true;
					}
					else
						nameFinished = true;
				}

				if (right)
				{
					// An empty name gets the default before finishing; returning at once means a
					// further right or fire press is needed to store the entry.
					if (nameSlot < 3 && names[nameSlot].length() == 0)
						names[nameSlot].append("MANA"); // default name

					if (!nameFinished)
					{
						nameFinished = true;
						return 0;
					}
				}

				if (left)
				{
					if (nameSlot < 3)
					{
						// Left on a finished name clears it; otherwise it removes the last letter.
						// Either way entry reopens.
						if (nameFinished)
							names[nameSlot].delete(0, names[nameSlot].length());
						else if (names[nameSlot].length() > 0)
							names[nameSlot].delete(names[nameSlot].length() - 1, names[nameSlot].length());
					}

					nameFinished = false;
				}

				// A fire press that finishes the name also reaches this check in the same call, so
				// choosing END with fire stores the entry at once, while a right press that has
				// just finished the name returned above.
				if (nameFinished && (right || fire))
				{
					if (nameSlot < 3)
						HighScores.add(names[nameSlot].toString(), score);

					screenState = 0; // ReturnToMenu();
				}

				break;
		}

		return 0;
	}

	/**
	 * Fills the screen with copies of scrollImage every 27 pixels from y 0 to 216 (nine rows),
	 * shifted by scrollOffset; nothing is drawn until the image is loaded.
	 */
	public static void drawScrollBackground(Graphics g, boolean down)
	{
		int y = 0;

		if (scrollImage == null)
			return;

		// Resetting at one full tile height keeps the tiling continuous while the offset keeps
		// decreasing.
		if (scrollOffset <= -27)
		{
			scrollOffset = 0;
		}

		for (y = 0; y <= 216; y += 27)
			g.drawImage(scrollImage, 0, y + scrollOffset, 0);
	}

	/**
	 * Draws one frame for screenState and advances the timers it owns; for states 7 and 0 it also
	 * changes state.
	 */
	public void render(Graphics g)
	{
		int i = 0;
		int xc = 0, yc = 0;

		// The timer counts down once per frame and stops at 0.
		if (splashTimer > 0)
			splashTimer--;

		switch (screenState)
		{
			case 0: // main menu with logo splash

				// Logo phase: step 2 shows one image, step 1 two images, step 0 the last image.
				if (splashTimer > 150)
				{
					// logo phase
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

					if (logoStep == 2)
						g.drawImage(logoImages[1], 30, 60, 0);
					if (logoStep == 1)
					{
						g.drawImage(logoImages[2], 10, 12, 0);
						g.drawImage(logoImages[3], 20, 95, 0);
					}
					if (logoStep == 0)
						g.drawImage(logoImages[0], 13, 70, 0);

					return;
				}
				else if (logoStep > 0)
				{
					// When the timer reaches 150 with logos left, the next logo is shown with the
					// timer at 180, so it lasts 30 frames; the first logo lasts 50 frames from
					// 200.
					logoStep--;
					splashTimer = 180;
					return;
				}

				// Menu images are first loaded here, on the first menu frame after the logos.
				if (needImages)
					loadImages();

				g.setColor(0, 0, 0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				// background panned by bgOffsetX/Y
				g.drawImage(mainImage, 0 + bgOffsetX, 10 + bgOffsetY, 0);

				// The pan offsets are cleared after every draw, so an offset set elsewhere moves
				// the background for one frame only.
				bgOffsetX = 0;
				bgOffsetY = 0;

				drawItem(g, 45, 183, 0);
				drawItem(g, 124, 183, 1);

				switch (menuCursor)
				{
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						// Menu positions 1..6 show icons 2..7, centred horizontally; e.g. icon 2
						// is 68 pixels wide and is drawn at x = (176 - 68) >> 1 = 54.
						drawItem(g, (SCREEN_WIDTH - iconWidth(menuCursor + 1)) >> 1, 180, menuCursor + 1);
						break;
				}

				break;

			case 3: // key and sound options screen
				drawScrollBackground(g, true);

				drawItem(g, 15, 25, 8);
				drawItem(g, 15, 100, 9);
				drawItem(g, 25, 50, 10);
				drawItem(g, 25, 70, 11);

				if (volumeLevel > 0)
					drawItem(g, 25, 130, 12);
				else
					drawItem(g, 25, 130, 13);

				// KEY1 preview
				drawRegion(g, keyImage, 130, 50, 0, 0, 7, 10);
				// Each key picture is a bracket pair at x 130 and 150 with a 7-pixel character
				// from keyImage between them at x 140.
				drawRegion(g, keyImage, 150, 50, 7, 0, 14, 10);

				// Digit n uses source columns 7*(n+2) to 7*(n+3), e.g. '5' uses 49..56; '#' and
				// '*' have their own cells, and any other key uses a shared cell at 84..91.
				if (key1 >= '0' && key1 <= '9')
					drawRegion(g, keyImage, 140, 50, 7 * ((key1 - '0') + 2), 0, 7 * ((key1 - '0') + 3), 10);
				else if (key1 == '#')
					drawRegion(g, keyImage, 140, 50, 100, 0, 108, 10);
				else if (key1 == '*')
					drawRegion(g, keyImage, 140, 50, 91, 0, 100, 10);
				else
					drawRegion(g, keyImage, 140, 50, 84, 0, 91, 10);

				// KEY2 preview
				drawRegion(g, keyImage, 130, 70, 0, 0, 7, 10);
				drawRegion(g, keyImage, 150, 70, 7, 0, 14, 10);

				if (key2 >= '0' && key2 <= '9')
					drawRegion(g, keyImage, 140, 70, 7 * ((key2 - '0') + 2), 0, 7 * ((key2 - '0') + 3), 10);
				else if (key2 == '#')
					drawRegion(g, keyImage, 140, 70, 100, 0, 108, 10);
				else if (key2 == '*')
					drawRegion(g, keyImage, 140, 70, 91, 0, 100, 10);
				else
					drawRegion(g, keyImage, 140, 70, 84, 0, 91, 10);

				// volume bars
				for (i = 0; i < 10; i++)
				{
					// Ten bars 3 pixels apart, each one pixel taller than the last; bars below
					// volumeLevel are lit white and the rest are drawn dark green.
					g.setColor(0, 0, 0);
					g.fillRect(50 + i * 3, 137 - i, 3, 5 + i);

					if (i < volumeLevel)
						g.setColor(255, 255, 255);
					else
						g.setColor(31, 78, 37);

					g.fillRect(51 + i * 3, 138 - i, 1, 3 + i);
				}

				// row cursors
				if (optionRow == 1)
				{
					// Marks the selected row; the hint icon below blinks on while cursorBlink is
					// 7..30, i.e. 24 of every 31 frames.
					drawRegion(g, menuImage, 15, 49, 7, 0, 14, 13);
					if (cursorBlink > 6)
						drawItem(g, 30, 160, 14);
				}

				if (optionRow == 2)
				{
					drawRegion(g, menuImage, 15, 69, 7, 0, 14, 13);
					if (cursorBlink > 6)
						drawItem(g, 30, 160, 14);
				}

				if (optionRow == 3)
				{
					drawRegion(g, menuImage, 15, 129, 7, 0, 14, 13);
					if (cursorBlink > 6)
						drawItem(g, 58, 160, 15);
				}

				cursorBlink++;
				if (cursorBlink > 30)
					cursorBlink = 0;

				break;

			case 4: // item grid

				i = 0;
				drawScrollBackground(g, true);

				g.setColor(255, 255, 0);

				// Highlight square behind the selected cell: column c = itemCursor % 5 gives x =
				// 33c + 9, row r = itemCursor / 5 gives y = 35r + 17; e.g. itemCursor 7 gives (75,
				// 52).
				g.fillRect((itemCursor % 5) * 18 + (itemCursor % 5) * 15 + 12 - 3, 20 + (35 * (itemCursor / 5)) - 3, 22, 22);

				yc = 20;

				for (i = 0; i < 5; i++)
				{
					// Cells are 16 pixels wide and start every 33 pixels from x 12, each with a
					// white 1-pixel frame and a red fill behind its icon.
					xc = i * 18 + i * 15 + 12;

					g.setColor(255, 255, 255);
					g.fillRect(xc - 1, yc - 1, 18, 18);
					g.setColor(255, 0, 0);
					g.fillRect(xc, yc, 16, 16);

					drawFrame(g, itemImage, xc, yc, 16, 16, i);
				}

				// The second row holds frames 5..8 of itemImage at y 55.
				for (yc = 55, i = 0; i < 4; i++)
				{
					xc = i * 18 + i * 15 + 12;

					g.setColor(255, 255, 255);
					g.fillRect(xc - 1, yc - 1, 18, 18);
					g.setColor(255, 0, 0);
					g.fillRect(xc, yc, 16, 16);
					drawFrame(g, itemImage, xc, yc, 16, 16, i + 5);
				}

				yc = 100;

				// The panel and each description icon are drawn listOffset pixels higher than yc
				// suggests.
				drawPanel(g, 10, yc - listOffset, 166, yc + 55 - listOffset);

				// description of the selected item
				switch (itemCursor)
				{
					case 0:
						// Each cell maps to description icons 16..25; cell 0 uses two stacked
						// icons and the others one.
						drawItem(g, (SCREEN_WIDTH - iconWidth(16)) >> 1, yc + 10 - listOffset, 16);
						drawItem(g, (SCREEN_WIDTH - iconWidth(17)) >> 1, yc + 28 - listOffset, 17);
						break;
					case 1:
						drawItem(g, (SCREEN_WIDTH - iconWidth(19)) >> 1, yc + 20 - listOffset, 19);
						break;
					case 2:
						drawItem(g, (SCREEN_WIDTH - iconWidth(20)) >> 1, yc + 20 - listOffset, 20);
						break;
					case 3:
						drawItem(g, (SCREEN_WIDTH - iconWidth(21)) >> 1, yc + 20 - listOffset, 21);
						break;
					case 4:
						drawItem(g, (SCREEN_WIDTH - iconWidth(22)) >> 1, yc + 20 - listOffset, 22);
						break;
					case 5:
						drawItem(g, (SCREEN_WIDTH - iconWidth(24)) >> 1, yc + 20 - listOffset, 24);
						break;
					case 6:
						drawItem(g, (SCREEN_WIDTH - iconWidth(25)) >> 1, yc + 20 - listOffset, 25);
						break;
					case 7:
						drawItem(g, (SCREEN_WIDTH - iconWidth(23)) >> 1, yc + 20 - listOffset, 23);
						break;
					case 8:
						drawItem(g, (SCREEN_WIDTH - iconWidth(18)) >> 1, yc + 20 - listOffset, 18);
						break;
				}

				break;

			case 5:
				drawScrollBackground(g, true);

				break;

			case 7: // new high score entry
				drawScrollBackground(g, false);

				// State 7 runs for one frame only: it sets up name entry and moves to state 8.
				blinkTick = 0;
				screenState = 8;
				// The table is reloaded, so entries typed since the last load are replaced by the
				// stored ones.
				HighScores.read(names, highScores);

				// 99 with nameFinished true means the score did not reach the table and only the
				// table is shown.
				nameSlot = 99;
				nameFinished = true;

				// The first row whose score is lower than the new one takes it. Example: table
				// 500, 300, 100 and score 400: j is 1, row 2 receives 300 and its name, and row 1
				// gets 400 with an empty name.
				for (byte j = 0; j < 3; j++)
				{
					if (highScores[j] < score)
					{
						for (int pos = 2; pos > j; pos--)
						{
							highScores[pos] = highScores[pos - 1];
							names[pos].delete(0, names[pos].length());
							// Appending the buffer as an Object appends its current text, copying
							// the name from the row above.
							names[pos].append((Object) names[pos - 1]);
						}

						highScores[j] = score;
						names[j].delete(0, names[j].length());
						names[j].append("");

						nameSlot = j;
						nameFinished = false;

						break;
					}
				}

				break;

			case 8: // high score name entry
				int x, j, row;
				// blinkTick counts frames in this state and drives the blinking of the just-named
				// row.
				blinkTick++;

				drawScrollBackground(g, true);

				// score table panels
				drawPanel(g, 10, 27, 75, 49);
				drawPanel(g, 77, 27, 165, 49);
				drawPanel(g, 10, 52, 75, 74);
				drawPanel(g, 77, 52, 165, 74);
				drawPanel(g, 10, 77, 75, 99);
				drawPanel(g, 77, 77, 165, 99);
				// keyboard panel 
				drawPanel(g, 24, 104, 153, 186);

				// names
				for (j = 0; j < 3; j++)
				{
					// After the name is finished, its row shows during 6 of every 8 frames
					// ((blinkTick & 7) >= 2) and is hidden in the other 2.
					if (nameSlot == j && nameFinished)
					{
						if ((blinkTick & 7) >= 2)
						{
							drawText(g, names[j].toString(), 0, 10, 32 + j * 25, 0, 75);
							drawText(g, Integer.toString(highScores[j]), 0, 77, 32 + j * 25, 2, 165);
						}
					}
					else
					{
						drawText(g, names[j].toString(), 0, 10, 32 + j * 25, 0, 75);
						drawText(g, Integer.toString(highScores[j]), 0, 77, 32 + j * 25, 2, 165);
					}
				}

				// draw keyboard letters
				// x = 34..; y=112..; 7 columns; 4 rows
				for (row = 0; row < 4; row++)
				{
					for (j = 0; j < 7; j++)
					{
						// Position j + 7*row is the letter index, so the fourth row holds only
						// indices 21..25.
						if ((i = j + row * 7) < 26)
						{
							// Letter cells are 16 pixels apart horizontally and 18 vertically,
							// starting at (34, 112), each drawn from the font strip at that
							// letter's width.
							x = GLYPH_X[i];
							drawRegion(g, fontImage, 34 + j * 16, 112 + row * 18, x, 0, x + GLYPH_WIDTH[i], 12);

							// A one-pixel box 2 pixels outside the glyph on each side marks the
							// selected letter, but only while a table row is being named.
							if (letterIndex == i && nameSlot < 3)
							{
								g.setColor(255, 255, 255);
								g.fillRect(34 + j * 16 - 2, 112 + row * 18 - 2, GLYPH_WIDTH[i] + 4, 1);
								g.fillRect(34 + j * 16 - 2, 112 + row * 18 + 13, GLYPH_WIDTH[i] + 4, 1);
								g.fillRect(34 + j * 16 - 2, 112 + row * 18 - 2, 1, 16);
								g.fillRect(34 + j * 16 + GLYPH_WIDTH[i] + 1, 112 + row * 18 - 2, 1, 16);
							}
						}
					}
				}

				// END
				drawWrappedText(g, "END", 114, 166, 0, 0, SCREEN_WIDTH);

				// END selection marks
				if (letterIndex == 26 && nameSlot < 3)
				{
					// The END marker uses a fixed 25-pixel width instead of measuring the text.
					g.setColor(255, 255, 255);
					int endWidth = 25;
					g.fillRect(112, 164, endWidth + 4, 1);
					g.fillRect(112, 164 + 15, endWidth + 4, 1);
					g.fillRect(112, 164, 1, 16);
					g.fillRect(114 + endWidth + 1, 164, 1, 16);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Reads record 6 of the store as three ints in the order key1, key2, volume, the same order
	 * saveSettings writes; if anything fails, the message is printed and the fields keep their
	 * earlier values.
	 */
	public void loadSettings()
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("manasoft", true);
			// The buffer is sized from the stored record, so the record must hold at least 12
			// bytes for the three reads to succeed.
			byte[] t = new byte[rms.getRecordSize(6)];
			rms.getRecord(6, t, 0);
			ByteArrayInputStream bais = new ByteArrayInputStream(t);
			DataInputStream dis = new DataInputStream(bais);
			key1 = dis.readInt();
			key2 = dis.readInt();
			volumeLevel = dis.readInt();
			lastVolume = volumeLevel;
			Settings.volume = volumeLevel * 25;
			System.gc();
			rms.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Load Score error!");
		}
	}

	public void saveSettings()
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("manasoft", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(key1);
			dos.writeInt(key2);
			dos.writeInt(volumeLevel);
			byte[] t = baos.toByteArray();
			// Replaces record 6 of the store; any failure is caught and only printed, and the
			// in-memory values stay as set.
			rms.setRecord(6, t, 0, t.length);
			rms.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("save Config error!");
		}
	}

	/**
	 * Maps a character to its glyph index: 'A'..'Z' give 0..25, '0' through ';' give 26 upward
	 * (e.g. '7' gives 33), and listed punctuation has fixed indices; anything else, including
	 * space, gives -1, which the text drawers treat as a 4-pixel gap.
	 */
	private static int charIndex(char c)
	{
		if (c >= 'A' && c <= 'Z')
			return c - 'A';

		if (c >= '0' && c <= ';')
			return c - '0' + 26;

		switch (c)
		{
			case '"': return 42;
			case '(': return 49;
			case ')': return 50;
			case '+': return 47;
			case '_': return 45;
			case '-': return 48;
			case '?': return 41;
			case '/': return 46;
			case '=': return 44;
			case '!': return 40;
			case '.': return 37;
			case ',': return 36;
			case '\'': return 39;
		}

		return -1;
	}

	/**
	 * Draws four nested rectangles, each inset one pixel: white, grey, black, then a dark green
	 * fill. Example: (10, 27, 75, 49) gives a 65x22 outer rectangle and a 59x16 fill at (13, 30).
	 */
	public static void drawPanel(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.setColor(255, 255, 255);
		g.fillRect(x1, y1, x2 - x1, y2 - y1);
		g.setColor(140, 140, 140);
		g.fillRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
		g.setColor(0, 0, 0);
		g.fillRect(x1 + 2, y1 + 2, x2 - x1 - 4, y2 - y1 - 4);
		g.setColor(34, 57, 8);
		g.fillRect(x1 + 3, y1 + 3, x2 - x1 - 6, y2 - y1 - 6);
	}

	/**
	 * Lays out text word by word within left..maxX: a word is measured first, and if measuring
	 * crossed a line break, the whole word is drawn from left on the new line; otherwise it is
	 * drawn where it began.
	 */
	public static void drawWrappedText(Graphics g, String text, int left, int top, int charGap, int lineGap, int maxX)
	{
		int len = text.length();
		int curX = left, curY = top;
		int wordStart = 0, wordStartX = 0, wordStartY = 0;
		boolean atWordStart = true;
		for (int pos = 0; pos <= len; pos++)
		{
			// The extra pass with pos == len acts as a final separator so the last word is drawn.
			int ci = (pos == len) ? -1 : charIndex(text.charAt(pos));
			if (ci >= 0)
			{
				if (atWordStart)
				{
					wordStart = pos;
					wordStartX = curX;
					wordStartY = curY;
					atWordStart = false;
				}
				// A glyph that would pass maxX moves the measuring position to the next line, 12 +
				// lineGap pixels lower.
				if (curX + GLYPH_WIDTH[ci] + charGap > maxX)
				{
					curX = left;
					curY += 12 + lineGap;
				}
				curX += GLYPH_WIDTH[ci] + charGap;
			}
			else
			{
				// end of a word: draw it where it fits
				if (!atWordStart)
				{
					// Redraws the word from its start position, or from the left margin if it
					// wrapped while being measured.
					if (curY != wordStartY)
						curX = left;
					else
						curX = wordStartX;
					for (int k = wordStart; k < pos; k++)
					{
						ci = charIndex(text.charAt(k));
						g.setClip(curX, curY, GLYPH_WIDTH[ci], 12);
						g.drawImage(fontImage, curX - GLYPH_X[ci], curY, 0);
						curX += GLYPH_WIDTH[ci] + charGap;
					}
				}
				atWordStart = true;
				// Each separator adds a 4-pixel gap, wrapping if that passes maxX.
				curX += 4;
				if (curX > maxX)
				{
					curX = left;
					curY += 12 + lineGap;
				}
			}
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Draws one line of text between left and right: align 0 centres it, 2 right-aligns it, and
	 * any other value starts at left. Example: a 30-pixel string with left 10 and right 75 centred
	 * starts at 10 + (65 - 30) / 2 = 27.
	 */
	public static void drawText(Graphics g, String text, int align, int left, int top, int charGap, int right)
	{
		int len = text.length();
		int totalW = 0;

		for (int pos = 0; pos < len; pos++)
		{
			int ci = charIndex(text.charAt(pos));

			if (ci < 0)
				totalW += 4;
			else
				totalW += GLYPH_WIDTH[ci] + charGap;

		}

		// Removes the gap after the last glyph; unknown characters add 4 pixels and no gap.
		totalW -= charGap;

		// Alignment applies only when the text fits; wider text starts at left and is cut below.
		if (align == 0 && totalW < right - left)
			left += (right - left - totalW) >> 1;

		if (align == 2 && totalW < right - left)
			left += (right - left - totalW);

		int curX = left;
		int curY = top;

		for (int pos = 0; pos < len; pos++)
		{
			int ci = charIndex(text.charAt(pos));

			if (ci < 0)
			{
				curX += 4;
			}
			else
			{
				// Drawing stops at the first glyph that would extend past right, so long text is
				// truncated, not wrapped.
				if (curX + GLYPH_WIDTH[ci] > right)
					break;

				g.setClip(curX, curY, GLYPH_WIDTH[ci], 12);
				g.drawImage(fontImage, curX - GLYPH_X[ci], curY, 0);
				curX += GLYPH_WIDTH[ci] + charGap;
			}
		}

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Returns a value in 0..bound-1; bound must be positive, and zero throws ArithmeticException.
	 */
	static int randomInt(int bound)
	{
		int k = random.nextInt();
		// Shifting left then right unsigned clears the sign bit, so k is never negative before the
		// modulo.
		k <<= 1;
		k >>>= 1;

		return k % bound;
	}

	/**
	 * True when the low bit of a random int is 0.
	 */
	static boolean randomBool()
	{
		int v = random.nextInt();

		if ((v & 1) == 0)
			return true;

		return false;
	}

	/**
	 * Draws the source rectangle (cx1, cy1)-(cx2, cy2) of img with its corner at (x, y) by
	 * clipping to that size and shifting the whole image; the clip is then reset to the full
	 * screen, not to any clip the caller had set.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int cx1, int cy1, int cx2, int cy2)
	{
		g.setClip(x, y, cx2 - cx1, cy2 - cy1);

		g.drawImage(img, x - cx1, y - cy1, 0);

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Draws icon index from the top 19 pixels of menuImage; index must be 0..25 because
	 * ICON_X[index + 1] is read.
	 */
	public void drawItem(Graphics g, int x, int y, int index)
	{
		drawRegion(g, menuImage, x, y, ICON_X[index], 0, ICON_X[index + 1], 19);
	}

	/**
	 * Example: index 2 gives 82 - 14 = 68.
	 */
	public int iconWidth(int index)
	{
		return ICON_X[index + 1] - ICON_X[index];
	}

	/**
	 * Treats image as a strip of equal w-wide frames side by side and draws frame at (x, y) by
	 * shifting the strip left by frame * w.
	 */
	private void drawFrame(Graphics g, Image image, int x, int y, int w, int h, int frame)
	{
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.setClip(x, y, w, h);
		g.drawImage(image, x - frame * w, y, 0);
		// The restored clip starts at the origin and keeps only the previous width and height.
		g.setClip(0, 0, oldClipW, oldClipH);
	}
}
