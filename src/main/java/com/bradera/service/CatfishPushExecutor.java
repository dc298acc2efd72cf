/*
 * Keeps one long-lived TCP push channel to a host and port taken from the service. run() builds a
 * subscribe request, which is an HTTP-like header followed by a command byte, a PIN-length byte
 * and the PIN, and sends it. It then skips the reply header and reads one byte at a time, passing
 * each command byte to the matching service call and answering with an accept or a ping. Flags in
 * CatfishServiceConnState stop a second channel from starting and are cleared on exit.
 * abortPUSHChannel and restartPUSHChannel close the socket from another thread to end the read;
 * unless aborted, run() then asks the service to reopen the channel after ten seconds.
 */
package com.bradera.service;

import com.bradera.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CatfishPushExecutor implements Runnable {
	private static final String TAG = "CatfishPushExecutor";

	/*
	 * Delay before restarting the PUSH channel
	 */
	private static final long DELAYEDPUSH = 10000;

	/*
	 * Reconnection # tries
	 */
	private static final int MAXTRIES = 3;

	/*
	 * Socket timeout while consuming the header
	 */
	private static final int MAXCONSUMEHEADERTIME = 600000;

	/*
	 * PUSH Channel commands
	 */
	private static final byte NOOP_COMMAND = 0x0;
	/**
	 * Command bytes below 0x4 are the basic protocol; 0x4 to 0x8 are mailbox notifications, and
	 * each is acknowledged with ACCEPT_NOTIFY_NEW_MESSAGE.
	 */
	private static final byte SUBSCRIBE_COMMAND = 0x1;
	private static final byte NOTIFY_NEW_MESSAGE = 0x2;
	private static final byte ACCEPT_NOTIFY_NEW_MESSAGE = 0x3;

	private static final byte NOTIFY_MBOX_CONTROLS = 0x4;
	private static final byte NOTIFY_MBOX_MESSAGE = 0x5;
	private static final byte NOTIFY_MBOX_STATUSCOMM = 0x6;
	private static final byte NOTIFY_MBOX_CONFERENCE = 0x7;
	private static final byte NOTIFY_MBOX_LOWPRIO = 0x8;


	/**
	 * Static, so every instance shares it; buildCommand rebuilds it at the start of each run, and
	 * run sends it right after connecting.
	 */
	public static volatile String mSubcribeCommand = null;
	public volatile String mUserpin = null;

	public Socket mSocket = null;
	/**
	 * Volatile because abortPUSHChannel sets it on another thread while both read loops poll it.
	 */
	private volatile boolean mAbort = false;

	public CatfishPushExecutor() {
		mAbort = false;
		mSocket = null;
	}

	/**
	 * Returns false and clears the command when the service has no PIN. Content-Length counts the
	 * two command bytes plus the PIN, so a 4-character PIN gives 6. The length byte keeps only the
	 * low 8 bits of the PIN length, so a length of 300 would be sent as 44.
	 */
	public boolean buildCommand() {
		boolean allvalid = true;

		mUserpin = CatfishService.getUserPIN();
		if (mUserpin != null) {

			/*
			 * Header
			 */
			byte[] commandBytes = new byte[2];
			commandBytes[0] = SUBSCRIBE_COMMAND;

			Integer pinlen = Integer.valueOf(mUserpin.length());
			commandBytes[1] = pinlen.byteValue();
			
			mSubcribeCommand = "GET /" + System.currentTimeMillis() + " HTTP/1.1\r\nContent-Length: " + (mUserpin.length() + 2) + "\r\n\r\n";
			mSubcribeCommand = mSubcribeCommand + new String(commandBytes);
			mSubcribeCommand = mSubcribeCommand + mUserpin;
		} else {
			mSubcribeCommand = null;

			allvalid = false;
		}

		return allvalid;
	}

	/**
	 * Clears the abort flag and drops the socket reference without closing it.
	 */
	synchronized public void resetPUSHChannel() {
		mAbort = false;
		mSocket = null;
	}

	/**
	 * Closes the socket with mAbort cleared, so the failed read makes run() take its reconnect
	 * path. Close errors are ignored. Returns true only when a socket existed and the running flag
	 * is still set.
	 */
	synchronized public boolean restartPUSHChannel() {
		boolean restart = false;

		mAbort = false;
		if (mSocket != null) {
			try {
				mSocket.shutdownOutput();
			} catch (IOException e) {
			}
			try {
				mSocket.shutdownInput();
			} catch (IOException e) {
			}
			try {
				mSocket.close();
			} catch (IOException e) {
			}

			restart = CatfishServiceConnState.isPushExecutorRunning();			
		}

		return restart;
	}

	/**
	 * The flag is set before the socket closes, so when the blocked read fails, run() sees the
	 * abort and does not reconnect.
	 */
	synchronized public void abortPUSHChannel() {
		mAbort = true;
		if (mSocket != null) {
			try {
				mSocket.shutdownOutput();
			} catch (IOException e) {
			}
			try {
				mSocket.shutdownInput();
			} catch (IOException e) {
			}
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each outgoing signal is a fresh header with Content-Length 1 followed by the single command
	 * byte.
	 */
	private void sendSignal(byte signal,OutputStream out) throws Exception {
		String header = "GET /" + System.currentTimeMillis() + " HTTP/1.1\r\nContent-Length: 1\r\n\r\n";

		out.write(header.getBytes());
		out.write(signal);
		out.flush();
	}

	/**
	 * Reads one byte at a time and counts consecutive line feeds, ignoring carriage returns, so
	 * "\r\n\r\n" reaches 2 and stops. Any other byte resets the count. It also returns at end of
	 * stream or on abort without raising an error.
	 */
	private void consumeHeader(InputStream in,byte[] buffer) throws Exception {
		int cr_lf = 0;
		int n = 0;

		Log.d(TAG,"---PUSH Channel (CONSUME HEADER): Consuming...---");
		while ((n=in.read(buffer, 0, 1)) >= 0) {
			if (mAbort) break;
			if (n==0) {
				Log.d(TAG,"---PUSH Channel (CONSUME HEADER): NO DATA: CONTINUE---");
				continue;
			}

			if (buffer[0]=='\n') cr_lf++;
			else if (buffer[0]=='\r') {
				// carriage return keeps the line feed count
			}
			else cr_lf = 0;

			if (cr_lf >= 2) break;
		}
		Log.d(TAG,"---PUSH Channel (CONSUME HEADER): Done.---");
	}

	@Override
	public void run() {
		boolean success = true;
		// Cleared first, because the posted run has now been picked up even if it leaves early.
		CatfishServiceConnState.setExecutorPosted(false);

		// Another instance already holds the channel, so this one returns without touching sockets
		// or flags.
		if (CatfishServiceConnState.isPushExecutorRunning()) {
			/*
			 * Push channel is allready active, quit
			 */
			Log.d(TAG,"---PUSH Channel is allready active---");
			return;
		} else {
			success = buildCommand();
			if (success==false) {
				Log.e(TAG,"--- FAIL TO REBUILD COMMAND: ABORT ---");
				// With no PIN there is nothing to subscribe with, so the service is asked to
				// schedule a later attempt, and the running flag stays unset.
				CatfishService.schedulePushChannel();

				return;
			}
			CatfishServiceConnState.setExecutorRunning(true);
		}

		mSocket = new Socket();
		String pushhost = CatfishService.getPushHost();
		int pushport = CatfishService.getPushPort();
		Log.d(TAG,"---PUSH Start:" + pushhost + ":" + pushport);
		try {
			mSocket.setKeepAlive(true);
			mSocket.setTcpNoDelay(true);
			// The connect attempt gives up after 60 seconds and throws, which leads to the catch
			// below.
			mSocket.connect(new InetSocketAddress(pushhost,pushport),60000);

			Log.d(TAG,"---PUSH Channel: ACTIVE---:" + String.valueOf(mSocket.isConnected()));

			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();

			byte[] buffer = new byte[1024];

			/*
			 * Send subscribe command
			 */
			Log.d(TAG,"Send request:\n" + mSubcribeCommand);
			out.write(mSubcribeCommand.getBytes());
			out.flush();

			/*
			 * Consume the header (first CRLFCRLF).
			 * Specify the timeout during consuming header process.
			 */
			int n = 0;
			// The reply header may take up to 600000 ms (10 minutes). After that, reads time out
			// at the service's push delay plus 480000 ms, so with a 60000 ms delay a silent server
			// causes a timeout after 540000 ms.
			mSocket.setSoTimeout(MAXCONSUMEHEADERTIME);
			consumeHeader(in,buffer);
			mSocket.setSoTimeout((int)CatfishService.getPushChannelDelay() + 480000);

			/*
			 * Read the byte sequence from server side
			 */
			readloop:
			while ((n=in.read(buffer, 0, 1)) >= 0 && !mAbort) {
				if (mAbort) {
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": ABORT...ABORT!!!---");
					break;
				}
				if (n==0) {
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NO DATA: CONTINUE---");
					continue;
				}

				/*
				 * Find if the signal from server side
				 * List of states:
				 *   - NON_COMMAND
				 *   - NOOP
				 *   - NOTIFY MESSAGES
				 */
				switch (buffer[0]) {
				// A bare new-message notification is skipped without calling the service or
				// sending a reply.
				case(NOTIFY_NEW_MESSAGE):
					/*
					 * Message notification. No implementation
					 */
					continue;
				// The service is told to fetch first, and only then is the server sent an
				// acknowledgement.
				case(NOTIFY_MBOX_MESSAGE):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": Signal the service: NEW MESSAGE ---");
					CatfishService.pushSignalToGetMessages();

					Log.d(TAG,"Send Accept Signal");
					sendSignal(ACCEPT_NOTIFY_NEW_MESSAGE, out);
					break;
				case(NOTIFY_MBOX_CONTROLS):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NEW CONTROL MESSAGE ---");
					CatfishService.pushSignalToGetControlMessages();

					Log.d(TAG,"Send Accept Signal");
					sendSignal(ACCEPT_NOTIFY_NEW_MESSAGE, out);
					break;
				case(NOTIFY_MBOX_STATUSCOMM):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NEW STATUS COMMENT ---");
					CatfishService.pushSignalToGetStatusComment();

					Log.d(TAG,"Send Accept Signal");
					sendSignal(ACCEPT_NOTIFY_NEW_MESSAGE, out);
					break;
				case(NOTIFY_MBOX_CONFERENCE):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NEW POOL MESSAGE ---");
					CatfishService.pushSignalToGetConference();

					Log.d(TAG,"Send Accept Signal");
					sendSignal(ACCEPT_NOTIFY_NEW_MESSAGE, out);
					break;
				case(NOTIFY_MBOX_LOWPRIO):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NEW LOWPRIO MESSAGE ---");
					CatfishService.pushSignalToGetLowPrio();

					Log.d(TAG,"Send Accept Signal");
					sendSignal(ACCEPT_NOTIFY_NEW_MESSAGE, out);
					break;

				// A NOOP from the server is echoed back as a keepalive ping.
				case(NOOP_COMMAND):
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NOOP ---");
					
					Log.d(TAG,"Send ping");
					sendSignal(NOOP_COMMAND, out);
					
					break;

				// Any other byte, including the subscribe and accept values, is taken to start a
				// new response, so its header is skipped again under the same pair of timeouts.
				default:
					/*
					 * 1st byte are not a command. Got to consume header state
					 */
					Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": NON COMMAND ---");

					Log.d(TAG,"Non Command --> Go to consume header state");
					if (mAbort) {
						Log.d(TAG,"---PUSH Channel: ABORT...ABORT!!!---");
						break readloop;
					}

					/*
					 * Do consume header process again
					 */
					mSocket.setSoTimeout(MAXCONSUMEHEADERTIME);
					consumeHeader(in,buffer);
					mSocket.setSoTimeout((int)CatfishService.getPushChannelDelay() + 480000);
					break;
				}
			}
			// Reaching this line without an abort means the server closed the stream with end of
			// stream, not an error.
			if (!mAbort) Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ": DROP (GRACEFULLY)---");
		} catch (Exception e) {
			Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ":" + e.toString());
			// Failures ask the service to schedule the channel; the finally block below still runs
			// its own restart or abort path afterward.
			CatfishService.schedulePushChannel();
		} catch (Error err) {
			Log.d(TAG,"---PUSH Channel:" + pushhost + ":" + pushport + ":" + err.toString());
			CatfishService.schedulePushChannel();
		} finally {
			/*
			 * Finally: close the socket
			 * Optionally: Restart the PUSH channel
			 */
			Log.d(TAG,"---PUSH finally");
			// Synchronized so that closing and clearing the socket cannot interleave with
			// abortPUSHChannel or restartPUSHChannel.
			synchronized(this) {
				try {
					mSocket.close();
				} catch (IOException e) {
					// DO NOTHING
				} catch (Error err) {
					// DO NOTHING
				}
				mSocket = null;
			}
			// Both paths clear the posted and running flags; only the non-abort path also asks the
			// service to reopen the channel after DELAYEDPUSH milliseconds.
			if (!mAbort) {
				/*
				 * Try restart the PUSH channel
				 */
				Log.d(TAG,"---PUSH Channel: Restarting... ---");
				CatfishServiceConnState.setExecutorPosted(false);
				CatfishServiceConnState.setExecutorRunning(false);
				CatfishService.activatePushChannel(DELAYEDPUSH);
			} else {
				/*
				 * Aborting the push channel
				 */
				Log.d(TAG,"---PUSH Channel: Aborting... ---");
				CatfishServiceConnState.setExecutorPosted(false);
				CatfishServiceConnState.setExecutorRunning(false);
			}
			Log.d(TAG,"---PUSH Channel: Exit---");
		}
	}
}
