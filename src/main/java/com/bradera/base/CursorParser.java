/*
 * Turns rows of Android database cursors into the app's model objects: users, groups, messages,
 * comments, updates, categories, fizzlinks, link previews, event dialogs and sync entries. Most
 * single-row parsers call moveToNext once, look up each column index by name, and return null when
 * no row is left, so the plural parsers loop on them until null and collect the results in cursor
 * order. The cursor's position is the only state these methods share, so two parsers used on one
 * cursor split its consecutive rows between them. Columns checked against a negative index are
 * optional; the others are read directly and are expected in the query's result set. parseUserJson
 * works differently: it reads a JSON profile column and also writes that profile into the app
 * preferences.
 */
package com.bradera.base;

import android.database.Cursor;

import com.bradera.eventdialog.EventDialogModel;
import com.bradera.facebook.SyncObject;
import com.bradera.model.Address;
import com.bradera.model.Attachment;
import com.bradera.model.Category;
import com.bradera.model.Comment;
import com.bradera.model.Email;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.LinkPreview;
import com.bradera.model.Media;
import com.bradera.model.Message;
import com.bradera.model.PhoneNumber;
import com.bradera.model.Update;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; nothing is cached between calls, so the cursor row position is the only
 * link between one call and the next.
 */
public class CursorParser {

	/**
	 * Tag for the debug log lines below, equal to the simple class name.
	 */
	private static final String TAG = CursorParser.class.getSimpleName();
	/** USER * */
	public static List<User> parseUsers(Cursor cursor) {

		// Reads users with parseUser until it returns null. parseUser moves the cursor through all
		// remaining rows to fill the media list, so after the first user row the next call finds
		// no row and the loop ends. An empty cursor gives an empty list, never null.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUser(cursor)) != null) {
			users.add(user);
		}
		return users;
	}
	
	public static List<User> parseUsersNoMedia(Cursor cursor) {

		// Same loop with parseUserNoMedia, which reads exactly one row per call, so each remaining
		// row becomes one User in cursor order.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserNoMedia(cursor)) != null) {
			users.add(user);
		}
		return users;
	}
	
	public static List<User> parseUsersCategory(Cursor cursor) {

		// One User per row via parseUserCategory; an empty cursor yields an empty list.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserCategory(cursor)) != null) {
			users.add(user);
		}
		return users;
	}
	
	public static List<User> parseUsersOfficial(Cursor cursor) {

		// Reads each row as parseUserNoMedia does and then sets the official flag on every user,
		// so that flag comes from this method and not from any column.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserNoMedia(cursor)) != null) {
			user.setOfficial(true);
			users.add(user);
		}
		return users;
	}
	
	public static List<User> parseUsersBlack(Cursor cursor) {

		// One User per row from the blacklist columns userpin and username.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserBlack(cursor)) != null) {
			users.add(user);
		}
		return users;
	}
	
	public static List<User> parseUsersReq(Cursor cursor) {

		// Collects users built from the recipient columns via parseUserReq, keeping cursor order.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserReq(cursor)) != null) {
			users.add(user);
		}
		return users;
	
	}
	
	public static List<User> parseUsersReceiveReq(Cursor cursor) {

		// Collects users built from the sender columns via parseUserReceiveReq, which also
		// requires a sequence column.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserReceiveReq(cursor)) != null) {
			users.add(user);
		}
		return users;
	}
	
	public static List<Category> parseCategories(Cursor cursor) {

		// One Category per row; see parseCategory for which column ends up as the ID.
		List<Category> categories = new ArrayList<Category>();
		Category category;
		while ((category = parseCategory(cursor)) != null) {
			categories.add(category);
		}
		return categories;
	}
	
	
	public static List<Update> parseUpdates(Cursor cursor) {
		
		
		// One Update per row via parseUpdate, keeping cursor order.
		List<Update> dropses = new ArrayList<Update>();
		Update drops ;
		while ((drops = parseUpdate(cursor)) != null) {
			dropses.add(drops);
		}
		return dropses;
		
	}	
	
	public static List<PhoneNumber> parsePhones(Cursor cursor) {

		List<PhoneNumber> phones = new ArrayList<PhoneNumber>();
		PhoneNumber phone;
		while ((phone = parsePhone(cursor)) != null) {
			phones.add(phone);
		}
		return phones;
	}

	public static List<Media> parseSharedImgs(Cursor cursor) {

		// When called from parseUser this starts on the row after the user row, so the user's own
		// row never becomes a Media. A row lacking both image columns still adds an empty Media,
		// so the list length equals the number of rows that were left.
		List<Media> gallery = new ArrayList<Media>();
		Media image;
		while ((image = parseSharedImg(cursor)) != null) {
			gallery.add(image);
		}
		return gallery;
	}

	public static List<Email> parseEmails(Cursor cursor) {

		List<Email> emails = new ArrayList<Email>();
		Email email;
		while ((email = parseEmail(cursor)) != null) {
			emails.add(email);
		}
		return emails;
	}

	public static List<Address> parseAddresses(Cursor cursor) {

		List<Address> addresses = new ArrayList<Address>();
		Address address;
		while ((address = parseAddress(cursor)) != null) {
			addresses.add(address);
		}
		return addresses;
	}

	public static List<User> parseStatusLikes(Cursor cursor) {

		// Users who liked a status, one per row, built from senderpin and sendername.
		List<User> wholikes = new ArrayList<User>();
		User wholike;
		while ((wholike = parseStatusLike(cursor)) != null) {
			wholikes.add(wholike);
		}
		return wholikes;

	}

	public static List<User> parseUsersLikeConference(Cursor cursor) {

		// Same shape as parseStatusLikes but with both columns optional, so a row lacking them
		// still adds an empty User.
		List<User> users = new ArrayList<User>();
		User user;
		while ((user = parseUserLikeConference(cursor)) != null) {
			users.add(user);
		}
		return users;
	}

	public static List<EventDialogModel> parseEventDialogs(Cursor cursor) {

		// One EventDialogModel per row in cursor order; an empty cursor yields an empty list.
		List<EventDialogModel> dialogs = new ArrayList<EventDialogModel>();
		EventDialogModel dialog;
		while ((dialog = parseEventDialog(cursor)) != null) {
			dialogs.add(dialog);
		}
		return dialogs;
	}

	public static EventDialogModel parseEventDialog(Cursor cursor) {

		// Reads the next row into an EventDialogModel, or returns null when the cursor is past its
		// last row. event_id, event_title and event_dialog_button are read without a check and
		// must be in the query; the other columns are optional and leave the model's own defaults
		// when absent.
		EventDialogModel event = null;
		if (cursor.moveToNext()) {
			int eventid_idx = cursor.getColumnIndex("event_id");
			int eventtitle_idx = cursor.getColumnIndex("event_title");
			int eventdesc_idx = cursor.getColumnIndex("event_description");
			int eventfooter_idx = cursor.getColumnIndex("event_footer");
			int closable_idx = cursor.getColumnIndex("event_dialog_closable");
			int useclosebutton_idx = cursor.getColumnIndex("event_use_close_button");
			int actionbuttontext_idx = cursor.getColumnIndex("event_dialog_button");
			int picturepath_idx = cursor.getColumnIndex("event_dialog_pic_path");
			int colorbase_idx = cursor.getColumnIndex("event_dialog_color");
			int slink_idx = cursor.getColumnIndex("event_slink");

			event = new EventDialogModel();

			event.setID(cursor.getString(eventid_idx));
			event.setTitle(cursor.getString(eventtitle_idx));
			if(eventdesc_idx >= 0) {
				event.setDescription(cursor.getString(eventdesc_idx));
			}
			if(eventfooter_idx >= 0) {
				event.setFooter(cursor.getString(eventfooter_idx));
			}
			if(closable_idx >= 0) {
				// Both dialog flags are stored as integers and any value above zero counts as
				// true, so 1 and 2 enable while 0 or a negative value disables.
				event.setCancelable(cursor.getInt(closable_idx) > 0);
			}
			if(useclosebutton_idx >= 0) {
				event.setUseCloseButton(cursor.getInt(useclosebutton_idx) > 0);
			}
			event.setActionButtonText(cursor.getString(actionbuttontext_idx));
			if(picturepath_idx >= 0) {
				event.setPicturePath(cursor.getString(picturepath_idx));
			}
			if(colorbase_idx >= 0) {
				event.setColorBase(cursor.getString(colorbase_idx));
			}
			if(slink_idx >= 0) {
				event.setSlink(cursor.getString(slink_idx));
			}
		}
		return event;
	}

	public static User parseUserLikeConference(Cursor cursor) {

		// Reads one row's sender pin and name; with neither column present the User is still
		// returned, just with no id or name set. Returns null only when no row is left.
		User user = null;
		if (cursor.moveToNext()) {
			int senderpin_idx = cursor.getColumnIndex("senderpin");
			int sendername_idx = cursor.getColumnIndex("sendername");
			user = new User();

			if(senderpin_idx >= 0) {
				user.setId(cursor.getString(senderpin_idx));
			}
			if(sendername_idx >= 0) {
				user.setName(cursor.getString(sendername_idx));
			}
		}
		return user;
	}

	/** USER * */
	public static User parseUser(Cursor cursor) {

		// Reads one friend row into a User, or returns null when no row is left. friendname,
		// status, lastchatactivity, lastdeliverystatus and haveunread are read without a check and
		// must be in the query; every other column is optional.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("friendpin");
			int friendname_idx = cursor.getColumnIndex("friendname");
			int friendstatus_idx = cursor.getColumnIndex("status");
			int haveUnreadItem_idx 	= cursor.getColumnIndex("haveunread");
			int friendalias_idx = cursor.getColumnIndex("friendalias");
			int usealias_idx = cursor.getColumnIndex("usealias");
			int haveunreadstatcom_idx = cursor.getColumnIndex("hvunreadstatcomm");
			int statusseq_idx = cursor.getColumnIndex("statusseq");
			int activitycount_idx 	= cursor.getColumnIndex("activitycount");
			int lastFriendActivity_idx 	= cursor.getColumnIndex("useractivity");
			int lastChat_idx 		= cursor.getColumnIndex("lastchatactivity");
			int lastChatStatus_idx 	= cursor.getColumnIndex("lastdeliverystatus");
			int haveUnread_idx 		= cursor.getColumnIndex("haveunread");
			int lastmessage_idx 	= cursor.getColumnIndex("lastmessage");
			int lastmessageseq_idx = cursor.getColumnIndex("lastmsgsequence");
			int unreadcount_idx = cursor.getColumnIndex("unreadcount");
			int nlastmessagetype = cursor.getColumnIndex("lastmessagetype");
			int lastFilePathIdx =  cursor.getColumnIndex("lastfilepath");
			int nicname_idx = cursor.getColumnIndex("nic_username");

			user = new User();

			// The id is set only when friendpin exists, whereas parseUserNoMedia reads it without
			// a check.
			if(friendpin_idx >= 0) {
				user.setId(cursor.getString(friendpin_idx));	
			}

			if(statusseq_idx >= 0) {
				user.setStatusSequence(cursor.getLong(statusseq_idx));
			}

			user.setName(cursor.getString(friendname_idx));
			user.setStatus(cursor.getString(friendstatus_idx));
			// The alias is copied only when usealias holds a value above zero and the alias column
			// exists; with usealias 0 the User gets no alias even if friendalias has text.
			if(usealias_idx >= 0) {
				if(cursor.getInt(usealias_idx) > 0) {
					if(friendalias_idx >= 0) {
						user.setAlias(cursor.getString(friendalias_idx));
					}
				}
			}
			user.setLastChatActivity(cursor.getString(lastChat_idx));
			user.setLastChatStatus(cursor.getInt(lastChatStatus_idx));
			user.setHaveUnreadItem(cursor.getInt(haveUnread_idx));

			// The last message object is created only when the lastmessage column exists; its
			// type, file path and sequence are added from their own optional columns. A query
			// without lastmessage leaves the User with no last message at all.
			if(lastmessage_idx >= 0) {
				Message message = new Message();
				message.setText(cursor.getString(lastmessage_idx));
				if(nlastmessagetype >= 0) {
					message.setType(cursor.getInt(nlastmessagetype));	
				}
				if(lastFilePathIdx >= 0){
					// The path is read once for the debug log and again for the setter; both reads
					// return the same value from the current row.
					String lastFilePath=cursor.getString(lastFilePathIdx);
					Log.d(TAG,"path from parser :"+lastFilePath);
					message.setDataFilePath(cursor.getString(lastFilePathIdx));
				}
				if(lastmessageseq_idx >= 0) {
					message.setSequence(cursor.getLong(lastmessageseq_idx));
				}
				user.setLastMessage(message);	
			}


			// unreadcount and hvunreadstatcomm are optional; absent columns leave the User's own
			// defaults in place.
			if(unreadcount_idx >= 0) {
				user.setUnreadCount(cursor.getInt(unreadcount_idx));	
			}
			if(haveunreadstatcom_idx >= 0) {
				user.setUnreadStatusComment(cursor.getInt(haveunreadstatcom_idx));
			}
			if(nicname_idx >= 0) {
				user.setNicName(cursor.getString(nicname_idx));
			}
			// consumes the remaining rows of the cursor
			user.setMedia(parseSharedImgs(cursor));
		}
		return user;
	}

	// parse fizzlinks
	public static List<Fizzlink> parseFizzlinks(Cursor cursor) {
		// One Fizzlink per row via parseFizzlink, in cursor order; an empty cursor yields an empty
		// list.
		List<Fizzlink> fizzlinks = new ArrayList<Fizzlink>();
		Fizzlink fizzlink;
		while ((fizzlink = parseFizzlink(cursor)) != null) {
			fizzlinks.add(fizzlink);
		}
		return fizzlinks;
	}

	// parse fizzlink

	public static Fizzlink parseFizzlink(Cursor cursor) {

		// Reads the next row into a Fizzlink or returns null at the end. datafilepath, slink,
		// timestamp, message, objectsequence and datasize are read without a check and must be
		// present; only senderpin is optional.
		Fizzlink fizz = null;
		if (cursor.moveToNext()) {
			int ndatafileindex = cursor.getColumnIndex("datafilepath");
			int nfizzlinkindex = cursor.getColumnIndex("slink");
			int ntimestampindex = cursor.getColumnIndex("timestamp");
			int nmsgindex = cursor.getColumnIndex("message");
			int sequence = cursor.getColumnIndex("objectsequence");
			int senderpin = cursor.getColumnIndex("senderpin");
			int dataSize = cursor.getColumnIndex("datasize");
			fizz = new Fizzlink();
			fizz.setFilePath(cursor.getString(ndatafileindex));
			fizz.setLink(cursor.getString(nfizzlinkindex));
			fizz.setMessage(cursor.getString(nmsgindex));
			fizz.setTimeStamp(cursor.getLong(ntimestampindex));
			fizz.setSequence(cursor.getLong(sequence));
			fizz.setDataSize(cursor.getInt(dataSize));

			if(senderpin >= 0){
				fizz.setSenderPin(cursor.getString(senderpin));
			}
		}
		return fizz;
	}
	public static Fizzlink parseFizzlinkDetail(Cursor cursor) {

		// Reads the next row as a detailed Fizzlink with thumbnail, data type, description,
		// sender, file name and size; returns null when no row is left. Every column used here is
		// read without an index check.
		Fizzlink fizz = null;
		if (cursor.moveToNext()) {
			int imguriindex = cursor.getColumnIndex("imagethumburi");
			int datatypeindex = cursor.getColumnIndex("datatype");
			int descindex = cursor.getColumnIndex("description");
			int sendernameindex = cursor.getColumnIndex("sendername");
			int senderpinindex = cursor.getColumnIndex("senderpin");
			int filenameindex = cursor.getColumnIndex("filename");
			int datasizeindex = cursor.getColumnIndex("datasize");
			int ndatafileindex = cursor.getColumnIndex("datafilepath");
			int ntimestampindex = cursor.getColumnIndex("timestamp");

			fizz = new Fizzlink();

			// The no-data flag records whether the detail fields were filled from the row, so
			// callers can test one flag instead of each field.
			if(cursor.getCount() > 0) {
				fizz.setFilePath(cursor.getString(ndatafileindex));
				fizz.setTimeStamp(cursor.getLong(ntimestampindex));
				fizz.setImgThumbUri(cursor.getString(imguriindex));
				fizz.setDataType(cursor.getInt(datatypeindex));
				fizz.setDescription(cursor.getString(descindex));
				fizz.setSenderName(cursor.getString(sendernameindex));
				fizz.setFileName(cursor.getString(filenameindex));
				fizz.setDataSize(cursor.getInt(datasizeindex));
				fizz.setSenderPin(cursor.getString(senderpinindex));
				fizz.setNoData(false);
			} else {
				fizz.setNoData(true);
			}
		}
		return fizz;
	}


	public static User parseNicLink(Cursor cursor) {
		// Unlike most parsers here, the User is created before the row check, so this never
		// returns null: with no row left it returns an empty User, and name and status are filled
		// only from columns that exist.
		User user = new User();
		if(cursor.moveToNext()) {
			int indexName = cursor.getColumnIndex("name");
			int indexStatus = cursor.getColumnIndex("status");

			if(indexName >= 0) {
				user.setName(cursor.getString(indexName));
			}
			if(indexStatus >= 0) {
				user.setStatus(cursor.getString(indexStatus));
			}
		}
		return user;
	}

	/** USER * */
	public static User parseUserNoMedia(Cursor cursor) {

		// Reads one friend row into a User without touching the following rows, so each call
		// advances the cursor by exactly one and returns null once no row is left. friendpin and
		// friendname are required; every other column is optional and leaves the User's default
		// when absent.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("friendpin");
			int friendname_idx = cursor.getColumnIndex("friendname");
			int friendstatus_idx = cursor.getColumnIndex("status");
			int haveUnreadItem_idx 	= cursor.getColumnIndex("haveunread");
			int friendalias_idx = cursor.getColumnIndex("friendalias");
			int usealias_idx = cursor.getColumnIndex("usealias");
			int haveunreadstatcom_idx = cursor.getColumnIndex("hvunreadstatcomm");
			int statusseq_idx = cursor.getColumnIndex("statusseq");
			int activitycount_idx 	= cursor.getColumnIndex("activitycount");
			int lastFriendActivity_idx 	= cursor.getColumnIndex("useractivity");
			int lastChat_idx 		= cursor.getColumnIndex("lastchatactivity");
			int haveUnread_idx 		= cursor.getColumnIndex("haveunread");
			int nfrdmelikethisindex = cursor.getColumnIndex("melikethis");
			int nfrdlikeindex = cursor.getColumnIndex("likestatus");
			int lastmessage_idx 	= cursor.getColumnIndex("lastmessage");
			int unreadcount_idx = cursor.getColumnIndex("unreadcount");
			int nlastmessagetype = cursor.getColumnIndex("lastmessagetype");
			int lastFilePathIdx =  cursor.getColumnIndex("lastfilepath");
			int deliverState_idx = cursor.getColumnIndex("deliverystatus");
			int lastChatStatus_idx = cursor.getColumnIndex("lastdeliverystatus");
			int lastmessageseq_idx = cursor.getColumnIndex("lastmsgsequence");
			int isAdministrator_idx	 = cursor.getColumnIndex("administrator");
			int nicname_idx = cursor.getColumnIndex("nic_username");
			int chatDraft_idx = cursor.getColumnIndex("last_chat_draft");
			int blacklist_idx = cursor.getColumnIndex("isblacklist");

			user = new User();
			user.setId(cursor.getString(friendpin_idx));
			user.setName(cursor.getString(friendname_idx));
			if(friendstatus_idx >= 0) {
				user.setStatus(cursor.getString(friendstatus_idx));
			}
			// Same alias rule as parseUser: the alias is set only when usealias is above zero and
			// friendalias exists.
			if(usealias_idx >= 0) {
				if(cursor.getInt(usealias_idx) > 0) {
					if(friendalias_idx >= 0) {
						user.setAlias(cursor.getString(friendalias_idx));
					}
				}
			}
			if(nfrdmelikethisindex >= 0) {
				user.setMeLikeThisStatus(cursor.getInt(nfrdmelikethisindex));
			}
			if(lastChat_idx >= 0) {
				user.setLastChatActivity(cursor.getString(lastChat_idx));
			}
			if(lastChatStatus_idx >= 0) {
				user.setLastChatStatus(cursor.getInt(lastChatStatus_idx));	
			}
			if(haveUnread_idx >= 0) {
				user.setHaveUnreadItem(cursor.getInt(haveUnread_idx));
			}
			if(haveunreadstatcom_idx >= 0) {
				user.setUnreadStatusComment(cursor.getInt(haveunreadstatcom_idx));
			}
			if(statusseq_idx >= 0) {
				user.setStatusSequence(cursor.getLong(statusseq_idx));
			}
			if(nfrdlikeindex >= 0) {
				user.setStatusLike(cursor.getInt(nfrdlikeindex));
			}
			// Here the last message also takes its delivery status from deliverystatus, while
			// lastdeliverystatus feeds the User's last chat status instead.
			if(lastmessage_idx >= 0) {
				Message message = new Message();
				message.setText(cursor.getString(lastmessage_idx));
				if(nlastmessagetype >= 0) {
					message.setType(cursor.getInt(nlastmessagetype));	
				}
				if(lastFilePathIdx >= 0){
					String lastFilePath=cursor.getString(lastFilePathIdx);
					Log.d(TAG,"path from parser :"+lastFilePath);
					message.setDataFilePath(cursor.getString(lastFilePathIdx));
				}
				if(deliverState_idx >= 0) {
					message.setDeliveryStatus(cursor.getInt(deliverState_idx));	
				}
				if(lastmessageseq_idx >= 0) {
					message.setSequence(cursor.getLong(lastmessageseq_idx));
				}
				user.setLastMessage(message);
			}
			if(unreadcount_idx >= 0) {
				user.setUnreadCount(cursor.getInt(unreadcount_idx));	
			}
			// The integer flags below become booleans with any value above zero meaning true;
			// administrator 1 gives true and 0 gives false.
			if(isAdministrator_idx >= 0){
				user.setAdministrator(cursor.getInt(isAdministrator_idx) > 0);
			}
			if(nicname_idx >= 0) {
				user.setNicName(cursor.getString(nicname_idx));
			}
			if(chatDraft_idx >= 0) {
				user.setChatDraft(cursor.getString(chatDraft_idx));
			}
			if(blacklist_idx >= 0) {
				user.setBlacklist(cursor.getInt(blacklist_idx) > 0);
			}
		}
		return user;
	}

	/** USER * */
	public static User parseUserCategory(Cursor cursor) {

		// Reads one row like parseUserNoMedia but without the administrator, nick name, chat
		// draft, blacklist and unread status comment fields. friendpin and friendname are
		// required, the rest optional, and null marks the end of the cursor.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("friendpin");
			int friendname_idx = cursor.getColumnIndex("friendname");
			int friendstatus_idx = cursor.getColumnIndex("status");
			int haveUnreadItem_idx 	= cursor.getColumnIndex("haveunread");
			int friendalias_idx = cursor.getColumnIndex("friendalias");
			int usealias_idx = cursor.getColumnIndex("usealias");
			int haveunreadstatcom_idx = cursor.getColumnIndex("hvunreadstatcomm");
			int statusseq_idx = cursor.getColumnIndex("statusseq");
			int activitycount_idx 	= cursor.getColumnIndex("activitycount");
			int lastFriendActivity_idx 	= cursor.getColumnIndex("useractivity");
			int lastChat_idx 		= cursor.getColumnIndex("lastchatactivity");
			int haveUnread_idx 		= cursor.getColumnIndex("haveunread");
			int nfrdmelikethisindex = cursor.getColumnIndex("melikethis");
			int nfrdlikeindex = cursor.getColumnIndex("likestatus");
			int lastmessage_idx 	= cursor.getColumnIndex("lastmessage");
			int unreadcount_idx = cursor.getColumnIndex("unreadcount");
			int nlastmessagetype = cursor.getColumnIndex("lastmessagetype");
			int lastFilePathIdx =  cursor.getColumnIndex("lastfilepath");
			int deliverState_idx = cursor.getColumnIndex("deliverystatus");
			int lastChatStatus_idx = cursor.getColumnIndex("lastdeliverystatus");
			int lastmessageseq_idx = cursor.getColumnIndex("lastmsgsequence");

			user = new User();
			user.setId(cursor.getString(friendpin_idx));
			user.setName(cursor.getString(friendname_idx));
			if(friendstatus_idx >= 0) {
				user.setStatus(cursor.getString(friendstatus_idx));
			}
			if(usealias_idx >= 0) {
				if(cursor.getInt(usealias_idx) > 0) {
					if(friendalias_idx >= 0) {
						user.setAlias(cursor.getString(friendalias_idx));
					}
				}
			}
			if(nfrdmelikethisindex >= 0) {
				user.setMeLikeThisStatus(cursor.getInt(nfrdmelikethisindex));
			}
			if(lastChat_idx >= 0) {
				user.setLastChatActivity(cursor.getString(lastChat_idx));
			}
			if(lastChatStatus_idx >= 0) {
				user.setLastChatStatus(cursor.getInt(lastChatStatus_idx));	
			}
			if(haveUnread_idx >= 0) {
				user.setHaveUnreadItem(cursor.getInt(haveUnread_idx));
			}
			if(statusseq_idx >= 0) {
				user.setStatusSequence(cursor.getLong(statusseq_idx));
			}
			if(nfrdlikeindex >= 0) {
				user.setStatusLike(cursor.getInt(nfrdlikeindex));
			}
			// The last message is built from the same optional columns as in parseUserNoMedia, and
			// only when lastmessage exists.
			if(lastmessage_idx >= 0) {
				Message message = new Message();
				message.setText(cursor.getString(lastmessage_idx));
				if(nlastmessagetype >= 0) {
					message.setType(cursor.getInt(nlastmessagetype));	
				}
				if(lastFilePathIdx >= 0){
					String lastFilePath=cursor.getString(lastFilePathIdx);
					Log.d(TAG,"path from parser :"+lastFilePath);
					message.setDataFilePath(cursor.getString(lastFilePathIdx));
				}
				if(deliverState_idx >= 0) {
					message.setDeliveryStatus(cursor.getInt(deliverState_idx));	
				}
				if(lastmessageseq_idx >= 0) {
					message.setSequence(cursor.getLong(lastmessageseq_idx));
				}
				user.setLastMessage(message);
			}
			if(unreadcount_idx >= 0) {
				user.setUnreadCount(cursor.getInt(unreadcount_idx));	
			}
		}
		return user;
	}


	/** LIKE * */
	public static User parseStatusLike(Cursor cursor) {

		// Reads one like row; sendername and senderpin are both read without a check. Returns null
		// when no row is left.
		User user = null;
		if (cursor.moveToNext()) {
			int nnameindex = cursor.getColumnIndex("sendername");
			int npinindex = cursor.getColumnIndex("senderpin");
			user = new User();
			user.setId(cursor.getString(npinindex));
			user.setName(cursor.getString(nnameindex));
		}
		return user;
	}


	/** USER Request **/
	public static User parseUserReq(Cursor cursor) {

		// Reads one outgoing request row, taking the User id from recipient and the name from
		// recipientname; the nick name column is optional.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("recipient");
			int friendname_idx = cursor.getColumnIndex("recipientname");
			int nicusername_idx = cursor.getColumnIndex("nic_username");
			user = new User();
			user.setId(cursor.getString(friendpin_idx));
			user.setName(cursor.getString(friendname_idx));
			if(nicusername_idx >= 0) {
				user.setNicName(cursor.getString(nicusername_idx));
			}
		}
		return user;
	}


	/** USER Blacklist **/
	public static User parseUserBlack(Cursor cursor) {

		// Reads one blacklist row with userpin as the id and username as the name; both columns
		// are read without a check.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("userpin");
			int friendname_idx = cursor.getColumnIndex("username");
			user = new User();
			user.setId(cursor.getString(friendpin_idx));
			user.setName(cursor.getString(friendname_idx));
		}
		return user;
	}

	/** USER Request **/
	public static User parseUserReceiveReq(Cursor cursor) {

		// Reads one incoming request row; senderpin, sendername and sequence are required, and the
		// sequence is stored as the User's status sequence.
		User user = null;
		if (cursor.moveToNext()) {
			int friendpin_idx = cursor.getColumnIndex("senderpin");
			int friendname_idx = cursor.getColumnIndex("sendername");
			int friendseq_idx = cursor.getColumnIndex("sequence");
			int nicusername_idx = cursor.getColumnIndex("nic_username");
			user = new User();
			user.setId(cursor.getString(friendpin_idx));
			user.setName(cursor.getString(friendname_idx));
			user.setStatusSequence(cursor.getLong(friendseq_idx));
			if(nicusername_idx >= 0) {
				user.setNicName(cursor.getString(nicusername_idx));
			}
		}
		return user;
	}

	public static Category parseCategory(Cursor cursor) {

		// Reads the next row into a Category or returns null when none is left. _id is read
		// without a check and set first as the ID.
		Category ctg = null;
		if (cursor.moveToNext()) {
			int id_idx = cursor.getColumnIndex("_id");
			int categoryname_idx = cursor.getColumnIndex("groupcontactname");
			int friendcount_idx = cursor.getColumnIndex("groupfriendcount");
			int groupid_idx = cursor.getColumnIndex("groupcontactid");
			ctg = new Category();

			ctg.setID(cursor.getInt(id_idx));

			if(categoryname_idx >= 0) {
				ctg.setName(cursor.getString(categoryname_idx));	
			}
			if(friendcount_idx >= 0) {
				ctg.setFriendCount(cursor.getInt(friendcount_idx));	
			}
			// When groupcontactid exists it replaces the _id value; a row with _id 5 and
			// groupcontactid 12 gives a Category with ID 12.
			if(groupid_idx >= 0) {
				ctg.setID(cursor.getInt(groupid_idx));
			}
		}
		return ctg;
	}

	/** USER Update */
	public static Update parseUpdate(Cursor cursor) {


		// Reads one update row, whose columns all carry the rec prefix, and returns null once the
		// cursor has no row left. The user, recipient, action, timestamp, count, message, status
		// sequence and new-comment and new-like columns are required; the like and comment flags
		// and the link columns are optional.
		Update update = null;

		if (cursor.moveToNext()) {	

			int userpin_idx = cursor.getColumnIndex("recuserpin");
			int username_idx = cursor.getColumnIndex("recusername");
			int recepient_idx = cursor.getColumnIndex("recrecipient");
			int recepientname_idx = cursor.getColumnIndex("recrecipientname");
			int updateaction_idx = cursor.getColumnIndex("recaction");
			int updatecode_idx = cursor.getColumnIndex("recactioncode");
			int friendstatus_idx = cursor.getColumnIndex("recstatus");
			int timestamp_idx = cursor.getColumnIndex("rectimestamp");
			int countlike_idx = cursor.getColumnIndex("reclikecount");
			int countstatus_idx = cursor.getColumnIndex("recstatcount");
			int message_idx = cursor.getColumnIndex("recmessage");
			int is_user_like_idx	= cursor.getColumnIndex("recisuserlike");
			int is_user_comment_idx = cursor.getColumnIndex("recisusercomment");
			int has_new_comment_idx	= cursor.getColumnIndex("recnewcomment");
			int has_new_like_idx	= cursor.getColumnIndex("recnewlike");
			int recentstatusseq_idx = cursor.getColumnIndex("recstatusseq");

			int linkuriid_idx = cursor.getColumnIndex("rec_link_uri_id");
			int linktitle_idx = cursor.getColumnIndex("rec_link_title");
			int linkdesc_idx = cursor.getColumnIndex("rec_link_decription");
			int linkthumburi_idx = cursor.getColumnIndex("rec_link_thumburi");
			int linkurlmeta_idx = cursor.getColumnIndex("rec_link_url");
			int linkurlauthor_idx = cursor.getColumnIndex("rec_link_author");

			update = new Update();

			update.setUserId(cursor.getString(userpin_idx));
			update.setUserName(cursor.getString(username_idx));
			update.setRecipientName(cursor.getString(recepientname_idx));
			update.setRecipientId(cursor.getString(recepient_idx));
			// The numeric action comes from recactioncode and the text value from recaction.
			update.setUpdateAction(cursor.getInt(updatecode_idx));
			update.setUpdateVal(cursor.getString(updateaction_idx));
			update.setUpdateTime(cursor.getLong(timestamp_idx));
			update.setStatusUpdate(cursor.getString(friendstatus_idx));
			update.setCountLike(cursor.getInt(countlike_idx));
			update.setCountStatus(cursor.getInt(countstatus_idx));
			update.setMessage(cursor.getString(message_idx));

			// The like flag is passed on as its raw int, while the comment flag and the two
			// new-item flags are true only for exactly 1; a stored 2 gives like 2 but comment
			// false.
			if(is_user_like_idx >= 0) {
				update.setUserLike(cursor.getInt(is_user_like_idx));

			}
			if(is_user_comment_idx >= 0) {
				update.setUserComment((cursor.getInt(is_user_comment_idx) == 1)	);

			}
			long statusseq = cursor.getLong(recentstatusseq_idx);
			update.setStatusSequence(statusseq);
			update.setHasNewComment((cursor.getInt(has_new_comment_idx) == 1) );
			update.setHasNewLike((cursor.getInt(has_new_like_idx) == 1));


			// A link preview is attached only when both the URI id and the title are non-null and
			// non-empty; an id with an empty title leaves the update without a preview, and the
			// other link columns are then not read.
			String linkUriID = null;
			String linkTitle = null;
			if (linkuriid_idx >= 0) {
				linkUriID = cursor.getString(linkuriid_idx);
			}
			if(linktitle_idx >= 0) {
				linkTitle = cursor.getString(linktitle_idx);
			}
			if ((linkUriID != null && linkTitle != null) &&
					(!linkUriID.isEmpty() && !linkTitle.isEmpty())) {
				LinkPreview linkPreview = new LinkPreview();
				if (linkuriid_idx >= 0) {
					linkPreview.setLinkURIID(linkUriID);
				}

				if (linktitle_idx >= 0) {
					linkPreview.setLinkTitle(linkTitle);
				}

				if (linkdesc_idx >= 0) {
					linkPreview.setLinkDescription(cursor.getString(linkdesc_idx));
				}

				if (linkthumburi_idx >= 0) {
					linkPreview.setLinkThumbURI(cursor.getString(linkthumburi_idx));
				}

				if (linkurlmeta_idx >= 0) {
					linkPreview.setLinkURL(cursor.getString(linkurlmeta_idx));
				}

				if (linkurlauthor_idx >= 0) {
					linkPreview.setLinkAuthor(cursor.getString(linkurlauthor_idx));
				}
				update.setLinkPreview(linkPreview);
			}

		} 

		return update;
	}	


	/**
	 * Returns a new empty PhoneNumber; the cursor is neither read nor moved.
	 */
	public static PhoneNumber parsePhone(Cursor cursor) {

		PhoneNumber phone = new PhoneNumber();

		return phone;
	}

	/**
	 * Returns a new empty Email; the cursor is neither read nor moved.
	 */
	public static Email parseEmail(Cursor cursor) {

		Email email = new Email();

		return email;
	}

	/**
	 * Returns a new empty Address; the cursor is neither read nor moved.
	 */
	public static Address parseAddress(Cursor cursor) {

		Address address = new Address();

		return address;
	}

	public static List<Group> parseGroups(Cursor cursor) {

		// One Group per row via parseGroup, in cursor order; an empty cursor yields an empty list.
		List<Group> groups = new ArrayList<Group>();
		Group group;
		while ((group = parseGroup(cursor)) != null) {
			groups.add(group);
		}

		return groups;
	}

	public static Group parseGroup(Cursor cursor) {

		// Reads one group row, or returns null when none is left. topic_key, title, message, the
		// sender columns, lastactivity, invitorname, deletedpool, lastreadposition, the count
		// columns, deliverystatus, hvunreaditem, imagepath, imagethumburi and sequence are read
		// without a check; the last-message, type, mute and draft columns are optional.
		Group group = null;
		if (cursor.moveToNext()) {
			int groupID_idx = cursor.getColumnIndex("topic_key");
			int groupName_idx = cursor.getColumnIndex("title");
			int groupMsg_idx = cursor.getColumnIndex("message");
			int groupOwnerPin_idx = cursor.getColumnIndex("senderpin");
			int groupOwnerName_idx = cursor.getColumnIndex("sendername");
			int groupInvitorName_idx = cursor.getColumnIndex("invitorname");
			int groupLastActivity_idx = cursor.getColumnIndex("lastactivity");
			int groupMemberCount_idx = cursor.getColumnIndex("memberscount");
			int groupMsgCount_idx = cursor.getColumnIndex("discusscount");
			int groupUnreadMsgCount_idx	= cursor.getColumnIndex("unreadmessagecount");
			int groupDeliverStatus_idx = cursor.getColumnIndex("deliverystatus");
			int groupHaveUnreadItem_idx	= cursor.getColumnIndex("hvunreaditem");
			int groupLastMessage_idx = cursor.getColumnIndex("lastmessage");
			int groupLastMessageType_idx = cursor.getColumnIndex("lastmessagetype");
			int groupLastDeliveryStatus_idx = cursor.getColumnIndex("lastdeliverystatus");
			int groupLastMessageSenderpin_idx = cursor.getColumnIndex("lastmessagesenderpin");
			int groupLastMessageSendername_idx = cursor.getColumnIndex("lastmessagesendername");
			int groupLastMessageDataPath_idx = cursor.getColumnIndex("lastmessagedatapath");
			int isDeleted_idx = cursor.getColumnIndex("deletedpool");
			int unreadposition = cursor.getColumnIndex("lastreadposition");
			int imagePath_idx = cursor.getColumnIndex("imagepath");
			int imageThumbURI_idx = cursor.getColumnIndex("imagethumburi");
			int groupType_idx = cursor.getColumnIndex("grouptype");
			int mute_idx = cursor.getColumnIndex("mute");
			int chatDraft_idx = cursor.getColumnIndex("last_chat_draft");

			// The sequence column is treated as milliseconds since the epoch; the same value is
			// stored unchanged as the group's create date.
			long dateMilis = cursor.getLong(cursor.getColumnIndex("sequence"));
			Date date = new Date();
			date.setTime(dateMilis);
			SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm, dd MMMM yyyy");
			String formattedDate = dateformat.format(date);

			group = new Group();
			group.setGroupID(cursor.getString(groupID_idx));
			group.setName(cursor.getString(groupName_idx));
			group.setNotes(cursor.getString(groupMsg_idx));
			group.setLastActivity(cursor.getString(groupLastActivity_idx));
			group.setInvitorName(cursor.getString(groupInvitorName_idx));
			// deletedpool counts as deleted only when it equals 1, whereas mute below accepts any
			// value above zero.
			group.setDeleted(cursor.getInt(isDeleted_idx) == 1);
			group.setLastReadMsgPosition(cursor.getInt(unreadposition));
			// The owner is a new User holding only the row's senderpin and sendername.
			User sender = new User();
			sender.setId(cursor.getString(groupOwnerPin_idx));
			sender.setName(cursor.getString(groupOwnerName_idx));
			group.setOwner(sender);
			group.setMembersCount(cursor.getInt(groupMemberCount_idx));
			group.setMessagesCount(cursor.getInt(groupMsgCount_idx));
			group.setUnreadMessagescount(cursor.getInt(groupUnreadMsgCount_idx));
			group.setDeliveryStatus(cursor.getInt(groupDeliverStatus_idx));
			// lastdeliverystatus feeds both the group's own last delivery status and, further
			// down, the last message's delivery status.
			if(groupLastDeliveryStatus_idx >= 0) {
				group.setLastDeliveryStatus(cursor.getInt(groupLastDeliveryStatus_idx));
			}
			group.setHaveUnreadItem(cursor.getInt(groupHaveUnreadItem_idx));
			group.setImagePath(cursor.getString(imagePath_idx));
			group.setImageThumbURI(cursor.getString(imageThumbURI_idx));
			group.setCreateDate(dateMilis);

			// The last message is created only when lastmessage exists; its sender is attached
			// only when both the sender pin and sender name columns exist, so one without the
			// other leaves the sender unset.
			if(groupLastMessage_idx >= 0) {
				Message message = new Message();
				message.setText(cursor.getString(groupLastMessage_idx));
				if(groupLastMessageType_idx >= 0) {
					message.setType(cursor.getInt(groupLastMessageType_idx));	
				}
				if(groupLastDeliveryStatus_idx >= 0) {
					message.setDeliveryStatus(cursor.getInt(groupLastDeliveryStatus_idx));	
				}
				if((groupLastMessageSenderpin_idx >= 0) && (groupLastMessageSendername_idx >= 0)) {
					User user = new User();
					user.setId(cursor.getString(groupLastMessageSenderpin_idx));
					user.setName(cursor.getString(groupLastMessageSendername_idx));
					message.setSender(user);
				}
				group.setLastMessage(message);
			}
			// The last message data path is stored on the group rather than on the Message, and is
			// set even when lastmessage is absent.
			if(groupLastMessageDataPath_idx >= 0) {
				group.setLastMessageDataPath(cursor.getString(groupLastMessageDataPath_idx));
			}

			if(groupType_idx >= 0) {
				group.setType(cursor.getInt(groupType_idx));	
			}

			if(mute_idx >= 0) {
				group.setMuted(cursor.getInt(mute_idx) > 0);	
			}

			if(chatDraft_idx >= 0) {
				group.setGroupChatDraft(cursor.getString(chatDraft_idx));
			}
		}
		return group;
	}

	public static Media parseSharedImg(Cursor cursor) {

		// Reads one row into a Media with optional image path and sender pin; returns null at the
		// end of the cursor.
		Media gallery = null;
		if (cursor.moveToNext()) {
			int imgpath_idx = cursor.getColumnIndex("imagepath");
			int imgpin_idx = cursor.getColumnIndex("userpin");

			gallery = new Media();
			if(imgpath_idx >= 0) {
				gallery.setImagePath(cursor.getString(imgpath_idx));
			}
			if(imgpin_idx >= 0) {
				gallery.setSenderId(cursor.getString(imgpin_idx));
			}
		}
		return gallery;
	}

	/** MESSAGE * */
	public static List<Message> parseMessages(Cursor cursor) {

		// One Message per row via parseMessage, in cursor order; an empty cursor yields an empty
		// list.
		List<Message> messages = new ArrayList<Message>();
		Message message;
		while ((message = parseMessage(cursor)) != null) {
			messages.add(message);
		}
		return messages;
	}

	/** MESSAGE IN USER * */
	public static User parseMessagesInUser(Cursor cursor) {

		// Returns a User even for an empty cursor, holding every parsed message and an unread
		// count. The count is the number of messages whose delivery status differs from the
		// ordinal of READ; three messages with one READ give 2.
		User user = new User();
		Message message;
		List<Message> messages = new ArrayList<Message>();
		int unReadMessages = 0;
		while ((message = parseMessage(cursor)) != null) {
			messages.add(message);
			Log.d(TAG,"delivery status is :"+message.getDeliveryStatus());
			if(message.getDeliveryStatus() != CatfishRESTAPI.MessageDeliveryStatus.READ.ordinal()){ //delivery status 'Read'
				unReadMessages++;
			}
		}
		user.setUnreadCount(unReadMessages);
		user.setMessages(messages);
		return user;
	}


	/** MESSAGE * */
	public static Message parseMessage(Cursor cursor) {

		// Reads one message row, or returns null when no row is left. The sender, text, timestamp,
		// delivery status, file path, thumbnail and sequence columns are read without a check;
		// type, topic, pool type, stickers, likes and the link preview columns are optional.
		Message message = null;
		if (cursor.moveToNext()) {
			int senderpin_idx = cursor.getColumnIndex("senderpin");
			int sendername_idx = cursor.getColumnIndex("sendername");
			int messageText_idx = cursor.getColumnIndex("message");
			int messageType_idx = cursor.getColumnIndex("messagetype");
			int timeStamp_idx = cursor.getColumnIndex("timestamp");
			int topicKey_idx = cursor.getColumnIndex("topic_key");
			int deliverState_idx = cursor.getColumnIndex("deliverystatus");
			int voicefile_idx = cursor.getColumnIndex("voicefilepath");
			int imagefile_idx = cursor.getColumnIndex("imagepath");
			int datafile_idx = cursor.getColumnIndex("datafilepath");
			int imagethumburi_idx = cursor.getColumnIndex("imagethumburi");
			int slink_idx = cursor.getColumnIndex("slink");
			int sequence_idx = cursor.getColumnIndex("sequence");
			int convkey_idx = cursor.getColumnIndex("convkey");
			int like_idx 	= cursor.getColumnIndex("likecount");
			int meLike_idx = cursor.getColumnIndex("areulike");
			int is_stream_thumbnail_download = cursor.getColumnIndex("streamthumbnail");
			// These look up the same columns as sequence_idx and datafile_idx; their values feed
			// the pool sequence and pool data file fields further down.
			int nseqindex = cursor.getColumnIndex("sequence");
			int ndatseqindex = cursor.getColumnIndex("datafilepath");
			int pooldatatype_idx = cursor.getColumnIndex("datatype");
			int objowner_idx = cursor.getColumnIndex("objownerpin");
			int objsequence_idx = cursor.getColumnIndex("objectsequence");

			int width_idx = cursor.getColumnIndex("stickerswidth");
			int height_idx= cursor.getColumnIndex("stickersheight");
			int group_sticker_width = cursor.getColumnIndex("stickersizewidth");
			int group_sticker_height = cursor.getColumnIndex("stickersizeheight");

			int nstickerautoplayindex 	= cursor.getColumnIndex("stickerplayed");

			int attachmentSizeIndex = cursor.getColumnIndex("attachmentfilesize");

			int linkuriid_idx = cursor.getColumnIndex("link_uri_id");
			int linktitle_idx = cursor.getColumnIndex("link_title");
			int linkdesc_idx = cursor.getColumnIndex("link_description");
			int linkthumburi_idx = cursor.getColumnIndex("link_image_thumb_uri");
			int linkurlmeta_idx = cursor.getColumnIndex("link_url");
			int linkurlauthor_idx = cursor.getColumnIndex("link_author");

			User sender = new User();
			sender.setId(cursor.getString(senderpin_idx));
			sender.setName(cursor.getString(sendername_idx));
			Log.d(TAG,"id:"+cursor.getString(senderpin_idx));
			Log.d(TAG,"name:"+cursor.getString(sendername_idx));

			/** Message **/
			message = new Message();
			message.setText(cursor.getString(messageText_idx));
			message.setSender(sender);
			Log.d(TAG,"message:"+cursor.getString(messageText_idx));
			/** Stream Thumbnail 	**/
			if(is_stream_thumbnail_download >= 0){
				// streamthumbnail is optional and passed on as its raw int.
				message.setStreamThumbnailStatus(cursor.getInt(is_stream_thumbnail_download));
			}

			/** TimeStamp **/
			message.setTimeStamp(cursor.getString(timeStamp_idx));

			/** Type **/
			if(messageType_idx >= 0) {
				// When messagetype is missing the Message keeps its own default type; the switch
				// below uses the type as an index into MessageType.values().
				message.setType(cursor.getInt(messageType_idx));
			}

			/** Delivery Status **/
			message.setDeliveryStatus(cursor.getInt(deliverState_idx));

			/** Topic Key **/
			if(topicKey_idx >= 0) {
				message.setTopicKey(cursor.getString(topicKey_idx));
			}
			
			// datatype is optional; the pool data type keeps its default when absent.
			if(pooldatatype_idx >= 0) {
				message.setPoolDataType(cursor.getInt(pooldatatype_idx));
			}


			/* Shared Path **/
			message.setVoiceFilePath(cursor.getString(voicefile_idx));
			message.setImageFilePath(cursor.getString(imagefile_idx));
			message.setDataFilePath(cursor.getString(datafile_idx));
			message.setImageThumbURI(cursor.getString(imagethumburi_idx));

			/** SEQUENCE **/
			message.setSequence(cursor.getLong(sequence_idx));

			/** Sticker **/
			if(height_idx >= 0) {
				// Height and width come first from stickersheight and stickerswidth and are
				// overwritten by stickersizeheight and stickersizewidth when those exist, so a row
				// carrying both pairs keeps the second pair.
				message.setStickerHeight(cursor.getInt(height_idx));
			}
			if(width_idx >= 0) {
				message.setStickerWidth(cursor.getInt(width_idx));
			}

			if(group_sticker_height >= 0){
				message.setStickerHeight(cursor.getInt(group_sticker_height));
				Log.d(TAG,"height"+cursor.getInt(group_sticker_height));
			}

			if(group_sticker_width >= 0){
				message.setStickerWidth(cursor.getInt(group_sticker_width));
				Log.d(TAG,"width"+cursor.getInt(group_sticker_width));
			}

			if(nstickerautoplayindex >= 0) {
				// stickerplayed is optional and passed on as its raw int.
				message.setStickerAutoPlay(cursor.getInt(nstickerautoplayindex));
			}

			/** Slink **/
			Fizzlink fizzlink;
			// The stored int is mapped back to MessageType by ordinal; a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException.
			switch (CatfishRESTAPI.MessageType.values()[message.getType()]) {
				// For the three shared-link types, both the slink and the Fizzlink are rebuilt
				// from the message text rather than from columns.
				case SHARE_SLINK:
				case SHARE_SLINK_AT_COMMENT:
				case SHARE_SLINK_AT_POOL: {
					message.setSlink(Fizzlink.getSlinkFromJson(message.getText()));
					fizzlink = Fizzlink.parsingFizzlinkFromTextMessage(message.getText());

					message.setFizzlink(fizzlink);

					break;
				}
				// Other types take slink from its column when present and let Fizzlink read its
				// fields from the current row, so the cursor must still be on this message's row
				// at this point.
				default: {
					if(slink_idx >= 0) {
						message.setSlink(cursor.getString(slink_idx));
					}

					fizzlink = Fizzlink.parsingFizzlinkFromCursor(cursor);
					message.setFizzlink(fizzlink);

					break;
				}
			}

			// Object owner and sequence are copied onto whichever Fizzlink the switch produced,
			// and only when both columns exist.
			if ((objowner_idx >= 0) && (objsequence_idx >= 0)) {
				fizzlink.setObjectOwner(cursor.getString(objowner_idx));
				fizzlink.setObjectSequence(cursor.getLong(objsequence_idx));
			}

			{
				// Every message gets an Attachment; its size is set only when attachmentfilesize
				// exists.
				Attachment attachment = new Attachment();
				if(attachmentSizeIndex >= 0) {
					attachment.setSize(cursor.getInt(attachmentSizeIndex));
				}
				message.setAttachment(attachment);
			}

			if(like_idx >= 0) {
				message.setLikeCount(cursor.getInt(like_idx));
			}
			if(meLike_idx >= 0) {
				// areulike above zero marks that the current user liked the message.
				message.setMeLikeThis(cursor.getInt(meLike_idx) > 0);
			}
			if(nseqindex >= 0) {
				message.setPoolSequence(cursor.getLong(nseqindex));
			}
			// datafilepath is read here as a long for the pool data file sequence, in addition to
			// the string read earlier for the file path.
			if(ndatseqindex >= 0) {
				message.setPoolDataFileSeq(cursor.getLong(ndatseqindex));
			}

			// Same rule as in parseUpdate, using the columns without the rec prefix: a preview is
			// attached only when both the id and the title are non-null and non-empty.
			String linkUriID = null;
			String linkTitle = null;
			if (linkuriid_idx >= 0) {
				linkUriID = cursor.getString(linkuriid_idx);
			}
			if(linktitle_idx >= 0) {
				linkTitle = cursor.getString(linktitle_idx);
			}
			if ((linkUriID != null && linkTitle != null) &&
					(!linkUriID.isEmpty() && !linkTitle.isEmpty())) {
				LinkPreview linkPreview = new LinkPreview();
				if (linkuriid_idx >= 0) {
					linkPreview.setLinkURIID(linkUriID);
				}

				if (linktitle_idx >= 0) {
					linkPreview.setLinkTitle(linkTitle);
				}

				if (linkdesc_idx >= 0) {
					linkPreview.setLinkDescription(cursor.getString(linkdesc_idx));
				}

				if (linkthumburi_idx >= 0) {
					linkPreview.setLinkThumbURI(cursor.getString(linkthumburi_idx));
				}

				if (linkurlmeta_idx >= 0) {
					linkPreview.setLinkURL(cursor.getString(linkurlmeta_idx));
				}

				if (linkurlauthor_idx >= 0) {
					linkPreview.setLinkAuthor(cursor.getString(linkurlauthor_idx));
				}
				message.setLinkPreview(linkPreview);
			}

		}

		return message;
	}


	public static List<Comment> parseStatusComments(Cursor cursor) {

		// One Comment per row via parseStatusComment, in cursor order; an empty cursor yields an
		// empty list.
		List<Comment> comments = new ArrayList<Comment>();
		Comment comment;
		while ((comment = parseStatusComment(cursor)) != null) {
			comments.add(comment);
		}
		return comments;
	}


	public static Comment parseStatusComment(Cursor cursor) {

		// Reads one comment row or returns null at the end. Apart from the link preview columns,
		// every column used here is read without an index check, including the sticker size
		// columns and count.
		Comment comment = null;
		if (cursor.moveToNext()) {
			int nchatpinindex = cursor.getColumnIndex("senderpin");
			int nchatnameindex = cursor.getColumnIndex("sendername");
			int nchattextindex = cursor.getColumnIndex("message");
			int nsequenceindex = cursor.getColumnIndex("sequence");
			int nobjsequenceindex = cursor.getColumnIndex("objectsequence");
			int nmessagetypeindex = cursor.getColumnIndex("messagetype");
			int ndeliveystatindex = cursor.getColumnIndex("deliverystatus");
			int ntimestampindex = cursor.getColumnIndex("timestamp");
			int nthumburiindex = cursor.getColumnIndex("imagethumburi");
			int nimageindex = cursor.getColumnIndex("imagepath");
			int nvoicefileindex = cursor.getColumnIndex("voicefilepath");
			int ndatafileindex = cursor.getColumnIndex("datafilepath");
			int convkey_idx = cursor.getColumnIndex("convkey");
			int nslinkindex = cursor.getColumnIndex("slink");
			int nownerindex = cursor.getColumnIndex("objownerpin");
			int nrowindex = cursor.getColumnIndex("_id");
			int nlikecountindex	 = cursor.getColumnIndex("count");

			int sticker_width_index = cursor.getColumnIndex("stickerswidth");
			int sticker_height_index= cursor.getColumnIndex("stickersheight");
			int nstickerautoplayindex 	= cursor.getColumnIndex("stickerplayed");

			int linkuriid_idx = cursor.getColumnIndex("link_uri_id");
			int linktitle_idx = cursor.getColumnIndex("link_title");
			int linkdesc_idx = cursor.getColumnIndex("link_description");
			int linkthumburi_idx = cursor.getColumnIndex("link_image_thumb_uri");
			int linkurlmeta_idx = cursor.getColumnIndex("link_url");
			int linkurlauthor_idx = cursor.getColumnIndex("link_author");

			comment = new Comment();
			comment.setStatusComment(cursor.getString(nchattextindex));
			comment.setSequence(cursor.getLong(nsequenceindex));
			comment.setObjectSequence(cursor.getLong(nobjsequenceindex));
			comment.setMessageType(cursor.getInt(nmessagetypeindex));
			comment.setDeliveryStatus(cursor.getInt(ndeliveystatindex));
			comment.setVoiceFilePath(cursor.getString(nvoicefileindex));
			comment.setImageFilePath(cursor.getString(nimageindex));
			comment.setDataFilePath(cursor.getString(ndatafileindex));
			comment.setImageThumbURI(cursor.getString(nthumburiindex));
			comment.setSlink(cursor.getString(nslinkindex));
			// _id becomes the comment id as a string, and count becomes the comment's like count.
			comment.setId(cursor.getString(nrowindex));
			comment.setCommentLike(cursor.getInt(nlikecountindex));
			comment.setStickerHeight(cursor.getInt(sticker_height_index));
			comment.setStickerWidth(cursor.getInt(sticker_width_index));

			User sender = new User();
			sender.setId(cursor.getString(nchatpinindex));
			sender.setName(cursor.getString(nchatnameindex));
			comment.setSender(sender);

			// objownerpin becomes the owner id, which is kept apart from the sender built above.
			comment.setOwnerID(cursor.getString(nownerindex));

			// A link preview is attached only when the URI id and the title are both non-null and
			// non-empty, as in parseMessage.
			String linkUriID = null;
			String linkTitle = null;
			if (linkuriid_idx >= 0) {
				linkUriID = cursor.getString(linkuriid_idx);
			}
			if(linktitle_idx >= 0) {
				linkTitle = cursor.getString(linktitle_idx);
			}
			if ((linkUriID != null && linkTitle != null) &&
					(!linkUriID.isEmpty() && !linkTitle.isEmpty())) {
				LinkPreview linkPreview = new LinkPreview();
				if (linkuriid_idx >= 0) {
					linkPreview.setLinkURIID(linkUriID);
				}

				if (linktitle_idx >= 0) {
					linkPreview.setLinkTitle(linkTitle);
				}

				if (linkdesc_idx >= 0) {
					linkPreview.setLinkDescription(cursor.getString(linkdesc_idx));
				}

				if (linkthumburi_idx >= 0) {
					linkPreview.setLinkThumbURI(cursor.getString(linkthumburi_idx));
				}

				if (linkurlmeta_idx >= 0) {
					linkPreview.setLinkURL(cursor.getString(linkurlmeta_idx));
				}

				if (linkurlauthor_idx >= 0) {
					linkPreview.setLinkAuthor(cursor.getString(linkurlauthor_idx));
				}
				comment.setLinkPreview(linkPreview);
			}
		}
		return comment;
	}


	/**
	 * Builds the current user's profile from the userprofile JSON column of the next row. It never
	 * returns null: with a null or empty cursor, an empty column or a JSON error it still returns
	 * a User whose id comes from CatfishService.getUserPIN().
	 */
	public static User parseUserJson(Cursor cursor) {

		User user = new User();

		if((cursor != null) && (cursor.moveToNext())) {
			Log.d(TAG,"cursor tidak null");
			if(cursor.getCount() > 0 ){
				Log.d(TAG,"cursor count lebih dari null");
				// userprofile is read without an index check; a null or empty value skips all JSON
				// work.
				String jsonData = cursor.getString(cursor.getColumnIndex("userprofile"));
				if(jsonData != null && jsonData.length() >0) {
					Log.d(TAG,"cursor profile length="+jsonData.length());
					try {
						JSONObject profileData = new JSONObject(jsonData);

						// The whole profile JSON is written to the preferences under profile with
						// commit before any field is read, so a later JSONException still leaves
						// it stored.
						CatfishPreferences pref = CatfishService.getCatfishPreferences();
						pref.edit().putString("profile",profileData.toString()).commit();

						JSONArray arryOfPhobe;
						// Each top-level key is optional and copied only when present.
						if(profileData.has("name")){
							user.setName(profileData.getString("name"));
						}

						if(profileData.has("status")){
							user.setStatus(profileData.getString("status"));
						}
						if(profileData.has("status_date")){
							user.setStatusDate(profileData.getString("status_date"));
						}

						if(profileData.has("gender")){
							user.setGender(profileData.getString("gender"));
						}
						Log.d(TAG,"is has birthday?");
						if(profileData.has("birthday")){
							Log.d(TAG, "birthday:" + profileData.getString("birthday"));
							user.setBirthday(profileData.getString("birthday"));
						}

						if(profileData.has("is_like_this_status")){
							user.setMeLikeThisStatus(profileData.getInt("is_like_this_status"));
						}

						// Each element of the email array must hold both email and type keys; a
						// missing key throws JSONException, which ends parsing and leaves the User
						// without an email list or any later field.
						if(profileData.has("email")){
							JSONArray arryOfEmail = profileData.getJSONArray("email");
							Log.d(TAG,"email="+arryOfEmail);
							List<Email> email_list = new ArrayList<Email>();
							for (int i=0; i < arryOfEmail.length(); i++){
								JSONObject objEmail = arryOfEmail.getJSONObject(i);
								Email email = new Email();
								email.setEmail(objEmail.getString("email"));
								email.setType(objEmail.getString("type"));
								email_list.add(email);
							}
							user.setEmails(email_list);
						}

						// Phone entries need the phone and phone_type keys, with the same failure
						// rule as the email entries.
						if(profileData.has("phone")){
							arryOfPhobe = profileData.getJSONArray("phone");
							List<PhoneNumber> phonelist = new ArrayList<PhoneNumber>();
							for (int i=0; i < arryOfPhobe.length(); i++){
								JSONObject objPhone = arryOfPhobe.getJSONObject(i);
								PhoneNumber phone = new PhoneNumber();
								phone.setNumber(objPhone.getString("phone"));
								phone.setType(objPhone.getString("phone_type"));
								phonelist.add(phone);
							}
							user.setPhoneNumbers(phonelist);
						}
						if(profileData.has("customid")){
							user.setCustomId(profileData.getString("customid"));
						}

						// The userkey value is stored through setPassword.
						if(profileData.has("userkey")){
							user.setPassword(profileData.getString("userkey"));
						}

						// Nick name and phone number come from the preferences, not from the JSON,
						// and are empty strings when unset.
						CatfishPreferences prefs = CatfishService.getCatfishPreferences();
						user.setNicName(prefs.getString("nic_username",""));
						user.setPhoneNumber(prefs.getString("phone_number",""));

					} catch (JSONException e) {
						// Errors are only printed; fields set before the failure stay on the
						// returned User.
						e.printStackTrace();
					}
				}
			}
		}
		// The id is assigned on every path, including when the cursor is null or has no row.
		user.setId(CatfishService.getUserPIN());
		return user;
	}



	public static SyncObject parseUserExternal(Cursor cursor) {
		// Reads one row into a SyncObject built from the recipient and userpin columns, both read
		// without a check; returns null at the end of the cursor.
		SyncObject sync = null;
		if(cursor.moveToNext()){
			int nrecipient = cursor.getColumnIndex("recipient");
			int nrecipientname = cursor.getColumnIndex("recipientname");
			int nuserpin = cursor.getColumnIndex("userpin");
			int ntype = cursor.getColumnIndex("type");
			int nstatus = cursor.getColumnIndex("status");
			int nemail = cursor.getColumnIndex("email");

			sync = new SyncObject(cursor.getString(nrecipient),cursor.getString(nuserpin));

		}
		return sync;


	}

	public static List<SyncObject> parseListUserExternal(Cursor cursor){
		// Collects SyncObjects but skips any whose id or nic is null, so the list can be shorter
		// than the number of rows.
		List<SyncObject> listUser = new ArrayList<SyncObject>();
		SyncObject user;
		while((user = parseUserExternal(cursor)) != null) {
			if((user.getId() != null) && (user.getNic() != null)) {
				listUser.add(user);
			}
		}
		return listUser;
	}

	public static LinkPreview parseLinkPreviewData(Cursor cursor) {
		// Reads the next row into a LinkPreview, or returns null when no row is left. Each field
		// tries the rec-prefixed update column first and falls back to the plain column used by
		// messages and comments, so one method serves both kinds of query.
		LinkPreview linkPreview = null;
		if (cursor.moveToNext()) {
			int linkURIID = cursor.getColumnIndex("rec_link_uri_id");
			int linkPreviewTitle = cursor.getColumnIndex("rec_link_title");
			int linkPreviewDescription = cursor.getColumnIndex("rec_link_decription");
			int linkPreviewThumbURI = cursor.getColumnIndex("rec_link_thumburi");
			int linkPreviewURL = cursor.getColumnIndex("rec_link_url");
			int linkAuthor = cursor.getColumnIndex("rec_link_author");
			// On a message cursor rec_link_uri_id is missing (index -1), so link_uri_id is looked
			// up instead; a column missing under both names leaves that field unset.
			if (linkURIID < 0) {
				linkURIID = cursor.getColumnIndex("link_uri_id");
			}

			if (linkPreviewTitle < 0) {
				linkPreviewTitle = cursor.getColumnIndex("link_title");
			}

			if (linkPreviewDescription < 0) {
				linkPreviewDescription = cursor.getColumnIndex("link_description");
			}

			if (linkPreviewThumbURI < 0) {
				linkPreviewThumbURI = cursor.getColumnIndex("link_image_thumb_uri");
			}

			if (linkPreviewURL < 0) {
				linkPreviewURL = cursor.getColumnIndex("link_url");
			}

			if (linkAuthor < 0) {
				linkAuthor = cursor.getColumnIndex("link_author");
			}

			// Unlike the inline previews in parseUpdate, parseMessage and parseStatusComment, this
			// preview is returned even when its id and title are empty or null.
			linkPreview = new LinkPreview();
			if (linkURIID >= 0) {
				linkPreview.setLinkURIID(cursor.getString(linkURIID));
			}

			if (linkPreviewTitle >= 0) {
				linkPreview.setLinkTitle(cursor.getString(linkPreviewTitle));
			}

			if (linkPreviewDescription >= 0) {
				linkPreview.setLinkDescription(cursor.getString(linkPreviewDescription));
			}

			if (linkPreviewThumbURI >= 0) {
				linkPreview.setLinkThumbURI(cursor.getString(linkPreviewThumbURI));
			}

			if (linkPreviewURL >= 0) {
				linkPreview.setLinkURL(cursor.getString(linkPreviewURL));
			}

			if (linkAuthor >= 0) {
				linkPreview.setLinkAuthor(cursor.getString(linkAuthor));
			}
			Log.d(TAG,"parseLinkPreview:"+linkPreview.getLinkURIID()+" "+linkPreview.getLinkTitle());
		}
		return linkPreview;
	}

}
