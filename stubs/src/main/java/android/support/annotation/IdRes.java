/* Stand-in for the support annotations' android.support.annotation.IdRes (not served here): marks an id resource. */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface IdRes {
}
