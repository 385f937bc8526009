/*
 * Declares the component-word service. It covers word recommendation for two request versions, the
 * dimension category tree, and saving word–dimension relations. It also covers importing words and
 * word categories from an uploaded multipart file, each returning an Integer, plus word-detail
 * lookup and dimension creation, which returns a String.
 */
package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.uibot.param.req.DimensionRequest;
import com.drarenor.athena.uibot.param.req.WordAndDimensionSaveRequest;
import com.drarenor.athena.uibot.param.req.WordDimensionRequest;
import com.drarenor.athena.uibot.param.req.WordRequest;
import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.WordCategoryResponse;
import com.drarenor.athena.uibot.param.resp.WordDimensionResponse;
import com.drarenor.athena.uibot.param.resp.WordResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 组件词推荐接口
 */
public interface DesignerViewWordsService {

    /**
     * 组件词推荐
     * @param wordRequest
     * @return
     */
    WordResponse recommendWords(WordRequest wordRequest);

    /**
     * 组件词推荐 version 2
     * @param wordRequest
     * @return
     */
    WordResponse recommendWordsV2(WordRequestV2 wordRequest);

    /**
     * 维度树检索
     * @return
     */
    List<WordCategoryResponse> queryCategoryList();

    /**
     * 【维度】+【组件词】 保存
     *
     * @param wordAndDimensionSaveRequest
     * @return
     */
    Boolean saveWordAndDimensionRelation(WordAndDimensionSaveRequest wordAndDimensionSaveRequest);

    /**
     * 组件词导入
     * @param file
     * @return
     */
    Integer importWordOrderTag(MultipartFile file);

    /**
     * 组件词分类导入
     * @param file
     * @return
     */
    Integer importWordOrderTagCategory(MultipartFile file);

    /**
     * 组件词详情
     *
     * @param wordDimensionRequest
     * @return
     */
    List<WordDimensionResponse> queryWordDimension(WordDimensionRequest wordDimensionRequest);

    /**
     * 维度新增
     *
     * @param dimensionRequest
     * @return
     */
    String saveDimension(DimensionRequest dimensionRequest);

    /**
     * Takes only a trace identifier and reports its outcome as a Boolean; unlike the other methods
     * it receives no request object.
     */
    Boolean wordTranslate(String traceId);
}
