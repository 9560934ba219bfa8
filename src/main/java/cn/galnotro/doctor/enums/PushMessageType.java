/*
 * Describes each push-notification kind by its numeric code, the event class to post for it, an
 * index (0, 1 or 2 in the constants) and its related activity classes. Lookups by int or numeric
 * string map unknown codes to NULL. Constants that pass null for the activity list keep the
 * default list, which holds only IndexActivity.
 */
package cn.galnotro.doctor.enums;

import cn.galnotro.doctor.activity.ContactsListNewActivity;
import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.UsercenterMessageActivity;
import cn.galnotro.doctor.event.ConsultListReceiverEvent;
import cn.galnotro.doctor.event.ContactsListNewsReceiverEvent;
import cn.galnotro.doctor.event.ContactsListReceiverEvent;
import cn.galnotro.doctor.event.EmptyEvent;
import cn.galnotro.doctor.event.MessageReceiverEvent;

public enum PushMessageType {
	SYSTEM(1, 0, EmptyEvent.class, null),
	CONSULT_LIST(10, 0, ConsultListReceiverEvent.class, null),
	CONSULT_STATUS(11, 0, EmptyEvent.class, null), CONTACTS_LIST(20, 1, ContactsListReceiverEvent.class, null), CONTACTS_LIST_NEWS(
			21, 1, ContactsListNewsReceiverEvent.class, new Class<?>[] { IndexActivity.class, ContactsListNewActivity.class }), MESSAGE_LIST(30, 2, MessageReceiverEvent.class,
			new Class<?>[] { IndexActivity.class, UsercenterMessageActivity.class }),
	/**
	 * 未知类型
	 */
	NULL(-1, 0, EmptyEvent.class, null);

	private int value = 0;

	private Class<?> cls = EmptyEvent.class;

	/**
	 * Replaced only when the constructor gets a non-null array, so SYSTEM, CONSULT_LIST,
	 * CONSULT_STATUS, CONTACTS_LIST and NULL each keep their own one-element default.
	 */
	private Class<?>[] activityCls = new Class[] { IndexActivity.class };

	private int mainIndex = 0;

	private PushMessageType(int value, int index, Class<?> cls, Class<?>[] viewCls) {
		this.value = value;
		this.cls = cls;
		this.mainIndex = index;
		if (null != viewCls) {
			this.activityCls = viewCls;
		}
	}

	public int getValue() {
		return value;
	}

	/**
	 * valueOf switches on fixed literals, so changing a code here does not change which constant
	 * valueOf returns for it.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	public static PushMessageType valueStrOf(String valueStr) {
		// Throws NumberFormatException on null or non-numeric text. For example, "21" yields
		// CONTACTS_LIST_NEWS.
		int v = Integer.valueOf(valueStr);
		return valueOf(v);
	}

	public static PushMessageType valueOf(int value) {
		PushMessageType re;
		switch (value) {
		case 1:
			re = SYSTEM;
			break;
		case 10:
			re = CONSULT_LIST;
			break;
		case 11:
			re = CONSULT_STATUS;
			break;
		case 20:
			re = CONTACTS_LIST;
			break;
		case 21:
			re = CONTACTS_LIST_NEWS;
			break;
		case 30:
			re = MESSAGE_LIST;
			break;
		// Any unlisted code, such as 12, yields NULL. NULL's own code, -1, also arrives here.
		default:
			re = NULL;
			break;
		}
		return re;
	}

	public int value() {
		return value;
	}

	public int getMainIndex() {
		return mainIndex;
	}

	public Class<?> getEventClass() {
		return cls;
	}

	/**
	 * Returns the field's array itself, so writes into it change the constant's list for every
	 * caller.
	 */
	public Class<?>[] getAvtivityClasss() {
		return activityCls;
	}

	public String valueStr() {
		return String.valueOf(value);
	}
}
