package com.belnovel.mobile.shealth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.util.Logger;
import com.belnovel.util.SerializableCasts;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Used to collect data from Samsung Health.
 */
public class SHealthService extends Service {
	static final Logger logger = new Logger(true);

	PermissionGate permissionGate;

	com.d.a.a.a.i permissionManager;

	/**
	 * Observers keyed by data type. A type appears at most once, because subscribe skips types
	 * already present, and each entry is what gets handed back to c_2.a to detach it.
	 */
	final Map<String, com.d.a.a.a.c_2> observers = new HashMap<String, com.d.a.a.a.c_2>();
	/**
	 * There is one worker thread, so tasks submitted here by PermissionGate and ChangeObserver run
	 * one at a time in submission order.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Intents wait here until the listener reports a connection. drainIntentQueue empties the
	 * queue under the lock on this object.
	 */
	final Queue<Intent> intentQueue = new ConcurrentLinkedQueue<Intent>();

	com.d.a.a.a.f client;
	/**
	 * Only the listener callbacks change connected. destroyed is set once, in onDestroy, and stops
	 * the listener from calling client.e() again.
	 */
	boolean connected = false, destroyed = false;

	final com.d.a.a.a.f.a_2 connectionListener = new com.d.a.a.a.f.a_2() {
		@Override
		public void b() {
			// After a disconnect, client.e() is called again unless the service has already been
			// destroyed.
			logger.info("disconnected");
			connected = false;
			if (destroyed) {
				return;
			}

			client.e();
		}

		@Override
		public void a(com.d.a.a.a.a_2 errorCode) {
			// Only resolvable errors may start an activity. A resolvable code not listed below
			// still broadcasts RESOLVING_CONNECTION_FAILED without starting anything.
			if (errorCode.b()) {
				logger.info("connection failed but can be resolved");
				Intent intent = null;
				switch (errorCode.a()) {
					case 6: {
						intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + com.d.a.a.a.f.a()));
						break;
					}
					case 2:

					case 4: {
						intent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(
								isSamsungAppsEnabled()
								? "samsungapps://ProductDetail/com.sec.android.app.shealth"
								: "market://details?id=com.sec.android.app.shealth"
						)
						);
						break;
					}
					case 9: {
						intent = new Intent(Intent.ACTION_MAIN);
						intent.setPackage(com.d.a.a.a.f.a());
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						break;
					}
				}

				if (intent != null) {
					// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, or
					// startActivity throws.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				SHealthBroadcaster.broadcastError(SHealthError.RESOLVING_CONNECTION_FAILED);
			} else {
				logger.info("connection failed: " + errorCode.a());
				SHealthBroadcaster.broadcastError(SHealthError.CONNECTION_FAILED);
			}

			connected = false;
		}

		@Override
		public void a() {
			logger.info("connected");
			connected = true;
			// Intents queued while disconnected are handled here in arrival order.
			drainIntentQueue();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns true only if the whole chain ran without throwing. An exception is printed, not
	 * rethrown.
	 */
	private boolean initialize() {
		boolean initialized = false;
		try {
			new com.d.a.a.a.e().a(getApplicationContext());
			client = new com.d.a.a.a.f(
					getApplicationContext(), connectionListener);
			this.permissionGate = new PermissionGate(client, executor);
			permissionManager = new com.d.a.a.a.i(client);
			initialized = client != null;
			logger.info("SHealth initialized");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initialized;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onStartCommand, so BelnovelMobile is initialized before the
		// first intent is handled.
		BelnovelMobile.getInstance().initialize(this.getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		logger.info("SHealth onStartCommand");

		// A null intent carries no action, so nothing is queued and the service asks not to be
		// restarted.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		logger.debug("INTENT: " + intent.getAction());

		// Initialization happens lazily on the first non-null intent, and later intents reuse the
		// same client.
		if ((this.client == null) && (!this.initialize())) {
			logger.error("Unable to start SHealthService!");
			stopService(intent);
			return START_NOT_STICKY;
		}

		// This shares the lock with drainIntentQueue, so adding and draining never overlap.
		synchronized(intentQueue) {
			intentQueue.add(intent);
		}

		if(connected) {
			drainIntentQueue();
		} else {
			// A removal request does not call client.e() by itself. It stays queued until a
			// connection is reported.
			if(!"com.belnovel.mobile.shealth.removeSHealthSubscriptions".equals(intent.getAction())) {
				logger.info("SHealth connecting...");
				client.e();
			}
		}

		// The service goes foreground only when the caller supplies a notification. notificationId
		// defaults to -1 when absent.
		if(intent.hasExtra("notification")) {
			startForeground(
					intent.getIntExtra("notificationId", -1),
					intent.getParcelableExtra("notification")
			);
		}

		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is set before releasing, so any later disconnect callback returns without calling
		// client.e().
		destroyed = true;
		releaseResources();
	}

	void releaseResources() {
		if(client != null) {
			try {
				// Iterates over a copy of the keys, because entries are removed from observers
				// inside the loop.
				for (String type : new HashSet<String>(observers.keySet())) {
					com.d.a.a.a.c_2 observer = observers.remove(type);
					if (observer != null) {
						com.d.a.a.a.c_2.a(client, observer);
					}
				}

				client.f();
			} catch (Exception e) {
				// A failure while detaching is logged, and the executor is still shut down below.
				logger.logException(e);
			}
		}

		shutdownExecutor(executor);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);

		// When the task is removed, an alarm one second later re-sends observeSubscriptions. That
		// action re-registers observers for the stored subscriptions.
		Intent restartServiceIntent = new Intent(this, SHealthService.class);
		restartServiceIntent.setAction("com.belnovel.mobile.shealth.observeSubscriptions");

		PendingIntent restartServicePendingIntent = PendingIntent.getService(
				this, 0, restartServiceIntent, 0
		);

		AlarmManager alarmService = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmService.set(
				AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000L,
				restartServicePendingIntent
		);
	}

	/**
	 * A helper method to properly shutdown a {@link java.util.concurrent.ExecutorService}
	 * @param executor The executor to shutdown
	 */
	public void shutdownExecutor(ExecutorService executor) {
		// Waits up to 15 seconds for queued work, then interrupts it. If this thread is
		// interrupted, its interrupt flag is restored.
		executor.shutdown();
		try {
			if (!executor.awaitTermination(15, TimeUnit.SECONDS)) {
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Processes intents in the intent queue
	 */
	void drainIntentQueue() {
		// Called from both the listener and onStartCommand. Holding the lock keeps the two from
		// handling intents at the same time.
		synchronized(intentQueue) {
			while (!intentQueue.isEmpty()) {
				handleIntent(intentQueue.poll());
			}
		}
	}

	/**
	 * Broadcasts the results of a permission request and then dispatches the intent's action.
	 * @param intent The intent containing the dispatched action
	 * @param permissions The granted permissions
	 */
	private void handleSubscriptionResults(Intent intent, Map<com.d.a.a.a.i.a_2, Boolean> permissions) {
		Set<String> acceptedPermissions = new HashSet<String>();
		Set<String> deniedPermissions = new HashSet<String>();
		for (com.d.a.a.a.i.a_2 permission : permissions.keySet()) {
			if (permissions.get(permission)) {
				acceptedPermissions.add(permission.a());
			} else {
				deniedPermissions.add(permission.a());
			}
		}

		notifyPermissionChange(acceptedPermissions, deniedPermissions);
		dispatchAction(intent, permissions);
	}

	/**
	 * Only addSubscriptions and fetchHistory go through a permission check. Every other action is
	 * dispatched with null permissions.
	 */
	private void handleIntent(Intent intent) {
		if("com.belnovel.mobile.shealth.addSubscriptions".equals(intent.getAction()) || "com.belnovel.mobile.shealth.fetchHistory".equals(intent.getAction())) {
			handleSubscriptionRequest(intent);
		} else {
			dispatchAction(intent, null);
		}
	}

	/**
	 * Requests read permissions for the intent's types if any are missing, then dispatches the intent's action.
	 * @param intent The intent containing the requested types
	 */
	private void handleSubscriptionRequest(final Intent intent) {
		String[] types = SerializableCasts.castArray(intent.getSerializableExtra("subscriptions"), String.class, String[].class);
		// A missing or empty subscriptions extra drops the intent without dispatching or
		// broadcasting anything.
		if ((types != null) && (types.length > 0)) {
			Set<com.d.a.a.a.i.a_2> permissions = new HashSet<com.d.a.a.a.i.a_2>();
			for (String type : types) {
				permissions.add(new com.d.a.a.a.i.a_2(type, com.d.a.a.a.i.c_2.READ));
				logger.debug(type);
			}
			Map<com.d.a.a.a.i.a_2, Boolean> results = this.permissionManager.a(permissions);
			// If any requested type is not granted, a permission request is made and dispatch
			// waits for its asynchronous result. Otherwise the current grants are used directly.
			if (results.containsValue(false)) {
				this.permissionManager.a(permissions, null).a(new com.d.a.a.a.j.b_2<com.d.a.a.a.i.b_2>() {
					public void a(com.d.a.a.a.i.b_2 result) {
						handleSubscriptionResults(intent, result.a());
					}
				});
			} else {
				dispatchAction(intent, results);
			}
		}
	}

	/**
	 * A method to take action on a subscription intent
	 * @param intent The intent containing the dispatched action
	 * @param permissions The granted permissions
	 */
	private void dispatchAction(Intent intent, Map<com.d.a.a.a.i.a_2, Boolean> permissions) {
		// Types are re-read from the intent, because the permission result carries only the grant
		// map.
		String[] types = SerializableCasts.castArray(intent.getSerializableExtra("subscriptions"), String.class, String[].class);
		if ("com.belnovel.mobile.shealth.observeSubscriptions".equals(intent.getAction())) {
			subscribe(SubscriptionStore.getSubscriptions(), permissions);
		} else if ("com.belnovel.mobile.shealth.addSubscriptions".equals(intent.getAction()) && permissions != null) {
			if ((types != null) && (types.length > 0)) {
				subscribe(new HashSet<String>(Arrays.asList(types)), permissions);
			}
		} else if ("com.belnovel.mobile.shealth.removeSHealthSubscriptions".equals(intent.getAction())) {
			if ((types != null) && (types.length > 0)) {
				logger.info("have subscription types to remove");
				for (String type : types) {
					unsubscribe(type);
				}
			}

			// Stops only when no observers remain and no other intent is waiting.
			if (this.observers.isEmpty() && (intentQueue.isEmpty())) {
				// if we have no more observers, stop the service.
				logger.info("No more permissions. Stopping SHealthService...");
				stopService(intent);
			}
		} else if ("com.belnovel.mobile.shealth.fetchHistory".equals(intent.getAction()) && (permissions != null) && (types != null)) {
			fetchHistory(new HashSet<String>(Arrays.asList(types)), permissions);
		} else if (intent.getAction() != null) {
			SHealthBroadcaster.broadcastError(SHealthError.INVALID_DATA_TYPE);
		}
	}

	/**
	 * A method to unsubscribe from Samsung Health Observers
	 * @param type The data type to be removed
	 * @return If removal was successful
	 */
	boolean unsubscribe(String type) {
		// unsubscribe
		com.d.a.a.a.c_2 observer = observers.remove(type);
		// The observer is already out of the map even if detaching fails. The stored subscription
		// is removed only on success.
		if (observer != null) {
			try {
				if (client != null) {
					com.d.a.a.a.c_2.a(client, observer);
					SubscriptionStore.removeSubscriptions(Collections.singleton(type));
					return true;
				}
			} catch (SecurityException e) {
				logger.logException(e);
			}
		}

		return false;
	}

	/**
	 * Detects if the Samsung Apps store is installed and enabled.
	 * @return If the Samsung Apps store is enabled.
	 */
	private boolean isSamsungAppsEnabled()
	{
		PackageManager packageManager = getPackageManager();
		if (packageManager == null)
			return false;
		try
		{
			PackageInfo appInfo = packageManager.getPackageInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
			return appInfo.applicationInfo.enabled;
		} catch (Exception e)
		{
			logger.logException(e);
		}

		return false;
	}

	/**
	 * Checks permissions on the passed data types
	 * @param types The data types to check permissions on
	 * @return A map of types by permission status
	 */
	private Map<com.d.a.a.a.i.a_2, Boolean> checkPermissions(Set<String> types) {
		Set<com.d.a.a.a.i.a_2> requestedPermissions = new HashSet<com.d.a.a.a.i.a_2>();
		for (String type : types) {
			requestedPermissions.add(new com.d.a.a.a.i.a_2(type, com.d.a.a.a.i.c_2.READ));
		}
		return permissionManager.a(requestedPermissions);
	}

	/**
	 * Checks if a type has been granted a permission, and subscribes to observe for changes in Samsung Health if it has.
	 * @param types The types to be added
	 * @param permissions The granted permissions
	 */
	void subscribe(Set<String> types, Map<com.d.a.a.a.i.a_2, Boolean> permissions) {
		// Null or empty types is a no-op, so SubscriptionStore is left unchanged.
		if(types == null || types.isEmpty()) {
			return;
		}

		// With no map given (as for observeSubscriptions), current grants are queried for exactly
		// these types.
		if(permissions == null) { permissions = checkPermissions(types); }

		for (String type : types) {
			// check permission
			com.d.a.a.a.i.a_2 readPermission = new com.d.a.a.a.i.a_2(type, com.d.a.a.a.i.c_2.READ);
			// Types already observed are skipped, so a repeated request never registers a second
			// observer.
			if (!observers.containsKey(type)) {
				if (permissions.get(readPermission)) {
					// create observer
					com.d.a.a.a.c_2 observer = ChangeObservers.createObserver(client, executor, type);

					// store so we can unsubscribe if necessary
					observers.put(type, observer);

					// The observer stays in the map even if registration throws SecurityException.
					try {
						// subscribe
						com.d.a.a.a.c_2.a(client, type, observer);
					} catch (SecurityException e) {
						logger.logException(e);
					}
				}
			}
		}

		// Persists every currently observed type, not only the ones added by this call.
		SubscriptionStore.addSubscriptions(observers.keySet());
	}

	/**
	 * Sends permissions changes as broadcasts.
	 * @param accepted The granted permissions
	 * @param denied The denied permission
	 */
	void notifyPermissionChange(Set<String> accepted, Set<String> denied) {
		SHealthBroadcaster.broadcastPermissionChange(accepted.toArray(new String[accepted.size()]), denied.toArray(new String[denied.size()]));
	}

	/**
	 * Fetches historical data from Samsung Health
	 * @param types The types to fetch data for
	 * @param permissions Permissions for those types
	 */
	void fetchHistory(Set<String> types, Map<com.d.a.a.a.i.a_2, Boolean> permissions) {
		permissionGate.checkAndFetch(types, permissions);
	}
}
