/*
 * Describes one API data source: its id, service name, scene node kind, display mode, API name and
 * the response fields it returns, each held exactly as given. Instances come from the no-args
 * constructor plus setters, from the all-args constructor taking the six values in declaration
 * order, or from builder(), whose chained setters fill a builder that build() hands to the
 * protected constructor. No value is checked or normalised, so sceneNodeType and showType accept
 * any string, including null, not only the values their comments list.
 */
package com.drarenor.athena.atdm.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
public class ApiMetadataRespDTO {
    /**
     * 数据源的id
     */
    private String actionId;
    /**
     * 数据源的服务名
     */
    private String serviceName;
    /**
     * entityclass 或 master
     */
    private String sceneNodeType ;
    /**
     * detail  模式
     * data 数据
     * report 报表
     * export 导出
     */
    private String showType;
    /**
     * api 名称
     */
    private String name;
    /**
     * response 字段 栏位
     */
    private List<Map> responseFields;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSceneNodeType() {
        return sceneNodeType;
    }

    public void setSceneNodeType(String sceneNodeType) {
        this.sceneNodeType = sceneNodeType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy; its elements are raw Map types, so callers must
     * cast keys and values themselves.
     */
    public List<Map> getResponseFields() {
        return responseFields;
    }

    public void setResponseFields(List<Map> responseFields) {
        this.responseFields = responseFields;
    }
    /**
     * Each call gives a fresh builder whose six fields all start null and stay null unless their
     * setters are called.
     */
    public static ApiMetadataRespDTOBuilder<?, ?> builder() {
        return new ApiMetadataRespDTOBuilderImpl();
    }

    /**
     * Self-typed so that every setter returns B; a subclass builder that overrides self() keeps
     * its own type through the whole chain without casts.
     */
    public static abstract class ApiMetadataRespDTOBuilder<C extends ApiMetadataRespDTO, B extends ApiMetadataRespDTOBuilder<C, B>> {
        private String actionId;
        private String serviceName;
        private String sceneNodeType;
        private String showType;
        private String name;
        /**
         * Holds the reference the caller passed, and build() passes it on unchanged, so rows added
         * to that list later also appear in the built object.
         */
        private List<Map> responseFields;
        protected abstract B self();

        public abstract C build();

        public B actionId(String actionId) {
            this.actionId = actionId;
            return self();
        }

        public B serviceName(String serviceName) {
            this.serviceName = serviceName;
            return self();
        }

        public B sceneNodeType(String sceneNodeType) {
            this.sceneNodeType = sceneNodeType;
            return self();
        }

        public B showType(String showType) {
            this.showType = showType;
            return self();
        }

        public B name(String name) {
            this.name = name;
            return self();
        }

        public B responseFields(List<Map> responseFields) {
            this.responseFields = responseFields;
            return self();
        }

        public String toString() {
            return "ApiMetadataRespDTO.ApiMetadataRespDTOBuilder(actionId=" + this.actionId + ", serviceName=" + this.serviceName + ", sceneNodeType=" + this.sceneNodeType + ", showType=" + this.showType + ", name=" + this.name + ", responseFields=" + this.responseFields + ")";
        }
    }

    private static final class ApiMetadataRespDTOBuilderImpl extends ApiMetadataRespDTOBuilder<ApiMetadataRespDTO, ApiMetadataRespDTOBuilderImpl> {
        private ApiMetadataRespDTOBuilderImpl() {
        }

        /**
         * Returning this as the concrete type is what lets the inherited setters chain into
         * build() with no cast.
         */
        protected ApiMetadataRespDTO.ApiMetadataRespDTOBuilderImpl self() {
            return this;
        }

        public ApiMetadataRespDTO build() {
            return new ApiMetadataRespDTO(this);
        }
    }

    /**
     * Assigns the six references one by one; none depends on another, so their order does not
     * matter.
     */
    protected ApiMetadataRespDTO(ApiMetadataRespDTOBuilder<?, ?> b) {
        this.actionId = b.actionId;
        this.serviceName = b.serviceName;
        this.sceneNodeType = b.sceneNodeType;
        this.showType = b.showType;
        this.name = b.name;
        this.responseFields = b.responseFields;
    }
}
