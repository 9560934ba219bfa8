/*
 * Immutable event that carries whether the network connection is now up.
 */
package cn.galnotro.doctor.event;

/**
 * 网络连接状态变化
 */
public class ConnectStatusEvent {

	private boolean connect;

	public ConnectStatusEvent(boolean connect) {
		this.connect = connect;
	}

	public boolean isConnect() {
		return connect;
	}

}
