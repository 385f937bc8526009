/*
 * Builds downloadable message-sample packages for a standard API. zipItAndGetZipFileName resolves
 * the API name and version, creates a timestamped working directory under the configured export
 * path, and calls writeToFile once for each sample type that fits the requested sync mode, role
 * and format. It then zips that directory into the export path. writeToFile takes each sample text
 * from StandardApiMessageServiceUtil, or from sample texts maintained on the StandardApi when
 * those exist, and writes it as a UTF-8 text file named through MessageSampleServiceUtil.
 * getSampleFileName maps a role, sample type and format to a name of the same shape; the working
 * directory path is handed explicitly from the zip method to each writeToFile call.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dto.ApiParamTextReqDto;
import com.drarenor.athena.apimgmt.enums.DeveloperRoleEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.MessageSampleArchiveTypeEnum;
import com.drarenor.athena.apimgmt.enums.MessageTextSampleTypeEnum;
import com.drarenor.athena.apimgmt.enums.SyncTypeEnum;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.service.util.MessageSampleServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiMessageServiceUtil;
import com.drarenor.athena.apimgmt.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 标准API报文样例服务类
 */
@Service
@Slf4j
public class ApiMgmtMessageSampleService {

    @Autowired
    ApiMgmtProductCategoryDao productCategoryDao;
    /**
     * Looked up by version id in zipItAndGetZipFileName to get the API name and version string
     * that prefix the archive name.
     */
    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    /**
     * Returns "{name}_{version}_{suffix}.txt", where the suffix depends only on the sample type.
     * Role and format merely have to be REQUESTER or PROVIDER and JSON, JSON10 or XML for a branch
     * to match, and every such combination with the same sample type yields the same name.
     * Example: ("Order", "2", XML, PROVIDER, SYNC_RESPONSE_FAILED) gives
     * "Order_2_response_failed.txt".
     */
    public String getSampleFileName(String tStrApiName, String tStrVerNumber, MessageFormatEnum tMessageFormat, DeveloperRoleEnum tDeveloperRoleEnum, MessageTextSampleTypeEnum tSampleType) {
        // Returned unchanged when no branch matches, such as a null role, format or sample type,
        // because each check calls equals on the constant and so never throws on null; this
        // fallback has no .txt suffix.
        String tFileName = "FileName"; //文件名名称Pattern

        // SYNC sample types use three suffixes, shared by both roles and all three formats:
        // request, response_success and response_failed.
        if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_REQUEST.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            // MessageFormat substitutes string arguments verbatim, so name "Order" and version
            // "1.0" give "Order_1.0_request.txt"; quotes or braces inside the arguments are not
            // interpreted, only those in the pattern.
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_REQUEST.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            // PROVIDER branches repeat the REQUESTER names, so provider and requester packages
            // contain identically named files.
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response_failed.txt", tStrApiName, tStrVerNumber);
            // XML
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_REQUEST.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            // XML branches produce the same names as the JSON branches above; the format never
            // appears in the file name.
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_REQUEST.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response_failed.txt", tStrApiName, tStrVerNumber);

            // FASYNC
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_REQUEST.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            // FASYNC sample types use five suffixes: request, response, callback_success,
            // callback_failed and callback_response; unlike SYNC, the plain response has no
            // success or failed variant.
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_RESPONSE.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_response.txt", tStrApiName, tStrVerNumber);

        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_REQUEST.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_RESPONSE.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_response.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE.equals(tSampleType)
                && (MessageFormatEnum.JSON.equals(tMessageFormat) || MessageFormatEnum.JSON10.equals(tMessageFormat))) {
            tFileName = MessageFormat.format("{0}_{1}_callback_response.txt", tStrApiName, tStrVerNumber);

            // XML
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_REQUEST.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            // Same FASYNC names as the JSON branches, this time reached with XML.
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_RESPONSE.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.REQUESTER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_response.txt", tStrApiName, tStrVerNumber);

        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_REQUEST.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_request.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_RESPONSE.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_response.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_success.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_failed.txt", tStrApiName, tStrVerNumber);
        } else if (DeveloperRoleEnum.PROVIDER.equals(tDeveloperRoleEnum) && MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE.equals(tSampleType)
                && MessageFormatEnum.XML.equals(tMessageFormat)) {
            tFileName = MessageFormat.format("{0}_{1}_callback_response.txt", tStrApiName, tStrVerNumber);
        }
        // Either one of the formatted names above or the "FileName" fallback; never null.
        return tFileName;
    }


    /**
     * Returns only the archive's file name, not its path. The archive is written into
     * FILE_EXPORT_PATH beside the working directory, so a caller must join the name with that path
     * to read it. tMessageFormat is compared with getMsgFormat() values, while tArchiveType and
     * tDeveloperRole are compared with enum toString() values exactly; only tSyncType is
     * upper-cased first.
     */
    public String zipItAndGetZipFileName(Long tApiVerId, StandardApi tStandardApi, String tMessageFormat, String tHostProd, String tServiceProd,
                                         String tArchiveType, String tSyncType, String tDeveloperRole, String tCustomUUID, String tLocale) throws IOException {
        // Root for both the timestamped working directory and the finished archive.
        String FILE_EXPORT_PATH = ApiMgmtApplicationParameter._FILE_EXPORT_PATH;

        // Stays empty when archive type, sync type, role and format match none of the eight
        // branches below, for example FASYNC with XML or JSON10; the working directory has been
        // created by then.
        String tFileNameOfZip = "";


        String pathDirTemp;
        File tFileDirTemp;
        // Both stay empty when neither a version id nor a StandardApi is given, so the archive
        // name then starts with "__for_".
        String tStrApiName = "";
        String tStrVerNumber = "";
        // A version id takes precedence over the passed StandardApi when both are present.
        if (null != tApiVerId) {
            // Each of these two lines calls standardApiVersionDao.get separately with the same id;
            // if get returns null, or the version has no StandardApi, the dereference throws out
            // of this method before any directory is created.
            tStrApiName = standardApiVersionDao.get(tApiVerId).getStandardApi().getName();
            tStrVerNumber = standardApiVersionDao.get(tApiVerId).getVersion();

        } else if (null != tStandardApi) {
            tStrApiName = tStandardApi.getName();
            // Uses the first entry of getStandardApiVersions(), so the list must be non-empty;
            // get(0) on an empty list throws IndexOutOfBoundsException.
            tStrVerNumber = tStandardApi.getStandardApiVersions().get(0).getVersion();
        }

        // The current time becomes the working directory's name in the next steps.
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTime(new Date());

        // The 17-digit yyyyMMddHHmmssSSS pattern separates exports started in different
        // milliseconds, and the same text later becomes the archive suffix through
        // tFileDirTemp.getName().
        SimpleDateFormat tFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        pathDirTemp = FILE_EXPORT_PATH + File.separator + tFormat.format(tCalendar.getTime());
        tFileDirTemp = new File(pathDirTemp);
        // mkdirs also creates FILE_EXPORT_PATH itself if it does not exist yet.
        tFileDirTemp.mkdirs();

        // Only the sync type is normalized before comparison; a null value throws a
        // NullPointerException here, after the working directory already exists.
        tSyncType = tSyncType.toUpperCase();

        // Each branch needs all four inputs to match; the first six cover SYNC for both roles and
        // the three formats, the last two cover FASYNC with JSON only.
        if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.REQUESTER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.XML.getMsgFormat().equals(tMessageFormat)) {

            // The three SYNC samples are written in request, success, failure order. A writeToFile
            // failure only returns null, so the archive is still built from whichever files were
            // written, possibly none.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);

            // Example: API "Order", version "1.0" and a working directory named T give
            // "Order_1.0_for_requester_T.zip".
            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_requester_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            // Zips the whole working directory into FILE_EXPORT_PATH, which lies outside the
            // directory being zipped, so the archive does not include itself.
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.REQUESTER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON.getMsgFormat().equals(tMessageFormat)) {

            // Same three SYNC samples as the XML branch, passing MessageFormatEnum.JSON so the
            // generated texts and maintained-text lookups use the JSON form.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);

            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_requester_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.REQUESTER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON10.getMsgFormat().equals(tMessageFormat)) {

            // JSON10 is a separate format value with its own getMsgFormat() string, so it needs
            // its own branch even though the file names match JSON.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);

            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_requester_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.PROVIDER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.XML.getMsgFormat().equals(tMessageFormat)) {

            // Provider branches differ from the requester ones only in the role passed to
            // writeToFile and the "_for_provider_" part of the archive name.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.XML, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);

            // Example: "Order", "1.0" and directory T give "Order_1.0_for_provider_T.zip".
            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_provider_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.PROVIDER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON.getMsgFormat().equals(tMessageFormat)) {

            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);

            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_provider_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.SYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.PROVIDER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON10.getMsgFormat().equals(tMessageFormat)) {

            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_REQUEST, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_SUCCESS, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON10, tHostProd, tServiceProd, MessageTextSampleTypeEnum.SYNC_RESPONSE_FAILED, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);

            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_provider_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);


            // FASYNC
        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.FASYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.REQUESTER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON.getMsgFormat().equals(tMessageFormat)) {

            // FASYNC writes five samples, including the three callback texts; each goes through
            // the same writeToFile path as the SYNC ones.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_REQUEST, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_RESPONSE, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE, DeveloperRoleEnum.REQUESTER, tCustomUUID, tLocale);

            // The FASYNC requester archive uses the same naming as SYNC, so the sync type is not
            // visible in the archive name.
            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_requester_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);

        } else if (MessageSampleArchiveTypeEnum.ZIP.toString().equals(tArchiveType)
                && SyncTypeEnum.FASYNC.toString().equals(tSyncType)
                && DeveloperRoleEnum.PROVIDER.toString().equals(tDeveloperRole)
                && MessageFormatEnum.JSON.getMsgFormat().equals(tMessageFormat)) {

            // Provider FASYNC package: the same five sample types with DeveloperRoleEnum.PROVIDER.
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_REQUEST, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_RESPONSE, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_SUCCESS, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_FAILED, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);
            this.writeToFile(pathDirTemp, tApiVerId, tStandardApi, MessageFormatEnum.JSON, tHostProd, tServiceProd, MessageTextSampleTypeEnum.FASYNC_CALLBACK_RESPONSE, DeveloperRoleEnum.PROVIDER, tCustomUUID, tLocale);

            tFileNameOfZip = MessageFormat.format("{0}_{1}_for_provider_{2}.zip", tStrApiName, tStrVerNumber, tFileDirTemp.getName());
            ZipUtil.zipDirOrFile(pathDirTemp, FILE_EXPORT_PATH + File.separator + tFileNameOfZip);
        }

        // Empty string when no branch matched; otherwise the archive file name relative to
        // FILE_EXPORT_PATH.
        return tFileNameOfZip;
    }


    /**
     * Returns the written file name, or null when a maintained sample text is present but empty or
     * when any exception occurs. Exceptions are logged, not rethrown. The generated message map is
     * requested first even when a maintained text replaces its message, because API_NAME and
     * API_VERSION_NUMBER for the file name come from that map.
     */
    public String writeToFile(String pathDirTemp, Long tApiVerId, StandardApi pStandardApi, MessageFormatEnum tMessageFormatEnum, String tHostProd, String tServiceProd,
                              MessageTextSampleTypeEnum tMessageTextSampleTypeEnum, DeveloperRoleEnum tDeveloperRoleEnum, String tCustomUUID, String tLocale) {
        try {
            // Enums become strings here: the format through getMsgFormat(), the sample type and
            // role through toString().
            Map<String, String> tMessageMap = StandardApiMessageServiceUtil.generateStandardApiMessage(tApiVerId, pStandardApi, tMessageFormatEnum.getMsgFormat(), tHostProd, tServiceProd,
                    tMessageTextSampleTypeEnum.toString(), tDeveloperRoleEnum.toString(), tCustomUUID, tLocale);
            // Maintained sample texts are read only from a passed StandardApi; when only a version
            // id is given, the generated message is always used.
            ApiParamTextReqDto apiParamText = pStandardApi != null ? pStandardApi.getApiParamText() : null;
            // Generated text used as the file content unless a maintained text overrides it below.
            String tMessageGenerated = tMessageMap.get("MESSAGE_GENERATED");
            //若维护了接口参数样例文本则使用维护的样例（为空时不生成文件），否则使用系统生成的样例
            if (apiParamText != null) {
                // Cleared so that maintained texts lacking this sample type or format produce no
                // file rather than falling back to the generated message.
                tMessageGenerated = "";
                JSONObject requestText = apiParamText.getRequestText();
                JSONObject responseText = apiParamText.getResponseText();
                // Keys are the sample type's toString() and the format enum's toString()
                // lowercased, so a format printing as JSON10 is looked up under "json10" inside
                // the sample-type object.
                String sampleTypeKey = tMessageTextSampleTypeEnum.toString();
                JSONObject jo;
                String messageFormatKey = tMessageFormatEnum.toString().toLowerCase();
                if (requestText != null && requestText.containsKey(sampleTypeKey)) {
                    // If the key exists but holds JSON null, jo is null and the containsKey call
                    // throws; the catch then logs and returns null.
                    jo = requestText.getJSONObject(tMessageTextSampleTypeEnum.toString());
                    if (jo.containsKey(messageFormatKey))
                        tMessageGenerated = jo.getString(messageFormatKey);
                }
                // Checked after requestText, so when both hold an entry for this sample type and
                // format, the response text wins.
                if (responseText != null && responseText.containsKey(sampleTypeKey)) {
                    jo = responseText.getJSONObject(tMessageTextSampleTypeEnum.toString());
                    if (jo.containsKey(messageFormatKey))
                        tMessageGenerated = jo.getString(messageFormatKey);
                }
                // Empty or missing maintained text means no file, and the caller's archive simply
                // lacks that sample.
                if (StringUtils.isEmpty(tMessageGenerated))
                    return null;
            }
            // Name and version come from the generated map, not from the lookup done in
            // zipItAndGetZipFileName.
            String tStrApiName = tMessageMap.get("API_NAME");
            String tStrVerNumber = tMessageMap.get("API_VERSION_NUMBER");
            // Same arguments as this class's getSampleFileName, but resolved through
            // MessageSampleServiceUtil.
            String tFileName = MessageSampleServiceUtil.getSampleFileName(tStrApiName, tStrVerNumber, tMessageFormatEnum, tDeveloperRoleEnum, tMessageTextSampleTypeEnum);
            // Writes into the caller's working directory in UTF-8, replacing any existing file of
            // that name.
            FileUtil.writeString(tMessageGenerated, new File(pathDirTemp, tFileName), "UTF-8");
            return tFileName;
        } catch (Exception e) {
            // Logging instead of rethrowing lets zipItAndGetZipFileName continue with the
            // remaining samples.
            log.error(e.getMessage(), e);
        }
        // Reached only after an exception has been caught and logged.
        return null;
    }
}
