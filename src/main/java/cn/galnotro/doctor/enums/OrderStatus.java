/*
 * Order status codes with a display remark for each. valueOf(int) is a separate overload of the
 * enum's built-in valueOf(String) and turns a code into a constant by a switch; value() and
 * remark() read the stored pair back.
 */
package cn.galnotro.doctor.enums;

/**
 * 订单状态。未列出的状态码转换为 CANCEL，所以 valueOf(int) 不会返回 null。
 */
public enum OrderStatus {
	/**
	 * 已支付，待接诊
	 */
	PAY_END(2, "待接诊"),
	/**
	 * 咨询中
	 */
	ORDER_ING(3, "咨询中"),
	/**
	 * 申诉中
	 */
	COMPLAIN_ING(4, "申诉中"),
	/**
	 * 申诉完成
	 */
	COMPLAIN_END(5, "申诉完成"),
	/**
	 * 申诉驳回
	 */
	COMPLAIN_REJECT(6, "申诉驳回"),
	/**
	 * 待评价
	 */
	EVAL_NON(7, "待评价"),
	/**
	 * 已评价
	 */
	EVAL_END(8, "已评价"),
	/**
	 * 已过期
	 */
	EXPIRE(9, "已过期"),
	/**
	 * 已取消
	 */
	CANCEL(10, "已取消");

	/**
	 * These starting values are always overwritten by the constructor.
	 */
	private int value = 0;

	private String remark = "";

	private OrderStatus(int value, String remark) {
		this.value = value;
		this.remark = remark;
	}

	/**
	 * 转换成枚举值
	 */
	public static OrderStatus valueOf(int value) {
		// For example, 3 gives ORDER_ING. Both 10 and any unlisted code such as 1 fall to the
		// default and give CANCEL, so the result is never null.
		OrderStatus re;
		switch (value) {
		case 2:
			re = PAY_END;
			break;
		case 3:
			re = ORDER_ING;
			break;
		case 4:
			re = COMPLAIN_ING;
			break;
		case 5:
			re = COMPLAIN_END;
			break;
		case 6:
			re = COMPLAIN_REJECT;
			break;
		case 7:
			re = EVAL_NON;
			break;
		case 8:
			re = EVAL_END;
			break;
		case 9:
			re = EXPIRE;
			break;
		default:
			re = CANCEL;
			break;
		}
		return re;
	}

	/**
	 * Returns the code the constant was built with, for example 2 for PAY_END.
	 */
	public int value() {
		return value;
	}

	/**
	 * 状态说明
	 */
	public String remark() {
		return remark;
	}
}
