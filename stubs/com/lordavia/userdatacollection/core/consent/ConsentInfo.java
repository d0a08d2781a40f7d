/*
 * Stand-in for the maker's user data collection module (com.lordavia.userdatacollection, not
 * served by any registry here). The user's consent state; ConsentManager hands none out.
 */
package com.lordavia.userdatacollection.core.consent;

public class ConsentInfo {
}
