package com.soltato.reader.image;

import app.reader.ReaderApi;
import com.soltato.reader.AppPreferences;
import com.fenrira.api.FenriraClient;
import com.sybera.ReaderClient;
import com.fenrira.ReaderService;

public class SessionManager {
	private static SessionManager instance;
	private static Object lock = new Object();
	ReaderService syncClient;
		
	public static ReaderService getSyncClient() {
		SessionManager manager = getInstance();
		return manager.createSyncClient();
	}
	
	public static boolean hasCredentials() {
		return AppPreferences.getFeedService()!=null && AppPreferences.getAccessToken()!=null;
	}
	
	public static void updateAccount(String authToken) {
		SessionManager manager = getInstance();
		manager.applyAccount(authToken);
	}
	
	private static SessionManager getInstance() {
		synchronized (lock) {
			if (instance==null) instance = new SessionManager();
			return instance;
		}
	}
	private ReaderService createSyncClient() {
		if (syncClient==null) {
			String feedService = AppPreferences.getFeedService();
			if ("Ridly".equals(feedService)) {
				syncClient = new ReaderApi(AppPreferences.getAccessToken(), new RidlyLoginCallback(this));
				((ReaderApi)syncClient).setUserId(AppPreferences.getUserId());
			} else if ("Fenrira".equals(feedService)) {
				syncClient = new FenriraClient("https://cloud.fenrira.com", AppPreferences.getAccessToken()); 
				FenriraTokenSource tsource = new FenriraTokenSource(this);
				((FenriraClient)syncClient).setTokenProvider(tsource);
				((FenriraClient)syncClient).setUserId(AppPreferences.getUserId());
			} else if ("The Old Reader".equals(feedService)) {
				syncClient = new ReaderClient(AppPreferences.getAccessToken(), new LoginCallback(this));
				((ReaderClient)syncClient).setUserId(AppPreferences.getUserId());
			}
		} 
		return syncClient;
	}	
	
	public void applyAccount(String authToken) {
		AppPreferences.setAccessToken(authToken);
		syncClient = null;
		if (AppPreferences.getUserId() == null) {
			try {
				AppPreferences.setUserId(getSyncClient().getUserInfo().getUserId());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	public static void logout() {
		ReaderStore.clearAll();
		ReaderStore.deleteSubscriptionsFile();
		AppPreferences.setFeedService(null);
		AppPreferences.setAccessToken(null);
		AppPreferences.setAccountName(null);	
		AppPreferences.setRefreshToken(null);
		
		// Reset sync values to force a full sync
		AppPreferences.setFirstSync(true);
		AppPreferences.setLastServerSync(0L);
		AppPreferences.setLastSync(0L);
	}

}
