/*
 * Fragment base that registers itself on the default EventBus when BaseFragment first inflates its
 * view, and exposes that bus.
 */
package com.telvira.umthink.base;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseEventFragment extends BaseFragment implements IBaseFragment {
	private EventBus eventBus;

	@Override
	public void initEventBus() {
		eventBus = EventBus.getDefault();
		eventBus.register(this);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

}
