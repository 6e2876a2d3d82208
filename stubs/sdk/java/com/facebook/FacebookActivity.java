package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the social SDK's login and dialog activity: started for result, it gives the
 * user's answer that the Server holds (granted, declined or cancelled) and, unless cancelled,
 * hands the login, post or app request to the Server.
 */
public class FacebookActivity extends Activity
{
	public static final int LOGIN = 0xfb0;
	public static final int SHARE = 0xfb1;
	public static final int APP_REQUEST = 0xfb2;
	
	public static void start(Activity activity, int request, Bundle content)
	{
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra("request", request).putExtra("content", content), request);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int request = getIntent().getIntExtra("request", 0);
		Bundle content = getIntent().getBundleExtra("content");
		Bundle result = new Bundle();
		if (Server.answer == Server.Answer.CANCEL)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			if (request == LOGIN)
			{
				Server.logIn(content.getStringArrayList("permissions"), result);
			}
			else
			{
				result.putString("id", Server.add(request == SHARE ? Server.posts : Server.requests, content));
			}
			setResult(RESULT_OK, new Intent().putExtras(result));
		}
		finish();
	}
}
