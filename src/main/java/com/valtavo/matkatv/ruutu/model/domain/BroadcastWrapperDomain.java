/*
 * Top-level JSON envelope whose broadcasts array Gson parses into this list.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BroadcastWrapperDomain {
    @Expose public List<BroadcastDomain> broadcasts;
}
