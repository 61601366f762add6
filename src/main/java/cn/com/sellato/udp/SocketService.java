package cn.com.sellato.udp;

/**
 * 主窗口启动的后台服务线程。第一次提交的文件只创建并启动它，没有说明它提供什么服务，
 * 所以这里只是一个空的线程，不虚构任何服务。
 */
public class SocketService extends Thread {
}
