/*
 * Builds a request about criteria back keys from a tenant id, an eocId map, a list of BkInfo
 * entries, a Boolean isBk flag and a taskTmpId. Each BkInfo pairs an entity name with a JSONObject
 * of key values. BkInfo is a static nested class, so entries can be created without an outer
 * instance. The isBk flag is reached through two getter and setter pairs that share one field.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.BaseEntity;

import java.util.List;
import java.util.Map;

/**
 * CDM Criteria's relate back keys
 */
public class ExistsBkRequest extends BaseEntity  {

    /**
     * tenant_id
     */
    private String tenantId;
    /**
     * eocId
     */
    private Map<String,String> eocId;
    /**
     * bk
     */
    private List<BkInfo> bkInfo;
    /**
     * isBk
     */
    private Boolean isBk;
    /**
     * taskTmpId
     */
    private String taskTmpId;

    /**
     * isBk is a Boolean object, so null is accepted and stays distinct from false; the map and
     * list are kept as the references passed in.
     */
    public ExistsBkRequest(String tenantId, Map<String,String> eocId, List<BkInfo> bkInfo,Boolean isBk,String taskTmpId) {
        this.tenantId = tenantId;
        this.eocId = eocId;
        this.bkInfo = bkInfo;
        this.isBk = isBk;
        this.taskTmpId = taskTmpId;
    }

    public ExistsBkRequest() {
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Map<String, String> getEocId() {
        return eocId;
    }

    public void setEocId(Map<String, String> eocId) {
        this.eocId = eocId;
    }

    public List<BkInfo> getBkInfo() {
        return bkInfo;
    }

    public void setBkInfo(List<BkInfo> bkInfo) {
        this.bkInfo = bkInfo;
    }

    /**
     * getIsBk and getBk both return the same isBk field. A getter-based serializer such as
     * fastjson may therefore expose it under two property names, isBk and bk, with equal values.
     */
    public Boolean getIsBk() {
        return isBk;
    }

    public void setIsBk(Boolean isBK) {
        this.isBk = isBK;
    }

    public String getTaskTmpId() {
        return taskTmpId;
    }

    public void setTaskTmpId(String taskTmpId) {
        this.taskTmpId = taskTmpId;
    }

    /**
     * Alias of getIsBk. Calling setBk or setIsBk changes what both getters return.
     */
    public Boolean getBk() {
        return isBk;
    }

    public void setBk(Boolean bk) {
        isBk = bk;
    }

    /**
     * Back keys model
     */
    public static class BkInfo{
        private String entityName;
        private JSONObject bk;

        /**
         * Stores the JSONObject reference as given, so later edits to that object are seen through
         * getBk.
         */
        public BkInfo(String entityName, JSONObject bk) {
            this.entityName = entityName;
            this.bk = bk;
        }

        public BkInfo() {
        }

        public String getEntityName() {
            return entityName;
        }

        public void setEntityName(String entityName) {
            this.entityName = entityName;
        }

        public JSONObject getBk() {
            return bk;
        }

        public void setBk(JSONObject bk) {
            this.bk = bk;
        }
    }
}
