/*
 * Extends the project entity with a product name; setters return this, so calls can chain.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.Project;
import lombok.Data;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
@Data
public class ProductVO extends Project {
    private String product_name;
}
