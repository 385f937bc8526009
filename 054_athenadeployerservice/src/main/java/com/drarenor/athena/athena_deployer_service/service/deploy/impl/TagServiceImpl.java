/*
 * Saves and deletes tag records built from JSON, always writing to the master tag repository and,
 * when a backup Neo4j driver bean is present, repeating the same write on the backup repository.
 * The master copy is written first and the backup second, with the same optional version override
 * applied to both.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupTag;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository.BackupTagRepository;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterTag;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository.MasterTagRepository;
import com.drarenor.athena.athena_deployer_service.service.deploy.TagService;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TagServiceImpl implements TagService {

    @Autowired
    private MasterTagRepository masterTagRepository;
    /**
     * The backup repository and driver are optional beans, and each backup step is gated on the
     * driver alone.
     */
    @Autowired(required = false)
    private BackupTagRepository backupTagRepository;
    @Autowired(required = false)
    @Qualifier(value = "domain2Driver")
    private Driver backupDriver;

    /**
     * There is no transaction here, so if the backup save throws, the master tag is already saved.
     */
    public void insert(JSONObject tagObj, String version) {
        MasterTag masterTag = JSONObject.toJavaObject(tagObj, MasterTag.class);
        // Only a non-empty version replaces the version parsed from the JSON; null or "" keeps the
        // JSON value.
        if (StringUtils.isNotEmpty(version)) {
            masterTag.setVersion(version);
        }
        masterTagRepository.save(masterTag);

        if (backupDriver != null) {
            BackupTag backupTag = JSONObject.toJavaObject(tagObj, BackupTag.class);
            if (StringUtils.isNotEmpty(version)) {
                backupTag.setVersion(version);
            }
            backupTagRepository.save(backupTag);
        }
    }

    /**
     * Deletes by the same code in master and then backup.
     */
    @Transactional
    public void delete(String code) {
        masterTagRepository.deleteByCode(code);
        if (backupDriver != null) {
            backupTagRepository.deleteByCode(code);
        }
    }
}
