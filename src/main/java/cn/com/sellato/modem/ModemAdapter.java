/*
 * Sends one SMS text to a list of numbers through a GSM modem on a serial port. send opens the
 * port as 8N1 without flow control and checks the modem with AT. It turns echo off with ATE0 and
 * selects text or PDU mode. Then, for each non-blank number, it issues AT+CMGS, waits for the >
 * prompt and sends the body ended by Ctrl-Z. command is the single request/reply step, encodePDU
 * builds the hex body for PDU mode, and the port is closed on every path.
 */
package cn.com.sellato.modem;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * 通过串口上的 GSM 模块发送短信：文本模式 (AT+CMGF=1) 或 PDU 模式 (AT+CMGF=0, UCS2 编码)。
 */
public class ModemAdapter {

	private static Logger logger = Logger.getLogger(ModemAdapter.class);
	private static final int TIMEOUT = 3000;
	/**
	 * SEND_TIMEOUT applies only to the wait after the message body.
	 */
	private static final int SEND_TIMEOUT = 30000;

	private String comPort;
	private int baud;
	private String[] numbers;
	private String text;
	private InputStream in;
	private OutputStream out;

	public ModemAdapter(String comPort, int baud, String[] numbers, String text) {
		this.comPort = comPort;
		this.baud = baud;
		this.numbers = numbers;
		this.text = text;
	}

	public boolean startSendForPDU() {
		return send(true);
	}

	public boolean startSendForAT() {
		return send(false);
	}

	/** 逐个号码发送，任何一步失败（无模块、超时、ERROR）返回 false */
	private boolean send(boolean pdu) {
		SerialPort port = null;
		try {
			// open waits up to 2000 ms if another owner holds the port; the string names this
			// owner.
			port = (SerialPort) CommPortIdentifier.getPortIdentifier(comPort).open("SNMPWebManager", 2000);
			port.setSerialPortParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			in = port.getInputStream();
			out = port.getOutputStream();
			// Short-circuit && stops at the first failing command, leaving ok false and skipping
			// every number.
			boolean ok = command("AT\r", "OK", TIMEOUT) && command("ATE0\r", "OK", TIMEOUT)
					&& command("AT+CMGF=" + (pdu ? 0 : 1) + "\r", "OK", TIMEOUT);
			int sent = 0;
			// The loop ends as soon as ok turns false, so a failed number prevents the later ones.
			for (int i = 0; ok && numbers != null && i < numbers.length; i++) {
				String number = numbers[i].trim();
				if (number.length() == 0) {
					continue;
				}
				String body = pdu ? encodePDU(number, text) : text;
				// In PDU mode AT+CMGS takes the TPDU length in octets: hex length / 2 minus the
				// one SMSC octet, so a 36-character PDU gives 17. In text mode it takes the quoted
				// number.
				String cmgs = pdu ? String.valueOf(body.length() / 2 - 1) : "\"" + number + "\"";
				ok = command("AT+CMGS=" + cmgs + "\r", ">", TIMEOUT)
						&& command(body + "\u001A", "OK", SEND_TIMEOUT);
				sent++;
			}
			// True only if every step succeeded and at least one number was non-blank.
			return ok && sent > 0;
		} catch (Exception | UnsatisfiedLinkError e) {
			logger.warn("SMS via " + comPort + " failed: " + e);
			return false;
		} finally {
			if (port != null) {
				port.close();
			}
		}
	}

	/** 发送命令并等待 expect（">" 提示或 OK 行）；收到 ERROR 行或超时返回 false */
	private boolean command(String cmd, String expect, int timeout) throws IOException, InterruptedException {
		// Stale bytes from earlier replies are discarded so they cannot satisfy this command's
		// expect.
		while (in.available() > 0) {
			in.read();
		}
		out.write(cmd.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		StringBuilder reply = new StringBuilder();
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			if (in.available() > 0) {
				byte[] b = new byte[in.available()];
				reply.append(new String(b, 0, in.read(b), StandardCharsets.ISO_8859_1));
				// The whole reply so far is re-split after each read, so a line split across reads
				// matches once complete; within each line ERROR is checked before expect.
				for (String line : reply.toString().split("[\r\n]+")) {
					if (line.contains("ERROR")) {
						logger.warn(cmd.trim() + " -> " + line);
						return false;
					}
					// The prompt is matched by prefix so characters after > still count; other
					// expects must equal a whole line.
					if (">".equals(expect) ? line.startsWith(">") : line.equals(expect)) {
						return true;
					}
				}
			} else {
				Thread.sleep(20);
			}
		}
		logger.warn(cmd.trim() + ": no reply from " + comPort);
		return false;
	}

	/** SMS-SUBMIT PDU（含 SMSC 字节 00），UCS2 编码 (DCS 08)，最多 70 个字符 */
	public static String encodePDU(String number, String text) {
		// "000100" is SMSC length 00, first octet 01 (SMS-SUBMIT) and message reference 00. The
		// address length counts digits, and the type is 91 for an international number with a
		// leading + and 81 otherwise.
		String digits = number.startsWith("+") ? number.substring(1) : number;
		StringBuilder pdu = new StringBuilder("000100");
		pdu.append(String.format("%02X", digits.length())).append(number.startsWith("+") ? "91" : "81");
		// Digits go as swapped semi-octets, padded with F when odd, e.g. "12345" becomes "12345F"
		// and then "214365F5".
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.append(padded.charAt(i + 1)).append(padded.charAt(i));
		}
		// After PID 00 and DCS 08, UCS2 takes 2 bytes per character, and a 140-byte user data
		// limit allows 70 characters; the length octet counts bytes.
		String ud = text.length() > 70 ? text.substring(0, 70) : text;
		pdu.append("0008").append(String.format("%02X", ud.length() * 2));
		for (char c : ud.toCharArray()) {
			// Each UTF-16 char becomes 4 hex digits, e.g. 'A' becomes 0041.
			pdu.append(String.format("%04X", (int) c));
		}
		return pdu.toString();
	}
}
