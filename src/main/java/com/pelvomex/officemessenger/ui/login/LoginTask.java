/*
 * Signs a member in off the UI thread. The constructor normalises the inputs, doInBackground posts
 * a form-encoded login request and turns the JSON reply into a LoginResult, and onPostExecute
 * hands that result to the caller's LoginCallback. On success, the server's chat and file
 * endpoints, the credentials and the version data are written into the shared SessionState, and
 * the crash-reporting user is set there too. The static loginInProgress flag is raised in
 * onPreExecute and cleared only after the callback has run.
 */
package com.pelvomex.officemessenger.ui.login;

import android.os.AsyncTask;

import app.common.AndroidUtils;
import app.common.HttpRequests;
import app.common.JsonParser;
import app.common.LogHelper;
import app.crypto.HashUtil;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProductType;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;

import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.io.Serializable;

public class LoginTask extends AsyncTask<Void, Void, LoginTask.LoginResult> {
  /**
   * Shared by every instance and readable from anywhere. It is true from onPreExecute until the
   * callback returns, and stays true if the callback throws.
   */
  public static boolean loginInProgress = false;
  private final String companyCode;
  private final String memberId;
  private final String password;
  private final LoginCallback callback;
  private final boolean autoLogin;
  private final String autoLoginFlag;

  public LoginTask(
      String companyCode, String memberId, String password, LoginCallback callback, boolean autoLogin, boolean autoLoginChecked) {
    // Only the company code is trimmed, so " AB1 " becomes "AB1". A null code stays null, and
    // memberId and password are kept exactly as given.
    this.companyCode = companyCode != null ? companyCode.trim() : null;
    this.memberId = memberId;
    this.password = password;
    this.callback = callback;
    this.autoLogin = autoLogin;
    // autoLoginChecked is sent to the server as the text Y or N. autoLogin, by contrast, only
    // decides whether session flags are reset after success.
    this.autoLoginFlag = autoLoginChecked ? "Y" : "N";

    // This rewrites the static PathConfig endpoints for every later request in the process, not
    // just this task. It runs before doInBackground builds the login URL from apiBaseUrl.
    if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal() == 1) {
      PathConfig.apiHost = "api.chat.example/api";
      PathConfig.apiBaseUrlHttp = "http://" + PathConfig.apiHost;
      PathConfig.apiBaseUrl = "https://" + PathConfig.apiHost;
    }
  }

  @Override
  protected LoginResult doInBackground(Void... voids) {
    LoginResult result = new LoginResult();
    CryptoHelper cryptoHelper = new CryptoHelper();
    // The password is sent twice: encrypted with CryptoHelper's default key, and below as a
    // SHA-256 hex digest.
    String encryptedPassword = cryptoHelper.encryptStringWithDefaultKey(password);
    // Member id and company code go through ProjectUtil.urlEncode so characters such as & or =
    // cannot split a field. Under the solution product type, the company code is fixed to 1.
    String stringPayload =
        String.format(
            "CompanyCode=%s&MemberID=%s&Password=%s&Device=Android&ClientVersion=%s&AESPassword=%s&ClientUUID=%s&AutoLogin=%s",
            (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal() == 1 ? "1" : ProjectUtil.urlEncode(companyCode)),
            ProjectUtil.urlEncode(memberId),
            HashUtil.sha256Hex(password),
            AndroidUtils.getAppVersionName(OMMan.getAppContext()),
            encryptedPassword,
            AndroidUtils.getDeviceId(OMMan.getAppContext()),
            autoLoginFlag);
    LogHelper.logDebug("Login URL : " + PathConfig.apiBaseUrl + "/app/auth/login");
    String loginRawResult =
        HttpRequests.postForm(OMMan.getAppContext(), PathConfig.apiBaseUrl, "/app/auth/login", stringPayload);
    LogHelper.logDebug("Login URL  RESULT : " + loginRawResult + "::");

    JsonParser jsonParser = new JsonParser();
    // A reply that does not parse as a JSON object becomes the localized network error. Every
    // other result field keeps its default.
    if (!jsonParser.parseObject(loginRawResult)) {
      result.success = false;
      result.message = OMMan.getAppContext().getString(R.string.Login_NetworkError);
      return result;
    }

    // Failure details are copied only into the result. A failed attempt writes nothing to
    // SessionState, so earlier session values stay as they were.
    if (!jsonParser.getBoolean("Result")) {
      result.success = false;
      result.needUpdate = jsonParser.getBoolean("Update");
      // The server's network-check error is shown as the localized network error text.
      String netempMsg = jsonParser.getString("ErrorMessage");
      if (netempMsg.equalsIgnoreCase("Network Check Error")) {
        result.message = OMMan.getAppContext().getString(R.string.Login_NetworkError);
      } else {
        result.message = netempMsg;
      }

      result.downloadUrl = jsonParser.getString("DownloadURL");
      result.resetPassword = jsonParser.getBoolean("ResetPassword");
      result.loginLocked = jsonParser.getBoolean("LoginLock");
      result.passwordLockTime = jsonParser.getInt("PasswordLockTime");
      result.passwordLockCount = jsonParser.getInt("PasswordLockCount");
      // LoginLockTime is scaled by 1000, so 300 is stored as 300000. PasswordLockTime is stored as
      // received.
      result.loginLockTime = jsonParser.getLong("LoginLockTime") * 1000;
      int errorType = jsonParser.getInt("ErrorType");
      result.errorType = errorType;

      return result;
    }

    result.success = true;
    result.chatServerHost = jsonParser.getString("ChatServerHost");
    result.chatServerPort = jsonParser.getInt("ChatServerPort");
    result.fileServerHost = jsonParser.getString("FileServerHost");
    result.fileServerPort = jsonParser.getInt("FileServerPort");
    result.lowVersion = jsonParser.getBoolean("LowVersion");
    result.currentVersion = jsonParser.getString("CurrentVersion");
    result.downloadUrl = jsonParser.getString("DownloadURL");

    // The stored value depends on the product type.
    if (ProductType.OFFICE_MESSENGER.ordinal() == 1) {
      SessionState.setCompanyCode(companyCode);
    } else if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal() == 1) {
      SessionState.setCompanyCode("1");
    } else if (ProductType.PS_MESSENGER.ordinal() == 1) {
      SessionState.setCompanyCode(jsonParser.getString("CompanyCode"));
    }
    SessionState.setMemberId(memberId);
    SessionState.setPassword(password);
    SessionState.setChatServerHost(result.chatServerHost);
    SessionState.setChatServerPort(result.chatServerPort);
    SessionState.setFileServerHost(result.fileServerHost);
    SessionState.setFileServerPort(result.fileServerPort);
    SessionState.setLowVersion(result.lowVersion);
    SessionState.stubText(result.currentVersion);
    SessionState.setDownloadUrl(result.downloadUrl);

    // Attach the signed-in account to crash reports.
    UserBuilder user = new UserBuilder();
    user.setUsername(SessionState.getCompanyCode());
    user.setId(SessionState.getMemberId());
    user.setEmail(SessionState.getMemberId());
    Sentry.getStoredClient().getContext().setUser(user.build());

    // Only automatic logins clear these four session flags; a manual login keeps whatever values
    // they held.
    if (autoLogin) {
      SessionState.setSortAscending(false);
      SessionState.setRefreshing(false);
      SessionState.setBusy(false);
      SessionState.setConnecting(false);
    }

    return result;
  }

  @Override
  protected void onPostExecute(LoginResult loginResult) {
    super.onPostExecute(loginResult);
    // Runs on the UI thread after doInBackground. The flag is cleared after the callback, so the
    // callback still sees loginInProgress as true.
    callback.onLoginResult(loginResult);
    loginInProgress = false;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    loginInProgress = true;
  }

  public interface LoginCallback {
    void onLoginResult(LoginResult status);
  }

  /**
   * Serializable, so it can travel in an Intent or Bundle. Fields not set by doInBackground keep
   * these defaults, so after a parse failure only success and message carry information. The
   * endpoint fields are visible only within this package.
   */
  public static class LoginResult implements Serializable {
    public boolean success = false;
    public boolean lowVersion = false;
    public String message = "";

    public boolean needUpdate = false;
    public String downloadUrl = "";

    public boolean resetPassword = false;
    public boolean loginLocked = false;
    public long passwordLockTime = 0;
    public int passwordLockCount = 0;
    public long loginLockTime = 0;
    public int errorType = 0;

    String chatServerHost;
    String currentVersion = "";
    int chatServerPort = 0;
    String fileServerHost;
    int fileServerPort = 0;
  }
}
