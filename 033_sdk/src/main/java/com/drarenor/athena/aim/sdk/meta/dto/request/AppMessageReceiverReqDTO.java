/*
 * Names one receiver of a pushed message by tenant and by user, each given as a numeric sid and a
 * string id. It uses the same hand-written builder pattern as ActivityReqDTO but has no
 * superclass. So the abstract builder declares self() and build() itself, and the constructor
 * copies only these four fields.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 *
 *         {@code @Description： AppMessageReceiverReqDTO实体类，定义消息推送的接收者}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppMessageReceiverReqDTO {


    /**
     * 租户sid
     */
    private Long tenantSid;
    /**
     * 租户Id
     */
    private String tenantId;
    /**
     * 用户sid
     */
    private Long userSid;
    /**
     * 用户Id
     */
    private String userId;

    /**
     * Nothing checks which identifiers are set; any of the four can be null after build().
     */
    protected AppMessageReceiverReqDTO(final AppMessageReceiverReqDTOBuilder<?, ?> b) {
        this.tenantSid = b.tenantSid;
        this.tenantId = b.tenantId;
        this.userSid = b.userSid;
        this.userId = b.userId;
    }

    /**
     * For example, builder().tenantId("t").userId("u").build() leaves both sid fields null.
     */
    public static AppMessageReceiverReqDTOBuilder<?, ?> builder() {
        return new AppMessageReceiverReqDTOBuilderImpl();
    }

    private static final class AppMessageReceiverReqDTOBuilderImpl extends AppMessageReceiverReqDTOBuilder<AppMessageReceiverReqDTO, AppMessageReceiverReqDTO.AppMessageReceiverReqDTOBuilderImpl> {

        private AppMessageReceiverReqDTOBuilderImpl() {
        }

        protected AppMessageReceiverReqDTO.AppMessageReceiverReqDTOBuilderImpl self() {
            return this;
        }

        public AppMessageReceiverReqDTO build() {
            return new AppMessageReceiverReqDTO(this);
        }
    }

    public static abstract class AppMessageReceiverReqDTOBuilder<C extends AppMessageReceiverReqDTO, B extends AppMessageReceiverReqDTO.AppMessageReceiverReqDTOBuilder<C, B>> {
        private Long tenantSid;
        private String tenantId;
        private Long userSid;
        private String userId;

        AppMessageReceiverReqDTOBuilder() {
        }

        /**
         * Returns the concrete builder, so setters can be chained without casts.
         */
        protected abstract B self();

        public abstract C build();

        /**
         * Each setter overwrites the stored value and returns self(), so the last call for a field
         * wins.
         */
        public B tenantSid(final Long tenantSid) {
            this.tenantSid = tenantSid;
            return this.self();
        }

        public B tenantId(final String tenantId) {
            this.tenantId = tenantId;
            return this.self();
        }

        public B userSid(final Long userSid) {
            this.userSid = userSid;
            return this.self();
        }

        public B userId(final String userId) {
            this.userId = userId;
            return this.self();
        }

        /**
         * Shows the values collected so far, before build() is called.
         */
        public String toString() {
            return "AppMessageReceiverReqDTO.AppMessageReceiverReqDTOBuilder(tenantSid=" + this.tenantSid + ", tenantId=" + this.tenantId + ", userSid=" + this.userSid + ", userId=" + this.userId + ")";
        }
    }
}
