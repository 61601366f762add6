/*
 * Pins three StrUtils checks. Note that checkNull and checkNum return true for bad input, the
 * reverse of checkPhoneNum.
 */
package cn.com.sellato.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input checks of the SMS tab. */
public class StrUtilsTest {

	@Test
	public void checkNullIsTrueForEmptyOrBlank() {
		assertTrue(StrUtils.checkNull(null));
		assertTrue(StrUtils.checkNull(" \t"));
		assertFalse(StrUtils.checkNull("0"));
	}

	@Test
	public void checkNumIsTrueWhenNotANumber() {
		assertFalse(StrUtils.checkNum("70"));
		// Surrounding spaces are accepted, but a sign, a decimal point or a letter is not.
		assertFalse(StrUtils.checkNum(" 160 "));
		assertTrue(StrUtils.checkNum(""));
		assertTrue(StrUtils.checkNum("7x"));
		assertTrue(StrUtils.checkNum("-1"));
		assertTrue(StrUtils.checkNum("1.5"));
	}

	@Test
	public void checkPhoneNumAcceptsDigitsWithAnOptionalPlus() {
		assertTrue(StrUtils.checkPhoneNum("+8613800138000"));
		assertTrue(StrUtils.checkPhoneNum("112"));
		// Two digits are too few and a 21-digit number is too long. A space, a dash or a plus
		// anywhere but first is also rejected.
		assertFalse(StrUtils.checkPhoneNum("12"));
		assertFalse(StrUtils.checkPhoneNum("+86 138"));
		assertFalse(StrUtils.checkPhoneNum("138-0013"));
		assertFalse(StrUtils.checkPhoneNum("1+38"));
		assertFalse(StrUtils.checkPhoneNum("123456789012345678901"));
	}
}
