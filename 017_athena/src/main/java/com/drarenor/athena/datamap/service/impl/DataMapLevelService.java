/*
 * Seeds a fixed list of default levels by parsing a built-in JSON array and passing each parsed
 * entry to the injected DatamapEocService, one call per entry. A failure on one entry is logged
 * and the loop moves on, so the remaining levels are still sent.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.datamap.service.ILevelService;
import com.drarenor.athena.datamap.spi.DatamapEocService;
import com.drarenor.athena.kmservice.locale.Lang;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Lang
@Service
public class DataMapLevelService implements ILevelService, com.drarenor.athena.knowledgegraph.service.ILevelService {

    private static final Logger log = LoggerFactory.getLogger(DataMapLevelService.class);

    /**
     * Filled from the iamApToken property when the bean is created.
     */
    @Value("${iamApToken}")
    String appToken;

    @Autowired
    DatamapEocService datamapEocService;

    @Override
    public void syncDefaultLevel(String token) throws Exception {
        // Holds eight entries, Level_1 to Level_8. Sequence values are strings that run from 1 to
        // 7 and then jump to 9999 for Level_8, so comparing them as text would put 9999 before 2.
        String levelJson = "[{\n" +
                "    \"levelId\":\"Level_1\",\n" +
                "    \"levelName\":\"董事长\", \n" +
                "    \"sequence\":\"1\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_2\",\n" +
                "    \"levelName\":\"副董\", \n" +
                "    \"sequence\":\"2\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_3\",\n" +
                "    \"levelName\":\"总经理\", \n" +
                "    \"sequence\":\"3\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_4\",\n" +
                "    \"levelName\":\"副总\", \n" +
                "    \"sequence\":\"4\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_5\",\n" +
                "    \"levelName\":\"总监\", \n" +
                "    \"sequence\":\"5\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_6\",\n" +
                "    \"levelName\":\"经理\", \n" +
                "    \"sequence\":\"6\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_7\",\n" +
                "    \"levelName\":\"副理\", \n" +
                "    \"sequence\":\"7\"\n" +
                "},\n" +
                "{\n" +
                "    \"levelId\":\"Level_8\",\n" +
                "    \"levelName\":\"一般员工\", \n" +
                "    \"sequence\":\"9999\"\n" +
                "}]";
        // fastjson turns each object into a Map with the keys levelId, levelName and sequence.
        // Malformed JSON would throw here, before any sync call is made.
        List<Map> levelList = JSON.parseArray(levelJson, Map.class);
        for (Map level : levelList) {
            // The try sits inside the loop so one failing synclevel call does not abort the
            // others. The exception is not rethrown, so the caller sees a normal return even when
            // some levels failed.
            try{
                datamapEocService.synclevel(level);
            }catch (Exception e){
                log.error("同步level失败",e);
            }
        }
    }

}
