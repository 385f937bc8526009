/*
 * Checks that flattening a three-level order, detail and qty tree gives the leaf its full name and
 * parent path. It also checks that a page result set exposes the row map under its data source
 * name.
 */
package com.drarenor.athena.uibot;

import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class PageEngineMetadataTest {

    @Test
    void flatMetadataAndPageData() {
        MetadataField root = MetadataField.createArrayField("order", "订单", null, false);
        MetadataField detail = MetadataField.createArrayField("detail", "明细", null, false);
        detail.addField(MetadataField.createSimpleField("qty", "数量", "numeric", null, false));
        root.addField(detail);
        ApiMetadata apiMetadata = new ApiMetadata();
        List<MetadataField> responseFields = new ArrayList<>();
        responseFields.add(root);
        apiMetadata.setResponseFields(responseFields);

        ApiMetadataUtil.flatMetaData(apiMetadata);
        // Found from the root by its dotted full path after flattening.
        MetadataField qty = root.findByFullPath("order.detail.qty");
        assertEquals("order.detail.qty", qty.getFullName());
        // The path is the parent's full name, without the field's own name.
        assertEquals("order.detail", qty.getPath());

        Map<String, Object> row = new HashMap<>();
        row.put("qty", 3);
        QueryResultSet queryResultSet = QueryResultSet.withData("order", QueryResult.withSingleData("order", row));
        // assertSame shows that the page data holds the very row map passed in, not a copy.
        assertSame(row, queryResultSet.getPageData().get("order"));
    }
}
