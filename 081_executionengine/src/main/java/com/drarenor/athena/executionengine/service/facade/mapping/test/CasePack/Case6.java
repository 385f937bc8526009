/*
 * Builds a CaseModule fixture over the same two-element array as Case2, with the A31 paramPath and
 * an expected count of every A31 field in the data. Together with Case5 it separates a count
 * limited to one branch from a count over the whole document. The ids come from the class name,
 * and "list" goes with the array root.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

public class Case6 {
    public CaseModule testData;

    public Case6() {
        // Ids become "requset.Action.Case6" and "reponse.Case6.data".
        String requestActionId = "requset.Action."+this.getClass().getSimpleName();
        String reponseActionId = "reponse."+this.getClass().getSimpleName()+".data";
        String isMap = "list";
        boolean isForeach = false;

        // The data is identical to Case2; the expected total below depends on the A3 list lengths
        // in it.
        String strData = "[{\n" +
                "    \"A\": [\n" +
                "        {\n" +
                "            \"A1\": \"111-091025001\",\n" +
                "            \"A2\": \"1234\",\n" +
                "            \"A3\": [{\"A31\": \"31-000-1\"},{\"A31\": \"31-000-2\"},{\"A31\": \"31-000-3\"}]\n" +
                "        },\n" +
                "        {\n" +
                "            \"A1\": \"222-091025002\",\n" +
                "            \"A2\": \"5678\",\n" +
                "            \"A3\": [{\"A31\": \"32-000-1\"},{\"A31\": \"32-000-2\"}]\n" +
                "        },\n" +
                "        {\n" +
                "            \"A1\": \"333-091025002\",\n" +
                "            \"A2\": \"5678\",\n" +
                "            \"A3\": [{\"A31\": \"33-000-1\"},{\"A31\": \"33-000-2\"},{\"A31\": \"33-000-3\"}]\n" +
                "        }\n" +
                "    ],\n" +
                "    \"B\": {\n" +
                "        \"B1\": \"B1-111-091023004\",\n" +
                "        \"B2\": \"B2-1\"\n" +
                "    },\n" +
                "    \"C\": [\"111-1111\",\"111-2222\"],\n" +
                "    \"D\": \"01-emp003\"\n" +
                "},\n" +
                "{\n" +
                "    \"A\": [\n" +
                "        {\n" +
                "            \"A1\": \"444-091025001\",\n" +
                "            \"A2\": \"1234\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"A1\": \"555-091025002\",\n" +
                "            \"A2\": \"5678\",\n" +
                "            \"A3\": [{\"A31\": \"35-000-1\"}, {\"A31\": \"35-000-2\"}, {\"A31\": \"35-000-3\"}]\n" +
                "        }\n" +
                "    ],\n" +
                "    \"B\": {\n" +
                "        \"B1\": \"B1-111-091023004\",\n" +
                "        \"B2\": \"B2-1\"\n" +
                "    },\n" +
                "    \"C\": [\"222-1111\",\"222-2222\",\"222-3333\"],\n" +
                "    \"D\": \"02-emp003\"\n" +
                "}\n" +
                "]";

        testData = new CaseModule("测试用例 " + this.getClass().getSimpleName()+" ---> 步进后 根据paramPath取 所有该节点的数据量",strData,isMap,requestActionId,reponseActionId,isForeach);
        // Same indexless A31 paramPath as Case5, so only the fixed path and the expected count
        // differ between the two cases.
        testData.setParamPath("$.A.A3.A31");
        testData.setFixedPath("");
        // The expected 11 equals every A31 occurrence in strData: 3 + 2 + 3 in root element 0 and
        // 0 + 3 in root element 1.
        testData.setTestRes( 11);
    }
}
