/*
 * Holds one static flag shared across the process; it starts false until code sets it.
 */
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    public static boolean hasInit;
}
