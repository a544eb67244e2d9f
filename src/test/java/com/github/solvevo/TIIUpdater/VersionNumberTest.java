/*
 * Checks that VersionNumber orders by major then minor as integers, that the string and two-int
 * constructors agree, and that sorting gives 1.2, 1.9, 1.10, 2.0.
 */
package com.github.solvevo.TIIUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class VersionNumberTest {

	@Test
	public void ordersByMajorThenMinorAsNumbers() {
		assertTrue(new VersionNumber("2.0").compareTo(new VersionNumber("1.9")) > 0);
		// This holds only if the minor part is compared as the number 10, not as text, where "1"
		// sorts before "9".
		assertTrue(new VersionNumber("1.10").compareTo(new VersionNumber("1.9")) > 0);
		assertTrue(new VersionNumber("1.9").compareTo(new VersionNumber("1.10")) < 0);
		assertEquals(0, new VersionNumber("1.9").compareTo(new VersionNumber(1, 9)));
		assertEquals(new VersionNumber("1.9"), new VersionNumber(1, 9));
		ArrayList<VersionNumber> numbers = new ArrayList<VersionNumber>(Arrays.asList(
				new VersionNumber("2.0"), new VersionNumber("1.10"), new VersionNumber("1.2"), new VersionNumber("1.9")));
		Collections.sort(numbers);
		assertEquals("[1.2, 1.9, 1.10, 2.0]", numbers.toString());
	}
}
