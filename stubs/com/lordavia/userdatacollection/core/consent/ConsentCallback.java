/*
 * Stand-in for the maker's user data collection module (com.lordavia.userdatacollection, not
 * served by any registry here). Consent counts as agreed; the callers implement nothing here.
 */
package com.lordavia.userdatacollection.core.consent;

public interface ConsentCallback {
}
