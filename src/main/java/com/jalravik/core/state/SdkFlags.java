/*
 * Holds two process-wide static Boolean flags; abstract, with no instance members.
 */
package com.jalravik.core.state;

public abstract class SdkFlags {
    public static Boolean enabled = false;
    public static Boolean active = false;

}
