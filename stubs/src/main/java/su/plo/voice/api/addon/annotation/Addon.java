// Stand-in for Plasmo Voice's @Addon: an addon's id, name, version, authors and scope.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.plo.voice.api.addon.AddonLoaderScope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {
    String id();

    String name() default "";

    String version();

    String[] authors() default {};

    AddonLoaderScope scope() default AddonLoaderScope.ANY;
}
