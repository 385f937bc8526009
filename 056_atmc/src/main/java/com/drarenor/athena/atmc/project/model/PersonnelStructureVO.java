package com.drarenor.athena.atmc.project.model;

import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import lombok.Data;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PersonnelStructureVO
 */
@Data
public class PersonnelStructureVO {
    private List<PersonnelStructureDTO> data;
    private AtomicInteger membersTotal;
    private List<PersonnelStructureDTO> defaultSelectEmp;
}
