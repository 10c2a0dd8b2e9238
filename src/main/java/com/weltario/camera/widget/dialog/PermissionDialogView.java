/*
 * Fixed-text variant of the tips popup. Passing true makes confirm close it before the listener's
 * onSubmit runs.
 */
package com.weltario.camera.widget.dialog;

import android.content.Context;

/**
 * The camera screen's permission popup: the tips popup with a fixed camera and storage message,
 * closing itself on both buttons.
 */
public class PermissionDialogView extends DoubleTipsDialogView {
    public PermissionDialogView(Context context) {
        super(context, "美颜相机需要相机和存储权限（用于拍照和保存照片），确定授权使用？", true);
    }
}
