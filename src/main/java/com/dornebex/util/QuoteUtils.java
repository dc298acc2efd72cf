/*
 * Builds and reads the JSON text used for quoted replies. The builders take a Message or Comment
 * and pick a short preview of the quoted item based on its message type: a caption, a file name,
 * link text, sticker text or the raw text. They write that preview together with the sender id and
 * name, the new reply text and the QUOTE type ordinal. quoteJSONStringDecoder and isQuoteMessage
 * parse that JSON back. The formattedQuotedBuilder overloads reuse the same per-type preview
 * choice and, for quote JSON, return either the inner reply or the quoted text.
 */
package com.dornebex.util;

import com.bradera.model.Comment;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteUtils {

	private static final String TAG = "QuoteUtils";
	
	public QuoteUtils() {
	}

	/**
	 * Returns an empty string if any JSONException is thrown. When the quoted message is itself a
	 * quote, only that earlier reply's own "message" is stored as "quote", so quotes never nest.
	 * If it cannot be decoded, no "quote" key is written.
	 */
	public static String quoteJSONStringBuilder(Message message, String messageToInsert) {
		String result = "";
		try {
			Log.d(TAG, "quoteJSONStringBuilder:"+message.getType());
			JSONObject commentsData = new JSONObject();
			commentsData.put("id", message.getSender().getId());
			commentsData.put("name", message.getSender().getName());
			commentsData.put("message", messageToInsert);
			commentsData.put("type", MessageType.QUOTE.ordinal());
			boolean isQuoteText = message.getType()==MessageType.QUOTE.ordinal();
			if(!isQuoteText) isQuoteText = isQuoteMessage(message.getText());
			if(isQuoteText) {
				Quote quote = quoteJSONStringDecoder(message.getText());
				if(quote!=null) {
					commentsData.put("quote", quote.getMyMessage());
				}
			} else {
				// The stored type is used directly as an index into MessageType.values(), so it
				// must be a valid ordinal.
				MessageType type = MessageType.values()[message.getType()];
				String msg;
				switch(type) {
					case BCASTCONFERENCE:
					case PHOTOSEND_WCOMMENT:
					case DATASEND_WCOMMENT:
					case BCASTCONFERENCE_VIDEO:
					case VIDEO_STREAMING:
						try {
							boolean pendingDownload = 
									(message.getDeliveryStatus()==MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal());
							// A file still waiting for download has no caption yet, so the quote
							// is taken from the colon-separated data file path.
							if(pendingDownload) {
								String fPath = message.getDataFilePath();
								String [] splitted = fPath.split(":");
								Log.d(TAG, "Not downloaded "+fPath+" "+splitted.length);
								// With fewer than five colon-separated parts the quote is empty;
								// otherwise it is the text after the last colon, e.g.
								// "a:b:c:d:pic.jpg" splits into five parts and gives "pic.jpg".
								if(splitted.length<5) {
									commentsData.put("quote", "");
								} else {
									fPath = fPath.substring(fPath.lastIndexOf(":")+1);
									commentsData.put("quote", fPath);
								}
							} else {
								String fPath = message.getText();
								// Downloaded media text may hold file meta info; if it is valid,
								// only its caption is quoted, otherwise the raw text is quoted.
								if(FileMetaInfo.isFileMetaInfoValid(fPath)) {
									FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(fPath);
									fPath = fileMetaInfo.getCaption();
									commentsData.put("quote", fPath);
								} else {
									commentsData.put("quote", message.getText());
								}
							}
						} catch (StringIndexOutOfBoundsException e) { }
						break;
					case SHARE_SLINK:
					case SHARE_SLINK_AT_COMMENT:
					case SHARE_SLINK_AT_POOL:
						msg = message.getText();
						// The link's "message" field is quoted only when the text carries a
						// "slink" value. Without one, the quote is empty. If "message" is null, no
						// quote key is written.
						if (AlbusUtils.getSlinkFromJson(msg, "slink") != null) {
							msg = AlbusUtils.getSlinkFromJson(msg, "message");
							if (msg != null) commentsData.put("quote", msg);
						} else commentsData.put("quote", "");
						break;
					case STIKER_MESSAGE:
					case STIKER_MESSAGE_STATUS:
					case STIKER_MESSAGE_POOL:
						// Stickers quote only their "message" field and fall back to an empty
						// quote.
						msg = AlbusUtils.getSlinkFromJson(message.getText(), "message");
						if (msg != null) {
							commentsData.put("quote", msg);
						} else commentsData.put("quote", "");
						break;
					default: commentsData.put("quote", message.getText());
							 break;
				}
			}
			result = commentsData.toString();
		} catch (JSONException e) {
			
		}
		return result;
	}
	
	/**
	 * Comment variant of the builder, reading the type from getMessageType and the content from
	 * getStatusComment. Only SHARE_SLINK_AT_COMMENT gets special handling.
	 */
	public static String quoteJSONStringBuilder(Comment message, String messageToInsert) {
		String result = "";
		try {
			Log.d(TAG, "quoteJSONStringBuilder(Comment):"+message.getMessageType());
			JSONObject commentsData = new JSONObject();
			commentsData.put("id", message.getSender().getId());
			commentsData.put("name", message.getSender().getName());
			commentsData.put("message", messageToInsert);
			commentsData.put("type", MessageType.QUOTE.ordinal());
			boolean isQuote = message.getMessageType()==MessageType.QUOTE.ordinal();
			if(!isQuote) isQuote = isQuoteMessage(message.getStatusComment());
			if(isQuote) {
				Quote quote = quoteJSONStringDecoder(message.getStatusComment());
				if(quote!=null) {
					commentsData.put("quote", quote.getMyMessage());
				}
			} else {
				MessageType type = MessageType.values()[message.getMessageType()];
				String data = message.getStatusComment();
				switch(type) {
					case SHARE_SLINK_AT_COMMENT:
						if (AlbusUtils.getSlinkFromJson(data, "slink") != null) {
							data = AlbusUtils.getSlinkFromJson(data, "message");
							if (data != null) commentsData.put("quote", data);
						} else commentsData.put("quote", "");
						break;
					default:
							 break;
				}
			// Runs for every non-quote comment after the switch, so whatever "quote" was set
			// inside the switch is replaced with the current value of data.
			commentsData.put("quote", data);
			}
			result = commentsData.toString();
		} catch (JSONException e) {
			
		}
		return result;
	}
	
	/**
	 * Returns null for null or empty text and for text that is not a JSON object. Keys that are
	 * absent leave the matching Quote fields at their defaults.
	 */
	public static Quote quoteJSONStringDecoder(String messageText) {
		Quote quote = null;
		if(messageText!=null && messageText.length()>0) {
			try {
				JSONObject commentsData = new JSONObject(messageText.toString());
				quote = new Quote();
				if(commentsData.has("id"))  {
					quote.setSenderID(commentsData.getString("id"));
				}
				if(commentsData.has("name")) {
					quote.setSenderName(commentsData.getString("name"));
				}
				if(commentsData.has("message")) {
					quote.setMyMessage(commentsData.getString("message"));
				}
				if(commentsData.has("quote")) {
					quote.setQuoteMessage(commentsData.getString("quote"));
				}
				if(commentsData.has("type")) {
					quote.setMessageType(commentsData.getInt("type"));
				}
			} catch (JSONException e) {
				quote = null;
			} 
		}
		return quote;
	}

	/**
	 * True only when the text parses as a JSON object whose "type" equals the QUOTE ordinal; any
	 * parse failure gives false.
	 */
	public static boolean isQuoteMessage(String messageText) {
		boolean isQuote = false;
		if(messageText!=null && messageText.length()>0) {
			try {
				JSONObject commentsData = new JSONObject(messageText.toString());
				if(commentsData.has("type")) {
					int type = commentsData.getInt("type");
					isQuote = (type == MessageType.QUOTE.ordinal());
				}
			} catch (JSONException e) { } 
		}
		return isQuote;
	}

	/**
	 * Chooses the same preview as quoteJSONStringBuilder, but into data, which starts as "". A
	 * link without "slink" therefore yields "". The result is then passed to the string overload,
	 * flagged by whether this message has the QUOTE type.
	 */
	public static String formattedQuotedBuilder(Message source, boolean proceedQuoted) {
		String quoteMessage = "";
		Log.d(TAG, "formattedQuotedBuilder:"+source.getType());
		MessageType type = MessageType.values()[source.getType()];
		String data = "";
		switch(type) {
			case BCASTCONFERENCE:
			case PHOTOSEND_WCOMMENT:
			case DATASEND_WCOMMENT:
			case BCASTCONFERENCE_VIDEO:
			case VIDEO_STREAMING:
				try {
					boolean pendingDownload = 
							(source.getDeliveryStatus()==MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal());
					if(pendingDownload) {
						String fPath = source.getDataFilePath();
						String [] splitted = fPath.split(":");
						Log.d(TAG, "Not downloaded "+fPath+" "+splitted.length);
						// Same rule as the builder: fewer than five colon-separated path parts
						// means no file name can be shown.
						if(splitted.length<5) {
							data = "";
						} else 
							data = fPath.substring(fPath.lastIndexOf(":")+1);
					} else {
						String fPath = source.getText();
						if(FileMetaInfo.isFileMetaInfoValid(fPath)) {
							FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(fPath);
							fPath = fileMetaInfo.getCaption();
							data = fPath;
						} else data = source.getText();
					}
				} catch (StringIndexOutOfBoundsException e) { }
				break;
			case SHARE_SLINK:
			case SHARE_SLINK_AT_COMMENT:
			case SHARE_SLINK_AT_POOL:
				if (AlbusUtils.getSlinkFromJson(source.getText(), "slink") != null) {
					data = AlbusUtils.getSlinkFromJson(source.getText(), "message");
				} 
				break;
			case STIKER_MESSAGE:
			case STIKER_MESSAGE_STATUS:
			case STIKER_MESSAGE_POOL:
				Log.d(TAG, "nadir masuk quote sticker");
				if (AlbusUtils.getSlinkFromJson(source.getText(), "message") != null) {
					data = AlbusUtils.getSlinkFromJson(source.getText(), "message");
				} 
				break;
			// QUOTE-typed messages land here, so their full quote JSON goes on to the string
			// overload for decoding.
			default: data = source.getText();
					 break;
		}
		quoteMessage = formattedQuotedBuilder(data, (source.getType()==MessageType.QUOTE.ordinal()), proceedQuoted);
		return quoteMessage;
	}

	/**
	 * Comment variant: data defaults to the status comment and is replaced only for
	 * SHARE_SLINK_AT_COMMENT when a "slink" value is present.
	 */
	public static String formattedQuotedBuilder(Comment source, boolean proceedQuoted) {
		String quoteMessage = "";
		Log.d(TAG, "formattedQuotedBuilder(Comment):"+source.getMessageType());
		MessageType type = MessageType.values()[source.getMessageType()];
		String data = source.getStatusComment();
		switch(type) {
			case SHARE_SLINK_AT_COMMENT:
				if (AlbusUtils.getSlinkFromJson(source.getStatusComment(), "slink") != null) {
					data = AlbusUtils.getSlinkFromJson(source.getStatusComment(), "message");
				} 
				break;
			default: break;
		}
		quoteMessage = formattedQuotedBuilder(data, 
				(source.getMessageType()==MessageType.QUOTE.ordinal()), proceedQuoted);
		return quoteMessage;
	}
	
	/**
	 * proceedQuoted true returns the quoted text and false returns the reply's own text. For
	 * example, {"message":"ok","quote":"hi"} gives "hi" or "ok". Non-quote source is returned
	 * unchanged; a quote that fails to decode gives "".
	 */
	public static String formattedQuotedBuilder(String source, boolean isQuoteText, boolean proceedQuoted) {
		String quoteMessage = "";
		if(isQuoteText) {
			Quote quote = quoteJSONStringDecoder(source);
			if(quote!=null) {
				quoteMessage = (proceedQuoted?quote.getQuoteMessage():quote.getMyMessage());
			}
		} else if(isQuoteMessage(source)) {
			Quote quote = quoteJSONStringDecoder(source);
			if(quote!=null) {
				quoteMessage = (proceedQuoted?quote.getQuoteMessage():quote.getMyMessage());
			}
		} else quoteMessage = source;
		return quoteMessage;
	}
}
