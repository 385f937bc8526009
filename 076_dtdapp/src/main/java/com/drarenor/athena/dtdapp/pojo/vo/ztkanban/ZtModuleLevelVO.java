/*
 * Module tree node with id, name, parent and nested children; Lombok generates both an
 * all-argument constructor and a no-argument constructor.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ZtModuleLevelVO implements Serializable {
    private Integer id;
    private String name;
    private Integer parent;
    private List<ZtModuleLevelVO> children;
}
