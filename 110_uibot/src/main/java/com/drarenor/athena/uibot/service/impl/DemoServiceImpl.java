/*
 * Builds a sample DynamicForm for an execute context: a fixed header of activity title,
 * description, subtitle and content title, then a form whose group is filled by the registered
 * top-level component services, then a grid, along with page data to render them. One BuildContext
 * and one field list are shared across the component creators, so what the form creator puts in
 * the field list shapes the fields that later creators receive. The page data holds a parsed
 * sample task under the activity schema and one generated row, which is reused for both the form
 * and grid schemas.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.AbstractTopComponentService;
import com.drarenor.athena.uibot.component.ApprovalDescriptionComponentImpl;
import com.drarenor.athena.uibot.component.FormComponentImpl;
import com.drarenor.athena.uibot.component.GridComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.ContentTitleComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.DemoService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DemoServiceImpl implements DemoService {

    /**
     * Every AbstractTopComponentService bean Spring injects; each is asked for a demo component to
     * place inside the form's group.
     */
    @Autowired
    List<AbstractTopComponentService> abstractComponentServices;


    @Autowired
    GridComponentImpl gridComponentCreator;

    @Autowired
    FormComponentImpl fromComponentCreator;

    @Autowired
    ApprovalDescriptionComponentImpl approvalDescriptionComponentCreator;


    @Override
    public DynamicForm crete(ExecuteContext executeContext) {

        // Starts empty and is passed to the ApiMetadata as its response fields and to the form
        // creator; because the same list object is shared, whatever the creator adds is what the
        // later steps read.
        List<MetadataField> fields = new ArrayList<>();
        DynamicForm dynamicForm = new DynamicForm();
        dynamicForm.setExecuteContext(executeContext);
        BuildContext buildContext = new BuildContext();
        buildContext.setExecuteContext(executeContext);

        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadata.setResponseFields(fields);

        buildContext.setApiMetadata(apiMetadata);

        List<AbstractComponent> layout = new ArrayList<>();

        CommonComponent title = new CommonComponent();
        title.setId(UUID.randomUUID().toString());
        title.setType("ACTIVITY_TITLE");
        title.setSchema("uiBot__activity");
        layout.add(title);

        CommonComponent description = new CommonComponent();
        description.setType("ACTIVITY_DESCRIPTION");
        description.setSchema("uiBot__activity");
        layout.add(description);

        CommonComponent subTitle = new CommonComponent();
        subTitle.setId(UUID.randomUUID().toString());
        subTitle.setType("CONTENT_SUBTITLE");
        subTitle.setSchema("uiBot__activity");
        layout.add(subTitle);

        ContentTitleComponent contentTitleComponent = new ContentTitleComponent();
        contentTitleComponent.setId(UUID.randomUUID().toString());
        contentTitleComponent.setType("CONTENT_TITLE");
        contentTitleComponent.setSchema("uiBot__activity");
        layout.add(contentTitleComponent);

        // Called with a null schema and the still-empty field list; the cast requires this creator
        // to return a FormComponent.
        FormComponent formComponent = (FormComponent) fromComponentCreator.initDemoComponent(buildContext, null, fields);
        formComponent.setSchema("demo");

        // Descends into the first field's sub-fields, creating an empty list when there are none,
        // so the group components, the grid and the row data all work on that nested level. The
        // new list is attached to the field, so anything added through it stays in the metadata.
        // If no field was added, the top-level empty list is used.
        if(CollectionUtils.isNotEmpty(fields)) {
            if(null == fields.get(0).getSubFields()) {
                fields.get(0).setSubFields(new ArrayList<>());
            }
            fields = fields.get(0).getSubFields();
        }

        List<AbstractComponent> components = new ArrayList<>();
        buildContext.setParentComponentType("FORM");
        // With no services, the form's group is never set here and keeps whatever the creator gave
        // it.
        if(abstractComponentServices.size() > 0) {
            for (AbstractTopComponentService abstractComponentService : abstractComponentServices) {
                // Reset before each call so every service sees FORM as its parent type, even if an
                // earlier service changed the shared context.
                buildContext.setParentComponentType("FORM");
                AbstractComponent abstractComponent = abstractComponentService.initDemoComponent(buildContext, "demo", fields);
                if (abstractComponent != null) {
                    components.add(abstractComponent);
                }
            }

            // Orders the collected components by their type string, so the group's order follows
            // type names rather than the order of the injected list.
            List<AbstractComponent> componentList = components.stream()
                    .sorted(Comparator.comparing(AbstractComponent::getType)).collect(Collectors.toList());
            formComponent.setGroup(componentList);
        }

        layout.add(formComponent);

        // Switched to TABLE only after the form's group is built, because the grid creator reads
        // the same shared context.
        buildContext.setParentComponentType("TABLE");
        GridComponent gridComponent = (GridComponent) gridComponentCreator.initDemoComponent(buildContext, "demo", fields);
        gridComponent.setSchema("demo.detail");
        layout.add(gridComponent);

        dynamicForm.setLayout(layout);

        Map<String, Object> pageData = new HashMap<>();

        // sample task data shown in the activity header
        String taskJson = "{\"title\":\"採購發起\",\"subTitle\":\"採購發起子标题\",\"taskStartTime\":\"2022-07-18 00:00:00\",\"endTime\":\"2022-07-21 18:33:17\",\"name\":\"採購發起\",\"taskEndTime\":\"2022-07-24 " +
                "00:00:00\",\"taskName\":\"採購發出\",\"readCount\":0,\"overdueDate\":\"5天\",\"extendedFields\":{\"signOffProgressData\":{\"processInstances\":[{\"workitemId\":464581061533760," +
                "\"processSerialNumber\":\"PurchasingOrder_PWD1459733378361212928\",\"tmActivityIds\":[\"purchaseApproval_PWD\"]}],\"locale\":\"zh_TW\"}},\"processSerialNumber\":\"PurchasingOrder_PWD1459733378361212928\",\"workitemId\":\"4fce922573f94ac39f7ec2f68c2c37ea\",\"processCreateTime\":\"2022-07-21 15:33:17\",\"eocName\":[\"Cm01公司-總公司\"],\"merge\":false}";
        // The parsed map is the data source for the header components, which all use the
        // uiBot__activity schema.
        pageData.put("uiBot__activity", JsonUtils.jsonToObject(taskJson, HashMap.class));

        // A single row built at index 0 serves both schemas, and the same map instance is stored
        // under both keys, so a change to one shows in the other. It is null when fields is empty.
        Map<String, Object> row = createRowData(fields, 0);
        pageData.put("demo", row);
        pageData.put("demo.detail", row);
        dynamicForm.setPageData(pageData);


        return dynamicForm;
    }

    /**
     * Generates sample values for one row by data type, using index to vary them: for example, a
     * string field described as Qty at index 3 gives Qty3, and a numeric field gives 3. Returns
     * null for a null or empty field list, and leaves out fields whose type is not listed.
     */
    private Map<String, Object> createRowData(List<MetadataField> fields, int index) {
        if(fields == null || fields.size() == 0)
            return null;

        Map<String, Object> data = new HashMap<>();
        for (MetadataField metadataField : fields) {
            switch (metadataField.getDataType()) {
                case "string":
                    data.put(metadataField.getName(), metadataField.getDescription() + index);
                    break;
                case "date":
                case "time":
                    // Date and time fields both get the current moment, so every call yields a
                    // different value.
                    data.put(metadataField.getName(), LocalDateTime.now());
                    break;
                case "numeric":
                    data.put(metadataField.getName(), index);
                    break;
                case "boolean":
                    data.put(metadataField.getName(), true);
                    break;
                case "object":
                    // Array objects become ten nested rows with indices 0 to 9. When the field has
                    // no sub-fields each row is null and skipped, which leaves an empty list.
                    if (metadataField.isArray()) {
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (int i=0; i < 10; i++) {
                            Map row = createRowData(metadataField.getSubFields(), i);
                            if (row != null) {
                                list.add(row);
                            }
                        }
                        data.put(metadataField.getName(), list);
                    } else {
                        // A single nested object reuses the parent's index and is left out of the
                        // row when it has no sub-fields.
                        Map row = createRowData(metadataField.getSubFields(), index);
                        if (row != null) {
                            data.put(metadataField.getName(), row);
                        }
                    }

            }
        }
        return data;
    }
}
