/*
 * Response shape for a program access check: an overall accessible flag plus a list of
 * authorization entries, each keyed by a code and holding its actions as id and restriction
 * strings.
 */
package com.drarenor.athena.http.distribution;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ProgramAuthResDto {
    /**
     * Boxed Boolean, so an absent flag stays null instead of defaulting to false.
     */
    private Boolean accessible;
    private List<AuthInfo> authInfo;
    @Data
    @EqualsAndHashCode
    @ToString
    public static class AuthInfo {
        private String code;
        private List<Action> action;
    }

    @Data
    @EqualsAndHashCode
    @ToString
    public static class Action {
        private String id;
        private String restriction;
    }
}
