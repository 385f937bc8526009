/*
 * Registers the API object type for the E10 run at step index 2 with the label 【字典】. Its execute
 * reads the metadata element directory from the properties and the product version from the shared
 * context into locals. It changes neither the context nor any stored data.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;

import jakarta.xml.bind.JAXBException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * api对象相关处理
 */
@Slf4j
@Service
public class E10ApiObjectServiceImpl implements ObjectService {

    @Autowired
    private E10Properties e10Properties;



    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.API;
    }



    @Override
    public  void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {


        String xsdFilePath = e10Properties.getMetadataElementDir();

        SclProductVersion sclProductVersion = context.getSclProductVersion();

    }

    @Override
    public Integer stepIndex() {
        // Index 2 orders this step before the business object step, which has index 3.
        return 2;
    }

    @Override
    public String desc() {
        return "【字典】";
    }


}
