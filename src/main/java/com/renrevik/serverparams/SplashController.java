/*
 * Holds ToggleConfig, a plain pair of an enabled flag and a string value.
 */
package com.renrevik.serverparams;

public final class SplashController {

    public static final class ToggleConfig {
        public boolean enabled;
        public String value;
    }

}
