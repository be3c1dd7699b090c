/*
 * Marks a type or a method that the coverage report leaves out (JaCoCo skips classes annotated with an
 * annotation whose name holds "Generated").
 */
package fr.ixvetec.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ExcludeFromJacocoGeneratedReport {
}
