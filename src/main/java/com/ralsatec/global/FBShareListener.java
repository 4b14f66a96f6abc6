package com.ralsatec.global;

/**
 * Facebook 分享回调. Each share ends in exactly one of these callbacks.
 */
public interface FBShareListener {
    /**
     * Called with the id of the published post.
     */
    void onSuccess(String postId);

    void onCancel();

    void onError(String error);
}
