package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the adapter class and its null-safety flag can be read reflectively.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonAdapterAnnotation {
    /**
     * Type of the adapter to use with this field.
     */
    Class value();

    /**
     * Whether the adapter should be null-safe.
     */
    boolean nullSafe() default true;
}
