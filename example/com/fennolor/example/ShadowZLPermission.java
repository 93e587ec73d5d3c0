// Engine stand-in: the game engine's side of ZLPermission's native callback under Robolectric; records and prints it.
package com.fennolor.example;

import com.fennolor.sdk.ZLPermission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZLPermission.class)
public class ShadowZLPermission {

    @Implementation
    protected static void OnRequestPermissionsResult(boolean isGranted, String permission) {
        ShadowZLUtility.record("OnRequestPermissionsResult", isGranted, permission);
    }
}
