/*
 * Builds one mapping test fixture. The JSON data is an array of two records, and each record holds
 * a list A whose entries may carry a nested list A3 of objects with a string A31. That data goes
 * into a CaseModule together with a path and an expected result. The constructor is the only entry
 * point, and callers read the assembled case from the public testData field. The expected value 3
 * counts the collection levels met along the path.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.test.CasePack;

import com.drarenor.athena.executionengine.service.facade.mapping.test.CaseModule;

public class Case7  {

   /**
    * Set once by the constructor and holds the description, data, ids, path and expected result
    * together.
    */
   public CaseModule testData;

   public Case7(){
      // getSimpleName yields "Case7" here, giving "requset.Action.Case7"; an instance of a
      // subclass would put its own name in instead.
      String requestActionId = "requset.Action." + getClass().getSimpleName();
      String reponseActionId = "reponse." + getClass().getSimpleName() + ".data";
      String isMap = "list";
      boolean isForeach = false;

      // The second record's first A entry has no A3, so the data includes an entry where the
      // nested list is absent.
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

      testData = new CaseModule("测试用例 " + this.getClass().getSimpleName() + " ---> 根据paramPath获取集合层级数",strData,isMap,requestActionId,reponseActionId,isForeach);
      testData.setParamPath("$.A.A3.A31");
      // Expected 3: along $.A.A3.A31 the root, A and A3 are arrays while A31 holds strings, so
      // three levels are collections.
      testData.setTestRes(3);
   }

}
