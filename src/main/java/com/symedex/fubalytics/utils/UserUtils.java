/*
 * Keeps the signed-in user's session token, profile fields and club details in a private
 * SharedPreferences file named by USER_PREFS, with a static in-memory copy of each value. Getters
 * read the file on their first call and then serve the copy. The save and set methods update the
 * copy and the file together. clearData and clearUserPrefs undo this. clearData also empties the
 * disk image cache, the WebView cookies and the database, so the next getter reads an empty file.
 */
package com.symedex.fubalytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.symedex.fubalytics.model.Club;
import com.symedex.fubalytics.model.UserMe;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.utils.cache.DiskLruImageCache;
import com.symedex.fubalytics.utils.cache.ImageCacheManager;

import java.util.Vector;

public class UserUtils {
	
	  private static final String TAG = LogUtils.makeLogTag(UserUtils.class);
	  private static final String USER_PREFS = "user.prefs";
	  private static final String AUTH_TOKEN = "auth_token";
	  private static final String USERID = "userid";
	  private static final String CLUBID = "clubid";
	  private static final String IS_ACTIVE = "is_active";
	  private static final String FAVORITE_TEAM_TYPE_ID = "favorite_team_type_id";
	  private static final String FAVORITE_TEAM_RANK_ID = "favorite_team_rank_id";
	  private static final String LASTNAME = "lastname";
	  private static final String FIRSTNAME = "firstname";
	  private static final String LANG = "lang";
	  private static final String EMAIL = "email";
	  private static final String GTC_ACCEPTED = "gtc_accepted";
	  private static final String CLUB_NAME = "club_name";
	  private static final String CLUB_LOGO_PATH = "club_logo_path";
	  
	  /**
	   * Only getPrefs fills this field. Every other method in the class opens the same file again
	   * through Utils.getContext() rather than using it.
	   */
	  private static SharedPreferences mUserPrefs;
	 
	  /**
	   * Null means the token has not been loaded yet. Because of this, a missing token is looked
	   * up in the file again on every call.
	   */
	  private static String authToken = null;
	  /**
	   * Zero marks the id as not loaded. A stored id of 0 therefore leads to a file read on every
	   * getUserId call.
	   */
	  private static int userId = 0;
	  private static int clubId = 0;
	  /**
	   * Unlike the other fields, isActive and gtcAccepted are overwritten from the file on every
	   * getter call. clearUserPrefs does not reset them, and nothing depends on it doing so.
	   */
	  private static boolean isActive;
	  /**
	   * Null means not loaded. The getter then stores either the saved id or -1 here.
	   */
	  private static Integer favoriteTeamTypeId;
	  private static Integer favoriteTeamRankId;
	  private static String lastname;
	  private static String firstname;
	  private static String lang;
	  private static String email;
	  private static boolean gtcAccepted;
	  private static String clubName;
	  private static String clubLogoPath;
	  
	  
	
	  public static SharedPreferences getPrefs() {
		        if (mUserPrefs == null) {
		        	mUserPrefs = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		        }
		        return mUserPrefs;
	    }
	  
	  /**
	   * Wipes every key in the file and resets every cached value with it.
	   */
	  public static void clearUserPrefs() {
	        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	        // commit() writes to disk before returning. The caches are reset after this, so no
	        // getter can reload a value from the old file contents.
	        sp.edit().clear().commit();
	        userId = 0;
	        clubId = 0;
	        authToken = null;
	        favoriteTeamTypeId = null;
	        favoriteTeamRankId = null;
	        lastname = null;
	        firstname = null;
	        lang = null;
	        email = null;
	        clubName = null;
	        clubLogoPath = null;
	        
	   }
	  
	  /**
	   * The steps run in this order: disk image cache, cookies, preferences, then the database.
	   */
	  public static void clearData() {
		  // The cache is cleared only when it is a DiskLruImageCache. A cache of any other type is
		  // left as it is.
		  if (ImageCacheManager.getInstance().getCache() instanceof DiskLruImageCache ) {
			  ((DiskLruImageCache)ImageCacheManager.getInstance().getCache()).clearCache();
		  }
		  clearCookies();
		  clearUserPrefs();
	      DatabaseHelper.getInst().clearDatabase();
	  }
	  
	  
	  public static void clearCookies() {

			CookieManager mCookieManager = CookieManager.getInstance();
			CookieSyncManager mCookieSyncManager = CookieSyncManager
					.createInstance(Utils.getContext());		
			// The scheme lets Uri.getHost() find the host for the two leading-dot variants.
			clearCookieByUrl("https://teamstats.example" , mCookieManager , mCookieSyncManager );		
	 }
	
	 
	 public static void clearCookieByUrl(String url, CookieManager pCookieManager, CookieSyncManager pCookieSyncManager ) {

			Uri uri = Uri.parse(url);
			String host = uri.getHost();

			// cookie expired at the same domain
			clearCookieByUrlInternal(url, pCookieManager, pCookieSyncManager);

			// cookie expired at the domain with a leading dot (like
			// ".abc.com")
			clearCookieByUrlInternal("http://." + host, pCookieManager,
					pCookieSyncManager);
			
			clearCookieByUrlInternal("https://." + host, pCookieManager,
					pCookieSyncManager);
	 }
		 
		 private static void clearCookieByUrlInternal(String url,
					CookieManager pCookieManager, CookieSyncManager pCookieSyncManager) {

				// An empty URL is skipped, so no lookup or sync takes place.
				if (!TextUtils.isEmpty(url)) {
					// The cookie manager returns the cookies that match as one "name=value;
					// name=value" string. It returns null when there are none.
					String cookie = pCookieManager.getCookie(url);
					// get all cookie names(like name=value; name=value)
					Vector<String> cookieNames = getCookieNamesByUrl(cookie);
					// sync() runs only when at least one cookie was rewritten. A URL with no
					// cookies causes no sync.
					if (null != cookieNames && !cookieNames.isEmpty()) {
						int len = cookieNames.size();
						for (int i = 0; i < len; i++) {
							// overwrite each cookie with the value -1
							pCookieManager.setCookie(url, cookieNames.get(i)
									+ "=-1");
						}
						// synch jobs
						pCookieSyncManager.sync();
					}
				}
			}
	

			/**
			 * Extracts the cookie names from a cookie string, or null if there are none.
			 */
			private static Vector<String> getCookieNamesByUrl(String cookie) {

				if (TextUtils.isEmpty(cookie)) {
					return null;
				}

				// Example: "a=1; b=2;;c" splits into "a=1", " b=2", "" and "c". After trimming,
				// the empty piece and "c", which has no '=', are skipped below. The result is then
				// a and b.
				String[] cookieField = cookie.split(";");
				int len = cookieField.length;
				for (int i = 0; i < len; i++) {
					cookieField[i] = cookieField[i].trim();
				}

				Vector<String> allCookieField = new Vector<String>();
				for (int i = 0; i < len; i++) {
					if ( !TextUtils.isEmpty(cookieField[i]) && cookieField[i].contains("=")) {
						// Only the text before the first '=' is kept, so "sid=x=y" yields the name
						// "sid".
						allCookieField.add(cookieField[i].split("=")[0]);
					}
				}

				// An empty vector is turned into null. Callers then test a single case, as
				// clearCookieByUrlInternal does with its null-or-empty check.
				if (allCookieField.isEmpty()) {
					allCookieField = null;
				}
				return allCookieField;
			}
	  
	  
	  /**
	   * @return Application's version code from the {@code PackageManager}.
	   */
	  public static int getAppVersion() {
	      try {
	          PackageInfo packageInfo = Utils.getContext().getPackageManager()
	                  .getPackageInfo(Utils.getContext().getPackageName(), 0);
	          // This is the integer versionCode from the manifest, not the version name.
	          return packageInfo.versionCode;
	      } catch (PackageManager.NameNotFoundException e) {
	          // should never happen
	          throw new RuntimeException("Could not get package name: " + e);
	      }
	  }
	  
	  public static String getAuthToken() {
		  // The token is cached only once a non-null value is found. Until then, every call reads
		  // the file.
		  if (authToken == null) {
			  authToken = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString(AUTH_TOKEN, null);
		  }
		  return authToken;
	  }
	  
	  /**
	   * A null or empty token clears the whole preferences file and every cached value, not just
	   * the token, so it acts as a full sign-out of stored data.
	   */
	  public static void setAuthToken(String session) {
		    SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
		  // Both null and "" count as no token. In that case the editor above is never committed,
		  // and clearUserPrefs removes everything instead.
		  if (session != null && !"".equals(session)) {
			  authToken = session;
			  editor.putString(AUTH_TOKEN, authToken).commit();
		  } else {
			  clearUserPrefs();
		  }
	  }
	  
	  public static String getLastname() {
		  if (lastname == null) {
		      SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		      lastname = sp.getString(LASTNAME, null);
		  }
		  return lastname;
		  
	  }
	  
	  public static String getFirstname() {
		  if (firstname == null) {
		      SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		      firstname = sp.getString(FIRSTNAME, null);
		  }
		  return firstname;
		  
	  }
	  public static String getEmail() {
		  if (email == null) {
		      SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		      email = sp.getString(EMAIL, null);
		  }
		  return email;
	  }
	  
	  
	  public static String getLang() {
		  if (lang == null) {
		      SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		      lang = sp.getString(LANG, null);
		  }
		  return lang;
		  
	  }
	  
	  public static boolean getIsActive() {
		  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		  isActive = sp.getBoolean(IS_ACTIVE, false);
		  return isActive;
	  }
	  
	  public static boolean getGtcAccepted() {
		  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		  gtcAccepted = sp.getBoolean(GTC_ACCEPTED, false);
		  return gtcAccepted;
	  }
	  
	  public static int getClubId() {
		  
		  // Only a non-zero id is cached. If the file holds no club id, the getter returns 0 and
		  // reads the file again on each call.
		  if (clubId == 0 ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  clubId = sp.getInt(CLUBID, 0);
		  }
		  return clubId;

	  }
	  
	  public static int getUserId() {
		  
		  if (userId == 0 ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  userId = sp.getInt(USERID, 0);
		  }
		  return userId;

	  }
	  
	  /**
	   * As with the token, null or 0 clears the whole file and every cached value, not only the
	   * user id.
	   */
	  public static void setUserId( Integer uId) {
		    SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        // uId is unboxed for the comparison with 0, so null is checked first. Either null or 0
	        // leads to the full clear.
	        if (uId != null && uId != 0) {
				userId = uId;
				editor.putInt(USERID, userId).commit();
	        } else {
				clearUserPrefs();
			  }
			  
		  
	  }
	  
	  /**
	   * userMe is dereferenced at once, so it must not be null. All changes go through a single
	   * editor and are written together by the one commit at the end.
	   */
	  public static void saveUserData(UserMe userMe) {
		    SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        
	        userId = userMe.getId();
	        editor.putInt(USERID, userId);
            
	        clubId = userMe.getClub_id();
	        editor.putInt(CLUBID, clubId);
	        
		    isActive =  userMe.isIs_active();
		    editor.putBoolean(IS_ACTIVE, isActive);
		  
		    gtcAccepted = userMe.isGtc_accepted();
		    editor.putBoolean(GTC_ACCEPTED, gtcAccepted);
		    
		    // A null or empty name removes both the key and the cached copy. Because of that,
		    // getFirstname returns null rather than a stale or empty value.
		    if (  userMe.getFirstname() != null && !"".equals( userMe.getFirstname())) {
		    	firstname =  userMe.getFirstname();
		    	editor.putString(FIRSTNAME, firstname);
		    } else {
		    	firstname = null;
		    	editor.remove(FIRSTNAME);
		    }
		    
		    if (  userMe.getLastname() != null && !"".equals( userMe.getLastname())) {
			    lastname =  userMe.getLastname();
			    editor.putString(LASTNAME, lastname);
			} else {
			    lastname = null;
			    editor.remove(LASTNAME);
			}
	         
	        
	        if (  userMe.getLang() != null && !"".equals( userMe.getLang())) {
	          lang =  userMe.getLang();
	          editor.putString(LANG, lang);
	        }  else {
	        	lang = null;
		    	editor.remove(LANG);
	        }
	        
	        
	        if (  userMe.getEmail() != null && !"".equals( userMe.getEmail())) {
		          email =  userMe.getEmail();
		          editor.putString(EMAIL, email);
		    } else {
		    	email = null;
		    	editor.remove(EMAIL);
		    }

	          
	        // The cached copy takes the new value even when it is null. The key is removed in that
	        // case, so a later getFavoriteTeamRankId reads -1 from the file.
	        favoriteTeamRankId =  userMe.getFavorite_team_rank_id();
	        if ( favoriteTeamRankId != null ) {
	            editor.putInt(FAVORITE_TEAM_RANK_ID, favoriteTeamRankId);
	        } else {
	        	editor.remove(FAVORITE_TEAM_RANK_ID);
	        }
	        	
		   
		    favoriteTeamTypeId =  userMe.getFavorite_team_type_id();
		    if (  favoriteTeamTypeId != null ) {
		        editor.putInt(FAVORITE_TEAM_TYPE_ID, favoriteTeamTypeId);
		    } else {
		        editor.remove(FAVORITE_TEAM_TYPE_ID);
		    }
		    
		    // Nothing reaches the file before this commit. If an earlier line throws, the static
		    // fields may already hold new values while the file keeps the old ones.
		    editor.commit();

	  }
	  
	  public static Integer getFavoriteTeamTypeId() {
		  if (favoriteTeamTypeId == null ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  
			  // -1 is returned when the key is absent. It is then cached, so the file is not read
			  // again until saveUserData or clearUserPrefs sets the field back.
			  favoriteTeamTypeId = sp.getInt(FAVORITE_TEAM_TYPE_ID, -1);
		  }
		  return favoriteTeamTypeId;
		  
	  }
	  
	  public static Integer getFavoriteTeamRankId() {
		  if (favoriteTeamRankId == null ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  // As with the type id, a missing key gives -1, which stays cached.
			  favoriteTeamRankId = sp.getInt(FAVORITE_TEAM_RANK_ID, -1);
	          
		  }
		  return favoriteTeamRankId;
		  
	  }
	  
	  public static String getClubName() {
		  // A null name is never cached, so a club with no stored name is looked up in the file on
		  // every call.
		  if (clubName == null ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  clubName = sp.getString(CLUB_NAME, null);
	          
		  }
		  return clubName;
	  }
	  
	  public static String getClubLogoPath() {
		  if (clubLogoPath == null ) {
			  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
			  clubLogoPath = sp.getString(CLUB_LOGO_PATH, null);
	          
		  }
		  return clubLogoPath;
	  }
	  
	  public static void saveClubData(Club club)  {
		  SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();

	        // An empty or null name removes the stored key instead of saving "". getClubName then
	        // yields null.
	        if ( club.getName() != null && !"".equals( club.getName())) {
	        	clubName =  club.getName();
	        	editor.putString(CLUB_NAME, clubName);
	        } else {
	        	clubName = null;
	        	editor.remove(CLUB_NAME);
	        }
	        
	        if ( club.getLogo_path() != null && !"".equals( club.getLogo_path())) {
	        	clubLogoPath =  club.getLogo_path();
	        	editor.putString(CLUB_LOGO_PATH, clubLogoPath);
	        } else {
	        	clubLogoPath = null;
	        	editor.remove(CLUB_LOGO_PATH);
	        }
	        
	        // The name and the logo path are written together in one commit.
	        editor.commit();	  
	  }

	/**
	 * Returns true once a token is in memory or in the file. setAuthToken never stores null or "",
	 * so any token that was saved counts as logged in.
	 */
	public static boolean isLoggedIn() {
		if ( authToken == null) {
			getAuthToken();
		}
		return authToken != null;
	}
  
	  
}
