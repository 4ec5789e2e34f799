/*
 * Holds the single sync client for the selected feed service, along with the account state that
 * client depends on. getSyncClient builds the client lazily from the stored service name, access
 * token and user id, and reuses it until updateAccount clears it. logout wipes the local store and
 * the stored credentials and resets the sync markers.
 */
package com.soltato.reader.image;

import app.reader.ReaderApi;
import com.soltato.reader.AppSettings;
import com.fenrira.api.FenriraClient;
import com.sybera.ReaderClient;
import com.fenrira.ReaderService;

public class SessionManager {
	private static SessionManager instance;
	/**
	 * Guards only the lazy creation of the singleton.
	 */
	private static Object lock = new Object();
	/**
	 * Cached client; it is null before first use, after applyAccount, and whenever the service
	 * name is not one of the three known names.
	 */
	ReaderService syncClient;
		
	public static ReaderService getSyncClient() {
		SessionManager manager = getInstance();
		return manager.createSyncClient();
	}
	
	public static boolean hasCredentials() {
		return AppSettings.getFeedService()!=null && AppSettings.getAccessToken()!=null;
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
		// Each service gets its own client type and auth helper; an unknown or null service name
		// leaves the client null, and null is returned.
		if (syncClient==null) {
			String feedService = AppSettings.getFeedService();
			if ("Ridly".equals(feedService)) {
				syncClient = new ReaderApi(AppSettings.getAccessToken(), new RidlyLoginCallback(this));
				((ReaderApi)syncClient).setUserId(AppSettings.getUserId());
			} else if ("Fenrira".equals(feedService)) {
				syncClient = new FenriraClient(AppSettings.serverUrl("https://cloud.fenrira.com"), AppSettings.getAccessToken()); 
				FenriraTokenSource tsource = new FenriraTokenSource(this);
				((FenriraClient)syncClient).setTokenProvider(tsource);
				((FenriraClient)syncClient).setUserId(AppSettings.getUserId());
			} else if ("The Old Reader".equals(feedService)) {
				syncClient = new ReaderClient(AppSettings.getAccessToken(), new LoginCallback(this));
				((ReaderClient)syncClient).setUserId(AppSettings.getUserId());
			}
		} 
		return syncClient;
	}	
	
	public void applyAccount(String authToken) {
		AppSettings.setAccessToken(authToken);
		// Dropping the cached client makes the next getSyncClient rebuild it with the new token.
		syncClient = null;
		// The user id is fetched from the server only when none is stored; a failure is logged and
		// leaves the id unset.
		if (AppSettings.getUserId() == null) {
			try {
				AppSettings.setUserId(getSyncClient().getUserInfo().getUserId());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	public static void logout() {
		ReaderStore.clearAll();
		ReaderStore.deleteSubscriptionsFile();
		AppSettings.setFeedService(null);
		AppSettings.setAccessToken(null);
		AppSettings.setAccountName(null);	
		AppSettings.setRefreshToken(null);
		
		// Reset sync values to force a full sync
		AppSettings.setFirstSync(true);
		AppSettings.setLastServerSync(0L);
		AppSettings.setLastSync(0L);
	}

}
