/*
 * Exports a conversation as a text file named sFileName plus ".txt" in the group or private
 * conversation directory, writing one "name : text" line per message. It returns a localized
 * success or failure string instead of throwing. getMsgText turns media messages into readable
 * labels, picking the branch by which file path is non-empty and by whether the text ends with
 * "Sent".
 */
package com.dornebex.util;

import android.content.Context;

import com.bradera.media.StorageDir;
import com.bradera.model.Message;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class WriteMsgToExternalStorage {
	private static final String SENT = "Sent";
	private static final String VOICE_MESSAGE = "Voice Message";
	private static final String VOICE_MESSAGE_SENT = "Voice Message Sent";

	public static String generateNote(Context context, String sFileName, List<Message> msg, String recipient_name, boolean isGroupChat)
	{
		File gpxfile;
		try
		{
			File root;
			if(isGroupChat)
			{
				root = new File(StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_CONVERSATION));
			}else
			{
				root = new File(StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_CONVERSATION));
			}
			// The mkdirs result is not checked; if the directory still cannot be used, the
			// FileWriter call throws IOException and the failure string is returned.
			if (!root.exists()) 
			{
				root.mkdirs();
			}
			gpxfile = new File(root, sFileName + ".txt");
			FileWriter writer = new FileWriter(gpxfile);

			int chatSize = msg.size();
			//write one line per message
			if(chatSize > 0)
			{
				for(Message msgUnit:msg)
				{
					// Messages from the current user's PIN get the sender's own name; every other
					// message is labelled with recipient_name, so in a group chat all other
					// members share that one label.
					if(msgUnit.getSender().getId().equals(CatfishService.getUserPIN()))
					{
						writer.write(msgUnit.getSender().getName() + " : " + getMsgText(msgUnit));
					}else
					{
						writer.write(recipient_name + " : " + getMsgText(msgUnit));
					}

					writer.write(System.lineSeparator());
				}
			}
			writer.flush();
			writer.close();
			return context.getString(R.string.conv_saved);

		} catch(IOException e) {
			// Any IOException from opening, writing or closing the file ends here and is reported
			// as the failure string.
			e.printStackTrace();
			Log.d("Write", e.getMessage());
			return context.getString(R.string.conv_saved_failed);
		}
	}

	/**
	 * Voice is checked first, then image (file path or thumbnail URI), then data file; the first
	 * non-empty path decides the label, otherwise the raw text is used.
	 */
	private static String getMsgText(Message msg)
	{
		String text = "";
		if (!msg.getVoiceFilePath().isEmpty())
		{       				
			if (msg.getText().endsWith(SENT))    // vm sent
			{
				// Expects the text to end with a space plus VOICE_MESSAGE_SENT: "hi Voice Message
				// Sent" has 21 characters, minus 18 plus 1 leaves "hi".
				String msg_substr = msg.getText().substring(0, msg.getText().length() - (VOICE_MESSAGE_SENT.length() + 1));
				if (!msg_substr.equals(""))
				{
					text += msg_substr + " --> " + VOICE_MESSAGE_SENT;
				}
				else
				{
					text += VOICE_MESSAGE_SENT;
				}
			}
			else    //vm received
			{
				// The substring only tests for extra text; when there is some, the full text is
				// kept, so "hey Voice Message" becomes "hey Voice Message --> Voice Message
				// Received".
				String msg_substr = msg.getText().substring(0, msg.getText().length() - VOICE_MESSAGE.length());
				if (!msg_substr.equals(""))
				{
					text += msg.getText() + " --> Voice Message Received";
				}
				else
				{
					text += "Voice Message Received";
				}
			}
		}
		else if (!msg.getImageFilePath().isEmpty() || !msg.getImageThumbURI().isEmpty())
		{
			if (msg.getText().endsWith(SENT))    // img sent
			{
				// Only "Sent" is removed, so "pic Sent" keeps its trailing space and yields "pic
				// --> Image Sent".
				String msg_substr = msg.getText().substring(0, msg.getText().length() - SENT.length());
				if (!msg_substr.equals(""))
				{
					text += msg_substr + " --> Image Sent";
				}
				else
				{
					text += "Image Sent";
				}
			}
			else    // img received
			{
				// For received images any non-empty text is treated as the caption and written
				// unchanged.
				if (!msg.getText().equals(""))
				{
					text += msg.getText();	//replace the message with caption
				}
				else
				{
					text += "Image Received";
				}
			}
		}
		else if (!msg.getDataFilePath().isEmpty())
		{
			if (msg.getText().endsWith(SENT))  //file sent
			{
				// Same trimming as for images: "doc Sent" yields "doc  --> File Sent", and exactly
				// "Sent" yields "File Sent".
				String msg_substr = msg.getText().substring(0, msg.getText().length() - SENT.length());
				if (!msg_substr.equals(""))
				{
					text += msg_substr + " --> File Sent";
				}
				else
				{
					text += "File Sent";
				}
			}
			else    // file received
			{
				if (!msg.getText().equals(""))
				{
					text += msg.getText();	//replace the message with caption
				}
				else
				{
					text += "File Received";
				}
			}
		}
		else
		{
			text += msg.getText();
		}
		return text;
	}
}
