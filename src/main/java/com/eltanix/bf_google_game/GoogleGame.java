/*
 * Connects native game code to Google Play Games through one GoogleApiClient, covering sign-in,
 * the current player, player photos, leaderboard scores and screens, and achievements. Each public
 * request takes a long handle from native code and answers through a static native callback that
 * receives that handle and a PlatformError, which is null on success. Most operations first call
 * checkConnectionStatus, then start a PendingResult whose ResultCallback converts the returned
 * Status through GoogleGameResponse. Login, photo loading and the leaderboard and achievement
 * screens store their handle in a NativeHandle field, and when set reports false the request is
 * refused with REQUEST_IN_FLIGHT. The stored handle is returned later by the connection callbacks,
 * the image listener or onActivityResult. The login flags those paths share are guarded by
 * synchronizing on the instance.
 */
package com.eltanix.bf_google_game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.common.images.ImageManager.OnImageLoadedListener;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players.LoadPlayersResult;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;

import java.io.ByteArrayOutputStream;

public class GoogleGame extends LifecycleListener 
{
  /**
   * Request codes passed to startActivityForResult and startResolutionForResult; onActivityResult
   * routes on them, so they must stay distinct from each other and from any other codes the
   * activity uses.
   */
  private static final int RESOLVE_LOGIN_REQUEST_CODE                   = 56754322;
  private static final int LEADERBOARD_UI_REQUEST_CODE                  = 10100022;
  private static final int ACHIEVEMENTS_UI_REQUEST_CODE                 = 532232;

  /**
   * Player scope codes as sent by native code; toLeaderboardPlayerScope maps them to leaderboard
   * collections.
   */
  private static final int PLAYER_SCOPE_GLOBAL                    = 0;
  private static final int PLAYER_SCOPE_FRIENDS                   = 1;
  
  /**
   * Time scope codes from native code; toGooglePlayLeaderboardTimeScope maps them, and any other
   * value is treated as all-time.
   */
  private static final int TIME_SCOPE_DAILY                       = 0;
  private static final int TIME_SCOPE_WEEKLY                      = 1;
  private static final int TIME_SCOPE_ALLTIME                     = 2;
  
  /**
   * Photo size codes for getPhoto; the value picks the hi-res or icon image URI.
   */
  private static final int PHOTO_SIZE_HI_RES                      = 0;
  private static final int PHOTO_SIZE_ICON                        = 1;

  /**
   * Set by login from its silent argument; while true, onConnectionFailed never starts a
   * resolution screen. m_isFirstSilentLogin allows one silent retry and, once cleared, is never
   * set back to true here.
   */
  private boolean                   m_attemptingSilentLogin       = false;
  private boolean                   m_isFirstSilentLogin          = true;

  /**
   * True while a resolution activity is running, so a failure that arrives in the meantime is
   * reported directly. m_connectionSuspended is set by onConnectionSuspended and cleared by
   * onConnected.
   */
  private boolean                   m_resolvingConnectionFailure  = false;
  private boolean                   m_connectionSuspended         = false;
  
  private GoogleApiClient           m_client;
  /**
   * Pending native handles: one for login, one shared by the leaderboard and achievement screens
   * (so only one of those screens can be awaited at a time), and one for photo loading.
   */
  private NativeHandle              m_loginHandle;
  private NativeHandle              m_handle;
  private NativeHandle              m_getPhotoHandle;
  private _ConnectionCallback       m_connectionCallbacks;
  private ImageManager              m_imageManager;
  private _OnImageLoadedListener    m_imageLoaderListener; 
  
  /**
   * Requires the main application and main activity to exist already, because the ImageManager and
   * the client are built from them. One callback object serves as both the connection listener and
   * the failure listener. Registering as a lifecycle listener is undone by dispose.
   */
  public GoogleGame()
  {
    m_loginHandle               = new NativeHandle();
    m_handle                    = new NativeHandle();
    m_getPhotoHandle            = new NativeHandle();
    m_imageManager              = ImageManager.create(ApplicationContext.getMainApplicationInstance());
    m_connectionCallbacks       = new _ConnectionCallback();
    m_imageLoaderListener       = new _OnImageLoadedListener(); 
    
    Activity mainActivity = ApplicationContext.getMainActivityInstance();
    m_client = new GoogleApiClient.Builder(mainActivity)
        .addConnectionCallbacks( m_connectionCallbacks)
        .addOnConnectionFailedListener(m_connectionCallbacks)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .build();
    
    ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
  }
  
  /**
   * Clears both login flags, then answers the native login only if a handle is stored, so
   * connection events with no pending login produce no callback.
   */
  private synchronized void handleLoginResult(PlatformError error)
  {
    m_resolvingConnectionFailure = false;
    m_attemptingSilentLogin = false;

    if (true == m_loginHandle.isValid())
    {
      nativeLoginCallback(error, m_loginHandle.swap().get());
    }
  }
  
  public void dispose()
  {
    ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
  }
  
  /**
   * For example, TIME_SCOPE_WEEKLY (1) gives TIME_SPAN_WEEKLY, while an unknown value such as 7
   * falls into the default branch and gives TIME_SPAN_ALL_TIME.
   */
  private final static int toGooglePlayLeaderboardTimeScope(int timeScope)
  {
    int result;
    switch(timeScope)
    {
      case TIME_SCOPE_DAILY:    result = LeaderboardVariant.TIME_SPAN_DAILY;    break;
      case TIME_SCOPE_WEEKLY:   result = LeaderboardVariant.TIME_SPAN_WEEKLY;   break;
      case TIME_SCOPE_ALLTIME:
      default:                  result = LeaderboardVariant.TIME_SPAN_ALL_TIME; break;
    }
    return result;    
  }

  /**
   * Only PLAYER_SCOPE_GLOBAL gives the public collection; every other value, including unknown
   * ones, gives the social collection.
   */
  private final static int toLeaderboardPlayerScope(int playerScope)
  {
    int result;
    switch(playerScope)
    {
      case PLAYER_SCOPE_GLOBAL: result = LeaderboardVariant.COLLECTION_PUBLIC;  break;
      case PLAYER_SCOPE_FRIENDS:
      default:                  result = LeaderboardVariant.COLLECTION_SOCIAL;  break;
    }
    
    return result;
  }

  /**
   * Runs when the resolution activity returns. A non-OK result ends the login with an error. OK
   * while already connected ends it with success. OK while not connected starts connect again, and
   * the outcome then arrives through onConnected or onConnectionFailed.
   */
  private synchronized void handleLoginIntentResult(int result)
  {
    m_resolvingConnectionFailure = false;

    PlatformError error = null;
    if (result != Activity.RESULT_OK)
    {
      error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR
                                           ,"Error during connection failure resolution code: " + Integer.toString(result));
      handleLoginResult(error);
    } 
    else 
    {
      if (true == m_client.isConnected()) 
      {
        handleLoginResult(null);
      } 
      else 
      {
        m_client.connect();
      }
    }
  }
  
  /**
   * Handles the return from either Games screen. RESULT_RECONNECT_REQUIRED disconnects, answers
   * NOT_LOGGED_IN and tells native code the user logged out. RESULT_OK and RESULT_CANCELED both
   * count as success, and any other code becomes PLATFORM_ERROR. The stored screen handle is
   * answered in every case.
   */
  private void handleGoogleGameDefaultUIIntentResult(int result)
  {
    PlatformError error = null;
    if (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == result ) 
    {
      // Disconnect, wait for the user to relog in
      error = GoogleGameResponse.createError( GoogleGameResponse.NOT_LOGGED_IN);
      m_client.disconnect();
      nativeUserLoggedOutThroughGoogleGameDefaultUI();
    }
    else if (result != Activity.RESULT_OK && result != Activity.RESULT_CANCELED) 
    {
      error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Intent error response: " + Integer.toString(result));
    }
    
    nativeResponseCallabck(error, m_handle.swap().get());
  }
  
 
  /**
   * Results with any other request code are ignored.
   */
  public void onActivityResult(int request, int result, Intent data)
  {

    if (request == RESOLVE_LOGIN_REQUEST_CODE)
    {
      handleLoginIntentResult(result);
    }
    else if (request == LEADERBOARD_UI_REQUEST_CODE || request == ACHIEVEMENTS_UI_REQUEST_CODE )
    {
      handleGoogleGameDefaultUIIntentResult(result);
    }
  }
  
  /**
   * Needs both the client connection and a successful connection result for the Games API
   * specifically.
   */
  public boolean isConnected()
  {
    return m_client.isConnected() && m_client.getConnectionResult(Games.API).isSuccess();
  }
  
  public boolean isConnectionSuspended()
  {
    return m_connectionSuspended;
  }

  
  /**
   * A suspended connection still counts as authenticated, even while isConnected is false.
   */
  public boolean isAuthenticated()
  {
    return isConnected() || isConnectionSuspended();
  }
  
  /**
   * Not-connected is checked first, so a client that is suspended and disconnected reports
   * NOT_LOGGED_IN; CONNECTION_SUSPENDED is returned only while isConnected is still true.
   */
  public PlatformError checkConnectionStatus()
  {

    PlatformError error = null;
    if (false == isConnected())
    {
      error = GoogleGameResponse.createError(GoogleGameResponse.NOT_LOGGED_IN);
    }
    else if (true == isConnectionSuspended())
    {
      error =  GoogleGameResponse.createError(GoogleGameResponse.CONNECTION_SUSPENDED);
    }
    return error;
  }
  
  /**
   * An existing connection answers at once with success, and a suspension answers at once with
   * CONNECTION_SUSPENDED. Otherwise the handle is stored and a fresh connection attempt begins,
   * whose result reaches native code through _ConnectionCallback.
   */
  public void login(boolean silent, long loginHandle)
  {
    if (true == isConnected())
    {
      nativeLoginCallback(null, loginHandle);
    }
    else if (true == isConnectionSuspended())
    {
      PlatformError error =  GoogleGameResponse.createError(GoogleGameResponse.CONNECTION_SUSPENDED);
      nativeLoginCallback(error, loginHandle);
    }
    else
    {
      synchronized (this)
      {
        // A connect already in progress, or a handle that cannot be stored, is answered with
        // REQUEST_IN_FLIGHT, and the request in flight is left to finish.
        if (true == m_client.isConnecting() || false == m_loginHandle.set(loginHandle))
        {
          nativeLoginCallback(GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT), loginHandle);
          return;
        }
        // Recorded before connecting so that onConnectionFailed knows whether it may show a
        // resolution screen.
        m_attemptingSilentLogin = silent;
        // Disconnecting first makes connect start a new attempt instead of reusing an existing
        // client state.
        m_client.disconnect();
        m_client.connect();
      }
    }
  }
  
  /**
   * signOut is called only when the Games API itself is connected, but the client is disconnected
   * whenever it is connected. No native callback is made.
   */
  public synchronized void logout()
  {
    if (true == isConnected())
    {
      Games.signOut(m_client);
    }
    if (true == m_client.isConnected())
    {
      m_client.disconnect();
    }
  }
    
  /**
   * Synchronous: the answer is sent before returning. A null current player on a connected client
   * is reported as PLATFORM_ERROR.
   */
  public void loadMe(long loadMeHandle)
  {
    PlatformError  error = checkConnectionStatus();
    if (error != null)
    {
      nativeLoadMeCallback(null, error, loadMeHandle);
    }
    else
    {
      Player player = Games.Players.getCurrentPlayer(m_client);
      if (player != null)
      {
        nativeLoadMeCallback(player, null, loadMeHandle);
      }
      else
      {
        error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Unknown error occurred while getting current player");
        nativeLoadMeCallback(null, error, loadMeHandle);
      }
    }
  }

  /**
   * The photo flow stores the handle, loads the player by ID, picks an image URI and hands it to
   * ImageManager; _OnImageLoadedListener then encodes the image and answers. Every failure along
   * the way answers through m_getPhotoHandle.
   */
  public void getPhoto(String playerId, int size, long photoHandle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeGetPhotoCallback(null, error, photoHandle);
    }
    else if (false == m_getPhotoHandle.set(photoHandle))
    {
      nativeGetPhotoCallback(null, GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT), photoHandle);
    }
    else
    {
      ResultCallback<LoadPlayersResult> callback = new ResultCallback<LoadPlayersResult>() {
        @Override
        public void onResult(LoadPlayersResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          if (error != null)
          {
            nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
          }
          else
          {
            // Only the first player in the result is used, since loadPlayer asks for a single ID;
            // the buffer is released once the player has been read.
            PlayerBuffer players = result.getPlayers();
            Player player  = players.getCount() > 0 ? players.get(0) : null;
            if (player == null)
            {
              error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "No players returned from query.");
              nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
            }
            else
            {
              Uri imageUri  = null;
              // Hi-res is used when it is requested and available. The icon is used when it is
              // requested and available, or when it is the only image. Example: size
              // PHOTO_SIZE_ICON with only a hi-res image, or an unknown size such as 2 while both
              // images exist, leaves imageUri null and gives PHOTO_UNAVAILABLE.
              if (PHOTO_SIZE_HI_RES == size && true == player.hasHiResImage())
              {
                imageUri = player.getHiResImageUri();
              }
              else if ((PHOTO_SIZE_ICON == size && true == player.hasIconImage()) || (true == player.hasIconImage() && false == player.hasHiResImage()))
              {
                imageUri = player.getIconImageUri();
              }
              
              if (imageUri == null)
              {
                error = GoogleGameResponse.createError(GoogleGameResponse.PHOTO_UNAVAILABLE);
                nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
              }
              else
              {
                // The answer for this path comes later from m_imageLoaderListener, which uses the
                // same stored handle.
                m_imageManager.loadImage(m_imageLoaderListener, imageUri);
              }
            }
            players.release();
          }
        }
      };
      
      PendingResult<LoadPlayersResult> result = Games.Players.loadPlayer(m_client, playerId);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * The handle is captured by the callback, so each submission answers its own caller and several
   * can run at once.
   */
  public void postScore(long score, String leaderboardId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else
    {
      ResultCallback<SubmitScoreResult> callback = new ResultCallback<SubmitScoreResult>() {
        @Override
        public void onResult(SubmitScoreResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          nativeResponseCallabck(error, handle);
       }
      };
      PendingResult<SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(m_client, leaderboardId, score);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * Always queries the public collection. The score stays 0 on error or when the player has no
   * entry, so native code receives 0 with a null error when no score exists.
   */
  public void getMyScore(int timeScope, String leaderboardId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeGetMyScoreCallback(error, 0, handle);
    }
    else
    {
      ResultCallback<LoadPlayerScoreResult> callback = new ResultCallback<LoadPlayerScoreResult>() {
        @Override
        public void onResult(LoadPlayerScoreResult result) {
          long score = 0;
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          if (error == null)
          {
            LeaderboardScore scoreData =  result.getScore();
            if (scoreData != null)
            {
              score = scoreData.getRawScore();
            }
          }
          nativeGetMyScoreCallback(error, score, handle);
       }
      };

      PendingResult<LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m_client
          , leaderboardId
          , toGooglePlayLeaderboardTimeScope(timeScope)
          , LeaderboardVariant.COLLECTION_PUBLIC);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * Returns scores centered on the current player, up to maxResults. On error, the buffer is null
   * and the count is 0; on success, both the buffer and its count are passed to native code.
   */
  public void getLeaderboardScores(int timeScope, int playerScope, int maxResults, String leaderboardId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeGetLeaderboardScoresCallback(null, 0, error, handle);
    }
    else
    {
      ResultCallback<LoadScoresResult> callback = new ResultCallback<LoadScoresResult>() {
        @Override
        public void onResult(LoadScoresResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          LeaderboardScoreBuffer scoreData = null;
          int scoreCount = 0;
          if (error == null)
          {
            scoreData =  result.getScores();
            if (scoreData != null)
            {
              scoreCount = scoreData.getCount();
            }
          }
          nativeGetLeaderboardScoresCallback(scoreData, scoreCount, error, handle);
       }
      };
      
      PendingResult<LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(m_client
          , leaderboardId
          , toGooglePlayLeaderboardTimeScope(timeScope)
          , toLeaderboardPlayerScope(playerScope)
          , maxResults
          );
      result.setResultCallback(callback);
    }
  }
  

  /**
   * Opens one leaderboard's screen; the result comes back to onActivityResult under
   * LEADERBOARD_UI_REQUEST_CODE. REORDER_TO_FRONT brings an existing instance of the screen
   * forward instead of stacking a new one.
   */
  public void displayLeaderboardsUI(String leaderboardId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else if (false == m_handle.set(handle))
    {
      nativeResponseCallabck(GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT), handle);
    }
    else
    {
      Activity activity = ApplicationContext.getMainActivityInstance();
      Intent intent = Games.Leaderboards.getLeaderboardIntent(m_client, leaderboardId);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivityForResult(intent, LEADERBOARD_UI_REQUEST_CODE);
    }
  }
  
  /**
   * Same flow as the single-leaderboard overload, but the screen lists all leaderboards.
   */
  public void displayLeaderboardsUI(long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else if (false == m_handle.set(handle))
    {
      nativeResponseCallabck(GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT), handle);
    }
    else
    {
      Activity activity = ApplicationContext.getMainActivityInstance();
      Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(m_client);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivityForResult(intent, LEADERBOARD_UI_REQUEST_CODE);
    }

  }
  

  /**
   * The four achievement updates share one pattern: check the connection, call the immediate API,
   * and map the Status. Stale-data and deferred statuses count as success.
   */
  public void unlockAchievement(String achievementId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else
    {
      ResultCallback<UpdateAchievementResult> callback = new ResultCallback<UpdateAchievementResult>() {
        @Override
        public void onResult(UpdateAchievementResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          nativeResponseCallabck(error, handle);
       }
      };
      PendingResult<UpdateAchievementResult> result = Games.Achievements.unlockImmediate(m_client, achievementId);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * steps is added to the achievement's current progress.
   */
  public void incrementAchievementProgress(String achievementId, int steps, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else
    {
      ResultCallback<UpdateAchievementResult> callback = new ResultCallback<UpdateAchievementResult>() {
        @Override
        public void onResult(UpdateAchievementResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          nativeResponseCallabck(error, handle);
       }
      };
      PendingResult<UpdateAchievementResult> result = Games.Achievements.incrementImmediate(m_client, achievementId, steps);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * progress is passed as the absolute step count, not as an increment.
   */
  public void setAchievementProgress(String achievementId, int progress, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else
    {
      ResultCallback<UpdateAchievementResult> callback = new ResultCallback<UpdateAchievementResult>() {
        @Override
        public void onResult(UpdateAchievementResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          nativeResponseCallabck(error, handle);
       }
      };
      PendingResult<UpdateAchievementResult> result = Games.Achievements.setStepsImmediate(m_client, achievementId, progress);
      result.setResultCallback(callback);
    }
  }
  
  public void revealAchievement(String achievementId, long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else
    {
      ResultCallback<UpdateAchievementResult> callback = new ResultCallback<UpdateAchievementResult>() {
        @Override
        public void onResult(UpdateAchievementResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          nativeResponseCallabck(error, handle);
       }
      };
      PendingResult<UpdateAchievementResult> result = Games.Achievements.revealImmediate(m_client, achievementId);
      result.setResultCallback(callback);
    }

  }
  
  /**
   * The true argument forces a reload instead of a cached result. The buffer and its count go to
   * native code, or null and 0 on error.
   */
  public void loadAchievements(long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeGetAchievementsCallback(null, 0, error, handle);
    }
    else
    {
      ResultCallback<LoadAchievementsResult> callback = new ResultCallback<LoadAchievementsResult>() {
        @Override
        public void onResult(LoadAchievementsResult result) {
          PlatformError error = GoogleGameResponse.createError(result.getStatus());
          AchievementBuffer achievementData = null;
          int achievementsCount = 0;
          if (error == null)
          {
            achievementData = result.getAchievements();
            if (achievementData != null)
            {
              achievementsCount = achievementData.getCount();
            }
          }
          nativeGetAchievementsCallback(achievementData, achievementsCount, error, handle);
       }
      };
      PendingResult<LoadAchievementsResult> result = Games.Achievements.load(m_client, true);
      result.setResultCallback(callback);
    }
  }
  
  /**
   * Shares m_handle with the leaderboard screens, so an open leaderboard screen makes this request
   * answer REQUEST_IN_FLIGHT.
   */
  public void displayAchievementsUI(long handle)
  {
    PlatformError error = checkConnectionStatus();
    if (error != null)
    {
      nativeResponseCallabck(error, handle);
    }
    else if (false == m_handle.set(handle))
    {
      nativeResponseCallabck(GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT), handle);
    }
    else
    {
      Activity activity = ApplicationContext.getMainActivityInstance();
      Intent intent = Games.Achievements.getAchievementsIntent(m_client);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivityForResult(intent, ACHIEVEMENTS_UI_REQUEST_CODE);
    }

  }
  
  // JNI functions
  private static native void nativeLoginCallback(PlatformError error, long handle);  
  private static native void nativeLoadMeCallback(Player player, PlatformError error, long handle);
  /**
   * data holds PNG bytes on success and null whenever an error is passed.
   */
  private static native void nativeGetPhotoCallback(byte[] data, PlatformError error, long handle);
  /**
   * Generic completion callback used by score submission, achievement updates and both Games
   * screens.
   */
  private static native void nativeResponseCallabck(PlatformError error, long handle);
  private static native void nativeGetMyScoreCallback(PlatformError error, long rawScore, long handle);
  private static native void nativeGetLeaderboardScoresCallback(LeaderboardScoreBuffer scores, int dataCount, PlatformError error, long handle);
  private static native void nativeGetAchievementsCallback(AchievementBuffer achievements, int dataCount, PlatformError error, long handle);
  /**
   * Called only when a Games screen returns RESULT_RECONNECT_REQUIRED.
   */
  private static native void nativeUserLoggedOutThroughGoogleGameDefaultUI();
  
  /**
   * Receives connection events for m_client and turns them into the outcome of the pending login.
   */
  private class _ConnectionCallback implements 
      com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    , com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener  
  {
    /**
     * Clears the suspension and reports success to any pending login.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
      synchronized (GoogleGame.this)
      {
        m_connectionSuspended = false;
        GoogleGame.this.handleLoginResult(null);
      }
    }
    
    /**
     * Only records the suspension; no pending login is answered here.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
      synchronized (GoogleGame.this)
      {
        m_connectionSuspended = true;
      }
    }
    
    /**
     * Converts the ConnectionResult to a PlatformError before ending the pending login.
     */
    private void handleLoginResult(ConnectionResult connectionResult)
    {
      PlatformError error = GoogleGameResponse.createError(connectionResult);
      GoogleGame.this.handleLoginResult(error);
   }
    
    /**
     * Without a resolution, the failure is reported as an error. With a resolution and a
     * non-silent login, the resolution screen is started. With a silent login, only the first
     * failure may retry, and other cases end the login with no error.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult)
    {
      // A failure that arrives while a resolution is already running is reported at once, and
      // ends there.
      if (true == m_resolvingConnectionFailure)
      {
        // we have a nested connection failure at this point
        handleLoginResult(connectionResult);
        return;
      }
    
      if (connectionResult.hasResolution())
      {
        synchronized (GoogleGame.this)
        {
          if (false == m_attemptingSilentLogin)
          {
            // Set before starting the activity so that any failure arriving while it is open takes
            // the nested path.
            m_resolvingConnectionFailure = true;
            
            try
            {
              Activity activity = ApplicationContext.getMainActivityInstance();
              connectionResult.startResolutionForResult(activity, RESOLVE_LOGIN_REQUEST_CODE);
            }
            catch (IntentSender.SendIntentException e)
            {
              // There was an error with the resolution intent.
              m_resolvingConnectionFailure = false;
              synchronized (GoogleGame.this)
              {
                PlatformError error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, e.toString());
                GoogleGame.this.handleLoginResult(error);              
              }
            }
          }
          else if (true == m_isFirstSilentLogin)
          {
            m_isFirstSilentLogin = false;
            // On error code 4, retry the connection once on the main thread
            if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
            {
              // The retry runs on the main handler. m_isFirstSilentLogin is already false, so a
              // second failure goes to the final branch instead of retrying again.
              Handler handler = ApplicationContext.getMainHandlerInstance();
              
              handler.post(new Runnable() {
                @Override
                public void run() {
                  synchronized (GoogleGame.this)
                  {
                    m_client.connect();
                  }
                }
              });
            }
            else
            {
              // A first silent failure with a code other than sign-in required ends the login with
              // no error.
              GoogleGame.this.handleLoginResult(null); 
            }
          }
          else
          {
            // Later silent failures with a resolution also end the login with no error and show no
            // screen.
            GoogleGame.this.handleLoginResult(null); 
          }
        }
      }
      else
      {
        // we failed
        handleLoginResult(connectionResult);
      }
    }
  }
  
  /**
   * Completes the photo flow started by getPhoto, answering through m_getPhotoHandle.
   */
  private class _OnImageLoadedListener implements OnImageLoadedListener
  {
    public _OnImageLoadedListener()
    {
      
    }
    
    @Override
    public void onImageLoaded(Uri uri, Drawable drawable,boolean isRequestedDrawable) 
    {
      PlatformError error = null;
      // A false isRequestedDrawable means ImageManager did not deliver the image for the URI, so
      // the request is answered with PHOTO_UNAVAILABLE.
      if (false == isRequestedDrawable)
      {
        error = GoogleGameResponse.createError(GoogleGameResponse.PHOTO_UNAVAILABLE);
        nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
      }
      else
      {
        byte[] data = null;
        // Non-empty bounds take priority; otherwise the intrinsic size is used, which is -1 for
        // drawables without one and so fails the positive-size check below as an invalid drawable.
        int drawableWidth = !drawable.getBounds().isEmpty() ? drawable.getBounds().width() : drawable.getIntrinsicWidth();
        int drawableHeight = !drawable.getBounds().isEmpty() ? drawable.getBounds().height() : drawable.getIntrinsicHeight();
        
        if (drawableWidth > 0 && drawableHeight > 0)
        {
          // The drawable is redrawn into an ARGB_8888 bitmap of the chosen size. Example: 96x96
          // pixels takes 36864 bytes before PNG encoding. The quality value 100 is ignored for
          // PNG.
          Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888); 
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
          ByteArrayOutputStream bout = new ByteArrayOutputStream();
          if (true == bitmap.compress(CompressFormat.PNG, 100, bout))
          {
            data = bout.toByteArray();
          }
          else
          {
            error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Unable to compess photo to png.");
          }
        }
        else
        {
          error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Invalid drawable");
        }
        // Reached on success and on both error branches, so each loaded image answers exactly
        // once.
        nativeGetPhotoCallback(data, error, m_getPhotoHandle.swap().get());
      }
    }
  }
}
