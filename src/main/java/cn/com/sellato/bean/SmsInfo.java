/*
 * Holds the values of one SMS job: string properties comPort, bit, mobileNums and msgLen, plus a
 * usePDU flag. The class has only getters and setters.
 */
package cn.com.sellato.bean;

public class SmsInfo {

	/**
	 * The strings start empty rather than null, so each getter returns "" until its setter is
	 * called; usePDU starts false.
	 */
	private String comPort = "";
	private String bit = "";
	private String mobileNums = "";
	private String msgLen = "";
	private boolean usePDU;

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}

	public String getMobileNums() {
		return mobileNums;
	}

	public void setMobileNums(String mobileNums) {
		this.mobileNums = mobileNums;
	}

	public String getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(String msgLen) {
		this.msgLen = msgLen;
	}

	public boolean isUsePDU() {
		return usePDU;
	}

	public void setUsePDU(boolean usePDU) {
		this.usePDU = usePDU;
	}
}
