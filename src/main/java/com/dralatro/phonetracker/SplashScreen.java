/*
 * Handles two jobs: a static handler that turns an incoming location message starting with "io"
 * into a stored location row and a grouped status-bar notification, and a launch activity that may
 * ask for a phone number before opening the main screen. The static path shares three parallel
 * lists in ChatService: contacts2, randoms2 and notifications2. They are kept index-aligned, so
 * the index of the label "My Phone" in contacts2 also finds its notification id and its last
 * Notification. The activity path asks for the number only when the transport is "SignalR" and no
 * recent contact "-2" is stored. It writes the number through DBHelper, then after 100 ms finishes
 * and starts MainscreenActivity, unless back was pressed first.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.appcompat.R;
import android.text.InputType;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SplashScreen extends Activity {
    /**
     * Set by onBackPressed and read by each delayed runnable, so the main screen is not started
     * after the user has backed out during the 100 ms wait.
     */
    boolean mIsBackButtonPressed;
    /**
     * Last number typed into the dialog, kept raw; each use strips whitespace, dashes and
     * parentheses itself.
     */
    String m_Text = "";
    /**
     * Opened in onCreate, but either dialog button or the saved-number branch may close it, so
     * later code checks db.isOpen() and reopens it before writing.
     */
    DBHelper dbhelp;
    boolean done;
    /**
     * Parses a space-separated message: token 1 is the battery, token 2 carries "lat,lng" after
     * "q=", and tokens from 3 on may carry free text after "?*msg:". Example: "io 80 x?q=12.5,45.1
     * y?*msg:hi there" gives battery "80", lat "12.5", lng "45.1" and text "hi there ". Messages
     * not starting with "io" do nothing.
     */
    public static void sendMsgToMe(Context context, String msg,
                                   String number) {
        // Address parts start empty so the insert still runs with blanks when geocoding fails or
        // finds nothing.
        String street = "";
        String battery = "";
        String area = "";
        String city = "";
        String country = "";
        // A local helper, since the static method cannot reach the instance field of the same
        // name.
        DBHelper dbhelp = new DBHelper(context);

        if (msg.startsWith("io")) {
            Log.i("osad", "Message Rec" + msg);
            // Needs at least three tokens; with fewer, reading arr[2] throws out of the method
            // before any row is inserted.
            String[] arr = msg.split(" ");
            dbhelp.open();
            battery = arr[1];
            // lat is the text between "q=" and the first comma, and lng is everything after that
            // comma. In "x?q=12.5,45.1", "q=" sits at index 2, so lat spans from 4 to the comma at
            // 8.
            String lat = arr[2].substring(
                    arr[2].indexOf("q=") + 2, arr[2].indexOf(","));
            String lng = arr[2]
                    .substring(arr[2].indexOf(",") + 1);
            // Throws on malformed coordinates before anything is stored
            Double.parseDouble(lat);
            Double.parseDouble(lng);
            String text = "";
            // Text is collected only when token 3 holds the marker. Each token is appended with
            // one trailing space, and token 3 contributes only what follows the six-character
            // marker.
            if (arr.length >= 4 && arr[3].contains("?*msg:")) {
                for (int k = 3; k < arr.length; k++) {
                    if (k == 3) {

                        text = text
                                + (arr[3].substring((arr[3].indexOf("?*msg:")) + 6))
                                + " ";

                    } else {
                        text = text + arr[k] + " ";
                    }
                }
            }
            // Geocoding is best effort: any exception is swallowed and the row is stored with
            // whatever address parts were already set.
            try {
                Geocoder geo = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = geo.getFromLocation(
                        Double.parseDouble(lat.trim()),
                        Double.parseDouble(lng.trim()), 1);
                if (addresses != null) {
                    if (addresses.get(0).getAddressLine(0) != null
                            && addresses.get(0) != null
                            && addresses.get(0).getAddressLine(0) != "") {
                        street = addresses.get(0).getAddressLine(0);
                    }

                    if (addresses.get(0).getAddressLine(1) != null
                            && addresses.get(0).getAddressLine(1) != "") {
                        area = addresses.get(0).getAddressLine(1);
                    }

                    if (addresses.get(0).getAddressLine(2) != null
                            && addresses.get(0).getAddressLine(2) != "") {
                        city = addresses.get(0).getAddressLine(2);
                    }

                    if (addresses.get(0).getCountryName() != null
                            && addresses.get(0).getCountryName() != "") {
                        country = addresses.get(0).getCountryName();
                    }
                }
            } catch (Exception e) {
            }
            dbhelp.execSQL();
            // Removes the "share:" marker so only the message itself is stored, e.g. "share:hi "
            // becomes "hi ".
            if (text.contains("share:")) {
                text = text.replace("share:", "");

            }
            Log.i("osad", "Message Text" + text);
            // Coordinates are stored as the parsed strings, together with the sender number and
            // battery token.
            dbhelp.insertLocations(lat, lng,
                    number, battery, street, area, city, country, text);
            // Stays 0 when "My Phone" already has a notification; that case reuses the id stored
            // in randoms2 instead.
            int id = 0;
            Random rand = new Random();
            dbhelp.close();
            // Draws an id in [0, 10000000) that is not already in randoms2, so each label gets a
            // distinct notification id. The id is appended here, and the label and Notification
            // are appended further down at the same index.
            if (!ChatService.contacts2.contains("My Phone")) {
                id = rand.nextInt(10000000);
                while (ChatService.randoms2.contains(id)) {
                    id = rand.nextInt(10000000);

                }
                ChatService.randoms2.add(id);

            }
            // The tap target and the first action open InteristialSample2 with the sender number
            // and notification id. The second action opens DeleteIntent2 with the id.
            Intent contentbackIntent = new Intent(context,
                    InteristialSample2.class);
            contentbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentbackIntent.putExtra("Number2", number);

            Intent actionIntent = new Intent(context,
                    InteristialSample2.class);
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            actionIntent.putExtra("Number2", number);

            Intent actionIntent2 = new Intent(context,
                    DeleteIntent2.class);
            actionIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            contentbackIntent.putExtra("NotificationId", id);
            actionIntent.putExtra("NotificationId", id);
            actionIntent2.putExtra("NotificationId", id);

            // Request codes come from the current time in milliseconds cast to int.
            PendingIntent actionPending = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent actionPending2 = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), actionIntent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent contentPending = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), contentbackIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // First notification for the label: the title is "Location Received", and the text is
            // a resource string followed by "My Phone".
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context).setContentTitle("Location Received").setContentText(context.getString(R.style.Base_Widget_AppCompat_Button_Borderless)+" "+"My Phone")
                    .setSmallIcon(2130837607).setContentIntent(contentPending)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                            context.getString(R.style.Base_Widget_AppCompat_Button_Borderless)+" "+"My Phone"))
                    .addAction(2130837591,
                            context.getString(R.style.Base_Widget_AppCompat_Button_Borderless_Colored),
                            actionPending)
                    .addAction(2130837584,
                            context.getString(R.style.Base_Widget_AppCompat_Button_Small), actionPending2);
            Notification notification1 = new Notification();
            Notification notification2 = new Notification();
            // Records which branch built the notification, so the notify step posts the right
            // Notification under the right id.
            boolean previous = false;
            Uri notificationSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // First location for the label: the count is 1, a delete intent carries the new id,
            // and the built Notification is stored.
            if (!ChatService.contacts2.contains("My Phone")) {
                builder.setNumber(1);
                Intent actionIntent3 = new Intent(context,
                        DeleteIntent2.class);
                actionIntent3.putExtra("NotificationId", id);

                PendingIntent actionPending22 = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), actionIntent3,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setDeleteIntent(actionPending22);

                notification1 = builder.build();
                // notifications2 and contacts2 are appended together with randoms2 above, which
                // keeps all three lists aligned for the indexOf lookups on later updates.
                ChatService.notifications2.add(notification1);
                ChatService.contacts2.add("My Phone");

            } else {
                // Later location: builds a "Location Update" notification under the id stored for
                // the label. Posting under the same id replaces the shown notification instead of
                // adding a second one.
                previous = true;
                Intent contentbackIntent2 = new Intent(context,
                        InteristialSample2.class);
                contentbackIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentbackIntent2.putExtra("Number2", number);

                Intent actionIntent22 = new Intent(context,
                        InteristialSample2.class);
                actionIntent22.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                actionIntent22.putExtra("Number2", number);

                Intent actionIntent23 = new Intent(context,
                        DeleteIntent2.class);
                actionIntent23.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // All three intents carry the stored id, so whichever screen they open sees the
                // same notification id as the first message did.
                contentbackIntent2.putExtra(
                        "NotificationId",
                        ChatService.randoms2.get(ChatService.contacts2
                                .indexOf("My Phone")));
                actionIntent22.putExtra(
                        "NotificationId",
                        ChatService.randoms2.get(ChatService.contacts2
                                .indexOf("My Phone")));
                actionIntent23.putExtra(
                        "NotificationId",
                        ChatService.randoms2.get(ChatService.contacts2
                                .indexOf("My Phone")));

                PendingIntent actionPending3 = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), actionIntent22,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent actionPending4 = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), actionIntent23,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent contentPending2 = PendingIntent.getActivity(
                        context, (int) System.currentTimeMillis(),
                        contentbackIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder2 = new NotificationCompat.Builder(
                        context).setContentTitle("Location Update")
                        .setContentText(context.getString(R.style.Base_Widget_AppCompat_Button_Borderless)+" "+"My Phone")
                        .setSmallIcon(2130837607)
                        .setContentIntent(contentPending2)
                        .setStyle(
                                new NotificationCompat.BigTextStyle()
                                        .bigText(context.getString(R.style.Base_Widget_AppCompat_Button_Borderless)+" "+"My Phone"))
                        .addAction(2130837591,
                                context.getString(R.style.Base_Widget_AppCompat_Button_Borderless_Colored),
                                actionPending3)
                        .addAction(2130837584,
                                context.getString(R.style.Base_Widget_AppCompat_Button_Small),
                                actionPending4);
                // The stored Notification is read only to carry its count forward, e.g. 3 becomes
                // 4 on this update.
                notification1 = ChatService.notifications2.get(ChatService.contacts2
                        .indexOf("My Phone"));
                builder2.setNumber(notification1.number + 1);

                Intent actionIntent3 = new Intent(context,
                        DeleteIntent2.class);
                actionIntent3.putExtra("NotificationId",
                        ChatService.randoms2.get(ChatService.contacts2
                                .indexOf("My Phone")));
                actionIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent actionPending22 = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), actionIntent3,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The delete intent also carries the stored id, matching the one the notification
                // is posted under.
                builder2.setDeleteIntent(actionPending22);

                notification2 = builder2.build();

                notification2.sound = notificationSound;
                // Overwrites the stored entry so the next update counts on from this notification.
                ChatService.notifications2.set(
                        ChatService.contacts2.indexOf("My Phone"), notification2);

            }
            // The default notification sound is attached to notification1 here and to
            // notification2 in the update branch.
            notification1.sound = notificationSound;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Issue the notification
            notification1.flags |= Notification.FLAG_AUTO_CANCEL;
            // A new label is posted under the freshly drawn id, and an update under the id looked
            // up in randoms2.
            if (previous == false) {
                notificationManager.notify(id, notification1);
            } else {
                notification2.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(ChatService.randoms2.get(ChatService.contacts2
                        .indexOf("My Phone")), notification2);

            }
            // When the locations screen is in front, its refresh goes through runOnUiThread so it
            // runs on that activity's UI thread.
            if (LocationsView.Locationsactivityontop
                    && LocationsView.staticact != null) {
                LocationsView.staticact.runOnUiThread(new Runnable() {
                    public void run() {
                        LocationsView.RefreshLocations();
                    }
                });
            }

        }
    }
    /**
     * The flag stops the delayed runnables from opening the main screen after the user has left.
     */
    @Override
    public void onBackPressed() {
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_mode_bar);
        Handler tempHandler = new Handler();
        // Only the "SignalR" method needs the stored number; any other method goes straight to the
        // main screen after 100 ms.
        if (Via.WhichMethod(getApplicationContext()).equals("SignalR")) {
            dbhelp = new DBHelper(SplashScreen.this);
            dbhelp.open();
            // The prompt appears only while no recent contact with id "-2" exists, so once a
            // number is saved, later launches skip it.
            if (!dbhelp.checkRecent("-2")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SplashScreen.this);

                builder.setTitle(getApplicationContext().getResources()
                        .getString(R.style.Base_Widget_AppCompat_ActionBar_TabText));

                // The phone input type gives a dial-style keyboard, and the dialog window forces
                // the keyboard visible further down.
                final EditText text = new EditText(SplashScreen.this);
                text.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(text);
                text.requestFocus();
                builder.setPositiveButton(
                        getApplicationContext().getResources().getString(
                                R.style.Base_V21_Theme_AppCompat_Light),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                m_Text = text.getText().toString();
                                // Input needs at least 7 characters and at least 7 digits once
                                // non-digits are removed. "555-1234" is 8 characters with 7 digits
                                // and passes; "12-34-56" has 6 digits and gets the toast.
                                if (!m_Text.equals("")
                                        && m_Text.length() >= 7
                                        && m_Text.replaceAll("[^0-9]", "")
                                        .length() >= 7) {
                                    if (!dbhelp.db.isOpen()) {
                                        dbhelp.open();
                                    }
                                    // The number is saved with whitespace, dashes and parentheses
                                    // removed: "(555) 123-4567" becomes "5551234567".
                                    dbhelp.insertRecentContact("-2",
                                            "My Phone",
                                            m_Text.replaceAll("[\\s\\-()]", ""));
                                    // Runs 100 ms later. In the meantime batteryact is started and
                                    // onClick closes the database at its end, which is why the
                                    // runnable reopens it.
                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            finish();
                                            if (!mIsBackButtonPressed) {

                                                if (!dbhelp.db.isOpen()) {
                                                    dbhelp.open();
                                                }
                                                // The cleaned number is written as the "My Phone"
                                                // contact and as a tracking entry; the tracked-by
                                                // entry is inserted only when the check finds none.
                                                dbhelp.insertContact(
                                                        "-2",
                                                        "My Phone",
                                                        m_Text.replaceAll(
                                                                "[\\s\\-()]", ""));
                                                dbhelp.insertTracking(m_Text.replaceAll(
                                                        "[\\s\\-()]", ""));
                                                if (!dbhelp.checkTrackedBy(m_Text.replaceAll(
                                                        "[\\s\\-()]", ""))) {
                                                    dbhelp.insertTrackedBy(m_Text.replaceAll(
                                                            "[\\s\\-()]", ""));

                                                }
                                                // When a tracked-by entry exists, it is marked
                                                // "Active" and TrackerManagerService is started.
                                                if(dbhelp.checkTrackedBy(m_Text.replaceAll(
                                                        "[\\s\\-()]", ""))){
                                                    dbhelp.ModifyTrackedBy(m_Text.replaceAll(
                                                            "[\\s\\-()]", ""), "Active");
                                                    Intent service = new Intent(getApplicationContext(), TrackerManagerService.class);
                                                    startService(service);
                                                }
                                                if(dbhelp.db.isOpen()){
                                                    dbhelp.close();
                                                }
                                                Intent intent = new Intent(
                                                        SplashScreen.this,
                                                        MainscreenActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }, 100);
                                    // Started from the application context, which needs
                                    // FLAG_ACTIVITY_NEW_TASK. The extras carry the label "My
                                    // Phone", the cleaned number and an empty "Track" value.
                                    Intent intent = new Intent(
                                            getApplicationContext(),
                                            batteryact.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("str",
                                            "osad");
                                    intent.putExtra("Message", "osad");
                                    intent.putExtra("ContactName", "My Phone"
                                    );
                                    intent.putExtra("senderTel", m_Text.replaceAll(
                                            "[\\s\\-()]", ""));
                                    intent.putExtra("Track", "");
                                    // Sets MainscreenActivity's static flags only when it is
                                    // already in front, before batteryact is launched.
                                    if (MainscreenActivity.activityontop) {
                                        MainscreenActivity.aftercontactselected = true;
                                        MainscreenActivity.inthesameApp = true;
                                    }
                                    getApplicationContext().startActivity(intent);
                                } else {
                                    // Rejected input shows only a toast; nothing is stored or
                                    // launched and this activity is not finished.
                                    Toast.makeText(getApplicationContext(),
                                            "Incorrect Phone Number",
                                            Toast.LENGTH_LONG).show();
                                }
                                // Closes the database after either outcome of the positive button.
                                if (dbhelp.db.isOpen()) {
                                    dbhelp.close();
                                }
                            }

                        });
                // The negative button only closes the database; no navigation follows.
                builder.setNegativeButton(getApplicationContext().getResources()
                                .getString(R.style.Base_Widget_AppCompat_Button_Small),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (dbhelp.db.isOpen()) {
                                    dbhelp.close();
                                }

                            }
                        });
                AlertDialog alert = builder.create();
                // Forces the soft keyboard open as soon as the dialog appears.
                alert.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alert.show();
            } else {
                // A number is already saved, so the database is closed and the main screen follows
                // after 100 ms.
                dbhelp.close();
            tempHandler.postDelayed(new Runnable() {
                public void run() {
                    // finish runs before startActivity, and the start is skipped when back was
                    // pressed during the delay.
                    finish();
                    if (!mIsBackButtonPressed) {

                        Intent intent = new Intent(
                                SplashScreen.this,
                                MainscreenActivity.class);
                        startActivity(intent);
                    }

                }
            }, 100);
        }
        } else{
            tempHandler.postDelayed(new Runnable() {
                public void run() {
                    // Same delayed hand-off for non-"SignalR" methods; no database is opened on
                    // this path.
                    finish();
                    if (!mIsBackButtonPressed) {

                        Intent intent = new Intent(
                                SplashScreen.this,
                                MainscreenActivity.class);
                        startActivity(intent);
                    }

                }
            }, 100);
        }

    }

}
