/*
 * Event carrying one immutable integer code, set at construction, for a failed login.
 */
package com.bririlor.inshake.events.login;

public class OnLoginWentWrong {

    public final int code;

    public OnLoginWentWrong(int code) {
        this.code = code;
    }
}
