package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime; names the JSON field and lists alternate names.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonNameAnnotation {
    /**
     * Defines the name of the Json field.
     */
    String value();

    /**
     * Defines the alternate names of the Json field.
     */
    String[] alternate() default {};
}
