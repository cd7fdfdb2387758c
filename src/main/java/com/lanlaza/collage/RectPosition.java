/*
 * Integer codes for where a point lies relative to a rectangle: the low nibble marks a right-top
 * or left-bottom side, the next four bits mark left/top or right/bottom, and lines set both.
 */
package com.lanlaza.collage;

public final class RectPosition {
	public final static int Outside     	= 0x00;
	public final static int Inside			= 0x01;

	public final static int RightTop		= 0x02;
	public final static int LeftBottom      = 0x03;

	public final static int Center      = 0x100;

	public final static int LeftTop         = ( 0x1 << 4 );
	public final static int RightBottom = ( 0x4 << 4 );

	public final static int TopLine         = ( 0x1 << 4 ) | RightTop;
	public final static int BottomLine  = ( 0x4 << 4 ) | LeftBottom;
	public final static int LeftLine    = ( 0x1 << 4 ) | LeftBottom;
	public final static int RightLine   = ( 0x4 << 4 ) | RightTop;

	public static boolean isCorner( final int pos )
	{
		// Inside has a nonzero low nibble and no high bits, so without this check it would count
		// as a corner.
		if ( pos == Inside ) return false;
		return (( pos & 0xf ) != 0 && (pos & 0xf0 ) == 0 );
	}

	public static boolean isLine( final int pos )
	{
		return (( pos & 0xf ) != 0 && ( pos & 0xf0 ) != 0 );
	}

}
