/*
 * Personnel structure view holding the entries, those selected by default, and a member total. The
 * total is an AtomicInteger, so callers can increment it in place.
 */
package com.drarenor.athena.atmc.project.model;

import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PersonnelStructureVO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PersonnelStructureVO {
    private AtomicInteger membersTotal;
    private List<PersonnelStructureDTO> data;
    private List<PersonnelStructureDTO> defaultSelectEmp;
}
