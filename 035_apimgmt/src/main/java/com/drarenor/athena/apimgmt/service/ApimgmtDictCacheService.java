/*
 * Caches five dictionary tables (groups, sync types, categories, paging modes and approval
 * statuses) in static maps keyed by int id, and turns ids into locale-specific names. Every read
 * path first calls ensureCacheLoaded. The first time that method finds the approval-status map
 * empty, it fills all five maps from their DAOs in one locked pass. refreshCache empties the maps,
 * so the next read reloads them. Name getters return null when the id is unknown or the entry
 * gives no text for the locale.
 */
package com.drarenor.athena.apimgmt.service;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.dto.MultiLang;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;
import com.drarenor.athena.apimgmt.model.StandardApiGroup;
import com.drarenor.athena.apimgmt.model.StandardApiPaging;
import com.drarenor.athena.apimgmt.model.StandardApiSyncType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class ApimgmtDictCacheService {
    private final ApiMgmtStandardApiSyncTypeDao syncTypeDao;
    private final ApiMgmtStandardApiPagingDao pagingDao;
    private final ApiMgmtStandardApiGroupDao groupDao;
    private final ApiMgmtApprovedStatusDao approvedStatusDao;
    private final ApiMgmtStandardApiCategoryDao categoryDao;

    /**
     * These maps are static, so every instance of the service shares one cache. Their keys are
     * entity ids narrowed with intValue during loading.
     */
    private final static Map<Integer, StandardApiSyncType> syncTypeMap = new HashMap<>();
    private final static Map<Integer, StandardApiCategory> categoryMap = new HashMap<>();
    private final static Map<Integer, StandardApiPaging> pagingMap = new HashMap<>();;
    private final static Map<Integer, StandardApiGroup> groupMap = new HashMap<>();
    /**
     * This is the only concurrent map. ensureCacheLoaded checks whether it is empty without a lock
     * and synchronizes on it, so it has to stay the last map filled.
     */
    private final static Map<Integer, ApprovedStatus> approvedStatusMap = new ConcurrentHashMap<>();


    /**
     * A null id returns null without touching the cache. Other ids are narrowed with intValue,
     * which matches how keys are built at load time.
     */
    protected <T extends MultiLang> T getById(Map<Integer, T> cacheMap, Long id) {
        if (id == null) return null;
        return getById(cacheMap, id.intValue());
    }

    /**
     * Loads every dictionary on first use, then does a plain map lookup, so an id absent from the
     * table yields null.
     */
    protected <T extends MultiLang> T getById(Map<Integer, T> cacheMap, Integer id) {
        ensureCacheLoaded();
        return cacheMap.get(id);
    }
    /**
     * Unlike the other name getters, this one takes a Long and goes through the null-checking
     * overload. For example, id 3 with category 3 loaded returns that category's text for the
     * locale, while id 99 with no such row returns null.
     */
    public String getCategoryName(Long id, final LocaleEnum locale) {
        return Optional.ofNullable(getById(categoryMap, id))
                .map(v -> v.getByLocale(locale))
                .orElse(null);
    }
    public String getSyncTypeName(Integer id, final LocaleEnum locale) {
        return Optional.ofNullable(getById(syncTypeMap, id))
                .map(v -> v.getByLocale(locale))
                .orElse(null);
    }
    public String getPagingName(Integer id, final LocaleEnum locale) {
        return Optional.ofNullable(getById(pagingMap, id))
                .map(v -> v.getByLocale(locale))
                .orElse(null);
    }
    public String getGroupName(Integer id, final LocaleEnum locale) {
        return Optional.ofNullable(getById(groupMap, id))
                .map(v -> v.getByLocale(locale))
                .orElse(null);
    }
    public String getApprovedStatusName(Integer id, final LocaleEnum locale) {
        return Optional.ofNullable(getById(approvedStatusMap, id))
                .map(v -> v.getByLocale(locale))
                .orElse(null);
    }
    // approvedStatusMap serves as both the "loaded" marker and the lock for loading all dictionaries
    protected void ensureCacheLoaded() {
        // Fast path without the lock. approvedStatusMap is a ConcurrentHashMap filled last, so a
        // reader that sees it filled also sees the other maps filled.
        if (!approvedStatusMap.isEmpty()) {
            return;
        }
        synchronized (approvedStatusMap) {
            if (!approvedStatusMap.isEmpty()) {
                return;
            }
            // approvedStatusMap is filled last, so it turns non-empty only after the rest are loaded.
            // Collectors.toMap throws IllegalStateException on duplicate ids, leaving this map
            // empty so the next call retries the load.
            groupMap.putAll(groupDao.getAll().stream().collect(Collectors.toMap(v -> v.getId().intValue(), Function.identity())));
            syncTypeMap.putAll(syncTypeDao.getAll().stream().collect(Collectors.toMap(v -> v.getId().intValue(), Function.identity())));
            categoryMap.putAll(categoryDao.getAll().stream().collect(Collectors.toMap(v -> v.getId().intValue(), Function.identity())));
            pagingMap.putAll(pagingDao.getAll().stream().collect(Collectors.toMap(v -> v.getId().intValue(), Function.identity())));
            approvedStatusMap.putAll(approvedStatusDao.getAll().stream().collect(Collectors.toMap(v -> v.getId().intValue(), Function.identity())));
        }
    }
    /**
     * Clearing approvedStatusMap resets the loaded marker, so the next ensureCacheLoaded re-reads
     * all five tables. The maps are cleared rather than replaced because they are final static
     * fields.
     */
    public void refreshCache() {
        categoryMap.clear();
        syncTypeMap.clear();
        pagingMap.clear();
        groupMap.clear();
        approvedStatusMap.clear();
        log.info("所有字典缓存已清空，将在下次调用时重新加载");
    }
    /**
     * Builds a new list on each call that holds only the statuses whose isPublished is true, typed
     * as MultiLang.
     */
    public List<MultiLang> getPublishedApprovedStatus() {
        ensureCacheLoaded();
        return approvedStatusMap.values().stream().filter(ApprovedStatus::isPublished).collect(Collectors.toList());
    }
    /**
     * Returns the map's live values view, not a copy, so a later refreshCache empties a collection
     * the caller still holds. Iteration order follows HashMap and is unspecified.
     */
    public java.util.Collection<StandardApiSyncType> getAllSyncType() {
        ensureCacheLoaded();
        return syncTypeMap.values();
    }
    public java.util.Collection<StandardApiCategory> getAllCategory() {
        ensureCacheLoaded();
        return categoryMap.values();
    }
}
