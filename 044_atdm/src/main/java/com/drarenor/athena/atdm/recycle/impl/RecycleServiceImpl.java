/*
 * Keeps a per-tenant recycle bin in MongoDB, using the tenant id as the collection name and
 * storing one document per insert call that holds the removed rows, a shared sequence number, a
 * version and a state. insertRecycle writes these documents after making sure the collection and
 * its dateTime index exist. queryActivityList and getRecycleCount read them as per-activity
 * summaries, and queryActivityDataList flattens the rows of one activity. After a restore,
 * deleteRecycle regroups the rows by sequence number and shrinks or removes each document under a
 * version check. The mark methods change state or delete records in bulk only after the internal
 * account check passes.
 */
package com.drarenor.athena.atdm.recycle.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.action.dto.UserAppDTO;
import com.drarenor.athena.atdm.action.gateway.CacService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.datasource.proxy.RecycleService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ThemeMapService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.BaseItemDto;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.RecycleRecordStateChangeDTO;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TmAppDTO;
import com.drarenor.athena.atdm.recycle.RecycleDO;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.result.DeleteResult;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class RecycleServiceImpl implements RecycleService {

    /**
     * Key of the latest-time field in each aggregated activity group; dataTimeOrder sorts the
     * groups on it, newest first.
     */
    private static final String DATE_TIME = "dateTime";
    /**
     * checkPwd accepts a state-change request only when its account and password equal these two
     * constants exactly.
     */
    private static final String INTERNAL_ACCOUNT = "athenaAIRecycle";
    private static final String INTERNAL_ACCOUNT_PWD = "<INTERNAL_ACCOUNT_PASSWORD>";

    /**
     * Every query, insert, removal and drop below goes through this template and passes the tenant
     * id as the collection name, so each tenant's records sit in their own collection.
     */
    @Autowired
    @Qualifier("recycleMongoTemplate")
    private MongoTemplate recycleMongoTemplate;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private CacService cacService;


    /**
     * Sums the per-activity counts from queryActivityList, so expired records and activities
     * dropped there are not counted; for groups with counts 3 and 5 the result is 8.
     */
    @Override
    public int getRecycleCount(String tenantId) {
        List<Map<String, Object>> activityList = this.queryActivityList(tenantId);
        if (CollectionUtil.isEmpty(activityList)) {
            return 0;
        }
        IntSummaryStatistics summaryStatistics = activityList.stream()
                .collect(Collectors.summarizingInt(t -> (Integer) t.get("count")));
        // toIntExact throws ArithmeticException instead of wrapping if the long sum exceeds the
        // int range.
        return Math.toIntExact(summaryStatistics.getSum());
    }

    /**
     * Builds one summary map per activity code. Expired records are dropped and the rest are
     * sorted newest first, so first("dateTime") picks each group's latest time, while the dataSize
     * values are summed into count. For example, two records of one activity with sizes 2 and 4
     * give one group with count 6 and the newer record's time. Group output has no set order,
     * hence the re-sort by that time before names are attached.
     */
    @Override
    public List<Map<String, Object>> queryActivityList(String tenantId) {
        //聚合函数
        Aggregation aggregation = Aggregation.newAggregation(
                //筛选
                Aggregation.match(
                        //state不等于9（禁用结点暂不启用）
                        new Criteria("state")
                                .ne(RecycleDO.STATE_EXPIRED)
                ),
                //排序
                Aggregation.sort(Sort.Direction.DESC, "dateTime"),
                //分组
                Aggregation.group("activityCode")
                        //数量集合累加
                        .sum("dataSize")
                        //重命名
                        .as("count")
                        //分组后取第一个活动编号
                        .first("activityCode")
                        //重命名
                        .as("activityCode")
                        //取创建时间（后来）
                        .first("dateTime")
                        //重命名
                        .as("dateTime")
        );
        //执行聚合函数
        AggregationResults<RecycleDO> results = recycleMongoTemplate.aggregate(aggregation, tenantId, RecycleDO.class);
        //取数
        List<Map<String, Object>> recycleList = (ArrayList) results.getRawResults().get("results");
        //顺序强制创建时间（后来优先）
        dataTimeOrder(recycleList, DATE_TIME);
        //组装结点名称
        recycleList = this.assignActivityName(recycleList);
        // The list returned here holds only groups whose activity is a DATA_ENTRY activity,
        // because assignActivityName filters out the rest.
        return recycleList;
    }

    /**
     * 按用户所拥有的应用权限过滤回收记录
     * @param recycleList
     * @return
     */
    private List<Map<String, Object>> handleAppPermission(List<Map<String, Object> > recycleList){
        //集合判空处理
        if (CollectionUtil.isEmpty(recycleList)) {
            // An empty or null input is returned unchanged before any remote lookup is made.
            return recycleList;
        }
        //根据当前用户获取应用list
        List<UserAppDTO> userAppDTOS = cacService.qryUserApp();
        // A user with no apps sees no records, so an empty list is returned instead of the input.
        if (CollectionUtil.isEmpty(userAppDTOS)) {
            return new ArrayList<>();
        }
        // 取应用id作为应用编号
        List<String> appCodeList = userAppDTOS.stream().map(UserAppDTO::getId).distinct().collect(Collectors.toList());

        // Codes go through String.valueOf, so a record with no activityCode becomes the text
        // "null" and finds no relation.
        List<String> activityCodeList = recycleList.stream().map(recycle -> String.valueOf(recycle.get("activityCode"))).distinct().collect(Collectors.toList());
        // 根据结点编号获取关联应用
        List<TmAppDTO> tmAppDTOS = themeMapService.getAppInfoByCodeAndType("task",activityCodeList);
        // Groups the task relations by activity code so each record looks up its linked apps
        // directly; a code with no entry yields null, which hasAppPermission treats as no access.
        Map<String, List<TmAppDTO>> codeAppRel = tmAppDTOS.stream().collect(Collectors.groupingBy(TmAppDTO::getCode));
        List<Map<String, Object> > recycles = new ArrayList<>();
        recycleList.forEach(recycle -> {
            // A record is kept when any app linked to its activity is among the user's app ids.
            // For example, an activity linked to apps X and Y and a user holding Y keeps the
            // record.
            if (this.hasAppPermission(codeAppRel.get(String.valueOf(recycle.get("activityCode"))), appCodeList)) {
                recycles.add(recycle);
            }
        });
        return recycles;
    }

    /**
     * @param tmAppList  项目所关联应用集合
     * @param appCodeList 用户所拥有权限的应用集合
     * @description 判断是否拥有项目所对应的应用权限
     **/
    private boolean hasAppPermission(List<TmAppDTO> tmAppList,List<String> appCodeList){
        // An activity with no linked apps grants no access, whatever apps the user holds.
        if(CollectionUtils.isEmpty(tmAppList)){
            return false;
        }
        List<String> appCodes = tmAppList.stream().map(TmAppDTO::getAppCode).distinct().collect(Collectors.toList());
        // One app code shared between the two lists is enough to grant access.
        return CollectionUtil.containsAny(appCodeList,appCodes);
    }

    /**
     * 组装结点名称
     * @param recycleList
     * @return
     */
    private List<Map<String, Object>> assignActivityName(List<Map<String, Object> > recycleList) {
        // An empty or null list is returned as is, without querying the theme map.
        if (CollectionUtil.isEmpty(recycleList)) {
            return recycleList;
        }
        // 获取所有数据录入结点集合，过滤停用结点活动
        List<BaseItemDto> baseItemDtoList = themeMapService.getActivitiesByPattern("DATA_ENTRY");
        // Only activities returned for the DATA_ENTRY pattern survive. Records of any other
        // activity code are removed by the filter that follows, not just left without a name.
        List<String> activityCodeList = baseItemDtoList.stream().map(BaseItemDto::getCode).distinct().collect(Collectors.toList());
        // 过滤掉停用的结点数据
        recycleList = recycleList.stream().filter(recyle -> activityCodeList.contains(recyle.get("activityCode"))).collect(Collectors.toList());
        // If two activities share a code, the merge function keeps the name that comes later.
        Map<String, String> codeNameRel = baseItemDtoList.stream().collect(Collectors.toMap(BaseItemDto::getCode, BaseItemDto::getName, (value1, value2) -> value2));
        // The name is written into each map in place, so the maps taken from the aggregation
        // result are changed directly.
        recycleList.forEach(recycle -> recycle.put("activityName", codeNameRel.get(recycle.get("activityCode"))));
        return recycleList;
    }

    /**
     * 得到需要还原的数据list
     *
     * @param tenantId
     * @param activityCode
     * @return
     */
    @Override
    public List queryActivityDataList(String tenantId,String activityCode) {
        //构造查询条件，结点编号，状态码
        //state不等于9（禁用结点暂不启用，查出数据不做处理）
        Criteria criteria = Criteria.where("activityCode").is(activityCode).and("state").ne(RecycleDO.STATE_EXPIRED);
        // Expired records are left out, which matches the summaries from queryActivityList.
        Query query = Query.query(criteria);
        List<RecycleDO> recycleList = recycleMongoTemplate.find(query, RecycleDO.class, tenantId);
        List dataList  = new ArrayList();
        //此处暂遍历，取出实体类里面装元素的结点
        for (RecycleDO recycleDO : recycleList) {
            // Rows from every matching record are merged into one flat list. Each row still
            // carries the uibot__sequenceNo written by insertRecycle, which deleteRecycle later
            // uses to regroup them.
            for (Map<String, Object> data : recycleDO.getPageData()) {
                // Empty rows are skipped. For the other rows, the uibot_checked key is removed
                // before the row is added.
                if (MapUtils.isEmpty(data)) {
                    continue;
                }
                //去多餘字段
                data.remove("uibot_checked");
                dataList.add(data);
            }
        }
        //排序
        dataTimeOrder(dataList,"uibot__dateTime");
        // The rows were sorted newest first by uibot__dateTime, so every row needs a Date under
        // that key. Collections.sort is stable, so rows from one insert share a time and keep
        // their stored order.
        return dataList;
    }

    /**
     * 插入回收站数据
     * @param authoredUser
     * @param activityCode
     * @param dataList
     */
    @Override
    public void insertRecycle(AuthoredUser authoredUser, String activityCode, List<Map<String, Object>> dataList) {
        RecycleDO recycleDO = new RecycleDO();
        recycleDO.setTenantId(authoredUser.getTenantId());
        recycleDO.setActivityCode(activityCode);
        recycleDO.setActivityName(null);
        // One random sequence number and one timestamp are shared by every row of this call.
        // Together they mark the rows as one batch, so one restore can later find its document.
        String sequenceNo = UUID.randomUUID().toString();
        LocalDateTime dateTime = LocalDateTime.now();
        for (Map<String, Object> data : dataList) {
            // These tags are written into the caller's own maps, so the caller sees the added keys
            // after the call.
            data.put("uibot__userId", authoredUser.getUserId());
            data.put("uibot__userName", authoredUser.getUserName());
            data.put("uibot__dateTime", dateTime);
            data.put("uibot__sequenceNo", sequenceNo);
        }
        recycleDO.setPageData(dataList);
        // dataSize is the number of rows, for example 3 for three rows, and it is what
        // queryActivityList sums into count.
        recycleDO.setDataSize(dataList.size());
        recycleDO.setDateTime(dateTime);
        // Version 1 starts the counter that deleteRecycle and deleteBySeqNoAndVersion compare and
        // raise.
        recycleDO.setVersion(1);
        recycleDO.setSequenceNo(sequenceNo);
        recycleDO.setState(RecycleDO.STATE_ACTIVE);
        // The collection and its index are made sure of before the insert, so a tenant's first
        // insert also sets up the index.
        this.checkAndCreateCollection(authoredUser.getTenantId());
        recycleMongoTemplate.insert(recycleDO, authoredUser.getTenantId());
    }

    /**
     * token对应租户集合不存在时创建集合及索引
     * @param collectionName
     */
    private void checkAndCreateCollection(String collectionName) {
        // 判断集合是否已创建：
        if (recycleMongoTemplate.collectionExists(collectionName)) {
            // An existing collection is left as it is, and no index is created again.
            return;
        }
        // 按dateTime降序创建索引
        List<IndexModel> indexModelList = new ArrayList<>();
        BasicDBObject index = new BasicDBObject();
        // The value -1 makes the index descending on dateTime, the same order queryActivityList
        // sorts by.
        index.put("dateTime", -1);
        indexModelList.add(new IndexModel(index));
        try{
            recycleMongoTemplate
                    .createCollection(collectionName)
                    .createIndexes(indexModelList);
        } catch (Exception ex) {
            // A failure, for example when the collection was created between the check and this
            // call, is only logged, so insertRecycle still goes on to insert.
            log.info("RecycleService-checkAndCreateCollection: create collection: {} failed, error: {}", collectionName, ex);
        }
    }

    /**
     * 回收站恢复数据后，对应删除数据
     * @param authoredUser
     * @param activityCode
     * @param dataList
     */
    @Override
    public void deleteRecycle(AuthoredUser authoredUser, String activityCode, List<Map<String, Object>> dataList) {
        // Groups the restored rows by sequence number, so rows tagged A, A and B lead to two
        // calls, one for A with two rows and one for B with one row. A row with no sequence number
        // is grouped under the text "null".
        Map<String, List<Map<String, Object>>> seqDataList = new HashMap<>();
        for (Map<String, Object> data : dataList) {
            String sequenceNo = String.valueOf(data.get("uibot__sequenceNo"));
            List<Map<String, Object>> dataMapList = seqDataList.computeIfAbsent(sequenceNo, seqNo -> new ArrayList<>());
            dataMapList.add(data);
        }
        // 按序列号分组后逐组删除
        for (Map.Entry<String, List<Map<String, Object>>> seqDataEntry : seqDataList.entrySet()) {
            // Each group is handled separately with its own version check, so one group that fails
            // to update leaves the others unaffected.
            this.deleteRecycle(authoredUser, activityCode, seqDataEntry.getKey(), seqDataEntry.getValue());
        }
    }

    /**
     * 删除单次微流复原的回收数据
     * @param authoredUser
     * @param activityCode
     * @param sequenceNo
     * @param toDeleteDataList
     */
    @Override
    public void deleteRecycle(AuthoredUser authoredUser, String activityCode, String sequenceNo, List<Map<String, Object>> toDeleteDataList) {
        Query query = Query.query(
                Criteria.where("sequenceNo").is(sequenceNo)
        );
        List<RecycleDO> recycleDos = recycleMongoTemplate.find(query, RecycleDO.class, authoredUser.getTenantId());
        if ( CollectionUtils.isEmpty(recycleDos) ) {
            return ;
        }

        // Sequence numbers are random UUIDs given out per insert, so one document is expected
        // here; only the first one found is used.
        RecycleDO recycleDO = recycleDos.get(0);
        List<Map<String, Object>> pageDataList = recycleDO.getPageData();
        if ( CollectionUtils.isEmpty(pageDataList) ) {
            // 无数据，直接删除本条记录
            this.deleteBySeqNoAndVersion(authoredUser.getTenantId(), recycleDO.getSequenceNo(), recycleDO.getVersion());
            return ;
        }

        // 待删除数据按key区分
        int origSize = pageDataList.size();
        Iterator<Map<String, Object>> iterator = pageDataList.iterator();
        while( iterator.hasNext() )
        {
            Map<String, Object> pageData = iterator.next();
            // RECYCLE__DATA_KEY is used whenever the key is present, even if its value is null;
            // __DATA_KEY is used only when it is absent.
            Object dataKey = pageData.containsKey("RECYCLE__DATA_KEY") ? pageData.get("RECYCLE__DATA_KEY") : pageData.get("__DATA_KEY");
            for (Map<String, Object> toDeleteData : toDeleteDataList) {
                Object dataKey1 = toDeleteData.containsKey("RECYCLE__DATA_KEY") ? toDeleteData.get("RECYCLE__DATA_KEY") : toDeleteData.get("__DATA_KEY");
                // Objects.equals is used, so a stored row without a key matches a restored row
                // without a key.
                if (Objects.equals(dataKey, dataKey1)) {
                    // Removing through the iterator changes pageDataList in place, and this is the
                    // same list written back below.
                    iterator.remove();
                    // Stopping at the first match removes each stored row at most once.
                    break;
                }
            }
        }

        // pageData已全部删除，删除本条记录
        if ( CollectionUtils.isEmpty(pageDataList) ) {
            // When every row has matched, the whole document is removed, under the version that
            // was read.
            this.deleteBySeqNoAndVersion(authoredUser.getTenantId(), recycleDO.getSequenceNo(), recycleDO.getVersion());
            return ;
        }

        // 无数据被删除，不更新记录
        if ( origSize == pageDataList.size() ) {
            // When no row matched, nothing is written and the version stays the same.
            return ;
        }

        // 更新pageData
        query = Query.query(
                // 增加version校验，防止覆盖脏数据
                Criteria.where("sequenceNo").is(sequenceNo).and("version").is(recycleDO.getVersion())
        );
        // The update is written only if the version is still the one read, and it raises the
        // version by one. For example, with 5 rows and 2 matched, 3 rows are written back,
        // dataSize becomes 3 and the version goes from 1 to 2. If another writer already changed
        // the version, updateFirst matches nothing and this change is not applied.
        Update update = Update
                .update("pageData", pageDataList)
                .set("dataSize", pageDataList.size())
                .set("version", recycleDO.getVersion() + 1);

        recycleMongoTemplate.updateFirst(query,update,authoredUser.getTenantId());
    }

    /**
     * 根据组号和版本号物理删除
     *
     * @param tenantId
     * @param sequenceNo
     * @param version
     */
    public long deleteBySeqNoAndVersion(String tenantId, Object sequenceNo, Object version) {
        // A null sequence number or version returns 0 without touching the database.
        if (null == sequenceNo || null == version) {
            return 0;
        }
        // version版本校验，防止删除脏数据
        Query query = Query.query(
                Criteria.where("sequenceNo").is(sequenceNo).and("version").is(version)
        );
        // Only a document still at the given version is removed, so one changed after it was read
        // is kept and the count returned is 0.
        DeleteResult deleteRet = recycleMongoTemplate.remove(query, tenantId);
        return deleteRet.getDeletedCount();
    }

    /**
     * 清空回收站
     * @param tenantId
     */
    @Override
    public void deleteAll(String tenantId) {
        // Drops the tenant's whole collection, index included; the next insertRecycle creates both
        // again through checkAndCreateCollection.
        recycleMongoTemplate.dropCollection(tenantId);
    }

    /**
     * 根据结点删除
     * @param authoredUser
     * @param tmActivityId
     */
    @Override
    public void deleteByActivityCode(AuthoredUser authoredUser, String tmActivityId) {
        Query query = Query.query(
                Criteria.where("activityCode").is(tmActivityId)
        );
        // Removes every record of the activity in the tenant collection, whatever its state.
        recycleMongoTemplate.remove(query,authoredUser.getTenantId());
    }

    /**
     * Sorts the list in place, newest first; each value under compareParam is cast to Date.
     */
    private void dataTimeOrder(List<Map<String, Object>> list, String compareParam){
        Collections.sort(list, (o1, o2) -> {
            Date time1= (Date)o1.get(compareParam);
            Date time2=(Date)o2.get(compareParam);
            //按活动执行时间降序排列
            return time2.compareTo(time1);
        });
    }

    /**
     * 将指定结点的回收数据标记为过期
     * @param recycleRecordStateChangeDTO
     */
    @Override
    public void markExpired(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO) {
        //校验账号密码
        this.checkPwd(recycleRecordStateChangeDTO.getAccount(), recycleRecordStateChangeDTO.getPassword());
        //批量更新过期数据
        List<Pair<Query, Update>> updateList = new ArrayList<>();
        // checkPwd has already run, so a wrong account throws before any bulk operation is built.
        // In unordered mode MongoDB may apply the updates in any order and keeps going after one
        // of them fails.
        BulkOperations operations = recycleMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, recycleRecordStateChangeDTO.getTenantId());
        recycleRecordStateChangeDTO.getActivityCodeList().forEach(
                activityCode ->{
                    Query query = Query.query(
                            Criteria.where("activityCode").is(activityCode)
                    );
                    Update update = new Update();
                    // Expired records are then skipped by queryActivityList and
                    // queryActivityDataList, but deleteRecycle and deleteByActivityCode still
                    // reach them.
                    update.set("state", RecycleDO.STATE_EXPIRED);
                    Pair<Query, Update> updatePair = Pair.of(query, update);
                    updateList.add(updatePair);
                }
        );
        // Each pair becomes a multi-document update, so every record of an activity changes, not
        // just the first. The updates are only queued until execute runs.
        operations.updateMulti(updateList);
        //执行更新
        operations.execute();
    }

    /**
     * 将指定结点的回收数据恢复为未过期
     * @param recycleRecordStateChangeDTO
     */
    @Override
    public void markUnexpired(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO) {
        //校验账号密码
        this.checkPwd(recycleRecordStateChangeDTO.getAccount(), recycleRecordStateChangeDTO.getPassword());
        //批量更新未过期数据
        List<Pair<Query, Update>> updateList = new ArrayList<>();
        // Works the same way as markExpired but sets STATE_ACTIVE, which makes the records visible
        // to the queries again.
        BulkOperations operations = recycleMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, recycleRecordStateChangeDTO.getTenantId());
        recycleRecordStateChangeDTO.getActivityCodeList().forEach(
                activityCode ->{
                    Query query = Query.query(
                            Criteria.where("activityCode").is(activityCode)
                    );
                    Update update = new Update();
                    update.set("state", RecycleDO.STATE_ACTIVE);
                    Pair<Query, Update> updatePair = Pair.of(query, update);
                    updateList.add(updatePair);
                }
        );
        operations.updateMulti(updateList);
        //执行更新
        operations.execute();
    }

    /**
     * 删除指定结点的回收数据
     * @param recycleRecordStateChangeDTO
     */
    @Override
    public void markDeleted(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO) {
        //校验账号密码
        this.checkPwd(recycleRecordStateChangeDTO.getAccount(), recycleRecordStateChangeDTO.getPassword());
        //删除数据
        Query query = Query.query(
                Criteria.where("activityCode").in(recycleRecordStateChangeDTO.getActivityCodeList())
        );
        // Removes the records of all the listed activities in one call, whatever their state.
        recycleMongoTemplate.remove(query,recycleRecordStateChangeDTO.getTenantId());
    }

    /**
     * 校验内部账号密码，不匹配时抛出异常
     * @param account
     * @param password
     */
    private void checkPwd(String account, String password){
        // Both values must match. StringUtils.equals handles null, so a null account or password
        // simply fails the check.
        if (StringUtils.equals(account, INTERNAL_ACCOUNT) && StringUtils.equals(password, INTERNAL_ACCOUNT_PWD)) {
            return ;
        }
        // The exception stops the calling mark method before it writes anything.
        throw BusinessException.create(ErrorCodeEnum.RECYCLE_PWD_ERROR.getErrCode(), "账号、密码错误");
    }

}
