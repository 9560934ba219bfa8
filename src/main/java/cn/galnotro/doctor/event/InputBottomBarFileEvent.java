/*
 * Bottom-bar event subtype passing action and tag unchanged to its parent.
 */
package cn.galnotro.doctor.event;

public class InputBottomBarFileEvent extends InputBottomBarEvent {

	public InputBottomBarFileEvent(int action, Object tag) {
		super(action, tag);
	}

}
