/*
 * Callback for a request that ends with a response string, an I/O failure or a Weibo error.
 */
package com.sina.weibo.sso;

import java.io.IOException;

public interface RequestListener {

    public void onComplete(String response);
    
    
    public void onIOException(IOException e);
    
    
    public void onError(WeiboException e);
}
