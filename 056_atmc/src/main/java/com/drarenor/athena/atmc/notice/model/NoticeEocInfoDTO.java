/*
 * Holds a notice payload as plain Lombok data holders: message text as one list of lines per
 * locale, the recipient users, a source string and an optional error breakdown. The outer class
 * gets only accessors, equals, hashCode, toString and a no-args constructor, while each nested
 * class also gets a builder and an all-args constructor.
 */
package com.drarenor.athena.atmc.notice.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class NoticeEocInfoDTO {
    private NoticeEocMessage message;
    private List<NoticeEocUser> users;
    private String source;
    private NoticeEocMessageDetail messageDetail;

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class NoticeEocMessage {
        private List<String> zhCN;
        private List<String> zhTW;
        private List<String> enUS;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class NoticeEocUser {
        private String userId;
        private String userName;
        private String locale;
        private String emailAddress;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class NoticeEocMessageDetail {
        /**
         * Each count sits beside the list of failing entries of the same kind, and nothing here
         * keeps the count equal to that list's size.
         */
        private Integer userErrorNum = 0;
        private List<ErrorData> userErrorDatas;
        private Integer deptErrorNum = 0;
        private List<ErrorData> deptErrorDatas;
        private Integer dutyErrorNum = 0;
        private List<ErrorData> dutyErrorDatas;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ErrorData {
        //组织ID 或者 职务ID 或者 用户id
        private String id;
        //组织名称 或者 职务名称 或者 用户名称
        private String name;
    }
}
