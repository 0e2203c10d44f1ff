package com.pelvomex.officemessenger.constants

/**
 * Enum representing the result of a login attempt.
 *
 * @property value The code associated with the login result.
 */
enum class LoginResult(val value: Int) {
  /** Generic error during login. */
  ERROR(0),

  /** Service is being checked. */
  SERVICE_CHECKING(1),

  /** The service period has expired. */
  SERVICE_EXPIRED(2),

  /** User identification failed. */
  IDENTIFY_FAIL(3),

  /** The provided password is incorrect. */
  PASSWORD_FAIL(4),

  /** The device has been logged out. */
  DEVICE_LOGOUT(5);

  companion object {
    /**
     * Maps each value code to its constant; codes 0 to 5 are unique, so associateBy drops none.
     */
    private val map = values().associateBy { it.value }
  }
}
