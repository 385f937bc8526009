/*
 * Builds a grid component for rendering in a fixed sequence. It attaches row operations to
 * operation-capable columns and appends manager-status and button-group columns when the grid
 * lacks them. It then builds allFields for the grid and its detail sub-lists, and walks the column
 * defs to remove hidden columns and set sortability, relation schemas and button widths. Finally
 * it hands the grid to GridComponentUtil and the query-info service for the remaining settings.
 * The columns must be appended before allFields is built, because the branch without an action id
 * reads fields from every column def present at that point.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.util.GridComponentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DslGridComponentService {

    @Autowired
    private DslAllFieldsService dslAllFieldsService;

    @Autowired
    QueryInfoSetService queryInfoSetService;

    @Autowired
    private DslOperationsService dslOperationsService;

    /**
     * buttonGroup is wrapped in a new column def, while uibotButtonGroupColumnDef and
     * managerStatusColumnDef are appended as given. Any of the three may be null, and a null one
     * is skipped.
     */
    public void getGridComponent( BuildContext buildContext , PageDefine pageDefine, String actionId , GridComponent gridComponent , AbstractComponent buttonGroup , GridColumnDef uibotButtonGroupColumnDef
            ,GridColumnDef managerStatusColumnDef){

        // The method returns at once when the grid has no column defs, so none of the later
        // defaults (sortability, suppressAutoAddRow, query info) are applied in that case.
        if(CollectionUtils.isEmpty(gridComponent.getColumnDefs())) {
            return;
        }

        // isPaging is true only for Boolean.TRUE, and a null counts as false. It decides below
        // whether sortability is read from allFields.
        boolean isPaging = BooleanUtils.isTrue(pageDefine.getUseHasNext());

        for (GridColumnDef gridColumnDef : gridComponent.getColumnDefs()) {
            if(CollectionUtils.isEmpty(gridColumnDef.getColumns())){
                continue;
            }
            //处理所有组件中含有operations属性的组件
            gridColumnDef.getColumns().stream().filter(component -> DslOperationsService.oprList.contains(component.getType())).forEach(group->{
                List<String> relationSchemas = new ArrayList<>();
                group.setRelationSchemas(relationSchemas);
                List<Map<String,Object>> fields = new ArrayList<>();
                if(CollectionUtils.isEmpty(group.getOperations())){
                    // 如果组件本身没有operations处理数组的operations动作
                    group.setOperations(new ArrayList<>());
                    // Operations are matched in the page definition by grid schema and component
                    // schema. Relation schemas and fields are filled as side effects of this call.
                    group.getOperations().addAll(dslOperationsService.getOperations(pageDefine, gridComponent.getSchema(),group.getSchema(),relationSchemas,fields));
                }
                else{
                    // 组件本身已有operations时，从中收集关联关系与fields
                        for (OperationDTO opr : group.getOperations()) {
                            dslOperationsService.getRelationSchemas(opr, relationSchemas);
                            dslOperationsService.getFields(opr,fields);
                        }
                }
                // fields is set only when something was collected, so a component keeps its
                // existing fields when nothing was found.
                if(CollectionUtils.isNotEmpty(fields)){
                    group.setFields(fields);
                }
            });
        }

        // isBindButtonGroup returns true when no column carries the given type yet. So these
        // columns are appended only to a grid that does not already have them.
        if (managerStatusColumnDef != null  && isBindButtonGroup(gridComponent.getColumnDefs(),"BASE_DATA_MANAGER_STATUS") ){
            // 添加基础资料筛选组件
            gridComponent.getColumnDefs().add(managerStatusColumnDef);
        }

        // 外部GRID的按钮组，从button转译为代表按钮组的特殊column_def，并加入column_defs
        if (buttonGroup != null && isBindButtonGroup(gridComponent.getColumnDefs(),"BUTTON_GROUP")) {
            // The new column def takes its header name, level and width from the button component
            // and holds that component as its only column, in an immutable single-element list.
            GridColumnDef columnDef = new GridColumnDef();
            columnDef.setHeaderName(buttonGroup.getHeaderName());
            columnDef.setLevel(buttonGroup.getLevel());
            columnDef.setColumns(Collections.singletonList(buttonGroup));
            //加入列的宽度，方便之后统一取
            columnDef.setWidth(buttonGroup.getWidth());
            gridComponent.getColumnDefs().add(columnDef);
        }
        // 绑定过按钮组件则，不需要动态添加
        if (uibotButtonGroupColumnDef != null && isBindButtonGroup(gridComponent.getColumnDefs(),"UIBOT_BUTTON_GROUP") ) {
            gridComponent.getColumnDefs().add(uibotButtonGroupColumnDef);
        }

        //获取最新的allFields
        List<AllFields> allFields =new ArrayList<>();
        // With an action id, allFields comes from the action's metadata for the grid schema. Only
        // the first component of each column def is checked for the attachment type when fields
        // are retyped to object.
        if(Strings.isNotBlank(actionId)) {
            dslAllFieldsService.bulidAllFieldsByActionId(buildContext, actionId, allFields,gridComponent.getSchema());
            // 把附档字段的数据类型修复为object类型
            List<String> attachmentFields = new ArrayList<>();
            gridComponent.getColumnDefs().forEach(col -> {
                if(CollectionUtils.isNotEmpty(col.getColumns())) {
                    AbstractComponent columns = col.getColumns().get(0);
                    if (columns instanceof FormAttachmentComponent) {
                        attachmentFields.add(columns.getSchema());
                    }

                }
            });
            if(CollectionUtils.isNotEmpty(allFields) && CollectionUtils.isNotEmpty(attachmentFields)){
                allFields.forEach(field -> {
                    if (attachmentFields.contains(field.getName())) {
                        field.setDataType("object");
                    }
                });
            }

            // buttonGroup and the uibot group's components are added whenever they are non-null,
            // whether or not their columns were appended above.
            if (buttonGroup != null) {
                dslAllFieldsService.buildAllFields(allFields, buttonGroup);
            }

            if (uibotButtonGroupColumnDef != null && CollectionUtils.isNotEmpty(uibotButtonGroupColumnDef.getColumns())) {
               uibotButtonGroupColumnDef.getColumns().forEach(col ->  dslAllFieldsService.buildAllFields(allFields,col));
            }
        }
        else {
            // Without an action id, only the first component of each column def contributes, so
            // the extra components of a multi-component def are not included.
            gridComponent.getColumnDefs().forEach(col -> {
                if(CollectionUtils.isNotEmpty(col.getColumns())) {
                    AbstractComponent columns = col.getColumns().get(0);
                    dslAllFieldsService.buildAllFields(allFields, columns);
                }
            });
        }
        gridComponent.setAllFields(allFields);

        //处理子列表 步骤同主列表
        setAllFieldsToDetail(buildContext, gridComponent, actionId);


        Map<String, Boolean> allFieldNameMap = new HashMap<>();
        if(isPaging) {
            // 通过allFields，把排序哪些可排序id整理出来
            allFieldNameMap = allFields.stream().collect(Collectors.toMap(AllFields::getName, field->BooleanUtils.isTrue(field.getSort()), (v1, v2) -> v1));
        }

        //列表组件的特例处理
        Iterator<GridColumnDef> iteratorDef = gridComponent.getColumnDefs().iterator();
        while (iteratorDef.hasNext()) {
            GridColumnDef columnDef = iteratorDef.next();
            if (CollectionUtils.isNotEmpty(columnDef.getColumns())) {
                Iterator<AbstractComponent> iterator = columnDef.getColumns().iterator();
                while (iterator.hasNext()) {
                    AbstractComponent nextAbs = iterator.next();
                    String columnSchema = nextAbs.getSchema();

                    // A column def whose single component is hidden is removed whole and its list
                    // left as it is (one-column lists here are unmodifiable singletons); from a
                    // larger def only the component is removed, in place.
                    if (CollectionUtils.isNotEmpty(gridComponent.getHideFields()) &&
                            gridComponent.getHideFields().contains(columnSchema)) {
                        //如果指定了hideFields 隐藏掉
                        if(columnDef.getColumns().size() == 1){
                            iteratorDef.remove();
                            // Once the whole def is removed, break leaves the inner loop, since
                            // none of that def's columns need further visits.
                            break;
                        }
                        iterator.remove();
                    }
                    else{
                        //设置是否可排序以及关联的schema
                        nextAbs.setSortable(isPaging ?  allFieldNameMap.get(columnSchema) : Boolean.TRUE);
                        if(CollectionUtils.isEmpty(nextAbs.getRelationSchemas())) {
                            // A column with no relation schemas is related only to its own schema.
                            nextAbs.setRelationSchemas(Collections.singletonList(nextAbs.getSchema()));
                        }
                        //判断当前列是否为按钮组的列
                        if("btn_operations".equals(nextAbs.getSchema())) {
                            // The width is 70 per operation, so three operations give 210, and it
                            // is applied to both the component and its column def. getOperations()
                            // must be non-null for this column.
                            Integer width = nextAbs.getOperations().size() * 70;
                            nextAbs.setWidth(width);
                            //整个列的宽度也要变为按钮组宽度
                            columnDef.setWidth(width);
                        }
                    }
                }
            }
        }
        //处理是否展示checkbox列
        GridComponentUtil.checkboxHandle(buildContext, gridComponent);
        //禁用用户的拖拽配置功能
        gridComponent.setDisabledUserDefined(true);
        //设置是否使用快速新增
        if(gridComponent.getSuppressAutoAddRow() == null){
            gridComponent.setSuppressAutoAddRow(true);
        }

        //加入queryInfo与queryInfoSet的数据
        queryInfoSetService.setQueryInfoData(buildContext, gridComponent);

        //设置suppressAutoAddRow与suppressKeepAutoAddRow
        GridComponentUtil.suppressAutoAddRowSet(buildContext, gridComponent);

        //处理DefaultToolbar
        GridComponentUtil.hideDefaultToolbarSet(buildContext, gridComponent);

        //处理顶部查询框
        GridComponentUtil.headSearchHandle(buildContext, gridComponent);
        //处理列表样式与配置
        GridComponentUtil.handleGridSetting(gridComponent,pageDefine);
        //处理高级搜索
        GridComponentUtil.advancedSearchHandle(buildContext, gridComponent);

        //判断是否应隐藏复合排序
        GridComponentUtil.hideCompositeSortIfNecessary(gridComponent);
    }
    
    /**
     *判断列组中是否没有含对应按钮组的列
     *
     * @param columnDefs 列组
     * @param btnName 按钮类型
     */
    private boolean isBindButtonGroup(List<GridColumnDef> columnDefs , String btnName ) {

        // An AtomicBoolean serves as a mutable flag because the lambda cannot assign a local
        // variable. Every def is scanned, with no early exit.
        AtomicBoolean existsBtn = new AtomicBoolean(false);
        columnDefs.forEach(col -> {
            if(CollectionUtils.isNotEmpty(col.getColumns())) {
                List<AbstractComponent> colButtons = col.getColumns().stream().filter(c -> (btnName).equals(c.getType())).collect(Collectors.toList());
                if(CollectionUtils.isNotEmpty(colButtons)){
                    existsBtn.set(true);
                }
            }
        });
        return !existsBtn.get();
    }

    /**
     * 处理列表中的子列表组件(对子列表的allFields进行填充)
     */
    private void setAllFieldsToDetail(BuildContext buildContext, GridComponent gridComponent, String actionId) {
        List<Object> details = gridComponent.getDetails();
        if(CollectionUtils.isEmpty(details)){
            return;
        }
        // Each detail must be a Map<String, Object> with a String schema entry, or the unchecked
        // cast throws ClassCastException. An empty allFields list is stored even when actionId is
        // empty, and the metadata call then fills that same stored list in place.
        for (Object detail : details) {
            // 使用map的形式填充内容
            Map<String, Object> detailMap = (Map<String, Object>) detail;
            List<AllFields> allFields = new ArrayList<>();
            detailMap.put("allFields",allFields);
            String schema = (String)detailMap.get("schema");
            if(StringUtils.isNotEmpty(actionId)) {
                dslAllFieldsService.bulidAllFieldsByActionId(buildContext,actionId,allFields,schema);
            }

        }
    }
}
