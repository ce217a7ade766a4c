package org.belrito.iris.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.core.PullCallResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoiceMailData;
import com.belrito.android.xsilibrary.model.ContactRef;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import org.belrito.iris.attachments.AttachmentConstants;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.AttachmentOriginal;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.RoomManager;
import org.belrito.iris.manager.SessionManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.PreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's requests to its server: sign-in, the session data (configuration, profile,
 * voicemail, directory, branding), message sync and send, presence, pull call, room info and
 * update check.
 */
public class ApiService {

    private static final String TAG = "ApiService";

    /** The server's endpoints, relative to the stored server address (see HttpManager). */
    interface Endpoints {
        @POST("login")
        Call<JsonObject> login(@Body JsonObject credentials);

        @POST("logout")
        Call<JsonObject> logout();

        @GET("config")
        Call<ConfigDetailsBean> config();

        @GET("profile")
        Call<UserProfileData> profile();

        @GET("voicemail")
        Call<VoiceMailData> voiceMail();

        @GET("directory")
        Call<List<ContactBean>> directory();

        @GET("branding")
        Call<DynamicBrandingResponse> branding();

        @GET("logintoken")
        Call<JsonObject> loginToken();

        @GET("messages")
        Call<MessageResponse> messages(@Query("syncToken") String syncToken);

        @POST("messages")
        Call<MessageResponse> send(@Body SendMessageRequest request);

        @GET("presence")
        Call<PresenceInfoResponse> presence(@Query("jid") String jid);

        @GET("pullcall")
        Call<PullCallResponse> pullCall();

        @GET("rooms/{userId}")
        Call<JsonObject> roomInfo(@Path("userId") String userId, @Query("token") String token);

        @GET("version")
        Call<JsonObject> version(@Query("current") String currentVersion);

        @GET("rooms/{roomId}/members")
        Call<List<MUCParticipant>> roomMembers(@Path("roomId") String roomId);

        @POST("rooms/{roomId}/members")
        Call<List<MUCParticipant>> joinRoom(@Path("roomId") String roomId);

        @DELETE("rooms/{roomId}/members")
        Call<List<MUCParticipant>> leaveRoom(@Path("roomId") String roomId);

        @POST("calloption")
        Call<JsonObject> callOption(@Body JsonObject request);
    }

    private static ApiService instance;

    private volatile String userId;
    private volatile String userJid;
    private volatile boolean loggedIn;
    private volatile boolean sessionReady;
    // Raised by setCallback(null) (cancels delivery of every answer still due) and at sign-in /
    // sign-out; a response reaches its callback only if the count is unchanged since its request.
    private volatile int generation;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    static <T> T body(Response<T> response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return response.body();
    }

    /**
     * Signs in and loads the session data. Blocking. Returns 100 when signed in, 102 when the
     * server refuses the credentials, 101 when the server can't be reached.
     */
    public int signIn(Context context, String userName, String password, int tokenType) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userName", userName);
        credentials.addProperty("password", password);
        credentials.addProperty("tokenType", tokenType);
        try {
            Response<JsonObject> response = HttpManager.getInstance().endpoints().login(credentials).execute();
            if (response.code() == 401 || response.code() == 403) {
                Logger.debug(TAG, "Sign-in refused: " + response.code());
                return 102;
            }
            JsonObject account = body(response);
            userId = account.get("userId").getAsString();
            userJid = account.get("jid").getAsString();
            loggedIn = true;
            PreferenceStore.setTokenExpiry(account.get("tokenExpiry").getAsLong());
            loadSessionData(context, true);
            // the first automatic update check: syncIfStale and SyncManager go on from its time
            if (PreferenceStore.getLastUpdateCheckTime() == 0L && AppUtils.isAutoUpdateCheckEnabled()) {
                checkForUpdate(null, null, true);
            }
            return 100;
        } catch (IOException e) {
            Logger.error(TAG, "Sign-in failed", e);
            return 101;
        }
    }

    /**
     * Fetches configuration, profile, voicemail, the directory (into ContactStore), messages and
     * branding, then tells the app.
     */
    private void loadSessionData(final Context context, final boolean fastLogin) throws IOException {
        Endpoints api = HttpManager.getInstance().endpoints();
        ConfigDetailsBean config = body(api.config().execute());
        HttpManager.getInstance().setConfigDetails(config);
        // the calling library's UC settings: chat (the invitation menu) and the own room's guest link
        UCConfiguration uc = CallController.getInstance().getUCConfiguration();
        uc.setChatAllowed(config.isChatAllowed());
        uc.setGuestJoinLink(ModuleRouter.getInstance().getGuestJoinLink());
        SessionManager.getInstance().setUserData(body(api.profile().execute()));
        SessionManager.getInstance().setVoiceMailData(body(api.voiceMail().execute()));
        for (ContactBean contact : body(api.directory().execute())) {
            ContactStore.getInstance().saveContact(contact);
        }
        saveMessages(body(api.messages(PreferenceStore.getSyncToken()).execute()));
        final DynamicBrandingResponse branding = body(api.branding().execute());
        sessionReady = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            DynamicBranding.setBranding(branding);
            DynamicBranding.applyBranding(context);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("on_config_complete").putExtra("isFastLogin", fastLogin));
        });
    }

    public void prepareFastLogin() {
        loggedIn = false;
        sessionReady = false;
        generation++;
    }

    /** Blocking: signs in again with the stored account, or reloads the session data. */
    public void reinitializeUms() {
        Context context = AppUtils.getAppContext();
        if (!loggedIn) {
            signIn(context, PreferenceStore.getString("uName", null), PreferenceStore.getPassword(),
                    PreferenceStore.getInt("uTokenType", -1));
            return;
        }
        try {
            loadSessionData(context, false);
        } catch (IOException e) {
            Logger.error(TAG, "Reinitialize failed", e);
        }
    }

    /** Reloads the session data in the background (drawer opened, room buttons). */
    public void refreshData() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                loadSessionData(AppUtils.getAppContext(), false);
            } catch (IOException e) {
                Logger.error(TAG, "Refresh failed", e);
            }
        });
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSessionReady() {
        return sessionReady;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserJid() {
        return userJid;
    }

    public DeploymentModel.TargetType getDefaultLandingTarget() {
        ConfigDetailsBean config = HttpManager.getInstance().getConfigDetails();
        if (config == null || config.getDeploymentModel() == null || config.getDeploymentModel().getTargetType() == null) {
            return DeploymentModel.TargetType.MESSAGING;
        }
        return config.getDeploymentModel().getTargetType();
    }

    public void setCallback(Callback callback) {
        generation++;
    }

    /** Tells the callback (if any) unless delivery was cancelled since the request. */
    private <T> Callback<T> pending(final Callback<T> callback) {
        final int made = generation;
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (callback != null && generation == made) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null && generation == made) {
                    callback.onFailure(call, t);
                }
            }
        };
    }

    /** Fetches the messages newer than the sync token, stores them, then calls back. */
    public void getMessages(String syncToken, Callback<MessageResponse> callback) {
        if (PreferenceStore.getString("uServerAdd", null) == null) {
            return; // no account stored yet: there is no server to ask
        }
        final Callback<MessageResponse> delivery = pending(callback);
        HttpManager.getInstance().endpoints().messages(syncToken).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    saveMessages(response.body());
                }
                delivery.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                Logger.error(TAG, "Message fetch failed", t);
                delivery.onFailure(call, t);
            }
        });
    }

    /** Fetches what is new since the stored sync token (push "NewText", chat menu). */
    public void refreshMessages() {
        getMessages(PreferenceStore.getSyncToken(), null);
    }

    private void saveMessages(MessageResponse response) {
        for (MessageResponse.Message message : response.getMessages()) {
            ConversationStore.getInstance().saveMessage(toMessageBean(message));
        }
        PreferenceStore.setSyncToken(response.getSyncToken());
    }

    /**
     * A conversation is keyed by the other party's JID (the group's JID for group types, the room
     * id for a room, whose JID is its owner's); the sender's own copy keeps the window id it was
     * sent with.
     */
    private MessageBean toMessageBean(MessageResponse.Message message) {
        boolean mine = message.getFrom().equalsIgnoreCase(userJid);
        String peer = mine || message.getType().startsWith("group") ? message.getTo() : message.getFrom();
        // An incoming broadcast or alert is one-way from its sender: the sender is the contact.
        boolean oneWay = !mine && ("groupbroadcast".equals(message.getType()) || "groupalert".equals(message.getType()));
        String window = "groupchat".equals(message.getType()) ? RoomManager.getInstance().getRoomId(null, peer) : peer;
        MessageBean bean = new MessageBean();
        bean.setMsgId(message.getMsgId());
        bean.setFrom(message.getFrom());
        bean.setTo(message.getTo());
        bean.setType(message.getType());
        bean.setBody(message.getBody());
        bean.setLang(message.getLang());
        bean.setDomain(message.getDomain());
        bean.setCreatedTs(message.getCreatedTs());
        bean.setIsSender(mine);
        bean.setContactId(oneWay ? message.getFrom() : peer);
        bean.setWindowId(mine && message.getWindowId() != null ? message.getWindowId() : window);
        bean.setMembers(message.getMembers());
        bean.setSendFailed(false);
        // A file sent to this user is fetched when opened; the sender keeps the local copy.
        if (message.getAttachment() != null && !mine) {
            AttachmentBean attachment = new AttachmentBean();
            attachment.setAttachmentId(message.getAttachment().getId());
            attachment.setMsgId(message.getMsgId());
            attachment.setState(AttachmentConstants.UploadState.STATE_UPLOADED.ordinal());
            attachment.setTitle(message.getAttachment().getName());
            attachment.setOriginal(new AttachmentOriginal(message.getAttachment().getUrl()));
            bean.setAttachments(new ArrayList<>(Collections.singletonList(attachment)));
        }
        return bean;
    }

    /** Sends the message; it is stored when the server answers, marked failed if it could not go. */
    public void sendMessage(SendMessageRequest request) {
        final MessageBean bean = request.getMessage();
        bean.setIsSender(true);
        HttpManager.getInstance().endpoints().send(request).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    bean.setCreatedTs(response.body().getMessages().get(0).getCreatedTs());
                }
                bean.setSendFailed(!response.isSuccessful());
                ConversationStore.getInstance().saveMessage(bean);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                Logger.error(TAG, "Message send failed", t);
                bean.setSendFailed(true);
                ConversationStore.getInstance().saveMessage(bean);
            }
        });
    }

    /** The signed-in user's own presence. */
    public void getPresenceInfo(Callback<PresenceInfoResponse> callback) {
        getPresenceInfo(userJid, callback);
    }

    public void getPresenceInfo(String jid, Callback<PresenceInfoResponse> callback) {
        HttpManager.getInstance().endpoints().presence(jid).enqueue(pending(callback));
    }

    public void joinRoom(String roomId) throws IOException {
        body(HttpManager.getInstance().endpoints().joinRoom(roomId).execute());
    }

    public void leaveRoom(String roomId) throws IOException {
        body(HttpManager.getInstance().endpoints().leaveRoom(roomId).execute());
    }

    public List<MUCParticipant> getRoomParticipants(String roomId) throws IOException {
        return body(HttpManager.getInstance().endpoints().roomMembers(roomId).execute());
    }

    /** Sends a call option request (e.g. 207, the outgoing call option) to the server. */
    public void updateCallOption(int requestCode, int option) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("requestCode", requestCode);
        request.addProperty("option", option);
        body(HttpManager.getInstance().endpoints().callOption(request).execute());
    }

    /** Emits the user's active call (a response with no record when there is none). */
    public Observable<PullCallResponse> getPullCallInfo() {
        return Observable.fromCallable(() -> body(HttpManager.getInstance().endpoints().pullCall().execute()));
    }

    /**
     * Asks for the contact's room with a fresh login token; emits the room token, or
     * "refresh token" when the server did not accept the login token.
     */
    public void fetchRoomInfo(final ContactRef contact, DisposableObserver<Object> observer) {
        SessionManager.getInstance().fetchLoginToken()
                .map(token -> (Object) body(HttpManager.getInstance().endpoints().roomInfo(contact.getUserId(), token).execute())
                        .get("token").getAsString())
                .subscribe(observer);
    }

    /**
     * Asks the server for the latest app version (appVersion null: this app's version). An
     * automatic check records its time, so the next automatic check waits a day.
     */
    public void checkForUpdate(String appVersion, final Callback<JsonObject> callback, final boolean automatic) {
        String current = appVersion != null ? appVersion : AppUtils.getAppContext().getString(R.string.internal_app_version);
        HttpManager.getInstance().endpoints().version(current).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (automatic && response.isSuccessful()) {
                    PreferenceStore.setLastUpdateCheckTime(System.currentTimeMillis());
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.error(TAG, "Update check failed", t);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** Ends the session on the server and forgets it here. */
    public void logout(Context context) {
        if (loggedIn) {
            // Sent on a dispatcher of its own: the sign-out cancels the app's requests right after
            // (HttpManager.cancelAll), and this one must still reach the server.
            okhttp3.Request request = HttpManager.getInstance().endpoints().logout().request();
            HttpManager.getInstance().getHttpClientConfig().newBuilder().dispatcher(new okhttp3.Dispatcher()).build()
                    .newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                            Logger.debug(TAG, "Signed out: " + response.code());
                            response.close();
                        }

                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            Logger.error(TAG, "Sign-out request failed", e);
                        }
                    });
        }
        clearSession();
    }

    public void clearSession() {
        loggedIn = false;
        sessionReady = false;
        userId = null;
        userJid = null;
        generation++;
        SessionManager.getInstance().clear();
    }
}
