/*
 * Handles generation requests for product E10_8_1 by running ObjectService beans against one
 * E10ExecuteContext. The context is created fresh for each call and shared by every service that
 * call runs, so a value one service stores there can be read by a service that runs later. When
 * the request lists object types, the matching service for each type runs in request order. When
 * it lists none, every injected service whose type is enabled runs in ascending stepIndex order,
 * and each run is timed.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service;

import com.drarenor.athena.ai.generate.tools.common.service.CommonGenerateToolsService;
import com.drarenor.athena.ai.generate.tools.dto.GenerateHolder;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.enums.ProductEnum;
import com.drarenor.athena.ai.generate.tools.service.Step;

import jakarta.xml.bind.JAXBException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

@Slf4j
@Service
public class E1081GenerateToolsServiceImpl extends CommonGenerateToolsService {

    @Autowired
    private List<ObjectService> objectServices;

    /**
     * Selects this implementation only for E10_8_1; the identity comparison makes a null product
     * yield false.
     */
    public boolean condition(ProductEnum productEnum) {
        return ProductEnum.E10_8_1 == productEnum;
    }

    public GenerateHolder execute(GenerateRequestDTO generateRequestDTO) {
        List<ObjectTypeEnum> objectTypeEnumList = generateRequestDTO.getObjectTypeEnumList();
        E10ExecuteContext context = new E10ExecuteContext();
        if (!CollectionUtils.isEmpty(objectTypeEnumList)){
            for (ObjectTypeEnum objectTypeEnum : objectTypeEnumList) {
                // Takes the first service whose type equals the requested one, and only if that
                // type is enabled. When none passes, get() throws NoSuchElementException outside
                // the try, which ends the whole call.
                ObjectService objectService = objectServices.stream().filter(res -> res.objectTypeEnum() == objectTypeEnum && objectTypeEnum.getEnable()).findFirst().get();
                try {
                    objectService.execute(context, generateRequestDTO);
                } catch (Exception e) {
                    // failures of a single object type are logged and the remaining types still run
                    log.error("{}抽取处异常",objectService.desc(), e);
                }
            }
        }else {
            // Services for disabled types are still visited by the loop below, but the contains
            // check skips them.
            List<ObjectTypeEnum> objectTypeEnums = Arrays.stream(ObjectTypeEnum.values()).filter(ObjectTypeEnum::getEnable).collect(Collectors.toList());
            // Sorts the injected list itself in place, so the API service (index 2) runs before
            // the business object service (index 3).
            objectServices.sort(Comparator.comparing(Step::stepIndex));
            for (ObjectService objectService : objectServices) {
                StopWatch stopWatch = new StopWatch();
                try {
                    // The task name is productNo_version-->desc, e.g. P_1-->【业务对象】. The watch
                    // stops and prints only when the service actually runs.
                    stopWatch.start(generateRequestDTO.getProductNo()+"_"+generateRequestDTO.getVersion()+"-->"+objectService.desc());
                    if (objectTypeEnums.contains(objectService.objectTypeEnum())) {
                        log.info("开始产品：{}，版本号：{}对应{}数据抽取",generateRequestDTO.getProductNo(), generateRequestDTO.getVersion(), objectService.desc());
                        objectService.execute(context, generateRequestDTO);
                        log.info("产品：{}，版本号：{}对应{}数据抽取已完成",generateRequestDTO.getProductNo(), generateRequestDTO.getVersion(), objectService.desc());
                        stopWatch.stop();
                        log.info(stopWatch.prettyPrint());
                    }

                } catch (JAXBException e) {
                    // The JAXBException is logged without its stack trace and the loop continues
                    // with the next service; any other exception leaves the call.
                    log.error("{}抽取处异常",objectService.desc());
                }


            }
        }
        return null;
    }

    @Override
    public GenerateHolder clear(GenerateRequestDTO generateRequestDTO) {
        // Delegates clearing unchanged to the common base service.
        return super.clear(generateRequestDTO);
    }

}
