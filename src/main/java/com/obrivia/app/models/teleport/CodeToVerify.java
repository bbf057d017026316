/*
 * Wraps one code string, which Gson writes out as a "code" field.
 */
package com.obrivia.app.models.teleport;

public class CodeToVerify {
    String code;

    public CodeToVerify(String code) {
        this.code = code;
    }
}
