/*
 * Shows a splash screen built entirely in code and then moves on to PreInteristial. The boolean
 * preference "is_agreed_policy" decides the path: when it is true, the next screen starts after
 * 2000 ms and no controls are shown; when it is false, a START button and an underlined
 * terms-of-service line are added, and the button is the way forward. The private startActivity()
 * sets that preference to true before launching, so later runs skip the button.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashActivitynew extends Activity {

    private SharedPreferences sharedPreferences;

    /**
     * Called when the activity is first created.  */  
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout linearLayout = new LinearLayout(this);
        // The background drawable is looked up by its resource name at runtime rather than through
        // R.
        linearLayout.setBackgroundDrawable( getResources().getDrawable(getResources().getIdentifier("splashscreen_bg", "drawable", getPackageName())));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity puts the button and the terms text at the foot of the screen.
        linearLayout.setGravity(Gravity.BOTTOM);


        Button buttonStart = new Button(this);
        // 400 by 120 are raw pixels, so the button's physical size changes with screen density.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(400, 120);
        buttonParams.setMargins(15,15,15,15);
        buttonParams.gravity = Gravity.CENTER;
        buttonStart.setLayoutParams(buttonParams);
        buttonStart.setTextSize(14);
        buttonStart.setText("START");
        buttonStart.setTextColor(Color.parseColor("#000000"));
        buttonStart.setGravity(Gravity.CENTER);
        buttonStart.setBackgroundDrawable(makeSelector());

        TextView termsService = new TextView(this);
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.setMargins(15,15,15,15);
        termsService.setLayoutParams(textLayoutParam);
        termsService.setPadding(0,10,0,10);
        termsService.setTextColor(Color.parseColor("#ffc803"));
        termsService.setTextSize(12);
        termsService.setGravity(Gravity.CENTER);
        Spannable wordtoSpan = new SpannableString("By proceeding, you agree to the Terms of Service");        
        // The underline covers the whole sentence, from 0 to its length.
        wordtoSpan.setSpan(new UnderlineSpan(), 0, wordtoSpan.length(), 0);
        termsService.setText(wordtoSpan);
        termsService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in whatever app handles a view intent for a web address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms-of-service.example/"));
                startActivity(browserIntent);
            }
        });

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity();
            }
        });

        boolean isTermsAgreed = sharedPreferences.getBoolean("is_agreed_policy", false);

        if(isTermsAgreed) {
            // A Handler built without arguments posts to the looper of the thread running
            // onCreate, so the delayed start runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity();
                }
            }, 2000);
        } else {
            // Indexes 0 and 1 place the button above the terms text.
            linearLayout.addView(buttonStart,0);
            linearLayout.addView(termsService,1);
        }

        setContentView(linearLayout);
    }

    /**
     * Gives the button one color while pressed and another otherwise. The pressed entry is added
     * first because the drawable uses the first state set that matches, and the empty set matches
     * every state; the exit fade lasts 400 ms.
     */
    public static StateListDrawable makeSelector() {
        StateListDrawable res = new StateListDrawable();
        res.setExitFadeDuration(400);
        res.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#ff7200")));
        res.addState(new int[] { }, new ColorDrawable(Color.parseColor("#fec400")));
        return res;
    }

    /**
     * Overloads Activity.startActivity with no arguments. apply() saves the agreement
     * asynchronously, and finish() takes the splash off the back stack so Back does not return to
     * it.
     */
    private void startActivity() {
        sharedPreferences.edit().putBoolean("is_agreed_policy", true).apply();
        startActivity(new Intent(SplashActivitynew.this, PreInteristial.class));
        finish();
    }


}
