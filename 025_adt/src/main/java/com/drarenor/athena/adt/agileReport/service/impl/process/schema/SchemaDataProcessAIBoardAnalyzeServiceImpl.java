/*
 * Handles the AI board analyze schema type. process fetches a schema from ChatbiService for the
 * event's request, logs the call, and validates the result with checkSchemaResponseData. That
 * check accepts only the dataset method and reuses the metric service's dataset check. The other
 * interface methods return null here.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.SchemaDataType;
import com.drarenor.athena.adt.agileReport.service.SchemaDataProcessService;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SchemaDataType(SchemaDataEnum.AI_BOARD_ANALYZE)
@Slf4j
public class SchemaDataProcessAIBoardAnalyzeServiceImpl extends AbsSchemaDataProcess  implements SchemaDataProcessService {

    @Autowired
    private ChatbiService chatbiService;

    @Autowired
    private SchemaDataProcessMetricServiceImpl schemaDataProcessMetricService;

    public SchemaDataProcessAIBoardAnalyzeServiceImpl() {
    }

    @Override
    public Pair<Boolean, QuerySchemaResDTO> process(AthenaMessageEvent event) {
        // Starts from an empty DTO so that a failed remote call still passes a non-null object to
        // the check below.
        QuerySchemaResDTO schema = new QuerySchemaResDTO();
        QuerySchemaReqDTO req = event.getQuerySchemaReqDTO();
        try {
            schema = chatbiService.getQuerySchema(req, event);
            LogUtils.buildAgileLog("adt","AIBoardSchemaPostReq","1",JsonUtils.objectToString(req),JsonUtils.objectToString(schema),"");
        }catch (Exception e){
            // The failure is only logged under ADT_901_0106; processing continues with the empty
            // DTO.
            LogUtils.buildAgileLog("adt", "AIBoardSchemaPost", TroubleToolCodeEnum.ADT_901_0106.getErrCode(), JsonUtils.objectToString(req), TroubleToolCodeEnum.ADT_901_0106.getErrMsg(), TroubleToolCodeEnum.ADT_901_0106.getSuggestion());
        }

        return checkSchemaResponseData(event, schema);
    }

    @Override
    public Map<String,Object> getQuerySchemaReq(AthenaMessageEvent event) {
        // Returns null rather than a request map; process takes its request from
        // event.getQuerySchemaReqDTO() instead.
        return null;
    }

    @Override
    public Pair<Boolean, QuerySchemaResDTO> sseProcess(AthenaMessageEvent message,JSONObject dataJson) {
        return null;
    }

    /**
     * Uses the same usability guard as absCheckSchemaResponseData, but accepts only the dataset
     * method; dataflow or metric responses return (false, null), though the event method has
     * already been set.
     */
    public Pair<Boolean, QuerySchemaResDTO> checkSchemaResponseData(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO){
        if(null!=querySchemaResDTO&&!StringUtils.isEmpty(querySchemaResDTO.getData().getMethod()) && (!CollectionUtils.isEmpty(querySchemaResDTO.getData().getDataflow()) || !Objects.isNull(querySchemaResDTO.getData().getMetric())|| !Objects.isNull(querySchemaResDTO.getData().getDataset()))) {
            String method = querySchemaResDTO.getData().getMethod();
            setAthenaEventMethod(event, method);
            Pair<Boolean, QuerySchemaResDTO> result;
            boolean check = false;
            // method cannot be null here, because the guard required a non-empty one.
            if(method.equals("dataset")){
                check = schemaDataProcessMetricService.checkDatasetResponseData(querySchemaResDTO, event);
                result = check ? Pair.of(true, querySchemaResDTO) : Pair.of(false, querySchemaResDTO);
                // The base class routes datasets with the DATASET code, but here the route is the
                // AI board analyze code. It is set whatever the check returned.
                querySchemaResDTO.setRoute(SchemaDataEnum.AI_BOARD_ANALYZE.getCode());
            }else {
                result = Pair.of(false, null);
            }
            return result;

        }
        return Pair.of(false, null);
    }

}
