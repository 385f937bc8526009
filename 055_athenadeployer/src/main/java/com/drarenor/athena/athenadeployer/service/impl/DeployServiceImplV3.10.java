package com.drarenor.athena.athenadeployer.service.impl;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.dto.deployer.DeployTaskInfoResDto;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private DeployerService deployerService;

    @Autowired
    private RedisCache redisCache;

    @Value("${compile.zipPath}")
    private String compileZipPath;

    @Value("${compile.dataPath}")
    private String compileDataPath;

    @Autowired
    private DeployLogDao deployLogDao;

    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    @Autowired
    private DeployTaskDao deployTaskDao;

    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    @Override
    public List<DeployTaskInfoResDto> queryDeployDetail(String deployNo, String application) {
        // Details come in ascending time order. The timing math below depends on that order, and
        // it takes the first entry as the start of the deployment.
        List<DeployDetailV2> deployDetailList = this.deployDetailV2Dao.selectByApplicationAndDeployNoOrderAscTime(deployNo, application);
        List<DeployTask> deployTaskList = this.deployTaskDao.selectByApplicationAndDeployNoAscOrder(deployNo, application);
        DeployLog deployLog = this.deployLogDao.selectByApplicationAndDeployNo(application, deployNo);
        List<DeployTaskInfoResDto> res = new ArrayList<>();
        // Old-mode deployments are reported as a single task named after the application, holding
        // every detail entry.
        if ("old".equals(deployLog.getDeployParam().getPublishMode())) {
            DeployTaskInfoResDto deployTaskInfoResDto = new DeployTaskInfoResDto();
            deployTaskInfoResDto.setTaskName(application);
            deployTaskInfoResDto.setStatus(deployLog.getResult());
            deployTaskInfoResDto.setDetailList(deployDetailList);
            Long executeTime;
            if (!"success".equals(deployLog.getResult()) && !"fail".equals(deployLog.getResult())) {
                // Still running, so the elapsed time is measured from the first detail entry to
                // now. An empty detail list makes get(0) throw.
                executeTime = (new Date()).getTime() - deployDetailList.get(0).getTime().getTime();
                deployTaskInfoResDto.setExecuteTimeMills(executeTime);
            } else {
                // Finished, so the elapsed time is the span between the first and last stored
                // detail entries. This relies on the list being ordered by ascending time.
                executeTime = deployDetailList.get(deployDetailList.size() - 1).getTime().getTime() - deployDetailList.get(0).getTime().getTime();
                deployTaskInfoResDto.setExecuteTimeMills(executeTime);
            }
            res.add(deployTaskInfoResDto);
        } else {
            // the first detail entry stands for a synthetic "pre" task placed before the stored tasks
            DeployTask deployTask = new DeployTask();
            deployTask.setDeployNo(deployNo);
            deployTask.setApplication(application);
            // The pre task has finished once the log reports "executing", because the stored tasks
            // have taken over. Any other log result shows the pre task as still executing.
            deployTask.setStatus("executing".equals(deployLog.getResult()) ? "success" : "executing");
            deployTask.setCreateDate(deployDetailList.get(0).getTime());
            deployTask.setType("publish".equals(deployLog.getType()) ? DeployTaskTypeEnum.DEPLOY_PRE.getType() : SwitchTaskTypeEnum.SWITCH_PRE.getType());
            deployTask.setOrder("publish".equals(deployLog.getType()) ? DeployTaskTypeEnum.DEPLOY_PRE.getOrder() : SwitchTaskTypeEnum.SWITCH_PRE.getOrder());
            // The synthetic pre task goes at index 0, so it is listed ahead of every stored task.
            deployTaskList.add(0, deployTask);
            // The first detail is consumed by the pre task and removed before grouping. This keeps
            // it out of the per-type detail lists, and the pre task gets no details of its own by
            // type.
            deployDetailList.remove(0);
            // groupingBy throws a NullPointerException if any remaining detail has a null task
            // type.
            Map<String, List<DeployDetailV2>> typeMapDetails = deployDetailList.stream().collect(Collectors.groupingBy(DeployDetailV2::getTaskType));
            for (DeployTask task: deployTaskList) {
                DeployTaskInfoResDto deployTaskInfoResDto = new DeployTaskInfoResDto();
                deployTaskInfoResDto.setStatus(task.getStatus());
                if ("publish".equals(deployLog.getType())) {
                    // getEnum is called for every task type, including the pre task type. A type
                    // with no matching enum entry would fail on getContent.
                    deployTaskInfoResDto.setTaskName(DeployTaskTypeEnum.getEnum(task.getType()).getContent());
                } else {
                    deployTaskInfoResDto.setTaskName(SwitchTaskTypeEnum.getEnum(task.getType()).getContent());
                }

                // The value is null when no detail carries this task type. The timing branches
                // below guard against that.
                List<DeployDetailV2> details = typeMapDetails.get(task.getType());
                deployTaskInfoResDto.setDetailList(details);
                if ("executing".equals(task.getStatus())) {
                    if (details != null && !details.isEmpty()) {
                        // For an executing task, time is measured from its first detail to now.
                        // With no details, the execute time stays unset.
                        deployTaskInfoResDto.setExecuteTimeMills((new Date()).getTime() - details.get(0).getTime().getTime());
                    }
                } else if ("waiting".equals(task.getStatus())) {
                    deployTaskInfoResDto.setExecuteTimeMills(0L);
                } else if (details != null && !details.isEmpty()) {
                    // A finished task uses the span between its first and last details. This
                    // assumes the details keep the ascending time order of the source list.
                    deployTaskInfoResDto.setExecuteTimeMills(details.get(details.size() - 1).getTime().getTime() - details.get(0).getTime().getTime());
                }

                res.add(deployTaskInfoResDto);
            }
        }

        return res;
    }

    @Override
    public BigDecimal getApplicationProcess4Agile(String application, String deployNo) {
        // Finished deployments report fixed values in place of the stored process value. Success
        // returns 1 and fail returns -1, the same -1 written to the cache on a parse failure.
        // While a deployment runs, the stored process value is returned. The method returns null
        // when no log exists.
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo));
        DeployLog deployLog = this.mongoTemplate.findOne(query, DeployLog.class);
        if (null != deployLog) {
            String result = deployLog.getResult();
            BigDecimal process = deployLog.getProcess();
            if ("success".equals(result)) {
                return BigDecimal.valueOf(1L);
            } else if ("fail".equals(result)) {
                return BigDecimal.valueOf(-1L);
            } else {
                return process;
            }
        } else {
            return null;
        }
    }

    /**
     * Fetches the compiled data by code and walks the extracted directory tree. Each top-level
     * directory is a database, and each subdirectory under it is a collection. The files are
     * sorted into the typed lists, and Mongo documents are kept for every database other than the
     * designer ones. A detail entry is written at the start. The result is recorded in a second
     * entry, written in the finally block on both success and failure.
     */
    private ParseCompileFileResult parseFileData(String deployNo, String application, String compileDataCode) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2()).setDeployNo(deployNo).setTime(new Date()).setContent(DeployStepEnum.PARSE_COMPILE_FILE.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        String compileVersion = null;

        try {
            JSONObject compiledData = this.designerApiHelper.queryCompiledDataByCode(compileDataCode, AthenaUserLocal.getUser().getToken());
            // compileVersion is captured before anything else can fail. The finally block needs it
            // to build the zip file name, and it stays null if the query itself throws.
            compileVersion = compiledData.getString("version");
            File[] compiledDataFiles = this.deployerService.getCompiledDataFiles(application, compiledData);
            ParseCompileFileResult parseCompileFileResult = (new ParseCompileFileResult()).setCompileData(compiledData);
            List<String> cqlList = new ArrayList<>();
            List<BsonInfo> bsonInfoList = new ArrayList<>();
            List<JSONObject> pageDesignList = new ArrayList<>();
            List<JSONObject> modelDrivenList = new ArrayList<>();
            List<JSONObject> sysAdTemplateList = new ArrayList<>();
            List<JSONObject> ucAdTemplateList = new ArrayList<>();
            List<JSONObject> activityConfigList = new ArrayList<>();
            List<JSONObject> statementList = new ArrayList<>();
            List<JSONObject> dataEntryList = new ArrayList<>();
            List<JSONObject> mobilePageDesignList = new ArrayList<>();
            List<JSONObject> kitAssignList = new ArrayList<>();
            List<JSONObject> startProjectList = new ArrayList<>();
            List<JSONObject> synonymList = new ArrayList<>();
            List<JSONObject> standardParamsList = new ArrayList<>();
            List<JSONObject> triggerList = new ArrayList<>();
            List<JSONObject> dataViewList = new ArrayList<>();
            new ArrayList<>();
            List<JSONObject> processList = new ArrayList<>();
            List<JSONObject> applicationConfigList = new ArrayList<>();
            List<JSONObject> assetConfigList = new ArrayList<>();
            List<JSONObject> assetConfigCollectList = new ArrayList<>();
            List<JSONObject> aimEventList = new ArrayList<>();
            List<JSONObject> aimSceneList = new ArrayList<>();
            JSONObject espActionEnumKeyList = new JSONObject();
            JSONObject appJson = new JSONObject();
            Map<String, Set<String>> collectionInfo = new HashMap<>();

            for (File compileDataFile : compiledDataFiles) {
                if (compileDataFile.isDirectory()) {
                    String dbName = compileDataFile.getName();
                    Set<String> collectionNameList = new HashSet<>();
                    File[] files;
                    // The cypher directory holds statement lines rather than collections, and its
                    // files sit directly inside it.
                    if ("cypher".equals(dbName)) {
                        files = compileDataFile.listFiles();

                        for (File file : files) {
                            // ".DS_Store" entries are skipped here and at each file level below.
                            // Every other file is read as UTF-8 lines.
                            if (!".DS_Store".equals(file.getName())) {
                                List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));

                                for (String line : data) {
                                    // Both version placeholders are replaced with the fixed value
                                    // 1.0, the same value stamped into each document's version
                                    // field below.
                                    line = line.replaceAll("\\{athena_version}", "1.0");
                                    line = line.replaceAll("\\{common_version}", "1.0");
                                    cqlList.add(line);
                                }
                            }
                        }
                    } else {
                        files = compileDataFile.listFiles();

                        for (File file : files) {
                            if (file.isDirectory()) {
                                String collectionName = file.getName();
                                File[] dataFile = file.listFiles();
                                // Designer databases are only split into typed JSON lists. No
                                // BsonInfo or collection info is produced for them.
                                if ("athenadesigner".equals(dbName) || "designer".equals(dbName)) {
                                    for (File f : dataFile) {
                                        if (!".DS_Store".equals(f.getName())) {
                                            List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));

                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                if ("pageDesign".equals(collectionName)) {
                                                    pageDesignList.add(jsonObject);
                                                } else {
                                                    if ("adTemplate".equals(collectionName)) {
                                                        String tenantId = jsonObject.getString("tenantId");
                                                        // An adTemplate with a non-SYSTEM tenantId goes to
                                                        // the uc list. A missing tenantId or SYSTEM goes to
                                                        // the system list.
                                                        if (tenantId != null && !tenantId.equals("SYSTEM")) {
                                                            ucAdTemplateList.add(jsonObject);
                                                            continue;
                                                        }

                                                        sysAdTemplateList.add(jsonObject);
                                                        continue;
                                                    }

                                                    // neo4jActivity lines with any other pattern are
                                                    // dropped, as are lines from unlisted designer
                                                    // collections.
                                                    if ("neo4jActivity".equals(collectionName) && ("STATEMENT".equals(jsonObject.getString("pattern")) || "MOBI-STATEMENT".equals(jsonObject.getString("pattern")))) {
                                                        statementList.add(jsonObject);
                                                    } else if ("neo4jActivity".equals(collectionName) && "DATA_ENTRY".equals(jsonObject.getString("pattern"))) {
                                                        dataEntryList.add(jsonObject);
                                                    } else if ("modelDriven".equals(collectionName)) {
                                                        modelDrivenList.add(jsonObject);
                                                    } else if ("espActionEnumKey".equals(collectionName)) {
                                                        // Only one espActionEnumKey object is kept, so each
                                                        // line overwrites the previous one and the last line
                                                        // read wins.
                                                        espActionEnumKeyList = jsonObject;
                                                    } else if ("kitAssign".equals(collectionName)) {
                                                        kitAssignList.add(jsonObject);
                                                    } else if ("agiledata_synonym".equals(collectionName)) {
                                                        synonymList.add(jsonObject);
                                                    } else if ("agiledata_scene_trigger".equals(collectionName)) {
                                                        triggerList.add(jsonObject);
                                                    } else if ("applicationConfig".equals(collectionName)) {
                                                        applicationConfigList.add(jsonObject);
                                                    } else if ("assetConfig".equals(collectionName)) {
                                                        assetConfigList.add(jsonObject);
                                                    } else if ("assetConfigCollect".equals(collectionName)) {
                                                        assetConfigCollectList.add(jsonObject);
                                                    } else if ("aim_event".equals(collectionName)) {
                                                        aimEventList.add(jsonObject);
                                                    } else if ("aim_scene".equals(collectionName)) {
                                                        aimSceneList.add(jsonObject);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    collectionNameList.add(collectionName);
                                    List<Document> documentList = new ArrayList<>();

                                    for (File f : dataFile) {
                                        if (!".DS_Store".equals(f.getName())) {
                                            List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                            // activityConfigs is checked on its own, outside the
                                            // chain below. All of these collections still fall
                                            // through to the generic document conversion, so their
                                            // lines also land in BsonInfo.
                                            if ("activityConfigs".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    activityConfigList.add(jsonObject);
                                                }
                                            }

                                            if ("mobilePageDesign".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    mobilePageDesignList.add(jsonObject);
                                                }
                                            } else if ("project".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    Boolean manualAble = jsonObject.getBoolean("manualAble");
                                                    // Only projects with manualAble set to true are
                                                    // collected. A null or false value is skipped.
                                                    if (manualAble != null && manualAble) {
                                                        startProjectList.add(jsonObject);
                                                    }
                                                }
                                            } else if ("dataView".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    dataViewList.add(jsonObject);
                                                }
                                            } else if ("process".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    processList.add(jsonObject);
                                                }
                                            } else if ("application".equals(collectionName)) {
                                                // Only the first line of an application file is
                                                // used. An empty file makes get(0) throw, and a
                                                // later file would overwrite the result.
                                                appJson = JSON.parseObject(data.get(0));
                                            } else if ("agiledata_standard_params".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    standardParamsList.add(jsonObject);
                                                }
                                            }

                                            for (String line : data) {
                                                Document document = Document.parse(line);
                                                // The source _id and isMigrate are removed. The
                                                // documents are then stamped with this application,
                                                // the compile version and version 1.0, so inserts
                                                // get fresh ids tagged with this deployment.
                                                document.remove("_id");
                                                document.remove("isMigrate");
                                                document.put("athena_namespace", application);
                                                document.put("compileVersion", compileVersion);
                                                document.put("application", application);
                                                document.put("version", "1.0");
                                                documentList.add(document);
                                            }
                                        }
                                    }

                                    // One BsonInfo is produced per collection directory. It is
                                    // produced even when the directory yields no documents.
                                    BsonInfo bsonInfo = (new BsonInfo()).setDbName(dbName).setCollectionName(collectionName).setDocumentList(documentList);
                                    bsonInfoList.add(bsonInfo);
                                }
                            }
                        }
                    }

                    // collectionInfo lists collection names only for non-designer, non-cypher
                    // databases. Directories with no collections still get an empty set.
                    if (!"athenadesigner".equals(dbName) && !"designer".equals(dbName) && !"cypher".equals(dbName)) {
                        collectionInfo.put(dbName, collectionNameList);
                    }
                }
            }

            parseCompileFileResult.setCqlList(cqlList).setBsonInfoList(bsonInfoList).setStatementList(statementList).setDataEntryList(dataEntryList).setActivityConfigList(activityConfigList).setAdTemplateList(sysAdTemplateList).setPageDesignList(pageDesignList).setCollectionInfo(collectionInfo).setModelDrivenList(modelDrivenList).setKitAssignList(kitAssignList).setStartProjectList(startProjectList).setEspActionEnumKey(espActionEnumKeyList).setUcAdTemplateList(ucAdTemplateList).setApplication(appJson).setMobilePageDesignList(mobilePageDesignList).setSynonymList(synonymList).setStandardParamsList(standardParamsList).setTriggerList(triggerList).setBranch(compiledData.getString("branch")).setDataViewList(dataViewList).setProcessList(processList).setApplicationConfigList(applicationConfigList).setAssetConfigList(assetConfigList).setAssetConfigCollectList(assetConfigCollectList).setAimEventList(aimEventList).setAimSceneList(aimSceneList);
            deployDetailV2.setResult("success");
            return parseCompileFileResult;
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            // A -1 process value is cached for one hour so that pollers see the failure. The
            // exception is rethrown as a BusinessException.
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            // The extracted data and the downloaded zip are deleted whether parsing succeeds or
            // fails. On a failure before the version is known, the zip name is formatted with a
            // null version.
            FileUtil.del(this.compileDataPath + File.separator + application + File.separator);
            FileUtil.del(StrUtil.format(this.compileZipPath + File.separator + application + File.separator + application + "_{}.zip", new Object[]{compileVersion}));
            // The execute time is measured from the start time set on this detail. After that, the
            // time is overwritten with the end time before the entry is inserted a second time.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

}
