/*
 * Department data holder with ids, corporation, level, director and parent details plus employee
 * counts. Lombok @Data generates accessors, equals and hashCode.
 */
package com.drarenor.athena.dtdapp.pojo.dto.api;

import lombok.Data;

@Data
public class Api_Dept {
    private String sid;
    private String id;
    private String name;
    private String corpId;
    private String corpName;
    private String levelId;
    private String levelName;
    private String directorId;
    private String directorName;
    private String directorUserId;
    private String directorUserName;
    private String parentSid;
    /**
     * Boxed Boolean that may be null; unboxing a null value throws NullPointerException.
     */
    private Boolean company;
    private Integer empCount;
    private Integer empEnabled;
}
