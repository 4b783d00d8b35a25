/*
 * Draws a tiled map through an off-screen cache and loads the binary resources that map drawing
 * needs. loadFrameTable fills game.frameTables with one table of frame rectangles per image, keyed
 * by a "/name.png" path. loadMap then loads a map's tileset, copies that image's frames into
 * screen.rects with fillFrameTable, and reads three tile layers. drawMap copies the requested
 * region out of screen.bufferImage, rebuilding the buffer from the three layers when the cached
 * area does not cover the region, and drawClipped trims the copy to the active area. Both loaders
 * read little-endian ints through readSwappedInt and length-prefixed strings through readString,
 * and loadFrameTable must run before loadMap for the same image.
 */
package lorlario;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteRenderer {

	int[] shipFrames = {100, 27, 1, 8, 60, 0, 8, 2, 100, 27, 1, 8, 120, 0, 8, 2, 75, 22, 6, 0, 0, 0, -1, -1, 75, 22, 6, 1, 0, 0,
			-1, -1, 50, 12, 5, 6, 22, 0, 7, 6, 40, 12, 5, 6, 66, 0, 7, 6, 30, 12, 5, 6, 110, 0, 8, 7, 20, 12, 5, 6, 154,
			0, 8, 7, 0, 27, 1, 7, 22, 0, -1, -1, 0, 27, 1, 7, 66, 0, -1, -1, 0, 27, 1, 7, 110, 0, -1, -1, 0, 27, 1, 7,
			154, 0, -1, -1};

	int[] shipLayout = {100, 10, 1, 19, -10, 0, 9, 4, 100, 10, 1, 20, 186, 0, 9, 4, 80, 22, 5, 2, 0, 0, 8, 7, 80, 22, 5, 2, 88,
			0, 8, 7, 40, 23, 4, 0, -85, 0, 11, 6, 40, 23, 4, 1, 85, 0, 11, 6, 30, 17, 1, 6, 60, 0, 8, 1, 30, 17, 1, 6,
			120, 0, 8, 1, 20, 17, 1, 6, 60, 0, 9, 1, 20, 17, 1, 6, 120, 0, 9, 1, 10, 27, 1, 8, 60, 0, 12, 1, 10, 27, 1,
			8, 120, 0, 12, 1};

	int[] enemyFrames = {100, 22, 1, 4, 0, 0, 8, 2, 90, 22, 1, 4, 0, 0, 8, 2, 80, 22, 1, 4, 0, 0, 8, 2, 60, 12, 4, 9, 0, 0, 7, 6,
			60, 12, 4, 9, 88, 0, 7, 6, 50, 10, 1, 16, 0, 0, 11, 3, 50, 10, 1, 16, 10, 0, 11, 3, 20, 12, 5, 1, 0, 0, 8,
			8, 20, 12, 5, 0, 0, 0, 8, 8, 0, 27, 1, 6, 22, 0, 9, 3, 0, 27, 1, 6, 66, 0, 9, 3, 0, 27, 1, 6, 110, 0, 9, 3,
			0, 27, 1, 6, 154, 0, 9, 3};

	int[] flameFrames = {100, 4, 1, 21, 30, 0, -1, -1, 50, 5, 1, 21, 145, 0, -1, -1};

	int[] turretFrames = {100, 11, 1, 8, 60, 0, 8, 2, 100, 11, 1, 8, 120, 0, 8, 2, 75, 13, 6, 0, 0, 0, -1, -1, 75, 13, 6, 1, 0, 0,
			-1, -1, 50, 12, 5, 6, 22, 0, 7, 6, 40, 12, 5, 6, 66, 0, 7, 6, 30, 12, 5, 6, 110, 0, 8, 7, 20, 12, 5, 6, 154,
			0, 8, 7, 0, 23, 1, 7, 22, 0, -1, -1, 0, 23, 1, 7, 66, 0, -1, -1, 0, 23, 1, 7, 110, 0, -1, -1, 0, 23, 1, 7,
			154, 0, -1, -1};

	int[] asteroidFrames = {100, 20, 1, 6, 20, 0, -1, -1, 95, 20, 1, 7, 60, 0, -1, -1, 90, 20, 1, 7, 40, 0, -1, -1, 85, 21, 1, 5,
			150, 0, -1, -1, 78, 20, 1, 7, 85, 0, -1, -1, 70, 20, 1, 7, 120, 0, -1, -1, 65, 21, 1, 5, 15, 0, -1, -1, 55,
			20, 1, 6, 100, 0, -1, -1, 50, 20, 1, 7, 700, 0, -1, -1, 45, 21, 1, 5, 50, 0, -1, -1, 40, 20, 1, 6, 160, 0,
			-1, -1, 35, 21, 1, 5, 30, 0, -1, -1, 30, 20, 1, 7, 50, 0, -1, -1, 25, 21, 1, 5, 90, 0, -1, -1, 20, 20, 1, 5,
			140, 0, -1, -1, 15, 20, 1, 7, 80, 0, -1, -1, 5, 20, 1, 7, 110, 0, -1, -1};

	int[] shipShadowFrames = {100, 10, 1, 19, -10, 0, 9, 4, 100, 10, 1, 20, 186, 0, 9, 4, 80, 13, 5, 2, 0, 0, 8, 7, 80, 13, 5, 2, 88,
			0, 8, 7, 40, 23, 4, 0, -85, 0, 11, 6, 40, 23, 4, 1, 85, 0, 11, 6, 30, 17, 1, 6, 60, 0, 8, 1, 30, 17, 1, 6,
			120, 0, 8, 1, 20, 17, 1, 6, 60, 0, 9, 1, 20, 17, 1, 6, 120, 0, 9, 1, 10, 17, 1, 8, 60, 0, 12, 1, 10, 17, 1,
			8, 120, 0, 12, 1};

	int[] pilotFrames = {100, 13, 1, 4, 0, 0, 8, 2, 90, 13, 1, 4, 0, 0, 8, 2, 80, 13, 1, 4, 0, 0, 8, 2, 60, 12, 4, 9, 0, 0, 7, 6,
			60, 12, 4, 9, 88, 0, 7, 6, 50, 10, 1, 16, 0, 0, 11, 3, 50, 10, 1, 16, 10, 0, 11, 3, 20, 12, 5, 1, 0, 0, 8,
			8, 20, 12, 5, 0, 0, 0, 8, 8, 0, 18, 1, 6, 22, 0, 9, 3, 0, 18, 1, 6, 66, 0, 9, 3, 0, 18, 1, 6, 110, 0, 9, 3,
			0, 18, 1, 6, 154, 0, 9, 3};

	int[] crateFrames = {100, 11, 1, 8, 22, 0, 8, 1, 100, 11, 1, 8, 66, 0, 8, 1, 100, 11, 1, 8, 110, 0, 8, 1, 100, 11, 1, 8, 154,
			0, 8, 1, 70, 18, 1, 2, 0, 0, 9, 3, 70, 18, 1, 2, 88, 0, 9, 3, 75, 18, 1, 2, 0, 0, 9, 3, 75, 18, 1, 2, 88, 0,
			9, 3, 80, 18, 1, 2, 0, 0, 9, 3, 80, 18, 1, 2, 88, 0, 9, 3, 40, 17, 1, 12, 0, 0, -1, -1, 40, 17, 1, 15, 0,
			20, -1, -1, 30, 13, 8, 4, 0, 0, 13, 6, 0, 16, 1, 8, 60, 0, 16, 1, 0, 16, 1, 8, 120, 0, 16, 1};

	int[] dotFrames = {100, 3, 1, 21, 30, 0, -1, -1, 50, 3, 1, 21, 146, 0, -1, -1, 0, 3, 1, 21, 30, 0, -1, -1};

	int[] laserFrames = {100, 6, 1, 21, 30, 0, -1, -1, 50, 6, 1, 21, 146, 0, -1, -1, 0, 6, 1, 21, 30, 0, -1, -1};

	int[] sparkFrames = {100, 7, 1, 21, 0, 0, -1, -1, 75, 8, 1, 21, 0, 0, -1, -1, 50, 7, 1, 21, 0, 0, -1, -1, 25, 8, 1, 21, 0, 0,
			-1, -1, 0, 7, 1, 21, 0, 0, -1, -1};

	int[] formationFrames = {100, 23, 5, 10, 0, 0, 8, 8, 55, 12, 4, 19, -5, 0, 8, 8, 55, 12, 4, 20, 181, 0, 8, 8, 30, 17, 1, 7,
			22, 0, 8, 1, 30, 17, 1, 7, 154, 0, 8, 1, 20, 17, 1, 7, 66, 0, 8, 1, 20, 17, 1, 7, 110, 0, 8, 1, 10, 17, 1,
			7, 22, 0, 9, 1, 10, 17, 1, 7, 154, 0, 9, 1, 0, 18, 1, 17, 0, 20, 13, 1, 0, 18, 1, 18, 0, 20, 13, 1};

	int[] convoyFrames = {0, 10, 1, 7, 22, 0, -1, -1, 0, 10, 1, 7, 66, 0, -1, -1, 0, 10, 1, 7, 110, 0, -1, -1, 0, 10, 1, 7,
			154, 0, -1, -1, 70, 23, 5, 6, 22, 0, 9, 7, 70, 23, 5, 6, 66, 0, 9, 7, 40, 13, 6, 0, 0, 0, -1, -1, 40, 13, 6,
			1, 0, 0, -1, -1, 30, 12, 5, 6, 110, 0, 9, 8, 20, 12, 5, 6, 154, 0, 9, 8, 0, 11, 1, 8, 60, 0, 13, 1, 0, 11,
			1, 8, 120, 0, 13, 1};

	int[] flankFrames = {100, 23, 4, 0, -85, 0, 11, 7, 100, 23, 4, 1, 85, 0, 11, 7, 80, 13, 5, 2, 0, 0, 8, 8, 80, 13, 5, 2,
			88, 0, 8, 8, 40, 10, 1, 19, -10, 0, 9, 4, 40, 10, 1, 20, 186, 0, 9, 4, 30, 17, 1, 6, 60, 0, 8, 1, 30, 17, 1,
			6, 120, 0, 8, 1, 20, 17, 1, 6, 60, 0, 9, 1, 20, 17, 1, 6, 120, 0, 9, 1, 10, 17, 1, 8, 60, 0, 12, 1, 10, 17,
			1, 8, 120, 0, 12, 1};

	int[] escortFrames = {100, 11, 4, 9, 0, 0, 8, 8, 100, 11, 4, 9, 88, 0, 8, 8, 80, 10, 1, 4, 0, 0, 8, 2, 70, 10, 1, 4, 0, 0,
			8, 2, 60, 10, 1, 4, 0, 0, 8, 2, 50, 10, 1, 16, 0, 0, 11, 4, 50, 10, 1, 16, 10, 0, 11, 4, 20, 12, 5, 1, 0, 0,
			8, 8, 20, 12, 5, 0, 0, 0, 8, 8, 0, 18, 1, 6, 22, 0, 10, 3, 0, 18, 1, 6, 66, 0, 10, 3, 0, 18, 1, 6, 110, 0,
			10, 3, 0, 18, 1, 6, 154, 0, 10, 3};

	int[] cargoFrames = {100, 17, 1, 2, 0, 0, 9, 4, 100, 17, 1, 2, 88, 0, 9, 4, 95, 17, 1, 2, 0, 0, 9, 4, 95, 17, 1, 2, 88, 0,
			9, 4, 90, 17, 1, 2, 0, 0, 9, 4, 90, 17, 1, 2, 88, 0, 9, 4, 60, 13, 1, 8, 22, 0, 12, 1, 60, 13, 1, 8, 66, 0,
			12, 1, 60, 13, 1, 8, 110, 0, 12, 1, 60, 13, 1, 8, 154, 0, 12, 1, 40, 18, 1, 12, 0, 0, -1, -1, 40, 18, 1, 15,
			0, 20, -1, -1, 30, 23, 8, 4, 0, 0, 13, 8, 0, 16, 1, 8, 60, 0, 16, 1, 0, 16, 1, 8, 120, 0, 16, 1};

	int[] pincerFrames = {100, 13, 1, 17, 0, 20, 13, 1, 100, 13, 1, 18, 0, 20, 13, 1, 55, 18, 4, 19, -5, 0, 9, 8, 55, 18, 4, 20,
			181, 0, 9, 8, 30, 23, 1, 7, 22, 0, 9, 1, 30, 23, 1, 7, 154, 0, 9, 1, 20, 23, 1, 7, 66, 0, 9, 1, 20, 23, 1,
			7, 110, 0, 9, 1, 10, 23, 1, 7, 22, 0, 12, 1, 10, 23, 1, 7, 154, 0, 12, 1, 0, 23, 5, 10, 0, 0, 8, 8};

	int[] squadFrames = {100, 13, 6, 4, 0, 0, 9, 7, 60, 12, 1, 5, 22, 0, 13, 2, 60, 12, 1, 5, 66, 0, 13, 2, 60, 12, 1, 5, 110,
			0, 13, 2, 60, 12, 1, 5, 154, 0, 13, 2};

	int[] pairFrames = {100, 10, 5, 2, 0, 0, 8, 8, 100, 10, 5, 2, 88, 0, 8, 8, 60, 13, 1, 19, 0, 0, 11, 1, 60, 13, 1, 19, 0, 0,
			11, 1};

	int[] trioFrames = {100, 18, 6, 10, 0, 0, 13, 7, 50, 12, 4, 9, 0, 0, 9, 6, 50, 12, 4, 9, 88, 0, 9, 6};

	int[] sweepFrames = {100, 17, 5, 0, -88, 0, 8, 6, 100, 17, 5, 1, 88, 0, 8, 6, 60, 17, 5, 0, 0, 0, 8, 6, 60, 17, 5, 1, 0, 0, 8,
			6};

	int[] columnFrames = {100, 18, 5, 8, 17, 0, 8, 1, 100, 18, 5, 8, 61, 0, 8, 1, 100, 18, 5, 8, 105, 0, 8, 1, 100, 18, 5, 8, 149,
			0, 8, 1, 60, 18, 5, 8, 27, 0, 8, 1, 60, 18, 5, 8, 71, 0, 8, 1, 60, 18, 5, 8, 115, 0, 8, 1, 60, 18, 5, 8,
			159, 0, 8, 1};
	public int[] sprite25Frames = {100, 25, 1, 23, 17, 0, -1, -1};
	public int[] sprite24Frames = {100, 24, 1, 23, 17, 0, -1, -1};
	public int[] sprite26Frames = {100, 26, 1, 23, 17, 0, -1, -1};
	public int[] sprite40Frames = {100, 40, 1, 23, 17, 0, -1, -1};
	public int[] sprite41Frames = {100, 41, 1, 23, 17, 0, -1, -1};
	public int[] sprite30Frames = {80, 30, 1, 23, 17, 0, -1, -1};
	public int[] sprite31Frames = {80, 31, 1, 23, 17, 0, -1, -1};
	public int[] sprite32Frames = {80, 32, 1, 23, 17, 0, -1, -1};
	public int[] sprite33Frames = {80, 33, 1, 23, 17, 0, -1, -1};
	public int[] sprite34Frames = {80, 34, 1, 23, 17, 0, -1, -1};
	public int[] sprite35Frames = {80, 35, 1, 23, 17, 0, -1, -1};
	public int[] sprite36Frames = {80, 36, 1, 23, 17, 0, -1, -1};
	public int[] sprite37Frames = {80, 37, 1, 23, 17, 0, -1, -1};
	public int[] sprite38Frames = {80, 38, 1, 23, 17, 0, -1, -1};
	public int[] sprite39Frames = {80, 39, 1, 23, 17, 0, -1, -1};
	// Fixed-point (x4096) cosine/sine pairs, one pair per degree
	public int[] sineTable = {4096, 0, 4095, 71, 4093, 142, 4090, 214, 4086, 285, 4080, 356, 4073, 428, 4065, 499, 4056,
			570, 4045, 640, 4033, 711, 4020, 781, 4006, 851, 3991, 921, 3974, 990, 3956, 1060, 3937, 1129, 3917, 1197,
			3895, 1265, 3872, 1333, 3848, 1400, 3823, 1467, 3797, 1534, 3770, 1600, 3741, 1665, 3712, 1731, 3681, 1795,
			3649, 1859, 3616, 1922, 3582, 1985, 3547, 2047, 3510, 2109, 3473, 2170, 3435, 2230, 3395, 2290, 3355, 2349,
			3313, 2407, 3271, 2465, 3227, 2521, 3183, 2577, 3137, 2632, 3091, 2687, 3043, 2740, 2995, 2793, 2946, 2845,
			2896, 2896, 2845, 2946, 2793, 2995, 2740, 3043, 2687, 3091, 2632, 3137, 2577, 3183, 2521, 3227, 2465, 3271,
			2407, 3313, 2349, 3355, 2290, 3395, 2230, 3435, 2170, 3473, 2109, 3510, 2048, 3547, 1985, 3582, 1922, 3616,
			1859, 3649, 1795, 3681, 1731, 3712, 1665, 3741, 1600, 3770, 1534, 3797, 1467, 3823, 1400, 3848, 1333, 3872,
			1265, 3895, 1197, 3917, 1129, 3937, 1060, 3956, 990, 3974, 921, 3991, 851, 4006, 781, 4020, 711, 4033, 640,
			4045, 570, 4056, 499, 4065, 428, 4073, 356, 4080, 285, 4086, 214, 4090, 142, 4093, 71, 4095, 0, 4095, -71,
			4095, -142, 4093, -214, 4090, -285, 4086, -356, 4080, -428, 4073, -499, 4065, -570, 4056, -640, 4045, -711,
			4033, -781, 4020, -851, 4006, -921, 3991, -990, 3974, -1060, 3956, -1129, 3937, -1197, 3917, -1265, 3895,
			-1333, 3872, -1400, 3848, -1467, 3823, -1534, 3797, -1600, 3770, -1665, 3741, -1731, 3712, -1795, 3681,
			-1859, 3649, -1922, 3616, -1985, 3582, -2047, 3547, -2109, 3510, -2170, 3473, -2230, 3435, -2290, 3395,
			-2349, 3355, -2407, 3313, -2465, 3271, -2521, 3227, -2577, 3183, -2632, 3137, -2687, 3091, -2740, 3043,
			-2793, 2995, -2845, 2946, -2896, 2896, -2946, 2845, -2995, 2793, -3043, 2740, -3091, 2687, -3137, 2632,
			-3183, 2577, -3227, 2521, -3271, 2465, -3313, 2407, -3355, 2349, -3395, 2290, -3435, 2230, -3473, 2170,
			-3510, 2109, -3547, 2048, -3582, 1985, -3616, 1922, -3649, 1859, -3681, 1795, -3712, 1731, -3741, 1666,
			-3770, 1600, -3797, 1534, -3823, 1467, -3848, 1400, -3872, 1333, -3895, 1265, -3917, 1197, -3937, 1129,
			-3956, 1060, -3974, 990, -3991, 921, -4006, 851, -4020, 781, -4033, 711, -4045, 640, -4056, 570, -4065, 499,
			-4073, 428, -4080, 356, -4086, 285, -4090, 214, -4093, 142, -4095, 71, -4095, 0, -4095, -71, -4093, -142,
			-4090, -214, -4086, -285, -4080, -356, -4073, -428, -4065, -499, -4056, -570, -4045, -640, -4033, -711,
			-4020, -781, -4006, -851, -3991, -921, -3974, -990, -3956, -1060, -3937, -1128, -3917, -1197, -3895, -1265,
			-3872, -1333, -3848, -1400, -3823, -1467, -3797, -1534, -3770, -1600, -3741, -1665, -3712, -1731, -3681,
			-1795, -3649, -1859, -3616, -1922, -3582, -1985, -3547, -2047, -3510, -2109, -3473, -2170, -3435, -2230,
			-3395, -2290, -3355, -2349, -3313, -2407, -3271, -2465, -3227, -2521, -3183, -2577, -3137, -2632, -3091,
			-2687, -3043, -2740, -2995, -2793, -2946, -2845, -2896, -2896, -2845, -2946, -2793, -2995, -2740, -3043,
			-2687, -3091, -2632, -3137, -2577, -3183, -2521, -3227, -2465, -3271, -2407, -3313, -2349, -3355, -2290,
			-3395, -2230, -3435, -2170, -3473, -2109, -3510, -2048, -3547, -1985, -3582, -1922, -3616, -1859, -3649,
			-1795, -3681, -1731, -3712, -1666, -3741, -1600, -3770, -1534, -3797, -1467, -3823, -1400, -3848, -1333,
			-3872, -1265, -3895, -1197, -3917, -1129, -3937, -1060, -3956, -990, -3974, -921, -3991, -851, -4006, -781,
			-4020, -711, -4033, -640, -4045, -570, -4056, -499, -4065, -428, -4073, -357, -4080, -285, -4086, -214,
			-4090, -142, -4093, -71, -4095, 0, -4095, 71, -4095, 142, -4093, 214, -4090, 285, -4086, 356, -4080, 428,
			-4073, 499, -4065, 570, -4056, 640, -4045, 711, -4033, 781, -4020, 851, -4006, 921, -3991, 990, -3974, 1060,
			-3956, 1128, -3937, 1197, -3917, 1265, -3895, 1333, -3872, 1400, -3848, 1467, -3823, 1534, -3797, 1600,
			-3770, 1665, -3741, 1731, -3712, 1795, -3681, 1859, -3649, 1922, -3616, 1985, -3582, 2047, -3547, 2109,
			-3510, 2170, -3473, 2230, -3435, 2290, -3395, 2349, -3355, 2407, -3313, 2465, -3271, 2521, -3227, 2577,
			-3183, 2632, -3137, 2687, -3091, 2740, -3043, 2793, -2995, 2845, -2946, 2896, -2896, 2946, -2845, 2995,
			-2793, 3043, -2740, 3091, -2687, 3137, -2632, 3183, -2577, 3227, -2521, 3271, -2465, 3313, -2407, 3355,
			-2349, 3395, -2290, 3435, -2230, 3473, -2170, 3510, -2109, 3547, -2048, 3582, -1985, 3616, -1922, 3649,
			-1859, 3681, -1795, 3712, -1731, 3741, -1666, 3770, -1600, 3797, -1534, 3823, -1467, 3848, -1400, 3872,
			-1333, 3895, -1265, 3917, -1197, 3937, -1129, 3956, -1060, 3974, -990, 3991, -921, 4006, -851, 4020, -781,
			4033, -711, 4045, -640, 4056, -570, 4065, -499, 4073, -428, 4080, -357, 4086, -285, 4090, -214, 4093, -142,
			4095, -71};
	/**
	 * Must be set before any method that reads game is called: findFrame, drawMap, loadMap,
	 * drawClipped, loadFrameTable and fillFrameTable all use it.
	 */
	public GameCanvas game=null;

	/**
	 * Limits value to the range min..max, so clamp(5, 0, 3) gives 3 and clamp(-2, 0, 3) gives 0.
	 * The max test runs first, so when min > max the result is min: clamp(5, 10, 3) becomes 3,
	 * then 10.
	 */
	public int clamp(int value, int min, int max) {
		if(value > max) {
			value = max;
		}
		if(value < min) {
			value = min;
		}
		return value;
	}

	/**
	 * Returns the frame rectangle stored for an image path and frame id. If either is unknown, it
	 * returns a new 0x0 Rect instead of null, so a caller cannot tell a missing frame from a
	 * stored empty one. A found Rect is the object held in the table.
	 */
	public Rect findFrame(String imagePath, int frameId) {
		Rect empty = new Rect(0, 0, 0, 0);

		// The path must match the key exactly, including the leading "/" and the ".png" ending
		// that loadFrameTable builds.
		Hashtable frames = (Hashtable) game.frameTables.get(imagePath);
		if(frames == null) {
			return empty;
		}
		// Integer keys compare by value, so a fresh Integer finds the entry that loadFrameTable
		// stored.
		Rect frame = (Rect) frames.get(new Integer(frameId));
		if(frame == null) {
			return empty;
		}
		return frame;
	}

	// Draws the requested area from a cached 177x408 buffer, redrawing the three tile layers into it when the area is not covered
	public void drawMap(ScreenState screen, int srcX, int srcY, int destX, int destY, int width,
	 int height, Graphics g) {
		// On the first call there is no buffer yet, so the cache test is skipped and the buffer is
		// built.
		if(screen.bufferImage != null) {
			// The buffer is reused only when the whole requested rectangle lies inside the 177x408
			// area that starts at (bufferX, bufferY). A partial overlap falls through and
			// rebuilds the buffer.
			if(screen.bufferX <= srcX && screen.bufferX + screen.bufferWidth >= srcX + width) {
				if(screen.bufferY <= srcY && screen.bufferY + screen.bufferHeight >= srcY + height) {

					drawClipped(g, screen.bufferImage, destX, destY, srcX - screen.bufferX,
					 srcY - screen.bufferY, width, height);
					return;
				}
			}
		}

		// These sizes are used both to create the image and in the coverage test above. The image
		// is created only once, so a later change to these fields would not resize it.
		int bufferWidth = screen.bufferWidth;

		int bufferHeight = screen.bufferHeight;

		// Tiles whose origin lies 70 or more pixels left of or above the buffer are skipped before
		// their frame size is checked.
		int minX = -70;

		int minY = -70;
		// The buffer and its Graphics are kept on screen and reused by every later rebuild.
		if(screen.bufferImage == null) {

			screen.bufferImage = Image.createImage(bufferWidth, bufferHeight);

			screen.graphics = screen.bufferImage.getGraphics();
		}

		Image tileset = screen.tileset;

		int bottomLength = screen.bottomTiles.length;

		int middleLength = screen.middleTiles.length;

		int topLength = screen.topTiles.length;

		// Subtraction binds tighter than the shift, so the request is centred horizontally. With
		// bufferWidth 177 and width 100, (77 >> 1) = 38 and bufferX = srcX - 38.
		screen.bufferX = srcX - (bufferWidth - width >> 1);

		// The request is aligned to the buffer's bottom edge, leaving 408 - height rows above it.
		// With height 208, bufferY = srcY - 200.
		screen.bufferY = srcY - (bufferHeight - height);

		// Nothing clears the buffer before the layers are drawn, so pixels that no tile covers
		// keep the previous contents.
		Graphics buffer = screen.graphics;

		int originX = screen.bufferX;

		int originY = screen.bufferY;

		int tileX = 0;

		int tileY = 0;

		Rect frame;
		// Each tile is a triple of bytes: column, row and frame index. Java bytes are signed, so
		// adding 256 maps -128..-1 to 128..255, and the shift by 3 turns the tile unit into 8
		// pixels. A stored byte -56 becomes 200 and then pixel 1600 before the buffer origin is
		// subtracted.
		for(int index = 0; index < bottomLength; index += 3) {

			tileX = screen.bottomTiles[index];

			tileY = screen.bottomTiles[index + 1];
			if(tileX < 0) {

				tileX += 256;
			}
			if(tileY < 0) {

				tileY += 256;
			}

			// Unlike the coordinates, the frame index is used as a signed byte, so only the values
			// 0..127 reach rects as valid indexes.
			int frameIndex = screen.bottomTiles[index + 2];

			tileX <<= 3;

			tileY <<= 3;

			tileX -= originX;

			tileY -= originY;
			// A cheap position test runs before rects is read; the checks on the frame's size
			// follow only for tiles near the buffer.
			if(tileX > minX) {
				if(tileX < bufferWidth) {
					if(tileY > minY) {
						if(tileY < bufferHeight) {

							frame = screen.rects[frameIndex];
							// Skips tiles whose frame ends at or before the buffer's top or left
							// edge.
							if(tileY + frame.height > 0) {
								if(tileX + frame.width > 0) {

									// The clip is the tile's footprint intersected with the
									// buffer, so only this frame's part of the tileset is painted.
									// A tile at tileX -5 with width 8 gets clipX 0 and clipWidth
									// 3.
									int clipHeight = frame.height;

									int clipWidth = frame.width;

									int clipY = tileY;

									int clipX = tileX;
									if(clipX < 0) {

										clipWidth += clipX;

										clipX = 0;
									}
									if(clipY < 0) {

										clipHeight += clipY;

										clipY = 0;
									}
									if(clipHeight + clipY >= bufferHeight) {

										clipHeight = bufferHeight - clipY;
									}
									if(clipWidth + clipX >= bufferWidth) {

										clipWidth = bufferWidth - clipX;
									}

									buffer.setClip(clipX, clipY, clipWidth, clipHeight);

									// The whole tileset is drawn shifted so that its (frame.x,
									// frame.y) lands on the tile position, and the clip hides the
									// rest. Anchor 20 is Graphics.TOP | Graphics.LEFT.
									buffer.drawImage(tileset, tileX - frame.x, tileY - frame.y, 20);
								}
							}
						}
					}
				}
			}
		}
		// The middle layer is drawn after the bottom layer with the same steps, so it paints over
		// it.
		for(int index = 0; index < middleLength; index += 3) {

			tileX = screen.middleTiles[index];

			tileY = screen.middleTiles[index + 1];
			if(tileX < 0) {

				tileX += 256;
			}
			if(tileY < 0) {

				tileY += 256;
			}

			int frameIndex = screen.middleTiles[index + 2];

			tileX <<= 3;

			tileY <<= 3;

			tileX -= originX;

			tileY -= originY;
			if(tileX > minX) {
				if(tileX < bufferWidth) {
					if(tileY > minY) {
						if(tileY < bufferHeight) {

							frame = screen.rects[frameIndex];
							if(tileY + frame.height > 0) {
								if(tileX + frame.width > 0) {

									int clipHeight = frame.height;

									int clipWidth = frame.width;

									int clipY = tileY;

									int clipX = tileX;
									if(clipX < 0) {

										clipWidth += clipX;

										clipX = 0;
									}
									if(clipY < 0) {

										clipHeight += clipY;

										clipY = 0;
									}
									if(clipHeight + clipY >= bufferHeight) {

										clipHeight = bufferHeight - clipY;
									}
									if(clipWidth + clipX >= bufferWidth) {

										clipWidth = bufferWidth - clipX;
									}

									buffer.setClip(clipX, clipY, clipWidth, clipHeight);

									buffer.drawImage(tileset, tileX - frame.x, tileY - frame.y, 20);
								}
							}
						}
					}
				}
			}
		}
		// The top layer is drawn last and covers both earlier layers.
		for(int index = 0; index < topLength; index += 3) {

			tileX = screen.topTiles[index];

			tileY = screen.topTiles[index + 1];
			if(tileX < 0) {

				tileX += 256;
			}
			if(tileY < 0) {

				tileY += 256;
			}

			int frameIndex = screen.topTiles[index + 2];

			tileX <<= 3;

			tileY <<= 3;

			tileX -= originX;

			tileY -= originY;
			if(tileX > minX) {
				if(tileX < bufferWidth) {
					if(tileY > minY) {
						if(tileY < bufferHeight) {

							frame = screen.rects[frameIndex];
							if(tileY + frame.height > 0) {
								if(tileX + frame.width > 0) {

									int clipHeight = frame.height;

									int clipWidth = frame.width;

									int clipY = tileY;

									int clipX = tileX;
									if(clipX < 0) {

										clipWidth += clipX;

										clipX = 0;
									}
									if(clipY < 0) {

										clipHeight += clipY;

										clipY = 0;
									}
									if(clipHeight + clipY >= bufferHeight) {

										clipHeight = bufferHeight - clipY;
									}
									if(clipWidth + clipX >= bufferWidth) {

										clipWidth = bufferWidth - clipX;
									}

									buffer.setClip(clipX, clipY, clipWidth, clipHeight);

									buffer.drawImage(tileset, tileX - frame.x, tileY - frame.y, 20);
								}
							}
						}
					}
				}
			}
		}

		// After a rebuild the source offset is fixed by the layout above: srcX - bufferX is
		// (bufferWidth - width) >> 1 and srcY - bufferY is bufferHeight - height.
		drawClipped(g, screen.bufferImage, destX, destY, srcX - screen.bufferX, srcY -
		 screen.bufferY, width, height);
	}

	/**
	 * Reads a map resource: one byte, two strings that are discarded, the tileset name, and then
	 * three length-prefixed tile layers in bottom, middle, top order.
	 */
	public void loadMap(String path, ScreenState screen) {
		InputStream input = null;
		try {

			// Moving the cached origin far away makes the next drawMap rebuild the buffer from
			// the new tiles.
			screen.bufferX = -1000;

			screen.bufferY = -1000;

			input = game.getClass().getResourceAsStream(path);

			DataInputStream stream = new DataInputStream(input);

			// The leading byte and the next two strings are read only to advance the stream to the
			// tileset name.
			stream.readByte();

			readString(stream);

			readString(stream);

			String imagePath = readString(stream);

			// Drops the last four characters of the name and adds "/" and ".png", so "tiles.xyz"
			// becomes "/tiles.png", the same key form that loadFrameTable uses. The name must be
			// at least four characters long.
			imagePath = new StringBuffer().append("/").append(imagePath.substring(0, imagePath.length() -
			 4)).append(".png").toString();

			screen.tileset = game.loadImage(imagePath);

			// A new array is made for each map, so frames from an earlier tileset cannot remain in
			// unused slots.
			screen.rects = new Rect[250];

			// The frames for this image must already be in frameTables from loadFrameTable. Frame
			// ids must be below 250.
			fillFrameTable(imagePath, screen.rects);

			int count = readSwappedInt(stream);

			// Each layer is preceded by its little-endian byte count. drawMap reads these bytes
			// in triples.
			screen.bottomTiles = new byte[count];
			for(int i = 0; i != count; i++) {

				screen.bottomTiles[i] = stream.readByte();
			}

			count = readSwappedInt(stream);

			screen.middleTiles = new byte[count];
			for(int i = 0; i != count; i++) {

				screen.middleTiles[i] = stream.readByte();
			}

			count = readSwappedInt(stream);

			screen.topTiles = new byte[count];
			for(int i = 0; i != count; i++) {

				screen.topTiles[i] = stream.readByte();
			}
		}
		catch(IOException e) {
			// A read error is only printed. Fields assigned before the failure keep their new
			// values, and the ones after it keep the previous map's data, while bufferX and
			// bufferY stay at -1000.
			System.err.println(e.toString());
		}
		finally {
			// The stream is closed on both paths, and an error while closing is ignored.
			if(input != null) {
				try {
					input.close();
				}
				catch(IOException e) {
				}
			}
		}
	}

	/**
	 * Copies a width x height region that starts at (srcX, srcY) in image to (x, y) on g. It sets
	 * a clip on the destination and draws the whole image shifted by the source offset. For x =
	 * -10 and width 30, the clip becomes x 0, width 20, and the image is drawn at -10 - srcX.
	 */
	public void drawClipped(Graphics g, Image image, int x, int y, int srcX,
	 int srcY, int width, int height) {

		// The unclipped destination is kept because the image offset must be computed from it, not
		// from the trimmed clip origin.
		int originalY = y;

		int originalX = x;

		int clipHeight = height;

		int clipWidth = width;
		// If the region lies wholly off the left or top edge, the method returns before touching
		// g's clip.
		if(x < 0) {

			clipWidth += x;
			if(clipWidth <= 0) {
				return;
			}

			x = 0;
		}
		if(y < 0) {

			clipHeight += y;
			if(clipHeight <= 0) {
				return;
			}

			y = 0;
		}
		// The right and bottom trims use game.activeWidth and activeHeight, while the off-screen
		// tests below use the full screen size.
		if(clipHeight + y >= game.activeHeight) {

			clipHeight = game.activeHeight - y;
		}
		if(clipWidth + x >= game.activeWidth) {

			clipWidth = game.activeWidth - x;
		}
		if(x >= GameCanvas.screenWidth) {
			return;
		}
		if(y >= GameCanvas.screenHeight) {
			return;
		}
		g.setClip(x, y, clipWidth, clipHeight);
		g.drawImage(image, originalX - srcX, originalY - srcY, 20);
		// Restores the full-screen clip so later drawing on g is not limited to this region.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Replaces every frame table with those in the resource: a discarded string, an image count,
	 * and then for each image its name, a frame count and five ints per frame (id, x, y, width,
	 * height). Because of the clear, only images from the most recent file can be found.
	 */
	public void loadFrameTable(String path) {
		InputStream input = null;
		try {

			game.frameTables.clear();

			input = game.getClass().getResourceAsStream(path);

			DataInputStream stream = new DataInputStream(input);

			readString(stream);

			int imageCount = readSwappedInt(stream);
			for(int i = 0; i != imageCount; i++) {

				Hashtable frames = new Hashtable();

				String imagePath = readString(stream);

				int frameCount = readSwappedInt(stream);
				for(int j = 0; j != frameCount; j++) {

					int frameId = readSwappedInt(stream);

					int x = readSwappedInt(stream);

					int y = readSwappedInt(stream);

					int width = readSwappedInt(stream);

					int height = readSwappedInt(stream);

					Rect frame = new Rect(x, y, width, height);

					// A repeated frame id in one image replaces the earlier rectangle.
					frames.put(new Integer(frameId), frame);
				}

				// The key is built the same way as in loadMap so that findFrame and
				// fillFrameTable can find it.
				imagePath = new StringBuffer().append("/").append(imagePath.substring(0, imagePath.length() -
				 4)).append(".png").toString();

				// Each image's table is stored only after all its frames are read, so if a read
				// fails partway, that image is lost while earlier images stay. A repeated image
				// name replaces the earlier table.
				game.frameTables.put(imagePath, frames);
			}
		}
		catch(IOException e) {
			System.err.println(e.toString());
		}
		finally {
			if(input != null) {
				try {
					input.close();
				}
				catch(IOException e) {
				}
			}
		}
	}

	public void drawWithClip(Graphics g, Image image, int x, int y, int srcX, int srcY,
	 int width, int height, int mode) {
		// With mode 0 it draws the region like drawClipped but without trimming to the screen. Any
		// other mode draws nothing and only resets the clip.
		if(mode == 0) {
			g.setClip(x, y, width, height);
			g.drawImage(image, x - srcX, y - srcY, 20);
		}
		// When screenMode is 60 the clip is reset to a fixed 176x208 area instead of the screen
		// size.
		if(GameCanvas.screenMode == 60) {
			g.setClip(0, 0, 176, 208);
		}
		else {
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/**
	 * Reads a little-endian length and then that many bytes, which become a String in the
	 * platform's default encoding. A length of 0 gives an empty string.
	 */
	private String readString(DataInputStream stream) throws IOException {
		int length = readSwappedInt(stream);

		byte[] bytes = new byte[length];
		for(int i = 0; i != length; i++) {

			bytes[i] = stream.readByte();
		}
		return new String(bytes);
	}

	/**
	 * Requires a table for imagePath in game.frameTables; loadMap relies on loadFrameTable having
	 * stored one. Slots with no frame are not written, so the caller passes a fresh array.
	 */
	public void fillFrameTable(String imagePath, Rect[] rects) {

		Hashtable frames = (Hashtable) game.frameTables.get(imagePath);

		Enumeration keys = frames.keys();
		for(;keys.hasMoreElements();) {

			Integer key = (Integer) keys.nextElement();

			// Each frame goes to the slot equal to its id, so ids must be within 0..rects.length -
			// 1. Slots with no frame stay null, and a tile that points at one fails in drawMap.
			rects[key.intValue()] = (Rect) frames.get(key);
		}
	}

	// Reads a little-endian int
	public int readSwappedInt(DataInputStream stream) throws IOException {
		int value = stream.readInt();
		// Reverses the byte order of the big-endian int that readInt returns. Bytes 01 00 00 00
		// read as 0x01000000 and give 1. The final & 255 removes the sign extension of value >>
		// 24, so bytes FF FF FF FF still give -1.
		return (value & 255) << 24 | (value >> 8 & 255) << 16 | (value >> 16 & 255) << 8 | value >> 24 & 255;
	}
}
