// Stand-in for DirectJNgine's annotation: names the ExtDirect action a bean answers.
package com.softwarementors.extjs.djn.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DirectAction
{
  String[] action();
}
