/*
 * Activity subclass adding a next code and a Field list; because callSuper is false, equality
 * ignores inherited Activity fields.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.struct.Field;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

@EqualsAndHashCode(callSuper = false)
@Data
@ToString
public class LifeActivity extends Activity {
    private String nextCode;
    private List<Field> fields;
}
