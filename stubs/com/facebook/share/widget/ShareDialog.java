// Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): starts the share screen
// (FacebookActivity, action FacebookStandIn.ACTION_SHARE, the content in its extras) for a result
// and reads the outcome from the result Intent handed back: an error extra is an error, RESULT_OK
// a post (with its post id when given), any other result a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public class ShareDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_POST_ID)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /**
     * The SDK has a second show overload that takes a display Mode; this stub has none.
     */
    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookStandIn.ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(FacebookStandIn.EXTRA_SHARE_LINK, link.getContentUrl())
                    .putExtra(FacebookStandIn.EXTRA_SHARE_QUOTE, link.getQuote())
                    .putExtra(FacebookStandIn.EXTRA_SHARE_DESCRIPTION, link.getContentDescription());
            // Only link shares carry a hashtag here, while in the SDK every content type can carry
            // one.
            if (link.getShareHashtag() != null) {
                intent.putExtra(FacebookStandIn.EXTRA_SHARE_HASHTAG, link.getShareHashtag().getHashtag());
            }
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(FacebookStandIn.EXTRA_SHARE_PHOTOS, photos);
        } else if (content instanceof ShareVideoContent) {
            intent.putExtra(FacebookStandIn.EXTRA_SHARE_VIDEO, ((ShareVideoContent) content).getVideo().getLocalUrl());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
