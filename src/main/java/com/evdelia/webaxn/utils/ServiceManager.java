package com.evdelia.webaxn.utils;

import android.content.Context;

import unnamed.LabeledFlag;

public class ServiceManager {
	
	private static ServiceManager instance = null;
	private ScreenMetrics service = null;
	private static int initialized = 0;
	
	private ServiceManager(Context context){
		if(null == service){
			service = new ScreenMetrics(context);
		} else {
			service.refresh();
		}
		initialized = 1;
	}
	
	/**
	 * Created once on the first call; the context passed on later calls is not used.
	 */
	public static ServiceManager getInstance(Context context){
		if(null == instance){
			instance = new ServiceManager(context);
		}
		
		return instance;
	}
	
	public ScreenMetrics getService(){
		return service;
	}

	/**
	 * The display capability sent with each request: whether the screen is a large one.
	 */
	public LabeledFlag getConfig(){
		return new LabeledFlag("largescreen", service.isLargeScreen());
	}
	
	/**
	 * Re-reads the display metrics of the client held by the shared instance.
	 */
	public void reset(){
		instance.getService().refresh();
	}
	
}
