/*
 * Reads, updates and saves SelectedPersonnelStructureDTO; the read both takes and returns that
 * type.
 */
package com.drarenor.athena.atmc.dao.mongo.project;

import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;

/**
 * ProjectMongoMapper
 */
public interface ProjectMongoMapper {
    SelectedPersonnelStructureDTO getPersonnelStructure(SelectedPersonnelStructureDTO user);
    void update(SelectedPersonnelStructureDTO req);
    void save(SelectedPersonnelStructureDTO selectedPS);
}
