package cn.com.sellato.udp;

/**
 * 主窗口启动的后台服务线程。
 */
public class SocketService extends Thread {
}
