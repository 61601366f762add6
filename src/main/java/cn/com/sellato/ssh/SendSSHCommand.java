/*
 * Configures a card over SSH with JSch. open logs in with a password, exec runs one command on an
 * exec channel and returns its trimmed output, and run chains commands in one session, stopping at
 * the first reply that does not start with OK. The DHCP, static-IP and DNS setters end their
 * command list with save; the trap setters send a single command without save. run disconnects its
 * session in finally, and it logs failures and returns false instead of throwing.
 */
package cn.com.sellato.ssh;

import cn.com.sellato.bean.IpInfo;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * 新卡：用户 admin、卡的密码登录 SSH（端口 22），执行与 UDP 相同的文本命令，输出 "OK" 表示成功。
 */
public class SendSSHCommand {

	private static Logger logger = Logger.getLogger(SendSSHCommand.class);
	public static final int PORT = 22;
	public static final String USER = "admin";
	private static final int TIMEOUT = 5000;
	/**
	 * open creates this file under the user's home directory if it is missing.
	 */
	private static final File KNOWN_HOSTS = new File(System.getProperty("user.home"), ".ssh/known_hosts");

	public static Session open(String ip, String pwd) throws JSchException, IOException {
		JSch jsch = new JSch();
		// 卡的主机密钥：首次连接时记入 known_hosts，之后须与记下的相符
		KNOWN_HOSTS.getParentFile().mkdirs();
		// createNewFile leaves an existing file untouched. An empty file gives setKnownHosts
		// something to read and a place to record the first key.
		KNOWN_HOSTS.createNewFile();
		jsch.setKnownHosts(KNOWN_HOSTS.getPath());
		Session session = jsch.getSession(USER, ip, PORT);
		session.setPassword(pwd);
		// The setting is "yes" only when known_hosts already has a key for this ip. Otherwise "no"
		// lets the first login accept and record the key, and a later login with a different key
		// is refused.
		session.setConfig("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(ip, null).length > 0 ? "yes" : "no");
		session.setConfig("PreferredAuthentications", "password");
		session.connect(TIMEOUT);
		return session;
	}

	// 执行一条命令，返回它的输出
	public static String exec(Session session, String cmd) throws JSchException, IOException {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(cmd);
		// The stream is taken before connect, as JSch expects, so the output is read from the
		// start.
		InputStream in = channel.getInputStream();
		channel.connect(TIMEOUT);
		try {
			// readAllBytes blocks until the command's output ends. Trimming lets run's prefix
			// check ignore surrounding whitespace.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			channel.disconnect();
		}
	}

	// 在一次登录里依次执行，全部回复 OK 才算成功
	private static boolean run(String ip, String pwd, String... cmds) {
		Session session = null;
		try {
			session = open(ip, pwd);
			for (String cmd : cmds) {
				String re = exec(session, cmd);
				// Only the prefix is checked, and case is ignored, so a reply such as "ok saved"
				// counts as success.
				if (!re.toUpperCase().startsWith("OK")) {
					logger.info("ssh " + ip + " " + cmd + ": " + re);
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			logger.info("ssh " + ip + ": " + e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	// 用密码能登录即为新卡且密码正确
	public static boolean isNewSnmpVersion(String ip, String pwd) {
		// With no commands the loop is skipped, so the result is true exactly when open succeeds.
		return run(ip, pwd);
	}

	public static boolean setDHCP(String ip, String pwd) {
		return run(ip, pwd, "set dhcp 1", "save");
	}

	public static boolean setStaticIP(String ip, String pwd, IpInfo info) {
		// DHCP is switched off before the address, mask and gateway are set, and save is sent
		// last.
		return run(ip, pwd, "set dhcp 0", "set ip " + info.getIpAddress(), "set mask " + info.getMask(),
				"set gateway " + info.getGateway(), "save");
	}

	public static boolean setDNS(String ip, String pwd, String dns) {
		return run(ip, pwd, "set dns " + dns, "save");
	}

	/**
	 * The index is appended directly, so index 1 sends "set trapip1 <trapIp>". Unlike the other
	 * setters, the parameter order here is ip, trapIp, pwd.
	 */
	public static boolean setTrapIp(String ip, String trapIp, String pwd, int index) {
		return run(ip, pwd, "set trapip" + index + " " + trapIp);
	}

	public static boolean setTrapPort(String ip, String pwd, String port) {
		return run(ip, pwd, "set trapport " + port);
	}
}
