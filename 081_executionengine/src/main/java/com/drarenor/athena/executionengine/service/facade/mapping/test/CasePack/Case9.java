/*
 * Builds a mapping test fixture on the same two-record JSON data, but narrows the lookup with a
 * fixed path that pins the first record. The path is $.A, the fixed path is $[0].A, and the
 * expected result is the integer 3. The fixed path is set before the expected result, and all of
 * it is carried in the CaseModule. Callers read the assembled case from the public testData field.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

public class Case9 {

   public CaseModule testData;

   public Case9(){

      String requestActionId = "requset.Action." + getClass().getSimpleName();
      String reponseActionId = "reponse." + getClass().getSimpleName() + ".data";
      // The "list" marker is passed alongside data whose top level is a JSON array.
      String isMap = "list";
      boolean isForeach = false;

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

      testData = new CaseModule("测试用例 " + this.getClass().getSimpleName() + " ---> 根据paramPath获取所有集合层paramPath",strData,isMap,requestActionId,reponseActionId,isForeach);
      testData.setParamPath("$.A");
      // $[0] selects only the first record, so its A list of three entries is the one in play (A1
      // values starting 111, 222 and 333). The second record's A has just two entries.
      testData.setFixedPath("$[0].A");
      // Expected 3, which matches the number of entries in the A list under $[0].
      testData.setTestRes(3);
   }

}
