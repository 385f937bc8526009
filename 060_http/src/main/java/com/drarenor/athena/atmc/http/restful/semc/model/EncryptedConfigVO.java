/*
 * Holds an encrypted configuration result: an Integer status and three nested parts. These are the
 * scene flags, the scope flags for internal and external employees, and a rule with a defence
 * length and complexity. All values are boxed and may be null.
 */
package com.drarenor.athena.atmc.http.restful.semc.model;

import lombok.Data;

/**
 * EncryptedConfigVO
 */
@Data
public class EncryptedConfigVO {
    private Integer status;
    private Scene scene;
    private Scope scope;
    private Rule rule;

    @Data
    public static class Scope {
        private Boolean externalEmployee;
        private Boolean internalEmployee;
    }

    @Data
    public static class Scene {
        private Boolean download;
    }

    @Data
    public static class Rule {
        private Integer defenceLength;
        private Integer defenceComplexity;
    }
}
