package app.res;

public abstract class StyleableIds {

	/**
	 * These scalars are compile-time constants, so javac copies their values into the code that
	 * reads them; a changed value reaches a caller only when that caller is recompiled, and
	 * reading them never initializes this class.
	 */
	public static final int indexThree = 3;
	public static final int indexFour = 4;
	public static final int indexFive = 5;
	public static final int indexSix = 6;
	public static final int indexSeven = 7;
	public static final int indexEight = 8;
	/**
	 * Eight names share the value 0: indexZero, lowZero, shapeZero, gravityZero, modeZero,
	 * orientationZero, alignZero and visibilityZero, so two of them cannot be separate case labels
	 * in one switch.
	 */
	public static final int indexZero = 0;
	public static final int indexOne = 1;
	public static final int indexTwo = 2;
	public static final int lowZero = 0;
	public static final int lowOne = 1;
	public static final int shapeZero = 0;
	public static final int shapeOne = 1;
	public static final int shapeTwo = 2;
	public static final int shapeThree = 3;
	public static final int shapeFour = 4;
	public static final int gravityZero = 0;
	public static final int gravityOne = 1;
	public static final int gravityTwo = 2;
	public static final int gravityThree = 3;
	public static final int modeZero = 0;
	public static final int modeOne = 1;
	public static final int modeTwo = 2;
	public static final int modeThree = 3;
	public static final int orientationZero = 0;
	/**
	 * sizeLimit, 45, is the only scalar whose value does not match a number word in its name.
	 */
	public static final int sizeLimit = 45;
	public static final int orientationOne = 1;
	public static final int alignZero = 0;
	public static final int alignOne = 1;
	public static final int alignTwo = 2;
	public static final int alignThree = 3;
	public static final int alignFour = 4;
	public static final int alignFive = 5;
	public static final int alignSix = 6;
	public static final int visibilityZero = 0;
	public static final int visibilityOne = 1;
	public static final int visibilityTwo = 2;




	public static final int[] colorAttrs = new int[] {
		/* 0 */ 16843173,
		/* 1 */ 16843551,
		/* 2 */ 16844359,
		/* 3 */ 2130968628,
		/* 4 */ 2130969341,
	};


	public static final int[] tintAttrs = new int[] {
		/* 0 */ 2130969340,
		/* 1 */ 2130969896,
	};


	/**
	 * Seven elements; indexes 1 to 3 and indexes 5 and 6 hold consecutive values.
	 */
	public static final int[] paddingAttrs = new int[] {
		/* 0 */ 16842931,
		/* 1 */ 2130969352,
		/* 2 */ 2130969353,
		/* 3 */ 2130969354,
		/* 4 */ 2130969403,
		/* 5 */ 2130969413,
		/* 6 */ 2130969414,
	};


	/**
	 * Seven consecutive values, so element n equals 2130969156 + n; element 6 is 2130969162.
	 */
	public static final int[] marginAttrs = new int[] {
		/* 0 */ 2130969156,
		/* 1 */ 2130969157,
		/* 2 */ 2130969158,
		/* 3 */ 2130969159,
		/* 4 */ 2130969160,
		/* 5 */ 2130969161,
		/* 6 */ 2130969162,
	};


	/**
	 * Ten elements, indexes 0 to 9; elements 0 and 1, 3 and 4, and 6 to 8 hold consecutive values.
	 */
	public static final int[] dimenAttrs = new int[] {
		/* 0 */ 16844082,
		/* 1 */ 16844083,
		/* 2 */ 16844095,
		/* 3 */ 16844143,
		/* 4 */ 16844144,
		/* 5 */ 2130969154,
		/* 6 */ 2130969163,
		/* 7 */ 2130969164,
		/* 8 */ 2130969165,
		/* 9 */ 2130970107,
	};


	/**
	 * Twelve elements; the last four, indexes 8 to 11, run from 16844048 to 16844051.
	 */
	public static final int[] textAppearanceAttrs = new int[] {
		/* 0 */ 16843165,
		/* 1 */ 16843166,
		/* 2 */ 16843169,
		/* 3 */ 16843170,
		/* 4 */ 16843171,
		/* 5 */ 16843172,
		/* 6 */ 16843265,
		/* 7 */ 16843275,
		/* 8 */ 16844048,
		/* 9 */ 16844049,
		/* 10 */ 16844050,
		/* 11 */ 16844051,
	};


	/**
	 * Element 0 has the same value as colorAttrs element 0.
	 */
	public static final int[] backgroundAttrs = new int[] {
		/* 0 */ 16843173,
		/* 1 */ 16844052,
	};


	/**
	 * Fifty-one consecutive values, so element n equals 2130969184 + n; the last, element 50, is
	 * 2130969234.
	 */
	public static final int[] shapeAttrs = new int[] {
		/* 0 */ 2130969184,
		/* 1 */ 2130969185,
		/* 2 */ 2130969186,
		/* 3 */ 2130969187,
		/* 4 */ 2130969188,
		/* 5 */ 2130969189,
		/* 6 */ 2130969190,
		/* 7 */ 2130969191,
		/* 8 */ 2130969192,
		/* 9 */ 2130969193,
		/* 10 */ 2130969194,
		/* 11 */ 2130969195,
		/* 12 */ 2130969196,
		/* 13 */ 2130969197,
		/* 14 */ 2130969198,
		/* 15 */ 2130969199,
		/* 16 */ 2130969200,
		/* 17 */ 2130969201,
		/* 18 */ 2130969202,
		/* 19 */ 2130969203,
		/* 20 */ 2130969204,
		/* 21 */ 2130969205,
		/* 22 */ 2130969206,
		/* 23 */ 2130969207,
		/* 24 */ 2130969208,
		/* 25 */ 2130969209,
		/* 26 */ 2130969210,
		/* 27 */ 2130969211,
		/* 28 */ 2130969212,
		/* 29 */ 2130969213,
		/* 30 */ 2130969214,
		/* 31 */ 2130969215,
		/* 32 */ 2130969216,
		/* 33 */ 2130969217,
		/* 34 */ 2130969218,
		/* 35 */ 2130969219,
		/* 36 */ 2130969220,
		/* 37 */ 2130969221,
		/* 38 */ 2130969222,
		/* 39 */ 2130969223,
		/* 40 */ 2130969224,
		/* 41 */ 2130969225,
		/* 42 */ 2130969226,
		/* 43 */ 2130969227,
		/* 44 */ 2130969228,
		/* 45 */ 2130969229,
		/* 46 */ 2130969230,
		/* 47 */ 2130969231,
		/* 48 */ 2130969232,
		/* 49 */ 2130969233,
		/* 50 */ 2130969234,
	};


	/**
	 * Nine consecutive values, from 2130969599 at index 0 to 2130969607 at index 8.
	 */
	public static final int[] sliderAttrs = new int[] {
		/* 0 */ 2130969599,
		/* 1 */ 2130969600,
		/* 2 */ 2130969601,
		/* 3 */ 2130969602,
		/* 4 */ 2130969603,
		/* 5 */ 2130969604,
		/* 6 */ 2130969605,
		/* 7 */ 2130969606,
		/* 8 */ 2130969607,
	};


	/**
	 * Sixty-seven elements, indexes 0 to 66; elements 11, 60 and 65 hold the same values as
	 * DrawableIds.drawableAResId, drawableBResId and drawableCResId.
	 */
	public static final int[] themeAttrs = new int[] {
		/* 0 */ 2130968692,
		/* 1 */ 2130968728,
		/* 2 */ 2130968729,
		/* 3 */ 2130968730,
		/* 4 */ 2130968731,
		/* 5 */ 2130968732,
		/* 6 */ 2130968733,
		/* 7 */ 2130968734,
		/* 8 */ 2130968735,
		/* 9 */ 2130968736,
		/* 10 */ 2130968737,
		/* 11 */ 2130968738,
		/* 12 */ 2130968981,
		/* 13 */ 2130968982,
		/* 14 */ 2130968987,
		/* 15 */ 2130968988,
		/* 16 */ 2130968989,
		/* 17 */ 2130968990,
		/* 18 */ 2130968991,
		/* 19 */ 2130968997,
		/* 20 */ 2130968998,
		/* 21 */ 2130968999,
		/* 22 */ 2130969000,
		/* 23 */ 2130969075,
		/* 24 */ 2130969239,
		/* 25 */ 2130969240,
		/* 26 */ 2130969278,
		/* 27 */ 2130969279,
		/* 28 */ 2130969280,
		/* 29 */ 2130969281,
		/* 30 */ 2130969282,
		/* 31 */ 2130969283,
		/* 32 */ 2130969336,
		/* 33 */ 2130969610,
		/* 34 */ 2130969611,
		/* 35 */ 2130969612,
		/* 36 */ 2130969661,
		/* 37 */ 2130969662,
		/* 38 */ 2130969663,
		/* 39 */ 2130969664,
		/* 40 */ 2130969665,
		/* 41 */ 2130969666,
		/* 42 */ 2130969667,
		/* 43 */ 2130969668,
		/* 44 */ 2130969669,
		/* 45 */ 2130969670,
		/* 46 */ 2130969671,
		/* 47 */ 2130969672,
		/* 48 */ 2130969673,
		/* 49 */ 2130969674,
		/* 50 */ 2130969675,
		/* 51 */ 2130969676,
		/* 52 */ 2130969677,
		/* 53 */ 2130969678,
		/* 54 */ 2130969679,
		/* 55 */ 2130969680,
		/* 56 */ 2130969681,
		/* 57 */ 2130969682,
		/* 58 */ 2130969735,
		/* 59 */ 2130969736,
		/* 60 */ 2130969737,
		/* 61 */ 2130969739,
		/* 62 */ 2130969740,
		/* 63 */ 2130969741,
		/* 64 */ 2130969742,
		/* 65 */ 2130969760,
		/* 66 */ 2130969763,
	};


	public static final int[] borderAttrs = new int[] {
		/* 0 */ 2130968640,
		/* 1 */ 2130968641,
		/* 2 */ 2130968643,
		/* 3 */ 2130969013,
		/* 4 */ 2130969014,
		/* 5 */ 2130969015,
		/* 6 */ 2130969422,
	};


	/**
	 * Twelve elements; indexes 3 to 7 hold consecutive values.
	 */
	public static final int[] toolbarAttrs = new int[] {
		/* 0 */ 16842948,
		/* 1 */ 16842987,
		/* 2 */ 16842993,
		/* 3 */ 2130969108,
		/* 4 */ 2130969109,
		/* 5 */ 2130969110,
		/* 6 */ 2130969111,
		/* 7 */ 2130969112,
		/* 8 */ 2130969351,
		/* 9 */ 2130969729,
		/* 10 */ 2130969863,
		/* 11 */ 2130969874,
	};


	public static final int[] chipAttrs = new int[] {
		/* 0 */ 2130968617,
		/* 1 */ 2130968757,
		/* 2 */ 2130968761,
		/* 3 */ 2130968765,
		/* 4 */ 2130969098,
		/* 5 */ 2130969297,
		/* 6 */ 2130969768,
		/* 7 */ 2130969769,
	};


	/**
	 * A single element, so only index 0 is valid; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] badgeAttrs = new int[] {
		/* 0 */ 2130969420,
	};


	/**
	 * Nine elements; indexes 1 and 2 and indexes 3 to 6 hold consecutive values.
	 */
	public static final int[] switchAttrs = new int[] {
		/* 0 */ 16842927,
		/* 1 */ 16843028,
		/* 2 */ 16843029,
		/* 3 */ 2130969150,
		/* 4 */ 2130969151,
		/* 5 */ 2130969152,
		/* 6 */ 2130969153,
		/* 7 */ 2130969260,
		/* 8 */ 2130970117,
	};


	public static final int[] progressAttrs = new int[] {
		/* 0 */ 16843583,
		/* 1 */ 16843584,
		/* 2 */ 2130968976,
	};


	public static final int[] tabAttrs = new int[] {
		/* 0 */ 2130969589,
		/* 1 */ 2130969738,
	};


	public static final int[] menuAttrs = new int[] {
		/* 0 */ 2130969296,
		/* 1 */ 2130969423,
	};


	/**
	 * Sixteen elements; indexes 12 to 15 hold consecutive values ending at 2130970041.
	 */
	public static final int[] bottomSheetAttrs = new int[] {
		/* 0 */ 2130968838,
		/* 1 */ 2130969113,
		/* 2 */ 2130969253,
		/* 3 */ 2130969632,
		/* 4 */ 2130969638,
		/* 5 */ 2130969660,
		/* 6 */ 2130969721,
		/* 7 */ 2130969722,
		/* 8 */ 2130969730,
		/* 9 */ 2130969826,
		/* 10 */ 2130969838,
		/* 11 */ 2130969839,
		/* 12 */ 2130970038,
		/* 13 */ 2130970039,
		/* 14 */ 2130970040,
		/* 15 */ 2130970041,
	};


	/**
	 * Five elements; indexes 2 to 4 hold consecutive values.
	 */
	public static final int[] navigationAttrs = new int[] {
		/* 0 */ 2130969451,
		/* 1 */ 2130969724,
		/* 2 */ 2130969726,
		/* 3 */ 2130969727,
		/* 4 */ 2130969728,
	};


	/**
	 * Four consecutive values, 2130969756 through 2130969759.
	 */
	public static final int[] rippleAttrs = new int[] {
		/* 0 */ 2130969756,
		/* 1 */ 2130969757,
		/* 2 */ 2130969758,
		/* 3 */ 2130969759,
	};


	public static final int[] cardAttrs = new int[] {
		/* 0 */ 16843073,
		/* 1 */ 16843160,
		/* 2 */ 16843746,
		/* 3 */ 2130969424,
	};


	public static final int[] scrollAttrs = new int[] {
		/* 0 */ 2130969300,
		/* 1 */ 2130970111,
	};


	public static final int[] stateAttrs = new int[] {
		/* 0 */ 2130968912,
		/* 1 */ 2130969588,
	};

}
