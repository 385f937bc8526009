/*
 * Handles generation requests for product E10_8 by running ObjectService beans against a single
 * E10ExecuteContext created per call, so services that run later can read what earlier ones
 * stored. When the request names object types, the service for each named type runs in request
 * order. Otherwise every service whose type is enabled runs in ascending stepIndex order and is
 * timed. A JAXBException in this full run aborts the request.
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
public class E108GenerateToolsServiceImpl extends CommonGenerateToolsService {

    @Autowired
    private List<ObjectService> objectServices;

    /**
     * Matches only E10_8 by identity, so this bean and the E10_8_1 one never both accept the same
     * product.
     */
    public boolean condition(ProductEnum productEnum) {
        return ProductEnum.E10_8 == productEnum;
    }

    public GenerateHolder execute(GenerateRequestDTO generateRequestDTO) {
        List<ObjectTypeEnum> objectTypeEnumList = generateRequestDTO.getObjectTypeEnumList();
        E10ExecuteContext context = new E10ExecuteContext();
        if (!CollectionUtils.isEmpty(objectTypeEnumList)){
            for (ObjectTypeEnum objectTypeEnum : objectTypeEnumList) {
                // Requires an enabled type with a registered service. Otherwise get() throws
                // NoSuchElementException before the try is reached, and the remaining listed types
                // do not run.
                ObjectService objectService = objectServices.stream().filter(res -> res.objectTypeEnum() == objectTypeEnum && objectTypeEnum.getEnable()).findFirst().get();
                try {
                    objectService.execute(context, generateRequestDTO);
                } catch (Exception e) {
                    // failures of a single object type are logged and skipped
                    log.error("{}抽取处异常", objectService.desc(), e);
                }
            }
        }else {
            // Only enabled types are kept; the contains check below uses this list to skip
            // services whose type is disabled.
            List<ObjectTypeEnum> objectTypeEnums = Arrays.stream(ObjectTypeEnum.values()).filter(ObjectTypeEnum::getEnable).collect(Collectors.toList());
            // Sorting mutates the injected list itself; with it, index 2 (API) runs before index 3
            // (business objects).
            objectServices.sort(Comparator.comparing(Step::stepIndex));
            for (ObjectService objectService : objectServices) {
                StopWatch stopWatch = new StopWatch();
                try {
                    // The label is productNo_version-->desc; the watch is stopped and printed only
                    // for services that actually ran.
                    stopWatch.start(generateRequestDTO.getProductNo()+"_"+generateRequestDTO.getVersion()+"-->"+objectService.desc());
                    if (objectTypeEnums.contains(objectService.objectTypeEnum())) {
                        log.info("开始产品：{}，版本号：{}对应{}数据抽取",generateRequestDTO.getProductNo(), generateRequestDTO.getVersion(), objectService.desc());
                        objectService.execute(context, generateRequestDTO);
                        log.info("产品：{}，版本号：{}对应{}数据抽取已完成",generateRequestDTO.getProductNo(), generateRequestDTO.getVersion(), objectService.desc());
                        stopWatch.stop();
                        log.info(stopWatch.prettyPrint());
                    }

                } catch (JAXBException e) {
                    log.error("{}抽取处异常",objectService.desc());
                    // Rethrowing ends the loop, so once one service fails with JAXBException no
                    // service with a higher stepIndex runs for this request.
                    throw new RuntimeException(e);
                }


            }
        }
        return null;
    }

    @Override
    public GenerateHolder clear(GenerateRequestDTO generateRequestDTO) {
        // Clearing is delegated unchanged to the common base service.
        return super.clear(generateRequestDTO);
    }

}
