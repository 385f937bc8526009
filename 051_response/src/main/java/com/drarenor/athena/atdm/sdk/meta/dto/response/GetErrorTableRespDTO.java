/*
 * Holds a table of rows with its header definitions for one action, together with succeeded,
 * processing, failed and error counts and a republished value. Rows and headers are raw Map lists,
 * so the compiler checks none of their keys or values. All eight fields are objects that stay null
 * until set, and nothing here derives the counts from the rows or checks that they add up. Values
 * arrive through setters, the all-args constructor in declaration order, or the builder, whose
 * build() hands itself to the protected constructor.
 */
package com.drarenor.athena.atdm.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
public class GetErrorTableRespDTO {
    /**
     * Each row is a raw Map; its keys are not checked against headers.
     */
    private List<Map> data;
    private List<Map> headers;
    private String actionId;
    /**
     * Integer rather than int, so an unset count is null, and assigning it to an int unboxes and
     * throws NullPointerException.
     */
    private Integer succeededNum;
    private Integer processingNum;
    private Integer failedNum;
    private Integer errorNum;

    /**
     * An Integer like the counts; the class gives its values no meaning and applies no range.
     */
    private Integer republished;

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<Map> getData() {
        return data;
    }

    public void setData(List<Map> data) {
        this.data = data;
    }

    public List<Map> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Map> headers) {
        this.headers = headers;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public Integer getSucceededNum() {
        return succeededNum;
    }

    public void setSucceededNum(Integer succeededNum) {
        this.succeededNum = succeededNum;
    }

    public Integer getProcessingNum() {
        return processingNum;
    }

    public void setProcessingNum(Integer processingNum) {
        this.processingNum = processingNum;
    }

    public Integer getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(Integer failedNum) {
        this.failedNum = failedNum;
    }

    public Integer getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(Integer errorNum) {
        this.errorNum = errorNum;
    }

    public Integer getRepublished() {
        return republished;
    }

    public void setRepublished(Integer republished) {
        this.republished = republished;
    }
    /**
     * Each call returns a fresh builder with all eight fields null.
     */
    public static GetErrorTableRespDTOBuilder<?, ?> builder() {
        return new GetErrorTableRespDTOBuilderImpl();
    }
    /**
     * Self-typed: B is returned by every setter through self(), so chained calls keep a subclass
     * builder's type until build() returns C.
     */
    public static abstract class GetErrorTableRespDTOBuilder<C extends GetErrorTableRespDTO, B extends GetErrorTableRespDTOBuilder<C, B>> {
        private List<Map> data;
        private List<Map> headers;
        private String actionId;
        private Integer succeededNum;
        private Integer processingNum;
        private Integer failedNum;
        private Integer errorNum;
        private Integer republished;
        protected abstract B self();
        public abstract C build();
        /**
         * Stores the reference, so rows the caller adds to the list after this call but before or
         * after build() appear in the built object.
         */
        public B data(final List<Map> data) {
            this.data = data;
            return this.self();
        }
        public B headers(final List<Map> headers) {
            this.headers = headers;
            return this.self();
        }
        public B actionId(final String actionId) {
            this.actionId = actionId;
            return this.self();
        }
        public B succeededNum(final Integer succeededNum) {
            this.succeededNum = succeededNum;
            return this.self();
        }
        public B processingNum(final Integer processingNum) {
            this.processingNum = processingNum;
            return this.self();
        }
        public B failedNum(final Integer failedNum) {
            this.failedNum = failedNum;
            return this.self();
        }
        public B errorNum(final Integer errorNum) {
            this.errorNum = errorNum;
            return this.self();
        }
        public B republished(final Integer republished) {
            this.republished = republished;
            return this.self();
        }

        /**
         * Prints rows and headers in full through List and Map toString, so a large table yields
         * very long text.
         */
        public String toString() {
            return "GetErrorTableRespDTO.GetErrorTableRespDTOBuilder(data=" + this.data + ", headers=" + this.headers + ", actionId=" + this.actionId + ", succeededNum=" + this.succeededNum + ", processingNum=" + this.processingNum + ", failedNum=" + this.failedNum + ", errorNum=" + this.errorNum + ", republished=" + this.republished + ")";
        }
    }
    private static final class GetErrorTableRespDTOBuilderImpl extends GetErrorTableRespDTOBuilder<GetErrorTableRespDTO, GetErrorTableRespDTOBuilderImpl> {
        private GetErrorTableRespDTOBuilderImpl() {
        }
        /**
         * Returning this as the concrete builder type is what keeps the inherited setters
         * chainable.
         */
        protected GetErrorTableRespDTOBuilderImpl self() {
            return this;
        }
        public GetErrorTableRespDTO build() {
            return new GetErrorTableRespDTO(this);
        }
    }

    /**
     * Copies the eight builder fields by reference; a null count stays null rather than becoming
     * zero.
     */
    protected GetErrorTableRespDTO(final GetErrorTableRespDTOBuilder<?, ?> b) {
        this.data = b.data;
        this.headers = b.headers;
        this.actionId = b.actionId;
        this.succeededNum = b.succeededNum;
        this.processingNum = b.processingNum;
        this.failedNum = b.failedNum;
        this.errorNum = b.errorNum;
        this.republished = b.republished;
    }

}
