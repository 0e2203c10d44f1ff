/*
 * Gathers static Android helpers for toasts, file copying and naming, date and size formatting,
 * device identity, content URI resolution, and network and screen state. Toasts travel through
 * postToast, which packs the text and duration into a Bundle on message code 8100 for the static
 * messageHandler, so a caller on any thread has the toast shown on the handler's thread.
 * appContext is shared state set only by setContext, and it must be set before toasts, isScreenOn
 * or wakeUpScreen run. getRealPathFromUri hands its cursor work to getDataColumn, and toChosung
 * maps each character through getInitialConsonant.
 */
package app.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AndroidUtils {
    /**
     * Application-wide context read by the toast handler, isScreenOn and wakeUpScreen; it stays
     * null until setContext is called.
     */
    private static Context appContext;
    /**
     * Single toast reused by code 8100 messages; it is created on the first such message and only
     * gets new text afterwards.
     */
    private static Toast toast;
    /**
     * Built with the Handler constructor that takes no Looper, so it binds to the Looper of the
     * thread that first initialises this class, which must have one; all toast work runs on that
     * thread.
     */
    private static final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle;
            if (msg.what == 8100) {
                // Reuses a single toast instance
                bundle = msg.getData();
                String message = bundle.getString("strMessage");
                // The duration is fixed when the toast is first built and later messages only swap
                // the text, so the first toast's length sticks. postToast always writes nTime, so
                // the default of 1 here is not reached through it.
                if (toast == null) {
                    toast = Toast.makeText(appContext, message,
                            bundle.getInt("nTime", 1) != 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            } else if (msg.what == 8101)
            {
                // Code 8101 builds a fresh toast per message instead of reusing one, and a missing
                // nTime defaults to short.
                bundle = msg.getData();
                String message = bundle.getString("strMessage");
                if (bundle.getInt("nTime", 0) != 0) {
                    Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            }
            // Returning true marks every message as handled, including codes matched by neither
            // branch.
            return true;
        }
    });

    public AndroidUtils() {
    }

    /**
     * Returns the _data column of the first row the query matches. It returns "" when the cursor
     * is null, has no rows, holds null, or any exception is thrown, such as a provider without
     * that column. The cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };
        String path = "";

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(column_index);

                if (path == null)
                    path = "";
            }
        }
        catch (Exception e) {
            path = "";
            Log.e("cursor error ", "no column _data");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    /**
     * These three authority checks pick the branch in getRealPathFromUri; a null authority
     * compares false.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Appends the initial consonant of each character in turn; a null text throws inside the try,
     * is printed, and yields "".
     */
    public static String toChosung(String text) {
        String result = "";

        try {
            for (int i = 0; i < text.length(); i++) {
                result += getInitialConsonant(text.charAt(i));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies src to dst through a 1024-byte direct buffer, creating or truncating dst. Any failure
     * is printed and swallowed, so the caller gets no signal and dst may hold only part of the
     * data.
     */
    public static void copyFile(String src, String dst) {
        FileChannel inc = null;
        FileChannel outc = null;

        /*Source File*/
        FileInputStream inputStream = null;

        /*Destination File*/
        FileOutputStream outputStream = null;

        try {
            /*Initialize the stream*/
            inputStream = new FileInputStream(src); //Source File
            outputStream = new FileOutputStream(dst);
            inc = inputStream.getChannel();
            outc = outputStream.getChannel();

            /*Copy file using ByteBuffer*/
            ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
            while(true) {
                // eof holds the number of bytes read, or -1 once the end of the file is reached.
                int eof = inc.read(buffer);
                if (eof == -1) {
                    break;
                }
                // flip limits the buffer to the bytes just read before writing, and clear resets
                // it for the next read; without either, stale bytes or no bytes would be written.
                buffer.flip();
                outc.write(buffer);
                buffer.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is attempted on its own and its IOException ignored, so one failing close
            // does not stop the rest.
            if (inc != null) {
                try {
                    inc.close();
                } catch (IOException e) {
                }
            }
            if (outc != null) {
                try {
                    outc.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Picks a case by offset from 0xAC00 in blocks of 588 code points. Code points 0xAC00 through
     * 0xD7A3 give cases 0 to 18; for example, 0xAC00 + 588 * 2 = 0xB098 gives case 2, "ㄴ". Java
     * division truncates toward zero, so up to 587 code points just below 0xAC00 also give case 0.
     * Every other value hits the default and returns the character itself.
     */
    private static String getInitialConsonant(char letter) {
        String string_consonant;
        int consonant = (letter - 0xAC00) / 588;

        switch(consonant)
        {
            case 0:
                string_consonant = "ㄱ";
                break;
            case 1:
                string_consonant = "ㄲ";
                break;
            case 2:
                string_consonant = "ㄴ";
                break;
            case 3:
                string_consonant = "ㄷ";
                break;
            case 4:
                string_consonant = "ㄸ";
                break;
            case 5:
                string_consonant = "ㄹ";
                break;
            case 6:
                string_consonant = "ㅁ";
                break;
            case 7:
                string_consonant = "ㅂ";
                break;
            case 8:
                string_consonant = "ㅃ";
                break;
            case 9:
                string_consonant = "ㅅ";
                break;
            case 10:
                string_consonant = "ㅆ";
                break;
            case 11:
                string_consonant = "ㅇ";
                break;
            case 12:
                string_consonant = "ㅈ";
                break;
            case 13:
                string_consonant = "ㅉ";
                break;
            case 14:
                string_consonant = "ㅊ";
                break;
            case 15:
                string_consonant = "ㅋ";
                break;
            case 16:
                string_consonant = "ㅌ";
                break;
            case 17:
                string_consonant = "ㅍ";
                break;
            case 18:
                string_consonant = "ㅎ";
                break;
            default:
                string_consonant = String.valueOf(letter);
                break;
        }

        return string_consonant;
    }

    /**
     * Formats the instant with the shared dot date-time pattern from DateFormats.
     */
    public static String formatFullDate(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat formatter = DateFormats.getInstance().getDotDateTimeFormat();
        String str_date = formatter.format(date);
        return str_date;
    }

    /**
     * Returns the installed versionName, or "" when it is null or the package lookup fails.
     */
    public static String getAppVersionName(Context context)
    {
        String current_version = "";
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) {
                current_version = version;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return current_version;
    }

    /**
     * The long is passed straight to format, since DateFormat.format(Object) accepts a Number as
     * milliseconds.
     */
    public static String formatDateOnly(long timeStamp) {
        SimpleDateFormat formatter = DateFormats.getInstance().getDotDateFormat();
        String str_date = formatter.format(timeStamp);
        return str_date;
    }

    /**
     * On API 26 and above, returns the ANDROID_ID text as is. Below that, it builds a UUID whose
     * high bits come from the ANDROID_ID hash and whose low bits place the telephony device ID
     * hash above the SIM serial hash. Any exception, such as a missing permission, returns "".
     */
    public static String getDeviceId(Context context)
    {
        String deviceId = "";
        try
        {
            // The "" + prefix turns a null result into the text "null" rather than a null
            // reference.
            deviceId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // logDebug has an empty body, so this line records nothing.
            LogHelper.logDebug("Android ID :: ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return deviceId;

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String device_id = tm.getDeviceId();
            String tmDevice = "" + device_id;
            String tmSerial = "" + tm.getSimSerialNumber();
            UUID deviceUuid = new UUID(deviceId.hashCode(), (((long) tmDevice.hashCode()) << 32) | tmSerial.hashCode());
            return deviceUuid.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  "";
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", and a name with no dot comes
     * back whole. split drops trailing empty parts, so "name." gives "name", and a name made only
     * of dots leaves an empty array and throws ArrayIndexOutOfBoundsException.
     */
    public static String getExtension(String fileName) {
        String ext = "";

        String tmp[] = fileName.split("\\.");
        ext = tmp[tmp.length-1];

        return ext;
    }

    /**
     * Maps an extension, compared lowercased, to a numeric type code. For example, "JPG" becomes
     * "jpg" and returns 7, while null or any unlisted extension returns 16.
     */
    public static int getFileTypeCode(String ext)
    {
        // 16: any other type
        int fileType = 16;

        if (null == ext)
        {
            return fileType;
        }

        ext = ext.toLowerCase();

        switch (ext) {
            case "ppt":
            case "pptx":
                fileType = 1;
                break;
            case "doc":
            case "docx":
                fileType = 2;
                break;
            case "xls":
            case "xlsx":
                fileType = 3;
                break;
            case "hwp":
            case "hwpx":
                fileType = 4;
                break;
            case "pdf":
                fileType = 5;
                break;
            case "txt":
                fileType = 6;
                break;
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
                fileType = 7;
                break;
            case "mp3":
            case "wav":
            case "ogg":
                fileType = 9;
                break;
            case "avi":
            case "mpeg":
            case "mpg":
            case "wmv":
            case "asf":
            case "mp4":
            case "mov":
            case "mkv":
                fileType = 8;
                break;
            case "psd":
                fileType = 10;
                break;
            case "ai":
                fileType = 11;
                break;
            case "zip":
            case "egg":
            case "zool":
            case "zipx":
            case "ice":
            case "zoo":
            case "gas":
            case "alz":
            case "x":
            case "7z":
            case "bh":
            case "gz":
            case "ha":
            case "b64":
            case "ace":
            case "ais":
            case "arc":
            case "arj":
            case "bin":
            case "bz2":
            case "cab":
            case "ear":
            case "enc":
            case "hgz":
            case "hqx":
            case "iso":
            case "jar":
            case "lcd":
            case "lha":
            case "lzh":
            case "mim":
            case "pak":
            case "psz":
            case "rar":
            case "sea":
            case "tar":
            case "tgz":
            case "uue":
            case "war":
            case "xxe":
                fileType = 15;
                break;
            case "htm":
            case "html":
                fileType = 12;
                break;
            case "css":
                fileType = 13;
                break;
            case "dir":
                fileType = 14;
                break;
        }
        return fileType;
    }

    /**
     * Returns the segment after the last slash. split drops trailing empty parts, so "a/b/" gives
     * "b", and a path without a slash comes back whole.
     */
    public static String getFileName(String fullPath) {
        String name = "";
        String tmp[] = fullPath.split("/");
        name = tmp[tmp.length-1];
        return name;
    }

    /**
     * Divides by the largest power of 1024 not above the size: 1536 gives log base 1024 of about
     * 1.06, so digitGroups is 1 and the result is "1.50KB". Zero or negative sizes return "0".
     * Sizes of 1024^5 or more index past the five units and throw.
     */
    public static String formatFileSize(long size) {

        String hrSize = "";

        if(size <= 0) {
            return "0";
        }

        // G, M, K, 기타 명으로 나눔
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

        // No space separates the number from the unit, and the grouping and decimal symbols follow
        // the default locale.
        hrSize = new DecimalFormat("#,##0.00").format(size/Math.pow(1024, digitGroups)) + "" + units[digitGroups];

        return hrSize;
    }

    /**
     * Looks up the MIME type for the lowercased text after the last dot, returning null when
     * MimeTypeMap has no mapping; a path with no dot is looked up in full as if it were the
     * extension.
     */
    public static String getMimeType(String fullPath) {
        String mimeType = null;

        String tmp[] = fullPath.split("\\.");
        String ext = tmp[tmp.length-1];

        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.getDefault()));
        }

        return mimeType;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Tries to turn a URI into a filesystem path. Document URIs from the three known providers are
     * handled first. Other cases fall through to the scheme checks, where content URIs are queried
     * for _data, file URIs give their path, and any other scheme gives "".
     */
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        String path = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) // images, download
        {
            String docId;

            if (isExternalStorageDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Download/a.txt" becomes the external storage
                // directory plus "/Download/a.txt"; ids on other volumes fall through to the
                // scheme checks.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (isDownloadsDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                // Expects a numeric document id; any other id falls through to the scheme checks below.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    Log.e("download doc id ", "not numeric");
                }
            }
            else if (isMediaDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);

                // An id such as "image:42" selects the Images table and queries _id = 42. This
                // branch returns directly and never reaches the scheme checks. A type other than
                // image, video or audio leaves contentUri null.
                String[] splitDoc = docId.split(":");
                String type = splitDoc[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[] { splitDoc[1] };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) { // Return the remote address
            path = getDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI's path is returned as is, with null turned into "".
            path = uri.getPath();

            if (path == null)
                path = "";
        }

        return path;
    }

    public static int randomRequestCode()
    {
        int min = 1000;
        int max = 2000;
        // Math.random returns a value in [0, 1), so the code ranges from 1000 to 1999 inclusive,
        // and separate calls can repeat a value.
        int code = (int) (Math.random() * (max - min) + min);
        return code;
    }

    /**
     * Formats the instant with the shared AM/PM time pattern from DateFormats.
     */
    public static String formatTimeOnly(long timeStamp) {
        SimpleDateFormat formatter = DateFormats.getInstance().getAmPmTimeFormat();
        Date date = new Date(timeStamp);
        String str_date = formatter.format(date);
        return str_date;
    }

    /**
     * Compares the year, month and day of the timestamp with now, using the default calendar and
     * time zone. A timestamp on the same day returns only the AM/PM time; any other day returns
     * only the dot date.
     */
    public static String formatRelativeDate(long timeStamp) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Calendar time = Calendar.getInstance();
        time.setTime(new Date(timeStamp));

        boolean isToday = (today.get(Calendar.YEAR) == time.get(Calendar.YEAR))
                && (today.get(Calendar.MONTH) == time.get(Calendar.MONTH))
                && (today.get(Calendar.DATE) == time.get(Calendar.DATE));

        if (isToday) {
            return DateFormats.getInstance().getAmPmTimeFormat().format(timeStamp);
        } else {
            return DateFormats.getInstance().getDotDateFormat().format(timeStamp);
        }
    }

    /**
     * Only the mobile and Wi-Fi types are checked, so other transports do not count.
     * getNetworkInfo returns null for a type the device lacks, which is why each result is
     * null-checked.
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Returns true if either the mobile or the wifi network is connected
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    /**
     * Needs setContext to have run first. API 19 and below use isScreenOn; later versions use
     * isInteractive.
     */
    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT <= 19) {
            return powerManager.isScreenOn();
        }
        else {
            return powerManager.isInteractive();
        }
    }

    /**
     * Acquires a screen wake lock and releases it at once. ACQUIRE_CAUSES_WAKEUP turns the screen
     * on at acquire, and ON_AFTER_RELEASE keeps it on briefly after release. Needs setContext to
     * have run first.
     */
    public static void wakeUpScreen() {
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "hi");
        if (wakeLock != null) {
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    /**
     * Stores the context used by the toast handler and the screen helpers; it is held statically
     * for the life of the process.
     */
    public static void setContext(Context context)
    {
        appContext = context;
    }

    /**
     * Posts with time 0, which gives a short duration only if this creates the first toast.
     */
    public static void showToast(String message) {
        AndroidUtils.postToast(message, 0);
    }

    /**
     * Can be called from any thread, because the message is queued and shown later on the
     * handler's thread. time is stored as nTime, and any non-zero value means long, but only the
     * first toast's duration takes effect.
     */
    public static void postToast(String message, int time)
    {
        Message msg = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("strMessage",message);
        bundle.putInt("nTime", time);
        msg.setData(bundle);
        msg.what = 8100;
        messageHandler.sendMessage(msg);
    }
}
