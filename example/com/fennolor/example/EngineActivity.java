// Engine stand-in: the game engine's Activity; hands itself to CInterface, creates ZLUtility and forwards results as the engine must.
package com.fennolor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.ZLPermission;

/**
 * Registers itself in CInterface.mActivity when created and forwards activity and permission
 * results to ZLUtility's static handlers, then to ZLPermission.
 */
public class EngineActivity extends Activity {

    /**
     * Created once in onCreate with this activity; it stays null before onCreate runs.
     */
    public ZLUtility zlUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before ZLUtility is built, so the static activity is already in place when its
        // constructor runs.
        CInterface.mActivity = this;
        zlUtility = new ZLUtility(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZLUtility.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ZLUtility sees the result with its arguments first; ZLPermission is then told only that
        // a result arrived.
        ZLPermission.OnRequestPermissionsResult();
    }
}
