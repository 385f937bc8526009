/*
 * Carries one process activity node as a request body: its timing, its state and free-form data.
 * Objects come either from the no-arg or all-args constructor with chained setters, or from a
 * hand-written builder in the SuperBuilder style. builder() returns the private concrete builder,
 * and each setter stores a value and returns self(). build() then hands the builder to the
 * protected constructor, which fills the BaseEntity timestamps through super(b) before it copies
 * its own fields.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.aim.sdk.meta.dto.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * {"id":"100135","name":"节点1","bpmProcessId":"1","taskId":"2","activityDefineId":"3","startTime":"2023-02-06 16:51:53","endTime":"2023-02-06 16:51:53","actualStartTime":"2023-02-06 16:51:53","actualEndTime":"2023-02-06 16:51:53","exception":true ,"state":5,
 * "activityState":{
 *  "code":"Z","description":"z","comment":"z","enablePostilComment":true,"enablePostilAttachment":true
 *         },
 * "data":{}
 *         }}
 */
@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class ActivityReqDTO extends BaseEntity {
    /**
     * The all-args constructor covers only these thirteen own fields, so objects made with it
     * leave createDate and modifyDate null.
     */
    private Long id;
    private String name;
    private Long bpmProcessId;
    private Long taskId;
    private Long activityDefineId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime actualStartTime;
    private LocalDateTime actualEndTime;
    /**
     * Boxed, so besides true or false it can be null, meaning not set.
     */
    private Boolean exception;
    private Integer state;
    private ActivityStateReqDTO activityState;
    /**
     * Free-form JSON, stored by reference from the builder or the setter.
     */
    private JSONObject data;

    /**
     * Fields not set on the builder stay null, because the builder fields start null and are
     * copied here without checks.
     */
    protected ActivityReqDTO(final ActivityReqDTOBuilder<?, ?> b) {
        super(b);
        this.id = b.id;
        this.name = b.name;
        this.bpmProcessId = b.bpmProcessId;
        this.taskId = b.taskId;
        this.activityDefineId = b.activityDefineId;
        this.startTime = b.startTime;
        this.endTime = b.endTime;
        this.actualStartTime = b.actualStartTime;
        this.actualEndTime = b.actualEndTime;
        this.exception = b.exception;
        this.state = b.state;
        this.activityState = b.activityState;
        this.data = b.data;
    }

    /**
     * Typical use: builder().id(1L).name("n").state(5).build() gives an object with those three
     * fields set and every other field null.
     */
    public static ActivityReqDTOBuilder<?, ?> builder() {
        return new ActivityReqDTOBuilderImpl();
    }

    /**
     * The only concrete builder; self() returns this, so each chained setter keeps the builder's
     * own type up to build().
     */
    private static final class ActivityReqDTOBuilderImpl extends ActivityReqDTOBuilder<ActivityReqDTO, ActivityReqDTO.ActivityReqDTOBuilderImpl> {

        private ActivityReqDTOBuilderImpl() {
        }

        protected ActivityReqDTO.ActivityReqDTOBuilderImpl self() {
            return this;
        }

        public ActivityReqDTO build() {
            return new ActivityReqDTO(this);
        }
    }

    /**
     * C is the type build() returns and B the type setters return, so a subclass builder keeps its
     * own type through chained calls; self() and build() stay abstract from BaseEntityBuilder.
     */
    public static abstract class ActivityReqDTOBuilder<C extends ActivityReqDTO, B extends ActivityReqDTO.ActivityReqDTOBuilder<C, B>> extends BaseEntity.BaseEntityBuilder<C, B> {
        private Long id;
        private String name;
        private Long bpmProcessId;
        private Long taskId;
        private Long activityDefineId;
        private LocalDateTime startTime;
        private LocalDateTime endTime;
        private LocalDateTime actualStartTime;
        private LocalDateTime actualEndTime;
        private Boolean exception;
        private Integer state;
        private ActivityStateReqDTO activityState;
        private JSONObject data;

        /**
         * Package-private, so only builders in this package, such as the nested implementation,
         * can extend it.
         */
        ActivityReqDTOBuilder() {
        }

        /**
         * Calling a setter twice keeps the last value.
         */
        public B id(final Long id) {
            this.id = id;
            return self();
        }

        public B name(final String name) {
            this.name = name;
            return self();
        }

        public B bpmProcessId(final Long bpmProcessId) {
            this.bpmProcessId = bpmProcessId;
            return self();
        }

        public B taskId(final Long taskId) {
            this.taskId = taskId;
            return self();
        }

        public B activityDefineId(final Long activityDefineId) {
            this.activityDefineId = activityDefineId;
            return self();
        }

        public B startTime(final LocalDateTime startTime) {
            this.startTime = startTime;
            return self();
        }

        public B endTime(final LocalDateTime endTime) {
            this.endTime = endTime;
            return self();
        }

        public B actualStartTime(final LocalDateTime actualStartTime) {
            this.actualStartTime = actualStartTime;
            return self();
        }

        public B actualEndTime(final LocalDateTime actualEndTime) {
            this.actualEndTime = actualEndTime;
            return self();
        }

        public B exception(final Boolean exception) {
            this.exception = exception;
            return self();
        }

        public B state(final Integer state) {
            this.state = state;
            return self();
        }

        public B activityState(final ActivityStateReqDTO activityState) {
            this.activityState = activityState;
            return self();
        }

        public B data(final JSONObject data) {
            this.data = data;
            return self();
        }

        /**
         * Includes super.toString(), which lists the inherited timestamp fields before this
         * builder's own.
         */
        public String toString() {
            return "ActivityReqDTO.ActivityReqDTOBuilder(super=" + super.toString() + ", id=" + this.id + ", name=" + this.name + ", bpmProcessId=" + this.bpmProcessId + ", taskId=" + this.taskId + ", activityDefineId=" + this.activityDefineId + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", actualStartTime=" + this.actualStartTime + ", actualEndTime=" + this.actualEndTime + ", exception=" + this.exception + ", state=" + this.state + ", activityState=" + this.activityState + ", data=" + this.data + ")";
        }
    }
}
