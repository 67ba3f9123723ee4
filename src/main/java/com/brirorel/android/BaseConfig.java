/*
 * Compile-time constant selecting the PROD environment out of DEV and PROD.
 */
package com.brirorel.android;

public class BaseConfig {
    public static final Type type = Type.PROD;
    public enum Type {
        DEV, PROD
    }
}
