/*
 * Adds a product category named after a provider unless some stored category already uses that
 * exact text as its zh-TW, zh-CN or en-US name. The check loads the whole category list through
 * the DAO and compares in memory, and the save is a separate DAO call.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.model.ProductCategory;
import com.drarenor.athena.apimgmt.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiMgmtProductCategoryService {

    @Autowired
    private ApiMgmtProductCategoryDao productCategoryDao;

    /**
     * Adds the provider to the product catalogue when no entry has that name yet.
     */
    public void saveProductCategory(String pProvider) {
        // An empty or whitespace-only provider adds nothing.
        if (StringUtil.isEmptyOrSpace(pProvider)) {
            return;
        }
        // The comparison is exact, so case and surrounding spaces count. For example, "abc" and
        // "abc " would become two categories.
        boolean tExists = productCategoryDao.getAll().stream()
                .anyMatch(v -> pProvider.equals(v.getNameZhTw()) || pProvider.equals(v.getNameZhCn()) || pProvider.equals(v.getNameEnUs()));
        if (!tExists) {
            // The new category carries the same provider text in all three language names.
            ProductCategory tCategory = new ProductCategory();
            tCategory.setNameZhTw(pProvider);
            tCategory.setNameZhCn(pProvider);
            tCategory.setNameEnUs(pProvider);
            productCategoryDao.save(tCategory);
        }
    }
}
