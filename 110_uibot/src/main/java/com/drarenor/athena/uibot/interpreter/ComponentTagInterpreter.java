/*
 * Chooses which interpreter builds the UI component for one metadata field. When the field's data
 * type is "object", it tries the chart, wbs, tree, line_table, split layout and tab interpreters
 * in that order, and the first non-null component wins. Array fields then go to the array
 * interpreter, and every other field goes to the form interpreter. Because the checks run in
 * sequence, moving a tag check earlier changes which component an object field gets when more than
 * one tag interpreter could match.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.interpreter.ChartTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.LineTableTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.SplitLayoutTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.TabTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.TreeTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.WbsTagInterpreter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("componentTagInterpreter")
public class ComponentTagInterpreter {

    @Autowired
    private ArrayInterpreter arrayInterpreter;

    @Autowired
    private FormInterpreter formInterpreter;

    @Autowired
    private LineTableTagInterpreter lineTableTagInterpreter;

    @Autowired
    private ChartTagInterpreter chartTagInterpreter;

    @Autowired
    private WbsTagInterpreter wbsTagInterpreter;

    @Autowired
    private TreeTagInterpreter treeTagInterpreter;

    @Autowired
    private SplitLayoutTagInterpreter splitLayoutTagInterpreter;

    @Autowired
    private TabTagInterpreter tabTagInterpreter;

    /**
     * Returns the first non-null component from the object-type tag checks. Failing those, it
     * returns an array or form component, so its result is never left to a tag interpreter's null.
     */
    public AbstractComponent componentInterpreter(MetadataField metadataField, List<GroupMetadataField> groupMetadataFields, BuildContext buildContext, ApiMetadata apiMetadata){

        // 判断是否为json form
        if ("object".equals(metadataField.getDataType())) {
            // chart 标签处理
            AbstractComponent chartComponent = chartTagInterpreter.analysisTag(metadataField, buildContext);
            // A null from a tag interpreter means that tag does not apply, so control falls
            // through to the next check.
            if (chartComponent != null) {
                return chartComponent;
            }

            // wbs 标签处理
            AbstractComponent wbsComponent = wbsTagInterpreter.analysisTag(metadataField, buildContext);
            if (wbsComponent != null) {
                return wbsComponent;
            }

            // tree 标签处理
            AbstractComponent treeComponent = treeTagInterpreter.analysisTag(metadataField, buildContext);
            if (null != treeComponent) {
                return treeComponent;
            }

            // line_table 标签处理
            AbstractComponent lineTableComponent = lineTableTagInterpreter.analysisTag(metadataField, buildContext);
            if (lineTableComponent != null) {
                return lineTableComponent;
            }

            // split layout 标签处理
            AbstractComponent splitLayoutComponent = splitLayoutTagInterpreter.splitLayoutComponent(metadataField, groupMetadataFields, buildContext, apiMetadata);
            // Unlike the four tag checks above, split layout and tab also receive the group fields
            // and API metadata, which they need to build nested content.
            if(splitLayoutComponent != null) {
                return splitLayoutComponent;
            }

            // tab 标签处理
            AbstractComponent tabComponent = tabTagInterpreter.createComponent(metadataField, groupMetadataFields, buildContext, apiMetadata);
            if (tabComponent != null) {
                return tabComponent;
            }

        }

        // array
        if (metadataField.isArray()){
            // This is reached by non-object fields and also by object fields that matched no tag.
            // The array check comes before the form fallback, so an array field never becomes a
            // plain form.
            return arrayInterpreter.createComponent(metadataField, groupMetadataFields, buildContext, apiMetadata);
        }

        // form
        return formInterpreter.createComponent(metadataField, groupMetadataFields, buildContext, apiMetadata);
    }
}
