/*
 * Callback that hands a selected Area to its listener.
 */
package com.gardanor.homelight.listener;

import com.gardanor.homelight.model.Area;

public interface OnAreaListener {

	public abstract void OnAreaSelected(Area area);
}
