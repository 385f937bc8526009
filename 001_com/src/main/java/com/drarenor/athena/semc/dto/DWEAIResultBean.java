/*
 * Wraps a service result in a standard response: digiSrvcode records success or failure, and
 * std_data holds an "execution" map (code, sql_code, description) plus the "parameter" payload.
 * Both constructors build the same shape, one from a DWEAIResult and one from raw values.
 */
package com.drarenor.athena.semc.dto;

import com.drarenor.app.eai.DigiSrvcode;
import com.drarenor.app.service.DWEAIResult;
import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Data
public class DWEAIResultBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so Java serialization skips it and a deserialized bean has it null while std_data
     * still holds the raw code.
     */
    private transient DigiSrvcode digiSrvcode;//成功/失败 執行成功即視為成功
    private Map<String, Object> std_data;//標準傳回格式

    public DWEAIResultBean(DWEAIResult result) {
        String code = result.getCode();
        // Success only on an exact match with the success value; any other code, including null,
        // maps to failure.
        this.digiSrvcode = DigiSrvcode.success.value().equals(code) ? DigiSrvcode.success : DigiSrvcode.failure;
        this.std_data = new HashMap<>();

        Map<String, Object> execution = new HashMap<>();
        execution.put("code", result.getCode());
        execution.put("sql_code", result.getSqlCode());
        execution.put("description", result.getDescription());
        this.std_data.put("execution", execution);

        // The parameter is stored as given, not copied.
        this.std_data.put("parameter", result.getParameter());
    }

    public DWEAIResultBean(String code, String sql_code, String description, Map<String, Object> parameter) {
        this.digiSrvcode = DigiSrvcode.success.value().equals(code) ? DigiSrvcode.success : DigiSrvcode.failure;
        this.std_data = new HashMap<>();

        Map<String, Object> execution = new HashMap<>();
        execution.put("code", code);
        execution.put("sql_code", sql_code);
        execution.put("description", description);
        this.std_data.put("execution", execution);

        this.std_data.put("parameter", parameter);
    }
}
