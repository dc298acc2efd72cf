package com.bradera.ecash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;

import com.bradera.ecash.api.BalanceInquiry;
import com.bradera.ecash.api.Login;
import com.bradera.ecash.api.OTPGeneral;
import com.bradera.ecash.api.Operation;
import com.bradera.ecash.api.ResponseStatus;
import com.bradera.ecash.api.Result;
import com.bradera.ecash.api.SimulateSMS;
import com.bradera.ecash.api.TransferInquiry;
import com.bradera.ecash.api.TransferPayment;
import com.bradera.ecash.api.Validate;
import com.bradera.ecash.model.ECashAccount;
import com.bradera.ecash.model.ECashCredentials;
import com.bradera.ecash.model.ECashTransfer;
import com.bradera.ecash.security.ECashSecure;
import com.bradera.ecash.sms.SMSBuilder;
import com.bradera.ecash.sms.SMSMessage;
import com.bradera.ecash.sms.SMSSender;

/**
 * It is the link portal to start an eCash API request.<br>
 * <br>
 * Main features/components are:<br>
 * - Build the eCash API operation with the peripheral params.<br>
 * - Can support operation synchronously for background threaded operation calls.<br>
 * - Can asynchronously for Main UI thread <=> Background (asynchronous) Thread.<br>
 * <br>
 */
public class ECash
{
  /**
   * Changing any of these names leaves values already saved on the device unread.
   */
  private static final String PREFERENCE_NAME             = "mzw26k1s41";
  private static final String PREFERENCE_KEY_MSISDN       = "q79q28xK83";
  private static final String PREFERENCE_KEY_TOKEN        = "1QxkOmTLWj";

  /**
   * This state is static and shared by every request; initializeApi must run first, because
   * storeAccount and the clear methods read mContext.
   */
  private static Context mContext = null;
  private static ECashAccount mAccount = null;
  private static String mUid = null;

  private Operation mOperation = null;

  private ECashTransfer mTransfer = null;

  private String mPlainPin = null;
  private String mPlainOtp = null;

  private ECash(Operation operation) {
    mOperation = operation;
  }

  private ECash(Operation operation, ECashTransfer transfer) {
    mOperation = operation;
    mTransfer = transfer;
  }


  /**
   * Initializing eCash API SDK
   * 
   * @param context
   */
  public static void initializeApi(Context context) {
    // Cache the context
    mContext = context;

    // Get the uid if it hasn't been established.
    if (mUid == null) {
      // Get the unique device id
      mUid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Get / create account info...
    if (mAccount == null) {
      // Read the value stored in since previous app works...
      SharedPreferences myPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
      // The account is rebuilt only when an msisdn was saved; a token saved without an msisdn is
      // ignored and mAccount stays null.
      if (myPrefs.contains(PREFERENCE_KEY_MSISDN)) {
        ECashAccount account = new ECashAccount();
        account.setMsisdn(myPrefs.getString(PREFERENCE_KEY_MSISDN, ""));

        // Get the credentials
        if (myPrefs.contains(PREFERENCE_KEY_TOKEN)) {
          ECashCredentials credential = new ECashCredentials();
          credential.setToken(myPrefs.getString(PREFERENCE_KEY_TOKEN, ""));
          account.setCredentials(credential);
        }

        // Set the account data
        mAccount = account;
      }
    }
  }

  /**
   * Store the full account.
   * 
   * @param account
   */
  public static void storeAccount(ECashAccount account) {
    // A null account is ignored and nothing, cached or saved, changes.
    if (account != null) {
      // Read the value stored in since previous app works...
      SharedPreferences myPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

      // Save msisdn
      if (account.getMsisdn() != null) {
        // A null msisdn is not written, so the previously saved value stays in place.
        myPrefs.edit().putString(PREFERENCE_KEY_MSISDN, account.getMsisdn()).commit();
      }

      // Save token
      if (account.getCredentials() != null && account.getCredentials().getToken() != null) {
        // Missing credentials or a null token keep the old saved token.
        myPrefs.edit().putString(PREFERENCE_KEY_TOKEN, account.getCredentials().getToken()).commit();
      }

      // Cache the account
      mAccount = account;
    }
  }

  /**
   * Updating the eCash {@link Operation} to be performed by eCash API.
   * 
   * @param operation
   * @return {@link ECash}
   */
  public ECash setOperation(Operation operation) {
    mOperation = operation;
    return this;
  }

  /**
   * Prepare for any {@link ECashTransfer} operations.
   * 
   * @param transfer
   * @return {@link ECash}
   */
  public ECash setECashTransfer(ECashTransfer transfer) {
    mTransfer = transfer;
    return this;
  }

  /**
   * Set the plain pin for later use.
   * 
   * @param plainPin
   * @return {@link ECash}
   */
  public ECash setPlainPin(String plainPin) {
    mPlainPin = plainPin;
    return this;
  }

  /**
   * Set the plain otp for later use.
   * 
   * @param plainOtp
   * @return {@link ECash}
   */
  public ECash setPlainOtp(String plainOtp) {
    mPlainOtp = plainOtp;
    return this;
  }

  /**
   * Set the encrypted pin.
   * 
   * @param securePin
   */
  public void setSecurePin(String securePin) {
    // This writes to the shared static account, not to this request, and needs mAccount and its
    // credentials to be non-null.
    mAccount.getCredentials().setPin(securePin);
  }

  /**
   * Set the encrypted otp.
   * 
   * @param secureOtp
   */
  public void setSecureOtp(String secureOtp) {
    // Like setSecurePin, this needs mAccount with credentials and changes the shared account.
    mAccount.getCredentials().setOtp(secureOtp);
  }

  /**
   * Get the account.
   * 
   * @return {@link ECashAccount}
   */
  public static ECashAccount getAccount() {
    return mAccount;
  }

  /**
   * Get the account's credentials.
   * 
   * @return {@link ECashCredentials}
   */
  public static ECashCredentials getAccountCredentials() {
    // This returns null while no account is loaded.
    ECashCredentials credentials = null;
    if (mAccount != null) {
      credentials = mAccount.getCredentials();
    }
    return credentials;
  }

  /**
   * Clear the account credentials stored in shared prefs
   */
  public static void clearAccountCredentials() {
    // Read the value stored in since previous app works...
    SharedPreferences myPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    // Remove token
    myPrefs.edit().remove(PREFERENCE_KEY_TOKEN).commit();
    // mAccount must be non-null here; afterwards getAccountCredentials returns null.
    mAccount.setCredentials(null);
  }

  /**
   * Clear the account stored in shared prefs
   */
  public static void clearAccount() {
    // Read the value stored in since previous app works...
    SharedPreferences myPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    // Remove token
    myPrefs.edit().remove(PREFERENCE_KEY_TOKEN).commit();
    // Remove msisdn
    myPrefs.edit().remove(PREFERENCE_KEY_MSISDN).commit();
    // Both keys are gone, so a later initializeApi will not rebuild an account.
    mAccount = null;
  }

  /**
   * Get unique id.
   * 
   * @return unique device id
   */
  public static String getUid() {
    return mUid;
  }

  /**
   * Register the device by sending a verification SMS, then
   * validate it with the eCash API server after a delay.
   * The callback's onVerified is called once validation succeeds.
   */
  public static void registerDevice(final ECashCallback callback) {
    // Step one sends the verification SMS; step two validates it 20000 ms (20 s) later. The caller
    // hears onVerified on success; failures and other statuses are reported through onFailed.
    newSMSRequest().executeAsync(new ECashCallback() {

      @Override
      public void onVerified() {
        /*
         * Dummy override, since we don't use it in this internal scope.
         */
      }

      // This runs on the main thread through AsyncTask.onPostExecute, so the Handler below binds
      // to the main looper. Any status other than RESPONSE_PROCESSED ends registration with onFailed.
      @Override
      public void onResult(Result<?> result) {
        // Check....
        if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
          // Do the further verification process via our eCash API server
          // - Put it to handler to make sure user has enough time to accept the SMS
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              newValidateRequest().executeAsync(new ECashCallback() {

                @Override
                public void onVerified() {
                  /*
                   * Dummy override, since we don't use it in this internal scope.
                   */
                }

                @Override
                public void onResult(Result<?> result) {
                  // onVerified fires only for RESPONSE_PROCESSED; every other outcome goes to onFailed.
                  if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
                    callback.onVerified();
                  } else {
                    callback.onFailed();
                  }
                }
                @Override
                public void onFailed() {
                  callback.onFailed();
                }
              });
            }
          }, 20000);
        } else {
          callback.onFailed();
        }
      }

      @Override
      public void onFailed() {
        callback.onFailed();
      }
    });
  }

  /**
   * Create new {@link Login} later on to get verified.
   * 
   * @return {@link ECash}
   */
  public static ECash newLoginRequest(String plainPin) {
    // The pin stays plain until executeSync wraps it.
    return new ECash(Operation.LOGIN).setPlainPin(plainPin);
  }

  /**
   * Create new {@link SMSSender} later on for verification.
   * 
   * @return {@link ECash}
   */
  public static ECash newSMSRequest() {
    return new ECash(Operation.SMS);
  }

  /**
   * Create new {@link Validate} later on for verification.
   * 
   * @return {@link ECash}
   */
  public static ECash newValidateRequest() {
    return new ECash(Operation.VALIDATE);
  }

  /**
   * Create new {@link TransferInquiry} later on to check destination member.
   * 
   * @param transfer
   * @return {@link ECash}
   */
  public static ECash newTransferMemberInquiryRequest(ECashTransfer transfer) {
    return new ECash(Operation.TRANSFER_MEMBER_INQUIRY, transfer);
  }

  /**
   * Create new {@link TransferPayment} later on to pay the destination member.
   * 
   * @param transfer
   * @param plainPin
   * @param plainOtp
   * @return {@link ECash}
   */
  public static ECash newTransferMemberPaymentRequest(ECashTransfer transfer, String plainPin, String plainOtp) {
    // The pin and otp are held plain here and wrapped only when executeSync runs.
    return new ECash(Operation.TRANSFER_MEMBER_PAYMENT, transfer).setPlainPin(plainPin).setPlainOtp(plainOtp);
  }

  /**
   * Create new {@link BalanceInquiry} later on to inquire for balance.
   * 
   * @return {@link ECash}
   */
  public static ECash newBalanceInquiryRequest() {
    return new ECash(Operation.BALANCE_INQUIRY);
  }

  /**
   * Create new {@link OTPGeneral} later on to request for otp.
   * 
   * @return {@link ECash}
   */
  public static ECash newOTPGeneralRequest() {
    return new ECash(Operation.OTP_GENERAL);
  }

  /**
   * Create new {@link SimulateSMS} later on to do incoming SMS simulation to server.
   * 
   * @return {@link ECash}
   */
  public static ECash newSimulateSMSRequest() {
    return new ECash(Operation.SIMULATE_SMS);
  }

  /**
   * Asynchronous execution.
   * Recommended to be used only by Main UI thread.
   * It will launch a new asynchronous thread and through the callback
   * you will get the necessary feedback.
   * Any feedback will be executed on Main UI Thread.
   * 
   * @param callback
   */
  public void executeAsync(final ECashCallback callback) {
    // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
    // callbacks may touch the UI.
    new AsyncTask<Void, Void, Result<?>>() {
      @Override
      protected Result<?> doInBackground(Void... params) {
        return executeSync();
      }
      @Override
      protected void onPostExecute(Result<?> result) {
        super.onPostExecute(result);
        if (callback != null) {
          // A null result, from an unhandled operation or a null getResult(), goes to onFailed.
          // Non-null results with error statuses still go to onResult, so callers must check the
          // status code.
          if (result != null) {
            callback.onResult(result);
          } else {
            callback.onFailed();
          }
        }
      }
    }.execute();
  }

  /**
   * Synchronous execution.
   * Recommended to be used only amongst background threads that
   * has been forked from Main UI.
   * Or, you yourself forked your own thread, you have to handle 
   * the state changes.
   * You have to do it carefully on the other Main UI thread side.
   * 
   * @return {@link Result}
   */
  public Result<?> executeSync() {
    // An operation without a case below returns null; a null mOperation makes the switch throw
    // NullPointerException.
    Result<?> result = null;
    // Process by operation.
    switch (mOperation) {
    case LOGIN:
      // If wrapping fails, securePin returns null and Login is built with null.
      Login loginRequest = new Login(securePin(mPlainPin));
      loginRequest.run();
      result = loginRequest.getResult();
      break;
    case SMS:
      // The SMS carries the device uid, which stays null until initializeApi has run.
      SMSMessage smsMessage = new SMSBuilder(mOperation, getUid()).build();
      SMSSender smsSender = new SMSSender(smsMessage);
      smsSender.run();
      result = smsSender.getResult();
      break;
    case VALIDATE:
      Validate validateRequest = new Validate();
      validateRequest.run();
      result = validateRequest.getResult();
      break;
    case TRANSFER_MEMBER_INQUIRY:
      TransferInquiry transferInquiryRequest = new TransferInquiry(mTransfer);
      transferInquiryRequest.run();
      result = transferInquiryRequest.getResult();
      break;
    case TRANSFER_MEMBER_PAYMENT:
      // The pin and otp are wrapped per call; either one becomes null if its wrap fails.
      TransferPayment transferPaymentRequest = new TransferPayment(mTransfer, securePin(mPlainPin), secureOtp(mPlainOtp));
      transferPaymentRequest.run();
      result = transferPaymentRequest.getResult();
      break;
    case BALANCE_INQUIRY:
      BalanceInquiry balanceRequest = new BalanceInquiry();
      balanceRequest.run();
      result = balanceRequest.getResult();
      break;
    case OTP_GENERAL:
      OTPGeneral otpGeneralRequest = new OTPGeneral();
      otpGeneralRequest.run();
      result = otpGeneralRequest.getResult();
      break;
    case SIMULATE_SMS:
      SimulateSMS simulateSMSRequest = new SimulateSMS();
      simulateSMSRequest.run();
      result = simulateSMSRequest.getResult();
      break;
    }
    return result;
  }

  /**
   * Wrap the pin before passing to the API.<br>
   * 
   * @param plainPin
   * @return Wrapped pin, or null on failure
   */
  private String securePin(String plainPin) {
    // Any exception from ECashSecure.encrypt is printed and swallowed, so callers see only a null
    // result.
    String securePin = null;
    try {
      securePin = ECashSecure.encrypt(plainPin);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return securePin;
  }

  /**
   * Wrap the otp before passing to the API.<br>
   * 
   * @param plainOtp
   * @return Wrapped otp, or null on failure
   */
  private String secureOtp(String plainOtp) {
    // Same contract as securePin: null on any failure.
    String secureOtp = null;
    try {
      secureOtp = ECashSecure.encrypt(plainOtp);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return secureOtp;
  }
}
