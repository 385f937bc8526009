/*
 * Carries the response of a data query: a fastjson array of changed objects plus a list of column
 * or return metadata entries. Both fields start null and the setters store the given references as
 * they are.
 */
package com.drarenor.athena.cdme.pojo.vo;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class DeaResultVo {

    private JSONArray changeObjects;

    private List<SqlReturnMetaInfoVo> metaInfo;

    public JSONArray getChangeObjects() {
        return changeObjects;
    }

    public void setChangeObjects(JSONArray changeObjects) {
        this.changeObjects = changeObjects;
    }

    public List<SqlReturnMetaInfoVo> getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(List<SqlReturnMetaInfoVo> metaInfo) {
        this.metaInfo = metaInfo;
    }
}
