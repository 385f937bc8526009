/*
 * Compiles one application's designer data into a versioned package stored in the designer MongoDB
 * and later unpacks it for deployment. compile holds a per-application lock, clones the branch,
 * and calls saveCompileData. That step zips the cloned data, compiles it, turns the mongo and
 * neo4j directory trees into JSON-lines and Cypher files, and stores both zips with per-label file
 * counts in compiledData. Version numbers come from the newest compileVersion record. Every step
 * of one compile derives the same version until compile saves the bumped record. upZipPackage
 * later fetches the package for the newest version and extracts it under the designer data path.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.GitLabConfig;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.compile.CompileData;
import com.drarenor.athena.athenadeployer.domain.compile.CompileResult;
import com.drarenor.athena.athenadeployer.domain.compile.CompileVersion;
import com.drarenor.athena.athenadeployer.domain.deploy.FileNum;
import com.drarenor.athena.athenadeployer.service.AthenaDataService;
import com.drarenor.athena.athenadeployer.service.CompileService;
import com.drarenor.athena.athenadeployer.service.DesignerDataService;
import com.drarenor.athena.athenadeployer.service.JGitService;
import com.drarenor.athena.athenadeployer.utils.DeployUtil;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.drarenor.athena.athenadeployer.utils.SafeFileUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.bson.types.Binary;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Slf4j
@Service
public class CompileServiceImpl implements CompileService {

    @Autowired
    private GitLabConfig gitLabConfig;

    @Autowired
    private JGitService jGitService;

    @Autowired
    private DesignerDataService designerDataService;

    @Autowired
    private AthenaDataService athenaDataService;

    @Autowired(required = false)
    @Qualifier(value = "designerMongoTemplate")
    private MongoTemplate designerMongoTemplate;

    @Value("${compile.dataPath}")
    private String compileDataPath;

    @Value("${compile.zipPath}")
    private String compileZipPath;

    @Value("${design.zipPath}")
    private String designZipPath;

    /**
     * One lock per application name, created on first use and kept in the map, so compiles of
     * different applications run in parallel while a second compile of the same application is
     * rejected.
     */
    private static ConcurrentHashMap<String, ReentrantLock> LOCK_MAP = new ConcurrentHashMap<>();

    /**
     * Returns the version string of the package just built, e.g. stored majorVersion 1 and
     * minorVersion "1.0.0" give "1.0.0.0002".
     */
    @Override
    public String compile(String application, String branch) {

        //同一个租户不允许同时编译
        ReentrantLock lock = LOCK_MAP.computeIfAbsent(application, key -> new ReentrantLock());
        Boolean lockResult = false;

        try {
            // tryLock does not wait: a concurrent compile of the same application fails at once.
            // That busy exception is caught below and rethrown as the generic compile error.
            lockResult = lock.tryLock();
            if (!lockResult) {
                log.info("{}正在发布...", application);
                throw new BusinessException("The current app is being published, please wait!");
            }
            log.info("正在编译...");

            // Clears previously loaded designer data before the fresh clone is compiled.
            designerDataService.deleteDesignerData();

            //数据下载到本地
            String applicationUrl = gitLabConfig.getApplication().get(application);
            try {
                // The repository path is looked up per application in the GitLab config and the
                // branch is cloned into the designer data directory named after the application.
                jGitService.cloneRemoteRepository(gitLabConfig.getUrl() + "/" + applicationUrl, branch, Constant.DESIGNER_DATA_PATH + File.separator + application);
            } catch (IOException | GitAPIException e) {
                log.error("git clone error，", e);
                throw new BusinessException("git clone error");
            }
            // Must run before the version record is bumped below, because saveCompileData and its
            // helpers derive the version from the current newest record.
            saveCompileData(application);

            //编译数据打包后更新编译版本号
            JSONObject compileVersion = queryCompileVersion(application);
            // Records the version saveCompileData used: newest majorVersion plus one, the same
            // value calculateVersion returned.
            compileVersion.put("majorVersion", compileVersion.getIntValue("majorVersion") + 1);
            // The queried record carries its _id, so removing it makes save insert a new
            // compileVersion document instead of overwriting the old one. The newest document is
            // then found by sorting on majorVersion.
            compileVersion.remove("_id");
            designerMongoTemplate.save(compileVersion, "compileVersion");

            // Rebuilds the version string the same way calculateVersion does, zero-padded to four
            // digits.
            return compileVersion.getString("minorVersion") + "." + new DecimalFormat("0000").format(compileVersion.getIntValue("majorVersion"));

        } catch (Exception e) {
            // Any failure, including the busy-lock exception and git clone errors, is logged and
            // surfaces as one "compile error".
            log.error("compile error，", e);
            throw new BusinessException("compile error");
        } finally {
            // Only a thread that actually acquired the lock may unlock it. Otherwise unlock would
            // throw for the rejected caller.
            if (lockResult) {
                log.info("释放锁compileApplication：{}", application);
                lock.unlock();
            }
        }

    }

    @Override
    public CompileVersion queryLatestVersion(String application) {
        // Falls back to the default version 1 / "1.0.0" when no compileVersion record exists.
        JSONObject jsonObject = queryCompileVersion(application);
        return jsonObject.toJavaObject(CompileVersion.class);
    }

    @Override
    public List<CompileData> queryLatestCompileData(List<String> applicationList) {
        //取得最近一次编译的数据
        List<CompileData> compileDataList = new ArrayList<>();
        // Fails the whole request if any one application has no compiled package yet, so callers
        // get either a result for every application or an exception.
        for (String application : applicationList) {
            Query query = new Query(Criteria.where("application").is(application));
            // Version strings sort as text. The zero-padded four-digit suffix keeps "1.0.0.0010"
            // after "1.0.0.0009" within the same minor version.
            query.with(Sort.by(Sort.Direction.DESC, "version")).limit(1);
            // Projection leaves out the stored zip bytes, so only metadata and file counts are
            // loaded.
            query.fields().include("application").include("fileNumList").include("version");
            CompileData compiledData = designerMongoTemplate.findOne(query, CompileData.class, "compiledData");
            if (compiledData == null) {
                throw new BusinessException(StrUtil.format("{}:The compilation package for this application was not found. Please compile before deploying!", application));
            }
            compileDataList.add(compiledData);
        }
        return compileDataList;
    }

    /**
     * 取出应用当前版本的编译数据包并解压到本地
     */

    @Override
    public String upZipPackage(String application) {

        // Recomputes the current version from the newest compileVersion record, which compile
        // writes after each successful package save.
        CompileVersion compileVersionObj = queryLatestVersion(application);


        DecimalFormat decimalFormat = new DecimalFormat("0000");
        String compileVersion = compileVersionObj.getMinorVersion() + "." + decimalFormat.format(compileVersionObj.getMajorVersion());

        //匹配对应版本的compiledData
        Query query = new Query(Criteria.where("application").is(application).and("version").is(compileVersion));
        // Matches the exact version string, so it finds the package saved by the compile that
        // produced this version record.
        JSONObject compiledData = designerMongoTemplate.findOne(query, JSONObject.class, "compiledData");

        //解压文件
        //读取byte 文件转为zip
        byte[] bytes = ((Binary) compiledData.get("file")).getData();

        // The zip is written into the application's own data directory under the name
        // "<application>.zip" and extracted into that same directory.
        String compileDataZipPath = StrUtil.format(Constant.DESIGNER_DATA_PATH + File.separator + application + File.separator + "{}.zip", application);

        FileUtil.writeBytes(bytes, compileDataZipPath);
        //解压
        ZipUtil.unzip(compileDataZipPath, Constant.DESIGNER_DATA_PATH + File.separator + application);
        return compileVersion;
    }

    /**
     * Builds and stores one compiled package: the design-data zip, the compiled-data zip, the
     * version and a file-count tree, all in a single compiledData document. Temporary files are
     * removed at the end.
     */
    public void saveCompileData(String application) {
        // Computed here and again inside both helpers. The results agree because the version
        // record is not changed until compile finishes this method.
        String version = calculateVersion(application);
        // 生成设计器编辑的zip文件
        String designDataZipPath = StrUtil.format(designZipPath + "design_{}.zip", version);
        // Snapshot of the cloned design data, zipped before compilation, saved alongside the
        // compiled output.
        File designDataFileZip = ZipUtil.zip(Constant.DESIGNER_DATA_PATH + application, designDataZipPath, false);

        //清理临时数据并编译设计器数据
        athenaDataService.deleteTempAthenaData();
        // Compilation runs after the temporary Athena data is cleared, so the mongo and neo4j
        // trees read next hold only this compile's output.
        designerDataService.compileDesignerData(application);

        //mongo数据 转为jsonarray 文件
        CompileResult mongoCompileResult = mongoCompileResult2File(application);
        // This list is extended in place with the Cypher files and is later used for the zip
        // entries and for deleting the temporary files.
        List<File> mongoDataFiles = mongoCompileResult.getFiles();

        //cypherList 转为jsonarray 文件
        CompileResult neo4jCompileResult = cypherList2File(application);
        List<File> cypherFiles = neo4jCompileResult.getFiles();

        //合并文件
        mongoDataFiles.addAll(cypherFiles);

        // 生成zip文件
        String compiledDataZipPath = StrUtil.format(compileZipPath + "compiled_{}.zip", version);
        // Only the files generated by this compile are zipped, with paths relative to
        // compileDataPath.
        List<String> zipEntryPaths = new ArrayList<>();
        List<InputStream> zipEntryStreams = new ArrayList<>();
        for (File file : mongoDataFiles) {
            // Entry names are relative to compileDataPath, e.g. compileDataPath +
            // "db/coll/1.0.0.0002.json" becomes entry "db/coll/1.0.0.0002.json".
            zipEntryPaths.add(FileUtil.subPath(compileDataPath, file));
            zipEntryStreams.add(FileUtil.getInputStream(file));
        }
        // Builds the archive from the explicit entry names and streams, so unrelated files under
        // compileDataPath are not included.
        File zipFile = ZipUtil.zip(FileUtil.file(compiledDataZipPath), zipEntryPaths.toArray(new String[0]), zipEntryStreams.toArray(new InputStream[0]));

        //合并
        List<FileNum> mongoFileNumList = mongoCompileResult.getFileNumList();
        List<FileNum> neo4jFileNumList = neo4jCompileResult.getFileNumList();
        // Mongo database labels come first, followed by the single neo4j label when nodes exist.
        mongoFileNumList.addAll(neo4jFileNumList);

        // 上传
        JSONObject jsonObject = new JSONObject();
        // Both archives are stored as raw bytes in the document. upZipPackage reads the "file"
        // field back as a BSON Binary.
        jsonObject.put("file", FileUtil.readBytes(zipFile));
        jsonObject.put("designData", FileUtil.readBytes(designDataFileZip));
        jsonObject.put("version", version);
        jsonObject.put("application", application);
        jsonObject.put("fileNumList", mongoFileNumList);
        //插入设计器数据库
        designerMongoTemplate.save(jsonObject, "compiledData");

        // 删除产生的文件
        FileUtil.del(zipFile);
        // Deleting mongoDataFiles also removes the Cypher file, since it was appended to that
        // list.
        FileUtil.del(designDataFileZip);
        for (File file : mongoDataFiles) {
            FileUtil.del(file);
        }
    }

    /**
     * mongo数据 转为jsonarray 文件
     */
    private CompileResult mongoCompileResult2File(String application) {
        // Expects a tree mongo/<database>/<collection>/<one file per document> under the
        // application's athenaData directory.
        CompileResult compileResult = new CompileResult();
        //计算版本号
        String version = calculateVersion(application);

        List<FileNum> fileNumList = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Each database directory becomes one FileNum label, with one child per collection.
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/mongo");
        File[] mongoDbsFile = applicationFile.listFiles();
        for (File mongoDbFile : mongoDbsFile) {
            String directorName = mongoDbFile.getName();
            FileNum fileNum = new FileNum();
            fileNum.setLabel(directorName);

            File[] mongoCollectionsFile = mongoDbFile.listFiles();
            for (File mongoCollectionFile : mongoCollectionsFile) {
                String fileName = mongoCollectionFile.getName();
                // One output file per collection, e.g. database "athena", collection "task",
                // version "1.0.0.0002" gives compileDataPath + "athena/task/1.0.0.0002.json".
                String filePath = compileDataPath + directorName + File.separator + fileName + File.separator + version + ".json";
                List<JSONObject> dataList = new ArrayList<>();
                File[] mongoDocumentsFile = mongoCollectionFile.listFiles();

                FileNum childFileNum = new FileNum();
                // The count is the number of document files in the collection directory, e.g. 3
                // files give num 3.
                childFileNum.setLabel(fileName).setNum(mongoDocumentsFile.length);
                fileNum.addChild(childFileNum);

                for (File mongoDocumentFile : mongoDocumentsFile) {
                    // Each document is rewritten: its _id and application are dropped, and
                    // athena_namespace and compileVersion are added so the data can be attributed
                    // to this application and compile.
                    JSONObject jsonObject = FileUtils.readObjectFromFilePath2(mongoDocumentFile.getPath(), JSONObject.class);

                    //删除数据id
                    jsonObject.remove("_id");
                    jsonObject.remove("application");
                    jsonObject.put("athena_namespace", application);
                    jsonObject.put("compileVersion", version);

                    dataList.add(jsonObject);
                }
                File file = SafeFileUtils.createFile(filePath);
                // Writes one JSON document per line in UTF-8.
                FileUtil.writeLines(dataList, file, "utf-8");
                files.add(file);
            }
            fileNumList.add(fileNum);
        }
        compileResult.setFiles(files).setFileNumList(fileNumList);
        return compileResult;
    }

    /**
     * The version is derived, not reserved: repeated calls return the same value until a newer
     * compileVersion record is saved.
     */
    private String calculateVersion(String application) {
        //计算版本号 逻辑 ；
        // step 1: 查询 compileVersion集合中最大的版本号的数据，记为major_version_max ,minor_version_max;
        // step 2: major_version_max加一，拼成 minor_version_max.四位主版本号 (例如：1.0.0.0002)
        JSONObject compileVersion = queryCompileVersion(application);
        Integer versionMajorNum = compileVersion.getInteger("majorVersion") + 1;
        String versionMinorNum = compileVersion.getString("minorVersion");
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        String version = versionMinorNum + "." + decimalFormat.format(versionMajorNum);
        return version;
    }

    private JSONObject queryCompileVersion(String application) {
        //查询compileVersion 集合数据
        Query query = new Query();
        Criteria criteria = Criteria.where("application").is(application);
        query.addCriteria(criteria);
        // 取出最大的主版本
        query.limit(1);
        query.with(Sort.by(Sort.Order.desc("majorVersion")));
        // Mongo returns _id alongside the included fields, so the result can be saved back only
        // after _id is removed, as compile does.
        query.fields().include("majorVersion").include("minorVersion").include("application");
        JSONObject compileVersion = designerMongoTemplate.findOne(query, JSONObject.class, "compileVersion");
        if (compileVersion != null) {
            return compileVersion;
        }
        //没有记录时返回默认版本
        JSONObject jsonObject = new JSONObject();
        // With no stored record the first compile produces version "1.0.0.0002", since callers add
        // one to majorVersion.
        jsonObject.put("majorVersion", 1);
        jsonObject.put("minorVersion", "1.0.0");
        jsonObject.put("application", application);
        return jsonObject;
    }

    /**
     * cypherList 转为jsonarray 文件
     */
    private CompileResult cypherList2File(String application) {
        // Produces a single Cypher file holding all node create statements followed by all
        // relation statements. It returns empty lists when the neo4j directory has no entries.
        CompileResult compileResult = new CompileResult();
        List<FileNum> fileNumList = new ArrayList<>();
        FileNum fileNum = new FileNum();
        fileNum.setLabel("neo4j");

        //计算版本号
        String version = calculateVersion(application);
        // Filled by getNodeCypher with each node's key and its relationTable. It must be complete
        // before relation statements are generated below.
        Map<JSONObject, JSONArray> relationTableMap = new HashMap<>();

        // Maps each label name to the property name that serves as that label's primary key.
        JSONObject neo4jNodeKeyJson = FileUtils.readObjectFromFilePath("neo4jNodeKey.json", JSONObject.class);

        //一级目录 标签名
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/neo4j");
        File[] labelsFile = applicationFile.listFiles();
        if (labelsFile != null && labelsFile.length > 0) {
            List<String> nodeCypherList = new ArrayList<>();
            List<FileNum> childFileNumList = new ArrayList<>();

            for (File labelFile : labelsFile) {
                //标签名 eg: BOM/Item
                String labelName = labelFile.getName();
                // Example: label "Item" with config entry "Item": "code" makes each Item node
                // keyed by its code value.
                String labelPK = neo4jNodeKeyJson.getString(labelName);

                //配置文件中没有该主键值 抛出异常
                if (StringUtils.isEmpty(labelPK)) {
                    // A label without a configured key stops the whole compile, because relations
                    // for its nodes could not be resolved.
                    throw new BusinessException("Please add corresponding PK of " + labelName);
                }

                //二级目录 标签+子标签 或者 节点
                File[] subLabelsOrNodesFile = labelFile.listFiles();

                FileNum childFileNum = new FileNum();
                // The count is the number of entries in the label directory.
                childFileNum.setLabel(labelName).setNum(subLabelsOrNodesFile.length);

                childFileNumList.add(childFileNum);

                for (File subLabelOrNodeFile : subLabelsOrNodesFile) {
                    // Each entry is turned into one create statement and registers its relations
                    // as a side effect.
                    String nodeCypher = getNodeCypher(subLabelOrNodeFile, application, version, labelPK, relationTableMap);
                    nodeCypherList.add(nodeCypher);
                }
            }

            fileNum.setChildren(childFileNumList);
            fileNumList.add(fileNum);

            // Relation statements come after all node statements in the output list and are built
            // from the collected node keys.
            List<String> relationCypherList = DeployUtil.getRelationCypherList(neo4jNodeKeyJson, relationTableMap);
            List<String> cypherList = new ArrayList<>();
            cypherList.addAll(nodeCypherList);
            cypherList.addAll(relationCypherList);

            // One file per compile, e.g. compileDataPath/cypher/1.0.0.0002.json, one statement per
            // line.
            File file = SafeFileUtils.createFile(compileDataPath + File.separator + "cypher" + File.separator + version + ".json");
            FileUtil.writeLines(cypherList, file, "utf-8");

            compileResult.setFiles(Lists.newArrayList(file)).setFileNumList(fileNumList);
            return compileResult;
        }

        // With no labels no neo4j FileNum is added, so the package shows only mongo counts.
        compileResult.setFiles(new ArrayList<>()).setFileNumList(new ArrayList<>());
        return compileResult;

    }


    /**
     * Reads one node JSON file and returns a "create (node:`L1`:`L2`{...})" statement. When the
     * node has a relationTable, its key and relations are added to relationTableMap as well.
     */
    public String getNodeCypher(File nodeFile, String application, String version, String labelPK, Map<JSONObject, JSONArray> relationTableMap) {
        JSONObject nodeJson = FileUtils.readObjectFromFilePath2(nodeFile.getPath(), JSONObject.class);
        JSONArray labels = nodeJson.getJSONArray("labels");

        JSONArray relationTables = nodeJson.getJSONArray("relationTable");

        // Every property appended below ends with a comma. The fixed tail at the end closes the
        // map, so no trailing comma remains.
        StringBuffer nodeCypher = new StringBuffer("create (node");
        // Each label is backtick-quoted, e.g. ["BOM","Item"] gives ":`BOM`:`Item`".
        labels.forEach(label -> nodeCypher.append(String.format(":%s", quoteCypherName(String.valueOf(label)))));

        nodeCypher.append("{");
        Set<Map.Entry<String, Object>> nodeProperties = nodeJson.entrySet();
        // These keys are dropped because nameSpace and version are written by the fixed tail, and
        // labels and relationTable are used separately.
        nodeProperties.stream().filter(nodeProperty -> !"application".equals(nodeProperty.getKey()) && !"version".equals(nodeProperty.getKey()) && !"nameSpace".equals(nodeProperty.getKey()) && !"labels".equals(nodeProperty.getKey()) && !"relationTable".equals(nodeProperty.getKey()))
                .forEach(nodeProperty -> {
                    // Nested translations are flattened into dotted property names.
                    if (nodeProperty.getKey().equals("lang")) {
                        JSONObject lang = (JSONObject) nodeProperty.getValue();
                        Set<Map.Entry<String, Object>> langProperties = lang.entrySet();
                        langProperties.forEach(langProperty -> {
                            String langKey = langProperty.getKey();
                            JSONObject langValue = (JSONObject) langProperty.getValue();
                            Set<Map.Entry<String, Object>> langValueProperties = langValue.entrySet();
                            langValueProperties.forEach(langValueProperty -> {
                                String langValueKey = langValueProperty.getKey();
                                String langValueValue = (String) langValueProperty.getValue();
                                // Example: lang {"name":{"zh_TW":"abc"}} becomes
                                // `lang.name.zh_TW`:'abc',.
                                nodeCypher.append(String.format("%s:'%s',", quoteCypherName("lang." + langKey + "." + langValueKey), escapeCypherString(langValueValue)));
                            });
                        });
                    } else {
                        //MonitorRule 节点不写入 product 属性
                        if (labels.get(0).equals("MonitorRule") && nodeProperty.getKey().equals("product")) {
                            // Skips only this property for nodes whose first label is MonitorRule.
                            return;
                        }
                        nodeCypher.append(String.format("%s:", quoteCypherName(nodeProperty.getKey())));

                        if (nodeProperty.getValue() instanceof String) {
                            String propertyValue = (String) nodeProperty.getValue();
                            propertyValue = escapeCypherString(propertyValue);
                            nodeCypher.append(String.format("'%s',", propertyValue));
                        } else if (nodeProperty.getValue() instanceof Collection) {
                            List propertyValueList = (List) nodeProperty.getValue();
                            // A list whose first element is a map is stored as a single JSON
                            // string rather than a Cypher list.
                            if (!propertyValueList.isEmpty() && propertyValueList.get(0) instanceof Map) {
                                String propertyValue = JSON.toJSONString(nodeProperty.getValue());
                                propertyValue = escapeCypherString(propertyValue);
                                nodeCypher.append(String.format("'%s',", propertyValue));
                            } else {
                                // Other lists become Cypher lists: strings quoted, nested maps or
                                // lists as JSON strings, other values written raw, e.g. ["a",1]
                                // gives ['a',1].
                                nodeCypher.append("[");
                                propertyValueList.forEach(propertyItem -> {
                                    if (propertyItem instanceof String) {
                                        nodeCypher.append(String.format("'%s'", escapeCypherString((String) propertyItem))).append(",");
                                    } else if (propertyItem instanceof Map || propertyItem instanceof Collection) {
                                        nodeCypher.append(String.format("'%s'", escapeCypherString(JSON.toJSONString(propertyItem)))).append(",");
                                    } else {
                                        nodeCypher.append(propertyItem).append(",");
                                    }
                                });

                                // Removes the comma after the last item. An empty list stays "[]".
                                if (!propertyValueList.isEmpty()) {
                                    nodeCypher.deleteCharAt(nodeCypher.length() - 1);
                                }
                                nodeCypher.append("],");
                            }
                        } else if (nodeProperty.getValue() instanceof Map) {
                            String propertyValue = JSON.toJSONString(nodeProperty.getValue());
                            propertyValue = escapeCypherString(propertyValue);
                            nodeCypher.append(String.format("'%s',", propertyValue));
                        } else {
                            // Numbers, booleans and other scalars are written with their toString
                            // form, unquoted.
                            nodeCypher.append(nodeProperty.getValue()).append(",");
                        }
                    }
                });

        // The version property holds the literal placeholder '{athena_version}', while
        // compileVersion holds the actual compile version.
        nodeCypher.append(String.format("nameSpace:'%s',athena_namespace:'%s',version:'{athena_version}',compileVersion:'%s'})", escapeCypherString(application), escapeCypherString(application), escapeCypherString(version)));

        // The key identifies the node by first label and primary-key value for the relation
        // statements, e.g. label "Item" and labelPK "A001".
        JSONObject nodeKey = new JSONObject();
        nodeKey.put("label", labels.get(0));
        nodeKey.put("labelPK", nodeJson.get(labelPK));
        nodeKey.put("application", application);
        nodeKey.put("compileVersion", version);
        nodeKey.put("version", "{athena_version}");
        // Nodes without a relationTable contribute no relations.
        if (relationTables != null) {
            relationTableMap.put(nodeKey, relationTables);
        }


        return nodeCypher.toString();
    }

    private static String escapeCypherString(String value) {
        if (value == null) {
            return null;
        }
        // Doubles backslashes and turns single quotes into double quotes, so the value cannot
        // close the surrounding '...' literal, e.g. it's becomes it"s.
        return value.replace("\\", "\\\\").replace("'", "\"");
    }

    private static String quoteCypherName(String name) {
        // Wraps the name in backticks and doubles inner backticks, e.g. a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

}
