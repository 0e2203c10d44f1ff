/*
 * Nine display formats, each carrying an int value equal to its ordinal, from zero to eight.
 */
package com.pelvomex.officemessenger.constants

enum class MemberDisplayFormat(val value: Int) {
  NAME(0),
  RANK(1),
  ROLE(2),
  RANK_ROLE(3),
  RANK_ROLE_MEMBERID(4),
  RANK_ROLE_GROUP_MEMBERID(5),
  NAME_ID_GROUP(6),
  RANK_ROLE_GROUP(7),
  NAME_ID(8);
}
