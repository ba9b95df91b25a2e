package uz.yt.eimzo.dsv.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that EnvVarConfig.pickAll fills from the environment variable of this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EnvVar {

    String name();

    String desc();

    boolean optional() default false;

}
