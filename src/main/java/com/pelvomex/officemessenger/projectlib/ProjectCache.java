/*
 * Holds an in-memory copy of organization, group, member, nickname and profile data loaded through
 * ChatHelper, plus the list of emoticon sets. reloadAll rebuilds everything under one lock and
 * fills four parallel lists: index 0 is the whole organization and index i+1 is the i-th group
 * from ChatHelper.getGroupList. Getters take the same lock and return a default on a miss (an
 * empty map, an empty string, null or a fresh cursor), while getMember triggers a member reload
 * instead. Emoticons live outside the lock in a volatile field that is replaced as a whole list.
 */
package com.pelvomex.officemessenger.projectlib;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationViewRelation;
import com.pelvomex.officemessenger.projectlib.member.NamedCount;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.member.OrganizationRankData;
import com.pelvomex.officemessenger.projectlib.member.RankEntry;
import com.pelvomex.officemessenger.projectlib.member.SyncCursor;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonSet;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectCache
{
	private final static Object lock = new Object();
	/**
	 * groupList, messageLists, fileLists and memberLists are filled in step by reloadAll, so one
	 * index names the same group in all four.
	 */
	private final static ArrayList<OrganizationEntry> groupList = new ArrayList<>();
	private final static ArrayList<HashMap<Long, ArrayList<OrganizationGroup>>> messageLists = new ArrayList<>();
	private final static ArrayList<HashMap<Long, ArrayList<OrganizationViewRelation>>> fileLists = new ArrayList<>();
	private final static ArrayList<HashMap<Long, OrganizationMemberData>> memberLists = new ArrayList<>();
	private static HashMap<Long, OrganizationMemberData2> memberInfos = new HashMap<>();
	private static HashMap<Long, SyncCursor> profiles = new HashMap<>();
	private static HashMap<Long, OrganizationRankData> orgInfos = new HashMap<>();
	private static HashMap<Long, RankEntry> nicknames = new HashMap<>();
	private static volatile ArrayList<EmoticonSet> emoticons = new ArrayList<>();

	// 조직도 전체 수.
	private static int totalCount = 0;

	// Memberlists 처리.
	public static HashMap<Long, OrganizationMemberData> getMemberList(int index)
	{
		synchronized(lock)
		{
			if(memberLists.size() > index)
			{
				return memberLists.get(index);
			}
			else
			{
				return new HashMap<>();
			}
		}
	}

	/**
	 * On a miss the whole member map is reloaded, and the single member is then fetched from
	 * ChatHelper directly rather than from the reloaded map. The reload happens even when
	 * ChatHelper knows no such member.
	 */
	public static OrganizationMemberData2 getMember(long memberKey)
	{
		synchronized(lock)
		{
			if(memberInfos.containsKey(memberKey) == true)
			{
				return memberInfos.get(memberKey);
			}
			else
			{
				reloadMembers();

				return ChatHelper.getMemberInfo(memberKey);
			}
		}
	}

	public static String getMemberName(long memberKey)
	{
		synchronized(lock)
		{
			if(memberInfos.containsKey(memberKey) == true)
			{
				return memberInfos.get(memberKey).getStatusLabel();
			}
			else
			{
				return "";
			}
		}
	}

	public static int getGroupCount()
	{
		synchronized(lock)
		{
			return groupList.size();
		}
	}

	public static int getTotalCount()
	{
		synchronized(lock)
		{
			return totalCount;
		}
	}

	public static OrganizationEntry getGroup(int index)
	{
		synchronized(lock)
		{
			if(groupList.size() > index)
			{
				return groupList.get(index);
			}
			else
			{
				return null;
			}
		}
	}

	public static HashMap<Long, ArrayList<OrganizationGroup>> getMessageList(int index)
	{
		synchronized(lock)
		{
			if(messageLists.size() > index)
			{
				return messageLists.get(index);
			}
			else
			{
				return new HashMap<>();
			}
		}
	}

	/**
	 * Unlike the other indexed getters this one has no range check, so an index at or past the
	 * list size throws IndexOutOfBoundsException.
	 */
	public static HashMap<Long, ArrayList<OrganizationViewRelation>> getFileList(int index)
	{
		synchronized(lock)
		{
			return fileLists.get(index);
		}
	}

	// Members 처리.
	public static String getOrgName(long memberKey)
	{
		synchronized(lock)
		{
			if(orgInfos.containsKey(memberKey) == true)
			{
				return orgInfos.get(memberKey).getRankName();
			}
			else
			{
				return "";
			}
		}
	}

	public static SyncCursor getProfile(long orgKey)
	{
		synchronized(lock)
		{
			if(profiles.containsKey(orgKey) == true)
			{
				return profiles.get(orgKey);
			}
			else
			{
				// An unknown key gets a new cursor whose sequence is the requested key; this
				// cursor is not stored in profiles.
				SyncCursor cursor = new SyncCursor();

				cursor.setSequence(orgKey);

				return cursor;
			}
		}
	}

	public static String getNickname(long memberKey)
	{
		synchronized(lock)
		{
			if(nicknames.containsKey(memberKey) == true)
			{
				return nicknames.get(memberKey).getRankName();
			}
			else
			{
				return "";
			}
		}
	}

	public static boolean hasMember(long memberKey)
	{
		synchronized(lock)
		{
			return memberInfos.containsKey(memberKey);
		}
	}

	public static boolean hasTotalCount()
	{
		synchronized(lock)
		{
			return 0 != totalCount;
		}
	}

	public static void reloadMembers()
	{
		synchronized(lock)
		{
			memberInfos.clear();
			memberInfos = ChatHelper.getMemberInfoMap();
		}
	}

	public static void reloadAll()
	{
		synchronized(lock)
		{
			orgInfos.clear();
			nicknames.clear();
			profiles.clear();

			memberLists.clear();
			groupList.clear();
			messageLists.clear();
			fileLists.clear();

			orgInfos = ChatHelper.getOrgInfoMap();
			nicknames = ChatHelper.getNicknameMap();
			profiles = ChatHelper.getProfileMap();

			memberLists.add(ChatHelper.getOrganizationMemberMap());
			messageLists.add(ChatHelper.getOrganizationGroupMap());
			fileLists.add(ChatHelper.getOrganizationRelationMap());

			// Index 0 is a synthetic root entry titled from resources and keyed by the root group
			// key; it pairs with the organization-wide maps added just above.
			OrganizationEntry group = new OrganizationEntry();

			group.setName(OMMan.getAppContext().getString(R.string.Organization_Title));
			group.setKey(ChatHelper.getRootGroupKey());
			groupList.add(group);

			ArrayList<NamedCount> array = ChatHelper.getGroupList();

			for(int i = 0; i < array.size(); i++)
			{
				NamedCount count = array.get(i);

				memberLists.add(ChatHelper.getGroupMemberMap(count.getKey()));
				messageLists.add(ChatHelper.getGroupOrganizationMap(count.getKey()));
				fileLists.add(ChatHelper.getGroupRelationMap(count.getKey()));

				group = new OrganizationEntry();

				group.setName(count.getName());
				group.setKey(ChatHelper.getGroupKey(count.getKey()));
				group.ignoreLong(count.getKey());
				groupList.add(group);
			}

			int limit = ChatHelper.getGroupLimit();

			// The group count capped at the limit: with 5 groups and a limit of 3 it becomes 3.
			// The root entry at index 0 is not counted.
			totalCount = array.size() < limit ? array.size() : limit;

			reloadEmoticons();
		}
	}

	public static void setTotalCount(int count)
	{
		synchronized(lock)
		{
			totalCount = count;
		}
	}

	/**
	 * Read without the lock. Because reloadEmoticons assigns a fully built new list, a caller sees
	 * either the old list or the new one, never a half-built one.
	 */
	public static ArrayList<EmoticonSet> getEmoticons()
	{
		return emoticons;
	}

	/**
	 * Looks up the room's profile cursor, then its end key in the organization-wide member map
	 * (index 0). If that entry's sequence is not 1 and names another entry in the same map, the
	 * result is "Parent / Child", e.g. "Sales / Team A". Otherwise it is just the entry's display
	 * name, and an empty string when the end key is unknown.
	 */
	public static String getRoomName(Long roomKey)
	{
		String name = "";
		SyncCursor cursor = ProjectCache.getProfile(roomKey);
		HashMap<Long, OrganizationMemberData> memberList = ProjectCache.getMemberList(0);

		if(memberList.containsKey(cursor.getEndKey()))
		{
			OrganizationMemberData data = memberList.get(cursor.getEndKey());
			long lParentKey = data.getSequence();

			if(lParentKey != 1 && memberList.containsKey(lParentKey))
			{
				OrganizationMemberData parent = memberList.get(lParentKey);
				name = parent.getDisplayName() + " / " + data.getDisplayName();
			}
			else
			{
				name = data.getDisplayName();
			}
		}

		return name;
	}

	private static String[] buildLabelParts(Long orgKey, Long nicknameKey)
	{
		String org_name = "";
		String nickname = "";
		// The member view type picks the format: 0 shows org name and nickname, 1 only the org
		// name, 2 only the nickname, and any other value leaves both empty. Example for type 0
		// with org "Sales" and nickname "Lead": {" / Sales", "[Lead]"}; with no org name it
		// becomes {" / Lead", ""}.
		int nOption = ChatHelper.getMemberViewType();

		switch(nOption)
		{
			case 0:

				org_name = ProjectCache.getOrgName(orgKey);

				if(false == org_name.isEmpty())
				{
					org_name = " / " + org_name;
				}

				nickname = ProjectCache.getNickname(nicknameKey);

				if(false == nickname.isEmpty())
				{
					if(org_name.isEmpty() == false)
					{
						nickname = "[" + nickname + "]";
					}
					else
					{
						org_name = " / " + nickname;
						nickname = "";
					}
				}

				break;
			case 1:

				org_name = ProjectCache.getOrgName(orgKey);

				if(false == org_name.isEmpty())
				{
					org_name = " / " + org_name;
				}

				break;
			case 2:

				nickname = ProjectCache.getNickname(nicknameKey);

				if(false == nickname.isEmpty())
				{
					org_name = " / " + nickname;
					nickname = "";
				}

				break;
		}

		return new String[] { org_name, nickname };
	}

	public static String[] getLabelParts(Long roomKey)
	{
		// The first cursor supplies both keys: its last key for the org name and its next key for
		// the nickname. With no cursors the result holds two nulls, not empty strings.
		ArrayList<SyncCursor> cursorList = ChatHelper.getMemberGroups(roomKey);

		if(cursorList.size() > 0)
		{
			return ProjectCache.buildLabelParts(cursorList.get(0).getLastKey(), cursorList.get(0).getNextKey());
		}

		return new String[2];
	}

	public static void reloadEmoticons()
	{
		// A default EmoticonSet sits at index 0, ahead of the sets from ChatHelper.
		ArrayList<EmoticonSet> list = new ArrayList<>();

		list.add(new EmoticonSet());
		list.addAll(ChatHelper.getEmoticonSets(false));

		emoticons = list;
	}
}
