package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the social SDK's silent sharing: posts the link to the user's feed through the
 * Graph API.
 */
public class ShareApi
{
	/**
	 * Skips the SDK's publish permission check, so a token without it still posts.
	 */
	public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback)
	{
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/feed", null, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() != null)
				{
					callback.onError(new FacebookException(response.getError().getErrorMessage()));
				}
				else
				{
					callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
				}
			}
		});
		request.setParameters(content.getParameters());
		request.executeAsync();
	}
}
