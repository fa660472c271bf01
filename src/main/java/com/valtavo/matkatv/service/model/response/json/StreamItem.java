/*
 * One stream entry made of an id, a type and its attributes.
 */
package com.valtavo.matkatv.service.model.response.json;

public class StreamItem {

    public String id;
    public String type;
    public AttributesItem attributes;
}
