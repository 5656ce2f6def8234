/*
 * Shows a Facebook share dialog for the link held in ChatService.ToShare, using the "TextMessage"
 * extra as both caption and description. The UiLifecycleHelper created in onCreate receives the
 * pause, resume and destroy callbacks, so it must exist before any of them run. When the share
 * dialog cannot be presented, the activity stays open on its layout and ToShare keeps its value.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

public class ShareFB extends Activity {

	    Session session1;
	    private UiLifecycleHelper uiHelper;
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_settings_warn);
	        uiHelper = new UiLifecycleHelper(this, null);
	        uiHelper.onCreate(savedInstanceState);
	        android.util.Log.i("osad" , "outside dialog");
	        MainscreenActivity.inthesameApp=true;
            if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
            {
            	android.util.Log.i("osad" , "inside dialog");
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                .setLink(ChatService.ToShare)
                .setCaption(getIntent().getExtras().getString("TextMessage"))
                .setDescription(getIntent().getExtras().getString("TextMessage"))
                .build();
                // The helper tracks the pending dialog call, then ToShare is cleared so the same
                // link is not offered again, and the activity closes.
                uiHelper.trackPendingDialogCall(shareDialog.present());
                ChatService.ToShare="";
                finish();
            }

	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        uiHelper.onDestroy();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        uiHelper.onPause();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        uiHelper.onResume();
	    }
	}
