/*
 * Builds a mapping test fixture over the same two-record JSON data as Case7 and Case9. This case
 * expects the list of paths to every collection level along $.A.A3.A31 rather than a count. The
 * constructor builds the request and response ids from the simple class name and wraps the data,
 * the "list" marker and the flags in a CaseModule. It then sets the path and the expected list,
 * and callers read the result from the public testData field.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

import java.util.ArrayList;
import java.util.List;

public class Case8  {

   public CaseModule testData;

   public Case8(){
      String requestActionId = "requset.Action." + getClass().getSimpleName();
      // For this class the value is "reponse.Case8.data".
      String reponseActionId = "reponse." + getClass().getSimpleName() + ".data";
      String isMap = "list";
      boolean isForeach = false;

      // Record two omits A3 from its first A entry and has three C values against two in record
      // one, so lists differ in presence and length between records.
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
      testData.setParamPath("$.A.A3.A31");

      // The paths run from the root outward and stop at $.A.A3. A31 holds strings, so the full
      // path is not a collection level and is left out.
      List<String> result = new ArrayList<>();
      result.add("$");
      result.add("$.A");
      result.add("$.A.A3");
      testData.setTestRes(result);
   }

}
