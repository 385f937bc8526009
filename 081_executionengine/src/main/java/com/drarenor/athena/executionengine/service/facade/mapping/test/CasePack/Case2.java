/*
 * Builds a CaseModule fixture over a two-element JSON array, sets the paramPath "$.A.A3.A31" and
 * records the concrete path expected for it. Case3 to Case6 carry the same strData and differ only
 * in label, paths and expected result, so editing the data here means rechecking their expected
 * values.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

public class Case2 {

    public CaseModule testData;

    public Case2() {
        // Ids are derived from the class name, giving "requset.Action.Case2" and
        // "reponse.Case2.data".
        String requestActionId = "requset.Action."+this.getClass().getSimpleName();
        String reponseActionId = "reponse."+this.getClass().getSimpleName()+".data";
        // "list" goes with the array root of strData.
        String isMap = "list";
        boolean isForeach = false;

        // Element 0 has three A entries whose A3 lists hold 3, 2 and 3 objects. Element 1 has two
        // A entries, the first without A3 and the second with 3, so A31 appears 3 + 2 + 3 + 0 + 3
        // = 11 times.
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

        testData = new CaseModule("测试用例 " + this.getClass().getSimpleName()+"---> 根据 paramPath取 实际jsonPath 测试用例",strData,isMap,requestActionId,reponseActionId,isForeach);
        // The paramPath carries no indexes, matching how analiyzeData joins keys only, so it names
        // every A31 field wherever it sits.
        testData.setParamPath("$.A.A3.A31");
        // The expected value is the first concrete match: root element 0, its first A entry, and
        // the first object in that entry's A3.
        testData.setTestRes( "$[0].A[0].A3[0].A31");
    }
}
