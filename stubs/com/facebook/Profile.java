/*
 * Stand-in for the Facebook SDK's com.facebook.Profile. Own code written from the caller
 * (SdkBindActivity), which builds one from the Graph answer and reads the name back.
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;

    private final String name;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
