/*
 * Holds one node of a personnel and department tree: children nests nodes of the same type, and
 * parentSid refers to a parent node; Lombok supplies accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PersonnelStructureDTO implements Serializable {
    private String departSid;
    private String userId;
    private String userSid;
    private String directorId;
    private String title;
    private String type;
    private String parentSid;
    private String key;
    private boolean isLeaf;
    /**
     * Boxed Booleans can stay null when unset, unlike isLeaf, which defaults to false.
     */
    private Boolean status;
    private Boolean mainDept;
    private String deptName;
    private List<PersonnelStructureDTO> children;
    private String deptId;
    /**
     * Lombok names this boolean's accessors isLeaf() and setLeaf(), so these add the
     * getIsLeaf/setIsLeaf bean names.
     */
    public boolean getIsLeaf() {
        return isLeaf;
    }


    public void setIsLeaf(boolean leaf) {
        isLeaf = leaf;
    }
}
