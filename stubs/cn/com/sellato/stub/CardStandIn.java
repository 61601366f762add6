/*
 * Stand-in for the UPS SNMP network cards (devices that can't be had here). One program plays
 * several cards on loopback, each with its own IP, MAC, password, version and settings:
 *   127.0.0.11  old card  00:05:1E:00:A5:11  password 12345678  version 0205  (starts idle)
 *   127.0.0.12  old card  00:05:1E:00:A5:12  password admin     version 0301  (starts running)
 *   127.0.0.13  new card  00:05:1E:00:A5:13  password ssh2024   version 0410  (UDP reads + SSH on 22)
 *   127.0.1.50  multicast-only card 00:05:1E:00:A5:0F  password mcast888  version 0207
 * - UDP on port 5050 of each card IP: "get x" -> value; "set login pwd" -> OK/ERROR (authorises this
 *   address+port); other sets -> OK/ERROR, or DENY without a login; "save" applies the network settings
 *   (a new IP moves the card: its sockets are bound again); "go" wakes it; "reset" makes it silent 5 s,
 *   then it answers again, idle. An idle card answers only get mac/status/version/newsnmp.
 *   Firmware: "set upgrade begin <file>", "set upgrade data <base64>", "set upgrade end": the version
 *   becomes the 4 characters before the file's extension.
 * - The new card takes the same commands as SSH exec (user admin, the card password); an SSH password
 *   login also authorises UDP sets from that host (the program checks new cards' passwords by SSH).
 *   Its host key is kept in ~/.ssh/card_standin_host_key.
 * - Multicast frames on 127.0.0.1:5060 (every card answers): 8 magic bytes, command, MAC, data.
 *   0x21 search (MAC FF..FF) -> header with the card's MAC, dhcp, ip, mask, gateway, dns, name 0 company;
 *   0x25 login (data: password) and 0x26 set (dhcp, ip, mask, gateway, dns) -> first 15 bytes + OK/NO;
 *   a set needs a multicast login from the sender's host first.
 * - A web page on port 80 of each card IP. Each command taken and its answer is printed.
 * Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=cn.com.sellato.stub.CardStandIn
 * Tests: CardStandIn s = CardStandIn.start(); ... s.stop();
 */
package cn.com.sellato.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class CardStandIn {

	public static final int UDP_PORT = 5050, SSH_PORT = 22, WEB_PORT = 80, MULTICAST_PORT = 5060;
	public static final String MULTICAST_IP = "127.0.0.1";
	public static final long RESET_MS = 5000;
	static final byte[] MAGIC = { 0x56, 0x3E, 0x56, 0x0F, 0x58, (byte) 0x93, 0x57, (byte) 0x99 };
	static final List<String> READS = Arrays.asList("mac", "status", "version", "newsnmp", "dhcp", "ip", "mask",
			"gateway", "dns", "trapip1", "trapip2", "trapport", "snmpv3", "systemtime");
	static final List<String> IDLE_READS = Arrays.asList("mac", "status", "version", "newsnmp");
	// the new card keeps its SSH host key across runs, as a real card does
	static final SimpleGeneratorHostKeyProvider HOST_KEY = new SimpleGeneratorHostKeyProvider(
			Paths.get(System.getProperty("user.home"), ".ssh", "card_standin_host_key"));

	public final List<Card> cards = new ArrayList<Card>();
	private DatagramSocket multicast;
	private volatile boolean stopped;

	public static CardStandIn start() throws IOException {
		Files.createDirectories(HOST_KEY.getPath().getParent());
		CardStandIn s = new CardStandIn();
		s.cards.add(s.new Card("127.0.0.11", "00:05:1E:00:A5:11", "12345678", "0205", "0", false, true, "UPS-Lab-A"));
		s.cards.add(s.new Card("127.0.0.12", "00:05:1E:00:A5:12", "admin", "0301", "1", false, true, "UPS-Lab-B"));
		s.cards.add(s.new Card("127.0.0.13", "00:05:1E:00:A5:13", "ssh2024", "0410", "0", true, true, "UPS-New-C"));
		s.cards.add(s.new Card("127.0.1.50", "00:05:1E:00:A5:0F", "mcast888", "0207", "1", false, false, "UPS-Far-D"));
		String at = MULTICAST_IP + ":" + MULTICAST_PORT;
		try {
			for (Card c : s.cards) {
				at = c.v.get("ip");
				c.bind(at);
			}
			at = MULTICAST_IP + ":" + MULTICAST_PORT;
			s.multicast = new DatagramSocket(new InetSocketAddress(MULTICAST_IP, MULTICAST_PORT));
		} catch (IOException e) {
			log("cannot start, " + at + ": " + e);
			s.stop();
			throw e;
		}
		daemon(s::serveMulticast);
		return s;
	}

	public void stop() {
		stopped = true;
		if (multicast != null) {
			multicast.close();
		}
		for (Card c : cards) {
			c.close();
		}
	}

	/** The card with this MAC or current IP. */
	public Card card(String key) {
		for (Card c : cards) {
			if (key.equalsIgnoreCase(c.v.get("mac")) || key.equals(c.v.get("ip"))) {
				return c;
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		CardStandIn s = start();
		for (Card c : s.cards) {
			log("card " + c.v.get("name") + " " + c.v.get("ip") + " " + c.v.get("mac") + " password " + c.v.get("password")
					+ " version " + c.v.get("version") + (c.newCard ? " new (SSH)" : "") + (c.unicast ? "" : " multicast only"));
		}
		log("multicast frames on " + MULTICAST_IP + ":" + MULTICAST_PORT + "; Ctrl-C stops");
		new CountDownLatch(1).await();
	}

	static void log(String s) {
		System.out.println("[cards] " + s);
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static boolean isIp(String s) {
		return s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
	}

	private void serveMulticast() {
		while (!multicast.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
				multicast.receive(p);
				byte[] f = Arrays.copyOf(p.getData(), p.getLength());
				if (f.length < 15 || !Arrays.equals(f, 0, 8, MAGIC, 0, 8)) {
					log("multicast <- " + f.length + " bytes, not a card frame");
					continue;
				}
				for (Card c : cards) {
					byte[] re = c.frame(f, p.getAddress().getHostAddress());
					if (re != null) {
						multicast.send(new DatagramPacket(re, re.length, p.getSocketAddress()));
					}
				}
			} catch (IOException e) {
			}
		}
	}

	public class Card {
		/** The card's settings and state (mac, ip, mask, gateway, dns, trapip1, systemtime, version, status...). */
		public final Map<String, String> v = new ConcurrentHashMap<String, String>();
		private final Map<String, String> initial;
		private final Map<String, String> pending = new HashMap<String, String>();
		private final Set<String> logins = ConcurrentHashMap.newKeySet();
		final boolean newCard, unicast;
		private volatile long silentUntil;
		private DatagramSocket udp;
		private HttpServer web;
		private SshServer ssh;
		private ByteArrayOutputStream upload;
		private String uploadName;

		Card(String ip, String mac, String pwd, String version, String status, boolean newCard, boolean unicast, String name) {
			this.newCard = newCard;
			this.unicast = unicast;
			String net = ip.substring(0, ip.lastIndexOf('.'));
			String[][] kv = { { "ip", ip }, { "mac", mac }, { "password", pwd }, { "version", version }, { "status", status },
					{ "newsnmp", newCard ? "1" : "0" }, { "dhcp", "0" }, { "mask", "255.255.255.0" }, { "gateway", net + ".1" },
					{ "dns", "127.0.0.53" }, { "trapip1", "127.0.0.1" }, { "trapip2", "" }, { "trapport", "162" },
					{ "snmpv3", "0" }, { "systemtime", "" }, { "name", name }, { "company", "SELLATO" } };
			for (String[] e : kv) {
				v.put(e[0], e[1]);
			}
			initial = new HashMap<String, String>(v);
		}

		/** Binds the card's sockets (UDP, web, SSH) on ip, closing the old ones. */
		synchronized void bind(String ip) throws IOException {
			close();
			if (stopped) {
				return;
			}
			v.put("ip", ip);
			if (unicast) {
				final DatagramSocket s = new DatagramSocket(new InetSocketAddress(ip, UDP_PORT));
				udp = s;
				daemon(() -> serveUdp(s));
			}
			web = HttpServer.create(new InetSocketAddress(ip, WEB_PORT), 0);
			web.createContext("/", this::page);
			web.start();
			if (newCard) {
				ssh = SshServer.setUpDefaultServer();
				ssh.setHost(ip);
				ssh.setPort(SSH_PORT);
				ssh.setKeyPairProvider(HOST_KEY);
				ssh.setPasswordAuthenticator((user, pwd, session) -> {
					boolean ok = "admin".equals(user) && v.get("password").equals(pwd) && System.currentTimeMillis() >= silentUntil;
					String host = ((InetSocketAddress) session.getClientAddress()).getAddress().getHostAddress();
					log(v.get("ip") + " <- SSH login " + user + " from " + host + " -> " + (ok ? "OK" : "refused"));
					if (ok) {
						logins.add("ssh/" + host);
					}
					return ok;
				});
				ssh.setCommandFactory((channel, cmd) -> new Exec(cmd));
				ssh.start();
			}
			log(v.get("name") + " listening on " + ip + (unicast ? " udp " + UDP_PORT : "") + " web " + WEB_PORT
					+ (newCard ? " ssh " + SSH_PORT : ""));
		}

		synchronized void close() {
			if (udp != null) {
				udp.close();
			}
			if (web != null) {
				web.stop(0);
			}
			if (ssh != null) {
				try {
					ssh.stop(true);
				} catch (IOException e) {
				}
			}
		}

		private void moveLater(final String ip) {
			daemon(() -> {
				try {
					Thread.sleep(200);
					bind(ip);
				} catch (Exception e) {
					log(v.get("name") + " cannot move to " + ip + ": " + e);
				}
			});
		}

		private void serveUdp(DatagramSocket s) {
			byte[] buffer = new byte[65536];
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buffer, buffer.length);
					s.receive(p);
					String host = p.getAddress().getHostAddress();
					String re = handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim(),
							host + ":" + p.getPort(), host, false);
					if (re != null) {
						byte[] d = re.getBytes(StandardCharsets.UTF_8);
						s.send(new DatagramPacket(d, d.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
				}
			}
		}

		synchronized String handle(String cmd, String endpoint, String host, boolean viaSsh) {
			boolean silent = System.currentTimeMillis() < silentUntil;
			String re = silent ? null : answer(cmd, endpoint, host, viaSsh);
			String shown = cmd.startsWith("set upgrade data ") ? "set upgrade data (" + (cmd.length() - 17) + " chars)" : cmd;
			log(v.get("ip") + (viaSsh ? " <- ssh " : " <- ") + shown + " -> "
					+ (re != null ? re : silent ? "(silent: resetting)" : "(no reply)"));
			return re;
		}

		private String answer(String cmd, String endpoint, String host, boolean viaSsh) {
			String[] p = cmd.split(" ", 3);
			String name = p.length > 1 ? p[1] : "", value = p.length > 2 ? p[2].trim() : "";
			boolean authorised = viaSsh || logins.contains(endpoint) || logins.contains("ssh/" + host);
			switch (p[0]) {
			case "get":
				if ("0".equals(v.get("status")) && !IDLE_READS.contains(name)) {
					return null;
				}
				return READS.contains(name) ? v.get(name) : "ERROR";
			case "go":
				v.put("status", "1");
				return null;
			case "reset":
				silentUntil = System.currentTimeMillis() + RESET_MS;
				v.put("status", "0");
				logins.clear();
				pending.clear();
				upload = null;
				return null;
			case "save":
				if (!authorised) {
					return "DENY";
				}
				String ip = pending.remove("ip");
				v.putAll(pending);
				pending.clear();
				if (ip != null && !ip.equals(v.get("ip"))) {
					moveLater(ip);
				}
				return "OK";
			case "set":
				if ("login".equals(name)) {
					if (value.equals(v.get("password"))) {
						logins.add(endpoint);
						return "OK";
					}
					return "ERROR";
				}
				return authorised ? set(name, value) : "DENY";
			}
			return "ERROR";
		}

		private String set(String name, String value) {
			switch (name) {
			case "dhcp":
				return pend(name, value, value.matches("[01]"));
			case "ip":
				return pend(name, value, isIp(value) && value.startsWith("127."));
			case "mask":
			case "gateway":
			case "dns":
				return pend(name, value, isIp(value));
			case "trapip1":
			case "trapip2":
				return put(name, value, value.isEmpty() || isIp(value));
			case "trapport":
				return put(name, value, value.matches("\\d{1,5}") && Integer.parseInt(value) <= 65535);
			case "snmpv3":
				return put(name, value, value.matches("[01]"));
			case "systemtime":
				return put(name, value, !value.isEmpty());
			case "mac":
				return put(name, value.toUpperCase(), value.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
			case "password":
				return put(name, value, value.matches("[A-Za-z0-9]{1,15}"));
			case "default":
				for (String k : new String[] { "password", "trapip1", "trapip2", "trapport", "snmpv3", "dns" }) {
					v.put(k, initial.get(k));
				}
				return "OK";
			case "upgrade":
				return upgrade(value);
			}
			return "ERROR";
		}

		private String pend(String name, String value, boolean valid) {
			if (valid) {
				pending.put(name, value);
			}
			return valid ? "OK" : "ERROR";
		}

		private String put(String name, String value, boolean valid) {
			if (valid) {
				v.put(name, value);
			}
			return valid ? "OK" : "ERROR";
		}

		private String upgrade(String value) {
			String[] u = value.split(" ", 2);
			if ("begin".equals(u[0]) && u.length > 1 && u[1].matches(".*[^.]{4}\\.[^.]+")) {
				uploadName = u[1];
				upload = new ByteArrayOutputStream();
				return "OK";
			} else if ("data".equals(u[0]) && upload != null && u.length > 1) {
				try {
					upload.writeBytes(Base64.getDecoder().decode(u[1]));
					return "OK";
				} catch (IllegalArgumentException e) {
					return "ERROR";
				}
			} else if ("end".equals(u[0]) && upload != null && upload.size() > 0) {
				String base = uploadName.substring(0, uploadName.lastIndexOf('.'));
				v.put("version", base.substring(base.length() - 4));
				log(v.get("ip") + " firmware " + uploadName + " " + upload.size() + " bytes taken, version now " + v.get("version"));
				upload = null;
				return "OK";
			}
			return "ERROR";
		}

		/** A multicast frame: the reply, or null when it is not for this card. */
		synchronized byte[] frame(byte[] f, String host) {
			byte[] mac = new byte[6];
			String[] hex = v.get("mac").split(":");
			for (int i = 0; i < 6; i++) {
				mac[i] = (byte) Integer.parseInt(hex[i], 16);
			}
			boolean all = Arrays.equals(f, 9, 15, new byte[] { -1, -1, -1, -1, -1, -1 }, 0, 6);
			if (System.currentTimeMillis() < silentUntil || (!all && !Arrays.equals(f, 9, 15, mac, 0, 6))) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String what;
			boolean ok = false;
			if (f[8] == 0x21) {
				out.write(f, 0, 9);
				out.writeBytes(mac);
				out.write(Integer.parseInt(v.get("dhcp")));
				for (String k : new String[] { "ip", "mask", "gateway", "dns" }) {
					for (String b : v.get(k).split("\\.")) {
						out.write(Integer.parseInt(b));
					}
				}
				out.writeBytes((v.get("name") + "\0" + v.get("company")).getBytes(StandardCharsets.UTF_8));
				log(v.get("ip") + " <- multicast search from " + host + " -> " + v.get("mac") + " " + v.get("ip"));
				return out.toByteArray();
			} else if (f[8] == 0x25 && !all) {
				ok = v.get("password").equals(new String(f, 15, f.length - 15, StandardCharsets.UTF_8));
				if (ok) {
					logins.add("mc/" + host);
				}
				what = "login from " + host;
			} else if (f[8] == 0x26 && !all && f.length >= 32) {
				String[] ips = new String[4];
				for (int i = 0; i < 4; i++) {
					ips[i] = (f[16 + 4 * i] & 0xff) + "." + (f[17 + 4 * i] & 0xff) + "." + (f[18 + 4 * i] & 0xff) + "."
							+ (f[19 + 4 * i] & 0xff);
				}
				what = "set dhcp " + f[15] + " ip " + ips[0] + " mask " + ips[1] + " gateway " + ips[2] + " dns " + ips[3];
				if (!logins.contains("mc/" + host)) {
					what += " (no login from " + host + ")";
				} else if (!ips[0].startsWith("127.") || (f[15] != 0 && f[15] != 1)) {
					what += " (only dhcp 0/1 and loopback IPs here)";
				} else {
					ok = true;
					v.put("dhcp", String.valueOf(f[15]));
					v.put("mask", ips[1]);
					v.put("gateway", ips[2]);
					v.put("dns", ips[3]);
					if (!ips[0].equals(v.get("ip"))) {
						moveLater(ips[0]);
					}
				}
			} else {
				return null;
			}
			out.write(f, 0, 15);
			out.writeBytes((ok ? "OK" : "NO").getBytes(StandardCharsets.UTF_8));
			log(v.get("ip") + " <- multicast " + what + " -> " + (ok ? "OK" : "NO"));
			return out.toByteArray();
		}

		private void page(HttpExchange x) throws IOException {
			StringBuilder html = new StringBuilder("<html><head><title>" + v.get("name") + "</title></head><body><h1>UPS SNMP card "
					+ v.get("name") + "</h1><table border=1>");
			for (String k : new String[] { "ip", "mac", "version", "mask", "gateway", "dns", "trapip1", "trapip2", "systemtime" }) {
				html.append("<tr><td>").append(k).append("</td><td>").append(v.get(k)).append("</td></tr>");
			}
			byte[] b = html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, b.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(b);
			}
			log(v.get("ip") + " <- HTTP GET " + x.getRequestURI() + " -> 200");
		}

		/** One SSH exec: the same text command as over UDP; the reply is its output. */
		class Exec implements Command {
			private final String cmd;
			private OutputStream out;
			private ExitCallback exit;

			Exec(String cmd) {
				this.cmd = cmd;
			}

			public void setInputStream(java.io.InputStream in) {
			}

			public void setOutputStream(OutputStream out) {
				this.out = out;
			}

			public void setErrorStream(OutputStream err) {
			}

			public void setExitCallback(ExitCallback exit) {
				this.exit = exit;
			}

			public void start(ChannelSession channel, Environment env) throws IOException {
				String re = handle(cmd.trim(), "", "", true);
				out.write(((re == null ? "" : re) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				exit.onExit(0);
			}

			public void destroy(ChannelSession channel) {
			}
		}
	}
}
