/*
 * Spring Data Neo4j repository for MechanismCapacity nodes, offering only the inherited CRUD
 * methods.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.mechanism.pre.MechanismCapacity;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MechanismCapacityRepository extends Neo4jRepository<MechanismCapacity, Long> {
}
