/*
 * Sends every call to the club's server through one lazily created Volley queue. Each call builds
 * its address with url(), which appends the stored session token when one exists. POST calls send
 * their fields as a form body through the StringRequest getParams hook. Every request carries a
 * tag, which lets a caller cancel a group with RequestQueue.cancelAll.
 */
package com.symedex.fubalytics.sync;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.symedex.fubalytics.utils.UserUtils;
import com.symedex.fubalytics.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's calls to the club's server on one Volley queue; answers arrive on the main
 * thread through the given listeners.
 */
public class ApiHelper {

    /**
     * Created on first use by getInst; there is only one queue for the whole process.
     */
    private static ApiHelper mInstance;
    private final RequestQueue mRequestQueue;

    private ApiHelper() {
        // Needs Utils.setContext to have run already, which FubalyticsApplication.onCreate does
        // before any screen exists.
        mRequestQueue = Volley.newRequestQueue(Utils.getContext());
    }

    /**
     * synchronized so two threads calling at once still end up sharing a single instance.
     */
    public static synchronized ApiHelper getInst() {
        if (mInstance == null) {
            mInstance = new ApiHelper();
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Full address of an API call, signed with the session token when there is one.
     */
    private static String url(String path) {
        Uri.Builder builder = Uri.parse(Api.BASE_URL + path).buildUpon();
        // The token is read when each request is built, so calls made after saveSession stores it
        // are signed. When it is null the address stays unsigned. For example, "tags.json" with
        // token T becomes BASE_URL + "tags.json?auth_token=T".
        if (UserUtils.getAuthToken() != null) {
            builder.appendQueryParameter("auth_token", UserUtils.getAuthToken());
        }
        return builder.build().toString();
    }

    private void post(String path, final Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener, Object tag) {
        // Volley encodes the map from getParams as an application/x-www-form-urlencoded body for
        // POST, so the fields go in the body, not the URL.
        StringRequest request = new StringRequest(Request.Method.POST, url(path), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The tag lets callers cancel their pending requests together with
        // RequestQueue.cancelAll(tag).
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void signIn(String email, String password, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // Email and password travel only in the form body.
        post("users/sign_in.json", params, listener, errorListener, tag);
    }

    /**
     * Fetches one lookup list, e.g. "tag_types", as a JSON array.
     */
    public void getLookupList(String name, Response.Listener<String> listener, Response.ErrorListener errorListener,
                              Object tag) {
        // GET carries no body; the list name alone becomes the address, for example "team_ranks"
        // gives BASE_URL + "team_ranks.json".
        StringRequest request = new StringRequest(Request.Method.GET, url(name + ".json"), listener, errorListener);
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void createRecording(String opponentName, int eventTypeId, boolean isPublic, Response.Listener<String> listener,
                                Response.ErrorListener errorListener, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("opponent_name", opponentName);
        // Numbers are turned into text by string concatenation because form fields are strings.
        params.put("event_type_id", "" + eventTypeId);
        // Booleans are sent as "1" or "0".
        params.put("is_public", isPublic ? "1" : "0");
        post("recordings.json", params, listener, errorListener, tag);
    }

    public void getPlayersByRecording(long recordingId, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener, Object tag) {
        // Reuses the lookup GET, so recording 42 is fetched from "recordings/42/players.json".
        getLookupList("recordings/" + recordingId + "/players", listener, errorListener, tag);
    }

    public void resetPasswordRequest(String email, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        post("users/password.json", params, listener, errorListener, tag);
    }

    public void submitTag(int tagTypeId, long videoId, boolean isPublic, Response.Listener<String> listener,
                          Response.ErrorListener errorListener, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("tag_type_id", "" + tagTypeId);
        params.put("video_id", "" + videoId);
        params.put("is_public", isPublic ? "1" : "0");
        post("tags.json", params, listener, errorListener, tag);
    }

    public void assignPlayer(long tagId, long playerId, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("player_id", "" + playerId);
        // Always tagged with ApiHelper.class, so these requests can only be cancelled under that
        // tag.
        post("tags/" + tagId + "/players.json", params, listener, errorListener, ApiHelper.class);
    }
}
