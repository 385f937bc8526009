/*
 * Holds the definition of one page: titles and descriptions, the data source and its parameters,
 * paging, sort and search state, submit actions, operations and free-form settings. Lombok
 * generates the accessors, equals, hashCode, toString, a builder and both constructors.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.domain.DataTag;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The generated all-arguments constructor takes the fields in declaration order, so reordering or
 * inserting fields changes its parameter list.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DoubleDocumentPageDefineDTO {
    private ExecuteContext executeContext;
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    private String icon;
    /**
     * A primitive boolean, so it is false when the builder or no-argument constructor leaves it
     * unset; the Boolean fields below stay null instead.
     */
    private boolean defaultShow;
    private String dataStateCode;
    private DataSourceSetDTO dataSourceSet;
    private Map<String,Object> parameter;
    private Boolean useHasNext;//是否可以打开下一笔
    private PageInfo pageInfo;
    /**
     * These JSON values use json-lib types rather than Java collections.
     */
    private JSONArray sortInfo;
    /**
     * Raw Map elements, so their key and value types are not checked.
     */
    private List<Map> searchInfo;
    private JSONObject userSetting;
    private List<DataTag> dataTags;
    private String queryTagSuffix;
    private SubmitType submitType;
    private Boolean multipleSelectMerge;
    private List<SubmitAction> submitActions;
    private Boolean showSubmitActions;
    private List<OperationDTO> operations;
    private JSONObject settings;
    private Map<String, Object> extendedFields;
    private Boolean statusFlag;
    private TreeConfigDTO treeConfigDTO;
    private String version;
    private List<String> showDataProperties;
    /**
     * 数据源名称
     */
    private String dataSourceName;
    /**
     * 页面编辑方式
     */
    private String editType;
    private String datamap;
}
