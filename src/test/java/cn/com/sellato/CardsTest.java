package cn.com.sellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.ssh.SendSSHCommand;
import cn.com.sellato.stub.CardStandIn;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.utilities.Config;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The card jobs through the real frame and SnmpModel, against the card stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardsTest {

	static CardStandIn cards;
	static SNMPMainJFrame frame;
	static SnmpModel model;
	/**
	 * Wall time of the scan in setUp, which test a requires to be under 8000 ms.
	 */
	static long scanMillis;

	@BeforeClass
	public static void setUp() throws Exception {
		TestSettings.reset();
		cards = TestSettings.startCards();
		SwingUtilities.invokeAndWait(() -> {
			frame = new SNMPMainJFrame();
			frame.setVisible(true);
		});
		// Read after invokeAndWait has returned, so the frame is fully built by then.
		model = frame._snmpModel;
		long t0 = System.currentTimeMillis();
		scan(frame.getAllIPList());
		scanMillis = System.currentTimeMillis() - t0;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Clears the public password even if test f failed before resetting it, so no later code
		// inherits it.
		SnmpModel._publicPwd = "";
		SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		// Stopping the cards frees their addresses for the next class's startCards.
		cards.stop();
	}

	static void scan(List<String> ips) throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.autoRun(ips));
		// The scan counts as finished once bt_scanSnmp is enabled again, with 20 s allowed.
		waitFor("scan end", () -> SNMPMainJFrame.bt_scanSnmp.isEnabled(), 20000);
	}

	static void waitFor(String what, BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is tested before the deadline, so a condition that already holds passes at
		// once. Otherwise it polls every 100 ms until ms have elapsed, then fails with the given
		// name.
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	// 单击表格中 ip 所在的行（框架的鼠标监听器）
	static void select(String ip) throws Exception {
		int row = frame.ipStrList.indexOf(ip);
		assertTrue(ip + " in the table", row >= 0);
		// Two pixels below the row's top and at x 5 lands inside the row's first cell; the event
		// is a single MOUSE_CLICKED.
		int y = SNMPMainJFrame.jTable1.getCellRect(row, 0, true).y + 2;
		SwingUtilities.invokeAndWait(() -> SNMPMainJFrame.jTable1.dispatchEvent(new MouseEvent(SNMPMainJFrame.jTable1,
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, y, 1, false)));
	}

	/**
	 * Reads a private field of the frame by reflection. The cast is unchecked, so a wrong T fails
	 * only where the value is used.
	 */
	static <T> T field(String name) throws Exception {
		java.lang.reflect.Field f = SNMPMainJFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T t = (T) f.get(frame);
		return t;
	}

	/**
	 * Queued with invokeLater rather than invokeAndWait because each click may open a modal
	 * dialog. The caller must stay free to go on, or Dialogs would have to answer before the call
	 * returned.
	 */
	static void clickLater(AbstractButton... buttons) {
		SwingUtilities.invokeLater(() -> Arrays.stream(buttons).forEach(AbstractButton::doClick));
	}

	static String output() {
		return frame.showMsg.getText();
	}

	@Test
	public void a_scanFindsEveryCardIncludingTheMulticastOne() {
		// Exactly four cards, in table order, with the multicast card last.
		assertEquals(Arrays.asList("127.0.0.11", "127.0.0.12", "127.0.0.13", "127.0.1.50"), frame.ipStrList);
		// The scan covers 254 addresses and must take less than 8 s.
		assertTrue("254 addresses in " + scanMillis + " ms", scanMillis < 8000);
		List<String> rows = new ArrayList<String>();
		for (SNMPInfo info : model._snmp) {
			rows.add(info.getIpAddress() + " " + info.getMacAddress() + " " + info.getMulticast());
		}
		assertEquals(Arrays.asList("127.0.0.11 00:05:1E:00:A5:11 0", "127.0.0.12 00:05:1E:00:A5:12 0",
				"127.0.0.13 00:05:1E:00:A5:13 0", "127.0.1.50 00:05:1E:00:A5:0F 1"), rows);
		// The scan wakes idle cards: the card's status becomes "1", and the output reports the
		// wake-up of another card.
		assertEquals("idle cards woken", "1", cards.card("127.0.0.11").v.get("status"));
		assertTrue(output().contains("SNMP card woken up: 127.0.0.13"));
	}

	@Test
	public void b_selectFillsTheFieldsFromTheCard() throws Exception {
		// The card's second trap address is changed before selecting, so the field can only show
		// it if selection reads the card again.
		cards.card("127.0.0.12").v.put("trapip2", "127.0.0.77");
		select("127.0.0.12");
		assertEquals("00:05:1E:00:A5:12", frame.ipSetting.macaddress_tf.getText());
		assertTrue(frame.ipSetting.radioButton_staticIP.isSelected());
		assertEquals("127.0.0.12 255.255.255.0 127.0.0.1", frame.ipSetting.ip.getText() + " "
				+ frame.ipSetting.mask.getText() + " " + frame.ipSetting.gateway.getText());
		assertEquals("127.0.0.77", frame.trapAddress.trap_jTextField2.getText());
		// statusLabelV is private, so it is read through field.
		assertEquals("1", this.<JLabel> field("statusLabelV").getText());

		select("127.0.1.50");
		assertEquals("00:05:1E:00:A5:0F", frame.ipSetting.macaddress_tf.getText());
		assertEquals("127.0.1.50 255.255.255.0 127.0.1.1", frame.ipSetting.ip.getText() + " "
				+ frame.ipSetting.mask.getText() + " " + frame.ipSetting.gateway.getText());
	}

	@Test
	public void c_multicastLoginAndSetReplies() throws Exception {
		model.setLocalIP("127.0.0.12");
		// A password belonging to another card is refused and is not stored in _passwordList.
		assertFalse("another card's password", model.login("mcast888", null));
		assertFalse(model._passwordList.containsKey("127.0.0.12"));
		model.setLocalIP("127.0.1.50");
		String mac = "00:05:1E:00:A5:0F";
		// Before any multicast login, a set is refused.
		assertFalse("set before login: NO", model.SetMulticastResult(mac, "0", "127.0.1.51", "255.255.255.0", "127.0.1.1", "127.0.0.53"));
		model._passwordList.put("127.0.1.50", "nope");
		// processMulticastPwd checks the password stored for the local IP: a wrong one fails and
		// shows the error, and the right one then passes and permits the set.
		assertFalse(model.processMulticastPwd());
		assertTrue(output().contains("Wrong password"));
		model._passwordList.put("127.0.1.50", "mcast888");
		assertTrue(model.processMulticastPwd());
		assertTrue(model.SetMulticastResult(mac, "0", "127.0.1.51", "255.255.255.0", "127.0.1.1", "127.0.0.53"));
		// The move is polled for up to 3 s rather than checked right after the reply.
		waitFor("card moved", () -> "127.0.1.51".equals(cards.card(mac).v.get("ip")), 3000);
	}

	@Test
	public void d_newCardTakesSetsOverSsh() throws Exception {
		// the card's host key is kept at the first connection; a card with another key is refused
		Path hosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
		// Deleting known_hosts makes the next login a first connection. Even a wrong password
		// leaves the card's key recorded as the file's first line.
		Files.deleteIfExists(hosts);
		assertFalse(SendSSHCommand.isNewSnmpVersion("127.0.0.13", "wrong"));
		assertTrue(Files.readAllLines(hosts).get(0).startsWith("127.0.0.13 "));
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		// The recorded entry is overwritten with a freshly generated ECDSA key for the same host,
		// so the right password must now be refused. The file is deleted afterwards so later SSH
		// logins start clean.
		KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 521).writePublicKey(other, "");
		Files.write(hosts, ("127.0.0.13 " + other).getBytes());
		try {
			assertFalse(SendSSHCommand.isNewSnmpVersion("127.0.0.13", "ssh2024"));
		} finally {
			Files.delete(hosts);
		}
		// With the right password stored for the new card, setTrapIP succeeds over SSH. The card's
		// trapip1 changes, and success is reported for address 1.
		model.setLocalIP("127.0.0.13");
		model._passwordList.put("127.0.0.13", "ssh2024");
		model.setTrapIP(Arrays.asList("127.0.0.13"), "127.0.0.7", "");
		assertEquals("127.0.0.7", cards.card("127.0.0.13").v.get("trapip1"));
		assertTrue(output().contains("[IP address 1]Operation succeeded"));

		IpInfo info = new IpInfo();
		info.setIpAddress("127.0.0.14");
		info.setMask("255.255.255.0");
		info.setGateway("127.0.0.1");
		assertTrue(SendSSHCommand.setStaticIP("127.0.0.13", "ssh2024", info));
		// After setStaticIP the card must answer a search at its new address with the same MAC.
		// Search errors count as not yet, for up to 5 s.
		waitFor("card answers on its new IP", () -> {
			try {
				return "00:05:1E:00:A5:13".equals(new SearchAction("127.0.0.14").getMac());
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	@Test
	public void e_useSystemTime() throws Exception {
		select("127.0.0.12");
		JLabel clock = field("setTime_value");
		String before = clock.getText();
		// The answers follow the order in which the button opens its dialogs: first a Yes
		// confirmation, then the login with the card password.
		Dialogs.answer(new String[] { null, "Yes" }, new String[] { "admin", "OK" });
		clickLater(this.<AbstractButton> field("setTime_bt"));
		waitFor("time set", () -> !cards.card("127.0.0.12").v.get("systemtime").isEmpty(), 10000);
		String time = cards.card("127.0.0.12").v.get("systemtime");
		// The clock label keeps ticking, so the time sent may match the label read before the
		// click or the one shown now.
		assertTrue(time, time.equals(before) || time.equals(clock.getText()));
		waitFor("success shown", () -> output().contains("Operation succeeded"), 3000);
	}

	@Test
	public void f_resetAsksUntilThePasswordIsRight() throws Exception {
		select("127.0.0.11");
		SnmpModel._publicPwd = "wrongpwd";
		Dialogs.answer(new String[] { null, "Yes" }, new String[] { "bad", "OK" }, new String[] { "12345678", "OK" });
		// The checkbox is clicked before the restart button. The stored public password is wrong,
		// so the first typed password is also refused, and the prompt returns until the third
		// answer is accepted.
		clickLater(this.<AbstractButton> field("allowrestart_ch"), this.<AbstractButton> field("restart_bt"));
		// After the reset the row leaves the table and the card is left idle (status "0").
		waitFor("row removed", () -> !frame.ipStrList.contains("127.0.0.11"), 15000);
		SnmpModel._publicPwd = "";
		assertTrue(output().contains("Wrong password"));
		assertEquals("0", cards.card("127.0.0.11").v.get("status"));
		// Within 30 s the reset card is listed again, and so is the multicast card at the address
		// test c gave it.
		waitFor("row back", () -> frame.ipStrList.contains("127.0.0.11") && frame.ipStrList.contains("127.0.1.51"), 30000);
	}

	@Test
	public void g_exitWakesIdleCards() throws Exception {
		assertEquals("0", cards.card("127.0.0.11").v.get("status"));
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		// dispose wakes the idle card before it returns on the event thread.
		assertEquals("1", cards.card("127.0.0.11").v.get("status"));
	}

	@Test
	public void h_listWithNoCardGivesAnEmptyTable() throws Exception {
		// multicastPort is changed and the scanned segment has no cards, so the table must end
		// empty. reset then restores the shipped settings.
		Config.setString("multicastPort", "5061");
		List<String> ips = new ArrayList<String>();
		for (int i = 1; i < 255; i++) {
			ips.add("127.0.3." + i);
		}
		scan(ips);
		assertTrue(frame.ipStrList.isEmpty());
		TestSettings.reset();
	}
}
