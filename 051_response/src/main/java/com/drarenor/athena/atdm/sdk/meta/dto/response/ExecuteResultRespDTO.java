/*
 * Carries the outcome of running an action: a completed flag, a message, an async flag, maps for
 * request data, extended result and data, and an executeState flag. ok() covers the common case of
 * a completed result with every other field at its default. The no-args constructor and the
 * builder both start executeState at true, while the all-args constructor takes it from the caller
 * as the last of seven arguments. Because the class is Serializable, every map placed in it must
 * hold serializable values for Java serialization to succeed.
 */
package com.drarenor.athena.atdm.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
public class ExecuteResultRespDTO implements Serializable {
    /**
     * true表示执行完成
     */
    private boolean completed;
    private String msg;

    /**
     * A primitive, so it defaults to false and can never be null, unlike executeState.
     */
    private boolean async;
    private Map<String,Object> requestData;
    private Map<String,Object> extendResult;
    private Map<String,Object> data;
    /**
     * true 執行成功
     * false 執行失敗
     */
    private Boolean executeState = true;

    /**
     * Uses the no-args constructor, so executeState keeps its true initializer; only completed
     * changes, while msg and the three maps stay null and async stays false.
     */
    public static ExecuteResultRespDTO ok(){
        ExecuteResultRespDTO queryResult = new ExecuteResultRespDTO();
        queryResult.setCompleted(true);
        return queryResult;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public Map<String, Object> getRequestData() {
        return requestData;
    }

    public void setRequestData(Map<String, Object> requestData) {
        this.requestData = requestData;
    }

    public Map<String, Object> getExtendResult() {
        return extendResult;
    }

    public void setExtendResult(Map<String, Object> extendResult) {
        this.extendResult = extendResult;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * May return null for objects made by the all-args constructor or given null, so unboxing it
     * directly can throw NullPointerException.
     */
    public Boolean getExecuteState() {
        return executeState;
    }

    /**
     * Any Boolean is accepted, including false to mark a failed run that may still have completed
     * set to true; the two flags are not tied together.
     */
    public void setExecuteState(Boolean executeState) {
        this.executeState = executeState;
    }

    /**
     * Builder defaults match new: completed and async are false, and executeState is true.
     */
    public static ExecuteResultRespDTOBuilder<?, ?> builder() {
        return new ExecuteResultRespDTOBuilderImpl();
    }

    /**
     * C is the result type and B the builder's own type, so every setter returns self() and a
     * subclass builder keeps its own methods in a chain.
     */
    public static abstract class ExecuteResultRespDTOBuilder<C extends ExecuteResultRespDTO, B extends ExecuteResultRespDTOBuilder<C, B>> {
        private boolean completed;
        private String msg;
        private boolean async;
        private Map<String, Object> requestData;
        private Map<String, Object> extendResult;
        private Map<String, Object> data;
        /**
         * Starts as true, so built objects share the true default unless it is set.
         */
        private Boolean executeState = true;
        protected abstract B self();
        public abstract C build();

        public B completed(boolean completed) {
            this.completed = completed;
            return this.self();
        }

        public B msg(String msg) {
            this.msg = msg;
            return this.self();
        }

        public B async(boolean async) {
            this.async = async;
            return this.self();
        }

        public B requestData(Map<String, Object> requestData) {
            this.requestData = requestData;
            return this.self();
        }

        public B extendResult(Map<String, Object> extendResult) {
            this.extendResult = extendResult;
            return this.self();
        }

        public B data(Map<String, Object> data) {
            this.data = data;
            return this.self();
        }

        /**
         * Passing null here makes the built object's executeState null and replaces the true
         * default.
         */
        public B executeState(Boolean executeState) {
            this.executeState = executeState;
            return this.self();
        }

        /**
         * The three maps print through their own toString, so large request or result data gives
         * long text.
         */
        public String toString() {
            return "ExecuteResultRespDTO.ExecuteResultRespDTOBuilder(completed=" + this.completed + ", msg=" + this.msg + ", async=" + this.async + ", requestData=" + this.requestData + ", extendResult=" + this.extendResult + ", data=" + this.data + ", executeState=" + this.executeState + ")";
        }
    }

    private static final class ExecuteResultRespDTOBuilderImpl extends ExecuteResultRespDTOBuilder<ExecuteResultRespDTO, ExecuteResultRespDTOBuilderImpl> {
        private ExecuteResultRespDTOBuilderImpl() {
        }

        protected ExecuteResultRespDTOBuilderImpl self() {
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can build
         * several objects; the maps are shared by reference, not copied.
         */
        public ExecuteResultRespDTO build() {
            return new ExecuteResultRespDTO(this);
        }
    }

    /**
     * The field initializer sets executeState to true before this body runs, then the assignment
     * from the builder overrides it, so the builder's value always wins.
     */
    protected ExecuteResultRespDTO(ExecuteResultRespDTOBuilder<?, ?> b) {
        this.completed = b.completed;
        this.msg = b.msg;
        this.async = b.async;
        this.requestData = b.requestData;
        this.extendResult = b.extendResult;
        this.data = b.data;
        this.executeState = b.executeState;
    }
}
