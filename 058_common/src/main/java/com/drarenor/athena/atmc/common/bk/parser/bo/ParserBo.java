/*
 * Mutable holder that pairs a JSON object of bk information with an entity name; the public
 * constructor fills both fields, and toString serializes the object to JSON through JsonUtils.
 */
package com.drarenor.athena.atmc.common.bk.parser.bo;

import com.drarenor.athena.appcore.util.JsonUtils;

import net.sf.json.JSONObject;

public class ParserBo {


    private JSONObject bkInfo;

    private String entityName;


    public ParserBo(JSONObject bkInfo,String entityName){
        this.bkInfo = bkInfo;
        this.entityName = entityName;
    }

    /**
     * Private no-argument constructor, so outside code must supply both values through the
     * two-argument one.
     */
    private ParserBo(){}

    @Override
    public String toString() {
        return JsonUtils.objectToString(this);
    }

    public JSONObject getBkInfo() {
        return bkInfo;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setBkInfo(final JSONObject bkInfo) {
        this.bkInfo = bkInfo;
    }

    public void setEntityName(final String entityName) {
        this.entityName = entityName;
    }
}
