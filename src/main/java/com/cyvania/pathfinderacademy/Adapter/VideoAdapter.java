/*
 * Shows a list of videos in rows built from video_list_row, and on each tap decides whether to
 * play the video, open the plan list, or send the user to log in. Binding only sets text, and
 * picks the watchSession label from the login state and the video's type and planActive values.
 * When a logged-in user taps a playable video, the adapter shows a progress dialog and posts the
 * user's id, login key and video id with Volley. The response's server time and watch count are
 * then checked against the video's schedule and view limit before VideoPlayerYoutube or
 * VideoPlayerServer is started. All rows share the context, pDialog, loginid and loggedinkey
 * fields, and each tap rewrites them.
 */
package com.cyvania.pathfinderacademy.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvania.pathfinderacademy.AppController;
import com.cyvania.pathfinderacademy.ConnectionDetector;
import com.cyvania.pathfinderacademy.Login;
import com.cyvania.pathfinderacademy.Model.VideoListModel;
import com.cyvania.pathfinderacademy.PlanList;
import com.cyvania.pathfinderacademy.R;
import com.cyvania.pathfinderacademy.SessionManagement;
import com.cyvania.pathfinderacademy.VideoPlayerServer;
import com.cyvania.pathfinderacademy.VideoPlayerYoutube;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<VideoListModel> arrayList;
    ConnectionDetector cd;                      // Connection detector class
    Boolean isInternetPresent = false;          // flag for Internet connection status
    SessionManagement session;
    private String loginid;                     // Logged in user id to pass on to server platform
    private String loggedinkey;                 // Login key to pass to server platform
    /**
     * The category title and id are never shown in a row. They are only forwarded to PlanList when
     * a locked video is tapped.
     */
    private String categoryMainTitle;
    private String categoryMainId;

    private ProgressDialog pDialog;             // Progress dialog

    /**
     * The list is kept by reference, not copied, and onClick reads it again later at the tapped
     * position.
     */
    public VideoAdapter(Context passedContext, ArrayList<VideoListModel> passedArrayList, String passedcategoryMainTitle, String passedcategoryMainId) {
        session = new SessionManagement(passedContext);
        context = passedContext;
        arrayList = passedArrayList;
        categoryMainTitle= passedcategoryMainTitle;
        categoryMainId= passedcategoryMainId;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return arrayList != null ? arrayList.size() : 0;
    }
    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        VideoListModel videoListModel = arrayList.get(position);
        videoViewHolder.videotitle.setText(videoListModel.getTitle());
        // The row shows the author with a "By " prefix, while the raw getBy value is what gets
        // passed on to the player activities.
        videoViewHolder.videoby.setText("By "+videoListModel.getBy());
        videoViewHolder.videoid.setText(videoListModel.getId());
        videoViewHolder.videoduration.setText(videoListModel.getDuration());
        videoViewHolder.displayDateTime.setText(videoListModel.getDisplayDateTime());
        // Only a logged-in user looking at a type "2" video with planActive "0" sees Unlock. Every
        // other combination, and every logged-out case, shows WatchNow. Example: type "2" with
        // planActive "1" gives WatchNow, and type "1" gives WatchNow whatever planActive is.
        if (session.isLoggedIn()){
            if (videoListModel.getType().equals("2") && videoListModel.getPlanActive().equals("0")){
                videoViewHolder.watchSession.setText(R.string.Unlock);
            } else if (videoListModel.getType().equals("2") && videoListModel.getPlanActive().equals("1")){
                videoViewHolder.watchSession.setText(R.string.WatchNow);
            } else {
                videoViewHolder.watchSession.setText(R.string.WatchNow);
            }
        } else {
            videoViewHolder.watchSession.setText(R.string.WatchNow);
        }
    }
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_list_row, viewGroup, false);
        return new VideoViewHolder(view);
    }
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView videoid, videotitle, videoby, videoduration, displayDateTime, watchSession;
        public VideoViewHolder(View v) {
            super(v);
            // Replaces the adapter-wide context with the row view's context, which onClick then
            // uses for the dialogs, toasts and activity starts.
            context = v.getContext();
            v.setOnClickListener(this);
            videoid= v.findViewById(R.id.videoid);
            videotitle = v.findViewById(R.id.videotitle);
            videoby = v.findViewById(R.id.videoby);
            videoduration = v.findViewById(R.id.duration);
            displayDateTime= v.findViewById(R.id.displayDateTime);
            watchSession= v.findViewById(R.id.watchSession);
        }
        @Override
        public void onClick(View v) {
            // The video is looked up when the tap happens, at the row's current adapter position,
            // and the Volley callbacks below capture it.
            VideoListModel videoListModel = arrayList.get(getAdapterPosition());
            if (session.isLoggedIn()) {
                // The login id and key are read from the session on every tap and stored in
                // adapter fields, where getParams later picks them up.
                HashMap<String, String> user = session.getUserDetails();
                loginid = user.get("id");
                loggedinkey = user.get("loggedinkey");
                // A video is playable if its type is "1", or if its type is "2" with planActive
                // "1". Any other combination opens PlanList. Example: type "2" with planActive "0"
                // goes to PlanList without any network call.
                if (videoListModel.getType().equals("1") || (videoListModel.getType().equals("2") && videoListModel.getPlanActive().equals("1"))) {

                    try {
                        /* Show a dialog box on the screen */
                        pDialog = new ProgressDialog(context);
                        // The dialog can't be cancelled, so it stays up until the offline branch,
                        // the response handler or the error handler below dismisses it.
                        pDialog.setMessage("Loading Please wait.");
                        pDialog.setCancelable(false);
                        pDialog.show();

                        // Building the request
                        RequestQueue rq = AppController.getInstance().getRequestQueue();
                        // The request is built before connectivity is checked, and it is only
                        // queued when a connection is present.
                        StringRequest myRequest = new StringRequest(Request.Method.POST,
                                "https://onlineclass.tutoring.example/api/video/getwatchinfoanddatetime",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // Any JSON error, missing key, number or date parse
                                            // failure inside this handler drops to the catch
                                            // below, which dismisses the dialog and shows a
                                            // server-response alert.
                                            JSONObject json = new JSONObject(response);
                                            // Read the status of the api response
                                            String statusvalue = json.getString("status");
                                            // statusnumber is read before the status check because
                                            // the failure branch needs it to decide on a forced
                                            // logout.
                                            String statusnumber = json.getString("statusnumber");

                                            // The status is compared as the string "true", so any
                                            // other value, including a differently cased one,
                                            // takes the failure branch.
                                            if (statusvalue.equals("true")) {
                                                // noofwatch is the watch count returned by the
                                                // server, compared below with the video's own view
                                                // limit.
                                                String noofwatch = json.getString("noofwatch");
                                                String sdatetimevalue = json.getString("sdatetime");
                                                // Server time and the video's start and end times
                                                // are all parsed with this one pattern, so all three
                                                // must share it. The schedule checks below compare
                                                // against the server's time, never the device clock.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date serverDateTime = simpleDateFormat.parse(sdatetimevalue);
                                                Date videoStartDateTime = simpleDateFormat.parse(videoListModel.getStartDateTime());
                                                Date videoEndDateTime = simpleDateFormat.parse(videoListModel.getEndDateTime());

                                                // The dialog is dismissed only after all three dates
                                                // parse, so a parse failure still reaches the catch
                                                // while the dialog is showing, and the catch
                                                // dismisses it.
                                                pDialog.dismiss();
                                                // Validate server datetime against the video start and end datetime
                                                if (serverDateTime.after(videoStartDateTime)) {
                                                    // The view limit is checked before the join window.
                                                    // A noofView of 0 turns the limit off, and otherwise
                                                    // the video is blocked once the count reaches the
                                                    // limit. Example: noofView "3" with noofwatch "3"
                                                    // gives 3 >= 3 and shows this alert, while noofwatch
                                                    // "2" moves on to the join checks.
                                                    if (Integer.parseInt(videoListModel.getNoofView()) != 0 && Integer.parseInt(noofwatch) >= Integer.parseInt(videoListModel.getNoofView())) {
                                                        // Create an alert when the watch limit is reached
                                                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                        // Setting Dialog Title
                                                        alertDialog.setTitle("Message");
                                                        // Setting Dialog Message
                                                        alertDialog.setMessage("You have exceeded the limit allotted to you to watch this video.");
                                                        // Setting OK Button
                                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // OK only closes the dialog and starts nothing.
                                                                return;
                                                            }
                                                        });
                                                        // Showing Alert Message
                                                        alertDialog.show();
                                                    } else if (videoListModel.getJoinTimeLimit().equals("0")) {
                                                        // When joinTimeLimit is "0", the end time is never
                                                        // checked, so the video opens at any time after its
                                                        // start. serverType "1" picks the YouTube player,
                                                        // and any other value picks the server player.
                                                        if (videoListModel.getServerType().equals("1")) {
                                                            //Start Video player activity - Youtube
                                                            Intent i_video = new Intent(context, VideoPlayerYoutube.class);
                                                            //Pass the value to next activity - Youtube
                                                            i_video.putExtra("videoId", videoListModel.getId());
                                                            i_video.putExtra("videoTitle", videoListModel.getTitle());
                                                            i_video.putExtra("videoFile", videoListModel.getFile());
                                                            i_video.putExtra("videoDescription", videoListModel.getDescription());
                                                            i_video.putExtra("videoBy", videoListModel.getBy());
                                                            context.startActivity(i_video);

                                                        } else {
                                                            //Start Video player activity - Server
                                                            Intent i_video = new Intent(context, VideoPlayerServer.class);
                                                            //Pass the value to next activity - Server
                                                            i_video.putExtra("videoId", videoListModel.getId());
                                                            // Both players get the same five extras: id, title,
                                                            // file, description and author.
                                                            i_video.putExtra("videoTitle", videoListModel.getTitle());
                                                            i_video.putExtra("videoFile", videoListModel.getFile());
                                                            i_video.putExtra("videoDescription", videoListModel.getDescription());
                                                            i_video.putExtra("videoBy", videoListModel.getBy());
                                                            context.startActivity(i_video);
                                                        }

                                                    } else if (videoEndDateTime.after(serverDateTime)) {
                                                        // With any other joinTimeLimit, the video opens only
                                                        // while the server time is strictly before the end
                                                        // time. A server time equal to the end time falls
                                                        // through to the expired alert.
                                                        if (videoListModel.getServerType().equals("1")) {
                                                            //Start Video player activity - Youtube
                                                            Intent i_video = new Intent(context, VideoPlayerYoutube.class);
                                                            //Pass the value to next activity - Youtube
                                                            i_video.putExtra("videoId", videoListModel.getId());
                                                            i_video.putExtra("videoTitle", videoListModel.getTitle());
                                                            i_video.putExtra("videoFile", videoListModel.getFile());
                                                            i_video.putExtra("videoDescription", videoListModel.getDescription());
                                                            i_video.putExtra("videoBy", videoListModel.getBy());
                                                            context.startActivity(i_video);

                                                        } else {
                                                            //Start Video player activity - Server
                                                            Intent i_video = new Intent(context, VideoPlayerServer.class);
                                                            //Pass the value to next activity - Server
                                                            i_video.putExtra("videoId", videoListModel.getId());
                                                            // These extras match the joinTimeLimit "0" branch,
                                                            // so both players get the same data on either path.
                                                            i_video.putExtra("videoTitle", videoListModel.getTitle());
                                                            i_video.putExtra("videoFile", videoListModel.getFile());
                                                            i_video.putExtra("videoDescription", videoListModel.getDescription());
                                                            i_video.putExtra("videoBy", videoListModel.getBy());
                                                            context.startActivity(i_video);
                                                        }
                                                    } else {
                                                        // Create an alert when the joining session has expired
                                                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                        // Setting Dialog Title
                                                        alertDialog.setTitle("Message");
                                                        // Setting Dialog Message
                                                        alertDialog.setMessage("This class joining session has expired.");
                                                        // Setting OK Button
                                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                return;
                                                            }
                                                        });
                                                        // Showing Alert Message
                                                        alertDialog.show();
                                                    }
                                                } else {
                                                    // Create an alert when the video is accessed before its schedule
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                    // Setting Dialog Title
                                                    alertDialog.setTitle("Message");
                                                    // Setting Dialog Message
                                                    alertDialog.setMessage("You are trying to access this video lecture beyond the schedule time. Please check the schedule");
                                                    // Setting OK Button
                                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            return;
                                                        }
                                                    });
                                                    // Showing Alert Message
                                                    alertDialog.show();
                                                }
                                            } else {
                                                // On a non-"true" status, the server's message is
                                                // read and shown as a long toast centred on the
                                                // screen.
                                                String message = json.getString("message");
                                                // Dismiss progress dialog
                                                pDialog.dismiss();
                                                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                if (statusnumber.equals("5")) {
                                                    // A statusnumber of "5" also ends the session and
                                                    // opens Login as a new task, clearing the current
                                                    // back stack so this list can't be returned to with
                                                    // Back.
                                                    session.logoutUser();
                                                    Intent i_login = new Intent(context, Login.class);
                                                    // An empty redirectTo is passed here, unlike the
                                                    // logged-out tap below, which passes "VideoList".
                                                    i_login.putExtra("redirectTo", "");
                                                    i_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    context.startActivity(i_login);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // Dismiss a progress dialog about server is not responding correctly.
                                            pDialog.dismiss();
                                            // Create an alert iff we get a invalid api response
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            // Setting Dialog Title
                                            alertDialog.setTitle("Server Response Issue");
                                            // Setting Dialog Message
                                            alertDialog.setMessage("Server is not responding correctly. Please contact server team.");
                                            // Setting OK Button
                                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    return;
                                                }
                                            });
                                            // Showing Alert Message
                                            alertDialog.show();
                                            // The stack trace is printed after the alert is shown,
                                            // so it is only a log and does not change the flow.
                                            ex.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            // Volley calls this once the retry attempts are used up, or on a
                            // failed network response. The dialog is dismissed before the
                            // connectivity alert is shown.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Dismiss progress dialog
                                pDialog.dismiss();
                                // Create an alert for the failed request
                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                // Setting Dialog Title
                                alertDialog.setTitle("Network Connection Issue");
                                // Setting Dialog Message
                                alertDialog.setMessage("Your server connectivity is not responding. Please check connectivity.");
                                // Setting OK Button
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                });
                                // Showing Alert Message
                                alertDialog.show();
                            }
                        }) {
                            // Volley calls getParams when it builds the POST body. It sends the
                            // loginid and loggedinkey held in the adapter fields at that moment,
                            // together with the tapped video's id.
                            protected Map<String, String> getParams() {
                                Map<String, String> parameters = new HashMap<String, String>();
                                parameters.put("loginid", loginid);
                                parameters.put("loggedinkey", loggedinkey);
                                parameters.put("videoid", videoListModel.getId());
                                return parameters;
                            }
                        };

                        // Check internet connection
                        cd = new ConnectionDetector(context);
                        // Connectivity is checked after the dialog is already showing, which is
                        // why the offline branch dismisses it first. In that branch the request
                        // built above is dropped and never queued.
                        isInternetPresent = cd.isConnectingToInternet();

                        // Check for Internet Connection
                        if (!isInternetPresent) {
                            // Dismiss a progress dialog
                            pDialog.dismiss();
                            // Internet Connection is not present
                            AlertDialog alert = new AlertDialog.Builder(context).create();

                            // Setting Dialog Title
                            alert.setTitle("No Internet Connection");
                            // Setting Dialog Message
                            alert.setMessage("You don't have internet connection. Please check connectivity.");
                            // Setting OK Button
                            alert.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                            // Showing Alert Message
                            alert.show();
                        } else {
                            // Make the request
                            myRequest.setShouldCache(false);
                            // Volley's DefaultRetryPolicy here starts with a 10000 ms timeout and
                            // allows 2 retries, with the timeout growing by twice its current
                            // value on each retry: 10 s, then 30 s, then 90 s.
                            myRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
                            // The queue's whole cache is cleared before queuing, and
                            // setShouldCache(false) keeps this request from storing a cached
                            // response.
                            rq.getCache().clear();
                            rq.add(myRequest);
                        }
                    } catch (Exception ex) {
                        // This catch only covers creating the dialog and the request and queuing
                        // them. Failures while handling the response happen later on the callback
                        // and are caught inside onResponse.
                        ex.printStackTrace();
                        // Create an alert for any others exception throw
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        // Setting Dialog Title
                        alertDialog.setTitle("Error");
                        // Setting Dialog Message
                        alertDialog.setMessage("Class session format issues. Please contact support team.");
                        // Setting OK Button
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                        // Showing Alert Message
                        alertDialog.show();
                    }
                } else {
                    // A video that isn't playable opens PlanList for the current category, passing
                    // its title and id.
                    Intent i = new Intent(context, PlanList.class);
                    i.putExtra("categoryMainTitle", categoryMainTitle);
                    i.putExtra("categoryMainId", categoryMainId);
                    context.startActivity(i);
                }
            } else {
                // A logged-out tap opens Login with redirectTo "VideoList" and without
                // task-clearing flags, so this screen stays on the back stack under Login.
                Intent i_login = new Intent(context, Login.class);
                i_login.putExtra("redirectTo","VideoList");
                context.startActivity(i_login);
            }
        }
    }

}
