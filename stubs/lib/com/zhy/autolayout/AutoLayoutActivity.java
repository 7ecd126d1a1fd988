/*
 * Replacement of the AutoLayout library's activity base, which can't be had here: a plain
 * FragmentActivity. It scales no layouts; the app calls none of its members.
 */
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
