/*
 * Marks ConnectComponent's scope; runtime retention keeps the annotation visible to reflection.
 */
package prilatia.net.optixapp.connect.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectScope {
}
