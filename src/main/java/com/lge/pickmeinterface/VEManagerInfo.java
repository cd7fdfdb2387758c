/*
 * Holds constants only: a package and class name pair, integer identifiers 1 to 25 for built-in
 * music tracks bounded by VE_MUSIC_MIN and VE_MUSIC_MAX, and a table of integer rows indexed by
 * those identifiers. It has no methods or mutable fields of its own; callers read the fields
 * directly and use an identifier both as a track code and as a row index.
 */
package com.lge.pickmeinterface;

public class VEManagerInfo {
	
	/**
	 * The two strings name one package and a class inside it; CLASS_NAME begins with PKG_NAME.
	 */
	public static final String PKG_NAME = "com.lge.pickme";
	public static final String CLASS_NAME = "com.lge.pickme.client.ve.VEManager";
	
	/**
	 * Neither bound names a track: VE_MUSIC_BEAT_INFO holds an empty row at both index 0 and index
	 * 26, and the named tracks fill 1 to 25 with no gaps.
	 */
	public static final int VE_MUSIC_MIN = 0;
	
	/**
	 * Identifiers double as row indexes into VE_MUSIC_BEAT_INFO, so each must stay equal to its
	 * row's position; inserting a track means shifting the later identifiers, their rows and
	 * VE_MUSIC_MAX together.
	 */
	public static final int VE_MUSIC_AFTERNOON_WALK = 1;
	public static final int VE_MUSIC_SHADOW = 2;
	public static final int VE_MUSIC_THE_FIRST_SNOW = 3;
	public static final int VE_MUSIC_LIFES_GOOD = 4;
	public static final int VE_MUSIC_GREETING_PIZZICATO = 5;
	public static final int VE_MUSIC_ACASIA = 6;
	public static final int VE_MUSIC_TROPICAL = 7;
	public static final int VE_MUSIC_JAMING = 8;
	public static final int VE_MUSIC_LA_CUMPARISTA = 9;
	public static final int VE_MUSIC_MY_LIFE = 10;
	public static final int VE_MUSIC_TOYSHOP = 11;
	public static final int VE_MUSIC_WAY_OF_TEA = 12;
	public static final int VE_MUSIC_ABSOLUTE = 13;
	public static final int VE_MUSIC_ELGAR = 14;
	public static final int VE_MUSIC_JOURNEY = 15;
	public static final int VE_MUSIC_DREAMY = 16;
	public static final int VE_MUSIC_TRAUMEREI = 17;
	public static final int VE_MUSIC_GLOW = 18;
	public static final int VE_MUSIC_MEMORY = 19;
	public static final int VE_MUSIC_DRAMA = 20;
	public static final int VE_MUSIC_VINTAGE = 21;
	public static final int VE_MUSIC_LAGUNA_BEACH = 22;
	public static final int VE_MUSIC_BOSSA_CAFE = 23;
	public static final int VE_MUSIC_CHOPSTICKS = 24;
	public static final int VE_MUSIC_REFLECTION = 25;
	
	public static final int VE_MUSIC_MAX = 26;
	
	/**
	 * Has VE_MUSIC_MAX + 1 = 27 rows, one per identifier plus the two empty ends, and each row's
	 * label comment names its identifier. Row lengths vary by range: 10 values for 1 to 4, 15 for
	 * 5 to 16, 20 for 17 to 21 and 30 for 22 to 25. For example, looking up VE_MUSIC_GLOW = 18
	 * returns a 20-entry row starting 3230. Reading VE_MUSIC_BEAT_INFO[VE_MUSIC_MIN] or
	 * VE_MUSIC_BEAT_INFO[VE_MUSIC_MAX] gives a zero-length array rather than an exception, so
	 * callers must check the length before indexing into a row.
	 */
	public static final int[][] VE_MUSIC_BEAT_INFO = { 
		{},
		// VE_MUSIC_AFTERNOON_WALK
		{
			2100,2090,2080,2120,2070,1300,780,2110,2050,2290
		},
		// VE_MUSIC_SHADOW
		{
			1400,1530,2920,2930,2920,1480,1450,2930,2920,3010
		},
		// VE_MUSIC_THE_FIRST_SNOW
		{
			2770,2940,1790,1840,1850,3690,2920,1770,2330,2500
		},
		// VE_MUSIC_LIFES_GOOD
		{
			2400,2240,1760,2200,2780,2600,3320,2320,2780,2380
		},
		// VE_MUSIC_GREETING_PIZZICATO
		{
			1730,1710,1710,1710,880,870,1510,1720,1770,1880,
			1680,1060,640,3020,3030
		},
		// VE_MUSIC_ACASIA
		{
			810,1110,990,2590,1180,1160,2520,1190,1250,2380,
			1230,1190,1710,3060,3160
		},
		// VE_MUSIC_TROPICAL
		{
			2400,2060,2140,2240,1340,1680,1740,630,1110,1060,
			1120,2280,2100,1720,2210
		},
		// VE_MUSIC_JAMING
		{
			3420,3430,1950,1510,1520,1780,1830,1720,1710,1710,
			2350,2800,1710,1720,1740
		},
		// VE_MUSIC_LA_CUMPARISTA
		{
			3370,3110,2320,1950,3210,2640,2710,2890,2470,1830,
			2280,3320,500,1090,1260
		},
		// VE_MUSIC_MY_LIFE
		{
			2550,1930,1940,1920,1930,1940,1960,3870,3870,1920,
			1940,1940,1930,2900,3330
		},
		// VE_MUSIC_TOYSHOP
		{
			1880,1860,1890,1900,1850,1920,1660,2040,3750,2670,
			3910,2660,2020,2810,2300
		},
		// VE_MUSIC_WAY_OF_TEA
		{
			2400,1180,2990,620,3610,2400,1200,2400,1210,3580,
			3620,3610,2380,1230,2850
		},
		// VE_MUSIC_ABSOLUTE
		{
			2760,1370,3730,3670,2300,950,2040,1640,2090,1620,
			3670,3700,3250,2280,1890
		},
		// VE_MUSIC_ELGAR
		{
			1520,3930,2080,2480,1840,1710,1870,3310,3620,2180,
			2680,2140,2370,2560,2860
		},
		// VE_MUSIC_JOURNEY
		{
			3280,3250,3390,3170,3330,2480,820,3300,3240,2490,
			2450,1650,3290,1870,3540
		},
		// VE_MUSIC_DREAMY
		{
			2290,2050,3180,2380,1800,3200,1960,3100,2800,3830,
			2650,3260,3300,3130,3030
		},
		// VE_MUSIC_TRAUMEREI
		{
			1540,2890,2150,2100,1730,1240,2370,2430,1320,2730,
			1530,2380,2450,2480,2590,2410,2280,1230,1290,3860
		},
		// VE_MUSIC_GLOW
		{
			3230,3190,3220,1580,1600,3210,3210,1580,1590,3210,
			3230,3210,1570,1570,3210,3220,1610,1600,3970,3190
		},
		// VE_MUSIC_MEMORY
		{
			1880,1890,1800,1780,1890,1860,1840,1810,1900,1820,
			1870,1840,1880,1800,1860,1850,1840,1880,2840,2340
		},
		// VE_MUSIC_DRAMA
		{
			1230,1180,2290,2330,2230,2420,2330,2350,2320,2330,
			2340,2350,2300,2320,2370,1020,1300,2360,2860,2660
		},
		// VE_MUSIC_VINTAGE
		{
			800,1850,2560,1270,1180,2540,2550,2560,2420,2780,
			2910,2770,2580,1390,1530,2660,2710,2690,1370,3030
		},
		// VE_MUSIC_LAGUNA_BEACH
		{
			950, 1210, 2220, 2170, 980, 1190, 2180, 2260, 2120, 960,
			1220, 2160, 970, 1220, 2180, 2200, 1490, 950, 1910, 2190, 
			2190, 1630, 850, 1890, 950, 1220, 1220, 440, 540, 2210
		},
		// VE_MUSIC_BOSSA_CAFE
		{
			1820, 1180, 960, 1920, 1860, 1730, 1180, 940, 1960, 1880,
			1840, 2020, 1960, 1860, 1940, 1940, 860, 1030, 2880, 1960,
			1900, 950, 970, 1900, 1890, 1960, 1910, 870, 3880, 3440
		},
		// VE_MUSIC_CHOPSTICKS
		{
			3070, 2360, 650, 1330, 700, 2020, 2060, 1280, 2080, 2690,
			2020, 2140, 1900, 2060, 2000, 2040, 1990, 2020, 1010, 1020,
			2030, 1990, 2090, 1980, 520, 2020, 1510, 530, 1550, 2350
		},
		// VE_MUSIC_REFLECTION
		{
			2150, 2250, 2090, 2290, 2200, 2310, 2110, 2280, 2130, 2310,
			2180, 2330, 2240, 2370, 3550, 3430, 2390, 2150, 2250, 2300,
			2210, 3370, 3330, 2310, 2210, 2320, 2170, 2710, 2020, 2140
		},
		{}
	};
	
}
