/*
 * Packages a trip's route analysis results into a gzipped JSON bundle, PUTs it to the server, and
 * caches the bytes under the app cache directory when the upload cannot finish so a later pass can
 * resend them. sendLogSync builds the trip-level fields on the caller's thread. A background task
 * then adds one leg per analysis result, compresses the bundle and hands it to sendToServer.
 * sendToServer blocks on a Volley future and picks the fate of the bytes from the outcome: no
 * response, a timeout or a non-422 error code writes them to disk, while success or 422 deletes
 * the file being resent. checkForAndResendFiles walks that cache folder and feeds each file back
 * through sendToServer.
 */
package com.tordevio.app.navigation;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.app.routing.RouteEvaluator;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.GzipUtil;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLogManager {
    /**
     * Subfolder of the cache directory that holds unsent bundles, one file per trip plan uuid
     * named uuid + ".json.gz".
     */
    private static final String FOLDER = "route_analysis";

    public static final String RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final String LOG_TAG = RouteLogManager.class.getCanonicalName();

    protected Application mApplication;

    protected Map<String, String> params;
    protected Map<String, String> headers;

    @Inject
    protected IConfig mConfig;
    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected ConversationManager mConversationManager;

    public RouteLogManager(Application app) {
        this.mApplication = app;
        ((InjectingApplication) app).getAppComponent().inject(this);
    }

    /**
     * Returns as soon as the AsyncTask is queued; the blocking upload runs on the background
     * thread. Trip-level load fields come from the first analysis result that carries a load.
     */
    public void sendLogSync(final RouteEvaluator evaluator) {
        final SimpleDateFormat rfc3339 = new SimpleDateFormat(RFC3339_PATTERN);

        //Set up loadlist related options in json; without a load its fields are left out
        Load load = findLoad(evaluator);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeBundle", true);
            jsonObject.put("turnByTurnRoute", evaluator.isNavigation());
            jsonObject.put("routeBatchUuid", load == null ? null : load.getRouteBatchUuid());
            jsonObject.put("tripPlanUuid", evaluator.getTripPlanUuid());
            jsonObject.put("startingStopNumber", evaluator.getStartStopNumber());

            // loadChanges is added only when a load exists and reports a non-null list; an empty
            // list still produces an empty array.
            List<String> changeSet = load == null ? null : load.getLoadChangesApplied();
            if(changeSet != null) {
                Log.d(LOG_TAG, "Found applied load changes.");
                JSONArray jsonSet = new JSONArray();
                for(String uuid : changeSet){
                    jsonSet.put(uuid);
                }
                jsonObject.put("loadChanges", jsonSet);
            } else {
                Log.d(LOG_TAG, "No applied load changes");
            }

            JSONObject options = new JSONObject();
            options.put("supports_internal_stop_number", true);
            jsonObject.put("workflowOptions", options);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to json: " + e.getMessage(), e);
        }

        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                JSONArray routeLegs = new JSONArray();

                // Legs are written in the iteration order of the evaluator's key set.
                for (Integer stop : evaluator.getAnalysisResults().keySet()) {
                    RouteAnalysisResult analysis = evaluator.getAnalysisResults().get(stop);
                    routeLegs.put(serializeRouteLeg(analysis, rfc3339));
                }

                try {
                    jsonObject.put("routeLegs", routeLegs);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error adding route leg: " + e.getMessage());
                }

                // The body is compressed here to match the Content-Encoding: gzip header set in
                // sendToServer.
                byte[] byteArray = GzipUtil.zip(jsonObject.toString());
                sendToServer(byteArray, evaluator.getTripPlanUuid(), mApplication.getCacheDir(), null);

                //Remove serialized data now that we've written it
                for (Integer stop : evaluator.getAnalysisResults().keySet()) {
                    RouteAnalysisResult analysis = evaluator.getAnalysisResults().get(stop);
                    // This runs whatever the upload outcome, because sendToServer has already sent
                    // or cached the compressed bytes. A later sendLogSync on the same evaluator
                    // sends legs without a "route" field.
                    analysis.serializedRoute = null;
                }

                return null;
            }
        }).execute();
    }

    /**
     * Builds one leg; org.json drops a key whose value is null, so a missing load or parentRouteId
     * leaves that key out. The route is attached only while serializedRoute is set, and a leg
     * whose route fails to parse is kept without it.
     */
    private JSONObject serializeRouteLeg(RouteAnalysisResult result, SimpleDateFormat format) {
        JSONObject leg = new JSONObject();

        Log.d(LOG_TAG, "Sending route leg: " + result.routeId);

        try {
            leg.put("id", result.routeId);
            leg.put("generatedAt", format.format(result.generatedAt));
            leg.put("requestedAt", format.format(result.requestedAt));
            leg.put("loadId", result.load == null ? null : result.load.getId());
            leg.put("stopNumber", result.stopNumber);
            leg.put("isReroute", result.isReroute);
            leg.put("trafficRerouteIgnored", result.isTrafficRerouteIgnored);
            leg.put("parentRouteId", result.parentRouteId);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to json: " + e.getMessage(), e);
        }

        if (result.serializedRoute != null) {
            try {
                leg.put("route", new JSONObject(result.serializedRoute));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error adding route: " + e.getMessage());
            }
        }
        return leg;
    }

    /**
     * fileToDelete is null for a fresh upload and the cached file for a resend. The call blocks
     * for up to 10 seconds, so it runs off the main thread, as both callers do from an AsyncTask.
     */
    private void sendToServer(final byte[] data,
                              final String tripPlanUuid,
                              final File cacheDir,
                              final File fileToDelete) {
        //Make sure Session isn't null
        if(mSessionManager.getAuthentication() == null){
            // Without a session nothing is sent or cached, so a resend file stays for the next
            // pass.
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }
        final String url = mConfig.getBaseUrl() + "/routes/batch/" + tripPlanUuid;

        Log.d(LOG_TAG, "Putting to url: " + url);

        final String token = mSessionManager.getAuthentication().getToken();
        // User agent headers plus token auth and gzip JSON markers; getHeaders below merges them
        // over Volley's own headers.
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + token);
        headers.put("Content-Encoding", "gzip");
        headers.put("Content-Type", "application/json");

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.PUT, url, future, future) {
            @Override
            public byte[] getBody() {
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> result = super.getHeaders();

                // Volley's default headers are an immutable empty map, so a fresh HashMap is
                // needed before putAll.
                if (result == null || result.equals(Collections.emptyMap())) {
                    result = new HashMap<String, String>();
                }

                result.putAll(headers);

                return result;
            }
        };

        // 20 s socket timeout, zero retries, backoff multiplier 1. The wait below gives up after
        // 10 s, before this timeout can fire.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

        mRequestQueue.add(request);

        try {
            // The response body is ignored; any successful response counts.
            future.get(10, TimeUnit.SECONDS);
            Log.d(LOG_TAG, "Successfully sent route batch for: " + tripPlanUuid);

            if (fileToDelete != null) {
                Log.d(LOG_TAG, "Deleting file: " + fileToDelete.getAbsolutePath());
                fileToDelete.delete();
            }
        } catch (InterruptedException e) {
            // On interrupt the bytes are neither cached nor deleted.
            Log.i(LOG_TAG, "Error interrupted");
        } catch (ExecutionException e) {
            Log.d(LOG_TAG, "Error executing: " + e.getMessage());
            if (e.getCause() instanceof VolleyError) {
                VolleyError volleyE = (VolleyError) e.getCause();

                //server responded but with error code
                if (volleyE != null && volleyE.networkResponse != null) {

                    switch (volleyE.networkResponse.statusCode) {
                        // The server rejected the contents, so resending the same bytes cannot
                        // succeed: a resend file is deleted and fresh data is not cached.
                        case 422: //Unprocessable Entity
                            Log.w(LOG_TAG, "Bad response from server");
                            if (fileToDelete != null) {
                                fileToDelete.delete();
                            }
                            break;
                        // For example, a 500 or 401 overwrites <uuid>.json.gz with these bytes for
                        // a later resend.
                        default: //and other responses to save here
                            writeToFile(data, tripPlanUuid, cacheDir);
                            break;
                    }
                } else {
                    //no response from server, keep the data for a later resend
                    writeToFile(data, tripPlanUuid, cacheDir);
                }
            } else {
                // A failure without a VolleyError cause is only logged; nothing is cached or
                // deleted.
                Log.d(LOG_TAG, "Failed sending route log: " + e.getCause(), e);
            }
        } catch (TimeoutException e) {
            Log.w(LOG_TAG, "TimeoutException: " + e.getMessage());
            // The file name comes from the same uuid, so a resend that times out rewrites its own
            // file with identical bytes.
            writeToFile(data, tripPlanUuid, cacheDir);

        }
    }

    /**
     * Replaces any earlier bundle for the same trip plan; an IOException is printed and the data
     * is not kept.
     */
    private void writeToFile(byte[] data, String tripPlanUuid, File cacheDir) {
        String filePath = getFilePath(tripPlanUuid, cacheDir);
        Log.d(LOG_TAG, "Writing file to: " + filePath);

        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from the file length and reads into it; returns null if opening or reading
     * throws.
     */
    private byte[] readFromFile(File f) {
        byte[] body = null;
        try (FileInputStream fileInputStream = new FileInputStream(f)) {
            body = new byte[(int) f.length()];
            fileInputStream.read(body, 0, (int) f.length());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading file: " + e.getMessage(), e);
        }
        return body;
    }

    /**
     * Creates the folder on first use and returns null if it cannot be made; otherwise the path is
     * cacheDir/route_analysis/<uuid>.json.gz.
     */
    private String getFilePath(String uuid, File cacheDir) {
        File routeAnalysis = new File(cacheDir, FOLDER);

        if (!routeAnalysis.exists()) {
            if (!routeAnalysis.mkdirs()) {
                Log.e(LOG_TAG, "failed to create directory");
                return null;
            }
        }
        return new File(routeAnalysis.getPath() + File.separator + uuid + ".json.gz").getAbsolutePath();
    }

    /**
     * Each file name without its ".json.gz" suffix becomes the trip plan uuid in the URL. The file
     * is passed as fileToDelete so success or a 422 removes it. Files are sent one after another,
     * each waiting up to 10 s.
     */
    public void checkForAndResendFiles() {
        final File cacheDir = mApplication.getCacheDir();

        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(LOG_TAG, "Checking for route logs...");

                try {
                    File f = new File(cacheDir, FOLDER);
                    File list[] = f.listFiles();

                    // listFiles returns null when the folder does not exist yet, which is treated
                    // as nothing to resend.
                    if (list != null && list.length != 0) {
                        for (File file : list) {
                            String uuid = file.getName().replace(".json.gz", "");
                            byte[] data = readFromFile(file);
                            sendToServer(data, uuid, cacheDir, file);
                        }
                    } else {
                        Log.v(LOG_TAG, "No route files to resend..");
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error getting file listing: " + e.getMessage(), e);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Logs content in 4000-character pieces, recursing on the remainder; 9000 characters log as
     * 4000, 4000, then 1000.
     */
    public static void largeLog(String content) {
        if(content.length() > 4000) {
            Log.d(LOG_TAG, content.substring(0, 4000));
            largeLog(content.substring(4000));
        } else {
            Log.d(LOG_TAG, content);
        }
    }

    /**
     * Returns the load of the first analysis result that has one, in values() iteration order, or
     * null if none do.
     */
    private Load findLoad(RouteEvaluator evaluator) {
        for (RouteAnalysisResult analysis : evaluator.getAnalysisResults().values()) {
            if (analysis.load != null) {
                return analysis.load;
            }
        }
        return null;
    }
}
