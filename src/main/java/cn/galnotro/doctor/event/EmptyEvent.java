package cn.galnotro.doctor.event;

/**
 * SYSTEM, CONSULT_STATUS and NULL push types use this as their event class.
 */
public class EmptyEvent {
	/*
	 * 空事件 表示没有事件需要的广播的时候使用
	 */
}
