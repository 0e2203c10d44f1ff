package com.pelvomex.officemessenger.constants

/**
 * Enum representing the different presence status states of a user.
 */
enum class PresenceStatus {
  PC,
  Mobile,
  Logout,
  LeftSeat,
  Push,

  // Connect / disconnect transitions
  Task_Connect,
  Task_Disconnect,
  Conference_Connect,
  Conference_Disconnect,
  Outside_Connect,
  Outside_Disconnect,
  Leave_Connect,
  Leave_Disconnect,
  Home_Connect,
  Home_Disconnect,

  /**
   * Plain states; Task through Home share base names with the transition pairs above.
   */
  Online,
  Task,
  Conference,
  Outside,
  Leave,
  Home
}
