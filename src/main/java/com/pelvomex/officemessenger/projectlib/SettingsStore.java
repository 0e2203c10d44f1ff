/*
 * Keeps app settings in the default SharedPreferences and mirrors some of them in static fields
 * for quick reads. init must run first: it binds the preferences instance used by every read and
 * write, loads the mirrored fields and deletes unused keys. The company and member keys are stored
 * encrypted with AesUtil and decrypted on load. Favourite emoticons are one '|'-separated string
 * edited by the add, remove and check methods. Setters for mirrored values update the field and
 * then commit synchronously through class-locked helpers.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.crypto.AesUtil;
import com.pelvomex.officemessenger.constants.ListViewType;
import com.pelvomex.officemessenger.constants.ThemeMode;

public class SettingsStore
{
	/**
	 * Null until init runs; every save, get, remove and clear goes through it.
	 */
	private static SharedPreferences preferences;
	private static long companyKey;
	private static long memberKey;
	private static int keyboardPortHeight;
	private static int keyboardLandHeight;
	private static boolean noticePopupConfirm;
	private static int fileSortType;
	private static boolean fingerPrintUse;
	private static int tebPosition;
	private static boolean screenPortrait;

	public static void removeFavoriteEmoticon(long emoticonKey)
	{
		String emoticons = getFavoriteEmoticons();

		// Entries carry a leading pipe because addFavoriteEmoticon writes one ("" + "|" + 7 gives
		// "|7"), so even a single favourite passes this check.
		if(emoticons != null && emoticons.contains("|"))
		{
			String[] emoticonsArr = emoticons.split("\\|");

			for(String emoticon : emoticonsArr)
			{
				if(!TextUtils.isEmpty(emoticon))
				{
					long curEmoticonKey = Long.parseLong(emoticon);

					// Example: stored "|5|55" becomes "|5|55|", the "|5|" entry is replaced by "|"
					// to give "|55|", and trimming the last character leaves "|55".
					if(curEmoticonKey == emoticonKey)
					{
						// Match whole entries only, so removing "5" leaves "55" intact.
						String entry = "|" + emoticonKey + "|";
						String newStr = (emoticons + "|").replace(entry, "|");
						emoticons = newStr.substring(0, newStr.length() - 1);
						saveString("FavoriteEmoticon", emoticons);
					}
				}
			}
		}
	}

	private static synchronized boolean saveInt(String n, int v)
	{
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt(n, v);
		// commit writes synchronously and returns whether the write succeeded; the helpers are
		// synchronized on the class so writes do not interleave.
		return(ed.commit());
	}

	private static synchronized boolean saveString(String n, String v)
	{
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(n, v);
		return(ed.commit());
	}

	private static synchronized boolean saveBoolean(String n, boolean v)
	{
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(n, v);
		return(ed.commit());
	}

	public static void setAgreement(boolean agree)
	{
		saveBoolean("AgreeMent", agree);
	}

	public static void setCompanyKey(long companyKey)
	{
		SettingsStore.companyKey = companyKey;
		String cKey = String.valueOf(companyKey);
		// The in-memory field keeps the plain value; only the stored copy is encrypted with
		// PathConfig.SEED_KEY, and loadSettings reverses this.
		String encryptStr = AesUtil.encrypt(PathConfig.SEED_KEY, cKey);
		saveString("CompanyKey", encryptStr);
	}

	public static void setDarkModeType(ThemeMode darkModeType)
	{
		saveInt("DarkModeType", darkModeType.getValue());
	}

	public static void setFavoriteEmoticons(String emoticonKeys)
	{
		if(emoticonKeys != null)
		{
			saveString("FavoriteEmoticon", emoticonKeys);
		}
	}

	public static void setFileSortType(int sortType)
	{
		fileSortType = sortType;
		saveInt("FileExplorerSortType", sortType);
	}

	public static void setFingerPrintUse(boolean use)
	{
		fingerPrintUse = use;
		saveBoolean("FingerPrintUse", use);
	}

	public static void setKeyboardLandHeight(int h)
	{
		keyboardLandHeight = h;
		saveInt("KeyboardLandHeight", h);
	}

	public static void setKeyboardPortHeight(int h)
	{
		keyboardPortHeight = h;
		saveInt("KeyboardPortHeight", h);
	}

	public static void setMemberKey(long memberKey)
	{
		SettingsStore.memberKey = memberKey;
		String mKey = String.valueOf(memberKey);
		String encryptStr = AesUtil.encrypt(PathConfig.SEED_KEY, mKey);
		saveString("MemberKey", encryptStr);
	}

	public static void setNewMessage(String newMessage)
	{
		saveString("NewMessage", newMessage);
	}

	public static void setNewNote(String note)
	{
		saveString("NewNote", note);
	}

	public static void setNoticePopupConfirm(boolean b)
	{
		noticePopupConfirm = b;
		saveBoolean("NoticePopupConfirm", b);
	}

	/**
	 * Stores type.getValue(); getOrganizationType reads the value back, treating 0 as DRAWER and
	 * anything else as EXPENDABLE_LIST.
	 */
	public static boolean setOrganizationType(ListViewType type)
	{
		return(saveInt("OrganizationType", type.getValue()));
	}

	public static void init(final Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		loadSettings();
		removeLegacyKeys();
	}

	public static void setScreenPortrait(boolean b)
	{
		screenPortrait = b;
		saveBoolean("ScreenPortrait", b);
	}

	public static void setTebPosition(int tab)
	{
		tebPosition = tab;
		saveInt("TebPosition", tab);
	}

	/**
	 * Deletes the LOGOUT, ID, PASSWORD and AUTOLOGIN entries if present, each with its own
	 * synchronous commit.
	 */
	private static void removeLegacyKeys()
	{
		if(true == containsKey("LOGOUT"))
		{
			removeKey("LOGOUT");
		}

		if(true == containsKey("ID"))
		{
			removeKey("ID");
		}

		if(true == containsKey("PASSWORD"))
		{
			removeKey("PASSWORD");
		}

		if(true == containsKey("AUTOLOGIN"))
		{
			removeKey("AUTOLOGIN");
		}
	}

	public static void addFavoriteEmoticon(long emoticonKey)
	{
		String currEmoticons = getFavoriteEmoticons();
		// Appends without checking for duplicates, so adding a key that is already there stores it
		// twice.
		String newEmoticons = currEmoticons + "|" + emoticonKey;
		saveString("FavoriteEmoticon", newEmoticons);
	}

	private static void loadSettings()
	{
		String encryptCompanyKey = getString("CompanyKey", "");
		// If the stored value decrypts to an empty or non-numeric string, the field is left at its
		// earlier value, which is 0 on a first load; a parse failure is only logged.
		String cKey = AesUtil.decrypt(PathConfig.SEED_KEY, encryptCompanyKey);
		if(!cKey.isEmpty())
		{
			try
			{
				companyKey = Long.parseLong(cKey);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		String encryptMemberKey = getString("MemberKey", "");
		String mKey = AesUtil.decrypt(PathConfig.SEED_KEY, String.valueOf(encryptMemberKey));
		if(!mKey.isEmpty())
		{
			try
			{
				memberKey = Long.parseLong(mKey);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		noticePopupConfirm = getBoolean("NoticePopupConfirm", false);
		keyboardPortHeight = getInt("KeyboardPortHeight", 0);
		keyboardLandHeight = getInt("KeyboardLandHeight", 0);
		// Defaults apply when a key was never written: file sort type 2, heights 0, flags false,
		// tab 0.
		fileSortType = getInt("FileExplorerSortType", 2);
		fingerPrintUse = getBoolean("FingerPrintUse", false);
		tebPosition = getInt("TebPosition", 0);
		screenPortrait = getBoolean("ScreenPortrait", false);
	}

	private static synchronized boolean containsKey(String name)
	{
		return(preferences.contains(name));
	}

	private static synchronized boolean removeKey(String name)
	{
		SharedPreferences.Editor ed = preferences.edit();
		ed.remove(name);
		return(ed.commit());
	}

	private static synchronized void clearAll()
	{
		SharedPreferences.Editor ed = preferences.edit();
		ed.clear();
		// apply is asynchronous, unlike the commit used elsewhere; resetSettings writes the
		// agreement flag right after, and both edits reach the in-memory preferences in call
		// order.
		ed.apply();
	}

	private static synchronized int getInt(String name, int def)
	{
		return(preferences.getInt(name, def));
	}

	private static synchronized String getString(String name, String def)
	{
		return(preferences.getString(name, def));
	}

	private static synchronized boolean getBoolean(String name, boolean def)
	{
		return(preferences.getBoolean(name, def));
	}

	public static boolean isAgreed()
	{
		return(getBoolean("AgreeMent", false));
	}

	public static long getCompanyKey()
	{
		return(companyKey);
	}

	public static ThemeMode getDarkModeType()
	{
		// 0 maps to SYSTEM, 1 to LIGHT and 2 to DARK; any other stored value, like a missing one,
		// falls back to SYSTEM.
		int nDarkMode = getInt("DarkModeType", 0);

		if(nDarkMode == 0)
		{
			return ThemeMode.SYSTEM;
		}
		else if(nDarkMode == 1)
		{
			return ThemeMode.LIGHT;
		}
		else if(nDarkMode == 2)
		{
			return ThemeMode.DARK;
		}

		return ThemeMode.SYSTEM;
	}

	public static String getFavoriteEmoticons()
	{
		return(getString("FavoriteEmoticon", ""));
	}

	public static int getFileSortType()
	{
		return(fileSortType);
	}

	public static boolean isFingerPrintUse()
	{
		return(fingerPrintUse);
	}

	public static int getKeyboardLandHeight()
	{
		return(keyboardLandHeight);
	}

	public static int getKeyboardPortHeight()
	{
		return(keyboardPortHeight);
	}

	public static long getMemberKey()
	{
		return(memberKey);
	}

	public static String getNewMessage()
	{
		return(getString("NewMessage", null));
	}

	public static String getNewNote()
	{
		return(getString("NewNote", null));
	}

	public static boolean isNoticePopupConfirm()
	{
		return(noticePopupConfirm);
	}

	public static ListViewType getOrganizationType()
	{
		// The default is the ordinal of EXPENDABLE_LIST, and only a stored or default value of 0
		// yields DRAWER.
		int organizationType = getInt("OrganizationType", ListViewType.EXPENDABLE_LIST.ordinal());

		if(organizationType == 0)
		{
			return(ListViewType.DRAWER);
		}

		return(ListViewType.EXPENDABLE_LIST);
	}

	public static boolean isScreenPortrait()
	{
		return(screenPortrait);
	}

	public static String getSolutionIp()
	{
		return getString("Solution_IP", null);
	}

	public static int getTebPosition()
	{
		return(tebPosition);
	}

	public static boolean isFavoriteEmoticon(long emoticonKey)
	{
		String emoticons = getFavoriteEmoticons();

		// Same pipe-separated scan as removal; a string without any '|' cannot hold a saved
		// favourite, so the result is false.
		if(emoticons != null && emoticons.contains("|"))
		{
			String[] emoticonsArr = emoticons.split("\\|");
			for(String emoticon : emoticonsArr)
			{
				if(!TextUtils.isEmpty(emoticon))
				{
					long curEmoticonKey = Long.parseLong(emoticon);
					if(curEmoticonKey == emoticonKey)
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public static void resetSettings()
	{
		// The agreement flag is read before clearing and written back afterwards, so a reset keeps
		// it. The two key fields are zeroed in memory, while other mirrored fields keep their
		// values until init loads them again.
		boolean isAgreed = getBoolean("AgreeMent", false);

		clearAll();

		companyKey = 0;
		memberKey = 0;

		setAgreement(isAgreed);
	}
}
