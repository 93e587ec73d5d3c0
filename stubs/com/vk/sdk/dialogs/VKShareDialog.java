// Stand-in for the VK SDK: VKShareDialog, here only the holder of its listener type.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public final class VKShareDialog {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    private VKShareDialog() {
    }
}
