/*
 * Publishes extension-field records, one record per deploy call. publishWithCompile keeps the
 * request entities of type extend. For each, it splits the data path into database and collection
 * names and reads <db>/<collection>/<compileVersion>.json under the compile directory as one BSON
 * document per line. It picks the lines whose _fromAthenaExtend field is true. For each picked
 * line it takes the value of the entity's pk field, collects that record's compiled data through
 * the base class, and sends it with kmApiHelper.deployApp under the current user's tenant. Nothing
 * is sent unless the publish mode is "new".
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ExtendFieldPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList().stream().filter(publishEntity1 ->"extend".equals(publishEntity1.getType())).collect(Collectors.toList());
        String deployVersion;
        deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();;
        String application = customPublishParam.getApplication();
        String path = compileDataDirector.getPath();
        for (PublishEntity publishEntity : publishEntityList) {
            String extendFieldDataPath = publishEntity.getExtendFieldDataPath();
            String pkField = publishEntity.getExtendFieldPkField();
            //拆分出dbType,dbName,collectionName
            String[] split = extendFieldDataPath.split("/");
            // The path needs at least three slash-separated parts, or indexing throws
            // ArrayIndexOutOfBoundsException. For example, mongodb/app/fields gives database app
            // and collection fields; the first part is not used in the file path.
            String dbType = split[0];
            String dbName = split[1];
            String collectionName = split[2];
            File extendFieldFile = SafeFileUtils.createFile(path + File.separator +dbName + File.separator + collectionName + File.separator + compileVersion + ".json");
            // A missing file skips this entity and moves on to the next one.
            if (extendFieldFile.exists()) {
                List<String> extendFieldDataStrList = FileUtil.readLines(extendFieldFile, "utf-8");
                for (String line : extendFieldDataStrList) {
                    Document document = Document.parse(line);
                    //判断document中的_fromAthenaExtend字段是否为true
                    Boolean fromAthenaExtend = document.getBoolean("_fromAthenaExtend");
                    // A missing or false field skips the line. The null check keeps the Boolean
                    // from failing when it is unboxed.
                    if ( fromAthenaExtend!= null && fromAthenaExtend) {
                        Object pkValue = document.get(pkField);
                        // The mode check sits inside the loop, so in other modes every line is
                        // still read and parsed, then skipped.
                        if (!"new".equals(customPublishParam.getPublishMode())) {
                            continue;
                        }
                        AthenaUser currentUser = customPublishParam.getCurrentUser();

                        // A new collection description and request are built for each line, so
                        // each matching record goes out in its own deployApp call.
                        CollectionDomain  collectionDomain =
                            new CollectionDomain().setPrimaryKey(pkField).setCollection(collectionName).setDatabaseName(dbName);
                        List<Object> pkValueList = new ArrayList<>();
                        pkValueList.add(pkValue);
                        DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
                        List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion,
                            pkValueList);

                        deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
                        // This uses continue rather than return, so a record with no data does not
                        // stop the rest of the file or the later entities.
                        if (deployAppReqDto.appDataIsEmpty()) {
                            continue;
                        }
                        // to km
                        this.kmApiHelper.deployApp(deployAppReqDto, currentUser.getTenantId());
                    }
                }


            }

        }
    }




}
