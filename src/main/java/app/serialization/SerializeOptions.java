package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection-based serialization can read the per-field serialize and
 * deserialize switches.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeOptions {
    /**
     * Whether this field is used when this object is serialized. Default value is true.
     */
    boolean serialize() default true;

    /**
     * Whether this field is used when this object is deserialized. Default value is true.
     */
    boolean deserialize() default true;
}
