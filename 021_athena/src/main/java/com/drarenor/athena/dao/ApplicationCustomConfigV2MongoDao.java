/*
 * Mongo access for application custom configurations across two stores: the multi repository
 * decorator holds per-application ApplicationCustomConfig documents, and the system repository
 * decorator holds tenant-level SysApplicationCustomConfig documents plus their share records. Most
 * public methods build a single Criteria keyed by adpCode, application, tenant id or name and pass
 * it to one decorator. Name and control-type clash checks look beyond one store: they query the
 * system store, then the multi store once inside SwitchDatabaseUtils.switchStandardDatabase and
 * once inside switchIndividualDatabase. A value counts as taken if any of those three queries
 * finds it. List views share one projection and a newest-first sort.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.mongodb.domain.appCustomConfig.ApplicationCustomConfig;
import com.drarenor.athena.mongodb.domain.appCustomConfig.CustomControlRes;
import com.drarenor.athena.mongodb.domain.appCustomConfig.SysApplicationCustomConfig;
import com.drarenor.athena.mongodb.domain.appCustomConfig.SysApplicationCustomConfigShare;
import com.drarenor.athena.mongodb.repository.MongoMultiRepositoryDecorator;
import com.drarenor.athena.mongodb.repository.MongoSystemRepositoryDecorator;
import com.drarenor.athena.utils.SwitchDatabaseUtils;
import com.drarenor.athena.utils.UpdateUtils;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class ApplicationCustomConfigV2MongoDao {

    @Resource
    private MongoMultiRepositoryDecorator mongoMultiRepositoryDecorator;

    @Resource
    private MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;


    public void insert(ApplicationCustomConfig applicationCustomConfig) {
        mongoMultiRepositoryDecorator.insert(applicationCustomConfig);
    }

    public void updateById(ApplicationCustomConfig applicationCustomConfig) {
        // Matching on application as well as id means a config whose application field differs
        // from the stored one is not updated; updateFirst changes at most one document.
        Criteria criteria = Criteria.where("id").is(applicationCustomConfig.getId())
                .and("application").is(applicationCustomConfig.getApplication());

        Query query = new Query(criteria);
        mongoMultiRepositoryDecorator.updateFirst(query, UpdateUtils.getUpdate(applicationCustomConfig), ApplicationCustomConfig.class);
    }

    public List<ApplicationCustomConfig> find(Query query) {
        return mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class);
    }

    public ApplicationCustomConfig findOne(String adpCode) {
        // No sort is applied, so with several documents sharing an adpCode the one returned is
        // whichever comes first in store order; an empty result gives null.
        List<ApplicationCustomConfig> applicationCustomConfigList = find(new Query(Criteria.where("adpCode").is(adpCode)));
        return applicationCustomConfigList.isEmpty() ? null : applicationCustomConfigList.get(0);
    }

    public void deleteByAdpCode(String adpCode) {
        mongoMultiRepositoryDecorator.remove(new Query(Criteria.where("adpCode").is(adpCode)), ApplicationCustomConfig.class);
    }

    public boolean checkIsExistPluginName(String name) {
        // Searches all three stores via judgeSelectResult, so a name used by any system or
        // multi-store config counts as existing.
        Criteria criteria = Criteria.where("name").is(name);
        return judgeSelectResult(criteria);
    }

    public boolean checkIsExistPluginNameExcludeCurId(String name, String adpCode) {
        // Excluding the caller's own adpCode lets an edit keep its current name: config X named
        // "foo" renaming to "foo" finds no other match and returns false.
        Criteria criteria = Criteria.where("name").is(name)
                .and("adpCode").ne(adpCode);
        return judgeSelectResult(criteria);
    }

    public ApplicationCustomConfig findByAdpCode(String adpCode) {
        Criteria criteria = Criteria.where("adpCode").is(adpCode);
        return mongoMultiRepositoryDecorator.findOne(new Query(criteria), ApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> findSysByAdpTenantId(String tenantId) {
        Criteria criteria = Criteria.where("adpTenantId").is(tenantId);
        // The shared projection means the returned objects carry only the summary fields; anything
        // else, including full control definitions, comes back unset.
        Query query = simpleInfoListQueryCondition(criteria);
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfigShare> findSysShareByShareTenantId(String tenantId) {
        // Returns share records granted to this tenant, regardless of their status field.
        Criteria criteria = Criteria.where("shareTenantId").is(tenantId);
        Query query = new Query(criteria);
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfigShare.class);
    }

    public List<SysApplicationCustomConfigShare> findSysShareByAdpCode(String adpCode) {
        Criteria criteria = Criteria.where("adpCode").is(adpCode);
        Query query = new Query(criteria);
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfigShare.class);
    }

    public SysApplicationCustomConfig findSysByAdpCode(String adpCode) {
        Criteria criteria = Criteria.where("adpCode").is(adpCode);
        return mongoSystemRepositoryDecorator.findOne(new Query(criteria), SysApplicationCustomConfig.class);
    }

    public void insertSys(SysApplicationCustomConfig sysApplicationCustomConfig) {
        mongoSystemRepositoryDecorator.insert(sysApplicationCustomConfig);
    }

    public void insertSysShare(SysApplicationCustomConfigShare sysApplicationCustomConfigShare) {
        mongoSystemRepositoryDecorator.insert(sysApplicationCustomConfigShare);
    }

    public List<ApplicationCustomConfig> selectListByApplication(String application) {
        Criteria criteria = Criteria.where("application").is(application);
        // Same projection and newest-first order as the system-side tenant list, but read from the
        // multi store filtered by application.
        Query query = simpleInfoListQueryCondition(criteria);
        return mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class);
    }

    /**
     * Builds the list-view query: sorts by createDate descending and limits the returned fields to
     * a fixed summary set. Adding a field to list screens requires an include here; customControl
     * is narrowed to its type, title and lang subfields, so other control properties are dropped.
     */
    private Query simpleInfoListQueryCondition(Criteria criteria) {
        Query query = new Query(criteria)
                .with(Sort.by(Sort.Direction.DESC, "createDate"));
        Field fields = query.fields();
        fields.include("adpCode");
        fields.include("name");
        fields.include("description");
        fields.include("lang");
        fields.include("adpTenantId");
        fields.include("path");
        fields.include("chunkName");
        fields.include("isMF");
        fields.include("customControl.type");
        fields.include("customControl.title");
        fields.include("customControl.lang");
        return query;

    }

    public void save(ApplicationCustomConfig applicationCustomConfig) {
        mongoMultiRepositoryDecorator.save(applicationCustomConfig);
    }

    public boolean checkIsExistControlType(List<String> typeList) {
        // With $in on an array path, a document matches when any element of customControl has a
        // type in typeList.
        Criteria criteria = Criteria.where("customControl.type").in(typeList);
        return judgeSelectResult(criteria);
    }

    public List<String> selectExistControlType(List<String> typeList) {
        // Unlike checkIsExistControlType, this returns which of the requested types are already
        // used, not just whether any is.
        Criteria criteria = Criteria.where("customControl.type").in(typeList);
        return getRepeatControlType(criteria, typeList);
    }

    public boolean checkIsExistControlTypeExcludeCur(List<String> typeList, String adpCode) {
        // The adpCode exclusion keeps a config from clashing with its own control types when it is
        // being updated.
        Criteria criteria = Criteria.where("customControl.type").in(typeList)
                .and("adpCode").ne(adpCode);
        return judgeSelectResult(criteria);
    }

    private boolean judgeSelectResult(Criteria criteria) {
        // limit(1) lets each count stop at the first match, since only whether it exceeds zero
        // matters.
        Query query = new Query(criteria).limit(1);
        // The system store is checked first and a hit returns immediately, skipping both
        // multi-store queries.
        long count2 = mongoSystemRepositoryDecorator.count(query, SysApplicationCustomConfig.class);
        if (count2 > 0) {
            return true;
        }

        // The same Query is run through the multi repository inside the standard-database wrapper,
        // then again inside the individual-database wrapper, so both databases it can target are
        // covered.
        Long count1 = SwitchDatabaseUtils.switchStandardDatabase(()-> {
            return mongoMultiRepositoryDecorator.count(query, ApplicationCustomConfig.class);
        });
        if (count1 > 0) {
            return true;
        }

        count1 = SwitchDatabaseUtils.switchIndividualDatabase(()-> {
            return mongoMultiRepositoryDecorator.count(query, ApplicationCustomConfig.class);
        });

        return count1 > 0;
    }

    public List<String> selectExistControlTypeExcludeCur(List<String> typeList, String adpCode) {
        Criteria criteria = Criteria.where("customControl.type").in(typeList)
                .and("adpCode").ne(adpCode);
        return getRepeatControlType(criteria, typeList);
    }

    public List<SysApplicationCustomConfigShare> selectExistShareTenantId(String adpCode) {
        // Only share records whose status is "Y" are returned.
        Criteria criteria = Criteria.where("adpCode").is(adpCode)
                .and("status").is("Y");
        Query query = new Query(criteria);
        List<SysApplicationCustomConfigShare> sysApplicationCustomConfigs = mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfigShare.class);
        return sysApplicationCustomConfigs;
    }

    /**
     * 获取已存在的重复组件类型
     *
     *
     * @param criteria 查询条件
     * @param typeList 传入的需要检测的组件类型
     * @return 返回已经有的组件类型
     */
    private List<String> getRepeatControlType(Criteria criteria, List<String> typeList) {
        // Shared by the two duplicate-type lookups; the caller's criteria decide whether the
        // current adpCode is excluded.
        Query query = new Query(criteria);

        Field fields = query.fields();
        // Only control types are projected, since nothing else from the documents is read.
        fields.include("customControl.type");

        // A set gives constant-time membership tests in the filter below, and duplicate input
        // types collapse.
        Set<String> typeSet = new HashSet<>(typeList);

        // Queries the same three places as judgeSelectResult: the system store, then the multi
        // repository under the standard and individual database switches.
        List<SysApplicationCustomConfig> sysApplicationCustomConfigs = mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
        List<ApplicationCustomConfig> applicationCustomConfigs =
                SwitchDatabaseUtils.switchStandardDatabase(()-> mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class));
        List<ApplicationCustomConfig> individualApplicationCustomConfigs =
                SwitchDatabaseUtils.switchIndividualDatabase(()-> mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class));

        // Results are gathered in the order standard, individual, system, which sets the
        // first-seen order kept by distinct below.
        List<List<CustomControlRes>> controlList = applicationCustomConfigs.stream().map(ApplicationCustomConfig::getCustomControl).collect(Collectors.toList());
        controlList.addAll(individualApplicationCustomConfigs.stream().map(ApplicationCustomConfig::getCustomControl).collect(Collectors.toList()));
        controlList.addAll(sysApplicationCustomConfigs.stream().map(SysApplicationCustomConfig::getCustomControl).collect(Collectors.toList()));

        // A matching document can hold other control types besides the requested ones, so types
        // are filtered back to typeList and deduplicated. Example: typeList [a, b], documents with
        // controls [a, c] and [a] yield [a].
        return controlList
                .stream()
                .flatMap(Collection::stream)
                .map(CustomControlRes::getType)
                .filter(t -> typeSet.contains(t))
                .distinct()
                .collect(Collectors.toList());

    }

    public void saveSys(SysApplicationCustomConfig sysApplicationCustomConfig) {
        mongoSystemRepositoryDecorator.save(sysApplicationCustomConfig);
    }

    public void deleteSysByAdpCode(String adpCode) {
        // Removes every system config with this adpCode, not only the first.
        mongoSystemRepositoryDecorator.remove(new Query(Criteria.where("adpCode").is(adpCode)), SysApplicationCustomConfig.class);
    }

    public List<ApplicationCustomConfig> selectCustomControlByApplication(String application) {
        // Projects the full customControl array with name and lang, unlike the list views, which
        // keep only a few control subfields.
        Criteria criteria = Criteria.where("application").is(application);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.include("customControl");
        fields.include("name");
        fields.include("lang");
        return mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> selectSysCustomControlByTenantId(String tenantId) {
        Criteria criteria = Criteria.where("adpTenantId").is(tenantId);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.include("customControl");
        fields.include("name");
        fields.include("lang");

        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
    }

    public List<ApplicationCustomConfig> selectAppControlType(String application) {
        // Returns just adpCode and control types for the application, enough to map each config to
        // the types it defines.
        Criteria criteria1 = Criteria.where("application").is(application);
        Query query1 = new Query(criteria1);
        Field fields1 = query1.fields();
        fields1.include("adpCode");
        fields1.include("customControl.type");
        return mongoMultiRepositoryDecorator.find(query1, ApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> selectSysControlType(String tenantId) {
        // System-side counterpart of selectAppControlType, keyed by tenant id instead of
        // application.
        Criteria criteria2 = Criteria.where("adpTenantId").is(tenantId);
        Query query2 = new Query(criteria2);
        Field fields2 = query2.fields();
        fields2.include("adpCode");
        fields2.include("customControl.type");
        return mongoSystemRepositoryDecorator.find(query2, SysApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> selectSysExcludeCustomControl(List<String> adpCodes) {
        // Excluding customControl fetches every other field, keeping the potentially large control
        // definitions out of the result.
        Criteria criteria = Criteria.where("adpCode").in(adpCodes);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.exclude("customControl");
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> findSysByAdpCodeList(List<String> codeList) {
        Criteria criteria = Criteria.where("adpCode").in(codeList);
        Query query = simpleInfoListQueryCondition(criteria);
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
    }

    public List<SysApplicationCustomConfig> findSysByAdpCodeList4Share(List<String> codeList) {
        // Unlike findSysByAdpCodeList, no projection is applied, so full documents come back,
        // still sorted newest first.
        Criteria criteria = Criteria.where("adpCode").in(codeList);
        Query query = new Query(criteria)
                .with(Sort.by(Sort.Direction.DESC, "createDate"));
        return mongoSystemRepositoryDecorator.find(query, SysApplicationCustomConfig.class);
    }

    public List<ApplicationCustomConfig> selectExcludeCustomControl(String application) {
        // Multi-store counterpart of selectSysExcludeCustomControl, filtered by application
        // instead of an adpCode list.
        Criteria criteria = Criteria.where("application").is(application);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.exclude("customControl");
        return mongoMultiRepositoryDecorator.find(query, ApplicationCustomConfig.class);
    }
}
