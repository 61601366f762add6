/*
 * Compares encodePDU output with fixed hex PDUs for three cases: an international number with an
 * odd digit count, a national number with an even count, and a 100-character text that must be
 * cut.
 */
package cn.com.sellato.modem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SMS-SUBMIT PDU that PDU mode sends (UCS2, DCS 08). */
public class ModemAdapterTest {

	@Test
	public void internationalNumberOddDigitsIsPaddedWithF() {
		assertEquals("0001000D91683108108300F00008046D4B8BD5", ModemAdapter.encodePDU("+8613800138000", "测试"));
	}

	@Test
	public void nationalNumberEvenDigits() {
		assertEquals("0001000A816021436587000804004F004B", ModemAdapter.encodePDU("0612345678", "OK"));
	}

	@Test
	public void textIsCutTo70Characters() {
		String pdu = ModemAdapter.encodePDU("12345", "x".repeat(100));
		assertTrue(pdu.startsWith("00010005812143F500088C0078"));
		// Half the hex length is the byte count. The 140 bytes beyond the first 11 are 70
		// characters at two bytes each in UCS2.
		assertEquals(140, pdu.length() / 2 - 11);
	}
}
