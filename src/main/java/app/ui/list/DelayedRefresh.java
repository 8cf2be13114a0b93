/*
 * Runnable that sleeps 300 milliseconds, then refreshes the engine display; any exception is
 * printed, not rethrown.
 */
package app.ui.list;

import app.monitor.GameEngine;

class DelayedRefresh implements Runnable{
    final MenuScreen mWindow;

	DelayedRefresh(MenuScreen owner){
		mWindow = owner;
	}

	public void run(){
		try{
			Thread.sleep(300);
			GameEngine.display.refresh();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
