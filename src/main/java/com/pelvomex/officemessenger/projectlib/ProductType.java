package com.pelvomex.officemessenger.projectlib;

/**
 * The product this build is. Callers test "ordinal() == 1": the constant declared second is the
 * product, so the order of the constants decides which product branches run.
 */
public enum ProductType {
    OFFICE_MESSENGER_SOLUTION,
    OFFICE_MESSENGER,
    PS_MESSENGER
}
