/*
 * Checks that ArgbEvaluator interpolates alpha too, and that halfway between 0x00 and 0xFF it
 * gives 0x7F.
 */
package com.torrovan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArgbEvaluatorTest {

	@Test
	public void halfwayFromTransparentToOpaqueIsHalfOpaque() {
		assertEquals(0x7FFFFFFF, new ArgbEvaluator().evaluate(0.5F, 0x00FFFFFF, 0xFFFFFFFF));
	}
}
