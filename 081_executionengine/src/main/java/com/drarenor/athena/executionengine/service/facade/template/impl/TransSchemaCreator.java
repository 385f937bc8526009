/*
 * Produces version 2 trans rule text in two ways. createTransSchemaByTemplate assembles steps from
 * a technique description, using insertion-ordered JSONObjects so keys print in the order built.
 * createTransSchemaByTechnique returns a stored rule file unchanged.
 */
package com.drarenor.athena.executionengine.service.facade.template.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.service.facade.template.ITransSchemaCreator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * Builds the trans rule of a MICRO_TRANS action. Statistics techniques become a group step on
 * groupFields with the statistics, followed by a distinct step on distinctFields; any other
 * technique runs as one step of that technique. Templates by name are read from
 * classpath trans/&lt;name&gt;.json.
 */
@Service
public class TransSchemaCreator implements ITransSchemaCreator {

    /**
     * Matched with String.contains, so any substring of this list counts as a statistics
     * technique: "sum" and "group" do, but so does "um".
     */
    private static final String STATISTICS_TECHNIQUES = "count,sum,average,min,max,group,variance,stddev,accSum";

    @Override
    public String createTransSchemaByTemplate(JSONObject jsonObject) {
        String technique = jsonObject.getString("technique");
        JSONArray steps = new JSONArray();
        JSONArray orders = new JSONArray();
        // A null technique takes the else branch and gives the step name "null_1".
        if (technique != null && STATISTICS_TECHNIQUES.contains(technique)) {
            JSONObject condition = new JSONObject(true)
                    .fluentPut("fields", jsonObject.getJSONArray("groupFields"))
                    .fluentPut("statistics", jsonObject.getJSONArray("statistics"));
            // Two steps are linked by the single order entry group_1 to distinct_2. A missing
            // groupFields, statistics or distinctFields is put in as a null value.
            steps.add(new JSONObject(true).fluentPut("name", "group_1").fluentPut("technique", "group").fluentPut("condition", condition));
            steps.add(new JSONObject(true).fluentPut("name", "distinct_2").fluentPut("technique", "distinct")
                    .fluentPut("fields", jsonObject.getJSONArray("distinctFields")));
            orders.add(new JSONObject(true).fluentPut("from", "group_1").fluentPut("to", "distinct_2"));
        } else {
            // Every input key is copied into the single step, so technique and its settings stay
            // as given. name is then overwritten with technique plus "_1", so filter gives
            // filter_1, and order stays an empty array.
            JSONObject step = new JSONObject(true);
            step.putAll(jsonObject);
            step.put("name", technique + "_1");
            steps.add(step);
        }
        return new JSONObject(true).fluentPut("version", "2").fluentPut("step", steps).fluentPut("order", orders).toJSONString();
    }

    @Override
    public String createTransSchemaByTechnique(String fileName) {
        // A missing file gives null, while a file that exists but cannot be read throws
        // IllegalStateException. The content is returned as UTF-8 text without being parsed.
        ClassPathResource resource = new ClassPathResource("trans/" + fileName + ".json");
        if (!resource.exists()) {
            return null;
        }
        try (InputStream in = resource.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read trans template " + fileName, e);
        }
    }
}
