/*
 * Callback for a Weibo login: a result bundle on success, a dialog error, a cancel, or a Weibo
 * exception.
 */
package com.sina.weibo.sso;

import android.os.Bundle;

public interface WeiboAuthListener {
    
    public void onComplete(Bundle values);
    public void onError(WeiboDialogError e);
    public void onCancel();
    public void onWeiboException(WeiboException e);
}
