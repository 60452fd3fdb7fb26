package com.belnovel.mobile;

import android.content.Context;

import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.model.Measurement.DataType;
import com.belnovel.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Top level manager class for the mobile library
 */
public class BelnovelManager {
	/**
	 * for debugging
	 */
	static final Logger logger = new Logger(true);
	/**
	 * Created lazily by getInstance. isReady reads this field directly, so it never creates an
	 * instance.
	 */
	protected static BelnovelManager instance;
	private final List<SessionListener> listeners = new ArrayList<>();
	SessionData session = null;
	ApiClient apiClient = null;
	ThreadSafeCallback callbackHandler = null;
	/**
	 * Starts empty, so no RecordCallback is told about results until one is set.
	 */
	WeakReference<RecordCallback> listener = new WeakReference<>(null);
	
	/**
	 * Is a sync in progress
	 */
	boolean syncing = false;


	/**
	 * Restores any persisted queue and credentials when the singleton is first built.
	 */
	protected BelnovelManager() {
		session = loadSession();
	}


	public static synchronized BelnovelManager getInstance() {
		if (instance == null) {
			instance = new BelnovelManager();
		}

		return instance;
	}


	public static String getSdkVersion() {
		return "1.9.0";
	}


	/**
	 * The SDK is ready only if it has credentials. Otherwise, it needs
	 * credentials or initialization.
	 *
	 * @return true if the SDK is ready to accept data, false otherwise
	 */
	public static boolean isReady() {
		return instance != null && instance.getCredentials() != null;
	}

    /**
     * Clears session info and clears data
     */
	public void shutdown() {
		// The handler is closed first. It takes the write lock, so it waits for running results,
		// and any later result sees isClosed and stops.
		if (callbackHandler != null) {
			callbackHandler.shutdown();
		}
		

		callbackHandler = null;
		apiClient = null;
		session = null;

		deleteSession();

		synchronized (listeners) {
			for( SessionListener listener : listeners ){
				if( listener != null )
					listener.onSessionCleared(this);
			}
		}
	}

    /**
     * Adds a listener for session updates
     * @param listener cannot be null
     */
	public void addListener(SessionListener listener){
		listeners.add(listener);
	}

    /**
     * Sets the {@link RecordCallback} told about each record's result. It is held weakly.
     */
	public void setRecordCallback(RecordCallback callback) {
		listener = new WeakReference<>(callback);
	}

    /**
     * If ApiClient not constructed creates a new one. Also constructs the callback handler
     * @return ApiClient
     */
    ApiClient ensureApiClient() {
		// Returns null while there are no credentials. The result handler is created either way.
		if( apiClient ==null ){
			if( session != null && session.credentials != null){
                logger.debug("Creating APIClient");
				apiClient = createApiClient(session.credentials);
			}
		}

		if( callbackHandler == null )  {
			callbackHandler = createResultHandler();
		}

		return this.apiClient;
	}

    /**
     * Constructs an ApiClient. Can be overridden in tests
     * @param credentials cannot be null
     * @return ApiClient
     */
    protected ApiClient createApiClient(Credentials credentials) {
		return new ApiClient( credentials );
	}

    /**
     * Gets {@link Credentials}
     * @return Credentials
     */
	public Credentials getCredentials() {
		// Reads the file only when no session is in memory. Otherwise the in-memory session is
		// returned.
		session = loadSession();

		return session != null ? session.credentials : null;
	}

    /**
     * Sets {@link Credentials}
     * @param credentials cannot be null
     */
	public void setCredentials(Credentials credentials) {
		if (credentials == null) {
			return;
		}

		//enforce single session
		if( session != null ){
			shutdown();
		}

		session = new SessionData(credentials);
		callbackHandler = createResultHandler();

		saveSession(session);

		notifyListenersReady();
	}
	
	private void notifyListenersReady() {
		for( SessionListener listener : listeners ){
			if( listener != null )
				listener.onSessionReady(this);
		}
	}

    public void submitRecords(Collection<Measurement> measurements) {
        if (measurements != null && !measurements.isEmpty() && session != null) {

            // Replace queued records that share an activity id with the submitted one

            for (Measurement record : measurements) {
                // None and THIRD_PARTY records are never queued.
                if (record.getDataType() == DataType.None || record.getDataType() == DataType.THIRD_PARTY)
                    continue;
                // Removing while iterating is allowed because this queue's iterator is weakly
                // consistent. The newer record goes to the tail, so a replaced record loses its
                // place. The record in flight stays, since handleResult removes it from the head.
                for(Measurement oldRecord : session.queue) {
                        if (oldRecord != session.currentRecord && oldRecord.getActivityId().equals(record.getActivityId()))
                            session.queue.remove(oldRecord);
                    }
                session.queue.add(record);
            }
            logger.debug("submitted records size is " + measurements.size());
            logger.debug("Queued records size is " + session.queue.size());
        }
        processQueue();
    }

    /**
     * Queues a record with its image: the record is sent first, then the image is uploaded to its
     * media and the file is deleted.
     */
    public void submitRecord(Measurement record, File image) {
        session.recordsById.put(record.getActivityId(), record);
        session.imageFiles.put(record.getActivityId(), image);
        submitRecords(Collections.singletonList(record));
    }

    public synchronized void processQueue() {
        // Saved before the network check, so submitted records persist even while offline.
        saveSession(this.session);

        ApiClient client = ensureApiClient();
        if (client == null) {
            logger.error("ApiClient should not be null!");
            return;
        }

        if (!ConnectivityReceiver.isNetworkAvailable(BelnovelMobile.getContext())) {
            logger.debug("Unable to process queue because the network is off.");
            return;
        }

        // Only one request is in flight: nothing starts while currentRecord or currentImageKey is
        // set. Queued records go before any image.
        if (session != null && session.currentRecord == null && session.currentImageKey == null) {
            // peek, not poll: the record stays queued until handleResult removes it.
            session.currentRecord = session.queue.peek();
            if (session.currentRecord != null) {
                sendRecord();
            } else if (session.currentImageKey == null && !session.imageFiles.isEmpty()) {
                session.currentImageKey = session.imageFiles.keys().nextElement();
                sendPendingImage();
            }
        }
    }

    private void sendRecord() {
        // Routine records, and Samsung Health records flagged shealth_is_updated, are upserted by
        // activity id. Others use PUT when they have a record id and POST otherwise.
        if (session.currentRecord.getDataType() != DataType.Routine && !(session.currentRecord.isSamsungHealth() && session.currentRecord.getExtra("shealth_is_updated") != null)) {
            if (session.currentRecord.getRecordId() != null) {
                logger.debug("Vitalsync Session: updating record: " + session.currentRecord.getActivityId());
                apiClient.updateRecord(session.currentRecord, callbackHandler);
            } else {
                logger.debug("Vitalsync Session: posting record: " + session.currentRecord.getActivityId());
                apiClient.createRecord(session.currentRecord, callbackHandler);
            }
        } else {
            // The flag is cleared before sending, so a later send of this record follows the
            // id-based path.
            session.currentRecord.getExtras().remove("shealth_is_updated");
            logger.debug("Vitalsync Session: upserting record: " + session.currentRecord.getActivityId());
            apiClient.upsertRecord(session.currentRecord, callbackHandler);
        }
    }

    private void sendPendingImage() {
        String activityId = session.currentImageKey;
        Measurement record = session.recordsById.get(activityId);
        File imageFile = session.imageFiles.get(activityId);
        apiClient.createMedia(record, imageFile, callbackHandler);
    }

    /**
     * When no session is in memory, an empty one is installed first. A missing or unreadable file
     * therefore leaves a session with null credentials. Transient fields come back null.
     */
    private SessionData loadSession() {
        if (session == null) {
            FileInputStream fileInputStream = null;
            session = new SessionData(null);
            if (BelnovelMobile.getContext().getFileStreamPath("session_data").exists()) {
                try {
                    fileInputStream = BelnovelMobile.getContext().openFileInput("session_data");
                    ObjectInputStream objectInput = new ObjectInputStream(fileInputStream);
                    session = (SessionData) objectInput.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return session;
    }

    private synchronized void saveSession(SessionData session) {
        try {
            // MODE_PRIVATE replaces the whole file on each save.
            FileOutputStream fos = BelnovelMobile.getContext().openFileOutput("session_data", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(session);
            os.close();
            logger.debug("SessionData written/updated");
        } catch (IOException e) {
            logger.info("File write failed: " + e.toString());
        }
    }

    private synchronized void deleteSession() {
        BelnovelMobile.getContext().deleteFile("session_data");
    }

	/**
	 * A status of 499 or below, including 0 when no response came, finishes the item: it is
	 * removed and the listener is told, with 0 and 400 and above reported as errors. A status of
	 * 500 or above keeps the item for another try.
	 */
	private ThreadSafeCallback createResultHandler() {
		return new ThreadSafeCallback() {

			@Override
			public void handleResult(Measurement measurement, ApiResponse response) {
				if (isClosed()) return;

				// Only records already tracked by activity id, those waiting for an image, are
				// replaced.
				if( measurement != null && session.recordsById.containsKey(measurement.getActivityId()) ){
					session.recordsById.put(measurement.getActivityId(), measurement);
				}

				if (response != null && response.getStatusCode() <= 499) {
					if( session.currentImageKey != null ){
						// The image file is removed from the map and deleted after any status up
						// to 499.
						if (!session.imageFiles.remove(session.currentImageKey).delete()) {
							logger.warn("Tried to clean up image file after upload but it wasn't there...");
						}
						session.recordsById.remove(session.currentImageKey);
					} else {
						session.queue.poll();
					}

					RecordCallback recordCallback = listener.get();
					if( recordCallback != null && measurement != null ){
						if( response.getStatusCode() >= 400 || response.getStatusCode() == 0) {
							recordCallback.onRecordError(measurement, new Error(response.getStatusCode() + ": " + response.getMessage()));
						} else {
							recordCallback.onRecordSaved(measurement);
						}
					}
				} else { // Something ain't right, gotta stop and take a look
                    logger.debug("Vitalsync Session: retrying record: response = " + (response == null ? null : response.toString()));
                }

                //Clear current selection
                session.currentRecord = null;
                session.currentImageKey = null;
				// With both keys cleared, processQueue starts the next item. After a 5xx the same
				// item is sent again at once.
				processQueue();
			}

		};
	}

    /**
     * Listener used to get callbacks when credentials are updated
     */
    public interface SessionListener {
        void onSessionReady(BelnovelManager manager);
        void onSessionCleared(BelnovelManager manager);
    }
}
