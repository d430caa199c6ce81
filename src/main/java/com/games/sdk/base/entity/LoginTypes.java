/*
 * Classifies login identifiers by exact, case-sensitive string match. isThirdPartyPlatform and
 * isSocialPlatform accept the same five platform names and differ only in the order they test
 * them. isAccountLoginType accepts four account kinds. A null or unlisted value makes each of them
 * return false.
 */
package com.games.sdk.base.entity;

public class LoginTypes {

    public static boolean isThirdPartyPlatform(String platform) {
        if ("facebook".equals(platform)
                || "twitter".equals(platform)
                || "line".equals(platform)
                || "google".equals(platform)
                || "vk".equals(platform))
            return true;
        return false;
    }

    public static boolean isSocialPlatform(String platform) {
        if ("facebook".equals(platform)
                || "twitter".equals(platform)
                || "line".equals(platform)
                || "vk".equals(platform)
                || "google".equals(platform))
            return true;
        return false;
    }

    public static boolean isAccountLoginType(String type) {
        if ("passport".equals(type)
                || "username".equals(type)
                || "phone".equals(type)
                || "email".equals(type) )
            return true;
        return false;
    }
}
