// Stand-in for the helper library's com.anygames.trans.mylibrary.OnFileCopyCallBack.
package com.anygames.trans.mylibrary;

public interface OnFileCopyCallBack {
    void onSuccess();

    void onFailed();
}
