/*
 * Collects six dictionary tables from their DAOs and returns them in one map under fixed keys.
 * Each table becomes a list of id/name options localized to the context locale. The request
 * message is not read. Every DAO result goes through options, which relies on the items
 * implementing MultiLang.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.dto.MultiLang;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下拉选单: the dictionaries of the spec forms (categories, sync types, pagings, groups, statuses, products) in the
 * request locale.
 */
@Service
public class ApiMgmtDropdownMenuGetService {

    @Autowired
    private ApiMgmtStandardApiCategoryDao categoryDao;
    @Autowired
    private ApiMgmtStandardApiSyncTypeDao syncTypeDao;
    @Autowired
    private ApiMgmtStandardApiPagingDao pagingDao;
    @Autowired
    private ApiMgmtStandardApiGroupDao groupDao;
    @Autowired
    private ApiMgmtApprovedStatusDao approvedStatusDao;
    @Autowired
    private ApiMgmtProductCategoryDao productCategoryDao;

    public Map<String, Object> execute(String pRequestMsg) {
        // The locale is read once as an enum and shared by all six lists.
        LocaleEnum tLocale = ApiMgmtServiceContextHolder.getLocaleEnum();
        Map<String, Object> tResponse = new HashMap<>();
        // A fixed success code; the only way this method reports failure is by an exception from a
        // DAO.
        tResponse.put("code", "000");
        tResponse.put("category", options(categoryDao.getAll(), tLocale));
        tResponse.put("syncType", options(syncTypeDao.getAll(), tLocale));
        tResponse.put("paging", options(pagingDao.getAll(), tLocale));
        tResponse.put("group", options(groupDao.getAll(), tLocale));
        tResponse.put("approvedStatus", options(approvedStatusDao.getAll(), tLocale));
        tResponse.put("product", options(productCategoryDao.getAll(), tLocale));
        return tResponse;
    }

    /**
     * Keeps the DAO's order and turns each item into {id: langCode, name: its text for pLocale}.
     * LinkedHashMap keeps id ahead of name when the map is serialized. An empty DAO list gives an
     * empty option list.
     */
    private static List<Map<String, Object>> options(List<? extends MultiLang> pItems, LocaleEnum pLocale) {
        List<Map<String, Object>> tOptions = new ArrayList<>();
        pItems.forEach(v -> {
            Map<String, Object> tOption = new LinkedHashMap<>();
            tOption.put("id", v.getLangCode());
            tOption.put("name", v.getByLocale(pLocale));
            tOptions.add(tOption);
        });
        return tOptions;
    }
}
