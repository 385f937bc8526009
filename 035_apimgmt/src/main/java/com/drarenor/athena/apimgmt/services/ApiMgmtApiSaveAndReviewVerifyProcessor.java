package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.constants.ApimgmtConstant;
import com.drarenor.athena.apimgmt.dao.ApiMgmtRequiredDataNameDao;
import com.drarenor.athena.apimgmt.model.RequiredDataName;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Checks of the data names of an API spec before save and review; each failed check adds an entry with its
 * description to the check result.
 */
@Service
public class ApiMgmtApiSaveAndReviewVerifyProcessor {

    @Autowired
    private ApiMgmtRequiredDataNameDao requiredDataNameDao;

    /**
     * The three languages of an enumeration list are all given or all left out.
     */
    public void checkListEnum(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName) {
        for (StandardApiDataName tDataName : pAddDataName.values()) {
            // Counts how many of the three language lists are filled; empty or spaces-only counts
            // as not given.
            int tGiven = (StringUtil.isEmptyOrSpace(tDataName.getListEnumZhTw()) ? 0 : 1)
                    + (StringUtil.isEmptyOrSpace(tDataName.getListEnumZhCn()) ? 0 : 1)
                    + (StringUtil.isEmptyOrSpace(tDataName.getListEnumEn()) ? 0 : 1);
            // One or two filled fails; none or all three pass.
            if (tGiven != 0 && tGiven != 3) {
                addError(pResult, tDataName, "列舉值須同時填寫繁中、簡中與英文");
            }
        }
    }

    /**
     * Every required data name (msg type and column type of the required_data_name table) is present.
     */
    public void checkRequiredDataName(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName) {
        checkRequired(pResult, pAddDataName, false);
    }

    /**
     * Every required data name of paged APIs is present.
     */
    public void checkPagingRequiredDataName(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName) {
        checkRequired(pResult, pAddDataName, true);
    }

    /**
     * Only the column types that allow arrays may be marked as array.
     */
    public void checkIsArrayCannotBeY(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName) {
        for (StandardApiDataName tDataName : pAddDataName.values()) {
            // A null column type becomes "" so the checks below do not throw; compared in upper
            // case.
            String tColumnType = tDataName.getColumnType() == null ? "" : tDataName.getColumnType().toUpperCase();
            // An array is allowed for types in ALLOW_ARRAY_COLUMN_TYPE or for digits followed by
            // D, e.g. "2D" or "10D".
            if (Boolean.TRUE.equals(tDataName.getIsArray()) && !Arrays.asList(ApimgmtConstant.ALLOW_ARRAY_COLUMN_TYPE).contains(tColumnType)
                    && !tColumnType.matches("[0-9]+D")) {
                addError(pResult, tDataName, "欄位類型為" + tColumnType + "時不可為陣列");
            }
        }
    }

    /**
     * A data key name appears once per message type.
     */
    public void checkDataKey(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName) {
        Set<String> tKeys = new HashSet<>();
        for (StandardApiDataName tDataName : pAddDataName.values()) {
            // Only data keys are checked. The key joins msg type and data name with ":", and a
            // null msg type becomes "null". add returns false on a repeat, so each later duplicate
            // gets its own entry.
            if (Boolean.TRUE.equals(tDataName.getIsDatakey()) && !tKeys.add(tDataName.getMsgType() + ":" + tDataName.getStandardDataName())) {
                addError(pResult, tDataName, "字段編碼不能重複");
            }
        }
    }

    /**
     * The data names of the previous version stay in the new version with the same data type and array flag.
     */
    public void compareDataName(List<Map<String, String>> pResult, List<StandardApiDataName> pPreviDataNames, Map<String, StandardApiDataName> pAddDataName) {
        Map<String, StandardApiDataName> tCurrent = new HashMap<>();
        // Keyed by msg type, column type and data name, so a changed column type shows as a
        // deleted field. When two data names share a key, the last one wins.
        pAddDataName.values().forEach(v -> tCurrent.put(v.getMsgType() + ":" + v.getColumnType() + ":" + v.getStandardDataName(), v));
        for (StandardApiDataName tPrevi : pPreviDataNames) {
            StandardApiDataName tNow = tCurrent.get(tPrevi.getMsgType() + ":" + tPrevi.getColumnType() + ":" + tPrevi.getStandardDataName());
            // No match means the field was dropped. Otherwise the data type is compared only when
            // the previous one is set, ignoring case. The array flag is always compared, with null
            // counting as false; && binds before ||.
            if (tNow == null) {
                addError(pResult, tPrevi, "前一版本的欄位不可刪除");
            } else if (!StringUtil.isEmpty(tPrevi.getDataType()) && !tPrevi.getDataType().equalsIgnoreCase(tNow.getDataType())
                    || !Boolean.valueOf(Boolean.TRUE.equals(tPrevi.getIsArray())).equals(Boolean.TRUE.equals(tNow.getIsArray()))) {
                addError(pResult, tNow, "不可修改前一版本欄位的資料類型或陣列設定");
            }
        }
    }

    private void checkRequired(List<Map<String, String>> pResult, Map<String, StandardApiDataName> pAddDataName, boolean pPaging) {
        // Loads every rule on each call. Rules whose paging flag (null as false) differs from
        // pPaging are skipped, so the normal and paged checks split the table.
        for (RequiredDataName tRequired : requiredDataNameDao.getAll()) {
            if (Boolean.TRUE.equals(tRequired.getPaging()) != pPaging) {
                continue;
            }
            // A rule with a null msg type or column type matches any value, and column type
            // ignores case. The rule's data name must not be null, or equals throws.
            boolean tFound = pAddDataName.values().stream().anyMatch(v -> tRequired.getDataName().equals(v.getStandardDataName())
                    && (tRequired.getMsgType() == null || tRequired.getMsgType().equals(v.getMsgType()))
                    && (tRequired.getColumnType() == null || tRequired.getColumnType().equalsIgnoreCase(v.getColumnType())));
            if (!tFound) {
                // Nothing in the spec matched, so the entry names the required data name instead.
                Map<String, String> tError = new HashMap<>();
                tError.put("dataName", tRequired.getDataName());
                tError.put("description", "缺少必要欄位: " + tRequired.getDataName());
                pResult.add(tError);
            }
        }
    }

    /**
     * Every entry carries the same two keys, dataName and description.
     */
    private void addError(List<Map<String, String>> pResult, StandardApiDataName pDataName, String pDescription) {
        Map<String, String> tError = new HashMap<>();
        tError.put("dataName", pDataName.getStandardDataName());
        tError.put("description", pDescription);
        pResult.add(tError);
    }
}
