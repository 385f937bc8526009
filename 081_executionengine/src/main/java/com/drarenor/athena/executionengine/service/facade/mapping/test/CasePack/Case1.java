/*
 * Builds a CaseModule fixture whose data is a JSON object holding an array of objects under "A",
 * an object under "B", a string array under "C" and a scalar under "D". Its label, request id and
 * response id come from the class name.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

public class Case1 {

    public CaseModule testData;

    public Case1() {
        // With this class the ids become "requset.Action.Case1" and "reponse.Case1.data", so
        // copies of this class get distinct ids without string edits.
        String requestActionId = "requset.Action."+this.getClass().getSimpleName();
        String reponseActionId = "reponse."+this.getClass().getSimpleName()+".data";
        // "map" goes with strData's object root; the other cases, whose data has an array root,
        // pass "list".
        String isMap = "map";
        boolean isForeach = false;

        String strData = "{\n" +
                "        \"A\": [\n" +
                "            {\n" +
                "                \"A1\": \"541-091025001\",\n" +
                "                \"A2\": \"1234\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"A1\": \"541-091025002\",\n" +
                "                \"A2\": \"5678\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"B\": {\n" +
                "            \"B1\": \"511-091023004\",\n" +
                "            \"B2\": \"6\"\n" +
                "        },\n" +
                "        \"C\": [\"518-091023002\",\"518-091023001\"],\n" +
                "        \"D\": \"emp003\"\n" +
                "    }";

        testData = new CaseModule("测试用例 " + this.getClass().getSimpleName()+"---> 创建 DataMappingHandler",strData,isMap,requestActionId,reponseActionId,isForeach);
    }

}
