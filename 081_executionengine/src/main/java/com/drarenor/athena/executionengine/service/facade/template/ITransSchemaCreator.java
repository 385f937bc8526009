package com.drarenor.athena.executionengine.service.facade.template;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds a TransSchema string, either from a DSL template or by file name.
 */
public interface ITransSchemaCreator {

    /**
     * 将DSL格式的模板信息转换成TransSchema.
     *
     * @return String
     */
    String createTransSchemaByTemplate(JSONObject jsonObject);

    /**
     * 获取TransSchema.
     *
     * @param fileName 文件名
     * @return String
     */
    String createTransSchemaByTechnique(String fileName);
}
