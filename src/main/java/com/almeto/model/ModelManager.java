/*
 * Holds one process-wide set of network clients for users, models, dynamic shares, notices and
 * uploads, in a singleton created eagerly when the class loads. Callers must run initialize before
 * any getter, since each getter returns null until then. A second initialize call replaces every
 * client with a fresh one.
 */
package com.almeto.model;

import com.almeto.model.net.DefaultDynamicShare;
import com.almeto.model.net.DefaultModel;
import com.almeto.model.net.DefaultNotice;
import com.almeto.model.net.DefaultUploadClient;
import com.almeto.model.net.DefaultUser;

public class ModelManager {
	
	private DefaultUser defaultUser;
	
	private DefaultModel defaultModel;
	
	private DefaultDynamicShare defaultDynamicShare;
	
	private DefaultNotice defaultNotice;
	
	private DefaultUploadClient defaultUploadClient;
	
	private static ModelManager instance = new ModelManager();
	
	private ModelManager() {}
	
	public static ModelManager getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized so two callers cannot interleave their five assignments.
	 */
	public synchronized void initialize() {
		defaultUser = new DefaultUser();
		defaultModel = new DefaultModel();
		defaultDynamicShare = new DefaultDynamicShare();
		defaultNotice = new DefaultNotice();
		defaultUploadClient = new DefaultUploadClient();
	}

	public DefaultUser getDefaultUser() {
		return defaultUser;
	}

	public DefaultModel getDefaultModel() {
		return defaultModel;
	}

	public DefaultDynamicShare getDefaultDynamicShare() {
		return defaultDynamicShare;
	}

	public DefaultNotice getDefaultNotice() {
		return defaultNotice;
	}

	public DefaultUploadClient getDefaultUploadClient() {
		return defaultUploadClient;
	}
	
}
