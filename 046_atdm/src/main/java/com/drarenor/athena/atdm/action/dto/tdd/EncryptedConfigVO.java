/*
 * Holds one configuration record keyed by app, category and item codes, with four nested flag
 * groups and an integer status; Lombok's @Data gives each class getters, setters, equals, hashCode
 * and toString.
 */
package com.drarenor.athena.atdm.action.dto.tdd;

import lombok.Data;

@Data
public class EncryptedConfigVO {

    private String appCode;

    private String categoryCode;

    private String itemCode;

    /**
     * Nested groups and all fields use wrapper types, so unset values stay null rather than false
     * or zero.
     */
    private Sice sice;

    private Scope scope;

    private Rule rule;

    private Scene scene;

    private Integer status;


    @Data
    public static class Sice {

        private Boolean download;

        private Boolean export;
    }

    @Data
    public static class Scope {

        private Boolean internalEmployee;

        private Boolean externalEmployee;
    }

    @Data
    public static class Rule {

        private Integer defenceComplexity;

        private Integer defenceLength;
    }

    @Data
    public static class Scene {

        private Boolean download;

        private Boolean attachment;
    }


}
