/*
 * Row linking a member to a group with rank and role keys, a relation key and a sort position.
 * Only the member and relation keys have getters; the other values are written through setters and
 * show up only in toString.
 */
package com.pelvomex.officemessenger.projectlib.model.organization;

/**
 * 조직도 그룹-멤버 view 클래스
 * 
 */
public class OrganizationViewRelation {
	
	private long relationKey = 0;			//그룹멤버 릴레이션 테이블에서의 값 
	private long groupKey = 0;				//그룹 키
	private long memberKey = 0;				//멤버 키
	private long rankKey = 0;				//직급 키
	private long roleKey = 0;				//직책 키
	/**
	 * Starts at 0, like every key in this row.
	 */
	private int position = 0;				//멤버의 정렬 순서
	
	public long getMemberKey() {
		return memberKey;
	}
	
	public long getRelationKey() {
		return relationKey;
	}

	public void setGroupKey(long m_nGroupKey) {
		this.groupKey = m_nGroupKey;
	}

	public void setMemberKey(long m_nMemberKey) {
		this.memberKey = m_nMemberKey;
	}

	public void setPosition(int m_nPosition) {
		this.position = m_nPosition;
	}

	public void setRankKey(long m_nRankKey) {
		this.rankKey = m_nRankKey;
	}

	public void setRelationKey(long m_nRelationKey) {
		this.relationKey = m_nRelationKey;
	}

	public void setRoleKey(long m_nRoleKey) {
		this.roleKey = m_nRoleKey;
	}

	@Override
	public String toString() {
		// Labels use m_-prefixed names that differ from the field names.
		return "OrganizationViewRelation{" +
				"m_nRelationKey=" + relationKey +
				", m_nGroupKey=" + groupKey +
				", m_nMemberKey=" + memberKey +
				", m_nRankKey=" + rankKey +
				", m_nRoleKey=" + roleKey +
				", m_nPosition=" + position +
				'}';
	}
}
