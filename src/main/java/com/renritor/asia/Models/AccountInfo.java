/*
 * Serializable holder for two strings, disable and message, which start empty.
 */
package com.renritor.asia.Models;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    public AccountInfo() {
        disable = "";
        message = "";
    }

    public String disable;
    public String message;


}
