/*
 * Static entry points that a host game calls to run a match: launch opens the welcome or home
 * screen, startMatch begins a replay of the current match, and abortMatch or reportScore stop it,
 * open the post-match screen and then clear per-match state. Per-match state is the current match
 * in LanravoContext, the calledStartMatch flag and the cached heartbeat settings, all reset
 * together by finalizeMatch. While a match runs, updatePlayersCurrentScore sends throttled score
 * heartbeats. The metadata helpers read the app manifest to pick the server URL.
 */
package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.AppUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Lanravo {

  public static final String TAG = "LANRAVO";
  /**
   * Request code for every startActivityForResult call here, so the calling activity can recognise
   * the result in onActivityResult.
   */
  public static final int START_LANRAVO_CODE = 2455;

  static {
    // Runs once when the class loads, so Match and Player are registered before any method here
    // touches the database.
    LanravoDBHelper.register(Match.class, Player.class);
  }

  /**
   * Set by startMatch and passed to the post-match screen so it can tell whether play actually
   * began; cleared by finalizeMatch.
   */
  public static boolean calledStartMatch;

  /**
   * Maps Java field names to underscore JSON names, e.g. heartbeatSeconds to heartbeat_seconds.
   */
  public static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create();

  private static final String METADATA_SERVER_URL = ".server_url";

  /**
   * Throws so the class is only used through its static members.
   */
  Lanravo() {
    throw new RuntimeException("Lanravo is intended to be used statically");
  }

  public static void launch(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ArrayList<String> errors = AppUtils.checkVariables(activity);
        boolean emulated = AppUtils.isEmulator();
        // Environment and version checks run only when the variable check found no errors.
        if (!(errors.size() > 0)) {
          AppUtils.checkEnvironment(activity);
          AppUtils.checkAppCodeVersion(activity);
        }
        Class launch = HomeActivity.class;
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity);
        // Any startup error, a first launch or no stored grant sends the user to the welcome
        // screen; otherwise the home screen opens.
        if (errors.size() > 0 || userPreferences.isFirstLaunch() || prefGlobal.getGrant() == null) {
          launch = WelcomeActivity.class;
        }

        //Store the last known App Version and GameId.
        prefGlobal.setLastKnownServerUrl(prefGlobal.getServerUrl());
        prefGlobal.setLastKnownGameId(prefGlobal.getGameId());
        prefGlobal.setLastKnownVersionCode(BuildConfig.VERSION_NAME);
        Intent i = new Intent(activity, launch);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The welcome screen receives the error list only when there is one; an emulator is
        // flagged separately and does not by itself change the target screen.
        if (errors.size() > 0) {
          i.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, errors);
        }
        if (emulated) {
          i.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
        }
        activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);
      }
    });
  }

  public static void startMatch(Activity activity) {
    calledStartMatch = true;
    // The flag is set before the replay starts, so a later abort or score report records that play
    // began.
    ReplayUtil.startReplay(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
  }

  public static void abortMatch(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ReplayUtil.stopReplay();
        Intent i = new Intent(activity, PLOWActivity.class);
        i.putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.CANCEL_MATCH);
        i.putExtra(PLOWActivity.PLOW_MATCH, LanravoContext.getCurrentMatch());
        i.putExtra(PLOWActivity.PLOW_START_MATCH, calledStartMatch);
        activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);
        // Runs after the intent is built, because it clears the current match and calledStartMatch
        // that the extras have just read.
        finalizeMatch();
      }
    });
  }

  public static void reportScore(final Activity activity, final BigDecimal score) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ReplayUtil.stopReplay();
        Intent i = new Intent(activity, PLOWActivity.class);
        // Gives the extras the class loader that knows Match, so the parcelled match can be read
        // back.
        i.setExtrasClassLoader(Match.class.getClassLoader());
        i.putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SUBMIT_SCORE);
        // Sent as text, e.g. a BigDecimal of 12.50 becomes "12.50" with its scale kept.
        i.putExtra(PLOWActivity.SCORE, score.toString());
        i.putExtra(PLOWActivity.PLOW_MATCH, LanravoContext.getCurrentMatch());
        i.putExtra(PLOWActivity.PLOW_START_MATCH, calledStartMatch);
        activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);
        finalizeMatch();
      }
    });
  }

  public static boolean isMatchInProgress() {
    return LanravoContext.getCurrentMatch() != null;
  }

  public static LanravoRandom getRandom() {
    // The random source is looked up per current match, so values follow the match rather than the
    // device.
    return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
  }

  public static void registerPushToken(Context context, String pushToken) {
    PushRegistrationService.register(context, pushToken);
  }

  /**
   * Built lazily on the first score update of a match and set to null by finalizeMatch, so each
   * match reads the settings again.
   */
  private static HeartbeatPreferences heartbeatPreferences;

  private static class HeartbeatPreferences {
    boolean enabled;
    String heartbeatStatus;
    Integer heartbeatSeconds;
    long heartbeatTimestamp;

    HeartbeatPreferences(Activity activity) {
      LanravoPreferences preferences = LanravoPreferences.instance(activity);
      this.heartbeatStatus = preferences.getSetting(GameSetting.HEARTBEAT_STATUS);
      // Status "OFF" disables heartbeats, "CASH" enables them only for a cash tournament, and any
      // other value, including null, enables them.
      this.enabled = (!"CASH".equals(heartbeatStatus) || LanravoContext.getCurrentTournament().isCash()) && !"OFF".equals(heartbeatStatus);
      // Throws NumberFormatException if the setting is missing or not a whole number.
      this.heartbeatSeconds = Integer.parseInt(preferences.getSetting(GameSetting.HEARTBEAT_SECONDS));
      this.heartbeatTimestamp = 0;
    }

    boolean shouldSendHeartbeat(long currentTime) {
      // With 30 seconds the gap must reach 30000 ms; since the timestamp starts at 0, the first
      // call of a match always sends.
      return (currentTime - heartbeatPreferences.heartbeatTimestamp) >= (heartbeatPreferences.heartbeatSeconds * 1000);
    }
  }

  public static void updatePlayersCurrentScore(final Activity activity, BigDecimal score) {
    if (heartbeatPreferences == null) {
      heartbeatPreferences = new HeartbeatPreferences(activity);
    }

    if (!heartbeatPreferences.enabled) {
      return;
    }

    long currentTime = new Date().getTime();
    // Calls between intervals return without sending, so the score is dropped, not queued.
    if (heartbeatPreferences.shouldSendHeartbeat(currentTime)) {
      ApiClient apiClient = ApiClient.getInstance(activity);
      UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
      heartbeatScore.score = score;
      heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();

      LanravoUserPreferences preferences = LanravoUserPreferences.instance(activity);
      // The user's player is found in the current match; the result is ignored on success and on
      // failure.
      apiClient.user().createHeartbeatScore(
          preferences.getUser().getId(),
          LanravoContext.getCurrentMatch().getId(),
          LanravoContext.getCurrentMatch().getPlayerByUser(preferences.getUser()).getId(),
          heartbeatScore,
          new Callback<Heartbeat>() {
            @Override
            public void success(Heartbeat heartbeat, Response response) {
              // no-op
            }
            @Override
            public void failure(RetrofitError error) {
              // no-op
            }
          }
      );

      // The timestamp moves when the request is issued, so a failed send still waits a full
      // interval before the next try.
      heartbeatPreferences.heartbeatTimestamp = currentTime;
    }
  }

  public static Map<String, String> getMatchRules() {
    Map<String, String> rules = new HashMap<>();
    // When two rules share a name, the later one overwrites the earlier in the map.
    for (Tournament.Rule rule : LanravoContext.getCurrentMatch().getRules()) {
      rules.put(rule.getName(), rule.getValue());
    }
    return rules;
  }

  /**
   * Returns the manifest value as text, e.g. an integer 5 becomes "5"; gives null when there is no
   * metadata, the key is absent or the package lookup fails, and logs only that last case.
   */
  public static String getMetadata(String key, Context context) {
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      if (ai.metaData == null) {
        return null;
      }
      Object value = ai.metaData.get(key);
      if (value == null) {
        return null;
      }
      return String.valueOf(value);
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e, "Could not get metadata with name " + key);
    }
    return null;
  }

  public static String getServerUrl(Context context) {
    String value = getMetadata(METADATA_SERVER_URL, context);
    // With no server URL set, the boolean "lanravo_production" picks the host. A missing or
    // unparsable value counts as false and gives the sandbox host.
    if (value == null || "".equals(value)) {
      value = Boolean.parseBoolean(getMetadata("lanravo_production", context))
        ? "https://ts.games.example"
        : "https://sandbox.games.example";
    }
    return value;
  }

  private static boolean shouldBlockDevice(Activity activity) {
    return Lanravo.getServerUrl(activity).equals("https://ts.games.example");
  }

  /**
   * Resets every piece of per-match state so the next match starts with no stale flag or heartbeat
   * settings.
   */
  private static void finalizeMatch() {
    LanravoContext.clearCurrentMatch();
    calledStartMatch = false;
    heartbeatPreferences = null;
  }
}
