/*
 * Background thread that waits for the card at the model's local IP to answer after a restart. It
 * polls "get status" after a 1-second sleep, and a missed reply adds the 1-second timeout, for up
 * to 30 tries. On the first reply it rebuilds the table from unicast results and appends cards
 * found only by multicast. Without a reply it leaves the table unchanged.
 */
package cn.com.sellato.ip;

import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.udp.SearchAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 重启后等待卡重新回答（每 2 秒左右问一次 status，最多约 60 秒），然后放回表格。
 * addTableip 只按单播地址重建表格，所以再把组播找到的卡加回去。
 */
public class SearchAfterReset extends Thread {

	private static final int TRIES = 30;

	private SnmpModel _model;
	private String _ip;

	public SearchAfterReset(SnmpModel model) {
		_model = model;
		_ip = model.getLocalIP();
	}

	public void run() {
		SearchAction action = new SearchAction(_ip);
		try {
			for (int i = 0; i < TRIES; i++) {
				try {
					Thread.sleep(1000);
					// A timeout raises IOException, meaning no answer yet, so the loop tries
					// again.
					action.executeCommand("get status");
				} catch (IOException e) {
					continue;
				}
				_model.addTableip(_ip);
				List<SNMPInfo> table = new ArrayList<SNMPInfo>(_model._snmp);
				table.addAll(SearchIP.searchMulticast(_model.tableList));
				_model.setTableData(table);
				return;
			}
		} catch (InterruptedException e) {
		} finally {
			action.close();
		}
	}
}
