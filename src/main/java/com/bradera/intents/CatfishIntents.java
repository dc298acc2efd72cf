/*
 * Turns action strings into Intents for starting the app's screens and its background service.
 * Callers pass one of the public action constants, or any action string, to newIntent. newIntent
 * builds an Intent with that action and, when the action is found in one of two private lookup
 * tables, also pins it to an explicit class inside the caller's package. The service table is
 * filled by the static initializer during class initialization, so it is complete before the first
 * newIntent call can run. Actions missing from both tables give implicit Intents, which the
 * platform resolves through declared intent filters.
 */
package com.bradera.intents;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class CatfishIntents
{
	/**
	 * Maps an action string to a fully qualified service class name. newIntent checks it first, so
	 * an action listed here resolves to this class even if registeredClassName also holds it. It
	 * is written only in the static block below, during class initialization, and only read
	 * afterwards.
	 */
	private static final HashMap<String, String>		serviceClassName = new HashMap<String, String>();		
	/**
	 * Second action-to-class lookup, consulted only when serviceClassName has no entry. Its class
	 * name is applied only when a non-null Context is given.
	 */
	private static final HashMap<String, String> 		registeredClassName = new HashMap<String, String>();		

	public static final String INTENT_STRING_KEY = "intentstring";	

	/**
	 * These action constants are what callers usually pass to newIntent. None of them is a key in
	 * serviceClassName, so unless registeredClassName holds one, newIntent returns an implicit
	 * Intent with only that action set. Starting it then depends on some component declaring a
	 * matching intent filter.
	 */
	public static final String ACTION_UI_USERREGISTER 									= "com.obbenex.paytren.RegisterActivity";	
	public static final String ACTION_UI_ARENA 											= "com.bradera.ui.Arena";
	public static final String ACTION_UI_ARENA_HOME 									= "com.bradera.arena.ui.HOME";
	public static final String ACTION_UI_ARENA_INFORMATION 								= "com.bradera.arena.ui.INFORMATION";					
	public static final String ACTION_UI_CHATVIEW 										= "com.bradera.ui.CHAT";
	public static final String ACTION_UI_SHORTCUTMANAGER								= "com.bradera.ui.ShortcutManager";
	public static final String ACTION_UI_PHONECONTACT									= "com.bradera.ui.PhoneContact";
	public static final String ACTION_UI_MYPROFILEVIEWRESULT							= "com.bradera.ui.MYPROFILEVIEWRESULT";
	public static final String ACTION_UI_OURPROFILEVIEW									= "com.bradera.ui.OURPROFILE";
	public static final String ACTION_UI_EDITSTATUS										= "com.bradera.ui.EDITSTATUS";

	public static final String ACTION_UI_SENDVIA										= "com.bradera.ui.SENDVIAACTIVITY";
	public static final String ACTION_UI_STATUSCOMMENTVIEW								= "com.bradera.ui.STATUSCOMMENT";
	public static final String ACTION_UI_STATUSLIKE_RESULT								= "com.bradera.ui.STATUSLIKERESULT";
		
	public static final String ACTION_UI_SEARCHVIEW										= "com.bradera.ui.SEARCHVIEW";
			
	public static final String ACTION_UI_FRIENDPROFILE									= "com.bradera.ui.FRIENDPROFILE";
	public static final String ACTION_UI_BLACKLISTNIC									= "com.bradera.ui.BlackListNic";
		
	public static final String ACTION_UI_THEME_SELECTOR 								= "com.bradera.ui.THEMESELECTOR";
	
	public static final String ACTION_UI_NEWTOPIC								   		= "com.bradera.ui.NEWTOPICVIEW";

	public static final String ACTION_UI_BROADCAST										= "com.bradera.ui.BROADCAST";	
	public static final String ACTION_UI_BROADCAST_RECEPIENT							= "com.bradera.ui.BROADCAST_RECEPIENT";	
	/**
	 * Same string as ACTION_UI_SENDCONTACTSELECT, so both constants produce identical Intents and
	 * a receiver can't tell which one the caller used. Editing one value does not change the
	 * other.
	 */
	public static final String ACTION_UI_BCASTMESSAGE									= "com.bradera.ui.CONTACTSELECTION";
	public static final String ACTION_UI_BCASTMESSAGE_RESULT							= "com.bradera.ui.ACTION_UI_BCASTMESSAGE_RESULT";
	public static final String ACTION_UI_OBJECT_COMMENT									= "com.bradera.ui.OBJECTCOMMENT";
	public static final String ACTION_UI_OBJECTCOMMENTVIEW								= "com.bradera.ui.OBJECTCOMMENTVIEW";

	public static final String ACTION_UI_PHOTOPICKERRESULT								= "com.bradera.ui.PHOTOPICKERRESULT";
	public static final String ACTION_UI_VIDEOPICKERRESULT								= "com.bradera.ui.VIDEOPICKERRESULT";		

	public static final String ACTION_UI_CONTACT_TO_PROMOTESELECTION					= "com.bradera.ui.CONTACTTOPROMOTESELECTION";

	public static final String ACTION_UI_PHOTOCROPRESULT								= "com.bradera.ui.PHOTOCROPRESULT";
	public static final String ACTION_UI_NOTIFICATIONFRONT								= "com.bradera.ui.NOTIFICATIONFRONT";
	
	/**
	 * Several values here have a dotted class-name form rather than the ui.* form, but newIntent
	 * treats them the same way, only as Intent actions and never as component names.
	 */
	public static final String ACTION_UI_FRIEND											= "com.bradera.FriendsActivity";
	public static final String ACTION_UI_FRIEND_CATEGORYCHILD							= "com.bradera.FriendsCategoryChildActivity";
	public static final String ACTION_UI_FRIENDLIST 									= "com.bradera.ui.FRIENDLISTVIEW";	
	public static final String ACTION_UI_PENDINGREQUESTS								= "com.bradera.ui.PENDINGREQUESTS";
	public static final String ACTION_UI_UPDATEVERSION									= "com.bradera.ui.UPDATETOVERSION";

	public static final String ACTION_UI_NICLINK										= "com.bradera.ui.NICLINK";
	public static final String ACTION_UI_FIZZLINKDOWNLOAD								= "com.bradera.ui.FIZZLINKDOWNLOAD";
	public static final String ACTION_UI_FIZZLINKUPLOAD									= "com.bradera.ui.FizzLinkUpload";
	
	public static final String ACTION_UI_ADDNEWFRIENDQRCODE 							= "com.bradera.ui.ADDNEWFRIENDQRCODE";
	public static final String ACTION_UI_ADDNEWFRIENDRESULT 							= "com.bradera.ui.ADDNEWFRIENDRESULT";
	public static final String ACTION_UI_ADDNEWFRIEND									= "com.bradera.ui.ADDNEWFRIEND";
	public static final String ACTION_UI_SINGLECONTACTSELECT							= "com.bradera.ui.SINGLECONTACTSELECT";

	public static final String ACTION_UI_FRIENDREQUESTS									= "com.bradera.ui.FRIENDREQUESTS";
	public static final String ACTION_UI_FRIENDSEARCHRESULT								= "com.bradera.ui.FRIENDSEARCHRESULT";
	
	public static final String ACTION_UI_MIGRATEKEY										= "com.bradera.ui.MIGRATEKEY";

	public static final String ACTION_UI_MYPROFILEVIEW									= "com.bradera.ui.MYPROFILEVIEW";
	public static final String ACTION_UI_ABOUT											= "com.bradera.ui.ABOUT";
	public static final String ACTION_UI_HELP_FRIENDLIST								= "com.bradera.ui.HELP_FRIENDLIST";
	/**
	 * Shares its value with ACTION_UI_BCASTMESSAGE, so a change here splits the two actions apart.
	 */
	public static final String ACTION_UI_SENDCONTACTSELECT							   	= "com.bradera.ui.CONTACTSELECTION";
	
	public static final String ACTION_UI_POOLPROFILE									= "com.bradera.ui.TOPICPROFILE";
	public static final String ACTION_UI_POOLMEMBER										= "com.bradera.ui.POOLMEMBER";
	public static final String ACTION_UI_POOLEDIT										= "com.bradera.ui.POOLEDIT";
	public static final String ACTION_UI_POOL_LIKEVIEW									= "com.bradera.LikeViewPoolActivity";
	public static final String ACTION_UI_POOL_SHAREVIA									= "com.bradera.ui.POOLSHAREVIA";
	public static final String ACTION_UI_POOL_SHAREVIATEXT								= "com.bradera.ui.POOLSHAREVIATEXT";
	public static final String ACTION_UI_SENDCONTACT_RESULT							    = "com.bradera.ui.ACTION_UI_SENDCONTACT_RESULT";
	public static final String ACTION_UI_POOL_LIST										= "com.bradera.ui.POOLLIST";
	public static final String ACTION_UI_IMAGEVIEWER									= "com.bradera.ui.CFIMAGEVIEWER";

	public static final String ACTION_UI_EWALLET_MAIN 									= "com.bradera.EwalletMainActivity";

	public static final String ACTION_UI_SHOW_QRCODE 									= "com.bradera.ui.SHOWQRCODE";
	public static final String ACTION_UI_ADJUST_TIME 									= "com.bradera.ui.ADJUSTTIME";

	public static final String ACTION_UI_PROFILE_EDIT									= "com.bradera.ui.PROFILEEDIT";

	public static final String ACTION_UI_UPDATESTATUSWITHPHOTO							= "com.bradera.ui.UPDATESTATUSWITHPHOTO";
	public static final String ACTION_UI_TAKEFOTOKAMERA_RESULT 							= "com.bradera.ui.TAKEFOTOKAMERA";
	public static final String ACTION_UI_TAKEFOTOKAMERA_RESULT_STATUS_COMMENT			= "com.bradera.ui.TAKEFOTOKAMERASTATUSCOMMENT";

	public static final String ACTION_UI_GALLERYMAIN									= "com.bradera.ui.GALLERYMAINACTIVITY";
	public static final String ACTION_UI_GALLERY_VIEW_ALL 								= "com.bradera.ui.GALLERYVIEWALLITEMGROUPACTIVITY";

	public static final String ACTION_UI_DOWNLOAD_THEME 								= "com.bradera.ui.SVGDownload";
	public static final String ACTION_UI_THEME                                          = "com.bradera.ui.ActivateTheme";
	public static final String ACTION_UI_ACTIVATE_THEME                                 = "com.bradera.ui.ActivateThemeActivity";
	/**
	 * Same string as ACTION_UI_DOWNLOAD_THEME, so both resolve to whichever component declares
	 * that single action.
	 */
	public static final String ACTION_UI_DOWNLOAD_SVG 									= "com.bradera.ui.SVGDownload";
	public static final String ACTION_UI_SVGDOWNLOADVIEW								= "com.bradera.ui.SVGDownloadView";	
	public static final String ACTION_SVG_VIEWER 										= "com.bradera.svg.SVGViewer";
	
	public static final String ACTION_UI_SERVERMESSAGE									= "com.bradera.ui.SERVERMESSAGEVIEW";							
	public static final String ACTION_UI_ADJUSTTIMEVIEW									= "com.bradera.ui.ADJUSTTIMEVIEW";
	
	public static final String ACTION_UI_TRANSFERACCOUNT								= "com.bradera.ui.TRANSFERACCOUNT";

	public static final String ACTION_UI_FRIENDALIAS_CHANGE								= "com.bradera.ui.ACTION_UI_FRIENDALIAS_CHANGE";

	
	public static final String ACTION_UI_SELCETFILERESULT								= "com.bradera.ui.ACTION_UI_SELCETFILERESULT";
	
	public static final String ACTION_UI_NIC_MESSAGE									= "com.bradera.NicMessageActivity";
	public static final String ACTION_UI_NIC_MESSAGE_DETIL								= "com.bradera.NicMessageChildActivity";
	
	public static final String ACTION_UI_QRCODEFILESCANNER								= "com.bradera.ui.QRCODEFILESCANNER";
	public static final String ACTION_UI_SPLASH_SCREEN									= "com.bradera.ui.SPLASHSCREEN";

	public static final String ACTION_UI_GROUPCONTACT                                                  = "com.bradera.ui.GROUPCONTACT";
	public static final String ACTION_UI_GROUPCONTACTCHILD                                             = "com.bradera.ui.GROUPCONTACTCHILD";

	public static final String ACTION_UI_POOL_DELNOTIF									= "com.bradera.ui.POOLTOPICDELETEDNOTIF";
	public static final String ACTION_UI_POOL_COUNTNOTIF								= "com.bradera.ui.POOLCOUNTNOTIF";

	public static final String ACTION_UI_LIKE_VIEW										= "com.bradera.LikeViewActivity";

	public static final String ACTION_UI_PROFILEHISTORY								    = "com.bradera.ui.ProfileHistoryActivity";
	public static final String ACTION_UI_REGISTER_PAYTREN_SUCCESS					    = "com.bradera.ui.ACTION_UI_REGISTER_PAYTREN_SUCCESS";
	public static final String ACTION_UI_NETWORK_PAYTREN_PROBLEM						= "com.bradera.ui.ACTION_UI_NETWORK_PAYTREN_PROBLEM";
	public static final String ACTION_UI_REGISTER_NETWORKPROBLEM						= "com.bradera.ui.ACTION_UI_REGISTER_NETWORKPROBLEM";
	public static final String ACTION_UI_CREATEPOOL										= "com.bradera.CreatePoolActivity";	
	public static final String ACTION_UI_POOLDISCUSS									= "com.bradera.PoolDiscussActivity";	
	public static final String ACTION_UI_FIF_GAMES										= "com.bradera.ui.FIFGAMES";	
	public static final String ACTION_UI_FIF_GAMES_DTL                                  = "com.bradera.ui.FIFGAMESDTL";
	public static final String ACTION_UI_RECENTUPDATES								    = "com.bradera.ui.RECENTUPDATES";

	public static final String ACTION_UI_MAINSETTING									=  "com.bradera.ui.MAINSETTING";
	
	/**
	 * Unlike the other constants, this value does not begin with com.bradera, yet newIntent still
	 * handles it as a plain action with no component attached.
	 */
	public static final String ACTION_UI_FIF_AGENT										= "co.id.mentimun.agent.MAIN";
	
	public static final String ACTION_UI_FIF_APPS										= "com.bradera.ui.FIFAPPS";
	
	/**
	 * Like every constant above, this string is matched exactly, both by the HashMap lookups in
	 * newIntent and by intent-filter matching. Any change must be mirrored wherever the action is
	 * declared.
	 */
	public static final String ACTION_UI_ENLARGEPHOTO									= "com.bradera.ui.PROFILEPHOTOVIEW";


	/**
	 * Builds the Intent in a fixed order: null action, then the service table, then the registered
	 * table, then a plain action. For example, newIntent(ctx, "com.bradera.service.UISERVICE")
	 * hits serviceClassName and returns an Intent with that action whose component is ctx's
	 * package plus com.bradera.service.CatfishService. newIntent(ctx, ACTION_UI_ABOUT) misses both
	 * tables and returns new Intent(ACTION_UI_ABOUT).
	 */
	public static Intent newIntent(Context context, String intentString)
	{
		Intent intent = null;
		
		// A null action yields a blank Intent with no action or component, which the caller must
		// fill in before starting it.
		if (intentString == null)
			intent = new Intent();
		else
		{
			// The containsKey/get pair reads a map that nothing changes after class
			// initialization, so get returns the value just found.
			if (CatfishIntents.serviceClassName.containsKey(intentString) == true)
			{
				intent = new Intent(intentString);
				// setClassName(Context, String) takes the package name from the context, so
				// service actions need a non-null context.
				intent.setClassName(context, CatfishIntents.serviceClassName.get(intentString));
			}
			else
			{
				// Reached only for non-null actions absent from serviceClassName. A miss here too
				// leaves an implicit Intent carrying only the action.
				if (CatfishIntents.registeredClassName.containsKey(intentString) == true)
				{
					intent = new Intent(intentString);	
					// With a null context the mapped class is skipped, and the Intent stays
					// implicit with just its action.
					if(context != null)
						intent.setClassName(context, CatfishIntents.registeredClassName.get(intentString));
				}
				else
					intent = new Intent(intentString);
			}
		}
		
		// Never null here, because each branch above assigns a freshly created Intent.
		return intent;
	}
	
	// every service action is handled by the single background service
	static
	{
		// Keys are exact, case-sensitive action strings, since newIntent matches them with HashMap
		// lookups on the full string. To route a new action to an explicit class, add another put
		// here.
		serviceClassName.put("com.bradera.START_AT_BOOT_SERVICE",					"com.bradera.service.CatfishService");
		serviceClassName.put("com.bradera.alarm.CATFISH_P2PSCHEDULED_WAKEUP",		"com.bradera.service.CatfishService");
		serviceClassName.put("com.bradera.service.CLIENTSERVICE",					"com.bradera.service.CatfishService");
		serviceClassName.put("com.bradera.service.UISERVICE",						"com.bradera.service.CatfishService");

		serviceClassName.put("com.bradera.net.NETWORK_WIFI_WAKEUP",					"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.net.NETWORK_MOBILE_WAKEUP",				"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.net.NO_NETWORK",							"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.net.NO_CONNECTED_NETWORK",					"com.bradera.service.CatfishService");		

		serviceClassName.put("com.bradera.alarm.ALARM_WAKEUP",						"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.PUSHALARM_WAKEUP",					"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_HOUSEKEEPING",				"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_SCHEDULED_GETMESSAGES",		"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_SCHEDULED_SVCRUNNABLE",		"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_DIMSCREENOFF_ALARM",			"com.bradera.service.CatfishService");		

		// This key was already put at the top of the block. The second put replaces the entry with
		// the same value, so the map still holds a single entry for it.
		serviceClassName.put("com.bradera.alarm.CATFISH_P2PSCHEDULED_WAKEUP",		"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_RADIOSTATE_WAKEUP",			"com.bradera.service.CatfishService");		
		serviceClassName.put("com.bradera.alarm.CATFISH_FETCHING_ALARM",				"com.bradera.service.CatfishService");		
		// Once this block finishes, the map is complete and is only read from then on.
		serviceClassName.put("com.bradera.alarm.CATFISH_SHORT_RECURRENT",			"com.bradera.service.CatfishService");		

	}
}
