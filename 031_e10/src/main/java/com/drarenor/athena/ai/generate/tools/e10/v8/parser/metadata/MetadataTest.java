/*
 * Manual entry point that runs the metadata parser three ways and prints five selected entities as
 * JSON.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataEntity;

import java.util.List;
import java.util.Map;

public class MetadataTest {

    public static void main(String[] args) throws Exception {

        MetadataParser metadataParser = new MetadataParser();
        metadataParser.parser();
        metadataParser.getAllDataEntitys();
        Map<String, DataEntity> entityMap = metadataParser.getEntityMap();
        // List.of rejects null elements, so if any of these five keys is missing from the map this
        // throws NullPointerException.
        List<DataEntity> data = List.of(entityMap.get("PO_CHANGE")
                , entityMap.get("PO_CHANGE_D")
                , entityMap.get("PO_CHANGE_SD")
                , entityMap.get("PO_CHANGE_INSTAL")
                , entityMap.get("PO_CHANGE_SSD"));
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref references.
        System.out.println(JSON.toJSONString(data,SerializerFeature.DisableCircularReferenceDetect));

        MetadataParser metadataParser2 = new MetadataParser();
        // A second instance, parsed by a single name rather than by the no-argument call above.
        metadataParser2.parser("CASHFLOW_ITEM_DIFF");
        metadataParser2.getAllDataEntitys();
        metadataParser2.getEntityMap();

        String path = "C:\\Users\\devuser\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects\\MO_BATCH_CHANGE\\MetadataContainer.dcxml";
        // Parses one metadata file at an absolute local Windows path, so this step only works
        // where that file exists.
        metadataParser2.parserByXmlFilePath(path);
        metadataParser2.getAllDataEntitys();
        metadataParser2.getEntityMap();
    }
}
