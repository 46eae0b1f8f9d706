/*
 * Boxed shared defaults: false for flags and zero for counts.
 */
package com.galsavik.jiomotiv;

public final class DefaultValues {

    public final static Boolean DEFAULT_FLAG = false;

    public final static Integer DEFAULT_COUNT = 0;
}
