/*
 * Declares an empty public class with no fields or methods.
 */
package com.hm.eJobsUsers.addons;

public class misc {
}
