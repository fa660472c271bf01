package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

/**
 * The operator's answer to a Ruutu session request: the token that the Ruutu app takes.
 */
public class TokenDomain {
    @Expose public String token;
}
