/*
 * Records an application as a node keyed by its code in the master Neo4j graph, creating the node
 * only when no node with that code exists. When a backup driver bean is present, both save methods
 * repeat the same create-if-absent step on the backup graph. The overload that takes tenant ids
 * also passes those ids with the code to mergeRelation on each graph. Master writes always run
 * first, and the backup steps follow only when the backup driver is non-null.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.drarenor.athena.athena_deployer_service.domain.application.Application;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupAppEntity;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository.BackupAppEntityRepository;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterAppEntity;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository.MasterAppEntityRepository;
import com.drarenor.athena.athena_deployer_service.service.deploy.AppEntityService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AppEntityServiceImpl implements AppEntityService {

    @Autowired
    private MasterAppEntityRepository masterAppEntityRepository;

    /**
     * Optional bean; the code reaches it only after the backupDriver null check has passed.
     */
    @Autowired(required = false)
    private BackupAppEntityRepository backupAppEntityRepository;

    /**
     * Acts as the switch for backup writes: without this qualified bean the field stays null and
     * both save methods stop after the master writes.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver backupDriver;

    @Override
    public void save(Application application, List<String> tenantIds) {
        // Looking up by code makes node creation idempotent, and an existing node is kept as
        // stored, so a changed name or version on the Application is not written back.
        MasterAppEntity masterAppEntity = masterAppEntityRepository.findByCode(application.getCode());
        if (masterAppEntity == null) {
            // Namespace is filled from the code, e.g. code "crm" gives namespace "crm".
            masterAppEntity = new MasterAppEntity()
                    .setCode(application.getCode())
                    .setNamespace(application.getCode())
                    .setName(application.getName())
                    .setVersion(application.getVersion());
            masterAppEntityRepository.save(masterAppEntity);
        }
        // Runs whether the node was just created or already existed, passing every tenant id
        // together with the app code.
        masterAppEntityRepository.mergeRelation(tenantIds, application.getCode());

        // All master writes have finished before any backup write starts.
        if (backupDriver == null) {
            return;
        }
        // save backup app node
        BackupAppEntity backupAppEntity = backupAppEntityRepository.findByCode(application.getCode());
        if (backupAppEntity == null) {
            backupAppEntity = new BackupAppEntity()
                    .setCode(application.getCode())
                    .setNamespace(application.getCode())
                    .setName(application.getName())
                    .setVersion(application.getVersion());
            backupAppEntityRepository.save(backupAppEntity);
        }
        backupAppEntityRepository.mergeRelation(tenantIds, application.getCode());
    }

    @Override
    public void save(Application application) {
        // Same create-if-absent flow as the tenant overload, but mergeRelation is never called, so
        // no tenant ids are passed.
        MasterAppEntity masterAppEntity = masterAppEntityRepository.findByCode(application.getCode());
        if (masterAppEntity == null) {
            masterAppEntity = new MasterAppEntity()
                    .setCode(application.getCode())
                    .setNamespace(application.getCode())
                    .setName(application.getName())
                    .setVersion(application.getVersion());
            masterAppEntityRepository.save(masterAppEntity);
        }

        if (backupDriver == null) {
            return;
        }
        // save backup app node
        BackupAppEntity backupAppEntity = backupAppEntityRepository.findByCode(application.getCode());
        if (backupAppEntity == null) {
            // The backup node gets the same field values as the master node built above.
            backupAppEntity = new BackupAppEntity()
                    .setCode(application.getCode())
                    .setNamespace(application.getCode())
                    .setName(application.getName())
                    .setVersion(application.getVersion());
            backupAppEntityRepository.save(backupAppEntity);
        }
    }
}
