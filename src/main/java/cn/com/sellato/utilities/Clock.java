/*
 * Daemon thread that, while its go flag is set, writes the current time into one shared Date about
 * once a second and shows it on a label as "yyyy-MM-dd HH:mm:ss".
 */
package cn.com.sellato.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

/**
 * 每秒在标签上显示当前时间。
 */
public class Clock extends Thread {

	private Date date;
	private JLabel label;
	/**
	 * go starts false, so setGo(true) must come before start() or run() ends at once; clearing it
	 * stops the loop after the current sleep.
	 */
	private volatile boolean go;

	public Clock(Date date, JLabel label) {
		this.date = date;
		this.label = label;
		setDaemon(true);
	}

	public void setGo(boolean go) {
		this.go = go;
	}

	public void run() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (go) {
			date.setTime(System.currentTimeMillis());
			label.setText(format.format(date));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the thread without checking go.
				return;
			}
		}
	}
}
