/*
 * Subclass of BaseActivity that adds no fields, methods or overrides.
 */
package com.hm.eJobsUsers;

public class TabletActivity extends BaseActivity {
}
