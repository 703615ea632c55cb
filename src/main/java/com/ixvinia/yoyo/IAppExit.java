/*
 * Lets a screen answer, with a boolean, whether exiting may go ahead.
 */
package com.ixvinia.yoyo;

/**
 * Implemented by the tab screens: whether the app may exit from this screen.
 */
public interface IAppExit {
	public boolean onExitApp();
}
