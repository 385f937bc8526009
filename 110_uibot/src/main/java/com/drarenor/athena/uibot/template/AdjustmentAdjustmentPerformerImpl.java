/*
 * Builds the adjustment performer task page. After the parent builds the data source, it writes a
 * title string into the page data under labelTitleComponentClassValue. The string holds last
 * month's first-to-last day range and the main query result count, placed between two localized
 * messages. createHeader adds a LABEL component bound to that same key, so the title appears under
 * the head area.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdjustmentAdjustmentPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    private static final Logger log = LoggerFactory.getLogger(AdjustmentAdjustmentPerformerImpl.class);

    @Autowired
    MessageUtils messageUtils;

    @Override
    public String supportKey() {
        return "webplatform-adjustment-adjustment-performer";
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {

        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        // Reads the form's page data, not the result set's, and expects the parent to have placed
        // the task data under uiBot__activity.
        Map<String, Object> pageData = dynamicForm.getPageData();
        TaskData taskData = (TaskData) pageData.get("uiBot__activity");
        // Without task data the key is still set, to an empty string, so the label has a value to
        // bind to.
        if (taskData == null) {
            pageData.put("labelTitleComponentClassValue", "");
        } else {
            StringBuilder sb = new StringBuilder();
            //上月首日到上月最后一天
            try {
                // Example: on 15 March this is a day in February, giving "02/01~02/28", or 02/29
                // in a leap year. minusMonths clamps day 31 to the end of the shorter month, so it
                // stays in February.
                LocalDateTime lastMonth = LocalDateTime.now().minusMonths(1);
                sb.append(TimeUtils.format(lastMonth.with(TemporalAdjusters.firstDayOfMonth()), "MM/dd"));
                sb.append("~");
                sb.append(TimeUtils.format(lastMonth.with(TemporalAdjusters.lastDayOfMonth()), "MM/dd"));
            } catch (Exception e) {
                // A formatting failure is only logged; the builder may hold part of the range, and
                // the count text is still appended.
                log.error("BuildDataSource error", e);
            }
            sb.append(" ");
            // The count is the number of main query results, e.g. 5 rows puts "5" between the two
            // messages.
            sb.append(messageUtils.getMessage("uibot.template.adiustment.mes") + queryResultSet.getMainQueryResult().size() + messageUtils.getMessage("uibot.template.adiustment.mes1"));
            pageData.put("labelTitleComponentClassValue", sb.toString());
        }

        return queryResultSet;
    }

    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
        layout.add(createHeadArea());

        CommonComponent commonComponent = new CommonComponent();
        // A new random id is made on each build; the schema ties the label to the page data key
        // written in BuildDataSource.
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("LABEL");
        commonComponent.setSchema("labelTitleComponentClassValue");
        commonComponent.setClassName("background-grey");
        layout.add(commonComponent);
    }
}
