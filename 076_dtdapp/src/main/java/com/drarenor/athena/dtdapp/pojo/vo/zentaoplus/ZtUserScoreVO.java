/*
 * Carries a member's account, department, monthly and yearly scores and ranks; setters chain by
 * returning this, and every numeric field is a wrapper, so unset values read as null.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 成员积分以及排名数据 VO 对象
 *
 */
@Data
@Accessors(chain = true)
public class ZtUserScoreVO {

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
