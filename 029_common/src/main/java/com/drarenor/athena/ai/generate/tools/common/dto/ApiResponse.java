/*
 * Serializable response envelope holding a status next to one Response record that describes an
 * API, its request and response field specifications, multilingual texts and message example
 * sides. The nested static types are reused: RequestMessageSpec models request fields and both
 * success and failure response fields, and DataNameRemarkMultilingual holds the tag, remark and
 * description texts.
 */
package com.drarenor.athena.ai.generate.tools.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ApiResponse implements Serializable {
    /**
     * Null when no record is set; status is a boxed Integer, so it can also be absent rather than
     * zero.
     */
    private Response response;
    private Integer status;


    /**
     * Every nested class implements Serializable itself, because Java serialization of the
     * envelope fails on any reachable non-transient field whose class does not.
     */
    @Setter
    @Getter
    public static class Response implements Serializable{

            private String apiTag;
            private String apiName;
            private String idempotency;
            private String code;
            private String requestMethod;
            private String description;
            private String isBatch;
            /**
             * Flag-like fields such as isBatch and idempotency are plain Strings, so their allowed
             * values are not checked here.
             */
            private List<RequestMessageSpec> requestMessageSpec;
            private String branch;
            private String categoryName;
            private String approvedStatus;
            private String parentBranch;
            private String apiVersion;
            private String projectCode;
            private String provider;
            private Boolean hasVersions;
            private RequestMessageSpec.DataNameRemarkMultilingual apiTagMultilingual;
            private String editHistory;
            private String approvedTime;
            private MessageExampleDownload messageExampleDownload;
            private String designTenantId;
            private String apiDescription;
            /**
             * Numeric ids use boxed Long, so a missing value stays null and is not confused with
             * zero.
             */
            private Long apiId;
            private Long group;
            private String requester;
            private String invokeType;
            private String msgFormat;
            private Long paging;
            private List<String> apiVersionList;
            private RequestMessageSpec.DataNameRemarkMultilingual apiRemarkMultilingual;
            private String applicant;
            private List<RequestMessageSpec> responseMessageFailedSpec;
            private String groupName;
            private Long statusId;
            private String apiRemark;
            private String tenantId;
            /**
             * Success and failure response fields reuse the request spec type, so one field model
             * serves all three lists.
             */
            private List<RequestMessageSpec> responseMessageSuccessSpec;
            private RequestMessageSpec.DataNameRemarkMultilingual apiDescriptionMultilingual;
            private String projectName;
            private Long projectId;
            private String apiType;
            private Long categoryId;


            @Setter
            @Getter
            public static class RequestMessageSpec implements Serializable{

                /**
                 * Entries sit in flat lists with no child collection, so any hierarchy has to come
                 * through fields such as parent and id.
                 */
                private Long parent;
                private String isRequired;
                private DataNameRemarkMultilingual dataNameRemarkMultilingual;
                private DataNameRemarkMultilingual dataDescriptionMultilingual;
                private String dataType;
                private String dataName;
                private String canSort;
                private String canFilter;
                private String isBusinessKey;
                private String columnType;
                private String listEnum;
                private DataNameRemarkMultilingual listEnumMultilingual;
                private String dataNameRemark;
                private String editHistory;
                private String isArray;
                private Long id;
                /**
                 * Typed as Object, so it may hold any value and callers must check its runtime
                 * type before use.
                 */
                private Object productPrecision;
                private String isDatakey;
                private String value;
                private String dataDescription;


                @Setter
                @Getter
                public static class DataNameRemarkMultilingual implements Serializable{

                        /**
                         * One text per locale code; a missing translation stays null.
                         */
                        private String zh_TW;
                        private String en_US;
                        private String zh_CN;

                }
            }


            @Setter
            @Getter
            public static class MessageExampleDownload implements Serializable{

                    private RequesterSide requesterSide;
                    /**
                     * The provider side reuses the RequesterSide type, so both sides list service
                     * products, message formats and host products.
                     */
                    private RequesterSide providerSide;


                    @Setter
                    @Getter
                    public static class RequesterSide implements Serializable{

                            private List<String> serviceProduct;
                            private List<String> msgFormat;
                            private List<String> hostProduct;
                    }
            }
        }


}
