/*
 * Makes the message-sample service reachable from static code: Spring injects it through
 * setService into a static field, and the static methods forward file-name, zip and file-writing
 * requests to it. getService adds a fallback that fetches the bean from the root web application
 * context while the field is still null. The other static methods read the field directly, so they
 * depend on injection having already happened.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.enums.DeveloperRoleEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.MessageTextSampleTypeEnum;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.services.ApiMgmtMessageSampleService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;

@Service
public class MessageSampleServiceUtil extends GenericServiceUtil<ApiMgmtMessageSampleService> {

    private static ApiMgmtMessageSampleService service;

    @Override
    @Autowired
    public void setService(ApiMgmtMessageSampleService pService) {
        service = pService;
    }

    public static ApiMgmtMessageSampleService getService(){
        if(service == null){
            service = (ApiMgmtMessageSampleService) ContextLoader.getCurrentWebApplicationContext().getBean(ApiMgmtMessageSampleService.class.getAnnotation(Service.class).value());
        }
        return service;
    }

    public static String getSampleFileName(String tStrApiName, String tStrVerNumber, MessageFormatEnum tMessageFormat, DeveloperRoleEnum tDeveloperRoleEnum, MessageTextSampleTypeEnum tSampleType) {
        return service.getSampleFileName(tStrApiName, tStrVerNumber, tMessageFormat, tDeveloperRoleEnum, tSampleType);
    }

    /**
     * Takes format, archive type, sync type and role as strings, where writeToFile takes enums;
     * both pass on any IOException from the service.
     */
    public static String zipItAndGetZipFileName(Long tApiVerId, StandardApi tStandardApi, String tMessageFormat, String tHostProd, String tServiceProd, String tArchiveType, String tSyncType, String tDeveloperRole, String tCustomUUID, String tLocale) throws IOException {
        return service.zipItAndGetZipFileName(tApiVerId, tStandardApi, tMessageFormat, tHostProd, tServiceProd, tArchiveType, tSyncType, tDeveloperRole, tCustomUUID, tLocale);
    }

    public static String writeToFile(String pathDirTemp, Long tApiVerId, StandardApi pStandardApi, MessageFormatEnum tMessageFormatEnum, String tHostProd, String tServiceProd, MessageTextSampleTypeEnum tMessageTextSampleTypeEnum, DeveloperRoleEnum tDeveloperRoleEnum, String tCustomUUID, String tLocale) throws IOException {
        return service.writeToFile(pathDirTemp, tApiVerId, pStandardApi, tMessageFormatEnum, tHostProd, tServiceProd, tMessageTextSampleTypeEnum, tDeveloperRoleEnum, tCustomUUID, tLocale);
    }
}
