/*
 * Wraps the storage figures, left and total, both kept as strings.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.Storage;
import com.google.gson.annotations.SerializedName;

public class RecordingStorageResponse {

    @SerializedName("storage")
    public Storage storage;
}
