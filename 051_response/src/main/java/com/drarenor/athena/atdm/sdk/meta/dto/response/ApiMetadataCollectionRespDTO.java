/*
 * Groups the metadata of one main data source with the metadata of its related query sources and
 * of its submit actions, holding three references and nothing else. It can be made empty and
 * filled through setters, made at once through the all-args constructor in the order master,
 * relation list, submit list, or assembled through builder(). The builder stores each value as
 * given, and build() passes the builder to the protected constructor, which takes the same
 * references, so both lists are shared with the caller rather than copied.
 */
package com.drarenor.athena.atdm.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Only the two constructors come from Lombok; the getters and setters below are written out, and
 * there is no equals, hashCode or toString.
 */
@NoArgsConstructor
@AllArgsConstructor
public class ApiMetadataCollectionRespDTO {
    /**
     * 数据源的主要资讯
     */
    private ApiMetadataRespDTO masterApiMetadata;

    /**
     * 有血缘关系的数据源的相关资讯
     */
    private List<ApiMetadataRespDTO> relationQueryApiMetadataList;

    /**
     * 申报动作的数据源的相关资讯
     */
    private List<ApiMetadataRespDTO> submitActionMetadataList;

    public ApiMetadataRespDTO getMasterApiMetadata() {
        return masterApiMetadata;
    }

    public void setMasterApiMetadata(ApiMetadataRespDTO masterApiMetadata) {
        this.masterApiMetadata = masterApiMetadata;
    }

    public List<ApiMetadataRespDTO> getRelationQueryApiMetadataList() {
        return relationQueryApiMetadataList;
    }

    public void setRelationQueryApiMetadataList(List<ApiMetadataRespDTO> relationQueryApiMetadataList) {
        this.relationQueryApiMetadataList = relationQueryApiMetadataList;
    }

    public List<ApiMetadataRespDTO> getSubmitActionMetadataList() {
        return submitActionMetadataList;
    }

    public void setSubmitActionMetadataList(List<ApiMetadataRespDTO> submitActionMetadataList) {
        this.submitActionMetadataList = submitActionMetadataList;
    }
    /**
     * Returns a new builder typed by wildcards; a chain still ends in build(), which yields an
     * ApiMetadataCollectionRespDTO, and any field left unset is null.
     */
    public static ApiMetadataCollectionRespDTOBuilder<?, ?> builder() {
        return new ApiMetadataCollectionRespDTOBuilderImpl();
    }

    /**
     * C is the type built and B is the builder's own type, so each setter returns self() and a
     * subclass builder keeps its own methods across a chain.
     */
    public static abstract class ApiMetadataCollectionRespDTOBuilder<C extends ApiMetadataCollectionRespDTO, B extends ApiMetadataCollectionRespDTO.ApiMetadataCollectionRespDTOBuilder<C, B>> {
        private ApiMetadataRespDTO masterApiMetadata;
        private List<ApiMetadataRespDTO> relationQueryApiMetadataList;
        private List<ApiMetadataRespDTO> submitActionMetadataList;
        protected abstract B self();
        public abstract C build();

        public B masterApiMetadata(ApiMetadataRespDTO masterApiMetadata) {
            this.masterApiMetadata = masterApiMetadata;
            return this.self();
        }

        public B relationQueryApiMetadataList(List<ApiMetadataRespDTO> relationQueryApiMetadataList) {
            this.relationQueryApiMetadataList = relationQueryApiMetadataList;
            return this.self();
        }

        public B submitActionMetadataList(List<ApiMetadataRespDTO> submitActionMetadataList) {
            this.submitActionMetadataList = submitActionMetadataList;
            return this.self();
        }

        /**
         * The nested ApiMetadataRespDTO values print as Object's default class-and-hash text,
         * because that class defines no toString.
         */
        public String toString() {
            return "ApiMetadataCollectionRespDTO.ApiMetadataCollectionRespDTOBuilder(masterApiMetadata=" + this.masterApiMetadata + ", relationQueryApiMetadataList=" + this.relationQueryApiMetadataList + ", submitActionMetadataList=" + this.submitActionMetadataList + ")";
        }
    }

    private static final class ApiMetadataCollectionRespDTOBuilderImpl extends ApiMetadataCollectionRespDTOBuilder<ApiMetadataCollectionRespDTO, ApiMetadataCollectionRespDTOBuilderImpl> {
        private ApiMetadataCollectionRespDTOBuilderImpl() {
        }

        protected ApiMetadataCollectionRespDTOBuilderImpl self() {
            return this;
        }

        public ApiMetadataCollectionRespDTO build() {
            return new ApiMetadataCollectionRespDTO(this);
        }
    }

    /**
     * Reads the builder's private fields directly, which compiles because the builder is nested
     * here; a null builder throws NullPointerException.
     */
    protected ApiMetadataCollectionRespDTO(ApiMetadataCollectionRespDTOBuilder<?, ?> b) {
        this.masterApiMetadata = b.masterApiMetadata;
        this.relationQueryApiMetadataList = b.relationQueryApiMetadataList;
        this.submitActionMetadataList = b.submitActionMetadataList;
    }
}
