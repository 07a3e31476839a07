/*
 * Stand-in for LiteOrm's @PrimaryKey annotation (LiteOrm is not served by any registry here): read by the
 * stand-in com.litesuits.orm.LiteOrm.
 */
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.AssignType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface PrimaryKey {
    AssignType value();
}
