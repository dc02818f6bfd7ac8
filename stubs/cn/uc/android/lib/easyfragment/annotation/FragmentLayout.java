// Stand-in for the private easyfragment library (cn.uc): content layout of a page, inflated into the
// view `container` of the page's root layout.
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentLayout {
    int layout();

    int container();
}
