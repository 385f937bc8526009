/*
 * Builds grid components for the targets named in the page's grid config.
 * getApiMetadataListWithGridConfig collects the last dotted segment of each configured target.
 * createComponents then, for every target and every object show field with sub-fields, picks the
 * sub-field list of the field matching the target, found directly or by the recursive
 * getShowFields search. Fields that are themselves targets are dropped from that list. The rest
 * are grouped by the tag interpreter and turned into a component, and all components finally pass
 * through ComponentUtils.analysisComponents.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.GridConfigDTO;
import com.drarenor.athena.uibot.activity.domain.GridItems;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ComponentUtils;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.GroupTagInterpreter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GridPatternService {

    @Autowired
    protected GroupTagInterpreter groupTagInterpreter;

    @Autowired
    protected ComponentTagInterpreter componentTagInterpreter;

    @Autowired
    FormComponentImpl formFactory;

    /**
     * 展示字段调整
     */
    public void getApiMetadataListWithGridConfig( GridConfigDTO gridConfig, List<String> targets){
        // Results are appended to the caller's targets list; with no grids the list is left as it
        // was.
        if(CollectionUtils.isEmpty(gridConfig.getGrids())) {
            return;
        }

        for (GridItems gridItems : gridConfig.getGrids()) {
            if (CollectionUtils.isEmpty(gridItems.getGrids())) {
                // An item with no grids is skipped; later items are still read.
                continue;
            }
            for (GridItems.Grid grid : gridItems.getGrids()) {
                if (grid == null || StringUtils.isEmpty(grid.getTarget())) {
                    continue;
                } else {
                    String metaName = grid.getTarget();
                    // Example: "order.detail.items" becomes "items", and "items" stays as it is.
                    // Duplicate names are kept.
                    if (grid.getTarget().contains(".")) {
                        metaName = grid.getTarget().split("\\.")[grid.getTarget().split("\\.").length - 1];
                    }
                    targets.add(metaName);
                }
            }
        }
    }


    /**
     * 网格组件特殊处理
     * 当grid-config.target 存在时， 根据target字段查询子展示字段
     * @param buildContext
     * @param showMetadata
     * @return
     */
    public List<AbstractComponent> createComponents(BuildContext buildContext, ShowMetadata showMetadata, ApiMetadata apiMetadata) {
        List<AbstractComponent> components = new ArrayList<>();
        // An empty list comes back when there are no show fields or no grid targets.
        if (CollectionUtils.isEmpty(showMetadata.getShowFields())){
            return components;
        }

        List<String> gridTargets = new ArrayList<>();
        getApiMetadataListWithGridConfig(buildContext.getPageDefine().getGridConfigDTO(),gridTargets);

        if (CollectionUtils.isEmpty(gridTargets)) {
            return components;
        }
        // Each target is matched against every top-level show field, so one target can yield a
        // component from each field that contains it.
        Iterator<String> targetIterators = gridTargets.iterator();
        while (targetIterators.hasNext()) {
            String target = targetIterators.next();
            for (MetadataField metadataField : showMetadata.getShowFields()) {
                // The copy is shallow (property values are copied by reference). getShowFields may
                // overwrite it with the matched descendant's properties, so the component is built
                // from the matched field, not the top-level one.
                MetadataField newMetadataField = new MetadataField();
                BeanUtils.copyProperties(metadataField,newMetadataField);
                if (!"object".equals(metadataField.getDataType())) {
                    continue;
                }
                if (CollectionUtils.isEmpty(metadataField.getSubFields())) {
                    continue;
                }
                List<MetadataField> bodyShowFields = new ArrayList<>();
                // Example: with targets [orders, lines] and field orders having sub-fields [id,
                // lines], the body is [id], so the nested grid's fields are not repeated here.
                if(target.equals(metadataField.getName())) {
                    bodyShowFields = metadataField.getSubFields().stream().filter(meta -> !gridTargets.contains(meta.getName())).collect(Collectors.toList());
                }else{
                    bodyShowFields = getShowFields(newMetadataField, metadataField.getSubFields(), target, gridTargets);
                }
                if (CollectionUtils.isNotEmpty(bodyShowFields)) {
                    List<GroupMetadataField> groupMetadataFields = groupTagInterpreter.analysisTagGroup(bodyShowFields, buildContext);
                    EocSelectInterpreter.handleEocGroup(groupMetadataFields);
                    AbstractComponent component = componentTagInterpreter.componentInterpreter(newMetadataField, groupMetadataFields, buildContext, apiMetadata);
                    // The component's path becomes the name of the copied field's parent, not the
                    // copied path itself.
                    if(newMetadataField.getPath() != null) {
                        component.setPath(newMetadataField.getParentField().getName());
                    }
                    components.add(component);
                }
            }
        }

        ComponentUtils.analysisComponents(components);
        return components;
    }


    /**
     * Depth-first search by name through object sub-fields, where the first match wins. The match
     * is copied into newMetadataField and its sub-fields minus grid targets are returned. An empty
     * list comes back when nothing matches.
     */
    private List<MetadataField> getShowFields(MetadataField newMetadataField, List<MetadataField> metadataFieldList, String target, List<String> gridTargets) {
        List<MetadataField> bodyShowFields = new ArrayList<>();
            for (MetadataField subMeta : metadataFieldList){
                if(target.equals(subMeta.getName())) {
                    BeanUtils.copyProperties(subMeta, newMetadataField);
                    bodyShowFields = subMeta.getSubFields().stream().filter(meta -> !gridTargets.contains(meta.getName())).collect(Collectors.toList());
                    break;
                }else if("object".equals(subMeta.getDataType()) && !CollectionUtils.isEmpty(subMeta.getSubFields())){
                    // A match at a deeper level is copied into newMetadataField and its list returned.
                    bodyShowFields = getShowFields(newMetadataField,subMeta.getSubFields(),target, gridTargets);
                    // If a deeper search yields an empty list, the loop moves on to later
                    // siblings, although newMetadataField may already hold a copied match.
                    if (CollectionUtils.isNotEmpty(bodyShowFields)) {
                        break;
                    }
                }
            }
        return bodyShowFields;
    }
}
