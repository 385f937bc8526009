/*
 * Stores the page rows of a terminated task in a per-tenant MongoDB collection and later reads
 * them back as display rows. saveTerminateData converts the DTO, stamps it with the caller's user
 * and tenant, and inserts it into a collection named by the tenant id. queryTerminateDataList
 * reads from that same collection by tenant, activity code and activity ids. It then resolves
 * missing activity names in one batch through AtmcService, asks UserService once for the user
 * type, and enriches every stored row map with uibot__ fields and a rebuilt __DATA_KEY.
 */
package com.drarenor.athena.atdm.terminateData;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.gateway.UserService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.TerminateDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TerminateDataDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 终止任务保存数据操作实现
 */
@Service
public class TerminateDataServiceImpl implements TerminateDataService {

    private static final Logger log = LoggerFactory.getLogger(TerminateDataServiceImpl.class);

    /**
     * Both saving and querying pass the tenant id as the collection name, so each tenant's
     * documents sit in their own collection.
     */
    @Autowired
    @Qualifier("terminateDataMongoTemplate")
    private MongoTemplate terminateDataMongoTemplate;
    @Autowired
    private AtmcService atmcService;
    @Autowired
    private UserService userService;

    @Autowired
    private TerminateDataConverter terminateDataConverter;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    public void saveTerminateData(AuthoredUser authoredUser, TerminateDataDTO terminateDataDTO) {

        //终止任务没有数据，不用前往数据沉淀
        if(CollectionUtils.isEmpty(terminateDataDTO.getPageData())){
            // A termination with no page rows is never stored, so later queries return nothing for
            // it.
            return;
        }

        TerminateDataDO terminateDataDO = terminateDataConverter.convert(terminateDataDTO);
        terminateDataDO.setUserId(authoredUser.getUserId());
        terminateDataDO.setUserName(authoredUser.getUserName());
        terminateDataDO.setTenantId(authoredUser.getTenantId());

        // The terminate time is filled in when the converter leaves it null, because the query
        // side formats it into every row's __DATA_KEY.
        if(null == terminateDataDO.getTerminateTime()){
            terminateDataDO.setTerminateTime(LocalDateTime.now());
        }

        // The second argument is the collection name; a query must use the same tenant id to find
        // this document.
        terminateDataMongoTemplate.insert(terminateDataDO, authoredUser.getTenantId());

    }

    @Override
    public List queryTerminateDataList(String token, String tenantId, String userId, String activityCode, Collection<String> activityIds) {
        // activityIds is matched with $in, so an empty collection matches no documents and the
        // method returns an empty list.
        Criteria criteria = Criteria.where("tenantId").is(tenantId)
                    .and("activityCode").is(activityCode)
                    .and("activityId").in(activityIds);

        Query query = Query.query(criteria);
        List<TerminateDataDO> terminateDataList = terminateDataMongoTemplate.find(query, TerminateDataDO.class, tenantId);

        List resultList = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(terminateDataList)){

            // Only documents without a stored activityName contribute ids for the name lookup, so
            // documents that already have a name cost no remote call.
            List<String> needParseNameActivityIds = terminateDataList.stream().filter(item -> StringUtils.isBlank(item.getActivityName()))
                    .filter(item -> StringUtils.isNotBlank(item.getActivityId()))
                    .map(TerminateDataDO::getActivityId).collect(Collectors.toList());
            List<String> needParseNameBacklogIds = terminateDataList.stream().filter(item -> StringUtils.isBlank(item.getActivityName()))
                    .filter(item -> StringUtils.isNotBlank(item.getInitiateActivityId()))
                    .map(TerminateDataDO::getInitiateActivityId).collect(Collectors.toList());

            // If no activity ids were collected, the helper returns an empty map even when
            // initiating activity ids exist.
            Map<String, String> activityIdNameMap = queryActivityNameById( needParseNameActivityIds, needParseNameBacklogIds);
            // The user type is fetched once per query and shared by all documents, not looked up
            // per row.
            boolean isExternalUser = isExternalUser(token, userId);
            String operationType = messageUtils.getMessage("shelved_uibot__operation_type_terminate");
            for (TerminateDataDO terminateDataDO : terminateDataList) {
                resultList.addAll(buildTerminatePageData(operationType ,isExternalUser, terminateDataDO, activityIdNameMap));
            }
        }

        return resultList;
    }



    private boolean isExternalUser(String token, String userId){
        try{
            Integer userType = userService.queryUserType(userId, token);
            // Only a user type of exactly 1 counts as external; a null type counts as internal.
            return null!= userType ? 1 == userType : false;
        }catch (Exception ex){
            log.error("请求IAM判断用户类型发生异常，参数：userId：{}, 异常内容：{}", userId, ex.getMessage());
            // A failed lookup is treated as external, which turns off uibot__link on every row
            // that has an initiating activity.
            return true;
        }

    }

    /**
     * AtmcService is called only when there is at least one work item id.
     */
    private Map<String, String> queryActivityNameById(List<String> workItemIdList, List<String> backlogIdList){
        if(CollectionUtils.isEmpty(workItemIdList)){
            return Collections.emptyMap();
        }

        return atmcService.queryActivityNameById(workItemIdList, backlogIdList);
    }

    /**
     * 封装终止任务的页面数据
     * @param operationType 操作类型
     * @param isExternalUser 当前是否外部用户
     * @param terminateDataDO 终止数据
     * @param activityIdNameMap 活动ID与活动名称对应map
     * @return 页面行数据列表
     */
    private List buildTerminatePageData(String operationType ,boolean isExternalUser, TerminateDataDO terminateDataDO, Map<String, String> activityIdNameMap){
        List resultList = new ArrayList<>();
        String terminateDateTimeStr = TimeUtils.format(terminateDataDO.getTerminateTime(), "yyyy/MM/dd HH:mm:ss");
        // Row maps are changed in place and then returned, so the stored document's own maps carry
        // the added fields.
        for (Map<String, Object> rowData : terminateDataDO.getPageData()) {
            rowData.put("uibot__userId", terminateDataDO.getUserId());
            rowData.put("uibot__userName", terminateDataDO.getUserName());
            rowData.put("uibot__operationReason", terminateDataDO.getComment());
            // The raw LocalDateTime goes into the row, while the data key uses the formatted
            // string built above.
            rowData.put("uibot__dateTime", terminateDataDO.getTerminateTime());
            rowData.put("uibot__operationType", operationType);

            if(StringUtils.isNotBlank(terminateDataDO.getInitiateActivityId())){
                rowData.put("uibot__initiateActivityId", terminateDataDO.getInitiateActivityId());
                rowData.put("uibot__initiateActivityCode", terminateDataDO.getInitiateActivityCode());
                rowData.put("uibot__initiateActivityName", terminateDataDO.getInitiateActivityName());
                // A link is offered only to internal users, and only when the initiating activity
                // differs from the row's own activity. For example, activity A started from B
                // gives true for an internal user, and A started from A gives false.
                rowData.put("uibot__link", !(isExternalUser || StringUtils.equals(terminateDataDO.getActivityId(), terminateDataDO.getInitiateActivityId())));
            }else {
                // Without an initiating activity, the row's own activity is shown as the initiator
                // and no link is offered.
                rowData.put("uibot__initiateActivityId", terminateDataDO.getActivityId());
                rowData.put("uibot__initiateActivityCode", terminateDataDO.getActivityCode());

                String activityName = terminateDataDO.getActivityName();
                // The name is chosen in this order: the stored name, then the map entry for
                // activityId, then the map entry for initiateActivityId.
                activityName = StringUtils.isNotBlank(activityName)? activityName : (StringUtils.isNotBlank(activityIdNameMap.get(terminateDataDO.getActivityId()))? activityIdNameMap.get(terminateDataDO.getActivityId()) : activityIdNameMap.get(terminateDataDO.getInitiateActivityId()));
                rowData.put("uibot__initiateActivityName", activityName);
                rowData.put("uibot__link", false);
            }

            // The stored selection flag is dropped so returned rows do not come back pre-checked.
            rowData.remove("uibot_checked");

            //重组数据的唯一标识
            if(null != rowData.get("__DATA_KEY")){
                String dataKey = rowData.get("__DATA_KEY").toString();
                // When there is no initiating activity code, "NAN" is used so the key keeps its
                // five parts.
                String initiateActivityCodeStr = null != rowData.get("uibot__initiateActivityCode")? rowData.get("uibot__initiateActivityCode").toString(): "NAN";
                // For example, key k1 with user u1 and code C1 becomes operationType;u1;<formatted
                // time>;C1;k1. This keeps the same source row distinct across different
                // terminations.
                String newDataKey = operationType + ";" + terminateDataDO.getUserId() + ";" + terminateDateTimeStr + ";"
                        + initiateActivityCodeStr + ";" + dataKey;
                rowData.put("__DATA_KEY", newDataKey);
            }

            resultList.add(rowData);
        }

        return resultList;
    }
}
