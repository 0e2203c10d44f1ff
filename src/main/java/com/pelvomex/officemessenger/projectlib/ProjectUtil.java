/*
 * Static helpers for an Android messenger client that load profile and attachment images into
 * views, work with files and content URIs, format dates and search text, and launch other screens
 * or the browser. The image loaders show a local file through Glide when it exists; when it does
 * not, they ask ProfileImageManager or TaskExecutor to fetch it and return false, so the caller
 * knows the view was not updated. decodeBitmap, getExifRotation and rotateBitmap form one decode
 * path, and compressString and decompressString are inverses. Shared state is read from
 * ProjectCache, SessionState and SettingsStore rather than held here.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.Platform;
import com.pelvomex.officemessenger.constants.ThemeMode;
import com.pelvomex.officemessenger.sync.ProfileImageManager;
import com.pelvomex.officemessenger.sync.TaskExecutor;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.projectlib.member.AttachmentData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.common.AndroidUtils;
import app.common.HttpRequests;
import app.common.JsonParser;
import app.common.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Has no fields of its own; every member is static, and the only stateful piece is the nested
 * LogDumpTask.
 */
public class ProjectUtil {
    /**
     * Shows the file circle-cropped when it exists and returns true; otherwise it returns false
     * and, unlike the OrFetch variants, queues no download.
     */
    public static boolean loadImageFile(AppCompatImageView imageView, long memberKey, String amendedThumbPath) {
        File imgFile = new File(amendedThumbPath);
        if (imgFile.exists()) {
            Glide.
                    with(OMMan.getAppContext()).
                    load(imgFile).
                    signature(new ObjectKey(imgFile.getPath() + imgFile.lastModified())).
                    placeholder(imageView.getDrawable())
                    .fitCenter().circleCrop().into(imageView);
            return true;
        }
        return false;
    }

    /**
     * Passes a fixed size of 300 to loadImageFileOrFetchSized, so behaviour is exactly that
     * method's.
     */
    public static boolean loadImageFileOrFetch(AppCompatImageView imageView, long memberKey, String amendedThumbPath) {
        return loadImageFileOrFetchSized(imageView, memberKey, amendedThumbPath, 300);
    }

    /**
     * Same display path as loadImageFile; on a missing file it asks ProfileImageManager for the
     * member's profile with the flag false and returns false.
     */
    public static boolean loadImageFileOrFetchSized(AppCompatImageView imageView, long memberKey, String amendedThumbPath, int sz) {
        File imgFile = new File(amendedThumbPath);
        if (imgFile.exists()) {
            Glide.
                    with(OMMan.getAppContext()).
                    load(imgFile).
                    signature(new ObjectKey(imgFile.getPath() + imgFile.lastModified())).
                    placeholder(imageView.getDrawable())
                    .fitCenter().circleCrop().into(imageView);
            return true;
        }
        ProfileImageManager.getInstance().request(memberKey, false);
        return false;
    }

    /**
     * Identical to loadImageFileOrFetchSized except that the ProfileImageManager request passes
     * true as its second argument.
     */
    public static boolean loadImageFileOrFetchFlagged(AppCompatImageView imageView, long memberKey, String amendedThumbPath) {
        File imgFile = new File(amendedThumbPath);
        if (imgFile.exists()) {
            Glide.
                    with(OMMan.getAppContext()).
                    load(imgFile).
                    signature(new ObjectKey(imgFile.getPath() + imgFile.lastModified())).
                    placeholder(imageView.getDrawable())
                    .fitCenter().circleCrop().into(imageView);
            return true;
        }
        ProfileImageManager.getInstance().request(memberKey, true);
        return false;
    }

    /**
     * For each member whose cached profile file is gone, removes the profile file at the cached
     * member's path and marks the member as requested, then hands all collected keys to
     * ProfileImageManager in one batch with the given analysis option.
     */
    public static void deleteMissingFiles(ArrayList<OrganizationMemberData2> memberDataList, boolean doImageAnalysis) {
        ArrayList<Long> deletedMemberKeys = new ArrayList<>();
        for (int idx = 0; idx < memberDataList.size(); idx++) {
            OrganizationMemberData2 memberData = memberDataList.get(idx);

            String memberOriginalFileLocalPath = memberData.getCachedProfilePath();
            long memberKey = memberData.getMemberKey();

            File originalFile = new File(memberOriginalFileLocalPath);
            // hasMember is tested before getMember is dereferenced; members with key 0, members
            // unknown to the cache, or members already marked requested are skipped, which keeps
            // repeated calls from queueing the same member twice.
            if (!originalFile.exists() && memberKey != 0 && ProjectCache.hasMember(memberKey) && !ProjectCache.getMember(memberKey).isProfileRequested()) {
                File amendedFile = new File((ProjectCache.getMember(memberKey).getProfileFilePath()));
                // The delete result is not checked; a file that is already absent simply leaves
                // delete returning false.
                amendedFile.delete();
                // The flag is set before the download starts, so a second pass over the same list
                // skips this member even while its download is still pending.
                ProjectCache.getMember(memberKey).setProfileRequested(true);

                deletedMemberKeys.add(memberKey);
            }
        }

        // Runs even when no key was collected, passing an empty list.
        ProfileImageManager.getInstance().startDownloadWithOptions(deletedMemberKeys, true, doImageAnalysis);
    }

    /**
     * Same display path as loadImageFile; on a missing file it submits a room profile download for
     * the member through TaskExecutor and returns false.
     */
    public static boolean loadImageFileOrFetchCount(AppCompatImageView imageView, long memberKey, String amendedThumbPath, int sz) {
        File imgFile = new File(amendedThumbPath);
        if (imgFile.exists()) {
            Glide.
                    with(OMMan.getAppContext()).
                    load(imgFile).
                    signature(new ObjectKey(imgFile.getPath() + imgFile.lastModified())).
                    placeholder(imageView.getDrawable())
                    .fitCenter().circleCrop().into(imageView);
            return true;
        }

        TaskExecutor.getInstance().submitRoomProfileDownload(memberKey);
        return false;
    }

    /**
     * ASCII letters only; accented Latin letters and Hangul are not counted.
     */
    private static boolean isAlphabet(char data) {
        return (data >= 'A' && data <= 'Z') || (data >= 'a' && data <= 'z');
    }

    private static boolean isDigit(char data) {
        return (data >= '0' && data <= '9');
    }

    /**
     * Covers the four printable ASCII punctuation ranges between space and DEL, skipping digits
     * and letters; space itself is not a symbol.
     */
    private static boolean isSymbol(char data) {
        return (data >= '!' && data <= '/') || (data >= ':' && data <= '@') || (data >= '[' && data <= '`') || (data >= '{' && data <= '~');
    }

    /**
     * Form-encodes as UTF-8, so a space becomes '+' and '&' becomes %26; if encoding throws, msg
     * is returned exactly as passed in.
     */
    public static String urlEncode(String msg) {
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
        }

        return msg;
    }

    /**
     * On API 28 and later, SYSTEM maps to follow-system and DARK to night mode, with every other
     * stored value falling to light; below API 28 light mode is forced whatever the setting.
     */
    public static void applyNightMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (SettingsStore.getDarkModeType() == ThemeMode.SYSTEM)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            else if (SettingsStore.getDarkModeType() == ThemeMode.DARK)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * A null activity is a no-op; getCurrentFocus can be null when nothing has focus, so a new
     * View stands in to give getWindowToken a receiver.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Multiplies by the system display density and truncates, so 16dp at density 2.75 gives 44
     * while 3dp at 2.625 gives 7.875 and then 7.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A directory opens FileExplorerAct in check mode with only the folder's name, not its path;
     * any other file gets a VIEW intent whose MIME type comes from AndroidUtils.getMimeType.
     */
    public static void openFile(Context context, File file) {
        if (file.exists() && file.isDirectory()) {
            Intent i = new Intent(context, FileExplorerAct.class);
            i.putExtra(ExtraKey.IS_CHECK_MODE.name(), true);
            i.putExtra(ExtraKey.FOLDER_NAME.name(), file.getName());
            context.startActivity(i);
        } else {
            Intent viewIntent = new Intent("android.intent.action.VIEW");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.pelvomex.officemessenger.provider", file);
                viewIntent.setDataAndType(uri, AndroidUtils.getMimeType(file.getPath()));
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                viewIntent.setDataAndType(Uri.fromFile(file), AndroidUtils.getMimeType(file.getPath()));
            }

            // The .url branch runs only while OMRFFICE...
            if (file.getName().toLowerCase().endsWith(".url") && 1 == ProductType.OFFICE_MESSENGER_SOLUTION.ordinal()) {
                Intent docView = new Intent(context, DocToImageConvert1.class);
                docView.putExtra(ExtraKey.FILE_NAME.name(), file.getAbsolutePath());
                context.startActivity(docView);
            } else {
                context.startActivity(Intent.createChooser(viewIntent, null));
            }
        }
    }

    public static void openFilePath(Context context, String originPath) {
        File file = new File(originPath);
        openFile(context, file);
    }

    public static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing();
    }

    public static boolean isDarkMode(Context context) {
        if (Build.VERSION.SDK_INT >= 28 && SettingsStore.getDarkModeType() != ThemeMode.LIGHT) {
            switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    return true;

                case Configuration.UI_MODE_NIGHT_NO:
                    return false;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    return false;
            }
        }

        return false;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return (uri.getPath());
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return (cursor.getString(idx));
            } finally {
                cursor.close();
            }
        }
    }

    private static Bitmap toCircleBitmap(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        canvas.drawOval(rectf, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        bmp.recycle();
        return output;
    }

    public static String buildSearchKeywords(String name, JsonParser searchTokens) {
        StringBuilder sb = new StringBuilder();

        sb.append(name).append(" ");
        sb.append(AndroidUtils.toChosung(name));

        if (searchTokens != null && searchTokens.getJsonObject() != null) {
            Iterator<String> keys = searchTokens.getJsonObject().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(" ").append(searchTokens.getString(key));

                if (key != null && key.equals("ko")) {
                    sb.append(" ").append(AndroidUtils.toChosung(searchTokens.getString(key)));
                }
            }
        }

        return sb.toString();
    }

    public static void openWebBrowser(Context context, String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = String.format("http://%s", url);
        }

        if (url.contains("OMUrl"))
            url = url.replace("OMUrl", PathConfig.apiHost);
        url = url.replace("=OMCompanyCode", "=" + SessionState.getCompanyCode());
        url = url.replace("=OMMemberID", "=" + SessionState.getMemberId());
        url = url.replace("=OMDevice", "=Android");
        url = url.replace("=OMClientVersion", "=" + AndroidUtils.getAppVersionName(context));
        String encryptedPassword = ProjectUtil.urlEncode(new CryptoHelper().encryptStringWithDefaultKey(SessionState.getPassword()));
        url = url.replace("=OMAESPassword", "=" + encryptedPassword);
        // The encrypted password is masked before logging
        LogHelper.logDebug("goWebBrowser :: " + (TextUtils.isEmpty(encryptedPassword) ? url : url.replace(encryptedPassword, "****")));

        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        context.startActivity(webIntent);
    }

    public static boolean isEllipsized(AppCompatTextView view) {
        Layout layout = view.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0)
                return true;
        }

        return false;
    }

    private static boolean isMixedAlphaDigit(char a, char b) {
        return (isDigit(a) && isAlphabet(b)) || (isAlphabet(a) && isDigit(b));
    }

    private static boolean isMixedAlphaSymbol(char a, char b) {
        return (isAlphabet(a) && isSymbol(b)) || (isSymbol(a) && isAlphabet(b));
    }

    private static boolean isHangul(char a) {
        return (a >= Integer.parseInt("AC00", 16) && a <= Integer.parseInt("D7A3", 16));
    }

    private static boolean isMixedAlphaHangul(char a, char b) {
        return (isAlphabet(a) && isHangul(b)) || (isHangul(a) && isAlphabet(b));
    }

    private static boolean isMixedDigitHangul(char a, char b) {
        return (isDigit(a) && isHangul(b)) || (isHangul(a) && isDigit(b));
    }

    private static boolean isMixedHangulSymbol(char a, char b) {
        return (isHangul(a) && isSymbol(b)) || (isSymbol(a) && isHangul(b));
    }

    public static boolean isNonEmptyFile(String path) {
        File file = new File(path);
        if (!file.exists())
            return false;

        return file.length() != 0 && file.length() <= SessionState.getFileTransferLimitBytes();
    }

    public static String compressString(String srcTxt) {
        if (srcTxt == null || srcTxt.length() == 0)
            return "";

        try {
            byte[] input = srcTxt.getBytes(StandardCharsets.UTF_8);

            Deflater compresser = new Deflater();
            compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
            compresser.setInput(input);
            compresser.finish();

            ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

            byte[] buffer = new byte[8192];
            while (!compresser.finished()) {
                int size = compresser.deflate(buffer);
                bos.write(buffer, 0, size);
            }

            bos.close();
            compresser.end();

            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void copyUriToFile(Context context, Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);

            int read = 0;
            byte[] bytes = new byte[4096];
            while ((read = in.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }

            out.close();
            in.close();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String decompressString(String srcTxt) {
        try {
            if (srcTxt == null || srcTxt.isEmpty())
                return "";

            byte[] input = Base64.decode(srcTxt, Base64.DEFAULT);

            Inflater decompresser = new Inflater();
            decompresser.setInput(input);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];
            while (!decompresser.finished()) {
                int size = decompresser.inflate(buffer);
                bos.write(buffer, 0, size);
            }

            bos.close();
            decompresser.end();

            return new String(bos.toString());
        } catch (DataFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }

        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static void deleteRecursively(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null) {
            dir.delete();
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                deleteRecursively(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }

        dir.delete();
    }

    private static boolean isMixedDigitSymbol(char a, char b) {
        return (isDigit(a) && isSymbol(b)) || (isSymbol(a) && isDigit(b));
    }

    static class LogDumpTask extends AsyncTask<Integer, Integer, Integer> {
        private final String data;

        LogDumpTask(String logData) {
            data = logData;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            String dumpLogPost = String.format("CompanyKey=%d&MemberKey=%d&Device=%s&Data=%s",
                    SessionState.getCompanyKey(),
                    SessionState.getMemberKey(),
                    Platform.Android.name(),
                    data);

            HttpRequests.postForm(OMMan.getAppContext(), PathConfig.apiBaseUrl, "/app/log/dumplog", dumpLogPost);

            return null;
        }

        @Override
        protected void onPostExecute(Integer wtfValue) {
        }
    }

    public static String extractMentions(String contents, List<Long> mentionUsers) {
        if (!TextUtils.isEmpty(contents) && contents.length() > 1) {
            String[] replaceContentsSplit = (contents + " ").split(" ");
            StringBuilder replaceContents = new StringBuilder();
            for (int i = 0; i < replaceContentsSplit.length; i++) {
                if (replaceContentsSplit[i] != null && replaceContentsSplit[i].startsWith("@")) {
                    ArrayList<Long> users = ChatHelper.findMemberKeysByName(replaceContentsSplit[i].replace("@", ""));
                    if (users != null) {
                        mentionUsers.addAll(users);
                    }
                    replaceContentsSplit[i] = "";
                } else if (replaceContentsSplit[i] != null) {
                    replaceContents.append(replaceContentsSplit[i]).append(" ");
                }
            }

            contents = replaceContents.toString().trim();
        }

        return contents;
    }

    public static void moveFile(String origin, String newPath) {
        File from = new File(origin);
        File to = new File(newPath);
        if (from.exists()) {
            File toParent = to.getParentFile();
            if (toParent != null && !toParent.exists()) {
                toParent.mkdirs();
            }

            boolean ret = from.renameTo(to);
            LogHelper.logDebug("FileMove ::" + ret + " origin :" + from.getAbsolutePath() + ", new path : " + to.getAbsolutePath());
        }
    }

    public static Bitmap loadBitmap(String filePath) {
        return decodeBitmap(filePath, false);
    }

    private static Bitmap decodeBitmap(String filePath, boolean allowLargeBitmap) {
        Bitmap bmp = null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        int maxDimension = 2048;
        if (allowLargeBitmap) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            maxDimension = 1024;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            if (options.outHeight > maxDimension || options.outWidth > maxDimension) {
                options.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (bmp == null) {
            return null;
        }
        int h = bmp.getHeight();
        int w = bmp.getWidth();
        if (h > maxDimension || w > maxDimension) {
            if (h > w) {
                float ratio = (float) maxDimension / (float) h;
                bmp = Bitmap.createScaledBitmap(bmp, (int) (w * ratio), maxDimension, true);
            } else {
                float ratio = (float) maxDimension / (float) w;
                bmp = Bitmap.createScaledBitmap(bmp, maxDimension, (int) (h * ratio), true);
            }
        }
        return rotateBitmap(bmp, getExifRotation(filePath));
    }

    private static Bitmap rotateBitmap(Bitmap bmp, int rotation) {
        if (rotation != 0 && bmp != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            try {
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                if (bmp != rotated) {
                    bmp.recycle();
                    bmp = rotated;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return bmp;
    }

    public static String formatMessageDate(long timemil) {
        Calendar compareDate = Calendar.getInstance();
        compareDate.setTime(new Date(timemil));
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);

        if (nowCalendar.get(Calendar.YEAR) == compareDate.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.MONTH) == compareDate.get(Calendar.MONTH) &&
                nowCalendar.get(Calendar.DATE) == compareDate.get(Calendar.DATE)) {
            return OMMan.getAppContext().getString(R.string.Message_Header_Today);
        }

        nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        nowCalendar.add(Calendar.DATE, -1);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        if (nowCalendar.get(Calendar.YEAR) == compareDate.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.MONTH) == compareDate.get(Calendar.MONTH) &&
                nowCalendar.get(Calendar.DATE) == compareDate.get(Calendar.DATE)) {
            return OMMan.getAppContext().getString(R.string.Message_Header_YesterDay);
        }

        nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        nowCalendar.add(Calendar.DATE, -6);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        if (compareDate.getTime().compareTo(nowCalendar.getTime()) == -1) {
            return OMMan.getAppContext().getString(R.string.Message_Header_Weekago);
        }

        int day = compareDate.get(Calendar.DAY_OF_WEEK);
        String dayofWeek = "";
        if (day == 1) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Sunday);
        } else if (day == 2) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Monday);
        } else if (day == 3) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Tuesday);
        } else if (day == 4) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Wednesday);
        } else if (day == 5) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Thursday);
        } else if (day == 6) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Friday);
        } else if (day == 7) {
            dayofWeek = OMMan.getAppContext().getString(R.string.Message_Header_Saturday);
        }


        return String.format(Locale.getDefault(), "%02d.%02d(%s)", compareDate.get(Calendar.MONTH) + 1, compareDate.get(Calendar.DATE), dayofWeek);
    }

    public static String getBluetoothName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return "";

        return adapter.getName();
    }

    public static int getExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException ex) {
            // Ignore
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    public static long getDirectorySize(File directory) {
        long length = 0;

        File[] files = directory.listFiles();
        if (null == files)
            return 0;

        for (File file : files) {
            if (file.isDirectory()) {
                length += getDirectorySize(file);
            } else {
                length += file.length();
            }
        }
        return length;
    }

    public static String getCategoryPath(Long categoryKey) {
        String categoryPath = "";

        if (categoryKey == null)
            return categoryPath;

        if (ProjectCache.getMemberList(0).containsKey(categoryKey)) {
            OrganizationMemberData category = ProjectCache.getMemberList(0).get(categoryKey);
            if (category != null) {
                long parentKey = category.getSequence();
                if (parentKey != 1 && ProjectCache.getMemberList(0).containsKey(parentKey)) {
                    OrganizationMemberData parent = ProjectCache.getMemberList(0).get(parentKey);
                    if (parent != null) {
                        categoryPath = parent.getDisplayName() + " > ";
                    }
                    categoryPath = categoryPath + category.getDisplayName();
                } else {
                    categoryPath = category.getDisplayName();
                }
            }
        }

        return categoryPath;
    }

    public static int getFileIconRes(String path) {
        int type = AndroidUtils.getFileTypeCode(path);
        if (type == 1)
            return R.drawable.b_file_ppt;
        else if (type == 2)
            return R.drawable.b_file_word;
        else if (type == 3)
            return R.drawable.b_file_xls;
        else if (type == 4)
            return R.drawable.b_file_han;
        else if (type == 5)
            return R.drawable.b_file_pdf;
        else if (type == 6)
            return R.drawable.b_file_txt;
        else if (type == 7)
            return R.drawable.b_file_img;
        else if (type == 8)
            return R.drawable.b_file_vod;
        else if (type == 9)
            return R.drawable.b_file_mp3;
        else if (type == 10)
            return R.drawable.b_file_psd;
        else if (type == 11)
            return R.drawable.b_file_ai;
        else if (type == 12)
            return R.drawable.b_file_html;
        else if (type == 13)
            return R.drawable.b_file_css;
        else if (type == 14)
            return R.drawable.b_file_folder;
        else if (type == 15)
            return R.drawable.b_file_zip;
        else
            return R.drawable.b_file_etc;
    }

    public static String getLanguageCode() {
        String systemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                OMMan.getAppContext().getResources().getConfiguration().getLocales().get(0).getLanguage()
                : OMMan.getAppContext().getResources().getConfiguration().locale.getLanguage();
        return systemLocale;
    }

    public static Bitmap getAvatarBitmap(long roomKey, long memberKey) {
        Bitmap roundBitmap = null;
        OrganizationMemberData2 member = ProjectCache.getMember(memberKey);
        if (member != null) {
            if (member.isProfile()) {
                Bitmap bitmap = loadBitmap(member.getCachedProfilePath());
                if (bitmap != null)
                    roundBitmap = toCircleBitmap(bitmap);
            }
        } else {
            Bitmap bitmap = loadBitmap(PathConfig.getMemberProfileThumbPath(roomKey, memberKey));
            if (bitmap != null)
                roundBitmap = toCircleBitmap(bitmap);
        }

        if (roundBitmap == null) {
            Resources resources = OMMan.getAppContext().getResources();
            return BitmapFactory.decodeResource(resources,
                    R.mipmap.ic_launcher);
        }

        return roundBitmap;
    }

    public static int getSmallFileIconRes(String path) {
        int type = AndroidUtils.getFileTypeCode(path);
        if (type == 1)
            return R.drawable.s_file_ppt;
        else if (type == 2)
            return R.drawable.s_file_word;
        else if (type == 3)
            return R.drawable.s_file_xls;
        else if (type == 4)
            return R.drawable.s_file_han;
        else if (type == 5)
            return R.drawable.s_file_pdf;
        else if (type == 6)
            return R.drawable.s_file_txt;
        else if (type == 7)
            return R.drawable.s_file_img;
        else if (type == 8)
            return R.drawable.s_file_vod;
        else if (type == 9)
            return R.drawable.s_file_mp3;
        else if (type == 10)
            return R.drawable.s_file_psd;
        else if (type == 11)
            return R.drawable.s_file_ai;
        else if (type == 12)
            return R.drawable.s_file_html;
        else if (type == 13)
            return R.drawable.s_file_css;
        else if (type == 14)
            return R.drawable.s_file_folder;
        else if (type == 15)
            return R.drawable.s_file_zip;
        else
            return R.drawable.s_file_etc;
    }

    public static boolean containsHtml(String str) {
        if (str == null || str.equals(""))
            return false;
        return !str.equals(str.replaceAll("<[^>]+>", ""));
    }

    public static boolean isWithinLastWeek(long timemil) {
        Calendar compareDate = Calendar.getInstance();
        compareDate.setTime(new Date(timemil));
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        nowCalendar.add(Calendar.DATE, -6);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        if (compareDate.getTime().compareTo(nowCalendar.getTime()) == -1) {
            return true;
        }

        return false;
    }

    public static int compareKorean(String s1, String s2) {
        s1 = s1.toUpperCase().replaceAll(" ", "");
        s2 = s2.toUpperCase().replaceAll(" ", "");
        int len1 = s1.length();
        int len2 = s2.length();
        int lim = Math.min(len1, len2);

        for (int k = 0; k < lim; k++) {
            char c1 = s1.charAt(k);
            char c2 = s2.charAt(k);
            if (c1 != c2) {
                // Characters of different classes (alphabet, digit, Hangul, symbol) are ordered by class
                if (isMixedAlphaHangul(c1, c2) || isMixedDigitHangul(c1, c2) || isMixedAlphaDigit(c1, c2) || isMixedHangulSymbol(c1, c2)) {
                    return -(c1 - c2);
                } else if (isMixedAlphaSymbol(c1, c2) || isMixedDigitSymbol(c1, c2)) {
                    if (isAlphabet(c1) || isDigit(c1))
                        return -1;

                    return 1;
                }
                return c1 - c2;
            }
        }
        return len1 - len2;
    }

    public static String stripHtml(String str) {
        if (str == null || str.equals(""))
            return "";
        return str.replaceAll("<[^>]+>", "")
                .replaceAll("&amp;", "&")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&nbsp;", " ");
    }

    public static void sendLogAsync(String logString) {
        new LogDumpTask(logString).execute();
    }

    public static AttachmentData readContentUri(Context context, String pathUri) {
        AttachmentData attachmentData = new AttachmentData();
        if (pathUri.startsWith("content")) {
            Uri uri = Uri.parse(pathUri);
            try {
                AssetFileDescriptor fileDescriptor =
                        context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fileDescriptor != null) {
                    FileInputStream inputStream = fileDescriptor.createInputStream();
                    long length = fileDescriptor.getLength();
                    String name = uri.getLastPathSegment();

                    attachmentData.setLength(length);
                    attachmentData.setStream(inputStream);
                    attachmentData.setFileName(name);
                }
            } catch (Exception e) {
                Log.e("File Share ", "Problem creating stream from the assetFileDescriptor." + pathUri, e);
            }
        }

        return attachmentData;
    }

    public static boolean loadImageFileOrFetchRange(AppCompatImageView imageView, String originFilePath, long roomKey, long messageKey) {
        File imgFile = new File(originFilePath);
        if (imgFile.exists()) {
            Glide.
                    with(OMMan.getAppContext()).
                    load(imgFile).
                    signature(new ObjectKey(imgFile.getPath() + imgFile.lastModified())).
                    placeholder(imageView.getDrawable())
                    .fitCenter().circleCrop().into(imageView);
            return true;
        }

        if (messageKey <= SessionState.getStartTime())
            return false;

        TaskExecutor.getInstance().requestMessageFile(roomKey, messageKey, false);
        return false;
    }

    public static boolean loadBitmapOrFetch(AppCompatImageView imageView, String originFilePath, long roomKey, long messageKey, boolean flagImage) {
        Bitmap bitmap = loadBitmap(originFilePath);
        if (bitmap != null) {
            new ImageViewAware(imageView, false).setImageBitmap(bitmap);
            return true;
        }

        if (messageKey <= SessionState.getStartTime())
            return false;

        if (!SessionState.isFlagged(messageKey)) {
            TaskExecutor.getInstance().requestMessageFile(roomKey, messageKey, true);
        }

        return false;
    }
}
