/*
 * Publishes selected modules of a compiled application by downloading its compiled zip by file id,
 * unzipping it into a per-application directory, and handing that directory to one or more
 * publishers on the shared CustomPublishParam. The general customPublish path runs every remaining
 * CustomPublish bean in turn. Unless the publish mode is "new", it also replays the matching graph
 * CQL on the Neo4j drivers; in "new" mode it sends that CQL to kmApiHelper instead. The
 * single-module methods each call one dedicated publisher. Most paths delete the unzipped data in
 * a finally block and write a record to the modulePublishLog collection, whether the publish
 * succeeded or not.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.enums.FromNodeToNodeEnum;
import com.drarenor.athena.athena_deployer_service.http.atmc.AtmcApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmSingleModuleJobDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmSingleModuleParamDto;
import com.drarenor.athena.athena_deployer_service.publish.AppParamPublish;
import com.drarenor.athena.athena_deployer_service.publish.CustomPublish;
import com.drarenor.athena.athena_deployer_service.publish.DataFlowPublish;
import com.drarenor.athena.athena_deployer_service.publish.DataViewPublish;
import com.drarenor.athena.athena_deployer_service.publish.EventPublish;
import com.drarenor.athena.athena_deployer_service.publish.KitAssignPublish;
import com.drarenor.athena.athena_deployer_service.publish.MobilePageDesignPublish;
import com.drarenor.athena.athena_deployer_service.publish.ModelDrivenPublish;
import com.drarenor.athena.athena_deployer_service.publish.ProcessPublish;
import com.drarenor.athena.athena_deployer_service.publish.SceneTriggerPublish;
import com.drarenor.athena.athena_deployer_service.publish.TenantProcessPublish;
import com.drarenor.athena.athena_deployer_service.service.deploy.CustomPublishService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * @description Custom component publishing implementation class
 */
@Slf4j
@Service
public class CustomPublishServiceImpl implements CustomPublishService {

    /**
     * Root folder for the downloaded zips; getCompiledDataFiles puts each one at
     * <root>/<application>/<application>_<version>.zip and deletes it right after unzipping.
     */
    @Value("${compile.zipPath}")
    private String compileZipPath;

    /**
     * Root folder for unzipped data; each application unzips into <root>/<application>/, so every
     * publish of the same application uses the same directory.
     */
    @Value("${compile.dataPath}")
    private String compileDataPath;

    /**
     * Gives the compiled zip as a stream, found by the compiledDataFileId carried in the compile
     * data.
     */
    @Autowired
    private DmcService dmcService;

    /**
     * Starts as every CustomPublish bean; initModuleRelation then drops the publishers that have
     * their own methods, so customPublish only runs what is left.
     */
    @Autowired
    private List<CustomPublish> customPublishList;


    /**
     * Only used on the upgrade path, to link a non-common application to its tenant.
     */
    @Autowired
    private TenantService tenantService;

    /**
     * The first of the two Neo4j targets that each matched CQL line is executed against in upgrade
     * mode.
     */
    @Autowired
    private Driver driver1;

    //domain 2 neo4j
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;


    /**
     * Used only to reach the "deployer" database directly, where every publish record goes into
     * modulePublishLog.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Sends deployments, component-list updates and cache resets to KM, and merges
     * common-application relations.
     */
    @Autowired
    private KmApiHelper kmApiHelper;

    /**
     * Only used to reset its cache after KM has been updated.
     */
    @Autowired
    private AtmcApiHelper atmcApiHelper;

    /**
     * Each publisher injected below by its concrete type is called directly by one dedicated
     * method further down, not through the filtered list.
     */
    @Autowired
    private ModelDrivenPublish modelDrivenPublish;

    @Autowired
    private KitAssignPublish kitAssignPublish;

    @Autowired
    private DataViewPublish dataViewPublish;

    @Autowired
    private MobilePageDesignPublish mobilePageDesignPublish;

    @Autowired
    private ProcessPublish processPublish;

    @Autowired
    private EventPublish eventPublish;

    @Autowired
    private AppParamPublish appParamPublish;


    @Autowired
    private DataFlowPublish dataFlowPublish;

    @Autowired
    private TenantProcessPublish tenantProcessPublish;

    @Autowired
    private SceneTriggerPublish sceneTriggerPublish;


    /**
     * Rules associated with modules
     */
    private static Map<String, List<FromNodeToNodeEnum>> MODULE_RELATION_MAP = new HashMap<>();


    /**
     * Initialize rules for each module driver
     */
    @PostConstruct
    public void initModuleRelation() {
        /* Initialize the rules for each module */
        MODULE_RELATION_MAP.put("monitorRule", ListUtil.toList(FromNodeToNodeEnum.MONITOR));
        // Keys must equal PublishEntity.getType() values; filterRelationCql skips entity types
        // that have no key here, so their CQL is never replayed.
        MODULE_RELATION_MAP.put("task", ListUtil.toList(FromNodeToNodeEnum.RELATED_OBJECT, FromNodeToNodeEnum.TAG, FromNodeToNodeEnum.SOLVE_PLAN, FromNodeToNodeEnum.DATA_ENTITY));
        MODULE_RELATION_MAP.put("action", ListUtil.toList(FromNodeToNodeEnum.ACTION, FromNodeToNodeEnum.DATA_ENTITY));
        MODULE_RELATION_MAP.put("DataEntry", ListUtil.toList(FromNodeToNodeEnum.RELATED_OBJECT, FromNodeToNodeEnum.TAG));
        MODULE_RELATION_MAP.put("Statement", ListUtil.toList(FromNodeToNodeEnum.RELATED_OBJECT, FromNodeToNodeEnum.TAG));

        // These publishers have their own dedicated publish methods
        this.customPublishList = this.customPublishList.stream().filter(c -> {
            // These five types are excluded because customProcessPublish, customEventPublish,
            // customDataViewPublish, customDataFlowPublish and customScenePublish run them;
            // leaving them in would make customPublish run them as well.
            if (c instanceof ProcessPublish) {
                return false;
            }
            if (c instanceof EventPublish) {
                return false;
            }
            if (c instanceof DataViewPublish) {
                return false;
            }
            if (c instanceof DataFlowPublish) {
                return false;
            }
            if (c instanceof SceneTriggerPublish) {
                return false;
            }
            // Every other publisher is kept, in the order the list was injected, which is the
            // order customPublish calls them.
            return true;
        }).collect(Collectors.toList());

    }


    /**
     * Customized module publishing implementation of action, data entry, statement, task, monitoring
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customPublish(CustomPublishParam customPublishParam) {
        // The unzipped directory is fetched before the try block, so a failed download or unzip
        // skips both the cleanup and the log record below.
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        String deployVersion = customPublishParam.getDeployVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Store the decompressed compilation data in the server
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        // Publishers read their input files from this directory on the parameter, so it has to be
        // set before any publisher runs.
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            /* Execute publishing with each publisher */
            for (CustomPublish customPublish : customPublishList) {
                // Publishers run one after another; if one throws, the rest are skipped and the
                // CQL and KM steps never happen.
                customPublish.publishWithCompile(customPublishParam);
            }
            /* Gets the associated CQL file */
            File cypherFile = SafeFileUtils.createFile(compileDataDirector.getPath() + File.separator + "cypher" + File.separator + compileVersion + ".json");
            /* Apply upgrade */
            if (!"new".equals(customPublishParam.getPublishMode())) {
                // A missing cypher file is not an error; the graph replay is simply skipped, but
                // the tenant relation step still runs.
                if (cypherFile.exists()) {
                    /* Filter out associated CQL content */
                    List<String> matchCql = this.filterRelationCql(publishEntityList, cypherFile);
                    /* Preprocess CQL and do attribute replacement */
                    for (String cql : matchCql) {
                        /* Version attribute replacement */
                        cql = cql.replaceAll("\\{athena_version}", deployVersion);
                        // In upgrade mode both version placeholders get the real deploy version;
                        // for example, with deployVersion "2.0", "{athena_version}" and
                        // "{common_version}" both become "2.0" before the line is executed.
                        cql = cql.replaceAll("\\{common_version}", deployVersion);
                        /* Perform the resulting CQL */
                        Neo4jMultipleUtil.executeCql(cql, new Driver[]{this.driver1, this.driver2});
                    }
                }

                // A null commonApp flag counts as false, so the application gets a tenant relation
                // rather than a virtual-tenant merge.
                Boolean commonApp = Optional.ofNullable(customPublishParam.getCommonApp()).orElse(false);
                if (commonApp) {
                    /* Merge common application relations with the virtual tenant */
                    kmApiHelper.mergeCommonAppRelaWithVirtualTenant(application, "1.0", "1.0");
                } else {
                    // Versions are fixed at "1.0" here and an empty list is passed, whatever
                    // deployVersion was.
                    this.tenantService.createTenantAndApplicationRelation(application, "1.0", "1.0", new ArrayList<>());
                }
            } else {
                /* New publish: find the associated CQL and deploy it through KM */
                if (cypherFile.exists()) {
                    // In new mode the same filtered CQL goes to KM instead of straight to Neo4j,
                    // and only the athena_version placeholder is replaced, always with "1.0".
                    List<String> matchCql = this.filterRelationCql(publishEntityList, cypherFile);
                    //The version is fixed to 1.0
                    matchCql = matchCql.stream().map(c -> c.replaceAll("\\{athena_version\\}", "1.0")).collect(Collectors.toList());
                    // The request is built from the parameter; the matched CQL is its only app
                    // data, and one empty job is added to the job list.
                    DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
                    KmSingleModuleParamDto kmSingleModuleParamDto = new KmSingleModuleParamDto();
                    kmSingleModuleParamDto.setCyphers(matchCql);
                    deployAppReqDto.setAppData(kmSingleModuleParamDto);
                    //Create an empty job list
                    deployAppReqDto.getJobList().add(KmSingleModuleJobDto.createEmptyJob());
                    //Perform deployment
                    if (!deployAppReqDto.appDataIsEmpty()) {
                        // Only the current user's tenant is sent with the request; the deploy call
                        // is skipped when appDataIsEmpty reports nothing to send.
                        this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
                    }
                }
            }
            // The first tenant user's tenant drives the component update and the cache reset, so
            // tenantUsers must hold at least one entry.
            String tenantId = tenantUsers.get(0).getTenantId();
            // For a "tenantApp" KM deploy type the component list belongs to the source
            // application, not to the application being published.
            String appCode = "tenantApp".equals(customPublishParam.getKmDeployAppType()) ? customPublishParam.getSourceApplicationCode() : customPublishParam.getApplication();
            /* Update component list */
            this.kmApiHelper.updateApplicationComponentList(appCode, "1.0", tenantId);
            /* Clear the cache */
            this.kmApiHelper.cacheReset(tenantId);
            // The ATMC cache is reset last, after KM has the new components and has dropped its
            // own cache.
            this.atmcApiHelper.cacheReset();
        } catch (Exception e) {
            // The exception is rethrown unchanged; the finally block still deletes the data and
            // writes the log record.
            throw e;
        } finally {
            /* Delete compiled data */
            FileUtil.del(compileDataDirector);
            // One entry per publish entity, taken from its type, so several entities of one type
            // give repeated names in the log.
            List<String> module = new ArrayList<>();
            publishEntityList.forEach(pe -> module.add(pe.getType()));
            // The file id is taken again from compileData, so the log record ties back to the zip
            // that was downloaded.
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            document.put("module", module);
            // Written to the fixed "deployer" database rather than the template's default
            // database; it runs after a failed publish too, so the record shows an attempt, not a
            // success.
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customize tenant-level task publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customTenantDtdPublish(CustomPublishParam customPublishParam) {
        // Hands the parameter straight to the tenant process publisher: nothing is downloaded,
        // cleaned up or logged here, so whatever that publisher needs must already be on the
        // parameter.
        this.tenantProcessPublish.publishWithCompile(customPublishParam);
    }

    /**
     * Customize model publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customModelPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        String deployVersion = customPublishParam.getDeployVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Store the decompressed compilation data in the server
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // Only the model-driven publisher runs here; no CQL replay, KM component update or
            // cache reset follows.
            this.modelDrivenPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            /* Delete compiled data */
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            // Unlike customPublish, this record has no module list.
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customize field pack publishing and distribution
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customKitPublish(CustomPublishParam customPublishParam){
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // Runs the kit assignment publisher alone against the freshly unzipped directory.
            this.kitAssignPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            // The whole per-application directory is deleted, not just the files this publisher
            // read.
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customized report publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customDataViewPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // This publisher was removed from customPublishList, so this method is the only path
            // in this class that runs it.
            this.dataViewPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customized mobile page design publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customMobilePageDesignPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The mobile page design publisher reads from the directory set on the parameter just
            // above.
            this.mobilePageDesignPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customize process publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customProcessPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The process publisher was left out of customPublishList and runs only through this
            // method.
            this.processPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
            }
        }



    /**
     * Customized event publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customEventPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The event publisher was left out of customPublishList and runs only through this
            // method.
            this.eventPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }


    /**
     * Customized global parameter publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customAppParamPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The global parameter publisher runs alone; the log record is written whether it
            // succeeds or not.
            this.appParamPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customize data flow publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customDataFlowPublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The data flow publisher was left out of customPublishList and runs only through this
            // method.
            this.dataFlowPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }

    /**
     * Customized scene publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customScenePublish(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // The scene trigger publisher was left out of customPublishList and runs only through
            // this method.
            this.sceneTriggerPublish.publishWithCompile(customPublishParam);
        } catch (Exception e) {
            throw e;
        } finally {
            FileUtil.del(compileDataDirector);
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            Document document = new Document();
            document.put("compiledDataFileId", compiledDataFileId);
            document.put("time", new Date());
            document.put("application", application);
            this.mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog").insertOne(document);
        }
    }


    /**
     * Customize tenant-level task publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void customTenantProcessPublish(CustomPublishParam customPublishParam) {
        // Does the same as customTenantDtdPublish: a direct delegation with no download, cleanup
        // or log.
        this.tenantProcessPublish.publishWithCompile(customPublishParam);
    }


    /**
     * Customize module publishing to find related graph structure for publishing
     *
     * @param customPublishParam Publishing parameters
     */
    @Override
    public void singleModulePublishV2(CustomPublishParam customPublishParam){
        // Instead of running publishers locally, everything to publish is gathered into one
        // DeployAppReqDto and sent to KM in a single call.
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        JSONObject compileData = customPublishParam.getCompileData();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        // Store the decompressed compilation data in the server
        File compileDataDirector = getCompiledDataFiles(application, compileVersion, compileData);
        customPublishParam.setCompileDataDirector(compileDataDirector);
        try {
            // Final package data
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // Collect the data to publish
            deployAppReqDto.collectPublishData(customPublishParam);
            // Publish to KM
            this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            // As in customPublish, tenantUsers must not be empty; the first entry's tenant is used
            // for the follow-up calls.
            String tenantId = tenantUsers.get(0).getTenantId();
            // The same "tenantApp" rule as customPublish picks which application's component list
            // is updated.
            String appCode = "tenantApp".equals(customPublishParam.getKmDeployAppType()) ? customPublishParam.getSourceApplicationCode() : customPublishParam.getApplication();
            // Update component list
            this.kmApiHelper.updateApplicationComponentList(appCode, "1.0", tenantId);
            // clear cache
            this.kmApiHelper.cacheReset(tenantId);
            this.atmcApiHelper.cacheReset();
        }catch (Exception e) {
            // Only the compiled data is removed here; this path writes no modulePublishLog record.
            throw e;
        }finally {
            /* Delete compiled data */
            FileUtil.del(compileDataDirector);
        }
    }



    /**
     * Filter out the associated CQL
     *
     * @param publishEntityList entities to publish
     * @param cypherFile        file holding all CQL lines
     * @return the matching CQL lines
     */
    private List<String> filterRelationCql(List<PublishEntity> publishEntityList, File cypherFile) {
        // Groups the entities by type so that each module's rules and primary keys are matched
        // together.
        Map<String, List<PublishEntity>> collect = publishEntityList.stream().collect(Collectors.groupingBy(publishEntity -> publishEntity.getType()));
        // Reads every CQL line of the cypher file as UTF-8; each line is treated as one complete
        // statement.
        List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));//Get all cql
        //Alias of cqlList used in the lambda
        List<String> finalCqlList = cqlList;
        /* Record the CQL to be published */
        List<String> matchCql = new ArrayList<>();
        /* Loop based on module */
        collect.forEach((module, publishEntities) -> {
            /* Obtain the module's rules */
            List<FromNodeToNodeEnum> fromNodeToNodeEnums = MODULE_RELATION_MAP.get(module);
            // Types with no rules, or with an empty rule list, add nothing.
            if (CollUtil.isNotEmpty(fromNodeToNodeEnums)) {
                // Regexes are rebuilt for each module, so one module's rules never match against
                // another module's keys.
                List<String> regexList = new ArrayList<>();
                //Get all PK primary keys in the current module
                Set<String> publishEntityPkList = publishEntities.stream().map(publishEntity -> String.valueOf(publishEntity.getPkValue())).collect(Collectors.toSet());
                String[] publishEntityPkArray = ArrayUtil.toArray(publishEntityPkList, String.class);
                //Iterate over rules
                for (FromNodeToNodeEnum fromNodeToNodeEnum : fromNodeToNodeEnums) {
                    String fromNode = fromNodeToNodeEnum.getFromNode();
                    List<String> toNodeList = fromNodeToNodeEnum.getToNode();
                    //Generate regular expressions based on rules
                    for (String toNode : toNodeList) {
                        // A rule with fromNode A and toNode list [B, C] gives two regexes,
                        // ".*fromNode:A.*toNode:B.*" and ".*fromNode:A.*toNode:C.*", one per
                        // target node.
                        regexList.add(StrUtil.format(".*fromNode:{}.*toNode:{}.*", fromNode, toNode));
                    }
                }
                // Collects the ids of Tag nodes whose create line mentions one of the module's
                // keys; the id is the text between "id:" and the next comma. Relation lines that
                // point to those tags can then match through the tag id even when they do not
                // contain the key itself.
                List<String> tagIdList = cqlList.stream().filter(cql1 -> cql1.startsWith("create (node:Tag") && StrUtil.containsAny(cql1, publishEntityPkArray)).map(cql1 -> StrUtil.subBetween(cql1, "id:", ",")).collect(Collectors.toList());
                /* Loop match CQL */
                for (String cql : finalCqlList) {
                    for (String regex : regexList) {
                        // ReUtil.isMatch needs the whole line to match, which is why each pattern
                        // begins and ends with ".*".
                        boolean match = ReUtil.isMatch(regex, cql);
                        // A line is kept only if it has the right relation shape and also names
                        // one of the module's keys or one of its tag ids; a key found anywhere in
                        // the line, even as part of a longer value, counts.
                        if (match && (StrUtil.containsAny(cql, publishEntityPkArray) || StrUtil.containsAny(cql, ArrayUtil.toArray(tagIdList, String.class)))) {
                            matchCql.add(cql);
                            // Stops at the first matching rule, so within one module each line is
                            // added at most once.
                            break;
                        }
                    }
                }
            }
        });
        // Lines come grouped by module, in file order within each module.
        return matchCql;
    }


    /**
     * Get the compiled data
     *
     * @param application     item code
     * @param version         Compile version
     * @param compiledData    Compile data
     * @return File file
     */
    private File getCompiledDataFiles(String application, String version, JSONObject compiledData) {
        /* Compile files and compile restore files */
        String applicationCompileZipPath = compileZipPath + File.separator + application + File.separator;
        // Unzip target for this application; the same path is returned, and callers delete it
        // afterwards.
        String applicationCompileDataPath = compileDataPath + File.separator + application + File.separator;
        // The compile data must hold compiledDataFileId; it selects what dmcService downloads.
        String compiledDataFileId = compiledData.getString("compiledDataFileId");
        // For example, application "demo" with version "v2" gives <zipRoot>/demo/demo_v2.zip.
        String compileDataZipPath = StrUtil.format(applicationCompileZipPath + application + "_{}.zip", version);
        //Download the compiled content
        InputStream inputStream = dmcService.download(compiledDataFileId);
        // The stream is written to disk in full before unzipping, because ZipUtil.unzip works from
        // a file path.
        FileUtil.writeFromStream(inputStream, compileDataZipPath);
        //Decompress
        ZipUtil.unzip(compileDataZipPath, applicationCompileDataPath);
        // The directory is wrapped through SafeFileUtils rather than with new File.
        File compileDataDirector = SafeFileUtils.createFile(applicationCompileDataPath);
        //Delete the compressed package
        FileUtil.del(compileDataZipPath);
        // Callers put this directory on the parameter for the publishers and delete it in their
        // finally blocks.
        return compileDataDirector;
    }

}
