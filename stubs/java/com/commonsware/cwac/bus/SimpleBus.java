package com.commonsware.cwac.bus;

/**
 * Stand-in for CommonsWare's cwac-bus SimpleBus, which no package registry serves. The app only
 * creates one (Application) and hands it to WebImageCache; no member of it is called, so this
 * stand-in has only the no-argument constructor.
 */
public class SimpleBus {

	public SimpleBus() {
	}
}
