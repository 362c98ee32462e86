/*
 * Contract for objects that handle a back press through one method.
 */
package com.allemex.P;

public interface IOnBackPressed {

    public void onBackPressed();
}
