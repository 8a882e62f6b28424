/*
 * At process start, sets up ACRA crash reporting and creates one Scoreloop Client that the whole
 * process shares.
 */
package com.briveren.jewelsseasons;

import android.app.Application;
import android.content.Context;

import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.ClientObserver;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class JewelsSeasonsApplication extends Application implements ClientObserver
{
	private static final String SCORE_LOOP_GAME_SECRET = "YOUR_SCORELOOP_GAME_SECRET";
	private static Client mClient;
							 
	@Override
	public void onCreate()
	{
		// The following line triggers the initialization of ACRA
		ACRA.init(this);

		// ACRA is set up before Scoreloop, so reports cover failures that happen while the client
		// is created.
		scoreloopInit(this);
		super.onCreate();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	/**
	 * The client is static and built only while it is null, so repeated calls reuse the first
	 * Client.
	 */
	static void scoreloopInit(Context android_game_context)
	{
		if(mClient == null) 
			mClient = new Client(android_game_context, SCORE_LOOP_GAME_SECRET, null);
	}
}
