/*
 * Blends two packed ARGB colours by interpolating each 8-bit channel separately and repacking them
 * into one int. For example, at fraction 0.5 the colours 0xFF000000 and 0xFFFFFFFF give alpha 255
 * and 127 in each colour channel.
 */
package com.torrovan.util;

import com.actionbarsherlock.internal.nineoldandroids.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {

	public Object evaluate( float fraction, Object startValue, Object endValue ) {

		int startInt = ( Integer ) startValue;
		// Alpha is masked like the other channels, so it ranges 0..255 and interpolates by value.
		int startA = ( startInt >> 24 ) & 0xff;
		int startR = ( startInt >> 16 ) & 0xff;
		int startG = ( startInt >> 8 ) & 0xff;
		int startB = startInt & 0xff;

		int endInt = ( Integer ) endValue;
		int endA = ( endInt >> 24 ) & 0xff;
		int endR = ( endInt >> 16 ) & 0xff;
		int endG = ( endInt >> 8 ) & 0xff;
		int endB = endInt & 0xff;

		// The (int) cast truncates toward zero, so a rising channel rounds down and a falling one
		// rounds up: 0 to 255 at 0.5 gives 127, while 255 to 0 gives 255 + (-127) = 128.
		return ( ( startA + ( int ) ( fraction * ( endA - startA ) ) ) << 24 ) |
		       ( ( startR + ( int ) ( fraction * ( endR - startR ) ) ) << 16 ) |
		       ( ( startG + ( int ) ( fraction * ( endG - startG ) ) ) << 8 ) |
		       ( ( startB + ( int ) ( fraction * ( endB - startB ) ) ) );
	}

}
