/*
 * Builds select components from metadata fields and works out their options and confirm title.
 * initComponent returns a standalone SelectComponent, or, under a TABLE or BASE_DATA_MANAGER_TABLE
 * parent, a GridColumnDef whose editor is a SelectComponent; both paths share createOptions and
 * parseConfirmTitle. createOptions links handlers with setSuccessor in the order written: a null
 * tag definition, SelectDefinition options, the extendedInfo option map, extendedInfo editor
 * options and finally the field's enumKey dictionary from themeMapService. A handler that finds
 * options returns them; otherwise it hands the same field and tag definition to its successor.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.domain.EditorDefineDTO;
import com.drarenor.athena.uibot.activity.domain.TmDictByKey;
import com.drarenor.athena.uibot.chain.AbstractBiChain;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.domain.SelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("selectComponent")
public class SelectComponentImpl extends AbstractComponentService implements ComponentService {


    /**
     * Used as the component type, the grid column type and the tag type of the demo field.
     */
    public static final String COMPONENT_TYPE = "SELECT";
    /**
     * When the build context's parent type is this or BASE_DATA_MANAGER_TABLE, initComponent
     * builds a grid column instead of a standalone select.
     */
    protected static final String PARENT_COMPONENT_TYPE_TABLE ="TABLE";
    protected static final String BASE_DATA_MANAGER_TABLE ="BASE_DATA_MANAGER_TABLE";

    /**
     * getDicOption turns dictionary codes into Integer for these two data types and into Boolean
     * for the next one.
     */
    private static final String DATA_TYPE_NUMBER = "number";
    private static final String DATA_TYPE_NUMERIC = "numeric";
    private static final String DATA_TYPE_BOOLEAN = "boolean";
    private static final String SELECT_OPERATION_VALUE = "value";
    private static final String SELECT_OPERATION_TITLE = "title";
    /**
     * Interpreter name that gates the extendedInfo confirmTitle and extendedInfo option lookups,
     * and names the interpreter of the demo tag.
     */
    private static final String SELECT_INTERPRETER = "selectInterpreter";
    private static final String EXTENDED_INFO_EDITOR = "editor";
    private static final String EXTENDED_INFO_OPTION = "option";

    /**
     * Used only by createOptionsByEnumKey, the last resort of the option chain.
     */
    @Autowired
    private ThemeMapService themeMapService;
    /**
     * Builds a sample editable string field with two fixed options, appends it to the caller's
     * responseFields list, and builds it through createComponent with a SelectDefinition, so the
     * SelectTagDefinitionHandler supplies those two options.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext,String path,List<MetadataField> responseFields) {
        MetadataField metadataField=new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("selectComponent");
        metadataField.setDescription("多选组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        metadataField.setSubFields(new ArrayList<>());

        SelectDefinition selectDefinition = new SelectDefinition();
        List<Map<String,Object>> options=new ArrayList<>();
        selectDefinition.setOptions(options);
        Map<String,Object> option=new HashMap<>();
        option.put("value", "1");
        option.put("title", "更换");
        options.add(option);

        Map<String,Object> option2=new HashMap<>();
        option2.put("value", "2");
        option2.put("title", "维修");
        options.add(option2);

        // The tag definitions stored on the field are made separately from the SelectDefinition
        // passed to createComponent below.
        List<TagDefinition> definitionByType = DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE, metadataField.getDescription(), SELECT_INTERPRETER);
        metadataField.setTagDefinitions(definitionByType);

        responseFields.add(metadataField);
        return createComponent(metadataField,selectDefinition,null,buildContext);
    }
    @Override
    public AbstractComponent initComponent(MetadataField metadataField,TagDefinition tagDefinition,BuildContext buildContext) {
        // Any other parent type, including null, takes the standalone branch; both branch tests
        // compare from the constant, so a null parent type does not throw.
        if(!PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType()) && !BASE_DATA_MANAGER_TABLE.equals(buildContext.getParentComponentType())){
            SelectComponent selectComponent=new SelectComponent();

            // Here the id is the field name, so two fields with the same name give the same id;
            // the grid branch uses a random id instead.
            selectComponent.setId(metadataField.getName());
            selectComponent.setType(COMPONENT_TYPE);
            selectComponent.setSchema(metadataField.getName());

            // 默认是不可编辑和不可操作的，通过业务组件进行设计
            selectComponent.setDisabled(true);
            selectComponent.setEditable(false);

            // canEdit flips both flags together, so a select is either fully editable or fully
            // locked.
            if(metadataField.isCanEdit()){
                selectComponent.setDisabled(false);
                selectComponent.setEditable(true);
            }

            // 设置选项
            List<Map<String, Object>> options = this.createOptions(metadataField, tagDefinition);
            selectComponent.setOptions(options);

            selectComponent.setHeaderName(metadataField.getDescription());

            // Focus display is on only for the "condition-detail" page code; without an execute
            // context it is off.
            boolean isFocusDisplay = buildContext.getExecuteContext() != null && StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode());
            selectComponent.setIsFocusDisplay(isFocusDisplay);

            // Resolved after the options, from the same tag definition; null when no source gives
            // a title.
            selectComponent.setConfirmTitle(parseConfirmTitle(tagDefinition));
            return selectComponent;

        } else {
            // The column carries header, width and edit flags, and the SelectComponent set as its
            // editor carries the options and confirm title used while editing a cell.
            GridColumnDef gridColumnDef=new GridColumnDef();
            gridColumnDef.setSchema(metadataField.getName());
            gridColumnDef.setHeaderName(metadataField.getDescription());
            // 默认是不可编辑和不可操作的，通过业务组件进行设计
            gridColumnDef.setDisabled(true);
            gridColumnDef.setEditable(false);
            gridColumnDef.setWidth(120);
            gridColumnDef.setType(COMPONENT_TYPE);
            if(metadataField.isCanEdit()){
                gridColumnDef.setDisabled(false);
                gridColumnDef.setEditable(true);
            }
            SelectComponent selectComponent=new SelectComponent();

            gridColumnDef.setEditor(selectComponent);
            // A random UUID per call, so repeated builds of the same field give different editor
            // ids.
            selectComponent.setId(UUID.randomUUID().toString());
            selectComponent.setSchema(metadataField.getName());
            selectComponent.setType(COMPONENT_TYPE);

            List<Map<String, Object>> options = createOptions(metadataField, tagDefinition);
            selectComponent.setOptions(options);

            selectComponent.setConfirmTitle(parseConfirmTitle(tagDefinition));

            // 单元格编辑，设置宽度
            selectComponent.setWidth(150);
            // The editor copies the column flags, so this must follow the canEdit check above or
            // the editor would stay disabled.
            selectComponent.setDisabled(gridColumnDef.getDisabled());
            selectComponent.setEditable(gridColumnDef.getEditable());
            return gridColumnDef;
        }
    }

    /**
     * Tries three sources in order and stops at the first hit: the SelectDefinition's own
     * confirmTitle, then extendedInfo.confirmTitle when the interpreter is selectInterpreter, then
     * the confirmTitle of an EditorDefineDTO under extendedInfo.editor. The first and third are
     * localized through MessageUtils; the second is returned as stored.
     */
    private String parseConfirmTitle(TagDefinition tagDefinition){

        if (tagDefinition == null) {
            return null;
        }

        if (tagDefinition instanceof SelectDefinition) {
            SelectDefinition selectDefinition = (SelectDefinition) tagDefinition;
            // A blank title here does not end the search; it falls through to the extendedInfo
            // sources.
            if (StringUtils.isNotBlank(selectDefinition.getConfirmTitle())) {
                return MessageUtils.getMessageByCurrentLanguage(selectDefinition.getConfirmTitle());
            }
        }

        String confirmTitle = null;
        if (SELECT_INTERPRETER.equals(tagDefinition.getInterpreterServiceName())) {
            // The stored value is cast to String, so any other type there makes the cast fail.
            confirmTitle = (String) Optional.ofNullable(tagDefinition.getExtendedInfo()).map(extendedInfo -> extendedInfo.get("confirmTitle")).orElse(null);
        }
        // Only reached when the previous step gave null; a non-null but empty extendedInfo title
        // therefore skips the editor lookup.
        if(null == confirmTitle && tagDefinition.getExtendedInfo()!=null && tagDefinition.getExtendedInfo().containsKey(EXTENDED_INFO_EDITOR)){
            Object editorObject = tagDefinition.getExtendedInfo().get(EXTENDED_INFO_EDITOR);
            if (editorObject instanceof EditorDefineDTO) {
                EditorDefineDTO editor = (EditorDefineDTO) editorObject;
                if (null != editor && StringUtils.isNotBlank(editor.getConfirmTitle())) {
                    confirmTitle = MessageUtils.getMessageByCurrentLanguage(editor.getConfirmTitle());
                }
            }
        }
        return confirmTitle;
    }

    /**
     * A fresh chain is built on each call; the handlers are inner classes, so the last one can
     * reach themeMapService through this instance.
     */
    protected List<Map<String,Object>> createOptions(MetadataField metadataField,TagDefinition tagDefinition) {
        NullTagDefinitionHandler nullTagDefinitionHandler = new NullTagDefinitionHandler();
        nullTagDefinitionHandler.setSuccessor(new SelectTagDefinitionHandler())
                .setSuccessor(new TagDefinitionExtendedOptionHandler())
                .setSuccessor(new TagDefinitionExtendedEditorHandler())
                .setSuccessor(new MetadataFieldEnumKeyHandler());
        return nullTagDefinitionHandler.processRequest(metadataField, tagDefinition);
    }

    /**
     * Gives an empty list when the dictionary call returns null or nothing, otherwise one option
     * per dictionary entry in the returned order.
     */
    public List<Map<String, Object>> createOptionsByEnumKey(MetadataField metadataField) {
        List<Map<String, Object>> options = new ArrayList<>();

        //java调用主题地图java接口方法获取字典接口
        List<TmDictByKey> tmDictByKeyList = themeMapService.getDictOptionsByKey(metadataField.getEnumKey());
        //判断字典接口是否有返回值
        if (CollectionUtils.isNotEmpty(tmDictByKeyList)) {
            for (TmDictByKey dict : tmDictByKeyList) {
                options.add(getDicOption(dict, metadataField.getDataType()));
            }
        }
        return options;
    }

    /**
     * The option value is typed by the field's data type. For example, dataType "number" with code
     * "7" gives value Integer 7, dataType "boolean" with code "true" gives Boolean.TRUE and any
     * other code gives false, and a null or other type keeps the code string. A non-integer code
     * such as "1.5" with a numeric type makes Integer.valueOf throw NumberFormatException.
     */
    public static Map<String, Object> getDicOption(TmDictByKey dict, String dataType) {
        Map<String, Object> option = Maps.newHashMapWithExpectedSize(2);
        if (DATA_TYPE_NUMERIC.equals(dataType) || DATA_TYPE_NUMBER.equals(dataType)) {
            option.put(SELECT_OPERATION_VALUE, Integer.valueOf(dict.getCode()));
        } else if (DATA_TYPE_BOOLEAN.equals(dataType)) {
            option.put(SELECT_OPERATION_VALUE, Boolean.valueOf(dict.getCode()));
        } else {
            option.put(SELECT_OPERATION_VALUE, dict.getCode());
        }
        // The dictionary entry's value becomes the displayed title for every data type.
        option.put(SELECT_OPERATION_TITLE, dict.getValue());
        return option;
    }

    /**
     * 抽象处理者
     */
    private abstract class SelectOptionHandler extends AbstractBiChain<MetadataField, TagDefinition, List<Map<String, Object>>> {
        /**
         * Narrows the chain's generic processRequest to option lists; each subclass reads the
         * shared successor field.
         */
        @Override
        public abstract List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition);
    }

    /**
     * 具体处理者 tagDefinition为null时处理
     */
    private class NullTagDefinitionHandler extends SelectOptionHandler {

        @Override
        public List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition) {
            // First in the chain, so the later handlers can dereference tagDefinition without a
            // null check; returns a new mutable empty list.
            if(tagDefinition == null){
                return Lists.newArrayList();
            }
            return successor.processRequest(metadataField, tagDefinition);
        }
    }

    /**
     * 具体处理者 从tagDefinition+选项定义options解析待选值
     */
    private class SelectTagDefinitionHandler extends SelectOptionHandler {

        @Override
        public List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition) {

            if(tagDefinition instanceof SelectDefinition){
                SelectDefinition selectDefinition = (SelectDefinition) tagDefinition;
                // Whatever getOptions returns is handed back as is, even an empty list, which ends
                // the chain; only null passes on.
                if (selectDefinition.getOptions() != null) {
                    return selectDefinition.getOptions();
                }
            }
            return successor.processRequest(metadataField, tagDefinition);
        }
    }

    /**
     * 具体处理者 从interpreterServiceName=selectInterpreter的tagDefinition的extendedInfo.option解析待选值
     */
    private class TagDefinitionExtendedOptionHandler extends SelectOptionHandler {

        @Override
        public List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition) {
            String interpreterServiceName = tagDefinition.getInterpreterServiceName();
            Map<String, Object> extendedInfo = tagDefinition.getExtendedInfo();
            // All three conditions must hold, otherwise the request passes on unchanged.
            if (SELECT_INTERPRETER.equals(interpreterServiceName) && extendedInfo != null && extendedInfo.containsKey(EXTENDED_INFO_OPTION)) {
                List<Map<String,Object>> options=new ArrayList<>();
                // The option entry is cast to a map without a check, so a value of any other type
                // makes this cast fail.
                Map<String,Object> tagOption = (Map<String, Object>) extendedInfo.get(EXTENDED_INFO_OPTION);
                if(MapUtils.isNotEmpty(tagOption)){
                    // Each key becomes a value and its entry a title, except the "language" key;
                    // for example {"1":"A","language":"x"} gives one option {value:"1",
                    // title:"A"}. The order follows the stored map's iteration order.
                    tagOption.forEach((k, v) -> {
                        if(!Objects.equals("language",k)){
                            Map<String,Object> option=new HashMap<>();
                            option.put(SELECT_OPERATION_VALUE, k);
                            option.put(SELECT_OPERATION_TITLE, v);
                            options.add(option);
                        }
                    });
                }
                // A map that is empty or holds only "language" yields nothing, so the next handler
                // is tried.
                if(options.isEmpty()) {
                    return successor.processRequest(metadataField, tagDefinition);
                }
                return options;
            }
            return successor.processRequest(metadataField, tagDefinition);
        }
    }
    /**
     * 具体处理者 从tagDefinition的extendedInfo.editor.options解析待选值
     */
    private class TagDefinitionExtendedEditorHandler extends SelectOptionHandler {

        @Override
        public List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition) {
            List<Map<String,Object>> options=new ArrayList<>();
            Map<String, Object> extendedInfo = tagDefinition.getExtendedInfo();
            // The editor entry must be an EditorDefineDTO; any other type under "editor" passes
            // the request on.
            if(extendedInfo != null && extendedInfo.containsKey(EXTENDED_INFO_EDITOR) && extendedInfo.get(EXTENDED_INFO_EDITOR) instanceof EditorDefineDTO ){

                EditorDefineDTO editorDefineDTO=(EditorDefineDTO)extendedInfo.get(EXTENDED_INFO_EDITOR);
                List<Map<String, Object>> editorOptions = editorDefineDTO.getOptions();
                if(CollectionUtils.isNotEmpty(editorOptions)) {
                    // Each option is copied into a new map; String and Map values are localized
                    // through MessageUtils, so one option may carry several language titles, while
                    // numbers, booleans and other values are copied as they are.
                    options = editorOptions.stream().map((optionItem)->{
                        Map<String,Object> newOperation=new HashMap<>();
                        for (Map.Entry<String, Object> optionEntry: optionItem.entrySet()) {
                            Object valueObj = optionEntry.getValue();
                            if(valueObj instanceof String|| valueObj instanceof Map) {
                                newOperation.put(optionEntry.getKey(),MessageUtils.getMessageByCurrentLanguage(valueObj));
                            }else{
                                newOperation.put(optionEntry.getKey(),valueObj);
                            }
                        }
                        return newOperation;
                    }).collect(Collectors.toList());
                    // Once editor options are found, the field's operations are cleared as a side
                    // effect on the caller's metadata field.
                    metadataField.setOperations(null);
                }
                if(options.isEmpty()) {
                    return successor.processRequest(metadataField, tagDefinition);
                }
                return options;
            }
            return successor.processRequest(metadataField, tagDefinition);
        }
    }
    /**
     * 具体处理者 从主题地图配置的接口(enumKey)取值解析待选值
     */
    private class MetadataFieldEnumKeyHandler extends SelectOptionHandler {

        @Override
        public List<Map<String, Object>> processRequest(MetadataField metadataField, TagDefinition tagDefinition) {
            // End of the chain: it never calls a successor and returns a new empty list when the
            // field has no enumKey.
            if(StringUtils.isNotEmpty(metadataField.getEnumKey())){
                return createOptionsByEnumKey(metadataField);
            }
            return Lists.newArrayList();
        }
    }
}
