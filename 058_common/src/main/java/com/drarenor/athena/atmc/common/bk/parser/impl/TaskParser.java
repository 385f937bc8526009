/*
 * Turns a task event into business-key results in three main steps. A metadata parser resolves the
 * task's key metadata from the event's template id and type for the given user. An instance parser
 * extracts key rows from the event's key data under that metadata. Each row is then wrapped
 * together with the metadata's entity name. Both parsers are injected once through the constructor
 * and shared by every call, so parse keeps no state of its own.
 */
package com.drarenor.athena.atmc.common.bk.parser.impl;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.parser.IParser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.bk.parser.event.IEvent;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.bk.parser.instance.IBkInstanceParser;
import com.drarenor.athena.atmc.common.bk.parser.metadata.IBkMetadataParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named taskParser.
 */
@Service("taskParser")
public class TaskParser implements IParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskParser.class);

    private IBkMetadataParser bkMetadataParser;
    private IBkInstanceParser bkInstanceParser;

    /**
     * The qualifiers bind the task-specific metadata and instance parser beans; the metadata bean
     * must return a TaskBkMetadata, because parse casts its result to that type.
     */
    public TaskParser(@Qualifier("taskBkMetadataParser") IBkMetadataParser bkMetadataParser, @Qualifier("taskBkInstanceParser") IBkInstanceParser bkInstanceParser) {
        this.bkMetadataParser = bkMetadataParser;
        this.bkInstanceParser = bkInstanceParser;
    }

    /**
     * Callers must pass a TaskEvent, since the event is cast without a check and any other IEvent
     * type fails with a ClassCastException.
     */
    @Override
    public List<ParserBo> parse(IEvent event, AuthoredUser user) throws Exception {
        // step 1：解析待办元数据
        TaskEvent taskEvent = (TaskEvent) event;
        // One metadata lookup serves the whole event: the same bkMetadata drives the instance
        // parse and supplies the entity name given to every result.
        TaskBkMetadata bkMetadata = (TaskBkMetadata) bkMetadataParser.parse(taskEvent.getTempId(), taskEvent.getType(), user);

        // step 2：解析数据抽取实例数据
        List<JSONObject> bkInfo = bkInstanceParser.parse(bkMetadata, taskEvent.getBkData());

        // step 3: 业务主键为空校验
        if (CollectionUtils.isEmpty(bkInfo)) {
            // An empty key list is only logged, not rejected, so the stream below then returns an
            // empty result list instead of raising an error.
            LOGGER.warn("taskEvent为{}解析出来的业务主键为空！", taskEvent);
        }

        // step 4: 组装实体结果
        return bkInfo.stream().map(bk -> new ParserBo(bk, bkMetadata.getEntityName())).collect(Collectors.toList());
    }

    public static void main(String[] args) throws JsonProcessingException {
        String str = "{\"data\": {\n" +
                "                    \"detailField\": \"uuid_data\",\n" +
                "                    \"processEmergency\": 50,\n" +
                "                    \"dueDate\": \"2021-10-11\",\n" +
                "                    \"purchase\": [\n" +
                "                        {\n" +
                "                            \"key1\":[\n" +
                "                                {\n" +
                "                                    \"purchase_no\": \"331-101009004\",\n" +
                "                                    \"purchase_seq\": \"0001\",\n" +
                "                                    \"purchase_sub_seq\": \"\"\n" +
                "                                },\n" +
                "                                {\n" +
                "                                    \"purchase_no\": \"331-101009004\",\n" +
                "                                    \"purchase_seq\": \"0002\",\n" +
                "                                    \"purchase_sub_seq\": \"\"\n" +
                "                                }\n" +
                "                            ]\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"key2\":[\n" +
                "                                {\n" +
                "                                    \"purchase_no\": \"331-101009004\",\n" +
                "                                    \"purchase_seq\": \"0003\",\n" +
                "                                    \"purchase_sub_seq\": \"\"\n" +
                "                                },\n" +
                "                                {\n" +
                "                                    \"purchase_no\": \"331-101009004\",\n" +
                "                                    \"purchase_seq\": \"0004\",\n" +
                "                                    \"purchase_sub_seq\": \"\"\n" +
                "                                }\n" +
                "                            ]\n" +
                "                        }\n" +
                "                        \n" +
                "                    ],\n" +
                "                    \"proxyToken\": \"00000000-0000-0000-0000-000000000000\",\n" +
                "                    \"sourceIds\": \"311-101009005\",\n" +
                "                    \"personInCharge\": \"emp008\",\n" +
                "                    \"process_EOC\": {\n" +
                "                        \"eoc_company_id\": \"TCm02\",\n" +
                "                        \"eoc_site_id\": \"Pt02\"\n" +
                "                    }\n" +
                "                }}";
        ObjectMapper mapper = new ObjectMapper();
        // The sample is built as a json-lib object and reserialized through JsonUtils so that
        // Jackson can read it as a tree.
        JSONObject jsonObject = JSONObject.fromObject(str);
        JsonNode jsonNode = mapper.readTree(JsonUtils.objectToString(jsonObject));
        // The JSON Pointer /data/purchase/0/key1 selects the key1 array of the first purchase
        // element, which holds the two entries with purchase_seq 0001 and 0002.
        JsonNode tempNode = jsonNode.at("/data/purchase/0/key1");
        System.out.println();
    }

}
