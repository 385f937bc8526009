/*
 * Manages a tenant's list of customer tenants. Customer rows (TenantCustom) are keyed by the
 * caller's self_tenant_id and the customer's custom_tenant_id. Detail rows
 * (TenantCustomDetailData) link to a customer through f_id and hold custom ids with a type, and
 * each customer has plan rows (TenantPlan). insertOrUpdate resolves a tax number through
 * UserService, then inserts or updates a customer. insertV2 and update replace a customer's detail
 * rows wholesale by deleting and re-inserting them, and queryList joins details and one plan per
 * customer into maps. Edits to existing customers go through belongsToTenant, which checks that
 * the record belongs to the caller's tenant.
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomDetailMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanMapper;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustomDetailData;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;
import com.drarenor.athena.atmc.multiTenant.model.TenantCustomDto;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TenantCustomService {

    @Autowired
    private TenantCustomMapper tenantCustomMapper;
    @Autowired
    EnvProperties envProperties;
    @Autowired
    private TenantPlanMapper tenantPlanMapper;
    @Autowired
    private TenantCustomDetailMapper tenantCustomDetailMapper;
    @Autowired
    private UserService userService;

    /**
     * 新增或者更新客户信息
     */
    public TenantCustom insertOrUpdate(String unifyNumber, String customTenantKey, AuthoredUser user) {
        // Stays null, and is returned as null, when the remote status is not OK or the response
        // does not report an existing tenant.
        TenantCustom tenantCustom = null;
        ResponseEntity<Map> responseEntity = userService.invoiceTaxno(unifyNumber, user);
        if (responseEntity.getStatusCode() == HttpStatus.OK) {
            // A null body or a body without "data" leaves dataObj null.
            Object dataObj =  Optional.ofNullable(responseEntity.getBody()).map(item -> item.get("data")).orElse(null);
            // 先转成json字符串再转回Map
            Map<String, String> dataMap = JsonUtils.jsonToObject(JsonUtils.objectToString(dataObj), Map.class);
            // Only the text "true" in any letter case counts as an existing tenant; a missing
            // "exit" key compares false.
            if ("true".equalsIgnoreCase(dataMap.get("exit"))) {
                /* 存在租户*/
                String tenantName = dataMap.get("tenantName");
                String tenantId = dataMap.get("tenantId");
                // String.valueOf turns a missing sid into the text "null".
                String tenantSid = String.valueOf(dataMap.get("tenantSid"));
                //查询是否存在客户记录，就更新，否则就新增
                Map<String,Object> paramMap=new HashMap<>();
                paramMap.put("self_tenant_id",user.getTenantId());
                paramMap.put("custom_tenant_id",tenantId);
                // Looks up by the caller's tenant and the resolved customer tenant; if several
                // rows match, only the first is updated.
                List<TenantCustom> customList = tenantCustomMapper.selectByMap(paramMap);
                if(customList!=null && customList.size()>0){
                    tenantCustom = updateTenantCustom(customList.get(0), unifyNumber,customTenantKey,tenantName);
                }else{
                    //插入客户
                    tenantCustom=new TenantCustom();
                    tenantCustom.setId(SnowflakeIdWorker.getInstance().newId());
                    tenantCustom.setSelfTenantId(user.getTenantId());
                    tenantCustom.setUnifyNumber(unifyNumber);
                    tenantCustom.setCustomTenantId(tenantId);
                    tenantCustom.setCreateDate(LocalDateTime.now());
                    tenantCustom.setCustomTenantName(tenantName);
                    tenantCustom.setCustomTenantSid(tenantSid);
                    // The customer row is inserted before the key is set on the object, so the key
                    // reaches the database only as a detail row and is carried back on the
                    // returned object.
                    this.tenantCustomMapper.insert(tenantCustom);
                    //插入客户租户秘钥
                    if(!StringUtils.isEmpty(customTenantKey)){
                        TenantCustomDetailData detailData=new TenantCustomDetailData();
                        detailData.setId(SnowflakeIdWorker.getInstance().newId());
                        detailData.setFId(tenantCustom.getId());
                        detailData.setCustomId(customTenantKey);
                        detailData.setCreateDate(LocalDateTime.now());
                        tenantCustomDetailMapper.insert(detailData);
                        tenantCustom.setCustomTenantKey(customTenantKey);
                    }
                }

            }

        }
        return tenantCustom;
    }

    /**
     * 更新客户
     */
    private TenantCustom updateTenantCustom(TenantCustom tenantCustom,String unifyNumber,String customTenantKey,String customTenantName){
        // Overwrites only the unify number and name; the id, both tenant ids and the sid keep
        // their stored values.
        tenantCustom.setUnifyNumber(unifyNumber);
        tenantCustom.setCustomTenantName(customTenantName);
        tenantCustomMapper.updateById(tenantCustom);
        //如果秘钥不存在则创建
        if(!StringUtils.isEmpty(customTenantKey)){
            // A detail row is added only if none exists with this f_id and custom_id, so repeating
            // the same key never duplicates it. The key is set on the returned object only when a
            // row was newly inserted.
            Map<String,Object> paramMap =new HashMap<>();
            paramMap.put("f_id",tenantCustom.getId());
            paramMap.put("custom_id",customTenantKey);
            List<TenantCustomDetailData> dataList = tenantCustomDetailMapper.selectByMap(paramMap);
            if(dataList==null||dataList.size()==0){
                TenantCustomDetailData detailData=new TenantCustomDetailData();
                detailData.setId(SnowflakeIdWorker.getInstance().newId());
                detailData.setFId(tenantCustom.getId());
                detailData.setCustomId(customTenantKey);
                detailData.setCreateDate(LocalDateTime.now());
                tenantCustomDetailMapper.insert(detailData);
                tenantCustom.setCustomTenantKey(customTenantKey);
            }
        }
        return tenantCustom;
    }

    /**
     * 批量跟新V2版本
     */
    @Transactional(rollbackFor = Exception.class)
    public int insertV2(List<TenantCustomDto> dtoList,AuthoredUser user){
        // For each DTO, a null id creates a customer with default plans. An id the caller's tenant
        // does not own is skipped silently. Then the customer's detail rows are replaced. The
        // result is always 1, however many DTOs were skipped, and any exception rolls back the
        // whole batch.
        for(TenantCustomDto tempDto:dtoList){
            long id;
            if(Objects.isNull(tempDto.getId())){//新增租户
                //插入客户表
                id= SnowflakeIdWorker.getInstance().newId();
                TenantCustom tenantCustom=new TenantCustom();
                tenantCustom.setId(id);
                tenantCustom.setSelfTenantId(user.getTenantId());
                tenantCustom.setUnifyNumber(tempDto.getUnifyNumber());
                tenantCustom.setCustomTenantId(tempDto.getTenantId());
                tenantCustom.setCreateDate(LocalDateTime.now());
                tenantCustom.setCustomTenantName(tempDto.getTenantName());
                tenantCustomMapper.insert(tenantCustom);
                insertDefaultPlan(id);
            }else{
                if(!belongsToTenant(tempDto.getId(), user.getTenantId())){
                    continue;
                }
                id=tempDto.getId();
            }
            //删除明细表数据
            deleteDetailData(id);
            String customIds = tempDto.getCustomIds();
            //如果秘钥id为空，停止本次迭代
            if(StringUtils.isEmpty(customIds)){
                continue;
            }
            batchInsertDetails(tempDto, id);
        }
        return 1;
    }

    /**
     * Creates exactly two plans, "a" and "b", both with status "N". The numeric customer id is
     * stored as its decimal text in tenantCustomId.
     */
    private void insertDefaultPlan(Long custTenantId){
        TenantPlan planA=new TenantPlan();
        planA.setId(SnowflakeIdWorker.getInstance().newId());
        planA.setTenantCustomId(String.valueOf(custTenantId));
        planA.setPlan("a");
        planA.setCreateDate(LocalDateTime.now());
        planA.setModifyDate(LocalDateTime.now());
        planA.setEnableStatus("N");
        this.tenantPlanMapper.insert(planA);
        TenantPlan planB=new TenantPlan();
        planB.setId(SnowflakeIdWorker.getInstance().newId());
        planB.setTenantCustomId(String.valueOf(custTenantId));
        planB.setPlan("b");
        planB.setCreateDate(LocalDateTime.now());
        planB.setModifyDate(LocalDateTime.now());
        planB.setEnableStatus("N");
        this.tenantPlanMapper.insert(planB);
    }

    /**
     *  删除明细数据
     */
    private void deleteDetailData(Long fId){
        QueryWrapper<TenantCustomDetailData> queryWrapper=new QueryWrapper<>();
        queryWrapper.eq("f_id",fId);
        tenantCustomDetailMapper.delete(queryWrapper);
    }

    /**
     * 批量插入明细表
     */
    private int batchInsertDetails(TenantCustomDto tempDto,Long fId){
        String customIds = tempDto.getCustomIds();
        // Splits on bare commas without trimming: "k1, k2" gives "k1" and " k2", and "k1,,k2"
        // yields an empty id in the middle. Trailing empty pieces are dropped by String.split.
        // These rows get no create date, unlike those written by insertOrUpdate.
        String[] idArrs=customIds.split(",");
        List<TenantCustomDetailData> detailList=new ArrayList<>();
        for(String tempId:idArrs){
            TenantCustomDetailData detailData=new TenantCustomDetailData();
            detailData.setId(SnowflakeIdWorker.getInstance().newId());
            detailData.setFId(fId);
            detailData.setCustomId(tempId);
            detailData.setCustomType(tempDto.getCustomType());
            detailList.add(detailData);
        }
        return tenantCustomDetailMapper.batchInsert(detailList);
    }

    /**
     * 编辑
     */
    @Transactional(rollbackFor = Exception.class)
    public int update(AuthoredUser user,TenantCustomDto dto){
        // Returns 0 when the id is null or not owned by the caller's tenant, with nothing changed.
        // An empty customIds also returns 0, but only after the existing details were already
        // deleted. Otherwise it returns the batchInsert result.
        Long id = dto.getId();
        if(!belongsToTenant(id, user.getTenantId())){
            return 0;
        }
        //删除明细表数据
        deleteDetailData(id);
        if(StringUtils.isEmpty(dto.getCustomIds())){
            return 0;
        }
        //重新插入明细表数据
        return batchInsertDetails(dto, id);
    }

    private boolean belongsToTenant(Long id, String tenantId) {
        // A null id is rejected before any query is made.
        if (id == null) {
            return false;
        }
        QueryWrapper<TenantCustom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("id", id).eq("self_tenant_id", tenantId);
        return tenantCustomMapper.selectCount(queryWrapper) > 0;
    }

    /**
     * True when the caller's tenant already has at least one customer record for the given tenant
     * id.
     */
    public boolean checkTenantExist(String tenantId, AuthoredUser user) {
        String currentTenantId = user.getTenantId();
        QueryWrapper<TenantCustom> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("self_tenant_id", currentTenantId).eq("custom_tenant_id", tenantId);
        int count = tenantCustomMapper.selectCount(queryWrapper);
        return count > 0;
    }

    /**
     * 查询客户列表
     */
   public List<Map<String,Object>> queryList(String planStr, String tenantId) {
       // Issues one customer query plus two queries per customer (details and plan), so ten
       // customers cost 21 queries.
       QueryWrapper<TenantCustom> queryWrapper=new QueryWrapper<>();
       queryWrapper.eq("self_tenant_id",tenantId);
       List<TenantCustom> tenantList = tenantCustomMapper.selectList(queryWrapper);
       List<Map<String,Object>> customList=new ArrayList<>();
       for(TenantCustom custom:tenantList){
           Map<String,Object> map =new HashMap<>();
           map.put("id",custom.getId());
           map.put("tenantId",custom.getCustomTenantId());
           map.put("tenantName",custom.getCustomTenantName());
           //创建时间转时间戳为long类型
           long creatTimeMils = custom.getCreateDate().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
           map.put("createTime",creatTimeMils);
           QueryWrapper<TenantCustomDetailData> detailQuery=new QueryWrapper<>();
           detailQuery.eq("f_id",custom.getId());
           List<TenantCustomDetailData> detailList = tenantCustomDetailMapper.selectList(detailQuery);
           if(detailList!=null && !detailList.isEmpty()){
               List<String> idList = detailList.stream().map(x -> x.getCustomId()).collect(Collectors.toList());
               // Joined with commas, the same format batchInsertDetails splits, so the value can
               // be sent back unchanged through update.
               String idStr = StringUtils.join(idList.toArray(), ",");
               map.put("customIds",idStr);
               //取第一条明细的类型
               int customType = detailList.get(0).getCustomType();
               map.put("customType",customType);
           }
           QueryWrapper<TenantPlan> planQuery=new QueryWrapper<>();
           planQuery.eq("tenant_custom_id",custom.getId());
           planQuery.eq("plan",planStr);
           // Expects at most one plan row per customer and plan name. A customer with no matching
           // plan is still listed, just without the enableStatus and plan keys.
           TenantPlan plan = tenantPlanMapper.selectOne(planQuery);
           if(null!=plan){
               map.put("enableStatus",plan.getEnableStatus());
               map.put("plan",plan.getPlan());
           }
           customList.add(map);
       }
       return customList;

   }
}
