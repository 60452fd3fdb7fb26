/*
 * Sends measurement records and image uploads to a REST backend asynchronously and reports each
 * outcome to an ApiCallback. Each entry method wraps its listener in a WeakReference and validates
 * the record with checkRecord. A failed check is reported to the listener at once, and no request
 * is made. Valid records are serialized by Gson into a JSON object keyed by the data type's label,
 * plus the token, and sent by sendJson. Images go as multipart through uploadFile. Completion
 * callbacks resend on a 307 to the Location header, then build an ApiResponse and call the
 * listener unless it was collected or shutdown is set.
 */
package com.belnovel.mobile;

import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.StringBody;
import com.belnovel.mobile.model.EmptyRecord;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.model.Measurement.DataType;
import com.belnovel.util.GsonProvider;
import com.belnovel.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that builds Jsons for measurements and sends them to the backend
 * asynchronously, reporting the results through callbacks.
 */
class ApiClient
{

    // organizations
    String baseUrl = "https://mobile.service.example/v1/organizations/";
    
    protected static final Logger logger = new Logger(true);
    
    /**
     * Failures that validateRecord reports; errorMessage maps each constant to a localized string.
     */
    public static enum ApiError { InvalidRecords, InvalidRecordType, MissingRecordID, MissingRecord, MismatchedRecordTypes }

    /**
     * Supplies the org and user ids for every URL and the token for body, header and query, so it
     * must be non-null before any send.
     */
    private Credentials credentials = null;
    /**
     * When true, both completion callbacks drop results instead of calling the listener.
     */
    private boolean shutdown = false;
    /**
     * Shared instance used both to serialize outgoing records and to map response bodies onto
     * ApiResponse, MediaResponse and record classes.
     */
    private Gson gson;


    // ------------------------------------------------------------------------
    // CONSTRUCTOR & CALLBACKS
    // ------------------------------------------------------------------------
    
    ApiClient(Credentials credentials)
    {
        this.credentials = credentials;
        this.gson = GsonProvider.getInstance();
    }
    

    // ------------------------------------------------------------------------
    // ASYNCHRONOUS EXTERNAL METHODS
    // ------------------------------------------------------------------------

    /**
     * Method to post a record to the backend asynchronously.
     * 
     * @param record is the measurement associated with the record
     */
    void createRecord(final Measurement record, final ApiCallback listener) {
        // Held weakly so pending requests do not keep the listener alive. If it is collected
        // before completion, the result is dropped, or only a warning is logged on a validation
        // failure.
        postRecord(record, new WeakReference<>(listener));
    }

    /**
     * Method to update a record to the backend asynchronously.
     * 
     * @param record is the measurement associated with the record
     */
    void updateRecord(final Measurement record, final ApiCallback listener) {
        // Requires a non-empty record id, because it becomes part of the URL.
        putRecord(record, new WeakReference<>(listener));
    }

    /**
     * Method to upsert a Samsung Health record in the backend asynchronously.
     *
     * @param record is the measurement associated with the record
     */
    void upsertRecord(final Measurement record, final ApiCallback listener) {
        // Addressed by activity id instead of record id, so no record id is required.
        putActivityRecord(record, new WeakReference<>(listener));
    }

    /**
     * Method to create media a record to the backend asynchronously.
     *
     * @param record
     */
    void createMedia(final Measurement record, File image, final ApiCallback listener) {
        postMedia(record, image, new WeakReference<>(listener));
    }    

    // ------------------------------------------------------------------------
    // PRIVATE EXTERNAL METHODS
    // ------------------------------------------------------------------------

    /**
     * Method to post a record to a measurement.
     *
     * @param record is the Measurement to add record to.
     */
    private void postRecord(final Measurement record, final WeakReference<ApiCallback> callback)
    {
        // For org "o", user "u" and label "L", this posts to baseUrl + "o/users/u/L.json".
        if (canCreate(record, callback))
        {
            // The token goes into the body as authentication_token and also into the
            // X-Belnovel-Mobile-Token header.
            sendJson("POST", recordUrl(record) + ".json", buildJsonWithToken(credentials.getToken(), record), recordCallback(record, callback), credentials.getToken());
        }
    }


    /**
     * Method to put a record to a measurement.
     *
     * @param record is the Measurement to add record to.
     */
    private void putRecord(final Measurement record, final WeakReference<ApiCallback> callback)
    {
        if (validateRecord(record, true, callback))
        {
            // Same base as a create, then "/" + recordId + ".json", so the record must already
            // have a server id.
            sendJson("PUT", recordUrl(record) + "/" + record.getRecordId() + ".json", buildJsonWithToken(credentials.getToken(), record), recordCallback(record, callback), credentials.getToken());
        }
    }

    private void putActivityRecord(final Measurement record, final WeakReference<ApiCallback> callback) 
    {
        if (canCreate(record, callback)) {
            // Unlike the other record URLs, this one has no ".json" suffix.
            sendJson("PUT", recordUrl(record) + "/activity_id/" + record.getActivityId(), buildJsonWithToken(credentials.getToken(), record), recordCallback(record, callback), credentials.getToken());
        }
    }

    private void postMedia(final Measurement record, File image, final WeakReference<ApiCallback> callback)
    {
        if (canCreate(record, callback))
        {
            // Validated as a create, so an empty record id is not rejected even though it is
            // placed in the URL. The token is also sent as a query parameter.
            uploadFile("POST", recordUrl(record) + "/" + record.getRecordId() + "/media?authentication_token=" + credentials.getToken(), image, mediaCallback(record, image, callback), credentials.getToken());
        }
    }


    // ------------------------------------------------------------------------
    // PRIVATE INTERNAL METHODS
    // ------------------------------------------------------------------------    
    
    private String recordUrl(final Measurement record)
    {
        // Ends without a slash; each caller appends its own suffix.
        return baseUrl + credentials.getOrgId() + "/users/" + credentials.getUserId() + "/" + record.getDataType().getLabel();
    }


    // ------------------------------------------------------------------------
    // PRIVATE VALIDATION METHODS
    // ------------------------------------------------------------------------    

    private boolean canCreate(final Measurement record, final WeakReference<ApiCallback> callback)
    {
        // A create does not need a record id; only the null and type checks apply.
        return validateRecord(record, false, callback);
    }

    private boolean validateRecord(final Measurement record, boolean mustHaveRid, final WeakReference<ApiCallback> callback) {
        // A null result means the record passed every check.
        final ApiError error = checkRecord(record, mustHaveRid);
        if (error != null)
        {
            final ApiCallback apiCallback = callback.get();

            if (apiCallback != null)
            {
                // The synthetic response keeps status 0 and carries the localized error text
                // through setUserId.
                ApiResponse response = new ApiResponse();
                response.setUserId(errorMessage(error));
                apiCallback.onResult(record, response);
            }
            else
            {
                logger.warn("[HTTP] apiCallback is null");
                
            }

            // Returning false stops the caller before any request is built.
            return false;
        }
        return true;
    }
    
    
    // ------------------------------------------------------------------------
    // PRIVATE NETWORK HELPER METHODS
    // ------------------------------------------------------------------------

    private String buildJsonWithToken(final String token, final Measurement... records) {
        // An anonymous HashMap subclass holding the single token pair.
        return buildJson(new HashMap<String, String>() { { put("authentication_token", token); } }, records);
    }
    
    /**
     * Returns null when pairs is null or empty or when a JSONException occurs. Pairs are written
     * after the records, so a pair whose key equals the label replaces them. For two records and
     * token "t" the result is {"L":[{...},{...}],"authentication_token":"t"}.
     */
    String buildJson(final Map<String, String> pairs, final Measurement... records) {
        if (pairs != null && !pairs.isEmpty()) {
            try {
                JSONObject obj = new JSONObject();
                if (records != null && records.length > 0) {
                    // The key comes from the first record alone. One record becomes an object and
                    // several become an array.
                    obj.put(records[0].getDataType().getLabel(), records.length == 1 ? new JSONObject(gson.toJson(records[0])) : new JSONArray(gson.toJson(records)));

                }
                for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
                return obj.toString();
            }
            catch (JSONException jsonException) {
                logger.logException(jsonException);
            }
        }
        logger.warn("Unable to build json without key value pair map!");
        return null;
    }

    /**
     * Needs the context from BelnovelMobile. The trailing empty string is reached only by a
     * constant that has no case.
     */
    private String errorMessage(final ApiError error)
    {
        // Needs the BelnovelMobile context to be available when a validation error is reported.
        final Resources res = BelnovelMobile.getContext().getResources();
        switch (error)
        {
            case InvalidRecords:
                return res.getString(AppResources.Strings.APIErrorCodeInvalidRecords);
            case InvalidRecordType:
                return res.getString(AppResources.Strings.APIErrorCodeInvalidRecordType);
            case MissingRecordID:
                return res.getString(AppResources.Strings.APIErrorCodeMissingRecordID);
            case MissingRecord:
                return res.getString(AppResources.Strings.APIErrorCodeMissingRecord);
            case MismatchedRecordTypes:
                return res.getString(AppResources.Strings.APIErrorCodeMismatchedRecordTypes);
        }
        return "";
    }

    void sendJson(final String method, final String url, final String json, final AsyncHttpClient.JSONObjectCallback callback, final String token)
    {
        StringBody body = new StringBody(json);
        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(url), method)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Belnovel-Version", "2015-10-01")
				.addHeader("X-Belnovel-Mobile-Token", token);
        request.setBody(body);
		request.setLogging("AndroidAsync", logger.isLoggable() ? Log.VERBOSE : Log.ERROR);
		// Automatic redirects are off because both completion callbacks resend 307 responses
		// themselves.
		request.setFollowRedirect(false);
		// Runs on the library's shared client; the callback fires when the request completes or
		// fails.
		AsyncHttpClient.getDefaultInstance().executeJSONObject(request, callback);
    }
    
    AsyncHttpClient.JSONObjectCallback recordCallback(final Measurement record, final WeakReference<ApiCallback> apiCallback) {
        return new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse result, JSONObject output) {
				//Redirects are not followed automatically, so resend to the new location on a 307
				if (result != null && (result.code() == 307)) {
					// The original method is reused, so a redirected PUT stays a PUT.
					AsyncHttpRequest request = result.getRequest();
					String location = result.headers().get("Location");
					if (location != null) {
						// The body is rebuilt from the record and current credentials, and a fresh
						// callback handles any further 307.
						sendJson(request.getMethod(), location, buildJsonWithToken(credentials.getToken(), record), recordCallback (record, apiCallback), credentials.getToken());
						return;
					}
				}
				
                ApiCallback callback = apiCallback.get();
                // No response is built when the listener is gone or the client is shut down.
                if (callback == null || shutdown) {
                    return;
                }
				
				// A missing response or body still yields a response, with status 0 or a message.
				ApiResponse response = parseResponse(result, output, ex, record.getActivityId());
                
                // The listener is called even when no JSON body arrived, so a failure reaches it too.
                // The server's copy of the record is preferred. The sent record is used when no
                // known type key is found.
                Measurement newRecord = parseRecord(output);
                callback.onResult(newRecord == null ? record : newRecord, response);
            }
        };
    }

    /**
     * Checks run in order: null record, then type None, then an empty record id only when one is
     * required.
     */
    private ApiError checkRecord(Measurement record, boolean mustHaveRid)
	{
		if (record == null)
		{
			return ApiError.MissingRecord;
		}
		else if (record.getDataType().equals(Measurement.DataType.None))
		{
			return ApiError.InvalidRecordType;
        }
        else if (mustHaveRid && record.getRecordId().equals(""))
		{
			return ApiError.MissingRecordID;
		}
		
		return null; // No errors
	}
    
	/**
	 * Tries the DataType constants in declaration order, skipping None, and deserializes the first
	 * label key found into that type's data class. It returns null for a null object or when no
	 * label matches. A JSONException on one key is logged and the scan moves on to the next type.
	 */
	private Measurement parseRecord(JSONObject obj) {
		if (obj != null) {
			for (DataType type : DataType.values()) {
				if (type != DataType.None && obj.has(type.getLabel())) {
					try {
                        JSONObject recordJson = obj.getJSONObject(type.getLabel());
                        return gson.fromJson(recordJson.toString(), type.getDataClass());
					} catch (JSONException e) {
						logger.error("[HTTP] Deserialize JsonSyntaxException " + e.toString());
					}
				}
			}
		}
		return null;
	}

    /**
     * Status is 0 when no response arrived. The body is mapped by Gson only when both response and
     * body exist and there is no exception; otherwise a fresh ApiResponse is used. A missing body
     * wins over an exception for the message: with no body and an error, the message is the null
     * text.
     */
    ApiResponse parseResponse(final AsyncHttpResponse response, final JSONObject jsonObject, final Exception ex, String activityId)
    {
        int statusCode = response == null ? 0 : response.code();
        boolean isNull = response == null || jsonObject == null, error = ex != null;

        final ApiResponse apiResponse = isNull || error ? new ApiResponse() : gson.fromJson(jsonObject.toString(), ApiResponse.class);
        // Any activity id read from the body is overwritten with the sent record's.
        apiResponse.setActivityId(activityId);
        apiResponse.setStatusCode(statusCode);
        
        if (isNull)
        {
            apiResponse.setMessage("Unable to process result because it is null!");
            logger.error(apiResponse.getMessage());
        }
        else if (error)
        {
            apiResponse.setMessage(ex.getMessage());
        }
        return apiResponse;
    }

	/**
	 * Sends one multipart part named "media" with no explicit Content-Type header. The redirect
	 * and logging setup matches sendJson.
	 */
	void uploadFile(String method, String url, File file, AsyncHttpClient.JSONObjectCallback callback, String token)
	{
		AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(url), method)
				.addHeader("Accept", "application/json")
				.addHeader("Belnovel-Version", "2015-10-01")
				.addHeader("X-Belnovel-Mobile-Token", token);

		MultipartFormDataBody multipart = new MultipartFormDataBody();
		multipart.addFilePart("media", file);
		request.setBody(multipart);
		request.setLogging("AndroidAsync", logger.isLoggable() ? Log.VERBOSE : Log.ERROR);
		request.setFollowRedirect(false);
		
		AsyncHttpClient.getDefaultInstance().executeJSONObject(request, callback);
	}
	
	/**
	 * As in recordCallback, the listener is called even when no body arrived.
	 */
	AsyncHttpClient.JSONObjectCallback mediaCallback(final Measurement record, File file, final WeakReference<ApiCallback> apiCallback) {
		return new AsyncHttpClient.JSONObjectCallback() {
			@Override
			public void onCompleted(Exception ex, AsyncHttpResponse result, JSONObject output) {
				//Redirects are not followed automatically, so re-upload to the new location on a 307
				if (result != null && (result.code() == 307)) {
					AsyncHttpRequest request = result.getRequest();
					String location = result.headers().get("Location");
					if (location != null) {
						// Re-uploads the same file to the new location, with a fresh callback for
						// further redirects.
						uploadFile(request.getMethod(), location, file, mediaCallback(record, file, apiCallback), credentials.getToken());
						return;
					}
				}
				
				ApiCallback callback = apiCallback.get();
				if (callback == null || shutdown) {
					return;
				}
				
				// Parsed as a MediaResponse so that the server's media entry is read.
				MediaResponse response = parseMediaResponse(result, output, ex, record.getActivityId());

				// The record is changed in place before the listener sees it, gaining the returned
				// media entry.
				if (response.media != null) {
					if (record.getRecords() == null) {
						record.setRecords(new EmptyRecord[]{response.media});
					} else {
						// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
						// before the add.
						List<EmptyRecord> mediaRecords = new ArrayList<>(Arrays.asList(record.getRecords()));
						mediaRecords.add(response.media);
						record.setRecords(mediaRecords.toArray(new EmptyRecord[mediaRecords.size()]));
					}
				}
				
				callback.onResult(record, response);
			}
		};
	}
	
	/**
	 * Follows the same status and message rules as parseResponse, but maps the body onto
	 * MediaResponse.
	 */
	private MediaResponse parseMediaResponse(final AsyncHttpResponse response, final JSONObject jsonObject, final Exception ex, String activityId) {
		int statusCode = response == null ? 0 : response.code();
		boolean isNull = response == null || jsonObject == null, error = ex != null;
		
		final MediaResponse apiResponse = isNull || error ? new MediaResponse() : gson.fromJson(jsonObject.toString(), MediaResponse.class);
		apiResponse.setActivityId(activityId);
		apiResponse.setStatusCode(statusCode);
		
		if (isNull) {
			apiResponse.setMessage("Unable to process result because it is null!");
			logger.error(apiResponse.getMessage());
		}
		else if (error) {
			apiResponse.setMessage(ex.getMessage());
		}
		return apiResponse;
	}
}
