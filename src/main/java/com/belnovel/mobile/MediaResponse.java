/*
 * Adds the media entry the server returns under the key "media" after an image upload.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.model.EmptyRecord;

import java.io.Serializable;

public class MediaResponse extends ApiResponse implements Serializable {

	@SerializedName("media")
	@Expose
	public EmptyRecord media;
}
