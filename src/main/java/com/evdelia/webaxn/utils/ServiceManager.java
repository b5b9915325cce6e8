package com.evdelia.webaxn.utils;

import android.content.Context;

public class ServiceManager {
	
	private static ServiceManager instance = null;
	private ServiceClient service = null;
	private static int initialized = 0;
	
	private ServiceManager(Context context){
		if(null == service){
			service = new ServiceClient(context);
		} else {
			service.reset();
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
	
	public ServiceClient getService(){
		return service;
	}
	
	/**
	 * Resets the client held by the shared instance.
	 */
	public void reset(){
		instance.getService().reset();
	}
	
}
