/*
 * Generic wrapper for a server reply, holding a success flag, a message and typed data. msg starts
 * as "", while data starts as null.
 */
package cn.galnotro.doctor.bean;

/**
 * 服务器返回结果：{"success": ..., "msg": ..., "data": ...}
 */
public class ResponseResult<T> {

	private boolean success;
	// 提示信息，没有时为 ""
	private String msg = "";
	private T data;

	public ResponseResult() {
	}

	/**
	 * This constructor stores msg as given, so unlike the no-argument one it can leave msg null.
	 */
	public ResponseResult(boolean success, String msg, T data) {
		this.success = success;
		this.msg = msg;
		this.data = data;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
