/*
 * Holds the list of stream items read from the data key.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.StreamItem;

import java.util.List;

public class StreamResponse {
    public List<StreamItem> data;
}
