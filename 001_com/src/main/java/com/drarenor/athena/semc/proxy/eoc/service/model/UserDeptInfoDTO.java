/*
 * Department membership from EOC: department sid, id, level and parent sid, plus the employees in
 * it as EmpInfo entries that hold user sids.
 */
package com.drarenor.athena.semc.proxy.eoc.service.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class UserDeptInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer level;

    private Long deptSid;

    private List<EmpInfo> emps;

    private String deptId;

    private Long parentDeptSid;

    /**
     * Nested element type for emps, bound by fastjson from each employee object in the answer.
     */
    @Data
    public static class EmpInfo implements Serializable {

        private Long empUserSid;

    }
}
