/*
 * Groups per-user account and department fields with month and year score totals and ranks; Lombok
 * generates accessors, equals, hashCode, toString and setters that return this.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zt;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ZtUserScoreDTO {

    private Integer id;
    private String account;
    private String realname;
    private Integer dept;
    private String deptName;
    private String role;
    private Integer monthScore;
    private Integer monthScoreTotal;
    private Integer yearScoreTotal;
    private Integer monthRank;
    private Integer yearRank;

}
