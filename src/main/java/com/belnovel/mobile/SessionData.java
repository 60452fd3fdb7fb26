/*
 * Session state that BelnovelManager serializes to a private file, holding the credentials, the
 * pending record queue, and images and records keyed by activity id.
 */
package com.belnovel.mobile;

import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

class SessionData implements Serializable {

	static final long serialVersionUID = -1;
	protected static Logger logger = new Logger(true);

	String identifier = "";

	Credentials credentials;

	/**
	 * Not saved, so after a reload both are null and the head of the queue is picked up and sent
	 * again.
	 */
	transient Measurement currentRecord;
    transient String currentImageKey;

    /**
     * The head is the record in flight; it is removed only once its result is handled.
     */
    final ConcurrentLinkedQueue<Measurement> queue = new ConcurrentLinkedQueue<>();
	final ConcurrentHashMap<String, File> imageFiles = new ConcurrentHashMap<>();
	final ConcurrentHashMap<String, Measurement> recordsById = new ConcurrentHashMap<>();

    final ConcurrentHashMap<Integer, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>>> extras = new ConcurrentHashMap<>();

	HashSet<Integer> syncedIds = new HashSet<>();
	
	public SessionData(Credentials credentials) {
		this.credentials = credentials;
	}


}
