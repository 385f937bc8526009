/*
 * Department tree node; children holds nested nodes of the same type, and the class is
 * Serializable.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ZtDeptVO implements Serializable {
    private Integer id;
    private String name;
    private Integer parent;
    private Integer grade;
    private List<ZtDeptVO> children;
}
